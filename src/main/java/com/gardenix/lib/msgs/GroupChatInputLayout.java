/*
 * Builds a chat input bar in code: a row with a visibility toggle, a text field or hold-to-talk
 * button, emoji and record toggles, a send button and a "more" button, with an emoji panel and a
 * more-choices list stacked beneath it. Clicks all go through one onClick dispatcher that reads
 * the shared inputEnabled flag. That flag comes from setSlienceStatus, which combines silence
 * status, user role, the danmu allowance and a ban. Sent text, scroll requests and visibility-type
 * changes go out through OnInputOperatListener. The hold-to-talk gesture reports to
 * OnRecordLayoutListener.
 */
package com.gardenix.lib.msgs;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextUtils;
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

import com.gardenix.lib.ctrls.IconButton;
import com.gardenix.lib.request.bean.GroupListData;
import com.gardenix.lib.utils.Utils;
import com.gardenix.lib.xiake.lib.R;

public class GroupChatInputLayout extends LinearLayout implements View.OnClickListener {

    /**
     * Host callbacks; onVisMsgTypeChange receives the type the user wants to switch to and must
     * return true for the bar to accept the switch.
     */
    public static interface OnInputOperatListener {
        public void onSend(String str);
        public void scrollToBtm();
        public boolean onVisMsgTypeChange(String visType);
    }

    /**
     * Recording callbacks in gesture order: onMoveOutSize(false) then recordSound on press,
     * onMoveOutSize whenever the finger crosses the move-out distance, and cancelRecord or
     * upToStop on release, followed by onMoveOutSize(false).
     */
    public static interface OnRecordLayoutListener{

        public void onMoveOutSize(boolean flag);

        public void cancelRecord();

        public void recordSound();

        public void upToStop();

    }

    public static String VIS_TYPE_ALL = "all";
    public static String VIS_TYPE_ADMIN = "admin";


    private LinearLayout bottomLayout;
    private RelativeLayout inputRootLayout;

    private EditText inputEditText;
    private IconButton visTypeButton;
    private TextView sendButton;
    private ImageView emojiButton;
    private ImageView keyboardButton;
    private GradientDrawable enabledSendBackground;
    private GradientDrawable sendBackground;
    private GradientDrawable disabledSendBackground;

    private GroupChooseMoreList.OnItemChooseListener itemChooseListener;
    private GroupChooseMoreList moreList;
    private ImageView moreButton;
    private ImageView recordModeButton;
    private TextView holdToTalkButton;
    /**
     * isTimeOut is set from outside through setTimeOut and cleared on each new press; isMoveOut
     * tracks whether the finger is past the cancel distance.
     */
    private boolean isTimeOut, isMoveOut;
    /**
     * Y position of the press that started recording; move distances are measured from it.
     */
    private float downY;

    private EmojiLayout emojiLayout;
    /**
     * True after the page last shrank in height; setEmojiVisibility then hides the soft input and
     * delays showing the panel.
     */
    private boolean emojiPendingShow;

    private OnInputOperatListener inputOperatListener;
    private OnRecordLayoutListener recordLayoutListener;
    private PopupWindow pastePopup;
    /**
     * Tag that marks the paste popup view so onClick can recognise it among the views it listens
     * to.
     */
    private String pasteTag = "paste_tag";
    /**
     * Recomputed by setSlienceStatus; when false, onClick ignores every view except visTypeButton,
     * and a press on the hold-to-talk button is refused.
     */
    private boolean inputEnabled = true;
    private String userRole;
    private String silenceStatus;
    private boolean danmuAllowed;
    private boolean isBanned = false;
    /**
     * Current visibility type; starts as VIS_TYPE_ALL, and onClick flips it only after the
     * listener accepts.
     */
    private String visType = VIS_TYPE_ALL;

