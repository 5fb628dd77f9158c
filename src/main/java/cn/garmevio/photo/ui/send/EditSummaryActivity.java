/*
 * Full-screen summary editor, marked @Deprecated; it uses the same layout and the same
 * 130-character watcher rules as the popup in EditImageInfoActivity. The incoming "summary" extra
 * becomes the input hint. The confirm button returns the typed text in a "summary" extra with
 * RESULT_OK, and every click closes the screen.
 */
package cn.garmevio.photo.ui.send;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.photo.R;
import cn.garmevio.photo.ui.base.BaseActivity;

@Deprecated
public class EditSummaryActivity extends BaseActivity implements View.OnClickListener {

    private ImageView sureButton;
    private EditText summaryInput;
    private TextView wordCounter;
    /**
     * Value of the "summary" extra, used only as the hint; it is null when the extra is missing.
     */
    private String summary;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.poco_edit_summary_layout);
        Intent intent = getIntent();
        summary = intent.getStringExtra("summary");
        initViews();
    }

    @Override
    public void onResume() {
        setPageName("release.EditWorkTextPropertyActivity");
        super.onResume();
    }

    private void initViews() {
        sureButton = (ImageView) findViewById(R.id.poco_edit_summary_sure);
        sureButton.setOnClickListener(this);
        ImageView summaryCancel = (ImageView) findViewById(R.id.poco_edit_summary_cancel);
        summaryCancel.setOnClickListener(this);
        summaryInput = (EditText) findViewById(R.id.poco_edit_summary_fram);
        wordCounter = (TextView) findViewById(R.id.poco_edit_word_counter);
        wordCounter.setText("0 / 130");

        summaryInput.addTextChangedListener(summaryWatcher);
        summaryInput.setHint(summary);

        summaryInput.setFocusable(true);
        summaryInput.setFocusableInTouchMode(true);

    }

    @Override
    public void onClick(View v) {
        // Only the confirm button sets a result; the cancel button falls through to finish, so the
        // caller gets the default RESULT_CANCELED.
        switch (v.getId()) {
            case R.id.poco_edit_summary_sure:
                Intent intent = new Intent(this, EditImageInfoActivity.class);
                // The confirmed text is sent as typed, including an empty string.
                intent.putExtra("summary", summaryInput.getText().toString());
                setResult(RESULT_OK, intent);
                break;

        }
        finish();
        overridePendingTransition(0, R.anim.pop_bottom_out);
    }


    /**
     * Same rules as the popup watcher: the counter follows every change, and input longer than 130
     * characters is cut back.
     */
    private TextWatcher summaryWatcher = new TextWatcher() {

        private CharSequence lastText;

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            lastText = s;
            wordCounter.setText(lastText.length() + " / 130");
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void afterTextChanged(Editable editable) {
            // lastText is the sequence last passed to onTextChanged.
            int length = lastText.length();

            // From 7 to 130 characters, the watcher only re-enables the field and refreshes the
            // counter; 6 or fewer change nothing.
            if (length > 6 && length <= 130) {
                summaryInput.setEnabled(true);
                wordCounter.setText(lastText.length() + " / 130");
            } else {
                Editable editText = summaryInput.getText();
                if (length > 130) {

                    Toast.makeText(EditSummaryActivity.this, "已经达到最大输入值", 100).show();
                    int selEndIndex = Selection.getSelectionEnd(editText);
                    // Keeps the first 130 characters. The setText call re-enters the watcher at
                    // exactly 130 characters, which takes the first branch, and the caret is then
                    // clamped to at most 130.
                    String newStr = editText.toString().substring(0, 130);
                    summaryInput.setText(newStr);
                    editText = summaryInput.getText();
                    //设置新光标所在的位置
                    Selection.setSelection(editText, selEndIndex > editText.length() ? editText.length() : selEndIndex);
                }
            }

        }
    };
}
