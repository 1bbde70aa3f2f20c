package standin.robolectric;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Stand-in (test runtime) for Robolectric's ShadowViewAnimator, which keeps the shown child in a counter of its own:
 * a child removed in front of the shown one leaves it pointing at the wrong child, and the in and out animations never
 * run. The app's ViewFlipper (the 主動回報 popup) runs the platform's own code (robolectric.properties).
 */
@Implements(ViewAnimator.class)
public class RealViewAnimator extends ShadowViewGroup {
}
