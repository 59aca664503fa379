/*
 * Wires ProfileSettingActivity's eight settings rows for ButterKnife. bind looks up each row by id
 * in source, stores it in the matching target field, and attaches a click listener that calls the
 * target's handler; unbind clears those fields again. The activity reaches this binder through
 * ButterKnife.bind(this) in init, so every row id must exist in the inflated layout.
 */
package com.oblalor.speedgcn.view.profile;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.oblalor.speedgcn.R;

/**
 * Generic over T so that subclasses of the activity reuse the same wiring. The target fields and
 * handlers must stay non-private, because this class accesses them directly.
 */
public class ProfileSettingActivity$$ViewBinder<T extends ProfileSettingActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is missing from source, and its message names the field
    // and method. A layout without this row therefore fails at bind time, not later with a null
    // field.
    view = finder.findRequiredView(source, R.id.privacyLayout, "field 'privacy' and method 'privacyClick'");
    target.privacy = finder.castView(view, R.id.privacyLayout, "field 'privacy'");
    // DebouncingOnClickListener drops a second click that arrives before the first has been
    // handled, so one quick double tap cannot launch the target screen twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.privacyClick();
      }
    });
    view = finder.findRequiredView(source, R.id.suggestBackLayout, "field 'suggestionFeedback' and method 'suggestion'");
    target.suggestionFeedback = finder.castView(view, R.id.suggestBackLayout, "field 'suggestionFeedback'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.suggestion();
      }
    });
    view = finder.findRequiredView(source, R.id.changePasswordLayout, "field 'changePassword' and method 'changePassword'");
    target.changePassword = finder.castView(view, R.id.changePasswordLayout, "field 'changePassword'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.changePassword();
      }
    });
    view = finder.findRequiredView(source, R.id.aboutLayout, "field 'about' and method 'about'");
    target.about = finder.castView(view, R.id.aboutLayout, "field 'about'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.about();
      }
    });
    view = finder.findRequiredView(source, R.id.friendInviteLayout, "field 'inviteFriend' and method 'inviteFriend'");
    target.inviteFriend = finder.castView(view, R.id.friendInviteLayout, "field 'inviteFriend'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.inviteFriend();
      }
    });
    view = finder.findRequiredView(source, R.id.logoutLayout, "field 'logout' and method 'logoutButton'");
    target.logout = finder.castView(view, R.id.logoutLayout, "field 'logout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.logoutButton();
      }
    });
    view = finder.findRequiredView(source, R.id.languageLayout, "field 'language' and method 'language'");
    target.language = finder.castView(view, R.id.languageLayout, "field 'language'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.language();
      }
    });
    view = finder.findRequiredView(source, R.id.checkUpdateLayout, "field 'update' and method 'checkUpdate'");
    target.update = finder.castView(view, R.id.checkUpdateLayout, "field 'update'");
    // This is the only handler that receives the clicked view, because checkUpdate declares a View
    // parameter.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.checkUpdate(p0);
      }
    });
  }

  /**
   * Only the fields are nulled; the click listeners stay attached to the views and still hold a
   * reference to target.
   */
  @Override public void unbind(T target) {
    target.privacy = null;
    target.suggestionFeedback = null;
    target.changePassword = null;
    target.about = null;
    target.inviteFriend = null;
    target.logout = null;
    target.language = null;
    target.update = null;
  }
}
