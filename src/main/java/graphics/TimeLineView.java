/*
 * Draws a light-grey horizontal axis along the top edge with 8 dp ticks at even spacing and 4 dp
 * half-ticks midway between them. The width is rounded down to an even number and split into 25
 * equal whole-pixel parts. The view size comes from onSizeChanged, and the debug print casts the
 * context to Activity, so the view must be hosted in an Activity.
 */
package graphics;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import utils.OSUtils;

public class TimeLineView extends View {

    RectF rect;
    Paint linePaint;

    public TimeLineView(Context context) {
        super(context);
        init(context);
    }

    public TimeLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TimeLineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context){
        linePaint = new Paint();
        linePaint.setStrokeWidth(1);
        linePaint.setStrokeCap(Paint.Cap.SQUARE);
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Color.LTGRAY);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        rect = new RectF(0, 0, w, h);
    }

    @Override
    protected void onDraw(Canvas canvas){
        canvas.drawLine(0, 0, rect.right, 0, linePaint);
        int width = (int) (rect.right - rect.left);
        // Odd widths lose one pixel, e.g. 501 becomes 500.
        if (width %2 != 0)
            width --;
        int marks = 25;
        // The division is done on ints before conversion, so spread is a whole number: 500 gives
        // 20.0, 490 gives 19.0.
        float spread = width / marks;
        System.out.println("@@@@@@@@@@@@@ diff: " + width / 25.0 + " width: " + OSUtils.getDisplayWidth((Activity) getContext())+ " part25: " + spread);
        int counter = 0;
        for (int i = 0; i < rect.right; i++){
            // With a whole spread, this matches at 0, 20, 40 ... for a spread of 20.
            if (i % spread == 0.0f){
                if (counter < 0){
                    counter ++;
                } else {
                    canvas.drawLine(i, 0, i, OSUtils.getDip(getContext(), 8), linePaint);
                    // The half-tick sits midway, e.g. at i + 10 for a spread of 20.
                    canvas.drawLine(i + spread/2, 0, i + spread/2, OSUtils.getDip(getContext(), 4), linePaint);
                    counter ++;
                }
            }
        }

        this.refreshDrawableState();
    }
}
