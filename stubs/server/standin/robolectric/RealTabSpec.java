package standin.robolectric;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Stand-in for Robolectric's ShadowTabSpec: a tab's indicator and content as the platform builds them (see RealTabHost). */
@Implements(TabHost.TabSpec.class)
public class RealTabSpec {
}
