/*
 * A text field with a clear button. init inflates the layout, wires the button to empty the field
 * and adds a watcher so that each text change shows or hides the button. Subclasses override init
 * to inflate their own layout. The constructor calls init before any subclass field initialisers
 * run, and an override must set editText itself because the base methods all use it. Setters
 * return this for chaining.
 */
package cn.garmevio.photo.view.edittext;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.garmevio.photo.R;

/**
 * An input field with a clear button that shows while the field holds text.
 */
public class BaseEditLayout extends LinearLayout {

    protected EditText editText;
    private View clearButton;
    /**
     * Lets callers hide the button even while the field holds text; by default it is shown.
     */
    private boolean clearButtonEnabled = true;

    public BaseEditLayout(Context context) {
        this(context, null);
    }

    public BaseEditLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    protected void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_base_edit, this, true);
        editText = (EditText) findViewById(R.id.base_edit_text);
        clearButton = findViewById(R.id.base_edit_clear);
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires the watcher, which hides the button again.
                editText.setText("");
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so the button appears with the first character and
                // disappears when the last one is deleted.
                updateClearButton();
            }
        });
    }

    private void updateClearButton() {
        if (clearButton != null) {
            // clearButton stays null when a subclass's init replaced this one, and then nothing
            // happens.
            clearButton.setVisibility(clearButtonEnabled && !TextUtils.isEmpty(editText.getText()) ? VISIBLE : GONE);
        }
    }

    public Editable getText() {
        return editText.getText();
    }

    public EditText getEditText() {
        return editText;
    }

    public void addTextWatcher(TextWatcher watcher) {
        editText.addTextChangedListener(watcher);
    }

    public BaseEditLayout setHint(String hint) {
        editText.setHint(hint);
        return this;
    }

    public BaseEditLayout setLines(int lines) {
        editText.setLines(lines);
        return this;
    }

    public BaseEditLayout setMaxLength(int maxLength) {
        // Replaces all existing input filters with a single length filter, so any filters set
        // earlier are dropped.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        return this;
    }

    public BaseEditLayout setClearButtonEnabled(boolean enabled) {
        clearButtonEnabled = enabled;
        updateClearButton();
        return this;
    }
}
