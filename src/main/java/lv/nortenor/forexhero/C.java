/*
 * Holds the app's shared constants as static fields: resource id arrays for a five-screen
 * tutorial, screen names, local file names, server paths, JSON and preference keys, log tags and
 * reward numbers. Every field except SUPPORTED_LANGS and DEFAULT_LANGUAGE is final. The final
 * String and int fields set from literals or other constants are compile-time constants, which
 * javac copies into each class that reads them, so changing one needs those classes rebuilt.
 * APP_FILE_DIRECTORY_PATH is the one field computed at run time. It is built once, when C is first
 * initialised, from the external storage root, File.separator and tester, so a root R gives
 * R/tester. Several path and file-name strings hold the marker words USER_ID and ARCHIVE_VERSION,
 * the same text as URL_USER_ID and TAG_ARCHIVE_VERSION_REPLACE, so a String.replace on a marker
 * puts in the real value.
 */
package lv.nortenor.forexhero;

import android.os.Environment;

import java.io.File;

/**
 * Static class to hold final/static variables.
 */
public class C {
    /**
     * First of four parallel arrays. Index i in walkthroughImagesResIds, walkthrough_Titles,
     * walkthrough_Texts and walkthrough_ButtonTitles all belong to tutorial screen i+1, so index 2
     * gives bg_tutorial_3_1 with the screen3 title, description and button strings. All four hold
     * five entries. Adding a screen means adding one entry to each array at the same position;
     * otherwise an index that is valid in one array runs past the end of another. The trailing
     * comma before the closing brace is legal Java and adds no element.
     */
    public static final int walkthroughImagesResIds[] = new int[]{
            R.drawable.bg_tutorial_1_1,
            R.drawable.bg_tutorial_2_1,
            R.drawable.bg_tutorial_3_1,
            R.drawable.bg_tutorial_4_1,
            R.drawable.bg_tutorial_5_1,};
    /**
     * Title string ids in the same screen order as walkthroughImagesResIds.
     */
    public static final int walkthrough_Titles[] = new int[]{
            R.string.tutorial_screen1_title,
            R.string.tutorial_screen2_title,
            R.string.tutorial_screen3_title,
            R.string.tutorial_screen4_title,
            R.string.tutorial_screen5_title,};
    /**
     * Description string ids, again one per screen in the same order.
     */
    public static final int walkthrough_Texts[] = new int[]{
            R.string.tutorial_screen1_description,
            R.string.tutorial_screen2_description,
            R.string.tutorial_screen3_description,
            R.string.tutorial_screen4_description,
            R.string.tutorial_screen5_description,};
    /**
     * Button label ids. The final modifier only stops the field from being reassigned; any class
     * can still change the array's elements.
     */
    public static final int walkthrough_ButtonTitles[] = new int[]{
            R.string.tutorial_screen1_button,
            R.string.tutorial_screen2_button,
            R.string.tutorial_screen3_button,
            R.string.tutorial_screen4_button,
            R.string.tutorial_screen5_button,};
    //screen names
    public static final String SCREEN_EDIT_PROFILE = "Edit profile";
    /**
     * These are display names, and the text is what counts, so renaming a constant changes nothing
     * a reader sees, but editing a value does.
     */
    public static final String SCREEN_RESULTS = "Results";
    public static final String SCREEN_SETTINGS = "Settings";
    public static final String SCREEN_TOP_5_BROKERS = "Top 5 Brokers";
    public static final String SCREEN_TUTORIAL = "Tutorial";
    public static final String SCREEN_MAIN_MENU = "Main Menu";
    public static final String SCREEN_SCHOOL_START = "School Start";
    public static final String SCREEN_SCHOOL_FINISH = "School Finish";
    /**
     * The words "id, page id" are part of the literal text; nothing in this class puts real ids
     * into it.
     */
    public static final String SCREEN_SCHOOL_TOPIC = "School Topic id, page id";
    public static final String SCREEN_SCHOOL_TOPIC_LIST = "School Topic List";
    public static final String SCREEN_FACEBOOK_LOGIN = "Facebook Login";
    public static final String SCREEN_REQUEST_PROFILE = "Request profile";
    public static final String SCREEN_VIEW_POLICY = "View policy";
    public static final String SCREEN_ACCEPT_POLICY = "Accept policy";
    public static final String SCREEN_TREND_PREDICTOR_START = "Trend Predictor Start";
    public static final String SCREEN_TREND_PREDICTOR_FINISH = "Trend Predictor Finish";
    /**
     * The trailing space in this value and in SCREEN_QUIZ_QUESTION lets a number be appended
     * straight on: appending 3 to the quiz one gives "Quiz Question 3".
     */
    public static final String SCREEN_TREND_PREDICTOR_QUESTION = "Trend Predictor Question ";
    public static final String SCREEN_QUIZ_START = "Quiz Start";
    public static final String SCREEN_QUIZ_QUESTION = "Quiz Question ";
    public static final String SCREEN_QUIZ_ANSWERS = "Quiz Answers";
    public static final String SCREEN_QUIZ_FINISH = "Quiz Finish";
    public static final String SCREEN_INVITE_FRIENDS = "Invite Facebook Friends";
    public static final String SCREEN_DELETE_PROFILE = "Delete profile";

