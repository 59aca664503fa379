/*
 * Connects the post activity's business switch to its field and click handler. bind finds the
 * required view by id, casts it into the target's field and sends debounced clicks to
 * businessOnClick. unbind clears the field again.
 */
package com.oblalor.speedgcn.view.post;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.oblalor.speedgcn.R;

public class PostStatusActivity$$ViewBinder<T extends PostStatusActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.business_btn, "field 'businessBtn' and method 'businessOnClick'");
    target.businessBtn = finder.castView(view, R.id.business_btn, "field 'businessBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.businessOnClick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.businessBtn = null;
  }
}
