package net.evvavan.imgurbrowser.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reorders the rows of a RecyclerView by dragging them by their handle. The touched row floats
 * under the finger, the list scrolls when the finger nears its top or bottom edge, and the drop
 * reports the move: the row goes to the place of the row under the floating row's middle.
 */
public class DragSortRecycler extends RecyclerView.ItemDecoration implements RecyclerView.OnItemTouchListener {
    private int mViewHandleId = -1;
    private float mFloatingAlpha = 0.5f;
    private int mFloatingBgColor = 0;
    private float mAutoScrollSpeed = 0.5f;
    private float mAutoScrollWindow = 0.1f;
    private OnItemMovedListener mMovedListener;

    /** Adapter position of the dragged row, -1 when nothing is dragged */
    private int mFrom = -1;
    private Bitmap mFloatingImage;
    private Rect mFloatingBounds = new Rect();
    private int mFingerOffset;
    private float mFingerY;
    private Paint mPaint = new Paint();

    private RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(final RecyclerView recyclerView, int dx, int dy) {
            if (mFrom == -1) return;
            // The rows moved under the floating one: redraw, and keep scrolling while the finger
            // stays near the edge
            recyclerView.invalidateItemDecorations();
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    autoScroll(recyclerView);
                }
            });
        }
    };

    public interface OnItemMovedListener {
        void onItemMoved(int from, int to);
    }

    public void setViewHandleId(int id) {
        mViewHandleId = id;
    }

    public void setFloatingAlpha(float alpha) {
        mFloatingAlpha = alpha;
    }

    public void setFloatingBgColor(int color) {
        mFloatingBgColor = color;
    }

    /** Share of the edge window's depth that one step scrolls */
    public void setAutoScrollSpeed(float speed) {
        mAutoScrollSpeed = speed;
    }

    /** Share of the list's height, at the top and at the bottom, in which the list scrolls */
    public void setAutoScrollWindow(float window) {
        mAutoScrollWindow = window;
    }

    public void setOnItemMovedListener(OnItemMovedListener listener) {
        mMovedListener = listener;
    }

    public RecyclerView.OnScrollListener getScrollListener() {
        return mScrollListener;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        if (e.getActionMasked() != MotionEvent.ACTION_DOWN) return mFrom != -1;

        View item = rv.findChildViewUnder(e.getX(), e.getY());
        if (item == null) return false;
        View handle = item.findViewById(mViewHandleId);
        if (handle == null) return false;

        // The handle's bounds in the list's coordinates
        int left = item.getLeft(), top = item.getTop();
        for (View v = handle; v != item; v = (View) v.getParent()) {
            left += v.getLeft();
            top += v.getTop();
        }
        if (e.getX() < left || e.getX() > left + handle.getWidth()
                || e.getY() < top || e.getY() > top + handle.getHeight())
            return false;

        mFrom = rv.getChildAdapterPosition(item);
        mFloatingImage = Bitmap.createBitmap(item.getWidth(), item.getHeight(), Bitmap.Config.ARGB_8888);
        item.draw(new Canvas(mFloatingImage));
        mFloatingBounds.set(item.getLeft(), item.getTop(), item.getRight(), item.getBottom());
        mFingerOffset = (int) e.getY() - item.getTop();
        mFingerY = e.getY();
        rv.invalidateItemDecorations();
        return true;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        if (mFrom == -1) return;
        mFingerY = e.getY();
        mFloatingBounds.offsetTo(mFloatingBounds.left, (int) mFingerY - mFingerOffset);

        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            int from = mFrom;
            int to = dropPosition(rv);
            mFrom = -1;
            mFloatingImage = null;
            if (action == MotionEvent.ACTION_UP && to != from && mMovedListener != null)
                mMovedListener.onItemMoved(from, to);
        } else {
            autoScroll(rv);
        }
        rv.invalidateItemDecorations();
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    /**
     * The position of the row under the floating row's middle, or the first or last row shown
     * when the middle is above or below them.
     */
    private int dropPosition(RecyclerView rv) {
        int count = rv.getChildCount();
        if (count == 0) return mFrom;
        int middle = mFloatingBounds.centerY();
        View first = rv.getChildAt(0);
        View last = rv.getChildAt(count - 1);
        if (middle < first.getTop()) return rv.getChildAdapterPosition(first);
        if (middle >= last.getBottom()) return rv.getChildAdapterPosition(last);
        for (int i = 0; i < count; i++) {
            View child = rv.getChildAt(i);
            if (middle >= child.getTop() && middle < child.getBottom())
                return rv.getChildAdapterPosition(child);
        }
        return mFrom;
    }

    private void autoScroll(RecyclerView rv) {
        if (mFrom == -1) return;
        float window = rv.getHeight() * mAutoScrollWindow;
        float depth = 0;
        if (mFingerY < window)
            depth = mFingerY - window;
        else if (mFingerY > rv.getHeight() - window)
            depth = mFingerY - (rv.getHeight() - window);
        int dy = (int) (depth * mAutoScrollSpeed);
        if (dy != 0)
            rv.scrollBy(0, dy);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mFloatingImage == null) return;
        int alpha = (int) (255 * mFloatingAlpha);
        mPaint.setColor(mFloatingBgColor);
        c.drawRect(mFloatingBounds, mPaint);
        mPaint.setAlpha(alpha);
        c.drawBitmap(mFloatingImage, null, mFloatingBounds, mPaint);
    }
}
