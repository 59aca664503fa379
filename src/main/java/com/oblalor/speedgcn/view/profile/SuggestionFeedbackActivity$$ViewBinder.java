/*
 * Binds SuggestionFeedbackActivity's text box and submit button. Both ids are required, only the
 * button gets a debounced click listener that calls submit, and unbind clears both fields.
 */
package com.oblalor.speedgcn.view.profile;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.oblalor.speedgcn.R;

public class SuggestionFeedbackActivity$$ViewBinder<T extends SuggestionFeedbackActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.feedBackContent, "field 'content'");
    target.content = finder.castView(view, R.id.feedBackContent, "field 'content'");
    view = finder.findRequiredView(source, R.id.feedBackBtn, "field 'btn' and method 'submit'");
    target.btn = finder.castView(view, R.id.feedBackBtn, "field 'btn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.submit();
      }
    });
  }

  /**
   * The listener stays attached to the button after unbind; only the field references are cleared.
   */
  @Override public void unbind(T target) {
    target.content = null;
    target.btn = null;
  }
}
