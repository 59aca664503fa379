/*
 * Lets the user move one page member to a different member level, or remove them from the page.
 * loadAgain fetches the page's member types, appends a "remove member" entry with ID -1, and marks
 * the entry matching the intent's memberTypeID as selected in the adapter's states map, which maps
 * a position to a boolean. After any row click exactly one position is true. Submit walks that map
 * and calls assignMembers or removeAssignedMember for the selected entry. Both calls broadcast
 * ACTION_REMOVE_LEVEL_USER on success and finish the screen.
 */
package com.oblalor.speedgcn.view.page.manage.level;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.DataHandler;
import com.oblalor.speedgcn.model.MyActivity;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.json.JMemberTypesCover;
import com.oblalor.speedgcn.model.json.JPageMemberType;
import com.oblalor.speedgcn.model.json.Transporter;

import java.util.ArrayList;
import java.util.List;

public class EditLevelActivity extends MyActivity implements View.OnClickListener {
    ListView mList;
    Context context;
    RelativeLayout loadingLayout;
    ProgressDialog pd;
    Button mTryAgain;
    LinearLayout mTryAgainLayout;
    ProgressBar mProgressBar;
    EditLevelUserAdapter adapter;
    /**
     * The member's current level from the intent; it defaults to 0 when the extra is missing, in
     * which case no entry may start selected.
     */
    Long memberTypeId;
    String pageID;
    String userId;

