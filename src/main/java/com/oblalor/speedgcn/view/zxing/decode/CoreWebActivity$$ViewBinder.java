/*
 * Binds the activity's web view and progress bar from the layout onto its fields, and clears both
 * fields again when unbound.
 */
package com.oblalor.speedgcn.view.zxing.decode;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.oblalor.speedgcn.R;

public class CoreWebActivity$$ViewBinder<T extends com.oblalor.speedgcn.view.zxing.decode.CoreWebActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted field description is what the finder reports if no view with this id exists in
    // the source.
    view = finder.findRequiredView(source, R.id.detail_wv, "field 'mDetailWV'");
    target.mDetailWV = finder.castView(view, R.id.detail_wv, "field 'mDetailWV'");
    view = finder.findRequiredView(source, R.id.detail_pb, "field 'mDetaiPb'");
    target.mDetaiPb = finder.castView(view, R.id.detail_pb, "field 'mDetaiPb'");
  }

  @Override public void unbind(T target) {
    target.mDetailWV = null;
    target.mDetaiPb = null;
  }
}
