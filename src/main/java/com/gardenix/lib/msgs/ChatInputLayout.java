/*
 * Chat input bar with two alternating rows, a text row (mode button, text box with emoji and
 * keyboard buttons, send or more button) and a hold-to-talk row, stacked above an emoji panel and
 * a "more" list. Every click goes through onClick. setEmojiVisibility and setChooseMoreVisibility
 * keep the two panels mutually exclusive and delay showing one while the soft keyboard is up.
 * Whether the keyboard is up is known only from onPageSizeChanged, which the host page must call.
 * Press, move and release on the talk button are forwarded to an OnRecordLayoutListener, and sent
 * text goes to an OnSendListener.
 */
package com.gardenix.lib.msgs;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardenix.lib.utils.Utils;
import com.gardenix.lib.xiake.lib.R;

public class ChatInputLayout extends LinearLayout implements View.OnClickListener {
    private ImageView recordModeBtn, emojiBtn, keyboardBtn, moreBtn, textModeBtn, recordMoreBtn;
    private EditText inputText;
    private TextView sendBtn, holdToTalkBtn;
    private LinearLayout textBar;
    private RelativeLayout recordBar;
    private EmojiLayout emojiLayout;
    private ChooseMoreList chooseMoreList;
    private ChooseMoreList.OnItemChooseListener onItemChooseListener;
    private OnSendListener onSendListener;
    private OnRecordLayoutListener onRecordListener;
    // tag that marks the paste popup's view in onClick
    private String pasteTag = "pasteTag";
    /**
     * A new popup is built on every long press; the field keeps the latest one so the paste click
     * can dismiss it.
     */
    private PopupWindow pastePopup;
    /**
     * isInputShowing is written only by onPageSizeChanged. isMoveOut tracks whether the current
     * press has slid past the threshold. isTimeOut is written by setTimeOut and reset on each
     * press.
     */
    private boolean isInputShowing, isMoveOut, isTimeOut, spareFlag;
    /**
     * Y of the ACTION_DOWN in the button's own coordinates, the baseline for the move-out
     * distance.
     */
    float downY;
    /**
     * Drives a recording gesture: a press starts it, a move past the threshold marks it for
     * cancelling, and a release either cancels, stops or does nothing depending on isMoveOut and
     * isTimeOut.
     */
    private View.OnTouchListener recordTouchListener = new View.OnTouchListener() {
        int moveThreshold = Utils.getRealPixel2(60);
        // One drawable is shared by every event and only recoloured, so the button keeps rounded
        // corners in both states.
        GradientDrawable background = new GradientDrawable();

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            background.setCornerRadius(Utils.getRealPixel2(10));
            switch (event.getAction()) {
                // A new press resets isMoveOut and isTimeOut, so a cancel or time-out from the
                // previous gesture does not carry over, then asks the listener to start recording.
                case MotionEvent.ACTION_DOWN:
                    isMoveOut = false;
                    if (onRecordListener != null)
                        onRecordListener.onMoveOutSize(false);
                    ChatInputLayout.this.isTimeOut = false;
                    downY = event.getY();
                    background.setColor(0xFFe2e2e2);
                    holdToTalkBtn.setBackgroundDrawable(background);
                    holdToTalkBtn.setText("松开 发送");
                    if (onRecordListener != null)
                        onRecordListener.recordSound();
                    break;
                case MotionEvent.ACTION_UP:
                    background.setColor(0xFFeeeeee);
                    holdToTalkBtn.setBackgroundDrawable(background);
                    holdToTalkBtn.setText("按住 说话");

                    // Release outcomes: moved out calls cancelRecord, still inside and not timed
                    // out calls upToStop, timed out calls neither; every case then reports
                    // onMoveOutSize(false).
                    if (isMoveOut) {
                        if (onRecordListener != null)
                            onRecordListener.cancelRecord();
                    } else if (!isTimeOut) {
                        if (onRecordListener != null)
                            onRecordListener.upToStop();
                    }
                    if (onRecordListener != null)
                        onRecordListener.onMoveOutSize(false);
                    break;
                // The gesture was taken away from the view, so recording is always cancelled
                // whatever isMoveOut says.
                case MotionEvent.ACTION_CANCEL:
                    background.setColor(0xFFeeeeee);
                    holdToTalkBtn.setBackgroundDrawable(background);
                    holdToTalkBtn.setText("按住 说话");
                    if (onRecordListener != null) {
                        onRecordListener.cancelRecord();
                        onRecordListener.onMoveOutSize(false);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // moving far enough away from the press point cancels the recording on release
                    if (Math.abs(event.getY() - downY) > moveThreshold) {
                        // Only vertical distance counts. With downY 100 and a threshold of 60, a
                        // move to y 161 or y 39 marks the press as moved out.
                        isMoveOut = true;
                        background.setColor(0xFFeeeeee);
                        holdToTalkBtn.setBackgroundDrawable(background);
                        holdToTalkBtn.setText("按住 说话");
                        if (onRecordListener != null)
                            onRecordListener.onMoveOutSize(true);
                    } else {
                        // Each move re-evaluates the distance, so sliding back within the
                        // threshold clears isMoveOut and a release there stops normally.
                        isMoveOut = false;
                        if (onRecordListener != null)
                            onRecordListener.onMoveOutSize(false);
                    }
                    break;
            }
            // Consuming every event, including ACTION_DOWN, is what keeps MOVE and UP arriving at
            // this listener.
            return true;
        }
    };

