package com.yz.swipemenulist;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * A ListView with pull-down refresh and a menu behind each row.
 * <p>
 * A downward drag at the top of the list shows a header; released past its height it calls
 * onRefresh (when refresh is enabled) and stays until stopRefresh. A release after an upward drag
 * at the end of the list calls onLoadMore when loading is enabled. A drag to the left on a row
 * reveals the menu the SwipeMenuCreator built for it; a tap on a menu item closes the row and
 * calls onMenuItemClick. Each adapter row is wrapped in a container that holds the row and its
 * menu, so positions are those of the adapter the caller set.
 */
public class PullSwipeListView extends ListView {

	private static final int MODE_NONE = 0;
	private static final int MODE_SWIPE = 1;
	private static final int MODE_PULL = 2;
	/** The gesture closed an open menu; the rest of it is ignored. */
	private static final int MODE_CONSUMED = 3;

	private boolean pullRefreshEnable;
	private boolean pullLoadEnable;
	private IXListViewListener listViewListener;
	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener menuItemClickListener;
	private String refreshTime;

	private int touchSlop;
	private int headerHeight;
	private Paint headerPaint;
	private Paint textPaint;

	private int mode = MODE_NONE;
	private float downX, downY;
	private boolean atTop, atBottom;
	private SwipeRow touchRow;
	private SwipeRow openRow;
	private int swipeStart;
	private boolean refreshing;
	/** Height of the header shown above the rows; the rows are drawn that much lower. */
	private int pullOffset;

	public PullSwipeListView(Context context) {
		super(context);
		init();
	}

