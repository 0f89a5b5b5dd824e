/*
 * Checks the content download and the first screens against StubServer. A first start fetches the
 * archive named after the server's content version, fills the quiz, game and school tables, then
 * shows the language choice and the walkthrough. Other tests launch the app again with Driver on
 * the same app context, raise the server version with setVersion, or block the network or the
 * storage. They then read the tables through fresh data sources to see what was replaced and what
 * was kept. content and translation read the JSON files under CONTENT, so expected counts and
 * texts follow those files rather than fixed numbers.
 */
package lv.nortenor.forexhero;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import androidx.fragment.app.Fragment;
import com.sun.net.httpserver.HttpServer;
import database.MainDataSource;
import database.QuizDataSource;
import database.SchoolPageDataSource;
import database.SchoolTopicDataSource;
import database.TrendPredictorDataSource;
import fragments.LanguageFragment;
import fragments.MainFragment;
import fragments.SplashFragment;
import fragments.WalkthroughFragment;
import host.Driver;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import objects.QuizObj;
import objects.SchoolTopicdb;
import objects.TrendPredictordb;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import stub.StubServer;
import utils.DownloadTask;

/** First start: content download into the tables, language choice, walkthrough; later start with a newer content version. */
@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {
    /**
     * Folder of the content JSON files; -Dstub.content overrides it, and a relative path resolves
     * against the working directory.
     */
    private static final File CONTENT = new File(System.getProperty("stub.content", "stubs/content"));

    @Before
    public void server() {
        StubServer.start();
        // Reset before every test so request counts start from this test's own calls.
        StubServer.reset();
    }

    @Test
    public void firstStartFillsTheTablesFromTheArchiveThenAsksTheLanguage() throws Exception {
        // idle lets the start's download finish; with version 3 the expected request is GET
        // /versions/sg3-universal.tar.gz.
        Driver d = Driver.launch(null).idle();
        assertTrue(shown(d) instanceof LanguageFragment);
        assertTrue(StubServer.requests().contains("GET /versions/sg" + StubServer.version() + "-universal.tar.gz"));
        Context c = d.app();
        MainDataSource main = new MainDataSource(c);
        main.open();
        assertEquals(StubServer.version(), main.getArchiveVersion());
        QuizDataSource quiz = new QuizDataSource(c);
        quiz.open();
        List<QuizObj> questions = quiz.getAllQuizObjects();
        assertEquals(content("quiz_questions.json").length(), questions.size());
        TrendPredictorDataSource game = new TrendPredictorDataSource(c);
        game.open();
        List<TrendPredictordb> games = game.getAllTrendPredictorObjects();
        assertEquals(content("game_questions.json").length(), games.size());
        SchoolTopicDataSource topics = new SchoolTopicDataSource(c);
        topics.open();
        SchoolPageDataSource pages = new SchoolPageDataSource(c);
        pages.open();
        JSONArray schoolTopics = content("school_topics.json");
        assertEquals(schoolTopics.length(), topics.getAllSchoolTopicObjects().size());
        int pageCount = 0;
        // Pages are nested in each topic's pages array, so the expected row count is their sum;
        // topics with 3 and 4 pages give 7.
        for (int i = 0; i < schoolTopics.length(); i++) pageCount += schoolTopics.getJSONObject(i).getJSONArray("pages").length();
        assertEquals(pageCount, pages.getAllSchoolPageObjects().size());
        // every text in every language under its own id (question 1 is not given question 10's text)
        for (QuizObj q : questions) {
            for (String lang : new String[]{"de", "es", "cn", "fr"}) {
                // Each quiz row's text in each language must match the translation entry with that
                // row's own id.
                assertEquals(translation("quiz.question", lang, q.getId()), q.getQuestion(lang));
                assertEquals(translation("quiz.first_answer", lang, q.getId()), q.getFirstAnswer(lang));
            }
        }
        for (TrendPredictordb g : games) assertEquals(translation("game.title", "de", g.getId()), g.getTitle("de"));
        // A fresh install has no seen game questions.
        assertEquals(0, game.getSeenQuestionsIdArray().size());
    }

    @Test
    public void choosingGermanRestartsTheAppInGermanAndTheWalkthroughLeadsToTheMenu() throws Exception {
        // tvDeu picks German; the preference and the static APP_LANG must both become de.
        Driver d = Driver.launch(null).idle().tap("tvDeu");
        assertEquals("de", d.app().getSharedPreferences("forexsupahero", Context.MODE_PRIVATE).getString("currentlanguagesetting", ""));
        assertEquals("de", Application.APP_LANG);
        // the restarted app keeps its content (no second download) and goes on with the walkthrough
        assertEquals(1, StubServer.requests().stream().filter(r -> r.startsWith("GET /versions/")).count());
        assertTrue(shown(d) instanceof WalkthroughFragment);
        // The walkthrough is still shown after four taps and the fifth reaches the menu.
        for (int i = 0; i < 4; i++) d.tap("walkthroughButton");
        assertTrue(shown(d) instanceof WalkthroughFragment);
        d.tap("walkthroughButton");
        assertTrue(shown(d) instanceof MainFragment);
        // the games read the German texts from the tables
        d.tap("btnToSchoolFragment").tap("schoolSplashButton");
        List<String> texts = d.screenTexts();
        JSONArray topics = content("school_topics.json");
        for (int i = 0; i < topics.length(); i++) {
            int id = topics.getJSONObject(i).getInt("id");
            assertTrue(texts.toString(), texts.contains(translation("school.title", "de", id)));
            // The base title from school_topics.json must not appear, so the list shows the German
            // text from the table.
            assertFalse(texts.contains(topics.getJSONObject(i).getString("title")));
        }
    }

    @Test
    public void laterStartRenewsTheContentOnlyForANewerVersionKeepingTheMarks() throws Exception {
        Driver d = Driver.launch(null).toMenu();
        assertTrue(shown(d) instanceof MainFragment);
        Context c = d.app();
        TrendPredictorDataSource game = new TrendPredictorDataSource(c);
        game.open();
        // Question 2 seen and right, question 5 seen and wrong, topic 2 seen; these marks must
        // survive the renewal.
        game.updateTrendPredictorObject(2, 1, 1);
        game.updateTrendPredictorObject(5, 1, 0);
        SchoolTopicDataSource topics = new SchoolTopicDataSource(c);
        topics.open();
        topics.updateTopicSeenState(2, 1);
        QuizDataSource quiz = new QuizDataSource(c);
        quiz.open();
        int quizCount = quiz.getAllQuizObjects().size();
        // One quiz row is deleted, so the count stays one short unless new content is loaded.
        quiz.deleteQuizObject(quiz.getAllQuizObjects().get(0));

        // same version: nothing is downloaded, the tables stay as they are
        Driver.launch(null).idle();
        // Still a single archive request in total, the one from the first launch.
        assertEquals(1, StubServer.requests().stream().filter(r -> r.startsWith("GET /versions/")).count());
        assertEquals(quizCount - 1, quiz.getAllQuizObjects().size());

        // Raising the version by one makes the next launch fetch sg<next>-universal.tar.gz.
        int next = StubServer.version() + 1;
        StubServer.setVersion(next);
        d = Driver.launch(null).idle();
        assertTrue(shown(d) instanceof MainFragment);
        assertTrue(StubServer.requests().contains("GET /versions/sg" + next + "-universal.tar.gz"));
        MainDataSource main = new MainDataSource(c);
        main.open();
        assertEquals(next, main.getArchiveVersion());
        // The new version is stored both in the main table and in the forexsupaheroappv
        // preference.
        assertEquals(next, c.getSharedPreferences("forexsupahero", Context.MODE_PRIVATE).getInt("forexsupaheroappv", 0));
        // Unpacked files go into a folder named after the version.
        assertTrue(new File(c.getFilesDir(), next + "/quiz_questions.json").exists());
        // The full quiz count shows the deleted row came back, while the seen marks below are
        // restored by id.
        assertEquals(quizCount, quiz.getAllQuizObjects().size());
        assertEquals(List.of(2, 5), game.getSeenQuestionsIdArray());
        assertEquals(List.of(2), game.getResultOfQuestionsIdArray());
        List<Integer> seenTopics = new ArrayList<>();
        for (SchoolTopicdb t : topics.getAllSchoolTopicObjects()) {
            if (t.getSeen() == 1) seenTopics.add(t.getId());
        }
        assertEquals(List.of(2), seenTopics);
    }

    @Test
    public void firstStartWithoutNetworkSaysSoAndTheNextStartOnlineFetchesTheContent() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored for the second launch.
        NetworkInfo network = cm.getActiveNetworkInfo();
        // A null active network makes the app see no connection, so it stays on the splash and
        // shows the toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        Driver d = Driver.launch(null).idle();
        assertTrue(shown(d) instanceof SplashFragment);
        assertEquals("Please check internet connection", ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setActiveNetworkInfo(network);
        d = Driver.launch(null).idle();
        assertTrue(shown(d) instanceof LanguageFragment);
        QuizDataSource quiz = new QuizDataSource(d.app());
        quiz.open();
        assertEquals(content("quiz_questions.json").length(), quiz.getAllQuizObjects().size());
    }

    @Test
    public void firstStartWithTheServerDownSaysSoAndDownloadsNothing() {
        // With the server offline the app still has a network, yet it shows the same toast and
        // requests no archive.
        StubServer.setOffline(true);
        Driver d = Driver.launch(null).idle();
        assertTrue(shown(d) instanceof SplashFragment);
        assertEquals("Please check internet connection", ShadowToast.getTextOfLatestToast());
        assertFalse(StubServer.requests().toString(), StubServer.requests().stream().anyMatch(r -> r.startsWith("GET /versions/")));
    }

    @Test
    public void anUpdateThatCannotBeStoredKeepsTheOldContentAndTheNextStartTriesAgain() throws Exception {
        Driver d = Driver.launch(null).toMenu();
        Context c = d.app();
        QuizDataSource quiz = new QuizDataSource(c);
        quiz.open();
        int quizCount = quiz.getAllQuizObjects().size();
        MainDataSource main = new MainDataSource(c);
        main.open();
        int version = StubServer.version();
        int next = version + 1;
        StubServer.setVersion(next);
        // the download cannot be written (a folder of that name is in the way)
        File download = new File(c.getFilesDir(), next + "/sg" + next + "-android.tar.gz");
        // mkdirs returns true only if the path did not exist yet; a folder at the download's path
        // makes writing the file fail.
        assertTrue(download.mkdirs());
        d = Driver.launch(null).idle();
        assertTrue(shown(d) instanceof MainFragment);
        // The preference stays at the old version after the failed write.
        assertEquals(version, c.getSharedPreferences("forexsupahero", Context.MODE_PRIVATE).getInt("forexsupaheroappv", 0));
        // the quiz file cannot be unpacked
        assertTrue(download.delete());
        // The download can be written now, but a folder at the quiz file's path makes unpacking
        // fail.
        File quizFile = new File(c.getFilesDir(), next + "/quiz_questions.json");
        assertTrue(quizFile.mkdirs());
        d = Driver.launch(null).idle();
        assertTrue(shown(d) instanceof MainFragment);
        // Archive version, preference and quiz count all stay as before, so a failed unpack keeps
        // the old content.
        assertEquals(version, main.getArchiveVersion());
        assertEquals(version, c.getSharedPreferences("forexsupahero", Context.MODE_PRIVATE).getInt("forexsupaheroappv", 0));
        assertEquals(quizCount, quiz.getAllQuizObjects().size());
        assertTrue(quizFile.delete());
        // A third launch with nothing in the way stores the new version and a full quiz table.
        Driver.launch(null).idle();
        assertEquals(next, main.getArchiveVersion());
        assertEquals(quizCount, quiz.getAllQuizObjects().size());
    }

    @Test
    public void theArchiveDownloadTakesAnAnswerOfUnknownLength() throws Exception {
        byte[] body = "archive".getBytes("UTF-8");
        // A local server on a free loopback port (port 0) answers with a chunked body, so the task
        // gets no Content-Length.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", e -> {
            e.sendResponseHeaders(200, 0); // chunked, no Content-Length
            try (OutputStream o = e.getResponseBody()) {
                o.write(body);
            }
        });
        server.start();
        try {
            File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "sg1-android.tar.gz");
            // The listener does nothing; the result is read from get instead.
            DownloadTask task = new DownloadTask(new DownloadTask.DownloadProgressListener() {
                @Override public void downloadProgress(int progress) {
                }

                @Override public void downloadComplete(boolean success) {
                }
            }, file);
            // get blocks for the task's Boolean; true and bytes equal to the body show the whole
            // answer was stored.
            assertTrue(task.execute("http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/sg1-universal.tar.gz").get());
            assertArrayEquals(body, Files.readAllBytes(file.toPath()));
        } finally {
            // Stopped in finally so the port is freed even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void walkthroughMadeAgainByTheSystemShowsItsSlides() {
        // tvEng picks English and one tap moves past the first slide before the screen is made
        // again.
        Driver d = Driver.launch(null).idle().tap("tvEng").tap("walkthroughButton");
        // the system makes the screen again (a setting it does not handle itself, such as dark mode)
        d.controller().recreate();
        d.idle();
        // After recreate the first slide's title is shown again, and five more taps still reach
        // the menu.
        assertTrue(d.screenTexts().contains(d.activity().getString(C.walkthrough_Titles[0])));
        for (int i = 0; i < 5; i++) d.tap("walkthroughButton");
        assertTrue(shown(d) instanceof MainFragment);
    }

    private static Fragment shown(Driver d) {
        return d.activity().getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static JSONArray content(String name) throws Exception {
        return new JSONArray(new String(Files.readAllBytes(new File(CONTENT, name).toPath()), "UTF-8"));
    }

    private static String translation(String key, String lang, int id) throws Exception {
        // Scans translations.json for a matching key, language and id; the id is compared as text,
        // so 1 matches "1" but not "10". A missing entry fails with an AssertionError naming what
        // was sought.
        JSONArray all = content("translations.json");
        for (int i = 0; i < all.length(); i++) {
            JSONObject t = all.getJSONObject(i);
            if (t.getString("key").equals(key) && t.getString("language").equals(lang) && t.getString("id").equals("" + id)) {
                return t.getString("value");
            }
        }
        throw new AssertionError("no " + key + " " + lang + " " + id);
    }
}
