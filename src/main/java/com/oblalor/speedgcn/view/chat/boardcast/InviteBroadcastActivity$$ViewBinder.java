/*
 * Binds the four loading and retry views of InviteBroadcastActivity from the layout into its
 * fields, and clears those fields again on unbind.
 */
package com.oblalor.speedgcn.view.chat.boardcast;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.oblalor.speedgcn.R;

public class InviteBroadcastActivity$$ViewBinder<T extends InviteBroadcastActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is looked up by ID and cast to the field's type. Both calls take the field
   * description for their error messages, so a missing or mistyped view fails at bind time.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.tryAgain, "field 'mTryAgain'");
    target.mTryAgain = (Button) finder.castView(view, R.id.tryAgain, "field 'mTryAgain'");
    view = (View) finder.findRequiredView(source, R.id.progressBar1, "field 'mProgressBar'");
    target.mProgressBar = (ProgressBar) finder.castView(view, R.id.progressBar1, "field 'mProgressBar'");
    view = (View) finder.findRequiredView(source, R.id.loadingLayout, "field 'loadingLayout'");
    target.loadingLayout = (RelativeLayout) finder.castView(view, R.id.loadingLayout, "field 'loadingLayout'");
    view = (View) finder.findRequiredView(source, R.id.tryAgainLayout, "field 'mTryAgainLayout'");
    target.mTryAgainLayout = (LinearLayout) finder.castView(view, R.id.tryAgainLayout, "field 'mTryAgainLayout'");
  }

  /**
   * Drops the view references so the activity no longer holds them after unbinding.
   */
  @Override public void unbind(T target) {
    target.mTryAgain = null;
    target.mProgressBar = null;
    target.loadingLayout = null;
    target.mTryAgainLayout = null;
  }
}
