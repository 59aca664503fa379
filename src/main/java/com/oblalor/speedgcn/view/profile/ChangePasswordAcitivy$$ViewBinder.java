/*
 * Connects the views in ChangePasswordAcitivy's layout to its annotated fields. bind looks up each
 * view by id in the given source and casts it to the field's type. unbind clears the same ten
 * fields. The activity's layout must already be set when bind runs, since every view is required.
 */
package com.oblalor.speedgcn.view.profile;

import android.view.View;

import butterknife.ButterKnife;

import com.oblalor.speedgcn.R;

public class ChangePasswordAcitivy$$ViewBinder<T extends ChangePasswordAcitivy> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView throws if an id is missing from the source, and names the field in the
   * message. castView checks the view against the field's declared type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btnBack, "field 'btnBack'");
    target.btnBack = finder.castView(view, R.id.btnBack, "field 'btnBack'");
    view = finder.findRequiredView(source, R.id.actext_phonenumber, "field 'actextPhonenumber'");
    target.actextPhonenumber = finder.castView(view, R.id.actext_phonenumber, "field 'actextPhonenumber'");
    view = finder.findRequiredView(source, R.id.iv_check_correct, "field 'ivCheckCorrect'");
    target.ivCheckCorrect = finder.castView(view, R.id.iv_check_correct, "field 'ivCheckCorrect'");
    view = finder.findRequiredView(source, R.id.iv_check_error, "field 'ivCheckError'");
    target.ivCheckError = finder.castView(view, R.id.iv_check_error, "field 'ivCheckError'");
    view = finder.findRequiredView(source, R.id.actext_password, "field 'actextPassword'");
    target.actextPassword = finder.castView(view, R.id.actext_password, "field 'actextPassword'");
    view = finder.findRequiredView(source, R.id.text_next_button, "field 'textNextButton'");
    target.textNextButton = finder.castView(view, R.id.text_next_button, "field 'textNextButton'");
    view = finder.findRequiredView(source, R.id.linearLayout2, "field 'linearLayout2'");
    target.linearLayout2 = finder.castView(view, R.id.linearLayout2, "field 'linearLayout2'");
    view = finder.findRequiredView(source, R.id.scrollview, "field 'scrollview'");
    target.scrollview = finder.castView(view, R.id.scrollview, "field 'scrollview'");
    view = finder.findRequiredView(source, R.id.view_hide, "field 'viewHide'");
    // viewHide is declared as a plain View, so it is stored without a cast.
    target.viewHide = view;
    view = finder.findRequiredView(source, R.id.sp_area_code, "field 'mSpAreaCode'");
    target.mSpAreaCode = finder.castView(view, R.id.sp_area_code, "field 'mSpAreaCode'");
  }

  /**
   * Clearing every reference lets the views be released while the target object lives on.
   */
  @Override public void unbind(T target) {
    target.btnBack = null;
    target.actextPhonenumber = null;
    target.ivCheckCorrect = null;
    target.ivCheckError = null;
    target.actextPassword = null;
    target.textNextButton = null;
    target.linearLayout2 = null;
    target.scrollview = null;
    target.viewHide = null;
    target.mSpAreaCode = null;
  }
}
