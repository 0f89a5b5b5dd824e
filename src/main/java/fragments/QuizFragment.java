/*
 * Runs a timed ten-question multiple-choice quiz inside a ViewFlipper that moves through an intro
 * screen, a question screen, a result screen and an explanations screen, with chained property
 * animations driving each change. When the intro fade-in ends, loadQuizQuestions starts; the start
 * button then leads to showQuestion. Each answer or timeout goes through processQuestionResult,
 * which records the outcome, advances activeQuestionIndex and animates the question out. The
 * progress bar refill that follows then starts either the next showQuestion or showResult. The
 * round state (question list, index, answer arrays, profit) lives in fields shared with the
 * AsyncTask inner classes, and loadQuizQuestions must run before a round so the arrays exist.
 * animationInProcess and activeScreen gate taps and exitToMenuPressed, and navigation out of the
 * quiz goes to the host activity through OnQuizFragmentInteractionListener.
 */
package fragments;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Vibrator;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import database.MainDataSource;
import database.QuizDataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import lv.nortenor.forexhero.Application;
import lv.nortenor.forexhero.C;
import lv.nortenor.forexhero.R;

import media.SoundPoolPlayer;

import objects.QuizObj;

import utils.FileStorageUtil;

/**
 * Must be created through newInstance so the countdown progress bar is set, and must be attached
 * to an activity that implements OnQuizFragmentInteractionListener. The host drives it from
 * outside through pause, resume, exitToMenuPressed and isExplanationsScreenActive; everything else
 * is chained internally through animation end callbacks and AsyncTask completions.
 */
public class QuizFragment extends BaseFragment {

    private android.os.Handler handler;
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private boolean animateProgressBarBack = false;
    /**
     * Fixed round length: it sizes both answer arrays, is the denominator in every "n/10" text,
     * and sets the index limit in processQuestionResult, where index 9 is treated as the last
     * question.
     */
    private static final int QUESTIONS_COUNT = 10;
    private Button letsGoTigerButton;
    private CountDownTimer mCountDownTimer;
    private SharedPreferences myPrefs;
    private Context context;
    private OnQuizFragmentInteractionListener mListener;
    /**
     * Which screen of the flipper the user is on. It is set by animateInIntroLayout,
     * slideContentIn, slideResultContentIn, the explanations branch of animateResultOut and the
     * back control. It is read by exitToMenuPressed to choose an exit animation and by resume to
     * decide whether to restart the countdown.
     */
    private enum ActiveScreen {INTRO, QUESTION, RESULT, EXPLANATIONS}

    private RelativeLayout quizIntroLayout;
    private RelativeLayout quizQuestionLayout;

    private float mainLayoutHeight;
    /**
     * Duration handed to startTimer: it is set from the question's answer time in setTimer, and
     * replaced by msLeft on resume so the restarted timer runs only for what remained.
     */
    private long totalTimeCountInMilliseconds;
    private long timeWarningInMilliseconds;
    private float mainLayoutWidth;

    /**
     * Pixel paddings computed once from 15 dp and 10 dp. They are reapplied to the answer buttons
     * after every background swap.
     */
    private int paddingHorizontal;
    private int paddingVertical;

    private Button settingsButton;
    private Button homeButton;

    private ViewFlipper viewFlipper;
    private ActiveScreen activeScreen;
    private SoundPoolPlayer soundPlayer;
    private TextView questionText;
    private ImageView questionImage;
    private RelativeLayout questionButtonsContainer;
    private Button answerButtonFirst;
    private Button answerButtonSecond;
    private Button answerButtonThird;
    private TextView questionNr;
    /**
     * Assigned on a background thread by loadQuizQuestions and read on the main thread afterwards;
     * questionsLoaded tells the start button when the assignment has finished.
     */
    private List<QuizObj> quizQuestionList;
    /**
     * Zero-based index of the question being answered. processQuestionResult advances it before
     * animating out, so by the time the next showQuestion is built it already points at that
     * question; on the last question it stays at 9.
     */
    private int activeQuestionIndex = 0;
    /**
     * Owned by the caller and handed in by newInstance rather than looked up in this layout. It
     * serves as the countdown display: its max is set to the question's total milliseconds, it
     * drains on each tick, and it is refilled to max between questions.
     */
    private ProgressBar questionProgressBar;
    private TextView resultTitleTxt;
    private ImageView resultImageImgv;
    private LinearLayout resultNumbersContainer;
    private TextView resultCorrectAnswersTxt;
    private TextView resultProfitLossTxt;
    private RelativeLayout btnChooseYourBroker;
    private RelativeLayout btnSeeTheCorrectAnswers;
    private TextView resultDescriptionTextTxt;
    private LinearLayout answersExplanationsContainer;
    private boolean isClickingLink = false;
    /**
     * True while any animation set is running. It is set on each set's start and cleared when the
     * set flagged last ends. The start button and exitToMenuPressed ignore taps while it is true,
     * which keeps exits and new rounds from starting mid-animation.
     */
    private boolean animationInProcess = false;
    /**
     * Gate for the three answer buttons: showQuestion sets it when the countdown starts and
     * onFinish clears it, so a tap after the timer has fired is ignored.
     */
    private boolean hasTimeToAnswer = false;
    /**
     * Per-question records for the current round, 10 slots each. answerResultArray holds 1 for a
     * correct answer; userAnswerArray holds the button index chosen, or -1 when the time ran out.
     */
    private int[] answerResultArray;
    private int[] userAnswerArray;
    /**
     * Money shown on the result screen for this round: it starts at 0 in loadQuizQuestions and
     * grows only in updateScore.
     */
    private int profit;
    private RelativeLayout btnChooseYourBrokerAnswerView;
    private RelativeLayout btnTrendPredictor;
    private RelativeLayout btnTop5brokers;
    private RelativeLayout btnGoToSchool;
    private RelativeLayout resultButtonContainer;
    private RelativeLayout btnQuizAgain;
    private Vibrator vibration;
    private Button settingsButtonContainer;
    private Button homeButtonContainer;
    private boolean warningSoundOn;
    private WebView resultDescriptionWebView;
    private Application application;
    /**
     * False from the moment loadQuizQuestions is constructed until its onPostExecute; the start
     * button does nothing while it is false.
     */
    private boolean questionsLoaded = false;
    private RelativeLayout questionNrLayout;
    /**
     * Remaining milliseconds from the latest countdown tick; resume restarts the timer from this
     * value.
     */
    private long msLeft = 0;
    private boolean timeOut = false;
    private boolean blink;
    /**
     * Whole seconds left at which the warning sound plays. onTick compares millisUntilFinished /
     * 1000 with it, so the sound fires on the first tick below 4000 ms (3999 / 1000 = 3), and
     * warningSoundOn keeps it to once per question.
     */
    private static final int TIME_TO_WARN = 3;