    //file names
    public static final String FILE_NAME_TRANSLATIONS = "translations.json";
    /**
     * These are bare file names with no directory, so they must be joined to a folder such as
     * APP_FILE_DIRECTORY_PATH with File.separator.
     */
    public static final String FILE_NAME_GAME_QUESTIONS = "game_questions.json";
    public static final String FILE_NAME_SCHOOL_TOPICS = "school_topics.json";
    public static final String FILE_NAME_QUIZ_QUESTIONS = "quiz_questions.json";
    //files information base path
    public static final String APP_FILE_DIRECTORY_PATH = Environment.getExternalStorageDirectory() + File.separator + "tester";
    //URLs
    public static final String BASE_URL = "https://api.app-host.example";
    /**
     * URL_DOWNLOAD_ARCHIVE and INVITATION_IMAGE_URL already begin with BASE_URL. META_INFO_URL,
     * URL_DOWNLOAD, URL_USERS and the /users/ paths below begin with a slash and carry no host, so
     * they form a full address only once joined to a base.
     */
    public static final String META_INFO_URL = "/meta";
    public static final String URL_DOWNLOAD = "/download";
    /**
     * The ARCHIVE_VERSION text in this path matches TAG_ARCHIVE_VERSION_REPLACE. Replacing it with
     * a version string v gives a file named sgv-universal.tar.gz under the versions path of
     * BASE_URL.
     */
    public static final String URL_DOWNLOAD_ARCHIVE = BASE_URL + "/versions/sgARCHIVE_VERSION-universal.tar.gz";
    public static final String URL_USERS = "/users";
    /**
     * This is marker text, not an id. Each /users/ path below embeds it, so URL_UPDATE_SCORES
     * stays the literal /users/USER_ID/scores until the marker is replaced with a real user id.
     */
    public static final String URL_USER_ID = "USER_ID";
    public static final String URL_UPDATE_SCORES = "/users/" + URL_USER_ID + "/scores";
    /**
     * URL_UPDATE_TOPICS and URL_UPDATE_SEEN_SCHOOL_TOPICS build the same string,
     * /users/USER_ID/topics, so both name one path.
     */
    public static final String URL_UPDATE_TOPICS = "/users/" + URL_USER_ID + "/topics";
    public static final String URL_UPDATE_SEEN_TREND_PREDICTOR_QUESTIONS = "/users/" + URL_USER_ID + "/questions";
    public static final String URL_UPDATE_SEEN_SCHOOL_TOPICS = "/users/" + URL_USER_ID + "/topics";
    public static final String URL_UPDATE_GAME_QUESTIONS = "/users/" + URL_USER_ID + "/game_questions";
    public static final String URL_UPDATE_FRIEND_REGISTRATIONS = "/users/" + URL_USER_ID + "/new_friend_registrations";
    public static final String URL_UPDATE_REQUESTS_SENT = "/users/" + URL_USER_ID + "/invite_facebook_friends";
    public static final String URL_TOP_5_BROKERS_WEB_VIEW = "https://web-host.example/game/top-brokers/";
    /**
     * JSON_FACEBOOK_ID is a compile-time constant, so the path segment here is its literal text
     * facebook_id, not a user's id. The forward reference compiles because the field is qualified
     * with C and its value is a constant.
     */
    public static final String URL_FACEBOOK_PROFILE_IMAGE = "https://graph.facebook.com/" + C.JSON_FACEBOOK_ID + "/picture?width=100&height=100&redirect=true";
    public static final String INVITATION_IMAGE_URL = BASE_URL + "/forex-hero-fb.png";
    public static final String APP_LINK_URL = "https://fb.me/APP_LINK_ID";
    public static final String APP_GOOLE_PLAY_URL = "https://play.google.com/store/apps/details?id=APP_PACKAGE_ID";
    public static final String INSTAGRAM_URL = "https://www.instagram.com/example_account/";
    public static final String EMAIL = "info@feedback-host.example";
    public static final String EMAIL_SUBJECT = "Forex Hero feedback";
    //global top scores
    public static final String META_GLOBAL_TOP_SCORES_URL = "/users/top";
    /**
     * Both variants add a bare query flag to META_GLOBAL_TOP_SCORES_URL, giving /users/top?week
     * and /users/top?day. Like the other relative paths, they carry no host.
     */
    public static final String META_GLOBAL_WEEKLY_TOP_SCORES_URL = META_GLOBAL_TOP_SCORES_URL + "?week";
    public static final String META_GLOBAL_TODAY_TOP_SCORES_URL = META_GLOBAL_TOP_SCORES_URL + "?day";
    /**
     * Field keys for global top score entries. The constant names differ from the key text:
     * TAG_GT_MONEY_IN_BANK reads the score key and TAG_GT_TURNOVER the revenue key.
     */
    public static final String TAG_GT_TOP = "top";
    public static final String TAG_GT_NICKNAME = "nickname";
    public static final String TAG_GT_COUNTRY_CODE = "country_code";
    public static final String TAG_GT_COUNTRY = "country";
    public static final String TAG_GT_MONEY_IN_BANK = "score";
    public static final String TAG_GT_TURNOVER = "revenue";


