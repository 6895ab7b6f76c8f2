// Stand-in for a third-party horizontal list widget: an AdapterView that lays its items side by
// side from the left, scrolls them sideways when dragged and reports a tap on an item.
package com.devsmart.android.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	private int mOffsetX; // how far the items are scrolled to the left
	private int mContentWidth; // width of all items side by side
	private final List<View> mOldViews = new ArrayList<View>(); // children of the last layout, by position
	private final GestureDetector mGesture;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			mOldViews.clear();
			requestLayout();
			invalidate();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGesture = new GestureDetector(context, new GestureDetector.OnGestureListener() {
			public boolean onDown(MotionEvent e) {
				return true;
			}

			public void onShowPress(MotionEvent e) {
			}

			public boolean onSingleTapUp(MotionEvent e) {
				return tapAt((int) e.getX(), (int) e.getY());
			}

			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				mOffsetX = clamp(mOffsetX + (int) dx);
				requestLayout();
				return true;
			}

			public void onLongPress(MotionEvent e) {
			}

			// Flings are ignored here, so scrolling stops when the finger lifts; the library
			// widget keeps scrolling with a Scroller.
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		mOldViews.clear();
		mOffsetX = 0;
		removeAllViewsInLayout();
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
		// no selection in this list
	}

	private int clamp(int x) {
		return Math.max(0, Math.min(x, mContentWidth - getWidth()));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		removeAllViewsInLayout();
		if (mAdapter == null) {
			mOldViews.clear();
			return;
		}
		int height = bottom - top;
		boolean reuse = mAdapter.getViewTypeCount() == 1;
		List<View> built = new ArrayList<View>();
		int x = 0;
		// Every item becomes a child on every layout, while the library widget adds only the items
		// in view.
		for (int i = 0; i < mAdapter.getCount(); i++) {
			View convert = reuse && i < mOldViews.size() ? mOldViews.get(i) : null;
			View child = mAdapter.getView(i, convert, this);
			LayoutParams params = child.getLayoutParams();
			if (params == null) {
				params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			}
			addViewInLayout(child, -1, params, true);
			child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, params.width),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			built.add(child);
			x += child.getMeasuredWidth();
		}
		mOldViews.clear();
		mOldViews.addAll(built);
		mContentWidth = x;
		mOffsetX = clamp(mOffsetX);
		x = -mOffsetX;
		for (View child : built) {
			child.layout(x, 0, x + child.getMeasuredWidth(), height);
			x += child.getMeasuredWidth();
		}
	}

	// Reports a click on the item under (x, y), if any.
	private boolean tapAt(int x, int y) {
		Rect hit = new Rect();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.getHitRect(hit);
			if (hit.contains(x, y)) {
				performItemClick(child, i, mAdapter.getItemId(i));
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		return mGesture.onTouchEvent(ev) || handled;
	}
}
