package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;
import java.io.File;
import java.io.FileOutputStream;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import lv.nortenor.forexhero.MainActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs the app under Robolectric as a phone would: Robolectric makes the Application from the
 * manifest, launch() starts the launcher activity, idle() lets the app run until nothing is left to
 * do (main looper, AsyncTasks, plain threads, started IntentServices). Each step (tap, type, back,
 * dialog, scrollToEnd, pick) idles afterwards and lets USER_PAUSE_MS pass, as a user watching the
 * screen would; waitSeconds lets more time pass. When the app calls System.exit after
 * starting its restart intent (language change), the app is started again from that intent.
 * news() tells what left the app's own views. While a dialog is shown, only its views take taps.
 * shot() needs @GraphicsMode(NATIVE) on the test class.
 */
@SuppressWarnings({"removal", "unchecked", "rawtypes"})
public class Driver {
    private static final String PKG = "lv.nortenor.forexhero";
    private static final AtomicInteger pendingTasks = new AtomicInteger();
    private static volatile boolean exited;

    /** Thrown by System.exit while a step runs; an Error so the app's catch (Exception) keeps out of it. */
    static class Exit extends Error {
    }

    private static final SecurityManager EXIT_TRAP = new SecurityManager() {
        @Override public void checkPermission(Permission p) {
        }

        @Override public void checkPermission(Permission p, Object context) {
        }

        @Override public void checkExit(int status) {
            exited = true;
            throw new Exit();
        }
    };

    /** A user's pause after each step: short animations and smooth scrolls end, as the user watches. */
    static final int USER_PAUSE_MS = 500;

    /** How far the frames of one step may move the clock on at once (the longest animations end sooner). */
    static final int FRAMES_AHEAD_MS = 5000;

    private final Application app = RuntimeEnvironment.getApplication();
    private final Set<Thread> threadsBefore = new HashSet<>(Thread.getAllStackTraces().keySet());
    private ActivityController<MainActivity> controller;
    private Bitmap frame;
    private final List<Intent> opened = new ArrayList<>();
    private int toastsTold;
    private boolean closedTold;

