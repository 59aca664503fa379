/*
 * Binds the six view fields of a contact-list row holder to views looked up by id in a row, and
 * clears them again on unbind. ButterKnife.bind in the holder constructor drives bind, so the
 * fields are set before any of them is read.
 */
package com.oblalor.speedgcn.view.profile.Adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.oblalor.speedgcn.R;

public class MyContactListAdapter$ViewHolder$$ViewBinder<T extends MyContactListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Each pair looks up a required view by id and then casts it to the field's declared type. The
   * quoted field name appears in the error if the view is missing or has the wrong type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.avatar, "field 'mAvatar'");
    target.mAvatar = finder.castView(view, R.id.avatar, "field 'mAvatar'");
    view = finder.findRequiredView(source, R.id.username, "field 'mUsername'");
    target.mUsername = finder.castView(view, R.id.username, "field 'mUsername'");
    view = finder.findRequiredView(source, R.id.position, "field 'mPosition'");
    target.mPosition = finder.castView(view, R.id.position, "field 'mPosition'");
    view = finder.findRequiredView(source, R.id.exchange_btn, "field 'mExchangeBtn'");
    target.mExchangeBtn = finder.castView(view, R.id.exchange_btn, "field 'mExchangeBtn'");
    view = finder.findRequiredView(source, R.id.ripple_layout, "field 'mRippleLayout'");
    target.mRippleLayout = finder.castView(view, R.id.ripple_layout, "field 'mRippleLayout'");
    view = finder.findRequiredView(source, R.id.buddy_relation_ship_view, "field 'mBuddyRelationShipView'");
    target.mBuddyRelationShipView = finder.castView(view, R.id.buddy_relation_ship_view, "field 'mBuddyRelationShipView'");
  }

  @Override public void unbind(T target) {
    target.mAvatar = null;
    target.mUsername = null;
    target.mPosition = null;
    target.mExchangeBtn = null;
    target.mRippleLayout = null;
    target.mBuddyRelationShipView = null;
  }
}