    // fragment tag strings
    public static final String TAG_FRAGMENT_WALKTHROUGH_FRAGMENT = "TAG_FRAGMENT_WALK_THROUGH_FRAGMENT";
    public static final String TAG_FRAGMENT_WALKTHROUGH_CONTAINER_FRAGMENT = "TAG_FRAGMENT_WALKTHROUGH_CONTAINER_FRAGMENT";
    public static final String TAG_FRAGMENT_MAIN_FRAGMENT = "TAG_FRAGMENT_MAIN_FRAGMENT";
    public static final String TAG_FRAGMENT_SCHOOL_FRAGMENT = "TAG_FRAGMENT_SCHOOL_FRAGMENT";
    public static final String TAG_FRAGMENT_SCHOOL_SINGLE_VIEW_FRAGMENT = "TAG_FRAGMENT_SCHOOL_SINGLE_VIEW_FRAGMENT";
    public static final String TAG_FRAGMENT_QUIZ_FRAGMENT = "TAG_FRAGMENT_QUIZ_FRAGMENT";
    public static final String TAG_FRAGMENT_SPLASH_FRAGMENT = "TAG_FRAGMENT_SPLASH_FRAGMENT";
    public static final String TAG_FRAGMENT_TREND_PREDICTOR_FRAGMENT = "TAG_FRAGMENT_TREND_PREDICTOR_FRAGMENT";
    public static final String TAG_FRAGMENT_TOP_BROKERS_FRAGMENT = "TAG_FRAGMENT_TOP_BROKERS_FRAGMENT";

