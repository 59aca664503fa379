/*
 * Shows a searchable list of pages and lets the user like a page, send or withdraw a join request,
 * and open a page's screen. A keyword search (or a null keyword at start) loads the first page of
 * 20 results through listJoinedLikedPageAccount, and reaching the list's bottom fetches further
 * pages through loadMore. The two loaders share the paging fields page, currentSize and loadAgain
 * with the footer and scroll listener. Each result is also written to or updated in MyPagesSQL. A
 * broadcast with action "ACTION_PAGES_UPDATE" reloads the first page for the current keyword.
 */
package com.oblalor.speedgcn.view.page;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.DataHandler;
import com.oblalor.speedgcn.model.DialogValidation;
import com.oblalor.speedgcn.model.InternetChecking;
import com.oblalor.speedgcn.model.MyAction;
import com.oblalor.speedgcn.model.MyActivity;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.db.MyPagesSQL;
import com.oblalor.speedgcn.model.json.JPageJoinRequestsCover;
import com.oblalor.speedgcn.model.json.JPages;
import com.oblalor.speedgcn.model.json.JPagesCover;
import com.oblalor.speedgcn.model.json.Transporter;
import com.oblalor.speedgcn.view.gb.page.GBUserTimelineActivity;
import com.oblalor.speedgcn.view.gb.page.MyGBPageDetailActivity;
import com.oblalor.speedgcn.view.page.adapter.SearchPagesAdapter;
import com.oblalor.speedgcn.view.socialfeed.home.UserTimelineActivity;

import java.util.ArrayList;

/**
 * Acts as the click listener for the search icon and the try-again button, and as a SearchView
 * query listener. Every screen change made by a network callback goes through the shared arrayList
 * and adapter.
 */
public class SearchPagesActivity extends MyActivity implements SearchView.OnQueryTextListener,View.OnClickListener {

    ListView mListView;
    Button mTryAgain;
    LinearLayout mTryAgainLayout;
    ProgressBar mProgressBar;

    /**
     * Load-more footer, inflated once in onCreate and added to or removed from the list as paging
     * starts or ends; mLoadingLayout and mLoadMoreTryAgain are its spinner and retry text.
     */
    View footer;
    LinearLayout mLoadingLayout;
    TextView mLoadMoreTryAgain;

