/*
 * Plays the quiz from the menu and checks rounds, results, pausing and the local question table.
 * The right answer for each step is not hard-coded. rightAnswer finds it by matching the question
 * on screen against QuizDataSource, so the tests follow whatever order the content comes in. The d
 * field is set by startQuiz, so the helpers that read from it need startQuiz first. The last test
 * uses the table directly with no activity.
 */
package lv.nortenor.forexhero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.wunderlist.slidinglayer.SlidingLayer;
import database.MainDataSource;
import database.QuizDataSource;
import fragments.TrendPredictorFragment;
import host.Driver;
import java.util.HashMap;
import java.util.Map;
import objects.QuizObj;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import stub.StubServer;

/** The quiz as a user plays it from the main menu; question images need the native graphics. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class QuizTest {
    /**
     * The order matches the correct-answer index, 0 to 2.
     */
    private static final String[] BUTTONS = {"answerButtonFirst", "answerButtonSecond", "answerButtonThird"};
    private Driver d;

    @Before
    public void setUp() {
        StubServer.start();
        StubServer.reset();
    }

    private Driver startQuiz() {
        d = Driver.launch(null).toMenu();
        // Returns the Driver on the first question of a round.
        return d.tap("btnToQuizFragment").tap("letsGoTigerButton");
    }

    private String text(int id) {
        return ((TextView) d.activity().findViewById(id)).getText().toString();
    }

    /** The right answer's button index of the question on screen, from the app's table. */
    private int rightAnswer() {
        QuizDataSource ds = new QuizDataSource(d.app());
        ds.open();
        Map<String, Integer> right = new HashMap<>();
        // Keyed by English question text, so a repeated text keeps the last index.
        for (QuizObj q : ds.getAllQuizObjects()) right.put(q.getQuestion("en"), q.getCorrectAnserIndex());
        ds.close();
        // A question not found in the table gives null, and unboxing it throws.
        return right.get(text(R.id.questionText));
    }

    @Test
    public void roundOfTenEndsOnItsResultAndListsTheAnswers() {
        startQuiz();
        // R right, W wrong, T left to time out
        String plan = "RRWRTRWRRW";
        String[] asked = new String[10];
        int right = 0;
        for (int i = 0; i < 10; i++) {
            assertEquals((i + 1) + "/10", text(R.id.questionNr));
            asked[i] = text(R.id.questionText);
            int c = rightAnswer();
            // Twenty-one seconds lets the question's countdown run out.
            if (plan.charAt(i) == 'T') d.waitSeconds(21);
            else d.tap(BUTTONS[plan.charAt(i) == 'R' ? c : (c + 1) % 3]);
            if (plan.charAt(i) == 'R') right++;
            // Each right answer adds 10 straight away, and timeouts and wrong answers add nothing.
            assertEquals(String.valueOf(10 * right), text(R.id.score));
        }
        assertEquals("6/10", text(R.id.resultCorrectAnswers));
        assertTrue(text(R.id.resultProfitLossTxt).contains("60"));
        // Six right answers fall in the band whose title is the fourth one and whose image is
        // quiz_4_6_answers.
        assertEquals(d.app().getString(R.string.quiz_finish_title_correct_questions_4), text(R.id.resultTitle));
        ImageView level = d.activity().findViewById(R.id.resultImage);
        assertEquals(R.drawable.quiz_4_6_answers, shadowOf(level.getDrawable()).getCreatedFromResId());
        assertEquals(60.0, d.score(), 0);
        // no Trend Predictor button while it is locked
        assertTrue(d.activity().findViewById(R.id.btnTrendPredictor).getVisibility() != View.VISIBLE);

        d.tap("btnSeeTheCorrectAnswers");
        ViewGroup rows = d.activity().findViewById(R.id.answersExplanationsContainer);
        // One explanation row per question, in the order they were asked.
        assertEquals(10, rows.getChildCount());
        for (int i = 0; i < 10; i++) {
            assertEquals(asked[i], ((TextView) rows.getChildAt(i).findViewById(R.id.question)).getText().toString());
        }

        // back to the result (the settings button is a back button there), then a new round
        d.tap("settingsButtonContainer").tap("btnQuizAgain");
        assertTrue(d.activity().findViewById(R.id.letsGoTigerButton).isShown());
        d.tap("letsGoTigerButton");
        assertEquals("1/10", text(R.id.questionNr));
        // The score carries over into the new round, which starts at question 1.
        assertEquals("60", text(R.id.score));
    }

    @Test
    public void timedOutQuestionIsNotListedAsAnswered() {
        startQuiz();
        // the first question whose right answer is the first one runs out of time
        int late = -1;
        for (int i = 0; i < 10; i++) {
            int c = rightAnswer();
            if (late < 0 && c == 0) {
                late = i;
                // Only one question times out, so every other tap is right and the result is 9 of
                // 10.
                d.waitSeconds(21);
            } else {
                d.tap(BUTTONS[c]);
            }
        }
        assertEquals("9/10", text(R.id.resultCorrectAnswers));
        d.tap("btnSeeTheCorrectAnswers");
        View row = ((ViewGroup) d.activity().findViewById(R.id.answersExplanationsContainer)).getChildAt(late);
        // The timed-out row leaves the first answer's result empty.
        assertEquals("", ((TextView) row.findViewById(R.id.firstAnswerResult)).getText().toString());
    }

    /** Pauses with the first step, checks the countdown stands, resumes with the second: the time left goes on. */
    private void pauseKeepsTimeLeft(Runnable pause, Runnable resume) {
        ProgressBar bar = d.activity().findViewById(R.id.questionProgressBar);
        String question = text(R.id.questionText);
        pause.run();
        // The time left is read only after the pause has taken effect.
        int left = bar.getProgress();
        d.waitSeconds(3);
        assertEquals(left, bar.getProgress());
        long before = SystemClock.uptimeMillis();
        resume.run();
        assertEquals(question, text(R.id.questionText));
        // Once resumed, the bar drops by the elapsed uptime within 300. For example, 15000 left
        // with 100 ms passing should read about 14900.
        assertEquals(left - (SystemClock.uptimeMillis() - before), bar.getProgress(), 300);
    }

    @Test
    public void pauseAndResumeKeepTheTimeLeft() {
        startQuiz();
        SlidingLayer settings = d.activity().findViewById(R.id.slidingLayerSettings);
        pauseKeepsTimeLeft(() -> d.tap("settingsButtonContainer"), () -> d.tap("settingsCloseButtonContainer"));
        assertTrue(settings.isClosed());
        // The home route pauses behind a dialog, and declining it resumes play.
        pauseKeepsTimeLeft(() -> d.tap("homeButtonContainer"), () -> d.dialog(false));
        // Answering between the two pauses makes the Back pause happen on a new question.
        d.tap(BUTTONS[rightAnswer()]);
        pauseKeepsTimeLeft(() -> d.back(), () -> d.tap("btnExitUnpause"));
    }

    @Test
    public void resultButtonsOpenTheBrokersAndTheUnlockedTrendPredictor() {
        startQuiz();
        // The flag and a score of 150 are set before the round so the result offers the Trend
        // Predictor.
        d.app().getSharedPreferences("forexsupahero", 0).edit().putBoolean("first200reached", true).commit();
        MainDataSource ds = new MainDataSource(d.app());
        ds.open();
        ds.updateScore(150);
        ds.close();
        for (int i = 0; i < 10; i++) d.tap(BUTTONS[rightAnswer()]);
        assertEquals("10/10", text(R.id.resultCorrectAnswers));
        assertEquals(d.app().getString(R.string.quiz_finish_title_correct_questions_10), text(R.id.resultTitle));

        d.tap("btnTop5brokers");
        assertTrue(((SlidingLayer) d.activity().findViewById(R.id.slidingLayerTop5Brokers)).isOpened());
        // Closing the broker layer returns to the result, whose Trend Predictor button replaces
        // the container fragment.
        d.tap("brokersCloseButtonContainer").tap("btnTrendPredictor");
        assertTrue(d.activity().getSupportFragmentManager().findFragmentById(R.id.container) instanceof TrendPredictorFragment);
    }

    @Test
    public void aQuestionWhoseIdIsStoredAlreadyIsTurnedAway() {
        QuizDataSource ds = new QuizDataSource(RuntimeEnvironment.getApplication());
        ds.open();
        // The id passed in is kept as the row id. A second insert with id 7 gives null and adds no
        // row.
        assertEquals(7, ds.createQuizQuestion(7, "Q", "", "a", "b", "c", "", 0, 20, 1, 0, "", "", "").getId());
        assertNull(ds.createQuizQuestion(7, "R", "", "a", "b", "c", "", 0, 20, 1, 0, "", "", ""));
        assertEquals(1, ds.getAllQuizObjects().size());
        ds.close();
    }
}
