/*
 * Lets the user pick images or videos gathered by ImageStore, either from a flat "my photo" grid
 * or by browsing folders, and reports the final choice to an OnChooseImageListener. initViews
 * builds a top bar with two tabs, a content area and a bottom selection bar, then opens the photo
 * grid. The content area holds one child IPage at a time; showPage creates it and records its id
 * in pageHistory, which onBack walks backwards. Taps in an ImagePage first pass preChooseListener,
 * which applies the mode, count and aspect-ratio rules. imageSelectListener and syncSelection then
 * keep selectedImages, each item's selected flag and the thumbnails in SelectedBar in step.
 */
package com.gardenix.lib.common.photopicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gardenix.lib.common.photopicker.ImageStore.ImageInfo;
import com.gardenix.lib.ctrls.ImageButton;
import com.gardenix.lib.ctrls.LineEdgingButton;
import com.gardenix.lib.ctrls.TopBar;
import com.gardenix.lib.framework.BasePage;
import com.gardenix.lib.framework.IPage;
import com.gardenix.lib.utils.JniUtils;
import com.gardenix.lib.utils.Utils;
import com.gardenix.lib.xiake.Configure;
import com.gardenix.lib.xiake.Main;
import com.gardenix.lib.xiake.lib.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoPickerPage extends BasePage {
	/**
	 * In single mode a tap is reported at once with just that image; the other modes collect items
	 * in selectedImages until the user confirms. In repeat mode the same item may be added more
	 * than once.
	 */
	public static final int MODE_SINGLE = 0;
	public static final int MODE_MULTI = 1;
	public static final int MODE_PUZZLES = 2; // 选择拼图时
	public static final int MODE_REPEAT = 4; // 添加重复图时

	/**
	 * Filters applied by openMyPhoto, openImageList and FolderListPage: both keeps every item,
	 * image drops items flagged isVideo, and video keeps only those.
	 */
	public static final int DATA_TYPE_BOTH = 0;
	public static final int DATA_TYPE_IMAGE = 1;
	public static final int DATA_TYPE_VIDEO = 2;

	private TopBar topBar;

	private RelativeLayout popMenu;

	/**
	 * The child page now shown in contentLayout. pageType holds its PAGE_ id, which onBack and
	 * deselectImage check before treating it as an ImagePage.
	 */
	private IPage currentPage;
	private int pageType;
	private RelativeLayout contentLayout;
	private SelectedBar selectedBar;
	private RelativeLayout bottomContainer;
	private int dataType = DATA_TYPE_BOTH;

	/**
	 * Ids stored in pageHistory. PAGE_MY_PHOTO and PAGE_IMAGE_LIST both build an ImagePage and
	 * differ only in which images are loaded into it.
	 */
	private final int PAGE_FOLDERS = 1;
	private final int PAGE_MY_PHOTO = 2;
	private final int PAGE_IMAGE_LIST = 3;
	private int mode = MODE_SINGLE;
	/**
	 * A maximum of -1 means no upper limit, because every maximum check also tests maxChooseNumber
	 * != -1. The minimum is checked only when the confirm or send button is pressed.
	 */
	private int maxChooseNumber = 1;
	private int minChooseNumber = 1;
	/**
	 * Passed unchanged to ImagePage.loadImages whenever a grid is built.
	 */
	private int sortType = 2;

	/**
	 * Chosen items in the order they were chosen; this order is the order handed to the listener.
	 * In repeat mode the list can hold the same item twice.
	 */
	private ArrayList<ImageInfo> selectedImages = new ArrayList<ImageInfo>();
	/**
	 * Holds each page id at most once, with the most recent last, because pushPageHistory moves an
	 * existing id to the end.
	 */
	private ArrayList<Integer> pageHistory = new ArrayList<Integer>();

	private String [] folders = null;
	public interface AlbumEventListener {
		void onCamera();
		void onBeautify(String path);
		void onPuzzles(String[] path);
		void onShare(String[] path);
	}

	/**
	 * Receives the final choice. In single mode the array always has exactly one element.
	 */
	public interface OnChooseImageListener {
		void onChoose(ImageInfo[] imgs);
	}

	/**
	 * Called with this page when a tap on backButton is handled, and when onBack finds nothing
	 * else to go back to.
	 */
	public interface OnCancelListener {
		void onCancel(View v);
	}

	private OnChooseImageListener chooseListener;
	private OnCancelListener cancelListener;

	public PhotoPickerPage(Context context) {
		super(context);
		initViews(context);
	}

	public PhotoPickerPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public PhotoPickerPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	public PhotoPickerPage(Context context, String [] folders) {
		super(context);
		this.folders = folders;
		initViews(context);
	}

	private ImageButton backButton;
	private TabView albumTab;
	private TabView otherTab;

	/**
	 * The restriction is off by default. The limit compares the shorter side with the longer side.
	 * For example, a 1000x4000 image gives 0.25, which is below 0.3125 and is rejected; a
	 * 1000x3000 image gives about 0.333 and is accepted.
	 */
	private boolean ratioRestrict = false;
	private float ratioLimit = 5f/16f;
	/**
	 * The order of steps matters. The top bar and bottomContainer need their generated ids before
	 * the BELOW and ABOVE rules refer to them. openMyPhoto runs last because it needs the tabs and
	 * contentLayout to exist.
	 */
	private void initViews(final Context context) {
		folders = new String[] {Configure.getMainFolder()};
		// The bar height comes from an integer resource, scaled by Utils.getRealPixel2 in the same
		// way as every other size here.
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(getContext().getResources().getInteger(R.integer.dw_topbar_height)));
		lp.addRule(ALIGN_PARENT_TOP);

		topBar = new TopBar(context);
		topBar.setId(Utils.generateViewId());
		addView(topBar, lp);

		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp1.addRule(CENTER_IN_PARENT);
		LinearLayout tabLayout = new LinearLayout(context);
		topBar.addView(tabLayout, lp1);

		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		albumTab = new TabView(context);
		albumTab.setLabel("相册");
		albumTab.setActive(true);
		tabLayout.addView(albumTab, lp2);
		albumTab.setOnClickListener(tabClickListener);

		lp2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp2.leftMargin = Utils.getRealPixel2(60);
		otherTab = new TabView(context);
		otherTab.setLabel("其他");
		albumTab.setActive(false);
		tabLayout.addView(otherTab, lp2);
		otherTab.setOnClickListener(tabClickListener);

		RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp3.addRule(BELOW, topBar.getId());
		popMenu = new RelativeLayout(context);
		addView(popMenu, lp3);
		// Setting a click listener makes the overlay clickable, so touches on it don't fall
		// through to the content below. No branch of tabClickListener matches popMenu, so a click
		// on it does nothing more.
		popMenu.setOnClickListener(tabClickListener);
		popMenu.setVisibility(View.GONE);

		lp3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		LinearLayout popMenuLayout = new LinearLayout(context);
		popMenuLayout.setOrientation(LinearLayout.VERTICAL);
		popMenu.addView(popMenuLayout, lp3);
		popMenuLayout.setId(Utils.generateViewId());

		lp3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp3.addRule(ALIGN_LEFT, popMenuLayout.getId());
		lp3.addRule(ALIGN_RIGHT, popMenuLayout.getId());
		lp3.addRule(ALIGN_TOP, popMenuLayout.getId());
		lp3.addRule(ALIGN_BOTTOM, popMenuLayout.getId());

		View selectedBackground = new View(context);
		selectedBackground.setBackgroundResource(R.drawable.dw_main_popmenu_groupby_bg);
		// Inserted at index 0 and pinned to all four edges of popMenuLayout, so the background
		// follows the menu's size and draws behind it.
		popMenu.addView(selectedBackground, 0, lp3);

		lp3 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp3.addRule(ALIGN_PARENT_BOTTOM);
		bottomContainer = new RelativeLayout(context);
		addView(bottomContainer, lp3);
		bottomContainer.setId(Utils.generateViewId());

		lp3 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		selectedBar = new SelectedBar(context);
		bottomContainer.addView(selectedBar, lp3);
		// During construction mode still holds its default, MODE_SINGLE, so the bar starts hidden
		// until setMode chooses a multi-select mode.
		if (mode == MODE_SINGLE)
			selectedBar.setVisibility(View.GONE);

		lp3 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp3.addRule(BELOW, topBar.getId());
		lp3.addRule(ABOVE, bottomContainer.getId());

		contentLayout = new RelativeLayout(context);
		// Added at index 0 so the content draws beneath popMenu and the bottom bar, which were
		// added earlier but sit above it in z-order.
		addView(contentLayout, 0, lp3);
		contentLayout.setBackgroundColor(0xffebebeb);

		// The cache is cleared before openMyPhoto loads anything, so the first grid is not built
		// from earlier cached data.
		ImageStore.clearCache();
		openMyPhoto();
	}

	/**
	 * Runs before ImagePage acts on a tap. It returns true whenever it has dealt with the tap
	 * itself (repeat mode, single mode or a rejection), and false only when the tap passed every
	 * check.
	 */
	private ImagePage.OnPreChooseImageListener preChooseListener = new ImagePage.OnPreChooseImageListener() {
		@Override
		public boolean onPreChoose(final ImageInfo[] imgs) {
			if(imgs != null) {
				// Repeat mode looks only at imgs[0]. It adds the item straight to selectedImages
				// and the bar, without touching its selected flag and without going through
				// syncSelection.
				if(mode == MODE_REPEAT) {
					if (imgs.length > 0) {
						final ImageInfo info = imgs[0];
						// For example, with a maximum of 3 and 3 items already chosen, a fourth
						// tap only shows the toast.
						if(selectedImages.size() >= maxChooseNumber && maxChooseNumber != -1) {
							Toast.makeText(getContext(), "最多可选择" + maxChooseNumber + "张图片", Toast.LENGTH_SHORT).show();
						} else {
							if(selectedImages.contains(info) == false) {
								selectedImages.add(info);

								if(selectedBar != null) {
									selectedBar.addThumb(info);
								}
							} else {
								// An item that is already in the list is not refused outright; a
								// non-cancelable dialog asks the user whether to add it again.
								AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
								AlertDialog dialog = alert.create();
								dialog.setTitle("确实添加");
								dialog.setMessage("这张图刚才已经选过了，是否继续添加？");
								dialog.setCanceledOnTouchOutside(false);
								dialog.setButton(DialogInterface.BUTTON_POSITIVE, "添加", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Adds a second reference to the same item, so the list
										// holds a duplicate and the bar shows a second thumbnail.
										selectedImages.add(info);

										if (selectedBar != null) {
											selectedBar.addThumb(info);
										}
									}
								});
								dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", (DialogInterface.OnClickListener) null);
								dialog.show();
							}
						}
					}
					return true;
				}

				// Only items not yet selected are checked, so deselecting an item that was already
				// accepted is never blocked by these checks.
				if(mode == MODE_PUZZLES || mode == MODE_SINGLE || mode == MODE_MULTI) {
					for (int i = 0; i < imgs.length; i++) {
						ImageInfo info = imgs[i];
						if (info.selected != true) {
							if (info.image != null) {
								BitmapFactory.Options options = new BitmapFactory.Options();
								// With inJustDecodeBounds set, decodeFile only fills in outWidth
								// and outHeight and does not load the pixels.
								options.inJustDecodeBounds = true;
								BitmapFactory.decodeFile(info.image, options);
								if (options.outWidth > 0 && options.outHeight > 0) {
									float ratio = (float) options.outWidth / options.outHeight;
									// Makes the ratio at most 1, so portrait and landscape images
									// are judged the same way: 4000x1000 becomes 0.25, just as
									// 1000x4000 does.
									if (ratio > 1)
										ratio = 1f / ratio;
									if (ratio < ratioLimit && ratioRestrict) {
										Toast toast = Toast.makeText(getContext(), "不支持此比例的图片", Toast.LENGTH_SHORT);
										toast.show();
										toast.setGravity(Gravity.CENTER, 0, 0);
										return true;
									}
								} else {
									// If no size could be read, the only remaining check is
									// whether the file still exists. A file that exists but cannot
									// be decoded passes.
									File f = new File(info.image);
									if(f.exists() == false) {
										Toast toast = Toast.makeText(getContext(), "无效图片，图片可能已经被删除", Toast.LENGTH_SHORT);
										toast.show();
										toast.setGravity(Gravity.CENTER, 0, 0);
										return true;
									}
								}
							}
						}

					}
				}

				// Single mode reports only the first tapped image and leaves selectedImages and
				// the bar unchanged.
				if(mode == PhotoPickerPage.MODE_SINGLE) {
					notifyChoose(new ImageStore.ImageInfo[]{imgs[0]});
					return true;
				} else {
					// Counts how many items would stay selected: it starts from the current count
					// and subtracts each tapped item that is already chosen, because that tap
					// unselects it. With a maximum of 9 and 9 chosen, tapping a chosen item gives
					// 8 and is allowed; tapping a new item gives 9 and is refused.
					int newSelectCount = selectedImages.size();
					for(int i = 0; i < imgs.length; i++) {
						ImageInfo info = imgs[i];
						if(selectedImages.contains(info) && info.selected) {
							newSelectCount--;
						}
					}

					if((mode == PhotoPickerPage.MODE_MULTI || mode == PhotoPickerPage.MODE_PUZZLES)
							&& newSelectCount >= maxChooseNumber && maxChooseNumber != -1) {
						Toast.makeText(getContext(), "最多可选择" + maxChooseNumber + "张图片", Toast.LENGTH_SHORT).show();
						return true;
					}
				}
			}
			return false;
		}
	};

	/**
	 * Called after ImagePage has changed the selected flags; syncSelection copies those changes
	 * into selectedImages and the bar.
	 */
	private ImagePage.OnImageSelectListener imageSelectListener = new ImagePage.OnImageSelectListener() {
		@Override
		public void onSelected(ImageInfo[] imgs) {
			if(imgs != null && imgs.length > 0) {
				syncSelection(imgs);
			}
		}

		@Override
		public boolean onSelectItemPreview(List<ImageInfo> list, ImageInfo info) {
			return false;
		}
	};

	private boolean inSelectionMode = false;

	private View.OnClickListener tabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v == backButton) {
				if(cancelListener != null) {
					cancelListener.onCancel(PhotoPickerPage.this);
				}
				Main.getInstance().closePopupPage(PhotoPickerPage.this);
			} else if(v == otherTab) {
				openFolderList();
			} else if(v == albumTab) {
				openMyPhoto();
			}
		}
	};

	/**
	 * A text label with a 4-unit bar under it that matches the label's width. setActive switches
	 * between the accent underline with dark text and a transparent underline with grey text.
	 */
	private class TabView extends RelativeLayout {
		private TextView label;
		private View underline;
		public TabView(Context context) {
			super(context);
			initViews(context);
		}

		private void initViews(final Context context) {

			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			label = new TextView(context);
			label.setId(Utils.generateViewId());
			label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			label.setTextColor(0xff888888);
			addView(label, lp);

			lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Utils.getRealPixel2(4));
			lp.topMargin = Utils.getRealPixel2(10);
			lp.addRule(BELOW, label.getId());
			lp.addRule(ALIGN_LEFT, label.getId());
			lp.addRule(ALIGN_RIGHT, label.getId());
			underline = new View(context);
			underline.setBackgroundColor(0);
			addView(underline, lp);
		}

		public void setLabel(final String labelString) {
			label.setText(labelString);
		}

		public void setActive(boolean active) {
			underline.setBackgroundColor(active ? 0xfffebf27 : 0);
			label.setTextColor(active ? 0xff333333 : 0xff888888);
		}
	}

	/**
	 * A folder list that can stand in the content area as an IPage. Its IPage methods do nothing
	 * and onBack returns false, so back navigation falls through to this page's history handling.
	 */
	private class FolderListPage extends GroupItemView implements IPage {
		public FolderListPage(Context context) {
			super(context);
		}

		public FolderListPage(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public FolderListPage(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}

		@Override
		public Object callMethod(String method, Object... params) {
			return null;
		}

		@Override
		public ArrayList<GroupItemView.GroupInfo> loadGroupsProc() {
			ArrayList<GroupItemView.GroupInfo> groups = new ArrayList<GroupItemView.GroupInfo>();
			ArrayList<ImageStore.FolderInfo> folderList = ImageStore.getFolders(getContext());
			if(folderList != null) {
				int size = folderList.size();
				for(int i = 0; i < size; i++) {
					if(PhotoPickerPage.this.dataType == DATA_TYPE_BOTH) {
						GroupItemView.GroupInfo group = new GroupItemView.GroupInfo();
						group.imgs = folderList.get(i).imgs;
						group.name = folderList.get(i).folder;
						groups.add(group);
					} else if(PhotoPickerPage.this.dataType == DATA_TYPE_IMAGE) {
						GroupItemView.GroupInfo group = new GroupItemView.GroupInfo();
						group.name = folderList.get(i).folder;
						// Starts from the list that GroupInfo already holds, emptied, instead of
						// the folder's list, so filtering never changes ImageStore's data.
						group.imgs.clear();
						for(ImageInfo img : folderList.get(i).imgs) {
							if(!img.isVideo) {
								group.imgs.add(img);
							}
						}
						if(group.imgs.size() > 0) {
							groups.add(group);
						}
					} else if(PhotoPickerPage.this.dataType == DATA_TYPE_VIDEO) {
						GroupItemView.GroupInfo group = new GroupItemView.GroupInfo();
						group.name = folderList.get(i).folder;
						group.imgs.clear();
						for(ImageInfo img : folderList.get(i).imgs) {
							if(img.isVideo) {
								group.imgs.add(img);
							}
						}
						if(group.imgs.size() > 0) {
							groups.add(group);
						}
					}
				}
			}
			return groups;
		}

		@Override
		public boolean onActivityKeyDown(int keyCode, KeyEvent event) {
			return false;
		}

		@Override
		public boolean onActivityKeyUp(int keyCode, KeyEvent event) {
			return false;
		}

		@Override
		public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
			return false;
		}

		@Override
		public boolean onBack() {
			return false;
		}

		@Override
		public void onClose() {
		}

		@Override
		public void onPause() {
		}

		@Override
		public void onRestore() {
		}

		@Override
		public void onResume() {
		}

		@Override
		public void onStart() {
		}

		@Override
		public void onStop() {
		}
	}

	/**
	 * A top strip with the preview and confirm buttons above a horizontally scrolling row of
	 * thumbnails. thumbs mirrors the row's children one for one, and callers keep it in line with
	 * selectedImages.
	 */
	private class SelectedBar extends RelativeLayout {

		/**
		 * A thumbnail inside a framed background, with a close button at the top-right corner that
		 * deselects the image it shows.
		 */
		class SelectedThumb extends FrameLayout {
			public ImageView thumbView;
			public ImageButton closeButton;

			public ImageInfo image;

			public ImageInfo getImage() {
				return image;
			}

			public void setImage(ImageInfo img) {
				this.image = img;
				if(img != null) {
					// The thumbnail bitmap is fetched from ImageStore right away, on the calling
					// thread.
					Bitmap bm = ImageStore.getThumbnail(getContext(), img);
					thumbView.setImageBitmap(bm);
				} else {
					thumbView.setImageBitmap(null);
				}
			}

			public SelectedThumb(final Context context) {
				super(context);
				LayoutParams lp = new LayoutParams(Utils.getRealPixel2(195), Utils.getRealPixel2(190));
				lp.gravity = Gravity.CENTER;
				RelativeLayout layout = new RelativeLayout(context);
				addView(layout, lp);

				RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(Utils.getRealPixel2(172), Utils.getRealPixel2(172));
				FrameLayout thumbBackground = new FrameLayout(getContext());
				thumbBackground.setBackgroundResource(R.drawable.dw_photo_pick_sel_bg);
				lp1.addRule(CENTER_IN_PARENT);
				thumbBackground.setPadding(Utils.getRealPixel2(4), Utils.getRealPixel2(4), Utils.getRealPixel2(4), Utils.getRealPixel2(4));
				layout.addView(thumbBackground, lp1);

				lp = new FrameLayout.LayoutParams(Utils.getRealPixel2(160), Utils.getRealPixel2(160));
				thumbView = new ImageView(context);
				thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				lp.gravity = Gravity.CENTER;
				thumbBackground.addView(thumbView, lp);

				RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				lp2.addRule(ALIGN_PARENT_RIGHT);
				lp2.addRule(ALIGN_PARENT_TOP);
				closeButton = new ImageButton(context);
				closeButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				closeButton.setBackgroundDrawable(Utils.newSelector(context, R.drawable.dw_customize_choose_img_close_normal,
						R.drawable.dw_customize_choose_img_close_press));
				layout.addView(closeButton, lp2);
				closeButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Deselection is posted to a later message, so this thumb is removed from
						// its parent after the current click has finished being handled.
						new Handler().post(new Runnable() {
							@Override
							public void run() {
								PhotoPickerPage.this.deselectImage(image);
							}
						});
					}
				});
			}
		}

		private LinearLayout thumbContainer;
		private LineEdgingButton previewButton;
		private LineEdgingButton confirmButton;
		private HorizontalScrollView scroller;

		private ArrayList<SelectedThumb> thumbs = new ArrayList<SelectedThumb>();

		/**
		 * Prefix of the confirm label; the current count is appended as "( n )" each time the
		 * thumbnails change.
		 */
		private String buttonText = "发送";

		public SelectedBar(Context context) {
			super(context);
			initViews(context);
		}

		public SelectedBar(Context context, AttributeSet attrs) {
			super(context, attrs);
			initViews(context);
		}

		public SelectedBar(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			initViews(context);
		}

		private void initViews(Context context) {
			LayoutParams lp1 = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(90));
			RelativeLayout topContainer = new RelativeLayout(context);
			addView(topContainer, lp1);
			topContainer.setBackgroundResource(R.drawable.dw_photo_pick_sel_bar_bg);
			topContainer.setId(Utils.generateViewId());


			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lp.addRule(BELOW, topContainer.getId());
			scroller = new HorizontalScrollView(context);
			scroller.setHorizontalScrollBarEnabled(false);
			scroller.setHorizontalFadingEdgeEnabled(false);
			scroller.setPadding(0, Utils.getRealPixel2(10), Utils.getRealPixel2(10), Utils.getRealPixel2(20));
			addView(scroller, lp);
			scroller.setId(Utils.generateViewId());
			scroller.setBackgroundColor(0xfff2f2f2);

			LayoutParams lp2 = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(200));
			thumbContainer = new LinearLayout(context);
			thumbContainer.setOrientation(LinearLayout.HORIZONTAL);
			scroller.addView(thumbContainer, lp2);

			RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Utils.getRealPixel2(60));
			lp3.addRule(CENTER_VERTICAL);
			lp3.leftMargin = Utils.getRealPixel2(15);

			previewButton = new LineEdgingButton(context);
			previewButton.setId(Utils.generateViewId());
			previewButton.setText("预览");
			previewButton.setTextSize(14);
			previewButton.setTextColor(0xff333333, 0xff666666);
			previewButton.setInsideColor(0xffffffff);
			previewButton.setLineColor(0, 0);
			previewButton.setLineWitdth(2);
			previewButton.setRadius(Utils.getRealPixel2(10));
			previewButton.setTextLeftRightPadding(Utils.getRealPixel2(20));
			previewButton.setOnClickListener(clickListener);
			topContainer.addView(previewButton, lp3);

			RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Utils.getRealPixel2(60));
			lp4.addRule(ALIGN_PARENT_RIGHT);
			lp4.addRule(CENTER_VERTICAL);
			lp4.rightMargin = Utils.getRealPixel2(20);

			confirmButton = new LineEdgingButton(context);
			confirmButton.setText(buttonText + "( 0 )");
			confirmButton.setTextSize(14);
			confirmButton.setTextColor(0xffffffff, 0xffffffff);
			confirmButton.setInsideColor(0xfffebf27, 0xfffed268);
			confirmButton.setRadius(Utils.getRealPixel2(10));
			confirmButton.setTextLeftRightPadding(Utils.getRealPixel2(20));
			topContainer.addView(confirmButton, lp4);
			confirmButton.setId(Utils.generateViewId());
			confirmButton.setOnClickListener(clickListener);
		}

		public void clearThumbs() {
			thumbContainer.removeAllViews();
			thumbs.clear();
			confirmButton.setText(buttonText + "( " + thumbs.size() + " )");
		}

		/**
		 * A null image adds nothing and leaves the count unchanged.
		 */
		public void addThumb(final ImageInfo img) {
			if(img != null) {
				LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				lp3.gravity = Gravity.CENTER_VERTICAL;
				SelectedThumb thumb = new SelectedThumb(getContext());
				thumbContainer.addView(thumb, lp3);
				thumbs.add(thumb);
				thumb.setImage(img);
				// Posted so the check runs after layout has included the new thumb. Once the row
				// is wider than the scroller, it scrolls to the right end: a 1200-wide row in a
				// 720-wide scroller scrolls to 480.
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						if(thumbContainer.getWidth() >= scroller.getWidth()) {
							scroller.smoothScrollTo(thumbContainer.getWidth() - scroller.getWidth(), 0);
						}

					}
				});

				confirmButton.setText(buttonText + "( " + thumbs.size() + " )");
			}

		}

		/**
		 * thumbs is set when the field is declared, so the branch with the fixed zero count is
		 * reached only if that list has been set to null.
		 */
		public void setButtonText(final String text) {
			buttonText = text;
			if(thumbs != null) {
				confirmButton.setText(buttonText + "( " + thumbs.size() + " )");
			} else {
				confirmButton.setText(buttonText + "( 0 )");
			}
		}

		public void setPreviewVisible(boolean visible) {
			previewButton.setVisibility(visible ? View.VISIBLE : View.GONE);
		}

		/**
		 * Compares by reference and removes only the first match, so in repeat mode each call
		 * removes one of the duplicate thumbnails.
		 */
		public void removeThumb(ImageInfo img) {
			int size = thumbs.size();
			for(int i = 0; i < size; i++) {
				SelectedThumb thumb = thumbs.get(i);
				if(thumb.getImage() == img) {
					thumbContainer.removeView(thumb);
					thumbs.remove(thumb);
					break;
				}
			}

			confirmButton.setText(buttonText + "( " + thumbs.size() + " )");
		}

		/**
		 * Preview opens an ImageBrowser popup on the current selection starting at index 0. Its
		 * choice changes feed back through syncSelection, and its send button closes the popup and
		 * runs the same minimum check as the confirm button. Confirm copies selectedImages in
		 * order and reports it only if it has at least minChooseNumber items.
		 */
		private View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(v == previewButton) {
					if(selectedImages != null && selectedImages.size() > 0) {
						final ImageBrowser browser = new ImageBrowser(getContext());
						browser.setBtnBarVisible(false);
						browser.startAnimation(AnimationUtils.loadAnimation(getContext(), R.drawable.dw_menu_animation_alpha_in));
						Main.getInstance().popupPage(browser);
						browser.setImages(getSelImgs(), 0);
						browser.setOnChooseChangeListener(new ImageBrowser.OnChooseChangeListener() {
							@Override
							public void OnOnChooseChange(ImageInfo[] imgs) {
								syncSelection(imgs);
							}
						});
						browser.setOnSendClickListener(new ImageBrowser.OnSendClickListener() {
							@Override
							public void OnSendClick() {
								Main.getInstance().closePopupPage(browser);
								ImageInfo[] imgs = new ImageInfo[selectedImages.size()];
								for(int i = 0; i < imgs.length; i++) {
									imgs[i] = selectedImages.get(i);
								}
								if(imgs.length < minChooseNumber) {
									Toast.makeText(getContext(), "至少选择" + minChooseNumber + "张图片", Toast.LENGTH_SHORT).show();
								} else {
									notifyChoose(imgs);
								}
							}
						});
					} else {
						Toast.makeText(getContext(), "请先选择图片", Toast.LENGTH_SHORT).show();
					}

				} else if(v == confirmButton) {
					ImageInfo[] imgs = new ImageInfo[selectedImages.size()];
					for(int i = 0; i < imgs.length; i++) {
						imgs[i] = selectedImages.get(i);
					}
					if(imgs.length < minChooseNumber) {
						Toast.makeText(getContext(), "至少选择" + minChooseNumber + "张图片", Toast.LENGTH_SHORT).show();
					} else {
						notifyChoose(imgs);
					}
				}
			}
		};
	}

	/**
	 * Returns the id of the page before the current one and drops the current entry. For example,
	 * [MY_PHOTO, FOLDERS] becomes [MY_PHOTO] and returns MY_PHOTO. With one entry or none, it
	 * returns -1 and leaves the list as it is.
	 */
	private int popPageHistory() {
		int id = -1;
		if(pageHistory.size() > 1) {
			id = pageHistory.get(pageHistory.size() - 2);
			pageHistory.remove(pageHistory.size() - 1);
		}

		return id;
	}

	/**
	 * Always builds a new page and closes the old one first. It returns null for an unknown type,
	 * and the caller must load the new page's content.
	 */
	private IPage showPage(int type) {
		pageType = type;
		contentLayout.removeAllViews();

		if(currentPage != null) {
			currentPage.onClose();
			currentPage = null;
		}

		pushPageHistory(pageType);
		RelativeLayout pageView = null;
		switch (type) {
			case PAGE_FOLDERS:
				pageView = new FolderListPage(getContext());
				break;
			case PAGE_MY_PHOTO:
				pageView = new ImagePage(getContext(), mode);
				break;
			case PAGE_IMAGE_LIST:
				pageView = new ImagePage(getContext(), mode);
				break;
		}

		if(pageView != null) {
			LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			contentLayout.addView(pageView, lp);
			currentPage = (IPage) pageView;
		}

		return (IPage) pageView;
	}

	/**
	 * Handles back in this order: the selection-mode reset, then the child page, then the history.
	 * Going from my photo to the other tab and then pressing back returns to my photo; a second
	 * back press finds one history entry, so popPageHistory returns -1, the cancel listener is
	 * called and false is returned.
	 */
	@Override
	public boolean onBack() {
		boolean handled = false;

		if(inSelectionMode && pageType == PAGE_MY_PHOTO) {
			inSelectionMode = false;

			// The reset clears the selected flag on every item ImageStore returns, not only the
			// chosen ones, then empties the list and the bar.
			ArrayList<ImageStore.ImageInfo> imgs = ImageStore.getImages(getContext());
			if(imgs != null) {
				ImageStore.ImageInfo[] all = imgs.toArray(new ImageStore.ImageInfo[imgs.size()]);
				for(int i = 0; i < all.length; i++) {
					all[i].selected = false;
				}
			}
			selectedImages.clear();
			selectedBar.clearThumbs();
			handled = true;
		} else {
			if(currentPage != null) {
				handled = currentPage.onBack();
				if(handled == false) {
					int pageType = popPageHistory();
					if(pageType == PAGE_FOLDERS) {
						openFolderList();
						handled = true;
					} else if(pageType == PAGE_MY_PHOTO) {
						openMyPhoto();
						handled = true;
					}
				}
			}

			if(handled == false && cancelListener != null) {
				cancelListener.onCancel(this);
			}
		}

		return handled;
	}

	public int getDataType() {
		return dataType;
	}

	/**
	 * Returns null rather than an empty array when nothing is chosen; callers such as
	 * ImageBrowser.setImages get whatever this returns.
	 */
	public ImageInfo[] getSelImgs() {
		ImageInfo[] imgs = null;
		if(selectedImages.size() > 0) {
			imgs = selectedImages.toArray(new ImageInfo[selectedImages.size()]);
		}

		return imgs;
	}

	/**
	 * Each of these lifecycle callbacks is passed on to the current child page, if there is one.
	 */
	@Override
	public void onResume() {
		if(currentPage != null)
			currentPage.onResume();
	}

	@Override
	public void onPause() {
		if(currentPage != null)
			currentPage.onPause();
	}

	@Override
	public void onStart() {
		if(currentPage != null)
			currentPage.onStart();
	}

	@Override
	public void onStop() {
		if(currentPage != null)
			currentPage.onStop();

	}

	@Override
	public void onRestore() {
		if(currentPage != null)
			currentPage.onRestore();
	}

	/**
	 * Closes the child page before clearing ImageStore, so the child is closed while ImageStore's
	 * data is still there.
	 */
	@Override
	public void onClose() {
		super.onClose();
		if(currentPage != null)
			currentPage.onClose();
		ImageStore.clear(true);
	}

	/**
	 * Clears the item's flag, refreshes its mark when the current child is an ImagePage, and
	 * removes the first occurrence from selectedImages and the bar.
	 */
	private void deselectImage(ImageInfo img) {
		if(img != null)
			img.selected = false;
		if(pageType == PAGE_MY_PHOTO || pageType == PAGE_IMAGE_LIST) {
			((ImagePage)currentPage).setSelected(img, img.selected);
		}

		if(selectedImages.contains(img)) {
			selectedImages.remove(img);
		}

		if(selectedBar != null) {
			selectedBar.removeThumb(img);
		}
	}

	private void setPopMenuVisible(boolean visible) {
		if(visible)
			popMenu.setVisibility(View.VISIBLE);
		else
			popMenu.setVisibility(View.GONE);
	}

	/**
	 * load() runs before the click listener is attached, and both need the page that showPage has
	 * just created.
	 */
	public void openFolderList() {
		albumTab.setActive(false);
		otherTab.setActive(true);
		FolderListPage page = (FolderListPage) showPage(PAGE_FOLDERS);
		page.load();
		page.setOnItemClickListener(folderClickListener);
	}

	/**
	 * Drops items that are encrypted, that JniUtils.imgFilter flags, or whose file size is zero,
	 * then applies the data-type filter. Each call rebuilds the grid and moves PAGE_MY_PHOTO to
	 * the end of the history.
	 */
	public void openMyPhoto() {
		albumTab.setActive(true);
		otherTab.setActive(false);
		IPage page = showPage(PAGE_MY_PHOTO);
		if(page != null) {
			ArrayList<ImageStore.ImageInfo> myPhotos = new ArrayList<ImageStore.ImageInfo>();
			ArrayList<ImageStore.ImageInfo> imgs = ImageStore.getImages(getContext(), (String)null, false, 10240);
			if(imgs != null) {
				int size = imgs.size();
				for(int i = 0; i < size; i++) {
					ImageStore.ImageInfo img = imgs.get(i);
					if(!img.isEncrypted && !JniUtils.imgFilter(img.image) && img.fileSize > 0) {
						if(dataType == DATA_TYPE_BOTH) {
							myPhotos.add(img);
						} else if(dataType == DATA_TYPE_VIDEO) {
							if(img.isVideo) {
								myPhotos.add(img);
							}
						} else if(dataType == DATA_TYPE_IMAGE && !img.isVideo) {
							myPhotos.add(img);
						}
					}
				}
			}
			ImagePage p = (ImagePage) page;
			p.loadImages(myPhotos, false, sortType);
			p.setOnImageSelectListener(imageSelectListener);
			p.setOnPreChooseImageListener(preChooseListener);
		}
	}

	/**
	 * Pass -1 for no limit.
	 */
	public void setChooseMaxNumber(int number) {
		maxChooseNumber = number;
	}

	public void setChooseMinNumber(int number) {
		minChooseNumber = number;
	}

	/**
	 * Changing the data type rebuilds the photo grid at once, even if the folder list is showing.
	 */
	public void setDataType(final int type) {
		dataType = type;
		openMyPhoto();
	}

	public void setFolders(final String [] folders) {
		this.folders = folders;
	}

	/**
	 * Shows or hides the bottom bar for the new mode and reloads the ImagePage in contentLayout,
	 * if there is one, so that it uses the new mode. A value that is none of the four modes leaves
	 * the visibility as it was.
	 */
	public void setMode(final int md) {
		mode = md;

		if(mode == MODE_SINGLE) {
			bottomContainer.setVisibility(View.GONE);
			if(selectedBar != null) {
				selectedBar.setVisibility(View.GONE);
			}
		} else if(mode == MODE_MULTI || mode == MODE_PUZZLES || mode == MODE_REPEAT) {
			bottomContainer.setVisibility(View.VISIBLE);
			if(selectedBar != null) {
				selectedBar.setVisibility(View.VISIBLE);
			}
		}
		switch (mode) {
			case PhotoPickerPage.MODE_SINGLE:
				break;
		}

		if(contentLayout != null && contentLayout.getChildCount() != 0 && contentLayout.getChildAt(0) instanceof ImagePage) {
			ImagePage page = (ImagePage) contentLayout.getChildAt(0);
			if(page != null) {
				page.reload(mode);
			}
		}
	}

	/**
	 * selectedBar is created in initViews, so this and showPreViewBtn can be called any time after
	 * construction.
	 */
	public void setOkBtnText(final String text) {
		selectedBar.setButtonText(text);
	}

	public void setOnCancelListener(OnCancelListener l) {
		this.cancelListener = l;
	}

	public void setOnChooseListener(OnChooseImageListener l) {
		this.chooseListener = l;
	}

	public void setRatioRestrict(boolean restrict) {
		ratioRestrict = restrict;
	}

	/**
	 * Maps each path to the first ImageStore item whose image path equals it. Paths with no match
	 * are dropped, the order of sels is kept, and a repeated path gives a repeated item.
	 */
	public void setSelImgs(ArrayList<String> sels) {
		ArrayList<ImageInfo> selList = new ArrayList<ImageInfo>();
		ArrayList<ImageStore.ImageInfo> images = ImageStore.getImages(getContext());
		if(images != null) {
			ImageStore.ImageInfo[] all = images.toArray(new ImageStore.ImageInfo[images.size()]);
			for(int i = 0; i < sels.size(); i++) {
				for(int j = 0; j < all.length; j++) {
					if(sels.get(i).equals(all[j].image)) {
						selList.add(all[j]);
						break;
					}
				}
			}
		}
		ImageInfo[] imgs = selList.toArray(new ImageInfo[selList.size()]);
		setSelImgs(imgs);
	}

	/**
	 * Adds to the current selection without clearing it. In repeat mode the flag is set to false,
	 * as the repeat branch of preChooseListener never sets it either.
	 */
	public void setSelImgs(ImageInfo[] imgs) {
		if(imgs != null) {
			for(int i = 0; i < imgs.length; i++) {
				ImageInfo img = imgs[i];
				img.selected = mode != MODE_REPEAT;
				selectedImages.add(img);
				selectedBar.addThumb(img);
			}
		}
	}

	/**
	 * Like setDataType, this rebuilds the photo grid straight away with the new sort value.
	 */
	public void setSortType(int sort) {
		sortType = sort;
		openMyPhoto();
	}

	public void showPreViewBtn(boolean show) {
		selectedBar.setPreviewVisible(show);
	}

	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
		if (currentPage != null) {
			return currentPage.onActivityResult_2(requestCode, resultCode, data);
		}
		return false;
	}

	@Override
	public boolean onActivityKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onActivityKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

	/**
	 * Only reports the choice; this page does not close itself, so closing is left to the
	 * listener.
	 */
	private void notifyChoose(final ImageInfo[] imgs) {
		if(chooseListener != null)
			chooseListener.onChoose(imgs);
	}

	/**
	 * Moves an existing id to the end instead of adding it twice: [MY_PHOTO, FOLDERS] with
	 * MY_PHOTO pushed becomes [FOLDERS, MY_PHOTO].
	 */
	private void pushPageHistory(int pageId) {
		for(int i = 0; i < pageHistory.size(); i++) {
			if(pageHistory.get(i) == pageId) {
				pageHistory.remove(i);
				break;
			}
		}

		pageHistory.add(pageId);
	}

	/**
	 * Ignored in single mode. An item that is flagged but not yet in the list is added. An item in
	 * the list whose flag has been cleared is removed, and deselectImage is called so the page and
	 * the bar show the change too.
	 */
	private void syncSelection(ImageInfo[] imgs) {
		if(imgs != null && imgs.length > 0 && mode != MODE_SINGLE) {
			for(int i = 0; i < imgs.length; i++) {
				ImageInfo img = imgs[i];
				if(selectedImages.contains(img) == false) {
					if (img.selected) {
						selectedImages.add(img);
						if (selectedBar != null) {
							selectedBar.addThumb(img);
						}
					}
				} else {
					if(img.selected == false) {
						selectedImages.remove(img);
						if(selectedBar != null) {
							selectedBar.removeThumb(img);
						}
						deselectImage(img);
					}
				}
			}
		}
	}


	/**
	 * Opens the tapped folder's images, looked up by the group's name.
	 */
	private GroupItemView.OnItemClickListener folderClickListener = new GroupItemView.OnItemClickListener() {
		@Override
		public void onItemClick(GroupItemView.GroupInfo info) {
			if(info != null) {
				openImageList(info.name);
			}
		}
	};
	/**
	 * Filters out only encrypted items and then applies the data type; unlike openMyPhoto it does
	 * not use imgFilter or the file-size check. The folder name is passed as the only entry of the
	 * folder array.
	 */
	public void openImageList(String folder) {
		IPage page = showPage(PAGE_IMAGE_LIST);
		if(page != null) {
			ArrayList<ImageStore.ImageInfo> imgs = new ArrayList<ImageStore.ImageInfo>();
			ArrayList<ImageStore.ImageInfo> photos = ImageStore.getImages(getContext(), new String[] {folder}, false);
			int size = photos.size();
			for (int i = 0; i < size; i++) {
				ImageStore.ImageInfo img = photos.get(i);
				if(!img.isEncrypted) {
					if (dataType == DATA_TYPE_BOTH) {
						imgs.add(img);
					} else if (dataType == DATA_TYPE_VIDEO) {
						if (img.isVideo) {
							imgs.add(img);
						}
					} else if (dataType == DATA_TYPE_IMAGE && !img.isVideo) {
						imgs.add(img);
					}
				}
			}
			ImagePage p = (ImagePage) page;
			p.loadImages(imgs, false, sortType);
			p.setOnImageSelectListener(imageSelectListener);
			p.setOnPreChooseImageListener(preChooseListener);
		}
	}

}
