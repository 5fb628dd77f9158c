/*
 * Bottom popup that collects a new album name and hands it to CreateAlbumModel. The constructor
 * inflates the layout and wires both buttons and the model, and show must then be called to
 * display it, clear the field and bring up the keyboard. The create button validates the name and
 * sends it with the user id from TokenStore and the shared request queue, while cancel hides the
 * keyboard and dismisses the popup.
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
import cn.garmevio.photo.ui.collect.album.CreateAlbumModel;
import cn.garmevio.photo.ui.login.TokenStore;

public class CreateAlbumPopup extends PopupWindow implements View.OnClickListener {
    private Context context;
    private Handler handler;

    private CreateAlbumModel creator;
    private CreateAlbumListener listener;
    private EditText nameInput;

    public CreateAlbumPopup(Context context, Handler handler, int width, int height) {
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
        setContentView(LayoutInflater.from(this.context).inflate(R.layout.popup_create_album, null));

        initViews();
    }

    private void initViews() {
        ImageView cancelView = (ImageView) getContentView().findViewById(R.id.cancel_btn);
        cancelView.setOnClickListener(this);
        ImageView createView = (ImageView) getContentView().findViewById(R.id.create_btn);
        createView.setOnClickListener(this);
        nameInput = (EditText) getContentView().findViewById(R.id.editText);
        nameInput.requestFocus();

        // The model is built once with the caller's handler and reused for every create request.
        creator = new CreateAlbumModel(context, handler);

        // Lets the popup work with the soft keyboard and resize when the keyboard opens.
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    public void show(View view) {
        this.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        // Clearing first means each show starts empty, and the new filter array replaces any
        // earlier one, capping typed input at 16 characters.
        nameInput.setText("");
        nameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});

        InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput shows the keyboard if it is hidden and hides it if it is shown, so this
        // relies on the keyboard being hidden when show is called.
        im.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public void setListener(CreateAlbumListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_btn:
                InputMethodManager im = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden through the input's window token before dismissing, while
                // that window still exists.
                im.hideSoftInputFromWindow(nameInput.getWindowToken(), 0);
                this.dismiss();
                break;
            case R.id.create_btn:
                String name = nameInput.getText().toString();
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(context, "不能为空", Toast.LENGTH_SHORT).show();
                    break;
                }
                // This check is independent of the input filter, and its limit of 16 must stay
                // equal to the LengthFilter in show.
                if (name.length() > 16) {
                    Toast.makeText(context, String.format("不能多于%d个字", 16), Toast.LENGTH_SHORT).show();
                    break;
                }
                int userId = TokenStore.getInstance().getUserId();
                // The popup is left open after sending; only cancel dismisses it here.
                creator.createAlbum(MyApplication.getRequestQueue(), name, userId);
                break;
        }
    }

    public void hideCursor(){
        nameInput.setCursorVisible(false);
    }

    public interface CreateAlbumListener {
    }

}
