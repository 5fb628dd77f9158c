/*
 * Base view for photo cropping. It loads a bitmap off the main thread, keeps a scale and a
 * translation, and turns one- and two-finger touches into changes to them. Subclasses supply the
 * matrix setup after loading, the border checks that pull the photo back over the clip area, and
 * the cropped output. A touch writes currentScale, translateX and translateY; updateZoom then
 * rebuilds the matrix and the scaled size that the border checks read. Touches are consumed unused
 * until a bitmap is loaded. A size change first resets the clip area, then sets the matrix up
 * again.
 */
package com.gardenix.lib.common.clip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.gardenix.lib.utils.Utils;

/**
 * Shows a photo under a clip area that subclasses draw and cut out. One finger moves the photo,
 * two fingers zoom it between minScale and maxScale; the border checks keep the clip area covered.
 */
public abstract class ClipView extends View {

	public interface OnLoadFinished {
		void onFinished();
		void onBitmapInvalid();
	}

	protected Context context;
	protected float viewWidth, viewHeight;
	protected float clipWidth, clipHeight;
	protected int bitmapWidth, bitmapHeight;
	protected float scaledWidth, scaledHeight;
	/**
	 * currentScale multiplies the bitmap's pixel size; pinching keeps it within minScale and
	 * maxScale.
	 */
	protected float currentScale = 1, minScale = 1, maxScale = 6;
	/**
	 * The view position of the bitmap's top-left corner, because updateZoom scales first and
	 * translates after.
	 */
	protected float translateX, translateY;
	protected Matrix matrix = new Matrix();
	protected Paint paint = new Paint();
	protected Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected Paint maskPaint = new Paint();
	protected PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
	protected int layerFlags = Canvas.ALL_SAVE_FLAG;
	protected PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	protected Bitmap srcBitmap;
	protected boolean bitmapLoaded;

	private OnLoadFinished loadListener;
	private Handler handler = new Handler(Looper.getMainLooper());
	private float lastX, lastY;
	/**
	 * The scale, translation and finger midpoint captured when the second finger lands; every
	 * pinch move is computed from these, not from the previous move.
	 */
	private float startDistance, startScale, startTranslateX, startTranslateY, startCenterX, startCenterY;

	public ClipView(Context context) {
		super(context);
		init(context);
	}

	public ClipView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ClipView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		setLayerType(LAYER_TYPE_SOFTWARE, null);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setColor(0xffffffff);
		borderPaint.setStrokeWidth(Utils.getRealPixel2(2));
		maskPaint.setColor(0x99000000);
	}

	/**
	 * Called on the main thread once a bitmap arrives, and again on size changes while one is
	 * loaded.
	 */
	protected abstract void updateMatrix();

	public abstract Bitmap createImage(int outputSize);

	public abstract void movingCheckBorder(float imageWidth, float imageHeight);

	public abstract void zoomingCheckBorder(float cx, float cy, float sx, float sy, float x, float y, double angle,
			float imageWidth, float imageHeight);

	/**
	 * The clip area defaults to a square of the view's shorter side.
	 */
	protected void updateBounds() {
		clipWidth = Math.min(viewWidth, viewHeight);
		clipHeight = clipWidth;
	}

	/**
	 * Puts the photo where the current scale and translation say. The gesture values (centre cx, cy,
	 * the start sx, sy and the current x, y of the fingers' middle, the angle) are those the zoom was
	 * computed from; the translation already holds their result.
	 */
	protected void updateZoom(float cx, float cy, float sx, float sy, float x, float y, double angle) {
		// The gesture arguments are not used here; the matrix comes from currentScale and the
		// translation alone.
		scaledWidth = bitmapWidth * currentScale;
		scaledHeight = bitmapHeight * currentScale;
		matrix.reset();
		matrix.postScale(currentScale, currentScale);
		matrix.postTranslate(translateX, translateY);
		invalidate();
	}

	public void setImage(final String path) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bmp = Utils.decodeFile(path, 1600);
				// Posted to the main thread so that srcBitmap, bitmapLoaded and the listener are
				// only touched there, as onTouchEvent and onDraw are.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (bmp == null) {
							if (loadListener != null) {
								loadListener.onBitmapInvalid();
							}
							return;
						}
						srcBitmap = bmp;
						bitmapLoaded = true;
						updateMatrix();
						invalidate();
						if (loadListener != null) {
							loadListener.onFinished();
						}
					}
				});
			}
		}).start();
	}

	public void recycleBitmap() {
		// Cleared first so touches stop using the bitmap before it is recycled.
		bitmapLoaded = false;
		if (srcBitmap != null && !srcBitmap.isRecycled()) {
			srcBitmap.recycle();
		}
		srcBitmap = null;
	}

	public void setOnBitmapLoadFinishedListener(OnLoadFinished l) {
		loadListener = l;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		viewWidth = w;
		viewHeight = h;
		// The clip size must be set before updateMatrix, which subclasses may fit to it.
		updateBounds();
		if (bitmapLoaded) {
			updateMatrix();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!bitmapLoaded) {
			return true;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastX = event.getX();
				lastY = event.getY();
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				// Captured only when exactly two fingers are down; a third finger does not restart
				// the pinch.
				if (event.getPointerCount() == 2) {
					startDistance = distance(event);
					startScale = currentScale;
					startTranslateX = translateX;
					startTranslateY = translateY;
					startCenterX = (event.getX(0) + event.getX(1)) / 2;
					startCenterY = (event.getY(0) + event.getY(1)) / 2;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// startDistance is 0 after POINTER_UP, or when both fingers landed on one point.
				// This both blocks the division and ignores moves until a new pinch starts.
				if (event.getPointerCount() >= 2 && startDistance > 0) {
					float x = (event.getX(0) + event.getX(1)) / 2;
					float y = (event.getY(0) + event.getY(1)) / 2;
					// With startScale 1, fingers spread from 100 to 300 px would give 3; 900 px
					// would give 9, which is clamped to maxScale 6.
					float scale = Math.max(minScale, Math.min(maxScale, startScale * distance(event) / startDistance));
					currentScale = scale;
					// Keeps the photo point that was under the start midpoint under the current
					// midpoint. Start (100,100) with translate 0, scale 1 to 2, midpoint
					// unchanged: translateX = 100 - 100*2 = -100, so photo x 100 maps to 200 - 100
					// = 100.
					translateX = x - (startCenterX - startTranslateX) * scale / startScale;
					translateY = y - (startCenterY - startTranslateY) * scale / startScale;
					// updateZoom runs first so the border check gets the scaled size for the new
					// scale.
					updateZoom(startCenterX, startCenterY, startCenterX, startCenterY, x, y, 0);
					zoomingCheckBorder(startCenterX, startCenterY, startCenterX, startCenterY, x, y, 0, scaledWidth, scaledHeight);
				} else if (event.getPointerCount() == 1) {
					translateX += event.getX() - lastX;
					translateY += event.getY() - lastY;
					lastX = event.getX();
					lastY = event.getY();
					// The scale doesn't change while dragging, so the scaled size from the last
					// updateZoom is current. The check corrects the translation before updateZoom
					// draws it.
					movingCheckBorder(scaledWidth, scaledHeight);
					updateZoom(0, 0, 0, 0, lastX, lastY, 0);
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// Ends the pinch. The finger that stays becomes the drag anchor, so the next
				// one-finger move doesn't jump.
				startDistance = 0;
				int keep = event.getActionIndex() == 0 ? 1 : 0;
				lastX = event.getX(keep);
				lastY = event.getY(keep);
				break;
		}
		return true;
	}

	private float distance(MotionEvent event) {
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}
}
