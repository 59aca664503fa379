/*
 * Binds a video row holder's thumbnail field, default-button field and delete-button field to
 * views found by id, and clears all three on unbind.
 */
package com.oblalor.speedgcn.view.profile.Adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.oblalor.speedgcn.R;

public class MyVideoListAdapter$ViewHolder$$ViewBinder<T extends MyVideoListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup requires the view to exist and to be castable to the field's type. The quoted
   * field name identifies the failing field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.thumbnail, "field 'mThumnail'");
    target.mThumnail = finder.castView(view, R.id.thumbnail, "field 'mThumnail'");
    view = finder.findRequiredView(source, R.id.default_btn, "field 'mDefaultBtn'");
    target.mDefaultBtn = finder.castView(view, R.id.default_btn, "field 'mDefaultBtn'");
    view = finder.findRequiredView(source, R.id.delete_btn, "field 'mDeleteBtn'");
    target.mDeleteBtn = finder.castView(view, R.id.delete_btn, "field 'mDeleteBtn'");
  }

  @Override public void unbind(T target) {
    target.mThumnail = null;
    target.mDefaultBtn = null;
    target.mDeleteBtn = null;
  }
}
