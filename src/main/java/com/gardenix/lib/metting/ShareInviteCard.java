/*
 * Shows a dimmed full-screen popup with a centred white card. Stacked top to bottom are a kind
 * label, a cover image, title, content and link text, and a copy button. setShareInfo fills the
 * card and starts an async cover download through the DnImg loader, and onClose stops pending
 * downloads. The outer layer asks Main to close the popup when tapped.
 */
package com.gardenix.lib.metting;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gardenix.lib.framework.BasePage;
import com.gardenix.lib.request.bean.ShareInfo;
import com.gardenix.lib.utils.Utils;
import com.gardenix.lib.utils.dn.DnImg;
import com.gardenix.lib.xiake.Main;
import com.gardenix.lib.xiake.lib.R;

/**
 * The invite card of a meeting or a series: cover, title, text and link, with a button that copies
 * the link to share it. A tap beside the card closes it.
 */
public class ShareInviteCard extends BasePage {

	private ImageView coverView;
	private TextView kindText, titleText, contentText, urlText;
	/**
	 * The latest info from setShareInfo. The copy button reads its url at click time, so it may
	 * still be null when the button is pressed.
	 */
	private ShareInfo shareInfo;
	/**
	 * Held as a field so onClose can stop the downloads this card started.
	 */
	private DnImg imgLoader = new DnImg();

	public ShareInviteCard(Context context) {
		super(context);
		setBackgroundColor(0x99000000);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Main.getInstance().closePopupPage(ShareInviteCard.this);
			}
		});

		LinearLayout card = new LinearLayout(context);
		card.setOrientation(LinearLayout.VERTICAL);
		// Makes the card consume its own taps. Without this, a tap on the card's empty area would
		// reach the outer listener and close the popup.
		card.setClickable(true);
		card.setPadding(Utils.getRealPixel2(30), Utils.getRealPixel2(30), Utils.getRealPixel2(30), Utils.getRealPixel2(30));
		card.setBackgroundDrawable(Utils.getGradientDrawable(0xffffffff, Utils.getRealPixel2(12)));
		// Card width is the screen width less 120 scaled units, leaving 60 on each side.
		LayoutParams lp = new LayoutParams(Utils.getScreenW() - Utils.getRealPixel2(120), LayoutParams.WRAP_CONTENT);
		lp.addRule(CENTER_IN_PARENT);
		addView(card, lp);

		// Rows appear in the order they are added, which is also their top-to-bottom order.
		kindText = addText(card, 12, 0xfffead20);
		coverView = new ImageView(context);
		coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Placeholder shown until a download delivers a bitmap; it stays if none arrives.
		coverView.setImageResource(R.drawable.dw_default_image_bg);
		card.addView(coverView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(300)));
		titleText = addText(card, 17, 0xff333333);
		contentText = addText(card, 14, 0xff666666);
		urlText = addText(card, 12, 0xff6e97fe);

		TextView copyButton = new TextView(context);
		copyButton.setText("复制链接");
		copyButton.setGravity(Gravity.CENTER);
		copyButton.setTextColor(0xffffffff);
		GradientDrawable pressed = Utils.getGradientDrawable(0xffd48f12, Utils.getRealPixel2(8));
		copyButton.setBackgroundDrawable(Utils.newSelector(Utils.getGradientDrawable(0xfffead20, Utils.getRealPixel2(8)), pressed));
		copyButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Does nothing until info with a non-empty url is set, so the toast only follows a
				// real copy.
				if (shareInfo != null && !TextUtils.isEmpty(shareInfo.url)) {
					ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
					cm.setPrimaryClip(ClipData.newPlainText("share", shareInfo.url));
					Toast.makeText(getContext(), "链接已复制", Toast.LENGTH_SHORT).show();
				}
			}
		});
		LinearLayout.LayoutParams blp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(80));
		blp.topMargin = Utils.getRealPixel2(24);
		card.addView(copyButton, blp);
	}

	/**
	 * Adds an empty full-width text row with a 12-unit top margin and returns it so setShareInfo
	 * can fill it later.
	 */
	private TextView addText(LinearLayout parent, int sizeDp, int color) {
		TextView view = new TextView(getContext());
		view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeDp);
		view.setTextColor(color);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.topMargin = Utils.getRealPixel2(12);
		parent.addView(view, lp);
		return view;
	}

	/**
	 * The kind label is set even for null info. In that case title, content, link and cover keep
	 * whatever an earlier call left.
	 */
	public void setShareInfo(boolean isSeries, ShareInfo info) {
		shareInfo = info;
		kindText.setText(isSeries ? "系列分享会邀请" : "分享会邀请");
		if (info == null) {
			return;
		}
		titleText.setText(info.title);
		contentText.setText(info.content);
		urlText.setText(info.url);
		// Loads at screen width. A null bitmap leaves the current cover in place.
		if (!TextUtils.isEmpty(info.image)) {
			imgLoader.dnImg(info.image, Utils.getScreenW(), new DnImg.OnDnImgListener() {
				@Override
				public void onProgress(String imgUrl, int progress, int total) {
				}

				@Override
				public void onFinish(String imgUrl, String path, Bitmap bitmap) {
					if (bitmap != null) {
						coverView.setImageBitmap(bitmap);
					}
				}
			});
		}
	}

	@Override
	public void onClose() {
		imgLoader.stopAll();
	}
}
