/*
 * Stand-in for the SwipeActionAdapter library (com.wdullaer.swipeactionadapter): a ListAdapter
 * that wraps another adapter, detects horizontal swipes on the rows of a ListView, slides the row
 * over a background registered for the swipe direction and reports finished swipes to a listener.
 */
package com.wdullaer.swipeactionadapter;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static com.wdullaer.swipeactionadapter.SwipeDirection.*;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import java.util.EnumMap;
import java.util.Map;

public class SwipeActionAdapter extends BaseAdapter {

    public interface SwipeActionListener {
        boolean hasActions(int position, SwipeDirection direction);
        boolean shouldDismiss(int position, SwipeDirection direction);
        void onSwipe(int[] positionList, SwipeDirection[] directionList);
    }

    /** Fractions of the row width a swipe must pass to count as normal or far. */
    private static final float NORMAL_THRESHOLD = 0.2f;
    /**
     * Both fractions are fixed here; the library lets them be changed with setNormalSwipeFraction
     * and setFarSwipeFraction.
     */
    private static final float FAR_THRESHOLD = 0.6f;

    private final BaseAdapter adapter;
    private final Map<SwipeDirection, Integer> backgroundLayouts = new EnumMap<>(SwipeDirection.class);
    private SwipeActionListener listener;
    private boolean dimBackgrounds;
    private ListView listView;
    private int touchSlop;

    // State of the touch gesture in progress.
    private float downX;
    private float downY;
    private int touchedPosition;
    private SwipeRow touchedRow;
    private boolean swiping;

    public SwipeActionAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
        // Changes to the wrapped adapter's data reach the list through this adapter's observers.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
    }

    public SwipeActionAdapter setSwipeActionListener(SwipeActionListener listener) {
        this.listener = listener;
        return this;
    }

    public SwipeActionAdapter setDimBackgrounds(boolean dimBackgrounds) {
        this.dimBackgrounds = dimBackgrounds;
        return this;
    }

    public SwipeActionAdapter setListView(ListView listView) {
        this.listView = listView;
        touchSlop = ViewConfiguration.get(listView.getContext()).getScaledTouchSlop();
        listView.setOnTouchListener(this::onListTouch);
        return this;
    }

    public SwipeActionAdapter addBackground(SwipeDirection direction, int layoutResId) {
        backgroundLayouts.put(direction, layoutResId);
        return this;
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
    public int getItemViewType(int position) {
        return adapter.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return adapter.getViewTypeCount();
    }

    /** Wraps the wrapped adapter's row in a frame that holds the hidden backgrounds under it. */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SwipeRow frame = convertView instanceof SwipeRow
                ? (SwipeRow) convertView : new SwipeRow(parent.getContext());
        View row = adapter.getView(position, frame.row, parent);
        if (row != frame.row) {
            frame.removeView(frame.row);
            frame.addView(row);
            frame.row = row;
        }
        addMissingBackgrounds(frame);
        frame.show(null, 0, 1f);
        return frame;
    }

    private void addMissingBackgrounds(SwipeRow frame) {
        for (Map.Entry<SwipeDirection, Integer> entry : backgroundLayouts.entrySet()) {
            if (!frame.backgrounds.containsKey(entry.getKey())) {
                View background = LayoutInflater.from(frame.getContext())
                        .inflate(entry.getValue(), frame, false);
                frame.addView(background, 0, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
                frame.backgrounds.put(entry.getKey(), background);
            }
        }
    }

    private boolean onListTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                int listPosition = listView.pointToPosition((int) downX, (int) downY);
                View child = listView.getChildAt(listPosition - listView.getFirstVisiblePosition());
                touchedPosition = listPosition - listView.getHeaderViewsCount();
                touchedRow = child instanceof SwipeRow ? (SwipeRow) child : null;
                swiping = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                return onMove(event);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                return onRelease(event);
            default:
                return swiping;
        }
    }

    private boolean onMove(MotionEvent event) {
        if (touchedRow == null) {
            return false;
        }
        float dx = event.getX() - downX;
        float dy = event.getY() - downY;
        if (!swiping) {
            if (Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(dy)) {
                if (Math.abs(dy) > touchSlop) {
                    touchedRow = null; // a vertical scroll: leave the rest of it to the list
                }
                return false;
            }
            // Claim the gesture: stop parents intercepting it and cancel the list's own handling.
            swiping = true;
            listView.requestDisallowInterceptTouchEvent(true);
            MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            listView.onTouchEvent(cancel);
            cancel.recycle();
        }
        SwipeDirection direction = directionFor(dx, touchedRow.getWidth());
        boolean far = direction == DIRECTION_FAR_LEFT || direction == DIRECTION_FAR_RIGHT;
        SwipeDirection shown = far ? direction : (dx < 0 ? DIRECTION_NORMAL_LEFT : DIRECTION_NORMAL_RIGHT);
        addMissingBackgrounds(touchedRow); // rows bound before addBackground get theirs now
        boolean hasActions = listener != null && listener.hasActions(touchedPosition, shown);
        View background = hasActions ? touchedRow.backgrounds.get(shown) : null;
        touchedRow.show(background, dx, dimBackgrounds && !far ? 0.5f : 1f);
        return true;
    }

    private boolean onRelease(MotionEvent event) {
        if (!swiping) {
            touchedRow = null;
            return false;
        }
        SwipeDirection direction = directionFor(event.getX() - downX, touchedRow.getWidth());
        // The row snaps back to its place at once, even for a swipe that should dismiss it; the
        // library animates the row back, or animates a dismissed row out of the list.
        touchedRow.show(null, 0, 1f);
        touchedRow = null;
        swiping = false;
        if (direction != DIRECTION_NEUTRAL && listener != null
                && listener.hasActions(touchedPosition, direction)) {
            boolean dismiss = listener.shouldDismiss(touchedPosition, direction);
            // Each swipe is reported alone, as one-element arrays, straight after release. The
            // library reports a dismissal only after its dismiss animation, and can report several
            // pending dismissals together in one call.
            listener.onSwipe(new int[]{touchedPosition}, new SwipeDirection[]{direction});
            if (dismiss) {
                notifyDataSetChanged();
            }
        }
        return true;
    }

    private static SwipeDirection directionFor(float dx, int width) {
        float fraction = width > 0 ? Math.abs(dx) / width : 0f;
        if (fraction <= NORMAL_THRESHOLD) {
            return DIRECTION_NEUTRAL;
        }
        boolean far = fraction > FAR_THRESHOLD;
        return dx < 0 ? (far ? DIRECTION_FAR_LEFT : DIRECTION_NORMAL_LEFT)
                : (far ? DIRECTION_FAR_RIGHT : DIRECTION_NORMAL_RIGHT);
    }

    /** A list row: the wrapped adapter's view on top of one background per direction. */
    private static class SwipeRow extends FrameLayout {
        final Map<SwipeDirection, View> backgrounds = new EnumMap<>(SwipeDirection.class);
        View row;

        SwipeRow(Context context) {
            super(context);
        }

        /** Shows only the given background (none if null) and slides the row by the offset. */
        void show(View background, float offset, float alpha) {
            for (View view : backgrounds.values()) {
                view.setVisibility(view == background ? VISIBLE : GONE);
            }
            if (background != null) {
                background.setAlpha(alpha);
            }
            row.setTranslationX(offset);
        }
    }
}
