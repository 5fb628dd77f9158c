/*
 * Shows a read-only album detail from the plaza. The topic, member, title, cover, nickname and
 * avatar extras are read once and handed to PlazaAlbumDetailFragment. A title bar reacts to the
 * fragment's list scrolling. There is no menu and no result: the back button and the back key both
 * just close the screen with a slide-out animation.
 */
package cn.garmevio.photo.ui.collect.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;

import cn.garmevio.photo.R;
import cn.garmevio.photo.ui.base.BaseFragmentActivity;
import cn.garmevio.photo.ui.collect.AlbumTitleScrollListener;
import cn.garmevio.photo.ui.collect.fragment.PlazaAlbumDetailFragment;

/**
 * 广场专辑详情
 */
public class PlazaAlbumDetailActivity extends BaseFragmentActivity {
    private AlbumTitleScrollListener titleBar;

	private int topicId;
	private int memberId;
	private String title;
	private String nickname;
	private String cover;
	private String avatar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Missing ids default to 0 and missing strings to null; all of them are used as given.
		topicId = getIntent().getIntExtra("topic_id", 0);
		memberId = getIntent().getIntExtra("member_id", 0);
		title = getIntent().getStringExtra("title");
		cover = getIntent().getStringExtra("cover");
		nickname = getIntent().getStringExtra("nickname");
		avatar = getIntent().getStringExtra("avatar");

		initView();
	}

	@Override
	public void onResume() {
		setPageName("plaza_album_detail");
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * The layout is set here, before any findViewById call, because the fragment container and the
	 * title bar views exist only after it.
	 */
	private void initView() {
		setContentView(R.layout.activity_plaza_album_detail);
		final PlazaAlbumDetailFragment fragment = PlazaAlbumDetailFragment.newInstance(topicId, memberId, title, nickname, cover, avatar);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.myfragment, fragment);
        transaction.commit();

		// The title bar starts with the title from the intent; here it never changes, unlike on
		// the owner's detail screen.
		titleBar = new AlbumTitleScrollListener(findViewById(R.id.top), title);

		ImageButton leftButton = (ImageButton) findViewById(R.id.left_btn);
		leftButton.setImageResource(R.drawable.view_photo_back_selector);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeActivity();
			}
		});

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

	/**
	 * The back key goes through closeActivity so it matches the back button's animation.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK){
			closeActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The transition is overridden right after finish() so the closing screen slides out to the
	 * right instead of using the default animation.
	 */
	private void closeActivity() {
		finish();
		overridePendingTransition(R.anim.pop_right_in, R.anim.pop_right_out);
	}


}
