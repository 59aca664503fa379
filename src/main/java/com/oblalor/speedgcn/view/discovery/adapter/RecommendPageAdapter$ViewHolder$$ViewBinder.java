/*
 * Wires the six child views of one recommended-page list row into a
 * RecommendPageAdapter.ViewHolder and releases them. bind finds each id in the source view, casts
 * it to the field's type and stores it; unbind sets the same six fields to null.
 */
package com.oblalor.speedgcn.view.discovery.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.custom.ui.CircleImageView;

public class RecommendPageAdapter$ViewHolder$$ViewBinder<T extends RecommendPageAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup is required, so the row layout must contain all six ids, each with a view of the
   * cast type, or binding throws.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.pages_icon, "field 'mPagesIcon'");
    target.mPagesIcon = (CircleImageView) finder.castView(view, R.id.pages_icon, "field 'mPagesIcon'");
    view = (View) finder.findRequiredView(source, R.id.pages_name, "field 'mPagesName'");
    target.mPagesName = (TextView) finder.castView(view, R.id.pages_name, "field 'mPagesName'");
    view = (View) finder.findRequiredView(source, R.id.pages_description, "field 'mPagesDescription'");
    target.mPagesDescription = (TextView) finder.castView(view, R.id.pages_description, "field 'mPagesDescription'");
    view = (View) finder.findRequiredView(source, R.id.like_and_join, "field 'mLikeAndJoin'");
    target.mLikeAndJoin = (TextView) finder.castView(view, R.id.like_and_join, "field 'mLikeAndJoin'");
    view = (View) finder.findRequiredView(source, R.id.join_btn, "field 'mJoinBtn'");
    target.mJoinBtn = (TextView) finder.castView(view, R.id.join_btn, "field 'mJoinBtn'");
    view = (View) finder.findRequiredView(source, R.id.like_btn, "field 'mLikeBtn'");
    target.mLikeBtn = (ImageView) finder.castView(view, R.id.like_btn, "field 'mLikeBtn'");
  }

  /**
   * After unbind the holder's view fields are null, so it must be bound again before its views are
   * read.
   */
  @Override public void unbind(T target) {
    target.mPagesIcon = null;
    target.mPagesName = null;
    target.mPagesDescription = null;
    target.mLikeAndJoin = null;
    target.mJoinBtn = null;
    target.mLikeBtn = null;
  }
}
