package host;

import android.net.Uri;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app with the stand-in server, does the steps of -Dsteps (separated by ';': tap:ID,
 * tap:=text (or tap:=text|other|..., whichever is shown), tap:@drawable (a view without an id),
 * type:ID=text, back, ok, cancel, scroll:ID, pick:ID=N, wait:SECONDS, net:off, net:on, restart, version:N (the
 * server announces content version N from then on); ?STEP is skipped when what it taps is not shown;
 * while a dialog is shown only its views take taps) and after each one saves target/screens/NN-step.png
 * and prints the texts on screen and what left the app's views (toasts, other apps opened, WebView pages,
 * the app closing). -Ddata=URI opens the app from a link.
 * mvn -q test -Dtest=Start -Dsteps="tap:btn1;wait:3"
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
    @Test
    public void start() throws Exception {
        File[] old = new File(System.getProperty("screens", "target/screens")).listFiles();
        if (old != null) for (File f : old) f.delete();
        stub.StubServer.start();
        String data = System.getProperty("data", "");
        Driver d = Driver.launch(data.isEmpty() ? null : Uri.parse(data));
        show(d, "00-start");
        d.idle();
        show(d, "01-ready");
        int n = 1;
        for (String step : System.getProperty("steps", "").split(";")) {
            step = step.trim();
            if (step.isEmpty()) continue;
            System.out.println("[host] step " + step);
            try {
                run(d, step.replaceFirst("^\\?", ""));
            } catch (AssertionError e) {
                // "?step": done only when its view or dialog is shown (a user's "if there is one")
                if (!step.startsWith("?")) throw e;
                System.out.println("[host] skipped: " + e.getMessage());
                continue;
            }
            String file = step.replaceAll("[^A-Za-z0-9._=-]", "_");
            show(d, String.format("%02d-%s", ++n, file.substring(0, Math.min(file.length(), 40))));
        }
    }

    private static void run(Driver d, String step) {
        String kind = step.contains(":") ? step.substring(0, step.indexOf(':')) : step;
        String arg = step.substring(kind.length()).replaceFirst("^:", "");
        String key = arg.contains("=") ? arg.substring(0, arg.indexOf('=')) : arg;
        String value = arg.substring(key.length()).replaceFirst("^=", "");
        switch (kind) {
            case "tap": d.tap(arg); break;
            case "type": d.type(key, value); break;
            case "back": d.back(); break;
            case "ok": d.dialog(true); break;
            case "cancel": d.dialog(false); break;
            case "scroll": d.scrollToEnd(arg); break;
            case "pick": d.pick(key, Integer.parseInt(value)); break;
            case "wait": d.waitSeconds(Integer.parseInt(arg)); break;
            case "net": d.network(arg.equals("on")); break;
            case "restart": d.relaunch(); break;
            case "version": stub.StubServer.setVersion(Integer.parseInt(arg)); break;
            default: throw new IllegalArgumentException("unknown step " + step);
        }
    }

    private static void show(Driver d, String name) {
        d.shot(name);
        System.out.println("== " + name + ".png");
        for (String t : d.screenTexts()) System.out.println("   " + t.replace('\n', ' '));
        for (String t : d.news()) System.out.println("[host] " + t);
    }
}
