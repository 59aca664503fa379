/*
 * Lets the user name a page member level and tick which basic permissions it grants, then sends
 * that selection to the server, either as a new custom member type or as an edit of the one passed
 * in as JSON. onCreate reads the intent, adds a header row holding the name field, and starts
 * listAllPermissions. When that load succeeds it builds a CreateLevelAdapter, whose permissionId
 * list of ID strings is the selection state; row clicks and checkbox clicks both toggle it. The
 * done menu item checks the name and calls addCustomMemberType or editCustomMemberType, which send
 * that list and end by finishing the screen and broadcasting ACTION_LEVEL_UPDATE.
 */
package com.oblalor.speedgcn.view.page.manage.level;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.DataHandler;
import com.oblalor.speedgcn.model.DialogValidation;
import com.oblalor.speedgcn.model.MyActivity;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.json.JPageMemberBasicPermission;
import com.oblalor.speedgcn.model.json.JPageMemberBasicPermissionCover;
import com.oblalor.speedgcn.model.json.JPageMemberType;
import com.oblalor.speedgcn.model.json.Transporter;

import java.util.ArrayList;
import java.util.List;

public class CreateLevelActivity extends MyActivity {
    ListView mList;
    Context context;
    RelativeLayout loadingLayout;

    EditText mLevelName;

    ProgressDialog pd;
    Button mTryAgain;
    LinearLayout mTryAgainLayout;
    ProgressBar mProgressBar;
    CreateLevelAdapter adapter;
    /**
     * Filled from the server response and wrapped by the adapter; list positions are one higher
     * than indexes here because of the header row.
     */
    List<JPageMemberBasicPermission> permissions = new ArrayList<>();
    String pageID;
    String json;
    /**
     * True when the intent asks to edit an existing level; it selects the edit path for the
     * preloaded ticks, the toolbar title and the done action.
     */
    boolean isEdit;
    /**
     * Parsed from the "json" extra and read only on the edit path; Gson returns null for a null
     * string, so when the extra is absent this field is null.
     */
    JPageMemberType pageMemberType;

