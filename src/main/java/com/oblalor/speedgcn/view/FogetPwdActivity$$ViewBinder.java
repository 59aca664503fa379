/*
 * Binds FogetPwdActivity's view fields to their layout ids through ButterKnife's Finder and clears
 * them again on unbind. bind looks up each id with findRequiredView, which takes the field
 * description for its error message, and then casts the view to the field's declared type. unbind
 * sets each of the same ten fields back to null, so the activity holds no views after release.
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

public class FogetPwdActivity$$ViewBinder<T extends FogetPwdActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from source, so every id bound here must exist
    // in the inflated layout, and the quoted field text is what that failure reports.
    view = finder.findRequiredView(source, R.id.btnBack, "field 'btnBack'");
    target.btnBack = finder.castView(view, R.id.btnBack, "field 'btnBack'");
    view = finder.findRequiredView(source, R.id.actext_hint, "field 'actextHint'");
    target.actextHint = finder.castView(view, R.id.actext_hint, "field 'actextHint'");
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
    // viewHide is declared as a plain View, so it is assigned without a cast.
    view = finder.findRequiredView(source, R.id.view_hide, "field 'viewHide'");
    target.viewHide = view;
  }

  /**
   * Must null exactly the fields that bind sets; a field added to bind but left out here would
   * keep its view after unbind.
   */
  @Override public void unbind(T target) {
    target.btnBack = null;
    target.actextHint = null;
    target.actextPhonenumber = null;
    target.ivCheckCorrect = null;
    target.ivCheckError = null;
    target.actextPassword = null;
    target.textNextButton = null;
    target.linearLayout2 = null;
    target.scrollview = null;
    target.viewHide = null;
  }
}
