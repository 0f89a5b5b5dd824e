/*
 * Builds one walkthrough slide whose image, title, text and button label all come from parallel
 * resource arrays in C, indexed by the slide number given to newInstance. The last slide's button
 * gets a red background. A press on the button reports the slide number to the host activity,
 * which must implement OnWalkthroughButtonListener.
 */
package fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import lv.nortenor.forexhero.C;
import lv.nortenor.forexhero.R;

public class WalkthroughFragmentContainer extends Fragment  {

	private OnWalkthroughButtonListener mListener;
	/**
	 * Slide index read from the arguments; it indexes all four C arrays, so it must be below the
	 * length of each.
	 */
	public int nr;
	private Context myContext;

	/**
	 * Only position is stored in the arguments; the context parameter is not kept.
	 */
	public static Fragment newInstance(Context context, int position) {
		WalkthroughFragmentContainer fragment = new WalkthroughFragmentContainer();
		Bundle args = new Bundle();
		args.putInt("ARG_TEXT", position);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			// Bundle.getInt returns 0 for a missing key, so arguments without ARG_TEXT show the
			// first slide.
			nr = getArguments().getInt("ARG_TEXT");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_walkthrough_fragment_container, container, false);
		ImageView imageView = (ImageView) rootView.findViewById(R.id.walkthroughImageView);
		TextView title = (TextView) rootView.findViewById(R.id.walkthroughTitle);
		TextView text = (TextView) rootView.findViewById(R.id.walkthroughText);
		Button button = (Button) rootView.findViewById(R.id.walkthroughButton);
		imageView.setImageDrawable(getContext().getResources().getDrawable(C.walkthroughImagesResIds[nr]));
		title.setText(getContext().getString(C.walkthrough_Titles[nr]));
		text.setText(getContext().getString(C.walkthrough_Texts[nr]));
		button.setText(getContext().getString(C.walkthrough_ButtonTitles[nr]));
		// With, for example, five titles, only nr 4 matches, so only the final slide's button
		// turns red.
		if(nr == (C.walkthrough_Titles.length - 1)) {
			button.setBackgroundResource(R.drawable.button_bullet_red);
		}

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// pass this slide's number on to the listener
				if(mListener != null) {
					// nr is read at click time, the same value used to fill this slide.
					mListener.onWalkthroughButtonInteraction(nr);
				}
			}
		});
		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The application context is taken here, before the interface cast, so it is kept even
			// when the cast then fails.
			myContext = getActivity().getApplicationContext();
			mListener = (OnWalkthroughButtonListener)activity;
		}
		catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnWalkthroughButtonListener");
		}
	}

	public interface OnWalkthroughButtonListener {
		void onWalkthroughButtonInteraction(int nr);
	}
}
