/*
 * Base activity for a paged list. A subclass calls initListView, then reloadStreamData to fetch
 * page 1 through its own loadStreamData, and reports back through onGetStreamDataSuccess or
 * onGetStreamDataFailed. Success replaces or appends adapter data, advances the page and shows or
 * hides a "more" footer; tapping that footer, or scrolling near the end, requests the next page.
 * mIsOnDataLoading refuses a second next-page load while one is pending, and mCurStreamId drops
 * results for a superseded stream.
 */
package com.cylemex.android.carter.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.obnotra.iov.app.R;

import com.cylemex.android.carter.util.MyTextUtils;
import com.cylemex.android.carter.widget.BaseStreamListAdapter;

import java.util.ArrayList;

public abstract class StreamListActivity extends Activity implements
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    private static final int LIST_FOOTER_MODE_NONE = 0;

    private static final int LIST_FOOTER_MODE_MORE = 1;

    /**
     * Set by initListView; until then checkInitMethodCalled makes reloads and result reports
     * throw.
     */
    private boolean isInitMethodCalled;

    private BaseStreamListAdapter<?> mListAdapter;

    private ListView mListView;

    private View mListFooterView;

    private TextView mListFooterText;

    private int mListFooterMode;

    /**
     * Null or blank means no error and the default footer text; cleared at each load start.
     */
    private volatile String mLoadErrorMsg;

    private volatile String mCurStreamType;

    private volatile int mCurStreamId;

    /**
     * Reset to 1 on reload and raised only on success, so a failed page is requested again.
     */
    private volatile int mCurPageIndex;

    private volatile boolean mIsOnDataLoading;

    /**
     * On after a success that left more data, off after a failure, so scrolling stops retrying a
     * failing page.
     */
    private volatile boolean mIsAutoLoadingMode;
    private static final int AUTO_LOAD_COUNT = 2;

    /**
     * Must end in onGetStreamDataSuccess or onGetStreamDataFailed; until then mIsOnDataLoading
     * stays true and footer or scroll loads are refused.
     */
    protected abstract void loadStreamData(String streamType, int pageIndex,
            boolean isReload);

    protected abstract void onListViewItemClick(
            AdapterView<?> parent, View view, int position, long id);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mListFooterMode = LIST_FOOTER_MODE_NONE;

        mListFooterView = getLayoutInflater().inflate(
               R.layout.view_streamlist_footer,
                mListView,
                false);
    }

    protected void initListView(ListView listView,
            BaseStreamListAdapter<?> listAdapter) {
        this.mListAdapter = listAdapter;
        this.mListView = listView;
        mListView.setAdapter(this.mListAdapter);
        mListView.setOnScrollListener(this);
        mListView.setOnItemClickListener(this);

        isInitMethodCalled = true;
    }

    protected synchronized void reloadStreamData(String streamType, int streamId) {
        checkInitMethodCalled();
        loadDataStream(streamType, streamId, true);
    }

    protected synchronized void onGetStreamDataSuccess(ArrayList data,
            boolean isNoMoreData, boolean isReload, int streamId) {
        checkInitMethodCalled();
        if (!mIsOnDataLoading) {
            return;
        }
        // For example, after reloading from stream 3 to stream 5, a late page for stream 3 is
        // discarded here.
        if (streamId != mCurStreamId) {
            return;
        }
        if (isNoMoreData) {
            mListFooterMode = LIST_FOOTER_MODE_NONE;
        } else {
            mListFooterMode = LIST_FOOTER_MODE_MORE;
        }
        if (isReload) {
            // mListView clear AdapterView first!
            mListView.setAdapter(null);
            // reset mListAdapter data to newData
            mListAdapter.addData(data, true);
            mListView.setAdapter(mListAdapter);
        } else {
            // mListAdapter add newData
            mListAdapter.addData(data, false);
        }
        // Footer mode is set first because updateFooterView reads it to add or remove the footer.
        onLoadingDataStreamEnd();
        if (mListFooterMode == LIST_FOOTER_MODE_MORE) {
            mIsAutoLoadingMode = true;
        }
        // Reload asks for page 1, success moves the index to 2, and the next load asks for page 2.
        mCurPageIndex++;
    }

    protected synchronized void onGetStreamDataFailed(String errorMsg) {
        checkInitMethodCalled();
        if (!mIsOnDataLoading) {
            return;
        } else {
            mLoadErrorMsg = errorMsg;
            // Null falls back to the resource text; a blank message is kept but drawn as no error.
            if (mLoadErrorMsg == null) {
                mLoadErrorMsg = getString(R.string.stream_list_item_footer_load_failed);
            }
            onLoadingDataStreamEnd();
            // Footer mode stays as it was, so a MORE footer remains and tapping it retries the
            // same page.
            mIsAutoLoadingMode = false;
        }
    }

    private void onLoadingDataStreamStart() {
        if (!mIsOnDataLoading) {
            mIsOnDataLoading = true;
            mLoadErrorMsg = null;
            updateFooterView();
        }
    }

    private synchronized void loadDataStream(String streamType, int streamId,
            boolean isReload) {
        // A reload resets stream, page and the loading flag so it starts even over a pending load;
        // a next-page load is refused instead.
        if (isReload) {
            mCurStreamType = streamType;
            mCurStreamId = streamId;
            mCurPageIndex = 1;
            mIsOnDataLoading = false;
        } else if (mIsOnDataLoading) {
            return;
        }
        onLoadingDataStreamStart();
        loadStreamData(streamType, mCurPageIndex, isReload);
    }

    private void onLoadingDataStreamEnd() {
        if (mIsOnDataLoading) {
            mIsOnDataLoading = false;
            updateFooterView();
        }
    }

    private void updateFooterView() {
        final ListView listView = mListView;
        if (mListFooterMode == LIST_FOOTER_MODE_MORE
                && listView.getFooterViewsCount() == 0) {
            listView.addFooterView(mListFooterView);
            if (mListAdapter != null) {
                // Setting the adapter again lets the list show the newly added footer; saving and
                // restoring the instance state keeps the scroll position across that reset.
                Parcelable listState = listView.onSaveInstanceState();
                listView.setAdapter(mListAdapter);
                listView.onRestoreInstanceState(listState);
            }

            // Assigned only here, so updateListFooter needs the footer to have been added in MORE
            // mode first.
            mListFooterText = (TextView) mListFooterView
                    .findViewById(R.id.main_text);
        } else if (mListFooterMode == LIST_FOOTER_MODE_NONE) {
            listView.removeFooterView(mListFooterView);
        }
        updateListFooter();
    }

    private void updateListFooter() {
        if (mListFooterMode != LIST_FOOTER_MODE_NONE) {
            int textId = 0;
            switch (mListFooterMode) {
                case LIST_FOOTER_MODE_MORE:
                    if (mIsOnDataLoading) {
                        textId = R.string.stream_list_item_footer_loading;
                    } else {
                        textId = R.string.stream_list_item_footer_load_more;
                    }
                    break;
            }
            // A non-blank error message overrides both the loading and the load-more text.
            if (MyTextUtils.isBlank(mLoadErrorMsg)) {
                mListFooterText.setText(textId);
            } else {
                mListFooterText.setText(mLoadErrorMsg);
            }
        }
    }

    private void checkInitMethodCalled() {
        if (!isInitMethodCalled) {
            throw new IllegalStateException(
                    "必须先调用 initListView(ListView listView, BaseStreamListAdapter<?> listAdapter) 方法！");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Matched by reference, so footer taps load the next page instead of reaching
        // onListViewItemClick.
        if (view == mListFooterView) {
            doFooterClick();
        } else {
            onListViewItemClick(parent, view, position, id);
        }
    }

    private void doFooterClick() {
        switch (mListFooterMode) {
            case LIST_FOOTER_MODE_MORE:
                loadDataStream(mCurStreamType, mCurStreamId, false);
                break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        if (mIsAutoLoadingMode
                && mListFooterMode != LIST_FOOTER_MODE_NONE
                && visibleItemCount < totalItemCount) {
            int visibleIndexLast = firstVisibleItem + visibleItemCount;
            // visibleIndexLast is one past the last visible row: first 5, visible 10, total 17
            // gives 15 >= 17 - 2, so the next page loads; repeats during that load are refused by
            // loadDataStream.
            if (visibleIndexLast >= (totalItemCount - AUTO_LOAD_COUNT)) {
                loadDataStream(mCurStreamType, mCurStreamId, false);
            }
        }
    }
}