    /**
     * One prebuilt delete key-down event, reused for every emoji-panel delete.
     */
    private final KeyEvent deleteKeyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
    private EmojiLayout.OnItemChooseListener emojiChooseListener = new EmojiLayout.OnItemChooseListener() {

        // Delete from the emoji panel is passed to the EditText's own key handling as a delete
        // key-down; nothing is sent when the field is empty.
        @Override
        public void onClickDel() {
            final EditText vis_edittext = getCurrentVisEdittext();
            String content = vis_edittext.getText().toString();
            if (content == null || content.length() <= 0) {
                return;
            }
            vis_edittext.onKeyDown(KeyEvent.KEYCODE_DEL, deleteKeyEvent);
        }

        @Override
        public void onItemChoose(EmojiInfo info) {
            final EditText vis_edittext = getCurrentVisEdittext();
            // Inserts the emoji's resName at the selection end and runs the text through
            // SmileyParser. For example, "abc" with the cursor at 1 and resName "[x]" becomes
            // "a[x]bc" with the cursor set to 1 + 3 = 4.
            int index = vis_edittext.getSelectionEnd();
            Editable editable = vis_edittext.getText();
            if (index < editable.length()) {
                StringBuilder stringBuilder = new StringBuilder("");
                stringBuilder.append(editable.subSequence(0, index)).append(info.resName)
                        .append(editable.subSequence(index, editable.length()));
                vis_edittext.setText(new SmileyParser(getContext()).replace4List(stringBuilder));
                vis_edittext.setSelection(index + info.resName.length());
            } else {
                String str = vis_edittext.getText() + info.resName;
                vis_edittext.setText(new SmileyParser(getContext()).replace4List(str));
                vis_edittext.setSelection(vis_edittext.getText().length());
            }
        }
    };

    /**
     * Hides the emoji panel and shows the soft input for the text field.
     */
    private void showInputAndHideEmoji(){
        emojiLayout.setVisibility(View.GONE);
        Utils.showInput(inputEditText);
        setEmojiVisibility(false);

    }

    /**
     * Hides the soft keyboard, then closes the emoji panel, or the more list if the emoji panel is
     * not showing.
     */
    public void changeToSoundInput() {
        hideKeyboard();
        hideInput();
    }