    /** Opens the app from the launcher, or from a deep link when data is given. Call idle() next. */
    public static Driver launch(Uri dataOrNull) {
        // a Spinner reports a selection once, after layout, as on a phone
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // a sound from the assets plays as on a phone (a short clip, ready at once)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        // AsyncTasks run serially on a real background thread, as execute() does, and are counted
        ShadowPausedAsyncTask.overrideExecutor(r -> {
            pendingTasks.incrementAndGet();
            AsyncTask.SERIAL_EXECUTOR.execute(() -> {
                try {
                    r.run();
                } finally {
                    pendingTasks.decrementAndGet();
                }
            });
        });
        Driver d = new Driver();
        // the phone has a browser for web links
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        web.addDataScheme("https");
        shadowOf(d.app.getPackageManager()).addActivityIfNotPresent(browser);
        try {
            shadowOf(d.app.getPackageManager()).addIntentFilterForActivity(browser, web);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        Intent intent = new Intent(dataOrNull == null ? Intent.ACTION_MAIN : Intent.ACTION_VIEW, dataOrNull, d.app, MainActivity.class);
        if (dataOrNull == null) intent.addCategory(Intent.CATEGORY_LAUNCHER);
        d.act(() -> d.controller = Robolectric.buildActivity(MainActivity.class, intent).setup(), -1);
        return d;
    }

    /** A first start as a user makes it: English, then the five walkthrough slides, to the main menu. */
    public Driver toMenu() {
        idle().tap("tvEng");
        for (int i = 0; i < 5; i++) tap("walkthroughButton");
        return this;
    }

    /** The money stored in the app's table. */
    public double score() {
        database.MainDataSource ds = new database.MainDataSource(app);
        ds.open();
        double score = ds.getScore();
        ds.close();
        return score;
    }

    public MainActivity activity() {
        return controller.get();
    }

    /** The activity's controller, for what the system does to it (pause, rotation, a rebuild). */
    public ActivityController<MainActivity> controller() {
        return controller;
    }

    public Application app() {
        return app;
    }

    public Driver idle() {
        return act(() -> {}, 0);
    }

    /**
     * What happened since the last call outside the app's own views: each toast, each activity
     * started for another app (a chooser with the intent in it), the page each WebView on screen
     * loaded last, and once, that the app closed.
     */
    public List<String> news() {
        List<String> out = new ArrayList<>();
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (; toastsTold < toasts.size(); toastsTold++) {
            out.add("toast: " + ReflectionHelpers.getField(Shadow.extract(toasts.get(toastsTold)), "text"));
        }
        takeStarted();
        for (Intent i : opened) out.add("opens: " + describe(i));
        opened.clear();
        List<View> order = views(activity().getWindow().getDecorView());
        for (View v : order) {
            if (!(v instanceof WebView)) continue;
            // Robolectric lays a WebView out with no size: the nearest parent with one stands for it
            View area = v;
            while (area.getWidth() == 0 && area.getParent() instanceof View) area = (View) area.getParent();
            if (seen(area, order)) out.add("page: " + shadowOf((WebView) v).getLastLoadedUrl());
        }
        if (activity().isFinishing() && !closedTold) out.add("the app closed");
        closedTold = activity().isFinishing();
        return out;
    }

    private static String describe(Intent i) {
        String s = i.getAction() + (i.getDataString() != null ? " " + i.getDataString() : "") + (i.getType() != null ? " type=" + i.getType() : "");
        for (String extra : new String[]{Intent.EXTRA_SUBJECT, Intent.EXTRA_TEXT, Intent.EXTRA_EMAIL}) {
            Object v = i.getExtras() == null ? null : i.getExtras().get(extra);
            if (v != null) s += " " + extra.substring(extra.lastIndexOf('.') + 1).toLowerCase() + "=" + (v instanceof String[] ? String.join(",", (String[]) v) : v);
        }
        Intent inner = i.getParcelableExtra(Intent.EXTRA_INTENT);
        return Intent.ACTION_CHOOSER.equals(i.getAction()) && inner != null ? s + " with " + describe(inner) : s;
    }

    /** Takes the activities started so far: the others are kept for news(), the app's own last one is returned. */
    private Intent takeStarted() {
        Intent own = null;
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(MainActivity.class.getName())) own = i;
            else opened.add(i);
        }
        return own;
    }

    /** Taps the view; a view that takes no taps passes it to the nearest parent that does, as a touch would. */
    public Driver tap(String idName) {
        return act(() -> {
            View v = find(idName);
            while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
            if (v.isEnabled()) v.performClick();
            else System.out.println("[host] " + idName + " is disabled, the tap does nothing");
        }, USER_PAUSE_MS);
    }

    public Driver type(String idName, String text) {
        return act(() -> {
            View v = find(idName);
            v.requestFocus();
            ((TextView) v).setText(text);
        }, USER_PAUSE_MS);
    }

    /** Back key: a showing dialog gets it first, as on a phone. */
    public Driver back() {
        return act(() -> {
            Dialog d = shownDialog();
            if (d != null) d.onBackPressed();
            else activity().onBackPressed();
        }, USER_PAUSE_MS);
    }

    public Driver dialog(boolean positive) {
        return act(() -> {
            Dialog d = shownDialog();
            if (!(d instanceof AlertDialog)) throw new AssertionError("no alert dialog is showing");
            ((AlertDialog) d).getButton(positive ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        }, USER_PAUSE_MS);
    }

    /** Scrolls a list, WebView or ScrollView to its end; the view's scroll listeners fire. */
    public Driver scrollToEnd(String idName) {
        return act(() -> {
            View v = find(idName);
            if (v instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v;
                list.setSelection(list.getCount() - 1);
            } else if (v instanceof WebView) {
                WebView w = (WebView) v;
                w.scrollTo(0, Math.max(1, (int) Math.floor(w.getContentHeight() * w.getScale()) - w.getHeight()));
            } else if (v instanceof ViewGroup && ((ViewGroup) v).getChildCount() > 0) {
                v.scrollTo(0, Math.max(0, ((ViewGroup) v).getChildAt(0).getHeight() - v.getHeight()));
            }
        }, USER_PAUSE_MS);
    }

    public Driver pick(String idName, int position) {
        return act(() -> ((AbsSpinner) find(idName)).setSelection(position), USER_PAUSE_MS);
    }

    /** Lets the clock run: delayed posts, CountDownTimers and animations run as time passes. */
    public Driver waitSeconds(int seconds) {
        return act(() -> {}, seconds * 1000);
    }

    /** Saves target/screens/NAME.png: the window and, dimmed behind it, a showing dialog. */
    public Driver shot(String name) {
        View v = activity().getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        draw(v, c);
        Dialog d = shownDialog();
        if (d != null) {
            View dv = d.getWindow().getDecorView();
            c.drawColor(0x99000000);
            c.translate((b.getWidth() - dv.getWidth()) / 2f, (b.getHeight() - dv.getHeight()) / 2f);
            draw(dv, c);
        }
        new File(System.getProperty("screens", "target/screens")).mkdirs();
        try (FileOutputStream o = new FileOutputStream(new File(System.getProperty("screens", "target/screens"), name + ".png"))) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return this;
    }

    /** The texts a user sees, in drawing order, then those of a showing dialog. */
    public List<String> screenTexts() {
        List<String> out = new ArrayList<>();
        texts(activity().getWindow().getDecorView(), out);
        Dialog d = shownDialog();
        if (d != null) texts(d.getWindow().getDecorView(), out);
        return out;
    }

    private static void texts(View root, List<String> out) {
        List<View> order = views(root);
        for (View v : order) {
            if (v instanceof TextView && ((TextView) v).length() > 0 && seen(v, order)) out.add(((TextView) v).getText().toString());
        }
    }

    /** The views of a window that are not hidden (VISIBLE down from the root), in drawing order. */
    private static List<View> views(View root) {
        List<View> out = new ArrayList<>();
        addViews(root, out);
        return out;
    }

    private static void addViews(View v, List<View> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) addViews(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** Inside the window, not transparent, and not under an opaque view drawn after it. */
    private static boolean seen(View v, List<View> order) {
        Rect r = new Rect();
        if (!order.contains(v) || !v.getGlobalVisibleRect(r)) return false;
        for (Object p = v; p instanceof View; p = ((View) p).getParent()) {
            if (((View) p).getAlpha() == 0) return false;
        }
        return !covered(v, r, order);
    }

    private static boolean covered(View v, Rect r, List<View> order) {
        Rect o = new Rect();
        for (int i = order.indexOf(v) + 1; i < order.size(); i++) {
            View w = order.get(i);
            Drawable b = w.getBackground();
            boolean inV = false;
            for (Object p = w; p instanceof View && !inV; p = ((View) p).getParent()) inV = p == v;
            if (!inV && b != null && b.getOpacity() == PixelFormat.OPAQUE && w.getAlpha() == 1
                    && w.getGlobalVisibleRect(o) && o.contains(r.centerX(), r.centerY())) return true;
        }
        return false;
    }

    private static Dialog shownDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) return shown.get(i);
        }
        return null;
    }

    /**
     * The view with that id, in a showing dialog, else in the window: the first one a user
     * sees (with "id#N" the N-th), else the first one shown but outside the window (scrolled away).
     * An error if none is shown or it lies under an opaque view.
     */
    private View find(String idName) {
        // "name#N": the N-th of several views with that id on screen (rows of a list), counted from 1
        String name = idName.replaceFirst("#\\d+$", "");
        int nth = name.equals(idName) ? 1 : Integer.parseInt(idName.substring(name.length() + 1));
        int id = name.matches("[=@].*") ? View.NO_ID : app.getResources().getIdentifier(name, "id", PKG);
        if (id == 0) throw new AssertionError("no view id " + name);
        Dialog d = shownDialog();
        List<View> order = views(d != null ? d.getWindow().getDecorView() : activity().getWindow().getDecorView());
        View outside = null;
        boolean isCovered = false;
        for (View v : order) {
            if (!matches(v, name, id) || !v.isShown()) continue;
            Rect r = new Rect();
            if (!v.getGlobalVisibleRect(r)) {
                if (outside == null) outside = v;
            } else if (covered(v, r, order)) {
                isCovered = true;
            } else if (--nth == 0) {
                return v;
            }
        }
        if (outside != null && name.equals(idName)) return outside;
        throw new AssertionError(idName + (isCovered ? " is covered by another view" : " is not shown") + (d != null ? " (a dialog is open)" : ""));
    }

    /**
     * "=text" (or "=text|other|...", whichever is shown) is a view showing that text, "@name" a view
     * drawn with that drawable (views the code makes without an id), anything else an id name.
     */
    private boolean matches(View v, String name, int id) {
        if (name.startsWith("=")) {
            return v instanceof TextView && Arrays.asList(name.substring(1).split("\\|")).contains(((TextView) v).getText().toString());
        }
        if (name.startsWith("@")) {
            return v.getBackground() != null
                    && shadowOf(v.getBackground()).getCreatedFromResId() == app.getResources().getIdentifier(name.substring(1), "drawable", PKG);
        }
        return v.getId() == id;
    }

    /** Runs an action with System.exit trapped; restarts the app if it exited; then idles. */
    private Driver act(Runnable action, int settleMs) {
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(EXIT_TRAP);
        try {
            try {
                action.run();
                if (settleMs >= 0) runUntilIdle(settleMs);
            } catch (Throwable t) {
                if (!exited) throw t;
            }
            while (exited) {
                restart();
                try {
                    runUntilIdle(0);
                } catch (Throwable t) {
                    if (!exited) throw t;
                }
            }
        } finally {
            System.setSecurityManager(before);
        }
        return this;
    }

    /** The process ended: the app starts again from the restart intent it started before exiting. */
    private void restart() {
        exited = false;
        Intent next = takeStarted();
        if (next == null) throw new AssertionError("the app exited");
        System.out.println("[host] the app exited; starting it again");
        start(next);
    }

    /** The user closes the app and opens it again from the launcher; its data stays. */
    public Driver relaunch() {
        Intent intent = new Intent(Intent.ACTION_MAIN, null, app, MainActivity.class).addCategory(Intent.CATEGORY_LAUNCHER);
        return act(() -> start(intent), 0);
    }

    /** The device's network goes off (as in flight mode) or comes back. */
    public Driver network(boolean on) {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        if (!on && cm.getActiveNetworkInfo() != null) savedNetwork = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(on ? savedNetwork : null);
        return this;
    }

    private android.net.NetworkInfo savedNetwork;

    private void start(Intent next) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) d.dismiss();
        }
        controller.pause().stop().destroy();
        closedTold = false;
        app.onCreate();
        controller = Robolectric.buildActivity(MainActivity.class, next).setup();
    }

    /**
     * Idles and draws a frame (views such as ViewPager move on while drawn), then lets the clock
     * run for settleMs in steps of 100 ms, doing the same after each.
     */
    private void runUntilIdle(int settleMs) {
        // Robolectric moves the clock on for each frame asked for, so a screen that redraws on each
        // tick of a timer (the quiz countdown) would run the timer out within one step; after
        // FRAMES_AHEAD_MS the frames come at their time.
        ShadowChoreographer.setPaused(false);
        Handler h = new Handler(Looper.getMainLooper());
        h.postAtTime(() -> ShadowChoreographer.setPaused(true), SystemClock.uptimeMillis() + FRAMES_AHEAD_MS);
        try {
            for (int t = 0; ; t += 100) {
                runUntilIdle();
                frame(activity().getWindow().getDecorView());
                Dialog d = shownDialog();
                if (d != null) frame(d.getWindow().getDecorView());
                runUntilIdle();
                if (t >= settleMs) return;
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
        } finally {
            h.removeCallbacksAndMessages(null);
        }
    }

    private void frame(View window) {
        if (window.getWidth() == 0 || window.getHeight() == 0) return;
        if (frame == null || frame.getWidth() != window.getWidth() || frame.getHeight() != window.getHeight()) {
            frame = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        }
        draw(window, new Canvas(frame));
    }

    /** Draws as the window's frame would: view animations read the frame time from the window. */
    private static void draw(View window, Canvas canvas) {
        Object attachInfo = ReflectionHelpers.getField(window, "mAttachInfo");
        if (attachInfo != null) ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
        window.draw(canvas);
    }

    private void runUntilIdle() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 60_000;
        while (true) {
            main.idle();
            Intent service = shadowOf(app).getNextStartedService();
            if (service != null) {
                runService(service);
                continue;
            }
            if (pendingTasks.get() == 0 && !threadsRunning() && main.isIdle()) return;
            if (System.currentTimeMillis() > end) {
                System.out.println("[host] the app is still busy after 60 s");
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Plain threads the app started (new Thread(...), default names Thread-N) that still run. */
    private boolean threadsRunning() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.isAlive() && !threadsBefore.contains(t) && t.getName().matches("Thread-\\d+")) return true;
        }
        return false;
    }

    private void runService(Intent intent) {
        Class<?> cls;
        try {
            cls = Class.forName(intent.getComponent().getClassName());
        } catch (Exception e) {
            System.out.println("[host] not run: service " + intent);
            return;
        }
        if (!IntentService.class.isAssignableFrom(cls)) {
            System.out.println("[host] not run: service " + cls.getName());
            return;
        }
        Robolectric.buildIntentService((Class<IntentService>) cls, intent).create().handleIntent().destroy();
    }
}
