/*
 * Binds the four view fields of a point-list row holder to views found by id, and clears them on
 * unbind. The holder constructor triggers bind through ButterKnife.
 */
package com.oblalor.speedgcn.view.profile.Adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.oblalor.speedgcn.R;

public class MyPointAdapter$ViewHolder$$ViewBinder<T extends MyPointAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is required and is cast to its field's type. The quoted field name identifies the
   * field if either step fails.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.name, "field 'mName'");
    target.mName = finder.castView(view, R.id.name, "field 'mName'");
    view = finder.findRequiredView(source, R.id.point, "field 'mPoint'");
    target.mPoint = finder.castView(view, R.id.point, "field 'mPoint'");
    view = finder.findRequiredView(source, R.id.tick, "field 'mConfirmed'");
    target.mConfirmed = finder.castView(view, R.id.tick, "field 'mConfirmed'");
    view = finder.findRequiredView(source, R.id.orangeLayout, "field 'mPosted'");
    target.mPosted = finder.castView(view, R.id.orangeLayout, "field 'mPosted'");
  }

  @Override public void unbind(T target) {
    target.mName = null;
    target.mPoint = null;
    target.mConfirmed = null;
    target.mPosted = null;
  }
}
