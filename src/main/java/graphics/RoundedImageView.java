/*
 * Each draw rebuilds one reused circle path from the current size and padding, clips the canvas to
 * it, lets ImageView draw the image, then restores the canvas.
 */
package graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that draws its image clipped to the largest circle that fits inside its padding.
 */
public class RoundedImageView extends ImageView {

    /**
     * Kept across draws and reset on each one, so circles from earlier sizes never stay in the
     * path.
     */
    private Path clipPath = new Path();

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // A 200x120 content area gives radius 60, so the circle touches top and bottom but not the
        // sides.
        float radius = Math.min(contentWidth, contentHeight) / 2f;
        clipPath.reset();
        clipPath.addCircle(getPaddingLeft() + contentWidth / 2f, getPaddingTop() + contentHeight / 2f, radius, Path.Direction.CW);
        // The save lets restore drop the clip, so drawing after this image is not cut to the
        // circle.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