    /**
     * Both dialog fragments are created once in onCreate and reused, so the isAdded checks in
     * addCustomMemberType can stop the same fragment being shown twice.
     */
    DialogValidation.TopupPackageDialogFragment topupPackageDialog;
    DialogValidation.MaxCreateDialogFragment createLevelFull;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.Theme_Example_No_ActionBar);
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_create_level);

        loadingLayout = (RelativeLayout) findViewById(R.id.loadingLayout);
        mTryAgain = (Button) findViewById(R.id.tryAgain);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
        mTryAgainLayout = (LinearLayout) findViewById(R.id.tryAgainLayout);


        Intent intent = getIntent();
        pageID = intent.getStringExtra("EXTRA_PAGE_ID");
        json = intent.getStringExtra("json");
        isEdit = intent.getBooleanExtra("isEdit", false);
        pageMemberType = new Gson().fromJson(json, JPageMemberType.class);


        topupPackageDialog = new DialogValidation.TopupPackageDialogFragment();
        createLevelFull = new DialogValidation.MaxCreateDialogFragment();

        mList = (ListView) findViewById(R.id.list);

        pd = new ProgressDialog(this);
        pd.setMessage(getString(R.string.loading));

        // The header is inflated with no parent and added before the load callback calls
        // setAdapter, which older ListView versions require; it becomes list position 0.
        View header = getLayoutInflater().inflate(R.layout.item_level_create_header, null);
        mLevelName = (EditText) header.findViewById(R.id.levelName);
        mList.addHeaderView(header);
        loadAgain();


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView mActionBarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setActionBarTitle(null);

        // In edit mode the name field is prefilled with the existing level name.
        if (isEdit) {
            mLevelName.setText(pageMemberType.memberType);
            mActionBarTitle.setText(getString(R.string.edit_level));
        } else {
            mActionBarTitle.setText(getString(R.string.create_level));
        }


        // Retry hides the error row, shows the spinner again and repeats the same load.
        mTryAgain.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mTryAgainLayout.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.VISIBLE);
                loadAgain();
            }
        });

    }

    /**
     * Single entry point for the permission load, used by onCreate and by the retry button.
     */
    void loadAgain() {
        listAllPermissions();
    }

    void listAllPermissions() {
        Service.listAllPermissions(new DataHandler<JPageMemberBasicPermissionCover>(JPageMemberBasicPermissionCover.class) {

            @Override
            public void onSuccess(JPageMemberBasicPermissionCover data) {
                // Any non-zero code is handled like a transport failure, by showing the retry row.
                if (data.code == 0) {

                    // Appends to the same list the adapter wraps, so the click handler and the
                    // adapter see the same objects by index.
                    permissions.addAll(data.permissions);

                    adapter = new CreateLevelAdapter(CreateLevelActivity.this,
                            permissions);

                    // In edit mode the selection is seeded from the stored level: each entry at
                    // index i whose selected flag is true adds its permissionID string, so that
                    // row renders checked.
                    if (isEdit) {
                        for (int i = 0; i < data.permissions.size(); i++) {
                            if (pageMemberType.permissions.get(i).selected)
                                adapter.permissionId.add(pageMemberType.permissions.get(i).permissionID.toString());
                        }
                    }


                    mList.setAdapter(adapter);
                    // Tapping anywhere on a row toggles the same ID list as the checkbox: an ID
                    // that is present is removed, otherwise it is added, so these paths never add
                    // a duplicate. notifyDataSetChanged then redraws the checkboxes from the list.
                    mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                                int position, long id) {
                            // position 0 is the header view
                            try {
                                // Position 0 is the header, so get(-1) throws there and the empty
                                // catch makes a header tap do nothing; the first permission row is
                                // position 1 and maps to index 0.
                                if (adapter.permissionId.contains(permissions.get(position - 1).permissionID.toString())) {
                                    adapter.permissionId.remove(permissions.get(position - 1).permissionID.toString());
                                } else
                                    adapter.permissionId.add(permissions.get(position - 1).permissionID.toString());

                                adapter.notifyDataSetChanged();
                            } catch (Exception e) {
                            }

                        }
                    });
                    // The overlay stays over the list until this point, so the list becomes
                    // visible only once its adapter and click handler are in place.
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only item_menu_done gets its own case; every other item, including the toolbar's up
        // arrow, goes to the default branch.
        getMenuInflater().inflate(R.menu.recommend_page, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Both branches need a name that is not blank after trimming. For example, "  " fails and
        // shows the toast, while " Gold " passes and is sent untrimmed.
        switch (item.getItemId()) {
            case R.id.item_menu_done:
                if (isEdit) {
                    if (mLevelName.getText().toString().trim().length() != 0)
                        editCustomMemberType();
                    else
                        Toast.makeText(this, getString(R.string.pls_keyin_level_name), Toast.LENGTH_SHORT).show();
                } else {

                    if (mLevelName.getText().toString().trim().length() != 0)
                        addCustomMemberType();
                    else
                        Toast.makeText(this, getString(R.string.pls_keyin_level_name), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                // Any other item, such as home/up, hides the soft keyboard through the window
                // token before finishing, so the keyboard is not left open.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(((Activity) context).getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                finish();
                break;
        }
        // Returning true for every item marks it as consumed.
        return true;
    }

    void addCustomMemberType() {
        // Nothing is sent until the permission list has loaded, because the selection lives in the
        // adapter.
        if (adapter == null)
            return;
        // The isShowing check avoids showing the same progress dialog twice on repeated taps; both
        // callbacks dismiss it.
        if (!pd.isShowing())
            pd.show();

        System.out.println("adapter.permissionId = " + adapter.permissionId);
        // The name is sent as typed, untrimmed, together with the adapter's live ID list.
        Service.addCustomMemberType(pageID, mLevelName.getText().toString(), adapter.permissionId,
                new DataHandler<Transporter>(Transporter.class) {

                    @Override
                    public void onSuccess(Transporter data) {
                        switch (data.code) {
                            case 0:
                                // A code-0 reply that carries a message shows a one-button warning
                                // and keeps the screen open; only a code-0 reply with no message
                                // counts as a finished create.
                                if (data.message != null) {

                                    DialogValidation.showOneButtonDialog(CreateLevelActivity.this,
                                            R.string.warning_create_level);
                                } else {
                                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(((Activity) context).getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                                    // finish() only schedules the close, so the broadcast after it
                                    // still goes out; this one carries no extras.
                                    finish();

                                    Intent intent = new Intent();
                                    intent.setAction("ACTION_LEVEL_UPDATE");
                                    sendBroadcast(intent);
                                }
                                break;
                            // Codes 1001 and 1007 each show their own dialog fragment. The isAdded
                            // check avoids showing a fragment that is already attached, which
                            // would throw. Any other code goes to displayConnectionFail.
                            case 1001:
                                if (!createLevelFull.isAdded())
                                    createLevelFull.show(getSupportFragmentManager(), "maxPackageDialog");
                                break;
                            case 1007:
                                if (!topupPackageDialog.isAdded())
                                    topupPackageDialog.show(getSupportFragmentManager(), "topupPackageDialog");
                                break;
                            default:
                                getData.displayConnectionFail();
                                break;
                        }
                        // The progress dialog is dismissed on every code, including those that
                        // open a dialog or finish the screen.
                        pd.dismiss();
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        getData.displayConnectionFail();
                        pd.dismiss();
                    }
                });

    }

    /**
     * Follows the same flow as addCustomMemberType, but is keyed by the existing memberTypeID and
     * treats only code 0 as success.
     */
    void editCustomMemberType() {
        if (adapter == null)
            return;
        if (!pd.isShowing())
            pd.show();
        Service.editCustomMemberType(pageMemberType.memberTypeID.toString(),
                mLevelName.getText().toString(), adapter.permissionId,
                new DataHandler<Transporter>(Transporter.class) {

                    @Override
                    public void onSuccess(Transporter data) {
                        if (data.code == 0) {
                            // Brings the local copy in line with what was sent: each permission is
                            // marked selected exactly when its ID string is in the adapter list,
                            // and the name is replaced, so the broadcast JSON matches the saved
                            // level.
                            for (int i = 0; i < pageMemberType.permissions.size(); i++) {
                                if (adapter.permissionId.contains(pageMemberType.permissions.get(i).permissionID.toString()))
                                    pageMemberType.permissions.get(i).selected = true;
                                else
                                    pageMemberType.permissions.get(i).selected = false;
                            }
                            pageMemberType.memberType = mLevelName.getText().toString();
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(((Activity) context).getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            finish();
                            System.out.println("back json = " + new Gson().toJson(pageMemberType).toString());
                            Intent intent = new Intent();
                            // Unlike the create path, this broadcast carries the updated level as
                            // JSON under "json", the same key onCreate reads.
                            intent.putExtra("json", new Gson().toJson(pageMemberType).toString());
                            intent.setAction("ACTION_LEVEL_UPDATE");
                            sendBroadcast(intent);
                        } else
                            getData.displayConnectionFail();

                        pd.dismiss();
                    }


                    @Override
                    public void onFailure(Throwable throwable) {
                        getData.displayConnectionFail();
                        pd.dismiss();
                    }
                });

    }
}
