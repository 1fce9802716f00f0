/*
 * Lets the single content view be dragged past its top or bottom edge to ask the listener for a
 * refresh or a load. onInterceptTouchEvent hands the gesture to onTouchEvent once startPull sees
 * the content at that edge. onTouchEvent then moves the content through setOffset, and release
 * either starts the work or sends the content back. The state field orders these steps; a finish
 * call returns it to idle, and the posted hideIndicator clears the offset half a second later.
 */
package com.alvatix.myviewlib.pulltorefresh.pullableview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Wraps one content view (the list given as the only child in the layout) and adds pull to
 * refresh and pull to load more.
 * <p>
 * Pulling down while the content is at its top moves it down under a header; releasing once it
 * has moved by the header height starts a refresh (OnPullListener.onRefresh) and holds the
 * header in view until refreshFinish. Pulling up at the bottom does the same with a footer and
 * onLoadMore / loadmoreFinish. Each direction only works while enabled.
 */
public class PullToRefreshLayout extends FrameLayout {

	/** The finish result meaning success; any other value is a failure. */
	private static final int SUCCEED = 0;

	/** Height of the header and footer, which is also the pull needed to start, in dp. */
	private static final int INDICATOR_HEIGHT_DP = 60;
	/** The content moves by this share of the finger's travel. */
	private static final float RESISTANCE = 0.5f;
	/** How long the result text stays before the indicator hides, in ms. */
	private static final long RESULT_SHOW_MS = 500;

	/**
	 * IDLE leads to PULL_DOWN or PULL_UP while dragging, then to REFRESHING or LOADING after a
	 * release past the indicator height. A short or cancelled pull, or the matching finish call,
	 * returns to IDLE.
	 */
	private static final int STATE_IDLE = 0;
	private static final int STATE_PULL_DOWN = 1;
	private static final int STATE_PULL_UP = 2;
	private static final int STATE_REFRESHING = 3;
	private static final int STATE_LOADING = 4;

	public interface OnPullListener {
		/** The user pulled down far enough and let go. */
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		/** The user pulled up far enough and let go. */
		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	private OnPullListener onPullListener;
	private View pullableView;
	private TextView headerView;
	private TextView footerView;
	private boolean pullDownEnable = true;
	private boolean pullUpEnable = true;
	private int state = STATE_IDLE;
	/** Current content offset in px: positive while pulled down, negative while pulled up. */
	private float offset;
	private float downY;
	private final int touchSlop;
	/**
	 * In px, rounded to nearest: at density 3, 60 * 3 + 0.5 = 180.5 gives 180.
	 */
	private final int indicatorHeight;

	/**
	 * startPull removes this, so a pull begun within the half second after a finish is not snapped
	 * back to 0 under the finger.
	 */
	private final Runnable hideIndicator = new Runnable() {
		@Override
		public void run() {
			setOffset(0);
		}
	};

	public PullToRefreshLayout(Context context) {
		this(context, null);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		indicatorHeight = (int) (INDICATOR_HEIGHT_DP
				* context.getResources().getDisplayMetrics().density + 0.5f);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Read before the indicators are added, so index 0 is the layout's own child; the
		// indicators, added later, draw above it.
		pullableView = getChildAt(0);
		headerView = addIndicator(Gravity.TOP);
		footerView = addIndicator(Gravity.BOTTOM);
	}

	private TextView addIndicator(int gravity) {
		TextView indicator = new TextView(getContext());
		indicator.setGravity(Gravity.CENTER);
		indicator.setTextColor(Color.GRAY);
		indicator.setVisibility(View.INVISIBLE);
		addView(indicator, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				indicatorHeight, gravity));
		return indicator;
	}

	public void setOnPullListener(OnPullListener listener) {
		onPullListener = listener;
	}

	/** The content view from the layout (the list). */
	public View getPullableView() {
		return pullableView;
	}

	public void setPullDownEnable(boolean enable) {
		pullDownEnable = enable;
	}

	public void setPullUpEnable(boolean enable) {
		pullUpEnable = enable;
	}

	/**
	 * Ends a refresh started by a pull down. Does nothing when no refresh is running.
	 *
	 * @param refreshResult 0 when the refresh worked, anything else when it failed
	 */
	public void refreshFinish(int refreshResult) {
		if (state != STATE_REFRESHING) {
			return;
		}
		state = STATE_IDLE;
		headerView.setText(refreshResult == SUCCEED ? "刷新成功" : "刷新失败");
		postDelayed(hideIndicator, RESULT_SHOW_MS);
	}

