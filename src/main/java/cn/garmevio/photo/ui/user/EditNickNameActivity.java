/*
 * Lets the user edit either the nickname or the bio passed in an EditorModel, and hands the
 * trimmed text back. parseIntent must run first in onCreate because it sets the title, the
 * starting text and maxLength. initViews then applies them: a length filter, focus with the soft
 * keyboard, the title, and the line mode with the starting text. The confirm button returns the
 * text under "edit_value" with RESULT_OK, refusing an empty nickname. The back button and the back
 * key finish without a result.
 */
package cn.garmevio.photo.ui.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.photo.R;
import cn.garmevio.photo.data.model.EditorModel;
import cn.garmevio.photo.ui.base.BaseActivity;

/**
 * 编辑昵称和简介等
 */
public class EditNickNameActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Cap on text length, enforced by the InputFilter. It stays 60 for the bio and becomes 16 for
     * a nickname.
     */
    private int maxLength = 60;
    private String title;
    private String initialValue;
    // 统一查找
    private Context context;

    private ImageView backButton;
    private TextView titleView;
    private TextView rightButton;
    private EditText editText;

    private void parseIntent() {
        Intent intent = getIntent();
        String key = null;
        String value = null;
        if (intent != null) {
            // The model's key picks the mode. A key containing 昵称 selects nickname editing and one
            // containing 简介 selects bio editing. Any other key leaves title and initialValue null.
            EditorModel model = (EditorModel) intent.getSerializableExtra("editor_modle");
            key = model.getKey();
            value = model.getValue();
        }

        if (key != null) {
            if (key.contains("昵称")) {
                title = "编辑昵称";
                initialValue = value;
                maxLength = 16;
            } else if (key.contains("简介")) {
                title = "编辑简介";
                initialValue = value;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_edit_nick_name);
        parseIntent();
        initViews();
    }
    @Override
    public void onResume() {
        setPageName("homepage.activity.EditorOpertionActivity");
        super.onResume();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);
        rightButton = (TextView) findViewById(R.id.right_btn);
        rightButton.setOnClickListener(this);
        rightButton.setText(R.string.confirm);
        titleView = (TextView) findViewById(R.id.title_tv);
        editText = (EditText) findViewById(R.id.poco_text_edit);
        // 对EditText的显示内容长度作出限制
        InputFilter[] filters = {new InputFilter.LengthFilter(maxLength)};
        // The filter limits every later change, including the setText of initialValue in
        // applyEditMode. A 20-character nickname would therefore be cut to 16 characters.
        editText.setFilters(filters);// 设置过滤规则对象

        // Focus, a caret at the end and showSoftInput together open the keyboard on the field as
        // soon as the screen appears.
        editText.requestFocus();
        CharSequence text = editText.getText();
        if (text instanceof Spannable) {
            Spannable spanText = (Spannable) text;
            Selection.setSelection(spanText, text.length());
        }
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
        showTitle(title);
        // 编辑昵称/简介
        if (title.contains("昵称") || title.contains("简介")) {
            applyEditMode(title);
        }
    }

    private void showTitle(final String title) {
        // right event
        rightButton.setVisibility(View.VISIBLE);
        titleView.setText(title);
    }

    private void applyEditMode(String title) {
        // 昵称只能输入一行
        if (title.contains("昵称")) {
            // Single-line mode stops newlines in a nickname, while a bio gets a 10-line box.
            editText.setSingleLine(true);
        } else if (title.contains("简介")) {
            editText.setLines(10);
        }
        if (initialValue != null) {
            editText.setText(initialValue);
            // 保持光标在文字末位
            int pos = editText.length();
            // Puts the caret at the end of the text, clamped so it never goes past maxLength.
            if (maxLength < pos) {
                editText.setSelection(maxLength);
            } else {
                editText.setSelection(pos);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                closeActivity();
                break;
            case R.id.right_btn:
                Intent intent = new Intent();
                if (editText != null) {
                    // The text is trimmed, so "  " counts as empty. Only a nickname is rejected
                    // when empty; a bio may be returned as an empty string.
                    String text = editText.getText().toString().trim();
                    if (TextUtils.isEmpty(text)) {
                        if (title.contains("昵称")) {
                            Toast.makeText(context, "昵称不能为空", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    intent.putExtra("edit_value", text);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                    ((Activity) context).overridePendingTransition(R.anim.pop_right_in, R.anim.pop_right_out);
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key takes the same exit as the back button, with the slide-out animation, and
        // consumes the event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeActivity();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void closeActivity() {
        finish();
        ((Activity) context).overridePendingTransition(R.anim.pop_right_in, R.anim.pop_right_out);
    }
}
