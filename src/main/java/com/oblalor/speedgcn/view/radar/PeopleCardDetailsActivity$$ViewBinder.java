/*
 * Copies each view the card-details screen needs out of an inflated layout into the activity's
 * fields, and clears the same fields again on unbind. bind looks up every id with findRequiredView
 * and casts it with castView to the declared field type. The layout must therefore contain all
 * sixteen ids with matching widget classes, or binding fails with a message naming the field.
 * ButterKnife.bind in the activity's onCreate drives it after setContentView, and unbind nulls the
 * same sixteen fields so the activity no longer holds those views.
 */
package com.oblalor.speedgcn.view.radar;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.oblalor.speedgcn.R;

public class PeopleCardDetailsActivity$$ViewBinder<T extends PeopleCardDetailsActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each pair of lines finds one view and assigns it to its field. The quoted string is only the
   * description used in the failure message, so it should keep naming the field it binds.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Reused as a scratch holder for each lookup before the cast into the typed field.
    View view;
    view = finder.findRequiredView(source, R.id.bt_back, "field 'btBack'");
    target.btBack = finder.castView(view, R.id.bt_back, "field 'btBack'");
    view = finder.findRequiredView(source, R.id.textView1, "field 'textView1'");
    target.textView1 = finder.castView(view, R.id.textView1, "field 'textView1'");
    // This field is named after its id and typed RelativeLayout, so castView expects that widget
    // class at this id.
    view = finder.findRequiredView(source, R.id.RelativeLayout1, "field 'RelativeLayout1'");
    target.RelativeLayout1 = finder.castView(view, R.id.RelativeLayout1, "field 'RelativeLayout1'");
    view = finder.findRequiredView(source, R.id.iv_people, "field 'ivPeople'");
    target.ivPeople = finder.castView(view, R.id.iv_people, "field 'ivPeople'");
    view = finder.findRequiredView(source, R.id.tv_business_name, "field 'tvBusinessName'");
    target.tvBusinessName = finder.castView(view, R.id.tv_business_name, "field 'tvBusinessName'");
    view = finder.findRequiredView(source, R.id.tv_people_company, "field 'tvPeopleCompany'");
    target.tvPeopleCompany = finder.castView(view, R.id.tv_people_company, "field 'tvPeopleCompany'");
    view = finder.findRequiredView(source, R.id.tv_people_position, "field 'tvPeoplePosition'");
    target.tvPeoplePosition = finder.castView(view, R.id.tv_people_position, "field 'tvPeoplePosition'");
    view = finder.findRequiredView(source, R.id.tv_Personal_video_link, "field 'tvPersonalVideoLink'");
    target.tvPersonalVideoLink = finder.castView(view, R.id.tv_Personal_video_link, "field 'tvPersonalVideoLink'");
    view = finder.findRequiredView(source, R.id.card_name, "field 'cardName'");
    target.cardName = finder.castView(view, R.id.card_name, "field 'cardName'");
    view = finder.findRequiredView(source, R.id.tv_speedg_id, "field 'tvSpeedgId'");
    target.tvSpeedgId = finder.castView(view, R.id.tv_speedg_id, "field 'tvSpeedgId'");
    view = finder.findRequiredView(source, R.id.tv_phone_number, "field 'tvPhoneNumber'");
    target.tvPhoneNumber = finder.castView(view, R.id.tv_phone_number, "field 'tvPhoneNumber'");
    view = finder.findRequiredView(source, R.id.tv_mail, "field 'tvMail'");
    target.tvMail = finder.castView(view, R.id.tv_mail, "field 'tvMail'");
    view = finder.findRequiredView(source, R.id.tv_address, "field 'tvAddress'");
    target.tvAddress = finder.castView(view, R.id.tv_address, "field 'tvAddress'");
    view = finder.findRequiredView(source, R.id.rly_my_vcr, "field 'rlyMyVcr'");
    target.rlyMyVcr = finder.castView(view, R.id.rly_my_vcr, "field 'rlyMyVcr'");
    // Both share icons are bound as ImageView, and the activity attaches its click handler to each
    // of them.
    view = finder.findRequiredView(source, R.id.radar_share_card, "field 'radarShareCard'");
    target.radarShareCard = finder.castView(view, R.id.radar_share_card, "field 'radarShareCard'");
    view = finder.findRequiredView(source, R.id.radar_inviter_friends, "field 'radarInviterFriends'");
    target.radarInviterFriends = finder.castView(view, R.id.radar_inviter_friends, "field 'radarInviterFriends'");
  }

  /**
   * Nulls every field set in bind, one for one. A field added to bind needs a matching line here.
   */
  @Override public void unbind(T target) {
    target.btBack = null;
    target.textView1 = null;
    target.RelativeLayout1 = null;
    target.ivPeople = null;
    target.tvBusinessName = null;
    target.tvPeopleCompany = null;
    target.tvPeoplePosition = null;
    target.tvPersonalVideoLink = null;
    target.cardName = null;
    target.tvSpeedgId = null;
    target.tvPhoneNumber = null;
    target.tvMail = null;
    target.tvAddress = null;
    target.rlyMyVcr = null;
    target.radarShareCard = null;
    target.radarInviterFriends = null;
  }
}