	/**
	 * Ends a load started by a pull up. Does nothing when no load is running.
	 *
	 * @param loadResult 0 when the load worked, anything else when it failed
	 */
	public void loadmoreFinish(int loadResult) {
		if (state != STATE_LOADING) {
			return;
		}
		state = STATE_IDLE;
		footerView.setText(loadResult == SUCCEED ? "加载成功" : "加载失败");
		postDelayed(hideIndicator, RESULT_SHOW_MS);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Not intercepted, so the child still gets the down and can scroll or take clicks.
			downY = ev.getY();
			return false;
		case MotionEvent.ACTION_MOVE:
			// True steals the rest of the gesture; startPull has already set the state, so
			// onTouchEvent goes on from the same downY.
			return startPull(ev.getY() - downY);
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Reached only when no child took the touch (for example an empty list).
			downY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - downY;
			// While REFRESHING or LOADING neither branch below matches, so moves are swallowed and
			// the content stays put.
			if (state == STATE_IDLE && !startPull(dy)) {
				return true;
			}
			if (state == STATE_PULL_DOWN) {
				// Subtracting the slop makes the offset start near 0 instead of jumping. With a 24
				// px slop and a 180 px indicator, the release text appears at dy = 24 + 180 / 0.5
				// = 384. Math.max keeps a finger moving back up from lifting the content above
				// rest.
				setOffset(Math.max(0, (dy - touchSlop) * RESISTANCE));
				headerView.setText(offset >= indicatorHeight ? "释放立即刷新" : "下拉刷新");
			} else if (state == STATE_PULL_UP) {
				// Mirror of the pull down: dy is negative, so the slop is added and Math.min keeps
				// the offset at or below 0.
				setOffset(Math.min(0, (dy + touchSlop) * RESISTANCE));
				footerView.setText(-offset >= indicatorHeight ? "释放立即加载" : "上拉加载更多");
			}
			return true;
		case MotionEvent.ACTION_UP:
			release(true);
			return true;
		case MotionEvent.ACTION_CANCEL:
			release(false);
			return true;
		default:
			return true;
		}
	}

	/**
	 * Starts a pull when the finger has moved past the touch slop in an enabled direction and the
	 * content cannot scroll any further that way.
	 *
	 * @return whether a pull started
	 */
	private boolean startPull(float dy) {
		// Only an idle layout starts a pull, so moves during a refresh or load are ignored.
		if (state != STATE_IDLE || pullableView == null || Math.abs(dy) <= touchSlop) {
			return false;
		}
		// A move toward an edge the content can still scroll to is left to the child.
		if (dy > 0 && pullDownEnable && !canScroll(-1)) {
			state = STATE_PULL_DOWN;
		} else if (dy < 0 && pullUpEnable && !canScroll(1)) {
			state = STATE_PULL_UP;
		} else {
			return false;
		}
		removeCallbacks(hideIndicator);
		return true;
	}

	/** Whether the content can still scroll up (direction -1) or down (direction 1). */
	private boolean canScroll(int direction) {
		if (pullableView instanceof AbsListView) {
			return ((AbsListView) pullableView).canScrollList(direction);
		}
		return pullableView.canScrollVertically(direction);
	}

	/**
	 * Ends a pull. Past the header / footer height a lifted finger starts the refresh or load
	 * and keeps the indicator in view; otherwise the content goes back.
	 */
	private void release(boolean lifted) {
		// Exactly indicatorHeight is enough. The state changes before the callback, so a
		// refreshFinish called straight from onRefresh still finds REFRESHING.
		if (state == STATE_PULL_DOWN && lifted && offset >= indicatorHeight) {
			state = STATE_REFRESHING;
			setOffset(indicatorHeight);
			headerView.setText("正在刷新...");
			if (onPullListener != null) {
				onPullListener.onRefresh(this);
			}
		} else if (state == STATE_PULL_UP && lifted && -offset >= indicatorHeight) {
			state = STATE_LOADING;
			setOffset(-indicatorHeight);
			footerView.setText("正在加载...");
			if (onPullListener != null) {
				onPullListener.onLoadMore(this);
			}
		} else if (state == STATE_PULL_DOWN || state == STATE_PULL_UP) {
			state = STATE_IDLE;
			setOffset(0);
		}
	}

	/** Moves the content and lets the header or footer follow its edge into the gap. */
	private void setOffset(float newOffset) {
		offset = newOffset;
		pullableView.setTranslationY(offset);
		// The header hangs one indicator height above the content's top edge, so at offset 180 it
		// exactly fills the 180 px gap; the footer mirrors this below the bottom edge.
		headerView.setTranslationY(offset - indicatorHeight);
		footerView.setTranslationY(offset + indicatorHeight);
		headerView.setVisibility(offset > 0 ? View.VISIBLE : View.INVISIBLE);
		footerView.setVisibility(offset < 0 ? View.VISIBLE : View.INVISIBLE);
	}
}
