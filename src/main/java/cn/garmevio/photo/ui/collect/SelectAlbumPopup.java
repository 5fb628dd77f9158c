/*
 * Bottom popup listing a user's albums so one can be picked. A SelectAlbumPresenter drives the
 * list view and reports clicks back to this popup, which forwards the chosen topic id to the
 * listener set from outside. show passes the user id to the presenter before displaying, and
 * addAlbum appends a new entry through the presenter's adapter.
 */
package cn.garmevio.photo.ui.collect;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import cn.garmevio.photo.R;
import cn.garmevio.photo.data.model.collect.UserAlbumBean;
import cn.garmevio.photo.ui.collect.album.SelectAlbumPresenter;
import cn.garmevio.photo.view.refreshlayout.PtrWrapListView;

import java.util.ArrayList;
import java.util.List;

public class SelectAlbumPopup extends PopupWindow
        implements View.OnClickListener, SelectAlbumPresenter.OnAlbumClickListener {
    private Context context;

    private SelectAlbumPresenter presenter;
    /**
     * Optional outside receiver; album clicks are dropped while it is null.
     */
    private SelectAlbumPresenter.OnAlbumClickListener listener;

    private List<String> albumNames = new ArrayList<>();

    public SelectAlbumPopup(Context context, int width, int height) {
        super(context);

        this.context = context;

        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);

        setWidth(width);
        setHeight(height);

        setBackgroundDrawable(new BitmapDrawable());
        setContentView(LayoutInflater.from(this.context).inflate(R.layout.popup_select_album, null));

        initViews();
    }

    private void initViews() {
        ImageView cancelView = (ImageView) getContentView().findViewById(R.id.cancel_btn);
        cancelView.setOnClickListener(this);

        PtrWrapListView listView = (PtrWrapListView) getContentView().findViewById(R.id.select_album_listview);
        listView.setCriticalValueToVisible(8);
        // The popup registers itself as the presenter's click listener, so presenter clicks pass
        // through onAlbumClick below.
        presenter = new SelectAlbumPresenter(context, listView, this);

        // The popup does not interact with the soft keyboard.
        setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
    }

    public void show(View view, int userId) {
        // The user id is set before showing, so the presenter already has it when finishRefresh
        // runs.
        presenter.setUserId(userId);
        showAtLocation(view, Gravity.BOTTOM, 0, 0);
        presenter.finishRefresh();
    }

    /**
     * Builds a bean from the three values and appends it through the presenter's adapter.
     */
    public void addAlbum(String title, int topicId, int total) {
        UserAlbumBean albumBean = new UserAlbumBean();
        albumBean.setTitle(title);
        albumBean.setTopicId(topicId);
        albumBean.setTotal(total);

        presenter.getAdapter().addAlbum(albumBean);
    }

    public void setListener(SelectAlbumPresenter.OnAlbumClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_btn:
                this.dismiss();
                break;
        }
    }

    @Override
    public void onAlbumClick(int topicId) {
        if (listener != null) {
            listener.onAlbumClick(topicId);
        }
    }

}
