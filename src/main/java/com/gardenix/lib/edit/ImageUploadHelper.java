/*
 * Runs a popup page where the user takes a photo or picks images from the gallery, optionally
 * crops the first one round or rectangular, uploads the result on a worker thread and hands URLs,
 * paths and decoded bitmaps to an OnBitmapReturnListener. Callers start through modifyCover,
 * modifyCoverNoclip, modifyHeader or uploadWorks, which store sizes and mode and then open the
 * choose dialog. The camera result comes back through onActivityResult_2 and the gallery result
 * through the picker listener. Both reach startClip, which routes by mode to a ClipPage or
 * straight to uploadFiles. Worker-thread results are posted to the main looper through uiHandler,
 * and every path ends by closing this page.
 */
package com.gardenix.lib.edit;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.gardenix.lib.common.clip.ClipPage;
import com.gardenix.lib.common.photopicker.ImageStore;
import com.gardenix.lib.common.photopicker.PhotoPickerPage;
import com.gardenix.lib.ctrls.AlertBtmChooseDialog;
import com.gardenix.lib.framework.BasePage;
import com.gardenix.lib.utils.HttpExecutor;
import com.gardenix.lib.utils.ImageUploader;
import com.gardenix.lib.utils.Utils;
import com.gardenix.lib.xiake.Main;
import com.gardenix.lib.yun.PocoYunUpload;

import java.io.File;
import java.util.ArrayList;

public class ImageUploadHelper extends BasePage {
	private ProgressDialog progressDialog;
	private OnBitmapReturnListener returnListener;
	/**
	 * mode stays 0 unless a caller sets it, and 0 makes startClip upload without clipping.
	 * sampleSize is used only to decode uploaded files for the listener, and outputSize goes to
	 * both the clip page and the uploader.
	 */
	private int sampleSize, outputSize, mode;
	public static final int UPLOAD_RESULTCODE=1;
	/**
	 * Fixed camera output file shared by launchCamera and onActivityResult_2.
	 */
	private String tempImagePath=Utils.getSdcardPath()+"/DoWhatLib/appdata/cache/webtemp.img";
	private final String tag="ImageUploadHelper";
	private String sourceUrl, sourceName;
	private final int modeRound=1, modeRectangle=2;
	/**
	 * Bound to the main looper so the upload thread can post toasts, dialog updates and listener
	 * calls onto the UI thread.
	 */
	private Handler uiHandler=new Handler(Looper.getMainLooper());
	private Context context;
	private boolean needClip=true;
	private boolean useUserIconApi=false;

	public ImageUploadHelper(Context context) {
		super(context);
		this.context=context;

		setBackgroundColor(Color.TRANSPARENT);
	}

	public ImageUploadHelper(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;

		setBackgroundColor(Color.TRANSPARENT);
	}

	public ImageUploadHelper(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context=context;

		setBackgroundColor(Color.TRANSPARENT);
	}

	private void launchCamera() {
		// The cache directory must exist before the camera app can write to EXTRA_OUTPUT.
		File cacheDir=new File(Utils.getSdcardPath()+"/DoWhatLib/appdata/cache");
		if(!cacheDir.exists())
			cacheDir.mkdirs();

		File imagePath=new File(tempImagePath);
		// Deleting the old file means the existence check in onActivityResult_2 only passes if the
		// camera wrote a new photo.
		if(imagePath.exists())
			imagePath.delete();

		Uri uri=Uri.fromFile(imagePath);

		Intent intent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra("orientation", 0);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		// context must be the hosting Activity; the photo returns through onActivityResult_2 under
		// UPLOAD_RESULTCODE. If the cast or launch throws, a toast is shown and this page closes.
		try {
			((Activity)context).startActivityForResult(intent, UPLOAD_RESULTCODE);
		} catch (Exception e) {
			Toast.makeText(context, "无法打开相机！", Toast.LENGTH_SHORT).show();
			Main.getInstance().closePopupPage(ImageUploadHelper.this);
		}
	}

