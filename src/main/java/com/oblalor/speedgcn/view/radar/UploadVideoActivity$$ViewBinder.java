/*
 * Generated ButterKnife binder that connects the five annotated view fields of UploadVideoActivity
 * to views in the inflated layout and later clears them. bind runs when the activity calls
 * ButterKnife.bind. unbind drops the references so the views can be released.
 */
package com.oblalor.speedgcn.view.radar;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.oblalor.speedgcn.R;

public class UploadVideoActivity$$ViewBinder<T extends com.oblalor.speedgcn.view.radar.UploadVideoActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each view is required: findRequiredView fails with the given field description if the id is
    // missing, and castView then casts the view to the field's declared type.
    view = finder.findRequiredView(source, R.id.bt_back, "field 'btBack'");
    target.btBack = finder.castView(view, R.id.bt_back, "field 'btBack'");
    view = finder.findRequiredView(source, R.id.textView1, "field 'textView1'");
    target.textView1 = finder.castView(view, R.id.textView1, "field 'textView1'");
    view = finder.findRequiredView(source, R.id.RelativeLayout1, "field 'RelativeLayout1'");
    target.RelativeLayout1 = finder.castView(view, R.id.RelativeLayout1, "field 'RelativeLayout1'");
    view = finder.findRequiredView(source, R.id.bt_radar_upload, "field 'btRadarUpload'");
    target.btRadarUpload = finder.castView(view, R.id.bt_radar_upload, "field 'btRadarUpload'");
    view = finder.findRequiredView(source, R.id.bt_radar_issue, "field 'btRadarIssue'");
    target.btRadarIssue = finder.castView(view, R.id.bt_radar_issue, "field 'btRadarIssue'");
  }

  @Override
  public void unbind(T target) {
    // Nulls each field that bind set, so the activity holds no view references after unbinding.
    target.btBack = null;
    target.textView1 = null;
    target.RelativeLayout1 = null;
    target.btRadarUpload = null;
    target.btRadarIssue = null;
  }
}
