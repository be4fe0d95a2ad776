/*
 * Keeps one child per adapter item. When setAdapter or the DataSetObserver sets dataChanged,
 * onMeasure rebuilds all children before measuring them. onLayout places the children left to
 * right with dividerWidth gaps and derives maxScrollX, the limit that drags, flings and
 * setSelection respect, and dispatchDraw paints the divider into those gaps. Scrolling uses the
 * view's own scrollX: a drag moves it directly, and a fling hands it to a Scroller that
 * computeScroll drains frame by frame. onInterceptTouchEvent only decides when to take a gesture
 * from a child; onTouchEvent scrolls and turns a touch that never moved into an item click.
 */
package com.galsanix.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import com.galsanix.nonologic.R;

/**
 * A list that lays out one view per adapter item side by side, left to right, separated by the
 * divider (android:divider, width dividerWidth). It scrolls sideways by drag and fling and reports a
 * tap on an item to its OnItemClickListener. Items are rebuilt from the adapter on the layout pass
 * that follows a data change, so data added right after notifyDataSetChanged is shown too. Meant for
 * short lists: every item view is kept.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter adapter;
	/**
	 * The rebuild this flag asks for happens in onMeasure, not at the moment of the change.
	 */
	private boolean dataChanged;

	private Drawable divider;
	/**
	 * Gap between neighbours in pixels; it counts in the content width even when there is no
	 * divider drawable.
	 */
	private int dividerWidth;

	private Scroller scroller;
	private VelocityTracker velocityTracker;
	/**
	 * These values come from ViewConfiguration, scaled to the screen: touchSlop is the sideways
	 * distance before a touch becomes a drag, and the two velocities bound flings in pixels per
	 * second.
	 */
	private int touchSlop;
	private int minimumVelocity;
	private int maximumVelocity;
	/**
	 * downX is where the touch began and serves the slop test; lastX is the previous drag
	 * position, so each move scrolls by the difference only.
	 */
	private float downX;
	private float lastX;
	private boolean dragging;
	/**
	 * Largest allowed scrollX, set in onLayout: the content width with padding, minus the view's
	 * width, and never below 0.
	 */
	private int maxScrollX;

	private DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// The change is only flagged here; requestLayout leads onMeasure to rebuild the
			// children on the next pass.
			dataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			// An invalidated adapter is handled like a change, so the children are rebuilt from
			// whatever the adapter now reports.
			onChanged();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HorizontalListView);
		divider = a.getDrawable(R.styleable.HorizontalListView_android_divider);
		// Without dividerWidth the divider's own width is used (a plain colour has none).
		int defaultWidth = divider != null ? Math.max(0, divider.getIntrinsicWidth()) : 0;
		dividerWidth = a.getDimensionPixelSize(R.styleable.HorizontalListView_dividerWidth, defaultWidth);
		a.recycle();

		scroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		minimumVelocity = configuration.getScaledMinimumFlingVelocity();
		maximumVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The observer moves to the new adapter, so changes in the old one no longer reach this
		// view.
		if (this.adapter != null)
			this.adapter.unregisterDataSetObserver(dataObserver);
		this.adapter = adapter;
		if (adapter != null)
			adapter.registerDataSetObserver(dataObserver);
		// A new adapter starts scrolled to its first item.
		scrollTo(0, 0);
		dataChanged = true;
		requestLayout();
		invalidate();
	}

	/**
	 * Items are only tapped, never selected.
	 */
	@Override
	public View getSelectedView() {
		return null;
	}

	/**
	 * Scrolls so the item at the position is the first one shown (once laid out).
	 */
	@Override
	public void setSelection(int position) {
		// Before the first layout there are no children and the call does nothing. For example,
		// with left padding 8 and child 3 at left 308, scrollX becomes 300, or maxScrollX if that
		// is smaller.
		if (position < getChildCount()) {
			scrollTo(Math.min(getChildAt(position).getLeft() - getPaddingLeft(), maxScrollX), 0);
		}
	}

	private void rebuildChildren() {
		dataChanged = false;
		// Every child is discarded and re-created with a null convertView, so the adapter gets no
		// views to reuse.
		removeAllViewsInLayout();
		if (adapter == null)
			return;
		for (int i = 0; i < adapter.getCount(); i++) {
			View child = adapter.getView(i, null, this);
			ViewGroup.LayoutParams params = child.getLayoutParams();
			if (params == null) {
				params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			// addViewInLayout adds the child without asking for another layout while this pass is
			// running.
			addViewInLayout(child, -1, params, true);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (dataChanged) {
			rebuildChildren();
		}
		int verticalPadding = getPaddingTop() + getPaddingBottom();
		int maxChildHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			ViewGroup.LayoutParams params = child.getLayoutParams();
			// A fixed width is measured exactly; otherwise the child takes the width it wants,
			// since the list scrolls sideways and has no width to share out.
			int childWidthSpec = params.width >= 0
					? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			// Height follows the parent's spec minus the vertical padding, so match_parent
			// children fill the list's height.
			int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, verticalPadding, params.height);
			child.measure(childWidthSpec, childHeightSpec);
			maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
		}
		// Width comes from the parent alone, while height wraps the tallest child plus padding;
		// for example, children 40 and 56 tall with padding 4 and 4 ask for 64.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(maxChildHeight + verticalPadding, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = getPaddingLeft();
		int top = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int width = child.getMeasuredWidth();
			child.layout(left, top, left + width, top + child.getMeasuredHeight());
			left += width + dividerWidth;
		}
		// Nothing follows the last divider, so its width is taken back. For example, three
		// children 100 wide with dividerWidth 10 and no padding leave left at 330 and contentRight
		// at 320, which gives a maxScrollX of 120 in a view 200 wide.
		int contentRight = (getChildCount() > 0 ? left - dividerWidth : left) + getPaddingRight();
		maxScrollX = Math.max(0, contentRight - (r - l));
		// Without this, content that shrinks (fewer items or a wider view) would leave the view
		// scrolled past the last item.
		if (getScrollX() > maxScrollX) {
			scrollTo(maxScrollX, 0);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Dividers are drawn after the children, in the gap to the right of each child but the
		// last, between the top and bottom padding.
		super.dispatchDraw(canvas);
		if (divider != null && dividerWidth > 0) {
			for (int i = 0; i < getChildCount() - 1; i++) {
				int right = getChildAt(i).getRight();
				divider.setBounds(right, getPaddingTop(), right + dividerWidth, getHeight() - getPaddingBottom());
				divider.draw(canvas);
			}
		}
	}

	@Override
	public void computeScroll() {
		// Each frame moves one step along the fling and asks for another until the Scroller
		// finishes; the fling was given 0 and maxScrollX as its bounds.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	private void scrollHorizontallyBy(int dx) {
		// For example, at scrollX 110 with maxScrollX 120, a drag of +30 stops at 120.
		scrollTo(Math.max(0, Math.min(maxScrollX, getScrollX() + dx)), 0);
	}

	private void trackVelocity(MotionEvent ev) {
		if (velocityTracker == null)
			velocityTracker = VelocityTracker.obtain();
		velocityTracker.addMovement(ev);
	}

	private void endTouch() {
		dragging = false;
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	/**
	 * Takes the touch from an item (a button in it, say) once the finger moves sideways past the
	 * touch slop, or at once when a fling is still running.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		trackVelocity(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			// A touch that lands while a fling runs stops the fling and counts as a drag at once,
			// so it is never taken as a tap.
			dragging = !scroller.isFinished();
			scroller.forceFinished(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// lastX is reset where the slop is crossed, so the first scroll step does not jump by
			// the slop distance.
			if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
				dragging = true;
				lastX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			endTouch();
			break;
		}
		// Returning true hands the rest of the gesture to onTouchEvent, and the child receives a
		// cancel.
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		trackVelocity(ev);
		float x = ev.getX();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = x;
			dragging = !scroller.isFinished();
			scroller.forceFinished(true);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.abs(x - downX) > touchSlop) {
				dragging = true;
				lastX = x;
			}
			if (dragging) {
				// A finger moving left makes x smaller and dx positive, which scrolls toward later
				// items.
				scrollHorizontallyBy((int) (lastX - x));
				lastX = x;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				// Velocity is measured in pixels per second, capped at the maximum; its sign is
				// flipped because scrollX grows as the content moves left.
				velocityTracker.computeCurrentVelocity(1000, maximumVelocity);
				int velocity = (int) velocityTracker.getXVelocity();
				if (Math.abs(velocity) > minimumVelocity) {
					scroller.fling(getScrollX(), 0, -velocity, 0, 0, maxScrollX, 0, 0);
					postInvalidate();
				}
			} else {
				// A touch that never passed the slop is a tap. Adding scrollX converts the view x
				// into layout coordinates, where the children stay fixed however far the view is
				// scrolled.
				clickItemAt((int) x + getScrollX(), (int) ev.getY());
			}
			endTouch();
			break;
		case MotionEvent.ACTION_CANCEL:
			endTouch();
			break;
		}
		// Consuming every event keeps the whole gesture here, including the moves and the up that
		// decide between a drag and a tap.
		return true;
	}

	/**
	 * Children are in adapter order, so the child index is the adapter position.
	 */
	private void clickItemAt(int x, int y) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// A tap in a divider gap or in the padding matches no child and is ignored.
			if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
				performItemClick(child, i, adapter.getItemId(i));
				return;
			}
		}
	}
}
