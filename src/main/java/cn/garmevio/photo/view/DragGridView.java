/*
 * Reorders grid items by dragging when the adapter is a SelectableListAdapter. A long click
 * records the picked position and marks it selected, and onTouchEvent then takes every touch. Each
 * move over a different cell calls moveItem and follows the item to its new place. Lifting or
 * cancelling ends the drag and clears the selection. With any other adapter the long click is not
 * consumed and the grid behaves as usual.
 */
package cn.garmevio.photo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.garmevio.photo.ui.adapter.SelectableListAdapter;

/**
 * A grid whose items are reordered by dragging: a long press picks an item up, moving the finger
 * moves it (SelectableListAdapter.moveItem) to the cell under the finger, lifting it drops it.
 */
public class DragGridView extends GridView {

    /**
     * The dragged item's current position, or INVALID_POSITION when no drag is active;
     * onTouchEvent checks it to decide whether a drag is running.
     */
    private int dragPosition = INVALID_POSITION;

    public DragGridView(Context context) {
        this(context, null);
    }

    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (!(getAdapter() instanceof SelectableListAdapter)) {
                    return false;
                }
                dragPosition = position;
                ((SelectableListAdapter<?>) getAdapter()).setSelectedPosition(position);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragPosition == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        SelectableListAdapter<?> adapter = (SelectableListAdapter<?>) getAdapter();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int position = pointToPosition((int) ev.getX(), (int) ev.getY());
                // dragPosition always tracks the item's current index. Dragging from 2 over cell 5
                // calls moveItem(2, 5) and sets dragPosition to 5, so the next move starts from 5.
                // Points between cells give INVALID_POSITION and are ignored.
                if (position != INVALID_POSITION && position != dragPosition) {
                    adapter.moveItem(dragPosition, position);
                    dragPosition = position;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragPosition = INVALID_POSITION;
                adapter.clearSelection();
                break;
        }
        // During a drag every event is consumed and none reaches GridView, so the grid does not
        // scroll or click while an item is carried.
        return true;
    }
}
