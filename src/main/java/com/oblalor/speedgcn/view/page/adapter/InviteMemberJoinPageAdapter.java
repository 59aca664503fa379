/*
 * Shows invite candidates for one page as rows with a name, avatar and action button, and sends
 * page-join invitations or cancellations through Service for the page ID given at construction.
 * Each row holds either a registered user (item.user) or an external buddy. Buddies who are
 * members get the same invite/cancel toggle as users, while non-members show their email and a
 * send button that passes the row position to onInviteUserByEmail. Invite and cancel requests
 * share one non-cancelable progress dialog, and on code 0 they flip the model's isInvited flag and
 * call notifyDataSetChanged so getView redraws the button.
 */
package com.oblalor.speedgcn.view.page.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.DataHandler;
import com.oblalor.speedgcn.model.Host;
import com.oblalor.speedgcn.model.LoadResImage;
import com.oblalor.speedgcn.model.MyApplication;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.db.BuddySQL;
import com.oblalor.speedgcn.model.json.JExternalBuddies;
import com.oblalor.speedgcn.model.json.JUser;
import com.oblalor.speedgcn.model.json.Transporter;
import com.oblalor.speedgcn.view.page.InviteMemberJoinPageActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class InviteMemberJoinPageAdapter extends ArrayAdapter<InviteMemberJoinPageActivity.InviteUserListModel>{

    public ArrayList<String> removeList = new ArrayList<>();
    public ArrayList<String> assignList = new ArrayList<>();
    public HashMap<Integer, Boolean> states = new HashMap<Integer, Boolean>();
    Context context;
    String pageID;
    private LayoutInflater mInflater;
    SaveData saveData;
    MyApplication getData;
    ProgressDialog pd;
    BuddySQL buddySQL;

    /**
     * The context must be an Activity, because it is cast to get the layout inflater, and any
     * other Context throws ClassCastException here. The progress dialog is built once and shared
     * by all four request methods, and because it is not cancelable the user cannot leave it while
     * a request is pending.
     */
    public InviteMemberJoinPageAdapter(Context context, String pageID, List<InviteMemberJoinPageActivity.InviteUserListModel> users) {
        super(context, 0, users);
        this.context = context;
        this.mInflater = ((Activity) context).getLayoutInflater();
        this.saveData = new SaveData(context);
        this.getData = (MyApplication) context.getApplicationContext();
        this.pageID = pageID;

        pd = new ProgressDialog(context);
        pd.setMessage(context.getString(R.string.loading));
        pd.setCancelable(false);

    }

    private static class ViewHolder {
        TextView mUserName;
        TextView mDescription;
        ImageView userIcon;
        TextView mInvite;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;
        // A recycled view with no tag has no holder to reuse, so it is inflated again just like a
        // missing view.
        if (convertView == null || convertView.getTag() == null) {

            holder = new ViewHolder();

            convertView = mInflater.inflate(R.layout.item_search_member_invite_to_page, null);

            holder.mUserName = (TextView) convertView.findViewById(R.id.userName);
            holder.userIcon = (ImageView) convertView.findViewById(R.id.userIcon);
            holder.mInvite = (TextView) convertView.findViewById(R.id.item_checkBox);
            holder.mDescription = (TextView) convertView.findViewById(R.id.description);
            // The description line starts hidden and is turned on only for external buddies who
            // are not members.
            holder.mDescription.setVisibility(View.GONE);


            // The icon is sized once at inflation, and recycled rows keep that size.
            LoadResImage.resizeImageView(holder.userIcon, getData.getAvatarSize(), getData.getAvatarSize());

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final InviteMemberJoinPageActivity.InviteUserListModel item = getItem(position);

        // A null user means the row is an external buddy, and the else branch reads
        // item.externalBuddy without a check, so each item must carry one of the two.
        if (item.user != null) {
            holder.mDescription.setVisibility(View.GONE);
            holder.mUserName.setText(item.user.displayName);
            // The avatar URL is the user's icon URL plus "/" and the avatar size, so a size of 120
            // loads ".../120"; the placeholder shows until it arrives.
            Glide.with(context).load(Host.getUserIconAbsoluteUrl(String.valueOf(item.user.userID)) + "/" + getData.getAvatarSize()).placeholder(R.mipmap.placeholder_user).centerCrop().crossFade().diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.userIcon);

            // Every branch sets text, text colour and background together, so a recycled row never
            // keeps the previous row's button state.
            if (item.user.isInvited) {
                holder.mInvite.setText(getContext().getString(R.string.u_invited));
                holder.mInvite.setTextColor(Color.parseColor("#FFFFFF"));
                holder.mInvite.setBackgroundResource(R.drawable.button_invite_cornerred);
            } else {
                holder.mInvite.setText(getContext().getString(R.string.u_invite));
                holder.mInvite.setTextColor(Color.parseColor("#E97A0F"));
                holder.mInvite.setBackgroundResource(R.drawable.button_invited_cornerred);
            }

            // The listener is replaced on each bind and reads isInvited when clicked, so after a
            // successful request and redraw the same button toggles the other way.
            holder.mInvite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.user.isInvited) {
                        cancelJoinInvitation(item.user, position);
                    } else {
                        inviteToJoinPage(item.user);
                    }
                }
            });

        } else {
            // Buddies without a UserID get the placeholder set directly, so a recycled row does
            // not keep another row's avatar.
            if (item.externalBuddy.UserID != null) {
                Glide.with(context).load(Host.getUserIconAbsoluteUrl(String.valueOf(item.externalBuddy.UserID))+"/"+getData.getAvatarSize()).placeholder(R.mipmap.placeholder_user).centerCrop().crossFade().diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.userIcon);
            } else {
                holder.userIcon.setImageResource(R.mipmap.placeholder_user);
            }

            if (item.externalBuddy.isMember) {

                holder.mDescription.setVisibility(View.GONE);
                holder.mUserName.setText(item.externalBuddy.usernickname);

                if (item.externalBuddy.isInvited) {
                    holder.mInvite.setText(getContext().getString(R.string.u_invited));
                    holder.mInvite.setTextColor(Color.parseColor("#FFFFFF"));
                    holder.mInvite.setBackgroundResource(R.drawable.button_invite_cornerred);
                } else {
                    holder.mInvite.setText(getContext().getString(R.string.u_invite));
                    holder.mInvite.setTextColor(Color.parseColor("#E97A0F"));
                    holder.mInvite.setBackgroundResource(R.drawable.button_invited_cornerred);
                }

                holder.mInvite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item.externalBuddy.isInvited) {
                            cancelJoinInvitation(item.externalBuddy, position);
                        } else {
                            inviteToJoinPage(item.externalBuddy);
                        }
                    }
                });
            }else{
                // Non-members show the description and their email instead of a nickname, with a
                // send button in the not-invited colours.
                holder.mDescription.setVisibility(View.VISIBLE);
                holder.mUserName.setText(item.externalBuddy.email);

                holder.mInvite.setText(getContext().getString(R.string.send));
                holder.mInvite.setTextColor(Color.parseColor("#E97A0F"));
                holder.mInvite.setBackgroundResource(R.drawable.button_invited_cornerred);

                // Email rows change no local state here; the subclass receives the position and
                // does the sending.
                holder.mInvite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onInviteUserByEmail(position);
                    }
                });

            }

        }


        return convertView;
    }



    /**
     * Shows the shared dialog only if it is not already up, then asks the server to invite the
     * buddy by UserID. On code 0 the buddy is marked invited and the list is redrawn; any other
     * code or a failure shows the connection-failure message, and the dialog is dismissed on every
     * path.
     */
    void inviteToJoinPage(final JExternalBuddies buddy) {
        if (!pd.isShowing())
            pd.show();
        Service.inviteToJoinPage(pageID, buddy.UserID, new DataHandler<Transporter>(Transporter.class) {
            @Override
            public void onSuccess(Transporter data) {
                switch (data.code) {
                    case 0:
                        buddy.isInvited = true;
                        notifyDataSetChanged();
                        break;
                    default:
                        getData.displayConnectionFail();
                        break;
                }
                pd.dismiss();
            }

            @Override
            public void onFailure(Throwable throwable) {
                pd.dismiss();
                getData.displayConnectionFail();
            }
        });
    }

    /**
     * Cancels the buddy's pending invitation. Code 0 clears isInvited and redraws. Code 1006 does
     * not touch the flag and passes the position captured at bind time to onRequestNotFound,
     * leaving the list change to the subclass. Other codes and failures show the
     * connection-failure message.
     */
    void cancelJoinInvitation(final JExternalBuddies buddy, final int position) {
        if (!pd.isShowing())
            pd.show();
        Service.cancelJoinInvitation(pageID, buddy.UserID, new DataHandler<Transporter>(Transporter.class) {
            @Override
            public void onSuccess(Transporter data) {
                switch (data.code) {
                    case 0:
                        buddy.isInvited = false;
                        notifyDataSetChanged();
                        break;
                    case 1006: //request not found
                        onRequestNotFound(position);
                        break;
                    default:
                        getData.displayConnectionFail();
                        break;
                }
                pd.dismiss();
            }

            @Override
            public void onFailure(Throwable throwable) {
                pd.dismiss();
                getData.displayConnectionFail();
            }
        });
    }

    /**
     * Same flow as the buddy invite, keyed by the registered user's userID and setting
     * JUser.isInvited.
     */
    void inviteToJoinPage(final JUser user) {
        if (!pd.isShowing())
            pd.show();
        Service.inviteToJoinPage(pageID, user.userID, new DataHandler<Transporter>(Transporter.class) {
            @Override
            public void onSuccess(Transporter data) {
                switch (data.code) {
                    case 0:
                        user.isInvited = true;
                        notifyDataSetChanged();
                        break;
                    default:
                        getData.displayConnectionFail();
                        break;
                }
                pd.dismiss();
            }

            @Override
            public void onFailure(Throwable throwable) {
                pd.dismiss();
                getData.displayConnectionFail();
            }
        });
    }

    /**
     * Same flow as the buddy cancel, keyed by userID, with code 1006 also handed to
     * onRequestNotFound.
     */
    void cancelJoinInvitation(final JUser user, final int position) {
        if (!pd.isShowing())
            pd.show();
        Service.cancelJoinInvitation(pageID, user.userID, new DataHandler<Transporter>(Transporter.class) {
            @Override
            public void onSuccess(Transporter data) {
                switch (data.code) {
                    case 0:
                        user.isInvited = false;
                        notifyDataSetChanged();
                        break;
                    case 1006: //request not found
                        onRequestNotFound(position);
                        break;
                    default:
                        getData.displayConnectionFail();
                        break;
                }
                pd.dismiss();
            }

            @Override
            public void onFailure(Throwable throwable) {
                pd.dismiss();
                getData.displayConnectionFail();
            }
        });
    }

    /**
     * Called when a cancel gets code 1006, with the position of the row that was clicked.
     */
    public abstract void onRequestNotFound(int position);

    /**
     * Called when the send button of a non-member email row is clicked.
     */
    public abstract void onInviteUserByEmail(int position);
}
