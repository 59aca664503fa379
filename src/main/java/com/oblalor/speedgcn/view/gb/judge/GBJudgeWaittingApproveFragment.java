/*
 * Shows a searchable, paged list of golden bell videos for one group, category and status, fetched
 * through Service. Tapping a row or its "load more" control opens GBJudgeVideoInfo.
 * goldenBellGetGoldenBellVideoList resets paging and replaces the list with page one. loadMore is
 * started from the scroll listener and appends later pages of 20 for as long as full pages keep
 * arriving. A broadcast with the approved-or-rejected action reloads page one, and
 * requestGeneration lets loadMore discard replies that belong to a list since replaced. A
 * countdown timer on getData is started before each request and stopped when a reply comes; its
 * callback shows the retry controls.
 */
package com.oblalor.speedgcn.view.gb.judge;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.DataHandler;
import com.oblalor.speedgcn.model.GlideRoundTransform;
import com.oblalor.speedgcn.model.LoadResImage;
import com.oblalor.speedgcn.model.MyAction;
import com.oblalor.speedgcn.model.MyApplication;
import com.oblalor.speedgcn.model.MyFragment;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.json.JGoldenBellVideo;
import com.oblalor.speedgcn.model.json.JGoldenBellVideoCover;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment listing videos awaiting a judge's decision, with its own row adapter and
 * reload-on-broadcast behaviour.
 */
