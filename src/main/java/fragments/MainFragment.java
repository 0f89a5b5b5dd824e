/*
 * Main menu screen with five entries, each sending a fixed tag string to the host activity, which
 * must implement OnFragmentInteractionListener. On creation the entries are hidden, then slide
 * down and fade in one after another while the top bar fades in; animateButtonsOut plays the
 * reverse. The shared animationInProgress flag makes entry clicks be ignored while any of these
 * sets runs. Only the last entry's set clears the flag and tells the host the animation is done.
 * The host also receives this fragment and its progress bar once the view is ready, and can lock
 * or unlock the Trend Predictor entry and reach the score and top-bar buttons through the getters.
 */
package fragments;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import lv.nortenor.forexhero.R;

public class MainFragment extends Fragment {
	// the fragment initialization parameters
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";

	private ProgressBar progressBar;
	private LinearLayout btnToSchoolFragment;
	private LinearLayout btnToQuizFragment;
	private LinearLayout btnToTrendPredictoFragment;
	private LinearLayout btnToTopBrokersFragment;
	private LinearLayout btnToGoldenHoursFragment;
	private Button settingsButton;
	private Button settingsButtonContainer;
	private Button homeButton;
	/**
	 * Milliseconds each button's in or out set runs, also used for the top bar fade-in.
	 */
	private static final int ANIMATION_DURATION = 500;
	private static final float ANIMATION_SPEED_FACTOR = 0.5f;
	/**
	 * Raised when any button's set starts and lowered only when the last button's set ends, so
	 * menu taps are dropped for the whole staggered sequence.
	 */
	private boolean animationInProgress = false;

	private Button tpIcon;
	private TextView tpText;
	private RelativeLayout topBar;
	private TextView scoreTxt;

	private String mParam1;
	private String mParam2;

	/**
	 * Set in onAttach and cleared in onDetach, so every callback checks it for null before use.
	 */
	private OnFragmentInteractionListener mListener;

	/**
	 * Callbacks to the host: entry taps carry the tag, and the loaded and animation-done calls
	 * tell the host when it may act on the menu.
	 */
	public interface OnFragmentInteractionListener {
		void onFragmentInteraction(String TAG);
		void onSettingsButtonPressed();
		void onHomeButtonPressed();
		void onMainFragmentLoaded(MainFragment mainFragment, ProgressBar progressBar);
		void onMainFragmentInAnimationDone();
		void onMainFragmentOutAnimationDone();
	}

