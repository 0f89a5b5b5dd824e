/*
 * Checks that a linked user's changes reach StubServer through the UpdateScore,
 * UpdateGameQuestions and UpdateSchoolQuestions services, and that changes made offline are sent
 * at the next launch. The main table's sinhronize value is the shared signal: it is 1 while a
 * change is waiting and the services set it back to 0 after uploading. Each test starts from
 * AccountTest.reset(), and link() puts the same user on both the server and the device.
 */
package lv.nortenor.forexhero;

import static lv.nortenor.forexhero.AccountTest.main;
import static lv.nortenor.forexhero.AccountTest.seen;
import static lv.nortenor.forexhero.AccountTest.serverUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import database.MainDataSource;
import host.Driver;
import java.util.Arrays;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.IntentServiceController;
import services.UpdateGameQuestions;
import services.UpdateSchoolQuestions;
import services.UpdateScore;
import stub.StubServer;

/** Background sync of a linked user: the three services and the startup sync of offline changes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SyncTest {

    @Before
    public void setUp() {
        // Every test here relies on AccountTest's shared server and device state, so that state is
        // reset before each one.
        AccountTest.reset();
    }

    @Test
    public void servicesUploadEachChange() throws Exception {
        Driver d = Driver.launch(null).toMenu();
        // The returned server id appears in the path of the expected PUT request.
        int id = link(d, "5005");
        MainDataSource m = main(d);
        // Starting at 160 lets one +50 School reward reach 210, over the 200 that opens the Trend
        // Predictor dialog later in this test.
        m.updateScore(160);
        // The flag is preset to 1 so that reading 0 afterwards shows a service cleared it.
        m.updateSinhronize(1);
        // These arguments are the topic 2 and game question 5 (correct 0) that the later
        // assertions expect on the server.
        seen(d, 2, 5, 0);

        // a money change (a finished School topic, +50) starts UpdateScore
        d.activity().onSchoolTopicSeen();
        d.idle();
        // Worked example: 160 + 50 = 210 for score and 50 for revenue, with profit and loss
        // untouched.
        assertTrue(StubServer.requests().contains("PUT /users/" + id + "/scores {\"score\":210,\"revenue\":50,\"profit\":0,\"loss\":0}"));
        // The server's user map holds the score as a Double, so the expected value is 210.0 rather
        // than 210.
        assertEquals(210.0, user("5005").get("score"));
        assertEquals(0, m.getSinhronize());

        // $200 reached: the dialog opens the Trend Predictor; leaving it starts UpdateGameQuestions
        m.updateSinhronize(1);
        d.dialog(true).back().tap("btnExitToMenu");
        assertEquals("[{game_question_id=5, correct=0}]", String.valueOf(user("5005").get("seen_game_questions")));
        assertEquals(0, m.getSinhronize());

        // leaving School starts UpdateSchoolQuestions
        m.updateSinhronize(1);
        d.tap("btnToSchoolFragment").back().tap("btnExitToMenu");
        assertEquals("[2]", String.valueOf(user("5005").get("seen_topics")));
        assertEquals(0, m.getSinhronize());
    }

    @Test
    public void offlineChangesAreSentAtTheNextStart() throws Exception {
        Driver d = Driver.launch(null).toMenu();
        link(d, "6006");
        MainDataSource m = main(d);
        m.updateNickname("Sammy");
        seen(d, 3, 8, 1);
        d.network(false);
        // Request count taken before going offline, so nothing sent while offline shows up as a
        // change in the count.
        int before = StubServer.requests().size();

        d.activity().onSchoolTopicSeen();
        d.idle().tap("btnToSchoolFragment").back().tap("btnExitToMenu");
        // The flag stays 1 because no service could upload without a network.
        assertEquals(1, m.getSinhronize());
        assertEquals(before, StubServer.requests().size());
        // The server still has the starting score, so the +50 exists only on the device.
        assertEquals(0.0, user("6006").get("score"));

        d.network(true);
        // A fresh launch with the network back sends the score (0 + 50), topic, game question and
        // new nickname together.
        Driver.launch(null).idle();
        Map<String, Object> u = user("6006");
        assertEquals(50.0, u.get("score"));
        assertEquals("[3]", String.valueOf(u.get("seen_topics")));
        assertEquals("[{game_question_id=8, correct=1}]", String.valueOf(u.get("seen_game_questions")));
        assertEquals("Sammy", u.get("nickname"));
        assertEquals(0, m.getSinhronize());
        assertEquals("[]", StubServer.plainRequests().toString());
    }

    @Test
    public void aQueuedRunWithoutNetworkAfterAnOnlineOneMarksTheSync() {
        // Android hands queued intents to one service instance, one after the other
        MainDataSource m = new MainDataSource(RuntimeEnvironment.getApplication());
        m.open();
        m.createMainRow();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        for (Class<? extends IntentService> c : Arrays.asList(UpdateScore.class, UpdateGameQuestions.class, UpdateSchoolQuestions.class)) {
            // create() and the first handleIntent run online on one service instance, and that
            // same instance is reused below, as with queued intents.
            IntentServiceController<? extends IntentService> service = Robolectric.buildIntentService(c, new Intent()).create().handleIntent();
            assertEquals(c.getSimpleName(), 0, m.getSinhronize());
            // A null active network makes the service see no connection, so its next run leaves
            // the flag at 1.
            shadowOf(cm).setActiveNetworkInfo(null);
            service.handleIntent();
            assertEquals(c.getSimpleName(), 1, m.getSinhronize());
            // The network is restored so the last run here, and the next service's first run, are
            // online.
            shadowOf(cm).setActiveNetworkInfo(network);
            service.handleIntent().destroy();
        }
    }

    /** A user linked before (the server knows it, the device has its ids). */
    private static int link(Driver d, String fbId) throws Exception {
        // Creates the user on StubServer and returns the server's id; the device then gets the
        // same id, Facebook id and nickname.
        int id = serverUser(fbId, "Sam");
        MainDataSource m = main(d);
        m.updateUserId(id);
        m.updateFacebookId(fbId);
        m.updateNickname("Sam");
        return id;
    }

    private static Map<String, Object> user(String fbId) {
        return StubServer.userByFacebookId(fbId);
    }
}
