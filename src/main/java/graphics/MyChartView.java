/*
 * Animates one round of a chart-guessing game. It plots a price-like line into an offscreen bitmap
 * shown by an ImageView taken from the parent layout. The constructor parses the comma-separated
 * values from tpObject and turns them into pixel points. It then chains one AnimatorSet per
 * segment to slide a cursor button along them, while a background thread posts a sample to the
 * main-thread Handler every 10 ms and draws a line from the cursor's previous position to its
 * current one. In question mode the end of the path brings up a break-point marker, footer labels,
 * a tooltip and the A/B buttons. A tap traces the chosen marker the same way, then fades in a
 * result button, plays sound or vibrates, and notifies the listener. In answer mode a marker is
 * dropped at the break point and the correct answer's button is placed at the end.
 */
package graphics;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import fragments.TrendPredictorFragment;

import lv.nortenor.forexhero.C;
import lv.nortenor.forexhero.R;

import media.SoundPoolPlayer;

import objects.PointObj;
import objects.TrendPredictordb;

import utils.OSUtils;

/**
 * The View draws nothing of its own in onDraw; every stroke goes onto the canvas of its bitmap,
 * which imgView displays after each invalidate.
 */
public class MyChartView extends View {

    /**
     * Pixel coordinates of the cursor path; each consecutive pair becomes one animation segment in
     * moveCursorOnThePath.
     */
    private PointObj[] points;
    /**
     * In question mode this is the number of points plotted; in answer mode it picks the point
     * whose y sets difference, and the segment after which the break-point marker is dropped.
     */
    private int breakPointIndex;
    /**
     * Values map to pixels as height * (1 - value), so 0 is the bottom edge and 1 the top before
     * the pull toward mid height.
     */
    private float[] yPoints;
    private RelativeLayout parentView;
    private boolean answerLayout = false;
    private Bitmap bitmap;
    private ImageView imgView;
    /**
     * Read by DrawBaseLineTask on every loop pass; runCursorAnimation sets it false after the last
     * segment, which ends that thread at its next check.
     */
    private boolean runHandler = true;
    /**
     * Same role for DrawABLineTask; cleared when the chosen A or B marker finishes moving.
     */
    private boolean runABHandler = true;

    private Context context;
    /**
     * Supplies the chart values, break index, footer labels, tooltip image name and the expected
     * direction that decides right and wrong.
     */
    private TrendPredictordb tpObject;
    /**
     * Screen density; several placements below use extra offsets only for the band from 1 up to
     * but not including 1.5.
     */
    float density;

    /**
     * Split evenly over all segments, so the whole cursor run lasts about 800 ms whatever the
     * number of points.
     */
    private static final int LINE_DRAW_ANIMATION_DURATION = 800;
    private static final int LINE_FILL_ANIMATION_DURATION = 1800;
    /**
     * One millisecond, so moveViewToPosition effectively places views at once rather than gliding
     * them.
     */
    private static final int BUTTON_TRANSLATE_ANIM_DURATION = 1;
    private static final int SHOW_RESULT_BUTTON_DURATION = 500;
    private static final int BUTTON_ALPHA_ANIM_DURATION = 300;
    /**
     * One set per segment, played strictly one after another by runCursorAnimation.
     */
    private AnimatorSet[] animatorSetArray;
    private AnimatorSet abAnimatorSet;
    /**
     * Index of the segment now playing; it only grows and is never reset, so the chain runs once
     * per instance.
     */
    private int activeAnimationIndex = 0;
    private int imageViewHeight;
    private int imageViewWidth;
    /**
     * Drawing area in pixels; parentViewHeight already excludes the footer height.
     */
    private int parentViewWidth;
    private int parentViewHeight;
    /**
     * The cursor; the line-drawing thread samples its getX/getY to know where to draw.
     */
    private Button point;

    /**
     * pointA and pointB exist only in the question layout; in the answer layout they stay null.
     */
    private Button pointA;
    private Button pointB;
    private Paint paint;
    private Paint backRowsPaint;
    private RelativeLayout graphAddinsView;
    private RelativeLayout graphFooter;

    /**
     * For each tracked button, a previous/current pair per axis. Both values being 0 means no
     * sample has been taken yet: that sample only records the current value, and every later one
     * shifts current into previous and draws.
     */
    private float currentXposition1 = 0;
    private float currentXposition = 0;
    private float currentYposition1 = 0;
    private float currentYposition = 0;

    private float currentAXposition1 = 0;
    private float currentAXposition = 0;
    private float currentAYposition1 = 0;
    private float currentAYposition = 0;