public class GBJudgeWaittingApproveFragment extends MyFragment implements View.OnClickListener {

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.out.println("ONDESTROY");
        // unregisterReceiver throws if the receiver is not registered, so any exception here is
        // swallowed.
        try {
            if (broadcastReceiver != null)
                getActivity().unregisterReceiver(broadcastReceiver);

        } catch (Exception e) {

        }
    }

    /**
     * Set once the receiver is registered, so later onResume calls do not register it a second
     * time.
     */
    private boolean receiverRegistered = false;

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_GB_JUDGE_APPROVED_OR_REJECTED");
        try {
            // Registration happens in onResume rather than onCreateView, so the receiver only
            // starts listening once the fragment is first resumed.
            if (broadcastReceiver != null && !receiverRegistered) {
                getActivity().registerReceiver(broadcastReceiver, intentFilter);
                receiverRegistered = true;
            }
        } catch (Exception e) {

        }
    }

    /**
     * Reloads the list from page one whenever a video is approved or rejected elsewhere, so the
     * decided video drops out of this list.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "ACTION_GB_JUDGE_APPROVED_OR_REJECTED":
                    goldenBellGetGoldenBellVideoList();
                    break;
                default:
                    break;
            }
        }
    };


    //region member variables

    View mFooter;
    EditText mSearchBar;
    ListView mListView;
    Button mTryAgain;
    LinearLayout mTryAgainLayout, mLoadingLayout;
    ProgressBar mProgressBar;
    TextView mLoadMoreTryAgain;
    GBVotingUserAdapter adapter;
    RelativeLayout loadingLayout;
    /**
     * Backing list handed to the adapter; it is changed in place and followed by
     * notifyDataSetChanged so the ListView sees the changes.
     */
    ArrayList<JGoldenBellVideo> arrayList = new ArrayList<>();
    String currentKeyword;
    String groupId;
    /**
     * Next page number to request; reset to 1 on reload and advanced after each successful page.
     */
    int page = 1;
    String categoryId;
    String status;
    /**
     * Page size sent with every request.
     */
    final int length = 20;
    /**
     * Item count the list would hold if every page so far had been full: 20 after the first page,
     * 40 after the second. A list shorter than this means the last page was short and no more
     * pages remain.
     */
    int currentSize = 0;
    /**
     * Lets onScroll start only one loadMore at a time; cleared before each call and set again only
     * when a full page arrives.
     */
    boolean loadAgain = true;
    /**
     * Incremented on every reload; loadMore compares its captured copy against it to drop stale
     * replies.
     */
    int requestGeneration;


    //end region

    public static GBJudgeWaittingApproveFragment newInstance(String groupId, String categoryId, String status) {

        // Arguments are stored in the Bundle so onCreateView can read them back; the fragment must
        // be created here or onCreateView gets a null bundle.
        GBJudgeWaittingApproveFragment fragment = new GBJudgeWaittingApproveFragment();

        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_GROUP_ID", groupId);
        bundle.putString("categoryId", categoryId);
        bundle.putString("status", status);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_gb_judge_waitting_approve, container, false);
        Bundle bundle = this.getArguments();
        groupId = bundle.getString("EXTRA_GROUP_ID");
        categoryId = bundle.getString("categoryId");
        status = bundle.getString("status");
        mSearchBar = v.findViewById(R.id.search_bar);
        mListView = v.findViewById(R.id.listview);
        mTryAgain = v.findViewById(R.id.tryAgain);
        mTryAgainLayout = v.findViewById(R.id.tryAgainLayout);
        mProgressBar = v.findViewById(R.id.progressBar1);
        loadingLayout = v.findViewById(R.id.loadingLayout);

        // The footer is inflated once and reused. It holds the load-more spinner and the load-more
        // retry text, and both start hidden.
        mFooter = View.inflate(getActivity(), R.layout.footer_load_more, null);
        mLoadingLayout = mFooter.findViewById(R.id.loading_layout);
        mLoadMoreTryAgain = mFooter.findViewById(R.id.loadmore_tryagain);

        loadingLayout.setVisibility(View.VISIBLE);
        mLoadingLayout.setVisibility(View.GONE);
        mLoadMoreTryAgain.setVisibility(View.GONE);

        mListView.setBackgroundColor(Color.parseColor("#eaedf1"));

        // Before starting the detail screen, the tapped video is stored on the shared getData
        // object, and the position and status are passed as extras.
        adapter = new GBVotingUserAdapter(getActivity(), arrayList) {
            @Override
            public void onLoadMoreInfoClick(final int position) {
                getData.goldenBellVideo = arrayList.get(position);
                Intent intent = new Intent(getActivity(), GBJudgeVideoInfo.class);
                intent.putExtra("position", position);
                intent.putExtra("status", status);
                startActivity(intent);
            }
        };

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions at or beyond the list size belong to the footer row, so taps there are
                // ignored.
                if (position >= arrayList.size())
                    return;
                getData.goldenBellVideo = arrayList.get(position);
                Intent intent = new Intent(getActivity(), GBJudgeVideoInfo.class);
                intent.putExtra("position", position);
                intent.putExtra("status", status);
                startActivity(intent);
            }
        });

        mTryAgain.setOnClickListener(this);
        mLoadMoreTryAgain.setOnClickListener(this);

        mSearchBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The keyword is kept so every later page request uses the same search until
                    // the next search action.
                    currentKeyword = mSearchBar.getText().toString();
                    goldenBellGetGoldenBellVideoList();
                    return true;
                }
                return false;
            }
        });

        goldenBellGetGoldenBellVideoList();

        return v;
    }

    private int lastVisibleIndex;

    /**
     * Removing and then re-adding the footer leaves exactly one footer even if an earlier load
     * removed it. setAdapter is called after addFooterView because older ListView versions accept
     * footers only before an adapter is set.
     */
    void goldenBellGetGoldenBellVideoList() {
        mListView.removeFooterView(mFooter);
        mListView.addFooterView(mFooter);
        mListView.setAdapter(adapter);

        loadingLayout.setVisibility(View.VISIBLE);
        mTryAgainLayout.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
        page = 1;
        // Bumping the generation makes any loadMore reply still in flight return without touching
        // the list.
        requestGeneration++;
        currentSize = 0;
        loadAgain = true;

        // If the timer fires before a reply arrives, the full-screen retry button is shown in
        // place of the spinner.
        getData.startAPICountDownTimer(new MyAction() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                mTryAgainLayout.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
            }
        });

        Service.goldenBellGetGoldenBellVideoList(groupId, currentKeyword, status, page, length, categoryId, new DataHandler<JGoldenBellVideoCover>(JGoldenBellVideoCover.class) {
            @Override
            public void onSuccess(JGoldenBellVideoCover data) {
                // Code 0 means success. The old items are cleared only at this point, so they stay
                // visible until the new page arrives.
                if (data.code == 0) {
                    page++;
                    arrayList.clear();

                    if (data.jGoldenBellVideo.size() != 0) {
                        for (JGoldenBellVideo each : data.jGoldenBellVideo) {
                            arrayList.add(each);
                        }
                        currentSize += length;
                        // Example: 20 items against currentSize 20 is not short, so a scroll
                        // listener is installed to fetch page 2. With 13 items, 13 < 20, so the
                        // footer is removed and no listener is set.
                        if (arrayList.size() < currentSize) {
                            mListView.removeFooterView(mFooter);
                        } else {
                            mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                                @Override
                                public void onScrollStateChanged(final AbsListView view, final int scrollState) {


                                }

                                @Override
                                public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
                                    // The condition below holds once the last visible row is the
                                    // last adapter row, and totalItemCount counts the footer.
                                    // Example: 20 items plus the footer gives 21, and rows 16 to
                                    // 20 visible gives 16 + 5 == 21.
                                    lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
                                    if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {
                                        //Reached Last Item
                                        if (loadAgain) {
                                            // Cleared before loadMore because onScroll keeps
                                            // firing while the end stays visible; without this,
                                            // duplicate requests would follow.
                                            loadAgain = false;
                                            loadMore();
                                        }
                                    }
                                }
                            });
                        }
                    }
                    adapter.notifyDataSetChanged();

                    loadingLayout.setVisibility(View.GONE);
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

    void loadMore() {
        // Captures the current generation so a reload that happens before the reply makes this
        // reply a no-op.
        final int generation = requestGeneration;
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

        Service.goldenBellGetGoldenBellVideoList(groupId, currentKeyword, status, page, length, categoryId, new DataHandler<JGoldenBellVideoCover>(JGoldenBellVideoCover.class) {
            @Override
            public void onSuccess(JGoldenBellVideoCover data) {
                if (generation != requestGeneration) {
                    return;
                }
                if (data.code == 0) {
                    // An empty page leaves loadAgain false and hides the footer spinner, so
                    // scrolling requests nothing further.
                    if (data.jGoldenBellVideo.size() != 0) {
                        page++;
                        for (JGoldenBellVideo each : data.jGoldenBellVideo) {
                            arrayList.add(each);
                        }
                        adapter.notifyDataSetChanged();
                        currentSize += length;
                        // Example: after two full pages currentSize is 40. A third page of 7 items
                        // gives 27 < 40, so paging stops: the footer is removed and the scroll
                        // listener is dropped.
                        if (arrayList.size() < currentSize) {
                            loadAgain = false;
                            mListView.removeFooterView(mFooter);
                            mListView.setOnScrollListener(null);
                        } else {
                            loadAgain = true;
                        }
                    }
                    mLoadingLayout.setVisibility(View.GONE);
                    mLoadMoreTryAgain.setVisibility(View.GONE);
                } else {
                    mLoadingLayout.setVisibility(View.GONE);
                    mLoadMoreTryAgain.setVisibility(View.VISIBLE);
                }
                getData.stopAPICountDownTimer();
            }

            @Override
            public void onFailure(Throwable throwable) {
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
     * One handler serves both the full-screen retry button and the footer's retry text, told apart
     * by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tryAgain:
                // Shows the spinner at once, before the reload starts, so the user sees the tap
                // take effect.
                mTryAgainLayout.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.VISIBLE);
                goldenBellGetGoldenBellVideoList();
                break;
            case R.id.loadmore_tryagain:
                loadMore();
                break;
            default:
                break;
        }
    }

    /**
     * Caches a row's subviews on the row's tag, so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        ImageView mPageIcon;
        TextView mPageName, mDate, mVideoName, mLoadMore;
        ImageView mVideoThumbnail;
    }

    /**
     * Row adapter for the video list; the concrete subclass decides what onLoadMoreInfoClick does.
     * The constructor casts the context to Activity, so an Activity context is required.
     */
    public abstract class GBVotingUserAdapter extends ArrayAdapter<JGoldenBellVideo> {
        Context context;
        SaveData saveData;
        MyApplication getData;

        public abstract void onLoadMoreInfoClick(int position);

        private LayoutInflater mInflater;

        public GBVotingUserAdapter(Context context, List<JGoldenBellVideo> uris) {
            super(context, 0, uris);
            this.context = context;
            saveData = new SaveData(context);
            mInflater = ((Activity) context).getLayoutInflater();
            getData = (MyApplication) context.getApplicationContext();
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            // Steps to use the ViewHolder approach:

            ViewHolder holder;

            // A recycled view without a holder tag is treated like a new one and inflated afresh.
            if (convertView == null || convertView.getTag() == null) {
                holder = new ViewHolder();
                // 1. Create a new ViewHolder
                // 2. Inflate the layout
                convertView = mInflater.inflate(R.layout.item_gb_judge_waitting_approve, null);
                holder.mPageIcon = convertView.findViewById(R.id.page_icon);
                holder.mPageName = convertView.findViewById(R.id.page_name);
                holder.mDate = convertView.findViewById(R.id.date);
                holder.mVideoThumbnail = convertView.findViewById(R.id.video_thumbnail);
                holder.mVideoName = convertView.findViewById(R.id.video_name);
                holder.mLoadMore = convertView.findViewById(R.id.load_more);

                // The icon is sized to the avatar size, and the thumbnail to a square a third of
                // the screen wide. The image URLs below append the same size, so 1080 pixels of
                // width requests "/360".
                LoadResImage.resizeView(holder.mPageIcon, getData.getAvatarSize(), getData.getAvatarSize());
                LoadResImage.resizeView(holder.mVideoThumbnail, getData.getScreenW() / 3, getData.getScreenW() / 3);

                convertView.setTag(holder);
            } else {
                // 3. Get the layout cache from the View tag
                holder = (ViewHolder) convertView.getTag();
            }

            JGoldenBellVideo uri = getItem(position);
            // Any exception while binding, for instance a null page object, is swallowed. The row
            // then keeps whatever the recycled view showed before.
            try {

                // Each video carries either a social feed post or a competition video. Name, image
                // and thumbnail are read from whichever one is present.
                if (uri.socialFeed != null) {

                    if (uri.socialFeed.page.accountImage != null) {
                        Glide.with(context).load(Service.getImageUrl(uri.socialFeed.page.accountImage) + "/" + getData.getAvatarSize()).placeholder(R.mipmap.place_holder_pages).centerCrop().crossFade().diskCacheStrategy(DiskCacheStrategy.ALL).transform(new GlideRoundTransform(context, 10)).into(holder.mPageIcon);
                    }

                    holder.mPageName.setText(uri.socialFeed.page.accountName);
                    holder.mDate.setText(getData.getPostDate(uri.submitDate));

                    // Only the first media item is used as the thumbnail, and nothing is loaded
                    // when the list is null or empty.
                    if (uri.socialFeed.medias != null && uri.socialFeed.medias.size() != 0)
                        Glide.with(context).load(Service.getImageUrl(uri.socialFeed.medias.get(0).mediaUrl) + "/" + getData.getScreenW() / 3).placeholder(android.R.color.black).centerCrop().crossFade().diskCacheStrategy(DiskCacheStrategy.ALL).transform(new GlideRoundTransform(context, 10)).into(holder.mVideoThumbnail);

                    holder.mVideoName.setText(uri.socialFeed.message);

                } else {

                    if (uri.jCompetitionVideo.page.accountImage != null) {
                        Glide.with(context).load(Service.getImageUrl(uri.jCompetitionVideo.page.accountImage) + "/" + getData.getAvatarSize()).placeholder(R.mipmap.place_holder_pages).centerCrop().crossFade().diskCacheStrategy(DiskCacheStrategy.ALL).transform(new GlideRoundTransform(context, 10)).into(holder.mPageIcon);
                    }

                    holder.mPageName.setText(uri.jCompetitionVideo.page.accountName);
                    holder.mDate.setText(getData.getPostDate(uri.submitDate));

                    if (uri.jCompetitionVideo.videoFile != null)
                        Glide.with(context).load(Service.getImageUrl(uri.jCompetitionVideo.videoFile.mediaUrl) + "/" + getData.getScreenW() / 3).placeholder(android.R.color.black).centerCrop().crossFade().diskCacheStrategy(DiskCacheStrategy.ALL).transform(new GlideRoundTransform(context, 10)).into(holder.mVideoThumbnail);

                    holder.mVideoName.setText(uri.jCompetitionVideo.videoName);
                }

                // The listener is set on every bind so that a recycled row reports its current
                // position, not the position it was created for.
                holder.mLoadMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onLoadMoreInfoClick(position);
                    }
                });

            } catch (Exception e) {
            }

            return convertView;
        }
    }
}
