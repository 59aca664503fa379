/*
 * Wires the four child views of one public-group list row into the matching fields of a
 * PublicGroupChatAdapter.ViewHolder and clears them again. bind finds each id in the source view,
 * casts it to the field's type and assigns it; unbind nulls the same four fields, so the holder
 * stops pointing at that row's views.
 */
package com.oblalor.speedgcn.view.discovery.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.custom.ui.CircleImageView;
import com.oblalor.speedgcn.custom.ui.MaterialRippleLayout;

public class PublicGroupChatAdapter$ViewHolder$$ViewBinder<T extends PublicGroupChatAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup here is required, so ButterKnife throws if an id is missing or its view has
   * another type; the row layout must contain all four.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.group_icon, "field 'mGroupIcon'");
    target.mGroupIcon = (CircleImageView) finder.castView(view, R.id.group_icon, "field 'mGroupIcon'");
    view = (View) finder.findRequiredView(source, R.id.group_name, "field 'mGroupName'");
    target.mGroupName = (TextView) finder.castView(view, R.id.group_name, "field 'mGroupName'");
    view = (View) finder.findRequiredView(source, R.id.join_btn, "field 'mJoinBtn'");
    target.mJoinBtn = (TextView) finder.castView(view, R.id.join_btn, "field 'mJoinBtn'");
    view = (View) finder.findRequiredView(source, R.id.ripple_layout, "field 'mRippleLayout'");
    target.mRippleLayout = (MaterialRippleLayout) finder.castView(view, R.id.ripple_layout, "field 'mRippleLayout'");
  }

  @Override public void unbind(T target) {
    target.mGroupIcon = null;
    target.mGroupName = null;
    target.mJoinBtn = null;
    target.mRippleLayout = null;
  }
}
