/*
 * Lets the user long-press a grid cell and drag a translucent snapshot of it across the screen to
 * reorder items. Every touch passes through dispatchTouchEvent, which records the raw screen
 * position. A long press starts the drag. Later moves reposition the floating image and ask the
 * OnPositionChangeListener whether to move the item, and lifting or cancelling ends the drag. The
 * snapshot lives in its own window added through WindowManager, so it floats above the grid.
 */
package com.gardenix.lib.edit;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.gardenix.lib.utils.PLog;

public class DragableGridView extends GridView {
	private Vibrator vibrator;
	/**
	 * Adapter position of the dragged item; it is set on each ACTION_DOWN and advanced only when
	 * the listener accepts a move.
	 */
	private int dragPosition;
	/**
	 * Screen origin of the grid, computed on ACTION_DOWN as raw minus local touch coordinates;
	 * itemTop is the same for y.
	 */
	private int itemLeft;
	private int itemTop;
	/**
	 * Touch point minus the cell's left and top inside the grid at drag start, so the snapshot
	 * keeps its grip point under the finger.
	 */
	private int offsetX;
	private int offsetY;
	
	private ImageView dragView;

	private WindowManager windowManager;
	private WindowManager.LayoutParams dragParams;
	private int statusBarHeight = 0;
	private int rawX;
	private int rawY;
	
	public static final String TAG = DragableGridView.class.getName();

	private boolean dragging = false;
	public DragableGridView(Context context) {
		super(context);
		initDrag(context);		
	}
	
	private void moveDragView(){
		// Example: a cell at left 100 in a grid whose screen left is 20, pressed at raw x 150,
		// gives offsetX 50; a move to raw x 180 puts the snapshot at 180 - 50 + 20 = 150, which is
		// 30 px right of its start at 120.
		dragParams.x = rawX - offsetX + itemLeft;
		// Window y is measured below the status bar, so its height is subtracted.
		dragParams.y = rawY - offsetY - statusBarHeight + itemTop;
		windowManager.updateViewLayout(dragView, dragParams);
	}
	
	
	private OnPositionChangeListener positionListener;
	public interface OnPositionChangeListener {
		public abstract boolean onChange(int dargIndex, int targetIndex);
		public abstract void onStopDrag(int position);
	}
	
	public void setOnPositionChangeListener(OnPositionChangeListener listener) {
		this.positionListener = listener;
	}
	
	private void checkDragTarget(int x, int y) {
		int targetPosition = pointToPosition(x, y);
		if (dragPosition != targetPosition && targetPosition != INVALID_POSITION) {
			if (dragPosition != AdapterView.INVALID_POSITION && positionListener != null) {
				// Only an accepted move updates dragPosition, so the next onChange reports the
				// item's new index. Moving item 2 over cell 5 calls onChange(2, 5), and if that
				// returns true, further hits on cell 5 do nothing.
				if(positionListener.onChange(dragPosition, targetPosition)){
					dragPosition = targetPosition;
				}
			}
		}
	}
	
	private void initDrag(Context context) {
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		this.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				dragging = true;
				// Stops a parent scroll container from taking the gesture once the drag begins.
				requestDisallowInterceptTouchEvent(true);
				vibrator.vibrate(50);
				view.buildDrawingCache();
				// The drawing cache is copied because it is destroyed right after startDrag.
				Bitmap bitmap = view.getDrawingCache().copy(Bitmap.Config.ARGB_8888, false);
				startDrag(bitmap, view.getLeft(), view.getTop(), view.getWidth(), view.getHeight());
				view.destroyDrawingCache();
				// The cell is hidden so only the floating copy seems to move; stopDrag shows it
				// again.
				view.setVisibility(View.INVISIBLE);
				return true;
			}
		});
	}
	
	private void startDrag(Bitmap bitmap, int itemLeft, int itemTop, int w, int h) {
		if(this.windowManager == null)
			windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		// A height of 0 is looked up again on the next drag, since 0 is also returned when both
		// lookups fail.
		if (statusBarHeight == 0) {
			statusBarHeight = getStatusBarHeight(getContext());
		}
		this.offsetX = rawX - itemLeft;
		this.offsetY = rawY - itemTop;
		dragParams = new WindowManager.LayoutParams();
		dragParams.format = PixelFormat.TRANSLUCENT;
		dragParams.gravity = Gravity.TOP | Gravity.LEFT;
		dragParams.x = rawX - offsetX + this.itemLeft;
		dragParams.y = rawY - offsetY - statusBarHeight + this.itemTop;
		dragParams.alpha = 0.55f;
		// -2 is WRAP_CONTENT, so the window takes the bitmap's size.
		dragParams.width = -2;
		dragParams.height = -2;
		dragView = new ImageView(getContext());
		dragView.setImageBitmap(bitmap);
		windowManager.addView(dragView, dragParams);
	}
	
	private static int getStatusBarHeight(Context context) {
		Rect frame = new Rect();
		((Activity)context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		if(statusBarHeight == 0){
			// fall back to the system status bar dimension via reflection
			Class<?> dimenClass;
			try {
				dimenClass = Class.forName("com.android.internal.R$dimen");
				Object dimenInstance = dimenClass.newInstance();
				int resourceId = Integer.parseInt(dimenClass.getField("status_bar_height").get(dimenInstance).toString());
				statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return statusBarHeight;
	}
	
	private void stopDrag() {
		if(positionListener != null)
			positionListener.onStopDrag(dragPosition);
		// Every child is made visible again, since reordering may have rebound the hidden view to
		// another item. This relies on onMeasure laying out every row, so none is scrolled off.
		for (int i = 0; i < getChildCount(); i++) {
			if(getChildAt(i).getVisibility() == View.INVISIBLE)
				getChildAt(i).setVisibility(View.VISIBLE);
		}
		if (dragView != null) {
			windowManager.removeView(dragView);
			dragView = null;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean handled = true;
		PLog.out(TAG, "action:" + event.getAction());
		// Raw coordinates are stored first so that the long-click handler, which runs inside
		// super.dispatchTouchEvent, reads the current position.
		this.rawX = (int) event.getRawX();
		this.rawY = (int) event.getRawY();
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			this.dragPosition = pointToPosition((int) event.getX(), (int) event.getY());
			// A press outside every cell is passed on unchanged and leaves itemLeft and itemTop as
			// they were.
			if (dragPosition == AdapterView.INVALID_POSITION) {
				handled = super.dispatchTouchEvent(event);
				return handled;
			} else {
				this.itemTop = (int) (event.getRawY() - event.getY());
				this.itemLeft = (int) (event.getRawX() - event.getX());
			}
		}
		if (dragging) {
			requestDisallowInterceptTouchEvent(true);
			switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				moveDragView();
				checkDragTarget((int) event.getX(), (int) event.getY());
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				stopDrag();
				this.dragging = false;
				break;
			}
			// While dragging, events never reach super, so the grid neither scrolls nor fires
			// clicks.
			return true;
		}
		handled = super.dispatchTouchEvent(event);
		return handled;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The top two bits of a measure spec hold the mode, so the size is shifted down two bits;
		// AT_MOST with it lets the grid grow to the height of all its rows.
		int expandSpec = MeasureSpec.makeMeasureSpec(
               Integer.MAX_VALUE>>2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
