/*
 * Walkthrough screen: a ViewPager shows the slide pages made by ViewPagerAdapter, and five
 * indicator buttons mark which page is selected. Every page change runs btnAction, which gives the
 * matching button the active background and all others the plain one. The host must implement
 * OnWalkthroughFragmentInteractionListener; it can move the pager through showWalkthoughSlide, and
 * slide-button presses received through onWalkthroughButtonInteraction are forwarded to it with
 * the slide number.
 */
package fragments;

import adapters.ViewPagerAdapter;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import lv.nortenor.forexhero.R;

public class WalkthroughFragment extends BaseFragment implements WalkthroughFragmentContainer.OnWalkthroughButtonListener {
	private ViewPagerAdapter adapter;
	private ViewPager mViewPager;
	private static final int slideCount = 5;
	private Button btn1;
	private Button btn2;
	private Button btn3;
	private Button btn4;
	private Button btn5;
	private String mParam1;
	private String mParam2;
	/**
	 * Set in onAttach and cleared in onDetach; forwarding checks it for null.
	 */
	private OnWalkthroughFragmentInteractionListener mListener;

	// the fragment initialization parameters
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";

	public WalkthroughFragment() {
		// Required empty public constructor
	}

	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 * @param param1 Parameter 1.
	 * @param param2 Parameter 2.
	 * @return A new instance of fragment WalkthroughFragment.
	 */
	public static WalkthroughFragment newInstance(String param1, String param2) {
		WalkthroughFragment fragment = new WalkthroughFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mParam1 = getArguments().getString(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_walkthrough, container, false);
		setUpView(view);
		// Must follow setUpView, which creates mViewPager; the listener is attached only after
		// setCurrentItem(0), so the first page's button keeps its layout background until a page
		// change.
		setIndicator();
		return view;
	}

	private void setIndicator() {
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i1) {

			}

			@Override
			public void onPageSelected(int i) {
				// The index of the newly selected page is passed straight through, so the
				// highlighted button follows swipes and calls to showWalkthoughSlide.
				btnAction(i);
			}

			@Override
			public void onPageScrollStateChanged(int i) {

			}
		});
	}

	private void setUpView(View view) {
		mViewPager = (ViewPager) view.findViewById(R.id.viewPager);
		// The child fragment manager keeps the slide pages owned by this fragment rather than by
		// the activity.
		adapter = new ViewPagerAdapter(getActivity().getApplicationContext(), getChildFragmentManager());

		mViewPager.setAdapter(adapter);
		mViewPager.setCurrentItem(0);
		initButton(view);
	}

	/**
	 * Positions 0 to 4 each set all five buttons, one active and four plain; any other position
	 * matches no case and leaves the indicator as it was.
	 */
	private void btnAction(int position) {
		switch (position) {
			case 0: {
				setButton(btn1, true);
				setButton(btn2, false);
				setButton(btn3, false);
				setButton(btn4, false);
				setButton(btn5, false);
				break;
			}
			case 1: {
				setButton(btn2, true);
				setButton(btn1, false);
				setButton(btn3, false);
				setButton(btn4, false);
				setButton(btn5, false);
				break;
			}
			case 2: {
				setButton(btn3, true);
				setButton(btn1, false);
				setButton(btn2, false);
				setButton(btn4, false);
				setButton(btn5, false);
				break;
			}
			case 3: {
				setButton(btn4, true);
				setButton(btn1, false);
				setButton(btn2, false);
				setButton(btn3, false);
				setButton(btn5, false);
				break;
			}
			case 4: {
				setButton(btn5, true);
				setButton(btn1, false);
				setButton(btn2, false);
				setButton(btn3, false);
				setButton(btn4, false);
				break;
			}
		}
	}

	private void initButton(View view) {
		btn1 = (Button) view.findViewById(R.id.btn1);
		btn2 = (Button) view.findViewById(R.id.btn2);
		btn3 = (Button) view.findViewById(R.id.btn3);
		btn4 = (Button) view.findViewById(R.id.btn4);
		btn5 = (Button) view.findViewById(R.id.btn5);
	}

	private void setButton(Button btn, String text, int height, int width) {
		btn.setWidth(width);
		btn.setHeight(height);
		btn.setText(text);
	}


	/**
	 * true gives the active rounded background, false the plain one.
	 */
	private void setButton(Button btn, boolean check) {
		if (check) {
			btn.setBackgroundResource(R.drawable.rounded_cell_active);
		} else {
			btn.setBackgroundResource(R.drawable.rounded_cell);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host lacking the interface fails at attach time with a message naming it.
			mListener = (OnWalkthroughFragmentInteractionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnWalkthroughFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	/**
	 * Before onCreateView has built the pager, the call is logged and ignored. With a pager, it
	 * scrolls smoothly to the slide, and the page listener then moves the indicator.
	 */
	public void showWalkthoughSlide(int slideNr) {
		Log.d("fhero", "showWalkthoughSlide: " + slideNr);
		Log.d("fhero", "mViewPager: " + mViewPager);
		if(mViewPager != null) {
			mViewPager.setCurrentItem(slideNr, true);
		}
	}

	@Override
	public void onWalkthroughButtonInteraction(int slideNr) {
		if (mListener != null) {
			mListener.onWalkthroughFragmentInteraction(slideNr);
		}
	}

	/**
	 * This interface must be implemented by activities that contain this
	 * fragment to allow an interaction in this fragment to be communicated
	 * to the activity.
	 */
	public interface OnWalkthroughFragmentInteractionListener {
		void onWalkthroughFragmentInteraction(int slideNr);
	}

}
