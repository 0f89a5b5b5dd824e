/*
 * Runs once at process start. It turns on Crashlytics and Analytics collection and installs a
 * ViewPump interceptor so that inflated views get a default Roboto font through Calligraphy. It
 * also starts Branch, then reads the saved language into the static APP_LANG and LOCALE and makes
 * it the JVM default Locale. setScreen reports screen names through the Analytics instance created
 * in onCreate.
 */
package lv.nortenor.forexhero;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.branch.referral.Branch;
import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

import java.util.Locale;

public class Application extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        // Enable Crashlytics
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.setCrashlyticsCollectionEnabled(true);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);

        // Modify the default font on the app
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/RobotoRegular.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());

        // Initialize the Branch object
        Branch.getAutoInstance(this);

        // Get the preference
        myPrefs = getSharedPreferences("forexsupahero", MODE_PRIVATE);
        // Falls back to C.DEFAULT_LANGUAGE when no language has been saved.
        String lang = myPrefs.getString("currentlanguagesetting", C.DEFAULT_LANGUAGE);
        APP_LANG = lang;
        // APP_LANG keeps the stored code, but LOCALE maps "cn" to "zh", the ISO 639 code for
        // Chinese, so "cn" yields APP_LANG "cn" and LOCALE "zh".
        if (lang.equals("cn")) lang = "zh";
        LOCALE = lang;
        Log.d("Language", "setting: " + APP_LANG);
        // Set the current language as the default locale
        Locale.setDefault(new Locale(LOCALE));
    }

    public void setScreen(Activity activity, String screenName) {
        // A null activity or name is skipped silently.
        if (activity != null && screenName != null) {
            Log.i("myforexganalyt", "Setting screen name: " + screenName);
            // mFirebaseAnalytics is only set in onCreate, so this must not be called before that.
            mFirebaseAnalytics.setCurrentScreen(activity, screenName, null /* class override */);
        }
    }

    private SharedPreferences myPrefs;
    /**
     * These static fields hold the default language until onCreate overwrites them.
     */
    public static String LOCALE = C.DEFAULT_LANGUAGE;
    public static String APP_LANG = C.DEFAULT_LANGUAGE;

    private FirebaseAnalytics mFirebaseAnalytics;
}