    private float currentBXposition1 = 0;
    private float currentBXposition = 0;
    private float currentBYposition1 = 0;
    private float currentBYposition = 0;
    /**
     * Vertical offset that puts the reference point at mid height. For the question chart it is
     * added to every point.
     */
    float difference = 0;
    private DrawABLineTask abDrawTask;
    private Thread abTaskThread;
    /**
     * "A" or "B"; selects which marker DrawABLineTask follows.
     */
    private String chosenLetter;
    /**
     * Created in the constructor, so it is bound to the constructing thread's looper. The drawing
     * threads post here, so view reads and canvas writes happen on that thread.
     */
    private Handler handler;
    private Canvas canvas;
    private Button answerAButton;
    private Button answerBButton;
    private Button answerResultButton;
    /**
     * Set by setUpResultButton and reported to the listener once the result button has faded in.
     */
    private boolean answerResult = false;
    /**
     * The fragment passed in is cast to this type, so a fragment that does not implement it makes
     * the constructor throw ClassCastException. A null fragment gives a null listener, which
     * showResultButton checks.
     */
    private ChartActionsListener answerChosenListener;
    private Vibrator vibrator;
    private Activity activity;
    private Paint mPaint;
    /**
     * Cursor x at the end of the question path, stored by showQuestionBreakPoint and read later by
     * showAnswerButtons to place the right footer label.
     */
    private float rightFooterTextX;
    private SoundPoolPlayer soundPlayer;
    private SharedPreferences myPrefs;
    private Paint dottedPaint;
    private Paint framePaint;

    /**
     * Receives whether the player's A/B choice matched the chart's real direction.
     */
    public interface ChartActionsListener {
        void onAnswerChosen(boolean answerWasCorrect);
    }

    private static final int FOOTER_DATES_TEXT_SIZE = 10;
    private static final int CHART_BACKGROUND_PARTS_COUNT = 4;
    /**
     * Gives a sampling interval of 1000 / 100 = 10 ms in both drawing threads.
     */
    private static final int FRAMES_PER_SECOND = 100;
    private TrendPredictorFragment tpFragment;

