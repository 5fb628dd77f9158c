/*
 * Shows a static file card: an icon chosen by file type, an uppercase extension badge laid over
 * that icon, the name without its extension, and a readable size. Each constructor builds the
 * views once through initViews. setFile fills them from a local file, setUrl fills them from an
 * address and a size the caller supplies, and hideName drops the name line.
 */
package com.gardenix.lib.common.player;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardenix.lib.utils.Utils;
import com.gardenix.lib.xiake.lib.R;

import java.io.File;
import java.util.Locale;

public class FilePlayerView extends RelativeLayout {
	private String url = null;
	private RelativeLayout container = null;
	private ImageView icon = null;
	private TextView nameText = null, sizeText = null, typeText = null;
	
	public FilePlayerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);		
		initViews(context);
	}

	public FilePlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}
	
	public FilePlayerView(Context context) {
		super(context);
		initViews(context);
	}
	
	/**
	 * Lowercases the path, which must be non-null, then tries the video, audio, doc, zip and
	 * picture checks in that order, so the first match wins; anything else gets the generic icon.
	 */
	private int getFileIconRes(String url) {
		String url2 = url.toLowerCase(Locale.getDefault());
		if (Utils.isVideo(url2)) {
			return R.drawable.dw_framework_file_icon_video150;
		} else if (Utils.isAudio(url2)) {
			return R.drawable.dw_framework_file_icon_audio150;
		} else if (Utils.isDoc(url2)) {
			return R.drawable.dw_framework_file_icon_doc150;
		} else if (Utils.isZip(url2)) {
			return R.drawable.dw_framework_file_icon_zip150;
		} else if (Utils.isPicture(url2)) {
			return R.drawable.dw_framework_file_icon_picture150;
		} else {
			return R.drawable.dw_framework_file_icon_other150;
		}
	}
	
	/**
	 * Anything under 1024 bytes, zero and negatives included, shows as "1K". 1536 gives 1536 /
	 * 1024.0 = 1.5, printed "1.50K"; 3145728 gives "3.00M". The decimal separator follows the
	 * default locale.
	 */
	private String formatSize(long size) {
		String strSize = "1K";
		if (size < 1024) {
			strSize = "1K";
		} else if (size < 1024 * 1024) {
			strSize = String.format(Locale.getDefault(), "%.02fK", size / 1024.0f);
		} else {
			strSize = String.format(Locale.getDefault(), "%.02fM", size / 1024.0f / 1024.0f);
		}
		return strSize;
	}
	
	private void initViews(Context context) {
		setBackgroundColor(0xFFF8F8F9);
		
		LayoutParams lp;
		
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lp.topMargin = Utils.getRealPixel2(74);
		container = new RelativeLayout(context);
		addView(container, lp);
		
		lp = new LayoutParams(Utils.getRealPixel2(150), Utils.getRealPixel2(150));
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);		
		icon = new ImageView(context);
		icon.setScaleType(ImageView.ScaleType.FIT_XY);
		container.addView(icon, lp);
		
		// The ids are needed because the BELOW and ALIGN rules refer to views by id;
		// RelativeLayout resolves those rules at layout time, so assigning the id after addView
		// still anchors correctly.
		icon.setId(Utils.generateViewId());
		
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lp.addRule(RelativeLayout.BELOW, icon.getId());
		lp.topMargin = Utils.getRealPixel2(22);
		nameText = new TextView(context);
		nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		nameText.setTextColor(0xFF666666);
		container.addView(nameText, lp);
		
		nameText.setId(Utils.generateViewId());

		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lp.addRule(RelativeLayout.BELOW, nameText.getId());
		lp.topMargin = Utils.getRealPixel2(5);
		sizeText = new TextView(context);
		sizeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		sizeText.setTextColor(0xFFAAAAAA);
		container.addView(sizeText, lp);
		
		// Added last, this fixed-width single-line badge is drawn above the icon's top-left corner
		// rather than under it.
		lp = new LayoutParams(Utils.getRealPixel2(88), LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_LEFT, icon.getId());
		lp.addRule(RelativeLayout.ALIGN_TOP, icon.getId());
		lp.topMargin = Utils.getRealPixel2(5);
		lp.leftMargin = Utils.getRealPixel2(10);
		typeText = new TextView(context);
		typeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		typeText.setTextColor(0xCCFFFFFF);
		typeText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		typeText.setSingleLine();
		container.addView(typeText, lp);
	
		
	}
	
	/**
	 * The size text's top margin grows from 5 to 13 scaled units to fill the space the name line
	 * leaves.
	 */
	public void hideName() {
		nameText.setVisibility(GONE);
		
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) sizeText.getLayoutParams();
		lp.topMargin = Utils.getRealPixel2(13);
		sizeText.setLayoutParams(lp);
	}
	
	/**
	 * The badge uses the text after the last '.' in the path, cut to four letters, so
	 * "report.markdown" gives "MARK"; with no dot the badge keeps its old text.
	 */
	public void setFile(String path) {
		icon.setImageResource(getFileIconRes(path));
		
		int index = path.lastIndexOf('.');
		if (index != -1) {
			String ext = path.substring(index+1);
			if (ext.length() > 4) { // 限制类型长度不大于4
				ext = ext.substring(0, 4);
			}
			typeText.setText(ext.toUpperCase(Locale.getDefault()));
		}
		
		File file = new File(path);
		String fName = file.getName();
		String name = fName;
		// Only the last extension is stripped: "a.tar.gz" shows as "a.tar", and a name without a
		// dot shows whole.
		index = fName.lastIndexOf('.');
		if (index != -1) {
			name = fName.substring(0, index);
		}
		nameText.setText(name);
		sizeText.setText(formatSize(file.length()));
	}
	
	public void setUrl(String url, String size) {
		this.url = url;
		
		icon.setImageResource(getFileIconRes(url));
		
		int index = url.lastIndexOf('.');
		if (index != -1) {
			String ext = url.substring(index+1);
			if (ext.length() > 4) { // 限制类型长度不大于4
				ext = ext.substring(0, 4);
			}
			typeText.setText(ext.toUpperCase(Locale.getDefault()));
		}
		
		// Only a size with no '.', 'M' or 'K' is treated as a byte count, so "2048" becomes
		// "2.00K" while "1.5M" stays as given; text that parseInt rejects is shown unchanged.
		if (size != null && !size.contains(".") && !size.contains("M") && !size.contains("K")) {
			try {
				size = formatSize(Integer.parseInt(size));
			} catch (Exception e) {}
		}
		sizeText.setText(size);
	}
}
