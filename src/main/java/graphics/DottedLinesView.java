/*
 * Draws a one-pixel horizontal line along the top edge in the app's background colour, then
 * overlays short light-grey dashes along it. onSizeChanged stores the view bounds in rect and
 * onDraw reads them, so drawing relies on a layout pass having run first.
 */
package graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import lv.nortenor.forexhero.R;

public class DottedLinesView extends View {

    RectF rect;
    Paint tickPaint, basePaint;

    public DottedLinesView(Context context) {
        super(context);
        init(context);
    }

    public DottedLinesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DottedLinesView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Both paints use the same thin, anti-aliased stroke and differ only in colour; basePaint
     * takes its colour from a resource.
     */
    private void init(Context context){
        tickPaint = new Paint();
        tickPaint.setStrokeWidth(1);
        tickPaint.setStrokeCap(Paint.Cap.SQUARE);
        tickPaint.setAntiAlias(true);
        tickPaint.setStyle(Paint.Style.STROKE);
        tickPaint.setColor(Color.LTGRAY);

        basePaint = new Paint();
        basePaint.setStrokeWidth(1);
        basePaint.setStrokeCap(Paint.Cap.SQUARE);
        basePaint.setAntiAlias(true);
        basePaint.setStyle(Paint.Style.STROKE);
        basePaint.setColor(getContext().getResources().getColor(R.color.bg_default));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        rect = new RectF(0, 0, w, h);
    }

    @Override
    protected void onDraw(Canvas canvas){
        // The base line is drawn first so the dashes land on top of it.
        canvas.drawLine(0, 0, rect.right, 0, basePaint);
        // 10px dashes every 20px
        for (int i = 0; i < rect.width(); i++){
            // A dash starts only on multiples of 20 and runs 10 pixels, so for a width of 100
            // dashes cover 0-10, 20-30, 40-50, 60-70 and 80-90.
            if (i  % 20 == 0)
                canvas.drawLine(i, 0, i + 10, 0, tickPaint);
        }
        this.refreshDrawableState();
    }
}
