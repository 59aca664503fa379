/*
 * Shows the signed-in user's contacts, which are cached in a local BuddySQL table keyed by owner
 * id (PREF_USER_ID) and refreshed from the server. loadAgain first fills the list from the local
 * table through loadData, then loadBuddyList fetches the server list. loadBuddyAsync writes that
 * list into the table off the main thread and calls loadData again to redisplay it. The adapter's
 * onExchange and onCancel callbacks send add and remove requests that update both the table and
 * arrayList. Each request starts the application's API countdown timer and stops it in both reply
 * handlers.
 */
package com.oblalor.speedgcn.view.profile;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.DataHandler;
import com.oblalor.speedgcn.model.DialogValidation;
import com.oblalor.speedgcn.model.InternetChecking;
import com.oblalor.speedgcn.model.MyAction;
import com.oblalor.speedgcn.model.MyActivity;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.db.BuddySQL;
import com.oblalor.speedgcn.model.json.JUser;
import com.oblalor.speedgcn.model.json.JUserCover;
import com.oblalor.speedgcn.view.profile.Adapter.MyContactListAdapter;

import java.util.ArrayList;
import java.util.List;

public class MyContactListActivity extends MyActivity {
    /**
     * This is the list handed to the adapter, so every change to it is followed by
     * notifyDataSetChanged. Rows are BuddySQL records read back from the local table.
     */
    ArrayList<BuddySQL> arrayList = new ArrayList<BuddySQL>();
    @Bind(R.id.listview)
    ListView listview;
    MyContactListAdapter adapter;
    @Bind(R.id.tryAgain)
    Button mTryAgain;
    String currentKeyword;
    @Bind(R.id.progressBar1)
    ProgressBar mProgressBar;
    @Bind(R.id.loadingLayout)
    RelativeLayout loadingLayout;
    @Bind(R.id.tryAgainLayout)
    LinearLayout mTryAgainLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.Theme_Example_No_ActionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_contactlist);
        ButterKnife.bind(this);
        setToolBarsName(R.string.my_contact_list);
        users.clear();

        // The loading overlay appears only when the owner has no cached contacts. With a cache,
        // the stored list shows straight away while the server refresh runs.
        loadingLayout.setVisibility(View.GONE);
        List<BuddySQL> list = BuddySQL.getAllByOwnerId(SaveData.getStringData("PREF_USER_ID"));
        if (list.size() == 0) {
            loadingLayout.setVisibility(View.VISIBLE);
        }
        loadAgain();
    }
    /**
     * Runs on creation and from the try-again button. It clears the list, refills it from the
     * local table, and then requests the server list.
     */
    @OnClick(R.id.tryAgain)
    public void loadAgain() {
        arrayList.clear();
        loadData();
        loadBuddyList();
    }
    private void loadData() {
        // The adapter and item-click listener are created only once. Later calls, such as the one
        // after loadBuddyAsync finishes, only refresh and reload from the table.
        if (adapter == null) {
            adapter = new MyContactListAdapter(this, arrayList) {
                @Override
                public void onExchange(int po) {
                    contactAdd(po);
                }

                @Override
                public void onCancel(int po) {
                    contactRemove(po);
                }
            };
            listview.setAdapter(adapter);
            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String userId = arrayList.get(position).userID;
                    String displayName = arrayList.get(position).userName;
                    if (userId.equals(saveData.getStringData("PREF_USER_ID"))) {
                        Intent intent = new Intent(MyContactListActivity.this, ProfileSelfInfoActivity.class);
                        intent.putExtra("userId", userId);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(MyContactListActivity.this, UserNameCardActivity.class);
                        intent.putExtra("userId", userId);
                        intent.putExtra("userName", displayName);
                        startActivity(intent);
                    }

                }
            });
        }
        adapter.notifyDataSetChanged();
        loadBuddyFromLocal();
    }

    /**
     * Rebuilds arrayList from the owner's rows, re-reading each one by userID through getUserById,
     * so each entry is the record that lookup returns.
     */
    private void loadBuddyFromLocal() {
        arrayList.clear();
        List<BuddySQL> list = BuddySQL.getAllByOwnerId(SaveData.getStringData("PREF_USER_ID"));
        for (int i = 0; i < list.size(); i++) {
            buddySQL = BuddySQL.getUserById(String.valueOf(list.get(i).userID), SaveData.getStringData("PREF_USER_ID"));
            arrayList.add(buddySQL);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Searches arrayList by userID one row at a time, skipping null entries, and returns -1 when
     * the contact is no longer listed. Replies use it instead of the original position because
     * loadAgain can rebuild the list while a request is in flight.
     */
    private int indexOfUser(String userId) {
        for (int i = 0; i < arrayList.size(); i++) {
            if (arrayList.get(i) != null && userId.equals(arrayList.get(i).userID)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Adds the contact at row po. On success it inserts or updates the local record, puts the
     * fresh record back at that contact's current row and broadcasts ACTION_REFRESH_USER_LIST with this
     * class's simple name as the sender.
     */
    void contactAdd(final int po) {

        // When offline, no request is sent. The dialog's confirm action opens the full settings
        // screen above API 13, or wireless settings on older versions.
        if (!InternetChecking.isNetworkAvailable(this)) {
            DialogValidation.noInternetDialog(this, new MyAction() {
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    if (Build.VERSION.SDK_INT > 13) {
                        startActivity(new Intent(Settings.ACTION_SETTINGS));
                    } else {
                        startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                    }
                }
            });
        } else {
            // The timer starts before the loading dialog and the request. Its action shows the
            // unable-to-connect dialog and dismisses loading, and each reply handler calls
            // stopAPICountDownTimer before dismissing loading itself.
            getData.startAPICountDownTimer(new MyAction() {
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    DialogValidation.showOneButtonDialog(MyContactListActivity.this, R.string.unable_to_connect);
                    DialogValidation.loadingDismiss();
                }
            });
            DialogValidation.loadingShow(MyContactListActivity.this);
            // The contact's id is captured at call time and the reply writes to that contact's current row.
            final String targetId = arrayList.get(po).userID;
            Service.contactAdd(arrayList.get(po).userID.toString(), new DataHandler<JUserCover>(JUserCover.class) {
                @Override
                public void onSuccess(JUserCover data) {
                    // Code 0 means success. The returned user is upserted into the owner's table
                    // and read back, so the row shows the stored record. If the contact has left
                    // arrayList meanwhile, only the table and the broadcast are updated.
                    if (data.code == 0) {
                        BuddySQL buddySQL = BuddySQL.getUserById(data.juser.userID, saveData.getStringData("PREF_USER_ID"));
                        if (buddySQL != null) {
                            BuddySQL.update(buddySQL, data.juser);
                        } else {
                            BuddySQL.insert(MyContactListActivity.this, data.juser);
                        }
                        buddySQL = BuddySQL.getUserById(data.juser.userID, saveData.getStringData("PREF_USER_ID"));
                        int index = indexOfUser(targetId);
                        if (index >= 0) {
                            arrayList.set(index, buddySQL);
                        }
                        adapter.notifyDataSetChanged();

                        Intent intent = new Intent();
                        intent.setAction("ACTION_REFRESH_USER_LIST");
                        intent.putExtra("className", MyContactListActivity.this.getClass().getSimpleName());
                        sendBroadcast(intent);
                    } else {

                        // A non-zero code is reported with the same unable-to-connect dialog as a
                        // transport failure.
                        DialogValidation.showOneButtonDialog(MyContactListActivity.this, R.string.unable_to_connect);

                    }
                    getData.stopAPICountDownTimer();
                    DialogValidation.loadingDismiss();
                }
                @Override
                public void onFailure(Throwable throwable) {
                    System.out.println("data error= " + throwable);
                    getData.stopAPICountDownTimer();

                    DialogValidation.showOneButtonDialog(MyContactListActivity.this, R.string.unable_to_connect);

                    DialogValidation.loadingDismiss();
                }
            });
        }
    }

    /**
     * Removes the contact at row po by id. On code 0 it deletes the owner's local row if one
     * exists, drops the contact from arrayList by the id captured at call time so a reload cannot
     * cause the wrong row to go, and broadcasts ACTION_REFRESH_USER_LIST naming this class.
     * Offline, timer and error handling match contactAdd.
     */
    void contactRemove(final int po) {

        if (!InternetChecking.isNetworkAvailable(this)) {
            DialogValidation.noInternetDialog(this, new MyAction() {
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    if (Build.VERSION.SDK_INT > 13) {
                        startActivity(new Intent(Settings.ACTION_SETTINGS));
                    } else {
                        startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                    }
                }
            });
        } else {
            getData.startAPICountDownTimer(new MyAction() {
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    DialogValidation.showOneButtonDialog(MyContactListActivity.this, R.string.unable_to_connect);
                    DialogValidation.loadingDismiss();
                }
            });
            DialogValidation.loadingShow(MyContactListActivity.this);
            final String targetId = arrayList.get(po).userID;
            Service.contactRemove(arrayList.get(po).userID.toString(), new DataHandler<JUserCover>(JUserCover.class) {
                @Override
                public void onSuccess(JUserCover data) {
                    if (data.code == 0) {
                        BuddySQL buddySQL = BuddySQL.getUserById(data.juser.userID, saveData.getStringData("PREF_USER_ID"));
                        if (buddySQL != null) {
                            BuddySQL.deleteUser(data.juser.userID,saveData.getStringData("PREF_USER_ID"));
                        }
                        int index = indexOfUser(targetId);
                        if (index >= 0) {
                            arrayList.remove(index);
                        }
                        adapter.notifyDataSetChanged();

                        Intent intent = new Intent();
                        intent.setAction("ACTION_REFRESH_USER_LIST");
                        intent.putExtra("className", MyContactListActivity.this.getClass().getSimpleName());
                        sendBroadcast(intent);

                    } else {

                        DialogValidation.showOneButtonDialog(MyContactListActivity.this, R.string.unable_to_connect);
                    }
                    getData.stopAPICountDownTimer();
                    DialogValidation.loadingDismiss();
                }
                @Override
                public void onFailure(Throwable throwable) {
                    System.out.println("data error= " + throwable);
                    getData.stopAPICountDownTimer();
                    DialogValidation.showOneButtonDialog(MyContactListActivity.this, R.string.unable_to_connect);

                    DialogValidation.loadingDismiss();
                }
            });
        }
    }

//load contact list from server
    private void loadBuddyList() {
        // As in onCreate, the spinner is shown only when nothing is cached. The try-again panel is
        // hidden so that a retry starts from the spinner.
        List<BuddySQL> list = BuddySQL.getAllByOwnerId(SaveData.getStringData("PREF_USER_ID"));
        if (list.size() == 0) {
            loadingLayout.setVisibility(View.VISIBLE);
            mTryAgainLayout.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);
        }
        System.out.println("prinln keyword is = " + currentKeyword);

        // If the timer action runs, the try-again panel replaces the spinner, and loadingLayout
        // keeps its current visibility.
        getData.startAPICountDownTimer(new MyAction() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                mTryAgainLayout.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
            }
        });
        Service.contactList(new DataHandler<JUserCover>(JUserCover.class) {
            @Override
            public void onSuccess(JUserCover data) {
                getData.stopAPICountDownTimer();
                if (data.code == 0) {
                    // A non-empty list is saved in the background and then redisplayed by
                    // loadBuddyAsync. An empty list means the owner has no contacts, so every
                    // local row for the owner is deleted and the list is cleared at once.
                    if (data.results.size() != 0) {
                        new loadBuddyAsync().execute(data.results);
                    } else {
                        BuddySQL.deleteAllByOwnerId(SaveData.getStringData("PREF_USER_ID"));
                        arrayList.clear();
                        adapter.notifyDataSetChanged();
                    }

                    // The overlay is hidden only after a code-0 reply. A non-zero code or a
                    // failure keeps it visible, showing the try-again panel instead of the
                    // spinner.
                    loadingLayout.setVisibility(View.GONE);
                } else {
                    mTryAgainLayout.setVisibility(View.VISIBLE);
                    mProgressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                getData.stopAPICountDownTimer();
                mTryAgainLayout.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
            }
        });
    }
    /**
     * Saves the server contact list passed as params[0] into the owner's table off the main
     * thread, then reloads the screen from the table in onPostExecute. The result is always null
     * and is not used.
     */
    public class loadBuddyAsync extends AsyncTask<List<JUser>, List<JUser>, List<JUser>> {
        @Override
        protected void onPostExecute(List<JUser> result) {
            super.onPostExecute(result);
            loadData();
        }
        @Override
        protected List<JUser> doInBackground(List<JUser>... params) {
            // An existing row for this owner and user id is updated; otherwise a new one is
            // inserted.
            for (JUser user : params[0]) {
                System.out.println("user == " + user);
                BuddySQL buddySQL = BuddySQL.getUserById(user.userID.toString(), SaveData.getStringData("PREF_USER_ID"));
                if (buddySQL != null) {
                    BuddySQL.update(buddySQL, user);
                } else {
                    BuddySQL.insert(MyContactListActivity.this, user);
                }
            }
            // delete local friends that the server no longer returns
            ArrayList<String> checkIdList = new ArrayList<>();
            List<BuddySQL> buddyList = BuddySQL.getAllByOwnerId(SaveData.getStringData("PREF_USER_ID"));
            System.out.println("buddyList = " + buddyList.size());
            // Only rows flagged isFriend == 1 are candidates for deletion, so other cached users
            // are kept.
            for (BuddySQL db : buddyList) {
                if (db.isFriend == 1) {
                    checkIdList.add(db.userID);
                }
            }
            try {
                // Ids the server returned are removed from the candidates, and at the last index
                // the leftovers are deleted. Example: cached friends A, B and C with a server list
                // of A and C leave B, which is deleted. An empty server list would skip the
                // deletion, which is why loadBuddyList handles that case itself.
                for (int i = 0; i < params[0].size(); i++) {
                    String sameDriverId = params[0].get(i).userID.toString();
                    if (checkIdList.contains(sameDriverId)) {
                        checkIdList.remove(sameDriverId);
                    }
                    // A failure while deleting is printed and does not stop the loop.
                    try {
                        if (i == params[0].size() - 1) {
                            for (int j = 0; j < checkIdList.size(); j++) {
                                BuddySQL.deleteUser(checkIdList.get(j), SaveData.getStringData("PREF_USER_ID"));
                            }
                        }
                    } catch (Exception e) {
                        System.out.println("Check Error = " + e);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up button behaves like the back button.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
