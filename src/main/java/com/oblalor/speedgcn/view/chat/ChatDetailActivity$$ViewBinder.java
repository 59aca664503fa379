/*
 * Connects ChatDetailActivity's view fields and click handlers to the inflated layout. bind finds
 * each view by id through the Finder, casts it to the field's type and stores it. Where a handler
 * exists, it then attaches a DebouncingOnClickListener that forwards the tap to the matching
 * activity method. unbind clears the same eight fields. bind must run after the activity's layout
 * is set, because every lookup is required.
 */
package com.oblalor.speedgcn.view.chat;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.oblalor.speedgcn.R;

public class ChatDetailActivity$$ViewBinder<T extends ChatDetailActivity>
        implements ButterKnife.ViewBinder<T> {
    /**
     * Each required lookup fails, naming the quoted field or method, when its id is absent, so a
     * layout missing any of these ids stops binding at that view. The view variable is reused for
     * every lookup, so each listener goes on the view found just before it.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.avatar, "field 'mAvatar'");
        target.mAvatar = (ImageView) finder.castView(view, R.id.avatar, "field 'mAvatar'");
        view = finder.findRequiredView(source, R.id.notification_btn, "field 'mNotificationBtn' and method 'settingNotification'");
        target.mNotificationBtn = (ImageView) finder.castView(view, R.id.notification_btn, "field 'mNotificationBtn'");
        // A debouncing listener holds back a click that arrives while an earlier one is still
        // being handled, so a quick double tap runs settingNotification once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.settingNotification();
            }
        });
        view = finder.findRequiredView(source, R.id.set_on_top_btn, "field 'mSetOnTopBtn' and method 'settingSetOnTop'");
        target.mSetOnTopBtn = (ImageView) finder.castView(view, R.id.set_on_top_btn, "field 'mSetOnTopBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.settingSetOnTop();
            }
        });
        view = finder.findRequiredView(source, R.id.room_name, "field 'mRoomName'");
        target.mRoomName = (TextView) finder.castView(view, R.id.room_name, "field 'mRoomName'");
        view = finder.findRequiredView(source, R.id.edit_group, "field 'mEditGroup' and method 'editGroup'");
        target.mEditGroup = (RelativeLayout) finder.castView(view, R.id.edit_group, "field 'mEditGroup'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.editGroup();
            }
        });
        view = finder.findRequiredView(source, R.id.invite_btn, "field 'mInviteBtn' and method 'invite'");
        target.mInviteBtn = (RelativeLayout) finder.castView(view, R.id.invite_btn, "field 'mInviteBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.invite();
            }
        });
        view = finder.findRequiredView(source, R.id.total_user, "field 'mTotalUser'");
        target.mTotalUser = (TextView) finder.castView(view, R.id.total_user, "field 'mTotalUser'");
        // Both the group info row and the edit group row call editGroup, so tapping either opens
        // the same editor.
        view = finder.findRequiredView(source, R.id.group_info_layout, "field 'mGroupInfoLayout' and method 'editGroup'");
        target.mGroupInfoLayout = (RelativeLayout) finder.castView(view, R.id.group_info_layout, "field 'mGroupInfoLayout'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.editGroup();
            }
        });
        // The clear history button has no field, only a listener, so unbind has nothing to clear
        // for it.
        view = finder.findRequiredView(source, R.id.clean_history_btn, "method 'removeHistoryDialog'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.removeHistoryDialog();
            }
        });
    }

    /**
     * Only the activity's field references are nulled; the click listeners set in bind are left on
     * their views.
     */
    @Override public void unbind(T target) {
        target.mAvatar = null;
        target.mNotificationBtn = null;
        target.mSetOnTopBtn = null;
        target.mRoomName = null;
        target.mEditGroup = null;
        target.mInviteBtn = null;
        target.mTotalUser = null;
        target.mGroupInfoLayout = null;
    }
}