    // F-fragment tag strings
    public static final String TAG_F_WALK_THROUGH_FRAGMENT = "WalkThroughFragment";
    public static final String TAG_F_SCHOOL_FRAGMENT = "SchoolFragment";
    public static final String TAG_F_TREND_PREDICTOR_FRAGMENT = "TrendPredictorFragment";
    public static final String TAG_F_QUIZ_FRAGMENT = "QuizFragment";
    public static final String TAG_F_SEE_CORRECT_ANSWERS = "TAG_F_SEE_CORRECT_ANSWERS";
    public static final String TAG_F_QUIZ_AGAIN = "TAG_F_QUIZ_AGAIN";
    public static final String TAG_F_SHOW_RESULTS = "TAG_F_TOP_5_BROKERS";
    public static final String TAG_F_TOP_5_BROKERS = "TAG_F_TOP_5_BROKERS";
    public static final String TAG_F_CHOOSE_YOUR_BROKER = "TAG_F_CHOOSE_YOUR_BROKER";
    public static final String TAG_F_GOLDEN_HOURS = "TAG_F_GOLDEN_HOURS";

    /**
     * A plain int; this class gives it no unit.
     */
    public static final int VIBRATION_DURATION = 500;
    /**
     * These two are not final, so any class can reassign them at run time. DEFAULT_LANGUAGE starts
     * as the first entry of SUPPORTED_LANGS.
     */
    public static String[] SUPPORTED_LANGS = new String[]{"en", "de", "es"};
    public static String DEFAULT_LANGUAGE = "en";
    /**
     * Reward amounts as plain ints with no unit given here. FB_FRIEND_INVITE_REWARD is a thousand
     * times QUIZ_CORRECT_ANSWER_VALUE, and SCHOOL_REWARD is half of FEEDBACK_REWARD.
     */
    public static final int QUIZ_CORRECT_ANSWER_VALUE = 10;
    public static final int SCHOOL_REWARD = 50;
    public static final int FEEDBACK_REWARD = 100;
    /**
     * Although it sits among the rewards, this is a string key, not an amount, written in the same
     * lowercase joined style as the SHARED_PREFS_ keys below.
     */
    public static final String FEEDBACK_GAINED = "forexfeedbackgained";
    public static final int FB_FRIEND_INVITE_REWARD = 10000;
    //score keys
    public static final String SCORE_SCORE = "SCORE_SCORE";
    public static final String SCORE_PROFIT = "SCORE_PROFIT";
    public static final String SCORE_REVENUE = "SCORE_REVENUE";

    //shared prefs
    public static final String SHARED_PREFS_MAIN = "forexsupahero";
    public static final String SHARED_PREFS_SCORE = "forexsupaheroscore";
    public static final String SHARED_PREFS_PROFIT = "forexsupaheroprofit";
    public static final String SHARED_PREFS_REVENUE = "forexsupaherorevenue";
    public static final String SHARED_PREFS_TREND_PREDICTOR_UNLOCKED = "trendpredictorunlocked";
    public static final String SHARED_PREFS_SCHOOL_DONE = "forexschooldone";
    public static final String SHARED_PREFS_LEAD_ID = "branchleadid";

