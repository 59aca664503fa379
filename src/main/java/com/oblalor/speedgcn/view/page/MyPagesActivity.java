/*
 * Loads the owner's pages into arrayList through listMyPagesAccount. It runs once in onCreate,
 * again from the retry button, and again on any of three page broadcasts. A reply with code 0
 * replaces the list, mirrors each page into MyPagesSQL for the current user, and toggles the empty
 * text. A failure or non-zero code shows the retry layout and keeps the old entries. openPage
 * publishes the chosen page in getData before starting the next screen and picks that screen by
 * pageType.
 */
package com.oblalor.speedgcn.view.page;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.DataHandler;
import com.oblalor.speedgcn.model.MyActivity;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.db.MyPagesSQL;
import com.oblalor.speedgcn.model.json.JPages;
import com.oblalor.speedgcn.model.json.JPagesCover;
import com.oblalor.speedgcn.view.gb.page.MyGBPageDetailActivity;
import com.oblalor.speedgcn.view.page.adapter.SearchPagesAdapter;

import java.util.ArrayList;

/**
 * The pages the signed-in user owns, from the server (pages/listMyPagesAccount). Each one is also
 * stored in MyPagesSQL as an admin page. Tapping a page opens its admin screen (a Golden Bell page
 * its GB detail screen); the menu button starts creating a new page.
 */
public class MyPagesActivity extends MyActivity {

    ListView mListView;
    SearchPagesAdapter adapter;
    /**
     * Filled only by listMyPagesAccount. Its positions are the ones openPage receives from both
     * the adapter callback and the row tap.
     */
    ArrayList<JPages> arrayList = new ArrayList<>();

    Button mTryAgain;
    LinearLayout mTryAgainLayout;
    ProgressBar mProgressBar;
    RelativeLayout loadingLayout;
    TextView mEmpty;

    /**
     * A page created, edited or published elsewhere reloads the list.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is not checked; each of the three filtered actions triggers the same full
            // reload.
            listMyPagesAccount();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.Theme_Example_No_ActionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_pages);
        setToolBarsName(R.string.pages);

        mListView = (ListView) findViewById(R.id.listview);
        mTryAgain = (Button) findViewById(R.id.tryAgain);
        mTryAgainLayout = (LinearLayout) findViewById(R.id.tryAgainLayout);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
        loadingLayout = (RelativeLayout) findViewById(R.id.loadingLayout);
        mEmpty = (TextView) findViewById(R.id.no_pages);
        // The empty text stays hidden until a successful load finds no pages.
        mEmpty.setVisibility(View.GONE);

        // Every page listed here is the user's own, so the adapter shows no like or join button.
        adapter = new SearchPagesAdapter(this, arrayList) {
            @Override
            public void onClickJoin(int position) {
            }

            @Override
            public void onLike(int position) {
            }

            // The adapter's own view callback leads to the same openPage as a row tap.
            @Override
            public void onViewClick(int position) {
                openPage(position);
            }
        };
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openPage(position);
            }
        });

        mTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the retry controls and shows the spinner before repeating the request.
                mTryAgainLayout.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.VISIBLE);
                listMyPagesAccount();
            }
        });

        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_PAGES_UPDATE");
        filter.addAction("ACTION_PAGES_EDIT_SUCCESS");
        filter.addAction("ACTION_PAGES_CREATE_SUCCESS");
        try {
            registerReceiver(broadcastReceiver, filter);
        } catch (Exception e) {
        }

        // The loading layout is hidden only by a successful reply.
        loadingLayout.setVisibility(View.VISIBLE);
        listMyPagesAccount();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
        }
    }

    void openPage(int position) {
        JPages pages = arrayList.get(position);
        // The target screen reads getData.pages, so it is set before the screen starts.
        getData.isPagesSQL = false;
        getData.pages = pages;
        Intent intent;
        // A non-blank pageType opens the GB detail screen. A null or whitespace-only pageType,
        // such as "  " (which trims to length 0), opens the admin screen.
        if (pages.pageType != null && pages.pageType.trim().length() != 0) {
            intent = new Intent(this, MyGBPageDetailActivity.class);
        } else {
            intent = new Intent(this, MyAdminPageActivity.class);
        }
        // The id goes as a string extra; MyPageDetailActivity reads EXTRA_PAGE_ID with
        // getStringExtra.
        intent.putExtra("EXTRA_PAGE_ID", String.valueOf(pages.id));
        intent.putExtra("EXTRA_PAGE_NAME", pages.accountName);
        startActivity(intent);
    }

    void listMyPagesAccount() {
        Service.listMyPagesAccount(new DataHandler<JPagesCover>(JPagesCover.class) {
            @Override
            public void onSuccess(JPagesCover data) {
                if (data.code == 0) {
                    // Clearing before refilling means a reload replaces the list rather than
                    // appending. A null pages field leaves it empty, which shows the empty text.
                    arrayList.clear();
                    if (data.pages != null) {
                        // The stored row is looked up by page id and this user, so a page already
                        // stored for the user is updated rather than inserted again.
                        String ownerId = SaveData.getStringData("PREF_USER_ID");
                        for (JPages pages : data.pages) {
                            // Added before the database step, so a failure there still leaves the
                            // page on screen.
                            arrayList.add(pages);
                            // Kept in the local table so the menus that read admin pages offline
                            // see the same list.
                            try {
                                MyPagesSQL pagesSQL = MyPagesSQL.getDataByPagesId(String.valueOf(pages.id), ownerId);
                                if (pagesSQL == null) {
                                    MyPagesSQL.insert(saveData, pages, MyPagesSQL.TYPE_PAGES_ADMIN);
                                } else {
                                    MyPagesSQL.update(saveData, pagesSQL, pages, MyPagesSQL.TYPE_PAGES_ADMIN);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                    mEmpty.setVisibility(arrayList.size() == 0 ? View.VISIBLE : View.GONE);
                    loadingLayout.setVisibility(View.GONE);
                } else {
                    // A non-zero code keeps the previous entries, since the list is cleared only
                    // on success.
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
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.chat_room, menu);
        MenuItem add = menu.findItem(R.id.menuitem_other);
        // The create button is a custom action view, so its tap is handled by the listener below
        // rather than through onOptionsItemSelected.
        View createView = getLayoutInflater().inflate(R.layout.menu_pages_done, null);
        TextView mCreateBtn = (TextView) createView.findViewById(R.id.done_btn);
        mCreateBtn.setText(R.string.create);
        // Creating starts with the category choice, which first checks the user may create more.
        mCreateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyPagesActivity.this, ChooseCategoryActivity.class));
            }
        });
        add.setActionView(createView);
        add.setVisible(true);
        return true;
    }
}
