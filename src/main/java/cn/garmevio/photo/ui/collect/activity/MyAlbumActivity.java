/*
 * Shows the album list for the member id passed in the intent (0 if absent), hosted as a
 * MyAlbumFragment in R.id.myfragment. Tapping an album starts MyAlbumDetailActivity for a result
 * and passes along the album's fields plus whether the current user may edit it. When that screen
 * returns RESULT_OK, the deleted album or its new title is applied to the same fragment, so the
 * list changes without reloading.
 */
package cn.garmevio.photo.ui.collect.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.garmevio.photo.R;
import cn.garmevio.photo.data.model.collect.UserAlbumBean;
import cn.garmevio.photo.ui.base.BaseFragmentActivity;
import cn.garmevio.photo.ui.collect.fragment.MyAlbumFragment;
import cn.garmevio.photo.ui.login.TokenStore;

/**
 * 我的专辑
 */
public class MyAlbumActivity extends BaseFragmentActivity implements MyAlbumFragment.AlbumInteractionListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_album);

		// A missing extra gives 0, which is still passed on to the fragment.
		int memberId = getIntent().getIntExtra("member_id", 0);

		MyAlbumFragment myAlbumFragment = MyAlbumFragment.newInstance(memberId);
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.add(R.id.myfragment, myAlbumFragment);
		fragmentTransaction.commit();

		((TextView)findViewById(R.id.title_tv)).setText(R.string.collect);
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeActivity();
			}
		});
	}


	/**
	 * The page name is set before super.onResume(), so it is in place before the base class
	 * resumes.
	 */
	@Override
	public void onResume() {
		setPageName("user_album_list");
		super.onResume();
	}


	/**
	 * The back key goes through closeActivity so it uses the same slide-out animation as the back
	 * button.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK){
			closeActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void closeActivity() {
		finish();
		overridePendingTransition(R.anim.pop_right_in, R.anim.pop_right_out);
	}

	/**
	 * requestCode is not checked because request 0 is the only one this screen starts. The delete
	 * flag is tested first, so a result carrying both flags is treated as a deletion. topic_id
	 * defaults to -1 and must be positive; for example, is_topic_deleted=true with topic_id=12
	 * calls removeAlbum(12), while a missing id changes nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK){
			// 专辑删除返回
			if (data.getBooleanExtra("is_topic_deleted", false)){
				int topicId = data.getIntExtra("topic_id", -1);
				if (topicId > 0){
					MyAlbumFragment fragment = (MyAlbumFragment) getSupportFragmentManager().findFragmentById(R.id.myfragment);
					if (fragment != null){
						fragment.removeAlbum(topicId);
					}
				}
			} else if (data.getBooleanExtra("is_topic_edit", false)){  // 专辑编辑
				int topicId = data.getIntExtra("topic_id", -1);
				if (topicId > 0){
					String newTitle = data.getStringExtra("edit_topic_title");
					MyAlbumFragment fragment = (MyAlbumFragment) getSupportFragmentManager().findFragmentById(R.id.myfragment);
					if (fragment != null){
						fragment.updateAlbumTitle(topicId, newTitle);
					}
				}
			}
		}
	}

	/**
	 * The cover URL comes from the 440 size of the album cover.
	 */
	@Override
	public void onAlbumSelected(UserAlbumBean albumBean) {
		Intent intent = new Intent(this, MyAlbumDetailActivity.class);
		intent.putExtra("topic_id", albumBean.getTopicId());
		intent.putExtra("member_id", albumBean.getUserId());
		intent.putExtra("title", albumBean.getTitle());
		intent.putExtra("cover", albumBean.getCover().getSize440().getUrl());
        intent.putExtra("count",albumBean.getTotal());
		// editable needs a logged-in user (id > 0) who owns the album and a real topic. For
		// example, user 5 opening a topic-0 album owned by user 5 gets false, so the detail screen
		// hides its menu.
		int currMemberId = TokenStore.getInstance().getUserId();
		boolean editable = currMemberId > 0 && currMemberId == albumBean.getUserId() && albumBean.getTopicId() > 0;
		intent.putExtra("editable", editable);
		startActivityForResult(intent, 0);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
}
