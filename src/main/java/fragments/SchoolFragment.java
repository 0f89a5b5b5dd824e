/*
 * Drives a staged lesson screen inside a ViewFlipper: an intro that fades in, a topic list loaded
 * from the database, a stack of HTML pages shown in web views, and a result screen with two action
 * buttons. Each stage change is an animation whose end listener does the next step: it advances
 * the flipper, starts the next AsyncTask, or tells the host activity through OnSchoolTopicChosen
 * which screen to open or that the fragment can be detached. The shared flag animationInProgress
 * gates user actions, so taps are ignored while a transition runs. The field activeScreen records
 * the stage, which lets exitToMenuPressed run the matching exit animation. While a topic is read,
 * scrolling its last page to the bottom preloads the next unseen topic's pages behind it, so the
 * next-topic button can slide them in and drop the finished topic's views.
 */
package fragments;

import adapters.TopicPageViewPagerAdapter;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.viewpager.widget.ViewPager;

import database.MainDataSource;
import database.SchoolPageDataSource;
import database.SchoolTopicDataSource;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lv.nortenor.forexhero.Application;
import lv.nortenor.forexhero.R;

import misc.ObservableWebView;

import objects.SchoolTopic;
import objects.SchoolTopicPage;
import objects.SchoolTopicdb;

import utils.FileStorageUtil;

/**
 * Holds all stage state in instance fields that the nested AsyncTasks, animation listeners and
 * click handlers read and write directly; apart from the two doInBackground bodies that query or
 * update topics, that code runs on the UI thread.
 */
public class SchoolFragment extends BaseFragment {
    private TopicPageViewPagerAdapter mViewPagerAdapter;
    private FileStorageUtil fileStorageUtil;
    private ViewFlipper viewFlipper;
    private Button letsTryButton;
    private ListView schoolTopicListView;
    /**
     * Topics in display order. A topic's position here is the index used by the list rows, by
     * loadTopicPages and by setTopicSeen, and its in-memory seen flag is updated alongside the
     * database so later seen checks need no query.
     */
    private List<SchoolTopicdb> schoolTopicsList;
    private SharedPreferences myPrefs;
    private Context context;
    private ViewPager mViewPager;
    private String appDirectoryPath;
    /**
     * Index in schoolTopicsList of the topic whose pages were last built; reset to 0 when the back
     * button returns to the list.
     */
    private int currentTopicIndex;
    private RelativeLayout schoolWebViewLayout;
    /**
     * Position of the visible page within activePageViewArray. Forward taps increment it before
     * the slide starts, the back slide decrements it when it ends, and switching to a preloaded
     * topic resets it to 0 once the old topic's views are removed.
     */
    private int currentPageIndex;
    private Application application;
    private TextView chooseATopicTxt;
    private LinearLayout topicListContainer;
    private Button settingsButton;
    private Button settingsButtonContainer;
    private Button homeButton;
    private Button homeButtonContainer;
    /**
     * Row views of the topic list, indexed like schoolTopicsList and kept so the list can be
     * animated in and out; a slot stays null when its row was not inflated because the fragment
     * had no activity.
     */
    private View[] topicListItemViewArr;
    private RelativeLayout schoolIntroLayout;
    private RelativeLayout btnTrendPredictor;
    private RelativeLayout btnPlayQuiz;
    private TextView resultTitle;
    private TextView resultDescriptionText;
    private ImageView resultImage;

    /**
     * Argument keys shared by newInstance and onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Duration in milliseconds of the list, button and result-screen animations; the intro fades
     * and page slides use 500 ms instead.
     */
    private static final int ANIMATION_DURATION = 300;

    private String mParam1;
    private String mParam2;
    /**
     * Set while a transition runs so that taps on list rows, page buttons, the back button and
     * exit are ignored; the transition's end listener clears it.
     */
    private boolean animationInProgress = false;
    private int screenWidth;
    /**
     * Page views of the current topic followed by those of a preloaded next topic, in the order
     * they were added to schoolWebViewLayout, so the front of the list holds the topic being read
     * and a page's index in its topic equals its index here.
     */
    private List<View> activePageViewArray;

    /**
     * Stages of the screen; the current one decides which exit animation exitToMenuPressed runs.
     */
    private enum ActiveScreen {
        INTRO, TOPIC_LIST, PAGE, FINISH
    }
    private ActiveScreen activeScreen;
    /**
     * Host activity cast in onAttach and cleared in onDetach; most animation callbacks check it
     * for null because they can end after detach.
     */
    private OnSchoolTopicChosen mListener;
    /**
     * Root view of the fragment; its width is the slide distance for the page animations.
     */
    private View view;
    /**
     * Page count of the most recently built topic, written by each loadTopicPages run. After a
     * preload it holds the next topic's count, which the last-page button passes on so the
     * slide-in can tell how many leading views belong to the old topic.
     */
    private int nextTopicPageCount;
    private int currentTopicPageCount;


