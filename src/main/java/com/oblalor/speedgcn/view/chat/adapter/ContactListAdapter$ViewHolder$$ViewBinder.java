/*
 * Wires the contact row holder to its layout. bind finds the avatar, username and position views
 * by id and casts each into the holder field of the same role. unbind nulls all three so the
 * holder stops referencing them.
 */
package com.oblalor.speedgcn.view.chat.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.custom.ui.CircleImageView;

public class ContactListAdapter$ViewHolder$$ViewBinder<T extends ContactListAdapter.ViewHolder>
    implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.avatar, "field 'avatar'");
    target.avatar = finder.castView(view, R.id.avatar, "field 'avatar'");
    view = finder.findRequiredView(source, R.id.username, "field 'username'");
    target.username = finder.castView(view, R.id.username, "field 'username'");
    // The position field is a TextView, so the view carrying this id must be a TextView or the
    // cast fails.
    view = finder.findRequiredView(source, R.id.position, "field 'position'");
    target.position = finder.castView(view, R.id.position, "field 'position'");
  }

  @Override public void unbind(T target) {
    target.avatar = null;
    target.username = null;
    target.position = null;
  }
}
