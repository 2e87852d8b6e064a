package com.im.xinliao;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host setting (robolectric.properties): Robolectric's own TabHost shadow keeps tabs aside from the
 * TabWidget; these shadows implement nothing, so TabHost and its TabSpec run their real code, as
 * on a device.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