	public PullSwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PullSwipeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		headerHeight = (int) (60 * getResources().getDisplayMetrics().density);
		headerPaint = new Paint();
		headerPaint.setColor(0xFFEEEEEE);
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(0xFF555555);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
	}

	public void setXListViewListener(IXListViewListener l) {
		listViewListener = l;
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.menuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener l) {
		menuItemClickListener = l;
	}

	/**
	 * Shown in the header under the hint, after "最近更新：".
	 */
	public void setRefreshTime(String time) {
		refreshTime = time;
		invalidate();
	}

	/**
	 * Ends the refreshing state and hides the header.
	 */
	public void stopRefresh() {
		refreshing = false;
		setPull(0);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter == null ? null : new SwipeAdapter(adapter));
	}

	private void setPull(int px) {
		pullOffset = Math.max(0, px);
		invalidate();
	}

	private boolean isAtTop() {
		return getChildCount() == 0
				|| (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop());
	}

	private boolean isAtBottom() {
		int count = getChildCount();
		return count == 0 || (getLastVisiblePosition() == getCount() - 1
				&& getChildAt(count - 1).getBottom() <= getHeight() - getPaddingBottom());
	}

	private SwipeRow rowAt(float x, float y) {
		int pos = pointToPosition((int) x, (int) y);
		if (pos == INVALID_POSITION)
			return null;
		View v = getChildAt(pos - getFirstVisiblePosition());
		return v instanceof SwipeRow ? (SwipeRow) v : null;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (refreshing && pullOffset > 0) {
			// The rows are drawn lower while the header stays, so touches are moved up to match.
			MotionEvent e = MotionEvent.obtain(ev);
			e.offsetLocation(0, -pullOffset);
			boolean r = dispatchShifted(e);
			e.recycle();
			return r;
		}
		return dispatchShifted(ev);
	}

	private boolean dispatchShifted(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			mode = MODE_NONE;
			atTop = isAtTop();
			atBottom = isAtBottom();
			touchRow = rowAt(downX, downY);
			if (openRow != null) {
				boolean onMenu = touchRow == openRow
						&& downX >= openRow.getRight() - openRow.getMenuWidth();
				if (!onMenu) {
					openRow.setOffset(0);
					openRow = null;
					mode = MODE_CONSUMED;
				}
			}
			swipeStart = touchRow == null ? 0 : touchRow.getScrollX();
		} else if (action == MotionEvent.ACTION_UP && mode == MODE_NONE) {
			if (pullLoadEnable && atBottom && downY - ev.getY() > headerHeight
					&& listViewListener != null)
				listViewListener.onLoadMore();
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Picks swipe or pull once the finger has moved past the touch slop; true when one was picked.
	 */
	private boolean decideMode(MotionEvent ev) {
		float dx = ev.getX() - downX;
		float dy = ev.getY() - downY;
		if (touchRow != null && touchRow.getMenuWidth() > 0 && Math.abs(dx) > touchSlop
				&& Math.abs(dx) > Math.abs(dy) && (dx < 0 || touchRow.getScrollX() > 0)) {
			mode = MODE_SWIPE;
		} else if (pullRefreshEnable && !refreshing && atTop && dy > touchSlop
				&& dy > Math.abs(dx)) {
			mode = MODE_PULL;
		} else {
			return false;
		}
		if (getParent() != null)
			getParent().requestDisallowInterceptTouchEvent(true);
		// The list's own press and scroll handling of this gesture ends here.
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mode == MODE_CONSUMED)
			return true;
		if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mode == MODE_NONE)
			decideMode(ev);
		if (mode != MODE_NONE)
			return true;
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		boolean end = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
		if (mode == MODE_CONSUMED) {
			if (end)
				mode = MODE_NONE;
			return true;
		}
		if (action == MotionEvent.ACTION_MOVE && mode == MODE_NONE)
			decideMode(ev);
		if (mode == MODE_SWIPE) {
			if (action == MotionEvent.ACTION_MOVE) {
				touchRow.setOffset(swipeStart + (int) (downX - ev.getX()));
			} else if (end) {
				// Past half of the menu the row opens fully, else it closes.
				if (touchRow.getScrollX() > touchRow.getMenuWidth() / 2) {
					touchRow.setOffset(touchRow.getMenuWidth());
					openRow = touchRow;
				} else {
					touchRow.setOffset(0);
					if (openRow == touchRow)
						openRow = null;
				}
				mode = MODE_NONE;
			}
			return true;
		}
		if (mode == MODE_PULL) {
			if (action == MotionEvent.ACTION_MOVE) {
				// Half the finger's travel, so the header follows with some resistance.
				setPull((int) ((ev.getY() - downY) / 2));
			} else if (end) {
				if (action == MotionEvent.ACTION_UP && pullOffset >= headerHeight) {
					refreshing = true;
					setPull(headerHeight);
					if (listViewListener != null)
						listViewListener.onRefresh();
				} else {
					setPull(0);
				}
				mode = MODE_NONE;
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (pullOffset <= 0) {
			super.dispatchDraw(canvas);
			return;
		}
		canvas.save();
		canvas.translate(0, pullOffset);
		super.dispatchDraw(canvas);
		canvas.restore();

		int top = getPaddingTop();
		canvas.save();
		canvas.clipRect(0, top, getWidth(), top + pullOffset);
		canvas.drawRect(0, top, getWidth(), top + pullOffset, headerPaint);
		String hint = refreshing ? "正在刷新..." : (pullOffset >= headerHeight ? "松开刷新" : "下拉刷新");
		float x = getWidth() / 2f;
		float size = textPaint.getTextSize();
		// The text sits in the lowest header height of the pulled area.
		float cy = top + pullOffset - headerHeight / 2f + size / 3;
		if (refreshTime == null) {
			canvas.drawText(hint, x, cy, textPaint);
		} else {
			canvas.drawText(hint, x, cy - size * 0.7f, textPaint);
			canvas.drawText("最近更新：" + refreshTime, x, cy + size * 0.7f, textPaint);
		}
		canvas.restore();
	}

	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	public interface OnMenuItemClickListener {
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	/**
	 * Gives every row of the caller's adapter a SwipeRow around it; everything else is passed on.
	 */
	private class SwipeAdapter extends BaseAdapter {
		private final ListAdapter adapter;

		SwipeAdapter(ListAdapter adapter) {
			this.adapter = adapter;
			adapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetInvalidated();
				}
			});
		}

		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			return adapter.getItemViewType(position);
		}

		@Override
		public boolean areAllItemsEnabled() {
			return adapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return adapter.isEnabled(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SwipeRow row = convertView instanceof SwipeRow ? (SwipeRow) convertView
					: new SwipeRow(getContext());
			row.setContent(adapter.getView(position, row.content, parent));
			row.position = position;
			if (row.menu == null && menuCreator != null) {
				SwipeMenu menu = new SwipeMenu();
				menuCreator.create(menu);
				row.setMenu(menu);
			}
			// A reused row starts closed.
			if (openRow == row)
				openRow = null;
			row.setOffset(0);
			return row;
		}
	}

	/**
	 * The caller's row at full width with the menu laid out to its right; scrolling the container
	 * to the left shows the menu.
	 */
	private class SwipeRow extends ViewGroup {
		View content;
		SwipeMenu menu;
		LinearLayout menuView;
		int position;

		SwipeRow(Context context) {
			super(context);
		}

		void setContent(View v) {
			if (v == content)
				return;
			if (content != null)
				removeView(content);
			content = v;
			addView(v, 0);
		}

		void setMenu(SwipeMenu m) {
			menu = m;
			menuView = new LinearLayout(getContext());
			menuView.setOrientation(LinearLayout.HORIZONTAL);
			List<SwipeMenuItem> items = m.getMenuItems();
			for (int i = 0; i < items.size(); i++) {
				final int index = i;
				SwipeMenuItem item = items.get(i);
				ImageView iv = new ImageView(getContext());
				iv.setBackgroundDrawable(item.getBackground());
				if (item.getIcon() != 0)
					iv.setImageResource(item.getIcon());
				iv.setScaleType(ImageView.ScaleType.CENTER);
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setOffset(0);
						if (openRow == SwipeRow.this)
							openRow = null;
						if (menuItemClickListener != null)
							menuItemClickListener.onMenuItemClick(position, menu, index);
					}
				});
				menuView.addView(iv, new LinearLayout.LayoutParams(item.getWidth(),
						ViewGroup.LayoutParams.MATCH_PARENT));
			}
			addView(menuView);
		}

		int getMenuWidth() {
			int w = 0;
			if (menu != null) {
				for (SwipeMenuItem item : menu.getMenuItems())
					w += item.getWidth();
			}
			return w;
		}

		void setOffset(int x) {
			scrollTo(Math.max(0, Math.min(x, getMenuWidth())), 0);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			ViewGroup.LayoutParams lp = content.getLayoutParams();
			int lpHeight = lp == null ? ViewGroup.LayoutParams.WRAP_CONTENT : lp.height;
			content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					getChildMeasureSpec(heightMeasureSpec, 0, lpHeight));
			int height = content.getMeasuredHeight();
			if (menuView != null) {
				menuView.measure(MeasureSpec.makeMeasureSpec(getMenuWidth(), MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			}
			setMeasuredDimension(width, height);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			int w = r - l;
			int h = b - t;
			content.layout(0, 0, w, h);
			if (menuView != null)
				menuView.layout(w, 0, w + menuView.getMeasuredWidth(), h);
		}
	}
}
