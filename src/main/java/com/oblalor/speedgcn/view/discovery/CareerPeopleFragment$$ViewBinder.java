/*
 * Binds the views of CareerPeopleFragment's layout to its fields, and clears them again. bind
 * looks up each required view by id in the source, casts it to the field's type and stores it on
 * the target. The retry button also gets a click listener that calls careerPeople. unbind nulls
 * the same six fields, so any fragment code that runs after unbinding must check them for null.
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

public class CareerPeopleFragment$$ViewBinder<T extends CareerPeopleFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listview, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.listview, "field 'mListView'");
    // One lookup serves both the field and the click method, so the description names both.
    // ButterKnife puts it in the error raised when the id is absent from the layout.
    view = finder.findRequiredView(source, R.id.tryAgain, "field 'mTryAgain' and method 'careerPeople'");
    target.mTryAgain = finder.castView(view, R.id.tryAgain, "field 'mTryAgain'");
    // DebouncingOnClickListener ignores taps that arrive before its reset runs on the main thread,
    // so a double tap starts one reload.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.careerPeople();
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
