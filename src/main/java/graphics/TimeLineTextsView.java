/*
 * Draws up to thirteen light-grey time labels across the top of the view, each two hours after the
 * previous one. The first label's time comes from DateUtils for the zone id held in zone.
 * setBaseTime changes that zone, while onDraw recomputes the start time from it on every draw and
 * advances it label by label. Label positions come from the view width stored by onSizeChanged.
 */
package graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import org.joda.time.DateTimeZone;

import utils.DateUtils;
import utils.OSUtils;

public class TimeLineTextsView extends View {

    RectF rect;
    Paint textPaint;
    private long startTimeDiff;
    /**
     * Until setBaseTime is called, labels use the device's default Joda time zone.
     */
    private String zone = DateTimeZone.getDefault().getID();

    public TimeLineTextsView(Context context) {
        super(context);
        init(context);
    }

    public TimeLineTextsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TimeLineTextsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void setBaseTime(String zone) {
        this.zone = zone;
        startTimeDiff = DateUtils.getStartTimeOfZone(zone);

    }

    private void init(Context context) {
        textPaint = new Paint();
        textPaint.setStrokeWidth(1);
        textPaint.setStrokeCap(Paint.Cap.SQUARE);
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setColor(Color.LTGRAY);
        textPaint.setTextSize(OSUtils.dpToPx(9));
        textPaint.setTypeface(Typeface.DEFAULT);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        rect = new RectF(0, 0, w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Reset on each draw because the loop below advances startTimeDiff; without this, every
        // redraw would start 26 hours later than the last.
        startTimeDiff = DateUtils.getStartTimeOfZone(zone);

        int spread = (int) rect.right;
        int marks = 13;
        // Pixel gap between labels, e.g. a width of 390 gives 30, so labels sit at 0, 30, ... 360.
        int lines = spread / marks;
        // Measured from the first label only; each label is shifted right by a sixth of this
        // width.
        int textWidth = (int) textPaint.measureText(DateUtils.getTimeFromMillis(startTimeDiff, false));
        int counter = 0;
        for (int i = 0; i < (int) rect.right; i++) {
            if (i % lines == 0) {
                // counter caps the output at 13 labels, because integer division can leave room
                // for a fourteenth slot, e.g. width 400 gives slots 0 to 390.
                if (counter >= 0 && counter<13) {
                    canvas.drawText(DateUtils.getTimeFromMillis(startTimeDiff, false), i + textWidth/6, OSUtils.getDip(getContext(), 7), textPaint);
                    // next label is two hours later
                    startTimeDiff += 7200000L;
                }
                counter++;
            }
        }
    }
}
