/*
 * Creates a new instance of the screen fragment that matches a tag on every call, and returns null
 * for an unknown tag.
 */
package com.oblalor.speedgcn.model;

import android.util.Log;

import com.oblalor.speedgcn.view.chat.ChatHistoryFragment;
import com.oblalor.speedgcn.view.discovery.DiscoveryFragment;
import com.oblalor.speedgcn.view.profile.ProfileFragment;
import com.oblalor.speedgcn.view.socialfeed.SocialFeedFragment;

public class FragmentFactory {

	/**
	 * Precondition: tag must be non-null, or tag.equals throws NullPointerException; callers must
	 * handle the null returned for an unknown tag.
	 */
	public static MyFragment getFragmentByTag(String tag) {
		Log.d("FragmentFactory", "new " + tag);
		if (tag.equals(SocialFeedFragment.FRAGMENT_TAG)) { return new SocialFeedFragment(); }
		if (tag.equals(ChatHistoryFragment.FRAGMENT_TAG)) { return new ChatHistoryFragment(); }
		if (tag.equals(ProfileFragment.FRAGMENT_TAG)) { return new ProfileFragment(); }

        if (tag.equals(DiscoveryFragment.FRAGMENT_TAG)) { return new DiscoveryFragment(); }

        if (tag.equals(ProfileFragment.FRAGMENT_TAG)) { return new ProfileFragment(); }

		return null;
	}
}
