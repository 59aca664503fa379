/*
 * Binds the profile-editing screen's views to the matching fields of the target activity and
 * routes their clicks to its handler methods. bind looks up each view by id and casts it to the
 * field's type. It also attaches debounced click listeners to four of the views, which call
 * confirmation, selectDate or chooseAvatar. unbind later clears the same eleven fields so the
 * activity stops holding its views.
 */
package com.oblalor.speedgcn.view.profile;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.oblalor.speedgcn.R;

public class EditProfileActivity$$ViewBinder<T extends com.oblalor.speedgcn.view.profile.EditProfileActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each findRequiredView call fails at bind time if the layout lacks the id, and the quoted
   * description names the field or method in that error. Because each lookup reuses the local
   * view, each listener must be attached right after its own lookup and before the next one.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Both confirm and arrow2 lead to confirmation, so tapping either the label or its arrow opens
    // the same screen. DebouncingOnClickListener drops repeated clicks that come in quick
    // succession.
    view = finder.findRequiredView(source, R.id.confirm, "field 'confirm' and method 'confirmation'");
    target.confirm = finder.castView(view, R.id.confirm, "field 'confirm'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.confirmation();
      }
    });
    view = finder.findRequiredView(source, R.id.arrow2, "field 'confirmArrow' and method 'confirmation'");
    target.confirmArrow = finder.castView(view, R.id.arrow2, "field 'confirmArrow'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.confirmation();
      }
    });
    view = finder.findRequiredView(source, R.id.realName, "field 'mName'");
    target.mName = finder.castView(view, R.id.realName, "field 'mName'");
    view = finder.findRequiredView(source, R.id.address, "field 'mAddress'");
    target.mAddress = finder.castView(view, R.id.address, "field 'mAddress'");
    view = finder.findRequiredView(source, R.id.age, "field 'mAge' and method 'selectDate'");
    target.mAge = finder.castView(view, R.id.age, "field 'mAge'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectDate();
      }
    });
    view = finder.findRequiredView(source, R.id.industry, "field 'mIndustry'");
    target.mIndustry = finder.castView(view, R.id.industry, "field 'mIndustry'");
    view = finder.findRequiredView(source, R.id.company, "field 'mCompany'");
    target.mCompany = finder.castView(view, R.id.company, "field 'mCompany'");
    view = finder.findRequiredView(source, R.id.position, "field 'mPosition'");
    target.mPosition = finder.castView(view, R.id.position, "field 'mPosition'");
    view = finder.findRequiredView(source, R.id.workingLocation, "field 'mWorkLocation'");
    target.mWorkLocation = finder.castView(view, R.id.workingLocation, "field 'mWorkLocation'");
    view = finder.findRequiredView(source, R.id.avatar, "field 'avatar' and method 'chooseAvatar'");
    target.avatar = finder.castView(view, R.id.avatar, "field 'avatar'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.chooseAvatar();
      }
    });
    // done gets no listener here because the activity sets its own click handler on it in
    // onCreate.
    view = finder.findRequiredView(source, R.id.doneBtn, "field 'done'");
    target.done = finder.castView(view, R.id.doneBtn, "field 'done'");
  }

  /**
   * Sets every bound field to null and touches no listeners. Fields used after this call will be
   * null.
   */
  @Override public void unbind(T target) {
    target.confirm = null;
    target.confirmArrow = null;
    target.mName = null;
    target.mAddress = null;
    target.mAge = null;
    target.mIndustry = null;
    target.mCompany = null;
    target.mPosition = null;
    target.mWorkLocation = null;
    target.avatar = null;
    target.done = null;
  }
}
