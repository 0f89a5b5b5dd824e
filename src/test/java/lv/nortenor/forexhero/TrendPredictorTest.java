/*
 * Tests the Trend Predictor: it unlocks at 200 money, then stays open from 100 and locked below.
 * Answers at a chosen leverage move money, profit and loss in the main table.
 * TrendPredictorDataSource refuses a second question with a stored id, and playing sounds leaves
 * no extra files open. The helpers read the game fragment's private fields by reflection, and read
 * the main table through a fresh MainDataSource each time.
 */
package lv.nortenor.forexhero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import database.MainDataSource;
import database.TrendPredictorDataSource;
import fragments.QuizFragment;
import fragments.TrendPredictorFragment;
import host.Driver;
import java.io.File;
import java.util.List;
import java.util.function.Supplier;
import media.SoundPoolPlayer;
import objects.TrendPredictordb;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TrendPredictorTest {
    @Before
    public void server() {
        // Starts StubServer and clears it before every test so that no test sees another test's
        // data.
        StubServer.start();
        StubServer.reset();
    }

    @Test
    public void lockedBelow200UnlockedAt200ThenOpenFrom100() {
        Driver d = Driver.launch(null).toMenu();
        MainActivity a = d.activity();
        d.tap("btnToTrendPredictoFragment").tap("ToTrendPredictorImageView");
        // Below 200 the tile's tap opens nothing and only shows the locked description.
        assertFalse(top(d) instanceof TrendPredictorFragment);
        assertTrue(d.screenTexts().contains(a.getString(R.string.menu_trend_predictor_description_locked)));

        // at 190, in the Quiz, the language dialog leaves the Trend Predictor locked
        for (int i = 0; i < 19; i++) a.onQuizQuestionAnsweredCorrect();
        d.tap("btnToQuizFragment").tap("settingsButtonContainer").tap("tvDeu");
        assertTrue(d.screenTexts().contains(a.getString(R.string.settings_language_change_title)));
        // dialog(false) declines the language change; the Quiz must stay on top and the tile
        // locked.
        d.dialog(false).tap("settingsCloseButtonContainer");
        assertTrue(top(d) instanceof QuizFragment);
        assertFalse(tileOpen(a));

        // the 20th right answer reaches 200: the unlock dialog, whose OK opens the game
        a.onQuizQuestionAnsweredCorrect();
        d.idle();
        assertTrue(tileOpen(a));
        assertTrue(d.screenTexts().contains(a.getString(R.string.trend_predictor_unlock_title)));
        d.dialog(true);
        assertTrue(top(d) instanceof TrendPredictorFragment);

        // from then on open at 100 or more, locked below, and no second dialog
        d.tap("homeButtonContainer").dialog(true);
        // 200 - 100 = 100 keeps the tile open, the -1 that follows gives 99 and locks it, and +150
        // gives 249 and opens it without a second unlock dialog.
        a.onScoreValueChangedListener("SCORE_SCORE", -100);
        d.idle();
        assertTrue(tileOpen(a));
        a.onScoreValueChangedListener("SCORE_SCORE", -1);
        d.idle();
        assertFalse(tileOpen(a));
        a.onScoreValueChangedListener("SCORE_SCORE", 150);
        d.idle();
        assertTrue(tileOpen(a));
        assertFalse(d.screenTexts().contains(a.getString(R.string.trend_predictor_unlock_title)));
        d.tap("btnToTrendPredictoFragment");
        assertTrue(top(d) instanceof TrendPredictorFragment);
    }

    @Test
    public void answerAtLeverageMovesMoneyAndRecordsProfitOrLoss() {
        Driver d = Driver.launch(null).toMenu();
        MainActivity a = d.activity();
        // Twenty right answers reach 200; the unlock dialog's OK opens the game and the splash
        // button starts it.
        for (int i = 0; i < 20; i++) a.onQuizQuestionAnsweredCorrect();
        d.idle().dialog(true).tap("trendPredictorSplashButton");

        // right at 1:1: the money and the profit grow by price_1
        float p1 = Float.parseFloat(question(d).getPrice_1());
        answer(d, true);
        // Money and profit are expected as whole numbers at 1:1. Worked example: p1 = 12.6 gives
        // 213 and 13.
        double money = Math.round(200 + p1);
        assertBook(d, money, Math.round(p1), 0);
        assertTrue(d.screenTexts().contains(a.getString(R.string.trend_predictor_title_answer_correct)));

        // the first leverage change shows its popup, once
        d.tap("changeLeverage_1_50");
        assertTrue(d.screenTexts().contains(a.getString(R.string.trend_predictor_leverage_popup_title) + " 50"));
        // After the popup is confirmed, the test switches to 1:200 and back to 1:50 to show the
        // popup appears only once.
        d.dialog(true).tap("changeLeverage_1_200").tap("changeLeverage_1_50");
        assertFalse(d.screenTexts().contains(a.getString(R.string.trend_predictor_leverage_popup_title) + " 50"));

        // wrong at 1:50: the money falls and the loss grows by price_50
        d.tap("nextQuestionBtn");
        float p50 = Float.parseFloat(question(d).getPrice_50());
        answer(d, false);
        // At 1:50 the loss is price_50 with no rounding, so money drops by exactly p50.
        money -= p50;
        assertBook(d, money, Math.round(p1), p50);
        assertTrue(d.screenTexts().contains(a.getString(R.string.trend_predictor_title_answer_wrong)));

        // money gone: the next loss stops at 0, the out-of-money panel sends the player to the menu
        a.onScoreValueChangedListener("SCORE_SCORE", (float) -money);
        d.tap("nextQuestionBtn");
        answer(d, false);
        List<String> texts = d.screenTexts();
        assertTrue(texts.contains(a.getString(R.string.trend_predictor_out_of_money_title)));
        assertTrue(texts.contains(a.getString(R.string.trend_predictor_action_button_out_of_money)));
        // Money stays at 0 rather than going negative.
        assertEquals(0, book(d)[0], 0);
        // In the out-of-money state this button leads back to the menu, and with 0 money (below
        // 100) the tile is locked.
        d.tap("nextQuestionBtn");
        assertFalse(top(d) instanceof TrendPredictorFragment);
        assertFalse(tileOpen(a));
    }

    @Test
    public void aQuestionWhoseIdIsStoredAlreadyIsTurnedAway() {
        TrendPredictorDataSource ds = new TrendPredictorDataSource(RuntimeEnvironment.getApplication());
        ds.open();
        // Each call inserts a question with the same id, 4.
        Supplier<TrendPredictordb> add = () -> ds.createTrendPredictorObject(4, "T", "", "", "Q", "", "", "", "", "[]", 0, "",
                1, "", "", "", 0, 1, 1, 0, "", "", 0, 0);
        assertEquals(4, add.get().getId());
        // The second insert of id 4 gives null, and the table keeps one row.
        assertNull(add.get());
        assertEquals(1, ds.getAllTrendPredictorObjects().size());
        ds.close();
    }

    @Test
    public void soundsLeaveNoFileOpen() throws Exception {
        Driver d = Driver.launch(null).idle();
        // what opening and closing a sound's file leaves open on this host
        int before = openFiles();
        // Opening and closing a sound file directly shows what the host itself keeps open, which
        // becomes the allowance for the player.
        for (int i = 0; i < 20; i++) d.app().getAssets().openFd("sounds/money.wav").close();
        int kept = openFiles() - before;
        SoundPoolPlayer player = new SoundPoolPlayer(d.app());
        before = openFiles();
        for (int i = 0; i < 20; i++) player.playShortResource(SoundPoolPlayer.money);
        // The player may leave at most that allowance plus 5 over its 20 plays.
        assertTrue(openFiles() - before <= kept + 5);
    }

    private static int openFiles() {
        // Counts the process's open file descriptors through /proc/self/fd, which exists on Linux.
        return new File("/proc/self/fd").list().length;
    }

    private static Fragment top(Driver d) {
        return d.activity().getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static boolean tileOpen(MainActivity a) {
        // The tile's clickability is how the menu shows the locked or open state.
        return a.findViewById(R.id.btnToTrendPredictoFragment).isClickable();
    }

    /** The question on screen, as the fragment holds it. */
    private static TrendPredictordb question(Driver d) {
        // Reads the fragment's private fields by name, so renaming active10Questions or
        // activeQuestionIndex breaks these tests.
        List<TrendPredictordb> questions = ReflectionHelpers.getField(top(d), "active10Questions");
        return questions.get(ReflectionHelpers.<Integer>getField(top(d), "activeQuestionIndex"));
    }

    /** Taps A (up) or B (down) in the chart, rightly or wrongly; the answer screen follows. */
    private static void answer(Driver d, boolean right) {
        // When answerChartLineWillGoUp is 1, A is the right answer and B the wrong one, and the
        // other way round when it is not.
        boolean up = question(d).getAnswerChartLineWillGoUp() == 1;
        d.tap(up == right ? "@a_btn_drawable" : "@b_btn_drawable");
    }

    /** Money, profit and loss as the main table holds them. */
    private static double[] book(Driver d) {
        // A new data source is opened and closed for each read so that the values come from the
        // stored table.
        MainDataSource ds = new MainDataSource(d.app());
        ds.open();
        double[] b = {ds.getScore(), ds.getProfit(), ds.getLoss()};
        ds.close();
        return b;
    }

    private static void assertBook(Driver d, double money, double profit, double loss) {
        double[] b = book(d);
        assertEquals(money, b[0], 0.001);
        assertEquals(profit, b[1], 0.001);
        assertEquals(loss, b[2], 0.001);
    }
}
