/*
 * Wires the forward-history row holder to its layout. bind finds the avatar, username and
 * radio_btn views in the source by id and casts each into the matching holder field. unbind nulls
 * those same three fields so the holder drops its view references.
 */
package com.oblalor.speedgcn.view.chat.adapter;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.custom.ui.CircleImageView;

public class AdapterForwardHistoryList$ViewHolder$$ViewBinder<T extends AdapterForwardHistoryList.ViewHolder>
    implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description when the id is missing, so the row
    // layout must keep all three ids.
    view = finder.findRequiredView(source, R.id.avatar, "field 'avatar'");
    target.avatar = finder.castView(view, R.id.avatar, "field 'avatar'");
    view = finder.findRequiredView(source, R.id.username, "field 'username'");
    target.username = finder.castView(view, R.id.username, "field 'username'");
    view = finder.findRequiredView(source, R.id.radio_btn, "field 'radioBtn'");
    target.radioBtn = finder.castView(view, R.id.radio_btn, "field 'radioBtn'");
  }

  @Override public void unbind(T target) {
    target.avatar = null;
    target.username = null;
    target.radioBtn = null;
  }
}
