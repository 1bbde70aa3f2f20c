package standin.robolectric;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Stand-in (test runtime) for Robolectric's ShadowTabHost, which keeps the tabs in a list of its own and never puts
 * their indicators into the TabWidget: the app's TabHost runs the platform's own code (robolectric.properties).
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
}
