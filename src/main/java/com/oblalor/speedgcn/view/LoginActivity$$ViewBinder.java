/*
 * Connects LoginActivity's view fields to the views of its layout and wires the login button's
 * click to target.login(). bind looks up each required view by resource ID and casts it to the
 * field's declared type. unbind sets the same fields back to null so the activity stops holding
 * its views. ButterKnife.bind(this) in the activity calls into this class, so it must run after
 * setContentView has inflated the layout.
 */
package com.oblalor.speedgcn.view;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.oblalor.speedgcn.R;

public class LoginActivity$$ViewBinder<T extends com.oblalor.speedgcn.view.LoginActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the ID is not found under source, and uses the quoted description
    // in its message, so every ID here must exist in the layout the activity set.
    view = finder.findRequiredView(source, R.id.text_qq_button, "field 'textQqButton'");
    // castView checks the found view against the field's declared type, so a mismatched widget in
    // the layout fails here rather than later inside the activity.
    target.textQqButton = finder.castView(view, R.id.text_qq_button, "field 'textQqButton'");
    view = finder.findRequiredView(source, R.id.text_facebook_button, "field 'textFacebookButton'");
    target.textFacebookButton = finder.castView(view, R.id.text_facebook_button, "field 'textFacebookButton'");
    view = finder.findRequiredView(source, R.id.text_weixin_button, "field 'textWeixinButton'");
    target.textWeixinButton = finder.castView(view, R.id.text_weixin_button, "field 'textWeixinButton'");
    view = finder.findRequiredView(source, R.id.imgView_sina, "field 'imgViewSina'");
    target.imgViewSina = finder.castView(view, R.id.imgView_sina, "field 'imgViewSina'");
    view = finder.findRequiredView(source, R.id.btnBack, "field 'btnBack'");
    target.btnBack = finder.castView(view, R.id.btnBack, "field 'btnBack'");
    view = finder.findRequiredView(source, R.id.iv_check_correct, "field 'ivCheckCorrect'");
    target.ivCheckCorrect = finder.castView(view, R.id.iv_check_correct, "field 'ivCheckCorrect'");
    view = finder.findRequiredView(source, R.id.iv_check_error, "field 'ivCheckError'");
    target.ivCheckError = finder.castView(view, R.id.iv_check_error, "field 'ivCheckError'");
    view = finder.findRequiredView(source, R.id.text_forgotpassword, "field 'textForgotpassword'");
    target.textForgotpassword = finder.castView(view, R.id.text_forgotpassword, "field 'textForgotpassword'");
    view = finder.findRequiredView(source, R.id.sp_area_code, "field 'mSpAreaCode'");
    target.mSpAreaCode = finder.castView(view, R.id.sp_area_code, "field 'mSpAreaCode'");
    view = finder.findRequiredView(source, R.id.actext_phonenumber, "field 'mACTextUserName'");
    target.mACTextUserName = finder.castView(view, R.id.actext_phonenumber, "field 'mACTextUserName'");
    view = finder.findRequiredView(source, R.id.actext_password, "field 'mACTextPassword'");
    target.mACTextPassword = finder.castView(view, R.id.actext_password, "field 'mACTextPassword'");
    // The login button is bound to both a field and a click method, so its description names both.
    view = finder.findRequiredView(source, R.id.text_login_button, "field 'mTextLoginBtn' and method 'login'");
    target.mTextLoginBtn = finder.castView(view, R.id.text_login_button, "field 'mTextLoginBtn'");
    // DebouncingOnClickListener filters repeated clicks fired in quick succession, so a double tap
    // does not call login() twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View view
        ) {
          target.login();
        }
      });
    view = finder.findRequiredView(source, R.id.linearLayout2, "field 'mLinearLayout'");
    target.mLinearLayout = finder.castView(view, R.id.linearLayout2, "field 'mLinearLayout'");
    view = finder.findRequiredView(source, R.id.scrollview, "field 'mScrollView'");
    target.mScrollView = finder.castView(view, R.id.scrollview, "field 'mScrollView'");
    view = finder.findRequiredView(source, R.id.view_hide, "field 'mViewHide'");
    // mViewHide is a plain View field, so the found view is assigned without a cast.
    target.mViewHide = view;
  }

  /**
   * Clears the same fields bind sets; a field added to bind must also be nulled here, or the
   * activity keeps a reference to its old view.
   */
  @Override public void unbind(T target) {
    target.textQqButton = null;
    target.textFacebookButton = null;
    target.textWeixinButton = null;
    target.imgViewSina = null;
    target.btnBack = null;
    target.ivCheckCorrect = null;
    target.ivCheckError = null;
    target.textForgotpassword = null;
    target.mSpAreaCode = null;
    target.mACTextUserName = null;
    target.mACTextPassword = null;
    target.mTextLoginBtn = null;
    target.mLinearLayout = null;
    target.mScrollView = null;
    target.mViewHide = null;
  }
}
