package lv.nortenor.forexhero;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import fragments.SplashFragment;
import host.Driver;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void startsWithTheSplash() {
        Driver d = Driver.launch(null);
        assertTrue(d.app() instanceof Application);
        Fragment f = d.activity().getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(f instanceof SplashFragment);
        assertTrue(f.getView().isShown());
        // the bottom buttons come with the menu
        assertFalse(d.screenTexts().contains(d.activity().getString(R.string.main_results)));
        assertFalse(d.screenTexts().contains(d.activity().getString(R.string.main_feedback)));
    }
}
