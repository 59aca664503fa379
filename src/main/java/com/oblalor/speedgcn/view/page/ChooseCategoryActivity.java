/*
 * Screen where the user picks one main category before going on to sub-category selection.
 * onCreate fills the list from the local category table and, when rows exist, preselects the first
 * one, then calls canCreatePage. Only a server code of 0 there leads to listPageMainCategories,
 * which syncs the local table with the server list and rebuilds the rows while keeping the current
 * choice where it still exists. mainCategoryId and mainCategoryName hold the single chosen row,
 * and the next menu item passes them on. A broadcast receiver closes the screen when a later step
 * reports that a page was created, a group was created or a sub-category was chosen.
 */
package com.oblalor.speedgcn.view.page;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.DataHandler;
import com.oblalor.speedgcn.model.DialogValidation;
import com.oblalor.speedgcn.model.MyAction;
import com.oblalor.speedgcn.model.MyActivity;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.db.MyPagesSQL;
import com.oblalor.speedgcn.model.db.PagesCategorySQL;
import com.oblalor.speedgcn.model.json.JMainCategories;
import com.oblalor.speedgcn.model.json.JMainCategoriesCover;
import com.oblalor.speedgcn.model.json.Transporter;
import com.oblalor.speedgcn.view.CustomBrowserActivity;
import com.oblalor.speedgcn.view.model.ChoosePagesCategoryModel;
import com.oblalor.speedgcn.view.page.adapter.ChoosePagesCategoryAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ChooseCategoryActivity extends MyActivity {
    ChoosePagesCategoryAdapter adapter;
    ListView mListView;
    /**
     * Backing list handed to the adapter at construction; it is cleared and refilled in place so
     * the adapter keeps seeing the same list object.
     */
    List<ChoosePagesCategoryModel> arrayList;
    RelativeLayout loadingLayout;
    /**
     * Scratch reference used while building each row; set back to null after the row is added.
     */
    ChoosePagesCategoryModel model;
    Button mTryAgain;
    LinearLayout mTryAgainLayout;
    ProgressBar mProgressBar;

    /**
     * Id of the chosen row, or null when nothing is chosen; the next menu item only moves on when
     * this is non-null.
     */
    String mainCategoryId;
    /**
     * Name of the chosen category, taken from the CN, TW or EN column depending on the current
     * locale.
     */
    String mainCategoryName;
    /**
     * Both read from the launching intent, false when absent, and forwarded unchanged to
     * ChooseSubCategoryActivity.
     */
    boolean isPagesEdit,isCreateGroup;

    /**
     * Set after the first successful registration so later onResume calls do not register the
     * receiver again.
     */
    private boolean receiverRegistered;
    /**
     * Each of the three handled actions finishes this screen, so it leaves the back stack once a
     * later step completes; any other action is ignored.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "ACTION_PAGES_CREATE_SUCCESS":
                    finish();
                    break;
                case "ACTION_PAGE_GROUP_CREATE_SUCCESS":
                    finish();
                    break;
                case "ACTION_SUB_CATEGORY_CHOOSED":
                    finish();
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.out.println("ONDESTROY");
        // unregisterReceiver throws IllegalArgumentException when the receiver was never
        // registered, for example if registration in onResume failed, so the call is wrapped and
        // the error dropped.
        try {
            if (broadcastReceiver != null) {
                unregisterReceiver(broadcastReceiver);
            }
        } catch (Exception e){

        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // We filter the message that we would like to handle in broadcast
        IntentFilter filter = new IntentFilter();
        // The same three action strings that onReceive switches on.
        filter.addAction("ACTION_PAGES_CREATE_SUCCESS");
        filter.addAction("ACTION_PAGE_GROUP_CREATE_SUCCESS");
        filter.addAction("ACTION_SUB_CATEGORY_CHOOSED");

        try {
            // Registration happens in onResume, which can run many times, so the flag limits it to
            // a single registration.
            if (broadcastReceiver != null && !receiverRegistered) {
                // Register the broadcast with the task and the filter
                registerReceiver(broadcastReceiver, filter);
                receiverRegistered = true;
            }
        } catch (Exception ignored) {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so the inflated views pick
        // it up.
        setTheme(R.style.Theme_Example_No_ActionBar);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_pages_category);

        arrayList = new ArrayList<>();
        mainCategoryId = null;
        mainCategoryName = null;
        isPagesEdit = getIntent().getBooleanExtra("isPagesEdit", false);
        isCreateGroup = getIntent().getBooleanExtra("isCreateGroup", false);

        //need to be after setcontentview
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView mActionBarTitle = toolbar.findViewById(R.id.toolbar_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.setActionBarTitle(null);
        //set title here after setcontentview because of ActionBarTitle
        if(isCreateGroup==false) {
            mActionBarTitle.setText(getString(R.string.choose_category));
        } else {
            mActionBarTitle.setText(getString(R.string.choose_group_category));
        }

        mListView = (ListView) findViewById(R.id.listview);
        mTryAgain = (Button) findViewById(R.id.tryAgain);
        mTryAgainLayout = (LinearLayout) findViewById(R.id.tryAgainLayout);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
        loadingLayout = (RelativeLayout) findViewById(R.id.loadingLayout);

        // Tapping a chosen row clears the choice; tapping any other row makes it the only chosen
        // one. Example: rows A (chosen), B, C; tapping B sets A false and B true and takes B's id
        // and name; tapping B again leaves no row chosen and sets both fields to null.
        adapter = new ChoosePagesCategoryAdapter(this, arrayList) {
            @Override
            public void onCategoryChoose(int position) {
                if (arrayList.get(position).isChoose) { //choose->no choose
                    arrayList.get(position).isChoose = false;
                    mainCategoryId = null;
                    mainCategoryName = null;
                } else { //choose only this one
                    for (int i = 0; i < arrayList.size(); i++) {
                        arrayList.get(i).isChoose = false;
                    }
                    arrayList.get(position).isChoose = true;
                    mainCategoryId = arrayList.get(position).pagesCategory.mainCategoryId;
                    // Locale.equals needs an exact match, so only zh_CN picks the CN name and only
                    // zh_TW the TW name; every other locale, plain zh included, uses the EN name.
                    Locale current = getResources().getConfiguration().locale;
                    if(current.equals(Locale.SIMPLIFIED_CHINESE)){
                        mainCategoryName = arrayList.get(position).pagesCategory.mainCategoryCN;
                    } else if(current.equals(Locale.TRADITIONAL_CHINESE)) {
                        mainCategoryName = arrayList.get(position).pagesCategory.mainCategoryTW;
                    } else {
                        mainCategoryName = arrayList.get(position).pagesCategory.mainCategoryEN;
                    }
                }
                // Redraws the rows so the changed chosen flags show.
                adapter.notifyDataSetChanged();
            }
        };
        mListView.setAdapter(adapter);

        // Cached categories are shown at once, before any network call returns.
        List<PagesCategorySQL> categoryArray = PagesCategorySQL.getAllMainCategory();

        if (categoryArray.size() != 0) {
            for (PagesCategorySQL category : categoryArray) {
                                    /* Insert data */
                model = new ChoosePagesCategoryModel();
                model.pagesCategory = category;
                model.isChoose = false;
                // Ids "2" to "6" map to a background image; any other id gets 0 as its resource
                // id.
                switch (model.pagesCategory.mainCategoryId) {
                    case "2":
                        model.resId = R.mipmap.bg_main_category_local;
                        break;
                    case "3":
                        model.resId = R.mipmap.bg_main_category_organization;
                        break;
                    case "4":
                        model.resId = R.mipmap.bg_main_category_brand;
                        break;
                    case "5":
                        model.resId = R.mipmap.bg_main_category_entertainment;
                        break;
                    case "6":
                        model.resId = R.mipmap.bg_main_category_people;
                        break;
                    default: model.resId = 0;
                }

                arrayList.add(model);
                model = null;
            }
            // The first row is preselected so the next menu item works without a tap.
            arrayList.get(0).isChoose = true;
            mainCategoryId = arrayList.get(0).pagesCategory.mainCategoryId;
            Locale current = getResources().getConfiguration().locale;
            if(current.equals(Locale.SIMPLIFIED_CHINESE)){
                mainCategoryName =  arrayList.get(0).pagesCategory.mainCategoryCN ;
            } else if(current.equals(Locale.TRADITIONAL_CHINESE)) {
                mainCategoryName =  arrayList.get(0).pagesCategory.mainCategoryTW;
            } else {
                mainCategoryName =  arrayList.get(0).pagesCategory.mainCategoryEN;
            }
            adapter.notifyDataSetChanged();
            loadingLayout.setVisibility(View.GONE);
        } else {
            // With an empty local table the loading layout stays visible until the server list
            // fills it.
            loadingLayout.setVisibility(View.VISIBLE);
        }

        // Try again hides its layout, shows the progress bar and restarts from the permission
        // check, not from the category request.
        mTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTryAgainLayout.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.VISIBLE);
                canCreatePage();
            }
        });

        // The permission check runs on every start, even when cached rows are already shown.
        canCreatePage();
    }

    /**
     * Fetches main categories for the current language, writes them into the local table, then
     * rebuilds the list from that table.
     */
    void listPageMainCategories() {
        // The action given to the timer shows the try-again layout and hides the progress bar;
        // both response handlers below end with stopAPICountDownTimer.
        getData.startAPICountDownTimer(new MyAction() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                mTryAgainLayout.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
            }
        });
        Service.listPageMainCategories(getData.getLanguageByCurrentLocale(), new DataHandler<JMainCategoriesCover>(JMainCategoriesCover.class) {
            @Override
            public void onSuccess(JMainCategoriesCover data) {
                // Only code 0 updates data; any other code shows the try-again layout and leaves
                // the list as it was.
                if (data.code == 0) {
                    /* Check main category list */
                    for (JMainCategories category : data.mainCategories) {

                        // Upsert by id: a server category already stored locally is updated,
                        // otherwise it is inserted.
                        pagesCategorySQL = PagesCategorySQL.getDataByMainCategoryId(category.mainCategoryID);

                        /* Update main category */
                        if (pagesCategorySQL != null) {
                            PagesCategorySQL.updateMainCategory(ChooseCategoryActivity.this, pagesCategorySQL, category);
                        }
                        /* Insert main category */
                        else {
                            PagesCategorySQL.insertMainCategory(ChooseCategoryActivity.this, category);
                        }
                    }

                            /* Remove un_exist category id in local DB */
                    ArrayList<String> localID = new ArrayList<>();
                    // Local ids are read again after the upsert, so they include everything just
                    // inserted.
                    List<PagesCategorySQL> pagesLikeList = PagesCategorySQL.getAllMainCategory();

                    for (PagesCategorySQL db : pagesLikeList) {
                        localID.add(db.mainCategoryId);
                    }
                    try {
                        //get id from local db store in array not in server
                        for (int i = 0; i < data.mainCategories.size(); i++) {
                            // Server ids are compared as strings. For example, local
                            // ["2","3","4","7"] and server 2, 3, 4 leave ["7"]; any leftover id
                            // makes the main categories be rebuilt from the server list.
                            String serverUserID = data.mainCategories.get(i).mainCategoryID.toString();
                                        /*if exist remove it, then rest array is not in server*/
                            if (localID.contains(serverUserID)) {
                                localID.remove(serverUserID);
                            }
                            try {
                                // The check runs on the last pass, once every server id has been
                                // taken out of localID; a leftover local id clears the whole table
                                // and reinserts the server list, so stale rows go.
                                if (i == data.mainCategories.size() - 1) {
                                    if (!localID.isEmpty()) {
                                        PagesCategorySQL.deleteAllMainCategory();
                                        for (JMainCategories serverCategory : data.mainCategories) {
                                            PagesCategorySQL.insertMainCategory(ChooseCategoryActivity.this, serverCategory);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                System.out.println("Check Error = " + e);
                            }
                        }
                        // With an empty server list the loop body never runs, so the table is
                        // cleared here instead.
                        if( data.mainCategories.size() == 0) {
                            PagesCategorySQL.deleteAllMainCategory();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    /* Update list */
                    arrayList.clear();
                    // Tracks whether the id chosen before the response still exists in the
                    // refreshed table.
                    boolean chosenFound = false;
                    List<PagesCategorySQL> categoryArray = PagesCategorySQL.getAllMainCategory();
                    for (PagesCategorySQL category : categoryArray) {

                        /* Insert data */
                        model = new ChoosePagesCategoryModel();
                        model.pagesCategory = category;
                        // The previous choice survives the refresh when its id is still present.
                        // Example: the user chose "4" while the request was running; if "4" is
                        // still stored, that row stays chosen and the names are left as they were.
                        if (mainCategoryId != null && mainCategoryId.equals(category.mainCategoryId)) {
                            model.isChoose = true;
                            chosenFound = true;
                        } else {
                            model.isChoose = false;
                        }
                        switch (model.pagesCategory.mainCategoryId) {
                            case "2":
                                model.resId = R.mipmap.bg_main_category_local;
                                break;
                            case "3":
                                model.resId = R.mipmap.bg_main_category_organization;
                                break;
                            case "4":
                                model.resId = R.mipmap.bg_main_category_brand;
                                break;
                            case "5":
                                model.resId = R.mipmap.bg_main_category_entertainment;
                                break;
                            case "6":
                                model.resId = R.mipmap.bg_main_category_people;
                                break;
                            default: model.resId = 0;
                        }

                        arrayList.add(model);
                        model = null;
                    }
                    // When rows exist but none is chosen, the first row is chosen and supplies the
                    // id and the localized name.
                    if (!arrayList.isEmpty() && !chosenFound) {
                        arrayList.get(0).isChoose = true;
                        mainCategoryId = arrayList.get(0).pagesCategory.mainCategoryId;
                        Locale current = getResources().getConfiguration().locale;
                        if(current.equals(Locale.SIMPLIFIED_CHINESE)){
                            mainCategoryName =  arrayList.get(0).pagesCategory.mainCategoryCN ;
                        } else if(current.equals(Locale.TRADITIONAL_CHINESE)) {
                            mainCategoryName =  arrayList.get(0).pagesCategory.mainCategoryTW;
                        } else {
                            mainCategoryName =  arrayList.get(0).pagesCategory.mainCategoryEN;
                        }
                    }
                    adapter.notifyDataSetChanged();
                    // The loading layout is hidden once the rows are rebuilt, even when the
                    // rebuilt list is empty.
                    loadingLayout.setVisibility(View.GONE);
                } else {
                    mTryAgainLayout.setVisibility(View.VISIBLE);
                    mProgressBar.setVisibility(View.GONE);
                }
                getData.stopAPICountDownTimer();
            }

            @Override
            public void onFailure(Throwable throwable) {
                // A failed request shows try again in place of the progress bar.
                mTryAgainLayout.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
                getData.stopAPICountDownTimer();
            }
        });
    }

    /**
     * Asks the server whether the stored user may create a page: code 0 goes on to load
     * categories, code 1006 shows the cannot-create dialog with the returned url, and any other
     * code shows try again.
     */
    void canCreatePage() {
        getData.startAPICountDownTimer(new MyAction() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                mTryAgainLayout.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
            }
        });
        // The user id is read from saved preferences under PREF_USER_ID.
        Service.canCreatePage(SaveData.getStringData("PREF_USER_ID"), new DataHandler<Transporter>(Transporter.class) {
            @Override
            public void onSuccess(Transporter data) {
                if (data.code == 0) {
                    listPageMainCategories();
                } else if(data.code == 1006) {
                    showCannotCreateDialog(data.url);
                } else {
                    mTryAgainLayout.setVisibility(View.VISIBLE);
                    mProgressBar.setVisibility(View.GONE);
                }
                getData.stopAPICountDownTimer();
            }

            @Override
            public void onFailure(Throwable throwable) {
                mTryAgainLayout.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
                getData.stopAPICountDownTimer();
            }
        });
    }

    /**
     * The dialog cannot be cancelled, so the user must pick an item, and any pick closes this
     * screen; item 0 also opens the given url in CustomBrowserActivity with an empty title, and
     * item 1 only closes.
     */
    void showCannotCreateDialog(final String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(R.string.cannot_create_dialog)
                .setItems(R.array.cannot_create_page_array, new DialogInterface.OnClickListener() {
                    @Override
                    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                    public void onClick(DialogInterface dialog, int which) {
                        // finish runs first for either item; the browser is still started from the
                        // finishing activity afterwards.
                        finish();
                        switch (which) {
                            case 0:
                                Intent i = new Intent(ChooseCategoryActivity.this, CustomBrowserActivity.class);
                                i.putExtra("url", url);
                                i.putExtra("title", "");
                                startActivity(i);
                                break;
                            case 1:
                                break;
                        }
                    }
                });
        builder.create();
        builder.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu supplies the next item handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.choose_page_button, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_menu_next:
                // Moving on needs a chosen category; with none, a dialog asks the user to select
                // one and the screen stays open.
                if (mainCategoryId != null) {
                    Intent intent = new Intent();
                    intent.setClass(getBaseContext(), ChooseSubCategoryActivity.class);
                    intent.putExtra("mainCategoryId", mainCategoryId);
                    intent.putExtra("mainCategoryName", mainCategoryName);
                    intent.putExtra("isPagesEdit", isPagesEdit);
                    intent.putExtra("isCreateGroup", isCreateGroup);
                    startActivity(intent);
                } else {
                    DialogValidation.showOneButtonDialog(this, R.string.select_category);
                }
                break;

            // Any other item, including the home-up arrow enabled in onCreate, closes the screen.
            default:
                finish();
                break;
        }

        // Every item counts as handled, so the event is not passed further.
        return true;
    }
}
