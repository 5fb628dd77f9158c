/*
 * Shows UBB markup as a vertical list of views inside a scroll view. setUBBString parses the text
 * into RichObjects, and rebuildContent groups neighbouring objects of the same type and alignment.
 * Each text group (type 0) becomes one styled TextView and each image object (type 1) becomes a
 * LazyImageView. Images load only while on screen: layout, this view's own scrolling and scroll
 * changes in the window's decor view all call updateVisibleImages. Link and image clicks go to the
 * listeners. textSelectable is read only while views are built, so set it before setUBBString.
 */
package com.gardenix.lib.common.richtextview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gardenix.lib.utils.Utils;
import com.gardenix.lib.utils.dn.DnImg;

import java.util.ArrayList;

public class RichTextView extends ScrollView {

	/**
	 * Holds the last parsed list. rebuildContent trims line breaks in its text objects in place,
	 * and getImages reads it later.
	 */
	private ArrayList<RichObject> richObjects = null;
	/**
	 * One loader is shared by every LazyImageView, so stopLoading stops all of their downloads at
	 * once.
	 */
	private DnImg imgLoader = new DnImg();
	private LinearLayout contentLayout = null;
	private ImgClickListener imgClickListener;
	private URLClickListener urlClickListener;
	/**
	 * Taken from the Activity's decor view on the first attach and kept for later attach and
	 * detach calls.
	 */
	private ViewTreeObserver viewTreeObserver;

	/**
	 * Every LazyImageView currently in contentLayout; it is cleared whenever the content is
	 * rebuilt.
	 */
	private ArrayList<LazyImageView> imageViews = new ArrayList<LazyImageView>();
	private boolean textSelectable = true;
	
	public RichTextView(Context context) {
	    super(context);
	    init(context);
    }