    /**
     * Builds the whole widget tree. Child order of this vertical layout is input row, emoji panel,
     * more list, so both panels open below the row. All sizes are passed through
     * Utils.getRealPixel2.
     */
    private void initViews(Context context) {
        enabledSendBackground = new GradientDrawable();
        enabledSendBackground.setCornerRadius(Utils.getRealPixel2(10));
        enabledSendBackground.setColor(0xfffebf27);

        sendBackground = new GradientDrawable();
        sendBackground.setCornerRadius(Utils.getRealPixel2(10));
        sendBackground.setColor(0xfffeb268);
        disabledSendBackground = new GradientDrawable();
        disabledSendBackground.setCornerRadius(Utils.getRealPixel2(10));
        disabledSendBackground.setColor(Color.LTGRAY);
        LayoutParams contentLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        inputRootLayout = new RelativeLayout(context);
        inputRootLayout.setMinimumHeight(Utils.getRealPixel2(98));
        addView(inputRootLayout, contentLayoutParams);


        RelativeLayout.LayoutParams buttomLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        bottomLayout = new LinearLayout(context);
        bottomLayout.setGravity(Gravity.BOTTOM);
        bottomLayout.setPadding(Utils.getRealPixel2(23), Utils.getRealPixel2(15),
                Utils.getRealPixel2(15), Utils.getRealPixel2(16));
        inputRootLayout.addView(bottomLayout, buttomLayoutParams);

        //可见类型：看讲师/看全部
        LayoutParams visLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        visTypeButton = new IconButton(context);
        visTypeButton.setOrientation(LinearLayout.VERTICAL);
        visTypeButton.setId(Utils.generateViewId());
        visTypeButton.setText("看讲师");
        visTypeButton.setTextSize(9);
        visTypeButton.setTextColor(0xff777777);
        visTypeButton.setOnClickListener(this);
        visTypeButton.setButtonImage(R.drawable.dw_group_msg_admin, R.drawable.dw_group_msg_admin);
        bottomLayout.addView(visTypeButton, visLayoutParams);

        GradientDrawable inputBackground = new GradientDrawable();
        inputBackground.setCornerRadius(Utils.getRealPixel2(10));
        inputBackground.setColor(0xffeeeeee);

        // The input box width is derived from the screen width; the record and more buttons later
        // reduce it further.
        LayoutParams inputLayoutParams = new LayoutParams(Utils.getScreenW() - Utils.getRealPixel2(221),
                LayoutParams.WRAP_CONTENT);
        inputLayoutParams.leftMargin = Utils.getRealPixel2(20);
        LinearLayout inputLayout = new LinearLayout(context);
        inputLayout.setBackgroundDrawable(inputBackground);
        bottomLayout.addView(inputLayout, inputLayoutParams);

        // The text field's starting width, also reduced further below.
        LinearLayout.LayoutParams inputDetLayoutParams = new LinearLayout.LayoutParams(Utils.getScreenW() - Utils.getRealPixel2(313), LayoutParams.WRAP_CONTENT);
        inputEditText = new EditText(context);
        inputEditText.setBackgroundColor(Color.TRANSPARENT);
        inputEditText.setTextSize(14f);
        inputEditText.setMinHeight(Utils.getRealPixel2(68));
        inputEditText.setPadding(Utils.getRealPixel2(12), Utils.getRealPixel2(10),
                Utils.getRealPixel2(5), Utils.getRealPixel2(5));
        inputLayout.addView(inputEditText, inputDetLayoutParams);

        inputEditText.setMaxLines(5);
        inputEditText.setHintTextColor(0xffaaaaaa);
        inputEditText.setHint("提问或发表你的看法");

        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The watcher is attached before sendButton is created later in this method, hence
                // the null check. Text that Utils.isValidString rejects swaps in the grey
                // non-pressable background.
                if (sendButton != null) {
                    boolean enable = Utils.isValidString(s.toString());
                    sendButton.setBackground(enable ?
                            Utils.newSelector(enabledSendBackground, sendBackground)
                            : Utils.newSelector(disabledSendBackground, disabledSendBackground));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        inputEditText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Closes the emoji panel when the field is tapped; returning false lets the
                // EditText still handle the touch for focus and cursor.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    setEmojiVisibility(false);
                }
                return false;
            }
        });

        // Returning true consumes the long press, so only the custom paste popup appears.
        inputEditText.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                showPastePopup(v, 0, 0);
                return true;
            }
        });

        //表情
        LinearLayout.LayoutParams emojiLayoutParams = new LinearLayout.LayoutParams(Utils.getRealPixel2(64), Utils.getRealPixel2(64));
        emojiLayoutParams.leftMargin = Utils.getRealPixel2(16);
        emojiLayoutParams.bottomMargin = Utils.getRealPixel2(4);
        emojiLayoutParams.gravity = Gravity.BOTTOM;
        emojiButton = new ImageView(context);
        emojiButton.setOnClickListener(this);
        emojiButton.setBackgroundDrawable(Utils.newSelector(context, R.drawable.dw_chatpage_emoji_btn_normal, R.drawable.dw_chatpage_emoji_btn_press));
        inputLayout.addView(emojiButton, emojiLayoutParams);

        //键盘
        LinearLayout.LayoutParams soundLayoutParams = new LinearLayout.LayoutParams(Utils.getRealPixel2(64), Utils.getRealPixel2(64));
        soundLayoutParams.leftMargin = Utils.getRealPixel2(16);
        soundLayoutParams.gravity = Gravity.BOTTOM;
        keyboardButton = new ImageView(context);
        keyboardButton.setOnClickListener(this);
        keyboardButton.setVisibility(View.GONE);
        keyboardButton.setBackgroundDrawable(Utils.newSelector(context,
                R.drawable.dw_chatpage_record_change_to_text_btn_normal,
                R.drawable.dw_chatpage_record_change_to_text_btn_press));
        inputLayout.addView(keyboardButton, soundLayoutParams);

        LinearLayout.LayoutParams sendLayoutParams = new LinearLayout.LayoutParams(Utils.getRealPixel2(92), Utils.getRealPixel2(70));
        sendLayoutParams.leftMargin = Utils.getRealPixel2(18);
        sendLayoutParams.rightMargin = Utils.getRealPixel2(16);
        RelativeLayout right_layout = new RelativeLayout(context);
        right_layout.setId(Utils.generateViewId());
        bottomLayout.addView(right_layout, sendLayoutParams);

        //录音
        // The record and more buttons take their room from the input box.
        inputLayoutParams.width -= Utils.getRealPixel2(96);
        // Net widths: the input box is screenW minus 221 + 96 = 317 scaled units, and the text
        // field is screenW minus 313 + 176 = 489. The hold-to-talk button below reuses that
        // reduced field width.
        inputDetLayoutParams.width -= Utils.getRealPixel2(176);
        recordModeButton = new ImageView(context);
        recordModeButton.setOnClickListener(this);
        recordModeButton.setBackgroundDrawable(Utils.newSelector(context, R.drawable.dw_chatpage_text_change_to_record_btn_normal, R.drawable.dw_chatpage_text_change_to_record_btn_press));
        inputLayout.addView(recordModeButton, new LinearLayout.LayoutParams(soundLayoutParams));

        holdToTalkButton = new TextView(context);
        holdToTalkButton.setText("按住 说话");
        holdToTalkButton.setGravity(Gravity.CENTER);
        holdToTalkButton.setTextColor(0xff666666);
        holdToTalkButton.setMinHeight(Utils.getRealPixel2(68));
        holdToTalkButton.setVisibility(View.GONE);
        // Drives the record gesture. With no record listener every event is consumed and nothing
        // is reported.
        holdToTalkButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (recordLayoutListener == null) {
                    return true;
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Returning false on the press while input is disabled means the rest of
                        // this gesture is not delivered here.
                        if (!inputEnabled) {
                            return false;
                        }
                        isTimeOut = false;
                        isMoveOut = false;
                        downY = event.getY();
                        holdToTalkButton.setText("松开 发送");
                        recordLayoutListener.onMoveOutSize(false);
                        recordLayoutListener.recordSound();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Moving more than 60 scaled units up or down from the press point counts
                        // as out; the listener is told only when this state changes.
                        boolean out = Math.abs(event.getY() - downY) > Utils.getRealPixel2(60);
                        if (out != isMoveOut) {
                            isMoveOut = out;
                            recordLayoutListener.onMoveOutSize(out);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        holdToTalkButton.setText("按住 说话");
                        // A release after moving out, or any cancel, aborts the recording. A
                        // normal release stops it only if setTimeOut has not already marked it
                        // timed out; in that case neither callback is sent.
                        if (isMoveOut || event.getAction() == MotionEvent.ACTION_CANCEL) {
                            recordLayoutListener.cancelRecord();
                        } else if (!isTimeOut) {
                            recordLayoutListener.upToStop();
                        }
                        recordLayoutListener.onMoveOutSize(false);
                        break;
                }
                return true;
            }
        });
        // Shares the field's slot and width; onClick shows exactly one of the two.
        inputLayout.addView(holdToTalkButton, new LinearLayout.LayoutParams(inputDetLayoutParams.width, LayoutParams.WRAP_CONTENT));

        //发送按钮
        RelativeLayout.LayoutParams sendTextLayoutParams = new RelativeLayout.LayoutParams(Utils.getRealPixel2(92), Utils.getRealPixel2(70));
        sendTextLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        sendButton = new TextView(context);
        sendButton.setOnClickListener(this);
        sendButton.setText("发送");
        sendButton.setGravity(Gravity.CENTER);
        sendButton.setTextColor(0xffffffff);
        // The send button starts with the enabled background; later text changes or a silence
        // state switch it.
        sendButton.setBackground(Utils.newSelector(enabledSendBackground, sendBackground));
        right_layout.addView(sendButton, sendTextLayoutParams);

        //更多
        moreButton = new ImageView(context);
        moreButton.setOnClickListener(this);
        moreButton.setBackgroundDrawable(Utils.newSelector(context, R.drawable.dw_chatpage_more_btn_normal, R.drawable.dw_chatpage_more_btn_press));
        LinearLayout.LayoutParams moreLayoutParams = new LinearLayout.LayoutParams(Utils.getRealPixel2(64), Utils.getRealPixel2(64));
        moreLayoutParams.bottomMargin = Utils.getRealPixel2(4);
        bottomLayout.addView(moreButton, moreLayoutParams);

        //表情 root layout
        LayoutParams emojiRootLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        // The emoji panel starts hidden and feeds selections to emojiChooseListener.
        emojiLayout = new EmojiLayout(getContext());
        emojiLayout.setVisibility(View.GONE);
        emojiLayout.setOnItemChooseListener(emojiChooseListener);
        addView(emojiLayout, emojiRootLayoutParams);

        // The more list starts hidden; its item listener is attached later by
        // setOnItemChooseListener.
        moreList = new GroupChooseMoreList(context);
        moreList.setVisibility(View.GONE);
        addView(moreList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * The popup's root layout carries pasteTag and this class as click listener, so a tap on it
     * reaches onClick's paste branch.
     */
    private View createPasteView(Context context, String str) {
        RelativeLayout layout = new RelativeLayout(context);
        layout.setMinimumWidth(Utils.getRealPixel2(92));
        layout.setMinimumHeight(Utils.getRealPixel2(80));
        layout.setTag(pasteTag);
        layout.setOnClickListener(this);
        RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        textLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        TextView tv = new TextView(context);
        tv.setText(str);
        tv.setGravity(Gravity.CENTER);
        tv.setSingleLine();
        tv.setTextColor(0xffffffff);
        tv.setTextSize(14f);
        layout.addView(tv, textLayoutParams);

        return layout;
    }

    private void showPastePopup(View parentView, int xoff, int yoff) {
        View popView = createPasteView(getContext(), "粘贴");
        int width = Utils.getRealPixel2(92);
        int height = Utils.getRealPixel2(80);
        // A new popup is built on each long press and kept in pastePopup so the paste click can
        // dismiss it.
        pastePopup = new PopupWindow(popView, width, height);
        pastePopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.dw_popupwindow_bg));
        pastePopup.setFocusable(true);
        pastePopup.setOutsideTouchable(true);
        // The negative y offset, view height plus popup height plus 10, places the popup above the
        // field instead of below it.
        pastePopup.showAsDropDown(parentView, 10, -parentView.getHeight() - pastePopup.getHeight() - 10);
    }

    public EditText getCurrentVisEdittext() {
        return inputEditText;
    }

    /**
     * The bar starts with the guest role; no silence status is stored yet, so setUserRole's call
     * to setSlienceStatus returns early and input stays enabled.
     */
    public GroupChatInputLayout(Context context) {
        super(context);
        setGravity(Gravity.BOTTOM);
        setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bgd = new GradientDrawable();
        bgd.setColor(0xfffafafa);
        bgd.setStroke(1, 0xffe2e2e2);
        this.setBackgroundDrawable(bgd);

        initViews(context);
        setUserRole(GroupListData.GroupData.USER_IDENTIFY_GUEST);

    }

    /**
     * Asks the host to scroll its message list when the emoji panel opens.
     */
    private void scrollToBottom(){
        if(inputOperatListener != null){
            inputOperatListener.scrollToBtm();
        }
    }

    private void hideKeyboard() {
        // Requires the context to be an Activity because of this cast.
        Utils.hideInput((Activity) getContext());
    }

    /**
     * 显示或隐藏表情布局
     *
     * @param visibility true 显示  false 隐藏
     */
    private void setEmojiVisibility(boolean visibility) {
        if (visibility) {
            // After the page has shrunk, the soft input is hidden first and the panel appears 100
            // ms later on this view's handler; otherwise it appears at once. Both paths request a
            // scroll to the bottom.
            if (emojiPendingShow) {
                Utils.hideInput((Activity) getContext());
                postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        emojiLayout.setVisibility(View.VISIBLE);
                        scrollToBottom();
                    }
                }, 100);
            } else {
                emojiLayout.setVisibility(View.VISIBLE);
                scrollToBottom();
            }
        } else {
            emojiLayout.setVisibility(View.GONE);
        }
    }

    public boolean onBack() {
        return hideInput();
    }

    /**
     * Closes at most one panel per call, the emoji panel first. It returns true when something was
     * closed, so onBack can tell the host the back press was used.
     */
    public boolean hideInput(){
        if (emojiLayout.getVisibility() == View.VISIBLE) {
            setEmojiVisibility(false);
            return true;
        }
        if (moreList.getVisibility() == View.VISIBLE) {
            moreList.setVisibility(View.GONE);
            return true;
        }
        return false;
    };

    @Override
    public void onClick(View v) {
        // While input is disabled only the visibility toggle stays active; send, panels, record
        // mode and paste are ignored.
        if (!inputEnabled && v!= visTypeButton)
            return;
        if (v == sendButton) {
            if (inputOperatListener != null) {
                // onSend gets the raw field text, which may be empty. The field is cleared whether
                // or not a listener is set.
                inputOperatListener.onSend(getCurrentVisEdittext().getText().toString());
            }
            getCurrentVisEdittext().setText("");
        } else if (v == keyboardButton) {
            //从表情 切换到键盘
            showInputAndHideEmoji();
        } else if (v == emojiButton) {
            setEmojiVisibility(true);
        } else if (v == moreButton) {
            moreList.setVisibility(moreList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            setEmojiVisibility(false);
        } else if (v == recordModeButton) {
            // Toggles between text and hold-to-talk by swapping which of the two is visible; only
            // the switch to recording hides the keyboard and a panel.
            boolean toRecord = holdToTalkButton.getVisibility() != View.VISIBLE;
            holdToTalkButton.setVisibility(toRecord ? View.VISIBLE : View.GONE);
            inputEditText.setVisibility(toRecord ? View.GONE : View.VISIBLE);
            if (toRecord) {
                changeToSoundInput();
            }
        } else if (v.getTag() != null && v.getTag().equals(pasteTag)) {
            // Paste appends clipboard text at the end of the field, not at the cursor; a null clip
            // appends nothing. The result is parsed for smileys and the cursor moved to the end.
            EditText edittext = getCurrentVisEdittext();
            if (edittext != null && pastePopup != null) {
                pastePopup.dismiss();
                ClipboardManager clip = (ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                CharSequence clipText = clip.getText();
                StringBuffer stringBuffer = new StringBuffer();
                stringBuffer.append(edittext.getText()).append(clipText != null ? clipText : "");
                edittext.setText(new SmileyParser(getContext()).replace4List(stringBuffer));
                edittext.setSelection(edittext.getText().length());
            }
        } else if (v == visTypeButton) {
            if (inputOperatListener != null) {
                // The listener is offered the opposite type and the state changes only on true;
                // without a listener the button does nothing.
                if (inputOperatListener.onVisMsgTypeChange(VIS_TYPE_ALL.equals(visType) ? VIS_TYPE_ADMIN : VIS_TYPE_ALL)) {
                    if (VIS_TYPE_ALL.equals(visType)) {
                        visType = VIS_TYPE_ADMIN;
                    } else {
                        visType = VIS_TYPE_ALL;
                    }
                    setcurrentMsgVisType(visType);
                }
            }
        }
    }

    public void onPageSizeChanged(int w, int h, int oldw, int oldh) {
        // A smaller new height hides the emoji panel. The flag records the shrink; for example
        // oldh 1920 and h 1200 sets it, and growing back clears it.
        if (oldh > h) {
            setEmojiVisibility(false);
            emojiLayout.setVisibility(View.GONE);
        }
        emojiPendingShow = oldh > h;
    }

    public void setOnInputOperatListener(OnInputOperatListener l) {
        this.inputOperatListener = l;
    }

    public void setOnRecordListener(OnRecordLayoutListener l) {
        this.recordLayoutListener = l;
    }

    /**
     * Stored and forwarded to the more list, which reports the item choices.
     */
    public void setOnItemChooseListener(GroupChooseMoreList.OnItemChooseListener listener) {
        this.itemChooseListener = listener;
        moreList.setOnItemChooseListener(listener);
    }


    public void showGuide() {

    }


    public void setSlienceStatus(String silenceStatus, boolean danmuAllowed,boolean isBanned) {
        // Nothing is stored or changed until both a silence status and a user role exist.
        if (TextUtils.isEmpty(silenceStatus) || TextUtils.isEmpty(this.userRole)) {
            return;
        }
        this.silenceStatus = silenceStatus;
        this.danmuAllowed = danmuAllowed;
        this.isBanned = isBanned;

        // Off enables input. On enables it only for admins, managers, or when danmu is allowed.
        // All-on disables it. Any other status leaves inputEnabled as it was. A ban then overrides
        // all of these.
        if (GroupListData.GroupData.SILENCE_STATUS_OFF.equals(silenceStatus)) {
            inputEnabled = true;
        } else if (GroupListData.GroupData.SILENCE_STATUS_ON.equals(silenceStatus)) {
            if (GroupListData.GroupData.USER_IDENTIFY_ADMIN.equals(userRole) || GroupListData.GroupData.USER_IDENTIFY_MANAGER.equals(userRole)) {
                // 管理者可以发言
                inputEnabled = true;
            } else {
                if (danmuAllowed) {
                    inputEnabled = true;
                } else {
                    inputEnabled = false;
                }
            }
        } else if (GroupListData.GroupData.SILENCE_STATUS_ALL_ON.equals(silenceStatus)) {
            inputEnabled = false;
        }
        // 禁言
        if(isBanned){
            inputEnabled = false;
        }


        // Each call clears the field. Disabled input gets a hint chosen by ban first, then all-on,
        // then the general silence text, plus the grey send background and closed panels.
        inputEditText.setEnabled(inputEnabled);
        if (!inputEnabled) {

            String hintString;
            if(isBanned){
                hintString = "你已被禁止发言";
            }else if(GroupListData.GroupData.SILENCE_STATUS_ALL_ON.equals(silenceStatus)){
                hintString = "直播互动已结束,禁止发言";
            }else{
                hintString = "已开启禁言,听众不可发言";
            }
            inputEditText.setText("");
            inputEditText.setHint(hintString);
            sendButton.setBackground(Utils.newSelector(disabledSendBackground, disabledSendBackground));
            setEmojiVisibility(false);
            hideInput();
        } else {
            inputEditText.setText("");
            // Under plain silence with danmu allowed, the hint tells the user danmu can still be
            // sent.
            if (TextUtils.equals(GroupListData.GroupData.SILENCE_STATUS_ON,silenceStatus) && danmuAllowed) {
                inputEditText.setHint("禁言中,您可发弹幕");
            } else {
                inputEditText.setHint("提问或发表你的看法");
            }
        }
    }

    /**
     * Empty roles are ignored. A new role is passed to the more list, and the stored silence state
     * is applied again so inputEnabled reflects the role.
     */
    public void setUserRole(String role) {
        if (!TextUtils.isEmpty(role)) {
            this.userRole = role;
            moreList.setUserRole(role);
            setSlienceStatus(silenceStatus, danmuAllowed,isBanned);
        }
    }

    /**
     * Marks the current recording as timed out, so the following release calls neither upToStop
     * nor cancelRecord.
     */
    public void setTimeOut(boolean timeOut) {
        isTimeOut = timeOut;
    }

    public void setLiveStatus(String string) {
    }

    /**
     * Only resets the hold-to-talk label; the recording callbacks are not called here.
     */
    public void cancelRecord() {
        holdToTalkButton.setText("按住 说话");
    }

    public void setcurrentMsgVisType(String visType) {
        this.visType = visType;
        int imgn = R.drawable.dw_group_msg_admin;
        // The button shows the other mode. The "all" type gets the admin icon and label, and any
        // other value gets the all icon and label.
        if (!VIS_TYPE_ALL.equals(this.visType)) {
            imgn = R.drawable.dw_group_msg_all;
        }
        visTypeButton.setText(VIS_TYPE_ALL.equals(this.visType) ? "看讲师" : "看全部");
        visTypeButton.setButtonImage(imgn, imgn);
    }


}
