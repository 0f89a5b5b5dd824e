package host;

import android.widget.ViewAnimator;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * A ViewFlipper flips as on a phone: Robolectric's own shadow of ViewAnimator swaps the children
 * without starting their in and out animations, so a listener waiting for the end of the
 * in-animation never hears it. This one leaves ViewAnimator's code as it is (registered in
 * robolectric.properties).
 */
@Implements(ViewAnimator.class)
public class RealViewAnimator extends ShadowViewGroup {
}
