/*
 * Wires the six child views of one name-card row, including the relationship badge and the ripple
 * layout, into a UserNameCardListAdapter.ViewHolder and clears them again. bind finds each id in
 * the source view, casts it to the declared type and assigns the field; unbind resets the same six
 * fields to null.
 */
package com.oblalor.speedgcn.view.discovery.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.custom.ui.BuddyRelationShipBgView;
import com.oblalor.speedgcn.custom.ui.CircleImageView;
import com.oblalor.speedgcn.custom.ui.MaterialRippleLayout;

public class UserNameCardListAdapter$ViewHolder$$ViewBinder<T extends UserNameCardListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup is required: a missing id, or a view of another type, makes binding throw, so the
   * item layout must provide all six.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.avatar, "field 'mAvatar'");
    target.mAvatar = (CircleImageView) finder.castView(view, R.id.avatar, "field 'mAvatar'");
    view = (View) finder.findRequiredView(source, R.id.username, "field 'mUsername'");
    target.mUsername = (TextView) finder.castView(view, R.id.username, "field 'mUsername'");
    view = (View) finder.findRequiredView(source, R.id.position, "field 'mPosition'");
    target.mPosition = (TextView) finder.castView(view, R.id.position, "field 'mPosition'");
    view = (View) finder.findRequiredView(source, R.id.exchange_btn, "field 'mExchangeBtn'");
    target.mExchangeBtn = (TextView) finder.castView(view, R.id.exchange_btn, "field 'mExchangeBtn'");
    view = (View) finder.findRequiredView(source, R.id.ripple_layout, "field 'mRippleLayout'");
    target.mRippleLayout = (MaterialRippleLayout) finder.castView(view, R.id.ripple_layout, "field 'mRippleLayout'");
    view = (View) finder.findRequiredView(source, R.id.buddy_relation_ship_view, "field 'mBuddyRelationShipView'");
    target.mBuddyRelationShipView = (BuddyRelationShipBgView) finder.castView(view, R.id.buddy_relation_ship_view, "field 'mBuddyRelationShipView'");
  }

  /**
   * unbind only nulls these fields, so the holder must be bound again before its views are read.
   */
  @Override public void unbind(T target) {
    target.mAvatar = null;
    target.mUsername = null;
    target.mPosition = null;
    target.mExchangeBtn = null;
    target.mRippleLayout = null;
    target.mBuddyRelationShipView = null;
  }
}
