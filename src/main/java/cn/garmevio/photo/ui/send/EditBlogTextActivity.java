/*
 * Edits one text field of a blog post (tag, title or intro) and returns the text to the caller.
 * readIntent takes the field kind from "edit_title_tag" and the current text from "org_content",
 * and sets a length cap from the kind. initViews fills the editor, puts the cursor at the end,
 * asks for the soft keyboard and attaches a watcher that truncates input past the cap. Submitting
 * trims the text, rejects tags with commas or spaces, and finishes with the text and kind as
 * extras.
 */
package cn.garmevio.photo.ui.send;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.photo.R;
import cn.garmevio.photo.ui.base.BaseActivity;

/**
 * @ClassName: EditBlogTextActivity
 * @Description: 编辑作品的文字属性（标签、标题、简介）
 */
public class EditBlogTextActivity extends BaseActivity implements View.OnClickListener{
    /** 上下文对象 */
    private Context context;
    /** 标题 */
    private TextView titleText;
    /** 返回 */
    private ImageView backButton;
    /** 提交 */
    private TextView rightButton;
    /** 编辑框 */
    private EditText editText;
    /** 要编辑的内容类型（标签、标题、简介） */
    private String editType;
    /** 启动时传入的Intent */
    private Intent intent;
    /** 原始数据 */
    private String originalContent;
    /** 最大长度限制 */
    private int maxLength;

    /** 输入字数监听 */
    private TextWatcher textWatcher = new TextWatcher() {

        // Holds the latest text passed to onTextChanged so afterTextChanged can measure its
        // length.
        private CharSequence text;

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            text = s;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every edit, including the setText done by limitInputLength, which on that
            // pass sees a length within the cap.
            limitInputLength(text.length());
        }
    };

    /**
     * 读取Intent携带过来的信息
     */
    private void readIntent(){
        // The intent is read from the activity only while the field is still unset.
        if(intent == null){
            intent = this.getIntent();
        }
        if(intent != null){
            try{
                editType = intent.getStringExtra("edit_title_tag");
            }catch (Exception e){
              editType = null;
            }

            try{
                originalContent = intent.getStringExtra("org_content");
            }catch (Exception e){
               originalContent = null;
            }
        }
        //　给输入框设置不同的最大输入限制
        if(editType.contains("简介")){
            // The intro kind allows 500 characters, and the branches below give titles and tags
            // 50; a kind matching none of them leaves maxLength at 0, so any typed character is
            // cut off.
            maxLength = 500;
        }else if(editType.contains("标题")){
            maxLength = 50;
        }else if(editType.contains("标签")){
            maxLength = 50;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // readIntent runs before initViews, which needs editType and originalContent; context is
        // set after it because readIntent does not use it.
        readIntent();
        context = EditBlogTextActivity.this;
        initViews();
    }

    @Override
    public void onResume(){
        // Only the exact tag kind gets its own page name; any other or empty kind uses the general
        // one.
        if(!TextUtils.isEmpty(editType) && editType.equals("标签")){
            setPageName("edit_tags");
        }else{
            setPageName("release.EditWorkTextPropertyActivity");
        }
        super.onResume();
    }


    /**
     * 初始化界面
     */
    private void initViews() {
        setContentView(R.layout.activity_edit_blog_text);
        titleText = (TextView) findViewById(R.id.title_tv);
        titleText.setOnClickListener(this);
        backButton = (ImageView) findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);
        rightButton = (TextView) findViewById(R.id.right_btn);
        rightButton.setOnClickListener(this);
        // The tag kind shows an add label on the submit button, and other kinds show the save
        // string.
        if(editType.equals("标签")){
            rightButton.setText("添加");
        }else{
            rightButton.setText(R.string.save);
        }

        editText = (EditText) findViewById(R.id.poco_release_text_edit);
        titleText.setText( "编辑" + editType);
        // Empty original text gets a hint naming the field kind instead of being set as content.
        if(TextUtils.isEmpty(originalContent)){
            editText.setHint("请输入" + editType + "...");
        }else{
            editText.setText(originalContent);
        }
        editText.requestFocus();
        Editable etext = editText.getText();
        // Puts the cursor after the existing text so typing appends to it.
        if (etext instanceof Spannable) {
            Spannable spanText = (Spannable) etext;
            Selection.setSelection(spanText, etext.length());
        }
        InputMethodManager imm = (InputMethodManager) editText.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);

        // The watcher is attached after the original text is set, so that initial setText is not
        // measured against the cap.
        editText.addTextChangedListener(textWatcher);
    }

    /**
     * 限制输入
     * @param len 当前输入的字符串的长度
     */
    private void limitInputLength(int len){
        // Within the cap the editor stays enabled; lengths are never negative, so the else branch
        // acts only when len exceeds maxLength.
        if(len >= 0 && len <= maxLength){
            editText.setEnabled(true);
        }else{
            Editable editTextEditable = editText.getText();
            if(len > maxLength){
                Toast.makeText(context, "已经达到最大输入值", Toast.LENGTH_SHORT).show();
                // The cursor is saved before truncation and clamped afterwards; with a cap of 50,
                // 53 characters and the cursor at 53, the text becomes the first 50 and the cursor
                // lands at 50.
                int selEndIndex = Selection.getSelectionEnd(editTextEditable);
                String str = editTextEditable.toString();
                String newStr = str.substring(0, maxLength);
                editText.setText(newStr);
                editTextEditable = editText.getText();
                int newLen = editTextEditable.length();
                if(selEndIndex > newLen){
                    selEndIndex = editTextEditable.length();
                }
                Selection.setSelection(editTextEditable, selEndIndex);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.back_btn:
                // Leaving by the back button sets no result, so the caller gets RESULT_CANCELED.
                finish();
                overridePendingTransition(0, R.anim.pop_right_out);
                break;
            case R.id.right_btn:
                submit();
                break;
        }
    }

    /** 提交输入的内容 */
    private void submit(){
        // Trimming happens before tag validation, so only inner spaces make a tag invalid: " ab "
        // becomes "ab" and passes, while " a b " becomes "a b" and fails.
        String text = editText.getText().toString().trim();
        if(editType.equals("标签")){
            boolean validTag = isValidTag(text);
            if(!validTag){
                Toast.makeText(context, "标签不能包含逗号或者空格", Toast.LENGTH_SHORT).show();
            }else{
                // Both extras go back so the caller can tell which field the text belongs to;
                // non-tag kinds skip validation and return the same extras below.
                Intent intent = new Intent(this,SendBlogActivity.class);
                intent.putExtra("edit_result_text",text);
                intent.putExtra("edit_title_tag",editType);
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.pop_right_in,R.anim.pop_right_out);
            }
        }else{
            Intent intent = new Intent(this,SendBlogActivity.class);
            intent.putExtra("edit_result_text",text);
            intent.putExtra("edit_title_tag",editType);
            setResult(RESULT_OK, intent);
            finish();
            overridePendingTransition(R.anim.pop_right_in,R.anim.pop_right_out);
        }

    }

    /**
     * 标签内容有效性验证
     * @param tag
     * @return 不含逗号和空格时为true
     */
    private boolean isValidTag(String tag){
        // Rejects the ASCII comma, the full-width comma and the plain space character; other
        // whitespace such as tabs is not checked.
        if(tag.contains(",") || tag.contains("，") || tag.contains(" ")){
            return false;
        }
        return true;
    }
}
