/*
 * Renders a card-style chat notice: a title, a fixed-height image and two text lines stacked
 * vertically. Views are built once in the constructor. setItemInfo fills the texts, then looks for
 * the image in the MemoryCache before asking DnImg to download it. It uses the ImageView tag so
 * that a finished download only lands on the view if that view still shows the same thumb.
 */
package com.gardenix.lib.msgs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardenix.lib.common.mqttchat.MQTTChatMsg;
import com.gardenix.lib.utils.Utils;
import com.gardenix.lib.utils.dn.DnImg;
import com.gardenix.lib.xiake.lib.R;

public class ChatNoticeLayout extends LinearLayout {
	private TextView titleView;
	private TextView text1View;
	private TextView text2View;
	private ImageView imageView;
	
	public ChatNoticeLayout(Context context) {
		super(context);

		setOrientation(LinearLayout.VERTICAL);
		initViews(context);
	}

	private void initViews(Context context) {
		setBackgroundResource(R.drawable.dw_frame_input_bg);
		setPadding(Utils.getRealPixel2(30), Utils.getRealPixel2(15), Utils.getRealPixel2(30), Utils.getRealPixel2(25));
		
		LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		titleView = new TextView(context);
		titleView.setTextColor(0xff000000);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		addView(titleView, itemParams);
		
		LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(326));
		imageParams.topMargin = Utils.getRealPixel2(25);
		imageView = new ImageView(context);
		// The placeholder is decoded from resources here and again on each cache miss, not kept in
		// a field.
		imageView.setImageBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.dw_default_image_bg));
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(imageView, imageParams);
		
		LinearLayout.LayoutParams text1Params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		text1Params.topMargin = Utils.getRealPixel2(25);
		text1View = new TextView(context);
		text1View.setTextColor(0xff999999);
		text1View.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		addView(text1View, text1Params);
		
		LinearLayout.LayoutParams text2Params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		text2Params.topMargin = Utils.getRealPixel2(20);
		text2View = new TextView(context);
		text2View.setTextColor(0xff000000);
		text2View.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		addView(text2View, text2Params);
	}
	
	/**
	 * The texts are replaced on every call. A cache miss shows the placeholder until the download
	 * callback fires for the same thumb. loader is not used here.
	 */
	public void setItemInfo(MQTTChatMsg chatMsg, FileLoader loader, MemoryCache cache, DnImg dn) {
		titleView.setText(chatMsg.cardTitle);
		text1View.setText(chatMsg.cardText1);
		text2View.setText(chatMsg.cardText2);
		final String thumb = chatMsg.thumb;
		// The tag records which thumb this view currently expects; the download callback compares
		// against it.
		imageView.setTag(thumb);
		final Bitmap bitmap = cache.get(chatMsg.thumb);
		if (bitmap == null) {
			imageView.setImageBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.dw_default_image_bg));
			dn.dnImg(chatMsg.thumb, Utils.getRealPixel2(584), new DnImg.OnDnImgListener() {
				
				@Override
				public void onProgress(String url, int progress, int total) {
				}
				
				@Override
				public void onFinish(String url, String path, Bitmap bitmap) {
					// The bitmap is cached before the tag check. So even a result that arrives
					// after the view has moved to another message is found on the next lookup for
					// that url.
					cache.put(url, bitmap);
					
					// If setItemInfo ran again with a different thumb while this download was
					// pending, the tag no longer matches and this bitmap is not shown; a null
					// thumb never updates the image.
					if (thumb != null && thumb.equals(imageView.getTag())) {
						imageView.setImageBitmap(bitmap);
					}
				}
			});
		} else {
			imageView.setImageBitmap(bitmap);
		}
	}
}
