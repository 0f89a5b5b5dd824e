/*
 * Supplies a fixed number of walkthrough pages, each a WalkthroughFragmentContainer created with
 * the context and its page index.
 */
package adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import fragments.WalkthroughFragmentContainer;

public class ViewPagerAdapter extends FragmentPagerAdapter {

	/**
	 * This is public, static and mutable, so changing it changes the page count of every instance.
	 */
	public static int totalPage = 5;
	private Context _context;

	public ViewPagerAdapter(Context context, FragmentManager fm) {
		super(fm);
		_context = context;
	}
	public Fragment getItem(int index) {

		// This stays a plain empty Fragment for any index outside 0 to 4.
		Fragment fragment = new Fragment();

		switch (index) {
			case 0:
				fragment = WalkthroughFragmentContainer.newInstance(_context, 0);
				break;
			case 1:
				fragment = WalkthroughFragmentContainer.newInstance(_context, 1);
				break;
			case 2:
				fragment = WalkthroughFragmentContainer.newInstance(_context, 2);
				break;
			case 3:
				fragment = WalkthroughFragmentContainer.newInstance(_context, 3);
				break;
			case 4:
				fragment = WalkthroughFragmentContainer.newInstance(_context, 4);
				break;
		}

		return fragment;
	}

	@Override
	public int getCount() {
		return totalPage;
	}
}
