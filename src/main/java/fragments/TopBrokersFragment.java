package fragments;

import android.net.Uri;

/**
 * The top brokers page is shown in a web layer of MainActivity and this fragment is never created;
 * only its listener interface is still implemented there.
 */
public class TopBrokersFragment extends BaseFragment {

    public interface OnBrokersFragmentInteractionListener {
        void onBrokersFragmentInteraction(Uri uri);
    }

}