    public static final String SHARED_PREFS_LEVERAGE_SHOWN = "forexsuplevershown";
    //shared prefs main tags
    public static final String TAG_MAIN_ID = "id";
    public static final String TAG_MAIN_NICKNAME = "nickname";
    public static final String TAG_MAIN_SCORE = "score";
    public static final String TAG_MAIN_PROFIT = "profit";
    public static final String TAG_MAIN_LOSS = "loss";
    public static final String TAG_MAIN_REVENUE = "revenue";
    public static final String SHARED_PREFS_APP_VERSION = "forexsupaheroappv";
    //translations
    public static final String SHARED_PREFS_CURRENT_LANG = "currentlanguagesetting";
    /**
     * These are key names, not language codes; the codes themselves are the entries of
     * SUPPORTED_LANGS.
     */
    public static final String SHARED_PREFS_LANG_SET = "langset";
    // sound control
    public static final String SHARED_PREFS_SOUND_CONTROL = "forexsuplsoundcontrol";
    //vibration control
    public static final String SHARED_PREFS_VIBRATION_CONTROL = "forexsuplvibrationcontrol";
    //tutorial windows
    public static final String SHARED_PREFS_FIRST_200_REACHED_SHOWN = "first200reached";
    public static final String SHARED_PREFS_WALKTHROUGH_SHOWN = "trendpredictwalkthr";
    /**
     * Like the other SHARED_PREFS_ values, the text is what gets matched, so keep it stable across
     * releases.
     */
    public static final String SHARED_PREFS_MEMORY_TYPE = "fhermemtype";
    public static final String SHARED_PREFS_TRANSLATIONS_UPDATE = "translationsupdated";
    //logging strings
    public static final String LOG_SERVICE = "myforexservice";
    public static final String LOG_FACEBOOK = "myforexfacebook";
    public static final String LOG_TAG_MAIN = "fhero";
    public static final String LOG_TAG_DATABASE = "f_database";
    public static final String LOG_TAG_HTTP_REQUESTS = "httprequests";
    public static final String LOG_TAG_GLOBAL_TOP_SCORES = "globaltopscores";
    public static final String LOG_TAG_UPDATE_DB = "fupdate";
    public static final String LOG_TAG_GOOGLE_ANALYTICS = "myforexganalyt";
    public static final String LOG_TAG_FACEBOOK = "forexfacebook";
    public static final String LOG_TAG_DOWNLOAD_TASK = "fhdt";
    public static final String LOG_TAG_SCHORE_CHANGE = "forexscore";
    public static final String LOG_TAG_SOUND_PLAYER = "fhersouldplayer";
    //HTTP request params
    public static final String API_TAG_EMAIL = "email";
    public static final String API_TAG_FACEBOOK_ID = "facebookId";
    public static final String API_TAG_NICKNAME = "nickname";
    public static final String API_TAG_PICTURE = "show_picture";
// json tags
    public static final String JSON_USER = "user";
    public static final String JSON_NICKNAME = "nickname";
    public static final String JSON_FACEBOOK_ID = "facebook_id";
    public static final String JSON_SCORE = "score";
    public static final String JSON_PROFIT = "profit";
    public static final String JSON_LOSS = "loss";
    public static final String JSON_REVENUE = "revenue";
    public static final String JSON_TOPICS = "topics";
    public static final String JSON_SEEN_TOPICS = "seen_topics";
    public static final String JSON_SEEN_GAME_QUESTIONS = "seen_game_questions";
    public static final String JSON_CORRECT = "correct";
    public static final String JSON_ID = "id";
    public static final String JSON_GAME_QUESTION_ID = "game_question_id";
    public static final String JSON_QUESTIONS = "questions";
    public static final String TAG_REVENUE = "revenue";
    public static final String TAG_USER_PICTURE = "show_picture";
    public static final String TAG_PROFIT = "profit";
    public static final String TAG_LOSS = "loss";
    public static final String TAG_VERSION = "version";
    public static final String TAG_SCORE = "score";
    public static final String TAG_MAIN_ACCESS_TOKEN = "accesstoken";
    public static final String TAG_GAME_QUESTION_ID = "game_question_id";
    public static final String TAG_CORRECT = "correct";
    public static final String TAG_TOPICS = "topics";
    public static final String TAG_QUESTIONS = "questions";

