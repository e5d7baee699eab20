package org.renvitix.pendo.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import org.renvitix.pendo.tools.DensityUtil;

/**
 * 自定义的加载更多View, used as footer and LoadMoreView of a SwipeRecyclerView. Shows
 * "Loading…" with a spinner while loading, "No more" / "No data" when the list ends, and a
 * click-to-load text while waiting; a click then calls the listener's onLoadMore().
 */
public class DefineLoadMoreView extends LinearLayout implements SwipeRecyclerView.LoadMoreView, View.OnClickListener {

    private ProgressBar mProgressBar;
    private TextView mTvMessage;

    private SwipeRecyclerView.LoadMoreListener mLoadMoreListener;

    public DefineLoadMoreView(Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setMinimumHeight(DensityUtil.dip2px(context, 40));
        setVisibility(GONE);

        int size = DensityUtil.dip2px(context, 20);
        mProgressBar = new ProgressBar(context);
        addView(mProgressBar, new LayoutParams(size, size));

        mTvMessage = new TextView(context);
        mTvMessage.setPadding(DensityUtil.dip2px(context, 8), 0, 0, 0);
        addView(mTvMessage);

        setOnClickListener(this);
    }

    /**
     * 马上开始回调加载更多了，这里应该显示进度条。
     */
    @Override
    public void onLoading() {
        setVisibility(VISIBLE);
        mProgressBar.setVisibility(VISIBLE);
        mTvMessage.setText("Loading…");
    }

    /**
     * 加载更多完成了。hasMore true hides the view; otherwise it says there is nothing more.
     */
    @Override
    public void onLoadFinish(boolean dataEmpty, boolean hasMore) {
        if (!hasMore) {
            setVisibility(VISIBLE);
            mProgressBar.setVisibility(GONE);
            mTvMessage.setText(dataEmpty ? "No data" : "No more");
        } else {
            setVisibility(INVISIBLE);
        }
    }

    /**
     * 调用了setAutoLoadMore(false)时，等待用户点击加载更多。
     */
    @Override
    public void onWaitToLoadMore(SwipeRecyclerView.LoadMoreListener loadMoreListener) {
        this.mLoadMoreListener = loadMoreListener;
        setVisibility(VISIBLE);
        mProgressBar.setVisibility(GONE);
        mTvMessage.setText("Click to load more");
    }

    /**
     * 加载出错了，显示错误信息。
     */
    @Override
    public void onLoadError(int errorCode, String errorMessage) {
        setVisibility(VISIBLE);
        mProgressBar.setVisibility(GONE);
        mTvMessage.setText(errorMessage);
    }

    /**
     * Only acts after onWaitToLoadMore has handed over a listener.
     */
    @Override
    public void onClick(View v) {
        if (mLoadMoreListener != null) {
            mLoadMoreListener.onLoadMore();
        }
    }
}
