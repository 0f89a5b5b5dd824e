/*
 * Tests the menu's sliding layers end to end against StubServer. Some tests seed the server over
 * HTTP as other players would, or read its stored users and request log. Others check what the app
 * stores locally in SharedPreferences or MainDataSource, or the intents it starts. Sign-in is
 * simulated with the fb.id and fb.name system properties before launch. They are cleared after
 * every test so that no later test starts signed in.
 */
package lv.nortenor.forexhero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.wunderlist.slidinglayer.SlidingLayer;
import database.MainDataSource;
import host.Driver;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;
import stub.StubServer;

/** The main menu's layers: results and leaderboards, settings, profile, brokers, Back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PanelsTest {
    @Before
    public void setUp() {
        StubServer.start();
        // Reset after start gives each test an empty server.
        StubServer.reset();
    }

    @After
    public void signOut() {
        // The profile test sets these two properties before launch. Clearing them keeps them from
        // reaching the next test's app.
        System.clearProperty("fb.id");
        System.clearProperty("fb.name");
    }

    @Test
    public void resultsShowFiguresAndLeaderboardsAndRefreshAfterTheCounter() throws Exception {
        // other players, as their apps make them
        String[][] players = {{"201", "Anna", "12500"}, {"202", "Ben", "300"}, {"203", "Cleo", "4000"}, {"204", "Dan", "50"}};
        for (String[] p : players) {
            // POST /users answers with a user object, and its id builds the path of the score
            // update.
            int id = new JSONObject(http("POST", "/users", "{\"facebookId\":\"" + p[0] + "\",\"nickname\":\"" + p[1] + "\"}"))
                    .getJSONObject("user").getInt("id");
            // Score and revenue are set to the same figure, and profit and loss to zero.
            http("PUT", "/users/" + id + "/scores", "{\"score\":" + p[2] + ",\"revenue\":" + p[2] + ",\"profit\":0,\"loss\":0}");
        }
        Driver d = Driver.launch(null).toMenu().tap("slidingLayerResultsButton");
        ViewGroup rows = d.activity().findViewById(R.id.topResultsContainer);
        // Rows are in descending score order: Anna 12500, Cleo 4000, Ben 300, Dan 50. The score is
        // shown with a dollar sign and thousands grouping.
        assertEquals(4, rows.getChildCount());
        assertEquals("Anna", text(rows.getChildAt(0), R.id.tvPlayerName));
        assertEquals("$12,500", text(rows.getChildAt(0), R.id.tvPlayerPoints));
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.ivPlaceMedal).getVisibility());
        assertEquals("Cleo", text(rows.getChildAt(1), R.id.tvPlayerName));
        assertEquals("4", text(rows.getChildAt(3), R.id.tvPlaceNumber));
        // The fourth place shows its number and hides the medal image.
        assertEquals(View.GONE, rows.getChildAt(3).findViewById(R.id.ivPlaceMedal).getVisibility());
        // The overall tab lists the same four players, with Dan still last.
        d.tap("tvTopOverall");
        assertEquals(4, rows.getChildCount());
        assertEquals("Dan", text(rows.getChildAt(3), R.id.tvPlayerName));

        // a correct quiz answer: the figures follow once the counter has run
        d.activity().onQuizQuestionAnsweredCorrect();
        assertEquals("$0", text(d.activity().getWindow().getDecorView(), R.id.moneyInBankValue));
        d.waitSeconds(2);
        assertEquals("$10", text(d.activity().getWindow().getDecorView(), R.id.moneyInBankValue));
        assertEquals("$10", text(d.activity().getWindow().getDecorView(), R.id.overallTurnoverValue));

        // the phone's browser opens the Instagram page
        d.tap("followInstagramText");
        // The follow text starts an activity whose data is the account's web address.
        assertEquals("https://www.instagram.com/example_account/", shadowOf(d.app()).getNextStartedActivity().getDataString());
    }

    @Test
    public void settingsSwitchesAreStoredAndObeyed() throws Exception {
        Driver d = Driver.launch(null).toMenu();
        AtomicInteger sounds = new AtomicInteger();
        // Every sound set up through MediaPlayer calls this provider. Each call is counted and
        // given a 500 ms duration with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            sounds.incrementAndGet();
            return new ShadowMediaPlayer.MediaInfo(500, 0);
        });
        ShadowVibrator vibrator = shadowOf((Vibrator) d.app().getSystemService(Context.VIBRATOR_SERVICE));
        // the right answers of the quiz content: a tap on whichever one is shown
        StringBuilder right = new StringBuilder("=");
        // The quiz content file is read from the working directory, the same content the app
        // receives.
        JSONArray questions = new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/content/quiz_questions.json")), StandardCharsets.UTF_8));
        for (int i = 0; i < questions.length(); i++) {
            JSONObject q = questions.getJSONObject(i);
            // correct_answer_index picks the key of the right answer. For example, 1 selects
            // "second_answer". Answers after the first are joined with "|".
            right.append(i == 0 ? "" : "|").append(q.getString(new String[]{"first_answer", "second_answer", "third_answer"}[q.getInt("correct_answer_index")]));
        }
        d.tap("btnToQuizFragment").tap("letsGoTigerButton").tap(right.toString());
        // A right answer vibrates for 500 ms while vibration is on.
        assertEquals(500, vibrator.getMilliseconds());
        assertTrue(sounds.get() > 0);

        // Clears the recorded vibration, so the value checked later belongs only to the second
        // answer.
        ShadowVibrator.reset();
        sounds.set(0);
        d.tap("settingsButtonContainer").tap("settingsSoundControlState").tap("settingsVibrationControlState").tap("settingsCloseButtonContainer");
        SharedPreferences prefs = d.app().getSharedPreferences("forexsupahero", 0);
        // The default of true means a false reading proves the switch was written.
        assertFalse(prefs.getBoolean("forexsuplsoundcontrol", true));
        assertFalse(prefs.getBoolean("forexsuplvibrationcontrol", true));
        d.tap(right.toString());
        // Ten per right answer, so the second right answer makes 20.
        assertEquals(20, d.score(), 0); // the second right answer counted
        assertEquals(0, vibrator.getMilliseconds());
        assertEquals(0, sounds.get());
    }

    @Test
    public void profileSavesTheNicknameRequestsDataAndDeletes() throws Exception {
        // The simulated login must exist before the app starts connecting.
        System.setProperty("fb.id", "123");
        System.setProperty("fb.name", "Joe");
        Driver d = Driver.launch(null).toMenu().tap("settingsButtonContainer")
                .tap("settingsConnectWithFacebookButton").tap("tvAccPrivacyYes").tap("privacyAccFb");
        // The server assigns the user id, so it is looked up by the login id.
        int id = ((Number) StubServer.userByFacebookId("123").get("id")).intValue();
        d.tap("settingsEditProfile").type("editNickName", "").tap("editSaveButton");
        // An empty nickname sends no profile update. The trailing space keeps paths such as
        // /users/12 or /users/1/scores from matching /users/1.
        assertFalse(String.join("\n", StubServer.requests()).contains("PUT /users/" + id + " "));
        // Turning the picture off is saved together with the nickname as show_picture false.
        d.type("editNickName", "Trader Joe").tap("llPictureNo").tap("editSaveButton");
        Map<String, Object> user = StubServer.userByFacebookId("123");
        assertEquals("Trader Joe", user.get("nickname"));
        assertEquals(false, user.get("show_picture"));
        assertEquals("Trader Joe", text(d.activity().getWindow().getDecorView(), R.id.settingsNickName));
        assertEquals(d.activity().getString(R.string.settings_alert_saved), ShadowToast.getTextOfLatestToast());

        d.tap("tvEditRequest").type("reqEmail", "joe@example").tap("reqSend");
        // An address without a dot in its domain is turned away before any download request, and
        // the first step stays shown.
        assertFalse(String.join("\n", StubServer.requests()).contains("/download"));
        assertEquals(View.VISIBLE, d.activity().findViewById(R.id.llReqFirst).getVisibility());
        d.type("reqEmail", "joe@example.com").tap("reqSend");
        // The accepted address is stored as the email of the user's first data request.
        assertEquals("joe@example.com", ((Map<?, ?>) ((List<?>) StubServer.userByFacebookId("123").get("data_requests")).get(0)).get("email"));
        assertEquals(View.VISIBLE, d.activity().findViewById(R.id.llReqSecond).getVisibility());
        d.tap("tvReqSettings");

        d.tap("tvEditDelete").tap("tvDeleteCancel");
        // Cancel closes the delete layer without deleting anything.
        assertTrue(layer(d, R.id.slidingLayerDeleteProfile).isClosed());
        d.tap("tvEditDelete").tap("tvDeleteProfile");
        // Deleting removes the user on the server and shows the second step.
        assertNull(StubServer.userByFacebookId("123"));
        assertEquals(View.VISIBLE, d.activity().findViewById(R.id.llDeleteSecond).getVisibility());
        MainDataSource ds = new MainDataSource(d.app());
        ds.open();
        // The local table falls back to user id 0 and the nickname "nickname".
        assertEquals(0, ds.getUserId());
        assertEquals("nickname", ds.getNickname());
        ds.close();
        assertEquals("[]", StubServer.plainRequests().toString());
    }

    @Test
    public void backOpensTheExitLayerAndBrokersGetTheLeadId() {
        // The lead_id from the opening link is carried to the broker page later in this test.
        Driver d = Driver.launch(Uri.parse("forexhero://open?lead_id=L42")).toMenu();
        d.back();
        // On the menu, Back opens the exit layer without its exit-to-menu button, and a second
        // Back closes it.
        assertTrue(layer(d, R.id.slidingLayerExitView).isOpened());
        assertFalse(d.activity().findViewById(R.id.btnExitToMenu).isShown());
        d.back();
        assertTrue(layer(d, R.id.slidingLayerExitView).isClosed());

        // in a game Back pauses it and offers the way to the menu
        d.tap("btnToQuizFragment").back();
        assertTrue(d.activity().findViewById(R.id.btnExitToMenu).isShown());
        d.tap("btnExitToMenu");
        // Leaving through the exit button removes the quiz fragment.
        assertTrue(d.activity().getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof fragments.QuizFragment));

        d.tap("btnToTopBrokersFragment");
        assertTrue(layer(d, R.id.slidingLayerTop5Brokers).isOpened());
        // The broker page URL gets the link's lead_id as a query parameter.
        assertEquals("https://broker-guide.example/game/top-brokers/?lead_id=L42",
                shadowOf((android.webkit.WebView) d.activity().findViewById(R.id.top5brokersWebView)).getLastLoadedUrl());
    }

    @Test
    public void feedbackOpensTheStorePageOrAnEmail() {
        Driver d = Driver.launch(null).toMenu();
        d.tap("feedBackButton").tap("feedbackBtnYes").tap("okSureBtn");
        // The yes path closes the feedback layer and opens the store page by the app's package id.
        assertTrue(layer(d, R.id.slidingLayerFeedback).isClosed());
        android.content.Intent store = shadowOf(d.app()).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("id=lv.fitstergroup.forexhero"));

        d.tap("feedBackButton").tap("feedbackBtnNotReally").tap("sendReviewBtn");
        // The mail intent is wrapped as EXTRA_INTENT of the intent that was started, in the way
        // Intent.createChooser wraps it.
        android.content.Intent mail = shadowOf(d.app()).getNextStartedActivity().getParcelableExtra(android.content.Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        // the layer starts over at its first question
        d.tap("feedBackButton");
        // Opening the layer again shows its first question.
        assertTrue(d.activity().findViewById(R.id.feedbackDefaultContainer).isShown());
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static SlidingLayer layer(Driver d, int id) {
        return d.activity().findViewById(id);
    }

    /** A request to the stand-in server as another player's app sends it. */
    private static String http(String method, String path, String body) throws Exception {
        // With setDoOutput the body is written even for PUT. getInputStream throws on an error
        // status, which fails the test. The response is returned as UTF-8 text.
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.game-app.example" + path).openConnection();
        c.setRequestMethod(method);
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream o = c.getOutputStream()) {
            o.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