    /**
     * The same list the adapter shows, so an index here equals a list position; this list has no
     * header row.
     */
    List<JPageMemberType> dataList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.Theme_Example_No_ActionBar);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_level);
        setToolBarsName(R.string.edit_level);
        loadingLayout = (RelativeLayout) findViewById(R.id.loadingLayout);
        mTryAgain = (Button) findViewById(R.id.tryAgain);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
        mTryAgainLayout = (LinearLayout) findViewById(R.id.tryAgainLayout);
        mList = (ListView) findViewById(R.id.list);

        pd = new ProgressDialog(this);
        pd.setMessage(getString(R.string.loading));

        context = this;

        // Single selection: every known key is reset to false, then the tapped position is set
        // true. Taps can only arrive once the list has items, which happens after loadAgain sets
        // the adapter.
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                for (Integer key : adapter.states.keySet()) {
                    adapter.states.put(key, false);
                }
                adapter.states.put(position, true);
                adapter.notifyDataSetChanged();

            }
        });

        Intent intent = getIntent();
        memberTypeId = intent.getLongExtra("memberTypeID", 0);
        pageID = intent.getStringExtra("EXTRA_PAGE_ID");
        userId = intent.getStringExtra("userId");

        loadAgain();

        mTryAgain.setOnClickListener(this);
        findViewById(R.id.submit).setOnClickListener(this);

    }

    void loadAgain() {
        Service.listMyMemberType(pageID,
                new DataHandler<JMemberTypesCover>(JMemberTypesCover.class) {

                    @Override
                    public void onSuccess(JMemberTypesCover data) {
                        if (data.code == 0) {
                            // extra entry with id -1 stands for removing the member
                            JPageMemberType jPageMemberType = new JPageMemberType();
                            jPageMemberType.memberType=getString(R.string.remove_member);
                            jPageMemberType.memberTypeID=-1L;
                            data.memberTypes.add(jPageMemberType);
                            dataList = data.memberTypes;
                            adapter = new EditLevelUserAdapter(EditLevelActivity.this,
                                    dataList);
                            // Every index gets an explicit entry, so states.get(i) in onClick
                            // never returns null. The entry whose ID equals memberTypeId starts
                            // checked; Long.equals compares values, so 12L matches 12L even when
                            // they are separate objects.
                            for (int i = 0; i < dataList.size(); i++) {
                                System.out.println("sss = "+dataList.get(i).memberTypeID+" / "+memberTypeId);
                                if (dataList.get(i).memberTypeID.equals(
                                        memberTypeId)) {
                                    System.out.println("got true");
                                    adapter.states.put(i, true);

                                } else {
                                    adapter.states.put(i, false);
                                }
                            }

                            mList.setAdapter(adapter);
                            loadingLayout.setVisibility(View.GONE);
                        } else {
                            mTryAgainLayout.setVisibility(View.VISIBLE);
                            mProgressBar.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        mTryAgainLayout.setVisibility(View.VISIBLE);
                        mProgressBar.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Assigns one user, wrapped in a one-element list, to the chosen type. The parameter
     * memberTypeID is the chosen type as a string, while the field memberTypeId is the starting
     * one.
     */
    void assignMembers(String pageId, final String memberTypeID, String userId) {
        if (!pd.isShowing())
            pd.show();
        ArrayList<String> userIDList = new ArrayList<>();
        userIDList.add(userId);

        Service.assignMembers(pageId, memberTypeID,
                userIDList, new DataHandler<Transporter>(Transporter.class) {

                    @Override
                    public void onSuccess(Transporter data) {
                        if (data.code == 0) {
                            // Comparing the chosen ID string with the starting ID string shows
                            // whether the level changed. For example, starting at 12 and choosing
                            // "15" sends a broadcast with the userId extra and then one without
                            // it, while choosing "12" again sends only the one without.
                            if(!memberTypeID.equals(memberTypeId.toString())){
                                Intent intent = new Intent();
                                intent.putExtra("userId", EditLevelActivity.this.userId);
                                intent.setAction("ACTION_REMOVE_LEVEL_USER");
                                sendBroadcast(intent);

                                Intent intent2 = new Intent();
                                intent2.setAction("ACTION_REMOVE_LEVEL_USER");
                                sendBroadcast(intent2);
                            }else {
                                Intent intent = new Intent();

                                intent.setAction("ACTION_REMOVE_LEVEL_USER");
                                sendBroadcast(intent);
                            }

                            // The screen closes only on code 0; other codes and failures show a
                            // toast and leave the screen open.
                            finish();

                        } else {
                            Toast.makeText(context,
                                    getString(R.string.connect_fail),
                                    Toast.LENGTH_SHORT).show();
                        }
                        pd.dismiss();
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        pd.dismiss();
                        Toast.makeText(context,
                                getString(R.string.connect_fail),
                                Toast.LENGTH_SHORT).show();

                    }
                });
    }

    /**
     * Removes the user held in the userId field from the page, wrapped in a one-element list. On
     * code 0 it sends the same pair of broadcasts as a changed assignment, then closes.
     */
    void removeAssignedMember(String pageID, String userID) {
        if (!pd.isShowing())
            pd.show();
        ArrayList<String> userIdList = new ArrayList<>();
        userIdList.add(userId);
        Service.removeAssignedMember(pageID,
                userIdList, new DataHandler<Transporter>(Transporter.class) {

                    @Override
                    public void onSuccess(Transporter data) {
                        if (data.code == 0) {

                            Intent intent = new Intent();
                            intent.putExtra("userId", userId);
                            intent.setAction("ACTION_REMOVE_LEVEL_USER");
                            sendBroadcast(intent);

                            Intent intent2 = new Intent();
                            intent2.setAction("ACTION_REMOVE_LEVEL_USER");
                            sendBroadcast(intent2);
                            finish();
                        } else {
                            Toast.makeText(context,
                                    getString(R.string.connect_fail),
                                    Toast.LENGTH_SHORT).show();
                        }
                        pd.dismiss();
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        pd.dismiss();
                        Toast.makeText(context,
                                getString(R.string.connect_fail),
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Shared click handler for the retry and submit buttons, matched by view ID.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.tryAgain:
                mTryAgainLayout.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.VISIBLE);
                loadAgain();
                break;
            case R.id.submit:
                // Submit does nothing until the member types have loaded.
                if (adapter == null)
                    break;
                // Each position marked true triggers a request. After any row click only one is
                // true; if no entry matched at load and no row was tapped, nothing is sent.
                for (int i = 0; i < adapter.getCount(); i++) {
                    if (adapter.states.get(i)) {

                        // memberTypeID is a Long compared with the primitive -1L, so it is unboxed
                        // and compared by value, which is how the remove-member entry is
                        // recognised.
                        if (dataList.get(i).memberTypeID != -1L) {
                            System.out.println("edit to "+dataList.get(i).memberType);
                            assignMembers(pageID, dataList.get(i).memberTypeID.toString(), userId);

                        } else {
                            removeAssignedMember(pageID, userId);
                        }

                    }
                }
                break;
            default:
                break;
        }

    }
}
