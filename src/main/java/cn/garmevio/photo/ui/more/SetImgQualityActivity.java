/*
 * Lets the user choose high or standard image quality. The choice is stored through
 * DisplayModeChecker as 1 for high and 2 for medium, and the chosen row is marked with a check
 * drawable. Opening the page clears the badge flag that SettingActivity shows as a warning icon on
 * its quality row.
 */
package cn.garmevio.photo.ui.more;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.garmevio.photo.R;
import cn.garmevio.photo.common.storage.prefs.DisplayModeChecker;

/**

 设置图片质量
 */
public class SetImgQualityActivity extends Activity implements View.OnClickListener{

	private TextView mediumView;
	private TextView highView;
	private DisplayModeChecker qualityConfig;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_img_quality);
		((TextView) findViewById(R.id.title_tv)).setText("图片质量");
		findViewById(R.id.back_btn).setOnClickListener(this);
		mediumView = (TextView) findViewById(R.id.activity_set_img_quality_medium);
		highView = (TextView) findViewById(R.id.activity_set_img_quality_high);
		highView.setOnClickListener(this);
		mediumView.setOnClickListener(this);
		qualityConfig = new DisplayModeChecker(this);
		// Opening the page is enough to clear the badge. SettingActivity reads the flag again in
		// refreshQuality when it resumes.
		qualityConfig.setShowBadge(false);
		updateCheckedState();
		
	}
	
	private void updateCheckedState(){
		// The bounds must be set because setCompoundDrawables draws with the drawable's existing
		// bounds. The same drawable instance is moved between the two rows.
		Drawable mDrawable = getResources().getDrawable(R.drawable.quality_choose);
		mDrawable.setBounds(0, 0, mDrawable.getMinimumWidth(),
				mDrawable.getMinimumHeight());
		// Any stored value other than 1 marks the medium row.
		if (1 == qualityConfig.getQuality()) {
			highView.setCompoundDrawables(null, null, mDrawable, null);
			mediumView.setCompoundDrawables(null, null, null, null);
		} else {
			highView.setCompoundDrawables(null, null, null, null);
			mediumView.setCompoundDrawables(null, null, mDrawable, null);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back_btn:
			closePage();
			break;
		case R.id.activity_set_img_quality_medium:
			// The choice is stored at once, without confirmation, and the page stays open.
			qualityConfig.setQuality(2);
			updateCheckedState();
			break;
		case R.id.activity_set_img_quality_high:
			qualityConfig.setQuality(1);
			updateCheckedState();
			break;
		}
	}
	

	private void closePage() {
		this.finish();
		this.overridePendingTransition(0, R.anim.pop_right_out);

	}
	
}
