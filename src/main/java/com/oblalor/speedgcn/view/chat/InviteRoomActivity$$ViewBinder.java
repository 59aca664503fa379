/*
 * Looks up the four views InviteRoomActivity needs by resource id, casts each to its widget type
 * and stores it in the matching field, then hooks the try-again button to loadAgain. bind has to
 * run before the activity touches these fields, and unbind sets all four back to null.
 */
package com.oblalor.speedgcn.view.chat;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.oblalor.speedgcn.R;

public class InviteRoomActivity$$ViewBinder<T extends InviteRoomActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // One view both fills mTryAgain and gets the click handler. findRequiredView fails with the
    // given description when the id is not in the inflated layout.
    view = finder.findRequiredView(source, R.id.tryAgain, "field 'mTryAgain' and method 'loadAgain'");
    target.mTryAgain = (Button) finder.castView(view, R.id.tryAgain, "field 'mTryAgain'");
    // DebouncingOnClickListener ignores clicks that come in quick succession, so rapid taps start
    // loadAgain only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.loadAgain();
      }
    });
    view = finder.findRequiredView(source, R.id.progressBar1, "field 'mProgressBar'");
    target.mProgressBar = (ProgressBar) finder.castView(view, R.id.progressBar1, "field 'mProgressBar'");
    view = finder.findRequiredView(source, R.id.loadingLayout, "field 'loadingLayout'");
    target.loadingLayout = (RelativeLayout) finder.castView(view, R.id.loadingLayout, "field 'loadingLayout'");
    view = finder.findRequiredView(source, R.id.tryAgainLayout, "field 'mTryAgainLayout'");
    target.mTryAgainLayout = (LinearLayout) finder.castView(view, R.id.tryAgainLayout, "field 'mTryAgainLayout'");
  }

  @Override public void unbind(T target) {
    target.mTryAgain = null;
    target.mProgressBar = null;
    target.loadingLayout = null;
    target.mTryAgainLayout = null;
  }
}