    public SchoolFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SchoolFragment.
     */
    public static SchoolFragment newInstance(String param1, String param2) {
        // Stores both strings in the arguments bundle, which the framework keeps across
        // recreation, and onCreate reads them back.
        SchoolFragment fragment = new SchoolFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment was built with the empty constructor instead of
        // newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_school, container, false);
        // The application object is used here only to report which screen is showing.
        application = (Application) getActivity().getApplication();

        fileStorageUtil = new FileStorageUtil(getContext());

        viewFlipper = (ViewFlipper) view.findViewById(R.id.viewFlipper);
        letsTryButton = (Button) view.findViewById(R.id.schoolSplashButton);
        schoolTopicListView = (ListView) view.findViewById(R.id.chooseATopicListView);
        // The data sources, preferences and tasks use the application context instead of the
        // activity.
        this.context = getActivity().getApplicationContext();
        this.myPrefs = context.getSharedPreferences("forexsupahero", Context.MODE_PRIVATE);
        this.activePageViewArray = new ArrayList<View>();
        this.chooseATopicTxt = (TextView) view.findViewById(R.id.choose_a_topic_title);
        this.topicListContainer = (LinearLayout) view.findViewById(R.id.topicListContainer);
        this.settingsButton = (Button) view.findViewById(R.id.settingsButton);
        this.settingsButtonContainer = (Button) view.findViewById(R.id.settingsButtonContainer);
        this.homeButton = (Button) view.findViewById(R.id.homeButton);
        this.homeButtonContainer = (Button) view.findViewById(R.id.homeButtonContainer);

        // These two handlers only forward to the host; the settings container's handler is
        // replaced while pages are shown and restored on leaving them.
        settingsButtonContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onSchoolSettingsButtonPressed();
            }
        });

        homeButtonContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onSchoolHomeButtonPressed();
            }
        });


        // Starts transparent so the fade-in at the end of this method begins from zero.
        this.schoolIntroLayout = (RelativeLayout) view.findViewById(R.id.schoolIntroLayout);
        schoolIntroLayout.setAlpha(0.0f);

        this.btnTrendPredictor = (RelativeLayout) view.findViewById(R.id.btnTrendPredictor);
        this.btnPlayQuiz = (RelativeLayout) view.findViewById(R.id.btnPlayQuiz);
        this.resultTitle = (TextView) view.findViewById(R.id.resultTitle);
        this.resultImage = (ImageView) view.findViewById(R.id.resultImage);
        this.resultDescriptionText = (TextView) view.findViewById(R.id.resultDescriptionText);

        // Both result buttons first run the exit animation; the button name travels with it, and
        // the host is asked to open that screen only when the final animation ends.
        btnTrendPredictor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateResultScreenOut("TrendPredictorFragment", false);
            }
        });
        btnPlayQuiz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateResultScreenOut("QuizFragment", false);
            }
        });

        schoolWebViewLayout = (RelativeLayout) view.findViewById(R.id.schoolWebViewLayout);
        appDirectoryPath = new FileStorageUtil(context).getAppDirectoryPath();

        // The flag is set before the fade starts, so a second tap during the 500 ms fade does
        // nothing; the fade's end listener clears it and advances the flipper.
        letsTryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!animationInProgress) {
                    animationInProgress = true;
                    application.setScreen(getActivity(), "School Start");
                    animateOutIntroLayout(false);

                }
            }
        });

        // The fade-in's end starts loadShoolTopics, so the topic list is loaded as soon as the
        // intro is visible, before the start button is tapped.
        animateInIntroLayout();
        this.screenWidth = view.getWidth();


        return view;
    }

    /**
     * Turns the settings button into a back button while topic pages are shown. A back tap on the
     * first page clears the page stack, returns the flipper to the list and reinstalls the
     * settings handler on the same container view. On a later page it unhides the previous page,
     * which lies under the current one, and slides the current page off to the right, the slide's
     * end decrementing currentPageIndex.
     */
    public void changeSettingsButtonToBackButton() {
        this.settingsButton.setBackgroundResource(R.drawable.back);
        settingsButtonContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!animationInProgress) {
                    if (currentPageIndex == 0) {

                        currentTopicIndex = 0;
                        // A new list is created rather than cleared; removeAllViews then drops
                        // every page view, including those of a preloaded next topic.
                        activePageViewArray = new ArrayList<View>();
                        schoolWebViewLayout.removeAllViews();
                        viewFlipper.showPrevious();
                        // Back at the list, a later exit runs the list's exit animation again.
                        activeScreen = ActiveScreen.TOPIC_LIST;
                        settingsButton.setBackgroundResource(R.drawable.settingss);

                        v.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mListener.onSchoolSettingsButtonPressed();

                            }
                        });
                    } else {
                        // Both the current and the previous page must exist in the list before the
                        // previous one is revealed and the current one slid away; otherwise the
                        // tap does nothing.
                        if (activePageViewArray != null && currentPageIndex - 1 >= 0 && currentPageIndex < activePageViewArray.size()) {
                            activePageViewArray.get(currentPageIndex - 1).setVisibility(View.VISIBLE);
                            slidePageOutOfScreen(activePageViewArray.get(currentPageIndex));
                        }

                    }
                }
            }
        });
    }

    /**
     * Exit path for the host: each stage runs its own out animation, and the final one calls
     * onSchoolFragmentReadyToDetach. From a page the flipper first steps back to the list, so the
     * list's exit animation is what the user sees. The call is ignored while another transition
     * runs.
     */
    public void exitToMenuPressed() {
        if (!animationInProgress) {
            if (activeScreen == ActiveScreen.INTRO) {
                animateOutIntroLayout(true);
            } else if (activeScreen == ActiveScreen.TOPIC_LIST) {
                detachTopicList();
            } else if (activeScreen == ActiveScreen.PAGE) {
                viewFlipper.showPrevious();
                detachTopicList();
            } else if (activeScreen == ActiveScreen.FINISH) {
                animateResultScreenOut("", true);
            }
        }
    }

    /**
     * Marks the intro stage and fades the intro in over 500 ms with no delay; when the fade ends,
     * the topic list starts loading.
     */
    private void animateInIntroLayout() {
        activeScreen = ActiveScreen.INTRO;
        ArrayList<Animator> animations = new ArrayList<Animator>();
        schoolIntroLayout.setAlpha(0.0f);
        animations.add(ObjectAnimator.ofFloat(schoolIntroLayout, "alpha", 0.0f, 1.0f));
        animateIntroScreen(animations, 0, false, false);
    }

    /**
     * Fades the intro out; with detachFragment the end notifies the host, otherwise the flipper
     * advances to its next child.
     */
    private void animateOutIntroLayout(boolean detachFragment) {
        ArrayList<Animator> animations = new ArrayList<Animator>();
        animations.add(ObjectAnimator.ofFloat(schoolIntroLayout, "alpha", 1.0f, 0.0f));
        animateIntroScreen(animations, 0, true, detachFragment);
    }

    /**
     * Shared runner for the intro fades, with a fixed 500 ms duration and animationDelay as the
     * start delay. Its end listener picks one of three outcomes: a detach notice, topic loading
     * after a fade in, or a flipper advance after a fade out.
     */
    private void animateIntroScreen(ArrayList<Animator> animations, int animationDelay, final boolean out, final boolean detachFragment) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animations);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                animationInProgress = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (detachFragment) {
                    animationInProgress = false;
                    Log.d("fhero", "SCHOOL FRAGMENT READY TO DEATACH");
                    mListener.onSchoolFragmentReadyToDetach();
                } else {
                    animationInProgress = false;
                    // After a fade in the topics start loading; after a fade out the flipper steps
                    // to its next child.
                    if (!out) {
                        new loadShoolTopics().execute();
                    } else {
                        viewFlipper.showNext();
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

        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.setStartDelay(animationDelay);
        set.setDuration(500).start();
    }

    // Container Activity must implement this interface
    public interface OnSchoolTopicChosen {
        /**
         * Callbacks the host receives: navigation requests from buttons, a notice each time a
         * topic becomes seen, and the signal that the exit animations are done and the fragment
         * may be removed.
         */
        public void onSchoolTopicChosen(int activeTopicIndex, List<SchoolTopic> pages);
        public void onSchoolQuizButtonPressed();
        public void onSchoolTrendPredictorButtonPressed();
        public void onSchoolTopicSeen();
        public void onSchoolFragmentReadyToDetach();
        public void onSchoolSettingsButtonPressed();
        public void onSchoolHomeButtonPressed();
        public void onSchoolTop5BrokersPressed();
    }

    /**
     * True only when the stored flag first200reached is set and the score read from MainDataSource
     * is at least 100. For example, a score of 99.5 keeps the result screen's trend-predictor
     * button hidden. The data source is opened and closed within each call.
     */
    private boolean ifTpButtonMustBeShown() {

        if (myPrefs.getBoolean("first200reached", false)) {
            MainDataSource datasource = new MainDataSource(context);
            datasource.open();
            double total_points = datasource.getScore();
            Log.d("mesli", "score: " + total_points);
            if (total_points >= 100) {
                datasource.close();
                return true;
            } else {
                datasource.close();

                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Loads every topic and its page count, then builds one list row per topic and animates the
     * rows in. The constructor runs on the creating thread, so the stage switch and the opening of
     * both data sources happen before the query. The query runs in doInBackground, and both
     * sources are closed in onPostExecute after it.
     */
    class loadShoolTopics extends AsyncTask<Void, Void, Void> {
        private SchoolTopicDataSource dataSource;
        private SchoolPageDataSource pagesDataSource;
        private SchoolTopicDataSource topicsDataSource;
        /**
         * Topic id to page count, filled in the background and read when the rows are labeled.
         */
        private Map<Integer, Integer> pagesCountMap;

        public loadShoolTopics() {
            activeScreen = ActiveScreen.TOPIC_LIST;
            pagesCountMap = new HashMap<Integer, Integer>();
            topicsDataSource = new SchoolTopicDataSource(context);
            topicsDataSource.open();
            pagesDataSource = new SchoolPageDataSource(context);
            pagesDataSource.open();

            application.setScreen(getActivity(), "School Topic List");

            Log.d("fhero", "Load SchoolTopics");

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                schoolTopicsList = topicsDataSource.getAllSchoolTopicObjects();
                // One count query per topic, keyed by topic id rather than by list position.
                for (SchoolTopicdb schoolTopic : schoolTopicsList) {
                    int topicPageCount = pagesDataSource.getTopicPageCount(schoolTopic.getId());
                    pagesCountMap.put(schoolTopic.getId(), topicPageCount);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            topicsDataSource.close();
            pagesDataSource.close();
            // With no topics, no rows are built and nothing is animated.
            if (schoolTopicsList.size() > 0) {
                // This ListView handler and the row handlers below open a topic by position in the
                // same way: they switch to the back button, set the flipper's slide-in animation
                // and start loadTopicPages as a first load.
                schoolTopicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                        if (!animationInProgress) {
                            Log.d("fhero", "ČAITA");
                            animationInProgress = true;
                            changeSettingsButtonToBackButton();
                            viewFlipper.setInAnimation(getActivity().getApplicationContext(), R.anim.slide_in_from_right);
                            new loadTopicPages(position, true).execute();
                        }
                    }
                });
                // itemNumber counts rows actually added, so the shown number is 1-based and
                // itemPosition is the row's index in topicListContainer; it equals i unless an
                // earlier row was skipped for lack of an activity.
                int itemNumber = 1;
                topicListItemViewArr = new View[schoolTopicsList.size()];
                for (int i = 0; i < schoolTopicsList.size(); i++) {
                    final SchoolTopicdb schoolTopic = schoolTopicsList.get(i);
                    // Rows are built only while the fragment is attached, since inflating from the
                    // activity and getString need it.
                    if (getActivity() != null) {
                        final int itemPosition = itemNumber - 1;
                        LayoutInflater inflater = LayoutInflater.from(getActivity());
                        View item = inflater.inflate(R.layout.choose_a_topic_list_item, null);
                        TextView numberTxt = (TextView) item.findViewById(R.id.chooseATopicItemNr);
                        TextView titleTxt = (TextView) item.findViewById(R.id.chooseATopicItemTitle);
                        TextView pageTxt = (TextView) item.findViewById(R.id.chooseATopicItemPage);
                        ImageView rewardImg = (ImageView) item.findViewById(R.id.chooseATopicItemReward);
                        int seen = schoolTopic.getSeen();

                        // The title is fetched in the app's current language. The page label is
                        // the count from pagesCountMap followed by a localized word, so 4 pages
                        // becomes "4 " plus the school_pages string.
                        titleTxt.setText(schoolTopic.getTitle(Application.APP_LANG));
                        pageTxt.setText(String.valueOf(pagesCountMap.get(schoolTopic.getId())) + " " + getString(R.string.school_pages));
                        // Seen topics show the reward icon; setTopicSeen sets the same icon later,
                        // when a topic is finished.
                        if (seen == 1) {
                            rewardImg.setImageResource(R.drawable.btn_leverage_selected);
                        }
                        numberTxt.setText("" + itemNumber);

                        item.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (!animationInProgress) {
                                    Log.d("fhero", "MAITA");
                                    animationInProgress = true;
                                    changeSettingsButtonToBackButton();
                                    viewFlipper.setInAnimation(getActivity().getApplicationContext(), R.anim.slide_in_from_right);
                                    new loadTopicPages(itemPosition, true).execute();
                                }

                            }
                        });
                        itemNumber++;
                        // Rows start transparent; animateTopicListIn fades them in.
                        item.setAlpha(0.0f);
                        topicListItemViewArr[i] = item;
                        topicListContainer.addView(item);
                    }


                }

                animateTopicListIn(topicListItemViewArr);
                Log.d("fhero", "loadShoolTopics DONE");
            } else {
                Log.d("fhero", "No schoo topicsfound");
            }


            super.onPostExecute(aVoid);

        }

        @Override
        protected void onCancelled(Void aVoid) {
            super.onCancelled(aVoid);
        }
    }

    /**
     * Builds the page views of one topic into schoolWebViewLayout. With firstTopicToLoad true it
     * is the topic the user chose, and the flipper moves to the pages. With false it is a preload
     * of the next topic, stacked behind the topic being read. All view and database work runs in
     * onPreExecute on the UI thread, and doInBackground returns at once.
     */
    class loadTopicPages extends AsyncTask<Void, Void, Void> {
        private SchoolTopicdb activeTopicObj;
        private int chosenTopicIndex;
        private SchoolPageDataSource pagesDataSource;
        private LayoutInflater inflater;
        /**
         * True when finishing this topic leads to the result screen instead of another topic; it
         * stays false when every topic was already seen, so reading then cycles through the
         * topics.
         */
        private boolean theLastTopic = false;
        /**
         * Set once the preload for the following topic has started, so later scroll events do not
         * start another.
         */
        private boolean nextTopicLoaded = false;
        private boolean firstTopicToLoad;
        /**
         * Whether this topic was already seen when it was opened. A topic not yet seen shows the
         * reward image on its last page and is marked seen in the list when finished.
         */
        private boolean seen;
        private boolean allTopicsAlreadySeen;

        /**
         * Picks the topic to build. If all topics are seen, the index is kept. Otherwise a first
         * load keeps the chosen topic, while a preload whose index is already seen skips to the
         * next unseen one. Example with seen flags [0,1,0,1] while reading topic 0: the preload
         * asks for index 1, which is seen, so getNextValidTopicIndex(1) returns 2.
         * isThisTheLastTopic(2, 0) then finds topics 1 and 3 seen, so topic 2 is the last topic.
         */
        public loadTopicPages(int chosenTopicIndex, boolean firstTopicToLoad) {
            ActiveScreen previousScreen = activeScreen;
            activeScreen = ActiveScreen.PAGE;
            schoolWebViewLayout.setClickable(true);
            Log.d("sjshwb", "firstTopicToLoad: " + firstTopicToLoad);
            Log.d("fhero", "chosenTopicIndex: " + chosenTopicIndex);
            this.firstTopicToLoad = firstTopicToLoad;
            this.inflater = LayoutInflater.from(context);
            pagesDataSource = new SchoolPageDataSource(context);
            pagesDataSource.open();
            allTopicsAlreadySeen = isAllTopicsAlreadySeen();
            // An index equal to the list size comes from a preload after the last topic and wraps
            // to the first.
            if (chosenTopicIndex == schoolTopicsList.size()) {
                chosenTopicIndex = 0;
            }
            if (allTopicsAlreadySeen) {
                this.chosenTopicIndex = chosenTopicIndex;
                seen = true;
            } else {
                Log.d("fhero", "isThisTopicSeen(chosenTopicIndex): " + isThisTopicSeen(chosenTopicIndex));
                if (isThisTopicSeen(chosenTopicIndex)) {
                    if (firstTopicToLoad) {
                        this.chosenTopicIndex = chosenTopicIndex;
                        seen = true;
                    } else {
                        this.chosenTopicIndex = getNextValidTopicIndex(chosenTopicIndex);
                        seen = false;
                        Log.d("fhero", "getNextValidTopicIndex: " + chosenTopicIndex);
                    }
                } else {
                    this.chosenTopicIndex = chosenTopicIndex;
                    seen = false;
                }
                // theLastTopic is true when every topic other than the chosen one is already seen,
                // so finishing this topic leads to the result screen. A preload runs before the
                // topic being read (currentTopicIndex) is marked seen, so that one counts as seen.
                theLastTopic = isThisTheLastTopic(this.chosenTopicIndex, firstTopicToLoad ? this.chosenTopicIndex : currentTopicIndex);
            }
            Log.d("sjshwb", "seen: " + seen);
            // Set after any redirect, this topic object decides which pages setUpNewTopicPageViews
            // queries.
            activeTopicObj = schoolTopicsList.get(this.chosenTopicIndex);
            Log.d("fhero", "SCHOOL Load School Topic nr: " + this.chosenTopicIndex + " pages");
        }

        /**
         * Notifies the host. Then, if a list row exists at that index, it swaps the row's reward
         * icon and sets the topic's in-memory seen flag; with no row there, the in-memory flag
         * stays unchanged. The database update is done separately by updateTopicState.
         */
        public void setTopicSeen(int chosenTopicIndex) {
            if (mListener != null) {
                mListener.onSchoolTopicSeen();
            }
            if (topicListContainer.getChildAt(chosenTopicIndex) != null) {
                View listItem = topicListContainer.getChildAt(chosenTopicIndex);
                ImageView rewardImg = (ImageView) listItem.findViewById(R.id.chooseATopicItemReward);
                rewardImg.setImageResource(R.drawable.btn_leverage_selected);
                topicListContainer.invalidate();
                schoolTopicsList.get(chosenTopicIndex).setSeen(1);
            }
        }

        /**
         * True only when no topic has a seen value of 0; an empty list counts as all seen.
         */
        private boolean isAllTopicsAlreadySeen() {
            for (SchoolTopicdb schoolTopic : schoolTopicsList) {
                if (schoolTopic.getSeen() == 0) {
                    return false;
                }
            }

            return true;
        }

        /**
         * Example: seen flags [1,0,0] with a first load of topic 1 pass 1 for both arguments, so
         * only topics 0 and 2 are checked; topic 2 is unseen, so the result is false.
         */
        private boolean isThisTheLastTopic(int indexToIgnore, int topicBeingRead) {
            for (int i = 0; i < schoolTopicsList.size(); i++) {
                if (i != indexToIgnore && i != topicBeingRead) {
                    if (schoolTopicsList.get(i).getSeen() == 0) {
                        return false;
                    }
                }
            }
            return true;
        }

        /**
         * Any nonzero seen value counts as seen.
         */
        private boolean isThisTopicSeen(int indexToSearchFor) {
            int seen = schoolTopicsList.get(indexToSearchFor).getSeen();
            if (seen == 0) {
                return false;
            } else {
                return true;
            }
        }

        /**
         * Returns the first unseen topic after the given index, wrapping to the start and never
         * returning the given index itself unless it falls back to 0; it also returns 0 when no
         * other topic is unseen. The offsets i + 1 and currentTopicIndex + i + 1 turn sublist
         * positions back into list indices. Example with seen flags [1,0,1,1,0] and index 2: the
         * search after 2 finds position 1 of the sublist and returns 2 + 1 + 1 = 4.
         */
        private int getNextValidTopicIndex(int currentTopicIndex) {
            if (currentTopicIndex == schoolTopicsList.size() - 1) {
                List<SchoolTopicdb> sublist = schoolTopicsList.subList(0, schoolTopicsList.size() - 1);
                for (int i = 0; i < sublist.size(); i++) {
                    SchoolTopicdb schoolTopic = sublist.get(i);
                    if (schoolTopic.getSeen() == 0) {
                        return i;
                    }
                }
                return 0;
            } else if (currentTopicIndex == 0) {
                List<SchoolTopicdb> sublist = schoolTopicsList.subList(1, schoolTopicsList.size());
                for (int i = 0; i < sublist.size(); i++) {
                    SchoolTopicdb schoolTopic = sublist.get(i);
                    if (schoolTopic.getSeen() == 0) {
                        return i + 1;
                    }
                }
                return 0;

            } else {
                List<SchoolTopicdb> sublist1 = schoolTopicsList.subList(currentTopicIndex + 1, schoolTopicsList.size());
                for (int i = 0; i < sublist1.size(); i++) {
                    SchoolTopicdb schoolTopic = sublist1.get(i);
                    if (schoolTopic.getSeen() == 0) {
                        return currentTopicIndex + i + 1;
                    }
                }
                List<SchoolTopicdb> sublist2 = schoolTopicsList.subList(0, currentTopicIndex);
                for (int i = 0; i < sublist2.size(); i++) {
                    SchoolTopicdb schoolTopic = sublist2.get(i);
                    if (schoolTopic.getSeen() == 0) {
                        return i;
                    }
                }
            }
            return 0;
        }

        /**
         * Makes a page's next button clickable at once, pins it to the bottom of its parent at the
         * purple_button_height dimension, and fades it in over 300 ms; visibility is set when the
         * fade starts.
         */
        private void showButton(final RelativeLayout button) {
                button.setClickable(true);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        (int) getResources().getDimension(R.dimen.purple_button_height)
                );
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                button.setLayoutParams(params);
                ArrayList<Animator> animations = new ArrayList<Animator>();
                animations.add(ObjectAnimator.ofFloat(button, "alpha", 0.0f, 1.0f));
                AnimatorSet set = new AnimatorSet();
                set.playTogether(animations);
                set.setInterpolator(new AccelerateDecelerateInterpolator());
                set.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        button.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });

                set.setDuration(ANIMATION_DURATION).start();

        }

        /**
         * Makes the button unclickable at once and sets it GONE when the 300 ms fade ends, so a
         * hidden button takes no taps even mid-fade.
         */
        private void hideButton(final View button) {
            button.setClickable(false);

            ArrayList<Animator> animations = new ArrayList<Animator>();
            animations.add(ObjectAnimator.ofFloat(button, "alpha", 1.0f, 0.0f));
            AnimatorSet set = new AnimatorSet();
            set.playTogether(animations);
            set.setInterpolator(new AccelerateDecelerateInterpolator());
            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    button.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            set.setDuration(ANIMATION_DURATION).start();

        }

        /**
         * Page HTML is loaded from a local file, so file access is on, and JavaScript must be
         * enabled for the margin script run from MyWebViewClient.onPageFinished. Caching is off,
         * zoom works by gesture without on-screen controls, and the web view gets a hardware layer
         * only when the activity window is hardware accelerated.
         */
        private void setUpWebViewSettings(WebView webview) {
            webview.getSettings().setAllowFileAccess(true);
            webview.getSettings().setPluginState(WebSettings.PluginState.ON);
            webview.getSettings().setJavaScriptEnabled(true);
            webview.getSettings().setDomStorageEnabled(true);
            webview.getSettings().setSupportZoom(true);
            webview.getSettings().setBuiltInZoomControls(false);
            webview.getSettings().setLoadsImagesAutomatically(true);
            webview.getSettings().setRenderPriority
                    (WebSettings.RenderPriority.HIGH);
            webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            // enable hardware acceleration when the window uses it
            if (getActivity() != null && getActivity().getWindow() != null && getActivity().getWindow().getDecorView() != null && getActivity().getWindow().getDecorView().isHardwareAccelerated()) {
                webview.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }
            webview.setWebViewClient(new MyWebViewClient());
        }

        /**
         * Slides in the view at currentPageIndex, which the caller has already advanced to the
         * preloaded topic's first page, and passes the new topic's page count so the old topic's
         * views can be dropped after the slide.
         */
        private void showNextTopic(int currentTopicPageCount) {
            View currentPageView = activePageViewArray.get(currentPageIndex);
            Log.d("childreni", "movePageSlideInScreen currentPageIndex: " + currentPageIndex
                    + " view: " + currentPageView);
            movePageSlideInScreen(currentPageView, true, currentTopicPageCount);
        }

        /**
         * Queries the topic's pages and builds one inflated view per page, each with a web view, a
         * next button and a reward image. It adds them to schoolWebViewLayout and
         * activePageViewArray, then moves every view except the visible page off screen.
         */
        private void setUpNewTopicPageViews() {
            int topicId = activeTopicObj.getId();
            List<SchoolTopicPage> schoolTopicPageList = pagesDataSource.getAllSchoolPagesByTopicId(topicId);
            // A preload also sets this, so it names the preloaded topic from the moment that topic
            // is built, before the user reaches it.
            currentTopicIndex = chosenTopicIndex;
            if (firstTopicToLoad) {
                currentPageIndex = 0;
            }
            Log.d("fhero", "Page list size: " + schoolTopicPageList.size());
            int currentTopicPageCount = 0;
            for (int i = 0; i < schoolTopicPageList.size(); i++) {
                SchoolTopicPage schoolTopicPage = schoolTopicPageList.get(i);


                // Set inside the loop, so a topic with no pages leaves both counts unchanged: the
                // local stays 0 and nextTopicPageCount keeps the previous topic's value.
                currentTopicPageCount = schoolTopicPageList.size();
                nextTopicPageCount = currentTopicPageCount;
                // The path depends only on page id and Application.APP_LANG; page 12 in a language
                // code en becomes /school_html/page_12_en.html before being resolved against the
                // archive directory.
                String fileName = "/school_html/page_" + schoolTopicPage.getId() + "_" + Application.APP_LANG + ".html";

                fileName = fileStorageUtil.getFileFromArchiveDirectory(fileName).getPath();

                Log.d("FileNameSchool", fileName);
                View v = inflater.inflate(R.layout.school_topic_page_view, null);
                final RelativeLayout nextPageBtn = (RelativeLayout) v.findViewById(R.id.schoolTopicPageNextButton);
                Button nextPageInnerBtn = (Button) v.findViewById(R.id.schoolTopicPageNextInnerButton);
                ImageView rewardImage = (ImageView) v.findViewById(R.id.topicRewardImageView);
                nextPageInnerBtn.setText(getString(R.string.school_button_next_page));
                // The topic's last page gets the next-topic label, plus the reward image if the
                // topic had not been seen.
                if (i == currentTopicPageCount - 1) {
                    if (!seen) {
                        rewardImage.setVisibility(View.VISIBLE);
                    }
                    nextPageInnerBtn.setText(getString(R.string.school_button_next_topic));
                }
                // Effectively final copies that the click and scroll handlers below capture.
                final int mcurrentPageIndex = i;
                final int mcurrentTopicPageCount = currentTopicPageCount;
                nextPageBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!animationInProgress) {
                            animationInProgress = true;

                            // If another topic follows, the last page marks this topic seen and
                            // slides in the preloaded topic, while other pages slide in the next
                            // page. On the final topic's last page it marks the topic seen and
                            // switches to the result screen.
                            if (!theLastTopic || mcurrentPageIndex != mcurrentTopicPageCount - 1) {
                                // This branch also covers the last page of a topic whose
                                // chosenTopicIndex was advanced by the preload.
                                if (mcurrentPageIndex == mcurrentTopicPageCount - 1) {
                                    new updateTopicState(topicId, 1).execute();
                                    if (!seen) {
                                        // chosenTopicIndex was incremented when the scroll handler
                                        // started the preload, which always happens before this
                                        // button can be shown on a last page, so subtracting 1
                                        // gives this topic's own index.
                                        setTopicSeen(chosenTopicIndex - 1);
                                    }
                                    // Incremented before the slide so it points at the first
                                    // preloaded view, which follows this topic's last page in
                                    // activePageViewArray; a 3-page topic moves from index 2 to 3.
                                    currentPageIndex++;
                                    showNextTopic(nextTopicPageCount);
                                } else {
                                    currentPageIndex++;
                                    // The next page of the same topic sits at the next index
                                    // because the current topic's pages lead the list.
                                    movePageSlideInScreen(activePageViewArray.get(mcurrentPageIndex + 1), false, 0);
                                }
                            } else {
                                new updateTopicState(topicId, 1).execute();
                                if (!seen) {
                                    setTopicSeen(chosenTopicIndex);
                                }

                                // The trend-predictor button is made visible, then hidden again
                                // unless ifTpButtonMustBeShown allows it.
                                btnTrendPredictor.setVisibility(View.VISIBLE);

                                if (!ifTpButtonMustBeShown()) {
                                    btnTrendPredictor.setVisibility(View.GONE);
                                }

                                activeScreen = ActiveScreen.FINISH;
                                // Leaving the pages restores the settings icon and the handler
                                // that changeSettingsButtonToBackButton replaced.
                                settingsButton.setBackgroundResource(R.drawable.settingss);

                                settingsButtonContainer.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        mListener.onSchoolSettingsButtonPressed();
                                    }
                                });
                                // The flipper moves from the pages to the result screen, whose
                                // elements then drop in one after another.
                                viewFlipper.showNext();
                                animateResultScreenIn();
                            }
                        }
                    }
                });
                // Each page's button starts hidden and unclickable; it appears only when the page
                // is scrolled near its end.
                hideButton(nextPageBtn);
                ObservableWebView webView = (ObservableWebView) v.findViewById(R.id.webView);
                webView.getSettings().setAllowFileAccess(true);
                // Shows the next button near the bottom of the page and hides it on scrolling back
                // up. The threshold is the scaled content height minus the view height minus 50
                // px: content 2000 at scale 1.5 in a 1200 px view gives 3000 - 1200 - 50 = 1750.
                // Scrolling down to y 1750 or more shows the button. On a topic's last page it
                // also starts the next topic's preload or, on the final topic, relabels the button
                // to finish.
                webView.setOnScrollChangedCallback(new ObservableWebView.OnScrollChangedCallback() {
                    private long lastYPos = 0;

                    @Override
                    public void onScroll(int x, int y) {
                        int scrollOffset = 50;
                        int heightDiff = 100;
                        int scrollThreshold = (int)Math.floor(webView.getContentHeight() * webView.getScale()) - webView.getHeight() - scrollOffset;
                        if (y >= scrollThreshold && y >= lastYPos) {
                            if (!theLastTopic) {
                                if (!nextTopicLoaded) {
                                    if (mcurrentPageIndex == mcurrentTopicPageCount - 1) {
                                        // The increment stays on this task so the finish tap can
                                        // recover its own index as chosenTopicIndex - 1, even if
                                        // the new task redirects to another unseen topic.
                                        chosenTopicIndex++;
                                        Log.d("childreni", "LOAD NEXT TOPIC WITH INDEX: " + chosenTopicIndex);
                                        nextTopicLoaded = true;
                                        new loadTopicPages(chosenTopicIndex, false).execute();
                                    }
                                }
                            } else if (mcurrentPageIndex == mcurrentTopicPageCount - 1) {
                                nextPageInnerBtn.setText(getString(R.string.trend_predictor_action_button_finish));
                            }
                            showButton(nextPageBtn);

                        } else {
                            // Hides when moving up while at or above 100 px below the threshold,
                            // that is y 1650 or more in the example above; farther up the button
                            // keeps its state.
                            if (y >= scrollThreshold-heightDiff && y < lastYPos) {
                                hideButton(nextPageBtn);
                            }

                        }
                        // lastYPos records positions only up to 50 px past the threshold, so a
                        // scroll beyond that is not taken as the previous position.
                        if (y <= (scrollThreshold + scrollOffset)) {
                            lastYPos = y;
                        }
                    }
                });
                setUpWebViewSettings(webView);
                // Each page loads its local HTML file by file URL.
                webView.loadUrl("file://" + fileName);
                webView.setClickable(true);
                Log.d("childreni", "filename: " + fileName);
                Log.d("childreni", "ADD view v " + v);
                // Views added later sit above earlier ones in this layout, which is why a page
                // sliding in from the right covers the page before it.
                schoolWebViewLayout.addView(v);
                activePageViewArray.add(v);
            }
            // A first load keeps its first page in place and moves the rest off screen. A preload
            // moves all of its own pages, the last currentTopicPageCount entries, off screen so
            // the page being read stays visible; a 3-page topic followed by a 4-page preload moves
            // entries 3 to 6.
            if (firstTopicToLoad) {
                movePageSlideOutOfScreen(activePageViewArray, firstTopicToLoad);
            } else {
                movePageSlideOutOfScreen(activePageViewArray.subList(activePageViewArray.size() - currentTopicPageCount, activePageViewArray.size()), firstTopicToLoad);
            }


        }

        @Override
        protected void onPreExecute() {
            // All building happens here on the UI thread, before the background step.
            setUpNewTopicPageViews();
            super.onPreExecute();


        }

        @Override
        protected Void doInBackground(Void... voids) {

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            super.onPostExecute(aVoid);

            // Only a first load changes the flipper. Its listener clears animationInProgress when
            // the slide-in ends and then removes itself, so later flips are not affected.
            if (firstTopicToLoad) {
                Log.d("childreni", "IF FIRST TOPIC SHOW NEXT TOPIC");
                viewFlipper.getInAnimation().setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        animationInProgress = false;
                        viewFlipper.getInAnimation().setAnimationListener(null);

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                viewFlipper.showNext();
            }
            // The page source opened in the constructor is closed only after onPreExecute has
            // built the pages.
            pagesDataSource.close();


        }

        @Override
        protected void onCancelled(Void aVoid) {
            super.onCancelled(aVoid);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails at once with a ClassCastException if the host does not implement the callback
            // interface, since navigation goes through it.
            mListener = (OnSchoolTopicChosen) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnSchoolTopicChosen");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Drops the title in from its own height above, then the rows from 200 px above, bottom row
     * first. Row delays are 150, 225, 300 ms and so on, rising by 75 ms per row. Every set runs
     * with forceAnimation, so none sets animationInProgress at its start, and only the bottom
     * row's set clears it when it ends.
     */
    public void animateTopicListIn(View[] topicViews) {
        ArrayList<Animator> anims = new ArrayList<Animator>();
        int totalDelay = 150;

        ArrayList<Animator> titleAnimations = new ArrayList<Animator>();
        titleAnimations.add(ObjectAnimator.ofFloat(chooseATopicTxt, "translationX", 0.0f, 0.0f));
        titleAnimations.add(ObjectAnimator.ofFloat(chooseATopicTxt, "translationY", -chooseATopicTxt.getHeight(), 0.0f));
        titleAnimations.add(ObjectAnimator.ofFloat(chooseATopicTxt, "alpha", 0.0f, 1.0f));
        moveButtonInScreen(titleAnimations, "", 150, false, false, true);

        if (topicViews == null) return;
        int animationDelay = 0;
        int delayStep = 2;
        for (int i = topicViews.length - 1; i >= 0; i--) {
            View v = topicViews[i];
            if (v != null) {
                ArrayList<Animator> animations = new ArrayList<Animator>();
                animations.add(ObjectAnimator.ofFloat(v, "translationX", 0.0f, 0.0f));
                animations.add(ObjectAnimator.ofFloat(v, "translationY", -200.0f, 0.0f));
                animations.add(ObjectAnimator.ofFloat(v, "alpha", 0.0f, 1.0f));
                animationDelay = totalDelay * delayStep / 2;
                boolean lastAnimation = i == topicViews.length - 1;
                moveButtonInScreen(animations, "", animationDelay, lastAnimation, false, true);
                delayStep++;
            }
        }
    }

    /**
     * Mirrors animateTopicListIn: rows rise 200 px and fade, bottom row first, each 100 ms after
     * the one below; with 4 rows the delays are 100, 200, 300 and 400 ms. The title leaves with
     * the top row's delay, and only its set clears animationInProgress and tells the host the
     * fragment can be detached.
     */
    private void detachTopicList() {
        ArrayList<Animator> anims = new ArrayList<Animator>();
        int totalDelay = 100;
        int animationDelay = 0;
        if (topicListItemViewArr == null) return;
        for (int i = topicListItemViewArr.length - 1; i >= 0; i--) {
            View v = topicListItemViewArr[i];
            ArrayList<Animator> animations = new ArrayList<Animator>();
            animations.add(ObjectAnimator.ofFloat(v, "translationX", 0.0f, 0.0f));
            animations.add(ObjectAnimator.ofFloat(v, "translationY", 0.0f, -200.0f));
            animations.add(ObjectAnimator.ofFloat(v, "alpha", 1.0f, 0.0f));


            animationDelay = totalDelay * (topicListItemViewArr.length - i );
            moveTopicListOut(animations, animationDelay,false, false);
            if (i == 0) {
                ArrayList<Animator> titleAnimations = new ArrayList<Animator>();
                titleAnimations.add(ObjectAnimator.ofFloat(chooseATopicTxt, "translationX", 0.0f, 0.0f));
                titleAnimations.add(ObjectAnimator.ofFloat(chooseATopicTxt, "translationY", 0.0f, -chooseATopicTxt.getHeight()));
                titleAnimations.add(ObjectAnimator.ofFloat(chooseATopicTxt, "alpha", 1.0f, 0.0f));
                moveTopicListOut(titleAnimations, animationDelay,true, true);
            }
        }

    }

    /**
     * Resets the result elements to transparent, then drops them in 150 ms apart: title at 150,
     * image 300, description 450, trend-predictor button 600 and quiz button 750 ms. Each set
     * lasts 300 ms and marks animationInProgress when it starts; the quiz button's set ends last,
     * at 1050 ms, and clears it.
     */
    public void animateResultScreenIn() {
        ArrayList<Animator> anims = new ArrayList<Animator>();
        btnTrendPredictor.setAlpha(0.0f);
        btnPlayQuiz.setAlpha(0.0f);

        resultTitle.setAlpha(0.0f);
        resultImage.setAlpha(0.0f);
        resultDescriptionText.setAlpha(0.0f);

        ArrayList<Animator> titleAnimations = new ArrayList<Animator>();
        titleAnimations.add(ObjectAnimator.ofFloat(resultTitle, "translationX", 0.0f, 0.0f));
        titleAnimations.add(ObjectAnimator.ofFloat(resultTitle, "translationY", -resultTitle.getHeight(), 0.0f));
        titleAnimations.add(ObjectAnimator.ofFloat(resultTitle, "alpha", 0.0f, 1.0f));
        moveButtonInScreen(titleAnimations, "", 150, false, false, false);

        ArrayList<Animator> imageAnimations = new ArrayList<Animator>();
        imageAnimations.add(ObjectAnimator.ofFloat(resultImage, "translationX", 0.0f, 0.0f));
        imageAnimations.add(ObjectAnimator.ofFloat(resultImage, "translationY", -resultImage.getHeight(), 0.0f));
        imageAnimations.add(ObjectAnimator.ofFloat(resultImage, "alpha", 0.0f, 1.0f));
        moveButtonInScreen(imageAnimations, "", 300, false, false, false);

        ArrayList<Animator> descAnimations = new ArrayList<Animator>();
        descAnimations.add(ObjectAnimator.ofFloat(resultDescriptionText, "translationX", 0.0f, 0.0f));
        descAnimations.add(ObjectAnimator.ofFloat(resultDescriptionText, "translationY", -resultDescriptionText.getHeight(), 0.0f));
        descAnimations.add(ObjectAnimator.ofFloat(resultDescriptionText, "alpha", 0.0f, 1.0f));
        moveButtonInScreen(descAnimations, "", 450, false, false, false);

        ArrayList<Animator> btnTp = new ArrayList<Animator>();
        btnTp.add(ObjectAnimator.ofFloat(btnTrendPredictor, "translationX", 0.0f, 0.0f));
        btnTp.add(ObjectAnimator.ofFloat(btnTrendPredictor, "translationY", -btnTrendPredictor.getHeight(), 0.0f));
        btnTp.add(ObjectAnimator.ofFloat(btnTrendPredictor, "alpha", 0.0f, 1.0f));
        moveButtonInScreen(btnTp, "", 600, false, false, false);

        ArrayList<Animator> btnQuiz = new ArrayList<Animator>();
        btnQuiz.add(ObjectAnimator.ofFloat(btnPlayQuiz, "translationX", 0.0f, 0.0f));
        btnQuiz.add(ObjectAnimator.ofFloat(btnPlayQuiz, "translationY", -btnPlayQuiz.getHeight(), 0.0f));
        btnQuiz.add(ObjectAnimator.ofFloat(btnPlayQuiz, "alpha", 0.0f, 1.0f));
        moveButtonInScreen(btnQuiz, "", 750, true, false, false);

    }

    /**
     * Lifts each result element by its own height and fades it, with the same delays as on entry:
     * title 150, image 300, description 450, trend-predictor 600, quiz 750 ms. The title's set is
     * the one flagged last. When it ends at 450 ms, it clears animationInProgress and then either
     * notifies the host of detach or opens the screen named by buttonName. An empty name with
     * detachFragment false does nothing more.
     */
    public void animateResultScreenOut(String buttonName, boolean detachFragment) {
        ArrayList<Animator> anims = new ArrayList<Animator>();

        ArrayList<Animator> btnQuiz = new ArrayList<Animator>();
        btnQuiz.add(ObjectAnimator.ofFloat(btnPlayQuiz, "translationX", 0.0f, 0.0f));
        btnQuiz.add(ObjectAnimator.ofFloat(btnPlayQuiz, "translationY", 0.0f, -btnPlayQuiz.getHeight()));
        btnQuiz.add(ObjectAnimator.ofFloat(btnPlayQuiz, "alpha", 1.0f, 0.0f));
        moveButtonInScreen(btnQuiz, "", 750, false, false, false);

        ArrayList<Animator> btnTp = new ArrayList<Animator>();
        btnTp.add(ObjectAnimator.ofFloat(btnTrendPredictor, "translationX", 0.0f, 0.0f));
        btnTp.add(ObjectAnimator.ofFloat(btnTrendPredictor, "translationY", 0.0f, -btnTrendPredictor.getHeight()));
        btnTp.add(ObjectAnimator.ofFloat(btnTrendPredictor, "alpha", 1.0f, 0.0f));
        moveButtonInScreen(btnTp, "", 600, false, false, false);

        ArrayList<Animator> descAnimations = new ArrayList<Animator>();
        descAnimations.add(ObjectAnimator.ofFloat(resultDescriptionText, "translationX", 0.0f, 0.0f));
        descAnimations.add(ObjectAnimator.ofFloat(resultDescriptionText, "translationY", 0.0f, -resultDescriptionText.getHeight()));
        descAnimations.add(ObjectAnimator.ofFloat(resultDescriptionText, "alpha", 1.0f, 0.0f));
        moveButtonInScreen(descAnimations, "", 450, false, false, false);

        ArrayList<Animator> imageAnimations = new ArrayList<Animator>();
        imageAnimations.add(ObjectAnimator.ofFloat(resultImage, "translationX", 0.0f, 0.0f));
        imageAnimations.add(ObjectAnimator.ofFloat(resultImage, "translationY", 0.0f, -resultImage.getHeight()));
        imageAnimations.add(ObjectAnimator.ofFloat(resultImage, "alpha", 1.0f, 0.0f));
        moveButtonInScreen(imageAnimations, "", 300, false, false, false);

        ArrayList<Animator> titleAnimations = new ArrayList<Animator>();
        titleAnimations.add(ObjectAnimator.ofFloat(resultTitle, "translationX", 0.0f, 0.0f));
        titleAnimations.add(ObjectAnimator.ofFloat(resultTitle, "translationY", 0.0f, -resultTitle.getHeight()));
        titleAnimations.add(ObjectAnimator.ofFloat(resultTitle, "alpha", 1.0f, 0.0f));
        moveButtonInScreen(titleAnimations, buttonName, 150, true, detachFragment, false);
    }

    /**
     * Plays a set of property animations together for 300 ms after the given delay; unless
     * forceAnimation is set, the start marks animationInProgress. Only a set flagged lastAnimation
     * acts at its end. It clears the flag, and detach takes precedence over buttonName; the names
     * TrendPredictorFragment and QuizFragment select the matching host callback.
     */
    private void moveButtonInScreen(ArrayList<Animator> animations, final String buttonName, int animationDelay, final boolean lastAnimation, final boolean detach, boolean forceAnimation) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animations);
        final boolean ignoreAnimationInProgess = forceAnimation;
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (!ignoreAnimationInProgess) {
                    animationInProgress = true;
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {

                if (lastAnimation) {
                    animationInProgress = false;
                    if (detach) {
                        Log.d("fhero", "SHOOL FRAGMENT READY TO DEATACH");
                        if (mListener != null) {
                            mListener.onSchoolFragmentReadyToDetach();
                        }
                    } else if (buttonName.equals("TrendPredictorFragment")) {
                        if (mListener != null) {
                            mListener.onSchoolTrendPredictorButtonPressed();
                        }
                    } else if (buttonName.equals("QuizFragment")) {
                        if (mListener != null) {
                            mListener.onSchoolQuizButtonPressed();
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

        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.setStartDelay(animationDelay);
        set.setDuration(ANIMATION_DURATION).start();
    }

    /**
     * Like moveButtonInScreen, except that every start sets animationInProgress and the end acts
     * only when both lastAnimation and detach are set.
     */
    private void moveTopicListOut(ArrayList<Animator> animations, int animationDelay, final boolean lastAnimation,  final boolean detach) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animations);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                animationInProgress = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {

                if (lastAnimation && detach) {
                    animationInProgress = false;
                    Log.d("fhero", "SHOOL FRAGMENT READY TO DEATACH");
                    if (mListener != null) {
                        mListener.onSchoolFragmentReadyToDetach();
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

        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.setStartDelay(animationDelay);
        set.setDuration(ANIMATION_DURATION).start();
    }

    /**
     * Slides a page from its place to the right edge over 500 ms. The end clears
     * animationInProgress and steps currentPageIndex back, so the page revealed by the back
     * handler becomes current. The slid-out view stays in the layout and the list, off screen,
     * where the next forward tap slides it in again.
     */
    private void slidePageOutOfScreen(View view) {
        ArrayList<Animator> anims = new ArrayList<Animator>();
        int fullScreenWidth = this.view.getWidth();
        anims.add(ObjectAnimator.ofFloat(view, "translationX", 0.0f, fullScreenWidth));

        AnimatorSet set = new AnimatorSet();
        set.playTogether(anims);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                Log.d("childreni", "slidePageOutOfScreen START");
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animationInProgress = false;
                Log.d("childreni", "slidePageOutOfScreen END");
                currentPageIndex--;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.setDuration(500).start();
    }

    /**
     * Slides a page in from the right edge over 500 ms. Within a topic, the end hides the previous
     * page so it no longer draws under the new one. When removePreviousTopic is set, the end
     * resets currentPageIndex to 0 and removes from the front of activePageViewArray every view
     * beyond the new topic's count; 7 views with a 4-page new topic remove the finished topic's 3
     * views.
     */
    private void movePageSlideInScreen(View view, final boolean removePreviousTopic, final int currentTopicPageCount) {
        ArrayList<Animator> anims = new ArrayList<Animator>();
        int fullScreenWidth = this.view.getWidth();
        anims.add(ObjectAnimator.ofFloat(view, "translationX", fullScreenWidth, 0.0f));

        AnimatorSet set = new AnimatorSet();
        set.playTogether(anims);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                Log.d("childreni", "movePageSlideInScreen START");
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animationInProgress = false;
                Log.d("childreni", "movePageSlideInScreen END");
                if (!removePreviousTopic) {
                    if (currentPageIndex - 1 >= 0 && currentPageIndex - 1 < activePageViewArray.size()) {
                        activePageViewArray.get(currentPageIndex - 1).setVisibility(View.GONE);
                    }
                } else {
                    currentPageIndex = 0;

                    int activeTopicPageCount = activePageViewArray.size() - currentTopicPageCount;
                    for (int i = 0; i < activeTopicPageCount; i++) {
                        // Taking index 0 on every pass works because each removal shifts the
                        // remaining views forward.
                        View topicView = activePageViewArray.get(0);
                        schoolWebViewLayout.removeView(topicView);
                        activePageViewArray.remove(0);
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

        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.setDuration(500).start();
    }

    /**
     * Moves views to the right edge in 10 ms while they are transparent, so they are not seen
     * crossing the screen, and restores full alpha when done. When firstTopicToLoad is set, the
     * first view is skipped and stays as the visible page; otherwise every view in pageViews
     * moves.
     */
    private void movePageSlideOutOfScreen(final List<View> pageViews, final boolean firstTopicToLoad) {
        ArrayList<Animator> anims = new ArrayList<Animator>();
        int fullScreenWidth = this.view.getWidth();
        int i = 0;
        if (!firstTopicToLoad) {
            i = 1;
        }
        for (View view : pageViews) {
            if (i != 0) {
                Log.d("childreni", "MOVE OUT OF SCREEN: " + view);
                view.setAlpha(0.0f);
                anims.add(ObjectAnimator.ofFloat(view, "translationX", 0.0f, fullScreenWidth));
            }
            i++;
        }

        AnimatorSet set = new AnimatorSet();
        set.playTogether(anims);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                Log.d("childreni", "movePageSlideOutOfScreen START");
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animationInProgress = false;
                Log.d("childreni", "movePageSlideOutOfScreen END");
                // pageViews may be a subList view of activePageViewArray, so if that list changed
                // structurally before this runs, iterating it throws
                // ConcurrentModificationException.
                synchronized (this) {
                    try {
                        for (int i = 0; i < pageViews.size(); i++) {
                            View view = pageViews.get(i);
                            view.setAlpha(1.0f);
                        }
                    } catch (ConcurrentModificationException e) {
                        // the page list changed while restoring alpha; nothing to do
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

        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.setDuration(10).start();
    }

    /**
     * Intercepts each link tap in the page web views: a lead-id placeholder is filled from
     * preferences, two fixed link patterns go to the host's brokers callback, and anything else
     * opens in an external app.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The placeholder @lead_id@ is replaced by the stored lead id preference, or removed
            // when none is stored.
            if (url.contains("@lead_id@")) {
                url = url.replace("@lead_id@", myPrefs.getString("branchleadid", ""));
            }
            // A URL matching either fixed pattern sends the user to the brokers screen through the
            // host instead of leaving the app.
            if (url.contains("nba.com") || url.contains("forexhero://top5brokers")) {
                if (mListener != null) {
                    mListener.onSchoolTop5BrokersPressed();
                }
            } else {
                // ACTION_VIEW lets the system choose an app for the URL.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);
            }
            // Returning true means the web view never loads the tapped URL itself.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public void onPageFinished(final WebView view, String url) {
            // Starts a loop that invalidates the web view every 100 ms for as long as the activity
            // exists and is not finishing; each finished page load starts its own loop.
            view.post(new Runnable() {
                @Override
                public void run() {

                    view.invalidate();
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        view.postDelayed(this, 100);
                    }
                }
            });
            // Sets the page body's bottom margin to the next button's height in pixels, so the
            // last lines can scroll above the button pinned at the bottom.
            String marginBottom = getResources().getDimensionPixelSize(R.dimen.purple_button_height) + "px";
            view.loadUrl("javascript:" + "document.body.style.marginBottom=\"" + marginBottom + "\"; void 0");

        }
    }

    /**
     * Writes a topic's seen state to the database off the UI thread. The source is opened in the
     * constructor on the creating thread and closed in onPostExecute. A failed update is only
     * logged, and the list icon and in-memory flag set by setTopicSeen keep their values.
     */
    class updateTopicState extends AsyncTask<Void, Void, Void> {
        private SchoolTopicDataSource dataSource;
        private boolean updateSuccsessful = false;
        private int id;
        private int seen;

        public updateTopicState(int topicId, int seen) {
            this.id = topicId;
            this.seen = seen;
            dataSource = new SchoolTopicDataSource(context);
            dataSource.open();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                if (dataSource != null) {
                    updateSuccsessful = dataSource.updateTopicSeenState(id, seen);
                    Log.d("fhero", "updateTopicState successful: " + updateSuccsessful);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            dataSource.close();
        }
    }

}