    /**
     * Children are stacked vertically: the input row, then the emoji panel, then the more list,
     * all added by initView.
     */
    public ChatInputLayout(Context context) {
        super(context);
        setGravity(Gravity.BOTTOM);
        setOrientation(VERTICAL);

        GradientDrawable background = new GradientDrawable();
        background.setColor(0xFFFAFAFA);
        background.setStroke(1, 0xffe2e2e2);
        setBackgroundDrawable(background);

        initView(context);
    }

    /**
     * The paste item carries pasteTag and routes its click to onClick, which recognises it by that
     * tag because the view is not held in a field.
     */
    private View createPasteView(Context context, String name) {
        RelativeLayout layout = new RelativeLayout(context);
        layout.setMinimumWidth(Utils.getRealPixel2(92));
        layout.setMinimumHeight(Utils.getRealPixel2(80));
        layout.setTag(pasteTag);
        layout.setOnClickListener(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        TextView tView = new TextView(context);
        tView.setText(name);
        tView.setGravity(Gravity.CENTER);
        tView.setSingleLine();
        tView.setTextColor(0xffffffff);
        tView.setTextSize(14);
        layout.addView(tView, layoutParams);
        return layout;
    }

    /**
     * Brings the soft keyboard up for the text box and closes both panels, restoring the emoji
     * button in place of the keyboard button.
     */
    private void switchToKeyboard() {
        emojiLayout.setVisibility(View.GONE);
        emojiBtn.setVisibility(View.VISIBLE);
        keyboardBtn.setVisibility(View.GONE);
        Utils.showInput(inputText);
        setChooseMoreVisibility(false);
        setEmojiVisibility(false);
    }

    /**
     * Both rows are children of layout1 and share its space; the record row starts hidden, so only
     * one row is visible at a time.
     */
    private void initView(Context context) {
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(Utils.getRealPixel2(10));
        background.setColor(0xfffebf27);

        GradientDrawable pressedBackground = new GradientDrawable();
        pressedBackground.setCornerRadius(Utils.getRealPixel2(10));
        pressedBackground.setColor(0xfffeb268);

        GradientDrawable background1 = new GradientDrawable();
        background1.setCornerRadius(Utils.getRealPixel2(10));
        background1.setColor(0xffcccccc);


        LinearLayout.LayoutParams xlayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        RelativeLayout layout1 = new RelativeLayout(context);
        // The minimum height matches the 98-unit record row, so the bar keeps its height when
        // switching modes.
        layout1.setMinimumHeight(Utils.getRealPixel2(98));
        addView(layout1, xlayoutParams);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        textBar = new LinearLayout(context);
        textBar.setGravity(Gravity.BOTTOM);
        textBar.setPadding(Utils.getRealPixel2(18), Utils.getRealPixel2(14), Utils.getRealPixel2(18), Utils.getRealPixel2(14));
        layout1.addView(textBar, layoutParams);

        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(Utils.getRealPixel2(64), Utils.getRealPixel2(64));
        layoutParams1.bottomMargin = Utils.getRealPixel2(3);
        recordModeBtn = new ImageView(context);
        recordModeBtn.setId(Utils.generateViewId());
        recordModeBtn.setOnClickListener(this);
        recordModeBtn.setBackgroundDrawable(Utils.newSelector(context, R.drawable.dw_chatpage_text_change_to_record_btn_normal, R.drawable.dw_chatpage_text_change_to_record_btn_press));
        textBar.addView(recordModeBtn, layoutParams1);

        GradientDrawable background2 = new GradientDrawable();
        background2.setCornerRadius(Utils.getRealPixel2(10));
        background2.setColor(0xffeeeeee);

        // The text box container takes the screen width minus 226 scaled units, leaving room for
        // the fixed-width buttons beside it.
        layoutParams1 = new LinearLayout.LayoutParams(Utils.getScreenW() - Utils.getRealPixel2(226), LayoutParams.WRAP_CONTENT);
        layoutParams1.leftMargin = Utils.getRealPixel2(16);
        LinearLayout layout = new LinearLayout(context);
        layout.setBackgroundDrawable(background2);
        textBar.addView(layout, layoutParams1);

        // The EditText is 87 scaled units narrower than its container, which leaves room for the
        // 64-unit emoji or keyboard button and its 16-unit margin.
        layoutParams1 = new LinearLayout.LayoutParams(Utils.getScreenW() - Utils.getRealPixel2(313), LayoutParams.WRAP_CONTENT);
        inputText = new EditText(context);
        inputText.setBackgroundColor(0x00000000);
        inputText.setTextSize(14);
        inputText.setMinHeight(Utils.getRealPixel2(70));
        inputText.setPadding(Utils.getRealPixel2(10), Utils.getRealPixel2(10), Utils.getRealPixel2(5), Utils.getRealPixel2(5));
        layout.addView(inputText, layoutParams1);
        inputText.setMaxLines(5);
        inputText.addTextChangedListener(inputWatcher);
        // A finger lifting on the text box closes both panels; returning false lets the EditText
        // still handle the touch for the cursor and keyboard.
        inputText.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    setEmojiVisibility(false);
                    setChooseMoreVisibility(false);
                }
                return false;
            }
        });
        // Returning true stops the EditText's default long-press handling, so the custom paste
        // popup is the only response.
        inputText.setOnLongClickListener(new OnLongClickListener() {
            public boolean onLongClick(View v) {
                ChatInputLayout.this.showPastePopup(v, 0, 0);
                return true;
            }
        });

        layoutParams1 = new LinearLayout.LayoutParams(Utils.getRealPixel2(64), Utils.getRealPixel2(64));
        layoutParams1.leftMargin = Utils.getRealPixel2(16);
        layoutParams1.bottomMargin = Utils.getRealPixel2(4);
        layoutParams1.gravity = Gravity.BOTTOM;
        emojiBtn = new ImageView(context);
        emojiBtn.setOnClickListener(this);
        emojiBtn.setBackgroundDrawable(Utils.newSelector(context, R.drawable.dw_chatpage_emoji_btn_normal, R.drawable.dw_chatpage_emoji_btn_press));
        layout.addView(emojiBtn, layoutParams1);

        layoutParams1 = new LinearLayout.LayoutParams(Utils.getRealPixel2(64), Utils.getRealPixel2(64));
        layoutParams1.leftMargin = Utils.getRealPixel2(16);
        layoutParams1.gravity = Gravity.BOTTOM;
        keyboardBtn = new ImageView(context);
        keyboardBtn.setOnClickListener(this);
        // The emoji and keyboard buttons swap places; this one starts hidden because no panel is
        // open.
        keyboardBtn.setVisibility(View.GONE);
        keyboardBtn.setBackgroundDrawable(Utils.newSelector(context, R.drawable.dw_chatpage_record_change_to_text_btn_normal, R.drawable.dw_chatpage_record_change_to_text_btn_press));
        layout.addView(keyboardBtn, layoutParams1);

        layoutParams1 = new LinearLayout.LayoutParams(Utils.getRealPixel2(94), Utils.getRealPixel2(70));
        layoutParams1.leftMargin = Utils.getRealPixel2(17);
        layoutParams1.rightMargin = Utils.getRealPixel2(16);
        RelativeLayout layout2 = new RelativeLayout(context);
        layout2.setId(Utils.generateViewId());
        // layout2 holds the send and more buttons centred on the same spot; inputWatcher shows
        // exactly one of them.
        textBar.addView(layout2, layoutParams1);

        layoutParams = new RelativeLayout.LayoutParams(Utils.getRealPixel2(92), Utils.getRealPixel2(70));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        sendBtn = new TextView(context);
        sendBtn.setOnClickListener(this);
        sendBtn.setText("发送");
        // Hidden at first because the text box starts empty; inputWatcher reveals it once the text
        // is valid.
        sendBtn.setVisibility(View.GONE);
        sendBtn.setGravity(Gravity.CENTER);
        sendBtn.setTextColor(0xffffffff);
        sendBtn.setBackground(Utils.newSelector(background, pressedBackground));
        layout2.addView(sendBtn, layoutParams);

        layoutParams = new RelativeLayout.LayoutParams(Utils.getRealPixel2(64), Utils.getRealPixel2(64));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        moreBtn = new ImageView(context);
        moreBtn.setOnClickListener(this);
        moreBtn.setBackgroundDrawable(Utils.newSelector(context, R.drawable.dw_chatpage_more_btn_normal, R.drawable.dw_chatpage_more_btn_press));
        layout2.addView(moreBtn, layoutParams);

        // The record row has the same 98-unit height as layout1's minimum and starts hidden.
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(98));
        recordBar = new RelativeLayout(context);
        recordBar.setPadding(Utils.getRealPixel2(18), 0, 0, 0);
        layout1.addView(recordBar, layoutParams);
        recordBar.setVisibility(View.GONE);

        layoutParams = new RelativeLayout.LayoutParams(Utils.getRealPixel2(64), Utils.getRealPixel2(64));
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        textModeBtn = new ImageView(context);
        textModeBtn.setId(Utils.generateViewId());
        textModeBtn.setOnClickListener(this);
        textModeBtn.setBackgroundDrawable(Utils.newSelector(context, R.drawable.dw_chatpage_record_change_to_text_btn_normal, R.drawable.dw_chatpage_record_change_to_text_btn_press));
        recordBar.addView(textModeBtn, layoutParams);

        layoutParams = new RelativeLayout.LayoutParams(Utils.getRealPixel2(128), LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        RelativeLayout layout3 = new RelativeLayout(context);
        layout3.setId(Utils.generateViewId());
        recordBar.addView(layout3, layoutParams);

        layoutParams = new RelativeLayout.LayoutParams(Utils.getRealPixel2(64), Utils.getRealPixel2(64));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        recordMoreBtn = new ImageView(context);
        recordMoreBtn.setId(Utils.generateViewId());
        recordMoreBtn.setOnClickListener(this);
        recordMoreBtn.setBackgroundDrawable(Utils.newSelector(context, R.drawable.dw_chatpage_more_btn_normal, R.drawable.dw_chatpage_more_btn_press));
        layout3.addView(recordMoreBtn, layoutParams);

        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(70));
        layoutParams.leftMargin = Utils.getRealPixel2(16);
        // LEFT_OF and RIGHT_OF need the ids assigned to layout3 and textModeBtn above, which is
        // why those views call setId.
        layoutParams.addRule(RelativeLayout.LEFT_OF, layout3.getId());
        layoutParams.addRule(RelativeLayout.RIGHT_OF, textModeBtn.getId());
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        holdToTalkBtn = new TextView(context);
        holdToTalkBtn.setGravity(Gravity.CENTER);
        // background2 is also the text box container's drawable; the touch listener replaces it
        // with its own drawable on the first touch.
        holdToTalkBtn.setBackgroundDrawable(background2);
        holdToTalkBtn.setText("按住 说话");
        holdToTalkBtn.setOnTouchListener(recordTouchListener);
        holdToTalkBtn.setTextColor(0xff666666);
        recordBar.addView(holdToTalkBtn, layoutParams);

        xlayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        emojiLayout = new EmojiLayout(getContext());
        emojiLayout.setVisibility(View.GONE);
        emojiLayout.setOnItemChooseListener(emojiChooseListener);
        addView(emojiLayout, xlayoutParams);

        xlayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        chooseMoreList = new ChooseMoreList(getContext());
        chooseMoreList.setVisibility(View.GONE);
        addView(chooseMoreList, xlayoutParams);
        chooseMoreList.setOnItemChooseListener(new ChooseMoreList.OnItemChooseListener() {
            public void onItemChoose(int index) {
                // The list closes before the index is forwarded, so the host's handler runs with
                // the panel already hidden.
                setChooseMoreVisibility(false);
                if (onItemChooseListener != null) {
                    onItemChooseListener.onItemChoose(index);
                }
            }
        });
    }

    /**
     * Builds a fresh paste popup and places it above the anchor. The y offset climbs from the
     * anchor's bottom by its height, the popup's height and 10 pixels. With an anchor of 70 and a
     * popup of 80 the offset is -160, leaving the popup's bottom 10 pixels above the anchor's top.
     */
    private void showPastePopup(View anchor, int x_off, int y_off) {
        pastePopup = new PopupWindow(createPasteView(getContext(), "粘贴"), Utils.getRealPixel2(92), Utils.getRealPixel2(80));
        pastePopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.dw_popupwindow_bg));
        // Focusable and outside-touchable with a background set, so a tap elsewhere dismisses the
        // popup.
        pastePopup.setFocusable(true);
        pastePopup.setOutsideTouchable(true);
        pastePopup.showAsDropDown(anchor, 10, -anchor.getHeight() - pastePopup.getHeight() - 10);
    }

    private void hideKeyboard() {
        Utils.hideInput((Activity) getContext());
    }

    /**
     * Opening first closes the emoji panel. If the keyboard is up it is hidden and the list
     * appears 100 ms later, giving the keyboard time to go. Closing only hides the list. The two
     * helpers call each other only with false, so they cannot recurse.
     */
    private void setChooseMoreVisibility(boolean visibility) {
        if (visibility) {
            setEmojiVisibility(false);
            if (isInputShowing) {
                Utils.hideInput((Activity) getContext());
                postDelayed(new Runnable() {
                    public void run() {
                        chooseMoreList.setVisibility(View.VISIBLE);
                    }
                }, 100);
            } else {
                chooseMoreList.setVisibility(View.VISIBLE);
            }
        } else {
            chooseMoreList.setVisibility(View.GONE);
        }
    }

    /**
     * Same pattern as the more list: opening closes the more list, waits 100 ms if the keyboard is
     * up, then shows the panel and swaps the emoji button for the keyboard button. Closing swaps
     * them back.
     */
    private void setEmojiVisibility(boolean visibility) {
        if (visibility) {
            setChooseMoreVisibility(false);
            if (isInputShowing) {
                Utils.hideInput((Activity) getContext());
                postDelayed(new Runnable() {
                    public void run() {
                        emojiLayout.setVisibility(View.VISIBLE);
                        emojiBtn.setVisibility(View.GONE);
                        keyboardBtn.setVisibility(View.VISIBLE);
                    }
                }, 100);
            } else {
                emojiLayout.setVisibility(View.VISIBLE);
                emojiBtn.setVisibility(View.GONE);
                keyboardBtn.setVisibility(View.VISIBLE);
            }
        } else {
            emojiLayout.setVisibility(View.GONE);
            emojiBtn.setVisibility(View.VISIBLE);
            keyboardBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Public reset used from outside the gesture: restores the idle look and label and tells the
     * listener to cancel. isMoveOut is left as is and is reset by the next press.
     */
    public void cancelRecord() {
        GradientDrawable background1 = new GradientDrawable();
        background1.setCornerRadius(Utils.getRealPixel2(10));
        background1.setColor(0xffeeeeee);
        holdToTalkBtn.setBackgroundDrawable(background1);
        holdToTalkBtn.setText("按住 说话");
        if (onRecordListener != null) {
            onRecordListener.cancelRecord();
        }
    }

    /**
     * Closes whichever panels are open and returns true if at least one was; the soft keyboard is
     * not touched.
     */
    public boolean hideInput() {
        boolean res = false;
        if (emojiLayout.getVisibility() == View.VISIBLE) {
            setEmojiVisibility(false);
            res = true;
        }

        if (chooseMoreList.getVisibility() == View.VISIBLE) {
            setChooseMoreVisibility(false);
            res = true;
        }

        return res;
    }

    /**
     * Lets the host consume a back press only when it closed a panel.
     */
    public boolean onBack() {
        return hideInput();
    }

    public void onClick(View v) {
        if (v == textModeBtn) {
            recordBar.setVisibility(View.GONE);
            textBar.setVisibility(View.VISIBLE);
            setEmojiVisibility(false);
            setChooseMoreVisibility(false);
            Utils.showInput(inputText);
        } else if (v == recordModeBtn) {
            // Switching to voice hides the keyboard, swaps the rows and closes any open panel.
            hideKeyboard();
            recordBar.setVisibility(View.VISIBLE);
            textBar.setVisibility(View.GONE);
            hideInput();
        } else if (v == sendBtn) {
            if (onSendListener != null) {
                onSendListener.onSend(inputText.getText().toString());
            }
            // Clearing the text fires inputWatcher, which hides the send button and brings back
            // the more button.
            inputText.setText("");
        } else if (v == keyboardBtn) {
            switchToKeyboard();
        } else if (v == emojiBtn) {
            setEmojiVisibility(true);
        } else if (v.getTag() != null && v.getTag().equals(pasteTag)) {
            if (inputText != null && pastePopup != null) {
                pastePopup.dismiss();
                ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                CharSequence clipText = clipboardManager.getText();
                // A null clipboard adds nothing; the whole text is run through SmileyParser again
                // and the cursor moves to the end.
                StringBuffer str = new StringBuffer().append(inputText.getText()).append(clipText != null ? clipText : "");
                inputText.setText(new SmileyParser(getContext()).replace4List(str));
                inputText.setSelection(inputText.getText().length());
            }
        } else if (v == recordMoreBtn || v == moreBtn) {
            // The more buttons on both rows toggle the same list.
            setChooseMoreVisibility(chooseMoreList.getVisibility() != View.VISIBLE);
        }
    }

    /**
     * The host must call this on every page size change. isInputShowing becomes true only when the
     * latest change made the page shorter: a drop from 1920 to 1100 gives true, and a rise back or
     * an equal height gives false.
     */
    public void onPageSizeChanged(int w, int h, int oldw, int oldh) {
        // the page getting shorter means the soft keyboard has come up
        if (oldh > h) {
            setEmojiVisibility(false);
            setChooseMoreVisibility(false);
            emojiLayout.setVisibility(View.GONE);
            emojiBtn.setVisibility(View.VISIBLE);
            keyboardBtn.setVisibility(View.GONE);
        }
        this.isInputShowing = oldh > h ? true : false;
    }

    public void setOnItemChooseListener(ChooseMoreList.OnItemChooseListener l) {
        this.onItemChooseListener = l;
    }

    public void setOnRecordListener(OnRecordLayoutListener l) {
        onRecordListener = l;
    }

    public void setOnSendListener(OnSendListener l) {
        onSendListener = l;
    }

    /**
     * A true value at release makes ACTION_UP skip upToStop. ACTION_DOWN resets it to false, so it
     * only takes effect when set during a press.
     */
    public void setTimeOut(boolean timeOut) {
        isTimeOut = timeOut;
    }

    /**
     * Forwarded to the more list; this layout keeps no state of its own for it.
     */
    public void showConsult(boolean visibility) {
        chooseMoreList.showConsult(visibility);
    }

    public void showResource(boolean visibility) {
        chooseMoreList.showResource(visibility);
    }

    public interface OnSendListener {
        void onSend(String msg);
    }

    /**
     * Call order for one press: recordSound on down, onMoveOutSize on each move, then on release
     * cancelRecord or upToStop (or neither when timed out), followed by onMoveOutSize(false).
     */
    public interface OnRecordLayoutListener {
        void onMoveOutSize(boolean isOutSize);

        void recordSound();

        void cancelRecord();

        void upToStop();
    }

    /**
     * Inserts the chosen emoji's resName at the cursor and reparses the whole text with
     * SmileyParser; the delete key on the panel is forwarded to the EditText.
     */
    private EmojiLayout.OnItemChooseListener emojiChooseListener = new EmojiLayout.OnItemChooseListener() {
        @Override
        public void onItemChoose(EmojiInfo info) {
            int pos = inputText.getSelectionEnd();
            Editable msg = inputText.getText();
            // Cursor inside the text: with the text length 4, the cursor at 2 and a name of length
            // 5, the name is spliced in and the cursor is placed at 7. At the end, the name is
            // appended and the cursor goes to the new end.
            if (pos < msg.length()) {
                StringBuilder sb = new StringBuilder();
                sb.append(msg.subSequence(0, pos)).append(info.resName).append(msg.subSequence(pos, msg.length()));
                inputText.setText(new SmileyParser(getContext()).replace4List(sb.toString()));
                inputText.setSelection(pos + info.resName.length());
            } else {
                inputText.setText(new SmileyParser(getContext()).replace4List(inputText.getText() + info.resName));
                inputText.setSelection(inputText.getText().length());
            }
        }

        @Override
        public void onClickDel() {
            String str = inputText.getText().toString();
            // An empty text box ignores the panel's delete key; otherwise the EditText's own
            // delete-key handling removes text.
            if (str != null && str.length() > 0) {
                inputText.onKeyDown(KeyEvent.KEYCODE_DEL, delKeyEvent);
            }
        }
    };

    /**
     * One key event is reused for every emoji-panel delete; it is read only at click time, so its
     * place after the listener in the field order does not matter.
     */
    private final KeyEvent delKeyEvent = new KeyEvent(KeyEvent.ACTION_DOWN,
            KeyEvent.KEYCODE_DEL);

    private TextWatcher inputWatcher = new TextWatcher() {

        // Runs on every edit. Utils.isValidString decides whether the send button or the more
        // button is shown in their shared spot.
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            boolean isValidStr = Utils.isValidString(s.toString());
            sendBtn.setVisibility(isValidStr ? View.VISIBLE : View.GONE);
            moreBtn.setVisibility(isValidStr ? View.GONE : View.VISIBLE);
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void afterTextChanged(Editable s) {

        }
    };
}
