package cn.garmevio.photo.view.edittext;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.TextView;

import cn.garmevio.photo.R;

/**
 * A verification-code field with its send button (id verify_edit_send). After a code is sent the
 * button counts down 60 seconds; it is enabled only while the rule field (the phone number) holds
 * text and no countdown runs.
 */
public class VerifyEditLayout extends BaseEditLayout {

    private static final int COUNTDOWN_SECONDS = 60;

    private TextView sendButton;
    private EditText ruleEditText;
    private CountDownTimer timer;
    private boolean counting;

    public VerifyEditLayout(Context context) {
        super(context);
    }

    public VerifyEditLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_verify_edit, this, true);
        editText = (EditText) findViewById(R.id.verify_edit_text);
        sendButton = (TextView) findViewById(R.id.verify_edit_send);
    }

    public void setSendOnclickListen(OnClickListener listener) {
        sendButton.setOnClickListener(listener);
    }

    /**
     * The send button follows this field: enabled while it holds text.
     */
    public void setEnableRuleEt(EditText ruleEditText) {
        this.ruleEditText = ruleEditText;
        ruleEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!counting) {
                    updateSendButton();
                }
            }
        });
        updateSendButton();
    }

    private void updateSendButton() {
        sendButton.setEnabled(ruleEditText == null || !TextUtils.isEmpty(ruleEditText.getText()));
    }

    public boolean isCounting() {
        return counting;
    }

    public void startCountdown() {
        cancelCountdown();
        counting = true;
        sendButton.setEnabled(false);
        timer = new CountDownTimer(COUNTDOWN_SECONDS * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                sendButton.setText((millisUntilFinished + 999) / 1000 + "s");
            }

            @Override
            public void onFinish() {
                onCountdownFinished();
            }
        };
        timer.start();
    }

    public void cancelCountdown() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        counting = false;
    }

    /**
     * Ends the countdown (if any) and makes the button ready to send again.
     */
    public void onCountdownFinished() {
        cancelCountdown();
        sendButton.setText("获取验证码");
        updateSendButton();
    }
}
