/*
 * A ListView whose hidden header row is pulled down to start a refresh, and which asks for more
 * data when it is dragged up at its last row. onTouchEvent steps state through TAP, PULL, RELEASE
 * and REFRESHING and moves the header's top padding by a third of the drag. updateHeaderView
 * redraws the arrow, progress bar and tip for each state. Letting go in RELEASE calls onRefresh,
 * and the caller ends the refresh with finishRefresh. onScroll and dispatchTouchEvent both ask
 * shouldLoadMore, and setLoading(false) must follow each page for the next load to fire.
 */
package com.dravonex.common.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.util.DateUtils;

import com.dravonex.med.dic.R;

import java.util.Date;

/**
 * 下拉刷新ListView
 */
public class PullToRefreshListView extends ListView implements
		AbsListView.OnScrollListener {

	/**
	 * Header states: TAP is idle with the header hidden, PULL is a drag under the threshold,
	 * RELEASE is a drag past it, and REFRESHING waits for finishRefresh. STOP, like REFRESHING,
	 * makes onTouchEvent ignore pulls.
	 */
	private static final int TAP = 3;
	private static final int PULL = 1;
	private static final int RELEASE = 0;
	private static final int REFRESHING = 2;
	private static final int STOP = 4;
	public int state;
	/**
	 * Set true only by setOnRefreshListener; while it is false, onTouchEvent skips all pull
	 * handling.
	 */
	public boolean refreshEnabled;
	public OnScrollStateListener mOnScrollStateListener;

	/** 下拉刷新监听器 */
	public OnRefreshListener refreshListener;

	/** 需要更多监听器 */
	public OnLoadMoreListener loadMoreListener;

	/** 刷新类型，决定提示文字："refresh" 或 "sync" */
	public String refreshType = "refresh";
	public LayoutInflater inflater;

	public LinearLayout headView;

	/** 刷新Text */
	public TextView tipsTextView;

	/** 最后一次更新 Text */
	public TextView lastUpdatedTextView;
	public ImageView arrowImageView;

	/** 刷新进度 */
	public ProgressBar progressBar;

	public RotateAnimation flipAnimation;
	public RotateAnimation reverseFlipAnimation;

	/**
	 * Measured once in init. The hidden header uses -headHeight as its top padding, and RELEASE
	 * needs a drag of three times this height.
	 */
	public int headHeight;

	public int firstVisibleItem;
	public int lastVisibleItem;
	public int visibleItemCount;
	/**
	 * While false, onScroll jumps back to position 0 whenever position 1 is the first visible
	 * item.
	 */
	public boolean allowSelection;
	/**
	 * Raised on entering RELEASE so that updateHeaderView plays the reverse flip on the way back
	 * to PULL.
	 */
	public boolean isReleased;
	// 是否正在记录下拉手势
	public boolean isDragging;

	public int touchSlop;
	// 下拉手势起点的 Y 坐标
	public int startY;

	public boolean isLoading = false;
	public int touchDownY;
	public int touchMoveY;

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public final void init(Context context) {
		inflater = LayoutInflater.from(context);
		// 实例化一个顶部检测视图对象
		headView = (LinearLayout) inflater.inflate(R.layout.pulllist_head, null);
		// 获得刷新箭头视图
		arrowImageView = (ImageView) headView
				.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView
				.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView
				.findViewById(R.id.head_lastUpdatedTextView);
		// 测量顶部检测视图
		this.measureView(headView);
		headHeight = headView.getMeasuredHeight();
		// 把headView隐藏在顶部
		headView.setPadding(0, -1 * headHeight, 0, 0);
		headView.invalidate();
		// Added as a non-selectable header, it takes list position 0, ahead of every adapter row.
		addHeaderView(headView, null, false);
		setOnScrollListener(this);

		// 动画
		flipAnimation = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		// Turns the arrow 180 degrees about its center in 250 ms and keeps the end pose;
		// reverseFlipAnimation turns it back in 200 ms.
		flipAnimation.setInterpolator(new LinearInterpolator());
		flipAnimation.setDuration(250);
		flipAnimation.setFillAfter(true);

		reverseFlipAnimation = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		reverseFlipAnimation.setInterpolator(new LinearInterpolator());
		reverseFlipAnimation.setDuration(200);
		reverseFlipAnimation.setFillAfter(true);

		state = TAP;
		refreshEnabled = false;
		allowSelection = true;

		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public boolean onTouchEvent(MotionEvent event) {
		if (refreshEnabled) {

			switch (event.getAction()) {
			// A PULL released below the threshold goes back to TAP, and a RELEASE starts the
			// refresh; both drag flags reset whatever the state.
			case MotionEvent.ACTION_UP:

				if (state != REFRESHING && state != STOP) {
					if (state == PULL) {
						state = TAP;
						updateHeaderView();
					}
					if (state == RELEASE) {
						state = REFRESHING;
						updateHeaderView();
						triggerRefresh();
					}
				}
				isDragging = false;
				isReleased = false;

				break;
			case MotionEvent.ACTION_DOWN:
				// A pull can only begin while the header row is the first visible item.
				if (firstVisibleItem == 0 && !isDragging) {
					isDragging = true;
					allowSelection = true;
					startY = (int) event.getY();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				int tempY = (int) event.getY();

				// Fires on every move more than 50 px from startY: a finger moving upward calls
				// onScrollDown, and one moving downward calls onScrollUp.
				if (mOnScrollStateListener != null
						&& Math.abs(startY - event.getY()) > 50) {
					if (startY > event.getY()) {
						mOnScrollStateListener.onScrollDown();
					} else
						mOnScrollStateListener.onScrollUp();
				}
				if (!isDragging && firstVisibleItem == 0) {
					isDragging = true;
					startY = tempY;
				}

				if (state != REFRESHING && isDragging && state != STOP) {

					// 下拉距离按 1/3 换算为 headView 的 padding
					if (state == RELEASE) {
						setSelection(0);
						// With headHeight 60, a 150 px drag gives 150 / 3 = 50 < 60, so RELEASE
						// falls back to PULL; a drag of 0 or less goes to TAP.
						if (((tempY - startY) / 3 < headHeight)
								&& (tempY - startY) > 0) {
							state = PULL;// 准备下拉刷新
							updateHeaderView();
						} else if (tempY - startY <= 0) {
							state = TAP;
							updateHeaderView();
						}
					}

					if (state == PULL) {
						// A drag of at least three header heights, 180 px for a height of 60,
						// while the list is at the top moves PULL into RELEASE.
						if (((tempY - startY) / 3 >= headHeight)
								&& (getFirstVisiblePosition() == 0)) {
							state = RELEASE;
							isReleased = true;
							updateHeaderView();
							setSelection(0);
						} else if (tempY - startY <= 0) {
							state = TAP;
							updateHeaderView();
							allowSelection = false;
						}
					}

					if (state == TAP && (tempY - startY) > 0) {
						state = PULL;
						updateHeaderView();
					}

					if (state == PULL) {
						// For headHeight 60 and a 90 px drag, the padding is -60 + 30 = -30, which
						// shows half the header.
						headView.setPadding(0, -1 * headHeight
								+ (tempY - startY) / 3, 0, 0);
					}

					if (state == RELEASE) {
						// A 240 px drag gives 80 - 60 = 20, so the header is fully shown with 20
						// px of space above it.
						headView.setPadding(0, (tempY - startY) / 3 - headHeight,
								0, 0);

					}
				}
				break;
			}
		}

		return super.onTouchEvent(event);
	}

	public final void updateHeaderView() {

		switch (state) {
		case RELEASE:
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setVisibility(View.VISIBLE);
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.startAnimation(flipAnimation);

			if (refreshType.equals("refresh"))
				tipsTextView.setText(getResources().getString(
						R.string.release_to_refresh));
			else if (refreshType.equals("sync"))
				tipsTextView.setText(getResources().getString(
						R.string.release_to_sync));
			break;
		case PULL:
			progressBar.setVisibility(View.GONE);
			tipsTextView.setVisibility(View.VISIBLE);
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.VISIBLE);

			// Only a step back from RELEASE reverses the arrow; a fresh pull just shows it.
			if (isReleased) {
				isReleased = false;
				arrowImageView.clearAnimation();
				arrowImageView.startAnimation(reverseFlipAnimation);

				if (refreshType.equals("refresh"))
					tipsTextView.setText(getResources().getString(
							R.string.pull_to_refresh));
				else if (refreshType.equals("sync"))
					tipsTextView.setText(getResources().getString(
							R.string.pull_to_sync));
			} else {
				if (refreshType.equals("refresh"))
					tipsTextView.setText(getResources().getString(
							R.string.pull_to_refresh));
				else if (refreshType.equals("sync"))
					tipsTextView.setText(getResources().getString(
							R.string.pull_to_sync));
			}
			break;

		case REFRESHING:

			headView.setPadding(0, 0, 0, 0);
			progressBar.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.GONE);

			if (refreshType.equals("refresh"))
				tipsTextView.setText(getResources().getString(
						R.string.refreshing));
			else if (refreshType.equals("sync"))
				tipsTextView
						.setText(getResources().getString(R.string.syncing));

			lastUpdatedTextView.setVisibility(View.VISIBLE);
			break;
		case TAP:

			headView.setPadding(0, -1 * headHeight, 0, 0);
			progressBar.setVisibility(View.GONE);
			arrowImageView.clearAnimation();
			arrowImageView.setImageResource(R.drawable.pulltorefresh);

			tipsTextView.setText(getResources().getString(
					R.string.pull_to_refresh));

			lastUpdatedTextView.setVisibility(View.VISIBLE);
			break;
		}
	}

	// 记录按下和移动时的位置，抬起时判断是否需要加载更多
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchDownY = (int) ev.getRawY();
			break;

		case MotionEvent.ACTION_MOVE:
			touchMoveY = (int) ev.getRawY();
			break;

		case MotionEvent.ACTION_UP:
			// Checked on release as well, so a drag at the end that does not scroll the list can
			// still load.
			if (shouldLoadMore()) {
				triggerLoadMore();
			}
			break;
		}

		return super.dispatchTouchEvent(ev);
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
		this.lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
		this.visibleItemCount = visibleItemCount;
		
		// allowSelection is cleared when a pull is pushed back above its start; after that,
		// reaching position 1 scrolls back to the header.
		if (firstVisibleItem == 0x01 && !allowSelection) {
			setSelection(0);
		}

		if (shouldLoadMore()) {
			triggerLoadMore();
		}
	}

	/**
	 * 为ListView指定一个adapter
	 */
	public void setAdapter(BaseAdapter adapter) {

		// This overloads ListView.setAdapter(ListAdapter) rather than overriding it, so only calls
		// made with a BaseAdapter type stamp the update time.
		if (refreshType.equals("refresh"))
			lastUpdatedTextView.setText(getResources().getString(
					R.string.updating)
					+ DateUtils.format(new Date(), "yyyy-MM-dd HH:mm"));
		else if (refreshType.equals("sync"))
			lastUpdatedTextView.setText(getResources().getString(
					R.string.sync_updating)
					+ DateUtils.format(new Date(), "yyyy-MM-dd HH:mm"));

		super.setAdapter(adapter);
	}

	/**
	 * Measures a view that has not been laid out. Width comes from its layout params against a
	 * zero parent size. Height is exact if a positive height is set, otherwise unspecified so the
	 * view reports its natural height.
	 */
	public final void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		// A view inflated with a null root, as the header is, has no layout params, so full width
		// and wrapped height are assumed.
		if (p == null) {
			p = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * 设置ListView的监听函数
	 * 
	 * @param refreshListener
	 */
	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
		refreshEnabled = true;
	}

	public void setRefreshType(String refreshType) {
		// Values other than refresh and sync leave the tip and time text unchanged, except in TAP,
		// which always sets the refresh tip.
		this.refreshType = refreshType;
	}

	/**
	 * Ends a refresh: returns to TAP with a new update time, hides the header through
	 * updateHeaderView, then scrolls to the header row.
	 */
	public void finishRefresh() {
		state = TAP;
		if (refreshType.equals("refresh")) {
			lastUpdatedTextView.setText(getResources().getString(
					R.string.updating)
					+ DateUtils.format(new Date(), "yyyy-MM-dd HH:mm"));
		} else if (refreshType.equals("sync")) {
			lastUpdatedTextView.setText(getResources().getString(
					R.string.sync_updating)
					+ DateUtils.format(new Date(), "yyyy-MM-dd HH:mm"));
		}
		
		updateHeaderView();
		invalidateViews();
		setSelection(0x00);
	}

	public final void triggerRefresh() {
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	/**
	 * 下拉刷新监听器
	 * 
	 */
	public static interface OnRefreshListener {
		void onRefresh();
	}

	public final boolean isDraggedUpEnough() {
		// Upward drag since touch down: down at 800 and move at 780 gives 20, which is enough once
		// touchSlop is 20 or less.
		return touchDownY - touchMoveY >= touchSlop;
	}

	public final boolean isAtLastItem() {
		// getAdapter returns the wrapped adapter, which includes the header row, so
		// getLastVisiblePosition lines up with its count.
		return getAdapter() != null
				&& (getLastVisiblePosition() == (getAdapter().getCount() - 1));
	}

	public final boolean shouldLoadMore() {
		return (isAtLastItem() && !isLoading && isDraggedUpEnough());
	}

	public final void triggerLoadMore() {
		if (loadMoreListener != null) {
			// isLoading is set before the call, so scroll events raised inside onLoadMore do not
			// start a second load.
			setLoading(true);
			loadMoreListener.onLoadMore();
		}
	}

	public void setLoading(boolean loading) {
		this.isLoading = loading;

		// Clearing zeroes both y values, so the next load needs a new upward drag.
		if (!loading) {
			touchDownY = 0;
			touchMoveY = 0;
		}
	}

	public void setSelectionfoot() {
		// Scrolls to the first row visible at the last onScroll, for example 7 - 5 + 1 = 3.
		this.setSelection(lastVisibleItem - visibleItemCount + 1);
	}

	public void setOnLoadListener(OnLoadMoreListener loadListener) {
		this.loadMoreListener = loadListener;
	}

	/**
	 * 需要更多监听器
	 * 
	 */
	public static interface OnLoadMoreListener {
		void onLoadMore();
	}

	public void setOnScrollStateListener(
			OnScrollStateListener onScrollStateListener) {
		mOnScrollStateListener = onScrollStateListener;
	}

	public static interface OnScrollStateListener {
		void onScrollDown();

		void onScrollUp();
	}
}
