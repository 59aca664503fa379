/*
 * Copies the views of the fragment's inflated layout into the PeopleMayKnowFragment fields with
 * the same ids, casting each view to its field's type, and hooks the try-again button to
 * userYouMayKnow. unbind nulls those same six fields, so the fragment holds no views once its view
 * is gone.
 */
package com.oblalor.speedgcn.view.discovery;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.oblalor.speedgcn.R;

public class PeopleMayKnowFragment$$ViewBinder<T extends PeopleMayKnowFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws, naming the quoted field, when the id is absent from the layout, so
    // every id bound here must exist in fragment_people_may_know.
    view = finder.findRequiredView(source, R.id.listview, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.listview, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.tryAgain, "field 'mTryAgain' and method 'userYouMayKnow'");
    target.mTryAgain = finder.castView(view, R.id.tryAgain, "field 'mTryAgain'");
    // The debouncing listener ignores a click that comes right after another, so a double tap
    // starts one reload, not two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.userYouMayKnow();
      }
    });
    view = finder.findRequiredView(source, R.id.progressBar1, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.progressBar1, "field 'mProgressBar'");
    view = finder.findRequiredView(source, R.id.loadingLayout, "field 'loadingLayout'");
    target.loadingLayout = finder.castView(view, R.id.loadingLayout, "field 'loadingLayout'");
    view = finder.findRequiredView(source, R.id.tryAgainLayout, "field 'mTryAgainLayout'");
    target.mTryAgainLayout = finder.castView(view, R.id.tryAgainLayout, "field 'mTryAgainLayout'");
    view = finder.findRequiredView(source, R.id.swipe_container, "field 'mSwipeRefreshLayout'");
    target.mSwipeRefreshLayout = finder.castView(view, R.id.swipe_container, "field 'mSwipeRefreshLayout'");
  }

  @Override public void unbind(T target) {
    target.mListView = null;
    target.mTryAgain = null;
    target.mProgressBar = null;
    target.loadingLayout = null;
    target.mTryAgainLayout = null;
    target.mSwipeRefreshLayout = null;
  }
}
