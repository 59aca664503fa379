/*
 * ButterKnife binder for PhoneVerifyActivity. bind looks up each view by its id through the
 * Finder, casts it to the field's type and assigns it to the matching package-visible field.
 * unbind clears the same seven fields.
 */
package com.oblalor.speedgcn.view;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.oblalor.speedgcn.R;

public class PhoneVerifyActivity$$ViewBinder<T extends PhoneVerifyActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description when the id is absent, so a layout
    // lacking any of these ids stops binding.
    view = finder.findRequiredView(source, R.id.verify_phonenumber, "field 'verifyPhonenumber'");
    target.verifyPhonenumber = finder.castView(view, R.id.verify_phonenumber, "field 'verifyPhonenumber'");
    view = finder.findRequiredView(source, R.id.verify_number, "field 'verifyNumber'");
    target.verifyNumber = finder.castView(view, R.id.verify_number, "field 'verifyNumber'");
    view = finder.findRequiredView(source, R.id.text_commit_button, "field 'textCommitButton'");
    target.textCommitButton = finder.castView(view, R.id.text_commit_button, "field 'textCommitButton'");
    view = finder.findRequiredView(source, R.id.linearLayout2, "field 'linearLayout2'");
    target.linearLayout2 = finder.castView(view, R.id.linearLayout2, "field 'linearLayout2'");
    view = finder.findRequiredView(source, R.id.scrollview, "field 'scrollview'");
    target.scrollview = finder.castView(view, R.id.scrollview, "field 'scrollview'");
    // The id ivBack is stored in the field btnBack; the field names do not all follow the ids.
    view = finder.findRequiredView(source, R.id.ivBack, "field 'btnBack'");
    target.btnBack = finder.castView(view, R.id.ivBack, "field 'btnBack'");
    view = finder.findRequiredView(source, R.id.tv_time, "field 'tvTime'");
    target.tvTime = finder.castView(view, R.id.tv_time, "field 'tvTime'");
  }

  /**
   * Clears every field that bind set, so the activity no longer refers to these views.
   */
  @Override public void unbind(T target) {
    target.verifyPhonenumber = null;
    target.verifyNumber = null;
    target.textCommitButton = null;
    target.linearLayout2 = null;
    target.scrollview = null;
    target.btnBack = null;
    target.tvTime = null;
  }
}
