/*
 * Replaces the base layout with a password layout whose check box switches the field between
 * masked and visible input. No clear button or text watcher is set up here, so the base class's
 * clear-button logic does nothing.
 */
package cn.garmevio.photo.view.edittext;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import cn.garmevio.photo.R;

/**
 * A password field; the check box shows the password in plain text.
 */
public class PassEditLayout extends BaseEditLayout {

    public PassEditLayout(Context context) {
        super(context);
    }

    public PassEditLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_pass_edit, this, true);
        editText = (EditText) findViewById(R.id.pass_edit_text);
        CheckBox show = (CheckBox) findViewById(R.id.pass_edit_show);
        show.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The variation has to be combined with TYPE_CLASS_TEXT to make a text input type.
                // Checked shows the characters and unchecked masks them.
                editText.setInputType(InputType.TYPE_CLASS_TEXT
                        | (isChecked ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD));
                // After the type change, the cursor is put back at the end of the text.
                editText.setSelection(editText.length());
            }
        });
    }
}
