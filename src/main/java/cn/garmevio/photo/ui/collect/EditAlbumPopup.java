/*
 * Bottom popup for renaming an existing album through EditAlbumModel. show fills the field with
 * the current title, selects it and opens the keyboard after a delay posted on the caller's
 * handler. The confirm button validates the new name and sends it with the album id, the user id
 * and the access token from TokenStore. Cancel hides the keyboard and dismisses the popup.
 */
package cn.garmevio.photo.ui.collect;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.R;
import cn.garmevio.photo.ui.collect.album.EditAlbumModel;
import cn.garmevio.photo.ui.login.TokenStore;

/**
 * Bottom popup for renaming an album. Call setAlbumId and setAlbumTitle before show, since show
 * and the confirm button read both.
 */
public class EditAlbumPopup extends PopupWindow implements View.OnClickListener {
    private Context context;
    private Handler handler;

    private EditAlbumModel editor;
    private EditAlbumListener listener;
    private EditText nameInput;
    /**
     * Zero until setAlbumId is called; sent as the album to rename.
     */
    private int albumId;
    private String albumTitle;

    public EditAlbumPopup(Context context, Handler handler, int width, int height) {
        super(context);

        this.context = context;
        this.handler = handler;

        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);

        setWidth(width);
        setHeight(height);

        // PopupWindow needs a background drawable for outside touches to dismiss it on older
        // Android versions.
        setBackgroundDrawable(new BitmapDrawable());
        setContentView(LayoutInflater.from(this.context).inflate(R.layout.popup_edit_album, null));

        initViews();
    }

    public void setAlbumId(int id) {
        this.albumId = id;
    }

    /**
     * Stored as given; show copies it into the input, and a null title leaves the field empty.
     */
    public void setAlbumTitle(String title) {
        this.albumTitle = title;
    }

    private void initViews() {
        ImageView cancelView = (ImageView) getContentView().findViewById(R.id.cancel_btn);
        cancelView.setOnClickListener(this);
        ImageView createView = (ImageView) getContentView().findViewById(R.id.create_btn);
        createView.setOnClickListener(this);
        nameInput = (EditText) getContentView().findViewById(R.id.editText);

        // Built once with the caller's handler and reused for every rename.
        editor = new EditAlbumModel(context, handler);

        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    public void show(View view) {
        showAtLocation(view, Gravity.BOTTOM, 0, 0);

        // Each show reloads the current albumTitle, and the filter array replaces any earlier one,
        // capping the name at 16 characters.
        nameInput.setText(albumTitle);
        nameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});

        nameInput.requestFocus();
        // Selecting all lets the first keystroke replace the old title.
        nameInput.selectAll();
        // 延迟弹出软键盘
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 500 ms after show on the caller's handler, and asks for the keyboard for
                // nameInput only at that point.
                InputMethodManager imm = (InputMethodManager) nameInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(nameInput, 0);
            }
        }, 500);

    }

    public void setListener(EditAlbumListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_btn:
                InputMethodManager im = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hidden through the input's window token before dismiss.
                im.hideSoftInputFromWindow(nameInput.getWindowToken(), 0);
                this.dismiss();
                break;
            case R.id.create_btn:
                String name = nameInput.getText().toString();
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(context, "不能为空", Toast.LENGTH_SHORT).show();
                    break;
                }
                // This check is independent of the filter, and its limit of 16 must match the
                // LengthFilter in show.
                if (name.length() > 16) {
                    Toast.makeText(context, String.format("不能多于%d个字", 16), Toast.LENGTH_SHORT).show();
                    break;
                }
                int userId = TokenStore.getInstance().getUserId();
                String accessToken = TokenStore.getInstance().getAccessToken();
                // Unlike the create popup, the rename also sends the stored access token; the
                // popup stays open after the request.
                editor.editAlbum(MyApplication.getRequestQueue(), userId, albumId, name, accessToken);
                break;
        }
    }

    public interface EditAlbumListener {

    }

}
