/*
 * Shows the signed-in owner's group chat history as a tickable list inside the forward-chat
 * screen, so the user can pick group rooms to forward to. onCreateView reads forwarding extras
 * from the host activity's intent and binds the views, then init loads history rows for the saved
 * user id and wraps each one in an unticked GroupModel. Ticking a row appends a ForwardModel to
 * the static ForwardChatActivity.forwardList, and unticking removes that room from it. After
 * either change the list redraws and an ACTION_FORWARD_ARRAY_UPDATE broadcast goes out, and the
 * adapter's onSelect and the ListView item click run this same toggle.
 */
package com.oblalor.speedgcn.view.chat;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.MyAction;
import com.oblalor.speedgcn.model.MyFragment;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.chat.ForwardModel;
import com.oblalor.speedgcn.model.db.HistorySQL;
import com.oblalor.speedgcn.view.chat.adapter.AdapterForwardHistoryList;

import java.util.ArrayList;
import java.util.List;

public class FragmentForwardHistoryList extends MyFragment{
    TextView chatNowBtn;
    LinearLayout noChatLayout;
    ListView listview;
    List<GroupModel> groupList = new ArrayList<>();
    GroupModel groupModel;
    AdapterForwardHistoryList adapter;
    AlertDialog.Builder builder;
    ForwardModel forwardModel;

    /**
     * Filled from the host intent only when action is "forwardChat". The last five are read only
     * when type is "broadcast", and otherwise stay null.
     */
    String action,filePath,type,msg,duration,pageID,images,totalBroadcastImages,feedId,isClicked;

    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_history, container, false);

        action= getActivity().getIntent().getStringExtra("action");
        if(action!=null && action.equals("forwardChat")) {

            type = getActivity().getIntent().getStringExtra("type");
            msg = getActivity().getIntent().getStringExtra("msg");
            filePath = getActivity().getIntent().getStringExtra("filePath");
            duration = getActivity().getIntent().getStringExtra("duration");

            // The "type" extra is dereferenced directly, so a forwardChat intent must carry it.
            if(type.equals("broadcast")){
                pageID= getActivity().getIntent().getStringExtra("EXTRA_PAGE_ID");
                images= getActivity().getIntent().getStringExtra("images");
                totalBroadcastImages= getActivity().getIntent().getStringExtra("totalBroadcastImages");
                feedId= getActivity().getIntent().getStringExtra("feedId");
                isClicked= getActivity().getIntent().getStringExtra("isClicked");
            }
        }

        listview=(ListView)v.findViewById(R.id.listview);
        noChatLayout=(LinearLayout)v.findViewById(R.id.no_chat_layout);
        chatNowBtn=(TextView)v.findViewById(R.id.chatnow_btn);

        // The empty-state layout starts hidden, and nothing in this class makes it visible again.
        noChatLayout.setVisibility(View.GONE);

        init();
        return v;
    }

    private void init() {
        // Clearing first means a repeated call to init rebuilds the rows instead of appending
        // duplicates.
        groupList.clear();
        List<HistorySQL> list = HistorySQL.getAllGroupByOwnerId(SaveData.getStringData("PREF_USER_ID"));
        for(int i=0;i<list.size();i++){
            // History rows with a null roomType are dropped, so list positions index groupList
            // only, not the raw query result.
            if(list.get(i).roomType!=null) {
                groupModel = new GroupModel();
                groupModel.history = list.get(i);
                groupModel.isTick = false;
                groupList.add(groupModel);
                // The shared field is reset once the list holds the reference, so the next row
                // gets a fresh object.
                groupModel=null;
            }
        }
        adapter=new AdapterForwardHistoryList(getActivity(),groupList) {
            @Override
            public void onSelect(int pos) {
                // Toggle selection and keep the shared forward list in sync
                if(groupList.get(pos).isTick){
                    groupList.get(pos).isTick=false;
                    // The loop walks backwards so each remove leaves unvisited indices unchanged,
                    // and it drops every entry for this room. For example, [A, B, A] with A
                    // unticked removes index 2, then index 0, leaving [B]. Entries with a null
                    // roomId are skipped.
                    for(int i=ForwardChatActivity.forwardList.size()-1;i>=0;i--) {
                        if(ForwardChatActivity.forwardList.get(i).roomId!=null && ForwardChatActivity.forwardList.get(i).roomId.equals(groupList.get(pos).history.roomId)) {
                            ForwardChatActivity.forwardList.remove(i);
                        }
                    }
                }else{
                    // Nothing here checks whether forwardList already holds this room. The isTick
                    // flag is what keeps one entry per ticked row.
                    groupList.get(pos).isTick = true;
                    forwardModel = new ForwardModel();
                    forwardModel.roomId = groupList.get(pos).history.roomId;
                    forwardModel.roomType = "group";
                    ForwardChatActivity.forwardList.add(forwardModel);
                    forwardModel = null;
                }
                // Redraws the rows so the new tick state shows.
                adapter.notifyDataSetChanged();

                // The broadcast carries no extras, so receivers have to read the static
                // forwardList to see the change.
                Intent intent=new Intent();
                intent.setAction("ACTION_FORWARD_ARRAY_UPDATE");
                getActivity().sendBroadcast(intent);
            }
        };
        listview.setAdapter(adapter);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                // This mirrors onSelect line for line, so a change to the toggle rules must be
                // made in both places.
                if(groupList.get(pos).isTick){
                    groupList.get(pos).isTick=false;
                    for(int i=ForwardChatActivity.forwardList.size()-1;i>=0;i--) {
                        if(ForwardChatActivity.forwardList.get(i).roomId!=null && ForwardChatActivity.forwardList.get(i).roomId.equals(groupList.get(pos).history.roomId)) {
                            ForwardChatActivity.forwardList.remove(i);
                        }
                    }
                }else{
                    groupList.get(pos).isTick = true;
                    forwardModel = new ForwardModel();
                    forwardModel.roomId = groupList.get(pos).history.roomId;
                    forwardModel.roomType = "group";
                    ForwardChatActivity.forwardList.add(forwardModel);
                    forwardModel = null;
                }
                adapter.notifyDataSetChanged();

                Intent intent=new Intent();
                intent.setAction("ACTION_FORWARD_ARRAY_UPDATE");
                getActivity().sendBroadcast(intent);
            }
        });

        chatNowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), CreateChatUserListActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Pairs a history row with its tick flag. The flag lives only here, so a rerun of init resets
     * every tick to false, while entries already in ForwardChatActivity.forwardList stay.
     */
    public class GroupModel{
        public HistorySQL history;
        public boolean isTick;
    }

    /**
     * Builds, but does not show, a non-cancelable confirmation dialog. Confirm calls
     * action.onSuccess, and Cancel only closes the dialog. The builder is kept and reused, so each
     * call overwrites the message and listeners set last time.
     */
    private AlertDialog forwardMsgDialog(final MyAction action) {
        if (builder == null) {
            builder = new AlertDialog.Builder(getActivity());
        }
        builder.setMessage(getString(R.string.confirm_forward_msg_dialog))
                .setCancelable(false)
                .setPositiveButton(R.string.confirm,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                action.onSuccess();
                            }
                        })
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
        return builder.create();
    }
}
