/*
 * Runs a ten-question trend-guessing game inside one ViewFlipper, whose children are, in the order
 * that showNext and showPrevious step through them, intro, question, answer and result. Moves
 * between screens happen in the end callbacks of staggered slide-and-fade AnimatorSets.
 * setUpNewTrendPredictorSession resets the session state and loads questions from
 * TrendPredictorDataSource in a background task. The intro button then opens the first question, a
 * pick arrives through onAnswerChosen, showAnswer prices it at the chosen leverage and adds it to
 * the running total, and the next button loops back to the question screen until the last index,
 * where showResult grades the session. Fields such as activeQuestionIndex, answersResultArr,
 * mainProfitLoss, leverage, activeScreen and animationInProcess carry state between these steps,
 * and the host activity gets navigation and score events through the two nested listener
 * interfaces.
 */
package fragments;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import database.TrendPredictorDataSource;

import graphics.MyChartView;

import java.util.ArrayList;
import java.util.List;

import lv.nortenor.forexhero.Application;
import lv.nortenor.forexhero.R;

import media.SoundPoolPlayer;

import objects.TrendPredictordb;

import utils.MathematicUtlis;

/**
 * Acts as the chart listener for both MyChartView instances it creates, passing itself to them.
 * onAttach requires the host activity to implement both nested interfaces and throws otherwise.
 */
public class TrendPredictorFragment extends BaseFragment implements MyChartView.ChartActionsListener {
    //layout elements
    private ViewFlipper viewFlipper;
    /**
     * Application context taken in onCreateView. It is used for the sound player, the preferences,
     * the data sources opened by the background tasks, the chart views and the toast in MySpan.
     */
    private Context context;
    private Application application;
    private SoundPoolPlayer soundPlayer;
    /**
     * Preferences file "forexsupahero". From it the code reads the score, the language, the sound
     * switch, the lead id put into links and the flag that limits the leverage dialog to one
     * showing.
     */
    private SharedPreferences myPrefs;
    /**
     * Set from the root view's size just before the result and question slide-ins and the result
     * slide-out. The question-number layout slides in from this height, so it enters from below
     * the screen.
     */
    private float mainLayoutHeight;
    private float mainLayoutWidth;
    /**
     * Replaced with a new Paint each time showAnswer finishes. The dashed and stop-line paints
     * built next to it are locals of that method.
     */
    private Paint paint;
    //views
    private View view;
    private Button nextQuestionButton;
    private RelativeLayout trendPredictorIntroLayout;
    private RelativeLayout questionGraph;
    /**
     * Chart on the question screen. It is added to questionGraph in showQuestion.slideContentIn
     * and cleared through clearQuestionChartMemory just before the flip to the answer screen.
     */
    private MyChartView questionChartView;
    /**
     * Chart on the answer screen. It is added to answerChartLayout in showAnswer.onPostExecute and
     * cleared through clearAnswerChartMemory before the next question is shown.
     */
    private MyChartView answerChartView;
    private Button btnChangeLeverage_1_1;
    private Button btnChangeLeverage_1_50;
    private Button btnChangeLeverage_1_200;
    private TextView yourLossTxt;
    private TextView yourLeverageTxt;
    private TextView betTxt;
    private RelativeLayout trendPredictorSituationLayout;
    //question elements
    private TextView trendPredictorQuestionSituationTxt;
    private TextView trendPredictorQuestionQuestionTxt;
    private SurfaceView trendPredictorQuestionSurfaceView;
    private TextView chartTitleTxt;
    private RelativeLayout extraTipLayout;
    //question footer view
    private RelativeLayout questionNrLayout;
    private TextView questionNrTxt;
    private RelativeLayout trendPredictorQuestionLayout;
    private RelativeLayout graphAddinsView;
    private RelativeLayout questionGraphFooter;
    private RelativeLayout answerGraphAddins;
    private TextView answerChartTitleTxt;
    private TextView explanationTextTxt;
    //answer elements
    private RelativeLayout answerChartLayout;
    private TextView answerTitle;
    private RelativeLayout answerExplanationLayout;
    private RelativeLayout answerTableLayout;
    private TextView answerProfitLoss_1_1;
    private TextView answerProfitLoss_1_50;
    private TextView answerProfitLoss_1_200;
    //leverage strings
    private String leverage_1_1 = "1:1";
    private String leverage_1_50 = "1:50";
    private String leverage_1_200 = "1:200";
    //leverage
    private int mainProfitLoss = 0;
    /**
     * The leverage multiplier. Only 1, 50 and 200 are assigned, from the start value and the three
     * leverage buttons, and every switch on it handles those three. showAnswer reads it in its
     * background step, so a change made on an answer screen prices the next answer, not the one
     * already shown. A new session keeps it.
     */
    int leverage = 1;
    //result view elements
    private RelativeLayout resultButtonContainer;
    private RelativeLayout resultBtnPlayAnotherFull;
    private RelativeLayout resultBtnGoToSchoolFull;
    private RelativeLayout resultBtnPlayQuizFull;
    private RelativeLayout resultBtnToTopBrokersFull;
    private LinearLayout resultButtonLayoutFull;
    private LinearLayout resultButtonLayoutReduced;
    private RelativeLayout resultBtnPlayAnotherReduced;
    private RelativeLayout resultBtnToTopBrokersReduced;
    private RelativeLayout resultBtnPlayQuizReduced;
    private RelativeLayout resultCupLayout;
    private ImageView resultImage;
    private RelativeLayout resultChooseYourBrokerBtn;
    private LinearLayout resultLinL;
    private TextView resultCorrectAnswers;
    private TextView resultAssesmentTxt;
    private TextView resultDescriptionTxt;
    private TextView resultSessionCompleted;
    private LinearLayout resultProfitLossIndicator;
    private TextView resultProfitLossTxt;
    /**
     * Reallocated with QUESTIONS_COUNT zeros for each session, so unanswered questions count as
     * wrong. setAnswerResult writes to the slot at activeQuestionIndex, and showResult counts the
     * ones.
     */
    private int[] answersResultArr;
    private LinearLayout tableCell1;
    private LinearLayout tableCell2;
    private LinearLayout tableCell3;
    private TableRow tableRow3;
    private TableRow tableRow4;
    private TableRow topRow;
    private Button seeResultsBtn;
    //settings page
    private Button settingsButton;
    private Button homeButton;
    private Button homeButtonContainer;
    private Button settingsButtonContainer;
    //variable to hold all the questions for this session
    private List<TrendPredictordb> active10Questions;
    //variable to hold current question index
    private int activeQuestionIndex = 0;
    //answerscreen elements
    private RelativeLayout answerOutOfMoneyLayout;
    private TextView answerOutOfMoneyTitle;
    private TextView answerOutOfMoneyText;
    private ImageView answerOutOfMoneyImage;
    private RelativeLayout answerGraphFooter;
    //variable to remember active screen
    private ActiveScreen activeScreen;

    /**
     * Set by showAnswer when the stored score is below the bet on any question but the last. While
     * it is true, the next button calls exitToMenuPressed instead of moving to the next question.
     */
    private boolean backToStart = false;
    private Button letsGoTigerButton;

    /**
     * Guard checked by the next, start and exit actions so that a second press during a transition
     * is ignored. The animation helpers set it when a set starts and clear it when a set ends.
     */
    private boolean animationInProcess = false;

    /**
     * Host activity cast in onAttach and nulled in onDetach. Most call sites check it for null
     * first.
     */
    private OnTrendPredictorFragmentInteractionListener mListener;

    /**
     * Bundle keys for the two string arguments that newInstance stores and onCreate reads back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String TAG_CHOOSE_YOUR_BROKER = "TAG_CHOOSE_YOUR_BROKER";
    private static final String TAG_TOP_5_BROKERS = "TAG_TOP_5_BROKERS";
    private static final String TAG_PLAY_QUIZ = "TAG_PLAY_QUIZ";
    private static final String TAG_GO_TO_SCHOOL = "TAG_GO_TO_SCHOOL";
    private static final String TAG_PLAY_ANOTHER = "TAG_PLAY_ANOTHER";
    private static final String TAG_RESULTS = "TAG_RESULTS";

    /**
     * The "1/10" text uses a literal 10, which must stay equal to this count.
     */
    private static final int QUESTIONS_COUNT = 10;

    private String mParam1;
    private String mParam2;

    /**
     * Receives signed score changes: answer gains and losses from showAnswer and a fixed -50 when
     * an extra tip is bought. It is set in onAttach and nulled in onDetach.
     */
    private OnScoreValueChangedListener scoreListener;

