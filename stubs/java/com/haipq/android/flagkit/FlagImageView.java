package com.haipq.android.flagkit;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.Locale;

/**
 * Stand-in for the FlagKit library's FlagImageView: instead of a flag it shows a plain colour
 * worked out from the country code (different codes give different colours) and keeps the code as
 * its content description.
 */
public class FlagImageView extends ImageView {

    public FlagImageView(Context context) {
        super(context);
    }

    public FlagImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlagImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCountryCode(String countryCode) {
        String code = countryCode.toLowerCase(Locale.ROOT);
        // for two-letter codes the hash is unique and below 2^24; an odd multiplier keeps it unique
        int rgb = (code.hashCode() * 0x9E3779B1) & 0xFFFFFF;
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(0xFF000000 | rgb);
        float density = getResources().getDisplayMetrics().density;
        drawable.setSize(Math.round(32 * density), Math.round(24 * density));
        setImageDrawable(drawable);
        setContentDescription(code);
    }
}
