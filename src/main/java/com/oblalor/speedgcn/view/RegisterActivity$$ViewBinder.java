/*
 * Binds the register screen's views to a RegisterActivity. bind looks up each required view id in
 * the source, checks its type and stores it in the matching activity field. unbind sets those same
 * fields back to null, so the two methods have to list the same fields.
 */
package com.oblalor.speedgcn.view;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.oblalor.speedgcn.R;

public class RegisterActivity$$ViewBinder<T extends com.oblalor.speedgcn.view.RegisterActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each findRequiredView call fails with an error naming the quoted field if the layout lacks
   * that id. castView then fails with the same description if the view is not the declared widget
   * type, so a layout change that swaps a widget class shows up here at bind time. Fields are
   * assigned one by one in this order, so a failure leaves the fields after it unset.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.actext_phonenumber, "field 'actextPhonenumber'");
    target.actextPhonenumber = (AutoCompleteTextView) finder.castView(view, R.id.actext_phonenumber, "field 'actextPhonenumber'");
    view = finder.findRequiredView(source, R.id.actext_password, "field 'actextPassword'");
    target.actextPassword = (AutoCompleteTextView) finder.castView(view, R.id.actext_password, "field 'actextPassword'");
    view = finder.findRequiredView(source, R.id.linearLayout2, "field 'linearLayout2'");
    target.linearLayout2 = (LinearLayout) finder.castView(view, R.id.linearLayout2, "field 'linearLayout2'");
    view = finder.findRequiredView(source, R.id.scrollview, "field 'scrollview'");
    target.scrollview = (ScrollView) finder.castView(view, R.id.scrollview, "field 'scrollview'");
    view = finder.findRequiredView(source, R.id.text_qq_button, "field 'textQqButton'");
    target.textQqButton = (ImageView) finder.castView(view, R.id.text_qq_button, "field 'textQqButton'");
    view = finder.findRequiredView(source, R.id.text_facebook_button, "field 'textFacebookButton'");
    target.textFacebookButton = (ImageView) finder.castView(view, R.id.text_facebook_button, "field 'textFacebookButton'");
    view = finder.findRequiredView(source, R.id.text_weixin_button, "field 'textWeixinButton'");
    target.textWeixinButton = (ImageView) finder.castView(view, R.id.text_weixin_button, "field 'textWeixinButton'");
    view = finder.findRequiredView(source, R.id.imgView_sina, "field 'imgViewSina'");
    target.imgViewSina = (ImageView) finder.castView(view, R.id.imgView_sina, "field 'imgViewSina'");
    // viewHide is declared as a plain View, so the found view is stored directly without a cast.
    view = finder.findRequiredView(source, R.id.view_hide, "field 'viewHide'");
    target.viewHide = view;
    view = finder.findRequiredView(source, R.id.text_next_button, "field 'textNextButton'");
    target.textNextButton = (TextView) finder.castView(view, R.id.text_next_button, "field 'textNextButton'");
    view = finder.findRequiredView(source, R.id.btnBack, "field 'btnBack'");
    target.btnBack = (ImageView) finder.castView(view, R.id.btnBack, "field 'btnBack'");
    view = finder.findRequiredView(source, R.id.iv_check_correct, "field 'ivCheckCorrect'");
    target.ivCheckCorrect = (TextView) finder.castView(view, R.id.iv_check_correct, "field 'ivCheckCorrect'");
    view = finder.findRequiredView(source, R.id.iv_check_error, "field 'ivCheckError'");
    target.ivCheckError = (TextView) finder.castView(view, R.id.iv_check_error, "field 'ivCheckError'");
    view = finder.findRequiredView(source, R.id.sp_area_code, "field 'mSpAreaCode'");
    target.mSpAreaCode = (Spinner) finder.castView(view, R.id.sp_area_code, "field 'mSpAreaCode'");
    view = finder.findRequiredView(source, R.id.iv_area_code_more, "field 'mIvAreaCodeMore'");
    target.mIvAreaCodeMore = (ImageView) finder.castView(view, R.id.iv_area_code_more, "field 'mIvAreaCodeMore'");
  }

  /**
   * Clears every field that bind assigned, so the activity keeps no references to its views after
   * unbinding. A field added to bind needs a matching line here.
   */
  @Override public void unbind(T target) {
    target.actextPhonenumber = null;
    target.actextPassword = null;
    target.linearLayout2 = null;
    target.scrollview = null;
    target.textQqButton = null;
    target.textFacebookButton = null;
    target.textWeixinButton = null;
    target.imgViewSina = null;
    target.viewHide = null;
    target.textNextButton = null;
    target.btnBack = null;
    target.ivCheckCorrect = null;
    target.ivCheckError = null;
    target.mSpAreaCode = null;
    target.mIvAreaCodeMore = null;
  }
}
