/*
 * Shows a language picker whose five text views each map to a language code and hand that code to
 * the hosting MainActivity through onLanguageSet. The click listeners are attached once the view
 * exists, and nothing is stored here: the host decides what a language choice does.
 */
package fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import lv.nortenor.forexhero.MainActivity;
import lv.nortenor.forexhero.R;

public class LanguageFragment extends BaseFragment implements View.OnClickListener {

	private View rootView;
	private SharedPreferences myPrefs;

	public static Fragment newInstance() {
		LanguageFragment fragment = new LanguageFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_language, container, false);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Opened from the host activity, which is attached by the time onViewCreated runs.
		myPrefs = getActivity().getSharedPreferences("forexsupahero", Context.MODE_PRIVATE);

		initButtons();
	}

	private void initButtons() {
		rootView.findViewById(R.id.tvEng).setOnClickListener(this);
		rootView.findViewById(R.id.tvDeu).setOnClickListener(this);
		rootView.findViewById(R.id.tvEsp).setOnClickListener(this);
		rootView.findViewById(R.id.tvCn).setOnClickListener(this);
		rootView.findViewById(R.id.tvFr).setOnClickListener(this);
	}

	private void setLang(String langCode) {
		// The cast assumes the host is a MainActivity; any other host throws ClassCastException
		// here on the first click.
		MainActivity activity = (MainActivity) getActivity();
		activity.onLanguageSet(langCode);
	}

	@Override
	public void onClick(View view) {
		// Only the five wired ids reach setLang; a click from any other view falls through all
		// branches and does nothing.
		int id = view.getId();
		if (id == R.id.tvEng) {
			setLang("en");
		} else if (id == R.id.tvDeu) {
			setLang("de");
		} else if (id == R.id.tvEsp) {
			setLang("es");
		} else if (id == R.id.tvCn) {
			setLang("cn");
		} else if (id == R.id.tvFr) {
			setLang("fr");
		}
	}
}
