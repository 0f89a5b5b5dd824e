package utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Screen size and dp/px conversions. getDip uses the given context's density; dpToPx and pxToDp
 * have no context and use the system display density. Results are rounded to whole pixels.
 */
public class OSUtils {

	/**
	 * Converts dp to pixels: 60 gives 180 at density 3. Negative values stay negative.
	 */
	public static int getDip(Context ctx, float dp) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, ctx.getResources().getDisplayMetrics()));
	}

	/**
	 * Width of the default display in pixels for the current orientation, read anew on each call.
	 */
	public static int getDisplayWidth(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.widthPixels;
	}

	/**
	 * 32 gives 84 at density 2.625.
	 */
	public static int dpToPx(int dp) {
		return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
	}

	public static int pxToDp(int px) {
		return Math.round(px / Resources.getSystem().getDisplayMetrics().density);
	}

}
