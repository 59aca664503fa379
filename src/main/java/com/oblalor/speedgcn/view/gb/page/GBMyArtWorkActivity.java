/*
 * Shows the signed-in user's own submitted videos in a grid, with a header (total count and an
 * upload button) and a load-more footer. goldenBellGetOwnVideoList resets the paging state and
 * fetches page 1; a scroll listener then calls loadMore, which fetches the next page and appends
 * it, while requestGeneration makes stale load-more replies be dropped after a reload. Tapping a
 * row opens videoSelectedAction, which offers view, delete or pay depending on the video's status;
 * pay runs goldenBellGetPaymentMethodList, then commentListDialogBox, then
 * GBPaymentBrowserActivity, and delete runs removeOwnVideo. Each request starts getData's API
 * countdown timer with a callback that shows a retry or error state, and every response handler
 * stops that timer. Submit and payment broadcasts reload the list from page 1.
 */
package com.oblalor.speedgcn.view.gb.page;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.custom.ui.GridViewWithHeaderAndFooter;
import com.oblalor.speedgcn.custom.ui.MaterialRippleLayout;
import com.oblalor.speedgcn.model.DataHandler;
import com.oblalor.speedgcn.model.DialogValidation;
import com.oblalor.speedgcn.model.GlideRoundTransform;
import com.oblalor.speedgcn.model.InternetChecking;
import com.oblalor.speedgcn.model.LoadResImage;
import com.oblalor.speedgcn.model.MyAction;
import com.oblalor.speedgcn.model.MyActivity;
import com.oblalor.speedgcn.model.MyApplication;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.json.JCompetitionVideos;
import com.oblalor.speedgcn.model.json.JCompetitionVideosCover;
import com.oblalor.speedgcn.model.json.JPaymentMethods;
import com.oblalor.speedgcn.model.json.JPaymentMethodsCover;
import com.oblalor.speedgcn.model.json.Transporter;
import com.oblalor.speedgcn.view.gb.GBVideoCommentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements View.OnClickListener so that the upload, search, retry and load-more-retry views all
 * share the one onClick, which tells them apart by view id.
 */
public class GBMyArtWorkActivity extends MyActivity implements View.OnClickListener {
    String groupId;
    GridViewWithHeaderAndFooter mGridView;


    Button mTryAgain;
    LinearLayout mTryAgainLayout;
    ProgressBar mProgressBar;
    GBMyArtWorkAdapter adapter;
    /**
     * The adapter is built over this same list object, so clearing or adding to it and then
     * calling notifyDataSetChanged is how the grid is updated. removeOwnVideo also removes from it
     * by adapter position.
     */
    ArrayList<JCompetitionVideos> arrayList = new ArrayList<JCompetitionVideos>();
    SearchView mSearchView;
    /**
     * Page id from the launching intent; it is sent with every list request and forwarded to the
     * submit page.
     */
    String pagesId;
    /**
     * This and isGoSubmitVideoPage are only read in onCreate, to decide whether to show one
     * payment-result dialog at startup.
     */
    String paymentAction;
    String isGoSubmitVideoPage;
    /**
     * Total reported by the server on each full reload; removeOwnVideo decrements it locally and
     * redraws the header text.
     */
    int totalVideoCount;


    /**
     * Rebuilt on every row tap in videoSelectedAction; it stays null when the status matches none
     * of the handled cases.
     */
    String[] videoActionArray;
    /**
     * The payment-method dialog, kept so commentListDialogBox can tell whether one is already on
     * screen and can dismiss it when an item is picked.
     */
    AlertDialog alert;

    /**
     * Every handled action reloads the list from page 1. The three payment actions first show the
     * matching result dialog, and the submit action also dismisses the shared loading dialog.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "ACTION_GB_SUBMIT_VIDEO_SUCCESS":

                    goldenBellGetOwnVideoList();
                    DialogValidation.loadingDismiss();
                    break;
                case "ACTION_PAYMENT_SUCCESS":
                    DialogValidation.showOneButtonDialog(GBMyArtWorkActivity.this, R.string.payment_success);
                    goldenBellGetOwnVideoList();
                    break;
                case "ACTION_PAYMENT_FAILED":
                    DialogValidation.showOneButtonDialog(GBMyArtWorkActivity.this, R.string.payment_failed);
                    goldenBellGetOwnVideoList();
                    break;
                case "ACTION_PAYMENT_SUCCESS_PAID_B4":
                    DialogValidation.showOneButtonDialog(GBMyArtWorkActivity.this, R.string.payment_success_paid_b4);
                    goldenBellGetOwnVideoList();
                    break;
            }
        }
    };

    /**
     * Unregisters the receiver; the empty catch absorbs the IllegalArgumentException that
     * unregisterReceiver throws when the receiver was never registered.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        System.out.println("ONDESTROY");
        try {
            if (broadcastReceiver != null) {
                unregisterReceiver(broadcastReceiver);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Set once in onResume and never cleared, so the receiver is registered on the first resume
     * only and stays registered across pauses until onDestroy.
     */
    private boolean receiverRegistered;

