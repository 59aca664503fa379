/*
 * Binds four views of the broadcast-recipient screen into that activity's fields. bind looks each
 * required view up in source by its resource ID and casts it to the field's type, while unbind
 * sets the same four fields back to null.
 */
package com.oblalor.speedgcn.view.chat.boardcast;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.oblalor.speedgcn.R;

/**
 * The type bound T must be the broadcast-recipient activity or a subclass, because the fields it
 * writes are declared there.
 */
public class SelectBroadcastUserListActivity$$ViewBinder<T extends com.oblalor.speedgcn.view.chat.boardcast.SelectBroadcastUserListActivity> implements ButterKnife.ViewBinder<T> {

  /**
   * Each view is found, then cast, in the order the fields are listed. The quoted field name is
   * only used for the binding library's error message.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {

    View view;
    view = finder.findRequiredView(source, R.id.tryAgain, "field 'mTryAgain'");
    target.mTryAgain = finder.castView(view, R.id.tryAgain, "field 'mTryAgain'");

    view = finder.findRequiredView(source, R.id.progressBar1, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.progressBar1, "field 'mProgressBar'");

    view = finder.findRequiredView(source, R.id.loadingLayout, "field 'loadingLayout'");
    target.loadingLayout = finder.castView(view, R.id.loadingLayout, "field 'loadingLayout'");

    view = finder.findRequiredView(source, R.id.tryAgainLayout, "field 'mTryAgainLayout'");
    target.mTryAgainLayout = finder.castView(view, R.id.tryAgainLayout, "field 'mTryAgainLayout'");

  }

  /**
   * Clears the same four references that bind filled, so the activity holds no views after
   * unbinding.
   */
  @Override public void unbind(T target) {
    target.mTryAgain = null;
    target.mProgressBar = null;
    target.loadingLayout = null;
    target.mTryAgainLayout = null;

  }
}
