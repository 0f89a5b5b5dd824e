/*
 * Drives the app's Facebook sign-in against StubServer and checks what ends up on the server and
 * in the local tables. Each test launches the app with Driver and sets up progress in one of two
 * ways: on the device through the data sources, or on the server through HTTP calls made with
 * call. It then links an account with connect, which fills the fb.* system properties before
 * tapping through the results panel. setUp runs reset before every test, so the server, the SDK's
 * static token and trackers, and fb.id start empty.
 */
package lv.nortenor.forexhero;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import database.MainDataSource;
import database.SchoolTopicDataSource;
import database.TrendPredictorDataSource;
import host.Driver;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;
import stub.StubServer;

/** Facebook sign-in through the stand-in: linking with the server, friends reward, sign-out. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AccountTest {

    @Before
    public void setUp() {
        // Needed before each test because the cleared state is static and would otherwise carry a
        // signed-in token or a registered tracker from one test into the next.
        reset();
    }

    /** A fresh server, and no one signed in: the stand-in SDK keeps its token and trackers per process. */
    static void reset() {
        StubServer.start();
        StubServer.reset();
        // Both fields are private statics, so they are cleared by reflection; a token left here
        // would outlive the test that created it.
        ReflectionHelpers.setStaticField(AccessToken.class, "currentAccessToken", null);
        ((List<?>) ReflectionHelpers.getStaticField(AccessTokenTracker.class, "trackers")).clear();
        // Only fb.id is cleared, since connect sets all four fb properties again before each
        // sign-in in these tests.
        System.clearProperty("fb.id");
    }

    /**
     * Local progress of 250/300/40/20 plus one seen topic and one answered question exist before
     * sign-in; an id the server does not know makes the app send them all to the server.
     */
    @Test
    public void newUserPushesLocalProgress() {
        // the main menu is built anew after Golden Hours: still one link for one sign-in
        Driver d = Driver.launch(null).toMenu().tap("btnToGoldenHoursFragment").tap("settingsBtn");
        MainDataSource m = main(d);
        m.updateScore(250);
        m.updateRevenue(300);
        m.updateProfit(40);
        m.updateLoss(20);
        // Topic 2 seen and question 5 seen with result 1, which the server then holds as
        // seen_topics [2] and one seen_game_questions entry with correct=1.
        seen(d, 2, 5, 1);
        connect(d, "1001", "Anna", "");

        Map<String, Object> u = StubServer.userByFacebookId("1001");
        assertEquals("Anna", u.get("nickname"));
        // The server map holds numbers as Double, so the expected value is 250.0 and not the int
        // passed in.
        assertEquals(250.0, u.get("score"));
        assertEquals(300.0, u.get("revenue"));
        assertEquals(40.0, u.get("profit"));
        assertEquals(20.0, u.get("loss"));
        assertEquals("[2]", String.valueOf(u.get("seen_topics")));
        assertEquals("[{game_question_id=5, correct=1}]", String.valueOf(u.get("seen_game_questions")));
        assertTrue(StubServer.goldenHours().contains("\"email\":\"1001@example.com\""));
        // Exactly one POST /users for the whole run: the menu rebuilt after Golden Hours must not
        // link the account a second time.
        assertEquals(1, StubServer.requests().stream().filter(r -> r.startsWith("POST /users ")).count());
        // The server id is read as Number before comparing, since the map value may be Integer or
        // Double.
        assertEquals(((Number) u.get("id")).intValue(), m.getUserId());
        assertEquals("1001", m.getFacebookId());
        assertEquals(250.0, m.getScore(), 0);
        assertEquals("Anna", text(d, R.id.settingsNickName));
        assertEquals("[]", StubServer.plainRequests().toString());
    }

    /**
     * The server already has 700/900/100/50, topic 3 and question 7, while the device has score
     * 30, topic 1 and question 2; signing in as that known id replaces the local values with the
     * server's and keeps Bertie over the sign-in name Bert.
     */
    @Test
    public void knownUserTakesServerProgress() throws Exception {
        int id = serverUser("2002", "Bertie");
        call("PUT", "/users/" + id + "/scores", "{\"score\":700,\"revenue\":900,\"profit\":100,\"loss\":50}");
        call("PUT", "/users/" + id + "/topics", "{\"topics\":[3]}");
        call("PUT", "/users/" + id + "/game_questions", "{\"questions\":[{\"game_question_id\":7,\"correct\":1}]}");
        Driver d = Driver.launch(null).toMenu();
        main(d).updateScore(30);
        seen(d, 1, 2, 0);
        connect(d, "2002", "Bert", "");

        MainDataSource m = main(d);
        assertEquals(id, m.getUserId());
        assertEquals("Bertie", m.getNickname());
        assertEquals(700.0, m.getScore(), 0);
        assertEquals(900.0, m.getRevenue(), 0);
        assertEquals(100.0, m.getProfit(), 0);
        assertEquals(50.0, m.getLoss(), 0);
        // Fresh data sources on the app context read what the sign-in wrote to the tables.
        SchoolTopicDataSource topics = new SchoolTopicDataSource(d.app());
        topics.open();
        assertEquals("[3]", topics.getSeenTopicsIdArray().toString());
        TrendPredictorDataSource tp = new TrendPredictorDataSource(d.app());
        tp.open();
        assertEquals("[7]", tp.getSeenQuestionsIdArray().toString());
        assertEquals("[7]", tp.getResultOfQuestionsIdArray().toString()); // answered right
        assertEquals("Bertie", text(d, R.id.settingsNickName));
        // the known user's progress is not pushed over the server's
        assertEquals(700.0, StubServer.userByFacebookId("2002").get("score"));
    }

    @Test
    public void friendsWhoJoinedAfterBeingNamedBringTheReward() throws Exception {
        // The top query and the registrations check run while 3004 and 3005 do not exist yet; both
        // users are created only afterwards.
        int id = serverUser("3003", "Ben");
        // an earlier friends query of this user named 3004 and 3005, who joined afterwards
        call("GET", "/users/top?ids=3004,3005", null);
        call("GET", "/users/" + id + "/new_friend_registrations", null);
        serverUser("3004", "Cara");
        serverUser("3005", "Dan");
        Driver d = Driver.launch(null).toMenu();
        d.app().getSharedPreferences("forexsupahero", 0).edit().putBoolean("first200reached", true).commit();
        // The friends value lists id:name pairs separated by commas.
        connect(d, "3003", "Ben", "3004:Cara,3005:Dan");

        // The award message formatted with 20000 must be on screen; after its OK, both the local
        // score and the server score are 20000, and both friends are recorded as rewarded.
        assertTrue(d.screenTexts().contains(String.format(d.app().getString(R.string.facebook_invite_money_award_message), 20000)));
        d.dialog(true);
        assertEquals(20000.0, main(d).getScore(), 0);
        assertEquals("[3004, 3005]", String.valueOf(StubServer.userByFacebookId("3003").get("rewarded_friends")));
        assertEquals(20000.0, StubServer.userByFacebookId("3003").get("score"));
        // the friends leaderboard lists them
        List<String> texts = d.tap("tvTopFriends").screenTexts();
        assertTrue(texts.toString(), texts.contains("Cara") && texts.contains("Dan"));
    }

    @Test
    public void signOutResetsTheProfile() {
        Driver d = Driver.launch(null).toMenu();
        main(d).updateScore(120);
        connect(d, "4004", "Dora", "");
        assertEquals("4004", main(d).getFacebookId());
        // Closes the results panel opened by connect, opens settings and taps the same Facebook
        // button, which now signs out.
        d.tap("resultsCloseButtonContainer").tap("settingsButtonContainer").tap("settingsConnectWithFacebookButton");

        // After sign-out the main row falls back to user id 0, an empty Facebook id, the literal
        // nickname "nickname" and score 0, and the results panel offers the connect button again.
        assertNull(AccessToken.getCurrentAccessToken());
        MainDataSource m = main(d);
        assertEquals(0, m.getUserId());
        assertEquals("", m.getFacebookId());
        assertEquals("nickname", m.getNickname());
        assertEquals(0.0, m.getScore(), 0);
        assertEquals(View.GONE, d.activity().findViewById(R.id.settingsNicknameContainer).getVisibility());
        assertEquals(d.app().getString(R.string.settings_facebook_should_connect), text(d, R.id.settingsConnectWithFacebookText));
        assertEquals(View.VISIBLE, d.activity().findViewById(R.id.resultsConnectWithFacebookContainer).getVisibility());
    }

    /** Results panel, "connect with Facebook", accept the privacy text, sign in with this stand-in account. */
    static Driver connect(Driver d, String fbId, String name, String friends) {
        // All four properties are set before any tap, so they are in place when the sign-in runs.
        System.setProperty("fb.id", fbId);
        System.setProperty("fb.name", name);
        System.setProperty("fb.email", fbId + "@example.com");
        System.setProperty("fb.friends", friends);
        // The taps follow the screens in order: open the results panel, ask to connect, accept the
        // privacy text, then the sign-in button.
        return d.tap("slidingLayerResultsButton").tap("resultsConnectWithFacebookButton").tap("tvAccPrivacyYes").tap("privacyAccFb");
    }

    static MainDataSource main(Driver d) {
        // A new source is opened on each call so reads reflect what the app wrote since; callers
        // do not close it.
        MainDataSource m = new MainDataSource(d.app());
        m.open();
        return m;
    }

    /** Marks a School topic and a Trend Predictor question (with its result) as seen on the device. */
    static void seen(Driver d, int topicId, int questionId, int result) {
        SchoolTopicDataSource topics = new SchoolTopicDataSource(d.app());
        topics.open();
        topics.updateTopicSeenState(topicId, 1);
        TrendPredictorDataSource tp = new TrendPredictorDataSource(d.app());
        tp.open();
        // Arguments are question id, seen flag 1 and result, where 1 counts as answered right in
        // getResultOfQuestionsIdArray.
        tp.updateTrendPredictorObject(questionId, 1, result);
        topics.close();
        tp.close();
    }

    static String text(Driver d, int id) {
        // The id must belong to a TextView in the current activity, or the cast throws.
        return ((TextView) d.activity().findViewById(id)).getText().toString();
    }

    /** A user the server already has (signed in on another device), by its API; returns its id. */
    static int serverUser(String fbId, String nickname) throws Exception {
        // The body is built by string concatenation, so the id and nickname must not contain
        // quotes; the new id is read from user.id in the answer.
        return new JSONObject(call("POST", "/users", "{\"facebookId\":\"" + fbId + "\",\"nickname\":\"" + nickname + "\"}"))
                .getJSONObject("user").getInt("id");
    }

    static String call(String method, String path, String body) throws Exception {
        // The host is fixed and the path carries any query string, for example
        // /users/top?ids=3004,3005.
        HttpURLConnection c = (HttpURLConnection) new URL("https://api.game-app.example" + path).openConnection();
        c.setRequestMethod(method);
        // With a null body no output stream is opened, so a GET goes out without a body.
        if (body != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(body.getBytes(UTF_8));
        }
        // Reading the input stream sends the request; HttpURLConnection throws here for an error
        // status, so a failing call fails the test.
        return new String(c.getInputStream().readAllBytes(), UTF_8);
    }
}
