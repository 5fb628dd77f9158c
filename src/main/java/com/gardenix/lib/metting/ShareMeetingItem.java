/*
 * Builds and fills a list-row card for a meeting: a header with avatar and nickname, a 16:9 cover
 * with a status badge, a price label and info buttons, a two-line description and a single-line
 * tag row. initViews creates the view tree once, and setItemInfo rebinds it from a
 * MettingInfoData, storing that object in meetingInfo. The stored object lets later rebinds skip
 * reloading unchanged images, and it is what the shared click listener reads. Images load through
 * whichever loader the constructor received, and each ImageView's tag holds the URL it currently
 * expects so late results for recycled rows are dropped.
 */
package com.gardenix.lib.metting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardenix.lib.ctrls.FlowLayout;
import com.gardenix.lib.ctrls.IconButton;
import com.makeramen.roundedimageview.RoundedImageView;
import com.gardenix.lib.framework.IPage;
import com.gardenix.lib.framework.module.PageLoader;
import com.gardenix.lib.request.bean.MettingInfoData;
import com.gardenix.lib.theme.DynamicTheme;
import com.gardenix.lib.utils.ListViewImgLoader;
import com.gardenix.lib.utils.Utils;
import com.gardenix.lib.utils.dn.DnImg;
import com.gardenix.lib.xiake.Main;
import com.gardenix.lib.xiake.lib.R;

/**
 * The root is a vertical layout with a light grey background holding a white content column and a
 * grey gap below it, so stacked items appear separated.
 */
public class ShareMeetingItem extends LinearLayout {

	private TextView nicknameView;
	private RoundedImageView avatarView;
	private ImageView coverImage;
	private TextView descriptionView;
	private TextView priceView;
	private LinearLayout infoBar;
	private FlowLayout tagsLayout;
	private LinearLayout personLayout;
	private StatusBadge statusView;
	/**
	 * Last data bound by setItemInfo, or null before the first bind and after a null bind; rebinds
	 * and clicks compare against it.
	 */
	private MettingInfoData meetingInfo;
	private View bottomSpacer;
	private RelativeLayout imageContainer;
	/**
	 * Read only at click time by clickListener to choose between opening the user page and opening
	 * the item link.
	 */
	private boolean personClickable = true;
	/**
	 * The constructors set at most one of the two loaders; when both stay null, loadImg does
	 * nothing and images keep their placeholder drawables.
	 */
	private DnImg dnImgLoader = null;
	private ListViewImgLoader listImgLoader = null;

	/**
	 * Without a loader, avatar and cover always show their default resources.
	 */
	public ShareMeetingItem(Context context) {
		super(context);
		initViews(context);
	}

	public ShareMeetingItem(Context context, ListViewImgLoader listImgLoader) {
		super(context);
		this.listImgLoader = listImgLoader;
		initViews(context);
	}

	public ShareMeetingItem(Context context, DnImg dnImgLoader) {
		super(context);
		this.dnImgLoader = dnImgLoader;
		initViews(context);
	}

