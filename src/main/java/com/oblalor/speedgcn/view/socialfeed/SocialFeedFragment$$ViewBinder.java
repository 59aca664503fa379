/*
 * Binds the views of the social feed fragment's layout to its fields and wires two click handlers;
 * unbind clears the same fields. In bind, each view is found with findRequiredView and then cast
 * to the field's type with castView. findRequiredView throws using the quoted description when an
 * id is missing from the layout. The fragment's ButterKnife.bind call runs bind, and
 * ButterKnife.unbind in onDestroyView runs unbind.
 */
package com.oblalor.speedgcn.view.socialfeed;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.oblalor.speedgcn.R;

public class SocialFeedFragment$$ViewBinder<T extends SocialFeedFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup, so each setOnClickListener attaches to the view found
    // on the line just before it.
    View view;
    view = finder.findRequiredView(source, R.id.cover, "field 'cover'");
    target.cover = finder.castView(view, R.id.cover, "field 'cover'");
    view = finder.findRequiredView(source, R.id.itemTop, "field 'itemTop'");
    target.itemTop = finder.castView(view, R.id.itemTop, "field 'itemTop'");
    // This description names both the field and the click method, so a missing total_filter view
    // reports both bindings.
    view = finder.findRequiredView(source, R.id.total_filter, "field 'mTotalFilter' and method 'filterViewOnClick'");
    target.mTotalFilter = finder.castView(view, R.id.total_filter, "field 'mTotalFilter'");
    // ButterKnife's DebouncingOnClickListener ignores further clicks until the current one has
    // been handled, so a double tap reaches filterViewOnClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.filterViewOnClick();
      }
    });
    view = finder.findRequiredView(source, R.id.categoryArrow, "field 'mCategoryArrow'");
    target.mCategoryArrow = finder.castView(view, R.id.categoryArrow, "field 'mCategoryArrow'");
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = finder.castView(view, R.id.listView, "field 'listView'");
    view = finder.findRequiredView(source, R.id.categoryList, "field 'mCategotyListView'");
    target.mCategotyListView = finder.castView(view, R.id.categoryList, "field 'mCategotyListView'");
    view = finder.findRequiredView(source, R.id.layoutCategoryHide, "field 'layoutCategoryHide'");
    target.layoutCategoryHide = finder.castView(view, R.id.layoutCategoryHide, "field 'layoutCategoryHide'");
    view = finder.findRequiredView(source, R.id.container, "field 'mSwipeRefreshLayout'");
    target.mSwipeRefreshLayout = finder.castView(view, R.id.container, "field 'mSwipeRefreshLayout'");
    view = finder.findRequiredView(source, R.id.userAvatar, "field 'userAvatar'");
    target.userAvatar = finder.castView(view, R.id.userAvatar, "field 'userAvatar'");
    view = finder.findRequiredView(source, R.id.userName, "field 'userName'");
    target.userName = finder.castView(view, R.id.userName, "field 'userName'");
    view = finder.findRequiredView(source, R.id.changeCover, "field 'changeCover'");
    target.changeCover = finder.castView(view, R.id.changeCover, "field 'changeCover'");
    view = finder.findRequiredView(source, R.id.itemTopTwo, "field 'itemTopTwo'");
    target.itemTopTwo = finder.castView(view, R.id.itemTopTwo, "field 'itemTopTwo'");
    view = finder.findRequiredView(source, R.id.progressBar1, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.progressBar1, "field 'mProgressBar'");
    // The field and the method are both named tryAgain: the field gets the Button and the listener
    // calls the method.
    view = finder.findRequiredView(source, R.id.tryAgain, "field 'tryAgain' and method 'tryAgain'");
    target.tryAgain = finder.castView(view, R.id.tryAgain, "field 'tryAgain'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.tryAgain();
      }
    });
    view = finder.findRequiredView(source, R.id.tryAgainLayout, "field 'mTryAgainLayout'");
    target.mTryAgainLayout = finder.castView(view, R.id.tryAgainLayout, "field 'mTryAgainLayout'");
    view = finder.findRequiredView(source, R.id.loadingLayout, "field 'loadingLayout'");
    target.loadingLayout = finder.castView(view, R.id.loadingLayout, "field 'loadingLayout'");
    view = finder.findRequiredView(source, R.id.empty_message, "field 'emptyMessage'");
    target.emptyMessage = finder.castView(view, R.id.empty_message, "field 'emptyMessage'");
  }

  /**
   * Nulls exactly the fields that bind fills, so the fragment keeps no view references after its
   * view is gone. A field added to bind needs a matching line here.
   */
  @Override
  public void unbind(T target) {
    target.cover = null;
    target.itemTop = null;
    target.mTotalFilter = null;
    target.mCategoryArrow = null;
    target.listView = null;
    target.mCategotyListView = null;
    target.layoutCategoryHide = null;
    target.mSwipeRefreshLayout = null;
    target.userAvatar = null;
    target.userName = null;
    target.changeCover = null;
    target.itemTopTwo = null;
    target.mProgressBar = null;
    target.tryAgain = null;
    target.mTryAgainLayout = null;
    target.loadingLayout = null;
    target.emptyMessage = null;
  }
}
