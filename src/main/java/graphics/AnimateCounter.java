package graphics;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.animation.Interpolator;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.Locale;

import utils.MathematicUtlis;

/**
 * Counts a TextView's number from a start value to an end value. Frames show the value with US
 * grouping and at most precision decimals, so whole values read as MathematicUtlis.roundStr
 * writes them ("1,234"). The last frame is the end value in roundStr form, the same text the
 * score view gets everywhere else. Built with AnimateCounter.Builder.
 */
public class AnimateCounter {

    private TextView mView;
    private float mStartValue;
    private float mEndValue;
    private int mPrecision;
    private long mDuration;
    private Interpolator mInterpolator;
    private AnimateCounterListener mListener;

    private AnimateCounter(Builder builder) {
        mView = builder.mView;
        mStartValue = builder.mStartValue;
        mEndValue = builder.mEndValue;
        mPrecision = builder.mPrecision;
        mDuration = builder.mDuration;
        mInterpolator = builder.mInterpolator;
    }

    /**
     * Starts the animation; call on the UI thread. The listener, if set, is told when it ends.
     */
    public void execute() {
        final NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.US);
        numberFormat.setMinimumFractionDigits(0);
        numberFormat.setMaximumFractionDigits(mPrecision);

        ValueAnimator valueAnimator = ValueAnimator.ofFloat(mStartValue, mEndValue);
        valueAnimator.setDuration(mDuration);
        if (mInterpolator != null) {
            valueAnimator.setInterpolator(mInterpolator);
        }
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mView.setText(numberFormat.format((float) animation.getAnimatedValue()));
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mView.setText(MathematicUtlis.roundStr(mEndValue));
                if (mListener != null) {
                    mListener.onAnimateCounterEnd();
                }
            }
        });
        valueAnimator.start();
    }

    public void setAnimateCounterListener(AnimateCounterListener listener) {
        mListener = listener;
    }

    public interface AnimateCounterListener {
        void onAnimateCounterEnd();
    }

    public static class Builder {

        private TextView mView;
        private float mStartValue;
        private float mEndValue;
        private int mPrecision;
        private long mDuration;
        private Interpolator mInterpolator;

        public Builder(TextView view) {
            mView = view;
        }

        public Builder setCount(float start, float end, int precision) {
            mStartValue = start;
            mEndValue = end;
            mPrecision = precision;
            return this;
        }

        public Builder setDuration(long duration) {
            mDuration = duration;
            return this;
        }

        public Builder setInterpolator(Interpolator interpolator) {
            mInterpolator = interpolator;
            return this;
        }

        public AnimateCounter build() {
            return new AnimateCounter(this);
        }
    }
}
