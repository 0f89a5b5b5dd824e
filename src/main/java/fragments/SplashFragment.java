/*
 * Runs the start-up chain behind the splash screen. It decides whether the content archive must be
 * fetched, downloads and extracts it, loads its JSON files into the local tables, can push the
 * user's progress to the server, and then tells the host activity to continue. onCreateView starts
 * firstCheck, and each AsyncTask starts the next from onPostExecute or a download callback:
 * firstDownloadAppArchive then createDatabase on first run; otherwise checkArchiveVersion, then
 * possibly downloadAppArchive and renewDatabase, then possibly synhronyzeDb. The
 * translationsupdated preference written after each load decides whether the next start downloads
 * the same version again.
 */
package fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import database.MainDataSource;
import database.QuizDataSource;
import database.SchoolPageDataSource;
import database.SchoolTopicDataSource;
import database.TrendPredictorDataSource;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import lv.nortenor.forexhero.R;

import network.NetworkState;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.DownloadTask;
import utils.FileStorageUtil;
import utils.FileUtils;
import utils.HttpUtils;
import utils.JSONParser;

/**
 * The hosting activity must implement OnArchiveVersionCheckDoneListener, because onAttach casts it
 * and throws otherwise. All tasks are inner classes, so they read the fragment's context, paths,
 * preferences, progress bar and listener directly rather than receiving them as arguments.
 */
public class SplashFragment extends BaseFragment {
    /**
     * Bundle keys shared by newInstance, which writes the two strings, and onCreate, which reads
     * them back; changing one side alone would make onCreate read null.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Filled from the arguments in onCreate; they stay null when the fragment was built with the
     * empty constructor and no arguments.
     */
    private String mParam1;
    private String mParam2;

    /**
     * Set in onAttach and cleared in onDetach. Every task checks it for null before calling back,
     * because a task can finish after the fragment has been detached.
     */
    private OnArchiveVersionCheckDoneListener mListener;
    /**
     * Application context taken in onCreate. The tasks use it for database access, network checks
     * and toasts, and it outlives the activity, so tasks that finish late do not need the
     * activity.
     */
    private Context context;
    /**
     * Parent directory for extracted archives; each version gets a subdirectory named by its
     * number, for example version 7 goes into appDirectoryPath + "/7".
     */
    private String appDirectoryPath;
    /**
     * Snapshot of the translationsupdated preference taken once in onCreate. checkArchiveVersion
     * reads this snapshot, so a value written later by createDatabase or renewDatabase only takes
     * effect the next time the fragment is created.
     */
    private Boolean translationsUpdated;
    /**
     * Opened in onCreate; createDatabase and renewDatabase write translationsupdated through it
     * when they finish.
     */
    private SharedPreferences prefs;
    /**
     * Assigned in onCreateView and updated from the download progress callbacks, which check it
     * for null before use.
     */
    private ProgressBar progressBar;

    /**
     * The framework recreates fragments through this no-argument constructor, so any parameters
     * must travel in the arguments bundle built by newInstance.
     */
    public SplashFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SplashFragment.
     */
    public static SplashFragment newInstance(String param1, String param2) {
        SplashFragment fragment = new SplashFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        // Arguments attached here are restored by the framework when the fragment is recreated,
        // which is why onCreate reads them from getArguments instead of relying on fields.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getActivity is non-null here because onCreate runs after attachment; only the
        // application context is kept so the long-running tasks hold no reference to the activity
        // itself.
        context = getActivity().getApplicationContext();
        FileStorageUtil fileStorageUtil = new FileStorageUtil(context);
        // Computed once; firstDownloadAppArchive and downloadAppArchive build their version
        // directories from this value.
        appDirectoryPath = fileStorageUtil.getAppDirectoryPath();

        prefs = context.getSharedPreferences("forexsupahero", Context.MODE_PRIVATE);
        // Defaults to false when the key was never written, so an install that has a main row but
        // no stored flag re-downloads its archive in checkArchiveVersion.
        translationsUpdated = prefs.getBoolean("translationsupdated", false);

        Log.d("fhero", "appDirectoryPath: " + appDirectoryPath);
        // Null when the fragment was created without newInstance, in which case both params stay
        // null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_splash, container, false);
        progressBar = (ProgressBar) rootView.findViewById(R.id.splashProgressBar);
        // Download progress values from the listeners below are applied against this maximum of
        // 100.
        progressBar.setMax(100);
        Drawable customDrawable = ContextCompat.getDrawable(context, R.drawable.splash_progress);
        progressBar.setProgressDrawable(customDrawable);
        // Starts the whole start-up chain; because it runs in onCreateView, every time the view is
        // created a fresh check begins.
        new firstCheck().execute();
        return rootView;
    }

    /**
     * Returns true only for the MEDIA_MOUNTED state; a card mounted read-only or any other state
     * gives false.
     */
    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails here at attach time, with a
            // message naming the activity, rather than later when a task tries to call back.
            mListener = (OnArchiveVersionCheckDoneListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnArchiveVersionCheckDoneListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After this the tasks' null checks skip the callback, so a task finishing after detach
        // does not reach the old activity.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnArchiveVersionCheckDoneListener {
        /**
         * Called by the tasks when the start-up chain reaches an end that lets the app continue;
         * every call in this file passes true.
         */
        void onArchoiveVersionCheckDoneInteraction(boolean done);
    }

    /**
     * First step of the chain: decides between a first install and an update check by looking at
     * whether the main table already has a row.
     */
    class firstCheck extends AsyncTask<Void, Void, Void> {
        /**
         * Both keep their defaults if doInBackground throws, which sends the chain to
         * checkArchiveVersion with version 0.
         */
        private boolean firstRun = false;
        private int archiveVersion = 0;
        private MainDataSource mainDataSource;

        public firstCheck() {
            Log.d("fhero","firstCheck");
            mainDataSource = new MainDataSource(context);
            // Opened on the thread that constructs the task, which is the UI thread in
            // onCreateView, and closed in onPostExecute.
            mainDataSource.open();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                Log.d("fhero","CHECK ROW COUNT: " + mainDataSource.getRowCount());
                // An empty main table marks a first run; the single row created here is the one
                // the later tasks read and update, including the archive version and sync flag.
                if (mainDataSource.getRowCount() == 0) {
                    mainDataSource.createMainRow();
                    firstRun = true;
                } else {
                    // Stored archive version of the extracted content; checkArchiveVersion treats
                    // 0 as no archive at all.
                    archiveVersion = mainDataSource.getArchiveVersion();
                }
            } catch (Exception e) {
                // On any exception firstRun stays false and archiveVersion stays 0, so
                // onPostExecute starts checkArchiveVersion(0), which downloads the archive when
                // the network is available.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Closed before the next task starts because each following task opens its own
            // MainDataSource instance.
            mainDataSource.close();
            if (firstRun) {
                new firstDownloadAppArchive().execute();
            } else {
                new checkArchiveVersion(archiveVersion).execute();
            }
            super.onPostExecute(result);
        }

    }

    /**
     * First-run download: asks the server for the current version, downloads that archive into its
     * version directory, extracts it, records the version and then starts createDatabase.
     */
    class firstDownloadAppArchive extends AsyncTask<Void, Void, Void> {
        private String archiveVersionDirectoryPath;
        private File archiveFile;
        private File dirFile;
        private int version;
        /**
         * True only when the network is available and the whole metadata and path step finished;
         * the catch resets it so onPostExecute takes the offline branch.
         */
        private boolean internetOn = false;
        private MainDataSource mainDataSource;

