/*
 * Hosts the whole game in one portrait activity. A splash fragment is added first, and its
 * version-check callback routes to a language picker, a walkthrough or the main menu. When the
 * main menu reports it has loaded, the activity builds every bottom sliding panel (feedback,
 * brokers, settings, profile edit/delete/request, privacy, results, exit) and sets up Facebook.
 * Game screens are queued in pendingFragment while the menu animates out, then added on top and
 * tracked through activeFragment, which the back, home, settings and lifecycle handlers use to
 * pause, resume or leave the game. Score changes reported by the fragments go through changeValue,
 * which clamps at zero, writes the preferences and MainDataSource copies, applies the 200/100
 * trend predictor unlock rule and animates the counter. Inner AsyncTasks call the game's REST API
 * to link a Facebook account and sync progress, edit or delete the profile, ask for the user's
 * data, and fill the leaderboard arrays that selectTop renders.
 */
package lv.nortenor.forexhero;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.util.Patterns;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import bolts.AppLinks;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.haipq.android.flagkit.FlagImageView;
import com.wunderlist.slidinglayer.SlidingLayer;

import database.MainDataSource;
import database.SchoolTopicDataSource;
import database.TrendPredictorDataSource;

import fragments.BaseFragment;
import fragments.GoldenHoursFragment;
import fragments.LanguageFragment;
import fragments.MainFragment;
import fragments.QuizFragment;
import fragments.SchoolFragment;
import fragments.SplashFragment;
import fragments.TopBrokersFragment;
import fragments.TrendPredictorFragment;
import fragments.WalkthroughFragment;
import fragments.WalkthroughFragmentContainer;

import graphics.AnimateCounter;
import graphics.RoundedImageView;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import media.SoundPoolPlayer;

import misc.CustomLoginButton;

import network.NetworkState;

import objects.SchoolTopic;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import services.UpdateGameQuestions;
import services.UpdateSchoolQuestions;
import services.UpdateScore;

import utils.FileStorageUtil;
import utils.HttpUtils;
import utils.JSONParser;
import utils.MathematicUtlis;

public class MainActivity extends FragmentActivity implements MainFragment.OnFragmentInteractionListener, QuizFragment.OnQuizFragmentInteractionListener, SchoolFragment.OnSchoolTopicChosen, TopBrokersFragment.OnBrokersFragmentInteractionListener, TrendPredictorFragment.OnTrendPredictorFragmentInteractionListener, WalkthroughFragment.OnWalkthroughFragmentInteractionListener, WalkthroughFragmentContainer.OnWalkthroughButtonListener, SplashFragment.OnArchiveVersionCheckDoneListener, TrendPredictorFragment.OnScoreValueChangedListener, AnimateCounter.AnimateCounterListener
{
	/**
	 * Canonical class name, used as the log tag when one of the global leaderboard lists fails to
	 * load in loadGlobalTopScores.
	 */
	private static final String TAG = MainActivity.class.getCanonicalName();
	// SharedPreferences
	private SharedPreferences myPrefs;
	// application context
	private Context context;
	// networkState for checking whether we can call network or not
	private NetworkState networkState = new NetworkState();
	// Pending Fragment, which needs to be added right after current Fragment finishes OUT animations
	private BaseFragment pendingFragment = null, activeFragment;
	/**
	 * fragmentTag is the tag for pendingFragment. processPendingFragment copies it into
	 * activeFragmentTitle and back-stack name, then resets it to empty. getActiveFragmentTitle
	 * reports activeFragmentTitle only while activeFragment is non-null, so a stale title after
	 * popFragment never leaks out.
	 */
	private String fragmentTag, activeFragmentTitle;
	private FragmentManager fragmentManager;
	// Layers
	private SlidingLayer feedbackLayer;
	/**
	 * Bottom-stuck panels created by the setUp...SlidingLayer methods, which run from
	 * onMainFragmentLoaded. They stay null until then, which is why onBackPressed and onResume
	 * null-check some of them. The field named slidingLayer is the results panel.
	 */
	private SlidingLayer settingsSlidingLayer, top5BrokersLayer, slidingLayerExitMenu, slidingLayerEditProfile, slidingLayerDeleteProfile, slidingLayerReqProfile, slidingLayerPrivacy, slidingLayerAccPrivacy, slidingLayer;
	
	// Facebook
	private CallbackManager callbackManager;
	/**
	 * Created in initFacebook. Its success callback forwards the recipient ids to the game server
	 * through handleGameRequestsSent.
	 */
	private GameRequestDialog requestDialog;
	/**
	 * Last token taken from the SDK at setup, from a successful login, or from the tracker.
	 * onAccessTokenUpdated links the account only while this is non-null.
	 */
	private AccessToken accessToken;
	/**
	 * Replaced on each initFacebook call. The previous tracker is stopped first, and onDestroy
	 * stops the last one.
	 */
	private AccessTokenTracker accessTokenTracker;
	// Fragments
	private MainFragment mainFragment;
	// Application class object
	public Application application;
	// progress bar
	private ProgressBar progressBar;
	// Buttons
	private Button feedBackButton, okSureBtn, feedbackBtnYes, feedbackBtnNotReally, feebackCloseBtn, sendReviewBtn, settingsButton, homeButton, settingsCloseButton, settingsCloseButtonContainer, resultsCloseButton, resultsCloseButtonContainer, settingsButtonContainer, btnExitToMenu, btnExitUnpause, btnExitSettings, btnExitForexHero, privacyAccFb;
	private LinearLayout llDeleteFirst, llDeleteSecond, llReqFirst, llReqSecond;
	private Bitmap bitmap;
	private RelativeLayout feedbackRateContainer, feedbackReviewContainer, feedbackDefaultContainer, settingsConnectWithFacebookContainer, settingsNicknameContainer;
	private TextView tvLangEs, tvLangEn, tvLangDe, tvLangCn, tvLangFr;
	/**
	 * The score counter animates for 1000 ms and is given a precision of 2 for AnimateCounter.
	 */
	private static final long SCORE_ANIMATION_DURATION = 1000;
	private static final int SCORE_ANIMATION_PRECISION = 2;
	private ImageView ivPictureNo, ivPictureYes;
	private LinearLayout resultsOpenButton, connectFacebookContainer, globalTurnoverContainer, globalMoneyInBankContainer;
	private EditText editNickNameTxt;
	private TextView scoreTxt, settingsNickNameTxt, overallTurnoverValue, gameProfitValue, moneyInBankValue, gameLossValue, settingsFacebookText, resultsOnlyFirendText;
	private CustomLoginButton facebookConnectBtn, settingsConnectWithFacebookButton;
	private Switch settingsSoundControlStateSwitch, settingsVibrationControlStateSwitch;
	private Canvas canvas;
	// Vibrator and sound
	private Vibrator vibrator;
	private SoundPoolPlayer soundPlayer;
	// profile picture visibility and privacy policy state
	private boolean pendingShowPicture = true, showPicture = true, privacyAccepted = false;
	// TOP indexes
	private final int TOP_TODAY = 0;
	/**
	 * Tab indexes for the leaderboard. selectTop maps them to todayTop, weekTop, overallTop and
	 * friendsTop.
	 */
	private final int TOP_WEEK = 1;
	private final int TOP_OVERALL = 2;
	private final int TOP_FRIENDS = 3;
	/**
	 * Tab currently shown. The loaders call selectTop(TOP_CURRENT) after fetching so the visible
	 * tab is the one that gets drawn.
	 */
	private int TOP_CURRENT = TOP_TODAY;
	
