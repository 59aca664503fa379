/*
 * Binds the single title field of a status-list row holder to its view by id, fails if that view
 * is missing, and clears the field on unbind.
 */
package com.oblalor.speedgcn.view.profile.Adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.oblalor.speedgcn.R;

public class MyStatusAdapter$ViewHolder$$ViewBinder<T extends MyStatusAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.title, "field 'mTitle'");
  }

  @Override public void unbind(T target) {
    target.mTitle = null;
  }
}
