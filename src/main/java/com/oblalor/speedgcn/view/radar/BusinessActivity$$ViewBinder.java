/*
 * Binds BusinessActivity's five views by id: bind looks each one up in source as a required view
 * and casts it to the type of its field, and unbind sets all five fields back to null. Each lookup
 * carries the field's name for the error raised when the view is missing.
 */
package com.oblalor.speedgcn.view.radar;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.view.radar.flingswipe.SwipeFlingAdapterView;

public class BusinessActivity$$ViewBinder<T extends BusinessActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Views are looked up in this fixed order, so a missing view stops binding there and later
   * fields stay unset.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.right, "field 'right'");
    target.right = finder.castView(view, R.id.right, "field 'right'");
    view = finder.findRequiredView(source, R.id.left, "field 'left'");
    target.left = finder.castView(view, R.id.left, "field 'left'");
    view = finder.findRequiredView(source, R.id.business_frame, "field 'businessFrame'");
    target.businessFrame = finder.castView(view, R.id.business_frame, "field 'businessFrame'");
    view = finder.findRequiredView(source, R.id.iv_business_non, "field 'ivBusinessNon'");
    target.ivBusinessNon = finder.castView(view, R.id.iv_business_non, "field 'ivBusinessNon'");
    view = finder.findRequiredView(source, R.id.tv_hint, "field 'mTvHint'");
    target.mTvHint = finder.castView(view, R.id.tv_hint, "field 'mTvHint'");
  }

  @Override public void unbind(T target) {
    target.right = null;
    target.left = null;
    target.businessFrame = null;
    target.ivBusinessNon = null;
    target.mTvHint = null;
  }
}
