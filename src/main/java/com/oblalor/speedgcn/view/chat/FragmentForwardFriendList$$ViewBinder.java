/*
 * Binds the retry button, progress bar, loading overlay and retry panel from the forward-friend
 * layout onto the fragment's fields and makes the retry button call loadAgain; unbind clears those
 * fields again.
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

public class FragmentForwardFriendList$$ViewBinder<T extends FragmentForwardFriendList> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // ButterKnife's findRequiredView fails at bind time if the layout lacks this id, so every id
    // bound here must exist in the inflated view.
    view = finder.findRequiredView(source, R.id.tryAgain, "field 'mTryAgain' and method 'loadAgain'");
    target.mTryAgain = (Button) finder.castView(view, R.id.tryAgain, "field 'mTryAgain'");
    // The debouncing listener drops clicks that arrive in quick succession, so a burst of taps
    // starts only one reload.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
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

  /**
   * Clears all four view fields so the fragment stops holding the old views once they are torn
   * down.
   */
  @Override public void unbind(T target) {
    target.mTryAgain = null;
    target.mProgressBar = null;
    target.loadingLayout = null;
    target.mTryAgainLayout = null;
  }
}
