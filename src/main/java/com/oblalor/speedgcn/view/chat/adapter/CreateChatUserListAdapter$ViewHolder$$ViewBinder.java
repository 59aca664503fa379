/*
 * Wires the user-picker row holder to its layout. bind finds the avatar, username and radio_btn
 * views by id and casts each into its holder field. unbind nulls those three fields so the holder
 * no longer keeps the row's views alive.
 */
package com.oblalor.speedgcn.view.chat.adapter;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.custom.ui.CircleImageView;

public class CreateChatUserListAdapter$ViewHolder$$ViewBinder<T extends CreateChatUserListAdapter.ViewHolder>
    implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.avatar, "field 'avatar'");
    target.avatar = finder.castView(view, R.id.avatar, "field 'avatar'");
    view = finder.findRequiredView(source, R.id.username, "field 'username'");
    target.username = finder.castView(view, R.id.username, "field 'username'");
    // radioBtn is typed RadioButton, so the radio_btn view in the layout must be a RadioButton for
    // the cast to succeed.
    view = finder.findRequiredView(source, R.id.radio_btn, "field 'radioBtn'");
    target.radioBtn = finder.castView(view, R.id.radio_btn, "field 'radioBtn'");
  }

  @Override public void unbind(T target) {
    target.avatar = null;
    target.username = null;
    target.radioBtn = null;
  }
}