    public static final String TAG_MAIN_FB_ID = "fb_id";
    public static final String TAG_MAIN_ARCHIVE_VERSION = "archive_version";
    public static final String TAG_MAIN_SINHRONIZE = "sinhronize";
    //quiz
    public static final String TAG_QUIZ_ID = "id";
    public static final String TAG_QUIZ_CREATED = "created";
    public static final String TAG_QUIZ_UPDATED = "updated";
    public static final String TAG_QUIZ_DELETED = "deleted";
    public static final String TAG_QUIZ_ACTIVE = "active";
    public static final String TAG_QUIZ_QUESTION = "question";
    public static final String TAG_QUIZ_ANSWERS = "answers";
    public static final String TAG_QUIZ_IMAGE = "image_png";
    public static final String TAG_QUIZ_ANSER_TIME = "answer_time";
    public static final String TAG_QUIZ_FIRST_ANSWER = "first_answer";
    public static final String TAG_QUIZ_SECOND_ANSWER = "second_answer";
    public static final String TAG_QUIZ_THIRD_ANSWER = "third_answer";
    public static final String TAG_QUIZ_CORREC_ANSER_INDEX = "correct_answer_index";
    public static final String TAG_QUIZ_EXPLANATION = "explanation";
    //archive remplace string
    public static final String TAG_ARCHIVE_VERSION_REPLACE = "ARCHIVE_VERSION";
    public static final String ARCHIVE_FILE_NAME = "sgARCHIVE_VERSION-android.tar.gz";
    // TREND QUESTION TAGS
    public static final String TAG_TREND_QUESTION_ID = "id";
    public static final String TAG_TREND_QUESTION_ACTIVE = "active";
    public static final String TAG_TREND_QUESTION_CREATED = "created";
    public static final String TAG_TREND_QUESTION_UPDATED = "updated";
    public static final String TAG_TREND_QUESTION_DELETED = "deleted";
    public static final String TAG_TREND_QUESTION_CHART_TITLE = "chart_title";
    public static final String TAG_TREND_QUESTION_ANSWER_CHART_LINE_WILL_GO_UP = "answer_chart_line_will_go_up";
    public static final String TAG_TREND_QUESTION_CHART_BREAK_POINT_INDEX = "chart_break_point_index";
    public static final String TAG_TREND_QUESTION_QUESTION = "question";
    public static final String TAG_TREND_QUESTION_SITUATION = "situation";
    public static final String TAG_TREND_QUESTION_TITLE = "title";
    public static final String TAG_TREND_QUESTION_PRICE_1 = "price_1";
    public static final String TAG_TREND_QUESTION_PRICE_200 = "price_200";
    public static final String TAG_TREND_QUESTION_PRICE_50 = "price_50";
    public static final String TAG_TREND_QUESTION_CHART_TOOLTIP_IMAGE = "chart_tooltip_image";
    public static final String TAG_TREND_QUESTION_RIGHT_FOOTER_TEXT = "right_footer_text";
    public static final String TAG_TREND_QUESTION_DIFFICULTY = "difficulty";
    public static final String TAG_TREND_QUESTION_ANSWER_RESULT = "answer_result";
    public static final String TAG_TREND_QUESTION_EXPLANATION = "explanation";
    public static final String TAG_TREND_QUESTION_LEFT_FOOTER_TEXT = "left_footer_text";
    public static final String TAG_TREND_QUESTION_HAS_EXTRA_TIP = "has_extra_tip";
    public static final String TAG_TREND_QUESTION_EXTRA_TIP = "extra_tip";
    public static final String TAG_TREND_QUESTION_SEEN = "seen";
    public static final String TAG_TREND_QUESTION_CHART_POINTS = "chart_points";


    // topic json tags
    public static final String TAG_TOPIC_ID = "id";
    public static final String TAG_TOPIC_CREATED = "created";
    public static final String TAG_TOPIC_UPDATED = "updated";
    public static final String TAG_TOPIC_DELETED = "deleted";
    public static final String TAG_TOPIC_ACTIVE = "active";
    public static final String TAG_TOPIC_SCHOOL_TOPIC_PAGES = "school_topic_pages";
    public static final String TAG_TOPIC_ORDER = "order";
    public static final String TAG_TOPIC_SUBTITLE = "subtitle";
    public static final String TAG_TOPIC_TITLE = "title";
    public static final String TAG_TOPIC_PAGES = "pages";
    public static final String TAG_TOPIC_SEEN = "seen";

    //topic page
    public static final String TAG_TOPIC_PAGE_ID = "id";
    public static final String TAG_TOPIC_PAGE_UPDATED = "updated";
    public static final String TAG_TOPIC_PAGE_CREATED = "created";
    public static final String TAG_TOPIC_PAGE_DELETED = "deleted";
    public static final String TAG_TOPIC_PAGE_IMAGE = "image";
    public static final String TAG_TOPIC_PAGE_ORDER = "order";
    public static final String TAG_TOPIC_PAGE_ORDER_DB = "forder_db";
    public static final String TAG_TOPIC_PAGE_TOPIC_ID = "school_topic_id";
    public static final String TAG_TOPIC_PAGE_FILENAME = "filename";
    public static final String TAG_TOPIC_PAGE_DEVICE = "device";
}
