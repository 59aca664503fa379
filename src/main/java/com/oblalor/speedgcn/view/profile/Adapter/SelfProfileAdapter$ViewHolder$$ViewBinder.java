/*
 * Connects a profile row's ViewHolder to its layout: bind finds the required title view in source
 * and stores it in mTitle, and unbind sets that field back to null.
 */
package com.oblalor.speedgcn.view.profile.Adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.oblalor.speedgcn.R;

public class SelfProfileAdapter$ViewHolder$$ViewBinder<T extends SelfProfileAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.title, "field 'mTitle'");
  }

  @Override public void unbind(T target) {
    target.mTitle = null;
  }
}
