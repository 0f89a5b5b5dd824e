/*
 * Walks the school section from the menu, reading topics page by page in WebViews and checking
 * score, seen topics and the result screen. The page helper finds the one page view in front, and
 * its WebView's last loaded URL tells which page is shown. Reading a page means scrolling its
 * WebView to the end, which shows the next button, and then tapping it. A topic here has two
 * pages, so read() finishes one topic. Completion is checked through SchoolTopicDataSource's seen
 * ids and the Driver's score.
 */
package lv.nortenor.forexhero;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ViewFlipper;
import com.wunderlist.slidinglayer.SlidingLayer;
import database.MainDataSource;
import database.SchoolPageDataSource;
import database.SchoolTopicDataSource;
import fragments.QuizFragment;
import fragments.TrendPredictorFragment;
import host.Driver;
import java.io.File;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SchoolTest {
    @Before
    public void server() {
        StubServer.start();
        StubServer.reset();
    }

    @Test
    public void readingATopicToItsEndMarksItSeenPays50AndGoesOnToTheNext() {
        Driver d = Driver.launch(null).toMenu();
        d.tap("btnToSchoolFragment").tap("schoolSplashButton").tap("chooseATopicItemTitle#1");
        String url = shadowOf(webView(d)).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/school_html/page_1_en.html") && new File(url.substring(7)).isFile());
        // The next button stays hidden until the page has been scrolled to its end.
        assertNotEquals(View.VISIBLE, page(d).findViewById(R.id.schoolTopicPageNextButton).getVisibility());
        d.scrollToEnd("webView").tap("schoolTopicPageNextButton");
        assertPage(d, 2);
        d.tap("settingsButtonContainer"); // back a page
        assertPage(d, 1);
        d.scrollToEnd("webView").tap("schoolTopicPageNextButton").scrollToEnd("webView").tap("schoolTopicPageNextButton");

        // Finishing topic 1 pays 50 and stores it as seen.
        assertEquals(50, d.score(), 0);
        assertArrayEquals(new int[] {1}, seenIds(d));
        assertPage(d, 3); // topic 2 follows
        d.tap("settingsButtonContainer"); // back to the list
        assertTrue(d.screenTexts().contains("Leverage and margin"));
        // Only the finished topic's row shows the selected reward image.
        assertTrue(marked(d, 0));
        assertTrue(!marked(d, 1));
        ViewFlipper flipper = d.activity().findViewById(R.id.viewFlipper);
        d.back().tap("btnExitToMenu"); // leaves from the list, without flipping back to the intro
        // The flipper stays on child 1, the list.
        assertEquals(1, flipper.getDisplayedChild());
        assertTrue(d.screenTexts().contains("Short lessons about trading"));
    }

    @Test
    public void readingEveryTopicEndsOnTheResultScreenWhoseQuizButtonOpensTheQuiz() {
        Driver d = Driver.launch(Uri.parse("forexhero://open?lead_id=L7")).toMenu();
        d.tap("btnToSchoolFragment").tap("schoolSplashButton").tap("chooseATopicItemTitle#1");
        // Topics 1 and 2 are read here, and topic 3's pages 5 and 6 come next.
        read(d);
        read(d);
        d.scrollToEnd("webView").tap("schoolTopicPageNextButton").scrollToEnd("webView");
        // page 6 links to the brokers: the tap on it reaches the page's WebViewClient
        WebView w = webView(d);
        // Calls the page's WebViewClient directly with the app's own link scheme, as a tap on the
        // link would.
        shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "forexhero://top5brokers");
        d.idle();
        assertTrue(((SlidingLayer) d.activity().findViewById(R.id.slidingLayerTop5Brokers)).isOpened());
        assertTrue(shadowOf((WebView) d.activity().findViewById(R.id.top5brokersWebView)).getLastLoadedUrl().endsWith("lead_id=L7"));
        // With the broker layer closed, the next button finishes topic 3.
        d.tap("brokersCloseButtonContainer").tap("schoolTopicPageNextButton");

        // Three topics at 50 each make 150.
        assertEquals(150, d.score(), 0);
        assertArrayEquals(new int[] {1, 2, 3}, seenIds(d));
        assertTrue(d.screenTexts().contains("Play Quiz"));
        assertEquals(View.GONE, d.activity().findViewById(R.id.btnTrendPredictor).getVisibility()); // locked
        d.tap("btnPlayQuiz");
        assertTrue(d.activity().getSupportFragmentManager().findFragmentById(R.id.container) instanceof QuizFragment);
    }

    @Test
    public void anUnlockedTrendPredictorOpensFromTheResultScreen() {
        Driver d = Driver.launch(null).toMenu();
        SchoolTopicDataSource topics = new SchoolTopicDataSource(d.app());
        topics.open();
        // Topics 1 and 2 are marked seen and the score set to 150, so reading topic 3 finishes the
        // set at 200.
        topics.updateTopicSeenState(1, 1);
        topics.updateTopicSeenState(2, 1);
        topics.close();
        MainDataSource main = new MainDataSource(d.app());
        main.open();
        main.updateScore(150);
        main.close();
        d.app().getSharedPreferences("forexsupahero", 0).edit().putBoolean("first200reached", true).commit();

        d.tap("btnToSchoolFragment").tap("schoolSplashButton").tap("chooseATopicItemTitle#3");
        read(d);
        assertEquals(200, d.score(), 0);
        d.tap("btnTrendPredictor");
        assertTrue(d.activity().getSupportFragmentManager().findFragmentById(R.id.container) instanceof TrendPredictorFragment);
    }

    @Test
    public void aTopicOrPageWhoseIdIsStoredAlreadyIsTurnedAway() {
        SchoolTopicDataSource topics = new SchoolTopicDataSource(RuntimeEnvironment.getApplication());
        topics.open();
        assertEquals(3, topics.createSchoolTopicObject(3, "T", "", "1", 1, "0", "", "", "[]", 0).getId());
        // A second topic with id 3 gives null and leaves one row. Pages follow the same rule with
        // id 5.
        assertNull(topics.createSchoolTopicObject(3, "U", "", "1", 2, "0", "", "", "[]", 0));
        assertEquals(1, topics.getAllSchoolTopicObjects().size());
        topics.close();
        SchoolPageDataSource pages = new SchoolPageDataSource(RuntimeEnvironment.getApplication());
        pages.open();
        assertEquals(5, pages.createSchoolTopicPageObject(5, 3, "page_5", "", "", "1", "0", "", "").getId());
        assertNull(pages.createSchoolTopicPageObject(5, 3, "page_5", "", "", "2", "0", "", ""));
        assertEquals(1, pages.getAllSchoolPageObjects().size());
        pages.close();
    }

    /** Reads both pages of the topic shown: each scrolled to its end, then its next button. */
    private static void read(Driver d) {
        d.scrollToEnd("webView").tap("schoolTopicPageNextButton").scrollToEnd("webView").tap("schoolTopicPageNextButton");
    }

    /** The page view in front: visible and not moved aside. */
    private static View page(Driver d) {
        // Pages off to the side are still visible but translated, so translationX 0 picks the one
        // in front.
        ViewGroup pages = d.activity().findViewById(R.id.schoolWebViewLayout);
        for (int i = 0; i < pages.getChildCount(); i++) {
            View p = pages.getChildAt(i);
            if (p.getVisibility() == View.VISIBLE && p.getTranslationX() == 0) return p;
        }
        throw new AssertionError("no page shown");
    }

    private static WebView webView(Driver d) {
        return page(d).findViewById(R.id.webView);
    }

    private static void assertPage(Driver d, int id) {
        String url = shadowOf(webView(d)).getLastLoadedUrl();
        // Checks only the file name of the last loaded URL, such as "/page_2_en.html".
        assertTrue(url, url.endsWith("/page_" + id + "_en.html"));
    }

    private static boolean marked(Driver d, int row) {
        ViewGroup rows = d.activity().findViewById(R.id.topicListContainer);
        ImageView reward = rows.getChildAt(row).findViewById(R.id.chooseATopicItemReward);
        // Drawables from the same resource share a ConstantState, so equality means the selected
        // image is shown.
        return reward.getDrawable().getConstantState() == d.activity().getDrawable(R.drawable.btn_leverage_selected).getConstantState();
    }

    private static int[] seenIds(Driver d) {
        SchoolTopicDataSource ds = new SchoolTopicDataSource(d.app());
        ds.open();
        // The data source is opened around the read and closed before returning.
        int[] ids = ds.getSeenIdArray();
        ds.close();
        return ids;
    }
}