    /**
     * Standard fragment factory. The arguments go into a Bundle, so the framework can rebuild the
     * fragment with them through the empty constructor.
     */
    public static TrendPredictorFragment newInstance(String param1, String param2) {
        TrendPredictorFragment fragment = new TrendPredictorFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public TrendPredictorFragment() {

    }

    /**
     * Copies the factory arguments into mParam1 and mParam2 when a Bundle is present; without one,
     * both stay null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * Inflates the layout, binds every view, wires the click listeners, then starts a session and
     * fades the intro in. setUpNewTrendPredictorSession must come after the view lookups because
     * it sets alpha and text on those views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_trend_predictor, container, false);
        //array that will hold results of answers
        // 1 - correct; 0 - wrong;
        // index - question index / number;
        answersResultArr = new int[QUESTIONS_COUNT];

        // The application context, not the activity, is kept so that the sound pool, the data
        // sources and the chart views hold a longer-lived context.
        context = getActivity().getApplicationContext();
        soundPlayer = new SoundPoolPlayer(context);
        // All preference reads and writes in this class go through this one private file.
        myPrefs = context.getSharedPreferences("forexsupahero", Context.MODE_PRIVATE);

        viewFlipper = (ViewFlipper) view.findViewById(R.id.viewFlipper);

        trendPredictorIntroLayout = (RelativeLayout) view.findViewById(R.id.trendPredictorIntroLayout);
        questionGraph = (RelativeLayout) view.findViewById(R.id.questionGraphView);
        graphAddinsView = (RelativeLayout) view.findViewById(R.id.questionGraphAddins);

        trendPredictorQuestionLayout = (RelativeLayout) view.findViewById(R.id.trendPredictorQuestionLayout);
        trendPredictorSituationLayout = (RelativeLayout) view.findViewById(R.id.trendPredictorSituationLayout);
        letsGoTigerButton = (Button) view.findViewById(R.id.trendPredictorSplashButton);


        trendPredictorQuestionSituationTxt = (TextView) view.findViewById(R.id.trendPredictorQuestionSituation);
        trendPredictorQuestionQuestionTxt = (TextView) view.findViewById(R.id.trendPredictorQuestionQuestion);
        chartTitleTxt = (TextView) view.findViewById(R.id.trendPredictorChartTitle);
        extraTipLayout = (RelativeLayout) view.findViewById(R.id.trendPredictorExtraTipLayout);
        questionNrTxt = (TextView) view.findViewById(R.id.questionNr);
        questionGraphFooter = (RelativeLayout) view.findViewById(R.id.questionGraphFooter);
        questionNrLayout = (RelativeLayout) view.findViewById(R.id.questionNrLayout);
        answerGraphAddins = (RelativeLayout) view.findViewById(R.id.answerGraphAddins);
        nextQuestionButton = (Button) view.findViewById(R.id.nextQuestionBtn);

        btnChangeLeverage_1_1 = (Button) view.findViewById(R.id.changeLeverage_1_1);
        btnChangeLeverage_1_50 = (Button) view.findViewById(R.id.changeLeverage_1_50);
        btnChangeLeverage_1_200 = (Button) view.findViewById(R.id.changeLeverage_1_200);
        yourLeverageTxt = (TextView) view.findViewById(R.id.answeYourLeverage);
        answerChartTitleTxt = (TextView) view.findViewById(R.id.answerChartTitle);
        betTxt = (TextView) view.findViewById(R.id.answerBet);
        yourLossTxt = (TextView) view.findViewById(R.id.answerYourLoss);
        explanationTextTxt = (TextView) view.findViewById(R.id.answerExplanationText);
        answerChartLayout = (RelativeLayout) view.findViewById(R.id.answerChartLayout);
        answerTitle = (TextView) view.findViewById(R.id.answerTitle);

        answerProfitLoss_1_1 = (TextView) view.findViewById(R.id.answerProfitLoss_1_1);
        answerProfitLoss_1_50 = (TextView) view.findViewById(R.id.answerProfitLoss_1_50);
        answerProfitLoss_1_200 = (TextView) view.findViewById(R.id.answerProfitLoss_1_200);
        answerExplanationLayout = (RelativeLayout) view.findViewById(R.id.answerExplanationLayout);
        answerTableLayout = (RelativeLayout) view.findViewById(R.id.answerTableLayout);
        answerOutOfMoneyLayout = (RelativeLayout) view.findViewById(R.id.answerOutOfMoneyLayout);
        answerOutOfMoneyTitle = (TextView) view.findViewById(R.id.answerOutOfMoneyTitle);
        answerOutOfMoneyText = (TextView) view.findViewById(R.id.answerOutOfMoneyText);
        answerOutOfMoneyImage = (ImageView) view.findViewById(R.id.answerOutOfMoneyImg);
        answerGraphFooter = (RelativeLayout) view.findViewById(R.id.answerGraphFooter);
        topRow = (TableRow) view.findViewById(R.id.tableRow1);
        tableRow3 = (TableRow) view.findViewById(R.id.tableRow3);
        tableRow4 = (TableRow) view.findViewById(R.id.tableRow4);
        tableCell1 = (LinearLayout) view.findViewById(R.id.tableCell1);
        tableCell2 = (LinearLayout) view.findViewById(R.id.tableCell2);
        tableCell3 = (LinearLayout) view.findViewById(R.id.tableCell3);


        resultImage = (ImageView) view.findViewById(R.id.resultImage);
        resultCorrectAnswers = (TextView) view.findViewById(R.id.resultCorrectAnswers);
        resultProfitLossIndicator = (LinearLayout) view.findViewById(R.id.resultRight);
        resultProfitLossTxt = (TextView) view.findViewById(R.id.resultProfitLossTxt);
        resultAssesmentTxt = (TextView) view.findViewById(R.id.resultAssesmentText);
        resultChooseYourBrokerBtn = (RelativeLayout) view.findViewById(R.id.btnChooseYourBroker);
        resultDescriptionTxt = (TextView) view.findViewById(R.id.resultDescriptionText);
        resultButtonLayoutFull = (LinearLayout) view.findViewById(R.id.resultButtonLayoutFull);
        resultBtnPlayAnotherFull = (RelativeLayout) view.findViewById(R.id.btnPlayAnother);
        resultBtnGoToSchoolFull = (RelativeLayout) view.findViewById(R.id.btnGoToSchool);
        resultBtnPlayQuizFull = (RelativeLayout) view.findViewById(R.id.btnPlayQuiz);
        resultBtnToTopBrokersFull = (RelativeLayout) view.findViewById(R.id.btnTop5brokers);
        resultButtonLayoutReduced = (LinearLayout) view.findViewById(R.id.resultButtonLayoutReduced);
        resultBtnPlayAnotherReduced = (RelativeLayout) view.findViewById(R.id.btnPlayAnotherReduced);
        resultBtnToTopBrokersReduced = (RelativeLayout) view.findViewById(R.id.btnTop5brokersReduced);
        resultBtnPlayQuizReduced = (RelativeLayout) view.findViewById(R.id.btnPlayQuizReduced);
        resultButtonContainer = (RelativeLayout) view.findViewById(R.id.resultButtonContainer);
        resultSessionCompleted = (TextView) view.findViewById(R.id.resultTitle);
        resultLinL = (LinearLayout) view.findViewById(R.id.resultLinL);
        resultCupLayout = (RelativeLayout) view.findViewById(R.id.resultCupLayout);

        seeResultsBtn = (Button) view.findViewById(R.id.seeResultsBtn);

        // Used to report screen names such as "Trend Predictor Start", "Trend Predictor Question
        // 3" and "Trend Predictor Finish" through setScreen.
        application = (Application) getActivity().getApplication();

        settingsButton = (Button) view.findViewById(R.id.settingsButton);
        homeButton = (Button) view.findViewById(R.id.homeButton);
        settingsButtonContainer = (Button) view.findViewById(R.id.settingsButtonContainer);
        homeButtonContainer = (Button) view.findViewById(R.id.homeButtonContainer);

        // The settings and home containers call straight to the host; setSettingsButtonInactive
        // and its siblings switch whether these containers take clicks.
        settingsButtonContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onTrendQuizSettingsButtonPressed();
            }
        });

        homeButtonContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onTrendQuizHomeButtonPressed();
            }
        });


        // Hands result display to the host activity; this does not run the local showResult task.
        seeResultsBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (mListener != null) {
                    mListener.onTpShowResults();
                }
            }
        });

        // The choose-broker button goes straight to the host without the result slide-out
        // animation.
        resultChooseYourBrokerBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (mListener != null) {
                    mListener.onTpChooseYourBroker();
                }
            }
        });

        // Both play-another buttons first slide the result content out; when the last set ends,
        // moveResultOutOfScreen matches TAG_PLAY_ANOTHER and calls playAnother.
        resultBtnPlayAnotherFull.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                animateResultOut(TAG_PLAY_ANOTHER, false);
            }
        });

        resultBtnPlayAnotherReduced.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                animateResultOut(TAG_PLAY_ANOTHER, false);
            }
        });

        // The school and quiz buttons pass plain strings, which moveResultOutOfScreen matches to
        // onTpGoToSchoolBtnPressed and onTpPlayQuizBtnPressed after the slide-out.
        resultBtnGoToSchoolFull.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                animateResultOut("SchoolFragment", false);
            }
        });

        resultBtnPlayQuizFull.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                animateResultOut("QuizFragment", false);
            }
        });

        resultBtnPlayQuizReduced.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                animateResultOut("QuizFragment", false);
            }
        });

        // Both top-brokers buttons call onTpChooseYourBroker at once, with no slide-out animation.
        resultBtnToTopBrokersFull.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (mListener != null) {
                    mListener.onTpChooseYourBroker();
                }
            }
        });

        resultBtnToTopBrokersReduced.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (mListener != null) {
                    mListener.onTpChooseYourBroker();
                }
            }
        });

        // Each leverage button stores its multiplier and then calls updateLeverage, which
        // highlights the button and may show the one-time leverage dialog.
        btnChangeLeverage_1_1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                leverage = 1;
                updateLeverage();
            }
        });

        btnChangeLeverage_1_50.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                leverage = 50;
                updateLeverage();
            }
        });

        btnChangeLeverage_1_200.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                leverage = 200;
                updateLeverage();
            }
        });

        // For example, with activeQuestionIndex 8 the answer slides out and showNextQuestion moves
        // to index 9. With index 9 the result task starts instead. If backToStart is set, the user
        // leaves for the menu.
        nextQuestionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (!animationInProcess) {
                    if (activeQuestionIndex < QUESTIONS_COUNT - 1) {
                        if (!backToStart) {
                            animationInProcess = true;
                            animateAnswerOut(false);
                        } else {
                            exitToMenuPressed();
                        }
                    } else {
                        animationInProcess = true;
                        // The showResult constructor runs here on the main thread and sets
                        // activeScreen to RESULT. The flip from answer to result happens before
                        // the task fills in the values, so the result views stay at alpha 0 until
                        // slideResultContentIn runs in onPostExecute.
                        new showResult().execute();
                        viewFlipper.showNext();
                    }
                }
            }
        });

        // Ignored while a transition runs. Otherwise it fades the intro out, and the end of that
        // animation flips to the question screen and starts showQuestion for activeQuestionIndex.
        letsGoTigerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (!animationInProcess) {
                    animationInProcess = true;
                    application.setScreen(getActivity(), "Trend Predictor Start");
                    animateOutIntroLayout(false);
                }
            }
        });

        // The question list loads in the background while the intro fades in, so it is normally
        // ready by the time the start button is pressed.
        setUpNewTrendPredictorSession();
        animateInIntroLayout();
        return view;
    }

    /**
     * Chooses the slide-out for whichever screen activeScreen names, with detachFragment true, so
     * the last animation ends in onTrendFragmentReadyToDetach instead of a move to the next
     * screen. It does nothing while a transition runs or before activeScreen is first set.
     */
    public void exitToMenuPressed() {
        if (!animationInProcess) {
            if (activeScreen == ActiveScreen.INTRO) {
                animateOutIntroLayout(true);
            } else if (activeScreen == ActiveScreen.QUESTION) {
                animateQuestionOut(true);
            } else if (activeScreen == ActiveScreen.ANSWER) {
                animateAnswerOut(true);
            } else if (activeScreen == ActiveScreen.RESULT) {
                animateResultOut("", true);
            }
        }
    }

    /**
     * Here showNext moves from the result child on to the intro. ViewAnimator wraps past its last
     * child to the first. leverage and backToStart carry over, because
     * setUpNewTrendPredictorSession does not touch them.
     */
    private void playAnother() {
        setUpNewTrendPredictorSession();
        viewFlipper.showNext();
        animateInIntroLayout();
    }

    /**
     * Marks INTRO as the active screen and fades the intro layout from 0 to 1. The out flag passed
     * is false, so nothing follows when the fade ends.
     */
    private void animateInIntroLayout() {
        activeScreen = ActiveScreen.INTRO;
        ArrayList<Animator> list = new ArrayList<Animator>();
        trendPredictorIntroLayout.setAlpha(0f);
        list.add(ObjectAnimator.ofFloat(trendPredictorIntroLayout, "alpha", 0, 1));

        animateIntroScreen(list, 0, false, false);
    }

    /**
     * Fades the intro out. With detachFragment false, the end callback flips to the question
     * screen and starts showQuestion; with true, it asks the host to detach the fragment.
     */
    private void animateOutIntroLayout(boolean detachFragment) {
        ArrayList<Animator> list = new ArrayList<Animator>();
        list.add(ObjectAnimator.ofFloat(trendPredictorIntroLayout, "alpha", 1, 0));
        animateIntroScreen(list, 0, true, detachFragment);
    }

    /**
     * Puts a session back to its start. It hides every animated block with alpha 0 so the
     * slide-ins can fade them up, clears the answers, total and index, and starts the question
     * load.
     */
    private void setUpNewTrendPredictorSession() {
        trendPredictorIntroLayout.setAlpha(0f);
        resultSessionCompleted.setAlpha(0f);
        resultImage.setAlpha(0f);
        resultLinL.setAlpha(0f);
        resultAssesmentTxt.setAlpha(0f);
        resultChooseYourBrokerBtn.setAlpha(0f);
        resultDescriptionTxt.setAlpha(0f);
        resultButtonContainer.setAlpha(0f);
        resultCupLayout.setAlpha(0f);

        trendPredictorSituationLayout.setAlpha(0f);
        trendPredictorQuestionQuestionTxt.setAlpha(0f);
        questionGraph.setAlpha(0f);
        questionNrLayout.setAlpha(0f);
        questionGraph.setAlpha(0f);

        answerTitle.setAlpha(0f);
        answerChartLayout.setAlpha(0f);
        answerOutOfMoneyLayout.setAlpha(0f);
        answerTableLayout.setAlpha(0f);
        answerExplanationLayout.setAlpha(0f);

        // The last answer of a session may have changed this label to finish or out-of-money, so
        // it is set back here.
        nextQuestionButton.setText(getResources().getString(R.string.trend_predictor_action_button_next_question));

        answersResultArr = new int[QUESTIONS_COUNT];
        mainProfitLoss = 0;
        activeQuestionIndex = 0;
        questionNrTxt.setText("1/10");

        // Empties the four containers around the charts so that nothing added in the previous
        // session stays behind.
        graphAddinsView.removeAllViews();
        questionGraphFooter.removeAllViews();
        answerGraphFooter.removeAllViews();
        answerGraphAddins.removeAllViews();

        // The task is created with false, so it does not open a question by itself; the first
        // question waits for the intro's start button.
        new load10Questions(false).execute();
    }

    /**
     * Runs when an answer is chosen, before the answer screen is filled. It unselects all three
     * leverage buttons so that showAnswer can highlight just the one matching the current
     * leverage.
     */
    private void resetAnswerViewFields() {
        Resources res = getResources();
        yourLossTxt.setText(res.getString(R.string.trend_predictor_profit_negative));
        yourLeverageTxt.setText(res.getString(R.string.trend_predictor_your_leverage));
        explanationTextTxt.setText("");
        btnChangeLeverage_1_1.setBackgroundResource(R.drawable.btn_leverage);
        btnChangeLeverage_1_50.setBackgroundResource(R.drawable.btn_leverage);
        btnChangeLeverage_1_200.setBackgroundResource(R.drawable.btn_leverage);
    }

    /**
     * Selects the button that matches leverage and unselects the other two. Any other value leaves
     * the buttons unchanged and shows no dialog.
     */
    private void updateLeverage() {
        switch (leverage) {
            case 1:
                btnChangeLeverage_1_1.setBackgroundResource(R.drawable.btn_leverage_selected);
                btnChangeLeverage_1_50.setBackgroundResource(R.drawable.btn_leverage);
                btnChangeLeverage_1_200.setBackgroundResource(R.drawable.btn_leverage);
                checkIfNeedToShowLeverageDialog(1);
                break;
            case 50:
                btnChangeLeverage_1_1.setBackgroundResource(R.drawable.btn_leverage);
                btnChangeLeverage_1_50.setBackgroundResource(R.drawable.btn_leverage_selected);
                btnChangeLeverage_1_200.setBackgroundResource(R.drawable.btn_leverage);
                checkIfNeedToShowLeverageDialog(50);
                break;
            case 200:
                btnChangeLeverage_1_1.setBackgroundResource(R.drawable.btn_leverage);
                btnChangeLeverage_1_50.setBackgroundResource(R.drawable.btn_leverage);
                btnChangeLeverage_1_200.setBackgroundResource(R.drawable.btn_leverage_selected);
                checkIfNeedToShowLeverageDialog(200);
                break;
            default:
                break;
        }
    }

    /**
     * The dialog shows only while the "forexsuplevershown" flag is false. showLeverageDialog sets
     * that flag, so later presses skip it.
     */
    private void checkIfNeedToShowLeverageDialog(int leverage) {
        if (!myPrefs.getBoolean("forexsuplevershown", false)) {
            showLeverageDialog(leverage);
        }
    }

    /**
     * Clears the chart containers, moves to the next index, flips back from the answer child to
     * the question child and loads that question. For example, index 3 becomes 4 and the footer
     * reads "5/10".
     */
    private void showNextQuestion(View view) {
        Log.d("fhero", "showNextQuestion()");
        graphAddinsView.removeAllViews();
        questionGraphFooter.removeAllViews();
        answerGraphFooter.removeAllViews();
        answerGraphAddins.removeAllViews();
        activeQuestionIndex++;
        viewFlipper.showPrevious();
        new showQuestion(activeQuestionIndex, view).execute();
    }

    /**
     * Replaces one URLSpan with a ClickableSpan over the same start, end and flags, so the click
     * is handled here instead of by the default URL handling.
     */
    protected void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span) {
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            public void onClick(View view) {
                String url = span.getURL();
                // Fills the "@lead_id@" placeholder with the stored "branchleadid" value, or with
                // an empty string when none is stored.
                if (url.contains("@lead_id@")) {
                    url = url.replace("@lead_id@", myPrefs.getString("branchleadid", ""));
                }
                // This exact URL opens the top-brokers screen through the host. Any other URL is
                // opened with an ACTION_VIEW intent.
                if (url.equals("#openTop5brokers")) {
                    if (mListener != null) {
                        mListener.onTpTop5BrokersBtnPressed();
                    }
                } else {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(i);
                }
            }
        };
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.removeSpan(span);
    }

    /**
     * Parses the HTML, wraps every URLSpan found through makeLinkClickable and sets the result.
     * The TextView also needs LinkMovementMethod for the spans to receive clicks, which showResult
     * sets before calling this.
     */
    protected void setTextViewHTML(TextView text, String html) {
        CharSequence sequence = Html.fromHtml(html);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
        for (URLSpan span : urls) {
            makeLinkClickable(strBuilder, span);
        }
        text.setText(strBuilder);
    }

    /**
     * Sound is on unless the "forexsuplsoundcontrol" flag has been stored as false.
     */
    private boolean isSoundOn() {
        return myPrefs.getBoolean("forexsuplsoundcontrol", true);
    }

    /**
     * Casts the activity to both listener interfaces. If it implements either one only, a
     * ClassCastException names the interface that is not implemented.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnTrendPredictorFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnTrendPredictorFragmentInteractionListener");
        }
        try {
            scoreListener = (OnScoreValueChangedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnScoreValueChangedListener");
        }
    }

    /**
     * Frees the sound pool and drops both listener references. Callbacks that check mListener for
     * null then stop reaching the host.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (soundPlayer != null) {
            soundPlayer.release();
        }
        mListener = null;
        scoreListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnTrendPredictorFragmentInteractionListener {
        public void onTrendPredictorFragmentInteraction(Uri uri);

        /**
         * Called at the end of the exit animation of whichever screen exitToMenuPressed was
         * leaving.
         */
        public void onTrendFragmentReadyToDetach();

        public void onTpShowResults();

        public void onTpTop5BrokersBtnPressed();

        public void onTpGoToSchoolBtnPressed();

        public void onTpPlayQuizBtnPressed();

        public void onTpChooseYourBroker();

        /**
         * Called from the showResult constructor, before the result values are computed.
         */
        public void onTrendResultScreenShown();

        public void onTrendQuizSettingsButtonPressed();

        public void onTrendQuizHomeButtonPressed();

    }

    /**
     * The tag passed is "SCORE_SCORE" in every call shown. value is signed: negative for a lost
     * answer or a bought tip, positive for a won answer.
     */
    public interface OnScoreValueChangedListener {
        public void onScoreValueChangedListener(String tag, float value);

        public void onExtraTipPurchasedListener(String tag, float value);
    }

    /**
     * true is stored as 1, and showAnswer treats 1 as a correct pick. The result is recorded
     * before the slide-out, because the answer task reads it from answersResultArr at the current
     * index.
     */
    @Override
    public void onAnswerChosen(boolean answer) {
        //do action with answer
        setAnswerResult(answer);

        resetAnswerViewFields();

        animateQuestionOut(false);
    }

    /**
     * Slides the header, question text and chart up and the question-number footer down while
     * fading each out. The header starts at once and the rest after 200 ms. Only the footer set
     * carries last=true, so its end alone triggers the flip to the answer or the detach.
     */
    private void animateQuestionOut(boolean detachFragment) {
        ArrayList<Animator> list = new ArrayList<Animator>();
        list.add(ObjectAnimator.ofFloat(trendPredictorSituationLayout, "translationX", 0, 0));
        list.add(ObjectAnimator.ofFloat(trendPredictorSituationLayout, "translationY", 0, -trendPredictorSituationLayout.getHeight()));
        list.add(ObjectAnimator.ofFloat(trendPredictorSituationLayout, "alpha", 1, 0));
        moveQuestionOutOfScreen(list, 0, false, false);

        ArrayList<Animator> list1 = new ArrayList<Animator>();
        list1.add(ObjectAnimator.ofFloat(trendPredictorQuestionQuestionTxt, "translationX", 0, 0));
        list1.add(ObjectAnimator.ofFloat(trendPredictorQuestionQuestionTxt, "translationY", 0, -trendPredictorQuestionQuestionTxt.getHeight()));
        list1.add(ObjectAnimator.ofFloat(trendPredictorQuestionQuestionTxt, "alpha", 1, 0));
        moveQuestionOutOfScreen(list1, 200, false, false);

        ArrayList<Animator> list2 = new ArrayList<Animator>();
        list2.add(ObjectAnimator.ofFloat(questionGraph, "translationX", 0, 0));
        list2.add(ObjectAnimator.ofFloat(questionGraph, "translationY", 0, -questionGraph.getHeight()));
        list2.add(ObjectAnimator.ofFloat(questionGraph, "alpha", 1, 0));
        moveQuestionOutOfScreen(list2, 200, false, false);

        ArrayList<Animator> list3 = new ArrayList<Animator>();
        list3.add(ObjectAnimator.ofFloat(questionNrLayout, "translationX", 0, 0));
        list3.add(ObjectAnimator.ofFloat(questionNrLayout, "translationY", 0, questionNrLayout.getHeight()));
        list3.add(ObjectAnimator.ofFloat(questionNrLayout, "alpha", 1, 0));
        moveQuestionOutOfScreen(list3, 200, true, detachFragment);
    }

    /**
     * Eight sets slide the result blocks up and fade them out, the first at once and the rest
     * after 50 ms. Only the cup set carries last, buttonPressed and detachFragment, so its end
     * decides where to go next.
     */
    private void animateResultOut(String buttonPressed, boolean detachFragment) {
        mainLayoutHeight = view.getHeight();
        mainLayoutWidth = view.getWidth();

        ArrayList<Animator> list = new ArrayList<Animator>();
        list.add(ObjectAnimator.ofFloat(resultSessionCompleted, "translationX", 0, 0));
        list.add(ObjectAnimator.ofFloat(resultSessionCompleted, "translationY", 0, -resultSessionCompleted.getHeight()));
        list.add(ObjectAnimator.ofFloat(resultSessionCompleted, "alpha", 1, 0));
        moveResultOutOfScreen(list, 0, false, "", false);

        ArrayList<Animator> list1 = new ArrayList<Animator>();
        list1.add(ObjectAnimator.ofFloat(resultImage, "translationX", 0, 0));
        list1.add(ObjectAnimator.ofFloat(resultImage, "translationY", 0, -resultImage.getHeight()));
        list1.add(ObjectAnimator.ofFloat(resultImage, "alpha", 1, 0));
        moveResultOutOfScreen(list1, 50, false, "", false);

        ArrayList<Animator> list2 = new ArrayList<Animator>();
        list2.add(ObjectAnimator.ofFloat(resultLinL, "translationX", 0, 0));
        list2.add(ObjectAnimator.ofFloat(resultLinL, "translationY", 0, -resultLinL.getHeight()));
        list2.add(ObjectAnimator.ofFloat(resultLinL, "alpha", 1, 0));
        moveResultOutOfScreen(list2, 50, false, "", false);

        ArrayList<Animator> list3 = new ArrayList<Animator>();
        list3.add(ObjectAnimator.ofFloat(resultAssesmentTxt, "translationX", 0, 0));
        list3.add(ObjectAnimator.ofFloat(resultAssesmentTxt, "translationY", 0, -resultAssesmentTxt.getHeight()));
        list3.add(ObjectAnimator.ofFloat(resultAssesmentTxt, "alpha", 1, 0));
        moveResultOutOfScreen(list3, 50, false, "", false);

        ArrayList<Animator> list4 = new ArrayList<Animator>();
        list4.add(ObjectAnimator.ofFloat(resultChooseYourBrokerBtn, "translationX", 0, 0));
        list4.add(ObjectAnimator.ofFloat(resultChooseYourBrokerBtn, "translationY", 0, -resultChooseYourBrokerBtn.getHeight()));
        list4.add(ObjectAnimator.ofFloat(resultChooseYourBrokerBtn, "alpha", 1, 0));
        moveResultOutOfScreen(list4, 50, false, "", false);

        ArrayList<Animator> list5 = new ArrayList<Animator>();
        list5.add(ObjectAnimator.ofFloat(resultDescriptionTxt, "translationX", 0, 0));
        list5.add(ObjectAnimator.ofFloat(resultDescriptionTxt, "translationY", 0, -resultDescriptionTxt.getHeight()));
        list5.add(ObjectAnimator.ofFloat(resultDescriptionTxt, "alpha", 1, 0));
        moveResultOutOfScreen(list5, 50, false, "", false);

        ArrayList<Animator> list6 = new ArrayList<Animator>();
        list6.add(ObjectAnimator.ofFloat(resultButtonContainer, "translationX", 0, 0));
        list6.add(ObjectAnimator.ofFloat(resultButtonContainer, "translationY", 0, -resultButtonContainer.getHeight()));
        list6.add(ObjectAnimator.ofFloat(resultButtonContainer, "alpha", 1, 0));
        moveResultOutOfScreen(list6, 50, false, "", false);

        ArrayList<Animator> list7 = new ArrayList<Animator>();
        list7.add(ObjectAnimator.ofFloat(resultCupLayout, "translationX", 0, 0));
        list7.add(ObjectAnimator.ofFloat(resultCupLayout, "translationY", 0, -resultCupLayout.getHeight()));
        list7.add(ObjectAnimator.ofFloat(resultCupLayout, "alpha", 1, 0));
        moveResultOutOfScreen(list7, 50, true, buttonPressed, detachFragment);
    }

    /**
     * Five sets slide the answer blocks up and fade them, the title at once and the rest after 200
     * ms. Only the explanation set is last, and its end either shows the next question or
     * detaches.
     */
    private void animateAnswerOut(boolean detachFragment) {
        ArrayList<Animator> list = new ArrayList<Animator>();
        list.add(ObjectAnimator.ofFloat(answerTitle, "translationX", 0, 0));
        list.add(ObjectAnimator.ofFloat(answerTitle, "translationY", 0, -answerTitle.getHeight()));
        list.add(ObjectAnimator.ofFloat(answerTitle, "alpha", 1, 0));
        moveAnswerOutOfScreen(list, 0, false, false);

        ArrayList<Animator> list1 = new ArrayList<Animator>();
        list1.add(ObjectAnimator.ofFloat(answerChartLayout, "translationX", 0, 0));
        list1.add(ObjectAnimator.ofFloat(answerChartLayout, "translationY", 0, -answerChartLayout.getHeight()));
        list1.add(ObjectAnimator.ofFloat(answerChartLayout, "alpha", 1, 0));
        moveAnswerOutOfScreen(list1, 200, false, false);

        ArrayList<Animator> list2 = new ArrayList<Animator>();
        list2.add(ObjectAnimator.ofFloat(answerOutOfMoneyLayout, "translationX", 0, 0));
        list2.add(ObjectAnimator.ofFloat(answerOutOfMoneyLayout, "translationY", 0, -answerOutOfMoneyLayout.getHeight()));
        list2.add(ObjectAnimator.ofFloat(answerOutOfMoneyLayout, "alpha", 1, 0));
        moveAnswerOutOfScreen(list2, 200, false, false);

        ArrayList<Animator> list3 = new ArrayList<Animator>();
        list3.add(ObjectAnimator.ofFloat(answerTableLayout, "translationX", 0, 0));
        list3.add(ObjectAnimator.ofFloat(answerTableLayout, "translationY", 0, -answerTableLayout.getHeight()));
        list3.add(ObjectAnimator.ofFloat(answerTableLayout, "alpha", 1, 0));
        moveAnswerOutOfScreen(list3, 200, false, false);

        ArrayList<Animator> list4 = new ArrayList<Animator>();
        list4.add(ObjectAnimator.ofFloat(answerExplanationLayout, "translationX", 0, 0));
        list4.add(ObjectAnimator.ofFloat(answerExplanationLayout, "translationY", 0, -answerExplanationLayout.getHeight()));
        list4.add(ObjectAnimator.ofFloat(answerExplanationLayout, "alpha", 1, 0));
        moveAnswerOutOfScreen(list4, 200, true, detachFragment);
    }

    /**
     * Writes to the slot of the current question, so activeQuestionIndex must already point at the
     * question being answered.
     */
    private void setAnswerResult(boolean answer) {
        if (answer) {
            answersResultArr[activeQuestionIndex] = 1;
        } else {
            answersResultArr[activeQuestionIndex] = 0;
        }
    }

    /**
     * Saves that a question was seen and whether it was answered right. The data source is opened
     * in the constructor on the calling thread, the update runs in the background, and it is
     * closed in onPostExecute.
     */
    class updateQuestionsState extends AsyncTask<Void, Void, Void> {

        private TrendPredictorDataSource tpDataSource;
        private int id;
        private int seen;
        private int answerResult;
        private boolean updateSuccsessful = false;

        public updateQuestionsState(int id, int seen, int answerResult) {
            super();
            this.id = id;
            this.seen = seen;
            this.answerResult = answerResult;
            Log.d("mytp", "answerResult: " + answerResult);
            tpDataSource = new TrendPredictorDataSource(context);
            tpDataSource.open();
            Log.d("fhero", "updateQuestionsState()");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            try {
                if (tpDataSource != null) {
                    // The returned flag is only logged. A thrown exception is printed and the task
                    // still closes the data source afterward.
                    updateSuccsessful = tpDataSource.updateTrendPredictorObject(id, seen, answerResult);
                    Log.d("fhero", "updateTrendPredictorObject successful: " + updateSuccsessful);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            tpDataSource.close();
        }

        @Override
        protected void onCancelled(Void result) {
            super.onCancelled(result);
        }
    }

    /**
     * Loads the session's questions into active10Questions in the background. It opens the data
     * source on the calling thread and closes it when the task finishes.
     */
    class load10Questions extends AsyncTask<Void, Void, Void> {
        private TrendPredictorDataSource tpDataSource;
        private boolean loadFirstQuestion = false;

        public load10Questions(boolean loadFirstQuestion) {
            super();
            this.loadFirstQuestion = loadFirstQuestion;
            tpDataSource = new TrendPredictorDataSource(context);
            tpDataSource.open();
            Log.d("mytp", "load10Questions: " + loadFirstQuestion);
            Log.d("fhero", "TrendPredictor load 10 new questions");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            try {
                if (tpDataSource != null) {
                    // Questions are fetched for the language stored under
                    // "currentlanguagesetting", with "en" when none is stored.
                    active10Questions = tpDataSource.get10TrendPredictorQuestions(myPrefs.getString("currentlanguagesetting", "en"));
                    Log.d("fhero", "get10TrendPredictorQuestions() size: " + active10Questions.size());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            tpDataSource.close();
            // With loadFirstQuestion true, it would flip from intro to question and show the
            // question at activeQuestionIndex. setUpNewTrendPredictorSession passes false.
            if (loadFirstQuestion) {
                viewFlipper.showNext();
                new showQuestion(activeQuestionIndex, view).execute();
            }
        }

        @Override
        protected void onCancelled(Void result) {
            super.onCancelled(result);
        }
    }

    /**
     * Grades the finished session. It counts the correct answers, picks a level from the count and
     * derives the image, title, description, button layout and total text in the background, then
     * fills the result views and slides them in.
     */
    class showResult extends AsyncTask<Void, Void, Void> {

        private int resultImageResource;
        private int correctAnswerCount;
        private int profitLossLayoutColorResource;
        private String resultTitle;
        private String descriptionText;
        private String profitLossValue;
        private boolean hideChooseBrokerButton;
        private boolean showFullButtonLayout;
        private ResultLevel resultLevel;

        private boolean isClickingLink = false;

        /**
         * Runs on the thread that calls new, here the main thread: it notifies the host, marks
         * RESULT as the active screen and reports the finish screen.
         */
        public showResult() {
            super();
            if (mListener != null) {
                mListener.onTrendResultScreenShown();
            }
            activeScreen = ActiveScreen.RESULT;
            application.setScreen(getActivity(), "Trend Predictor Finish");
            Log.d("fhero", "TrendPredictor show result view");
        }

        private int getResultImageResource(ResultLevel level) {
            int resource = 0;

            if (level == ResultLevel.LVL_0_3) {
                resource = R.drawable.school_0_3_answerss;
            } else if (level == ResultLevel.LVL_4_6) {
                resource = R.drawable.school_4_6_answerss;
            } else if (level == ResultLevel.LVL_7_9) {
                resource = R.drawable.school_7_9_answerss;
            } else {
                resource = R.drawable.school_10_answerss;
            }

            return resource;
        }

        private String getDescriptionText(ResultLevel level) {
            String text = "";

            if (level == ResultLevel.LVL_0_3) {
                text = getString(R.string.trend_predictor_finish_description_correct_questions_1);

            } else if (level == ResultLevel.LVL_4_6) {
                text = getString(R.string.trend_predictor_finish_description_correct_questions_4);
                text = text.replace("%1", "<a href=\"http://go.promo.example/b/android-trendpred-4-6?lead_id=@lead_id@\">" + getString(R.string.quiz_finish_url_title_correct_questions_7_3) + "</a>");
                text = text.replace("%2", "<a href=\"http://go.promo.example/b/android-trendpred-4-6?lead_id=@lead_id@\">" + "Openbook" + "</a>");
            } else if (level == ResultLevel.LVL_7_9) {
                text = getString(R.string.trend_predictor_finish_description_correct_questions_7);
                text = text.replace("%3", "<a href=\"http://go.promo.example/b/android-trendpred-7-9?lead_id=@lead_id@\">" + getString(R.string.quiz_finish_url_title_correct_questions_7_3) + "</a>");
            } else {
                text = getString(R.string.trend_predictor_finish_description_correct_questions_10);
            }
            return text;
        }

        /**
         * The broker button and the full button layout depend on this: levels 0–3 and 4–6 hide the
         * button and use the reduced layout; 7–9 and 10 show both.
         */
        private boolean checkIfShouldHideBrokersButton(ResultLevel level) {
            boolean hide = false;
            if (level == ResultLevel.LVL_0_3 || level == ResultLevel.LVL_4_6) {
                hide = true;
            }
            return hide;
        }

        private String getResultTitle(ResultLevel level) {
            String title = "";

            if (level == ResultLevel.LVL_0_3) {
                //title = correct questions between 0 and 3
                title = getResources().getString(R.string.trend_predictor_finish_title_correct_questions_1);
            } else if (level == ResultLevel.LVL_4_6) {
                //title = correct questions between 4 and 6
                title = getResources().getString(R.string.trend_predictor_finish_title_correct_questions_4);
            } else if (level == ResultLevel.LVL_7_9) {
                //title = correct questions between 7 and 9
                title = getResources().getString(R.string.trend_predictor_finish_title_correct_questions_7);
            } else {
                //title = correct questions = 10
                title = getResources().getString(R.string.trend_predictor_finish_title_correct_questions_10);
            }

            return title;
        }

        /**
         * Counts the slots holding 1. For example, {1,0,1,1,0,0,1,0,0,1} gives 5.
         */
        private int getCorrectAnswerCount() {
            int count = 0;
            for (int i : answersResultArr) {
                if (i == 1) {
                    count++;
                }
            }
            return count;
        }

        /**
         * The colour depends only on the sign of mainProfitLoss: red below zero, blue at zero,
         * green above.
         */
        private int getProfitLossLayoutColorResource(ResultLevel level) {
            int resource = 0;
            if (mainProfitLoss < 0) {
                resource = R.color.tp_result_red;
            } else if (mainProfitLoss == 0) {
                resource = R.color.tp_result_blue;
            } else {
                resource = R.color.green;
            }

            return resource;
        }

        /**
         * Maps the count into four bands. For example, 5 gives LVL_4_6 and 10 gives LVL_10. Any
         * value outside 0 to 9 also falls into LVL_10.
         */
        private ResultLevel getResultLevel(int correctAnswerCount) {
            ResultLevel level = ResultLevel.LVL_0_3;

            if (0 <= correctAnswerCount && correctAnswerCount <= 3) {
                level = ResultLevel.LVL_0_3;
            } else if (4 <= correctAnswerCount && correctAnswerCount <= 6) {
                level = ResultLevel.LVL_4_6;
            } else if (7 <= correctAnswerCount && correctAnswerCount <= 9) {
                level = ResultLevel.LVL_7_9;
            } else {
                level = ResultLevel.LVL_10;
            }

            return level;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Slides each result block down from one own height above its place while fading it in.
         * The first starts at once and the rest after 50 ms, all with the 500 ms helper.
         */
        private void slideResultContentIn() {
            mainLayoutHeight = view.getHeight();
            mainLayoutWidth = view.getWidth();


            ArrayList<Animator> list = new ArrayList<Animator>();
            resultSessionCompleted.setAlpha(0);
            list.add(ObjectAnimator.ofFloat(resultSessionCompleted, "translationX", 0, 0));
            list.add(ObjectAnimator.ofFloat(resultSessionCompleted, "translationY", -resultSessionCompleted.getHeight(), 0));
            list.add(ObjectAnimator.ofFloat(resultSessionCompleted, "alpha", 0, 1));
            moveViewToPosition(list, 0);


            ArrayList<Animator> list1 = new ArrayList<Animator>();
            resultImage.setAlpha(0f);
            list1.add(ObjectAnimator.ofFloat(resultImage, "translationX", 0, 0));
            list1.add(ObjectAnimator.ofFloat(resultImage, "translationY", -resultImage.getHeight(), 0));
            list1.add(ObjectAnimator.ofFloat(resultImage, "alpha", 0, 1));
            moveViewToPosition(list1, 50);

            ArrayList<Animator> list2 = new ArrayList<Animator>();
            resultLinL.setAlpha(0);
            list2.add(ObjectAnimator.ofFloat(resultLinL, "translationX", 0, 0));
            list2.add(ObjectAnimator.ofFloat(resultLinL, "translationY", -resultLinL.getHeight(), 0));
            list2.add(ObjectAnimator.ofFloat(resultLinL, "alpha", 0, 1));
            moveViewToPosition(list2, 50);

            ArrayList<Animator> list3 = new ArrayList<Animator>();
            resultAssesmentTxt.setAlpha(0);
            list3.add(ObjectAnimator.ofFloat(resultAssesmentTxt, "translationX", 0, 0));
            list3.add(ObjectAnimator.ofFloat(resultAssesmentTxt, "translationY", -resultAssesmentTxt.getHeight(), 0));
            list3.add(ObjectAnimator.ofFloat(resultAssesmentTxt, "alpha", 0, 1));
            moveViewToPosition(list3, 50);

            ArrayList<Animator> list4 = new ArrayList<Animator>();
            resultChooseYourBrokerBtn.setAlpha(0);
            list4.add(ObjectAnimator.ofFloat(resultChooseYourBrokerBtn, "translationX", 0, 0));
            list4.add(ObjectAnimator.ofFloat(resultChooseYourBrokerBtn, "translationY", -resultChooseYourBrokerBtn.getHeight(), 0));
            list4.add(ObjectAnimator.ofFloat(resultChooseYourBrokerBtn, "alpha", 0, 1));
            moveViewToPosition(list4, 50);

            ArrayList<Animator> list5 = new ArrayList<Animator>();
            resultDescriptionTxt.setAlpha(0);
            list5.add(ObjectAnimator.ofFloat(resultDescriptionTxt, "translationX", 0, 0));
            list5.add(ObjectAnimator.ofFloat(resultDescriptionTxt, "translationY", -resultDescriptionTxt.getHeight(), 0));
            list5.add(ObjectAnimator.ofFloat(resultDescriptionTxt, "alpha", 0, 1));
            moveViewToPosition(list5, 50);

            ArrayList<Animator> list6 = new ArrayList<Animator>();
            resultButtonContainer.setAlpha(0);
            list6.add(ObjectAnimator.ofFloat(resultButtonContainer, "translationX", 0, 0));
            list6.add(ObjectAnimator.ofFloat(resultButtonContainer, "translationY", -resultButtonContainer.getHeight(), 0));
            list6.add(ObjectAnimator.ofFloat(resultButtonContainer, "alpha", 0, 1));
            moveViewToPosition(list6, 50);

            ArrayList<Animator> list7 = new ArrayList<Animator>();
            resultCupLayout.setAlpha(0);
            list7.add(ObjectAnimator.ofFloat(resultCupLayout, "translationX", 0, 0));
            list7.add(ObjectAnimator.ofFloat(resultCupLayout, "translationY", -resultCupLayout.getHeight(), 0));
            list7.add(ObjectAnimator.ofFloat(resultCupLayout, "alpha", 0, 1));
            moveViewToPosition(list7, 50);
        }

        /**
         * All values are derived from answersResultArr and mainProfitLoss as they stand when the
         * task runs. If anything throws, the fields keep their defaults and onPostExecute still
         * runs.
         */
        @Override
        protected Void doInBackground(Void... arg0) {

            try {
                correctAnswerCount = getCorrectAnswerCount();
                resultLevel = getResultLevel(correctAnswerCount);
                resultImageResource = getResultImageResource(resultLevel);
                profitLossLayoutColorResource = getProfitLossLayoutColorResource(resultLevel);
                resultTitle = getResultTitle(resultLevel);
                hideChooseBrokerButton = checkIfShouldHideBrokersButton(resultLevel);
                descriptionText = getDescriptionText(resultLevel);
                showFullButtonLayout = !hideChooseBrokerButton;

                // The negative case goes through Float.toString, so a total of -13 shows as "-
                // $13.0", while a total of 23 shows as "+ $23" and 0 shows as "0".
                if (mainProfitLoss < 0) {
                    profitLossValue = "- $" + Float.toString(mainProfitLoss).replace("-", "");
                } else if (mainProfitLoss > 0) {
                    profitLossValue = "+ $" + mainProfitLoss;
                } else {
                    profitLossValue = mainProfitLoss + "";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Picks one of the two button layouts, fills the image, the count such as "7/10", the
         * coloured total and the title, then sets the clickable description and starts the
         * slide-in.
         */
        @Override
        protected void onPostExecute(Void result) {
            if (showFullButtonLayout) {
                resultButtonLayoutFull.setVisibility(View.VISIBLE);
                resultButtonLayoutReduced.setVisibility(View.GONE);
            } else {
                resultButtonLayoutFull.setVisibility(View.GONE);
                resultButtonLayoutReduced.setVisibility(View.VISIBLE);
            }
            resultImage.setImageResource(resultImageResource);
            resultCorrectAnswers.setText(correctAnswerCount + "/" + QUESTIONS_COUNT);
            resultProfitLossIndicator.setBackgroundResource(profitLossLayoutColorResource);
            resultProfitLossTxt.setText("" + profitLossValue);
            resultAssesmentTxt.setText(resultTitle);
            // The choose-broker button is hidden for the low levels and shown again for the others,
            // since an earlier session may have hidden it.
            if (hideChooseBrokerButton) {
                resultChooseYourBrokerBtn.setVisibility(View.GONE);
            } else {
                resultChooseYourBrokerBtn.setVisibility(View.VISIBLE);
            }

            // Without this movement method, the ClickableSpans made by setTextViewHTML would not
            // receive touches.
            resultDescriptionTxt.setMovementMethod(LinkMovementMethod.getInstance());
            setTextViewHTML(resultDescriptionTxt, descriptionText);

            slideResultContentIn();

            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled(Void result) {
            super.onCancelled(result);
        }

        /**
         * A ClickableSpan that records the click in isClickingLink and shows a short toast. The
         * stored URL is kept in mUrl.
         */
        private class MySpan extends ClickableSpan {
            private String mUrl;

            public MySpan(String url) {
                mUrl = url;
            }

            @Override
            public void onClick(View widget) {
                isClickingLink = true;
                Log.d("fhero", "LINK CLICK");
                Toast.makeText(context, "Click!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Prices the chosen answer and fills the answer screen. The background step reads the
     * question's three price strings and the leverage, and onPostExecute updates the total, the
     * texts, the money warnings and the answer chart, and saves the seen state.
     */
    class showAnswer extends AsyncTask<Void, Void, Void> {

        private View view;
        private boolean profit = true;
        private TrendPredictordb activeQuestionObject;
        private float valueProfitLoss;
        private float updateValueProfitLoss;
        private float profitAt1To1;
        private float profitAt1To50;
        private float profitAt1To200;
        private String bet;
        private String profitLoss;
        private String explanation;
        private String answerTitl;
        private String answerLevarage;
        private String answerChartTitle;
        private int questionIndex;
        private Button activeLeverageButton;
        private boolean showMoneyProblemLayout = false;
        /**
         * true when the score is zero (then show out of money text);
         */
        private boolean showOutOfMoney = false;
        private boolean showNotEnoughMoney = false;

        /**
         * Reads the question object on the main thread at construction, so active10Questions must
         * already hold the index. It also marks ANSWER as the active screen.
         */
        public showAnswer(int questionIndex) {
            super();
            activeScreen = ActiveScreen.ANSWER;
            this.questionIndex = questionIndex;
            activeQuestionIndex = questionIndex;
            activeQuestionObject = active10Questions.get(questionIndex);
            Log.d("fhero", "TrendPredictor show answer with index: " + questionIndex);
        }

        private void updateMainProfitLoss(float value) {
            // Each value is rounded half up to whole dollars before it is added, as the answer
            // screen shows it and the score keeps it. Starting at 0, adding -12.7f gives -13, and
            // adding 35.9f after that gives 23. The full float value still goes to scoreListener.
            mainProfitLoss += Math.round(value);
            scoreListener.onScoreValueChangedListener("SCORE_SCORE", value);
            try {
                // updateMainProfitLoss is called from onPostExecute, so this pause holds the main
                // thread for 500 ms before the answer texts are set.
                Thread.sleep(500);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Slides the title, chart, money warning, table and explanation down from one own height
         * above their places while fading them in. The title starts at once, the rest after 200
         * ms.
         */
        private void slideContentIn() {
            ArrayList<Animator> list = new ArrayList<Animator>();
            answerTitle.setAlpha(0);
            list.add(ObjectAnimator.ofFloat(answerTitle, "translationX", 0, 0));
            list.add(ObjectAnimator.ofFloat(answerTitle, "translationY", -answerTitle.getHeight(), 0));
            list.add(ObjectAnimator.ofFloat(answerTitle, "alpha", 0, 1));
            moveViewToPosition(list, 0);

            ArrayList<Animator> list1 = new ArrayList<Animator>();
            answerChartLayout.setAlpha(0);
            list1.add(ObjectAnimator.ofFloat(answerChartLayout, "translationX", 0, 0));
            list1.add(ObjectAnimator.ofFloat(answerChartLayout, "translationY", -answerChartLayout.getHeight(), 0));
            list1.add(ObjectAnimator.ofFloat(answerChartLayout, "alpha", 0, 1));
            moveViewToPosition(list1, 200);

            ArrayList<Animator> list2 = new ArrayList<Animator>();
            answerOutOfMoneyLayout.setAlpha(0);
            list2.add(ObjectAnimator.ofFloat(answerOutOfMoneyLayout, "translationX", 0, 0));
            list2.add(ObjectAnimator.ofFloat(answerOutOfMoneyLayout, "translationY", -answerOutOfMoneyLayout.getHeight(), 0));
            list2.add(ObjectAnimator.ofFloat(answerOutOfMoneyLayout, "alpha", 0, 1));
            moveViewToPosition(list2, 200);

            ArrayList<Animator> list3 = new ArrayList<Animator>();
            answerTableLayout.setAlpha(0);
            list3.add(ObjectAnimator.ofFloat(answerTableLayout, "translationX", 0, 0));
            list3.add(ObjectAnimator.ofFloat(answerTableLayout, "translationY", -answerTableLayout.getHeight(), 0));
            list3.add(ObjectAnimator.ofFloat(answerTableLayout, "alpha", 0, 1));
            moveViewToPosition(list3, 200);

            ArrayList<Animator> list4 = new ArrayList<Animator>();
            answerExplanationLayout.setAlpha(0);
            list4.add(ObjectAnimator.ofFloat(answerExplanationLayout, "translationX", 0, 0));
            list4.add(ObjectAnimator.ofFloat(answerExplanationLayout, "translationY", -answerExplanationLayout.getHeight(), 0));
            list4.add(ObjectAnimator.ofFloat(answerExplanationLayout, "alpha", 0, 1));
            moveViewToPosition(list4, 200);
        }

        /**
         * Worked example: price strings "12.5", "40" and "160" at leverage 50 give valueProfitLoss
         * 40. A wrong answer then turns the total change into -40 and shows the negative text with
         * 40, while the table still lists all three prices.
         */
        @Override
        protected Void doInBackground(Void... arg0) {

            try {

                // Float.parseFloat throws on a non-numeric string. The catch below then leaves the
                // later fields unset for this answer.
                float profitAt1To1 = Float.parseFloat(activeQuestionObject.getPrice_1());
                float profitAt1To50 = Float.parseFloat(activeQuestionObject.getPrice_50());
                float profitAt1To200 = Float.parseFloat(activeQuestionObject.getPrice_200());
                explanation = activeQuestionObject.getExplanation(Application.APP_LANG);
                // The stake is the fixed $100, and onPostExecute warns when the stored score falls
                // below that same 100.
                bet = " $100";
                switch (leverage) {
                    case 1:
                        valueProfitLoss = profitAt1To1;
                        break;
                    case 50:
                        valueProfitLoss = profitAt1To50;
                        break;
                    case 200:
                        valueProfitLoss = profitAt1To200;
                        break;
                    default:
                        break;
                }
                updateValueProfitLoss = valueProfitLoss;
                answerChartTitle = activeQuestionObject.getChartTitle();
                this.profitAt1To1 = profitAt1To1;
                this.profitAt1To50 = profitAt1To50;
                this.profitAt1To200 = profitAt1To200;


                //check if answer is correct:
                if (answersResultArr[activeQuestionIndex] == 0) {
                    // A stored 0 means a wrong pick. The text shows the unsigned amount after a
                    // minus sign, and the sign of the amount applied to the score is flipped
                    // below.
                    profitLoss = getResources().getString(R.string.trend_predictor_profit_negative) + " - $" + MathematicUtlis.roundStr(valueProfitLoss);
                    answerTitl = getResources().getString(R.string.trend_predictor_title_answer_wrong);
                    // Only the value sent to updateMainProfitLoss is negated; valueProfitLoss
                    // stays positive for the texts.
                    updateValueProfitLoss *= -1;
                } else {
                    profitLoss = getResources().getString(R.string.trend_predictor_profit_positive) + " + $" + MathematicUtlis.roundStr(valueProfitLoss);
                    answerTitl = getResources().getString(R.string.trend_predictor_title_answer_correct);
                }

                // Chooses the leverage label and the button to highlight, since
                // resetAnswerViewFields unselected all three before this task ran.
                switch (leverage) {
                    case 1:
                        answerLevarage = leverage_1_1;
                        activeLeverageButton = btnChangeLeverage_1_1;
                        break;
                    case 50:
                        answerLevarage = leverage_1_50;
                        activeLeverageButton = btnChangeLeverage_1_50;
                        break;
                    case 200:
                        answerLevarage = leverage_1_200;
                        activeLeverageButton = btnChangeLeverage_1_200;
                        break;
                }

            } catch (Exception e1) {
                e1.printStackTrace();
            }
            return null;
        }

        /**
         * The total is updated first, then the texts, then the warnings, which read the stored
         * score, and then the chart. The seen state is saved last.
         */
        @Override
        protected void onPostExecute(Void result) {
            //update total profit loss field
            updateMainProfitLoss(updateValueProfitLoss);
            //fill elements with data
            explanationTextTxt.setText(explanation);
            yourLossTxt.setText(profitLoss);
            betTxt.setText(bet);
            yourLeverageTxt.setText(" " + answerLevarage);
            answerTitle.setText(answerTitl);
            answerChartTitleTxt.setText(answerChartTitle);
            // Highlights the leverage that priced this answer, after resetAnswerViewFields cleared
            // all three.
            activeLeverageButton.setBackgroundResource(R.drawable.btn_leverage_selected);
            answerProfitLoss_1_1.setText("$" + MathematicUtlis.roundStr(profitAt1To1));
            answerProfitLoss_1_50.setText("$" + MathematicUtlis.roundStr(profitAt1To50));
            answerProfitLoss_1_200.setText("$" + MathematicUtlis.roundStr(profitAt1To200));
            //update button text when last question
            if (activeQuestionIndex == QUESTIONS_COUNT - 1) {
                nextQuestionButton.setText(getResources().getString(R.string.trend_predictor_action_button_finish));
            }

            // Reads the stored score, not mainProfitLoss. For example, 0 shows out-of-money, 60
            // and negative values show not-enough-money, and 100 or more shows neither.
            float score = getScore();
            if (score == 0) {
                showMoneyProblemLayout = true;
                showOutOfMoney = true;
            } else if (score < 100.0f) {
                showMoneyProblemLayout = true;
                showNotEnoughMoney = true;
            }

            if (showMoneyProblemLayout) {
                answerOutOfMoneyTitle.setVisibility(View.VISIBLE);
                answerOutOfMoneyText.setVisibility(View.VISIBLE);
                answerOutOfMoneyImage.setVisibility(View.VISIBLE);

                if (activeQuestionIndex != QUESTIONS_COUNT - 1) {
                    // The flag is also cleared here so the out-of-money button answers at once; on
                    // the last question, the finish path runs instead.
                    backToStart = true;
                    animationInProcess = false;
                    nextQuestionButton.setText(R.string.trend_predictor_action_button_out_of_money);
                }

                if (showOutOfMoney) {
                    // The out-of-money case logs before the sound check, while the not-enough case
                    // logs only when sound is on.
                    Log.d("fhersouldplayer", "play: OUT OF MONEY SOUND");
                    if (isSoundOn()) {
                        soundPlayer.playShortResource(SoundPoolPlayer.out_of_money);
                    }
                    answerOutOfMoneyTitle.setText(R.string.trend_predictor_out_of_money_title);
                    answerOutOfMoneyText.setText(R.string.trend_predictor_out_of_money_description);
                    answerOutOfMoneyImage.setImageResource(R.drawable.out_of_moneyx);
                } else if (showNotEnoughMoney) {
                    if (isSoundOn()) { //sound control
                        Log.d("fhersouldplayer", "play: NOT ENOUGH MONEY SOUND");
                        soundPlayer.playShortResource(SoundPoolPlayer.notenoughmoney);
                    }
                    answerOutOfMoneyTitle.setText(R.string.trend_predictor_not_enough_money_title);
                    answerOutOfMoneyText.setText(R.string.trend_predictor_not_enough_money_description);
                    answerOutOfMoneyImage.setImageResource(R.drawable.not_enough_money);
                }

            }
            // The slide-in starts before the chart is added, so the chart appears inside a layout
            // that is already fading in.
            slideContentIn();

            // Builds the answer chart with true where showQuestion passes false, and gives it the
            // preferences and sound player the fragment uses.
            answerChartView = new MyChartView(context, answerChartLayout, activeQuestionObject,
                    TrendPredictorFragment.this, true, myPrefs, soundPlayer, TrendPredictorFragment.this);


            answerChartLayout.addView(answerChartView);

            // Each of these paints calls setStyle twice; the later STROKE call is the one in
            // effect.
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setDither(true);
            paint.setStyle(Paint.Style.FILL);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeWidth(3);
            paint.setColor(Color.parseColor("#6A707E"));

            Paint paintDashed = new Paint();
            paintDashed.setAntiAlias(true);
            paintDashed.setDither(true);
            paintDashed.setStyle(Paint.Style.FILL);
            paintDashed.setStyle(Paint.Style.STROKE);
            paintDashed.setStrokeJoin(Paint.Join.ROUND);
            paintDashed.setStrokeCap(Paint.Cap.ROUND);
            paintDashed.setStrokeWidth(3);
            paintDashed.setColor(Color.BLUE);

            Paint paintDashed1 = new Paint();
            paintDashed1.setAntiAlias(true);
            paintDashed1.setDither(true);
            paintDashed1.setStyle(Paint.Style.FILL);
            paintDashed1.setStyle(Paint.Style.STROKE);
            paintDashed1.setStrokeJoin(Paint.Join.ROUND);
            paintDashed1.setStrokeCap(Paint.Cap.ROUND);
            paintDashed1.setStrokeWidth(3);
            paintDashed1.setColor(Color.MAGENTA);

            Paint paintStopLine = new Paint();
            paintStopLine.setAntiAlias(true);
            paintStopLine.setDither(true);
            paintStopLine.setStyle(Paint.Style.FILL);
            paintStopLine.setStyle(Paint.Style.STROKE);
            paintStopLine.setStrokeJoin(Paint.Join.ROUND);
            paintStopLine.setStrokeCap(Paint.Cap.ROUND);
            paintStopLine.setStrokeWidth(3);
            paintStopLine.setColor(Color.RED);


            // Marks the question as seen (1) and stores 1 or 0 for the pick, in a separate
            // background task.
            new updateQuestionsState(activeQuestionObject.getId(), 1, answersResultArr[activeQuestionIndex]).execute();
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled(Void result) {
            super.onCancelled(result);
        }
    }

    /**
     * Score bands used by showResult to choose the image, title, description and button layout.
     */
    private enum ResultLevel {
        LVL_0_3, LVL_4_6, LVL_7_9, LVL_10
    }

    /**
     * Loads the question at one index and shows it. The background step copies the situation,
     * question, chart title and optional extra tip from the question object, and onPostExecute
     * fills the views, wires the tip button and slides the content in.
     */
    class showQuestion extends AsyncTask<Void, Void, Void> {

        private View view;
        private TrendPredictordb activeQuestionObject;
        //details fileds
        private String situation;
        private String question;
        private String chartTitle;
        private String extraTipText;
        private int questionNumber;
        private int questionIndex;

        private boolean extraTipBought = false;
        private boolean showExtraTip = false;

        /**
         * Marks QUESTION as the active screen and syncs activeQuestionIndex to the given index, so
         * callbacks that read the field see this question.
         */
        public showQuestion(int questionIndex, View view) {
            super();
            activeScreen = ActiveScreen.QUESTION;
            this.view = view;
            this.questionIndex = questionIndex;
            activeQuestionIndex = questionIndex;

            // Numbers count from 1, so index 0 is reported and shown as question 1.
            questionNumber = questionIndex + 1;
            application.setScreen(getActivity(), "Trend Predictor Question " + questionNumber);
            Log.d("fhero", "TrendPredictor show question with index: " + questionIndex);
        }

        /**
         * Reads the layout sizes at run time, so the slide distances follow the current size of
         * the header and chart.
         */
        private void slideContentIn() {
            mainLayoutHeight = view.getHeight();
            mainLayoutWidth = view.getWidth();

            // The header slides down from one own height above, while the question text and the
            // chart both start one chart height above.
            float headerViewHeight = trendPredictorSituationLayout.getHeight();

            float graphViewHeight = questionGraph.getHeight();

            //header
            ArrayList<Animator> list = new ArrayList<Animator>();
            trendPredictorSituationLayout.setAlpha(0);
            list.add(ObjectAnimator.ofFloat(trendPredictorSituationLayout, "translationX", 0, 0));
            list.add(ObjectAnimator.ofFloat(trendPredictorSituationLayout, "translationY", -headerViewHeight, 0));
            list.add(ObjectAnimator.ofFloat(trendPredictorSituationLayout, "alpha", 0, 1));
            moveViewToPosition(list, 0);
            //question
            ArrayList<Animator> list2 = new ArrayList<Animator>();
            trendPredictorQuestionQuestionTxt.setAlpha(0);
            list2.add(ObjectAnimator.ofFloat(trendPredictorQuestionQuestionTxt, "translationX", 0, 0));
            list2.add(ObjectAnimator.ofFloat(trendPredictorQuestionQuestionTxt, "translationY", -graphViewHeight, 0));
            list2.add(ObjectAnimator.ofFloat(trendPredictorQuestionQuestionTxt, "alpha", 0, 1));
            moveViewToPosition(list2, 200);
            //graph
            ArrayList<Animator> list3 = new ArrayList<Animator>();
            questionGraph.setAlpha(0);
            list3.add(ObjectAnimator.ofFloat(questionGraph, "translationX", 0, 0));
            list3.add(ObjectAnimator.ofFloat(questionGraph, "translationY", -graphViewHeight, 0));
            list3.add(ObjectAnimator.ofFloat(questionGraph, "alpha", 0, 1));
            moveViewToPosition(list3, 200);
            //question nr layout
            ArrayList<Animator> list4 = new ArrayList<Animator>();
            questionNrLayout.setAlpha(0);
            list4.add(ObjectAnimator.ofFloat(questionNrLayout, "translationX", 0, 0));
            // The footer starts a whole root-view height below its place, so it rises from
            // off-screen.
            list4.add(ObjectAnimator.ofFloat(questionNrLayout, "translationY", mainLayoutHeight, 0));
            list4.add(ObjectAnimator.ofFloat(questionNrLayout, "alpha", 0, 1));
            moveViewToPosition(list4, 200);

            // Builds the question chart with false where showAnswer passes true, and adds it after
            // the slide animations have been started.
            questionChartView = new MyChartView(context, questionGraph, activeQuestionObject,
                    TrendPredictorFragment.this, false, myPrefs, soundPlayer, TrendPredictorFragment.this);


            questionGraph.addView(questionChartView);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... arg0) {

            // execute() runs the tasks one after another, so the session's load10Questions has
            // finished before this reads the list. If the list is still null, it waits once for a
            // second, off the main thread. If the list is then null or empty it returns, and
            // activeQuestionObject stays unset.
            if (active10Questions == null) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (active10Questions == null || active10Questions.size() == 0) {
                Log.e("showQuestions", "Active questions == null or size == 0");
                return null;
            }
            // Reads by questionIndex, so the index must be within the size of the loaded list.
            activeQuestionObject = active10Questions.get(questionIndex);
            try {

                situation = activeQuestionObject.getSituation(Application.APP_LANG);
                question = activeQuestionObject.getQuestion(Application.APP_LANG);
                chartTitle = activeQuestionObject.getChartTitle();
                // The tip text is read only when the question's flag equals 1; otherwise the tip
                // layout is hidden in onPostExecute.
                if (activeQuestionObject.getHasExtraTip() == 1) {
                    showExtraTip = true;
                    extraTipText = activeQuestionObject.getExtraTip(Application.APP_LANG);
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            trendPredictorQuestionSituationTxt.setText(situation);
            trendPredictorQuestionQuestionTxt.setText(question);
            // Shows for example "4/10" for index 3.
            questionNrTxt.setText(questionNumber + "/" + QUESTIONS_COUNT);
            chartTitleTxt.setText(chartTitle);
            if (showExtraTip) {
                extraTipLayout.setVisibility(View.VISIBLE);
                // a tip bought on an earlier question changed the label; this one is not bought yet
                ((TextView) extraTipLayout.findViewById(R.id.extraTipText)).setText(R.string.game_tp_extra_tip);
                // extraTipBought is a field of this task, so a new question starts unbought. The
                // first tap asks to buy, and later taps show the tip.
                extraTipLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (!extraTipBought) {
                            showExtraTipWarningDialog();
                        } else {
                            showExtraTipDialog();
                        }
                    }
                });
            } else {
                extraTipLayout.setVisibility(View.GONE);
            }

            slideContentIn();
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled(Void result) {
            super.onCancelled(result);
        }

        /**
         * Asks before charging for the tip. Buying sets the bought flag, reports -50, relabels the
         * tip button and opens the tip. Cancel just closes the dialog.
         */
        private void showExtraTipWarningDialog() {
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(getString(R.string.trend_predictor_question_extra_tip_title));
                builder.setPositiveButton(getString(R.string.trend_predictor_question_extra_tip_button_buy), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        extraTipBought = true;
                        if (scoreListener != null) {
                            // The cost goes through onExtraTipPurchasedListener, not through
                            // mainProfitLoss, so the session total on the result screen does not
                            // include tips.
                            scoreListener.onExtraTipPurchasedListener("SCORE_SCORE", -50.0f);
                        }
                        TextView txt = (TextView) extraTipLayout.findViewById(R.id.extraTipText);
                        txt.setText(R.string.trend_predictor_question_extra_tip_button_title);
                        showExtraTipDialog();
                    }
                });
                builder.setNegativeButton(getString(R.string.trend_predictor_question_extra_tip_button_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Shows the tip text with a single close button. Any exception while building it is
         * printed and nothing is shown.
         */
        private void showExtraTipDialog() {
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getString(R.string.extra_tip_title));
                // Reads from the list at activeQuestionIndex, which the constructor synced to this
                // question.
                String message = active10Questions.get(activeQuestionIndex).getExtraTip(Application.APP_LANG);
                builder.setMessage(message);
                builder.setNegativeButton(getString(R.string.trend_predictor_button_extra_tip_unlocked), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Set by animateInIntroLayout and by the showQuestion, showAnswer and showResult constructors.
     * exitToMenuPressed uses it to pick the exit animation.
     */
    private enum ActiveScreen {
        INTRO, QUESTION, ANSWER, RESULT
    }

    /**
     * Plays the given animators together for 500 ms after the delay, setting the shared flag when
     * the set starts and clearing it when the set ends. Used for every slide-in.
     */
    private void moveViewToPosition(ArrayList<Animator> list, int startDelay) {
        AnimatorSet animation = new AnimatorSet();
        animation.setInterpolator(new AccelerateDecelerateInterpolator());

        animation.playTogether(list);
        animation.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator arg0) {
                animationInProcess = true;
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {

            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                animationInProcess = false;
            }

            @Override
            public void onAnimationCancel(Animator arg0) {

            }
        });
        // The interpolator is set a second time here; this later call is the one in effect.
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setStartDelay(startDelay);
        animation.setDuration(500).start();
    }

    /**
     * Shared by the intro fade-in and fade-out. With out false the end only clears the flag; with
     * out true it either hands off for detach or flips to the question and starts showQuestion.
     */
    private void animateIntroScreen(ArrayList<Animator> list, int startDelay, final boolean out, final boolean detachFragment) {
        AnimatorSet animation = new AnimatorSet();
        animation.playTogether(list);
        animation.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator arg0) {
                animationInProcess = true;
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {

            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                animationInProcess = false;
                if (out) {
                    if (detachFragment) {
                        Log.d("fhero", "TREND PREDICTOR FRAGMENT READY TO DEATACH");
                        mListener.onTrendFragmentReadyToDetach();
                    } else {
                        viewFlipper.showNext();
                        new showQuestion(activeQuestionIndex, view).execute();
                    }

                }
            }

            @Override
            public void onAnimationCancel(Animator arg0) {

            }
        });
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setStartDelay(startDelay);
        animation.setDuration(500).start();
    }

    /**
     * Lets the chart free its memory and drops the reference, so the next question builds a new
     * chart. It does nothing when no chart is held.
     */
    private void clearQuestionChartMemory() {
        if (questionChartView != null) {
            questionChartView.clearMemory();
            questionChartView = null;
        }
    }

    private void clearAnswerChartMemory() {
        if (answerChartView != null) {
            answerChartView.clearMemory();
            answerChartView = null;
        }
    }

    /**
     * Runs one set of the question slide-out. On the set marked last, it clears the question
     * chart, flips to the answer child and starts showAnswer for the current index, or asks the
     * host to detach.
     */
    private void moveQuestionOutOfScreen(ArrayList<Animator> list, int startDelay, final boolean last, final boolean detachFragment) {
        AnimatorSet animation = new AnimatorSet();
        animation.playTogether(list);
        animation.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator arg0) {
                animationInProcess = true;
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {

            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                animationInProcess = false;
                if (last) {
                    if (detachFragment) {
                        Log.d("fhero", "TREND PREDICTOR FRAGMENT READY TO DEATACH");
                        mListener.onTrendFragmentReadyToDetach();
                    } else {
                        clearQuestionChartMemory();
                        viewFlipper.showNext();
                        new showAnswer(activeQuestionIndex).execute();
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator arg0) {

            }
        });
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setStartDelay(startDelay);
        animation.setDuration(500).start();
    }

    /**
     * Runs one set of the result slide-out, and on the last one picks the next step by comparing
     * buttonPressed with string literals. The callers in this class pass TAG_PLAY_ANOTHER,
     * "SchoolFragment", "QuizFragment", or an empty string with detachFragment true.
     */
    private void moveResultOutOfScreen(ArrayList<Animator> list, int startDelay, final boolean last, final String buttonPressed, final boolean detachFragment) {
        AnimatorSet animation = new AnimatorSet();
        animation.playTogether(list);
        animation.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator arg0) {
                animationInProcess = true;
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {

            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                animationInProcess = false;
                if (last) {
                    if (detachFragment) {
                        Log.d("fhero", "TREND PREDICTOR FRAGMENT READY TO DEATACH");
                        mListener.onTrendFragmentReadyToDetach();
                    } else if (buttonPressed.equals("TAG_F_TOP_5_BROKERS")) {
                        if (mListener != null) {
                            mListener.onTpTop5BrokersBtnPressed();
                        }
                    } else if (buttonPressed.equals("SchoolFragment")) {
                        if (mListener != null) {
                            mListener.onTpGoToSchoolBtnPressed();
                        }
                    } else if (buttonPressed.equals("QuizFragment")) {
                        if (mListener != null) {
                            mListener.onTpPlayQuizBtnPressed();
                        }
                    } else if (buttonPressed.equals("TAG_F_CHOOSE_YOUR_BROKER")) {
                        if (mListener != null) {
                            mListener.onTpChooseYourBroker();
                        }
                    } else if (buttonPressed.equals("TAG_F_TOP_5_BROKERS")) {
                        if (mListener != null) {
                            mListener.onTpShowResults();
                        }
                    } else if (buttonPressed.equals(TAG_PLAY_ANOTHER)) {
                        playAnother();
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator arg0) {

            }
        });
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setStartDelay(startDelay);
        animation.setDuration(500).start();
    }

    /**
     * Attaches a listener with empty callbacks to the flipper's in-animation, then moves to the
     * next child.
     */
    private void viewFlipperNext(String fragment) {
        Animation in = viewFlipper.getInAnimation();
        in.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });
        viewFlipper.showNext();
    }

    /**
     * Unlike the other out helpers, only the set marked last clears the flag. The next button,
     * which set the flag itself, stays locked until all five sets are done.
     */
    private void moveAnswerOutOfScreen(ArrayList<Animator> list, int startDelay, final boolean last, final boolean detachFragment) {
        AnimatorSet animation = new AnimatorSet();
        animation.playTogether(list);
        animation.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator arg0) {
                animationInProcess = true;
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {

            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                Log.d("fhero", "Finish out animation");
                if (last) {
                    animationInProcess = false;
                    if (detachFragment) {
                        Log.d("fhero", "TREND PREDICTOR FRAGMENT READY TO DEATACH");
                        mListener.onTrendFragmentReadyToDetach();
                    } else {
                        // The answer chart is cleared before showNextQuestion flips back and
                        // builds the next question's chart.
                        clearAnswerChartMemory();
                        showNextQuestion(view);
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator arg0) {

            }
        });
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setStartDelay(startDelay);
        animation.setDuration(500).start();
    }

    /**
     * The stored score under "forexsupaheroscore", with 0 when nothing is stored. This class reads
     * it but does not write it.
     */
    private float getScore() {
        return myPrefs.getFloat("forexsupaheroscore", 0);
    }

    /**
     * These four setters switch whether the settings and home containers accept clicks, so the
     * host can block them, for example during its own transitions.
     */
    public void setSettingsButtonInactive() {
        settingsButtonContainer.setClickable(false);
    }

    public void setSettingsButtonActive() {
        settingsButtonContainer.setClickable(true);
    }

    public void setHomeButtonInactive() {
        homeButtonContainer.setClickable(false);
    }

    public void setHomeButtonActive() {
        homeButtonContainer.setClickable(true);
    }

    /**
     * Builds a dialog whose title ends with the chosen multiplier, for example "... 50". The flag
     * is committed after the try, so it is stored even when building or showing the dialog throws,
     * and the dialog is not offered again.
     */
    private void showLeverageDialog(final int leverage) {
        try {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.trend_predictor_leverage_popup_title) + " " + leverage);
            builder.setMessage(getString(R.string.trend_predictor_leverage_popup_description));
            builder.setNegativeButton(getString(R.string.trend_predictor_leverage_popup_button_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        SharedPreferences.Editor editor = myPrefs.edit();
        editor.putBoolean("forexsuplevershown", true);
        editor.commit();
    }

}
