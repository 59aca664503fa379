/*
 * Connects a ContactListActivity to its layout: bind looks up each required view by id, casts it
 * to the field's type and stores it on the target, and also wires the retry button to loadAgain;
 * unbind later clears the same six fields so the activity stops holding its views.
 */
package com.oblalor.speedgcn.view.chat;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.oblalor.speedgcn.R;

public class ContactListActivity$$ViewBinder<T extends com.oblalor.speedgcn.view.chat.ContactListActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error naming the quoted field when the id is absent, so each
    // of these views must exist in the layout given as source.
    view = finder.findRequiredView(source, R.id.listview, "field 'listview'");
    target.listview = finder.castView(view, R.id.listview, "field 'listview'");
    view = finder.findRequiredView(source, R.id.search, "field 'mSearch'");
    target.mSearch = finder.castView(view, R.id.search, "field 'mSearch'");
    view = finder.findRequiredView(source, R.id.tryAgain, "field 'mTryAgain' and method 'loadAgain'");
    target.mTryAgain = finder.castView(view, R.id.tryAgain, "field 'mTryAgain'");
    // The debouncing listener drops rapid repeat clicks, so a quick double tap triggers one
    // reload.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.loadAgain();
        }
      });
    view = finder.findRequiredView(source, R.id.progressBar1, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.progressBar1, "field 'mProgressBar'");
    view = finder.findRequiredView(source, R.id.loadingLayout, "field 'loadingLayout'");
    target.loadingLayout = finder.castView(view, R.id.loadingLayout, "field 'loadingLayout'");
    view = finder.findRequiredView(source, R.id.tryAgainLayout, "field 'mTryAgainLayout'");
    target.mTryAgainLayout = finder.castView(view, R.id.tryAgainLayout, "field 'mTryAgainLayout'");
  }

  @Override
  public void unbind(T target) {
    target.listview = null;
    target.mSearch = null;
    target.mTryAgain = null;
    target.mProgressBar = null;
    target.loadingLayout = null;
    target.mTryAgainLayout = null;
  }
}
