package com.oblalor.speedgcn.view.page.manage.level.newchat;

import android.content.Context;

import com.oblalor.speedgcn.model.chat.FriendHeaderInfo;
import com.oblalor.speedgcn.view.chat.adapter.CreateChatUserListAdapter;

import java.util.ArrayList;

/**
 * Friend picker list of the page's new-chat screen: friends grouped under their initial letter,
 * each row with avatar, name and a tick. It is the same list as the chat module's new-chat
 * picker, so it reuses that adapter; the screen decides in onSelect what a tap on a row's tick
 * does.
 */
public abstract class AdapterGroupChatList extends CreateChatUserListAdapter {

    public AdapterGroupChatList(Context context, ArrayList<FriendHeaderInfo> deptList) {
        super(context, deptList);
    }
}