	/**
	 * photoPickerNum is the gallery's maximum selection count. Item 0 opens the camera and item 1
	 * the picker, and cancelling closes this page.
	 */
	private void showChooseDialog(final int photoPickerNum) {
		String[] items=new String[]{"拍照上传", "相册选择"};
		AlertBtmChooseDialog alertBtmChooseDialog=new AlertBtmChooseDialog(getContext());
		alertBtmChooseDialog.setChoooseItems(items);
		alertBtmChooseDialog.show();
		// Touching outside cannot dismiss the dialog, so the user must choose an item or cancel,
		// and each of these leads to a handler.
		alertBtmChooseDialog.setCanceledOnTouchOutside(false);
		alertBtmChooseDialog.setOnChooseListener(new AlertBtmChooseDialog.OnItemChooseListener() {
			@Override
			public void OnCancel() {
				Main.getInstance().closePopupPage(ImageUploadHelper.this);
			}

			@Override
			public void OnItemChoose(int index) {
				switch(index) {
				case 0:
					launchCamera();
					break;
				case 1:
					showPhotoPicker(photoPickerNum);
					break;
				}
			}
		});
	}

	private void uploadFiles(final String[] paths) {
		// Any earlier dialog is dismissed first so only one progress dialog is referenced at a
		// time.
		if(progressDialog!=null) {
			progressDialog.dismiss();
			progressDialog=null;
		}

		progressDialog=ProgressDialog.show(context, "", "图片上传中...");
		progressDialog.show();

		new Thread(new Runnable() {
			@Override
			public void run() {
				final boolean rst;

				// The user icon API uploads only paths[0], and the batch uploader takes every
				// path.
				if(useUserIconApi)
					rst=uploadUserIcon(getContext(), paths[0]);
				else
					rst=uploadImageBatch(paths, progressListener);

				if(!rst) {
					uiHandler.post(new Runnable(){
						@Override
						public void run() {
							Toast.makeText(context, "上传失败！", Toast.LENGTH_SHORT).show();
							Main.getInstance().closePopupPage(ImageUploadHelper.this);
						}
					});
				} else {
					uiHandler.post(new Runnable(){
						@Override
						public void run() {
							Toast.makeText(context, "上传成功！", Toast.LENGTH_SHORT).show();
							Main.getInstance().closePopupPage(ImageUploadHelper.this);
						}
					});
				}

				// The reference is cleared after the result runnables are posted, so progress
				// updates that run later find null and skip the message update.
				if(progressDialog!=null) {
					progressDialog.dismiss();
					progressDialog=null;
				}
			}
		}).start();
	}

	private void startClip(String[] paths, int outputSize) {
		// For example, modifyHeader sets modeRound, so a picked photo goes to showRoundClip.
		// uploadWorks leaves mode untouched, so on a fresh instance it uploads all chosen paths
		// directly.
		switch(mode) {
		case modeRound:
			showRoundClip(paths, outputSize);
			break;
		case modeRectangle:
			showRectangleClip(paths, outputSize);
			break;
		default:
			uploadFiles(paths);
			break;
		}
	}