    /**
     * Builds the filter for the four actions handled by broadcastReceiver. The receiverRegistered
     * guard keeps repeated resumes from registering it twice.
     */
    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_GB_SUBMIT_VIDEO_SUCCESS");
        intentFilter.addAction("ACTION_PAYMENT_SUCCESS");
        intentFilter.addAction("ACTION_PAYMENT_FAILED");
        intentFilter.addAction("ACTION_PAYMENT_SUCCESS_PAID_B4");
        try {
            if (broadcastReceiver != null && !receiverRegistered) {
                registerReceiver(broadcastReceiver, intentFilter);
                receiverRegistered = true;
            }
        } catch (Exception e) {

        }
    }

    /**
     * Number of the last page that has been loaded, starting at 1. loadMore asks for page + 1 and
     * only advances this when a non-empty page arrives.
     */
    int page = 1;
    private int lastVisibleIndex;
    View mFooter, mHeader;
    LinearLayout mLoadingLayout;
    TextView mLoadMoreTryAgain;
    /**
     * Page size sent with every list request; it is also the step by which currentSize grows.
     */
    final int length = 20;
    /**
     * Item count the list would hold if every loaded page had been full (20 per page). When
     * arrayList.size() falls below it, the last page was short and there is nothing more to load.
     */
    int currentSize = 0;
    /**
     * Gate for the scroll listener: it is cleared before each loadMore so one reach of the bottom
     * starts one request, and it is set again only when a full page comes back.
     */
    boolean loadAgain = true;
    /**
     * Incremented on every full reload; loadMore captures it and ignores any reply that arrives
     * after the value has changed.
     */
    int requestGeneration;
    int currentSearchStatus;
    ImageView mSearchBtn;
    EditText mSearch;
    TextView mHeaderUploadBtn, mHeaderTotalVideo;
    RelativeLayout loadingLayout;
    /**
     * Null until the first search. It is sent with both the first-page and the load-more requests,
     * so later pages keep the same filter.
     */
    String currentKeyword;

    /**
     * Views and the adapter must exist before goldenBellGetOwnVideoList is called, because that
     * method attaches the header and footer, sets the adapter and toggles these layouts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.Theme_Example_No_ActionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gb_my_art_work);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView mActionBarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        mActionBarTitle.setText(getString(R.string.gb_my_creation));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setActionBarTitle(null);


        paymentAction = getIntent().getStringExtra("paymentAction");
        isGoSubmitVideoPage = getIntent().getStringExtra("isGoSubmitVideoPage");

        pagesId = getIntent().getStringExtra("EXTRA_PAGE_ID");
        groupId = getIntent().getStringExtra("EXTRA_GROUP_ID");
        mGridView = (GridViewWithHeaderAndFooter) findViewById(R.id.gridview);
        mTryAgain = (Button) findViewById(R.id.tryAgain);
        mTryAgainLayout = (LinearLayout) findViewById(R.id.tryAgainLayout);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
        loadingLayout = (RelativeLayout) findViewById(R.id.loadingLayout);

        mHeader = View.inflate(this, R.layout.header_gb_my_art_work, null);
        mHeaderUploadBtn = (TextView) mHeader.findViewById(R.id.upload_btn);
        mHeaderTotalVideo = (TextView) mHeader.findViewById(R.id.total_video);

        mFooter = View.inflate(this, R.layout.footer_load_more, null);
        mLoadingLayout = (LinearLayout) mFooter.findViewById(R.id.loading_layout);
        mLoadMoreTryAgain = (TextView) mFooter.findViewById(R.id.loadmore_tryagain);

        loadingLayout.setVisibility(View.VISIBLE);
        mLoadingLayout.setVisibility(View.GONE);
        mLoadMoreTryAgain.setVisibility(View.GONE);

        // The result dialog is shown only when both extras are present and the action is
        // non-blank. The list is not reloaded here because the first fetch follows just below.
        if (isGoSubmitVideoPage != null && isGoSubmitVideoPage.equals("true") && paymentAction != null && paymentAction.trim().length() != 0) {
            switch (paymentAction) {
                case "ACTION_PAYMENT_SUCCESS":
                    DialogValidation.showOneButtonDialog(GBMyArtWorkActivity.this, R.string.payment_success);
                    break;
                case "ACTION_PAYMENT_FAILED":
                    DialogValidation.showOneButtonDialog(GBMyArtWorkActivity.this, R.string.payment_failed);
                    break;
                case "ACTION_PAYMENT_SUCCESS_PAID_B4":
                    DialogValidation.showOneButtonDialog(GBMyArtWorkActivity.this, R.string.payment_success_paid_b4);
                    break;
            }
        }

        adapter = new GBMyArtWorkAdapter(GBMyArtWorkActivity.this, arrayList);

        // Initial fetch of page 1 with a null keyword.
        goldenBellGetOwnVideoList();

        // Row taps are handled by the click listener that the adapter sets on each row's ripple
        // layout, so this listener does nothing.
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

            }
        });


        mTryAgain.setOnClickListener(this);
        mLoadMoreTryAgain.setOnClickListener(this);
        mHeaderUploadBtn.setOnClickListener(this);

    }

    /**
     * Full reload: it re-attaches the header and footer, resets paging, and replaces the list
     * contents with page 1 on success. It is called from onCreate, from a search, from the retry
     * button and from broadcasts.
     */
    void goldenBellGetOwnVideoList() {

        try {
            // The header is added only when the grid reports it is not visible, so repeated
            // reloads do not stack copies.
            if (!mGridView.isHeaderViewVisible()) {
                mGridView.addHeaderView(mHeader);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try { // re-attach the footer so it is present again after an earlier removal
            // Removing before adding keeps a single footer when it is still attached from the last
            // load.
            mGridView.removeFooterView(mFooter);
            mGridView.addFooterView(mFooter);
        } catch (Exception e) {

        }

        mGridView.setAdapter(adapter);


        loadingLayout.setVisibility(View.VISIBLE);
        mTryAgainLayout.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);

        // Resetting page, currentSize and loadAgain starts paging over. Bumping requestGeneration
        // makes any load-more still in flight discard its reply.
        page = 1;
        requestGeneration++;
        currentSize = 0;
        loadAgain = true;

        // The timer callback swaps the spinner for the retry layout; the response handlers stop
        // the timer so this runs only when no reply has come back.
        getData.startAPICountDownTimer(new MyAction() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                mTryAgainLayout.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
            }
        });

        // Always requests page 1 with the current keyword and page id.
        Service.goldenBellGetOwnVideoList(currentKeyword, pagesId, page, length, new DataHandler<JCompetitionVideosCover>(JCompetitionVideosCover.class) {
            @Override
            public void onSuccess(JCompetitionVideosCover data) {

                if (data.code == 0) {
                    totalVideoCount = data.totalVideoCount;
                    mHeaderTotalVideo.setText(getString(R.string.gb_my_art_work_total_video, totalVideoCount));

                    // The list is cleared before the size check, so an empty first page, for
                    // example a search with no matches, leaves the grid empty.
                    arrayList.clear();
                    adapter.notifyDataSetChanged();

                    if (data.jCompetitionVideos.size() != 0) {

                        arrayList.clear();

                        for (JCompetitionVideos tmp : data.jCompetitionVideos) {
                            arrayList.add(tmp);
                        }
                        adapter.notifyDataSetChanged();

                        // After the first page currentSize is 20, which is the threshold for the
                        // check below.
                        currentSize = currentSize + length;

                        /* stop loading more when the list holds fewer items than currentSize */
                        if (arrayList.size() < currentSize) {
                            mGridView.removeFooterView(mFooter);
                        } else {
                            mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {

                                @Override
                                public void onScrollStateChanged(AbsListView view, int scrollState) {

                                }

                                @Override
                                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                                    lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
                                    // load the next page once the last item comes into view
                                    if (((firstVisibleItem + visibleItemCount) == totalItemCount && totalItemCount > 0) && loadAgain) {
                                        loadAgain = false;
                                        loadMore();
                                    }

                                }

                            });
                        }
                    }

                    loadingLayout.setVisibility(View.GONE);

                } else {
                    mTryAgainLayout.setVisibility(View.VISIBLE);
                    mProgressBar.setVisibility(View.GONE);
                }

                // Stopping the timer here keeps its callback from showing the retry layout after a
                // reply has already been handled.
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
     * Fetches the page after the last loaded one and appends it. It is triggered by the scroll
     * listener or by the footer's retry text.
     */
    void loadMore() {
        // Snapshot of the reload counter; the handlers below compare it with requestGeneration to
        // drop replies from before a newer reload.
        final int generation = requestGeneration;

        mLoadingLayout.setVisibility(View.VISIBLE);
        mLoadMoreTryAgain.setVisibility(View.GONE);


        // On timeout the footer spinner is replaced by the footer retry text.
        getData.startAPICountDownTimer(new MyAction() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                mLoadingLayout.setVisibility(View.GONE);
                mLoadMoreTryAgain.setVisibility(View.VISIBLE);
            }
        });

        // Requests page + 1 without changing page, so a failed or retried call asks for the same
        // page again.
        Service.goldenBellGetOwnVideoList(currentKeyword, pagesId, page + 1, length, new DataHandler<JCompetitionVideosCover>(JCompetitionVideosCover.class) {
            @Override
            public void onSuccess(JCompetitionVideosCover data) {
                if (generation != requestGeneration) {
                    return;
                }

                if (data.code == 0) {

                    // An empty page leaves page unchanged and loadAgain false, so scrolling starts
                    // no further loads; the footer spinner is then hidden below.
                    if (data.jCompetitionVideos.size() != 0) {

                        page++;

                        for (JCompetitionVideos tmp : data.jCompetitionVideos) {
                            arrayList.add(tmp);
                        }
                        adapter.notifyDataSetChanged();

                        // Example: 20 items and currentSize 20, then a full page makes 40 and 40,
                        // which keeps loading. A later page of 5 makes 45 items against a
                        // currentSize of 60, so loading stops.
                        currentSize = currentSize + length;

                        /* stop loading more when the list holds fewer items than currentSize */
                        if (arrayList.size() < currentSize) {
                            loadAgain = false;
                            mGridView.removeFooterView(mFooter);
                            // Removing the listener, as well as clearing loadAgain, ends
                            // scroll-triggered loading for this list.
                            mGridView.setOnScrollListener(null);
                        } else {
                            loadAgain = true;

                        }
                    }

                    mLoadingLayout.setVisibility(View.GONE);
                    mLoadMoreTryAgain.setVisibility(View.GONE);

                } else {
                    // A non-zero code shows the page-level retry controls rather than the footer
                    // ones, and loadAgain stays false.
                    mTryAgainLayout.setVisibility(View.VISIBLE);
                    mProgressBar.setVisibility(View.GONE);
                }

                getData.stopAPICountDownTimer();
            }

            @Override
            public void onFailure(Throwable throwable) {
                // A failure of the current generation shows the footer retry text; tapping it
                // calls loadMore for the same page + 1.
                if (generation != requestGeneration) {
                    return;
                }
                mLoadingLayout.setVisibility(View.GONE);
                mLoadMoreTryAgain.setVisibility(View.VISIBLE);

                getData.stopAPICountDownTimer();
            }
        });
    }

    /**
     * Filled by goldenBellGetPaymentMethodList and read by commentListDialogBox to build the
     * choice list.
     */
    ArrayList<JPaymentMethods> paymentList = new ArrayList<JPaymentMethods>();

    /**
     * paymentId is the id of the video to pay for. On success the methods are shown as a choice
     * dialog; on a bad code, a failure or a timeout the "unable to connect" dialog is shown
     * instead.
     */
    void goldenBellGetPaymentMethodList(String paymentId) {

        // Without a network no request or timer is started; only the shared no-internet dialog is
        // shown.
        if (!InternetChecking.isNetworkAvailable(GBMyArtWorkActivity.this)) {
            getData.noInternetDialog.show();

        } else {

            getData.startAPICountDownTimer(new MyAction() {
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    DialogValidation.showOneButtonDialog(GBMyArtWorkActivity.this, R.string.unable_to_connect);
                    DialogValidation.loadingDismiss();
                }
            });

            // The loading dialog is dismissed in every outcome: the success handler, the failure
            // handler and the timer callback.
            DialogValidation.loadingShow(GBMyArtWorkActivity.this);

            Service.getPaymentMethodList(paymentId, new DataHandler<JPaymentMethodsCover>(JPaymentMethodsCover.class) {
                @Override
                public void onSuccess(JPaymentMethodsCover data) {
                    if (data.code == 0) {
                        // Cleared first so that methods from an earlier video's request are not
                        // mixed in.
                        paymentList.clear();

                        for (JPaymentMethods tmp : data.jPaymentMethods) {
                            paymentList.add(tmp);
                        }

                        commentListDialogBox();
                    } else {
                        DialogValidation.showOneButtonDialog(GBMyArtWorkActivity.this, R.string.unable_to_connect);
                    }

                    DialogValidation.loadingDismiss();

                    getData.stopAPICountDownTimer();
                }

                @Override
                public void onFailure(Throwable throwable) {
                    System.out.println("data error= " + throwable);

                    getData.stopAPICountDownTimer();

                    DialogValidation.showOneButtonDialog(GBMyArtWorkActivity.this, R.string.unable_to_connect);
                    DialogValidation.loadingDismiss();
                }
            });
        }
    }

    /**
     * Lists the payment methods by name. Choosing one opens GBPaymentBrowserActivity with that
     * method's value as "url" and its name as "title"; the two arrays are filled by the same
     * index, so position item maps to the same method in both.
     */
    void commentListDialogBox() {
        try {

            // While a previous payment dialog is still showing, the newly fetched paymentList is
            // not displayed.
            if (alert == null || (alert != null && !alert.isShowing())) {
                // Only create the dialog if it isn't showing
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                final String[] mNameArray = new String[paymentList.size()];
                final String[] mValueArray = new String[paymentList.size()];

                for (int i = 0; i < paymentList.size(); i++) {
                    mNameArray[i] = paymentList.get(i).name;
                    mValueArray[i] = paymentList.get(i).value;
                }

                builder.setTitle(R.string.gb_payment_methods);
                builder.setItems(mNameArray, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {

                        if (alert != null)
                            alert.dismiss();

                        Intent i = new Intent(GBMyArtWorkActivity.this, GBPaymentBrowserActivity.class);

                        i.putExtra("url", mValueArray[item]);
                        i.putExtra("title", mNameArray[item]);
                        startActivity(i);
                    }
                });


                // The created dialog is stored in alert so the check above and the item handler
                // can refer to it.
                alert = builder.create();
                alert.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the action view of menuitem_other with a custom search layout. The text field
     * starts hidden and is revealed by the search button in onClick.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.chat_room, menu);
        MenuItem add = menu.findItem(R.id.menuitem_other);

        View v = getLayoutInflater().inflate(R.layout.menu_search, null);
        mSearchBtn = (ImageView) v.findViewById(R.id.search_btn);
        mSearch = (EditText) v.findViewById(R.id.search);
        add.setActionView(v);

        mSearch.setVisibility(View.GONE);

        currentSearchStatus = 0; //  0 = close search keyboard.   1 = open search keyboard//

        mSearchBtn.setOnClickListener(this);
        // Only the keyboard's search action triggers a reload; other editor actions return false
        // and are left to default handling.
        mSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;

                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The text is stored in currentKeyword, so loadMore keeps the same filter
                    // after the reload.
                    currentKeyword = mSearch.getText().toString();
                    goldenBellGetOwnVideoList(); // can run when keyword is '';
                    handled = true;
                }

                return handled;
            }
        });

        return true;


    }

    /**
     * Builds a per-video action dialog from socialFeed.submitVideoStatus. IN, OUT and PENDING
     * offer view and delete; APPROVAL offers pay and delete; AWAITING_APPROVAL, REJECT, a null
     * status or a missing socialFeed offer delete only. Every delete asks for confirmation first
     * and then calls removeOwnVideo with the row position.
     */
    private void videoSelectedAction(final JCompetitionVideos video, final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Cleared so that an unmatched status leaves no items from an earlier tap.
        videoActionArray = null;

        if (video.socialFeed != null) {
            if (video.socialFeed.submitVideoStatus != null) {
                switch (video.socialFeed.submitVideoStatus) {
                    case "IN":
                    case "OUT":
                    case "PENDING":
                        //View Video & Delete Video
                        videoActionArray = new String[2];
                        videoActionArray[0] = getString(R.string.gb_my_art_work_dialog_view_video);
                        videoActionArray[1] = getString(R.string.gb_my_art_work_dialog_delete_video);

                        builder.setItems(videoActionArray, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0: // View Video
                                        // The feed is handed over through the shared application
                                        // object rather than the intent, so it must be set before
                                        // GBVideoCommentActivity starts.
                                        getData.socialFeed = video.socialFeed;
                                        startActivity(new Intent(GBMyArtWorkActivity.this, GBVideoCommentActivity.class));
                                        break;
                                    case 1: // Delete Video
                                        // These statuses use warning_gb_my_art_work_2 as the
                                        // confirmation text; all other delete paths use
                                        // warning_gb_my_art_work_1.
                                        DialogValidation.showDialog(GBMyArtWorkActivity.this, R.string.warning_gb_my_art_work_2, new MyAction() {
                                            @Override
                                            public void onSuccess() {
                                                super.onSuccess();

                                                removeOwnVideo(video.id.toString(), position);
                                            }
                                        });
                                        break;
                                }
                            }
                        });
                        break;

                    case "AWAITING_APPROVAL":
                    case "REJECT":
                        videoActionArray = new String[1];
                        videoActionArray[0] = getString(R.string.gb_my_art_work_dialog_delete_video);

                        builder.setItems(videoActionArray, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0: // Delete Video
                                        DialogValidation.showDialog(GBMyArtWorkActivity.this, R.string.warning_gb_my_art_work_1, new MyAction() {
                                            @Override
                                            public void onSuccess() {
                                                super.onSuccess();

                                                removeOwnVideo(video.id.toString(), position);
                                            }
                                        });
                                        break;
                                }
                            }
                        });
                        break;

                    case "APPROVAL":
                        //Pay Now & Delete Video
                        videoActionArray = new String[2];
                        videoActionArray[0] = getString(R.string.gb_my_art_work_dialog_pay_now);
                        videoActionArray[1] = getString(R.string.gb_my_art_work_dialog_delete_video);

                        builder.setItems(videoActionArray, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0: // Pay now
                                        // Pay starts the payment-method request for this video's
                                        // id, which leads to commentListDialogBox.
                                        goldenBellGetPaymentMethodList(video.id.toString());

                                        break;
                                    case 1: // Delete Video
                                        DialogValidation.showDialog(GBMyArtWorkActivity.this, R.string.warning_gb_my_art_work_1, new MyAction() {
                                            @Override
                                            public void onSuccess() {
                                                super.onSuccess();

                                                removeOwnVideo(video.id.toString(), position);
                                            }
                                        });
                                        break;
                                }
                            }
                        });
                        break;

                    // An unrecognised status sets no items, so the dialog shown below has nothing
                    // to choose.
                    default:
                        break;
                }
            } else {
                videoActionArray = new String[1];
                videoActionArray[0] = getString(R.string.gb_my_art_work_dialog_delete_video);

                builder.setItems(videoActionArray, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0: // Delete Video
                                DialogValidation.showDialog(GBMyArtWorkActivity.this, R.string.warning_gb_my_art_work_1, new MyAction() {
                                    @Override
                                    public void onSuccess() {
                                        super.onSuccess();

                                        removeOwnVideo(video.id.toString(), position);
                                    }
                                });
                                break;

                        }
                    }
                });
            }
        } else {
            // A video without a socialFeed can only be deleted.
            videoActionArray = new String[1];
            videoActionArray[0] = getString(R.string.gb_my_art_work_dialog_delete_video);

            builder.setItems(videoActionArray, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0: // Delete Video
                            DialogValidation.showDialog(GBMyArtWorkActivity.this, R.string.warning_gb_my_art_work_1, new MyAction() {
                                @Override
                                public void onSuccess() {
                                    super.onSuccess();

                                    removeOwnVideo(video.id.toString(), position);
                                }
                            });
                            break;

                    }
                }
            });
        }
        // The dialog is created and shown for every tap, whatever branch was taken above.
        AlertDialog dialog = builder.create();
        dialog.show();


    }

    /**
     * Deletes a video on the server and, on success, removes the item at position from the local
     * list instead of reloading. The position is the one captured when the row was bound.
     */
    void removeOwnVideo(final String videoId, final int position) {

        // Without a network only the no-internet dialog is shown and nothing is removed.
        if (!InternetChecking.isNetworkAvailable(GBMyArtWorkActivity.this)) {
            getData.noInternetDialog.show();

        } else {
            try {

                getData.startAPICountDownTimer(new MyAction() {
                    @Override
                    public void onSuccess() {
                        super.onSuccess();
                        DialogValidation.showOneButtonDialog(GBMyArtWorkActivity.this, R.string.unable_to_connect);
                        DialogValidation.loadingDismiss();
                    }
                });

                // The timer is started before the loading dialog, and both the timer callback and
                // the response handlers dismiss that dialog.
                DialogValidation.loadingShow(GBMyArtWorkActivity.this);

                Service.removeOwnVideo(videoId, new DataHandler<Transporter>(Transporter.class) {
                    @Override
                    public void onSuccess(Transporter data) {
                        if (data.code == 0) {

                            arrayList.remove(position);
                            adapter.notifyDataSetChanged();

                            // The header count is adjusted locally rather than refetched.
                            totalVideoCount--;
                            mHeaderTotalVideo.setText(getString(R.string.gb_my_art_work_total_video, totalVideoCount));

                            // Notifies other screens of the removal; this activity's own receiver
                            // does not listen for this action.
                            Intent intent = new Intent();
                            intent.setAction("ACTION_GB_REMOVE_VIDEO_SUCCESS");
                            sendBroadcast(intent);

                        } else {
                            DialogValidation.showOneButtonDialog(GBMyArtWorkActivity.this, R.string.unable_to_connect);
                        }

                        getData.stopAPICountDownTimer();
                        DialogValidation.loadingDismiss();
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        System.out.println("data error= " + throwable);
                        getData.stopAPICountDownTimer();

                        DialogValidation.showOneButtonDialog(GBMyArtWorkActivity.this, R.string.unable_to_connect);
                        DialogValidation.loadingDismiss();
                    }
                });
            } catch (Exception e) {
                // If setting up the request throws, the timer is stopped so its callback does not
                // report a failure later.
                getData.stopAPICountDownTimer();
            }
        }

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // Opens the submit flow with the page id from this activity's intent and the group id
            // read from the "PREF_GOLDEN_BELL_PAGE_GROUP_ID" saved value.
            case R.id.upload_btn:
                Intent intent = new Intent(GBMyArtWorkActivity.this, GBSubmitVideoCategoryActivity.class);
                intent.putExtra("EXTRA_PAGE_ID", pagesId);
                intent.putExtra("EXTRA_GROUP_ID", SaveData.getStringData("PREF_GOLDEN_BELL_PAGE_GROUP_ID"));
                MyApplication.printLog("groupID = " + SaveData.getStringData("PREF_GOLDEN_BELL_PAGE_GROUP_ID"));
                startActivity(intent);
                break;

            case R.id.search_btn:
                // Swaps the search icon for the text field, focuses it and asks the input method
                // to show the keyboard.
                currentSearchStatus = 1;
                mSearchBtn.setVisibility(View.GONE);
                mSearch.setVisibility(View.VISIBLE);
                mSearch.setFocusableInTouchMode(true);
                mSearch.requestFocus();
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(mSearch, InputMethodManager.SHOW_IMPLICIT);

                break;

            // Retries the same page + 1 that last failed or timed out.
            case R.id.loadmore_tryagain:
                loadMore();
                break;

            case R.id.tryAgain:
                // Only the visibility is set here; goldenBellGetOwnVideoList sets the same
                // visibility again and restarts from page 1.
                mTryAgainLayout.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.VISIBLE);
                goldenBellGetOwnVideoList();
                break;

        }
    }

    /**
     * ArrayAdapter over the activity's arrayList. The resource id passed to super is 0 because
     * getView inflates item_gb_my_art_work itself.
     */
    public class GBMyArtWorkAdapter extends ArrayAdapter<JCompetitionVideos> {

        Context context;
        SaveData saveData;
        MyApplication getData;
        private LayoutInflater mInflater;

        public GBMyArtWorkAdapter(Context c, List<JCompetitionVideos> o) {
            super(c, 0, o);
            context = c;
            saveData = new SaveData(context);
            // The context is cast to Activity to get its layout inflater, so this adapter must be
            // created with an Activity.
            mInflater = ((Activity) c).getLayoutInflater();
            // The application object supplies the screen width that is used for the icon size and
            // the image URL suffix.
            getData = (MyApplication) c.getApplicationContext();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            // A recycled row that has no ViewHolder tag is treated like a new one and inflated
            // again.
            if (convertView == null || convertView.getTag() == null) {
                holder = new ViewHolder();

                convertView = mInflater.inflate(R.layout.item_gb_my_art_work, null);
                holder.mRippleLayout = (MaterialRippleLayout) convertView.findViewById(R.id.ripple_layout);
                holder.mGBIcon = (ImageView) convertView.findViewById(R.id.gb_icon);
                holder.mGBVideoName = (TextView) convertView.findViewById(R.id.gb_video_name);
                holder.mSubmitVideoStatus = (TextView) convertView.findViewById(R.id.submit_video_status);
                holder.mPayStatus = (TextView) convertView.findViewById(R.id.pay_status);

                // Makes the icon a square half the screen width minus 10; for a width of 1080 that
                // is 530 by 530. This runs only when a row is inflated.
                LoadResImage.resizeView(holder.mGBIcon, (getData.getScreenW() / 2) - 10, (getData.getScreenW() / 2) - 10);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final JCompetitionVideos video = this.getItem(position);

            // Rows with a socialFeed take their image, text and status from the feed. Rows without
            // one use videoName, videoFile and videoType.
            if (video.socialFeed != null) {

                // The thumbnail URL is the first media's image URL plus "/" and half the screen
                // width, for example "/540" on a 1080-wide screen, so the feed is expected to have
                // at least one media.
                Glide.with(context)
                        .load(Service.getImageUrl(video.socialFeed.medias.get(0).mediaUrl) + "/" + getData.getScreenW() / 2)

                        .placeholder(R.mipmap.place_holder_pages)
                        .centerCrop()
                        .crossFade()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .transform(new GlideRoundTransform(context, 10))
                        .into(holder.mGBIcon);


                holder.mGBVideoName.setText(video.socialFeed.message);

                // Each status branch sets the badge's visibility, text, colour and click state,
                // because rows are recycled and can still carry another status's badge.
                if (video.socialFeed.submitVideoStatus != null) {
                    holder.mSubmitVideoStatus.setVisibility(View.VISIBLE);

                    switch (video.socialFeed.submitVideoStatus) {
                        // IN, OUT and PENDING show a grey "paid" badge that cannot be clicked.
                        case "IN":

                            holder.mSubmitVideoStatus.setText(context.getString(R.string.gb_my_art_work_status_in));
                            holder.mSubmitVideoStatus.setTextColor(Color.parseColor("#2cc0a1"));
                            holder.mSubmitVideoStatus.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.gb_my_art_work_status_in, 0, 0, 0);

                            holder.mPayStatus.setVisibility(View.VISIBLE);
                            holder.mPayStatus.setText(R.string.gb_my_art_work_paid);

                            holder.mPayStatus.setBackgroundColor(Color.parseColor("#d0d0d0"));

                            holder.mPayStatus.setClickable(false);
                            holder.mPayStatus.setOnClickListener(null);
                            break;
                        case "OUT":
                            holder.mSubmitVideoStatus.setText(context.getString(R.string.gb_my_art_work_status_out));
                            holder.mSubmitVideoStatus.setTextColor(Color.parseColor("#db5e5e"));
                            holder.mSubmitVideoStatus.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.gb_my_art_work_status_out, 0, 0, 0);

                            holder.mPayStatus.setVisibility(View.VISIBLE);
                            holder.mPayStatus.setText(R.string.gb_my_art_work_paid);

                            holder.mPayStatus.setBackgroundColor(Color.parseColor("#d0d0d0"));

                            holder.mPayStatus.setClickable(false);
                            holder.mPayStatus.setOnClickListener(null);
                            break;
                        case "PENDING":
                            holder.mSubmitVideoStatus.setText(context.getString(R.string.gb_my_art_work_status_pending));
                            holder.mSubmitVideoStatus.setTextColor(Color.parseColor("#f5b25e"));
                            holder.mSubmitVideoStatus.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.gb_my_art_work_status_pending, 0, 0, 0);

                            holder.mPayStatus.setVisibility(View.VISIBLE);
                            holder.mPayStatus.setText(R.string.gb_my_art_work_paid);

                            holder.mPayStatus.setBackgroundColor(Color.parseColor("#d0d0d0"));

                            holder.mPayStatus.setClickable(false);
                            holder.mPayStatus.setOnClickListener(null);
                            break;
                        // AWAITING_APPROVAL and REJECT hide the pay badge entirely.
                        case "AWAITING_APPROVAL":
                            holder.mSubmitVideoStatus.setText(context.getString(R.string.gb_my_art_work_status_awaiting_approval));
                            holder.mSubmitVideoStatus.setTextColor(Color.parseColor("#f5b25e"));
                            holder.mSubmitVideoStatus.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.gb_my_art_work_status_pending, 0, 0, 0);

                            holder.mPayStatus.setVisibility(View.GONE);
                            holder.mPayStatus.setClickable(false);
                            holder.mPayStatus.setOnClickListener(null);

                            break;

                        case "REJECT":
                            holder.mSubmitVideoStatus.setText(context.getString(R.string.gb_my_art_work_status_reject));
                            holder.mSubmitVideoStatus.setTextColor(Color.parseColor("#db5e5e"));
                            holder.mSubmitVideoStatus.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.gb_my_art_work_status_out, 0, 0, 0);

                            holder.mPayStatus.setVisibility(View.GONE);
                            holder.mPayStatus.setClickable(false);
                            holder.mPayStatus.setOnClickListener(null);

                            break;

                        // Only APPROVAL shows a clickable pay badge, and tapping it fetches the
                        // payment methods for this row's video.
                        case "APPROVAL":
                            holder.mSubmitVideoStatus.setText(context.getString(R.string.gb_my_art_work_status_approval));
                            holder.mSubmitVideoStatus.setTextColor(Color.parseColor("#2cc0a1"));
                            holder.mSubmitVideoStatus.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.gb_my_art_work_status_in, 0, 0, 0);

                            holder.mPayStatus.setVisibility(View.VISIBLE);
                            holder.mPayStatus.setText(R.string.gb_my_art_work_pay);

                            holder.mPayStatus.setBackgroundColor(Color.parseColor("#8a6c60"));

                            holder.mPayStatus.setClickable(true);
                            holder.mPayStatus.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    goldenBellGetPaymentMethodList(video.id.toString());
                                }
                            });
                            break;
                    }
                } else {
                    // Without a status, both the status text and the pay badge are hidden.
                    holder.mSubmitVideoStatus.setVisibility(View.GONE);

                    holder.mPayStatus.setVisibility(View.GONE);
                    holder.mPayStatus.setOnClickListener(null);
                }

            } else {
                holder.mGBVideoName.setText(video.videoName);

                Glide.with(context).load(Service.getImageUrl(video.videoFile.mediaUrl) + "/" + getData.getScreenW() / 2)

                        .placeholder(R.mipmap.place_holder_pages)
                        .centerCrop()
                        .crossFade()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .transform(new GlideRoundTransform(context, 10))
                        .into(holder.mGBIcon);

                holder.mSubmitVideoStatus.setVisibility(View.VISIBLE);

                // For rows without a socialFeed, only a videoType of "REJECT" shows the rejected
                // state; any other value, null included, shows awaiting approval.
                if (video.videoType != null && video.videoType.equals("REJECT")) {
                    holder.mSubmitVideoStatus.setText(context.getString(R.string.gb_my_art_work_status_reject));
                    holder.mSubmitVideoStatus.setTextColor(Color.parseColor("#db5e5e"));
                    holder.mSubmitVideoStatus.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.gb_my_art_work_status_out, 0, 0, 0);

                    holder.mPayStatus.setVisibility(View.GONE);
                    holder.mPayStatus.setClickable(false);
                    holder.mPayStatus.setOnClickListener(null);
                } else {
                    holder.mSubmitVideoStatus.setText(context.getString(R.string.gb_my_art_work_status_awaiting_approval));
                    holder.mSubmitVideoStatus.setTextColor(Color.parseColor("#f5b25e"));
                    holder.mSubmitVideoStatus.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.gb_my_art_work_status_pending, 0, 0, 0);

                    holder.mPayStatus.setVisibility(View.GONE);
                    holder.mPayStatus.setOnClickListener(null);
                }
            }

            // The listener is set on every bind so the captured video and position always belong
            // to the item the row is showing now.
            holder.mRippleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    videoSelectedAction(video, position);
                }
            });

            return convertView;
        }
    }

    /**
     * Cached in each row's tag so that recycled rows skip the findViewById lookups.
     */
    private static class ViewHolder {
        ImageView mGBIcon;
        TextView mGBVideoName;
        TextView mSubmitVideoStatus;
        TextView mPayStatus;
        MaterialRippleLayout mRippleLayout;
    }
}