    /**
     * The progress bar is stored straight on the instance rather than in the arguments bundle, so
     * only an instance built here has it; param1 goes through the bundle and is read back in
     * onCreate.
     */
    public static QuizFragment newInstance(String param1, ProgressBar questionProgressBar) {
        QuizFragment fragment = new QuizFragment();
        fragment.questionProgressBar = questionProgressBar;
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    public QuizFragment() {
        // Required empty public constructor
    }

    /**
     * Only param1 is read back, because newInstance puts nothing under the second key.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
        }
    }

    /**
     * Wires the whole fragment once per view. It obtains preferences, the sound player and the
     * vibrator, looks up every view, and attaches listeners. Result buttons funnel into
     * animateResultOut, answer buttons into processQuestionResult, and the start button into
     * animateOutIntroLayout. Question content starts transparent, and the method ends by fading
     * the intro in, which also triggers the first question load.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_quiz, container, false);

        // The application context, not the activity, is what the preferences, sound player,
        // vibrator, data sources and file helper receive here and later.
        context = getActivity().getApplicationContext();
        myPrefs = context.getSharedPreferences("forexsupahero",
                Context.MODE_PRIVATE);
        soundPlayer = new SoundPoolPlayer(context);
        vibration = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);

        viewFlipper = (ViewFlipper)rootView.findViewById(R.id.viewFlipper);
        letsGoTigerButton = (Button)rootView.findViewById(R.id.letsGoTigerButton);
        handler = new Handler();
        mainLayoutHeight = rootView.getHeight();
        mainLayoutWidth = rootView.getWidth();
        paddingVertical = getPixelsFromDp(10);
        paddingHorizontal = getPixelsFromDp(15);
        application = (Application)getActivity().getApplication();
        settingsButton = (Button)rootView.findViewById(R.id.settingsButton);
        homeButton = (Button)rootView.findViewById(R.id.homeButton);
        settingsButtonContainer = (Button)rootView.findViewById(R.id.settingsButtonContainer);
        homeButtonContainer = (Button)rootView.findViewById(R.id.homeButtonContainer);

        quizIntroLayout = (RelativeLayout)rootView.findViewById(R.id.quizIntroLayout);
        // Starts transparent so animateInIntroLayout can fade it from 0 to 1.
        quizIntroLayout.setAlpha(0);

        quizQuestionLayout = (RelativeLayout)rootView.findViewById(R.id.quizQuestionLayout);

        questionText = (TextView)rootView.findViewById(R.id.questionText);
        questionImage = (ImageView)rootView.findViewById(R.id.questionImage);
        questionButtonsContainer = (RelativeLayout)rootView.findViewById(R.id.questionButtonsContainer);
        answerButtonFirst = (Button)rootView.findViewById(R.id.answerButtonFirst);
        answerButtonSecond = (Button)rootView.findViewById(R.id.answerButtonSecond);
        answerButtonThird = (Button)rootView.findViewById(R.id.answerButtonThird);
        questionNrLayout = (RelativeLayout)rootView.findViewById(R.id.questionNrLayout);
        questionNr = (TextView)rootView.findViewById(R.id.questionNr);

        answersExplanationsContainer = (LinearLayout)rootView.findViewById(R.id.answersExplanationsContainer);
        btnChooseYourBrokerAnswerView = (RelativeLayout)rootView.findViewById(R.id.btnChooseYourBrokerAnswerView);
        // This button on the explanations layout goes straight to the host without any exit
        // animation, and does nothing after detach when mListener is null.
        btnChooseYourBrokerAnswerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onQuizChooseYourBrokerPressed();
                }
            }
        });

        resultTitleTxt = (TextView)rootView.findViewById(R.id.resultTitle);
        resultImageImgv = (ImageView)rootView.findViewById(R.id.resultImage);
        resultNumbersContainer = (LinearLayout)rootView.findViewById(R.id.resultNumbersContainer);
        resultCorrectAnswersTxt = (TextView)rootView.findViewById(R.id.resultCorrectAnswers);
        resultProfitLossTxt = (TextView)rootView.findViewById(R.id.resultProfitLossTxt);

        btnChooseYourBroker = (RelativeLayout)rootView.findViewById(R.id.btnChooseYourBroker);
        btnSeeTheCorrectAnswers = (RelativeLayout)rootView.findViewById(R.id.btnSeeTheCorrectAnswers);
        resultDescriptionTextTxt = (TextView)rootView.findViewById(R.id.resultDescriptionText);
        resultButtonContainer = (RelativeLayout)rootView.findViewById(R.id.resultButtonContainer);

        resultDescriptionWebView = (WebView)rootView.findViewById(R.id.descriptionWebView);

        btnQuizAgain = (RelativeLayout)rootView.findViewById(R.id.btnQuizAgain);
        btnTrendPredictor = (RelativeLayout)rootView.findViewById(R.id.btnTrendPredictor);

        btnGoToSchool = (RelativeLayout)rootView.findViewById(R.id.btnGoToSchool);
        btnTop5brokers = (RelativeLayout)rootView.findViewById(R.id.btnTop5brokers);


        // Each result-screen button first disables all six result buttons, so further taps are
        // ignored until some path enables them again. It then hands a tag to animateResultOut,
        // which decides whether to animate the result screen away first or act at once.
        btnQuizAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResultButtonsInactive();
                animateResultOut("TAG_F_QUIZ_AGAIN");
            }
        });

        btnTrendPredictor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResultButtonsInactive();
                animateResultOut("TrendPredictorFragment");
            }
        });

        btnGoToSchool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResultButtonsInactive();
                animateResultOut("SchoolFragment");
            }
        });

        btnTop5brokers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResultButtonsInactive();
                animateResultOut("TAG_F_TOP_5_BROKERS");
            }
        });

        btnSeeTheCorrectAnswers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResultButtonsInactive();
                animateResultOut("TAG_F_SEE_CORRECT_ANSWERS");
            }
        });

        // Sends the same tag as the top-five button, so both open the brokers screen at once
        // without animating the result out.
        btnChooseYourBroker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResultButtonsInactive();
                animateResultOut("TAG_F_TOP_5_BROKERS");
            }
        });

        // Acts only while hasTimeToAnswer is true. Disabling the three buttons blocks a second
        // tap. Cancelling the timer first keeps onFinish from also writing -1 and processing the
        // same question again. The choice is stored at the current index before
        // processQuestionResult advances it.
        answerButtonFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(hasTimeToAnswer){
                    setButtonsInactive();
                    soundPlayer.stop();
                    mCountDownTimer.cancel();
                    userAnswerArray[activeQuestionIndex] = 0;
                    processQuestionResult(false, 0,v);
                }
            }
        });

        // Same sequence as the first button, recording index 1.
        answerButtonSecond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(hasTimeToAnswer){
                    setButtonsInactive();
                    soundPlayer.stop();
                    mCountDownTimer.cancel();
                    userAnswerArray[activeQuestionIndex] = 1;
                    processQuestionResult(false, 1,v);
                }
            }
        });


        // Same sequence again, recording index 2.
        answerButtonThird.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(hasTimeToAnswer){
                    setButtonsInactive();
                    soundPlayer.stop();
                    mCountDownTimer.cancel();
                    userAnswerArray[activeQuestionIndex] = 2;
                    processQuestionResult(false, 2,v);
                }
            }
        });
        // Question content starts fully transparent; slideContentIn fades each part in once a
        // question has been filled in.
        questionText.setAlpha(0);
        questionImage.setAlpha(0f);
        answerButtonFirst.setAlpha(0);
        answerButtonSecond.setAlpha(0);
        answerButtonThird.setAlpha(0);
        questionNrLayout.setAlpha(0);

        // Ignored while an animation runs or before the questions are loaded. animationInProcess
        // is set here, before the fade-out begins, so a quick second tap cannot start a second
        // round.
        letsGoTigerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!animationInProcess&&questionsLoaded){
                    animationInProcess = true;
                    // Reports the screen name to the Application object for the round start.
                    application.setScreen(getActivity(), "Quiz Start");
                    animateOutIntroLayout();
                }
            }
        });

        // The intro fade-in started here is what triggers loadQuizQuestions when it ends.
        setUpTopBarButtons(rootView);
        animateInIntroLayout();

        return rootView;
    }



    /**
     * Stops the countdown without recording anything; msLeft keeps the last ticked remaining time
     * for resume.
     */
    @Override
    public void pause() {

        if(mCountDownTimer!=null){
            mCountDownTimer.cancel();
        }
    }

    /**
     * Restarts only on the question screen, from msLeft. For example, if paused with 4200 ms left,
     * the new timer runs 4200 ms while the bar keeps its original max, so it drains on from where
     * it stopped. warningSoundOn is not reset, so a warning already played does not repeat.
     */
    @Override
    public void resume() {
        if(activeScreen == ActiveScreen.QUESTION){
            totalTimeCountInMilliseconds = msLeft;
            startTimer(totalTimeCountInMilliseconds);
        }
    }

    /**
     * Reads the vibration setting, treating a setting that was never saved as on.
     */
    private boolean isVibrationOn(){
        return myPrefs.getBoolean("forexsuplvibrationcontrol", true);
    }

    /**
     * Disables all three answer buttons; showQuestion's constructor enables them again for the
     * next question.
     */
    private void setButtonsInactive(){
        answerButtonFirst.setEnabled(false);
        answerButtonSecond.setEnabled(false);
        answerButtonThird.setEnabled(false);
    }

    private void setButtonsActive(){
        answerButtonFirst.setEnabled(true);
        answerButtonSecond.setEnabled(true);
        answerButtonThird.setEnabled(true);
    }

    /**
     * The result buttons are disabled by the tap that leaves the result screen. They are enabled
     * again by animateInIntroLayout, by the explanations slide-in listener, or directly in the
     * brokers branch.
     */
    private void setResultButtonsInactive(){
        btnQuizAgain.setEnabled(false);
        btnTrendPredictor.setEnabled(false);
        btnGoToSchool.setEnabled(false);
        btnTop5brokers.setEnabled(false);
        btnSeeTheCorrectAnswers.setEnabled(false);
        btnChooseYourBroker.setEnabled(false);
    }

    private void setResultButtonsActive(){
        btnQuizAgain.setEnabled(true);
        btnTrendPredictor.setEnabled(true);
        btnGoToSchool.setEnabled(true);
        btnTop5brokers.setEnabled(true);
        btnSeeTheCorrectAnswers.setEnabled(true);
        btnChooseYourBroker.setEnabled(true);
    }

    /**
     * Listeners go on the larger container buttons around the icons. Both only forward to the host
     * and do nothing once mListener has been cleared by onDetach.
     */
    private void setUpTopBarButtons(View rootView) {

        settingsButtonContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onQuizSettingsButtonPressed();
                }
            }
        });

        homeButtonContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onQuizHomeButtonPressed();
                }
            }
        });
    }

    /**
     * Turns the settings slot into a back control while the explanations screen shows: it swaps
     * the icon, hides home and replaces the container's listener. A tap then flips back to the
     * result screen with mirrored slide animations. setBackButtonOff restores the icon and the
     * settings listener, so the two calls come in pairs.
     */
    private void setBackButtonOn(){
        Log.d("fhero", "setBackButtonOn()");
        settingsButton.setBackgroundResource(R.drawable.back);
        homeButton.setVisibility(View.GONE);
        homeButtonContainer.setVisibility(View.GONE);
        settingsButtonContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // activeScreen is set back before the flip, so exitToMenuPressed and the host see
                // the result screen again.
                activeScreen = ActiveScreen.RESULT;
                viewFlipper.setInAnimation(getActivity().getApplicationContext(), R.anim.slide_in_from_left);
                viewFlipper.setOutAnimation(getActivity().getApplicationContext(), R.anim.slide_out_to_right);
                viewFlipper.showPrevious();

                setBackButtonOff();
            }
        });
    }

    /**
     * Undoes setBackButtonOn: the settings icon and home button return, and the container's
     * listener again forwards settings taps to the host.
     */
    private void setBackButtonOff(){
        Log.d("fhero", "setBackButtonOff()");
        settingsButton.setBackgroundResource(R.drawable.settingss);
        homeButton.setVisibility(View.VISIBLE);
        homeButtonContainer.setVisibility(View.VISIBLE);
        settingsButtonContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onQuizSettingsButtonPressed();
                }
            }
        });
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating. For example, at density 1.5, 15
     * dp gives 22.5 + 0.5 = 23 px and 10 dp gives 15.5, truncated to 15 px.
     */
    private int getPixelsFromDp(int dp){
        final float scale = getResources().getDisplayMetrics().density;
        int  pixels = (int) (dp * scale + 0.5f);
        return pixels;
    }

    /**
     * Returns the green or red answer button to the neutral background before the next question.
     * Replacing a background can replace the view's padding with the drawable's own, so the
     * padding is set again after each swap.
     */
    private void resetButtonBackground(){
        answerButtonFirst.setBackgroundResource(R.drawable.btn_back);
        answerButtonFirst.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
        answerButtonSecond.setBackgroundResource(R.drawable.btn_back);
        answerButtonSecond.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
        answerButtonThird.setBackgroundResource(R.drawable.btn_back);
        answerButtonThird.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
    }

    /**
     * Entry point for each round. It marks INTRO, re-enables the result buttons left disabled by
     * the tap that led here, and fades the intro in. animateIntroScreen starts loadQuizQuestions
     * when this fade ends, so the start button stays inert until both the fade and the load
     * finish.
     */
    private void animateInIntroLayout() {
        activeScreen = ActiveScreen.INTRO;
        setResultButtonsActive();
        ArrayList<Animator> animatorArrayList = new ArrayList<>();
        quizIntroLayout.setAlpha(0);
        animatorArrayList.add(ObjectAnimator.ofFloat(quizIntroLayout, "alpha", 0, 1));
        animateIntroScreen(animatorArrayList, 0, false, true, false);
    }

    /**
     * last=true makes animateIntroScreen flip to the question screen and start showQuestion(0)
     * when the fade-out ends.
     */
    private void animateOutIntroLayout(){
        ArrayList<Animator> animatorArrayList = new ArrayList<>();
        animatorArrayList.add(ObjectAnimator.ofFloat(quizIntroLayout, "alpha", 1, 0));
        animateIntroScreen(animatorArrayList, 0, true, false, false);
    }

    /**
     * detachFragment=true makes the fade-out end by telling the host the fragment can be detached,
     * without loading or showing anything.
     */
    private void animateOutIntroToEndSession(){
        ArrayList<Animator> animatorArrayList = new ArrayList<>();
        animatorArrayList.add(ObjectAnimator.ofFloat(quizIntroLayout, "alpha", 1, 0));
        animateIntroScreen(animatorArrayList, 0, true, false, true);
    }

    /**
     * Replaces mCountDownTimer with a new timer that ticks every millisecond. Each tick stores
     * msLeft for resume and sets the bar to the remaining milliseconds, so the bar drains from its
     * max toward 0.
     */
    private void startTimer(long millis){
        mCountDownTimer = new CountDownTimer(millis, 1) {
            @Override
            public void onTick(long millisUntilFinished) {
                long seconds = millisUntilFinished / 1000;
                msLeft = millisUntilFinished;

                // Integer division yields 3 for any remaining time from 3999 down to 3000 ms; the
                // flag makes only the first such tick play the sound.
                if(seconds==TIME_TO_WARN&&!warningSoundOn){
                    warningSoundOn = true;
                    if(ifSoundOn())
                        soundPlayer.playShortResource(SoundPoolPlayer.quiz_countdown);
                }

                questionProgressBar.setProgress((int)millisUntilFinished);
            }

            // -1 is recorded before processQuestionResult advances the index. It marks the
            // question as unanswered, and on the explanations screen it matches none of the three
            // answer slots.
            @Override
            public void onFinish() {
                timeOut = true;
                hasTimeToAnswer = false;
                userAnswerArray[activeQuestionIndex] = -1;
                processQuestionResult(true, 0,null);
            }
        }.start();
    }

    /**
     * Slides a view into place while fading it in. It starts one view-height above (fromTop) or
     * below its final place and moves to translation 0; for example, a 120 px tall button coming
     * from the top starts at -120. The translationX animator holds X at 0. last and
     * loadAnswersScreen pass through to moveQuestionIntoScreen.
     */
    private void animateSlideIn(View view, int delay, final boolean last, final boolean loadAnswersScreen, boolean fromTop){
        ArrayList<Animator> animatorArrayList = new ArrayList<>();
        view.setAlpha(0);

        animatorArrayList.add(ObjectAnimator.ofFloat(view, "translationX", 0, 0));
        int direction = 0;
        if(fromTop){
            direction = -view.getHeight();
        }else{
            direction = view.getHeight();
        }
        animatorArrayList.add(ObjectAnimator.ofFloat(view, "translationY", direction, 0));

        animatorArrayList.add(ObjectAnimator.ofFloat(view, "alpha", 0, 1));
        moveQuestionIntoScreen(animatorArrayList, delay, last, loadAnswersScreen);
    }

    /**
     * Replaces one URLSpan with a ClickableSpan over the same range and with the same flags, so
     * taps run this code instead of the default link handling. On click, the lead-id token in the
     * address is replaced with the stored lead id (empty when none is stored). The in-app target
     * opens the brokers screen through the host, and any other address opens with an ACTION_VIEW
     * intent.
     */
    protected void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span)
    {
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            public void onClick(View view) {

                String uri = span.getURL();

                if(uri.contains("@lead_id@")){
                    uri = uri.replace("@lead_id@", myPrefs.getString("branchleadid", ""));
                }

                if(uri.equals("#openTop5brokers")){

                    if(mListener!=null)
                        mListener.onQuizChooseYourBrokerPressed();

                }else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                    startActivity(intent);
                }

            }
        };
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.removeSpan(span);
    }

    /**
     * Parses the HTML, copies it into a mutable builder so spans can be swapped, and rewrites
     * every URLSpan through makeLinkClickable. The TextView also needs LinkMovementMethod for the
     * clickable spans to receive taps, and showResult sets it before calling this.
     */
    protected void setTextViewHTML(TextView text, String html)
    {
        CharSequence sequence = Html.fromHtml(html);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        int length = sequence.length();
        URLSpan[] urls = strBuilder.getSpans(0, length, URLSpan.class);
        for(URLSpan span : urls) {
            Log.d("penis", "span: "+span );
            makeLinkClickable(strBuilder, span);
        }
        text.setText(strBuilder);
    }

    private boolean ifSoundOn(){
        return myPrefs.getBoolean("forexsuplsoundcontrol", true);
    }

    /**
     * Routes a result-screen tag. The see-answers tag flips forward to the explanations screen and
     * turns on the back control. The top-five tag calls the host at once and leaves this screen as
     * it is. Every other tag animates the result content out, and moveResultOutOfScreen acts on
     * the tag when the final set ends.
     */
    private void animateResultOut(final String buttonPressed){

        if(buttonPressed.equals("TAG_F_SEE_CORRECT_ANSWERS")){ // show explanations
            activeScreen = ActiveScreen.EXPLANATIONS;
            setBackButtonOn();
            viewFlipper.setInAnimation(getActivity().getApplicationContext(), R.anim.slide_in_from_right);
            viewFlipper.setOutAnimation(getActivity().getApplicationContext(), R.anim.slide_out_to_left);
            // Re-enables the result buttons once the explanations have slid in, then removes
            // itself, so later flips that reuse the same in-animation do not run it again.
            viewFlipper.getInAnimation().setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    setResultButtonsActive();
                    viewFlipper.getInAnimation().setAnimationListener(null);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            viewFlipper.showNext();
            Log.d("fhero", "Slide next");
        }else if(buttonPressed.equals("TAG_F_TOP_5_BROKERS")){
            if(mListener!=null){
                mListener.onQuizChooseYourBrokerPressed();
            }
            setResultButtonsActive();
        }else {
            ArrayList<Animator> animatorArrayList = new ArrayList<>();
            animatorArrayList.add(ObjectAnimator.ofFloat(resultTitleTxt, "translationX", 0, 0));
            animatorArrayList.add(ObjectAnimator.ofFloat(resultTitleTxt, "translationY", 0, -resultTitleTxt.getHeight()));
            animatorArrayList.add(ObjectAnimator.ofFloat(resultTitleTxt, "alpha", 1, 0));
            moveResultOutOfScreen(animatorArrayList, 0, false, buttonPressed, false);

            ArrayList<Animator> animatorArrayList1 = new ArrayList<>();
            animatorArrayList1.add(ObjectAnimator.ofFloat(resultImageImgv, "translationX", 0, 0));
            animatorArrayList1.add(ObjectAnimator.ofFloat(resultImageImgv, "translationY", 0, -resultImageImgv.getHeight()));
            animatorArrayList1.add(ObjectAnimator.ofFloat(resultImageImgv, "alpha", 1, 0));
            moveResultOutOfScreen(animatorArrayList1, 200, false, buttonPressed, false);

            ArrayList<Animator> animatorArrayList2 = new ArrayList<>();
            animatorArrayList2.add(ObjectAnimator.ofFloat(resultNumbersContainer, "translationX", 0, 0));
            animatorArrayList2.add(ObjectAnimator.ofFloat(resultNumbersContainer, "translationY", 0, -resultNumbersContainer.getHeight()));
            animatorArrayList2.add(ObjectAnimator.ofFloat(resultNumbersContainer, "alpha", 1, 0));
            moveResultOutOfScreen(animatorArrayList2, 200, false, buttonPressed, false);

            ArrayList<Animator> animatorArrayList3 = new ArrayList<>();
            animatorArrayList3.add(ObjectAnimator.ofFloat(resultCorrectAnswersTxt, "translationX", 0, 0));
            animatorArrayList3.add(ObjectAnimator.ofFloat(resultCorrectAnswersTxt, "translationY", 0, -resultCorrectAnswersTxt.getHeight()));
            animatorArrayList3.add(ObjectAnimator.ofFloat(resultCorrectAnswersTxt, "alpha", 1, 0));
            moveResultOutOfScreen(animatorArrayList3, 200, false, buttonPressed, false);

            ArrayList<Animator> animatorArrayList4 = new ArrayList<>();
            animatorArrayList4.add(ObjectAnimator.ofFloat(btnChooseYourBroker, "translationX", 0, 0));
            animatorArrayList4.add(ObjectAnimator.ofFloat(btnChooseYourBroker, "translationY", 0, -btnChooseYourBroker.getHeight()));
            animatorArrayList4.add(ObjectAnimator.ofFloat(btnChooseYourBroker, "alpha", 1, 0));
            moveResultOutOfScreen(animatorArrayList4, 200, false, buttonPressed, false);

            ArrayList<Animator> animatorArrayList5 = new ArrayList<>();
            animatorArrayList5.add(ObjectAnimator.ofFloat(btnSeeTheCorrectAnswers, "translationX", 0, 0));
            animatorArrayList5.add(ObjectAnimator.ofFloat(btnSeeTheCorrectAnswers, "translationY", 0, -btnSeeTheCorrectAnswers.getHeight()));
            animatorArrayList5.add(ObjectAnimator.ofFloat(btnSeeTheCorrectAnswers, "alpha", 1, 0));
            moveResultOutOfScreen(animatorArrayList5, 200, false, buttonPressed, false);

            ArrayList<Animator> animatorArrayList6 = new ArrayList<>();
            animatorArrayList6.add(ObjectAnimator.ofFloat(resultDescriptionTextTxt, "translationX", 0, 0));
            animatorArrayList6.add(ObjectAnimator.ofFloat(resultDescriptionTextTxt, "translationY", 0, -resultDescriptionTextTxt.getHeight()));
            animatorArrayList6.add(ObjectAnimator.ofFloat(resultDescriptionTextTxt, "alpha", 1, 0));
            moveResultOutOfScreen(animatorArrayList6, 200, false, buttonPressed, false);

            ArrayList<Animator> animatorArrayList7 = new ArrayList<>();
            animatorArrayList7.add(ObjectAnimator.ofFloat(resultButtonContainer, "translationX", 0, 0));
            animatorArrayList7.add(ObjectAnimator.ofFloat(resultButtonContainer, "translationY", 0, -resultButtonContainer.getHeight()));
            animatorArrayList7.add(ObjectAnimator.ofFloat(resultButtonContainer, "alpha", 1, 0));
            moveResultOutOfScreen(animatorArrayList7, 200, true, buttonPressed, false);
        }

    }

    /**
     * Same exit movement as the general branch of animateResultOut, but with an empty tag and
     * detachFragment on the final set only. Its end therefore tells the host the fragment can be
     * detached instead of acting on a button.
     */
    private void animateResultOutAndDetach(){
        ArrayList<Animator> animatorArrayList = new ArrayList<>();
        animatorArrayList.add(ObjectAnimator.ofFloat(resultTitleTxt, "translationX", 0, 0));
        animatorArrayList.add(ObjectAnimator.ofFloat(resultTitleTxt, "translationY", 0, -resultTitleTxt.getHeight()));
        animatorArrayList.add(ObjectAnimator.ofFloat(resultTitleTxt, "alpha", 1, 0));
        moveResultOutOfScreen(animatorArrayList, 0, false, "", false);

        ArrayList<Animator> animatorArrayList1 = new ArrayList<>();
        animatorArrayList1.add(ObjectAnimator.ofFloat(resultImageImgv, "translationX", 0, 0));
        animatorArrayList1.add(ObjectAnimator.ofFloat(resultImageImgv, "translationY", 0, -resultImageImgv.getHeight()));
        animatorArrayList1.add(ObjectAnimator.ofFloat(resultImageImgv, "alpha", 1, 0));
        moveResultOutOfScreen(animatorArrayList1, 200, false, "", false);

        ArrayList<Animator> animatorArrayList2 = new ArrayList<>();
        animatorArrayList2.add(ObjectAnimator.ofFloat(resultNumbersContainer, "translationX", 0, 0));
        animatorArrayList2.add(ObjectAnimator.ofFloat(resultNumbersContainer, "translationY", 0, -resultNumbersContainer.getHeight()));
        animatorArrayList2.add(ObjectAnimator.ofFloat(resultNumbersContainer, "alpha", 1, 0));
        moveResultOutOfScreen(animatorArrayList2, 200, false, "", false);

        ArrayList<Animator> animatorArrayList3 = new ArrayList<>();
        animatorArrayList3.add(ObjectAnimator.ofFloat(resultCorrectAnswersTxt, "translationX", 0, 0));
        animatorArrayList3.add(ObjectAnimator.ofFloat(resultCorrectAnswersTxt, "translationY", 0, -resultCorrectAnswersTxt.getHeight()));
        animatorArrayList3.add(ObjectAnimator.ofFloat(resultCorrectAnswersTxt, "alpha", 1, 0));
        moveResultOutOfScreen(animatorArrayList3, 200, false, "", false);

        ArrayList<Animator> animatorArrayList4 = new ArrayList<>();
        animatorArrayList4.add(ObjectAnimator.ofFloat(btnChooseYourBroker, "translationX", 0, 0));
        animatorArrayList4.add(ObjectAnimator.ofFloat(btnChooseYourBroker, "translationY", 0, -btnChooseYourBroker.getHeight()));
        animatorArrayList4.add(ObjectAnimator.ofFloat(btnChooseYourBroker, "alpha", 1, 0));
        moveResultOutOfScreen(animatorArrayList4, 200, false, "", false);

        ArrayList<Animator> animatorArrayList5 = new ArrayList<>();
        animatorArrayList5.add(ObjectAnimator.ofFloat(btnSeeTheCorrectAnswers, "translationX", 0, 0));
        animatorArrayList5.add(ObjectAnimator.ofFloat(btnSeeTheCorrectAnswers, "translationY", 0, -btnSeeTheCorrectAnswers.getHeight()));
        animatorArrayList5.add(ObjectAnimator.ofFloat(btnSeeTheCorrectAnswers, "alpha", 1, 0));
        moveResultOutOfScreen(animatorArrayList5, 200, false, "", false);

        ArrayList<Animator> animatorArrayList6 = new ArrayList<>();
        animatorArrayList6.add(ObjectAnimator.ofFloat(resultDescriptionTextTxt, "translationX", 0, 0));
        animatorArrayList6.add(ObjectAnimator.ofFloat(resultDescriptionTextTxt, "translationY", 0, -resultDescriptionTextTxt.getHeight()));
        animatorArrayList6.add(ObjectAnimator.ofFloat(resultDescriptionTextTxt, "alpha", 1, 0));
        moveResultOutOfScreen(animatorArrayList6, 200, false, "", false);

        ArrayList<Animator> animatorArrayList7 = new ArrayList<>();
        animatorArrayList7.add(ObjectAnimator.ofFloat(resultButtonContainer, "translationX", 0, 0));
        animatorArrayList7.add(ObjectAnimator.ofFloat(resultButtonContainer, "translationY", 0, -resultButtonContainer.getHeight()));
        animatorArrayList7.add(ObjectAnimator.ofFloat(resultButtonContainer, "alpha", 1, 0));
        moveResultOutOfScreen(animatorArrayList7, 200, true, "", true);
    }

    /**
     * Records the outcome for activeQuestionIndex, gives feedback and moves on. A timeout (viewQ
     * null) only saves 0. An answer is compared with the question's correct index: a match plays a
     * sound, vibrates if enabled, saves 1, adds to profit and turns the pressed button green. A
     * mismatch saves 0 and turns it red. For example, index 8 becomes 9 and leads to
     * showQuestion(9); index 9 stays 9 and leads to showResult.
     */
    private void processQuestionResult(boolean timeOutResult, int userAnswerIndex, View viewQ) {
        Log.d("fhero", "Active question INDEX: " + activeQuestionIndex);
        if(timeOutResult){
            if(mCountDownTimer!=null)
                mCountDownTimer.cancel();

            saveAnswer(activeQuestionIndex, 0);
            if (activeQuestionIndex < QUESTIONS_COUNT - 1) {
                activeQuestionIndex++;
                animateQuestionOut(false);
            } else {
                animateQuestionOut(true);
            }
        }else{

            // mark the pressed button green if the answer is correct, red otherwise
            if (quizQuestionList.get(activeQuestionIndex).getCorrectAnserIndex() == userAnswerIndex) {
                if(isSoundOn())
                    soundPlayer.playShortResource(SoundPoolPlayer.correct_answer);

                if(isVibrationOn()){
                    vibration.vibrate(C.VIBRATION_DURATION);
                }

                saveAnswer(activeQuestionIndex, 1);
                updateScore();

                viewQ.setBackgroundResource(R.drawable.green_btn);
                viewQ.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
                if (activeQuestionIndex < QUESTIONS_COUNT - 1) {
                    activeQuestionIndex++;
                    animateQuestionOut(false);
                } else {
                    animateQuestionOut(true);
                }
            }  else {

                if(isSoundOn())
                    if(soundPlayer != null) {
                        soundPlayer.playShortResource(SoundPoolPlayer.wrong_answer);
                    }

                saveAnswer(activeQuestionIndex, 0);
                viewQ.setBackgroundResource(R.drawable.red_btn);
                viewQ.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
                if (activeQuestionIndex < QUESTIONS_COUNT - 1) {
                    activeQuestionIndex++;
                    animateQuestionOut(false);
                } else {
                    animateQuestionOut(true);
                }
            }
        }

    }

    /**
     * Reads the sound setting, treating a setting that was never saved as on; ifSoundOn reads the
     * same key with the same default.
     */
    private boolean isSoundOn(){
        return myPrefs.getBoolean("forexsuplsoundcontrol", true);
    }


    /**
     * Writes 1 for correct and 0 otherwise, and showResult later counts the 1s. The guard skips
     * the write before loadQuizQuestions has created the array.
     */
    private void saveAnswer(int qIndex, int correctOrNot) {

        if(answerResultArray!=null&&answerResultArray.length>0)
            answerResultArray[qIndex] = correctOrNot;
    }

    /**
     * The trend predictor button is shown only when the stored flag is set and the score held by
     * MainDataSource is at least 100; the data source is closed on both return paths. It is called
     * from showResult's constructor, so this database read runs on the main thread.
     */
    private boolean ifTpButtonMustBeShown() {
        if(!myPrefs.getBoolean("first200reached", false))
            return false;

        MainDataSource dataSource = new MainDataSource(context);
        dataSource.open();
        double score = dataSource.getScore();
        Log.d("mesli", "score: "+score);

        if(score>=100){
            dataSource.close();
            return true;
        }

        dataSource.close();
        return false;
    }

    /**
     * Adds the per-answer value from C to this round's profit and tells the host a question was
     * answered correctly.
     */
    private void updateScore() {
        profit+=C.QUIZ_CORRECT_ANSWER_VALUE;
        Log.d("fhero", "profit: " + profit);

        if(mListener!=null)
            mListener.onQuizQuestionAnsweredCorrect();

    }

    /**
     * Animates the question content out: the number layout slides down while the buttons, image
     * and text slide up, all fading. The number layout starts at once and the rest after 200 ms.
     * The text set is flagged last and carries lastQuestion, which decides between the next
     * question and the result screen once the progress bar has refilled. It returns early when the
     * view is gone.
     */
    private void animateQuestionOut(final boolean lastQuestion) {

        if(questionNrLayout == null)
            return;

        ArrayList<Animator> animatorSet = new ArrayList<>();
        animatorSet.add(ObjectAnimator.ofFloat(questionNrLayout, "translationX", 0, 0));
        animatorSet.add(ObjectAnimator.ofFloat(questionNrLayout, "translationY", 0, questionNrLayout.getHeight()));
        animatorSet.add(ObjectAnimator.ofFloat(questionNrLayout, "alpha", 1, 0));
        moveQuestionOutOfScreen(animatorSet, 0, false, false);

        ArrayList<Animator> animatorSet1 = new ArrayList<>();
        animatorSet1.add(ObjectAnimator.ofFloat(answerButtonThird, "translationX", 0, 0));
        animatorSet1.add(ObjectAnimator.ofFloat(answerButtonThird, "translationY", 0, -answerButtonThird.getHeight()));
        animatorSet1.add(ObjectAnimator.ofFloat(answerButtonThird, "alpha", 1, 0));
        moveQuestionOutOfScreen(animatorSet1, 200, false, false);

        ArrayList<Animator> animatorSet2 = new ArrayList<>();
        animatorSet2.add(ObjectAnimator.ofFloat(answerButtonSecond, "translationX", 0, 0));
        animatorSet2.add(ObjectAnimator.ofFloat(answerButtonSecond, "translationY", 0, -answerButtonSecond.getHeight()));
        animatorSet2.add(ObjectAnimator.ofFloat(answerButtonSecond, "alpha", 1, 0));
        moveQuestionOutOfScreen(animatorSet2, 200, false, false);

        ArrayList<Animator> animatorSet3 = new ArrayList<>();
        animatorSet3.add(ObjectAnimator.ofFloat(answerButtonFirst, "translationX", 0, 0));
        animatorSet3.add(ObjectAnimator.ofFloat(answerButtonFirst, "translationY", 0, -answerButtonFirst.getHeight()));
        animatorSet3.add(ObjectAnimator.ofFloat(answerButtonFirst, "alpha", 1, 0));
        moveQuestionOutOfScreen(animatorSet3, 200, false, false);

        ArrayList<Animator> animatorSet4 = new ArrayList<>();
        animatorSet4.add(ObjectAnimator.ofFloat(questionImage, "translationX", 0, 0));
        animatorSet4.add(ObjectAnimator.ofFloat(questionImage, "translationY", 0, -questionImage.getHeight()));
        animatorSet4.add(ObjectAnimator.ofFloat(questionImage, "alpha", 1, 0));
        moveQuestionOutOfScreen(animatorSet4, 200, false, false);

        ArrayList<Animator> animatorSet5 = new ArrayList<>();
        animatorSet5.add(ObjectAnimator.ofFloat(questionText, "translationX", 0, 0));
        animatorSet5.add(ObjectAnimator.ofFloat(questionText, "translationY", 0, -questionText.getHeight()));
        animatorSet5.add(ObjectAnimator.ofFloat(questionText, "alpha", 1, 0));
        moveQuestionOutOfScreen(animatorSet5, 200, true, lastQuestion);
    }

    /**
     * Same movement as animateQuestionOut, but it ends in moveQuestionOutOfScreenInterrupt, whose
     * final set refills the progress bar and then asks the host to detach instead of showing
     * another screen.
     */
    private void animateQuestionOutInterrupt(final boolean lastQuestion) {

        ArrayList<Animator> animatorSet = new ArrayList<>();
        animatorSet.add(ObjectAnimator.ofFloat(questionNrLayout, "translationX", 0, 0));
        animatorSet.add(ObjectAnimator.ofFloat(questionNrLayout, "translationY", 0, questionNrLayout.getHeight()));
        animatorSet.add(ObjectAnimator.ofFloat(questionNrLayout, "alpha", 1, 0));
        moveQuestionOutOfScreenInterrupt(animatorSet, 0, false);

        ArrayList<Animator> animatorSet1 = new ArrayList<>();
        animatorSet1.add(ObjectAnimator.ofFloat(answerButtonThird, "translationX", 0, 0));
        animatorSet1.add(ObjectAnimator.ofFloat(answerButtonThird, "translationY", 0, -answerButtonThird.getHeight()));
        animatorSet1.add(ObjectAnimator.ofFloat(answerButtonThird, "alpha", 1, 0));
        moveQuestionOutOfScreenInterrupt(animatorSet1, 200, false);

        ArrayList<Animator> animatorSet2 = new ArrayList<>();
        animatorSet2.add(ObjectAnimator.ofFloat(answerButtonSecond, "translationX", 0, 0));
        animatorSet2.add(ObjectAnimator.ofFloat(answerButtonSecond, "translationY", 0, -answerButtonSecond.getHeight()));
        animatorSet2.add(ObjectAnimator.ofFloat(answerButtonSecond, "alpha", 1, 0));
        moveQuestionOutOfScreenInterrupt(animatorSet2, 200, false);

        ArrayList<Animator> animatorSet3 = new ArrayList<>();
        animatorSet3.add(ObjectAnimator.ofFloat(answerButtonFirst, "translationX", 0, 0));
        animatorSet3.add(ObjectAnimator.ofFloat(answerButtonFirst, "translationY", 0, -answerButtonFirst.getHeight()));
        animatorSet3.add(ObjectAnimator.ofFloat(answerButtonFirst, "alpha", 1, 0));
        moveQuestionOutOfScreenInterrupt(animatorSet3, 200, false);

        ArrayList<Animator> animatorSet4 = new ArrayList<>();
        animatorSet4.add(ObjectAnimator.ofFloat(questionImage, "translationX", 0, 0));
        animatorSet4.add(ObjectAnimator.ofFloat(questionImage, "translationY", 0, -questionImage.getHeight()));
        animatorSet4.add(ObjectAnimator.ofFloat(questionImage, "alpha", 1, 0));
        moveQuestionOutOfScreenInterrupt(animatorSet4, 200, false);

        ArrayList<Animator> animatorSet5 = new ArrayList<>();
        animatorSet5.add(ObjectAnimator.ofFloat(questionText, "translationX", 0, 0));
        animatorSet5.add(ObjectAnimator.ofFloat(questionText, "translationY", 0, -questionText.getHeight()));
        animatorSet5.add(ObjectAnimator.ofFloat(questionText, "alpha", 1, 0));
        moveQuestionOutOfScreenInterrupt(animatorSet5, 200, true);
    }

    /**
     * Called by the host to leave the quiz; it does nothing while an animation runs. On the intro,
     * question and result screens it stops and releases the sound player and runs the matching
     * exit animation, and each of those ends in onQuizFragmentReadyToDetach. On the explanations
     * screen only the sound is stopped.
     */
    public void exitToMenuPressed() {
        if(!animationInProcess){
            soundPlayer.stop();
            if(activeScreen == ActiveScreen.INTRO){
                soundPlayer.release();
                animateOutIntroToEndSession();
            }else if(activeScreen == ActiveScreen.QUESTION){
                mCountDownTimer.cancel();
                soundPlayer.release();
                animateQuestionOutInterrupt(false);
            }else if(activeScreen == ActiveScreen.RESULT){
                soundPlayer.release();
                animateResultOutAndDetach();
            }
        }
    }

    /**
     * Lets the host tell whether the explanations screen is showing, the one screen that
     * exitToMenuPressed leaves in place.
     */
    public boolean isExplanationsScreenActive() {
        return activeScreen == ActiveScreen.EXPLANATIONS;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onQuizFragmentInteraction(uri);
        }
    }

    /**
     * Requires the host activity to implement the listener and fails at once with a
     * ClassCastException naming it otherwise. onDetach clears mListener, which is why most callers
     * check it for null.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnQuizFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnQuizFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Plays the given animators together for 500 ms after the delay, with animationInProcess true
     * while they run. At the end, checked in this order: detachFragment tells the host to detach;
     * last flips to the question screen and starts showQuestion(0); loadQuestions starts
     * loadQuizQuestions.
     */
    private void animateIntroScreen(ArrayList<Animator> animators, int delay, final boolean last, final boolean loadQuestions, final boolean detachFragment){

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                animationInProcess = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {

                if(detachFragment){

                    animationInProcess = false;
                    Log.d("fhero", "QUIZ FRAGMENT READY TO DEATACH");
                    mListener.onQuizFragmentReadyToDetach();

                }else{
                    animationInProcess = false;
                    if(last){
                        viewFlipper.showNext();
                        new showQuestion(0).execute();
                    }else if(loadQuestions){
                        new loadQuizQuestions().execute();
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.setStartDelay(delay);
        animatorSet.setDuration(500).start();
    }

    /**
     * Plays one view's slide-in set for 500 ms after the delay. Every set marks an animation as
     * running, but only the set flagged last clears the flag. If that set also has
     * loadAnswersScreen, it builds the explanations list through showAnswersAndExplanation, which
     * happens only when the result screen slides in.
     */
    private void moveQuestionIntoScreen(ArrayList<Animator> animators, int delay, final boolean last, final boolean loadAnswersScreen){

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                animationInProcess = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if(last){
                    animationInProcess = false;
                    if(loadAnswersScreen)
                        new showAnswersAndExplanation().execute();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.setStartDelay(delay);
        animatorSet.setDuration(500).start();
    }

    /**
     * When the set flagged last ends, the answer buttons get their neutral background back and the
     * progress bar refill starts. showResultScreen is passed on to choose what follows the refill.
     */
    private void moveQuestionOutOfScreen(ArrayList<Animator> animators, int delay, final boolean last, final boolean showResultScreen){

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                animationInProcess = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if(last){
                    animationInProcess = false;
                    resetButtonBackground();
                    animateProgressBarBack = true;
                    animateProgressBarToStartPOsition(showResultScreen, false);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.setStartDelay(delay);
        animatorSet.setDuration(500).start();
    }

    /**
     * The final set's end clears the running flag and starts the progress bar refill with
     * endSession true, which ends in the detach callback.
     */
    private void moveQuestionOutOfScreenInterrupt(ArrayList<Animator> animators, int delay, final boolean last){

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                animationInProcess = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if(last){
                    animationInProcess = false;
                    animateProgressBarBack = true;
                    animateProgressBarToStartPOsition(false, true);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.setStartDelay(delay);
        animatorSet.setDuration(500).start();
    }

    /**
     * At the end of a set: with detachFragment it asks the host to detach. Otherwise only the set
     * flagged last acts: it clears animationInProcess and routes the tag, sending school and trend
     * predictor to the host and restarting locally for quiz again.
     */
    private void moveResultOutOfScreen(ArrayList<Animator> animators, int delay, final boolean last, final String buttonPressed, final boolean detachFragment){

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                animationInProcess = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if(detachFragment){

                    animationInProcess = false;
                    Log.d("fhero", "QUIZ FRAGMENT READY TO DEATACH");
                    mListener.onQuizFragmentReadyToDetach();

                }else{

                    if(last){
                        animationInProcess = false;

                        if(buttonPressed.equals("TAG_F_TOP_5_BROKERS")){
                            // handled before the animation starts
                        }else if(buttonPressed.equals("SchoolFragment")){
                            if(mListener!=null)
                                mListener.onQuizGoToSchoolPressed();
                        }else if(buttonPressed.equals("TAG_F_CHOOSE_YOUR_BROKER")){
                            if(mListener!=null)
                                mListener.onQuizChooseYourBrokerPressed();
                        }else if(buttonPressed.equals("TrendPredictorFragment")){
                            if(mListener!=null)
                                mListener.onQuizTrendPredictorPressed();
                        }else if(buttonPressed.equals("TAG_F_CHOOSE_YOUR_BROKER")){
                            if(mListener!=null)
                                mListener.onQuizChooseYourBrokerPressed();
                        }else if(buttonPressed.equals("TAG_F_SEE_CORRECT_ANSWERS")){
                            // handled before the animation starts
                        }else if(buttonPressed.equals("TAG_F_QUIZ_AGAIN")) {
                            playAnotherQuiz();
                        }
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.setStartDelay(delay);
        animatorSet.setDuration(500).start();
    }

    /**
     * Relies on ViewFlipper wrapping from its last child back to the first. With the screens in
     * the order this flow visits them (intro, question, result, explanations), two forward steps
     * from the result land on the intro, which then fades in and loads a fresh set of questions.
     */
    private void playAnotherQuiz(){
        viewFlipper.showNext();
        viewFlipper.showNext();
        animateInIntroLayout();
    }

    /**
     * Refills the countdown bar from its current progress to its max over 500 ms, for example from
     * 2300 to 15000. endSession then asks the host to detach. Otherwise showResultScreen starts
     * showResult, or else showQuestion runs for activeQuestionIndex, which processQuestionResult
     * has already advanced.
     */
    private void animateProgressBarToStartPOsition(final boolean showResultScreen, final boolean endSession) {

        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(questionProgressBar, "progress", questionProgressBar.getProgress(), questionProgressBar.getMax());
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(objectAnimator);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                animationInProcess = true;

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animationInProcess = false;

                if(!endSession){
                    if (showResultScreen) {
                        new showResult().execute();
                    } else {
                        new showQuestion(activeQuestionIndex).execute();
                    }
                }else{
                    Log.d("fhero", "QUIZ FRAGMENT READY TO DEATACH");
                    mListener.onQuizFragmentReadyToDetach();
                }


            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        animatorSet.setDuration(500);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.start();
    }

    /**
     * Starts a round. The constructor runs on the calling main thread: it resets the index, both
     * answer arrays and profit, clears questionsLoaded and opens the QuizDataSource.
     * doInBackground fetches QUESTIONS_COUNT random questions for the stored language setting,
     * defaulting to English. onPostExecute closes the source and sets questionsLoaded, which
     * unlocks the start button.
     */
    class loadQuizQuestions extends AsyncTask<Void, Void, Void> {

        private QuizDataSource dataSource;
        private boolean loadFirstQuestion = false;

        public loadQuizQuestions() {

            activeQuestionIndex = 0;
            // Fresh arrays each round, so results from the previous round cannot leak into the
            // count or the explanations.
            answerResultArray = new int[QUESTIONS_COUNT];
            userAnswerArray = new int[QUESTIONS_COUNT];
            profit = 0;
            dataSource = new QuizDataSource(context);
            dataSource.open();
            questionsLoaded = false;
            Log.d("fhero", "QuizQuestions load new questions from dataset");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                if (dataSource != null) {
                    // If the fetch throws, the exception is only printed and quizQuestionList
                    // keeps its previous value.
                    quizQuestionList = dataSource.getRandomQuestions(QUESTIONS_COUNT, myPrefs.getString("currentlanguagesetting", "en"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void nothing) {
            super.onPostExecute(nothing);
            dataSource.close();
            questionsLoaded = true;
        }

        @Override
        protected void onCancelled(Void nothing) {
            super.onCancelled(nothing);
        }
    }

    /**
     * Fills and shows the question at the given zero-based index. The constructor re-enables the
     * answer buttons and clears warningSoundOn so each question can warn once. doInBackground
     * reads the localized texts, answer time and image name. onPostExecute writes them to the
     * views, starts the countdown and slides the content in.
     */
    class showQuestion extends AsyncTask<Void, Void, Void>{
        private int qNr;
        private QuizObj activeQuizQuestion;
        private String question;
        private String firstAnswer;
        private String secondAnswer;
        private String thirdAnswer;
        private int givenSecondsToAnswer;
        private String questionImageFileName;
        private File questionImageFile;

        public showQuestion(int questionNr){

            setButtonsActive();
            qNr = questionNr;
            // With a null or empty list activeQuizQuestion stays null; the reads in doInBackground
            // then throw, are caught, and leave the text fields null.
            if(quizQuestionList != null && quizQuestionList.size()>0){
                activeQuizQuestion = quizQuestionList.get(questionNr);
                warningSoundOn = false;

                // Reports the screen name with the zero-based index, so the first question is
                // reported as 0.
                application.setScreen(getActivity(), "Quiz Question "+ questionNr);
                Log.d("fhero", "Quiz showQuestion() nr: " + questionNr + "1");
                Log.d("fhero", "Quiz quizQuestionList size: " + quizQuestionList.size() + " nr: " + questionNr);
            }
        }

        /**
         * Sets QUESTION and slides each part down into place. The number layout comes up from
         * below and is flagged last, so its end clears animationInProcess.
         */
        private void slideContentIn(){
            activeScreen = ActiveScreen.QUESTION;
            animateSlideIn(questionText, 0, false, false, true);
            animateSlideIn(questionImage, 200, false, false, true);
            animateSlideIn(answerButtonFirst, 200, false, false, true);
            animateSlideIn(answerButtonSecond, 200, false, false, true);
            animateSlideIn(answerButtonThird, 200, false, false, true);
            animateSlideIn(questionNrLayout, 200, true, false, false);
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Converts the question's answer time to milliseconds for both the bar and the timer. For
         * example, 15 seconds gives 15000 as the bar's max and its progress, so the bar starts
         * full.
         */
        private void setTimer(int seconds){

            totalTimeCountInMilliseconds = seconds*1000;

            questionProgressBar.setMax((int)totalTimeCountInMilliseconds);
            questionProgressBar.setProgress((int)totalTimeCountInMilliseconds );

            timeWarningInMilliseconds = 1000*TIME_TO_WARN;
        }

        /**
         * Loads the named image from FileStorageUtil's archive directory through a file Uri.
         */
        private void setQuestionImage(String imageName){
            FileStorageUtil fileStorageUtil = new FileStorageUtil(context);
            questionImageFile = fileStorageUtil.getFileFromArchiveDirectory(imageName);
            Uri uri = Uri.fromFile(questionImageFile);
            questionImage.setImageURI(uri);

        }

        /**
         * Reads the localized question, three answers, answer time in seconds and image name; any
         * exception is printed and leaves the fields as they were.
         */
        @Override
        protected Void doInBackground(Void... voids) {

            try{
                question = activeQuizQuestion.getQuestion(Application.APP_LANG);
                firstAnswer = activeQuizQuestion.getFirstAnswer(Application.APP_LANG);
                secondAnswer = activeQuizQuestion.getSecondAnwswer(Application.APP_LANG);
                thirdAnswer = activeQuizQuestion.getThirdAnswer(Application.APP_LANG);
                givenSecondsToAnswer = activeQuizQuestion.getAnswerTime();
                questionImageFileName = activeQuizQuestion.getImage();
            }catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void nothing) {

            // qNr becomes 1-based for display, so index 0 shows "1/10".
            qNr = qNr + 1;
            if(questionText!=null)
                questionText.setText(question);

            // Clearing the drawable when there is no image keeps the previous question's picture
            // from carrying over.
            if(questionImageFileName!=null&&!questionImageFileName.equals("null")){
                setQuestionImage(questionImageFileName);
            }else{
                if(questionImage!=null)
                    questionImage.setImageDrawable(null);
            }

            if(answerButtonFirst==null){
                return;
            }

            answerButtonFirst.setText(firstAnswer);
            answerButtonSecond.setText(secondAnswer);
            answerButtonThird.setText(thirdAnswer);
            questionNr.setText(qNr + "/" + QUESTIONS_COUNT);

            // hasTimeToAnswer is set before the timer and the slide-in start, so the buttons
            // already accept taps while the content is still moving in.
            setTimer(givenSecondsToAnswer);
            hasTimeToAnswer = true;
            startTimer(totalTimeCountInMilliseconds);
            slideContentIn();

            super.onPostExecute(nothing);
        }

        @Override
        protected void onCancelled(Void nothing) {
            super.onCancelled(nothing);
        }
    }


    /**
     * Builds one explanation row per question in the round, alternating two layouts. All the work
     * runs in onPreExecute on the main thread because it inflates and fills views, and
     * doInBackground returns at once. The constructor empties the container first, so each round's
     * list replaces the previous one.
     */
    class showAnswersAndExplanation extends AsyncTask<Void, Void, Void>{

        private LayoutInflater inflater;
        private View explanationView;
        private boolean useLayoutOne;
        private TextView questionTxt;
        private QuizObj activeQuizObject;
        private TextView questionNrTxt;
        private String question;
        private TextView firstAnswerTxt;
        private TextView secondAnswerTxt;
        private TextView thirdAnswerTxt;
        private String firstAnswer;
        private String secondAnswer;
        private String thirdAnswer;
        private ImageView firstAnswerIconImgv;
        private ImageView secondAnswerIconImgv;
        private ImageView thirdAnswerIconImgv;
        private TextView firstAnswerResultTxt;
        private TextView secondAnswerResultTxt;
        private TextView thirdAnswerResultTxt;
        private TextView explanationTxt;
        private int correctAnswerIndex;
        private int userAnswerIndex;
        private String explanation;
        private boolean correctAnswer;
        private ImageView questionImageImgv;
        private int questionNr;
        private File questionImageFile;
        private String imageFileName;

        public showAnswersAndExplanation(){
            answersExplanationsContainer.removeAllViews();
            useLayoutOne = true;
            inflater = LayoutInflater.from(getActivity());
            application.setScreen(getActivity(), "Quiz Answers");
            Log.d("fhero", "Quiz showAnswersAndExplanation()");
        }

        private void setQuestionImage(String imageName){
            FileStorageUtil fileStorageUtil = new FileStorageUtil(context);
            questionImageFile = fileStorageUtil.getFileFromArchiveDirectory(imageName);
            Uri uri = Uri.fromFile(questionImageFile);
            questionImageImgv.setImageURI(uri);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try{

                for(int i = 0; i < quizQuestionList.size(); i++){

                        // Rows alternate between the two layouts, starting with answer_one for the
                        // first question; the flag is flipped after each row is added.
                        if(useLayoutOne){
                            explanationView = inflater.inflate(R.layout.answer_one, null);
                        }else{
                            explanationView = inflater.inflate(R.layout.answer_two, null);
                        }

                    activeQuizObject = quizQuestionList.get(i);

                    questionTxt = (TextView)explanationView.findViewById(R.id.question);
                    questionNrTxt = (TextView)explanationView.findViewById(R.id.questionNr);
                    firstAnswerTxt = (TextView)explanationView.findViewById(R.id.firstAnswerText);
                    secondAnswerTxt = (TextView)explanationView.findViewById(R.id.secondAnswerText);
                    thirdAnswerTxt = (TextView)explanationView.findViewById(R.id.thirdAnswerText);
                    firstAnswerIconImgv = (ImageView)explanationView.findViewById(R.id.firstAnswericon);
                    secondAnswerIconImgv = (ImageView)explanationView.findViewById(R.id.secondAnswericon);
                    thirdAnswerIconImgv = (ImageView)explanationView.findViewById(R.id.thirdAnswericon);
                    firstAnswerResultTxt = (TextView)explanationView.findViewById(R.id.firstAnswerResult);
                    secondAnswerResultTxt = (TextView)explanationView.findViewById(R.id.secondAnswerResult);
                    thirdAnswerResultTxt = (TextView)explanationView.findViewById(R.id.thirdAnswerResult);
                    explanationTxt = (TextView)explanationView.findViewById(R.id.resultDescriptionText);
                    questionImageImgv = (ImageView)explanationView.findViewById(R.id.questionImage);

                    questionNr = i+1;
                    correctAnswerIndex = activeQuizObject.getCorrectAnserIndex();
                    // userAnswerIndex is the button index chosen, or -1 after a timeout, which
                    // equals none of the three slot indexes.
                    userAnswerIndex = userAnswerArray[i];
                    if(correctAnswerIndex == userAnswerIndex){
                        correctAnswer = true;
                    }else{
                        correctAnswer = false;
                    }

                    question = activeQuizObject.getQuestion(Application.APP_LANG);
                    questionTxt.setText(question);
                    questionNrTxt.setText(questionNr + "/" + QUESTIONS_COUNT);

                    imageFileName = activeQuizObject.getImage();
                    // Both a Java null and the string "null" mark a question without an image.
                    if(imageFileName!=null&&!imageFileName.equals("null")){
                        setQuestionImage(imageFileName);
                    }else{
                        questionImageImgv.setImageDrawable(null);
                    }

                    explanation = activeQuizObject.getExplanation(Application.APP_LANG);
                    explanationTxt.setText(explanation);

                    firstAnswer = activeQuizObject.getFirstAnswer(Application.APP_LANG);
                    firstAnswerTxt.setText(firstAnswer);

                    secondAnswer = activeQuizObject.getSecondAnwswer(Application.APP_LANG);
                    secondAnswerTxt.setText(secondAnswer);

                    thirdAnswer = activeQuizObject.getThirdAnswer(Application.APP_LANG);
                    thirdAnswerTxt.setText(thirdAnswer);

                    // mark correct and incorrect answers
                    TextView[] answerTextViews = {firstAnswerTxt, secondAnswerTxt, thirdAnswerTxt};
                    ImageView[] answerIconViews = {firstAnswerIconImgv, secondAnswerIconImgv, thirdAnswerIconImgv};
                    TextView[] answerResultTxtViews = {firstAnswerResultTxt, secondAnswerResultTxt, thirdAnswerResultTxt};

                    // For example, if the correct answer is 2 and the user chose 0, answers 0 and
                    // 1 are struck through, slot 2 gets the correct icon, and slot 0 gets the
                    // incorrect icon and a red "0". After a timeout (-1) only the correct icon
                    // appears and no result text is set.
                    processAnswerTextViews(correctAnswerIndex, answerTextViews);
                    processIconImageViews(correctAnswerIndex, userAnswerIndex, answerIconViews);
                    processResultTextViews(correctAnswerIndex, userAnswerIndex, answerResultTxtViews);

                    answersExplanationsContainer.addView(explanationView);
                    if(useLayoutOne){
                        useLayoutOne = false;
                    }else{
                        useLayoutOne = true;
                    }
                }
            }catch (Exception e){
                // A failure in one row ends the loop; rows already added stay in the container.
                e.printStackTrace();
            }
        }

        /**
         * ORs the strike-through flag in so other paint flags are kept; the correct answer is
         * never struck, whatever the user chose.
         */
        private void processAnswerTextViews(int correctIndex, TextView[] answerTextViews){

                for(int i = 0; i < answerTextViews.length; i++){
                    if(correctIndex!=i){ // strike through the wrong answers
                        answerTextViews[i].setPaintFlags(answerTextViews[i].getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    }
                }
        }

        /**
         * Sets icons only on the correct slot and, for a wrong answer, on the chosen slot; other
         * slots keep whatever their layout defines.
         */
        private void processIconImageViews(int correctIndex, int userAnswerIndex, ImageView[] iconViews){

            for(int i = 0; i < iconViews.length; i++) {

                if(correctIndex == userAnswerIndex){ // user answered correctly
                    if(correctIndex==i){
                        iconViews[i].setImageResource(R.drawable.quiz_answer_correct);
                    }
                }else{ // user answered wrong
                    if(correctIndex == i){ // the correct answer
                        iconViews[i].setImageResource(R.drawable.quiz_answer_correct);
                    }else if(userAnswerIndex == i){ // the user's wrong answer
                        iconViews[i].setImageResource(R.drawable.quiz_answer_incorrect);
                    }
                }
            }

        }

        /**
         * A correct answer shows a green "+10" on its slot. A wrong one shows a red "0" on the
         * chosen slot only, and the correct slot gets no text.
         */
        private void processResultTextViews(int correctIndex, int userAnswerIndex, TextView[] resultTxtViews){

            for(int i = 0; i < resultTxtViews.length; i++){

                if(correctIndex == userAnswerIndex){
                    if(correctIndex==i){
                        resultTxtViews[i].setTextColor(Color.GREEN);
                        resultTxtViews[i].setText("+10");
                    }
                }else{
                    if(userAnswerIndex == i){
                        resultTxtViews[i].setTextColor(Color.RED);
                        resultTxtViews[i].setText("0");
                    }
                }
            }

        }



        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }

        @Override
        protected void onCancelled(Void aVoid) {
            super.onCancelled(aVoid);
        }

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }
    }

    /**
     * Builds and shows the round summary. The constructor runs on the main thread: it makes the
     * three optional buttons visible again so hiding from an earlier round does not stick, and
     * decides on the trend predictor button. doInBackground derives the count, level, texts and
     * flags. onPostExecute applies them, flips to the result screen and slides it in.
     */
    class showResult extends AsyncTask<Void, Void, Void>{
        private int correctAnswerCount;
        private String profitValue;
        private ResultLevel resultLevel;
        private int resultImageResource;
        private boolean hideChooseYourBrokerButton;
        private boolean hideSeeAnswersButton;
        private String resultTitle;
        private String descriptionText;
        private boolean showTpButton;
        public showResult(){
            Log.d("fhero", "Quiz show RESULT");
            application.setScreen(getActivity(), "Quiz Finish");
            btnChooseYourBroker.setVisibility(View.VISIBLE);
            btnSeeTheCorrectAnswers.setVisibility(View.VISIBLE);
            btnTrendPredictor.setVisibility(View.VISIBLE);
            showTpButton = ifTpButtonMustBeShown();
        }

        /**
         * Maps each level to its result picture; any level other than the first three gets the
         * perfect-round picture.
         */
        private int getResultImageResource(ResultLevel resultLevel){
            if(resultLevel==ResultLevel.LVL_0_3){
                return R.drawable.quiz_0_3_answers;
            }else if(resultLevel==ResultLevel.LVL_4_6){
                return R.drawable.quiz_4_6_answers;
            }else if(resultLevel==ResultLevel.LVL_7_9){
                return R.drawable.quiz_7_9_answers;
            }else{
                return R.drawable.quiz_10_answers;
            }
        }

        /**
         * Each level uses its own localized string. For the three higher levels, a placeholder
         * token in that string is replaced by an HTML anchor whose address carries the lead-id
         * token, which makeLinkClickable fills in on tap. The lowest level's text is returned
         * unchanged.
         */
        private String getDescriptionText(ResultLevel level) {

            if (level == ResultLevel.LVL_0_3) {
                return getString(R.string.quiz_finish_description_correct_questions_1);
            } else if (level == ResultLevel.LVL_4_6) {
                String text = getString(R.string.quiz_finish_description_correct_questions_4);
                return text.replace("%3", "<a href=\"http://go.tradingquiz.example/b/android-trendpred-7-9?lead_id=@lead_id@\">" + getString(R.string.quiz_finish_url_title_correct_questions_7_3) + "</a>");
            } else if (level == ResultLevel.LVL_7_9) {
                String text = getString(R.string.quiz_finish_description_correct_questions_7);
                return text.replace("%2", "<a href=\"http://go.tradingquiz.example/b/android-quiz-7-9?lead_id=@lead_id@\">" + getString(R.string.quiz_finish_url_title_correct_questions_7_3) + "</a>");
            }else{
                String text = getString(R.string.quiz_finish_description_correct_questions_10);
                return text.replace("%1", "<a href=\"http://go.tradingquiz.example/b/android-quiz-10?lead_id=@lead_id@\">" + getString(R.string.quiz_finish_url_title_correct_questions_7_3) + "</a>");
            }
        }
        
        /**
         * Only a perfect round hides the see-answers button.
         */
        private boolean checkIfShouldHideAnswersButton(ResultLevel resultLevel){
            if(resultLevel==ResultLevel.LVL_10){
                return true;
            }else{
                return false;
            }
        }

        /**
         * Only the 0–3 level hides the choose-broker button.
         */
        private boolean checkIfShouldHideChooseBrokerButton(ResultLevel resultLevel){
            if(resultLevel==ResultLevel.LVL_0_3){
                return true;
            }else{
                return false;
            }
        }

        private String getResultTitle(ResultLevel resultLevel){
            if(resultLevel==ResultLevel.LVL_0_3){
                return getResources().getString(R.string.quiz_finish_title_correct_questions_1);
            }else if(resultLevel==ResultLevel.LVL_4_6){
                return getResources().getString(R.string.quiz_finish_title_correct_questions_4);
            }else if(resultLevel==ResultLevel.LVL_7_9){
                return getResources().getString(R.string.quiz_finish_title_correct_questions_7);
            }else{
                return getResources().getString(R.string.quiz_finish_title_correct_questions_10);
            }
        }

        /**
         * Counts the 1 entries in answerResultArray, where wrong answers and timeouts are 0; for
         * example, seven correct answers give 7, shown as "7/10".
         */
        private int getCorrectAnswerCount(){
            int countAnswerCount = 0;
            for(int item : answerResultArray){
                if(item == 1){
                    countAnswerCount++;
                }
            }
            return countAnswerCount;
        }

        /**
         * For example, 3 gives LVL_0_3, 4 gives LVL_4_6 and 9 gives LVL_7_9; with at most ten
         * questions, only a count of 10 reaches LVL_10.
         */
        private ResultLevel getResultLevel(int correctAnswerCount){
            if(0<=correctAnswerCount&&correctAnswerCount<=3){
                return ResultLevel.LVL_0_3;
            }else if(4<=correctAnswerCount&&correctAnswerCount<=6){
                return ResultLevel.LVL_4_6;
            }else if(7<=correctAnswerCount&&correctAnswerCount<=9){
                return ResultLevel.LVL_7_9;
            }else{
                return ResultLevel.LVL_10;
            }
        }



        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Sets RESULT and slides each result view down into place. The question number layout,
         * still showing "10/10" from the last question, is the set flagged last, and its
         * loadAnswersScreen flag makes moveQuestionIntoScreen build the explanations list once
         * everything is in.
         */
        private void slideResultContentIn(){
            activeScreen = ActiveScreen.RESULT;
            animateSlideIn(resultTitleTxt, 0, false, false, true);
            animateSlideIn(resultImageImgv, 200, false, false, true);
            animateSlideIn(resultNumbersContainer, 200, false, false, true);
            animateSlideIn(resultCorrectAnswersTxt, 200, false, false, true);
            animateSlideIn(btnChooseYourBroker, 200, false, false, true);
            animateSlideIn(btnSeeTheCorrectAnswers, 200, false, false, true);
            animateSlideIn(resultDescriptionTextTxt, 200, false, false, true);
            animateSlideIn(resultButtonContainer, 200, false, false, true);
            animateSlideIn(questionNrLayout, 200, true, true, false);
        }

        @Override
        protected Void doInBackground(Void... voids) {

            try{
                correctAnswerCount = getCorrectAnswerCount();
                resultLevel = getResultLevel(correctAnswerCount);
                resultImageResource = getResultImageResource(resultLevel);
                resultTitle = getResultTitle(resultLevel);
                hideChooseYourBrokerButton = checkIfShouldHideChooseBrokerButton(resultLevel);
                hideSeeAnswersButton = checkIfShouldHideAnswersButton(resultLevel);
                descriptionText = getDescriptionText(resultLevel);

                // For example, a profit of 50 shows "+ $50", while zero shows "0" with no sign or
                // currency.
                if(profit!=0){
                    profitValue = "+ $"+ profit;
                }else{
                    profitValue = "" + profit;
                }

            }catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            if(hideChooseYourBrokerButton){
                btnChooseYourBroker.setVisibility(View.GONE);
            }

            if(hideSeeAnswersButton){
                btnSeeTheCorrectAnswers.setVisibility(View.GONE);
            }


            // INVISIBLE rather than GONE keeps the button's space in the layout.
            if(!showTpButton){
                btnTrendPredictor.setVisibility(View.INVISIBLE);
            }

            resultTitleTxt.setText(resultTitle);
            resultImageImgv.setImageResource(resultImageResource);
            resultCorrectAnswersTxt.setText(correctAnswerCount + "/" + QUESTIONS_COUNT);
            resultProfitLossTxt.setText("" + profitValue);

            // Set before the text so the clickable spans built by setTextViewHTML respond to taps.
            resultDescriptionTextTxt.setMovementMethod(LinkMovementMethod.getInstance());
            setTextViewHTML(resultDescriptionTextTxt, descriptionText);

            // Moves the flipper from the question screen to the result screen before its views
            // slide in.
            viewFlipper.showNext();
            slideResultContentIn();

            super.onPostExecute(aVoid);
        }

        @Override
        protected void onCancelled(Void aVoid) {
            super.onCancelled(aVoid);
        }
    }

    /**
     * Buckets of correct answers out of ten, chosen by getResultLevel. Each bucket picks the
     * result image, title and description, and which buttons are hidden.
     */
    private enum ResultLevel{LVL_0_3, LVL_4_6, LVL_7_9, LVL_10}

    /**
     * Callbacks the host activity must provide, as onAttach enforces. They carry navigation out of
     * the quiz, settings and home taps, a notice for each correct answer, and the signal that an
     * exit animation has finished so the fragment can be removed.
     */
    public interface OnQuizFragmentInteractionListener {
        void onQuizFragmentInteraction(Uri uri);
        void onQuizSettingsButtonPressed();
        void onQuizHomeButtonPressed();
        void onQuizGoToSchoolPressed();
        void onQuizTrendPredictorPressed();
        void onQuizChooseYourBrokerPressed();
        void onQuizQuestionAnsweredCorrect();
        void onQuizFragmentReadyToDetach();
    }

    /**
     * Configures a WebView for description pages: JavaScript and DOM storage on, images loaded
     * automatically, no caching, and zoom supported without on-screen controls. MyWebViewClient
     * handles link loading.
     */
    private void setUpWebViewSettings(WebView dscriptionWebView) {
        dscriptionWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        dscriptionWebView.getSettings().setJavaScriptEnabled(true);
        dscriptionWebView.getSettings().setDomStorageEnabled(true);
        dscriptionWebView.getSettings().setSupportZoom(true);
        dscriptionWebView.getSettings().setBuiltInZoomControls(false);
        dscriptionWebView.getSettings().setLoadsImagesAutomatically(true);
        dscriptionWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        dscriptionWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        dscriptionWebView.setWebViewClient(new MyWebViewClient());
    }

    /**
     * Keeps link navigation inside the WebView it was set on, after filling in the lead-id token.
     */
    private class MyWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

        }

        /**
         * Replaces the lead-id token with the stored lead id (empty when none is stored), then
         * loads the address in the same view. Returning true tells the WebView that this method
         * has handled the load.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            if (url.contains("@lead_id@")) {
                url = url.replace("@lead_id@", myPrefs.getString("branchleadid", ""));
            }
            Log.d("fhero", "URL: " + url);

            view.loadUrl(url);

            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        }
    }
}