	/**
	 * Runs on the upload thread. The listener is called even when the returned url is null, with
	 * bitmaps null and urls holding that null, and the return value only reports whether a url
	 * came back.
	 */
	private boolean uploadUserIcon(Context context, final String path) {
		final String url=PocoYunUpload.postUserIcon(path, context, progressListener);

		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				if(returnListener!=null) {
					String[] urls= {url};
					String[] paths= {path};
					returnListener.onReturn(null, urls, paths);
				}
			}
		});

		return url!=null;
	}

	/**
	 * ImageUploader reports its progress as a percentage, and passing a total of 100 makes
	 * onWriteProgress show it unchanged. The result is the uploader's success flag.
	 */
	private boolean uploadImageBatch(final String[] paths, final HttpExecutor.HttpProgressListener listener) {
		ImageUploader imageUploader=new ImageUploader(getContext());

		return imageUploader.uploadImages(paths, outputSize, new ImageUploader.OnUploadProgressListener() {
			@Override
			public void onProgress(int progress) {
				listener.onWriteProgress(100, progress);
			}

			@Override
			public void onUpload(final String path, final String url) {
				// The bitmap is decoded on the thread that calls onUpload, and only the listener
				// call is posted to the main thread.
				Bitmap bitmap=Utils.decodeFile(path, sampleSize);

				final ArrayList<Bitmap> bitmaps=new ArrayList<Bitmap>();
				bitmaps.add(bitmap);

				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						if(returnListener!=null) {
							String[] urls= {url};
							String[] paths={path};
							returnListener.onReturn(bitmaps, urls, paths);

							// The list holds one bitmap, so a single pass recycles and removes it.
							// Because it is recycled right after onReturn, the listener must copy
							// it if it needs to keep it.
							for(int i=0; i<bitmaps.size(); i++) {
								Bitmap tmp=bitmaps.get(i);
								tmp.recycle();
								bitmaps.remove(i);
							}
						}
					}
				});
			}
		}).success;
	}

	private void showPhotoPicker(final int chooseNum) {
		final PhotoPickerPage photoPickerPage=new PhotoPickerPage(context);
		photoPickerPage.setDataType(PhotoPickerPage.DATA_TYPE_IMAGE);
		photoPickerPage.setChooseMaxNumber(chooseNum);
		photoPickerPage.setOkBtnText("确认");

		// 1: multiple choice, 0: single choice
		if(chooseNum>1)
			photoPickerPage.setMode(PhotoPickerPage.MODE_MULTI);
		else
			photoPickerPage.setMode(PhotoPickerPage.MODE_SINGLE);

		photoPickerPage.setOnCancelListener(new PhotoPickerPage.OnCancelListener() {
			@Override
			public void onCancel(View v) {
				Main.getInstance().closePopupPage(ImageUploadHelper.this);
			}
		});

		photoPickerPage.setOnChooseListener(new PhotoPickerPage.OnChooseImageListener() {
			@Override
			public void onChoose(ImageStore.ImageInfo[] images) {
				// The picker closes itself first. With a null or empty selection nothing else
				// happens and this page stays open.
				Main.getInstance().closePopupPage(photoPickerPage);

				if(images!=null&&images.length>0) {
					String[] paths=new String[images.length];

					for(int i=0; i<paths.length; i++)
						paths[i]=images[i].image;

					startClip(paths, outputSize);
				}
			}
		});

		Main.getInstance().popupPage(photoPickerPage);
	}

	private void showRoundClip(String[] strings, int outputSize) {
		// Only the first path is cropped; a null array does nothing.
		if(strings!=null) {
			final ClipPage clipPage=new ClipPage(context);
			clipPage.setRoundImage(strings[0], outputSize);
			clipPage.addOnClipListener(new ClipPage.OnClipListener() {
				@Override
				public void onCancel() {
					Main.getInstance().closePopupPage(ImageUploadHelper.this);
				}
				@Override
				public void onClipComplete(Bitmap bitmap) {
					Main.getInstance().closePopupPage(clipPage);

					if(bitmap!=null) {
						// The cropped bitmap is written to a temporary file because uploadFiles
						// works on file paths.
						String imagePath=Utils.saveTempImage(bitmap);
						if(imagePath!=null)
							uploadFiles(new String[]{imagePath});
						else
							Toast.makeText(context, "保存临时图片失败！", Toast.LENGTH_LONG).show();
					} else
						Toast.makeText(context, "图片裁剪失败！", Toast.LENGTH_LONG).show();

					// This page is closed here whatever the outcome, and uploadFiles later posts
					// its own close after the upload finishes.
					Main.getInstance().closePopupPage(ImageUploadHelper.this);
				}
			});
			Main.getInstance().popupPage(clipPage);
		}
	}

	private void showRectangleClip(String[] strings, int outputSize) {
		final ClipPage clipPage=new ClipPage(context);
		// Like the round clip, only the first path is cropped.
		clipPage.setRectangleImage(strings[0], 2.4f, outputSize);
		clipPage.addOnClipListener(new ClipPage.OnClipListener() {
			@Override
			public void onCancel() {
				Main.getInstance().closePopupPage(ImageUploadHelper.this);
			}

			@Override
			public void onClipComplete(Bitmap bitmap) {
				// Same sequence as the round clip: save to a temporary file, upload, then close
				// this page at once.
				Main.getInstance().closePopupPage(clipPage);

				if(bitmap!=null) {
					String imagePath=Utils.saveTempImage(bitmap);
					if(imagePath!=null)
						uploadFiles(new String[]{imagePath});
					else
						Toast.makeText(context, "保存临时图片失败！", Toast.LENGTH_LONG).show();
				} else
					Toast.makeText(context, "图片裁剪失败！", Toast.LENGTH_LONG).show();

				Main.getInstance().closePopupPage(ImageUploadHelper.this);
			}
		});
		Main.getInstance().popupPage(clipPage);
	}

	public void modifyCover(int outputSize, int sampleSize, String url, String name) {
		// Sets rectangular crop mode. A count of 1 forces single selection.
		mode=modeRectangle;
		this.sampleSize=sampleSize;
		this.outputSize=outputSize;
		sourceUrl=url;
		sourceName=name;

		//传1是只能单选
		showChooseDialog(1);
	}

	public void modifyCoverNoclip(int outputSize, int sampleSize, String url, String name){
		// mode is not changed here, so the crop mode is whatever an earlier call left, or no crop
		// on a fresh instance.
		this.sampleSize=sampleSize;
		this.outputSize=outputSize;
		sourceUrl=url;
		sourceName=name;

		//传1是只能单选
		showChooseDialog(1);
	}

	public void modifyHeader(int outputSize, int sampleSize, String url, String name){
		// Sets round crop mode and makes uploadFiles use the user icon API with one image.
		mode=modeRound;
		this.sampleSize=sampleSize;
		this.outputSize=outputSize;
		sourceUrl=url;
		sourceName=name;
		needClip=false;
		useUserIconApi=true;

		//传1是只能单选
		showChooseDialog(1);
	}

	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
		// Any cancelled result closes the page, whatever the request code. For the camera request,
		// true is returned even when the photo file is missing, and in that case the page stays
		// open.
		if(resultCode==Activity.RESULT_CANCELED)
			Main.getInstance().closePopupPage(ImageUploadHelper.this);
		else if(requestCode==UPLOAD_RESULTCODE) {
			File path=new File(tempImagePath);
			if(resultCode==Activity.RESULT_OK&&path.exists())
				startClip(new String[]{tempImagePath}, outputSize);

			return true;
		}
		return false;
	}

	private HttpExecutor.HttpProgressListener progressListener=new HttpExecutor.HttpProgressListener() {
		@Override
		public void onReadProgress(int total, int current) {}

		@Override
		public void onWriteProgress(int total, int current) {
			// For example, current 50 of total 200 gives 25. The display is capped at 99, so 100%
			// never appears and the success toast marks completion.
			final int progress=current*100/total;

			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					ProgressDialog dialog=progressDialog;
					if(dialog!=null)
						dialog.setMessage("图片上传中..."+(progress<=99?progress:99)+"%");
				}
			});
		}
	};

	public void setOnBitmapReturnListener(OnBitmapReturnListener returnListener) {
		this.returnListener=returnListener;
	}

	/**
	 * Opens the choose dialog with up to photoPickerNum gallery images. The current mode decides
	 * whether cropping happens.
	 */
	public void uploadWorks(int photoPickerNum, int outputSize, int sampleSize, String url, String name) {
		this.sampleSize=sampleSize;
		this.outputSize=outputSize;
		sourceUrl=url;
		sourceName=name;
		showChooseDialog(photoPickerNum);
	}

	/**
	 * bitmaps is null when the user icon API was used. On the batch path each call carries one
	 * bitmap, one url and one path, and that bitmap is recycled when onReturn returns.
	 */
	public interface OnBitmapReturnListener {
		/**
		 * 返回bitmap和上传后图片url
		 * @param bitmaps
		 * @param urls
		 * @param paths
		 */
		public abstract void onReturn(ArrayList<Bitmap> bitmaps, String[] urls, String[] paths);
	}
}
