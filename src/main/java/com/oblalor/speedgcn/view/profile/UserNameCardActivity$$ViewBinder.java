/*
 * Wires UserNameCardActivity's view fields and click handlers to its layout, and later releases
 * them. bind looks up each view by id in source, casts it to the field's type and stores it on the
 * target. For three of the views it also attaches a listener that forwards clicks to a method of
 * the target. unbind clears the same fields again. bind has to run once the target's layout
 * exists, because every lookup here requires its view to be present.
 */
package com.oblalor.speedgcn.view.profile;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.oblalor.speedgcn.R;

/**
 * The type parameter lets a subclass of UserNameCardActivity be bound by the same code, since
 * every field and method is reached through T.
 */
public class UserNameCardActivity$$ViewBinder<T extends UserNameCardActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error naming the quoted description if the id is absent from
    // source, so every id listed here must exist in the layout; castView then converts the view to
    // the declared field type.
    view = finder.findRequiredView(source, R.id.industry, "field 'industryString'");
    target.industryString = finder.castView(view, R.id.industry, "field 'industryString'");
    view = finder.findRequiredView(source, R.id.workLocation, "field 'workLocation'");
    target.workLocation = finder.castView(view, R.id.workLocation, "field 'workLocation'");
    view = finder.findRequiredView(source, R.id.myCompany, "field 'company'");
    target.company = finder.castView(view, R.id.myCompany, "field 'company'");
    view = finder.findRequiredView(source, R.id.myPosition, "field 'position'");
    target.position = finder.castView(view, R.id.myPosition, "field 'position'");
    view = finder.findRequiredView(source, R.id.short_video, "field 'shortVideo'");
    target.shortVideo = finder.castView(view, R.id.short_video, "field 'shortVideo'");
    view = finder.findRequiredView(source, R.id.short_video_layout, "field 'shortVideoLayout'");
    target.shortVideoLayout = finder.castView(view, R.id.short_video_layout, "field 'shortVideoLayout'");
    view = finder.findRequiredView(source, R.id.phoneNumber, "field 'phoneNumber'");
    target.phoneNumber = finder.castView(view, R.id.phoneNumber, "field 'phoneNumber'");
    view = finder.findRequiredView(source, R.id.address, "field 'homeAddress'");
    target.homeAddress = finder.castView(view, R.id.address, "field 'homeAddress'");
    view = finder.findRequiredView(source, R.id.name, "field 'userName'");
    target.userName = finder.castView(view, R.id.name, "field 'userName'");
    view = finder.findRequiredView(source, R.id.companyNamePosition, "field 'companyNameAndPosition'");
    target.companyNameAndPosition = finder.castView(view, R.id.companyNamePosition, "field 'companyNameAndPosition'");
    view = finder.findRequiredView(source, R.id.avatarImage, "field 'avatar'");
    target.avatar = finder.castView(view, R.id.avatarImage, "field 'avatar'");
    // The tryAgain view is both stored and made clickable; its click reruns viewProfile, which
    // restarts the profile request.
    view = finder.findRequiredView(source, R.id.tryAgain, "field 'mTryAgain' and method 'viewProfile'");
    target.mTryAgain = finder.castView(view, R.id.tryAgain, "field 'mTryAgain'");
    // DebouncingOnClickListener drops repeat clicks that arrive before it re-enables itself on the
    // main thread, so a fast double tap does not start two requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewProfile();
      }
    });
    view = finder.findRequiredView(source, R.id.progressBar1, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.progressBar1, "field 'mProgressBar'");
    view = finder.findRequiredView(source, R.id.loadingLayout, "field 'loadingLayout'");
    target.loadingLayout = finder.castView(view, R.id.loadingLayout, "field 'loadingLayout'");
    view = finder.findRequiredView(source, R.id.tryAgainLayout, "field 'mTryAgainLayout'");
    target.mTryAgainLayout = finder.castView(view, R.id.tryAgainLayout, "field 'mTryAgainLayout'");
    view = finder.findRequiredView(source, R.id.speedgId, "field 'mSpeedGId'");
    target.mSpeedGId = finder.castView(view, R.id.speedgId, "field 'mSpeedGId'");
    view = finder.findRequiredView(source, R.id.exchange_btn, "field 'exchangeBtn'");
    target.exchangeBtn = finder.castView(view, R.id.exchange_btn, "field 'exchangeBtn'");
    view = finder.findRequiredView(source, R.id.chat_btn, "field 'chatBtn'");
    target.chatBtn = finder.castView(view, R.id.chat_btn, "field 'chatBtn'");
    view = finder.findRequiredView(source, R.id.fav_feed_btn, "field 'favFeedBtn' and method 'onClickFavFeedBtn'");
    target.favFeedBtn = finder.castView(view, R.id.fav_feed_btn, "field 'favFeedBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickFavFeedBtn();
      }
    });
    // myShortVideoLayout has no field on the target, only a click handler, which is why unbind has
    // no line for it.
    view = finder.findRequiredView(source, R.id.myShortVideoLayout, "method 'onClickMyPostBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMyPostBtn();
      }
    });
  }

  /**
   * Only the field references are set to null; the listeners installed by bind stay attached to
   * their views.
   */
  @Override public void unbind(T target) {
    target.industryString = null;
    target.workLocation = null;
    target.company = null;
    target.position = null;
    target.shortVideo = null;
    target.shortVideoLayout = null;
    target.phoneNumber = null;
    target.homeAddress = null;
    target.userName = null;
    target.companyNameAndPosition = null;
    target.avatar = null;
    target.mTryAgain = null;
    target.mProgressBar = null;
    target.loadingLayout = null;
    target.mTryAgainLayout = null;
    target.mSpeedGId = null;
    target.exchangeBtn = null;
    target.chatBtn = null;
    target.favFeedBtn = null;
  }
}