	public RichTextView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    init(context);
    }
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (viewTreeObserver == null) {
			// The context must be an Activity here, otherwise this cast throws ClassCastException.
			Activity activity = (Activity) getContext();
			viewTreeObserver = activity.getWindow().getDecorView().getViewTreeObserver();
		}
		// Registered on each attach and removed on detach, so it is never left registered on a
		// detached view.
		viewTreeObserver.addOnScrollChangedListener(scrollListener);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (viewTreeObserver != null) {
			viewTreeObserver.removeOnScrollChangedListener(scrollListener);
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		
		// Runs once positions are known, so images already on screen start loading without any
		// scroll.
		updateVisibleImages(getScrollY());
	}
	
	/**
	 * Catches scrolling by an outer scroller, which does not call this view's own onScrollChanged.
	 */
	private ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
		@Override
		public void onScrollChanged() {
			updateVisibleImages(getScrollY());
		}
	};
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		
		updateVisibleImages(t);
	}
	
	// Loads images that are on screen and releases those that are not
	private void updateVisibleImages(int scrollY) {
		if (imageViews.size() > 0) {
			int count = imageViews.size();
			for (int i = 0; i < count; ++i) {
				LazyImageView imgView = imageViews.get(i);
				Rect ivRect = new Rect();
				// getLocalVisibleRect returns false when no part of the view is on screen. Hidden
				// views drop their bitmap, and visible inactive views start loading.
				if (!imgView.getLocalVisibleRect(ivRect)) {
					if (imgView.isActive()) {
						imgView.unloadImage();
					}
				} else {
					if (!imgView.isActive()) {
						imgView.startLoading();
					}
				}
			}
		}
	}
	
	/**
	 * A ScrollView takes a single child, so all content goes into this one vertical LinearLayout.
	 */
	private void init(Context context) {
		setVerticalFadingEdgeEnabled(false);
		setVerticalScrollBarEnabled(false);
		contentLayout = new LinearLayout(context);
		addView(contentLayout);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
	}
	
	public void setContentPadding(int left, int top, int right, int bottom) {
		contentLayout.setPadding(left, top, right, bottom);
	}
	
	public void setImgClickListener(ImgClickListener listener) {
		imgClickListener = listener;
	}
	
	public void setTextSelectable(boolean textSelectable) {
		this.textSelectable = textSelectable;
	}
	
	/**
	 * Each call reparses the text and replaces every child view.
	 */
	public void setUBBString(String text) {
		UBBParser ubbParser = new UBBParser();
		ubbParser.parse(text);
		richObjects = ubbParser.getRichObjects();
		rebuildContent();
	}
	
	public void setURLClickListener(URLClickListener listener) {
		urlClickListener = listener;
	}
	
	/**
	 * Works in two passes. The first splits objects into groups and trims line breaks around
	 * images. The second builds the views for each group in order.
	 */
	private void rebuildContent() {
		if (richObjects != null && richObjects.size() > 0) {
			ArrayList<ArrayList<RichObject>> objGroups = new ArrayList<ArrayList<RichObject>>();
			ArrayList<RichObject> currGroup = new ArrayList<RichObject>();
			// These start as the first object's values, so no empty group is pushed at i == 0.
			int lastGroupType = richObjects.get(0).type;
			int lastRichObjAign = richObjects.get(0).align;
			int size = richObjects.size();
			for (int i = 0; i < size; ++i) {
				RichObject richObj = richObjects.get(i);
				// A new group starts when the type or the alignment changes. For example,
				// text(left), text(left), image(center), text(left) gives three groups.
				if (richObj.type != lastGroupType || richObj.align != lastRichObjAign) {
					objGroups.add(currGroup);
					currGroup = new ArrayList<RichObject>();
					lastGroupType = richObj.type;
					lastRichObjAign = richObj.align;
				}
				
				// Each image becomes its own view, so one line break is cut from the start of the
				// next text and one from the end of the previous text. For example, "abc\r\n"
				// before an image becomes "abc".
				if (richObj.type == 1) {
					if (i + 1 < size) {
						RichObject nextObj = richObjects.get(i + 1);
						if (nextObj.type == 0 && nextObj.string != null) {
							if (nextObj.string.startsWith("\r\n")) {
								nextObj.string = nextObj.string.substring(2);
							} else if (nextObj.string.startsWith("\n")) {
								nextObj.string = nextObj.string.substring(1);
							}
						}
					}
					if (i - 1 >= 0) {
						RichObject lastObj = richObjects.get(i - 1);
						if (lastObj.type == 0 && lastObj.string != null) {
							if (lastObj.string.endsWith("\r\n")) {
								lastObj.string = lastObj.string.substring(0, lastObj.string.length() - 2);
							} else if (lastObj.string.endsWith("\n")) {
								lastObj.string = lastObj.string.substring(0, lastObj.string.length() - 1);
							}
						}
					}
				}
				currGroup.add(richObj);
			}
			// The last group is never pushed inside the loop, so it is added here.
			objGroups.add(currGroup);
			
			contentLayout.removeAllViews();
			imageViews.clear();
			
			RichObject lastOfPrevious = null;
			for (int i = 0; i < objGroups.size(); ++i) {
				currGroup = objGroups.get(i);
				addGroupViews(currGroup, contentLayout, lastOfPrevious);
				// Every object in a group has the same type, so the group's last object with visible
				// text stands for its type and for the content next to the following group.
				lastOfPrevious = currGroup.get(currGroup.size() - 1);
				for (int j = currGroup.size() - 2; j >= 0 && lastOfPrevious.type == 0 && !hasVisibleText(lastOfPrevious.string); --j) {
					lastOfPrevious = currGroup.get(j);
				}
			}
		} else {
			// A null or empty list just clears the content.
			contentLayout.removeAllViews();
			imageViews.clear();
		}
	}
	
	private void addGroupViews(ArrayList<RichObject> objGroup, LinearLayout contentLayout, RichObject lastOfPrevious) {
		RichObject firstOfGroup = objGroup.get(0);
		if (firstOfGroup.type == 0) {
			SpannableStringBuilder sb = new SpannableStringBuilder();
			for (int i = 0; i < objGroup.size(); ++i) {
				RichObject richObj = objGroup.get(i);
				// A text object needs a non-null string, because its length is read for every
				// span.
				SpannableString ss = new SpannableString(richObj.string);
				ss.setSpan(new ForegroundColorSpan(richObj.color), 0, richObj.string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss.setSpan(new BackgroundColorSpan(richObj.bgClr), 0, richObj.string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				// The size is multiplied by Utils.sDensity and truncated. For example, size 15 at
				// density 1.5 gives 22 px.
				ss.setSpan(new AbsoluteSizeSpan((int) (richObj.size * Utils.sDensity)), 0, richObj.string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				if (richObj.underLine) {
					ss.setSpan(new UnderlineSpan(), 0, richObj.string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				if (richObj.bold) {
					ss.setSpan(new StyleSpan(Typeface.BOLD), 0, richObj.string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				if (richObj.italic) {
					ss.setSpan(new StyleSpan(Typeface.ITALIC), 0, richObj.string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				if (richObj.strikeOut) {
					ss.setSpan(new StrikethroughSpan(), 0, richObj.string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				
				if (richObj.link != null && richObj.link.length() > 0) {
					// This span sends the click to urlClickListener instead of URLSpan's default
					// handling.
					URLClickSpan urlClickSpan = new URLClickSpan(richObj.link);
					ss.setSpan(urlClickSpan, 0, richObj.string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				sb.append(ss);
			}
			
			TextView tv = new TextView(getContext());
			tv.setText(sb);
			tv.setLineSpacing(10, 1);
			tv.setTextIsSelectable(textSelectable);
			// Without LinkMovementMethod, clickable spans get no touch events.
			tv.setMovementMethod(LinkMovementMethod.getInstance());
			tv.setLinksClickable(true);
			
			// Alignment sets both the gravity of the text inside the TextView and the TextView's
			// position in the layout. Any other value leaves both on the left.
			if (firstOfGroup.align == 2) {
				tv.setGravity(Gravity.CENTER);
			} else if (firstOfGroup.align == 3) {
				tv.setGravity(Gravity.RIGHT);
			}

			LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT, android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
			if (firstOfGroup.align == 2) {
				lParams.gravity = Gravity.CENTER;
			} else if (firstOfGroup.align == 3) {
				lParams.gravity = Gravity.RIGHT;
			} else {
				lParams.gravity = Gravity.LEFT;
			}
			// Text that follows an image group gets a 20 px top gap, but only if this group's last
			// object ends in visible text.
			if (lastOfPrevious != null && lastOfPrevious.type == 1 && hasVisibleText(objGroup.get(objGroup.size() - 1).string)) {
				lParams.topMargin = Utils.getRealPixel2(20);
				lastOfPrevious = null;
			}
			contentLayout.addView(tv, lParams);
		}
		if (firstOfGroup.type == 1) {
			// True only when nothing has been added yet, so a leading image gets a 30 px top
			// margin.
			boolean first = contentLayout.getChildCount() == 0; // is the content's first element
			for (int i = 0; i < objGroup.size(); ++i) {
				RichObject richObj = objGroup.get(i);
				LazyImageView imgView = new LazyImageView(getContext());
				imgView.setBackgroundColor(0xffeeeeee);
				// With no known size, FIT_XY is used and setImageBitmap later derives the height
				// from the bitmap.
				if (richObj.imgW == 0 || richObj.imgH == 0) {
					imgView.setScaleType(ImageView.ScaleType.FIT_XY);
				}
				imgView.setImageUrl(richObj.string);
				imageViews.add(imgView);

				// This placeholder height gives unloaded images real space, so visibility checks
				// match where the images will appear. setImageBitmap drops it to 1.
				imgView.setMinimumHeight(Utils.getScreenW() - Utils.getRealPixel2(60));
				LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				if (richObj.align == 2) {
					lParams.gravity = Gravity.CENTER;
				} else if (richObj.align == 3) {
					lParams.gravity = Gravity.RIGHT;
				} else {
					lParams.gravity = Gravity.LEFT;
				}
				// Only the first image after visible text gets the 20 px gap. Nulling the local
				// value and clearing first stop later images in the group from getting any top
				// margin.
				if (lastOfPrevious != null && lastOfPrevious.type == 0 && hasVisibleText(lastOfPrevious.string)) {
					lParams.topMargin = Utils.getRealPixel2(20);
					lastOfPrevious = null;
				} else if (first) {
					lParams.topMargin = Utils.getRealPixel2(30);
				}
				// Given sizes are scaled by density. For example, 200x100 at density 2 gives
				// 400x200 px.
				if (richObj.imgW > 0 && richObj.imgH > 0) {
					lParams.width = (int) (richObj.imgW * Utils.sDensity);
					lParams.height = (int) (richObj.imgH * Utils.sDensity);
				}
				contentLayout.addView(imgView, lParams);

				first = false;
			}
		}
	}
	
	// Checks the last 10 characters for anything other than line breaks and spaces
	private boolean hasVisibleText(String string) {
		if (string != null) {
			if (string.length() > 10) {
				string = string.substring(string.length() - 10);
			}
			for (int i = 0; i < string.length(); ++i) {
				char c = string.charAt(i);
				if (c != '\r' && c != '\n' && c != ' ') {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Returns image URLs in document order. It returns null, not an empty array, when there are
	 * none.
	 */
	public String[] getImages() {
		if (richObjects != null && richObjects.size() > 0) {
			ArrayList<String> images = new ArrayList<String>();
			for (int i = 0, size = richObjects.size(); i < size; i++) {
				RichObject richObj = richObjects.get(i);
				if (richObj.type == 1) {
					images.add(richObj.string);
				}
			}
			if (images.size() > 0) {
				return images.toArray(new String[images.size()]);
			}
		}
		return null;
	}
	
	private class URLClickSpan extends URLSpan {
		public URLClickSpan(String url) {
			super(url);
		}
		
		@Override
		public void onClick(View widget) {
			if (urlClickListener != null) {
				urlClickListener.onClickUrl(getURL());
			}
		}
	}
	
	public void stopLoading() {
		imgLoader.stopAll();
	}
	
	public interface ImgClickListener {
		public void onClickImg(String imgUrl);
	}
	
	public interface URLClickListener {
		public void onClickUrl(String url);
	}
	
	/**
	 * active is true between startLoading and unloadImage. Only an active view shows a downloaded
	 * bitmap.
	 */
	private class LazyImageView extends ImageView {
		
		private boolean active = false;
		
		private String imageUrl = null;
		public LazyImageView(Context context) {
			super(context);
			setScaleType(ScaleType.CENTER_CROP);
			setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (imgClickListener != null) {
						imgClickListener.onClickImg(imageUrl);
					}
				}
			});
		}
		
		public void startLoading() {
			active = true;
			if (imageUrl != null) {
			    imgLoader.dnImg(imageUrl, Utils.getScreenW() * 16 / 9, loadListener);
			}
		}
		/**
		 * During a rebuild the view is still inactive, so no download starts until
		 * updateVisibleImages finds it on screen.
		 */
		public void setImageUrl(String url) {
			imageUrl = url;
			if (imageUrl != null && active) {
			    imgLoader.dnImg(imageUrl, Utils.getScreenW() * 16 / 9, loadListener);
			}
		}
		
		/**
		 * The URL is kept, so the next startLoading can request the same image again.
		 */
		public void unloadImage() {
			active = false;
			setImageBitmap(null);
		}
		
		public boolean isActive() {
			return active;
		}
		
		private DnImg.OnDnImgListener loadListener = new DnImg.OnDnImgListener() {
			
			@Override
			public void onProgress(String url, int progress, int max) {
				
			}
			
			@Override
			public void onFinish(String url, String path, Bitmap bitmap) {
				// Drops results for a URL that has since been replaced, or that arrive after
				// unloadImage, so a stale bitmap is never shown.
				if (imageUrl != null && url.equals(imageUrl) && active) {
					setImageBitmap(bitmap);
				}
			}
		};
		
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
		@Override
		public void setImageBitmap(Bitmap bm) {
			super.setImageBitmap(bm);
			if (bm != null) {
			    // With a real bitmap shown, the placeholder minimum height is no longer needed.
			    setMinimumHeight(1);
				if (getScaleType() == ScaleType.FIT_XY) {
					if (getWidth() > 0) {
						// The height follows the bitmap's aspect ratio: a width of 1000 with an
						// 800x600 bitmap gives 750. Nothing changes until the view has a measured
						// width.
						getLayoutParams().height = getWidth() * bm.getHeight() / bm.getWidth();
						if (getParent() != null) {
							getParent().requestLayout();
						}
					}
				}
			}
		}
	}
}