	public MainFragment() {
		// Required empty public constructor
	}

	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 * @param param1 Parameter 1.
	 * @param param2 Parameter 2.
	 * @return A new instance of fragment MainFragment.
	 */
	public static MainFragment newInstance(String param1, String param2) {
		// The two strings travel in the arguments Bundle, so the system can rebuild the fragment
		// with them through the empty constructor.
		MainFragment fragment = new MainFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments, as when built through the constructor, both params stay null.
		if (getArguments() != null) {
			mParam1 = getArguments().getString(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_main, container, false);

		progressBar = view.findViewById(R.id.questionProgressBar);
		tpIcon = view.findViewById(R.id.ToTrendPredictorImageView);
		tpText = view.findViewById(R.id.ToTrendPredictorDescription);

		btnToSchoolFragment = view.findViewById(R.id.btnToSchoolFragment);
		btnToQuizFragment = view.findViewById(R.id.btnToQuizFragment);
		btnToTrendPredictoFragment = view.findViewById(R.id.btnToTrendPredictoFragment);
		btnToTopBrokersFragment = view.findViewById(R.id.btnToTopBrokersFragment);
		btnToGoldenHoursFragment = view.findViewById(R.id.btnToGoldenHoursFragment);
		settingsButton = view.findViewById(R.id.settingsButton);
		settingsButtonContainer = view.findViewById(R.id.settingsButtonContainer);
		homeButton = view.findViewById(R.id.homeButton);
		topBar = view.findViewById(R.id.topBarContainer);
		scoreTxt = view.findViewById(R.id.score);

		// Hiding first matters because each entry's animator only applies its start alpha after
		// its start delay, so without this the entries would show at full opacity for up to 375 ms
		// before fading in.
		hideButtons();
		animateButtonsIn();

		// The settings click goes on the container button, not on settingsButton itself; both are
		// exposed through getters for the host.
		settingsButtonContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mListener != null) {
					mListener.onSettingsButtonPressed();
				}
			}
		});

		homeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mListener != null) {
					mListener.onHomeButtonPressed();
				}
			}
		});

		// The fill-after setting in animateViewToVisible keeps the top bar at full opacity once
		// the fade ends.
		animateViewToVisible(topBar);

		return view;
	}

	/**
	 * Called by the host once it has decided the Trend Predictor is unavailable; making the
	 * container and icon unclickable stops their ClickListeners from ever firing.
	 */
	public void setTpLocked() {
		Log.d("fhero", "setTpLocked()");
		btnToTrendPredictoFragment.setClickable(false);
		tpIcon.setClickable(false);
		tpIcon.setBackgroundResource(R.drawable.lock);
		tpText.setText(R.string.menu_trend_predictor_description_locked);
	}

	/**
	 * Reverses setTpLocked by restoring clickability, the game icon and the unlocked description
	 * text.
	 */
	public void setTpUnlocked() {
		Log.d("fhero", "setTpUnlocked()");
		btnToTrendPredictoFragment.setClickable(true);
		tpIcon.setClickable(true);
		tpIcon.setBackgroundResource(R.drawable.ic_menu_game_large);
		tpText.setText(R.string.menu_trend_predictor_description_unlocked);
	}

	/**
	 * Lets the host write the score into the menu's top bar.
	 */
	public TextView getScoreTextView() {
		return scoreTxt;
	}
	
	/**
	 * Only the five entry containers are hidden; the image views inside them follow since alpha
	 * applies to a view's children.
	 */
	private void hideButtons() {
		btnToSchoolFragment.setAlpha(0f);
		btnToQuizFragment.setAlpha(0f);
		btnToTrendPredictoFragment.setAlpha(0f);
		btnToTopBrokersFragment.setAlpha(0f);
		btnToGoldenHoursFragment.setAlpha(0f);
	}

	public Button getSettingsButtonContainer() {
		return settingsButtonContainer;
	}

	public Button getSettingsButton() {
		return settingsButton;
	}

	public Button getHomeButton() {
		return homeButton;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Runs in onViewCreated because it looks views up through getView(), which is null until
		// onCreateView has returned.
		setUpButtonListeners();
		// After the listeners: setting a click listener makes a view clickable again, which would
		// undo the host's Trend Predictor lock (setTpLocked).
		if (mListener != null) {
			mListener.onMainFragmentLoaded(this, progressBar);
		}
	}

	private void setUpButtonListeners() {
		// Each entry has two targets, its image and its container, and both carry the same tag so
		// a tap on either opens the same screen.
		getView().findViewById(R.id.ToSchoolImageView).setOnClickListener(new ClickListener("SchoolFragment"));
		btnToSchoolFragment.setOnClickListener(new ClickListener("SchoolFragment"));
		getView().findViewById(R.id.ToQuizImageView).setOnClickListener(new ClickListener("QuizFragment"));
		btnToQuizFragment.setOnClickListener(new ClickListener("QuizFragment"));
		getView().findViewById(R.id.ToTrendPredictorImageView).setOnClickListener(new ClickListener("TrendPredictorFragment"));
		btnToTrendPredictoFragment.setOnClickListener(new ClickListener("TrendPredictorFragment"));
		getView().findViewById(R.id.ToTopBrokersImageView).setOnClickListener(new ClickListener("TAG_F_TOP_5_BROKERS"));
		btnToTopBrokersFragment.setOnClickListener(new ClickListener("TAG_F_TOP_5_BROKERS"));
		getView().findViewById(R.id.ToGoldenHoursImageView).setOnClickListener(new ClickListener("TAG_F_GOLDEN_HOURS"));
		btnToGoldenHoursFragment.setOnClickListener(new ClickListener("TAG_F_GOLDEN_HOURS"));
	}

	/**
	 * Holds the tag sent to the host for one menu target; a separate instance is made per target.
	 */
	private class ClickListener implements View.OnClickListener {

		private String TAG;

		public ClickListener(String TAG) {
			this.TAG = TAG;
		}

		@Override
		public void onClick(View txtView) {
			// A tap that lands while animationInProgress is true is dropped, not queued, so the
			// user must tap again after the animation ends.
			Log.d("fhero", "animationInProgress : " + animationInProgress);
			// fire fragment interaction with the TAG given to this listener
			if (mListener != null && !animationInProgress) {
				mListener.onFragmentInteraction(TAG);
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that does not implement the interface fails here at attach time with a
			// message naming it, not later on the first click.
			mListener = (OnFragmentInteractionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	//BUTTON IN ANIMATION
	public void animateButtonsIn() {
		// Start delays step by 75 ms from the bottom entry upward: 75, 150, 225, 300 and 375 ms.
		// With 500 ms each, the School entry ends last at 875 ms, so it alone is marked as the
		// last button.
		animateMenuButtonIn(btnToGoldenHoursFragment, 75f, false);
		animateMenuButtonIn(btnToTopBrokersFragment, 75f * 2f, false);
		animateMenuButtonIn(btnToTrendPredictoFragment, 75f * 3f ,false);
		animateMenuButtonIn(btnToQuizFragment, 75f * 4f, false);
		animateMenuButtonIn(btnToSchoolFragment,75f * 5f ,true);
	}

	private void animateMenuButtonIn(View view, float startDelay, boolean lastButton) {
		ArrayList<Animator> animatorsList = new ArrayList<>();

		animatorsList.add(ObjectAnimator.ofFloat(view,"translationX",0f,0f));
		// Each entry starts one own-height above its place and slides down to its resting position
		// while fading from 0 to 1.
		animatorsList.add(ObjectAnimator.ofFloat(view,"translationY",-view.getHeight(),0f));
		animatorsList.add(ObjectAnimator.ofFloat(view,"alpha",0f, 1f));

		// The float delay is truncated to whole milliseconds; the multiples of 75 used here lose
		// nothing.
		moveButtonInScreen(animatorsList, (int)startDelay, lastButton);
	}

	private void moveButtonInScreen(ArrayList<Animator> animatorsList, int startDelay, final boolean lastButton) {
		// The set's listener drives the shared flag: every set raises it at start, and the set
		// flagged lastButton lowers it at its end and notifies the host.
		AnimatorSet showIn = new AnimatorSet();
		showIn.playTogether(animatorsList);
		showIn.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {
				animationInProgress = true;
			}

			@Override
			public void onAnimationEnd(Animator animator) {

				// Earlier sets end before the last one, so they leave the flag up and the menu
				// stays blocked until the whole cascade is over.
				if(lastButton) {
					animationInProgress = false;
					if (mListener != null) {
						// notify listener that in-animation is done
						mListener.onMainFragmentInAnimationDone();
					}
				}
			}

			@Override
			public void onAnimationCancel(Animator animator) {

			}

			@Override
			public void onAnimationRepeat(Animator animator) {

			}

		});

		showIn.setInterpolator(new AccelerateDecelerateInterpolator());
		showIn.setStartDelay(startDelay);
		showIn.setDuration(ANIMATION_DURATION).start();
	}

	//BUTTON OUT ANIMATION
	private void moveButtonOutOfScreen(ArrayList<Animator> animatorsList, int startDelay, final boolean lastButton) {
		// Same flag handling as the in-animation, but the last set reports
		// onMainFragmentOutAnimationDone, which is the host's signal that the menu is fully
		// hidden.
		AnimatorSet showOut = new AnimatorSet();
		showOut.playTogether(animatorsList);
		showOut.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {
				animationInProgress = true;
			}

			@Override
			public void onAnimationEnd(Animator animator) {
				if(lastButton) {
					animationInProgress = false;

					if (mListener != null) {
						mListener.onMainFragmentOutAnimationDone();
					}
				}
			}

			@Override
			public void onAnimationCancel(Animator animator) {

			}

			@Override
			public void onAnimationRepeat(Animator animator) {

			}
		});

		showOut.setInterpolator(new AccelerateDecelerateInterpolator());
		showOut.setStartDelay(startDelay);
		showOut.setDuration(ANIMATION_DURATION).start();
	}

	/**
	 * Uses the same 75 ms steps as animateButtonsIn, so the bottom entry leaves first and School
	 * last, finishing 875 ms after the call.
	 */
	public void animateButtonsOut() {
		animateMenuButtonOut(btnToGoldenHoursFragment, 75f, false);
		animateMenuButtonOut(btnToTopBrokersFragment, 75f * 2f, false);
		animateMenuButtonOut(btnToTrendPredictoFragment, 75f * 3f ,false);
		animateMenuButtonOut(btnToQuizFragment, 75f * 4f, false);
		animateMenuButtonOut(btnToSchoolFragment,75f * 5f, true);
	}

	private void animateMenuButtonOut(View view, float startDelay, boolean lastButton) {
		ArrayList<Animator> animatorsList = new ArrayList<>();

		animatorsList.add(ObjectAnimator.ofFloat(view,"translationX",0f,0f));
		// Mirror of the in-animation: each entry moves up by its own height while fading from 1 to
		// 0.
		animatorsList.add(ObjectAnimator.ofFloat(view,"translationY",0f, -view.getHeight()));
		animatorsList.add(ObjectAnimator.ofFloat(view,"alpha",1f, 0f));

		moveButtonOutOfScreen(animatorsList, (int)startDelay, lastButton);
	}

	private void animateViewToVisible(View view) {
		// A view animation, not a property one, so the top bar's alpha property is left unchanged;
		// fill-after only keeps the drawn result.
		AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
		anim.setDuration(ANIMATION_DURATION);
		anim.setFillAfter(true);
		view.startAnimation(anim);
	}
}
