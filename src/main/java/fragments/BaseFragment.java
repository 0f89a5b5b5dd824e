/*
 * Base fragment that gives every screen empty resume and pause hooks to override.
 */
package fragments;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {

    public void resume() {

    }

    public void pause() {

    }

}
