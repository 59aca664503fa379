/*
 * Helper for ButterKnife that fills VerifySuccessActivity's view fields from the layout by id and
 * routes clicks on the enter button to enter(). bind looks up each required view, which fails with
 * the given description if the id is absent, then casts it into the matching field. unbind clears
 * the same four fields.
 */
package com.oblalor.speedgcn.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.oblalor.speedgcn.R;

public class VerifySuccessActivity$$ViewBinder<T extends VerifySuccessActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.verify_phonenumber, "field 'verifyPhonenumber'");
    target.verifyPhonenumber = finder.castView(view, R.id.verify_phonenumber, "field 'verifyPhonenumber'");
    // The lookup result is used both as the field value and as the click target, so the enter
    // button and the view that calls enter() are the same.
    view = finder.findRequiredView(source, R.id.text_enter_button, "field 'textEnterButton' and method 'enter'");
    target.textEnterButton = finder.castView(view, R.id.text_enter_button, "field 'textEnterButton'");
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so one tap calls
    // enter() once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.enter();
      }
    });
    view = finder.findRequiredView(source, R.id.linearLayout2, "field 'linearLayout2'");
    target.linearLayout2 = finder.castView(view, R.id.linearLayout2, "field 'linearLayout2'");
    view = finder.findRequiredView(source, R.id.scrollview, "field 'scrollview'");
    target.scrollview = finder.castView(view, R.id.scrollview, "field 'scrollview'");
  }

  /**
   * Nulling the fields drops the activity's references to its views once binding is undone.
   */
  @Override public void unbind(T target) {
    target.verifyPhonenumber = null;
    target.textEnterButton = null;
    target.linearLayout2 = null;
    target.scrollview = null;
  }
}
