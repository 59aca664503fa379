/*
 * Connects the six view fields of MyFavoriteBusinessActivity to its layout. bind looks up each
 * view in source by resource id and casts it to the field's declared type. unbind sets the same
 * six fields back to null. bind must run after the layout is set, and the fields can be used only
 * between bind and unbind.
 */
package com.oblalor.speedgcn.view.profile;

import android.view.View;

import butterknife.ButterKnife;

import com.oblalor.speedgcn.R;

public class MyFavoriteBusinessActivity$$ViewBinder<T extends com.oblalor.speedgcn.view.profile.MyFavoriteBusinessActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // If the id is absent, findRequiredView fails with an error naming the quoted field. A layout
    // missing any of these ids therefore stops binding at that view.
    view = finder.findRequiredView(source, R.id.scrollDisabledListView, "field 'listView'");
    target.listView = finder.castView(view, R.id.scrollDisabledListView, "field 'listView'");
    view = finder.findRequiredView(source, R.id.progressBar1, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.progressBar1, "field 'mProgressBar'");
    view = finder.findRequiredView(source, R.id.tryAgain, "field 'mTryAgain'");
    target.mTryAgain = finder.castView(view, R.id.tryAgain, "field 'mTryAgain'");
    view = finder.findRequiredView(source, R.id.tryAgainLayout, "field 'mTryAgainLayout'");
    target.mTryAgainLayout = finder.castView(view, R.id.tryAgainLayout, "field 'mTryAgainLayout'");
    view = finder.findRequiredView(source, R.id.loadingLayout, "field 'loadingLayout'");
    target.loadingLayout = finder.castView(view, R.id.loadingLayout, "field 'loadingLayout'");
    view = finder.findRequiredView(source, R.id.empty_message, "field 'emptyMessage'");
    target.emptyMessage = finder.castView(view, R.id.empty_message, "field 'emptyMessage'");
  }

  /**
   * Clearing the fields drops the activity's references to its views, so any later read of them
   * returns null.
   */
  @Override public void unbind(T target) {
    target.listView = null;
    target.mProgressBar = null;
    target.mTryAgain = null;
    target.mTryAgainLayout = null;
    target.loadingLayout = null;
    target.emptyMessage = null;
  }
}