    RelativeLayout loadingLayout;
    SearchPagesAdapter adapter;
    Context context;
    SearchView mSearchView;
    ImageView mSearchBtn;
    EditText mSearch;
    /**
     * 0 while only the search icon is showing and 1 while the keyword field is showing;
     * onBackPressed uses it to choose between collapsing the field and finishing.
     */
    int currentSearchStatus;
    /**
     * Keyword of the last submitted search; it stays null until the user searches, so retries,
     * broadcasts and load-more requests before then all pass null.
     */
    String currentKeyword;
    /**
     * Set once the receiver is registered, so that later onResume calls do not register it again.
     */
    private boolean receiverRegistered;
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only "ACTION_PAGES_UPDATE" is acted on, and it restarts from the first result page
            // using the last keyword.
            switch(intent.getAction()){
                case "ACTION_PAGES_UPDATE":
                    listJoinedLikedPageAccount(currentKeyword);
                    break;
            }
        }

    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws if the receiver was never registered, and that exception is
        // dropped here.
        try {
            unregisterReceiver(broadcastReceiver);
        }catch (Exception e){}
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_PAGES_UPDATE");
        // Registration happens on the first resume only, so each broadcast is handled once;
        // exceptions from registering or unregistering are swallowed.
        try {
            if (!receiverRegistered) {
                registerReceiver(broadcastReceiver, filter);
                receiverRegistered = true;
            }
        }catch (Exception e){}
    }

    /**
     * The list is created here rather than in onCreate because the adapter built in onCreate holds
     * this same list object, and every later add, clear or field change on it shows in the rows
     * after notifyDataSetChanged.
     */
    public SearchPagesActivity() {
        arrayList = new ArrayList<JPages>();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView so that the views are
        // inflated with it.
        this.setTheme(R.style.Theme_Example_No_ActionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_pages);
        context=this;
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView mActionBarTitle= (TextView)toolbar.findViewById(R.id.toolbar_title);
        mActionBarTitle.setText(getString(R.string.search_all_pages));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setActionBarTitle(null);


        mListView=(ListView)findViewById(R.id.listview);
        mTryAgain=(Button)findViewById(R.id.tryAgain);
        mTryAgainLayout=(LinearLayout)findViewById(R.id.tryAgainLayout);
        mProgressBar=(ProgressBar)findViewById(R.id.progressBar1);
        loadingLayout=(RelativeLayout)findViewById(R.id.loadingLayout);

        footer = View.inflate(this,R.layout.footer_load_more,null);
        mLoadingLayout=(LinearLayout)footer.findViewById(R.id.loading_layout);
        mLoadMoreTryAgain=(TextView)footer.findViewById(R.id.loadmore_tryagain);

        // The footer starts with both its spinner and its retry text hidden; loadMore shows one of
        // them at a time.
        mLoadingLayout.setVisibility(View.GONE);
        mLoadMoreTryAgain.setVisibility(View.GONE);

        // Adapter callbacks receive a row position that indexes arrayList directly.
        adapter = new SearchPagesAdapter(this, arrayList){
            @Override
            public void onLike(int position) {
              updateLike(position);
            }

            @Override
            public void onViewClick(int position) {

            }

            @Override
            public void onClickJoin(int position) {
                // Taps on pages the user already follows do nothing; otherwise the tap sends a
                // join request when none is pending and withdraws it when one is.
                if(!arrayList.get(position).isFollowed) {
                    if (!arrayList.get(position).isRequested) {
                        requestJoinPage(position);
                    }else{
                        cancelJoinRequest(position);
                    }
                }
            }
        };

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try{
                    // The chosen page is stored on getData with isPagesSQL false before the next
                    // screen starts.
                    getData.isPagesSQL=false;
                    getData.pages=arrayList.get(position);
                    Intent i=null;
                    // Routing: the page's owner (its user ID equals the stored PREF_USER_ID) and
                    // any user with a non-null memberType get a detail screen, and everyone else
                    // gets a timeline; within each case a non-blank pageType picks the GB variant.
                    // Example: another user's page with pageType "" and no permission opens
                    // UserTimelineActivity.
                    if(getData.pages.users.userID.equals(SaveData.getStringData("PREF_USER_ID"))){
                        if(getData.pages.pageType!=null && getData.pages.pageType.trim().length()!=0){
                            i=new Intent(SearchPagesActivity.this, MyGBPageDetailActivity.class);
                        }else {
                            i = new Intent(SearchPagesActivity.this, MyPageDetailActivity.class);
                        }
                    }else if(getData.pages.userPermission!=null && getData.pages.userPermission.memberType!=null){
                        if(getData.pages.pageType!=null && getData.pages.pageType.trim().length()!=0){
                            i=new Intent(SearchPagesActivity.this, MyGBPageDetailActivity.class);
                        }else {
                            i = new Intent(SearchPagesActivity.this, MyPageDetailActivity.class);
                        }
                    }else{
                        if(getData.pages.pageType!=null && getData.pages.pageType.trim().length()!=0){
                            i=new Intent(SearchPagesActivity.this, GBUserTimelineActivity.class);
                        }else {
                            i = new Intent(SearchPagesActivity.this, UserTimelineActivity.class);
                        }
                    }
                    if(i!=null) {
                        // Both extras are sent as strings, so a null name arrives as "null".
                        i.putExtra("EXTRA_PAGE_ID", String.valueOf(arrayList.get(position).id));
                        i.putExtra("EXTRA_PAGE_NAME",String.valueOf(arrayList.get(position).accountName));
                        startActivity(i);
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });

        mLoadMoreTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore(currentKeyword);
            }
        });
        mTryAgain.setOnClickListener(this);

        System.out.println("step into search step 1================");
        listJoinedLikedPageAccount(null);
    }

    /**
     * Sends a like toggle for the page at position, with a loading dialog and the API timer
     * running. The timer's callback shows the unable-to-connect dialog and dismisses the loader,
     * and every response path stops the timer.
     */
    void  updateLike(final int position){
        if(!InternetChecking.isNetworkAvailable(this)){
            getData.noInternetDialog.show();
        }else {
            getData.startAPICountDownTimer(new MyAction() {
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    DialogValidation.showOneButtonDialog(SearchPagesActivity.this, R.string.unable_to_connect);
                    DialogValidation.loadingDismiss();
                }
            });
            DialogValidation.loadingShow(this);
            Service.updateLikePage(arrayList.get(position).id.toString(), new DataHandler<Transporter>(Transporter.class) {
                @Override
                public void onSuccess(Transporter data) {
                    // On code 0 the local row is flipped rather than reloaded. Example: a liked
                    // page with likeCount 5 becomes unliked with 4, and tapping again gives liked
                    // with 5.
                    if(data.code==0) {
                        if(arrayList.get(position).isLiked){
                            arrayList.get(position).isLiked=false;
                            arrayList.get(position).likeCount--;
                        }else {
                            arrayList.get(position).isLiked=true;
                            arrayList.get(position).likeCount++;
                        }
                        adapter.notifyDataSetChanged();
                    }else{
                        DialogValidation.showOneButtonDialog(SearchPagesActivity.this, R.string.unable_to_connect);
                    }
                    getData.stopAPICountDownTimer();
                    DialogValidation.loadingDismiss();
                }
                @Override
                public void onFailure(Throwable throwable) {
                    System.out.println("data error= " + throwable);
                    getData.stopAPICountDownTimer();
                    DialogValidation.showOneButtonDialog(SearchPagesActivity.this, R.string.unable_to_connect);
                    DialogValidation.loadingDismiss();
                }
            });
        }
    }

    /**
     * Sends a join request for the page at position, guarded by the same network check, timer and
     * loader as updateLike.
     */
    void  requestJoinPage(final int position){
        if(!InternetChecking.isNetworkAvailable(this)){
            getData.noInternetDialog.show();
        }else {
            getData.startAPICountDownTimer(new MyAction() {
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    DialogValidation.showOneButtonDialog(SearchPagesActivity.this, R.string.unable_to_connect);
                    DialogValidation.loadingDismiss();
                }
            });
            DialogValidation.loadingShow(this);
            Service.requestJoinPage(arrayList.get(position).id.toString(), new DataHandler<JPageJoinRequestsCover>(JPageJoinRequestsCover.class) {
                @Override
                public void onSuccess(JPageJoinRequestsCover data) {

                    if (data.code == 0) {
                        // The returned request ID is kept on the row because cancelJoinRequest
                        // sends that ID, not the page ID, so a withdrawal works only after this
                        // success path has run.
                        arrayList.get(position).pageJoinRequestID=data.pageJoinRequest.pageJoinRequestID;
                        arrayList.get(position).isRequested = true;
                        adapter.notifyDataSetChanged();
                    } else {
                        DialogValidation.showOneButtonDialog(SearchPagesActivity.this, R.string.unable_to_connect);
                    }
                    getData.stopAPICountDownTimer();
                    DialogValidation.loadingDismiss();
                }
                @Override
                public void onFailure(Throwable throwable) {
                    System.out.println("data error= " + throwable);
                    getData.stopAPICountDownTimer();
                    DialogValidation.showOneButtonDialog(SearchPagesActivity.this, R.string.unable_to_connect);
                    DialogValidation.loadingDismiss();
                }
            });
        }
    }

    /**
     * Withdraws the pending join request whose ID requestJoinPage stored on the row; on code 0
     * only the isRequested flag is cleared.
     */
    void cancelJoinRequest(final int position){
        if(!InternetChecking.isNetworkAvailable(this)){
            getData.noInternetDialog.show();
        }else {
            getData.startAPICountDownTimer(new MyAction() {
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    DialogValidation.showOneButtonDialog(SearchPagesActivity.this, R.string.unable_to_connect);
                    DialogValidation.loadingDismiss();
                }
            });
            DialogValidation.loadingShow(this);
            Service.cancelJoinRequest(arrayList.get(position).pageJoinRequestID, new DataHandler<Transporter>(Transporter.class) {
                @Override
                public void onSuccess(Transporter data) {
                    if(data.code==0) {
                        arrayList.get(position).isRequested = false;
                        adapter.notifyDataSetChanged();
                    }else{
                        DialogValidation.showOneButtonDialog(SearchPagesActivity.this, R.string.unable_to_connect);
                    }
                    getData.stopAPICountDownTimer();
                    DialogValidation.loadingDismiss();
                }
                @Override
                public void onFailure(Throwable throwable) {
                    System.out.println("data error= " + throwable);
                    getData.stopAPICountDownTimer();
                    DialogValidation.showOneButtonDialog(SearchPagesActivity.this, R.string.unable_to_connect);
                    DialogValidation.loadingDismiss();
                }
            });
        }
    }

    /**
     * Result rows shared with the adapter; they are cleared only in listJoinedLikedPageAccount and
     * appended to in loadMore.
     */
    ArrayList<JPages> arrayList;
    /**
     * Starts a fresh search: it resets paging to page 1 with a size count of 0 and shows the
     * full-screen loader, then requests the first 20 results.
     */
    void listJoinedLikedPageAccount(final String keyword){
        // Removing and then adding the footer leaves exactly one footer after repeated searches.
        // The footer is added before setAdapter because older list views accept footers only
        // before an adapter is set.
        mListView.removeFooterView(footer);
        mListView.addFooterView(footer);
        mListView.setAdapter(adapter);
        currentSize=0;
        page=1;
        loadAgain=true;
        loadingLayout.setVisibility(View.VISIBLE);
        System.out.println("prinln keyword is = "+keyword);
        getData.startAPICountDownTimer(new MyAction() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                mTryAgainLayout.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
            }
        });
        Service.searchPageAccount(keyword, page, length, new DataHandler<JPagesCover>(JPagesCover.class) {
            @Override
            public void onSuccess(JPagesCover data) {
                switch (data.code){
                    case 0:
                        // The old rows are cleared only once a successful response arrives, so a
                        // failed search leaves the previous results in place.
                        arrayList.clear();
                        page++;
                        // Each result is added to the list and mirrored into the local pages table
                        // for the current user: it is inserted when no row with that page ID
                        // exists and updated from the new data when one does.
                        for(JPages pages:data.pages) {
                            arrayList.add(pages);
                            pagesSQL=MyPagesSQL.getDataByPagesId(String.valueOf(pages.id),SaveData.getStringData("PREF_USER_ID"));
                            if(pagesSQL==null){
                                MyPagesSQL.insert(saveData,pages,1);
                            }else{
                                MyPagesSQL.update(saveData,pagesSQL,pages,-1);
                            }
                        }
                        adapter.notifyDataSetChanged();
                        // currentSize counts how many rows would exist if every page had been
                        // full. A short page means there is nothing further to load. Example: 13
                        // results give 13 < 20, so the footer and scroll listener go; exactly 20
                        // results give 20 = 20, so scrolling may fetch page 2.
                        currentSize=currentSize+length;
                        if(arrayList.size()<currentSize){
                            mListView.removeFooterView(footer);
                            mListView.setOnScrollListener(null);
                        }else{
                            mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                                @Override
                                public void onScrollStateChanged(AbsListView view, int scrollState) {

                                }
                                @Override
                                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                                    lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
                                    // Triggers when the last visible item, which is the footer, is
                                    // the final item. loadAgain is cleared first so that repeated
                                    // scroll events during the request do not start duplicate
                                    // loads.
                                    if(((firstVisibleItem + visibleItemCount)==totalItemCount) && (totalItemCount>0) && loadAgain) {
                                        loadAgain=false;
                                        System.out.println("test load more 1=========");
                                        loadMore(currentKeyword);
                                    }
                                }
                            });
                        }
                        loadingLayout.setVisibility(View.GONE);
                        break;
                    // Code 1007 shows the search-limit message. The isAdded check keeps the single
                    // reused fragment from being shown twice or having its arguments replaced
                    // while it is showing.
                    case 1007:
                        Bundle b=new Bundle();
                        b.putString("message", getString(R.string.reached_search_limit));
                        if(!mdf.isAdded()) {
                            mdf.setArguments(b);
                            mdf.show(getSupportFragmentManager(), "message");
                        }
                        loadingLayout.setVisibility(View.GONE);
                        break;
                    // Any other code, and any failure, shows the try-again layout, whose button
                    // repeats this search with currentKeyword.
                    default:
                        mTryAgainLayout.setVisibility(View.VISIBLE);
                        mProgressBar.setVisibility(View.GONE);
                        break;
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
     * Paging state: length is the page size sent to the server, page is the next page number to
     * request, currentSize is the expected row count if all pages were full, and loadAgain allows
     * the scroll listener to fire.
     */
    final int length=20;
    int page=1;
    int currentSize=0;
    boolean loadAgain=true;
    private int lastVisibleIndex;
    /**
     * Fetches the page numbered by the page field and appends it; it is called by the scroll
     * listener and by tapping the footer's retry text. The full list is never cleared here.
     */
    void loadMore(final String keyword){
        mLoadingLayout.setVisibility(View.VISIBLE);
        mLoadMoreTryAgain.setVisibility(View.GONE);
        getData.startAPICountDownTimer(new MyAction() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                mLoadingLayout.setVisibility(View.GONE);
                mLoadMoreTryAgain.setVisibility(View.VISIBLE);
            }
        });
        Service.searchPageAccount(keyword, page, length, new DataHandler<JPagesCover>(JPagesCover.class) {
            @Override
            public void onSuccess(JPagesCover data) {
                System.out.println("this is load more=================== "+data.code);
                switch(data.code){
                    case 0:
                        page++;
                        for(JPages pages:data.pages) {
                            arrayList.add(pages);
                            pagesSQL=MyPagesSQL.getDataByPagesId(String.valueOf(pages.id),SaveData.getStringData("PREF_USER_ID"));
                            if(pagesSQL==null){
                                MyPagesSQL.insert(saveData,pages,1);
                            }else{
                                MyPagesSQL.update(saveData,pagesSQL,pages,-1);
                            }
                        }
                        adapter.notifyDataSetChanged();
                        // Same end-of-results test as the first load. Example: after pages 1 and
                        // 2, currentSize is 40, and 35 rows total means 35 < 40, so paging stops;
                        // 40 rows re-enables loadAgain for page 3.
                        currentSize=currentSize+length;
                        if(arrayList.size()<currentSize){
                            loadAgain=false;
                            mListView.removeFooterView(footer);
                            System.out.println("removeed");
                            mListView.setOnScrollListener(null);
                        }else{
                            loadAgain=true;
                        }
                        // The footer spinner is left showing after a successful page so the footer
                        // keeps displaying loading while more results may follow.
                        mLoadingLayout.setVisibility(View.VISIBLE);
                        mLoadMoreTryAgain.setVisibility(View.GONE);
                        break;
                    // A search-limit response during load-more ends paging silently, without the
                    // message dialog the first load shows.
                    case 1007:
                        loadAgain=false;
                        mListView.removeFooterView(footer);
                        System.out.println("removeed");
                        mListView.setOnScrollListener(null);
                        loadingLayout.setVisibility(View.GONE);
                        break;
                    // On an unexpected code or a failure, loadAgain stays false, so scrolling does
                    // not retry; only tapping the footer's retry text calls loadMore again.
                    default:
                        mLoadingLayout.setVisibility(View.GONE);
                        mLoadMoreTryAgain.setVisibility(View.VISIBLE);
                        break;
                }
                getData.stopAPICountDownTimer();
            }
            @Override
            public void onFailure(Throwable throwable) {
                mLoadingLayout.setVisibility(View.GONE);
                mLoadMoreTryAgain.setVisibility(View.VISIBLE);
                getData.stopAPICountDownTimer();
            }
        });
    }


    /**
     * Single dialog instance reused for every search-limit message; its arguments must be set
     * before it is shown.
     */
    MessageDialogFragment mdf=new MessageDialogFragment();
    /**
     * Declared public static so that the fragment manager can recreate it without an enclosing
     * activity instance. It reads its text from the "message" argument, and its OK button simply
     * closes it.
     */
    public static class MessageDialogFragment extends DialogFragment {
        String message;
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            message = getArguments().getString("message");
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(message);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @SuppressLint("NewApi")
                @Override
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            return builder.create();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.chat_room, menu);
        MenuItem add = menu.findItem(R.id.menuitem_other);
        View v = getLayoutInflater().inflate(R.layout.menu_search, null);
        mSearchBtn = (ImageView)v.findViewById(R.id.search_btn);
        mSearch = (EditText)v.findViewById(R.id.search);
        add.setActionView(v);
        mSearch.setVisibility(View.GONE);
        currentSearchStatus=0;
        mSearch.setHintTextColor(Color.parseColor("#ffffff"));
        mSearch.setHint(R.string.search_pages_description);
        mSearchBtn.setOnClickListener(this);
        mSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's search action runs a search. It saves the text as
                // currentKeyword, restarts from page 1 and then hides the keyboard, and returning
                // true marks the event as consumed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    currentKeyword=mSearch.getText().toString();
                    listJoinedLikedPageAccount(currentKeyword);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    handled = true;
                }
                return handled;
            }
        });
        currentSearchStatus=1;
        mSearchBtn.setVisibility(View.GONE);
        mSearch.setVisibility(View.VISIBLE);
        mSearch.setFocusableInTouchMode(true);
        mSearch.requestFocus();
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        System.out.println("newText = " + newText);
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        currentKeyword=query;
        listJoinedLikedPageAccount(query);
        return false;
    }

    @Override
    public void onBackPressed() {
        // With the field closed (status 0), back hides the keyboard and finishes. With it open,
        // back only collapses it to the icon. Because the menu opens the field on creation, the
        // first back press collapses it and the second one exits.
        if(currentSearchStatus==0) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (((Activity)context).getCurrentFocus() != null)
                imm.hideSoftInputFromWindow(((Activity)context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            finish();
        }else{
            currentSearchStatus=0;
            mSearchBtn.setVisibility(View.VISIBLE);
            mSearch.setVisibility(View.GONE);
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (((Activity)context).getCurrentFocus() != null)
                imm.hideSoftInputFromWindow(((Activity)context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onClick(View v) {
        InputMethodManager imm;
        switch (v.getId()) {
            // Opening the field sets status 1, which makes the next back press collapse it, and
            // then focuses the field and asks for the soft keyboard.
            case R.id.search_btn:
                currentSearchStatus=1;
                mSearchBtn.setVisibility(View.GONE);
                mSearch.setVisibility(View.VISIBLE);

                mSearch.setFocusableInTouchMode(true);
                mSearch.requestFocus();
                imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mSearch, InputMethodManager.SHOW_IMPLICIT);

                break;
            // Hides the try-again layout, shows the progress bar, and reruns the first-page search
            // with the last keyword.
            case R.id.tryAgain:
                mTryAgainLayout.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.VISIBLE);
                listJoinedLikedPageAccount(currentKeyword);
                break;

        }
    }
}
