/*
 * Shows the invite-friend screen: on creation it runs only the base setup and inflates the
 * activity_invite_friend layout.
 */
package com.oblalor.speedgcn.view.profile;

import android.os.Bundle;

import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.MyActivity;

public class InviteFriendActivity extends MyActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_friend);
	}
}