        public firstDownloadAppArchive() {
            Log.d("fhero", "first download archive version: " + version);
            mainDataSource = new MainDataSource(context);
            mainDataSource.open();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                NetworkState network = new NetworkState();
                if (network.isNetworkAvailable(context)) {
                    internetOn = true; // has internet

                    JSONParser jsonParser = new JSONParser();
                    List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
                    List<Pair<String, String>> headers = new ArrayList<>();
                    headers.add(Pair.create("Content-Type", "application/json"));
                    String url = "https://api.tradegame.example/meta";
                    // GET request with no parameters; the response must carry an integer
                    // "version", otherwise getInt throws and the catch turns the task into the
                    // offline case.
                    JSONObject metaJson = jsonParser.getJSONFromUrl(url, "GET", postParameters, headers);
                    version = metaJson.getInt("version");
                    Log.d("fhero", "VERSION: " + version);

                    // Worked example: with version 7 the directory becomes appDirectoryPath +
                    // File.separator + "7", the same layout downloadAppArchive uses later.
                    archiveVersionDirectoryPath = appDirectoryPath + File.separator + version;
                    dirFile = new File(archiveVersionDirectoryPath);
                    if (!dirFile.exists()) {
                        // mkdir creates only the last path element, so appDirectoryPath itself
                        // must already exist; its boolean result is not checked.
                        dirFile.mkdir();
                    }

                    String archiveFileName = "sgARCHIVE_VERSION-android.tar.gz";
                    // Replaces the placeholder with the version number, so version 7 gives the
                    // local file name "sg7-android.tar.gz".
                    archiveFileName = archiveFileName.replace("ARCHIVE_VERSION", version+"");

                    File successDownloadFile = new File(archiveVersionDirectoryPath);

                    // The downloaded archive is saved inside the version directory, the same
                    // directory it is extracted into below.
                    archiveFile = new File(archiveVersionDirectoryPath, archiveFileName);
                } else {
                    //does not have internet
                }

            } catch (Exception e) {
                e.printStackTrace();
                // A failed request, a missing "version" field or a path error all end up here and
                // make onPostExecute show the connection toast.
                internetOn = false;
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The download itself runs in DownloadTask, started from here; this task only prepared
            // the version, directory and target file.
            if (internetOn) {
                DownloadTask.DownloadProgressListener downloadProgressListener = new DownloadTask.DownloadProgressListener() {
                    @Override
                    public void downloadProgress(int progress) {
                        // progressBar is only set in onCreateView, so the check keeps a progress
                        // callback from throwing when it is null.
                        if (progressBar != null) {
                            progressBar.setProgress(progress);
                        }
                    }

                    @Override
                    public void downloadComplete(boolean succeess) {
                        FileUtils fileUtils = new FileUtils();
                        try {
                            // A failed download is turned into an exception so it takes the same
                            // cleanup path as an extraction error.
                            if (!succeess) {
                                throw new IOException("Archive download failed");
                            }

                            Log.d("fhero", "unGzip");
                            SharedPreferences myPrefs = context.getSharedPreferences("forexsupahero",
                                    context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = myPrefs.edit();

                            // The version is saved to preferences under forexsupaheroappv before
                            // extraction, while the database version is only updated after
                            // extraction returns.
                            editor.putInt("forexsupaheroappv", version);
                            editor.commit();
                            // createDatabase, started below, reads the extracted JSON files, so it
                            // must only be started after this call returns.
                            fileUtils.unArchiveTarGzip(archiveFile, dirFile);
                            // The next start's checkArchiveVersion compares the server version
                            // against this stored number; if this line is never reached the stored
                            // version stays 0 and the next start downloads again.
                            mainDataSource.updateArchiveVersion(version);
                            mainDataSource.close();
                            new createDatabase().execute();
                        } catch (Exception e) {
                            // On failure the data source is closed and a toast is shown; neither
                            // createDatabase nor the listener is called on this path.
                            e.printStackTrace();
                            mainDataSource.close();
                            Toast.makeText(context, "Please check internet connection",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                };

                DownloadTask downloadFromURL = new DownloadTask(downloadProgressListener,
                        archiveFile);
                // Remote archive name with the same placeholder, so version 7 requests
                // "sg7-universal.tar.gz", while DownloadTask writes the bytes to archiveFile with
                // the android suffix.
                String archiveUrl = "https://api.tradegame.example/versions/sgARCHIVE_VERSION-universal.tar.gz";
                archiveUrl = archiveUrl.replace("ARCHIVE_VERSION", version+"");
                downloadFromURL.execute(archiveUrl);
            } else {
                // Reached when offline or when the metadata step threw; only a toast is shown and
                // the listener is not called.
                mainDataSource.close();
                Toast.makeText(context, "Please check internet connection",
                        Toast.LENGTH_SHORT).show();
            }
        }

        protected void onProgressUpdate(Void... progress) {
            super.onProgressUpdate(progress);
        }

        protected void onCancelled(Void result) {
            super.onCancelled(result);
        }
    }

    /**
     * Update check for an existing install: compares the stored archive version with the server's
     * and with the translation flag to decide whether a new download is needed.
     */
    class checkArchiveVersion extends AsyncTask<Void, Void, Void> {
        private int currentVersion;
        private int actualVersion;
        /**
         * Stays false when offline or when the metadata request throws, so both of those cases
         * continue as if the content were up to date.
         */
        private boolean mustDownloadArchive = false;
        /**
         * Set before the request, so it is true even when the request itself fails afterwards.
         */
        boolean has_internet = false;
        private MainDataSource mainDataSource;

        public checkArchiveVersion(int currentVersion) {
            mainDataSource = new MainDataSource(context);
            mainDataSource.open();
            // Version passed from firstCheck; 0 when nothing was stored or reading it failed.
            this.currentVersion = currentVersion;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                NetworkState network = new NetworkState();
                if (network.isNetworkAvailable(context)) {
                    has_internet = true;
                    JSONParser jsonParser = new JSONParser();
                    List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
                    List<Pair<String, String>> headers = new ArrayList<>();
                    headers.add(Pair.create("Content-Type", "application/json"));
                    String url = "https://api.tradegame.example/meta";
                    JSONObject metaJson = jsonParser.getJSONFromUrl(url, "GET",
                            postParameters, headers);
                    // If "version" is missing getInt throws into the catch with has_internet
                    // already true and mustDownloadArchive still false.
                    actualVersion = metaJson.getInt("version");

                    // Worked cases: stored 0 always downloads; stored 5 and server 6 downloads;
                    // stored 6, server 6 and translationsUpdated false downloads again; stored 6,
                    // server 6 and flag true does not. A server version lower than the stored one
                    // with the flag true also does not download.
                    if (currentVersion == 0) {
                        mustDownloadArchive = true;
                    } else if (actualVersion > currentVersion) {
                        mustDownloadArchive = true;
                    } else if (!translationsUpdated) {
                        mustDownloadArchive = true;
                    }
                    Log.d("jautajums", "******* version: " + actualVersion + "*******");
                    Log.d("fhero", "version: " + actualVersion);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            // The data source is closed before downloadAppArchive starts because that task opens
            // its own instance.
            if (mustDownloadArchive) {
                mainDataSource.close();
                if (has_internet) {
                    // The new task receives the server's version, which names the directory and
                    // file it downloads into.
                    new downloadAppArchive(actualVersion).execute();
                } else {
                    Toast.makeText(context, "Parbaudiet interneta savienojumu!",
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                // A non-empty id from getFacebookId leads to the sync decision; otherwise the
                // chain ends here. These reads run on the UI thread before the data source is
                // closed.
                if (!mainDataSource.getFacebookId().equals("")) {
                    int synhronize = mainDataSource.getSinhronize();
                    mainDataSource.close();
                    // Only the value 1 starts synhronyzeDb; any other value ends the chain with
                    // the listener callback.
                    if (synhronize == 1) {
                        new synhronyzeDb().execute();
                    } else {
                        if (mListener != null) {
                            mListener.onArchoiveVersionCheckDoneInteraction(true);
                        }
                    }
                } else {
                    mainDataSource.close();
                    if (mListener != null) {
                        mListener.onArchoiveVersionCheckDoneInteraction(true);
                    }
                }

            }

            super.onPostExecute(result);
        }

    }

    /**
     * Update download: fetches the archive for the given server version, extracts it into its own
     * directory, records the version, removes the previous version directory and then starts
     * renewDatabase.
     */
    class downloadAppArchive extends AsyncTask<Void, Void, Void> {
        private String archiveVersionDirectoryPath;
        private String oldArchiveVersionDirectoryPath;
        private File archiveFile;
        private File dirFile;
        private File oldDirFile;
        private int version = 0;
        private boolean internetOn = false;
        private MainDataSource mainDataSource;

        public downloadAppArchive(int version) {
            Log.d("fhero", "download and replace archive version: " + version);
            mainDataSource = new MainDataSource(context);
            mainDataSource.open();
            this.version = version;

            //generating archive path
            archiveVersionDirectoryPath = appDirectoryPath + File.separator + version;

            //generating old archive version path
            oldArchiveVersionDirectoryPath =  appDirectoryPath + File.separator + (version - 1);
            dirFile = new File(archiveVersionDirectoryPath);
            oldDirFile = new File(oldArchiveVersionDirectoryPath);
            if (!dirFile.exists()) {
                // Created in the constructor, before the network check, so the directory exists
                // even when the task ends in the offline branch.
                dirFile.mkdir();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                NetworkState network = new NetworkState();
                // Only the network is checked here; the version already came from
                // checkArchiveVersion, so no second metadata request is made.
                if (network.isNetworkAvailable(context)) {
                    internetOn = true; // has internet

                    String archiveFileName = "sgARCHIVE_VERSION-android.tar.gz";
                    archiveFileName = archiveFileName.replace("ARCHIVE_VERSION", version+"");

                    File successDownloadFile = new File(archiveVersionDirectoryPath);

                    // archiveFile stays null when offline, which is fine because onPostExecute
                    // only uses it on the online branch.
                    archiveFile = new File(archiveVersionDirectoryPath, archiveFileName);
                } else {
                    //does not have internet
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (internetOn) {
                DownloadTask.DownloadProgressListener downloadProgressListener = new DownloadTask.DownloadProgressListener() {
                    @Override
                    public void downloadProgress(int progress) {
                        if (progressBar != null) {
                            progressBar.setProgress(progress);
                        }
                    }

                    @Override
                    public void downloadComplete(boolean succeess) {
                        FileUtils fileUtils = new FileUtils();
                        try {
                            if (!succeess) {
                                throw new IOException("Archive download failed");
                            }
                            Log.d("fhero", "unGzip");
                            // Here extraction runs before the preference and database writes, so a
                            // failed extraction leaves the stored version unchanged and the next
                            // start's checkArchiveVersion sees the old number and retries.
                            fileUtils.unArchiveTarGzip(archiveFile, dirFile);
                            SharedPreferences myPrefs = context.getSharedPreferences("forexsupahero",
                                    context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = myPrefs.edit();

                            editor.putInt("forexsupaheroappv", version);
                            editor.commit();
                            mainDataSource.updateArchiveVersion(version);

                            // Removal of the old directory has its own try so that a failure here
                            // still lets renewDatabase start.
                            try {
                                if (oldDirFile.exists()) {
                                    oldDirFile.delete();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            mainDataSource.close();
                            // renewDatabase opens its own MainDataSource, so this one is closed
                            // first.
                            new renewDatabase().execute();
                        } catch (Exception e) {
                            e.printStackTrace();
                            // the app goes on with the content it has; the next start tries again
                            mainDataSource.close();
                            if (mListener != null) {
                                mListener.onArchoiveVersionCheckDoneInteraction(true);
                            }
                        }
                    }
                };

                DownloadTask downloadFromURL = new DownloadTask(downloadProgressListener,
                        archiveFile);
                String archiveUrl = "https://api.tradegame.example/versions/sgARCHIVE_VERSION-universal.tar.gz";
                archiveUrl = archiveUrl.replace("ARCHIVE_VERSION", version+"");
                downloadFromURL.execute(archiveUrl);
            } else {
                // Unlike the offline branch of firstDownloadAppArchive, this one also calls the
                // listener after the toast.
                mainDataSource.close();
                Toast.makeText(context, "Please check internet connection",
                        Toast.LENGTH_SHORT).show();
                if (mListener != null) {
                    mListener.onArchoiveVersionCheckDoneInteraction(true);
                }
            }
        }
    }

    /**
     * First-run load: parses the extracted JSON files into the quiz, trend predictor, school topic
     * and school page tables, with every translatable text stored as a JSON string of all
     * languages.
     */
    class createDatabase extends AsyncTask<Void, Void, Void> {
        /**
         * Set from exists() when the task is constructed, so the archive must already be extracted
         * before the task is created, as firstDownloadAppArchive does.
         */
        private boolean quizFileExists = false;
        private boolean trendPredictorFileExists = false;
        private boolean schoolFileExists = false;
        private boolean translationsFileExists = false;

        private File quizJsonFile;
        private File trendPredictorJsonFile;
        private File schoolJsonFile;
        private File translationsJsonFile;

        /**
         * Both flags are combined in onPostExecute into the translationsupdated preference.
         */
        boolean internetOn = false;
        /**
         * Set by any of the save methods when their try block fails; one failure is enough to
         * store false.
         */
        boolean saveFailed = false;

        /**
         * These data sources are opened inside the save methods on the background thread and
         * closed in onPostExecute; each stays null when its save method never ran.
         */
        private QuizDataSource quizDatasource;
        private TrendPredictorDataSource trendPredictorDatasource;
        private SchoolTopicDataSource schoolTopicDataSource;
        private SchoolPageDataSource schoolPageDataSource;

        public createDatabase() {
            Log.d("jautajums","*******CREATE DATABASE*******");
            Log.d("fhero", "CREATE DATABASE START");
            FileStorageUtil fileStorageUtil = new FileStorageUtil(context);
            quizJsonFile = fileStorageUtil.getFileFromArchiveDirectory("quiz_questions.json");
            // The trend predictor rows come from game_questions.json, and all three save methods
            // read translations.json for their language buckets.
            trendPredictorJsonFile = fileStorageUtil.getFileFromArchiveDirectory("game_questions.json");
            schoolJsonFile = fileStorageUtil.getFileFromArchiveDirectory("school_topics.json");
            translationsJsonFile = fileStorageUtil.getFileFromArchiveDirectory("translations.json");

            Log.d("fhero", "quizJsonFile.exists(): " + quizJsonFile.exists());
            Log.d("fhero", "trendPredictorJsonFile.exists(): " + trendPredictorJsonFile.exists());
            Log.d("fhero", "schoolJsonFile.exists(): " + schoolJsonFile.exists());
            Log.d("fhero", "translationsJsonFile.exists(): " + translationsJsonFile.exists());

            if (quizJsonFile.exists()) {
                quizFileExists = true;
            }

            if (trendPredictorJsonFile.exists()) {
                trendPredictorFileExists = true;
            }

            if (schoolJsonFile.exists()) {
                schoolFileExists = true;
            }

            if (translationsJsonFile.exists()) {
                translationsFileExists = true;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Works in two passes: first it sorts the quiz entries of translations.json into one
         * bucket per field and language, then it builds each question row with determineValue
         * looking up its translations by id.
         */
        private void saveQuizQuestions(JSONParser jsonParser) {
            Log.d("jautajums","*******QUIZ QUESTIONS*******");
            try {
                quizDatasource = new QuizDataSource(context);
                quizDatasource.open();
                JSONArray quizQuestions = jsonParser.getJSONFromFile(quizJsonFile);
                // The translations file is parsed again in each save method that runs rather than
                // once per task.
                JSONArray translations = jsonParser.getJSONFromFile(translationsJsonFile);

                JSONArray q_es = new JSONArray();
                JSONArray q_de = new JSONArray();
                JSONArray q_cn = new JSONArray();
                JSONArray q_fr = new JSONArray();

                JSONArray a1_es = new JSONArray();
                JSONArray a1_de = new JSONArray();
                JSONArray a1_cn = new JSONArray();
                JSONArray a1_fr = new JSONArray();

                JSONArray a2_es = new JSONArray();
                JSONArray a2_de = new JSONArray();
                JSONArray a2_cn = new JSONArray();
                JSONArray a2_fr = new JSONArray();

                JSONArray a3_es = new JSONArray();
                JSONArray a3_de = new JSONArray();
                JSONArray a3_cn = new JSONArray();
                JSONArray a3_fr = new JSONArray();

                JSONArray e_es = new JSONArray();
                JSONArray e_de = new JSONArray();
                JSONArray e_cn = new JSONArray();
                JSONArray e_fr = new JSONArray();

                // A translation is used only when its key contains "quiz". The field is the first
                // match in the order question, first answer, second answer, third answer,
                // explanation, and the language is the first substring match in the order de, es,
                // cn, fr; any other language is dropped. Example: key "quiz.first_answer" with
                // language "es" goes to a1_es.
                for(int i = 0; i < translations.length(); i++) {
                    JSONObject translation = translations.getJSONObject(i);
                    String key = translation.optString("key");

                    if (key.contains("quiz")) {
                        String language = translation.optString("language");

                        // Because "question" is tested first, a key that contains both "question"
                        // and "explanation" lands in the question bucket.
                        if (key.contains("question")) {
                            if(language.contains("de")) {
                                q_de.put(translation);
                            } else
                            if(language.contains("es")) {
                                q_es.put(translation);
                            } else
                            if(language.contains("cn")) {
                                q_cn.put(translation);
                            } else
                            if(language.contains("fr")) {
                                q_fr.put(translation);
                            }
                        } else
                        if ((key.contains("first_answer")) || (key.contains("first.answer"))) {
                            if(language.contains("de")) {
                                a1_de.put(translation);
                            } else
                            if(language.contains("es")) {
                                a1_es.put(translation);
                            } else
                            if(language.contains("cn")) {
                                a1_cn.put(translation);
                            } else
                            if(language.contains("fr")) {
                                a1_fr.put(translation);
                            }
                        } else
                        if ((key.contains("second_answer")) || (key.contains("second.answer"))) {
                            if(language.contains("de")) {
                                a2_de.put(translation);
                            } else
                            if(language.contains("es")) {
                                a2_es.put(translation);
                            } else
                            if(language.contains("cn")) {
                                a2_cn.put(translation);
                            } else
                            if(language.contains("fr")) {
                                a2_fr.put(translation);
                            }
                        } else
                        if ((key.contains("third_answer")) || (key.contains("third.answer"))) {
                            if(language.contains("de")) {
                                a3_de.put(translation);
                            } else
                            if(language.contains("es")) {
                                a3_es.put(translation);
                            } else
                            if(language.contains("cn")) {
                                a3_cn.put(translation);
                            } else
                            if(language.contains("fr")) {
                                a3_fr.put(translation);
                            }
                        } else
                        if (key.contains("explanation")) {
                            if(language.contains("de")) {
                                e_de.put(translation);
                            } else
                            if(language.contains("es")) {
                                e_es.put(translation);
                            } else
                            if(language.contains("cn")) {
                                e_cn.put(translation);
                            } else
                            if(language.contains("fr")) {
                                e_fr.put(translation);
                            }
                        }
                    }
                }

                // Row counter used only for the log line.
                int nr = 1;
                for (int i = 0; i < quizQuestions.length(); i++) {

                    JSONObject quizObject = quizQuestions.getJSONObject(i);

                    // The id must be numeric text; a failed parse throws into the catch, which
                    // stops the remaining questions while rows already inserted are not undone
                    // here.
                    int id = Integer.parseInt(quizObject.getString("id"));
                    // Each translated field is stored as a JSON string produced by determineValue,
                    // not as plain English text.
                    String question = determineValue(id, quizObject.getString("question"), q_es, q_de, q_cn, q_fr);
                    String imagePng = quizObject.getString("image_png");
                    String firstAnswer = determineValue(id, quizObject.getString("first_answer"), a1_es, a1_de, a1_cn, a1_fr);
                    String secondAnswer = determineValue(id, quizObject.getString("second_answer"), a2_es, a2_de, a2_cn, a2_fr);
                    String thirdAnswer = determineValue(id, quizObject.getString("third_answer"), a3_es, a3_de, a3_cn, a3_fr);
                    String explanaiton = determineValue(id, quizObject.getString("explanation"), e_es, e_de, e_cn, e_fr);
                    // correct_answer_index, answer_time, active and deleted must also parse as
                    // integers, with the same abort-on-failure rule as the id.
                    int correctAnswerIndex = Integer.parseInt(quizObject.getString("correct_answer_index"));
                    int answerTime = Integer.parseInt(quizObject.getString("answer_time"));
                    int active = Integer.parseInt(quizObject.getString("active"));
                    int deleted = Integer.parseInt(quizObject.getString("deleted"));
                    String created = quizObject.getString("created");
                    String updated = quizObject.getString("updated");
                    // answers is copied unchanged and gets no translation lookup.
                    String answers = quizObject.getString("answers");

                    Log.d("jautajums", "Nr.: " + nr + " id: " + id + " q: " + question);
                    nr = nr + 1;

                    quizDatasource.createQuizQuestion(id, question, imagePng, firstAnswer, secondAnswer, thirdAnswer,
                            explanaiton, correctAnswerIndex, answerTime, active, deleted, created, updated, answers);
                }
                Log.d("fhero", "Quiz Table row count: " + quizDatasource.getAllQuizObjects().size());
            } catch (Exception e) {
                Log.d("fhero", "Error in saving Quiz db" + e);
                // Marks the whole load as incomplete so translationsupdated is stored false and
                // the next start downloads again.
                saveFailed = true;
            }
        }

        /**
         * Builds one JSON string holding the English text and the translation for each of the four
         * languages. Worked example: id 12, en "Buy?", and de containing
         * {"id":"12","value":"Kaufen?"} give {"en":"Buy?","de":"Kaufen?","es":"","cn":"","fr":""}.
         */
        private String determineValue(int id, String en, JSONArray es, JSONArray de, JSONArray cn, JSONArray fr) {
            String idText = id + "";
            JSONObject jsonObject;

            // A language with no matching entry keeps the empty string, so every result has all
            // five keys.
            String esValue = "";
            String deValue = "";
            String cnValue = "";
            String frValue = "";

            // Each language is a linear scan where the first matching entry wins; ids are compared
            // as text, so "12" matches id 12 but "012" does not.
            for (int i = 0; i < es.length(); i++) {
                jsonObject = es.optJSONObject(i);
                if (jsonObject != null) {
                    if (jsonObject.optString("id").equals(idText)) {
                        esValue = jsonObject.optString("value");
                        break;
                    }
                }
            }

            for (int i = 0; i < de.length(); i++) {
                jsonObject = de.optJSONObject(i);
                if (jsonObject != null) {
                    if (jsonObject.optString("id").equals(idText)) {
                        deValue = jsonObject.optString("value");
                        break;
                    }
                }
            }

            for (int i = 0; i < cn.length(); i++) {
                jsonObject = cn.optJSONObject(i);
                if (jsonObject != null) {
                    if (jsonObject.optString("id").equals(idText)) {
                        cnValue = jsonObject.optString("value");
                        break;
                    }
                }
            }

            for (int i = 0; i < fr.length(); i++) {
                jsonObject = fr.optJSONObject(i);
                if (jsonObject != null) {
                    if (jsonObject.optString("id").equals(idText)) {
                        frValue = jsonObject.optString("value");
                        break;
                    }
                }
            }

            try {
                JSONObject jsonTrans = new JSONObject();
                jsonTrans.put("en", en);
                jsonTrans.put("de", deValue);
                jsonTrans.put("es", esValue);
                jsonTrans.put("cn", cnValue);
                jsonTrans.put("fr", frValue);

                return jsonTrans.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The plain English text is returned only when building the JSON object throws.
            return en;
        }

        /**
         * Same two-pass scheme as saveQuizQuestions, for keys containing "game" and the fields
         * title, situation, extra tip, question and explanation; the last two arguments of each
         * row start at 0.
         */
        private void saveTrendPredictorQuestions(JSONParser jsonParser) {
            Log.d("jautajums","*******TREND PREDICTOR*******");
            try {
                trendPredictorDatasource = new TrendPredictorDataSource(context);
                trendPredictorDatasource.open();
                JSONArray trendQuestions = jsonParser.getJSONFromFile(trendPredictorJsonFile);
                JSONArray translations = jsonParser.getJSONFromFile(translationsJsonFile);

                JSONArray q_es = new JSONArray();
                JSONArray q_de = new JSONArray();
                JSONArray q_cn = new JSONArray();
                JSONArray q_fr = new JSONArray();

                JSONArray e_es = new JSONArray();
                JSONArray e_de = new JSONArray();
                JSONArray e_cn = new JSONArray();
                JSONArray e_fr = new JSONArray();

                JSONArray t_es = new JSONArray();
                JSONArray t_de = new JSONArray();
                JSONArray t_cn = new JSONArray();
                JSONArray t_fr = new JSONArray();

                JSONArray et_es = new JSONArray();
                JSONArray et_de = new JSONArray();
                JSONArray et_cn = new JSONArray();
                JSONArray et_fr = new JSONArray();

                JSONArray s_es = new JSONArray();
                JSONArray s_de = new JSONArray();
                JSONArray s_cn = new JSONArray();
                JSONArray s_fr = new JSONArray();

                for(int i = 0; i < translations.length(); i++) {
                    JSONObject translation = translations.getJSONObject(i);
                    String key = translation.optString("key");

                    if (key.contains("game")) {
                        // Unlike the quiz pass, getString is used here, so a game translation
                        // without a "language" field throws and aborts the whole trend predictor
                        // load.
                        String language = translation.getString("language");

                        // Test order is title, explanation, question, extra tip, situation; a key
                        // containing both "title" and "question" therefore goes to the title
                        // bucket.
                        if (key.contains("title")) {
                            if(language.contains("de")) {
                                t_de.put(translation);
                            } else
                            if(language.contains("es")) {
                                t_es.put(translation);
                            } else
                            if(language.contains("cn")) {
                                t_cn.put(translation);
                            } else
                            if(language.contains("fr")) {
                                t_fr.put(translation);
                            }
                        } else
                        if (key.contains("explanation")) {
                            if(language.contains("de")) {
                                e_de.put(translation);
                            } else
                            if(language.contains("es")) {
                                e_es.put(translation);
                            } else
                            if(language.contains("cn")) {
                                e_cn.put(translation);
                            } else
                            if(language.contains("fr")) {
                                e_fr.put(translation);
                            }
                        } else
                        if (key.contains("question")) {
                            if(language.contains("de")) {
                                q_de.put(translation);
                            } else
                            if(language.contains("es")) {
                                q_es.put(translation);
                            } else
                            if(language.contains("cn")) {
                                q_cn.put(translation);
                            } else
                            if(language.contains("fr")) {
                                q_fr.put(translation);
                            }
                        } else
                        if ((key.contains("extra_tip")) || (key.contains("extra.tip"))) {
                            if(language.contains("de")) {
                                et_de.put(translation);
                            } else
                            if(language.contains("es")) {
                                et_es.put(translation);
                            } else
                            if(language.contains("cn")) {
                                et_cn.put(translation);
                            } else
                            if(language.contains("fr")) {
                                et_fr.put(translation);
                            }
                        } else
                        if (key.contains("situation")) {
                            if(language.contains("de")) {
                                s_de.put(translation);
                            } else
                            if(language.contains("es")) {
                                s_es.put(translation);
                            } else
                            if(language.contains("cn")) {
                                s_cn.put(translation);
                            } else
                            if(language.contains("fr")) {
                                s_fr.put(translation);
                            }
                        }
                    }
                }

                int nr = 1;
                for (int i = 0; i < trendQuestions.length(); i++) {

                    JSONObject trendQuestion = trendQuestions.getJSONObject(i);

                    int id = Integer.parseInt(trendQuestion.getString("id"));

                    String en_title = trendQuestion.getString("title");
                    String title = determineValue(id,en_title, t_es, t_de, t_cn, t_fr);

                    String en_situation = trendQuestion.getString("situation");
                    String situation = determineValue(id, en_situation, s_es, s_de, s_cn, s_fr);

                    String en_extraTip = trendQuestion.getString("extra_tip");
                    String extraTip = determineValue(id, en_extraTip, et_es, et_de, et_cn, et_fr);

                    String en_question = trendQuestion.getString("question");
                    String question = determineValue(id, en_question, q_es, q_de, q_cn, q_fr);

                    String en_explanation = trendQuestion.getString("explanation");
                    String explanation = determineValue(id, en_explanation, e_es, e_de, e_cn, e_fr);

                    // Footer, chart and price fields are stored as given, without translation.
                    String leftFooterText = trendQuestion.getString("left_footer_text");
                    String rightFooterText = trendQuestion.getString("right_footer_text");
                    String chartTitle = trendQuestion.getString("chart_title");
                    String charPoints = trendQuestion.getString("chart_points");
                    // chart_break_point_index, answer_chart_line_will_go_up, has_extra_tip,
                    // difficulty, active and deleted must parse as integers or the remaining rows
                    // are skipped.
                    int chartBreakPointIndex = Integer.parseInt(trendQuestion.getString("chart_break_point_index"));
                    String chartTooltipImage = trendQuestion.getString("chart_tooltip_image");
                    int answerChartLineWillGoUp = Integer.parseInt(trendQuestion.getString("answer_chart_line_will_go_up"));
                    String price1 = trendQuestion.getString("price_1");
                    String price50 = trendQuestion.getString("price_50");
                    String price200 = trendQuestion.getString("price_200");
                    int hasExtraTip = Integer.parseInt(trendQuestion.getString("has_extra_tip"));
                    int difficulty = Integer.parseInt(trendQuestion.getString("difficulty"));
                    int active = Integer.parseInt(trendQuestion.getString("active"));
                    int deleted = Integer.parseInt(trendQuestion.getString("deleted"));
                    String created = trendQuestion.getString("created");
                    String updated = trendQuestion.getString("updated");

                    Log.d("jautajums", "Nr.: " + nr + " id: " + id + " q: " + question);
                    nr = nr + 1;

                    // The two trailing zeros sit where renewDatabase passes the seen and result
                    // values, so every question starts as not seen on a fresh install.
                    trendPredictorDatasource.createTrendPredictorObject(id, title, situation,
                            extraTip, question, explanation, leftFooterText, rightFooterText, chartTitle,
                            charPoints, chartBreakPointIndex, chartTooltipImage, answerChartLineWillGoUp,
                            price1, price50, price200, hasExtraTip, difficulty, active,
                            deleted, created, updated, 0, 0);
                }
                Log.d("fhero",
                        "TrendPredictor Table row count: "
                                + trendPredictorDatasource.getAllTrendPredictorObjects().size());
            } catch (Exception e) {
                Log.d("fhero", "Error in saving TrendPredictor db" + e);
                saveFailed = true;
            }
        }

        /**
         * Loads topics and their pages; only the topic titles are translated, from keys containing
         * both "school" and "title", while subtitles are stored as-is.
         */
        private void saveSchoolTopics(JSONParser jsonParser) {
            try {
                schoolTopicDataSource = new SchoolTopicDataSource(context);
                schoolTopicDataSource.open();
                schoolPageDataSource = new SchoolPageDataSource(context);
                schoolPageDataSource.open();

                JSONArray schoolTopics = jsonParser.getJSONFromFile(schoolJsonFile);
                JSONArray translations = jsonParser.getJSONFromFile(translationsJsonFile);

                JSONArray t_es = new JSONArray();
                JSONArray t_de = new JSONArray();
                JSONArray t_cn = new JSONArray();
                JSONArray t_fr = new JSONArray();

                for(int i = 0; i < translations.length(); i++) {
                    JSONObject translation = translations.getJSONObject(i);
                    // getString here throws for an entry without "key", which aborts the school
                    // load, unlike the quiz pass that uses optString.
                    String key = translation.getString("key");

                    if (key.contains("school")) {
                        String language = translation.getString("language");

                        // The language order here is es, de, cn, fr, which differs from the other
                        // passes only when a language string contains more than one code.
                        if (key.contains("title")) {
                            if(language.contains("es")) {
                                t_es.put(translation);
                            } else
                            if(language.contains("de")) {
                                t_de.put(translation);
                            } else
                            if(language.contains("cn")) {
                                t_cn.put(translation);
                            } else
                            if(language.contains("fr")) {
                                t_fr.put(translation);
                            }
                        }
                    }
                }

                for (int i = 0; i < schoolTopics.length(); i++) {

                    JSONObject schoolTopic = schoolTopics.getJSONObject(i);

                    int id = Integer.parseInt(schoolTopic.getString("id"));
                    String en_title = schoolTopic.getString("title");
                    String title = determineValue(id, en_title, t_es, t_de, t_cn, t_fr);
                    String subtitle = schoolTopic.getString("subtitle");
                    String active = schoolTopic.getString("active");
                    int order = Integer.parseInt(schoolTopic.getString("order"));
                    String deleted = schoolTopic.getString("deleted");
                    String created = schoolTopic.getString("created");
                    String updated = schoolTopic.getString("updated");

                    JSONArray pages = schoolTopic.getJSONArray("pages");

                    // Pages are inserted before their topic row, and each page takes its
                    // school_topic_id from its own field rather than from the enclosing topic.
                    for (int j = 0; j < pages.length(); j++) {

                        JSONObject page = pages.getJSONObject(j);

                        int pageId = Integer.parseInt(page.getString("id"));
                        int schoolTopicId = Integer.parseInt(page.getString("school_topic_id"));
                        String fileName = page.getString("filename");
                        String image = page.getString("image");
                        String device = page.getString("device");
                        String pageOrder = page.getString("order");
                        String pageDeleted = page.getString("deleted");
                        String pageCreated = page.getString("created");
                        String pageUpdated = page.getString("updated");

                        schoolPageDataSource.createSchoolTopicPageObject(pageId, schoolTopicId, fileName, image, device,
                                pageOrder, pageDeleted, pageCreated, pageUpdated);
                    }

                    // The trailing 0 is in the position where renewSchoolTopics passes the seen
                    // value, so every topic starts as not seen.
                    schoolTopicDataSource.createSchoolTopicObject(id, title, subtitle, active, order,
                            deleted, created, updated, "", 0);
                }
                Log.d("fhero",
                        "School Topics Table row count: "
                                + schoolTopicDataSource.getAllSchoolTopicObjects().size());
                Log.d("fhero",
                        "School Pages Table row count: "
                                + schoolPageDataSource.getAllSchoolPageObjects().size());
            } catch (Exception e) {
                Log.d("fhero", "Error in saving School Topics or Pages db" + e);
                saveFailed = true;
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                NetworkState network = new NetworkState();
                // The network must be available even though the files are local; offline nothing
                // is loaded and translationsupdated is stored false.
                if (network.isNetworkAvailable(context)) {
                    internetOn = true; // has internet

                    JSONParser jsonParser = new JSONParser();

                    // Each save method catches its own exceptions, so a failure in one does not
                    // prevent the next from running.
                    if (quizFileExists) {
                        saveQuizQuestions(jsonParser);
                    }

                    if (trendPredictorFileExists) {
                        saveTrendPredictorQuestions(jsonParser);
                    }

                    if (schoolFileExists) {
                        saveSchoolTopics(jsonParser);
                    }
                } else {
                    //does not have internet
                    internetOn = false;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            // Worked example: online with a failed quiz load gives true and not true, so false is
            // stored and the next checkArchiveVersion downloads the same version again.
            prefs.edit().putBoolean("translationsupdated", internetOn && !saveFailed).apply();
            if (quizDatasource != null) {
                quizDatasource.close();
            }

            if (trendPredictorDatasource != null) {
                trendPredictorDatasource.close();
            }

            if (schoolTopicDataSource != null) {
                schoolTopicDataSource.close();
            }

            if (schoolPageDataSource != null) {
                schoolPageDataSource.close();
            }

            // On first run the chain ends here with no sync step, whatever the outcome of the
            // load.
            if (mListener != null) {
                mListener.onArchoiveVersionCheckDoneInteraction(true);
            }

            super.onPostExecute(result);
        }
    }

    /**
     * Update load: replaces the quiz, trend predictor and school tables from the newly extracted
     * files while carrying over which questions and topics were seen and the question results,
     * then decides on syncing as checkArchiveVersion does.
     */
    class renewDatabase extends AsyncTask<Void, Void, Void> {
        private boolean quizFileExists = false;
        private boolean trendPredictorFileExists = false;
        private boolean schoolFileExists = false;
        private boolean translationsFileExists = false;

        private File quizJsonFile;
        private File trendPredictorJsonFile;
        private File schoolJsonFile;
        private File translationsJsonFile;

        boolean internetOn = false;
        boolean saveFailed = false;

        private MainDataSource mainDataSource;
        private QuizDataSource quizDatasource;
        private TrendPredictorDataSource trendPredictorDatasource;
        private SchoolTopicDataSource schoolTopicDataSource;
        private SchoolPageDataSource schoolPageDataSource;

        public renewDatabase() {
            Log.d("jautajums","*******RENEW DATABASE*******");
            Log.d("fhero", "RENEW DATABASE START");
            mainDataSource = new MainDataSource(context);
            // Opened here and used only in onPostExecute for the sync decision, where it is closed
            // on every branch.
            mainDataSource.open();

            FileStorageUtil fileStorageUtil = new FileStorageUtil(context);
            quizJsonFile = fileStorageUtil.getFileFromArchiveDirectory("quiz_questions.json");
            trendPredictorJsonFile = fileStorageUtil.getFileFromArchiveDirectory("game_questions.json");
            schoolJsonFile = fileStorageUtil.getFileFromArchiveDirectory("school_topics.json");
            translationsJsonFile = fileStorageUtil.getFileFromArchiveDirectory("translations.json");

            // As in createDatabase, these checks see the files extracted by downloadAppArchive,
            // which finishes extraction before constructing this task.
            if (quizJsonFile.exists()) {
                quizFileExists = true;
            }

            if (trendPredictorJsonFile.exists()) {
                trendPredictorFileExists = true;
            }

            if (schoolJsonFile.exists()) {
                schoolFileExists = true;
            }

            if (translationsJsonFile.exists()) {
                translationsFileExists = true;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Same parsing as saveQuizQuestions, but the table is dropped first, and at the end it
         * starts the trend predictor renewal, which in turn starts the school renewal.
         */
        private void renewQuizQuestions(JSONParser jsonParser) {
            Log.d("jautajums","*******QUIZ QUESTIONS*******");
            try {
                quizDatasource = new QuizDataSource(context);
                quizDatasource.open();

                // The drop happens before the JSON files are parsed, so any later failure in this
                // method leaves the quiz table without the rows of the new file.
                quizDatasource.dropQuizTable();

                JSONArray quizQuestions = jsonParser.getJSONFromFile(quizJsonFile);
                JSONArray translations = jsonParser.getJSONFromFile(translationsJsonFile);

                JSONArray q_es = new JSONArray();
                JSONArray q_de = new JSONArray();
                JSONArray q_cn = new JSONArray();
                JSONArray q_fr = new JSONArray();

                JSONArray a1_es = new JSONArray();
                JSONArray a1_de = new JSONArray();
                JSONArray a1_cn = new JSONArray();
                JSONArray a1_fr = new JSONArray();

                JSONArray a2_es = new JSONArray();
                JSONArray a2_de = new JSONArray();
                JSONArray a2_cn = new JSONArray();
                JSONArray a2_fr = new JSONArray();

                JSONArray a3_es = new JSONArray();
                JSONArray a3_de = new JSONArray();
                JSONArray a3_cn = new JSONArray();
                JSONArray a3_fr = new JSONArray();

                JSONArray e_es = new JSONArray();
                JSONArray e_de = new JSONArray();
                JSONArray e_cn = new JSONArray();
                JSONArray e_fr = new JSONArray();

                for(int i = 0; i < translations.length(); i++) {
                    JSONObject translation = translations.getJSONObject(i);
                    String key = translation.optString("key");

                    if (key.contains("quiz")) {
                        String language = translation.optString("language");

                        if (key.contains("question")) {
                            if(language.contains("de")) {
                                q_de.put(translation);
                            } else
                            if(language.contains("es")) {
                                q_es.put(translation);
                            } else
                            if(language.contains("cn")) {
                                q_cn.put(translation);
                            } else
                            if(language.contains("fr")) {
                                q_fr.put(translation);
                            }
                        } else
                        if ((key.contains("first_answer")) || (key.contains("first.answer"))) {
                            if(language.contains("de")) {
                                a1_de.put(translation);
                            } else
                            if(language.contains("es")) {
                                a1_es.put(translation);
                            } else
                            if(language.contains("cn")) {
                                a1_cn.put(translation);
                            } else
                            if(language.contains("fr")) {
                                a1_fr.put(translation);
                            }
                        } else
                        if ((key.contains("second_answer")) || (key.contains("second.answer"))) {
                            if(language.contains("de")) {
                                a2_de.put(translation);
                            } else
                            if(language.contains("es")) {
                                a2_es.put(translation);
                            } else
                            if(language.contains("cn")) {
                                a2_cn.put(translation);
                            } else
                            if(language.contains("fr")) {
                                a2_fr.put(translation);
                            }
                        } else
                        if ((key.contains("third_answer")) || (key.contains("third.answer"))) {
                            if(language.contains("de")) {
                                a3_de.put(translation);
                            } else
                            if(language.contains("es")) {
                                a3_es.put(translation);
                            } else
                            if(language.contains("cn")) {
                                a3_cn.put(translation);
                            } else
                            if(language.contains("fr")) {
                                a3_fr.put(translation);
                            }
                        } else
                        if (key.contains("explanation")) {
                            if(language.contains("de")) {
                                e_de.put(translation);
                            } else
                            if(language.contains("es")) {
                                e_es.put(translation);
                            } else
                            if(language.contains("cn")) {
                                e_cn.put(translation);
                            } else
                            if(language.contains("fr")) {
                                e_fr.put(translation);
                            }
                        }
                    }
                }

                int nr = 1;
                for (int i = 0; i < quizQuestions.length(); i++) {

                    JSONObject quizObject = quizQuestions.getJSONObject(i);

                    int id = Integer.parseInt(quizObject.getString("id"));
                    String question = determineValue(id, quizObject.getString("question"), q_es, q_de, q_cn, q_fr);
                    String imagePng = quizObject.getString("image_png");
                    String firstAnswer = determineValue(id, quizObject.getString("first_answer"), a1_es, a1_de, a1_cn, a1_fr);
                    String secondAnswer = determineValue(id, quizObject.getString("second_answer"), a2_es, a2_de, a2_cn, a2_fr);
                    String thirdAnswer = determineValue(id, quizObject.getString("third_answer"), a3_es, a3_de, a3_cn, a3_fr);
                    String explanaiton = determineValue(id, quizObject.getString("explanation"), e_es, e_de, e_cn, e_fr);
                    int correctAnswerIndex = Integer.parseInt(quizObject.getString("correct_answer_index"));
                    int answerTime = Integer.parseInt(quizObject.getString("answer_time"));
                    int active = Integer.parseInt(quizObject.getString("active"));
                    int deleted = Integer.parseInt(quizObject.getString("deleted"));
                    String created = quizObject.getString("created");
                    String updated = quizObject.getString("updated");
                    String answers = quizObject.getString("answers");

                    Log.d("jautajums", "Nr.: " + nr + " id: " + id + " q: " + question);
                    nr = nr + 1;
                    quizDatasource.createQuizQuestion(id, question, imagePng, firstAnswer, secondAnswer, thirdAnswer,
                            explanaiton, correctAnswerIndex, answerTime, active, deleted, created, updated, answers);
                }

                Log.d("fhero", "Quiz Table row count: " + quizDatasource.getAllQuizObjects().size());
            } catch (Exception e) {
                Log.d("fhero", "Error in saving Quiz db" + e);
                saveFailed = true;
            }
            // Runs whether the quiz renewal succeeded or failed; because doInBackground guards
            // only the quiz file, the trend and school renewals run only when quiz_questions.json
            // exists.
            if (trendPredictorFileExists) {
                renewTrendPredictorQuestions(jsonParser);
            }
        }

        /**
         * Same lookup as createDatabase.determineValue; the two copies must stay alike so that
         * both paths store the same JSON layout.
         */
        private String determineValue(int id, String en, JSONArray es, JSONArray de, JSONArray cn, JSONArray fr) {
            String idText = id + "";
            JSONObject jsonObject;

            String esValue = "";
            String deValue = "";
            String cnValue = "";
            String frValue = "";

            for (int i = 0; i < es.length(); i++) {
                jsonObject = es.optJSONObject(i);
                if (jsonObject != null) {
                    if (jsonObject.optString("id").equals(idText)) {
                        esValue = jsonObject.optString("value");
                        break;
                    }
                }
            }

            for (int i = 0; i < de.length(); i++) {
                jsonObject = de.optJSONObject(i);
                if (jsonObject != null) {
                    if (jsonObject.optString("id").equals(idText)) {
                        deValue = jsonObject.optString("value");
                        break;
                    }
                }
            }

            for (int i = 0; i < cn.length(); i++) {
                jsonObject = cn.optJSONObject(i);
                if (jsonObject != null) {
                    if (jsonObject.optString("id").equals(idText)) {
                        cnValue = jsonObject.optString("value");
                        break;
                    }
                }
            }

            for (int i = 0; i < fr.length(); i++) {
                jsonObject = fr.optJSONObject(i);
                if (jsonObject != null) {
                    if (jsonObject.optString("id").equals(idText)) {
                        frValue = jsonObject.optString("value");
                        break;
                    }
                }
            }

            try {
                JSONObject jsonTrans = new JSONObject();
                jsonTrans.put("en", en);
                jsonTrans.put("de", deValue);
                jsonTrans.put("es", esValue);
                jsonTrans.put("cn", cnValue);
                jsonTrans.put("fr", frValue);

                return jsonTrans.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return en;
        }

        private void renewTrendPredictorQuestions(JSONParser jsonParser) {
            Log.d("jautajums","*******TREND PREDICTOR*******");
            try {
                trendPredictorDatasource = new TrendPredictorDataSource(context);
                trendPredictorDatasource.open();

                // Progress is read before the table is dropped so it can be written back into the
                // rebuilt rows below.
                ArrayList<Integer> seenIdArray = trendPredictorDatasource.getSeenQuestionsIdArray();
                ArrayList<Integer> seenResultArray = trendPredictorDatasource.getResultOfQuestionsIdArray();

                // From here on a failure leaves the trend predictor table without the previous
                // rows, although seenIdArray and seenResultArray still hold the old progress in
                // memory for this run only.
                trendPredictorDatasource.dropTrendPredictorTable();

                JSONArray trendQuestions = jsonParser.getJSONFromFile(trendPredictorJsonFile);
                JSONArray translations = jsonParser.getJSONFromFile(translationsJsonFile);

                JSONArray t_de = new JSONArray();
                JSONArray t_es = new JSONArray();
                JSONArray t_cn = new JSONArray();
                JSONArray t_fr = new JSONArray();

                JSONArray e_de = new JSONArray();
                JSONArray e_es = new JSONArray();
                JSONArray e_cn = new JSONArray();
                JSONArray e_fr = new JSONArray();

                JSONArray q_de = new JSONArray();
                JSONArray q_es = new JSONArray();
                JSONArray q_cn = new JSONArray();
                JSONArray q_fr = new JSONArray();

                JSONArray et_de = new JSONArray();
                JSONArray et_es = new JSONArray();
                JSONArray et_cn = new JSONArray();
                JSONArray et_fr = new JSONArray();

                JSONArray s_de = new JSONArray();
                JSONArray s_es = new JSONArray();
                JSONArray s_cn = new JSONArray();
                JSONArray s_fr = new JSONArray();

                for(int i = 0; i < translations.length(); i++) {
                    JSONObject translation = translations.getJSONObject(i);
                    String key = translation.optString("key");

                    if (key.contains("game")) {
                        // As in createDatabase, a game translation without "language" throws and
                        // aborts this renewal, but the school renewal below still starts.
                        String language = translation.getString("language");

                        if (key.contains("title")) {
                            if(language.contains("de")) {
                                t_de.put(translation);
                            } else
                            if(language.contains("es")) {
                                t_es.put(translation);
                            } else
                            if(language.contains("cn")) {
                                t_cn.put(translation);
                            } else
                            if(language.contains("fr")) {
                                t_fr.put(translation);
                            }
                        } else
                        if (key.contains("explanation")) {
                            if(language.contains("de")) {
                                e_de.put(translation);
                            } else
                            if(language.contains("es")) {
                                e_es.put(translation);
                            } else
                            if(language.contains("cn")) {
                                e_cn.put(translation);
                            } else
                            if(language.contains("fr")) {
                                e_fr.put(translation);
                            }
                        } else
                        if (key.contains("question")) {
                            if(language.contains("de")) {
                                q_de.put(translation);
                            } else
                            if(language.contains("es")) {
                                q_es.put(translation);
                            } else
                            if(language.contains("cn")) {
                                q_cn.put(translation);
                            } else
                            if(language.contains("fr")) {
                                q_fr.put(translation);
                            }
                        } else
                        if ((key.contains("extra_tip")) || (key.contains("extra.tip"))) {
                            if(language.contains("de")) {
                                et_de.put(translation);
                            } else
                            if(language.contains("es")) {
                                et_es.put(translation);
                            } else
                            if(language.contains("cn")) {
                                et_cn.put(translation);
                            } else
                            if(language.contains("fr")) {
                                et_fr.put(translation);
                            }
                        } else
                        if (key.contains("situation")) {
                            if(language.contains("de")) {
                                s_de.put(translation);
                            } else
                            if(language.contains("es")) {
                                s_es.put(translation);
                            } else
                            if(language.contains("cn")) {
                                s_cn.put(translation);
                            } else
                            if(language.contains("fr")) {
                                s_fr.put(translation);
                            }
                        }
                    }
                }

                int nr = 1;
                for (int i = 0; i < trendQuestions.length(); i++) {

                    JSONObject trendQuestion = trendQuestions.getJSONObject(i);

                    int id = Integer.parseInt(trendQuestion.getString("id"));

                    String en_title = trendQuestion.getString("title");
                    String title = determineValue(id,en_title, t_es, t_de, t_cn, t_fr);

                    String en_situation = trendQuestion.getString("situation");
                    String situation = determineValue(id, en_situation, s_es, s_de, s_cn, s_fr);

                    String en_extraTip = trendQuestion.getString("extra_tip");
                    String extraTip = determineValue(id, en_extraTip, et_es, et_de, et_cn, et_fr);

                    String en_question = trendQuestion.getString("question");
                    String question = determineValue(id, en_question, q_es, q_de, q_cn, q_fr);

                    String en_explanation = trendQuestion.getString("explanation");
                    String explanation = determineValue(id, en_explanation, e_es, e_de, e_cn, e_fr);

                    String leftFooterText = trendQuestion.getString("left_footer_text");
                    String rightFooterText = trendQuestion.getString("right_footer_text");
                    String chartTitle = trendQuestion.getString("chart_title");
                    String charPoints = trendQuestion.getString("chart_points");
                    int chartBreakPointIndex = Integer.parseInt(trendQuestion.getString("chart_break_point_index"));
                    String chartTooltipImage = trendQuestion.getString("chart_tooltip_image");
                    int answerChartLineWillGoUp = Integer.parseInt(trendQuestion.getString("answer_chart_line_will_go_up"));
                    String price1 = trendQuestion.getString("price_1");
                    String price50 = trendQuestion.getString("price_50");
                    String price200 = trendQuestion.getString("price_200");
                    int hasExtraTip = Integer.parseInt(trendQuestion.getString("has_extra_tip"));
                    int difficulty = Integer.parseInt(trendQuestion.getString("difficulty"));
                    int active = Integer.parseInt(trendQuestion.getString("active"));
                    int deleted = Integer.parseInt(trendQuestion.getString("deleted"));
                    String created = trendQuestion.getString("created");
                    String updated = trendQuestion.getString("updated");
                    int seen = 0;
                    int result = 0;


                    // Worked example: with seenIdArray [3, 5] and seenResultArray [5], id 5 gets
                    // seen 1 and result 1, id 3 gets seen 1 and result 0, and a new id 9 gets 0
                    // and 0.
                    if (seenIdArray.contains(id)) {
                        seen = 1;
                    } else {
                        seen = 0;
                    }

                    if (seenResultArray.contains(id)) {
                        result = 1;
                    } else {
                        result = 0;
                    }

                    Log.d("jautajums", "Nr.: " + nr + " id: " + id + " q: " + question);
                    nr = nr + 1;

                    trendPredictorDatasource.createTrendPredictorObject(id, title, situation,
                            extraTip, question, explanation, leftFooterText, rightFooterText, chartTitle,
                            charPoints, chartBreakPointIndex, chartTooltipImage, answerChartLineWillGoUp,
                            price1, price50, price200, hasExtraTip, difficulty, active,
                            deleted, created, updated, seen, result);
                }
                Log.d("fhero",
                        "TrendPredictor Table row count: "
                                + trendPredictorDatasource.getAllTrendPredictorObjects().size());
            } catch (Exception e) {
                Log.d("fhero", "Error in saving TrendPredictor db" + e);
                saveFailed = true;
            }
            // Starts after the trend predictor renewal regardless of its outcome, continuing the
            // chain begun in renewQuizQuestions.
            if (schoolFileExists) {
                renewSchoolTopics(jsonParser);
            }
        }

        private void renewSchoolTopics(JSONParser jsonParser) {
            try {
                schoolTopicDataSource = new SchoolTopicDataSource(context);
                schoolTopicDataSource.open();
                // Seen topic ids are read before the topic table is dropped so they can be
                // restored into the new rows.
                ArrayList<Integer> seenTopicIdArray = schoolTopicDataSource.getSeenTopicsIdArray();
                schoolTopicDataSource.dropSchoolTopicsTable();

                schoolPageDataSource = new SchoolPageDataSource(context);
                schoolPageDataSource.open();
                // Pages keep no per-user state here, so the page table is dropped and rebuilt
                // entirely from the archive.
                schoolPageDataSource.dropPagesTable();

                JSONArray schoolTopics = jsonParser.getJSONFromFile(schoolJsonFile);
                JSONArray translations = jsonParser.getJSONFromFile(translationsJsonFile);

                JSONArray t_es = new JSONArray();
                JSONArray t_de = new JSONArray();
                JSONArray t_cn = new JSONArray();
                JSONArray t_fr = new JSONArray();

                for(int i = 0; i < translations.length(); i++) {
                    JSONObject translation = translations.getJSONObject(i);
                    String key = translation.getString("key");

                    if (key.contains("school")) {
                        String language = translation.getString("language");

                        if (key.contains("title")) {
                            if(language.contains("es")) {
                                t_es.put(translation);
                            } else
                            if(language.contains("de")) {
                                t_de.put(translation);
                            } else
                            if(language.contains("cn")) {
                                t_cn.put(translation);
                            } else
                            if(language.contains("fr")) {
                                t_fr.put(translation);
                            }
                        }
                    }
                }

                for (int i = 0; i < schoolTopics.length(); i++) {

                    JSONObject schoolTopic = schoolTopics.getJSONObject(i);

                    int id = Integer.parseInt(schoolTopic.getString("id"));
                    String en_title = schoolTopic.getString("title");
                    String title = determineValue(id, en_title, t_es, t_de, t_cn, t_fr);
                    String subtitle = schoolTopic.getString("subtitle");
                    String active = schoolTopic.getString("active");
                    int order = Integer.parseInt(schoolTopic.getString("order"));
                    String deleted = schoolTopic.getString("deleted");
                    String created = schoolTopic.getString("created");
                    String updated = schoolTopic.getString("updated");
                    int seen = 0;

                    // A topic keeps seen 1 only if its id appears in the new file; topics removed
                    // from the archive are not recreated.
                    if (seenTopicIdArray.contains(id)) {
                        seen = 1;
                    } else {
                        seen = 0;
                    }

                    JSONArray pages = schoolTopic.getJSONArray("pages");

                    for (int j = 0; j < pages.length(); j++) {

                        JSONObject page = pages.getJSONObject(j);

                        int pageId = Integer.parseInt(page.getString("id"));
                        int schoolTopicId = Integer.parseInt(page.getString("school_topic_id"));
                        String fileName = page.getString("filename");
                        String image = page.getString("image");
                        String device = page.getString("device");
                        String pageOrder = page.getString("order");
                        String pageDeleted = page.getString("deleted");
                        String pageCreated = page.getString("created");
                        String pageUpdated = page.getString("updated");

                        schoolPageDataSource.createSchoolTopicPageObject(pageId, schoolTopicId, fileName, image, device,
                                pageOrder, pageDeleted, pageCreated, pageUpdated);
                    }

                    schoolTopicDataSource.createSchoolTopicObject(id, title, subtitle, active, order,
                            deleted, created, updated, "", seen);
                }
                Log.d("fhero",
                        "School Topics Table row count: "
                                + schoolTopicDataSource.getAllSchoolTopicObjects().size());
                Log.d("fhero",
                        "School Pages Table row count: "
                                + schoolPageDataSource.getAllSchoolPageObjects().size());
            } catch (Exception e) {
                Log.d("fhero", "Error in saving School Topics or Pages db" + e);
                saveFailed = true;
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                NetworkState network = new NetworkState();
                if (network.isNetworkAvailable(context)) {
                    internetOn = true; // has internet

                    JSONParser jsonParser = new JSONParser();

                    // Only the quiz renewal is called directly; the other two are reached through
                    // the chain inside renewQuizQuestions.
                    if (quizFileExists) {
                        renewQuizQuestions(jsonParser);
                    }
                } else {
                    //does not have internet
                    internetOn = false;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            // Same rule as createDatabase: true only when online and no renewal step set
            // saveFailed.
            prefs.edit().putBoolean("translationsupdated", internetOn && !saveFailed).apply();
            if (quizDatasource != null) {
                quizDatasource.close();
            }

            if (trendPredictorDatasource != null) {
                trendPredictorDatasource.close();
            }

            if (schoolTopicDataSource != null) {
                schoolTopicDataSource.close();
            }

            if (schoolPageDataSource != null) {
                schoolPageDataSource.close();
            }

            // Same sync decision as the up-to-date branch of checkArchiveVersion: a non-empty id
            // and a sync value of 1 start synhronyzeDb, every other case calls the listener.
            if (!mainDataSource.getFacebookId().equals("")) {
                int synhronize = mainDataSource.getSinhronize();
                mainDataSource.close();
                if (synhronize == 1) {
                    new synhronyzeDb().execute();
                } else {
                    if (mListener != null) {
                        mListener.onArchoiveVersionCheckDoneInteraction(true);
                    }
                }
            } else {
                mainDataSource.close();
                if (mListener != null) {
                    mListener.onArchoiveVersionCheckDoneInteraction(true);
                }
            }

            super.onPostExecute(result);
        }
    }

    /**
     * Pushes the user's local progress to the server with four PUT requests, then resets the sync
     * flag and ends the start-up chain.
     */
    class synhronyzeDb extends AsyncTask<Void, Void, Void> {
        boolean internetOn = false;

        private MainDataSource mainDataSource;
        private SchoolTopicDataSource topicDataSource;
        private TrendPredictorDataSource tpDataSource;

        private int userId;
        private String facebookId;

        public synhronyzeDb() {
            mainDataSource = new MainDataSource(context);
            // All three data sources are opened here on the constructing thread, read by the
            // update methods on the background thread, and closed in onPostExecute.
            mainDataSource.open();

            topicDataSource = new SchoolTopicDataSource(context);
            topicDataSource.open();

            tpDataSource = new TrendPredictorDataSource(context);
            tpDataSource.open();

            facebookId = mainDataSource.getFacebookId();
            // Read once; every request URL and auth header below is built from this id.
            userId = mainDataSource.getUserId();
            Log.d("fhero", "synhronyzeDb() facebook id: ");
        }

        /**
         * Sends the stored nickname in a PUT body; the response is discarded and any error is only
         * printed.
         */
        public void updateNickname() {
            Log.d("fhero", "updateNickname()");

            String nickname = mainDataSource.getNickname();

            String url = "https://api.tradegame.example/users/USER_ID";
            // Worked example: user id 42 turns the path into ".../users/42"; the id is read from
            // the data source again rather than from the userId field.
            url = url.replace("USER_ID", mainDataSource.getUserId() + "");

            try {
                JSONParser jsonParser = new JSONParser();
                JSONObject json = new JSONObject();
                json.put("nickname", nickname);

                Log.d("fhero", "URL: " + url);

                // Auth headers are derived from the user id and the content type is appended to
                // that same list before the request.
                List<Pair<String, String>> headers = HttpUtils.authHeaders(userId);
                headers.add(Pair.create("Content-Type", "application/json"));

                jsonParser.getJSONFromUrl(url, "PUT", json, headers);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Sends the four stored totals, for example
         * {"score":120.0,"revenue":300.5,"profit":80.0,"loss":20.0}; the response is only logged.
         */
        public void updateScores() {
            Log.d("fhero", "updateScores()");

            double score = mainDataSource.getScore();
            double revenue = mainDataSource.getRevenue();
            double profit = mainDataSource.getProfit();
            double loss = mainDataSource.getLoss();

            String url = "https://api.tradegame.example/users/USER_ID/scores";
            url = url.replace("USER_ID", userId + "");

            try {
                JSONObject json = new JSONObject();
                json.put("score", score);
                json.put("revenue", revenue);
                json.put("profit", profit);
                json.put("loss", loss);
                Log.d("fhero", "response: "
                        + HttpUtils.sendPutRequest(url, json, HttpUtils.authHeaders(userId)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void updateSeenSchoolTopics() {
            Log.d("fhero", "updateSeenSchoolTopics()");

            String url = "https://api.tradegame.example/users/USER_ID/topics";
            url = url.replace("USER_ID", userId + "");

            try {
                // Worked example: seen topic ids [2, 5] are sent as {"topics":[2,5]}.
                int[] seenTopicArray = topicDataSource.getSeenIdArray();
                JSONArray visitedSchoolTopicIds = new JSONArray();

                for (int i : seenTopicArray) {
                    visitedSchoolTopicIds.put(i);
                }

                JSONObject json = new JSONObject();
                json.put("topics", visitedSchoolTopicIds);
                Log.d("fhero",
                        "response: "
                                + HttpUtils.sendPutRequest(url, json,
                                HttpUtils.authHeaders(userId)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void updateSeenTrendPredictorQuestions() {
            Log.d("fhero", "updateSeenTrendPredictorQuestions()");

            String url = "https://api.tradegame.example/users/USER_ID/questions";
            url = url.replace("USER_ID", userId + "");

            try {
                // The two arrays are read as parallel lists where index i pairs a question id with
                // its result; a results array shorter than the id array throws into the catch and
                // nothing is sent.
                int[] questionIdArray = tpDataSource.getSeenIdArray();
                int[] correctOrNotArray = tpDataSource.getSeenQuestionResultsArray();

                JSONArray playedQuestionsIds = new JSONArray();

                // Worked example: ids [4, 7] with results [1, 0] give
                // {"questions":[{"game_question_id":4,"correct":1},{"game_question_id":7,"correct":0}]}.
                for (int i = 0; i < questionIdArray.length; i++) {
                    JSONObject questionObject = new JSONObject();
                    questionObject.put("game_question_id", questionIdArray[i]);
                    questionObject.put("correct", correctOrNotArray[i]);
                    playedQuestionsIds.put(questionObject);
                }

                JSONObject json = new JSONObject();
                json.put("questions", playedQuestionsIds);
                Log.d("fhero",
                        "response: "
                                + HttpUtils.sendPutRequest(url, json,
                                HttpUtils.authHeaders(userId)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }



        @Override
        protected Void doInBackground(Void... params) {
            try {
                NetworkState network = new NetworkState();
                if (network.isNetworkAvailable(context)) {
                    internetOn = true; // has internet

                    // Each update method catches its own exceptions, so one failed request does
                    // not stop the ones after it.
                    updateScores();
                    updateSeenSchoolTopics();
                    updateSeenTrendPredictorQuestions();
                    updateNickname();
                } else {
                    //does not have internet
                    internetOn = false;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            // The flag is reset whenever the network was available, whatever the individual
            // requests returned; offline it stays 1 so the next start tries again.
            if (internetOn) {
                mainDataSource.updateSinhronize(0);
            }
            mainDataSource.close();
            topicDataSource.close();
            tpDataSource.close();

            // Called on both online and offline paths, so this task always ends the chain.
            if (mListener != null) {
                mListener.onArchoiveVersionCheckDoneInteraction(true);
            }
            super.onPostExecute(result);
        }
    }
}