    /**
     * The parent must already be measured. If its height minus the footer is zero or less,
     * Bitmap.createBitmap throws IllegalArgumentException.
     */
    public MyChartView(Context context, RelativeLayout parentView, TrendPredictordb tpObject,
                       Fragment fragment, boolean answerLayout, SharedPreferences myPrefs,
                       SoundPoolPlayer soundPlayer, TrendPredictorFragment tpFragment) {
        super(context);
        this.parentView = parentView;
        this.answerLayout = answerLayout;
        density = getResources().getDisplayMetrics().density;
        this.context = context;
        this.tpObject = tpObject;
        this.soundPlayer = soundPlayer;
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        this.myPrefs = myPrefs;
        this.tpFragment = tpFragment;
        // Question and answer layouts use different view ids; only the question layout provides
        // the A and B markers.
        if (!(answerLayout)) {
            point = (Button) this.parentView.findViewById(R.id.ball);
            pointA = (Button) this.parentView.findViewById(R.id.aball);
            pointB = (Button) this.parentView.findViewById(R.id.bball);
            graphAddinsView = (RelativeLayout) this.parentView.findViewById(R.id.questionGraphAddins);
            imgView = (ImageView) this.parentView.findViewById(R.id.imgV);
            graphFooter = (RelativeLayout) this.parentView.findViewById(R.id.questionGraphFooter);
        } else {
            point = (Button) this.parentView.findViewById(R.id.answerBall);
            graphAddinsView = (RelativeLayout) this.parentView.findViewById(R.id.answerGraphAddins);
            imgView = (ImageView) this.parentView.findViewById(R.id.answerImgV);
            graphFooter = (RelativeLayout) this.parentView.findViewById(R.id.answerGraphFooter);
        }
        handler = new Handler();
        answerChosenListener = (ChartActionsListener) fragment;

        // With no data the views are looked up but no bitmap is created and no animation starts.
        if (tpObject == null) {
            return;
        }
        // A value list of "0.2,0.5,0.7" yields three floats; an entry that is not a number makes
        // Float.parseFloat throw NumberFormatException.
        String[] stringValues = tpObject.getChartPoints().trim().split(",");
        float[] ArrFloatValues = new float[stringValues.length];

        // In the density band from 1 up to 1.5, entry 0 is not parsed and stays 0.0f, so the first
        // point starts from the bottom edge before being pulled toward the middle.
        int k = 0;
        if (density >= 1 && density < 1.5f) {
            k = 1;
        }
        for (int i = k; i < stringValues.length; i++) {
            ArrFloatValues[i] = Float.parseFloat(stringValues[i]);
        }
        yPoints = ArrFloatValues;
        breakPointIndex = tpObject.getChartBreakPointIndex();

        // The fallback footer height is 20 dp, which is 40 px at density 2. It is replaced by the
        // real footer height once the footer has been laid out.
        int footerHight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        if (graphFooter != null && graphFooter.getHeight() > 0) {
            footerHight = graphFooter.getHeight();
        }
        parentViewHeight = parentView.getHeight() - footerHight;
        parentViewWidth = parentView.getWidth();
        // With no width yet, the drawing area becomes square, using the height for both sides.
        if (parentViewWidth==0){
            parentViewWidth = parentViewHeight;
        }

        //set up the game playing field
        bitmap = Bitmap.createBitmap(parentViewWidth, parentViewHeight, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        mPaint = new Paint();
        imgView.setImageBitmap(bitmap);

        imageViewHeight = imgView.getHeight();
        imageViewWidth = imgView.getWidth();

        // setUpPaint must run before drawChartBAckground because the background uses
        // backRowsPaint; mPaint was created just above, before setUpMpaint configures it.
        setUpPaint();
        setUpMpaint();
        drawChartBAckground();
        if (!(answerLayout)) {
            startDrawQuestionChart();
        } else {
            startDrawAnswerChart();
        }
    }

    /**
     * Both settings default to on when the key has never been stored.
     */
    private boolean ifSoundOn() {
        return myPrefs.getBoolean("forexsuplsoundcontrol", true);
    }

    private boolean ifVibrationOn() {
        return myPrefs.getBoolean("forexsuplvibrationcontrol", true);
    }

    /**
     * Only the default drawing; the visible chart lives in imgView's bitmap.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

    }

    /**
     * Three dashed lines split the area into four equal bands using integer division. A height of
     * 400 gives lines at 100, 200 and 300.
     */
    private void drawChartBAckground() {
        int divider = parentViewHeight/CHART_BACKGROUND_PARTS_COUNT;
        canvas.drawLine(0, divider, parentViewWidth, divider, backRowsPaint);
        canvas.drawLine(0, divider*2, parentViewWidth, divider*2, backRowsPaint);
        canvas.drawLine(0, divider*3, parentViewWidth, divider*3, backRowsPaint);
        imgView.invalidate();
    }

    /**
     * The style is set to FILL and then STROKE; the last call wins, so the paint strokes.
     */
    private void setUpMpaint() {
        mPaint.setColor(Color.GREEN);
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * Each paint sets FILL and then STROKE, so all four end up stroking. paint draws the chart
     * line at the resource thickness. backRowsPaint draws 1 px dashes, 15 on and 25 off.
     * dottedPaint uses 1 px dashes with round caps and a resource gap, giving dots. framePaint is
     * a plain 1 px line.
     */
    private void setUpPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(context.getResources().getDimension(R.dimen.stroke_thickness));
        paint.setColor(Color.parseColor("#ffffff"));

        backRowsPaint = new Paint();
        backRowsPaint.setAntiAlias(true);
        backRowsPaint.setDither(true);
        backRowsPaint.setStyle(Paint.Style.FILL);
        backRowsPaint.setStyle(Paint.Style.STROKE);
        backRowsPaint.setStrokeJoin(Paint.Join.ROUND);
        backRowsPaint.setStrokeCap(Paint.Cap.ROUND);
        backRowsPaint.setStrokeWidth(1);
        backRowsPaint.setColor(Color.parseColor("#ffffff"));
        backRowsPaint.setPathEffect(new DashPathEffect(new float[]{15, 25} , 0));

        dottedPaint = new Paint();
        dottedPaint.setAntiAlias(true);
        dottedPaint.setDither(true);
        dottedPaint.setStyle(Paint.Style.FILL);
        dottedPaint.setStyle(Paint.Style.STROKE);
        dottedPaint.setStrokeJoin(Paint.Join.ROUND);
        dottedPaint.setStrokeCap(Paint.Cap.ROUND);
        dottedPaint.setStrokeWidth(context.getResources().getDimension(R.dimen.stroke_thickness));
        dottedPaint.setColor(Color.parseColor("#ffffff"));
        dottedPaint.setPathEffect(new DashPathEffect(new float[]{1, context.getResources().getDimension(R.dimen.dotted_stroke_gap)} , 0));

        framePaint = new Paint();
        framePaint.setAntiAlias(true);
        framePaint.setDither(true);
        framePaint.setStyle(Paint.Style.FILL);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeJoin(Paint.Join.ROUND);
        framePaint.setStrokeCap(Paint.Cap.ROUND);
        framePaint.setStrokeWidth(1);
        framePaint.setColor(Color.parseColor("#ffffff"));
    }

    /**
     * The drawing thread starts before the cursor moves, so sampling is already running when the
     * first segment plays.
     */
    private void startDrawQuestionChart() {
        Thread thread = new Thread(new DrawBaseLineTask());
        thread.start();

        int limitL = 0;
        int limitR = breakPointIndex;
        //calculating coordinates base on field size
        // The cast binds before the division: 80% of the width is truncated first, then split into
        // breakPointIndex + 1 equal slots. A width of 500 with breakPointIndex 9 gives 400 / 10 =
        // 40 px per point.
        int xWidth = (int) (parentViewWidth * 0.8) / (limitR + 1);
        int yMidLine = (int) (parentViewHeight * 0.5);
        // breakPointIndex must be at least 2 and yPoints must hold that many values; otherwise
        // slots stay null or the index at the end falls outside the array.
        points = new PointObj[limitR];
        // drawing lines
        for (int i = limitL; i < limitR - 1; i++) {
            int x = (i + 1) * xWidth;
            // Each y is pulled 40% of its distance toward mid height. With height 400 (mid 200)
            // and value 0.9, y = 40, which becomes 40 + (int)(160 * 0.4) = 104.
            int y = Math.round(parentViewHeight * (1 - yPoints[i]));
            if (y > yMidLine) {
                y = y - (int) ((y - yMidLine) * 0.4);
            } else {
                y = y + (int) ((yMidLine - y) * 0.4);
            }
            int x2 = (i + 2) * xWidth;
            int y2 = Math.round(parentViewHeight * (1 - yPoints[i + 1]));
            if (y2 > yMidLine) {
                y2 = y2 - (int) ((y2 - yMidLine) * 0.4);
            } else {
                y2 = y2 + (int) ((yMidLine - y2) * 0.4);
            }

            // Each pass stores only its start point; the end point x2/y2 is kept only on the last
            // pass, which fills the final slot.
            points[i] = new PointObj(x, y);
            if (i == limitR - 2) {
                points[i + 1] = new PointObj(x2, y2);
            }
        }
        // The whole path shifts so the last point sits at mid height. If height is 400 and the
        // last y is 104, difference = 200 - 104 = 96 is added to every y.
        float finalY = points[points.length - 1].getY();
        difference = parentViewHeight / 2 - finalY;
        for (int i = 0; i < points.length; i++) {
            points[i].setY(points[i].getY() + difference);
        }

        moveCursorOnThePath(points);
    }

    /**
     * Unlike the question chart, this uses 90% of the width, a 30% pull toward the middle, and
     * every value. A width of 500 with 9 values gives 450 / 10 = 45 px per slot. At least two
     * values are needed.
     */
    private void startDrawAnswerChart() {
        Thread thread = new Thread(new DrawBaseLineTask());
        thread.start();
        int xWidth = (int) (parentViewWidth * 0.9) / (this.yPoints.length + 1);
        double yMidLineD = parentViewHeight;
        int yMidLine = (int) (yMidLineD * 0.5);
        points = new PointObj[yPoints.length];
        for (int i = 0; i < this.yPoints.length - 1; i++) {
            int x = (i + 1) * xWidth;
            int y = Math.round(parentViewHeight * (1 - yPoints[i]));
            if (y > yMidLine) {
                y = y - (int) ((y - yMidLine) * 0.3);
            } else {
                y = y + (int) ((yMidLine - y) * 0.3);
            }
            int x2 = (i + 2) * xWidth;
            int y2 = Math.round(parentViewHeight * (1 - yPoints[i + 1]));
            if (y2 > yMidLine) {
                y2 = y2 - (int) ((y2 - yMidLine) * 0.3);
            } else {
                y2 = y2 + (int) ((yMidLine - y2) * 0.3);
            }

            points[i] = new PointObj(x, y);
            if (i == this.yPoints.length - 2) {
                points[i + 1] = new PointObj(x2, y2);
            }
        }
        // breakPointIndex must be a valid index into points here. The result is only stored in
        // difference; the points themselves are not shifted.
        float finalY = points[breakPointIndex].getY();
        difference = parentViewHeight / 2 - finalY;

        moveCursorOnThePath(points);
    }

    /**
     * Maps each value to full width and raw height with no pull toward the middle, unlike the two
     * animated paths.
     */
    private void drawAnswerLine(Path path) {
        int xWidth = parentViewWidth / (yPoints.length + 1);
        int i = 0;
        while (i <= (yPoints.length - 1)) {
            path.moveTo((i + 1) * xWidth, Math.round(parentViewHeight * (1 - yPoints[i])));
            path.lineTo(((i + 2) * xWidth), Math.round(parentViewHeight * (1 - yPoints[i + 1])));
            i++;
        }
    }

    /**
     * Needs at least two points; with fewer the array is empty and runCursorAnimation fails on
     * index 0. Segment i moves the cursor's translation from points[i] to points[i + 1].
     */
    public void moveCursorOnThePath(PointObj[] points) {
        animatorSetArray = new AnimatorSet[points.length - 1];
        for (int i = 0; i < points.length - 1; i++) {
            PointObj startPoint = points[i];
            PointObj endPoint = points[i + 1];
            float startPointX = startPoint.getX();
            float endPointX = endPoint.getX();
            float startPointY = startPoint.getY();
            float endPointY = endPoint.getY();
            AnimatorSet s = new AnimatorSet();
            s.setInterpolator(new AccelerateDecelerateInterpolator());
            s.playTogether(ObjectAnimator.ofFloat(point, "translationX", startPointX, endPointX),
                    ObjectAnimator.ofFloat(point, "translationY", startPointY, endPointY));
            // Integer split: 9 points make 8 segments of 800 / 8 = 100 ms each.
            s.setDuration(LINE_DRAW_ANIMATION_DURATION / (points.length - 1));
            animatorSetArray[i] = s;
        }
        runCursorAnimation();
    }

    /**
     * The thread is created here but started only in answerChosen, together with the animator.
     * Both markers get animators, but only the chosen one is played. Each starts from the cursor's
     * current position as its translation value.
     */
    public void setUpAbLinesAnimation(final String chosenAnswer, final float xA, final float yA, final float xB, final float yB) {
        abDrawTask = new DrawABLineTask();
        abTaskThread = new Thread(abDrawTask);
        chosenLetter = chosenAnswer;
        abAnimatorSet = new AnimatorSet();
        abAnimatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        ObjectAnimator xAnim = ObjectAnimator.ofFloat(pointA, "translationX", point.getX(), xA);
        ObjectAnimator yAnim = ObjectAnimator.ofFloat(pointA, "translationY", point.getY(), yA);
        ObjectAnimator xBAnim = ObjectAnimator.ofFloat(pointB, "translationX", point.getX(), xB);
        ObjectAnimator yBAnim = ObjectAnimator.ofFloat(pointB, "translationY", point.getY(), yB);
        if (chosenAnswer.equals("A")) {
            abAnimatorSet.playTogether(xAnim, yAnim);
        } else {
            abAnimatorSet.playTogether(xBAnim, yBAnim);
        }

        abAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator arg0) {

            }

            @Override
            public void onAnimationRepeat(Animator arg0) {
            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                // This stops the tracing thread at its next loop check; a sample already posted to
                // the handler may still run.
                runABHandler = false;
                showResultButton(chosenLetter);
            }

            @Override
            public void onAnimationCancel(Animator arg0) {
            }
        });
        abAnimatorSet.setDuration(LINE_FILL_ANIMATION_DURATION);
    }

    /**
     * Each segment's end listener advances the index and calls this method again, so the segments
     * play in order without waiting on the caller. After the last segment the line thread is
     * stopped and the end-of-path UI is shown.
     */
    public void runCursorAnimation() {

        AnimatorSet aSet = getAnimatorSet()[getActiveAnimationIndex()];
        aSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator arg0) {
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {
            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                if (getActiveAnimationIndex() < getAnimatorSet().length - 1) {
                    // mark the break point when the cursor reaches it on the answer chart
                    if (answerLayout) {
                        // The check runs when segment breakPointIndex ends, when the cursor stands
                        // at points[breakPointIndex + 1]. It is made only while further segments
                        // remain.
                        if (breakPointIndex == activeAnimationIndex) {
                            drawAnswerBreakPoint(point.getX(), point.getY());
                        }
                    }
                    increaseActiveAnimationIndex();
                    runCursorAnimation();
                } else {
                    runHandler = false;
                    if (!answerLayout) {
                        showQuestionBreakPoint();
                    } else {
                        drawRightAnswerButton();
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator arg0) {

            }
        });
        aSet.start();

    }

    /**
     * Picks the A drawable when getAnswerChartLineWillGoUp() is 1 and B otherwise, and centres it
     * on the cursor's final position.
     */
    private void drawRightAnswerButton() {
        int btnDimention = (int) context.getResources().getDimension(R.dimen.a_button_dimension);

        Button rightAnswerButton = new Button(context);
        ViewGroup.LayoutParams myAnswerButtonLayoutParams = new ViewGroup.LayoutParams(
                btnDimention, btnDimention);
        rightAnswerButton.setLayoutParams(myAnswerButtonLayoutParams);
        if (tpObject.getAnswerChartLineWillGoUp() == 1) {
            rightAnswerButton.setBackgroundResource(R.drawable.btn_solution_a_answer);
        } else {
            rightAnswerButton.setBackgroundResource(R.drawable.btn_solution_b_answer);
        }
        graphAddinsView.addView(rightAnswerButton);

        TextView footerText = new TextView(context);
        // For a freshly created view that has not been laid out, getY() is 0, so the label keeps
        // the footer's top edge.
        float y = footerText.getY();
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (density >= 1 && density < 1.5f) {
            // A raw 30 px left margin applies only in the low density band, on top of the shift
            // below.
            lp.leftMargin = 30;
        }
        footerText.setLayoutParams(lp);
        footerText.setText(tpObject.getRightFooterText());
        footerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, FOOTER_DATES_TEXT_SIZE);
        footerText.setTextColor(Color.parseColor("#3C435C"));
        footerText.setAlpha(0);
        graphFooter.addView(footerText);
        // The label starts 40 px left of the cursor, or 65 px left in the low density band.
        float textWidth = point.getX() - (40);
        System.out.println("%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%% density: " + density
                                   + " " + point.getX());
        if (density >= 1 && density < 1.5f) {
            textWidth -= 25;
        }
        moveViewToPosition(footerText, textWidth, y);
        animateViewToVisible(footerText);

        moveViewToPosition(rightAnswerButton, point.getX() - btnDimention / 2, point.getY() - btnDimention / 2);
        animateViewToVisible(rightAnswerButton);
    }

    /**
     * Called when the answer cursor reaches the break point. Places the marker centred there and
     * the left footer label below it.
     */
    private void drawAnswerBreakPoint(float x, float y) {
        int breakPointDimension = (int) context.getResources().getDimension(R.dimen.break_point_dimension);

        Button dropBreakPoint = new Button(context);
        ViewGroup.LayoutParams myAnswerButtonLayoutParams = new ViewGroup.LayoutParams(breakPointDimension,
                                                                   breakPointDimension);
        dropBreakPoint.setLayoutParams(myAnswerButtonLayoutParams);
        dropBreakPoint.setBackgroundResource(R.drawable.breakpoint);
        graphAddinsView.addView(dropBreakPoint);

        TextView footerText = new TextView(context);
        PointObj lastPoint = points[points.length - 1];
        PointObj firstPoint = points[0];
        float lastPointX = lastPoint.getX();
        float firstPointX = firstPoint.getX();
        float y1 = footerText.getY();
        // shift the footer label depending on which chart end the break point is closer to
        int scale = 0;
        float distanceToLast = lastPointX - x;
        float distanceToFirst = x - firstPointX;
        float markerWidthsToLast = distanceToLast / breakPointDimension;
        float markerWidthsToFirst = distanceToFirst / breakPointDimension;
        if (distanceToLast < distanceToFirst) {
            scale = 18;
            if (markerWidthsToLast > 3) {
                scale -= 2;
            }
        } else {
            scale = 5;
            if (markerWidthsToFirst < 3) {
                scale = 0;
            }
        }
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (density >= 1 && density < 1.5f) {
            float marginLeft = 30;
            // Labels longer than five characters get 40 instead of 30 as the margin input.
            if (tpObject.getLeftFooterText().length() > 5) {
                marginLeft = 40;
            }
            lp.leftMargin = OSUtils.getDip(getContext(), marginLeft);
        }
        footerText.setLayoutParams(lp);
        footerText.setText(tpObject.getLeftFooterText());
        footerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, FOOTER_DATES_TEXT_SIZE);
        footerText.setTextColor(Color.parseColor("#3C435C"));
        footerText.setAlpha(0);
        graphFooter.addView(footerText);

        moveViewToPosition(footerText, x - (tpObject.getLeftFooterText().length() * scale), y1);
        animateViewToVisible(footerText);

        moveViewToPosition(dropBreakPoint, x - breakPointDimension / 2, y - breakPointDimension / 2);
        animateViewToVisible(dropBreakPoint);

    }

    /**
     * Runs once the question cursor reaches its last point. It drops the marker there and shows
     * the left label 12 px left per character, then continues into showToolTip, which in turn
     * calls showAnswerButtons.
     */
    private void showQuestionBreakPoint() {
        int breakPointDimension = (int) context.getResources().getDimension(R.dimen.break_point_dimension);

        Button dropBreakPoint = new Button(context);
        ViewGroup.LayoutParams myAnswerButtonLayoutParams = new ViewGroup.LayoutParams(breakPointDimension,
                                                                   breakPointDimension);
        dropBreakPoint.setLayoutParams(myAnswerButtonLayoutParams);
        dropBreakPoint.setBackgroundResource(R.drawable.breakpoint);
        graphAddinsView.addView(dropBreakPoint);
        moveViewToPosition(dropBreakPoint, point.getX() - breakPointDimension / 2, point.getY() - breakPointDimension / 2);
        animateViewToVisible(dropBreakPoint);

        TextView footerText = new TextView(context);
        float y1 = footerText.getY();
        float textWidth = point.getX() - (tpObject.getLeftFooterText().length() * 12);
        // Must be set before showAnswerButtons reads it; the call chain at the end of this method
        // keeps that order.
        rightFooterTextX = point.getX();

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (density >= 1 && density < 1.5f) {
            float marginLeft = 30;
            if (tpObject.getLeftFooterText().length() > 5) {
                marginLeft = 40;
            }
            lp.leftMargin = OSUtils.getDip(getContext(), marginLeft);
        } else {
            // Outside the low density band the label gets a negative margin input, pulling it
            // left.
            float marginLeft = -20;
            lp.leftMargin = OSUtils.getDip(getContext(), marginLeft);
        }
        footerText.setLayoutParams(lp);
        footerText.setText(tpObject.getLeftFooterText());
        footerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, FOOTER_DATES_TEXT_SIZE);
        footerText.setTextColor(Color.parseColor("#3C435C"));
        footerText.setAlpha(0);
        graphFooter.addView(footerText);

        moveViewToPosition(footerText, textWidth, y1);
        animateViewToVisible(footerText);

        showToolTip();
    }

    /**
     * Resolves the tooltip image by its drawable name; getIdentifier returns 0 when no such
     * drawable exists. The image is centred horizontally on the cursor, with its top 1.5 button
     * heights above it. With a 40 px button its top sits at y - 60 and its bottom at y - 20.
     */
    private void showToolTip() {
        int btnDimention = (int) context.getResources().getDimension(R.dimen.a_button_dimension);

        ImageView ivTooltip = new ImageView(context);
        ViewGroup.LayoutParams myAnswerButtonLayoutParams = new ViewGroup.LayoutParams(btnDimention, btnDimention);
        ivTooltip.setLayoutParams(myAnswerButtonLayoutParams);
        int resId = context.getResources().getIdentifier(tpObject.getChartTooltipImage(),
                                                         "drawable", context.getPackageName());
        ivTooltip.setImageResource(resId);
        graphAddinsView.addView(ivTooltip);
        moveViewToPosition(ivTooltip, point.getX() - btnDimention / 2, point.getY() - (int) (1.5 * btnDimention));
        animateViewToVisible(ivTooltip);

        showAnswerButtons();
    }

    /**
     * Targets lie one button size to the right of the cursor, above for A and below for B. A
     * cursor at (300, 200) with 40 px buttons gives A at (340, 160) and B at (340, 240).
     */
    private void showAnswerButtons() {
        int btnDimention = (int) context.getResources().getDimension(R.dimen.a_button_dimension);

        final PointObj aPoint = new PointObj(point.getX() + (1 * btnDimention), point.getY() - (1 * btnDimention));
        final PointObj bPoint = new PointObj(point.getX() + (1 * btnDimention), point.getY() + (1 * btnDimention));
        answerAButton = new Button(context);
        answerBButton = new Button(context);
        answerAButton.setLayoutParams(new ViewGroup.LayoutParams(btnDimention, btnDimention));
        answerBButton.setLayoutParams(new ViewGroup.LayoutParams(btnDimention, btnDimention));
        answerAButton.setBackgroundResource(R.drawable.a_btn_drawable);
        answerBButton.setBackgroundResource(R.drawable.b_btn_drawable);
        answerAButton.setAlpha(0);
        answerBButton.setAlpha(0);
        graphAddinsView.addView(answerAButton);
        graphAddinsView.addView(answerBButton);

        answerAButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling both buttons first keeps a second tap from starting another tracing
                // thread. setUpAbLinesAnimation must run before setUpResultButton, because the
                // latter ends in answerChosen, which starts what the former built.
                setButtonsInactive();
                if (ifSoundOn()) {
                    soundPlayer.playShortResource(SoundPoolPlayer.game_line);
                }
                setUpAbLinesAnimation("A", aPoint.getX(), aPoint.getY(), bPoint.getX(), bPoint.getY());
                setUpResultButton("A", aPoint.getX(), aPoint.getY());
            }
        });
        answerBButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setButtonsInactive();
                if (ifSoundOn()) {
                    soundPlayer.playShortResource(SoundPoolPlayer.game_line);
                }
                setUpAbLinesAnimation("B", aPoint.getX(), aPoint.getY(), bPoint.getX(), bPoint.getY());
                setUpResultButton("B", bPoint.getX(), bPoint.getY());
            }
        });

        TextView footerText = new TextView(context);
        float y1 = footerText.getY();

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        footerText.setLayoutParams(lp);
        footerText.setText(tpObject.getRightFooterText());
        footerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, FOOTER_DATES_TEXT_SIZE);
        footerText.setTextColor(Color.parseColor("#3C435C"));
        footerText.setAlpha(0);
        graphFooter.addView(footerText);
        // The right label starts half a button right of the stored cursor x, less 20 px.
        moveViewToPosition(footerText, rightFooterTextX + btnDimention / 2 - 20, y1);
        animateViewToVisible(footerText);
        moveViewToPosition(answerAButton, aPoint.getX() - btnDimention / 2, aPoint.getY() - btnDimention / 2);
        moveViewToPosition(answerBButton, bPoint.getX() - btnDimention / 2, bPoint.getY() - btnDimention / 2);
        // Dotted guides from the cursor to both targets go into the bitmap; invalidate makes them
        // appear.
        canvas.drawLine(point.getX(),point.getY(),aPoint.getX(),aPoint.getY(),dottedPaint);
        canvas.drawLine(point.getX(),point.getY(),bPoint.getX(),bPoint.getY(),dottedPaint);
        imgView.invalidate();
        animateViewToVisible(answerAButton);
        animateViewToVisible(answerBButton);
    }

    /**
     * The result button is 1.71 times the answer button size. A is correct when the direction
     * value is 1 and B when it is 0; any other value marks both as wrong.
     */
    private void setUpResultButton(String btnLetter, float x, float y) {
        int resultBtnDimention = (int) (context.getResources().getDimension(R.dimen.a_button_dimension) * 1.71);

        answerResultButton = new Button(context);
        ViewGroup.LayoutParams anserResultButtonLayoutParams = new ViewGroup.LayoutParams(
                resultBtnDimention, resultBtnDimention);
        answerResultButton.setLayoutParams(anserResultButtonLayoutParams);
        answerResultButton.setAlpha(0);
        if (btnLetter.equals("A")) {
            if (tpObject.getAnswerChartLineWillGoUp() == 1) {
                answerResultButton.setBackgroundResource(R.drawable.btn_solution_a_glow_correct);
                answerResult = true;
            } else {
                answerResultButton.setBackgroundResource(R.drawable.btn_solution_a_glow_incorrect);
                answerResult = false;
            }
        } else {
            if (tpObject.getAnswerChartLineWillGoUp() == 0) {
                answerResultButton.setBackgroundResource(R.drawable.btn_solution_b_glow_correct);
                answerResult = true;
            } else {
                answerResultButton.setBackgroundResource(R.drawable.btn_solution_b_glow_incorrect);
                answerResult = false;
            }
        }
        graphAddinsView.addView(answerResultButton);
        moveViewToPosition(answerResultButton, x - resultBtnDimention / 2, y - resultBtnDimention / 2);
        answerChosen(answerResult);
    }

    /**
     * Sound and vibration are decided before the 500 ms fade starts, and the listener is notified
     * only when the fade ends. up becomes 1 for A and 0 for B, matching the direction value.
     * Vibration happens only for a correct answer.
     */
    private void showResultButton(final String chosenAnswer) {
        AnimatorSet set = new AnimatorSet();
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.playTogether(
                ObjectAnimator.ofFloat(answerResultButton, "alpha", 0, 1)
        );
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Makes this View visible as the fade begins.
                setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Log.d("fhero", "button visible");
                if (answerChosenListener != null) {
                    answerChosenListener.onAnswerChosen(answerResult);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        int up = 0;
        if (chosenAnswer.equals("A")) {
            up = 1;
        }
        if (ifSoundOn()) {
            if (tpObject.getAnswerChartLineWillGoUp() == up) {
                soundPlayer.playShortResource(SoundPoolPlayer.correct_answer);
            } else {
                soundPlayer.playShortResource(SoundPoolPlayer.wrong_answer);
            }
        }
        if (ifVibrationOn()) {
            if (tpObject.getAnswerChartLineWillGoUp() == up) {
                vibrator.vibrate(C.VIBRATION_DURATION);
            }
        }
        set.setDuration(SHOW_RESULT_BUTTON_DURATION)
           .start();
    }

    /**
     * Does nothing until setUpAbLinesAnimation has run. A Thread can be started only once, so
     * reaching this twice for the same setup would throw IllegalThreadStateException; the buttons
     * are disabled after the first tap.
     */
    public void answerChosen(boolean answerWasCorrect) {
        if (abAnimatorSet != null) {
            Log.d("fhero", "abAnimatorSet!=null)");
            if (abTaskThread != null) {
                abTaskThread.start();
            }
            abAnimatorSet.start();
        }
    }

    /**
     * Fades from alpha 0 to 1 over 300 ms; callers add most views at alpha 0 beforehand, so they
     * appear gradually.
     */
    private void animateViewToVisible(View view) {
        AnimatorSet set = new AnimatorSet();
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.playTogether(
                ObjectAnimator.ofFloat(view, "alpha", 0, 1)
        );
        set.setDuration(BUTTON_ALPHA_ANIM_DURATION)
           .start();
    }

    /**
     * Views added without layout rules sit at the parent's top-left, plus any left margin, so the
     * final translation acts as their position inside the parent.
     */
    private void moveViewToPosition(View view, float x, float y) {
        AnimatorSet s = new AnimatorSet();
        s.setInterpolator(new AccelerateDecelerateInterpolator());
        s.playTogether(ObjectAnimator.ofFloat(view, "translationX", 0, x),
                       ObjectAnimator.ofFloat(view, "translationY", 0, y));
        s.setDuration(BUTTON_TRANSLATE_ANIM_DURATION)
         .start();
    }

    /**
     * The loop runs off the main thread but only sleeps and posts; every read of the cursor and
     * every draw happens in the posted Runnable on the handler's thread.
     */
    class DrawBaseLineTask implements Runnable {
        @Override
        public void run() {
            while (runHandler) {
                try {
                    Thread.sleep(1000 / FRAMES_PER_SECOND);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // If the cursor's first sampled x is exactly 0, the pair stays all zero
                        // and the next sample is again treated as the first.
                        if (currentXposition1 == 0 && currentXposition == 0) {
                            currentXposition = point.getX();
                        } else {
                            currentXposition1 = currentXposition;
                            currentXposition = point.getX();
                        }
                        if (currentYposition1 == 0 && currentYposition == 0) {
                            currentYposition = point.getY();
                        } else {
                            currentYposition1 = currentYposition;
                            currentYposition = point.getY();
                            // After clearMemory, canvas is null; positions are still recorded, but
                            // nothing is drawn.
                            if (canvas != null) {
                                canvas.drawLine(currentXposition1, currentYposition1, currentXposition, currentYposition, paint);
                                imgView.invalidate();
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Traces the chosen A or B marker during its 1.8 s move, reusing the sampling scheme of the
     * base line with separate position fields.
     */
    class DrawABLineTask implements Runnable {
        @Override
        public void run() {
            while (runABHandler) {
                try {
                    Thread.sleep(1000 / FRAMES_PER_SECOND);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // canvas is null after clearMemory; a last post can come after it.
                        if (canvas == null) {
                            return;
                        }
                        if (chosenLetter.equals("A")) {
                            if (currentAXposition1 == 0 && currentAXposition == 0) {
                                currentAXposition = pointA.getX();
                            } else {
                                currentAXposition1 = currentAXposition;
                                currentAXposition = pointA.getX();
                            }
                            if (currentAYposition1 == 0 && currentAYposition == 0) {
                                currentAYposition = pointA.getY();
                            } else {
                                currentAYposition1 = currentAYposition;
                                currentAYposition = pointA.getY();
                                canvas.drawLine(currentAXposition1, currentAYposition1, currentAXposition, currentAYposition, paint);
                                imgView.invalidate();
                            }
                        } else {
                            if (currentBXposition1 == 0 && currentBXposition == 0) {
                                currentBXposition = pointB.getX();
                            } else {
                                currentBXposition1 = currentBXposition;
                                currentBXposition = pointB.getX();
                            }
                            if (currentBYposition1 == 0 && currentBYposition == 0) {
                                currentBYposition = pointB.getY();
                            } else {
                                currentBYposition1 = currentBYposition;
                                currentBYposition = pointB.getY();
                                canvas.drawLine(currentBXposition1, currentBYposition1, currentBXposition, currentBYposition, paint);
                                imgView.invalidate();
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Accessors used by runCursorAnimation's listener to walk the segment chain.
     */
    private int getActiveAnimationIndex() {
        return activeAnimationIndex;
    }

    private void increaseActiveAnimationIndex() {
        this.activeAnimationIndex++;
    }

    private AnimatorSet[] getAnimatorSet() {
        return animatorSetArray;
    }

    /**
     * Both flags are cleared on both buttons so neither can fire again after a choice.
     */
    private void setButtonsInactive() {
        Log.d("fhero", "setButtonsInactive()");
        answerAButton.setClickable(false);
        answerAButton.setEnabled(false);
        answerBButton.setClickable(false);
        answerBButton.setEnabled(false);
    }


    /**
     * Drops this view's references to the image view, bitmap and canvas; drawing posts that run
     * afterwards check canvas and skip their draw.
     */
    public void clearMemory() {
        imgView = null;
        bitmap = null;
        canvas = null;
    }
}
