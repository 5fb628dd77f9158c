/*
 * Shows one album's detail fragment, with a title bar that follows the list's scrolling and, for
 * editable albums, a menu to rename or delete it. Renaming goes through EditAlbumPopup and
 * deleting through DeleteAlbumModel. Both report to the shared handler, which either records the
 * new title or finishes with a deletion result. On the way out, finishWithResult reports a changed
 * title in the extras that MyAlbumActivity reads in onActivityResult.
 */
package cn.garmevio.photo.ui.collect.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.R;
import cn.garmevio.photo.ui.base.BaseFragmentActivity;
import cn.garmevio.photo.ui.collect.AlbumTitleScrollListener;
import cn.garmevio.photo.ui.collect.EditAlbumPopup;
import cn.garmevio.photo.ui.collect.album.DeleteAlbumModel;
import cn.garmevio.photo.ui.collect.fragment.MyAlbumDetailFragment;
import cn.garmevio.photo.ui.login.TokenStore;
import cn.garmevio.photo.util.DialogUtil;
import cn.garmevio.photo.view.OverlayPopup;

/**
 * 我的专辑详情
 */
public class MyAlbumDetailActivity extends BaseFragmentActivity implements
		View.OnClickListener, PopupWindow.OnDismissListener,
		EditAlbumPopup.EditAlbumListener {
	private AlbumTitleScrollListener titleBar;

	private ImageButton leftButton;
	private ImageButton rightButton;

	private int topicId;
	private int memberId;
	private String title;
	private String cover;
	private boolean editable;
	/**
	 * Title from the latest successful rename, set only by the handler. It stays null until then
	 * and is compared with title to decide what to return and what to prefill.
	 */
	private String editedTitle;

    private int count;

	/**
	 * Built lazily; dismissMenuPopup sets it to null, so the next opening builds a fresh menu
	 * view.
	 */
	private OverlayPopup menuPopup;
	private EditAlbumPopup editPopup;

	/**
	 * Created on the first confirmed delete and reused afterwards; it reports to handler.
	 */
	private DeleteAlbumModel albumDeleteRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_album_detail);

		// These extras are the ones MyAlbumActivity.onAlbumSelected puts; missing ids default to 0
		// and missing strings to null.
		topicId = getIntent().getIntExtra("topic_id", 0);
		memberId = getIntent().getIntExtra("member_id", 0);
		title = getIntent().getStringExtra("title");
		cover = getIntent().getStringExtra("cover");
        count = getIntent().getIntExtra("count",0);
		editable = getIntent().getBooleanExtra("editable", false);

		final MyAlbumDetailFragment fragment = MyAlbumDetailFragment.newInstance(topicId, memberId, title, cover,count);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.myfragment, fragment);
		transaction.commit();

		titleBar = new AlbumTitleScrollListener(findViewById(R.id.top), title);

		leftButton = (ImageButton) findViewById(R.id.left_btn);
		leftButton.setOnClickListener(this);
		leftButton.setImageResource(R.drawable.view_photo_back_selector);

		rightButton = (ImageButton) findViewById(R.id.right_btn);
		rightButton.setImageResource(R.drawable.view_photo_more_selector);
		rightButton.setOnClickListener(this);
		// Only the owner's albums get the menu button, so the edit and delete branches of onClick
		// can only be reached when editable is true.
		if (editable) {
			rightButton.setVisibility(View.VISIBLE);
		} else {
			rightButton.setVisibility(View.GONE);
		}

		// This fires on every global layout pass of the window, so the listener is taken off before
		// it is added again and is never added twice.
		getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                fragment.getRecyclerView().removeOnScrollListener(titleBar);
                fragment.getRecyclerView().addOnScrollListener(titleBar);
            }
        });
	}

	@Override
	public void onResume() {
		setPageName("user_album_detail");
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishWithResult();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * A rename is reported only when it ends with a different, non-empty title. For example, with
	 * title "Trip", editedTitle "Trips" returns RESULT_OK with the new title, but renaming back to
	 * "Trip" returns RESULT_CANCELED because the list still shows "Trip".
	 */
	private void finishWithResult(){
		if (!TextUtils.isEmpty(editedTitle) && !editedTitle.equals(title)){
			Intent intent = new Intent();
			intent.putExtra("is_topic_edit", true);
			intent.putExtra("topic_id", topicId);
			intent.putExtra("edit_topic_title", editedTitle);
			setResult(RESULT_OK, intent);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
		overridePendingTransition(R.anim.pop_right_in, R.anim.pop_right_out);
	}

	@Override
	public void onClick(View v) {
		// A menu that is still showing is dismissed and rebuilt; one that exists but is not
		// showing is reused.
		if (v.getId() == R.id.right_btn) {
			dismissMenuPopup();
			if (menuPopup == null) {
				menuPopup = new OverlayPopup(createMenuView(), this);
			}
			menuPopup.showAtLocation(
					(View) getWindow().getDecorView().findViewById(
							android.R.id.content), Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
		} else if (v.getId() == R.id.left_btn) {
			finishWithResult();
		} else if (v.getId() == R.id.menu_edit_album) {
			// 编辑
			dismissMenuPopup();
			// The edit popup is kept once created and prefilled each time with the latest
			// confirmed title, so a second rename starts from the name shown after the first.
			if (editPopup == null) {
				editPopup = new EditAlbumPopup(this, handler,
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			editPopup.setAlbumId(topicId);
			if (!TextUtils.isEmpty(editedTitle) && !editedTitle.equals(title)){
				editPopup.setAlbumTitle(editedTitle);
			} else {
				editPopup.setAlbumTitle(title);
			}
			editPopup.show(getWindow().getDecorView().findViewById(
					android.R.id.content));
			editPopup.setListener(MyAlbumDetailActivity.this);
			editPopup.setOnDismissListener(this);
		} else if (v.getId() == R.id.menu_delete_album) {
			// 删除
			dismissMenuPopup();
			DialogUtil.showConfirmDialog(this, R.string.send_delete_confirm,
					R.string.confirm, R.string.cancel, new DialogUtil.DialogActionListener() {
						@Override
						public void onConfirm(Dialog dialog) {
							// The delete uses the member id from the intent and the current access
							// token; the outcome arrives later as a handler message, not here.
							if (albumDeleteRequest == null) {
								albumDeleteRequest = new DeleteAlbumModel(
										MyAlbumDetailActivity.this, handler);
							}
							String token = TokenStore.getInstance()
									.getAccessToken();
							albumDeleteRequest.deleteAlbum(
									MyApplication.getRequestQueue(), memberId,
									topicId, token);
							dialog.dismiss();
						}

						@Override
						public void onCancel(Dialog dialog) {
							dialog.dismiss();
						}
					}).show();
		} else if (v.getId() == R.id.menu_cancel) {
			dismissMenuPopup();
		}
	}

	@Override
	public void onDismiss() {

	}

	/**
	 * Every menu item uses this activity as its listener, so all taps end up in onClick,
	 * dispatched by view id.
	 */
	private View createMenuView() {
		final View menu = LayoutInflater.from(this).inflate(
				R.layout.popup_edit_or_delete_album, null);
		menu.findViewById(R.id.menu_edit_album).setOnClickListener(this);
		menu.findViewById(R.id.menu_delete_album).setOnClickListener(this);
		menu.findViewById(R.id.menu_cancel).setOnClickListener(this);
		return menu;
	}

	/**
	 * The popup is cleared only when it was showing; one that is not showing keeps its reference
	 * and is reused by the menu button.
	 */
	private void dismissMenuPopup() {
		if (menuPopup != null && menuPopup.isShowing()) {
			menuPopup.dismiss();
			menuPopup = null;
		}
	}

	/**
	 * Created with no looper argument, so messages from the popup and the delete model are handled
	 * on the thread that built the activity, where UI calls are allowed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// This branch reports a failed rename, closes the edit popup and leaves editedTitle
			// unchanged.
			case 8201:
				Toast.makeText(MyAlbumDetailActivity.this, "修改失败",
						Toast.LENGTH_SHORT).show();
				if (editPopup != null && editPopup.isShowing()) {
					editPopup.dismiss();
				}
				break;
			// The new title arrives in msg.obj. It is stored for finishWithResult and for the next
			// prefill, and it is pushed straight to the fragment's header.
			case 8200:
				Toast.makeText(MyAlbumDetailActivity.this, "修改成功",
						Toast.LENGTH_SHORT).show();
				MyAlbumDetailFragment albumFragment = (MyAlbumDetailFragment) getSupportFragmentManager().findFragmentById(R.id.myfragment);
				editedTitle = (String) msg.obj;
				albumFragment.setTitle(editedTitle);
				if (editPopup != null && editPopup.isShowing()) {
					editPopup.dismiss();
				}
				break;
			case 8199:
				Toast.makeText(MyAlbumDetailActivity.this, "删除失败",
						Toast.LENGTH_SHORT).show();
				break;
			// This branch reports a successful delete. The result carries is_topic_deleted and
			// topic_id, which lead MyAlbumActivity to remove the album from its list.
			case 8198:
				Toast.makeText(MyAlbumDetailActivity.this, "删除成功",
						Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.putExtra("is_topic_deleted", true);
				intent.putExtra("topic_id", topicId);
				setResult(RESULT_OK, intent);
				finish();
				break;
			default:
				break;
			}
		}
	};
}
