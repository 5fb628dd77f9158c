/*
 * Lets the user edit a short text of at most 30 characters and hands it back to the screen that
 * started this one. onCreate reads an EditorModel from the launching intent, then initViews limits
 * the input length, focuses the field, asks for the soft keyboard and fills in the starting value.
 * The confirm button returns the trimmed text as "edit_value" with RESULT_OK. The back button and
 * the back key both close without setting a result, and all three exits use the same slide-out
 * animation.
 */
package cn.garmevio.photo.ui.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spannable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garmevio.photo.R;
import cn.garmevio.photo.data.model.EditorModel;
import cn.garmevio.photo.ui.base.BaseActivity;

public class EditSignatureActivity extends BaseActivity implements View.OnClickListener {
    private String titleText;
    private String initialText;
    private Context activity;
    private EditText editText;
    private TextView titleView;
    private TextView rightButton;
    private ImageView backButton;
    /**
     * Used to build the LengthFilter and to cap the cursor position in fillEditText. The filter
     * applies to typed or pasted text and to the initial setText.
     */
    private int maxLength=30;

    private void loadIntentData() {
        // Both stay null when the intent is missing. In that case titleText and initialText also
        // stay null, so the title is blank and the field starts empty.
        String key = null;
        String value = null;
        Intent intent = getIntent();
        if (intent != null) {
            EditorModel model= (EditorModel) intent.getSerializableExtra("editor_modle");
            key = model.getKey();
            value = model.getValue();
        }
        if (key != null) {
            // The title is the same fixed text for any non-null key. The key only decides whether
            // the title and the initial value get set at all.
            titleText = "编辑简介";
            initialText = value;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_edit_signature);
        loadIntentData();
        initViews();
    }

    @Override
    public void onResume() {
        // The page name is assigned before super.onResume, so anything the base class does with it
        // while resuming already sees this value.
        setPageName("homepage.activity.EditorOpertionActivity");
        super.onResume();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.back_btn);
        rightButton = (TextView) findViewById(R.id.right_btn);
        titleView = (TextView) findViewById(R.id.title_tv);
        editText = (EditText) findViewById(R.id.signature_text_edit);
        InputFilter[] filters={new InputFilter.LengthFilter(maxLength)};
        editText.setFilters(filters);
        // Moves the cursor to the end of the text the layout starts with. fillEditText sets the
        // selection again after it loads the initial value.
        editText.requestFocus();
        CharSequence text = editText.getText();
        if (text instanceof Spannable) {
            Spannable spanText = (Spannable) text;
            Selection.setSelection(spanText, text.length());
        }
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);

        rightButton.setText(R.string.confirm);
        rightButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        showTitle(titleText);
        fillEditText();
    }

    private void showTitle(String title) {
        rightButton.setVisibility(View.VISIBLE);
        titleView.setText(title);
    }

    private void fillEditText() {
        editText.setLines(10);
        if (initialText != null) {
            editText.setText(initialText);
            int len = editText.length();
            // The cursor goes to the end of the loaded text but never past maxLength. For example,
            // a 12-character value puts the cursor at 12.
            if (maxLength < len) {
                editText.setSelection(maxLength);
            } else {
                editText.setSelection(len);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn:
                closeWithAnimation();
                break;
            case R.id.right_btn:
                Intent intent = new Intent();
                if (editText != null) {
                    intent.putExtra("edit_value", editText.getText().toString().trim());
                    // Only the confirm path calls setResult. Closing by the back button or the
                    // back key leaves Android's default RESULT_CANCELED with no data.
                    setResult(RESULT_OK, intent);
                    finish();
                    ((Activity) activity).overridePendingTransition(R.anim.pop_right_in, R.anim.pop_right_out);
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Returning true consumes the back key, so the default handling does not also finish the
        // activity. That way the page always closes through closeWithAnimation.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeWithAnimation();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    private void closeWithAnimation() {
        finish();
        ((Activity) activity).overridePendingTransition(R.anim.pop_right_in, R.anim.pop_right_out);
    }

}
