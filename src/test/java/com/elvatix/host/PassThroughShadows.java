package com.elvatix.host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;

/**
 * Host settings for Robolectric (named in robolectric.properties). Robolectric's own shadows of the
 * tab classes never launch a tab's or a group's child activity; these shadows implement nothing,
 * so the framework's real code runs, as on a phone.
 */
public class PassThroughShadows {

	@Implements(android.widget.TabHost.class)
	public static class TabHostShadow extends ShadowViewGroup {
	}

	@Implements(android.widget.TabHost.TabSpec.class)
	public static class TabSpecShadow {
	}

	@Implements(android.app.TabActivity.class)
	public static class TabActivityShadow extends ActivityShadow {
	}

	@Implements(android.app.ActivityGroup.class)
	public static class ActivityGroupShadow extends ActivityShadow {
	}

	/** Robolectric's getParent() knows only parents a test sets; a child of a group has its own. */
	@Implements(Activity.class)
	public static class ActivityShadow extends ShadowActivity {
		@RealObject
		private Activity activity;

		@Implementation
		@Override
		protected Activity getParent() {
			return ReflectionHelpers.getField(activity, "mParent");
		}
	}

	/** A child launched through LocalActivityManager stops on the SDK-sandbox check without this. */
	@Implements(className = "com.android.sdksandbox.flags.Flags", isInAndroidSdk = false)
	public static class SandboxFlagsShadow {
		@Implementation
		protected static boolean sandboxActivitySdkBasedContext() {
			return false;
		}
	}
}