	/**
	 * One listener serves the four leaderboard tabs and both invite buttons, dispatched by view
	 * id. The second invite button lives in the no-friends row that selectTop inflates, and
	 * selectTop attaches this listener to it.
	 */
	private final View.OnClickListener topClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			int id = v.getId();
			if (id == R.id.tvTopToday)
			{
				selectTop(TOP_TODAY);
			}
			else if (id == R.id.tvTopWeek)
			{
				selectTop(TOP_WEEK);
			}
			else if (id == R.id.tvTopOverall)
			{
				selectTop(TOP_OVERALL);
			}
			else if (id == R.id.tvTopFriends)
			{
				selectTop(TOP_FRIENDS);
			}
			else if (id == R.id.resultsFacebookInviteFriendsToPlay || id == R.id.resultsFacebookInviteFriendsToPlay2)
			{
				shareLink();
			}
		}
	};
	
	/**
	 * Leaderboard entries per tab as the server returns them under top.score. They start empty so
	 * selectTop can draw before any load finishes. loadGlobalTopScores replaces the other three
	 * arrays, and loadFriendsTopScores replaces this one.
	 */
	private JSONArray friendsTop = new JSONArray();
	private JSONArray todayTop = new JSONArray();
	private JSONArray weekTop = new JSONArray();
	private JSONArray overallTop = new JSONArray();
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Builds only what is needed before and during the splash: preferences, the Branch
		// session, sound, the feedback button and the leaderboard tab listeners. The sliding
		// panels and Facebook are built later in onMainFragmentLoaded, after the splash and menu
		// have run.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// init
		context = getApplicationContext();
		// This private preferences file holds the sound and vibration switches, the language
		// choice, the walkthrough and unlock flags, the Branch lead id, the picture visibility and
		// a copy of the score. MyWebViewClient reads the lead id from the same file name.
		myPrefs = context.getSharedPreferences("forexsupahero", Context.MODE_PRIVATE);
		
		chooseFileStorageType(context);
		Branch branch = Branch.getInstance(getApplicationContext());
		// On a successful Branch session, a lead_id in the referring parameters is stored, and the
		// brokers panel is then built again so its web view URL can carry the id. A session error
		// only writes a log entry.
		branch.initSession(new Branch.BranchReferralInitListener()
		{
			@Override
			public void onInitFinished(JSONObject referringParams, BranchError error)
			{
				if (error == null)
				{
					try
					{
						System.out.println("@@@@@ ref params: " + referringParams);
						if (referringParams.has("lead_id"))
						{
							String referringId = referringParams.getString("lead_id");
							myPrefs.edit().putString("branchleadid", referringId).apply();
						}
						setUpTop5BrokersSlidingLayer();
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					Log.i("@@@@@@@@@@@@ MyApp", " @@@@@@@@@ " + error.getMessage());
				}
			}
		}, this.getIntent().getData(), this);
		// lock to portraite
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// show hash key
		showHashKey(context);
		
		// init vibrator and soundplayer
		vibrator = (Vibrator) context.getSystemService(VIBRATOR_SERVICE);
		// Released in onDestroy. Every sound played by changeValue and the unlock dialog goes
		// through this player.
		soundPlayer = new SoundPoolPlayer(context);
		
		// find widgets
		feedBackButton = (Button) findViewById(R.id.feedBackButton);
		// feedbackLayer is null until onMainFragmentLoaded has built it, so taps on this button
		// before then do nothing.
		feedBackButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (feedbackLayer != null)
					feedbackLayer.openLayer(true);
			}
		});
		
		// get fragment manager and add the splash fragment
		fragmentManager = getSupportFragmentManager();
		
		SplashFragment splashFragment = SplashFragment.newInstance("SplashFragment", "");
		// The splash is added with a back-stack entry. Later routing replaces it in R.id.container
		// rather than popping it.
		fragmentManager.beginTransaction().add(R.id.container, splashFragment).addToBackStack("TAG_FRAGMENT_SPLASH_FRAGMENT").commit();
		
		// analytics
		setUpAnalytics();
		
		// init buttons moving out animation
		moveFeedbackButtonOutOfScreen(feedBackButton);
		
		// Logs screen size only; nothing reads the values.
		showDisplayMetrics();
		findViewById(R.id.tvTopToday).setOnClickListener(topClickListener);
		findViewById(R.id.tvTopWeek).setOnClickListener(topClickListener);
		findViewById(R.id.tvTopOverall).setOnClickListener(topClickListener);
		findViewById(R.id.tvTopFriends).setOnClickListener(topClickListener);
		findViewById(R.id.resultsFacebookInviteFriendsToPlay).setOnClickListener(topClickListener);
		// Opens a social profile page in whatever app handles the link. resolveActivity is checked
		// first, so a device with no handler shows a toast instead of throwing
		// ActivityNotFoundException from startActivity.
		findViewById(R.id.followInstagramText).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				final String urlInsta = "https://www.instagram.com/example_account/";
				
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlInsta));
				if (intent.resolveActivity(getPackageManager()) == null)
				{
					Toast.makeText(MainActivity.this, R.string.url_unhandled, Toast.LENGTH_LONG).show();
				}
				else
				{
					startActivity(intent);
				}
			}
		});
	}
	
	/**
	 * Called from the game request dialog's success callback. The recipient Facebook ids are
	 * posted to the game server by updateFriendRequestsSent on a background thread.
	 */
	private void handleGameRequestsSent(GameRequestDialog.Result result)
	{
		// at least one request has been sent, send the recipients to the server
		updateFriendRequestsSent task = new updateFriendRequestsSent(result.getRequestRecipients());
		task.execute();
	}
	
	/**
	 * Opens the system share sheet with a plain-text link. A null chooser title lets the system
	 * pick its default title.
	 */
	private void shareLink()
	{
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, "https://game-app.example");
		sendIntent.setType("text/plain");
		startActivity(Intent.createChooser(sendIntent, null));
	}
	
	private void inviteFbFriends()
	{
		// requestDialog exists only after initFacebook has run, so this needs the main menu to
		// have loaded.
		GameRequestContent content = new GameRequestContent.Builder().setMessage(getString(R.string.fb_request_message)).build();
		requestDialog.show(content);
	}
	
	private void selectTop(int topIndex)
	{
		LinearLayout topContainer = (LinearLayout) findViewById(R.id.topResultsContainer);
		// Choosing the tab already shown is a no-op while rows exist. With an empty container the
		// same tab still rebuilds, which is how the first load after startup gets drawn.
		if (TOP_CURRENT == topIndex && topContainer.getChildCount() > 0)
			return;
		TOP_CURRENT = topIndex;
		updateSelectedTab((TextView) findViewById(R.id.tvTopToday), getString(R.string.result_top_today), TOP_CURRENT == TOP_TODAY);
		updateSelectedTab((TextView) findViewById(R.id.tvTopWeek), getString(R.string.result_top_week), TOP_CURRENT == TOP_WEEK);
		updateSelectedTab((TextView) findViewById(R.id.tvTopOverall), getString(R.string.result_top_overall), TOP_CURRENT == TOP_OVERALL);
		updateSelectedTab((TextView) findViewById(R.id.tvTopFriends), getString(R.string.result_top_friends), TOP_CURRENT == TOP_FRIENDS);
		
		topContainer.removeAllViews();
		JSONArray jsonArray;
		switch (TOP_CURRENT)
		{
			case TOP_TODAY:
				jsonArray = todayTop;
				break;
			case TOP_WEEK:
				jsonArray = weekTop;
				break;
			case TOP_OVERALL:
				jsonArray = overallTop;
				break;
			case TOP_FRIENDS:
				jsonArray = friendsTop;
				break;
			default:
				jsonArray = new JSONArray();
				break;
		}
		// Caps the list at 100 rows: a 250-entry array shows 100, and a 40-entry array shows 40.
		int row_count = jsonArray.length() > 100 ? 100 : jsonArray.length();
		final LayoutInflater inflater = LayoutInflater.from(this);
		// Only a logged-in user on the friends tab with zero entries gets the invite row, and the
		// bottom Facebook block is hidden then. Every other path makes that block visible again,
		// in case an earlier call hid it.
		if (AccessToken.getCurrentAccessToken() != null && TOP_CURRENT == TOP_FRIENDS && jsonArray.length() == 0)
		{
			View row = inflater.inflate(R.layout.row_fb_no_friends, topContainer, false);
			((Button) row.findViewById(R.id.resultsFacebookInviteFriendsToPlay2)).setOnClickListener(topClickListener);
			topContainer.addView(row);
			findViewById(R.id.resultsFacebookContainer).setVisibility(View.GONE);
			return;
		}
		else
		{
			findViewById(R.id.resultsFacebookContainer).setVisibility(View.VISIBLE);
		}
		for (int i = 0; i < row_count; i++)
		{
			View row = inflater.inflate(R.layout.row_top_results, topContainer, false);
			JSONObject jsonObject = jsonArray.optJSONObject(i);
			// Non-object entries are skipped but i still advances, so ranks keep their position. A
			// bad entry at index 1 leaves place 2 empty, and the entry at index 2 still gets the
			// third-place medal.
			if (jsonObject == null)
				continue;
			ImageView ivPlaceMedal = (ImageView) row.findViewById(R.id.ivPlaceMedal);
			TextView tvPlaceNumber = (TextView) row.findViewById(R.id.tvPlaceNumber);
			// i is zero-based: i = 0, 1 and 2 get the first, second and third medal drawables, and
			// i = 3 shows the number 4.
			if (i > 2)
			{
				ivPlaceMedal.setVisibility(View.GONE);
				tvPlaceNumber.setText(String.valueOf(i + 1));
			}
			else
			{
				tvPlaceNumber.setVisibility(View.GONE);
				int medalId;
				if (i == 0)
					medalId = R.drawable.ic_results_top_first;
				else if (i == 1)
					medalId = R.drawable.ic_results_top_second;
				else
					medalId = R.drawable.ic_results_top_third;
				ivPlaceMedal.setImageResource(medalId);
			}
			String nickname = jsonObject.optString("nickname");
			String score = jsonObject.optString("score");
			String country = jsonObject.optString("country");
			TextView tvPlayerName = (TextView) row.findViewById(R.id.tvPlayerName);
			TextView tvPlayerPoints = (TextView) row.findViewById(R.id.tvPlayerPoints);
			TextView tvPlayerCountry = (TextView) row.findViewById(R.id.tvPlayerCountry);
			if (isValidString(nickname))
			{
				tvPlayerName.setText(nickname);
			}
			else
			{
				tvPlayerName.setVisibility(View.GONE);
			}
			if (isValidString(score))
			{
				// Shown with grouping and no decimals in the device locale; for example, "12345.6"
				// becomes $12,346 in English. A non-numeric score string makes parseDouble throw
				// NumberFormatException out of selectTop.
				double num = Double.parseDouble(score);
				tvPlayerPoints.setText("$" + String.format(Locale.getDefault(), "%,.0f", num));
			}
			else
			{
				tvPlayerPoints.setVisibility(View.GONE);
			}
			if (isValidString(country))
			{
				tvPlayerCountry.setText(country);
			}
			else
			{
				tvPlayerCountry.setVisibility(View.GONE);
			}
			String showPicture = jsonObject.optString("show_picture");
			ImageView ivProfileImage = (ImageView) row.findViewById(R.id.ivProfileImage);
			// Only the exact string "1" shows the picture. The image is loaded from the Facebook
			// Graph picture URL for the entry's facebook_id and cropped to a circle, with the
			// person icon as placeholder and on error.
			if (showPicture.equals("1"))
			{
				String facebookId = jsonObject.optString("facebook_id");
				String url = "https://graph.facebook.com/facebook_id/picture?width=100&height=100&redirect=true".replace("facebook_id", facebookId);
				Glide.with(this).load(url).apply(RequestOptions.circleCropTransform().placeholder(R.drawable.ic_person).error(R.drawable.ic_person)).into(ivProfileImage);
			}
			else
			{
				ivProfileImage.setImageResource(R.drawable.ic_person);
			}
			String countryCode = jsonObject.optString("country_code");
			// A missing country code gets the empty-flag drawable instead of leaving the previous
			// image.
			if (isValidString(countryCode))
			{
				FlagImageView ivPlayerFlag = (FlagImageView) row.findViewById(R.id.ivPlayerFlag);
				ivPlayerFlag.setCountryCode(countryCode);
			}
			else
			{
				FlagImageView ivPlayerFlag = (FlagImageView) row.findViewById(R.id.ivPlayerFlag);
				ivPlayerFlag.setImageResource(R.drawable.ic_flag_empty);
			}
			topContainer.addView(row);
		}
	}
	
	/**
	 * The selected tab gets white text with an underline span over the whole label. Other tabs get
	 * plain text in the country colour, which clears any earlier underline.
	 */
	private void updateSelectedTab(TextView textView, String text, boolean isSelected)
	{
		if (isSelected)
		{
			SpannableString content = new SpannableString(text);
			content.setSpan(new UnderlineSpan(), 0, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			textView.setText(content);
			textView.setTextColor(ContextCompat.getColor(this, R.color.white));
		}
		else
		{
			textView.setText(text);
			textView.setTextColor(ContextCompat.getColor(this, R.color.results_top_country));
		}
	}
	
	private boolean isValidString(String str)
	{
		// optString returns the text "null" for a JSON null value, so both empty strings and
		// "null" count as missing fields.
		return !TextUtils.isEmpty(str) && !str.equals("null");
	}
	
	private void showDisplayMetrics()
	{
		// Density-independent size is pixels divided by density; for example, 1080 x 1920 px at
		// density 3.0 logs 360 x 640 dp.
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		
		float density = getResources().getDisplayMetrics().density;
		float dpHeight = outMetrics.heightPixels / density;
		float dpWidth = outMetrics.widthPixels / density;
		
		Log.d("mydisplay", "density: " + density);
		Log.d("mydisplay", "dpHeight: " + dpHeight);
		Log.d("mydisplay", "dpWidth: " + dpWidth);
	}
	
	private void initFacebook()
	{
		// facebook
		FacebookSdk.sdkInitialize(getApplicationContext());
		Uri targetUrl = AppLinks.getTargetUrlFromInboundIntent(this, getIntent());
		if (targetUrl != null)
		{
			Log.i("Activity", "App Link Target URL: " + targetUrl.toString());
		}
		
		// A token already stored by the SDK from an earlier session links the account without a
		// new login.
		accessToken = AccessToken.getCurrentAccessToken();
		toggleResultsFbBlock();
		if (accessToken != null)
		{
			onAccessTokenUpdated();
		}
		Log.d("myforexfacebook", "current access Token: " + accessToken);
		callbackManager = CallbackManager.Factory.create();
		// A successful login stores the token, toggles the results block and fetches id, name and
		// email from the Graph API to post name and email to the game API. Linking the account to
		// the game server is not done here; onAccessTokenUpdated runs from the tracker below.
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>()
		{
			@Override
			public void onSuccess(final LoginResult loginResult)
			{
				accessToken = loginResult.getAccessToken();
				toggleResultsFbBlock();
				// Facebook Email address
				GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback()
				{
					@Override
					public void onCompleted(JSONObject object, GraphResponse response)
					{
						// The consent panel that started the login is closed once the profile
						// request comes back.
						if (slidingLayerAccPrivacy.isOpened())
							slidingLayerAccPrivacy.closeLayer(false);
						try
						{
							
							// getString throws JSONException when a field is absent, for example
							// when the email permission was declined, and the catch then skips the
							// post.
							String email = object.getString("email");
							String name = object.getString("name");
							final JSONObject json = new JSONObject();
							json.put("name", name);
							json.put("email", email);
							// The network call runs on its own thread so it does not block the
							// thread that delivers this callback. Its response is not read.
							Thread threadInsertDb = new Thread(new Runnable()
							{
								@Override
								public void run()
								{
									List<Pair<String, String>> headers = new ArrayList<>();
									headers.add(Pair.create("Content-Type", "application/json"));
									JSONParser jsonParser = new JSONParser();
									jsonParser.getJSONFromUrl("https://api.game-app.example/goldenhours", "POST", json, headers);
								}
							});
							threadInsertDb.start();
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
				});
				Bundle parameters = new Bundle();
				parameters.putString("fields", "id,name,email");
				request.setParameters(parameters);
				request.executeAsync();
			}
			
			@Override
			public void onCancel()
			{
				Log.d("myforexfacebook", "onCancel()");
			}
			
			@Override
			public void onError(FacebookException exception)
			{
				Log.d("myforexfacebook", "onError: " + exception);
				exception.printStackTrace();
			}
		});
		// Game request results come back through the same callback manager as login, which
		// onActivityResult feeds.
		requestDialog = new GameRequestDialog(this);
		requestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>()
		{
			@Override
			public void onSuccess(GameRequestDialog.Result result)
			{
				handleGameRequestsSent(result);
			}
			
			@Override
			public void onCancel()
			{
			
			}
			
			@Override
			public void onError(FacebookException error)
			{
			
			}
		});
		// initFacebook runs for every new main-menu view: one tracker only, or one sign-in links the account several times
		if (accessTokenTracker != null)
			accessTokenTracker.stopTracking();
		// A null current token means a logout. DeleteUserAsyncTask's post step is run directly
		// with hasInternet forced true, which logs out of nothing further and resets the local
		// profile, score and totals without calling the server. A new token is stored and handed
		// to onAccessTokenUpdated.
		accessTokenTracker = new AccessTokenTracker()
		{
			@Override
			protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken)
			{
				Log.d("myforexfacebook", "onCurrentAccessTokenChanged old: " + oldAccessToken);
				Log.d("myforexfacebook", "onCurrentAccessTokenChanged current: " + currentAccessToken);
				if (currentAccessToken == null)
				{
					DeleteUserAsyncTask task = new DeleteUserAsyncTask();
					task.hasInternet = true;
					task.onPostExecute(null);
					return;
				}
				
				accessToken = currentAccessToken;
				AccessToken.setCurrentAccessToken(accessToken);
				Log.d("myforexfacebook", "accessToken: " + accessToken);
				onAccessTokenUpdated();
			}
		};
		try
		{
			// Logs the Base64 SHA-1 hash of each signing certificate of the named package. A
			// missing package or digest algorithm only prints a stack trace.
			PackageInfo info = getPackageManager().getPackageInfo("lv.fitstergroup.forexhero", PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures)
			{
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.d("myforexfacebook", "KeyHash: " + Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
	}
	
	private void toggleResultsFbBlock()
	{
		// Reads the SDK's current token, not the accessToken field. With no token it shows the
		// connect prompt in the results panel; with one it shows the invite-friends block.
		if (AccessToken.getCurrentAccessToken() != null)
		{
			findViewById(R.id.resultsConnectWithFacebookContainer).setVisibility(View.GONE);
			findViewById(R.id.topInviteFriends).setVisibility(View.VISIBLE);
		}
		else
		{
			findViewById(R.id.resultsConnectWithFacebookContainer).setVisibility(View.VISIBLE);
			findViewById(R.id.topInviteFriends).setVisibility(View.GONE);
		}
	}
	
	private void onAccessTokenUpdated()
	{
		// Picks how to link a logged-in Facebook account to the game server, based on the locally
		// stored Facebook id. A stored id means this device linked before, so authenticateUser
		// runs with update=false, which only refreshes the UI and friends' scores. An empty id
		// means a first link, so the Graph profile is fetched first. getFacebookId must not return
		// null here, since equals is called on it.
		MainDataSource ds = new MainDataSource(context);
		ds.open();
		String facebookId = ds.getFacebookId();
		String nickname = ds.getNickname();
		ds.close();
		toggleResultsFbBlock();
		if (accessToken != null)
		{
			if (!facebookId.equals(""))
			{
				new authenticateUser(facebookId, nickname, false).execute();
			}
			else
			{
				updateFacebookInfo();
			}
		}
	}
	
	private void updateFacebookInfo()
	{
		// Only when online, fetches id and name from the Graph API and stores both locally. Only
		// if both database writes report success does it authenticate with update=true, which then
		// syncs progress in one direction or the other.
		Log.d("myforexfacebook", "updateFacebookInfo()");
		NetworkState ns = new NetworkState();
		if (ns.isNetworkAvailable(context))
		{
			GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback()
			{
				@Override
				public void onCompleted(JSONObject object, GraphResponse response)
				{
					Log.d("myforexfacebook", "Graph response JSONObject: " + object);
					Log.d("myforexfacebook", "Graph response GraphResponse: " + response);
					if (object != null)
					{
						try
						{
							MainDataSource ds = new MainDataSource(context);
							ds.open();
							
							String facebookId = object.getString("id");
							String nickname = object.getString("name");
							boolean idUpdateSuccessful = false;
							if (facebookId != null)
							{
								idUpdateSuccessful = ds.updateFacebookId(facebookId);
							}
							
							boolean nicknameUpdateSuccessful = false;
							if (nickname != null)
							{
								Log.d("lsnswjwj", "3 updateNickname: " + nickname);
								nicknameUpdateSuccessful = ds.updateNickname(nickname);
							}
							
							ds.close();
							
							Log.d("myforexfacebook", "idUpdateSuccessful : " + idUpdateSuccessful);
							Log.d("myforexfacebook", "nicknameUpdateSuccessful : " + nicknameUpdateSuccessful);
							
							if (idUpdateSuccessful && nicknameUpdateSuccessful)
							{
								authenticateUser authenticateFbUser = new authenticateUser(facebookId, nickname, true);
								authenticateFbUser.execute();
							}
						}
						catch (final Exception e)
						{
							e.printStackTrace();
						}
					}
				}
			});
			Bundle parameters = new Bundle();
			parameters.putString("fields", "id,name");
			request.setParameters(parameters);
			request.executeAsync();
		}
	}
	
	public void loadFriendTopScores(String facebookId)
	{
		// Requests the user's friends with id, name and picture. The array from the response,
		// which may be null on failure, goes to loadFriendsTopScores, which treats null or empty
		// as no friends.
		GraphRequest request = GraphRequest.newMyFriendsRequest(accessToken, new GraphRequest.GraphJSONArrayCallback()
		{
			@Override
			public void onCompleted(JSONArray objects, GraphResponse response)
			{
				Log.d("myforexfacebook", "Friend request onCompleted");
				Log.d("myforexfacebook", "jsonArray: " + objects);
				Log.d("myforexfacebook", "graphResponse: " + response);
				loadFriendsTopScores task = new loadFriendsTopScores(objects);
				task.execute();
			}
		});
		Bundle parameters = new Bundle();
		parameters.putString("fields", "id,name,picture");
		request.setParameters(parameters);
		request.executeAsync();
	}
	
	public void downloadUserFacebookPicture(String facebookId)
	{
		// Sends a Graph request for the user's picture and only logs the response; nothing is
		// stored or shown.
		Log.d("myforexfacebook", "downloadUserFacebookPicture()");
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		
		/* make the API call */
		GraphRequest request = new GraphRequest(accessToken, "/" + facebookId + "/picture&redirect=false", null, HttpMethod.GET, new GraphRequest.Callback()
		{
			@Override
			public void onCompleted(GraphResponse response)
			{
				/* handle the result */
				Log.d("myforexfacebook", "response: " + response);
			}
		});
		
		request.executeAsync();
	}
	
	private void handleInvitedFriends(final JSONArray invitedFriendsArray)
	{
		// The reward is the number of newly registered invited friends times
		// C.FB_FRIEND_INVITE_REWARD; for example, 3 friends at a reward of 50 give 150. The dialog
		// cannot be cancelled, so the money is added only through its button. That button also
		// posts the friend ids back to the server.
		final int newValue = invitedFriendsArray.length() * C.FB_FRIEND_INVITE_REWARD;
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle(R.string.facebook_invite_money_award_title);
		alertDialog.setCancelable(false);
		String message = String.format(getString(R.string.facebook_invite_money_award_message), newValue);
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton(R.string.facebook_invite_money_award_button, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				changeValue("SCORE_SCORE", newValue);
				sendFbMoneyAdded task = new sendFbMoneyAdded(invitedFriendsArray);
				task.execute();
			}
		});
		alertDialog.create().show();
	}
	
	private void setUpAnalytics()
	{
		// Every panel's onOpen records its screen name through application. onCreate sets it
		// before any panel can be built.
		application = (Application) getApplication();
		application.setScreen(this, "Main Menu");
	}
	
	private void setUpExitMenu()
	{
		// The exit menu, opened from onBackPressed. Unpause closes it and resumes the paused game.
		// Settings swaps it for the settings panel, leaving the game paused. The app button
		// finishes the activity, and "to menu" goes through processExitToMenuPressed.
		slidingLayerExitMenu = (SlidingLayer) findViewById(R.id.slidingLayerExitView);
		slidingLayerExitMenu.setStickTo(SlidingLayer.STICK_TO_BOTTOM);
		slidingLayerExitMenu.setChangeStateOnTap(false);
		
		btnExitToMenu = (Button) findViewById(R.id.btnExitToMenu);
		btnExitUnpause = (Button) findViewById(R.id.btnExitUnpause);
		btnExitSettings = (Button) findViewById(R.id.btnExitSettings);
		btnExitForexHero = (Button) findViewById(R.id.btnExitForexHero);
		
		btnExitUnpause.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				slidingLayerExitMenu.closeLayer(true);
				if (activeFragment != null)
					activeFragment.resume();
			}
		});
		
		btnExitSettings.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				slidingLayerExitMenu.closeLayer(true);
				settingsSlidingLayer.openLayer(true);
			}
		});
		
		btnExitForexHero.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		
		btnExitToMenu.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				processExitToMenuPressed();
			}
		});
	}
	
	public void processExitToMenuPressed()
	{
		// Leaves the running game. Quiz, trend and school fragments are asked to exit themselves
		// and later call their ...ReadyToDetach callback. Golden hours is removed here, and a new
		// main fragment replaces the container with the score reset to $0 and counted up again
		// from the database. With no game active, it opens the trend predictor instead;
		// pendingFragment is cleared first, so openFragment builds a fresh one.
		if (isAnyActiveFragment())
		{
			if (getActiveFragmentTitle().equals("QuizFragment"))
			{
				QuizFragment quizFragment = (QuizFragment) this.activeFragment;
				slidingLayerExitMenu.closeLayer(true);
				quizFragment.exitToMenuPressed();
			}
			else if (getActiveFragmentTitle().equals("TrendPredictorFragment"))
			{
				TrendPredictorFragment trendFragment = (TrendPredictorFragment) this.activeFragment;
				slidingLayerExitMenu.closeLayer(true);
				trendFragment.exitToMenuPressed();
			}
			else if (getActiveFragmentTitle().equals("SchoolFragment"))
			{
				SchoolFragment schoolFragment = (SchoolFragment) this.activeFragment;
				slidingLayerExitMenu.closeLayer(true);
				schoolFragment.exitToMenuPressed();
			}
			else if (getActiveFragmentTitle().equals(TAG_F_GOLDEN_HOURS))
			{
				Log.d("suuds", "ir seit");
				slidingLayerExitMenu.closeLayer(true);
				List<Fragment> fragments = getSupportFragmentManager().getFragments();
				// Expects at least two fragments in the manager. If the one below golden hours is
				// the main fragment, its buttons are animated back in before the pop.
				if (fragments.get(fragments.size() - 2) instanceof MainFragment)
					((MainFragment) fragments.get(fragments.size() - 2)).animateButtonsIn();
				popFragment();
				MainFragment mf = MainFragment.newInstance("MainFragment", "");
				fragmentManager.beginTransaction().replace(R.id.container, mf, "TAG_FRAGMENT_MAIN_FRAGMENT").commitAllowingStateLoss();
				((TextView) findViewById(R.id.currency)).setText("$");
				((TextView) findViewById(R.id.score)).setText("0");
				loadScore();
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
		else
		{
			pendingFragment = null;
			openFragment("TrendPredictorFragment");
		}
	}
	
	private void setUpTop5BrokersSlidingLayer()
	{
		// Can run twice, from the Branch callback and from onMainFragmentLoaded, in either order.
		// Each run reads the stored lead id again, so whichever runs after Branch has stored it
		// loads the URL with that id.
		top5BrokersLayer = (SlidingLayer) findViewById(R.id.slidingLayerTop5Brokers);
		top5BrokersLayer.setStickTo(SlidingLayer.STICK_TO_BOTTOM);
		top5BrokersLayer.setChangeStateOnTap(false);
		top5BrokersLayer.setSlidingEnabled(false);
		Button brokersCloseButtonContainer = (Button) findViewById(R.id.brokersCloseButtonContainer);
		
		brokersCloseButtonContainer.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (top5BrokersLayer.isOpened())
				{
					top5BrokersLayer.closeLayer(true);
				}
			}
		});
		
		top5BrokersLayer.setOnInteractListener(new SlidingLayer.OnInteractListener()
		{
			@Override
			public void onOpen()
			{
				application.setScreen(MainActivity.this, "Top 5 Brokers");
			}
			
			@Override
			public void onShowPreview()
			{
			
			}
			
			@Override
			public void onClose()
			{
			
			}
			
			@Override
			public void onOpened()
			{
			
			}
			
			@Override
			public void onPreviewShowed()
			{
			
			}
			
			@Override
			public void onClosed()
			{
			
			}
		});
		
		WebView webView = (WebView) findViewById(R.id.top5brokersWebView);
		setUpWebViewSettings(webView);
		
		String url;
		String branchLeadId = myPrefs.getString("branchleadid", "");
		// With a lead id, the page URL gets a lead_id query parameter; otherwise the plain page is
		// loaded.
		if (branchLeadId.isEmpty())
		{
			url = "https://broker-guide.example/game/top-brokers/";
		}
		else
		{
			url = "https://broker-guide.example/game/top-brokers/" + "?lead_id=" + branchLeadId;
		}
		Log.d("Brokers", "loading url: " + url);
		webView.loadUrl(url);
		
	}
	
	private boolean ifSoundOn()
	{
		// Sound counts as on until the settings switch has been turned off once.
		return myPrefs.getBoolean("forexsuplsoundcontrol", true);
	}
	
	private void setUpFeedbackSlidingLayer()
	{
		// init ui elements
		feedbackLayer = (SlidingLayer) findViewById(R.id.slidingLayerFeedback);
		feedbackLayer.setStickTo(SlidingLayer.STICK_TO_BOTTOM);
		feedbackLayer.setChangeStateOnTap(false);
		feedbackLayer.setSlidingEnabled(false);
		feebackCloseBtn = (Button) findViewById(R.id.feedbackDialogClose);
		feedbackRateContainer = (RelativeLayout) findViewById(R.id.feedbackRateContainer);
		feedbackReviewContainer = (RelativeLayout) findViewById(R.id.feedbackSendReviewContainer);
		feedbackDefaultContainer = (RelativeLayout) findViewById(R.id.feedbackDefaultContainer);
		feedbackBtnNotReally = (Button) findViewById(R.id.feedbackBtnNotReally);
		feedbackBtnYes = (Button) findViewById(R.id.feedbackBtnYes);
		sendReviewBtn = (Button) findViewById(R.id.sendReviewBtn);
		okSureBtn = (Button) findViewById(R.id.okSureBtn);
		// The rate prompt's confirm button closes the panel, resets it and opens the store page.
		okSureBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Log.d("fhero", "okSureBtn: openPlayStore()");
				feedbackLayer.closeLayer(true);
				resetFeedbackDialogs();
				openPlayStore();
			}
		});
		
		feedbackBtnNotReally.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showFeedbackReviewDialog();
			}
		});
		feedbackBtnYes.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showFeedbackRateDialog();
			}
		});
		feebackCloseBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				feedbackLayer.closeLayer(true);
				resetFeedbackDialogs();
			}
		});
		sendReviewBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Log.d("fhero", "sendReviewBtn: sendReview()");
				feedbackLayer.closeLayer(true);
				resetFeedbackDialogs();
				sendReview();
			}
		});
	}
	
	private void sendReview()
	{
		// message/rfc822 limits the chooser to apps that handle email. The recipient and subject
		// are preset, and the body is empty.
		String emailTitle = "Forex Hero feedback";
		String emailText = "";
		Intent i = new Intent(Intent.ACTION_SEND);
		i.putExtra(Intent.EXTRA_EMAIL, new String[]{"info@broker-guide.example"});
		i.putExtra(Intent.EXTRA_SUBJECT, emailTitle);
		i.putExtra(Intent.EXTRA_TEXT, emailText);
		// need this to prompts email client only
		i.setType("message/rfc822");
		startActivity(Intent.createChooser(i, "Choose an Email client"));
	}
	
	public static void showHashKey(Context context)
	{
		// Same key-hash log as in initFacebook, under the KeyHash tag, with both exceptions
		// ignored.
		try
		{
			PackageInfo info = context.getPackageManager().getPackageInfo("lv.fitstergroup.forexhero", PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures)
			{
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.i("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
		
		}
		catch (NoSuchAlgorithmException e)
		{
		}
	}
	
	private void openPlayStore()
	{
		// A web link to the store page, handled by whichever app can open it.
		Intent appStoreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=lv.fitstergroup.forexhero"));
		startActivity(appStoreIntent);
	}
	
	private void setUpEditProfileSlidingLayer()
	{
		// The edit-profile panel has a nickname field, a show-picture yes/no choice, and links to
		// the privacy, delete and data-request panels. An empty nickname only refocuses the field.
		// Any other text is saved locally at once and sent to the server by updateUserNickname,
		// together with the pending picture choice.
		editNickNameTxt = (EditText) findViewById(R.id.editNickName);
		Button editSaveButton = (Button) findViewById(R.id.editSaveButton);
		
		editSaveButton.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View view)
			{
				String nickname = editNickNameTxt.getText().toString();
				if (nickname.equals(""))
				{
					editNickNameTxt.requestFocus();
				}
				else
				{
					updateUserNickname updateUserNickname = new updateUserNickname(view, nickname);
					updateUserNickname.execute();
				}
			}
		});
		
		findViewById(R.id.tvPrivacyPolicy).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				slidingLayerPrivacy.openLayer(true);
			}
		});
		
		findViewById(R.id.tvEditDelete).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				slidingLayerDeleteProfile.openLayer(true);
			}
		});
		
		findViewById(R.id.tvEditRequest).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				slidingLayerReqProfile.openLayer(true);
			}
		});
		
		ivPictureNo = (ImageView) findViewById(R.id.ivPictureNo);
		ivPictureYes = (ImageView) findViewById(R.id.ivPictureYes);
		// showPicture is the saved value and pendingShowPicture the choice on screen. The choice
		// becomes the saved value only in updateUserNickname's post step, and closing the panel
		// reverts it, so picking No and closing without Save keeps Yes.
		showPicture = myPrefs.getBoolean("show_picture", true);
		pendingShowPicture = showPicture;
		updatePictureButtons();
		LinearLayout llPictureYes = (LinearLayout) findViewById(R.id.llPictureYes);
		LinearLayout llPictureNo = (LinearLayout) findViewById(R.id.llPictureNo);
		
		llPictureYes.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				pendingShowPicture = true;
				updatePictureButtons();
			}
		});
		
		llPictureNo.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				pendingShowPicture = false;
				updatePictureButtons();
			}
		});
		
		slidingLayerEditProfile = (SlidingLayer) findViewById(R.id.slidingLayerEditProfile);
		slidingLayerEditProfile.setStickTo(SlidingLayer.STICK_TO_BOTTOM);
		slidingLayerEditProfile.setChangeStateOnTap(false);
		slidingLayerEditProfile.setSlidingEnabled(false);
		slidingLayerEditProfile.setOnInteractListener(new SlidingLayer.OnInteractListener()
		{
			@Override
			public void onOpen()
			{
				application.setScreen(MainActivity.this, "Edit profile");
			}
			
			@Override
			public void onShowPreview()
			{
			
			}
			
			@Override
			public void onClose()
			{
				// Discards an unsaved picture choice whenever the panel starts closing.
				pendingShowPicture = showPicture;
				updatePictureButtons();
			}
			
			@Override
			public void onOpened()
			{
			
			}
			
			@Override
			public void onPreviewShowed()
			{
			
			}
			
			@Override
			public void onClosed()
			{
			
			}
		});
		
		Button editCloseButtonContainer = (Button) findViewById(R.id.editCloseButtonContainer);
		editCloseButtonContainer.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (slidingLayerEditProfile.isOpened())
				{
					slidingLayerEditProfile.closeLayer(true);
				}
			}
		});
	}
	
	private void setUpDeleteProfileSlidingLayer()
	{
		// A two-step panel: llDeleteFirst asks for confirmation, and llDeleteSecond is shown by
		// DeleteUserAsyncTask after an online delete. Closing from the second step also closes the
		// edit panel underneath it. Closing always returns the panel to the first step for next
		// time.
		slidingLayerDeleteProfile = (SlidingLayer) findViewById(R.id.slidingLayerDeleteProfile);
		slidingLayerDeleteProfile.setStickTo(SlidingLayer.STICK_TO_BOTTOM);
		slidingLayerDeleteProfile.setChangeStateOnTap(false);
		slidingLayerDeleteProfile.setSlidingEnabled(false);
		llDeleteSecond = (LinearLayout) findViewById(R.id.llDeleteSecond);
		llDeleteFirst = (LinearLayout) findViewById(R.id.llDeleteFirst);
		
		findViewById(R.id.tvDeleteProfile).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Every tap starts a new task; nothing here blocks a second one while the first is
				// running.
				DeleteUserAsyncTask deleteTask = new DeleteUserAsyncTask();
				deleteTask.execute();
			}
		});
		
		findViewById(R.id.tvDeleteCancel).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (slidingLayerDeleteProfile.isOpened())
				{
					slidingLayerDeleteProfile.closeLayer(true);
				}
			}
		});
		
		findViewById(R.id.tvDeleteSettings).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (slidingLayerDeleteProfile.isOpened())
				{
					slidingLayerDeleteProfile.closeLayer(true);
				}
				if (slidingLayerEditProfile.isOpened())
				{
					slidingLayerEditProfile.closeLayer(false);
				}
			}
		});
		
		findViewById(R.id.deleteCloseButtonContainer).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// At the done step, the profile being edited no longer exists on the server, so
				// the edit panel is closed too, without animation.
				if (llDeleteSecond.getVisibility() == View.VISIBLE)
				{
					if (slidingLayerDeleteProfile.isOpened())
					{
						slidingLayerDeleteProfile.closeLayer(true);
					}
					if (slidingLayerEditProfile.isOpened())
					{
						slidingLayerEditProfile.closeLayer(false);
					}
				}
				else
				{
					if (slidingLayerDeleteProfile.isOpened())
					{
						slidingLayerDeleteProfile.closeLayer(true);
					}
				}
			}
		});
		
		slidingLayerDeleteProfile.setOnInteractListener(new SlidingLayer.OnInteractListener()
		{
			@Override
			public void onOpen()
			{
				application.setScreen(MainActivity.this, "Delete profile");
			}
			
			@Override
			public void onShowPreview()
			{
			
			}
			
			@Override
			public void onClose()
			{
				if (llDeleteSecond.getVisibility() == View.VISIBLE)
				{
					llDeleteSecond.setVisibility(View.GONE);
					llDeleteFirst.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void onOpened()
			{
			
			}
			
			@Override
			public void onPreviewShowed()
			{
			
			}
			
			@Override
			public void onClosed()
			{
			
			}
		});
	}
	
	private void updatePictureButtons()
	{
		// Marks the chosen option with a green background and a check mark and clears the other.
		// It reads pendingShowPicture, not the saved value.
		if (pendingShowPicture)
		{
			ivPictureYes.setBackgroundResource(R.drawable.green_round_corners_less);
			ivPictureYes.setImageResource(R.drawable.ic_check);
			ivPictureNo.setImageDrawable(null);
			ivPictureNo.setBackgroundResource(R.drawable.gray_round_corners);
		}
		else
		{
			ivPictureNo.setBackgroundResource(R.drawable.green_round_corners_less);
			ivPictureNo.setImageResource(R.drawable.ic_check);
			ivPictureYes.setImageDrawable(null);
			ivPictureYes.setBackgroundResource(R.drawable.gray_round_corners);
		}
	}
	
	private void setUpRequestProfileSlidingLayer()
	{
		// The data-request panel. A valid email, checked against Android's email pattern, hides
		// the keyboard and starts requestUserInfo; invalid text does nothing. llReqSecond appears
		// after a request made while online, and the panel resets to the form once it has fully
		// closed.
		slidingLayerReqProfile = (SlidingLayer) findViewById(R.id.slidingLayerReqProfile);
		slidingLayerReqProfile.setStickTo(SlidingLayer.STICK_TO_BOTTOM);
		slidingLayerReqProfile.setChangeStateOnTap(false);
		slidingLayerReqProfile.setSlidingEnabled(false);
		
		findViewById(R.id.reqCloseButtonContainer).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (slidingLayerReqProfile.isOpened())
				{
					slidingLayerReqProfile.closeLayer(true);
				}
			}
		});
		
		findViewById(R.id.tvReqSettings).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (slidingLayerReqProfile.isOpened())
				{
					slidingLayerReqProfile.closeLayer(true);
				}
			}
		});
		
		llReqFirst = (LinearLayout) findViewById(R.id.llReqFirst);
		llReqSecond = (LinearLayout) findViewById(R.id.llReqSecond);
		final EditText etEmail = (EditText) findViewById(R.id.reqEmail);
		findViewById(R.id.reqSend).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String email = etEmail.getText().toString();
				if (Patterns.EMAIL_ADDRESS.matcher(email).matches())
				{
					hideSoftKeyboard(MainActivity.this, v);
					requestUserInfo requestUserInfo = new requestUserInfo(email);
					requestUserInfo.execute();
				}
			}
		});
		
		slidingLayerReqProfile.setOnInteractListener(new SlidingLayer.OnInteractListener()
		{
			@Override
			public void onOpen()
			{
				application.setScreen(MainActivity.this, "Request profile");
			}
			
			@Override
			public void onShowPreview()
			{
			
			}
			
			@Override
			public void onClose()
			{
			
			}
			
			@Override
			public void onOpened()
			{
			
			}
			
			@Override
			public void onClosed()
			{
				llReqFirst.setVisibility(View.VISIBLE);
				llReqSecond.setVisibility(View.GONE);
			}
			
			@Override
			public void onPreviewShowed()
			{
			
			}
		});
	}
	
	private void setUpAccPrivacySlidingLayer()
	{
		// A consent gate before Facebook login. Yes sets privacyAccepted and restores the login
		// button's colour; No or close clears it and greys the button. The button starts a login
		// only while consent is given. The flag lives only in this activity instance and is not
		// stored in preferences.
		slidingLayerAccPrivacy = (SlidingLayer) findViewById(R.id.slidingLayerAccPrivacy);
		slidingLayerAccPrivacy.setStickTo(SlidingLayer.STICK_TO_BOTTOM);
		slidingLayerAccPrivacy.setChangeStateOnTap(false);
		slidingLayerAccPrivacy.setSlidingEnabled(false);
		privacyAccFb = (Button) findViewById(R.id.privacyAccFb);
		
		updateLoginButtonState();
		
		findViewById(R.id.tvAccPrivacyYes).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				privacyAccepted = true;
				updateLoginButtonState();
			}
		});
		
		findViewById(R.id.tvAccPrivacyNo).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				privacyAccepted = false;
				updateLoginButtonState();
				slidingLayerAccPrivacy.closeLayer(true);
			}
		});
		
		privacyAccFb.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (privacyAccepted)
				{
					application.setScreen(MainActivity.this, "Facebook Login");
					Log.d("myforexfacebook", "Login button pressed");
					// Asks only for the profile and email permissions; the email is what the login
					// callback posts.
					List<String> permissionNeeds = Arrays.asList("public_profile", "email");
					LoginManager.getInstance().logInWithReadPermissions(MainActivity.this, permissionNeeds);
				}
			}
		});
		
		findViewById(R.id.accPrivacyCloseButtonContainer).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				privacyAccepted = false;
				updateLoginButtonState();
				if (slidingLayerAccPrivacy.isOpened())
				{
					slidingLayerAccPrivacy.closeLayer(true);
				}
			}
		});
		
		findViewById(R.id.tvAccPrivacyPrivacy).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				slidingLayerPrivacy.openLayer(true);
			}
		});
		
		slidingLayerAccPrivacy.setOnInteractListener(new SlidingLayer.OnInteractListener()
		{
			@Override
			public void onOpen()
			{
				application.setScreen(MainActivity.this, "Accept policy");
			}
			
			@Override
			public void onShowPreview()
			{
			
			}
			
			@Override
			public void onClose()
			{
			
			}
			
			@Override
			public void onOpened()
			{
			
			}
			
			@Override
			public void onPreviewShowed()
			{
			
			}
			
			@Override
			public void onClosed()
			{
			
			}
		});
	}
	
	private void updateLoginButtonState()
	{
		// A null tint list restores the button's own background. Gray only changes the look;
		// clicks still reach the listener, which checks privacyAccepted itself.
		if (privacyAccepted)
		{
			ViewCompat.setBackgroundTintList(privacyAccFb, null);
		}
		else
		{
			ViewCompat.setBackgroundTintList(privacyAccFb, ContextCompat.getColorStateList(this, R.color.gray));
		}
	}
	
	private void setUpPrivacySlidingLayer()
	{
		// The policy page starts loading as soon as the panel is built, not when it is first
		// opened.
		slidingLayerPrivacy = (SlidingLayer) findViewById(R.id.slidingLayerPrivacy);
		slidingLayerPrivacy.setStickTo(SlidingLayer.STICK_TO_BOTTOM);
		slidingLayerPrivacy.setChangeStateOnTap(false);
		slidingLayerPrivacy.setSlidingEnabled(false);
		WebView privacyWebView = (WebView) findViewById(R.id.wvPrivacy);
		privacyWebView.loadUrl("https://game-app.example/privacy-policy");
		
		findViewById(R.id.privacyCloseButtonContainer).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (slidingLayerPrivacy.isOpened())
				{
					slidingLayerPrivacy.closeLayer(true);
				}
			}
		});
		
		slidingLayerPrivacy.setOnInteractListener(new SlidingLayer.OnInteractListener()
		{
			@Override
			public void onOpen()
			{
				application.setScreen(MainActivity.this, "View policy");
			}
			
			@Override
			public void onShowPreview()
			{
			
			}
			
			@Override
			public void onClose()
			{
			}
			
			@Override
			public void onOpened()
			{
			}
			
			@Override
			public void onPreviewShowed()
			{
			}
			
			@Override
			public void onClosed()
			{
			}
		});
	}
	
	private void setUpSettingsSlidingLayer()
	{
		// init ui elements
		settingsCloseButton = (Button) findViewById(R.id.settingsCloseButton);
		// Both switches start from stored preferences and default to on. Each change is written
		// back with apply(), which updates the in-memory value at once, so ifSoundOn sees it on
		// the next score change.
		settingsCloseButtonContainer = (Button) findViewById(R.id.settingsCloseButtonContainer);
		settingsNickNameTxt = (TextView) findViewById(R.id.settingsNickName);
		settingsSoundControlStateSwitch = (Switch) findViewById(R.id.settingsSoundControlState);
		settingsVibrationControlStateSwitch = (Switch) findViewById(R.id.settingsVibrationControlState);
		settingsConnectWithFacebookButton = (CustomLoginButton) findViewById(R.id.settingsConnectWithFacebookButton);
		settingsFacebookText = (TextView) findViewById(R.id.settingsConnectWithFacebookText);
		settingsConnectWithFacebookContainer = (RelativeLayout) findViewById(R.id.settingsConnectWithFacebookContainer);
		settingsNicknameContainer = (RelativeLayout) findViewById(R.id.settingsNicknameContainer);
		tvLangDe = (TextView) findViewById(R.id.tvDeu);
		tvLangEn = (TextView) findViewById(R.id.tvEng);
		tvLangEs = (TextView) findViewById(R.id.tvEsp);
		tvLangCn = (TextView) findViewById(R.id.tvCn);
		tvLangFr = (TextView) findViewById(R.id.tvFr);
		
		settingsSlidingLayer = (SlidingLayer) findViewById(R.id.slidingLayerSettings);
		settingsSlidingLayer.setStickTo(SlidingLayer.STICK_TO_BOTTOM);
		settingsSlidingLayer.setChangeStateOnTap(false);
		settingsSlidingLayer.setSlidingEnabled(false);
		settingsSlidingLayer.setOnInteractListener(new SlidingLayer.OnInteractListener()
		{
			@Override
			public void onOpen()
			{
				application.setScreen(MainActivity.this, "Settings");
			}
			
			@Override
			public void onShowPreview()
			{
			
			}
			
			@Override
			public void onClose()
			{
			
			}
			
			@Override
			public void onOpened()
			{
			
			}
			
			@Override
			public void onPreviewShowed()
			{
			
			}
			
			@Override
			public void onClosed()
			{
			
			}
		});
		
		boolean soundOn = myPrefs.getBoolean("forexsuplsoundcontrol", true);
		settingsSoundControlStateSwitch.setChecked(soundOn);
		boolean vibrationOn = myPrefs.getBoolean("forexsuplvibrationcontrol", true);
		settingsVibrationControlStateSwitch.setChecked(vibrationOn);
		
		settingsSoundControlStateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				myPrefs.edit().putBoolean("forexsuplsoundcontrol", isChecked).apply();
			}
		});
		
		settingsVibrationControlStateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				myPrefs.edit().putBoolean("forexsuplvibrationcontrol", isChecked).apply();
			}
		});
		// All five language labels share langClickListener, which maps the view id to a language
		// code.
		tvLangEs.setOnClickListener(langClickListener);
		tvLangEn.setOnClickListener(langClickListener);
		tvLangDe.setOnClickListener(langClickListener);
		tvLangCn.setOnClickListener(langClickListener);
		tvLangFr.setOnClickListener(langClickListener);
		
		settingsCloseButtonContainer.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Closing settings through its button resumes the game that
				// processSettingsButtonPressed paused.
				if (settingsSlidingLayer.isOpened())
				{
					settingsSlidingLayer.closeLayer(true);
					if (activeFragment != null)
					{
						activeFragment.resume();
					}
				}
			}
		});
		
		((TextView) findViewById(R.id.settingsEditProfile)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Opens the edit panel only from the fully closed state.
				if (slidingLayerEditProfile.isClosed())
					slidingLayerEditProfile.openLayer(true);
			}
		});
	}
	
	public void hideSoftKeyboard(Activity activity, View view)
	{
		// Hides the keyboard for the window that owns the given view.
		InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
	}
	
	private View.OnClickListener langClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(final View v)
		{
			// The codes passed on are en, de, es, cn and fr, and onLanguageSet stores them
			// unchanged.
			int id = v.getId();
			if (id == R.id.tvEng)
			{
				setLang("en");
			}
			else if (id == R.id.tvDeu)
			{
				setLang("de");
			}
			else if (id == R.id.tvEsp)
			{
				setLang("es");
			}
			else if (id == R.id.tvCn)
			{
				setLang("cn");
			}
			else if (id == R.id.tvFr)
			{
				setLang("fr");
			}
		}
	};
	
	private void setLang(final String lang)
	{
		// During a game, a confirm dialog guards the change, because onLanguageSet may restart the
		// whole app. On the menu, the language is applied at once.
		if (isAnyActiveFragment())
		{
			try
			{
				
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
				alertDialog.setTitle(getResources().getString(R.string.settings_language_change_title));
				alertDialog.setMessage(getResources().getString(R.string.settings_language_change_description));
				alertDialog.setPositiveButton(getResources().getString(R.string.settings_language_change_button_ok), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						
						onLanguageSet(lang);
						dialog.dismiss();
					}
				});
				alertDialog.setNegativeButton(getResources().getString(R.string.settings_language_change_button_cancel), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});
				alertDialog.create().show();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			onLanguageSet(lang);
		}
	}
	
	private void setUpResultsSlidingLayer()
	{
		// init ui elements
		slidingLayer = (SlidingLayer) findViewById(R.id.slidingLayerResults);
		slidingLayer.setStickTo(SlidingLayer.STICK_TO_BOTTOM);
		slidingLayer.setChangeStateOnTap(false);
		slidingLayer.setSlidingEnabled(false);
		slidingLayer.setOnInteractListener(new SlidingLayer.OnInteractListener()
		{
			@Override
			public void onOpen()
			{
				application.setScreen(MainActivity.this, "Results");
			}
			
			@Override
			public void onShowPreview()
			{
			
			}
			
			@Override
			public void onClose()
			{
			
			}
			
			@Override
			public void onOpened()
			{
			
			}
			
			@Override
			public void onPreviewShowed()
			{
			
			}
			
			@Override
			public void onClosed()
			{
			
			}
		});
		resultsOpenButton = (LinearLayout) findViewById(R.id.slidingLayerResultsButton);
		resultsOpenButton.setAlpha(0f);
		resultsOpenButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (slidingLayer.isClosed())
				{
					slidingLayer.openLayer(true);
				}
				else
				{
					slidingLayer.closeLayer(true);
				}
			}
		});
		resultsCloseButtonContainer = (Button) findViewById(R.id.resultsCloseButtonContainer);
		resultsCloseButtonContainer.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (slidingLayer.isOpened())
				{
					slidingLayer.closeLayer(true);
				}
			}
		});
		
		overallTurnoverValue = (TextView) findViewById(R.id.overallTurnoverValue);
		gameProfitValue = (TextView) findViewById(R.id.gameProfitValue);
		moneyInBankValue = (TextView) findViewById(R.id.moneyInBankValue);
		gameLossValue = (TextView) findViewById(R.id.gameLossValue);
		facebookConnectBtn = (CustomLoginButton) findViewById(R.id.resultsConnectWithFacebookButton);
		connectFacebookContainer = (LinearLayout) findViewById(R.id.resultsConnectWithFacebookContainer);
		
		final View.OnClickListener OnClickSetSettings = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A CustomLoginButton with its internal listener enabled (set by authenticateUser
				// after a successful link) handles the click itself. In every other case the
				// consent panel opens first.
				if (!(v instanceof CustomLoginButton && ((CustomLoginButton) v).isEnableInternalClickListener()))
				{
					slidingLayerAccPrivacy.openLayer(true);
				}
			}
		};
		
		settingsConnectWithFacebookButton.setOnClickListener(OnClickSetSettings);
		facebookConnectBtn.setOnClickListener(OnClickSetSettings);
		facebookConnectBtn.setEnableInternalClickListener(false);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Forwards activity results to the Facebook callback manager so the login and game request
		// callbacks fire. It depends on initFacebook having created callbackManager.
		super.onActivityResult(requestCode, resultCode, data);
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}
	
	private void loadScore()
	{
		// Counts the score up from 0 to the stored value. A stored score of 0 skips the animation.
		MainDataSource ds = new MainDataSource(context);
		ds.open();
		float score = (float) ds.getScore();
		ds.close();
		if (score != 0)
		{
			animateScoreChange(0, score);
		}
	}
	
	private void changeValue(String key, float value)
	{
		// Applies a score change: new = max(0, old + value), so 150 - 200 gives 0. It writes the
		// preferences copy and the database score rounded to whole units, adds gains to revenue,
		// and books profit or loss. Then it updates the trend predictor lock, pushes the score to
		// the server for a linked account, may show the first-200 dialog, and animates the
		// counter.
		Log.d("forexscore", "VALUE: " + value);
		boolean firstReached = myPrefs.getBoolean("first200reached", false);
		
		MainDataSource ds = new MainDataSource(context);
		ds.open();
		
		// var to check if this user is synched with server. If not, we need to update server info after we are done here
		boolean synched = false;
		// A non-zero server user id means the account is linked, so UpdateScore is started after
		// the local writes are done.
		if (ds.getUserId() != 0)
		{
			synched = true;
		}
		float startScore = (float) ds.getScore();
		float endScore = startScore + value;
		if (endScore < 0)
		{
			endScore = 0;
		}
		Log.d("forexscore", "startScore: " + startScore);
		Log.d("forexscore", "endScore: " + endScore);
		SharedPreferences.Editor editor = myPrefs.edit();
		editor.putFloat("forexsupaheroscore", endScore);
		editor.commit();
		Log.d("snehjjs", "endScore: " + endScore);
		Log.d("snehjjs", "ifSoundOn(): " + ifSoundOn());
		
		// play sound only if not zero and if not dropping from 100 or more to between 0 and 100
		if (endScore != 0 && !(startScore >= 100 && (endScore > 0 && endScore < 100)))
		{
			// For example, 150 to 80 is silent and 150 to 0 is silent. 80 to 50 plays the vanish
			// sound, and 50 to 120 plays the money sound.
			if (ifSoundOn())
			{
				Log.d("snehjjs", "value: " + value);
				if (value < 0)
				{
					soundPlayer.playShortResource(SoundPoolPlayer.money_vanish);
				}
				else
				{
					soundPlayer.playShortResource(SoundPoolPlayer.money);
				}
			}
		}
		
		// Before 200 has ever been reached, the trend predictor unlocks at 200; after that it
		// needs only 100. For example, a score of 150 is locked for a new player but unlocked for
		// one who once passed 200.
		if (firstReached)
		{
			if (endScore >= 100)
			{
				if (mainFragment != null)
				{
					mainFragment.setTpUnlocked();
				}
			}
			else
			{
				if (mainFragment != null)
				{
					mainFragment.setTpLocked();
				}
			}
		}
		else
		{
			if (endScore < 200)
			{
				if (mainFragment != null)
				{
					mainFragment.setTpLocked();
				}
			}
			else
			{
				if (mainFragment != null)
				{
					mainFragment.setTpUnlocked();
				}
			}
		}
		
		if (value > 0)
		{
			Log.d("forexscore", "updateRevenue: " + value);
			// Revenue counts only gains: +30 on a revenue of 100 gives 130, and -30 leaves it as
			// it is. round(..., 0) stores whole units.
			ds.updateRevenue(round((float) ds.getRevenue() + value, 0));
		}
		ds.updateScore(round(endScore, 0));
		Log.d("forexscore", "updateScore: " + endScore);
		if (isAnyActiveFragment())
		{
			if (getActiveFragmentTitle() == "TrendPredictorFragment")
			{
				if (value > 0)
				{
					Log.d("forexscore", "updateProfit: " + value);
					ds.updateProfit(round((float) ds.getProfit() + value, 0));
				}
				else
				{
					// Losses are stored as positive amounts: a value of -25 adds 25 to the loss
					// total.
					float negativeVal = value * -1;
					Log.d("forexscore", "updateLoss: " + negativeVal);
					ds.updateLoss(round((float) ds.getLoss() + negativeVal, 0));
				}
			}
		}
		
		ds.close();
		
		// Runs after ds.close, so the service reads the score the database already holds.
		if (synched)
		{
			updateServerSideScore();
		}
		// unlock the trend predictor once 200 is reached
		checkIfShouldShow200reachedDialog(endScore);
		// No animation when nothing changed, for example a loss applied to a score that is already
		// 0.
		if (startScore != endScore)
		{
			animateScoreChange(startScore, endScore);
		}
	}
	
	private void changeValueOnFacebookLogin(String key, float value)
	{
		// Used when a server account with a score is found. The start is fixed at 0, so the
		// counter runs from 0 up to the server score, and a negative score clamps to 0. Only the
		// preferences copy is written; updateLocalDb writes the database score. No sound, revenue
		// or server push happens here, but the lock state and the first-200 dialog are applied as
		// in changeValue.
		Log.d("forexscore", "changeValueOnFacebookLogin value: " + value);
		boolean firstReached = myPrefs.getBoolean("first200reached", false);
		
		MainDataSource ds = new MainDataSource(context);
		ds.open();
		ds.getUserId();
		float startScore = 0;
		float endScore = startScore + value;
		if (endScore < 0)
		{
			endScore = 0;
		}
		Log.d("forexscore", "startScore: " + startScore);
		Log.d("forexscore", "endScore: " + endScore);
		SharedPreferences.Editor editor = myPrefs.edit();
		editor.putFloat("forexsupaheroscore", endScore);
		editor.commit();
		if (firstReached)
		{
			if (endScore >= 100)
			{
				if (mainFragment != null)
				{
					mainFragment.setTpUnlocked();
				}
			}
			else
			{
				if (mainFragment != null)
				{
					mainFragment.setTpLocked();
				}
			}
		}
		else
		{
			if (endScore < 200)
			{
				if (mainFragment != null)
				{
					mainFragment.setTpLocked();
				}
			}
			else
			{
				if (mainFragment != null)
				{
					mainFragment.setTpUnlocked();
				}
			}
		}
		
		ds.close();
		
		// unlock the trend predictor once 200 is reached
		checkIfShouldShow200reachedDialog(endScore);
		if (startScore != endScore)
		{
			animateScoreChange(startScore, endScore);
		}
	}
	
	private void updateServerSideScore()
	{
		Log.d("myforexservice", "updateServerSideScore()");
		// Server pushes run as started services, so they are not tied to this activity's task
		// threads.
		startService(new Intent(this, UpdateScore.class));
	}
	
	private void updateServerGameQuestions()
	{
		Log.d("myforexservice", "updateServerGameQuestions()");
		startService(new Intent(this, UpdateGameQuestions.class));
	}
	
	private void updateServerSchoolQuestions()
	{
		Log.d("myforexservice", "updateServerSchoolQuestions()");
		startService(new Intent(this, UpdateSchoolQuestions.class));
	}
	
	public static float round(float value, int precision)
	{
		
		// Rounds the decimal text of the float, not its binary value, with HALF_UP. For example,
		// 2.5f at precision 0 gives 3.0, and 2.45f at precision 1 gives 2.5.
		BigDecimal bigDecimal = new BigDecimal(Float.toString(value));
		bigDecimal = bigDecimal.setScale(precision, BigDecimal.ROUND_HALF_UP);
		return bigDecimal.floatValue();
	}
	
	private void updateMetrics()
	{
		// Fills the four results-panel values from the database, each formatted by
		// MathematicUtlis.roundStr and prefixed with $.
		MainDataSource ds = new MainDataSource(context);
		ds.open();
		// revenue
		overallTurnoverValue.setText("$" + MathematicUtlis.roundStr(ds.getRevenue()));
		// Profit
		gameProfitValue.setText("$" + MathematicUtlis.roundStr(ds.getProfit()));
		// Money in Bank
		moneyInBankValue.setText("$" + MathematicUtlis.roundStr(ds.getScore()));
		// Loss
		gameLossValue.setText("$" + MathematicUtlis.roundStr(ds.getLoss()));
		
		ds.close();
	}
	
	private void chooseFileStorageType(Context context)
	{
		FileStorageUtil fileStorageUtil = new FileStorageUtil(context);
		// Stores the storage type choice through FileStorageUtil before anything else is set up.
		fileStorageUtil.saveActualStorageType("internal_memory");
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		
		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings)
		{
			// The settings menu item is consumed with no action.
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * OnFragmentInteractionListener interaction
	 */
	@Override
	public void onFragmentInteraction(String fragmentTag)
	{
		// Main menu buttons arrive here with a fragment tag.
		openFragment(fragmentTag);
	}
	
	private void openFragment(String fragmentTag)
	{
		// Game tags create the fragment as pendingFragment and start the menu's out-animation. The
		// fragment is added only when onMainFragmentOutAnimationDone calls processPendingFragment.
		// Broker tags open the brokers panel and skip the animation. An unknown tag still animates
		// the menu out but queues nothing, and mainFragment must be set whenever buttons animate.
		boolean shouldAnimateButtons = true;
		this.fragmentTag = fragmentTag;
		if (fragmentTag.equals("SchoolFragment"))
		{
			pendingFragment = SchoolFragment.newInstance(fragmentTag, "");
		}
		else if (fragmentTag.equals("QuizFragment"))
		{
			// The quiz receives the progress bar that the main fragment handed over in
			// onMainFragmentLoaded.
			pendingFragment = QuizFragment.newInstance(fragmentTag, progressBar);
		}
		else if (fragmentTag.equals("TrendPredictorFragment"))
		{
			pendingFragment = TrendPredictorFragment.newInstance(fragmentTag, "");
		}
		else if (fragmentTag.equals(TAG_F_TOP_5_BROKERS) || fragmentTag.equals(TAG_F_CHOOSE_YOUR_BROKER))
		{
			shouldAnimateButtons = false;
			showUpTop5BrokersView();
		}
		else if (fragmentTag.equals(TAG_F_GOLDEN_HOURS))
		{
			pendingFragment = GoldenHoursFragment.newInstance(fragmentTag, "");
		}
		else if (fragmentTag.equals(TAG_F_TOP_5_BROKERS))
		{
			shouldAnimateButtons = false;
			slidingLayer.openLayer(true);
		}
		
		if (shouldAnimateButtons)
		{
			moveButtonsOutOfScreen();
			mainFragment.animateButtonsOut();
		}
	}
	
	private void setActiveFragment(BaseFragment fragment, String tag)
	{
		// Title and fragment are set together; popFragment clears both with (null, "").
		activeFragment = fragment;
		activeFragmentTitle = tag;
	}
	
	private boolean isAnyActiveFragment()
	{
		return activeFragment != null;
	}
	
	private String getActiveFragmentTitle()
	{
		if (activeFragment != null)
		{
			return activeFragmentTitle;
		}
		return "";
	}
	
	/**
	 * MainFragment.OnFragmentInteractionListener
	 */
	@Override
	public void onMainFragmentLoaded(MainFragment fragment, ProgressBar progressBar)
	{
		// Runs each time a main fragment loads. It keeps the fragment's views, shows the stored
		// score, builds every sliding panel, sets the lock state, sets up Facebook and fetches the
		// global leaderboards when online. The results setup uses the settings connect button
		// found by the settings setup, and initFacebook's tasks write into settings and results
		// views, so those setups come first.
		mainFragment = fragment;
		this.progressBar = progressBar;
		scoreTxt = fragment.getScoreTextView();
		settingsButtonContainer = mainFragment.getSettingsButtonContainer();
		settingsButton = mainFragment.getSettingsButton();
		homeButton = mainFragment.getHomeButton();
		
		loadScore();
		setUpFeedbackSlidingLayer();
		setUpTop5BrokersSlidingLayer();
		setUpSettingsSlidingLayer();
		setUpEditProfileSlidingLayer();
		setUpDeleteProfileSlidingLayer();
		setUpRequestProfileSlidingLayer();
		setUpPrivacySlidingLayer();
		setUpAccPrivacySlidingLayer();
		setUpResultsSlidingLayer();
		checkTrendPredictorState();
		setUpExitMenu();
		
		initFacebook();
		if (networkState.isNetworkAvailable(context))
		{
			loadGlobalTopScores task = new loadGlobalTopScores();
			task.execute();
		}
	}
	
	/*
	 * MainFragment in animation is done. Move the results button and feedback button back to the screen
	 */
	@Override
	public void onMainFragmentInAnimationDone()
	{
		// Buttons come back and the totals refresh once the menu has finished entering, so the
		// values shown match the database after a game.
		moveButtonsBackToScreen();
		updateMetrics();
	}
	
	@Override
	public void onMainFragmentOutAnimationDone()
	{
		// out animation is done, now the pending fragment can be added
		processPendingFragment();
	}
	
	@Override
	public void onSettingsButtonPressed()
	{
		processSettingsButtonPressed();
	}
	
	@Override
	public void onHomeButtonPressed()
	{
		processHomeButtonPressed();
	}
	
	private void processPendingFragment()
	{
		// Marks pendingFragment active, then commits it on top of the container with a back-stack
		// entry named by fragmentTag, and hides the menu's settings button.
		// commitAllowingStateLoss lets this run after state has been saved. The active fragment is
		// set before the commit, so if the commit throws, the fragment stays marked active and
		// also stays queued.
		if (pendingFragment != null)
		{
			try
			{
				setActiveFragment(pendingFragment, fragmentTag);
				fragmentManager.beginTransaction().add(R.id.container, pendingFragment).addToBackStack(fragmentTag).commitAllowingStateLoss();
				pendingFragment = null;
				fragmentTag = "";
				if (mainFragment != null)
				{
					settingsButtonContainer.setVisibility(View.INVISIBLE);
					settingsButton.setVisibility(View.INVISIBLE);
				}
			}
			catch (IllegalStateException ex)
			{
				Log.e(getClass().getSimpleName(), "Exception when processing pending Fragment: " + ex);
			}
		}
	}
	
	private void checkTrendPredictorState()
	{
		// Same unlock thresholds as changeValue, applied to the stored score when the menu loads.
		// For example, a stored 120 is unlocked only if 200 was reached before.
		Log.d("fhero", "checkTrendPredictorState");
		boolean firstReached = myPrefs.getBoolean("first200reached", false);
		MainDataSource ds = new MainDataSource(context);
		ds.open();
		double score = ds.getScore();
		
		if (firstReached)
		{
			if (score >= 100)
			{
				if (mainFragment != null)
				{
					mainFragment.setTpUnlocked();
				}
			}
			else
			{
				if (mainFragment != null)
				{
					mainFragment.setTpLocked();
				}
			}
		}
		else
		{
			if (score < 200)
			{
				if (mainFragment != null)
				{
					mainFragment.setTpLocked();
				}
			}
			else
			{
				if (mainFragment != null)
				{
					mainFragment.setTpUnlocked();
				}
			}
		}
		ds.close();
	}
	
	private void processHomeButtonPressed()
	{
		// Home in a game asks for confirmation; on the menu it does nothing.
		if (isAnyActiveFragment())
		{
			showHomeDialog();
		}
	}
	
	private void processSettingsButtonPressed()
	{
		// Opens settings if they are closed and pauses the running game. The settings close
		// button, back, or onResume resume it.
		if (settingsSlidingLayer.isClosed())
			settingsSlidingLayer.openLayer(true);
		if (activeFragment != null)
		{
			activeFragment.pause();
		}
	}
	
	/**
	 * Tags that openFragment handles without adding a fragment, except golden hours, which becomes
	 * a pending fragment.
	 */
	private static final String TAG_F_TOP_5_BROKERS = "TAG_F_TOP_5_BROKERS";
	private static final String TAG_F_CHOOSE_YOUR_BROKER = "TAG_F_CHOOSE_YOUR_BROKER";
	private static final String TAG_F_GOLDEN_HOURS = "TAG_F_GOLDEN_HOURS";
	
	private void showUpTop5BrokersView()
	{
		// Opens over whatever is on screen, so a running game stays in place underneath.
		top5BrokersLayer.openLayer(true);
	}
	
	/**
	 * OnSchoolTopicChosen
	 */
	@Override
	public void onSchoolTopicChosen(int topicId, List<SchoolTopic> schoolTopics)
	{
	
	}
	
	/**
	 * OnBrokersFragmentInteractionListener
	 */
	@Override
	public void onBrokersFragmentInteraction(Uri uri)
	{
	
	}
	
	private void setUpWebViewSettings(WebView webView)
	{
		// JavaScript and DOM storage are on for the brokers page. MyWebViewClient sends every
		// tapped link out to an external app.
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.setWebViewClient(new MyWebViewClient());
	}
	
	/**
	 * OnTrendPredictorFragmentInteractionListener
	 */
	@Override
	public void onTrendPredictorFragmentInteraction(Uri uri)
	{
	
	}
	
	/**
	 * OnScoreValueChangedListener
	 */
	@Override
	public void onScoreValueChangedListener(String key, float value)
	{
		// Score changes from the trend predictor take the same path as every other score change.
		changeValue(key, value);
	}
	
	@Override
	public void onExtraTipPurchasedListener(String key, float value)
	{
		changeValue(key, value);
	}
	
	/**
	 * OnWalkthroughFragmentInteractionListener
	 */
	@Override
	public void onWalkthroughFragmentInteraction(int fragmentPosition)
	{
	
	}
	
	private void animateScoreChange(float startScore, float endScore)
	{
		// Counts scoreTxt from start to end over SCORE_ANIMATION_DURATION. This activity is the
		// listener, so onAnimateCounterEnd refreshes the results values once the count stops.
		Log.d("fhero", "Update score start: " + startScore + " end: " + endScore);
		AnimateCounter ac = new AnimateCounter.Builder(scoreTxt).setCount(startScore, endScore, SCORE_ANIMATION_PRECISION).setDuration(SCORE_ANIMATION_DURATION).setInterpolator(new AccelerateDecelerateInterpolator()).build();
		ac.setAnimateCounterListener(this);
		ac.execute();
	}
	
	@Override
	public void onAnimateCounterEnd()
	{
		// Refreshing after the count keeps the results panel in step with the score just written.
		updateMetrics();
	}
	
	/**
	 * OnQuizFragmentInteractionListener
	 */
	@Override
	public void onQuizQuestionAnsweredCorrect()
	{
		// User correctly answered a quiz question. Update score
		changeValue("SCORE_SCORE", C.QUIZ_CORRECT_ANSWER_VALUE);
	}
	
	@Override
	public void onQuizChooseYourBrokerPressed()
	{
		// The brokers panel opens over the quiz without leaving it.
		top5BrokersLayer.openLayer(true);
	}
	
	@Override
	public void onQuizGoToSchoolPressed()
	{
		// Switching from one game to another skips the menu animation: the current game is popped
		// and the next is committed at once. popFragment clears activeFragment, and
		// processPendingFragment sets it again.
		popFragment();
		fragmentTag = "SchoolFragment";
		pendingFragment = SchoolFragment.newInstance("SchoolFragment", "");
		processPendingFragment();
	}
	
	@Override
	public void onQuizTrendPredictorPressed()
	{
		popFragment();
		fragmentTag = "TrendPredictorFragment";
		pendingFragment = TrendPredictorFragment.newInstance("TrendPredictorFragment", "");
		processPendingFragment();
	}
	
	@Override
	public void onQuizFragmentReadyToDetach()
	{
		// After the quiz leaves, a queued fragment (for example from the unlock dialog) is shown
		// next; otherwise the menu buttons come back.
		popFragment();
		if (pendingFragment != null)
		{
			processPendingFragment();
		}
		else if (mainFragment != null)
		{
			mainFragment.animateButtonsIn();
		}
	}
	
	@Override
	public void onQuizSettingsButtonPressed()
	{
		processSettingsButtonPressed();
	}
	
	@Override
	public void onQuizHomeButtonPressed()
	{
		processHomeButtonPressed();
	}
	
	// BEGIN TP FRAGMENT INTERACTION
	
	@Override
	public void onTpGoToSchoolBtnPressed()
	{
		// Same direct switch as from the quiz: pop the trend predictor and commit the school at
		// once.
		popFragment();
		fragmentTag = "SchoolFragment";
		pendingFragment = SchoolFragment.newInstance("SchoolFragment", "");
		processPendingFragment();
	}
	
	@Override
	public void onTpPlayQuizBtnPressed()
	{
		// Pops the trend predictor and commits a quiz immediately, with the progress bar kept from
		// the main fragment.
		popFragment();
		fragmentTag = "QuizFragment";
		pendingFragment = QuizFragment.newInstance("QuizFragment", progressBar);
		processPendingFragment();
	}
	
	@Override
	public void onTpTop5BrokersBtnPressed()
	{
		// Broker requests from the trend predictor open the brokers panel over the game, without
		// animating any buttons.
		openFragment(TAG_F_TOP_5_BROKERS);
	}
	
	@Override
	public void onTpChooseYourBroker()
	{
		openFragment(TAG_F_CHOOSE_YOUR_BROKER);
	}
	
	@Override
	public void onTpShowResults()
	{
		// Shows the results panel over the trend predictor.
		slidingLayer.openLayer(true);
	}
	
	@Override
	public void onSchoolTopicSeen()
	{
		// User saw school fact for the first time. Change score
		changeValue("SCORE_SCORE", C.SCHOOL_REWARD);
	}
	
	@Override
	public void onSchoolTop5BrokersPressed()
	{
		top5BrokersLayer.openLayer(true);
	}
	
	@Override
	public void onTrendFragmentReadyToDetach()
	{
		// Pushes answered questions to the server only for a linked account, one with a non-zero
		// user id. Unlike quiz and school, this path does not check pendingFragment and always
		// brings the menu buttons back when a main fragment exists.
		popFragment();
		// if we are synched with server, then update
		MainDataSource ds = new MainDataSource(context);
		ds.open();
		int userId = ds.getUserId();
		ds.close();
		if (userId != 0)
		{
			updateServerGameQuestions();
		}
		
		if (mainFragment != null)
		{
			mainFragment.animateButtonsIn();
		}
	}
	
	@Override
	public void onTrendQuizSettingsButtonPressed()
	{
		processSettingsButtonPressed();
	}
	
	@Override
	public void onTrendQuizHomeButtonPressed()
	{
		processHomeButtonPressed();
	}
	
	@Override
	public void onTrendResultScreenShown()
	{
		updateMetrics();
	}
	
	/*
	 * END TP FRAGMENT INTERACTION
	 */
	
	/**
	 * WalkthroughFragmentContainer.OnWalkthroughButtonListener
	 */
	@Override
	public void onWalkthroughButtonInteraction(int fragmentTag)
	{
		// Slides are numbered 0 to 4: values 0 to 3 show the next slide (2 goes to 3), and 4 or
		// above finishes. The trendpredictwalkthr flag then routes the splash straight to the main
		// menu on later starts. The lookup expects the walkthrough to have been added under that
		// tag.
		if (fragmentTag < 4)
		{
			WalkthroughFragment wtFragment = (WalkthroughFragment) getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT_WALK_THROUGH_FRAGMENT");
			wtFragment.showWalkthoughSlide(fragmentTag + 1);
		}
		else
		{
			// last slide: mark the walkthrough as done and open the main fragment
			SharedPreferences.Editor editor = myPrefs.edit();
			editor.putBoolean("trendpredictwalkthr", true);
			editor.commit();
			MainFragment mf = MainFragment.newInstance("MainFragment", "");
			fragmentManager.beginTransaction().replace(R.id.container, mf, "TAG_FRAGMENT_MAIN_FRAGMENT").commit();
		}
	}
	
	@Override
	public void onSchoolFragmentReadyToDetach()
	{
		// Pushes seen school topics for a linked account, then shows a queued fragment or brings
		// the menu buttons back.
		popFragment();
		// if we are synched with server, then update
		MainDataSource ds = new MainDataSource(context);
		ds.open();
		int userId = ds.getUserId();
		ds.close();
		if (userId != 0)
		{
			updateServerSchoolQuestions();
		}
		if (pendingFragment != null)
		{
			processPendingFragment();
		}
		else if (mainFragment != null)
		{
			mainFragment.animateButtonsIn();
		}
	}
	
	@Override
	public void onSchoolSettingsButtonPressed()
	{
		// Opens settings without pausing the school fragment, unlike processSettingsButtonPressed.
		settingsSlidingLayer.openLayer(true);
	}
	
	@Override
	public void onSchoolTrendPredictorButtonPressed()
	{
		popFragment();
		// Direct switch from school to the trend predictor without the menu animation.
		fragmentTag = "TrendPredictorFragment";
		pendingFragment = TrendPredictorFragment.newInstance("TrendPredictorFragment", "");
		processPendingFragment();
	}
	
	@Override
	public void onSchoolQuizButtonPressed()
	{
		// Direct switch from school to a quiz, reusing the stored progress bar.
		popFragment();
		fragmentTag = "QuizFragment";
		pendingFragment = QuizFragment.newInstance("QuizFragment", progressBar);
		processPendingFragment();
	}
	
	@Override
	public void onSchoolHomeButtonPressed()
	{
		processHomeButtonPressed();
	}
	
	public void onLanguageSet(String localeStr)
	{
		// Stores the choice and marks the language as set. If it differs from
		// Application.APP_LANG, the task is restarted and the process ended with System.exit(0),
		// so the new locale is read at start-up in attachBaseContext. commit() writes
		// synchronously, which the immediate exit needs; apply() might not have reached disk.
		// Otherwise the walkthrough or the main menu is shown.
		Log.d("Application_lang set", localeStr);
		myPrefs.edit().putString("currentlanguagesetting", localeStr).commit();
		myPrefs.edit().putBoolean("langset", true).commit();
		
		if (!localeStr.equals(Application.APP_LANG))
		{
			// restart the app so the new language is applied
			Intent mStartActivity = new Intent(this, MainActivity.class);
			ComponentName mComponent = mStartActivity.getComponent();
			Intent mIntent = Intent.makeRestartActivityTask(mComponent);
			startActivity(mIntent);
			System.exit(0);
		}
		else
		{
			boolean skipWalkThrough = myPrefs.getBoolean("trendpredictwalkthr", false);
			try
			{
				if (!skipWalkThrough)
				{
					WalkthroughFragment wlFragment = WalkthroughFragment.newInstance("WalkthroughFragment", "");
					fragmentManager.beginTransaction().replace(R.id.container, wlFragment, "TAG_FRAGMENT_WALK_THROUGH_FRAGMENT").addToBackStack("WalkThroughFragment").commitAllowingStateLoss();
				}
				else
				{
					MainFragment mainFragment = MainFragment.newInstance("MainFragment", "");
					fragmentManager.beginTransaction().replace(R.id.container, mainFragment, "TAG_FRAGMENT_MAIN_FRAGMENT").commitAllowingStateLoss();
				}
			}
			catch (Exception e)
			{
				Log.e("fhero", "Exception while switching fragment in onArchoiveVersionCheckDoneInteraction: " + e);
			}
		}
	}
	
	/**
	 * OnArchiveVersionCheckDoneListener
	 */
	@Override
	public void onArchoiveVersionCheckDoneInteraction(boolean toSplash)
	{
		// Routes after the splash. A first run with no language set goes to the language picker. A
		// set language with the walkthrough not done goes to the walkthrough. A finished
		// walkthrough goes to the main menu.
		boolean skipWalkThrough = myPrefs.getBoolean("trendpredictwalkthr", false);
		boolean isLangSet = myPrefs.getBoolean("langset", false);
		try
		{
			if (!skipWalkThrough)
			{
				if (!isLangSet)
				{
					Fragment lFragment = LanguageFragment.newInstance();
					fragmentManager.beginTransaction().replace(R.id.container, lFragment).commitAllowingStateLoss();
				}
				else
				{
					WalkthroughFragment wlFragment = WalkthroughFragment.newInstance("WalkthroughFragment", "");
					fragmentManager.beginTransaction().replace(R.id.container, wlFragment, "TAG_FRAGMENT_WALK_THROUGH_FRAGMENT").addToBackStack("WalkThroughFragment").commitAllowingStateLoss();
				}
				
			}
			else
			{
				MainFragment mainFragment = MainFragment.newInstance("MainFragment", "");
				fragmentManager.beginTransaction().replace(R.id.container, mainFragment, "TAG_FRAGMENT_MAIN_FRAGMENT").commitAllowingStateLoss();
			}
		}
		catch (Exception e)
		{
			Log.e("fhero", "Exception while switching fragment in onArchoiveVersionCheckDoneInteraction: " + e);
		}
	}
	
	@Override
	public void onBackPressed()
	{
		// In a game, back first closes settings and resumes. Otherwise it opens the exit menu with
		// "to menu" and pauses, except on the quiz explanations screen, where back does nothing.
		// On the menu, it closes the topmost of feedback, settings, results and exit in that
		// order, or else opens the exit menu without "to menu". Before the panels exist, back does
		// nothing.
		if (isAnyActiveFragment())
		{
			if (settingsSlidingLayer.isOpened())
			{
				settingsSlidingLayer.closeLayer(true);
				if (activeFragment != null)
				{
					activeFragment.resume();
				}
				return;
			}
			
			if (getActiveFragmentTitle().equals("QuizFragment"))
			{
				if (!((QuizFragment) this.activeFragment).isExplanationsScreenActive())
				{
					btnExitToMenu.setVisibility(View.VISIBLE);
					slidingLayerExitMenu.openLayer(true);
					if (activeFragment != null)
					{
						activeFragment.pause();
					}
				}
			}
			else
			{
				btnExitToMenu.setVisibility(View.VISIBLE);
				slidingLayerExitMenu.openLayer(true);
				if (activeFragment != null)
				{
					activeFragment.pause();
				}
			}
		}
		else
		{
			if (feedbackLayer != null && settingsSlidingLayer != null && slidingLayer != null && slidingLayerExitMenu != null)
			{
				if (feedbackLayer.isOpened())
				{
					feedbackLayer.closeLayer(true);
					resetFeedbackDialogs();
				}
				else if (settingsSlidingLayer.isOpened())
				{
					settingsSlidingLayer.closeLayer(true);
				}
				else if (slidingLayer.isOpened())
				{
					slidingLayer.closeLayer(true);
				}
				else if (slidingLayerExitMenu.isOpened())
				{
					slidingLayerExitMenu.closeLayer(true);
					if (activeFragment != null)
					{
						activeFragment.resume();
					}
				}
				else
				{
					if (btnExitToMenu != null)
					{
						btnExitToMenu.setVisibility(View.INVISIBLE);
					}
					if (slidingLayerExitMenu != null)
					{
						slidingLayerExitMenu.openLayer(true);
					}
				}
			}
			else
			{
				if (btnExitToMenu != null)
				{
					btnExitToMenu.setVisibility(View.INVISIBLE);
				}
				if (slidingLayerExitMenu != null)
				{
					slidingLayerExitMenu.openLayer(true);
				}
			}
		}
	}
	
	public void popFragment()
	{
		// Clears the active game and restores the settings button, then pops the back stack
		// synchronously so the next fragment can be committed right after. With no entries left,
		// the activity finishes instead.
		setActiveFragment(null, "");
		if (mainFragment != null)
		{
			settingsButtonContainer.setVisibility(View.VISIBLE);
			settingsButton.setVisibility(View.VISIBLE);
		}
		int entryCount = fragmentManager.getBackStackEntryCount();
		if (entryCount == 0)
		{
			finish();
		}
		else
		{
			try
			{
				fragmentManager.popBackStackImmediate();
			}
			catch (IllegalStateException ex)
			{
				Log.e("MainActivity", "Exception on popBackstack: " + ex);
			}
		}
	}
	
	private void moveButtonsBackToScreen()
	{
		// move results button back to the bottom
		List<Animator> animatorList = new ArrayList<>();
		// Slides the results and feedback buttons up from one own-height below into place over 500
		// ms. A button is faded in only if its alpha is still 0, which happens the first time
		// after onCreate or setUpResultsSlidingLayer.
		animatorList.add(ObjectAnimator.ofFloat(resultsOpenButton, "translationX", 0, 0));
		animatorList.add(ObjectAnimator.ofFloat(resultsOpenButton, "translationY", resultsOpenButton.getHeight(), 0));
		// move feedback button to bottom
		if (feedBackButton.getAlpha() == 0)
		{
			animatorList.add(ObjectAnimator.ofFloat(feedBackButton, "alpha", 0, 1));
		}
		if (resultsOpenButton.getAlpha() == 0)
		{
			animatorList.add(ObjectAnimator.ofFloat(resultsOpenButton, "alpha", 0, 1));
		}
		animatorList.add(ObjectAnimator.ofFloat(feedBackButton, "translationX", 0, 0));
		animatorList.add(ObjectAnimator.ofFloat(feedBackButton, "translationY", feedBackButton.getHeight(), 0));
		
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(animatorList);
		animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
		animatorSet.setDuration(500).start();
	}
	
	private void showFeedbackReviewDialog()
	{
		// Plays in sequence: the default view fades out over 250 ms, then the review view fades in
		// over 250 ms, because AnimatorSet.setDuration applies to each child. Setting the review
		// view's alpha to 0 at the start keeps it from flashing before its turn.
		List<Animator> animatorList = new ArrayList<>();
		
		// fade out default container, then fade in review container
		animatorList.add(ObjectAnimator.ofFloat(feedbackDefaultContainer, "alpha", 1, 0));
		
		animatorList.add(ObjectAnimator.ofFloat(feedbackReviewContainer, "alpha", 0, 1));
		
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playSequentially(animatorList);
		animatorSet.addListener(new Animator.AnimatorListener()
		{
			@Override
			public void onAnimationStart(Animator animation)
			{
				feedbackDefaultContainer.setVisibility(View.VISIBLE);
				feedbackReviewContainer.setVisibility(View.VISIBLE);
				feedbackReviewContainer.setAlpha(0f);
			}
			
			@Override
			public void onAnimationEnd(Animator animation)
			{
				feedbackDefaultContainer.setVisibility(View.GONE);
				feedbackReviewContainer.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationCancel(Animator animation)
			{
			}
			
			@Override
			public void onAnimationRepeat(Animator animation)
			{
			}
		});
		animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
		animatorSet.setDuration(250).start();
	}
	
	private void showFeedbackRateDialog()
	{
		// Same sequence for the rate view. The review view is hidden at the start in case it was
		// showing.
		List<Animator> animatorList = new ArrayList<>();
		
		// fade out default container, then fade in rate container
		animatorList.add(ObjectAnimator.ofFloat(feedbackDefaultContainer, "alpha", 1, 0));
		
		animatorList.add(ObjectAnimator.ofFloat(feedbackRateContainer, "alpha", 0, 1));
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.addListener(new Animator.AnimatorListener()
		{
			@Override
			public void onAnimationStart(Animator animation)
			{
				feedbackReviewContainer.setVisibility(View.GONE);
				feedbackDefaultContainer.setVisibility(View.VISIBLE);
				feedbackRateContainer.setVisibility(View.VISIBLE);
				feedbackRateContainer.setAlpha(0f);
			}
			
			@Override
			public void onAnimationEnd(Animator animation)
			{
				feedbackDefaultContainer.setVisibility(View.GONE);
				feedbackRateContainer.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationCancel(Animator animation)
			{
			}
			
			@Override
			public void onAnimationRepeat(Animator animation)
			{
			}
		});
		animatorSet.playSequentially(animatorList);
		animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
		animatorSet.setDuration(250).start();
	}
	
	private void resetFeedbackDialogs()
	{
		// All three fades run together over 250 ms. At the end only the default view remains, and
		// the other two are left at alpha 0, which the show methods expect as their starting
		// point.
		List<Animator> animatorList = new ArrayList<>();
		
		animatorList.add(ObjectAnimator.ofFloat(feedbackReviewContainer, "alpha", 1, 0));
		animatorList.add(ObjectAnimator.ofFloat(feedbackRateContainer, "alpha", 1, 0));
		animatorList.add(ObjectAnimator.ofFloat(feedbackDefaultContainer, "alpha", 0, 1));
		
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.addListener(new Animator.AnimatorListener()
		{
			@Override
			public void onAnimationStart(Animator animation)
			{
			
			}
			
			@Override
			public void onAnimationEnd(Animator animation)
			{
				// set view layouts
				feedbackDefaultContainer.setVisibility(View.VISIBLE);
				feedbackRateContainer.setVisibility(View.GONE);
				feedbackRateContainer.setAlpha(0f);
				feedbackReviewContainer.setVisibility(View.GONE);
				feedbackReviewContainer.setAlpha(0f);
			}
			
			@Override
			public void onAnimationCancel(Animator animation)
			{
			}
			
			@Override
			public void onAnimationRepeat(Animator animation)
			{
			}
		});
		animatorSet.playTogether(animatorList);
		animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
		animatorSet.setDuration(250).start();
	}
	
	private void moveButtonsOutOfScreen()
	{
		// move buttons out of screen
		List<Animator> animatorList = new ArrayList<>();
		
		// The reverse of moveButtonsBackToScreen: each button slides down by its own height over
		// 500 ms. The 0-to-0 horizontal tracks pin translationX at 0.
		animatorList.add(ObjectAnimator.ofFloat(resultsOpenButton, "translationX", 0, 0));
		animatorList.add(ObjectAnimator.ofFloat(resultsOpenButton, "translationY", 0, resultsOpenButton.getHeight()));
		
		animatorList.add(ObjectAnimator.ofFloat(feedBackButton, "translationX", 0, 0));
		animatorList.add(ObjectAnimator.ofFloat(feedBackButton, "translationY", 0, feedBackButton.getHeight()));
		
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(animatorList);
		animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
		animatorSet.setDuration(500).start();
	}
	
	private void moveFeedbackButtonOutOfScreen(View view)
	{
		// A 1 ms animation that hides the given view at once: alpha 0 and 100 px down.
		List<Animator> animatorList = new ArrayList<>();
		
		animatorList.add(ObjectAnimator.ofFloat(view, "alpha", 0, 0));
		animatorList.add(ObjectAnimator.ofFloat(view, "translationX", 0, 0));
		animatorList.add(ObjectAnimator.ofFloat(view, "translationY", 0, 100));
		
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(animatorList);
		animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
		animatorSet.setDuration(1).start();
	}
	
	@Override
	protected void attachBaseContext(Context newBase)
	{
		// Passes the base context and a Locale built from Application.LOCALE to MyContextWrapper,
		// then wraps the result with ViewPump. This is why a language change needs the restart in
		// onLanguageSet.
		Locale locale = new Locale(Application.LOCALE);
		super.attachBaseContext(ViewPumpContextWrapper.wrap(MyContextWrapper.wrap(newBase, locale)));
	}
	
	private class MyWebViewClient extends WebViewClient
	{
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
		
		}
		
		@Override
		public void onPageFinished(WebView view, String url)
		{
		
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			if (url.contains("@lead_id@"))
			{
				SharedPreferences pref = getSharedPreferences("forexsupahero", Context.MODE_PRIVATE);
				url = url.replace("@lead_id@", pref.getString("branchleadid", ""));
			}
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(intent);
			return true;
		}
	}
	
	private void checkIfShouldShow200reachedDialog(final float score)
	{
		// Runs once ever: the first time the score reaches 200 it plays the unlock sound, unlocks
		// the trend predictor, offers it in a dialog and stores first200reached. For example, 190
		// + 20 = 210 triggers it, and later drops and rises do not. OK queues the trend predictor
		// and calls processExitToMenuPressed, which exits the current game or, on the menu, opens
		// the trend predictor.
		boolean alreadyExcecuted = false;
		if (!myPrefs.getBoolean("first200reached", alreadyExcecuted) && score >= 200)
		{
			if (ifSoundOn())
			{
				soundPlayer.playShortResource(SoundPoolPlayer.game_unlocked);
			}
			try
			{
				if (mainFragment != null)
				{
					mainFragment.setTpUnlocked();
				}
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
				alertDialog.setTitle(getResources().getString(R.string.trend_predictor_unlock_title));
				alertDialog.setMessage(getResources().getString(R.string.trend_predictor_unlock_description));
				alertDialog.setPositiveButton(getResources().getString(R.string.trend_predictor_unlock_button_ok), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// set next fragment as trend predictor
						fragmentTag = "TrendPredictorFragment";
						pendingFragment = TrendPredictorFragment.newInstance(fragmentTag, "");
						processExitToMenuPressed();
						dialog.dismiss();
					}
				});
				alertDialog.setNegativeButton(getResources().getString(R.string.feedback_button_close), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});
				alertDialog.create().show();
				// The flags are stored as soon as the dialog is shown, whatever button is pressed
				// later.
				setTrendPredictorUnlocked();
				SharedPreferences.Editor editor = myPrefs.edit();
				editor.putBoolean("first200reached", true);
				editor.commit();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}
	
	private void showHomeDialog()
	{
		// Asks before leaving a game and pauses it while the dialog is shown. OK leaves through
		// processExitToMenuPressed, and cancelling resumes the game through the cancel listener.
		try
		{
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setMessage(getResources().getString(R.string.quiz_leave_title));
			alertDialog.setPositiveButton(getResources().getString(R.string.quiz_leave_button_ok), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					processExitToMenuPressed();
					dialog.dismiss();
				}
			});
			alertDialog.setNegativeButton(getResources().getString(R.string.quiz_leave_button_cancel), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.cancel();
				}
			});
			// the countdown stands still while the dialog asks; staying (Cancel or Back) goes on with it
			alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				public void onCancel(DialogInterface dialog)
				{
					if (activeFragment != null)
						activeFragment.resume();
				}
			});
			if (activeFragment != null)
				activeFragment.pause();
			alertDialog.create().show();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	public void setTrendPredictorUnlocked()
	{
		// Stores trendpredictorunlocked with commit(), so it is on disk before the method returns.
		SharedPreferences.Editor editor = myPrefs.edit();
		editor.putBoolean("trendpredictorunlocked", true);
		editor.commit();
	}
	
	@Override
	protected void onDestroy()
	{
		// Releases the sound pool and stops the last token tracker, so no callback reaches this
		// destroyed activity.
		super.onDestroy();
		if (soundPlayer != null)
		{
			soundPlayer.release();
		}
		if (accessTokenTracker != null)
			accessTokenTracker.stopTracking();
	}
	
	@Override
	protected void onPause()
	{
		// A game in progress is paused whenever the activity goes to the background.
		super.onPause();
		if (activeFragment != null)
		{
			activeFragment.pause();
		}
	}
	
	@Override
	protected void onResume()
	{
		// Resumes the game only when neither settings nor the exit menu is open, since those keep
		// it paused. On the first resume both are null, so nothing happens.
		super.onResume();
		if (settingsSlidingLayer != null && !settingsSlidingLayer.isOpened())
		{
			if (slidingLayerExitMenu != null && !slidingLayerExitMenu.isOpened())
			{
				if (activeFragment != null)
				{
					activeFragment.resume();
				}
			}
		}
	}
	
	/**
	 * OnQuizFragmentInteractionListener
	 */
	@Override
	public void onQuizFragmentInteraction(Uri uri)
	{
	
	}
	
	// save the nickname and picture visibility locally and on our server
	class updateUserNickname extends AsyncTask<Void, Void, Void>
	{
		/**
		 * Set in the background only when the network was available. onPostExecute flags the
		 * record for synchronization when it stays false.
		 */
		private boolean hasInternet = false;
		private MainDataSource mDs;
		private View view;
		private String facebookId;
		private String nickname;
		
		/**
		 * Opens the database on the creating thread and saves the nickname locally at once. The
		 * connection stays open through doInBackground and is closed in onPostExecute.
		 */
		public updateUserNickname(View view, String nickname)
		{
			Log.d("fhero", "updateUserNickname()");
			mDs = new MainDataSource(context);
			mDs.open();
			this.view = view;
			facebookId = mDs.getFacebookId();
			this.nickname = nickname;
			Log.d("lsnswjwj", "1 updateNickname: " + this.nickname);
			mDs.updateNickname(this.nickname);
		}
		
		@Override
		protected Void doInBackground(Void... params)
		{
			try
			{
				NetworkState ns = new NetworkState();
				if (ns.isNetworkAvailable(context))
				{
					hasInternet = true;
					int userId = mDs.getUserId();
					String url = "https://api.game-app.example/users/" + userId;
					try
					{
						JSONParser jParser = new JSONParser();
						JSONObject userInfo = new JSONObject();
						userInfo.put("nickname", nickname);
						// Sends the pending picture choice. onPostExecute then saves it as the
						// real value whatever the server answered.
						userInfo.put("show_picture", pendingShowPicture);
						Log.d("fhero", "URL: " + url);
						Log.d("urlsexex", "1 url: " + url);
						// Authorization headers are built from the local server user id.
						List<Pair<String, String>> headers = HttpUtils.authHeaders(userId);
						headers.add(Pair.create("Content-Type", "application/json"));
						JSONObject json = jParser.getJSONFromUrl(url, "PUT", userInfo, headers);
						Log.d("nickname reponse: ", json.toString());
						Log.d("fhero", "Nickname updated to: " + json.getJSONObject("user").getString("nickname"));
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return null;
		}
		
		public void hideSoftKeyboard(Activity activity, View view)
		{
			InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
		}
		
		@Override
		protected void onPostExecute(Void result)
		{
			// Runs on the main thread after the request. Offline saves set the sync flag to 1. In
			// every case the UI shows the new nickname, the picture choice is saved, and a saved
			// toast is shown.
			super.onPostExecute(result);
			// offline: mark for later synchronization
			if (!hasInternet)
			{
				mDs.updateSinhronize(1);
			}
			editNickNameTxt.clearFocus();
			settingsNickNameTxt.setText(nickname);
			hideSoftKeyboard(MainActivity.this, view);
			mDs.close();
			showPicture = pendingShowPicture;
			myPrefs.edit().putBoolean("show_picture", showPicture).commit();
			Toast.makeText(context, getResources().getString(R.string.settings_alert_saved), Toast.LENGTH_SHORT).show();
		}
		
		@Override
		protected void onCancelled(Void aVoid)
		{
			super.onCancelled(aVoid);
		}
	}
	
	// delete the user on our server and reset local data
	class DeleteUserAsyncTask extends AsyncTask<Void, Void, Void>
	{
		private boolean hasInternet = false;
		/**
		 * Opened in the constructor on the creating thread and closed in onPostExecute, including
		 * when the tracker calls onPostExecute directly.
		 */
		private MainDataSource mDs = new MainDataSource(context);
		
		public DeleteUserAsyncTask()
		{
			mDs.open();
		}
		
		@Override
		protected Void doInBackground(Void... params)
		{
			try
			{
				NetworkState ns = new NetworkState();
				// Sends DELETE for the current server user id with an empty JSON body and
				// authorization headers.
				if (ns.isNetworkAvailable(context))
				{
					hasInternet = true;
					int userId = mDs.getUserId();
					String url = "https://api.game-app.example/users/" + userId;
					try
					{
						JSONParser jParser = new JSONParser();
						JSONObject body = new JSONObject();
						List<Pair<String, String>> headers = HttpUtils.authHeaders(userId);
						headers.add(Pair.create("Content-Type", "application/json"));
						JSONObject json = jParser.getJSONFromUrl(url, "DELETE", body, headers);
						Log.d("deleteResult", json.toString());
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			// Only when the network was available: logs out of Facebook, resets the local profile
			// (user id 0, no Facebook id, default nickname, zero totals) and moves the delete
			// panel to its done step. The settings and results panels switch back to the
			// not-connected state. Offline, nothing changes locally.
			if (hasInternet)
			{
				if (AccessToken.getCurrentAccessToken() != null)
				{
					LoginManager.getInstance().logOut();
				}
				myPrefs.edit().putBoolean("show_picture", true).commit();
				mDs.updateUserId(0);
				mDs.updateFacebookId("");
				mDs.updateNickname("nickname");
				mDs.updateLoss(0.0);
				mDs.updateProfit(0.0);
				mDs.updateRevenue(0.0);
				mDs.updateScore(0.0);
				scoreTxt.setText(MathematicUtlis.roundStr(mDs.getScore()));
				updateMetrics();
				llDeleteFirst.setVisibility(View.GONE);
				llDeleteSecond.setVisibility(View.VISIBLE);
				settingsConnectWithFacebookButton.setEnableInternalClickListener(false);
				settingsNicknameContainer.setVisibility(View.GONE);
				settingsFacebookText.setText(getResources().getString(R.string.settings_facebook_should_connect));
				connectFacebookContainer.setVisibility(View.VISIBLE);
			}
			mDs.close();
		}
	}
	
	// ask our server to send the user's data to the given e-mail
	class requestUserInfo extends AsyncTask<Void, Void, Void>
	{
		private boolean hasInternet = false;
		private String email;
		private MainDataSource mds;
		
		/**
		 * The database is opened on the creating thread only to read the user id in the
		 * background, and closed in onPostExecute.
		 */
		public requestUserInfo(String email)
		{
			this.email = email;
			mds = new MainDataSource(context);
			mds.open();
		}
		
		@Override
		protected Void doInBackground(Void... params)
		{
			try
			{
				NetworkState ns = new NetworkState();
				if (ns.isNetworkAvailable(context))
				{
					hasInternet = true;
					int userId = mds.getUserId();
					// Posts the email to the user's download endpoint with authorization headers.
					String url = "https://api.game-app.example/users/" + userId + "/download";
					try
					{
						JSONParser jParser = new JSONParser();
						JSONObject body = new JSONObject();
						body.put("email", email);
						List<Pair<String, String>> headers = HttpUtils.authHeaders(userId);
						headers.add(Pair.create("Content-Type", "application/json"));
						jParser.getJSONFromUrl(url, "POST", body, headers);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			mds.close();
			// The form switches to its done step only after a request made while online.
			if (hasInternet)
			{
				llReqFirst.setVisibility(View.GONE);
				llReqSecond.setVisibility(View.VISIBLE);
			}
		}
	}
	
	// update local db with game questions and scores after facebook login.
	class updateLocalDb extends AsyncTask<Void, Void, Void>
	{
		private int userId;
		private String facebookId;
		private double score;
		private double revenue;
		private double profit;
		private double loss;
		private List<Integer> seenTopicsList;
		private List<Integer> seenGameQuestionsList;
		private List<Integer> correctGameQuestionsList;
		private MainDataSource mDs;
		private SchoolTopicDataSource topicDs;
		private TrendPredictorDataSource tpDs;
		private boolean hasInternet = false;
		
		public updateLocalDb(String facebookId, int userId)
		{
			// Opens all three data sources on the creating thread. They stay open through
			// doInBackground and are closed in onPostExecute.
			Log.d("myforexfacebook", "updateLocalDb()");
			this.facebookId = facebookId;
			this.userId = userId;
			seenTopicsList = new ArrayList<>();
			seenGameQuestionsList = new ArrayList<>();
			correctGameQuestionsList = new ArrayList<>();
			
			topicDs = new SchoolTopicDataSource(context);
			topicDs.open();
			tpDs = new TrendPredictorDataSource(context);
			tpDs.open();
			mDs = new MainDataSource(context);
			mDs.open();
		}
		
		@Override
		protected Void doInBackground(Void... params)
		{
			try
			{
				NetworkState ns = new NetworkState();
				if (ns.isNetworkAvailable(context))
				{
					hasInternet = true;
					try
					{
						JSONParser jParser = new JSONParser();
						
						JSONObject facebookUserInfo = new JSONObject();
						facebookUserInfo.put("facebookId", facebookId);
						
						List<Pair<String, String>> headers = new ArrayList<>();
						headers.add(Pair.create("Content-Type", "application/json"));
						// Posting the Facebook id returns the server user. Its score, revenue,
						// profit and loss overwrite the local values, and its seen topics and
						// questions replace the local seen flags.
						JSONObject json = jParser.getJSONFromUrl("https://api.game-app.example/users", "POST", facebookUserInfo, headers);
						Log.d("myforexfacebook", "json: " + json);
						JSONObject jUser = json.getJSONObject("user");
						
						JSONArray jSeenTopics = jUser.getJSONArray("seen_topics");
						JSONArray jSeenGameQuestions = jUser.getJSONArray("seen_game_questions");
						
						score = jUser.getDouble("score");
						revenue = jUser.getDouble("revenue");
						profit = jUser.getDouble("profit");
						loss = jUser.getDouble("loss");
						
						boolean scoreUpdated = mDs.updateScore(score);
						boolean revenueUpdated = mDs.updateRevenue(revenue);
						boolean profitUpdated = mDs.updateProfit(profit);
						boolean lossUpdated = mDs.updateLoss(loss);
						
						Log.d("myforexfacebook", "scoreUpdated: " + scoreUpdated + " value: " + score);
						Log.d("myforexfacebook", "revenueUpdated: " + revenueUpdated + " value: " + revenue);
						Log.d("myforexfacebook", "profitUpdated: " + profitUpdated + " value: " + profit);
						Log.d("myforexfacebook", "lossUpdated: " + lossUpdated + " value: " + loss);
						
						int seenTopicsId;
						if (jSeenTopics != null)
						{
							for (int i = 0; i < jSeenTopics.length(); i++)
							{
								seenTopicsId = jSeenTopics.getInt(i);
								seenTopicsList.add(seenTopicsId);
							}
						}
						// Each seen question comes as {game_question_id, correct}. The two lists
						// are filled in step, so index i in both describes the same question for
						// updateLocalDbFromServer.
						int seenGameQuestionsId, isCorrect;
						if (jSeenGameQuestions != null)
						{
							for (int i = 0; i < jSeenGameQuestions.length(); i++)
							{
								JSONObject object = jSeenGameQuestions.getJSONObject(i);
								seenGameQuestionsId = object.getInt("game_question_id");
								isCorrect = object.getInt("correct");
								seenGameQuestionsList.add(seenGameQuestionsId);
								correctGameQuestionsList.add(isCorrect);
							}
						}
						
						// updating local db
						boolean topicsTableCleared = topicDs.clearSeenFieldForAllTopics();
						// Both tables are cleared before the server lists are applied, so a server
						// account with no seen items leaves every local item unseen.
						boolean trendPredictorTableCleared = tpDs.clearSeenFieldForAllGameQuestions();
						Log.d("myforexfacebook", "topicsTableCleared: " + topicsTableCleared);
						Log.d("myforexfacebook", "trendPredictorTableCleared: " + trendPredictorTableCleared);
						
						if (seenTopicsList.size() > 0)
						{
							boolean topicsDbUpdated = topicDs.updateLocalDbFromServer(seenTopicsList);
							Log.d("myforexfacebook", "topicsDbUpdated: " + topicsDbUpdated);
						}
						
						if (seenGameQuestionsList.size() > 0)
						{
							boolean trendPredictorDbUpdated = tpDs.updateLocalDbFromServer(seenGameQuestionsList, correctGameQuestionsList);
							Log.d("myforexfacebook", "gameQuestionsDbUpdated: " + trendPredictorDbUpdated);
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			// The data sources are closed here on the main thread whatever happened. Online runs
			// then refresh the results values, hide the connect prompt and load friends' scores.
			mDs.close();
			tpDs.close();
			topicDs.close();
			if (hasInternet)
			{
				updateMetrics();
				connectFacebookContainer.setVisibility(View.GONE);
				loadFriendTopScores(facebookId);
			}
		}
		
		@Override
		protected void onCancelled(Void aVoid)
		{
			super.onCancelled(aVoid);
		}
	}
	
	// update server db with game questions and scores when user pressed fb connect button for the first time locally
	class updateServerDb extends AsyncTask<Void, Void, Void>
	{
		private int userId;
		private String facebookId;
		private double score;
		private double revenue;
		private double profit;
		private double loss;
		private List<Integer> seenTopicsList;
		private List<Integer> seenGameQuestionsList;
		private List<Integer> correctGameQuestionsList;
		private MainDataSource mDs;
		private SchoolTopicDataSource topicDs;
		private TrendPredictorDataSource tpDs;
		private boolean hasInternet = false;
		
		public updateServerDb(String facebookId, int userId)
		{
			// Opens the three data sources on the creating thread, the same way updateLocalDb
			// does.
			Log.d("myforexfacebook", "updateServerDb()");
			this.facebookId = facebookId;
			this.userId = userId;
			seenTopicsList = new ArrayList<>();
			seenGameQuestionsList = new ArrayList<>();
			correctGameQuestionsList = new ArrayList<>();
			
			topicDs = new SchoolTopicDataSource(context);
			topicDs.open();
			tpDs = new TrendPredictorDataSource(context);
			tpDs.open();
			mDs = new MainDataSource(context);
			mDs.open();
		}
		
		@Override
		protected Void doInBackground(Void... params)
		{
			try
			{
				NetworkState ns = new NetworkState();
				if (ns.isNetworkAvailable(context))
				{
					hasInternet = true;
					try
					{
						// The opposite direction to updateLocalDb: local totals are PUT to the
						// scores endpoint, then seen topics and seen questions only when there are
						// any, all with the same authorization headers.
						score = mDs.getScore();
						revenue = mDs.getRevenue();
						profit = mDs.getProfit();
						loss = mDs.getLoss();
						
						JSONParser jParser = new JSONParser();
						
						JSONObject scoresJsonObj = new JSONObject();
						scoresJsonObj.put("score", score);
						scoresJsonObj.put("revenue", revenue);
						scoresJsonObj.put("profit", profit);
						scoresJsonObj.put("loss", loss);
						
						JSONObject seenTopicsJsonObj = new JSONObject();
						JSONArray topicsJsonArray = new JSONArray();
						int[] seenTopicIdArr = topicDs.getSeenIdArray();
						boolean haveSeenTopics = false;
						if (seenTopicIdArr != null)
						{
							Log.d("myforexfacebook", "seenTopicIdArr: " + seenTopicIdArr);
							for (int i : seenTopicIdArr)
							{
								topicsJsonArray.put(i);
							}
							if (topicsJsonArray.length() > 0)
							{
								seenTopicsJsonObj.put("topics", topicsJsonArray);
								haveSeenTopics = true;
							}
						}
						
						JSONObject seenGameQuestionsJsonObj = new JSONObject();
						JSONArray seenGameQuestionsJsonArray = new JSONArray();
						int[] seenGameQuestionsIdArr = tpDs.getSeenIdArray();
						int[] gameQuestionsResultArr = tpDs.getSeenQuestionResultsArray();
						boolean haveSeenGameQuestions = false;
						if (seenGameQuestionsIdArr != null)
						{
							Log.d("myforexfacebook", "seenGameQuestionsIdArr size: " + seenGameQuestionsIdArr.length);
							Log.d("myforexfacebook", "gameQuestionsResultArr size: " + gameQuestionsResultArr.length);
							// Reads the results array at the same index as the id array, so it
							// must be index-aligned and at least as long.
							for (int i = 0; i < seenGameQuestionsIdArr.length; i++)
							{
								JSONObject jsonObject = new JSONObject();
								jsonObject.put("game_question_id", seenGameQuestionsIdArr[i]);
								jsonObject.put("correct", gameQuestionsResultArr[i]);
								seenGameQuestionsJsonArray.put(jsonObject);
							}
							Log.d("myforexfacebook", "seenGameQuestionsJsonObj size: " + seenGameQuestionsJsonArray.length());
							if (seenGameQuestionsJsonArray.length() > 0)
							{
								seenGameQuestionsJsonObj.put("questions", seenGameQuestionsJsonArray);
								haveSeenGameQuestions = true;
							}
						}
						
						// USER_ID in the path becomes the server id that authenticateUser
						// received.
						String updateScoreUrl = "https://api.game-app.example/users/USER_ID/scores".replace("USER_ID", userId + "");
						Log.d("myforexfacebook", "URL: " + updateScoreUrl);
						Log.d("myforexfacebook", "scoresJsonObj: " + scoresJsonObj);
						List<Pair<String, String>> headers = HttpUtils.authHeaders(userId);
						headers.add(Pair.create("Content-Type", "application/json"));
						JSONObject scoreUpdate = jParser.getJSONFromUrl(updateScoreUrl, "PUT", scoresJsonObj, headers);
						Log.d("myforexfacebook", "jsonScoresUpdate: " + scoreUpdate);
						
						if (haveSeenTopics)
						{
							String updateTopicsUrl = "https://api.game-app.example/users/USER_ID/topics".replace("USER_ID", userId + "");
							Log.d("myforexfacebook", "URL: " + updateTopicsUrl);
							Log.d("myforexfacebook", "seenTopicsJsonObj: " + seenTopicsJsonObj);
							JSONObject topicsUpdate = jParser.getJSONFromUrl(updateTopicsUrl, "PUT", seenTopicsJsonObj, headers);
							Log.d("myforexfacebook", "jsonSeenTopicsUpdate: " + topicsUpdate);
						}
						
						if (haveSeenGameQuestions)
						{
							String updateQuestionUrl = "https://api.game-app.example/users/USER_ID/game_questions".replace("USER_ID", userId + "");
							Log.d("myforexfacebook", "URL: " + updateQuestionUrl);
							Log.d("myforexfacebook", "seenGameQuestionsJsonQuestions: " + seenGameQuestionsJsonObj);
							JSONObject topicsUpdate = jParser.getJSONFromUrl(updateQuestionUrl, "PUT", seenGameQuestionsJsonObj, headers);
							Log.d("myforexfacebook", "jsonSeenTopicsUpdate: " + topicsUpdate);
						}
						
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			mDs.close();
			tpDs.close();
			topicDs.close();
			if (hasInternet)
			{
				updateMetrics();
				connectFacebookContainer.setVisibility(View.GONE);
				loadFriendTopScores(facebookId);
			}
		}
		
		@Override
		protected void onCancelled(Void aVoid)
		{
			super.onCancelled(aVoid);
		}
	}
	
	// register or log in the facebook user on our server
	class authenticateUser extends AsyncTask<Void, Void, Void>
	{
		private String facebookId;
		private boolean userExistsOnServer = false;
		private boolean hasInternet = false;
		private String nickname;
		private double score;
		private boolean update;
		private int userId;
		private MainDataSource mDs;
		
		/**
		 * Keeps the data source open from construction until onPostExecute, because doInBackground
		 * writes the user id and nickname through it.
		 */
		public authenticateUser(String facebookId, String nickname, boolean update)
		{
			Log.d("myforexfacebook", "authenticateUser() fb_id : " + facebookId + " nickname : " + nickname);
			this.update = update;
			this.facebookId = facebookId;
			this.nickname = nickname;
			mDs = new MainDataSource(context);
			mDs.open();
		}
		
		@Override
		protected Void doInBackground(Void... params)
		{
			try
			{
				NetworkState ns = new NetworkState();
				if (ns.isNetworkAvailable(context))
				{
					hasInternet = true;
					try
					{
						JSONParser jParser = new JSONParser();
						JSONObject facebookUserInfo = new JSONObject();
						facebookUserInfo.put("facebookId", facebookId);
						facebookUserInfo.put("nickname", nickname);
						Log.d("snwkwbn", "1 nickname: " + nickname);
						Log.d("urlsexex", "2 url: " + "https://api.game-app.example/users");
						List<Pair<String, String>> headers = new ArrayList<>();
						headers.add(Pair.create("Content-Type", "application/json"));
						// Posting the Facebook id and nickname returns the server user, and its id
						// is stored locally. A score in the reply marks an account that already
						// exists, whose score and nickname then replace the local ones.
						JSONObject json = jParser.getJSONFromUrl("https://api.game-app.example/users", "POST", facebookUserInfo, headers);
						Log.d("nickname reponse: ", json.toString());
						JSONObject user = json.getJSONObject("user");
						userId = user.getInt("id");
						mDs.updateUserId(userId);
						Log.d("myforexfacebook", "userIdUpdated");
						if (user.has("score"))
						{
							userExistsOnServer = true;
							score = Double.parseDouble(user.getString("score"));
							nickname = user.getString("nickname");
							Log.d("lsnswjwj", "2 updateNickname: " + nickname);
							mDs.updateNickname(nickname);
						}
						Log.d("myforexfacebook", "userExistsOnServer");
					}
					catch (Exception e)
					{
						e.printStackTrace();
						// no user from the server: not shown as connected, nothing synced
						hasInternet = false;
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			mDs.close();
			// The settings connect button handles its own clicks only after a successful link.
			settingsConnectWithFacebookButton.setEnableInternalClickListener(hasInternet);
			if (hasInternet)
			{
				settingsNicknameContainer.setVisibility(View.VISIBLE);
				settingsNickNameTxt.setText(nickname);
				editNickNameTxt.setText(nickname);
				settingsFacebookText.setText(getResources().getString(R.string.settings_facebook_connected));
				connectFacebookContainer.setVisibility(View.GONE);
				// update=true is the first link on this device. An existing server account wins:
				// its score is shown and updateLocalDb copies totals and progress down. A new
				// account gets the local progress uploaded by updateServerDb. With update=false,
				// only friends' scores are loaded.
				if (update)
				{
					if (userExistsOnServer)
					{
						changeValueOnFacebookLogin("SCORE_SCORE", MathematicUtlis.round((float) score));
						// change local metrics with server metrics
						updateLocalDb task = new updateLocalDb(facebookId, userId);
						task.execute();
						
					}
					else
					{
						updateServerDb task = new updateServerDb(facebookId, userId);
						task.execute();
					}
				}
				else
				{
					loadFriendTopScores(facebookId);
				}
			}
		}
		
		@Override
		protected void onCancelled(Void aVoid)
		{
			super.onCancelled(aVoid);
		}
	}
	
	/**
	 * Loads the leaderboard of the user's Facebook friends from the game server, plus any invited
	 * friends who have since registered. With friends, it fills friendsTop, may show the invite
	 * reward dialog and redraws the current tab. With none, it runs showDummyContent.
	 */
	class loadFriendsTopScores extends AsyncTask<Void, Void, Void>
	{
		private JSONArray friendsJsonArray = null;
		private List<Double> moneyInBankArr, turnoverArr;
		private List<String> turnoverNicknameArr;
		private List<String> turnoverPictureUrlArr;
		private List<Bitmap> turnoverBitmapArr;
		private List<String> moneyNicknameArr;
		private List<String> moneyPictureUrlArr;
		private List<Bitmap> moneyBitmapArr;
		private String userNickname;
		private String userImageUrl;
		private Bitmap userImage;
		private Button turnoverTab;
		private Button moneyInBankTab;
		private boolean loadDummyContent;
		private Double userTurnover;
		private Double userMoneyInBank;
		private boolean online = false;
		private String userFbId;
		private int userId;
		private JSONArray invitedFriendsArray = new JSONArray();
		
		public loadFriendsTopScores(JSONArray friendsJsonArray)
		{
			Log.d("myforexfacebook", "loadFriendsTopScores()");
			moneyInBankArr = new ArrayList<>();
			moneyNicknameArr = new ArrayList<>();
			moneyPictureUrlArr = new ArrayList<>();
			moneyBitmapArr = new ArrayList<>();
			
			turnoverBitmapArr = new ArrayList<>();
			turnoverArr = new ArrayList<>();
			turnoverNicknameArr = new ArrayList<>();
			turnoverPictureUrlArr = new ArrayList<>();
			
			this.friendsJsonArray = friendsJsonArray;
			
			// A null array (failed Graph call) and an empty one both count as no friends.
			if (friendsJsonArray == null || !(friendsJsonArray.length() > 0))
				loadDummyContent = true;
			else
				loadDummyContent = false;
			
			// Local totals, nickname and ids are read on the creating thread, before the
			// background work starts.
			MainDataSource ds = new MainDataSource(context);
			ds.open();
			userTurnover = ds.getRevenue();
			userMoneyInBank = ds.getScore();
			userNickname = ds.getNickname();
			userFbId = ds.getFacebookId();
			userImageUrl = "";
			userId = ds.getUserId();
			ds.close();
			
			Log.d("myforexfacebook", "friendsJsonArray.length()" + (friendsJsonArray == null ? "0" : (friendsJsonArray.length() + "")));
			Log.d("myforexfacebook", "loadDummyContent: " + loadDummyContent);
		}
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(Void... params)
		{
			try
			{
				NetworkState ns = new NetworkState();
				if (ns.isNetworkAvailable(context))
				{
					online = true;
					if (!loadDummyContent && friendsJsonArray != null)
					{
						String fbIds = "";
						JSONObject tempObj;
						// Friend ids are joined with commas, so ids 11, 22 and 33 become
						// ids=11,22,33 as one query parameter.
						for (int i = 0; i < friendsJsonArray.length(); i++)
						{
							tempObj = friendsJsonArray.getJSONObject(i);
							if (i == 0)
							{
								fbIds += tempObj.getString("id");
							}
							else
							{
								fbIds += "," + tempObj.getString("id");
							}
						}
						JSONParser jParser = new JSONParser();
						List<NameValuePair> args = new ArrayList<>();
						String url = "https://api.game-app.example/users/top?ids=" + fbIds;
						Log.d("myforexfacebook", "url: " + url);
						List<Pair<String, String>> headers = new ArrayList<>();
						headers.add(Pair.create("Content-Type", "application/json"));
						JSONObject jsojObj = jParser.getJSONFromUrl(url, "GET", args, headers);
						
						String inviteFriendsUrl = "https://api.game-app.example/users/USER_ID/new_friend_registrations".replace("USER_ID", String.valueOf(userId));
						Log.d("FriendsAccpted", inviteFriendsUrl);
						// The invited-friends request carries authorization headers; the friends
						// top request does not.
						invitedFriendsArray = jParser.getJSONArrayFromUrl(inviteFriendsUrl, "GET", args, HttpUtils.authHeaders(userId));
						Log.d("FriendsAccpted", invitedFriendsArray.toString());
						
						Log.d("myforexfacebook", "jsonObssj: " + jsojObj);
						friendsTop = jsojObj.getJSONObject("top").getJSONArray("score");
						Log.d("myforexfacebook", "friends: " + friendsTop);
					}
					else
					{
						online = false;
					}
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			return null;
		}
		
		private void showDummyContent()
		{
			// Builds sample rows around the user's own turnover and money values: one sample
			// friend 100 above, the user, and another sample friend 10 below, clamped at 0. For
			// example, money of 5 gives the lower sample 0.
			View tempView;
			TextView nickname, score;
			RoundedImageView userImageView;
			
			// first friend
			tempView = LayoutInflater.from(context).inflate(R.layout.facebook_friend_line_item, null);
			userImageView = (RoundedImageView) tempView.findViewById(R.id.profileImage);
			nickname = (TextView) tempView.findViewById(R.id.nickname);
			score = (TextView) tempView.findViewById(R.id.score);
			userImageView.setImageResource(R.drawable.talon);
			nickname.setText("Talon Thorley");
			score.setText("$" + MathematicUtlis.roundStr(userTurnover + 100));

			// self
			tempView = LayoutInflater.from(context).inflate(R.layout.facebook_friend_line_item, null);
			userImageView = (RoundedImageView) tempView.findViewById(R.id.profileImage);
			nickname = (TextView) tempView.findViewById(R.id.nickname);
			score = (TextView) tempView.findViewById(R.id.score);
			if (userImage != null)
				userImageView.setImageBitmap(userImage);
			else
				userImageView.setImageResource(R.drawable.talon);
			nickname.setText("You");
			score.setText("$" + MathematicUtlis.roundStr(userTurnover));
			
			// third fiend
			tempView = LayoutInflater.from(context).inflate(R.layout.facebook_friend_line_item, null);
			userImageView = (RoundedImageView) tempView.findViewById(R.id.profileImage);
			nickname = (TextView) tempView.findViewById(R.id.nickname);
			score = (TextView) tempView.findViewById(R.id.score);
			double value = userTurnover - 10;
			if (value < 0)
				value = 0;
			userImageView.setImageResource(R.drawable.kendra);
			nickname.setText("Kendra Tulepy");
			score.setText("$" + MathematicUtlis.roundStr(value));
			
			// first friend
			tempView = LayoutInflater.from(context).inflate(R.layout.facebook_friend_line_item, null);
			userImageView = (RoundedImageView) tempView.findViewById(R.id.profileImage);
			nickname = (TextView) tempView.findViewById(R.id.nickname);
			score = (TextView) tempView.findViewById(R.id.score);
			userImageView.setImageResource(R.drawable.talon);
			nickname.setText("Talon Thorley");
			score.setText("$" + MathematicUtlis.roundStr(userMoneyInBank + 100));
			
			// self
			tempView = LayoutInflater.from(context).inflate(R.layout.facebook_friend_line_item, null);
			userImageView = (RoundedImageView) tempView.findViewById(R.id.profileImage);
			nickname = (TextView) tempView.findViewById(R.id.nickname);
			score = (TextView) tempView.findViewById(R.id.score);
			if (userImage != null)
				userImageView.setImageBitmap(userImage);
			else
				userImageView.setImageResource(R.drawable.talon);
			nickname.setText("You");
			score.setText("$" + MathematicUtlis.roundStr(userMoneyInBank));
			
			// third fiend
			tempView = LayoutInflater.from(context).inflate(R.layout.facebook_friend_line_item, null);
			userImageView = (RoundedImageView) tempView.findViewById(R.id.profileImage);
			nickname = (TextView) tempView.findViewById(R.id.nickname);
			score = (TextView) tempView.findViewById(R.id.score);
			value = userMoneyInBank - 10;
			if (value < 0)
				value = 0;
			userImageView.setImageResource(R.drawable.kendra);
			nickname.setText("Kendra Tulepy");
			score.setText("$" + MathematicUtlis.roundStr(value));
		}
		
		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			// Offline with real friends nothing is drawn; offline without friends the sample rows
			// are still built.
			if (online)
			{
				if (!loadDummyContent)
				{
					Log.d("myforexfacebook", "turnoverArr.size(): " + turnoverArr.size());
					Log.d("myforexfacebook", "moneyInBankArr.size(): " + moneyInBankArr.size());
					if (invitedFriendsArray.length() > 0)
						handleInvitedFriends(invitedFriendsArray);
					selectTop(TOP_CURRENT);
				}
				else
				{
					showDummyContent();
				}
			}
			else if (loadDummyContent)
			{
				showDummyContent();
			}
			moneyInBankArr.clear();
			turnoverArr.clear();
			moneyNicknameArr.clear();
			moneyPictureUrlArr.clear();
			turnoverPictureUrlArr.clear();
			turnoverNicknameArr.clear();
		}
		
		@Override
		protected void onCancelled(Void aVoid)
		{
			super.onCancelled(aVoid);
		}
	}
	
	class updateFriendRequestsSent extends AsyncTask<Void, Void, Void>
	{
		List<String> fbIds;
		int userId;
		
		/**
		 * Reads the server user id on the creating thread. The recipient ids are posted as a
		 * facebook_ids array with authorization headers.
		 */
		public updateFriendRequestsSent(List<String> fbIds)
		{
			MainDataSource ds = new MainDataSource(MainActivity.this);
			ds.open();
			userId = ds.getUserId();
			ds.close();
			this.fbIds = fbIds;
		}
		
		@Override
		protected Void doInBackground(Void... params)
		{
			String url = "https://api.game-app.example/users/USER_ID/invite_facebook_friends".replace("USER_ID", String.valueOf(userId));
			JSONObject obj = new JSONObject();
			JSONArray jsonArray = new JSONArray();
			for (String fbId : fbIds)
			{
				jsonArray.put(fbId);
			}
			try
			{
				obj.put("facebook_ids", jsonArray);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			JSONParser jsonParser = new JSONParser();
			JSONObject object = jsonParser.getJSONFromUrl(url, "POST", obj, HttpUtils.authHeaders(userId));
			Log.d("updateFriendRequests", object.toString());
			return null;
		}
	}
	
	class sendFbMoneyAdded extends AsyncTask<Void, Void, Void>
	{
		JSONArray friendIds;
		int userId;
		
		/**
		 * Reads the server user id on the creating thread. friendIds is the array
		 * loadFriendsTopScores received.
		 */
		public sendFbMoneyAdded(JSONArray friendIds)
		{
			this.friendIds = friendIds;
			MainDataSource ds = new MainDataSource(MainActivity.this);
			ds.open();
			userId = ds.getUserId();
			ds.close();
		}
		
		@Override
		protected Void doInBackground(Void... params)
		{
			String url = "https://api.game-app.example/users/USER_ID/new_friend_registrations".replace("USER_ID", String.valueOf(userId));
			JSONObject obj = new JSONObject();
			JSONArray ids = new JSONArray();
			// Each id is read as a string and sent as a number with Long.parseLong. A non-numeric
			// entry throws NumberFormatException out of doInBackground.
			for (int i = 0; i < friendIds.length(); i++)
			{
				try
				{
					ids.put(Long.parseLong(friendIds.getString(i)));
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
			try
			{
				obj.put("facebook_ids", ids);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			JSONParser jParser = new JSONParser();
			JSONObject json = jParser.getJSONFromUrl(url, "POST", obj, HttpUtils.authHeaders(userId));
			Log.d("sendFbMoneyAdded", json.toString());
			return null;
		}
	}
	
	/**
	 * Fetches the overall, today and week lists with three GETs in sequence. Each parse is guarded
	 * separately, so a list that fails keeps its previous array and is reported to Crashlytics
	 * while the others update. onPostExecute redraws the current tab.
	 */
	class loadGlobalTopScores extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... params)
		{
			JSONParser jParser = new JSONParser();
			List<Pair<String, String>> headers = new ArrayList<>();
			headers.add(Pair.create("Content-Type", "application/json"));
			// get global top scores from our server
			List<NameValuePair> args = new ArrayList<>();
			JSONObject json = jParser.getJSONFromUrl("https://api.game-app.example/users/top", "GET", args, headers);
			JSONObject jsonToday = jParser.getJSONFromUrl("https://api.game-app.example/users/top?day", "GET", args, headers);
			JSONObject jsonWeek = jParser.getJSONFromUrl("https://api.game-app.example/users/top?week", "GET", args, headers);
			Log.d("myforexfacebook", "overall: https://api.game-app.example/users/top");
			Log.d("myforexfacebook", "today: https://api.game-app.example/users/top?day");
			Log.d("myforexfacebook", "week: https://api.game-app.example/users/top?week");
			try
			{
				overallTop = json.getJSONObject("top").getJSONArray("score");
			}
			catch (Exception e)
			{
				Log.e(TAG, "Failed to load overall TOP scores", e);
				FirebaseCrashlytics.getInstance().recordException(e);
			}
			try
			{
				todayTop = jsonToday.getJSONObject("top").getJSONArray("score");
			}
			catch (Exception e)
			{
				Log.e(TAG, "Failed to load today TOP scores", e);
				FirebaseCrashlytics.getInstance().recordException(e);
			}
			try
			{
				weekTop = jsonWeek.getJSONObject("top").getJSONArray("score");
			}
			catch (Exception e)
			{
				Log.e(TAG, "Failed to load week TOP scores", e);
				FirebaseCrashlytics.getInstance().recordException(e);
			}
			Log.d("myforexfacebook", "overall: " + overallTop);
			Log.d("myforexfacebook", "today: " + todayTop);
			Log.d("myforexfacebook", "week: " + weekTop);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void aVoid)
		{
			super.onPostExecute(aVoid);
			// Runs on the main thread, where selectTop can touch the views.
			selectTop(TOP_CURRENT);
		}
	}
}