	/**
	 * Children are added in display order, so the order of the blocks below is the vertical order
	 * of the card.
	 */
	private void initViews(Context context) {
		// The root and personLayout share one listener, which tells them apart by comparing the
		// clicked view.
		this.setOnClickListener(clickListener);
		this.setOrientation(VERTICAL);
		this.setBackgroundColor(0xFFF7F7F9);

		LinearLayout hContentLayout = new LinearLayout(getContext());
		hContentLayout.setBackgroundColor(Color.WHITE);
		hContentLayout.setOrientation(VERTICAL);
		this.addView(hContentLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		//----------------------- PERSON LAYOUT BAR--------------------------------
		{
			personLayout = new LinearLayout(getContext());
			personLayout.setOnClickListener(clickListener);
			// Defaults to opening the user page; callers may call canCLickPresonLayout(false)
			// after construction.
			canCLickPresonLayout(true);
			personLayout.setGravity(Gravity.CENTER_VERTICAL);
			LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,Utils.getRealPixel2(88));
			hContentLayout.addView(personLayout,lp);
			avatarView = new RoundedImageView(context);
			avatarView.setScaleType(ScaleType.CENTER_CROP);
			avatarView.setImageResource(R.drawable.dw_head_icon);
			avatarView.setOval(true);
			LayoutParams avatarLl = new LayoutParams(Utils.getRealPixel2(48),Utils.getRealPixel2(48));
			avatarLl.leftMargin = Utils.getRealPixel2(24);
			personLayout.addView(avatarView,avatarLl);
			nicknameView = new TextView(context);
			nicknameView.setTextColor(0xFF333333);
			nicknameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
			LayoutParams nickNameLl = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			nickNameLl.leftMargin = Utils.getRealPixel2(16);
			personLayout.addView(nicknameView, nickNameLl);
		}
		//---------------------IMAGE-------------------------------
		{
			imageContainer = new RelativeLayout(getContext());
			// Height is nine sixteenths of screen width, for example 720 px wide gives 720*9/16 =
			// 405 px; -1 is MATCH_PARENT.
			LayoutParams lp = new LayoutParams(-1, Utils.getScreenW()*9/16);
			hContentLayout.addView(imageContainer, lp);
			coverImage = new ImageView(context);
			coverImage.setScaleType(ScaleType.CENTER_CROP);
			RelativeLayout.LayoutParams imageViewLl = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
			imageContainer.addView(coverImage,imageViewLl);
			//Live status badge
			statusView = new StatusBadge(getContext());
			// The badge sits in the top-right corner above the cover because it is added after it
			// in the RelativeLayout.
			RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,Utils.getRealPixel2(50));
			lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lp2.topMargin = Utils.getRealPixel2(24);
			lp2.rightMargin = Utils.getRealPixel2(24);
			imageContainer.addView(statusView, lp2);


			// The info bar overlays the bottom 80 scaled pixels of the cover with a mask
			// background; setItemInfo fills it with icon buttons aligned to its bottom.
			infoBar = new LinearLayout(getContext());
			infoBar.setBackgroundResource(R.drawable.dw_sharemeeting_bottom_mask);
			infoBar.setGravity(Gravity.BOTTOM);
			RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,Utils.getRealPixel2(80));
			lp3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			imageContainer.addView(infoBar, lp3);
			///////////////////////////////PRICE VIEW
			RelativeLayout.LayoutParams pricelp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			pricelp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			pricelp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			pricelp.rightMargin = Utils.getRealPixel2(26);
			pricelp.bottomMargin = Utils.getRealPixel2(15);
			priceView = new TextView(getContext());
			priceView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
			priceView.setTextColor(Color.WHITE);
			priceView.getPaint().setFakeBoldText(true);


