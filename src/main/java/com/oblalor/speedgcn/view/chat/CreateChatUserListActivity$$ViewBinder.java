/*
 * Binds the activity's annotated fields to views in the given source layout and sends taps on the
 * chat and retry buttons to createChat and loadAgain. bind finds each id as a required view, casts
 * it to the field's type and attaches click listeners where a method is bound; unbind nulls the
 * same six fields so the activity no longer holds these views after teardown.
 */
package com.oblalor.speedgcn.view.chat;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.oblalor.speedgcn.R;

public class CreateChatUserListActivity$$ViewBinder<T extends CreateChatUserListActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listview, "field 'listview'");
    target.listview = finder.castView(view, R.id.listview, "field 'listview'");
    // The description names both the field and the method, so a missing chat_btn view is reported
    // against both bindings.
    view = finder.findRequiredView(source, R.id.chat_btn, "field 'chatBtn' and method 'createChat'");
    target.chatBtn = finder.castView(view, R.id.chat_btn, "field 'chatBtn'");
    // DebouncingOnClickListener ignores a burst of rapid taps after the first, so a double tap
    // calls createChat once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.createChat();
        }
      });
    view = finder.findRequiredView(source, R.id.tryAgain, "field 'mTryAgain' and method 'loadAgain'");
    target.mTryAgain = finder.castView(view, R.id.tryAgain, "field 'mTryAgain'");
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

  @Override public void unbind(T target) {
    target.listview = null;
    target.chatBtn = null;
    target.mTryAgain = null;
    target.mProgressBar = null;
    target.loadingLayout = null;
    target.mTryAgainLayout = null;
  }
}
