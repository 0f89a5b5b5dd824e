package lv.nortenor.forexhero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import database.MainDataSource;
import database.MySQLiteHelper;
import fragments.SplashFragment;
import host.Driver;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Before
    public void server() {
        StubServer.start();
        StubServer.reset();
    }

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
        d.idle(); // the start's download ends here, not in a later test
    }

    /** A new database version drops every table and makes them anew, so the main row goes too. */
    @Test
    public void aDatabaseUpgradeMakesEveryTableAnew() {
        MainDataSource main = new MainDataSource(RuntimeEnvironment.getApplication());
        main.open();
        main.createMainRow();
        MySQLiteHelper helper = new MySQLiteHelper(RuntimeEnvironment.getApplication());
        helper.onUpgrade(helper.getWritableDatabase(), 1, 2);
        helper.close();
        assertEquals(0, main.getRowCount());
        main.close();
    }
}