			// Added after infoBar, so the price draws on top of the mask at the bottom-right
			// corner.
			imageContainer.addView(priceView, pricelp);

		}// End of Image View

		// Description View
		{
			descriptionView = new TextView(getContext());
			descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			descriptionView.setTextColor(0xFF333333);
			// Long descriptions are cut to two lines ending in an ellipsis, which keeps row
			// heights bounded.
			descriptionView.setMaxLines(2);
			descriptionView.setEllipsize(TruncateAt.END);
			LayoutParams descriptionlp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			descriptionlp.setMargins(Utils.getRealPixel2(24),Utils.getRealPixel2(16),Utils.getRealPixel2(24),0);
			hContentLayout.addView(descriptionView, descriptionlp);
		}

		tagsLayout = new FlowLayout(getContext());
		// Tags stay on a single line, so tags that do not fit are not wrapped onto a second row.
		tagsLayout.setSingleLine();
		LayoutParams tagsLayout_ll = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		tagsLayout_ll.setMargins(Utils.getRealPixel2(24),Utils.getRealPixel2(16),Utils.getRealPixel2(24),0);
		hContentLayout.addView(tagsLayout,tagsLayout_ll);

		//还要空20px在下面
		View tempView = new View(getContext());
		LayoutParams tempView_ll = new LayoutParams(LayoutParams.MATCH_PARENT,Utils.getRealPixel2(20));
		hContentLayout.addView(tempView,tempView_ll);

		// Added to the root rather than the white column, so this 20-pixel gap shows the root's
		// grey background between cards.
		bottomSpacer = new View(getContext());
		LayoutParams bottomSpacerlp = new LayoutParams(
				LayoutParams.MATCH_PARENT, Utils.getRealPixel2(20));
		this.addView(bottomSpacer, bottomSpacerlp);

	}

	/**
	 * Appends one white icon-and-text button to infoBar. Callers must clear infoBar before a
	 * rebind, because nothing here removes earlier buttons. The first button uses a 24-pixel
	 * margin and the second a 30-pixel margin to space them apart.
	 */
	private void addInfoButton(String text, int icon, int leftMargin) {
		IconButton button = new IconButton(getContext());
		button.isShowIcon(true);
		button.setButtonImage(icon, icon);
		button.setIconSize(Utils.getRealPixel2(26), Utils.getRealPixel2(26));
		button.setText(text);
		button.setTextMarginLeft(Utils.getRealPixel2(10));
		button.setTextSize(TypedValue.COMPLEX_UNIT_DIP,11);
		button.setTextColor(Color.WHITE);
		button.setOrientation(LinearLayout.HORIZONTAL);
		button.getTextView().setSingleLine();
		// Long text such as an address is kept to one line and ends in an ellipsis instead of
		// growing the bar.
		button.getTextView().setEllipsize(TruncateAt.END);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.leftMargin = leftMargin;
		lp.bottomMargin = Utils.getRealPixel2(15);
		infoBar.addView(button, lp);
	}

	/**
	 * Only stores the flag; the header's click behaviour changes on the next click.
	 */
	public void canCLickPresonLayout(boolean canclick){
		personClickable = canclick;
	}

	/**
	 * Prefers dnImgLoader, otherwise uses listImgLoader. Each callback sets the bitmap only if the
	 * view's tag still equals the requested URL. Callers must set that tag first, as setItemInfo
	 * does. Otherwise a result arriving after the row was rebound to another URL would show the
	 * wrong image.
	 */
	public void loadImg(final ImageView imageView, String iconUrl, int width, int resourceId)
	{
		if(dnImgLoader != null){
			dnImgLoader.dnImg(iconUrl, width, new DnImg.OnDnImgListener() {

				@Override
				public void onProgress(String imageUrl, int done, int total) {

				}

				@Override
				public void onFinish(String imageUrl, String iconPath, Bitmap bitmap) {
					if(bitmap != null && imageUrl != null && imageView.getTag() != null && imageView.getTag().equals(imageUrl))
						imageView.setImageBitmap(bitmap);

				}
			});
		} else if(listImgLoader != null){
			// Passes this item's hashCode as the first argument, tying the request to this view
			// instance.
			listImgLoader.loadImage(hashCode(), iconUrl, width, new DnImg.OnDnImgListener() {

				@Override
				public void onProgress(String imageUrl, int done, int total) {

				}

				@Override
				public void onFinish(String imageUrl, String iconPath, Bitmap bitmap) {
					if(bitmap != null && imageUrl != null && imageView.getTag() != null && imageView.getTag().equals(imageUrl))
						imageView.setImageBitmap(bitmap);

				}
			});
		}
	}
	/**
	 * The check compares by reference, so passing the same instance again changes nothing, while
	 * an equal but new object is fully rebound. A null argument resets texts and images to
	 * defaults, hides tags and the badge, and forgets meetingInfo.
	 */
	public void setItemInfo(MettingInfoData info) {
		if(meetingInfo != info) {
			if(info == null) {
				avatarView.setImageResource(R.drawable.dw_head_icon);
				coverImage.setImageResource(R.drawable.dw_default_image_bg);
				nicknameView.setText("");
				descriptionView.setText("");
				infoBar.removeAllViews();
				tagsLayout.removeAllViews();
				tagsLayout.setVisibility(View.GONE);
				statusView.setVisibility(View.GONE);
				meetingInfo = null;
			} else {
				priceView.setText(info.price_str);
				if(info.user != null) {
					if(info.user.user_icon != null && !info.user.user_icon.isEmpty()) {
						if(listImgLoader != null || dnImgLoader != null){
							avatarView.setTag(info.user.user_icon);
						}
						// The avatar is reloaded only when the icon URL differs from the previous
						// bind, so rebinding with the same URL keeps the loaded bitmap. The
						// placeholder is set first so the old user's face is not shown while
						// loading.
						if(meetingInfo == null || meetingInfo.user == null || meetingInfo.user.user_icon == null || !meetingInfo.user.user_icon.equals(info.user.user_icon)) {
							avatarView.setImageResource(R.drawable.dw_head_icon);
							loadImg(avatarView, info.user.user_icon, Utils.getRealPixel2(48), R.drawable.dw_head_icon);
						}
					} else {
						avatarView.setTag(null);
						avatarView.setImageResource(R.drawable.dw_head_icon);
					}
					if(info.user.nickname != null)
						nicknameView.setText(info.user.nickname);
					else
						nicknameView.setText("");
				} else {
					avatarView.setTag(null);
					avatarView.setImageResource(R.drawable.dw_head_icon);
					nicknameView.setText("");
				}
				if(info.image != null) {
					if(listImgLoader != null || dnImgLoader != null){
						coverImage.setTag(info.image);
					}
					// The cover follows the same rule as the avatar and is requested at 720 scaled
					// pixels wide.
					if(meetingInfo == null || meetingInfo.image == null || !meetingInfo.image.equals(info.image)) {
						coverImage.setImageResource(R.drawable.dw_default_image_bg);
						loadImg(coverImage, info.image, Utils.getRealPixel2(720), R.drawable.dw_default_image_bg);
					}
				} else {
					coverImage.setTag(null);
					coverImage.setImageResource(R.drawable.dw_default_image_bg);
				}

				// The badge appears only for a non-empty live_status; setStatus relies on this
				// check because it calls equals on the status.
				if(info.live_status != null && !info.live_status.isEmpty()) {
					statusView.setVisibility(View.VISIBLE);
					statusView.setStatus(info.live_status, info.live_status_str);
				} else {
					statusView.setVisibility(View.GONE);
				}

				if(info.description != null) {
					descriptionView.setText(info.description);
				} else
					descriptionView.setText("");
				// Cleared because addInfoButton only appends; without this, buttons would pile up
				// across rebinds of a recycled row.
				infoBar.removeAllViews();
				if(info.live_show_str != null && !info.live_show_str.isEmpty()) {
					// Chooses the first button's icon. Series items get the series icon. Otherwise
					// status "2" gets the content-count icon and any other status the time icon;
					// for example, a non-series item with status "1" shows the time icon.
					if(info.isSeries()) {
						addInfoButton(info.live_show_str, R.drawable.dw_sharemeeting_series_icon, Utils.getRealPixel2(24));
					}else {
						if(info.live_status != null && info.live_status.equals("2")){
							addInfoButton(info.live_show_str, R.drawable.dw_sharemeeting_contentnum_icon, Utils.getRealPixel2(24));
						}else {
							addInfoButton(info.live_show_str, R.drawable.dw_sharemeeting_time_icon, Utils.getRealPixel2(24));
						}
					}
				}
				// The second button depends on the item type. Series items and online items show
				// join_num with the 人 suffix, so "35" becomes "35人". Offline items show the
				// address, but only when it is non-blank after trimming.
				if(info.isSeries()) {
					if(info.join_num != null && !info.join_num.isEmpty())
						addInfoButton(info.join_num + "人", R.drawable.dw_sharemeeting_joinnum_icon, Utils.getRealPixel2(30));
				}else {
					if(info.show_type != null && info.show_type.equals("online")) {
						if(info.join_num != null && !info.join_num.isEmpty()) {
							addInfoButton(info.join_num + "人", R.drawable.dw_sharemeeting_joinnum_icon, Utils.getRealPixel2(30));
						}
					}
					if(info.show_type != null && info.show_type.equals("offline")) {
						if(info.address != null && !info.address.trim().isEmpty())
							addInfoButton(info.address, R.drawable.dw_sharemeeting_adress_icon, Utils.getRealPixel2(30));
					}
				}
				// The tag row is hidden first and shown only for a non-empty list. Null or empty
				// entries are skipped, so a list holding only empty strings leaves a visible but
				// empty row.
				tagsLayout.removeAllViews();
				tagsLayout.setVisibility(View.GONE);
				if(info.tags != null && info.tags.size() > 0) {
					tagsLayout.setVisibility(View.VISIBLE);
					for(int j=0; j<info.tags.size(); j++){
						if(info.tags.get(j)!= null && !info.tags.get(j).isEmpty()){
							GradientDrawable maskTooltipDrawable = new GradientDrawable();
							maskTooltipDrawable.setColor(0xFFF6F6F6);
							// A radius far larger than half the 48-pixel tag height rounds both
							// ends into a pill shape.
							maskTooltipDrawable.setCornerRadius(180);
							FlowLayout.LayoutParams tagLp = new FlowLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Utils.getRealPixel2(48));
							tagLp.rightMargin = Utils.getRealPixel2(24);
							TextView tagView = new TextView(getContext());
							tagView.setText(info.tags.get(j));
							// The single-argument setTextSize uses scaled-pixel units, unlike the
							// explicit dip sizes used elsewhere.
							tagView.setTextSize(12);
							tagView.setTag(info.tags.get(j));
							tagView.setGravity(Gravity.CENTER);
							tagView.setPadding(Utils.getRealPixel2(20), 0, Utils.getRealPixel2(20), 0);
							tagView.setBackgroundDrawable(maskTooltipDrawable);
							tagView.setTextColor(0xFF999999);
							tagsLayout.addView(tagView,tagLp);
							tagView.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
								}
							});
						}
					}
				}

				// Stored only after all comparisons above, so those comparisons see the previous
				// data.
				meetingInfo = info;
			}
		}
	}
	/**
	 * A rounded badge with a coloured dot and a label. Its three dot drawables are built once,
	 * with colours taken from DynamicTheme and fallback values when the theme has none.
	 */
	private class StatusBadge extends LinearLayout{

		private TextView textView;
		private ImageView dotView;
		private GradientDrawable goingDrawable;
		private GradientDrawable notStartedDrawable;
		private GradientDrawable endedDrawable;

		public StatusBadge(Context context) {
			super(context);
			initViews();

		}

		private void initViews(){
			this.setGravity(Gravity.CENTER_VERTICAL);
			this.setPadding(Utils.getRealPixel2(18), 0, Utils.getRealPixel2(18), 0);
			GradientDrawable bg = new GradientDrawable();
			bg.setColor(0x40000000);
			// Semi-transparent black fill with a faint white outline keeps the white label
			// readable over any cover image.
			bg.setCornerRadius(90);
			bg.setStroke(Utils.getRealPixel2(2), 0x8CFFFFFF);
			this.setBackground(bg);

			dotView = new ImageView(this.getContext());
			LinearLayout.LayoutParams dotViewlp = new LinearLayout.LayoutParams(Utils.getRealPixel2(8), Utils.getRealPixel2(8));
			this.addView(dotView, dotViewlp);

			textView = new TextView(this.getContext());
			textView.setTextColor(Color.WHITE);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			LinearLayout.LayoutParams textViewlp = new LinearLayout.LayoutParams(-2, -2);
			textViewlp.leftMargin = Utils.getRealPixel2(6);
			this.addView(textView, textViewlp);


			goingDrawable = new GradientDrawable();
			goingDrawable.setColor(DynamicTheme.getTheme().getColor("meeting_status_color_going",0xFFFF5959));
			goingDrawable.setCornerRadius(360);

			notStartedDrawable = new GradientDrawable();
			notStartedDrawable.setColor(DynamicTheme.getTheme().getColor("meeting_status_color_nostart",0xFFFEAD20));
			notStartedDrawable.setCornerRadius(360);

			endedDrawable = new GradientDrawable();
			endedDrawable.setColor(DynamicTheme.getTheme().getColor("meeting_status_color_canreview",0xFF999999));
			endedDrawable.setCornerRadius(360);

		}

		/**
		 * status must be non-null. Values "0", "1" and "2" select the not-started, live and ended
		 * dots, each with a default label when statusString is null or empty. Any other value
		 * leaves the dot as set by the previous call and shows statusString as given.
		 */
		public void setStatus(String status,String statusString){
			if(status.equals("0")){
				dotView.setVisibility(VISIBLE);
				dotView.setBackgroundDrawable(notStartedDrawable);

				if(statusString == null || statusString.isEmpty())
					statusString = "未开始";
			}
			if(status.equals("1")){
				dotView.setVisibility(VISIBLE);
				dotView.setBackgroundDrawable(goingDrawable);
				if(statusString == null || statusString.isEmpty())
					statusString = "直播中";
			}
			if(status.equals("2")){
				dotView.setVisibility(VISIBLE);
				dotView.setBackgroundDrawable(endedDrawable);

				if(statusString == null || statusString.isEmpty())
					statusString = "已结束";
			}

			textView.setText(statusString);

		}

	}
	/**
	 * A root click opens meetingInfo.url when it is non-empty. A header click opens the user page
	 * when personClickable is true and a user_id exists. When personClickable is false, a header
	 * click opens the link just as a root click does. Clicks before any bind do nothing.
	 */
	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v == ShareMeetingItem.this){
				if(meetingInfo != null && meetingInfo.url != null && !meetingInfo.url.isEmpty()){
					Main.getInstance().openLink(meetingInfo.url);
				}
			}
			if(v == personLayout){
				if(personClickable){
					if(meetingInfo != null && meetingInfo.user != null && meetingInfo.user.user_id != null && !meetingInfo.user.user_id.isEmpty()){
						// Loads a page by its numeric id; a null result means nothing is shown.
						IPage userInfoPage = PageLoader.loadPage(1330007, getContext());
						if(userInfoPage != null){
							// A failure in callMethod or popupPage is printed and the click is
							// otherwise ignored, so the row stays usable.
							try {
								userInfoPage.callMethod("setUserInfo", meetingInfo.user.user_id);
								Main.getInstance().popupPage(userInfoPage, true);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}else {
					if(meetingInfo != null && meetingInfo.url != null && !meetingInfo.url.isEmpty()){
						Main.getInstance().openLink(meetingInfo.url);
					}
				}

			}
		}
	};
}
