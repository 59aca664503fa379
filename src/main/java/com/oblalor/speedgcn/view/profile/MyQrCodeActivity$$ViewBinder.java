/*
 * Connects the six view fields of MyQrCodeActivity to its layout. bind finds each view in source
 * by resource id and casts it to the field's type. unbind sets the same six fields back to null.
 */
package com.oblalor.speedgcn.view.profile;

import android.view.View;

import butterknife.ButterKnife;

import com.oblalor.speedgcn.R;

public class MyQrCodeActivity$$ViewBinder<T extends com.oblalor.speedgcn.view.profile.MyQrCodeActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each required lookup fails with an error naming the quoted field if its id is missing, so
   * every id here must exist in the layout.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.qrLayout, "field 'qrlayout'");
    target.qrlayout = finder.castView(view, R.id.qrLayout, "field 'qrlayout'");
    view = finder.findRequiredView(source, R.id.image_view, "field 'qrCode'");
    target.qrCode = finder.castView(view, R.id.image_view, "field 'qrCode'");
    view = finder.findRequiredView(source, R.id.encode_view, "field 'splitter'");
    target.splitter = finder.castView(view, R.id.encode_view, "field 'splitter'");
    view = finder.findRequiredView(source, R.id.avatar, "field 'avatar'");
    target.avatar = finder.castView(view, R.id.avatar, "field 'avatar'");
    view = finder.findRequiredView(source, R.id.username, "field 'username'");
    target.username = finder.castView(view, R.id.username, "field 'username'");
    view = finder.findRequiredView(source, R.id.company_position, "field 'mCompanyPosition'");
    target.mCompanyPosition = finder.castView(view, R.id.company_position, "field 'mCompanyPosition'");
  }

  /**
   * After unbind the fields hold null, so they must not be read until bind runs again.
   */
  @Override public void unbind(T target) {
    target.qrlayout = null;
    target.qrCode = null;
    target.splitter = null;
    target.avatar = null;
    target.username = null;
    target.mCompanyPosition = null;
  }
}
