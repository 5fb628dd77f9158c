/*
 * Collects a photo post (selected images, title, summary, category, keyword tags, camera, location
 * and share targets) and either stores it as a local draft or queues it for sending before
 * returning to the caller. onCreate builds the views, then handleIntent fills the shared form
 * fields from intent extras or, through the dbLoader runnable on a worker thread, from the stored
 * draft; refreshViews then copies those fields into the views. Sub-screens started for result each
 * update one field in onActivityResult, and a background LocationTask reports the user's position
 * through handler. Leaving or sending goes through confirm dialogs to saveDraft, which writes the
 * fields and every selected image to UploadDao.
 */
package cn.garmevio.photo.ui.send;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.R;
import cn.garmevio.photo.ShareHelper;
import cn.garmevio.photo.data.model.ExifInfoBean;
import cn.garmevio.photo.data.model.send.CameraBean;
import cn.garmevio.photo.data.model.send.KeyWordBean;
import cn.garmevio.photo.data.model.send.PocoPlaceParams;
import cn.garmevio.photo.ui.ViewClickUtil;
import cn.garmevio.photo.ui.base.BaseActivity;
import cn.garmevio.photo.ui.login.AccessTokenManager;
import cn.garmevio.photo.ui.login.TokenStore;
import cn.garmevio.photo.ui.main.FragmentMainActivity;
import cn.garmevio.photo.ui.photo.pick.PickFolderActivity;
import cn.garmevio.photo.ui.send.keyword.KeywordAdapter;
import cn.garmevio.photo.ui.send.cache.BlogImageUtil;
import cn.garmevio.photo.ui.send.history.BlogRecord;
import cn.garmevio.photo.ui.send.history.ImageRecord;
import cn.garmevio.photo.ui.send.history.NoOpUpgradeListener;
import cn.garmevio.photo.ui.send.history.UploadDao;
import cn.garmevio.photo.ui.send.search.CameraBrandUtils;
import cn.garmevio.photo.util.DialogUtil;
import cn.garmevio.photo.util.DrawableUtil;
import cn.garmevio.photo.util.EventLogger;
import cn.garmevio.photo.util.ExifUtils;
import cn.garmevio.photo.util.ImageUtil;
import cn.garmevio.photo.util.KeyboardUtil;
import cn.garmevio.photo.util.NetworkHelper;
import cn.garmevio.photo.util.ScreenUtils;
import cn.garmevio.photo.util.SoftKeyboardWatcher;
import cn.garmevio.photo.view.KeyBordEditText;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * 上传作品页面
 */
public class SendBlogActivity extends BaseActivity implements View.OnClickListener, PlatformActionListener {
    /**
     * Set to this activity in onCreate; it is used for toasts, intents and dialogs, and also by
     * the worker-thread runnables in submitBlog and dbLoader.
     */
    private Context context;
    private LayoutInflater inflater;
    private View rootView;
    private ImageView backBtn;
    private TextView rightBtn;
    private ScrollView scrollView;
    private RelativeLayout coverLayout;
    private ImageView coverImage;
    private TextView imagesCountText;
    private ImageView addImageBtn;
    private TextView worktitleEdit;
    private View worktitleLine;
    private TextView summaryEdit;
    private View summaryLine;
    private TextView signsEdit;
    private View signsLine;

    private RelativeLayout keywordWrap;
    private TextView keywordAddBtn;
    private TagFlowLayout keywordLayout;
    private KeywordAdapter keywordAdapter;

    private KeyBordEditText letterEditor;
    private RelativeLayout editLayout;
    private TextView sendBtn;

    private ViewStub moreStub;
    private TextView moreBtn;
    private TextView shootingToolEdit;
    private View shootingToolLine;
    private TextView shootingLocationEdit;
    private View shootingLocationLine;

    private ViewStub shareStub;
    private ImageView weixinBtn;
    private ImageView sinaBtn;
    private ImageView qzoneBtn;

    /**
     * The record written by saveDraft. dbLoader loads it, the send and mobile-data paths create it
     * only when still null, and the save option of showSaveDraftDialog always replaces it with a
     * fresh record.
     */
    private BlogRecord draft; // 草稿记录
    private ShareHelper shareHelper;
    /**
     * Key shared by the draft record, its images in UploadDao and the cover cache folder. Every
     * exit path generates a random UUID only while it is still null, so an id loaded by dbLoader
     * is reused.
     */
    private String draftId;      // 草稿ID
    /**
     * Defaults to the main-page flow; handleIntent overwrites it with any non-empty intent action,
     * and only the exact value active_send_blog selects the competition flow in handleIntent,
     * onClick and exitPage.
     */
    private String action = "main_send_blog"; // 获取activity传值



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        initViews();
        // Must run after initViews, because refreshViews and loadKeywords write into the views and
        // adapter created there.
        handleIntent();

        // for location
        locationTask = new LocationTask(context, handler);
		new Thread(locationTask).start();

		// 延迟刷新token
		new Handler().postDelayed(new Runnable() {
			public void run() {
				AccessTokenManager.getInstance().refreshTokenIfExpired();
			}
		},1000);

    }


    /**
     * Picks the data source. The competition flow reads photos and a competition title from
     * extras. The main flow reads photos from extras or, when the boolean extra is set, starts
     * dbLoader instead.
     */
    private void handleIntent(){
        if(!TextUtils.isEmpty(getIntent().getAction())){
            action = getIntent().getAction();
        }
        if(action.equals("active_send_blog")){ // 比赛上传
            intentFromActive();
        }else{ // 从MainActivity上传
            intentFromMain();
        }

        // Views are refreshed here only when the data is already in memory. In the database case
        // dbLoader posts refreshViews itself once loading ends, because a call here could run
        // before the worker thread has filled the fields.
        if (action.equals("active_send_blog") || !getIntent().getBooleanExtra("is get db", false)) {
            refreshViews();
        }
    }

    /**
     * 从主页点击"sendblog"进来
     */
    private void intentFromMain() {
        EventLogger.logInfo(TAG, "intentFromMain()");
        // In the draft case selectedPhotos and imageCount are filled later on the loader thread.
        // Otherwise the extra is cast to an ArrayList of ImageRecord, and a missing extra gives
        // null and a count of zero.
        if (getIntent().getBooleanExtra("is get db", false)) {
            new Thread(dbLoader).start();
        } else {
            selectedPhotos = (ArrayList<ImageRecord>) getIntent().getSerializableExtra("selected_photos");
            imageCount = selectedPhotos != null ? selectedPhotos.size() : 0;
        }
    }

    /**
     * An instance field declared after its first use in the source; instance initializers run
     * during construction, so it is set before onCreate reads it.
     */
    private final String TAG = "SendBlogActivity";

    /**
     * 从比赛页进来
     */
    private void intentFromActive() {
        EventLogger.logInfo(TAG, "intentFromAcative()");
        Intent intent = getIntent();
        // 图片
        selectedPhotos = (ArrayList<ImageRecord>) intent.getSerializableExtra("selected_photos");
        imageCount = selectedPhotos != null ? selectedPhotos.size() : 0;
        // 标题
        competitionTitle = intent.getStringExtra("competition_title");
    }


    @Override
    public void onResume() {
        setPageName("release.PocoWorksReleaseActivity");
        super.onResume();
    }


    /**
     * Form state shared by dbLoader, onActivityResult and saveDraft. The TextViews only mirror
     * these values, and saveDraft and the send checks read the fields, not the views.
     */
    private String title;  //标题
    private String categoryName; //作品分类
    private String competitionTitle; // 比赛页标题
    private String summary; // 介绍
    /**
     * Comma-separated form of the tags, rebuilt from keyWords after each add or remove; this
     * string, not the list, is what saveDraft stores.
     */
    private String keywordsText; // 标签字符串
    /**
     * Backing list of the tag adapter. It is changed in place, never replaced, because
     * KeywordAdapter was built with this same reference in initViews.
     */
    private List<KeyWordBean> keyWords = new ArrayList<>(); // 用来显示标签的数据源

    // 拍摄地点
    private PocoPlaceParams place;
    /**
     * Filled only from the LocationTask message; it is passed to the location picker and never
     * saved with the draft.
     */
    private PocoPlaceParams userPlace; // 用户当前位置
    /**
     * Creates place lazily and overwrites all five properties, even with nulls from a draft, so a
     * draft without a location still yields a non-null place. refreshViews therefore checks the
     * title rather than place itself.
     */
    private void setPlaceInfo(String addr, double latitude, double longitude, String name, String type){
        if(place == null) place = new PocoPlaceParams();
        place.setTitle(addr);
        place.setLatitude(latitude);
        place.setLongitude(longitude);
        place.setFullPlaceName(name);
        place.setPoiType(type);
    }

    // 拍摄工具
    private CameraBean camera;
    /**
     * cn may be null, as when an EXIF brand is unknown; showCameraInfo then falls back to the en
     * value.
     */
    private void setCameraInfo(String cn, String en, String type){
        if(camera == null) camera = new CameraBean();
        camera.setBrand_cn(cn);
        camera.setBrand_en(en);
        camera.setType(type);
    }


    /**
     * 初始化组件事件
     */
    private void initViews() {
        inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(R.layout.activity_send_blog, null);
        setContentView(rootView);

        shareHelper = new ShareHelper(context, this);

        // 标题
        backBtn = (ImageView) rootView.findViewById(R.id.back_btn);
        backBtn.setImageResource(R.drawable.poco_edit_summary_cancel_selector);
        backBtn.setOnClickListener(this);

        rightBtn = (TextView) rootView.findViewById(R.id.right_btn);
        rightBtn.setText(R.string.send_photo);
        rightBtn.setOnClickListener(this);

        scrollView = (ScrollView) rootView.findViewById(R.id.poco_release_scrollview);

        // 封面
        coverLayout = (RelativeLayout)scrollView.findViewById(R.id.poco_release_cover_image_layout);
        // Stays hidden until showImageCount finds at least one selected photo.
        coverLayout.setVisibility(View.GONE);

        coverImage = (ImageView)scrollView.findViewById(R.id.poco_eidt_cover_image);
        coverImage.setOnClickListener(this);


        // 图片数量
        imagesCountText = (TextView)scrollView.findViewById(R.id.poco_release_images_count);
        // Runs before handleIntent, while selectedPhotos is the initial empty list and imageCount
        // is 0, so it shows a zero count and keeps the cover hidden. It needs coverLayout and
        // coverImage, which are looked up above.
        showImageCount(imageCount, null);

        // 添加图片
        addImageBtn = (ImageView)scrollView.findViewById(R.id.poco_release_image_adding_btn);
        addImageBtn.setOnClickListener(this);

        // 标题
        worktitleEdit = (TextView) scrollView.findViewById(R.id.poco_release_worktitle_edit);
        worktitleLine = scrollView.findViewById(R.id.poco_release_worktitle_line);
        // Clicks are taken on the row line views, not the TextViews; onClick opens the matching
        // editor screen for each row.
        worktitleLine.setOnClickListener(this);

        // 简介
        summaryEdit = (TextView)scrollView.findViewById(R.id.poco_release_work_summary_eidt);
        summaryLine = scrollView.findViewById(R.id.poco_release_work_summary_line);
        summaryLine.setOnClickListener(this);

        // 作品分类
        signsEdit = (TextView)scrollView.findViewById(R.id.poco_release_work_signs_edit);
        signsLine = scrollView.findViewById(R.id.poco_release_work_signs_line);
        signsLine.setOnClickListener(this);

        // 更多
        moreBtn = (TextView) scrollView.findViewById(R.id.poco_release_more_btn);
        DrawableUtil.setRightDrawable(moreBtn, getResources(), R.drawable.poco_revise_more_btn_open);
        moreBtn.setOnClickListener(this);
        moreStub = (ViewStub) scrollView.findViewById(R.id.poco_release_more_open_stub);
        // Inflated at once so the tool and location views below can be found by id.
        moreStub.inflate();
        // 拍摄工具
        shootingToolEdit = (TextView)scrollView.findViewById(R.id.poco_release_shoting_tool_edit);
        shootingToolLine = scrollView.findViewById(R.id.poco_release_shoting_tool_line);
        shootingToolLine.setOnClickListener(this);
        // 拍摄地点
        shootingLocationEdit = (TextView)scrollView.findViewById(R.id.poco_release_shoting_location_edit);
        shootingLocationLine = scrollView.findViewById(R.id.poco_release_shoting_location_line);
        shootingLocationLine.setOnClickListener(this);
        shootingLocationEdit.setSingleLine(true);

        // After inflation a ViewStub forwards setVisibility to the view it inflated, so this hides
        // the built section, and setMoreVisible toggles it the same way.
        moreStub.setVisibility(View.GONE);

        // 标签容器
        keywordWrap = (RelativeLayout)findViewById(R.id.poco_release_keyword_wraplayout);
        // 添加标签按钮
        keywordAddBtn = (TextView)scrollView.findViewById(R.id.poco_release_keyword_add);
        keywordAddBtn.setOnClickListener(this);

        // 标签展示
        keywordLayout = (TagFlowLayout)scrollView.findViewById(R.id.poco_release_keyword_recyclerview);
        // Tapping a tag removes it, except the competition tag. Returning true marks the tap as
        // handled.
        keywordLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                removeKeyword(position);
                return true;
            }
        });

        // The adapter holds keyWords itself, so every change to the list must be followed by
        // notifyDataChanged.
        keywordAdapter = new KeywordAdapter(keyWords, this);
        keywordLayout.setAdapter(keywordAdapter);

        // 标签编辑框
        letterEditor = (KeyBordEditText) findViewById(R.id.send_blog_letter_editor);

        // Needs letterEditor, found just above. The keyboard listener also reads editLayout, which
        // is assigned below; it only runs on later keyboard events.
        initListeners();

        // 标签编辑框 所在的布局，点击发送时，该布局消失
        editLayout = (RelativeLayout) findViewById(R.id.send_blog_edit_layout);
        // 点击发送按钮，把标签展示到flowlayout里面
        sendBtn = (TextView) findViewById(R.id.send_blog_letter_send_btn);
        sendBtn.setOnClickListener(this);

        // 分享到
        shareStub = (ViewStub)scrollView.findViewById(R.id.poco_release_share_stub);
        // Inflated at once so the three share buttons below can be found and bound.
        shareStub.inflate();

        weixinBtn = (ImageView)scrollView.findViewById(R.id.poco_release_share_weixin);
        weixinBtn.setOnClickListener(this);

        sinaBtn = (ImageView)scrollView.findViewById(R.id.poco_release_share_sina);
        sinaBtn.setOnClickListener(this);

        qzoneBtn = (ImageView)scrollView.findViewById(R.id.poco_release_share_qzone);
        qzoneBtn.setOnClickListener(this);

    }



    /**
     * 设置监听
     */
    private void initListeners() {
        // 监听软键盘返回
        letterEditor.setOnImeCallBackListenter(new KeyBordEditText.ImeBackListener() {

            @Override
            public void onImeBack() {
                // The back key while the keyboard is up clears and hides the tag input.
                hideKeywordInput();
            }
        });

        letterEditor.setOnEditorActionListener(new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            // && binds tighter than ||, so the null check guards only the Enter test. Send, Done
            // and a hardware Enter key-down each add the typed tag; the Enter key-up is not
            // matched, so one press adds once.
            if (actionId == EditorInfo.IME_ACTION_SEND ||  // 键盘发送/完成/回车键
                    actionId == EditorInfo.IME_ACTION_DONE ||
                    event != null &&
                            KeyEvent.KEYCODE_ENTER == event.getKeyCode() &&
                            KeyEvent.ACTION_DOWN == event.getAction()) {
                addKeyword();
                handled = true;
            }
            return handled;
        }
    });


        // 监听软件盘的显/隐
        SoftKeyboardWatcher softKeyboardWatcher = SoftKeyboardWatcher.attach(SendBlogActivity.this);
        softKeyboardWatcher.setListener(new SoftKeyboardWatcher.OnKeyboardChangeListener() {
            @Override
            public void keyboardVisibilityChanged(boolean isShow) {
                if (letterEditor == null) return;
                if (isShow) {
                    // Scroll target is the tag area bottom plus the scroll view's top offset minus
                    // the input bar's top. For example, a wrap bottom of 900, a scroll top of 100
                    // and a bar top of 700 scroll to 300, putting the tag area's bottom at 700,
                    // right above the bar.
                    int height = keywordWrap.getBottom() + scrollView.getTop() - editLayout.getTop();
                    scrollView.smoothScrollTo(0, height);
                }
                else {
                    // Hides only the bar; unlike hideKeywordInput it leaves the typed text in
                    // place.
                    if (letterEditor.getVisibility() == View.VISIBLE) // 有可能在点击隐藏小键盘后，小键盘还有可能触发这个事件
                        editLayout.setVisibility(View.GONE);
                }
            }


        });
    }


    /**
     * 刷新界面组件，获取数据源后调用
     */
    private void refreshViews() {
        // The assignment inside the condition also resyncs imageCount with the list. With no
        // photos nothing else is shown, including title, tags and share state.
        if (selectedPhotos == null || (imageCount = selectedPhotos.size()) <= 0) {
            return;
        }

        // 封面、图片数量
        ImageRecord cover = pickCoverPhoto();
        showImageCount(imageCount, cover.getRemoteKey());


        if (!TextUtils.isEmpty(title))
            worktitleEdit.setText(title);
        if (!TextUtils.isEmpty(summary))
            summaryEdit.setText(summary);
        if (!TextUtils.isEmpty(categoryName))
            signsEdit.setText(categoryName);
        // Appends to keyWords, so each call adds the tags again.
        loadKeywords();

        if (place != null && !TextUtils.isEmpty(place.getTitle())) {
            shootingLocationEdit.setText(place.getTitle());
        }
        showCameraInfo();

        // Restores the share toggles, which dbLoader may have set from the draft.
        if (weixinSelected) {
            weixinBtn.setSelected(true);
        } else {
            weixinBtn.setSelected(false);
        }
        if (sinaSelected) {
            sinaBtn.setSelected(true);
        } else {
            sinaBtn.setSelected(false);
        }
        if (qzoneSelected) {
            qzoneBtn.setSelected(true);
        } else {
            qzoneBtn.setSelected(false);
        }

    }


    /**
     * 读取标签
     */
    private void loadKeywords() {
        // 作品标签
        if (TextUtils.isEmpty(competitionTitle)) {
            List<KeyWordBean> kws = parseKeywords(keywordsText);
            // An empty or null string gives null, leaving the list untouched and skipping the
            // adapter refresh.
            if (kws == null) return;
            keyWords.addAll(kws);
        }
        // 比赛标签
        else {
            KeyWordBean compTag = new KeyWordBean();
            compTag.isCompTitle = true;
            compTag.keyWord = competitionTitle;
            keywordsText = competitionTitle;
            keyWords.add(compTag);
        }
        keywordAdapter.notifyDataChanged();
    }


    private ArrayList<ImageRecord> selectedPhotos = new ArrayList<>();  // 待发送的图片,list的size和imageCount一样
    private int imageCount = 0;                                         // 图片数量

    /**
     * 删除指定位置的标签（比赛标签除外）
     */
    private void removeKeyword(int postion) {
        // 不删除比赛标签
        if (!keyWords.get(postion).isCompTitle) {
            keyWords.remove(postion);
            keywordAdapter.notifyDataChanged();
            keywordsText = joinKeywords(keyWords);
            keywordsText.trim();
        }
    }

    /**
     * 把逗号分隔的字符串解析成标签列表
     */
    private List<KeyWordBean> parseKeywords(String text) {
        // Returns null rather than an empty list for empty input; loadKeywords relies on that
        // check.
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        List<KeyWordBean> keys = new ArrayList<>();
        // split drops trailing empty strings but keeps inner ones, so "a,,b" gives three tags
        // including an empty one, while "a,b," gives two. Parts are not trimmed.
        String[] tArray = text.split(",");
        for (int i = 0; i < tArray.length; ++i) {
            String tag = tArray[i];
            KeyWordBean k = new KeyWordBean();

            k.isCompTitle = false;
            k.keyWord = tag;
            keys.add(k);
        }
        return keys;
    }

    /**
     * Reverse of parseKeywords: tags a, b and c become "a,b,c", and an empty list gives an empty
     * string, not null.
     */
    private String joinKeywords(List<KeyWordBean> kws) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < kws.size(); ++i) {
            if (i == 0)
                sb.append(kws.get(i).keyWord);
            else
                sb.append("," + kws.get(i).keyWord);
        }
        return sb.toString();
    }


    /**
     * 弹出软键盘，显示标签输入框
     */
    private void showKeywordInput() {
        // Showing the bar also makes the keyboard listener scroll the tag area above it.
        editLayout.setVisibility(View.VISIBLE);
        letterEditor.requestLayout();
        KeyboardUtil.showKeyboard(letterEditor);
    }

    /**
     * 收起软键盘，隐藏标签输入框
     */
    private void hideKeywordInput() {
        // Clears the text so the next opening starts blank; dispatchTouchEvent also calls this for
        // taps outside the focused field.
        letterEditor.setText("");
        editLayout.setVisibility(View.GONE);
        KeyboardUtil.hideKeyboard(letterEditor);
    }

    /**
     * 用户添加新标签
     */
    private void addKeyword() {
        // Checked before the text is read. With five tags already, size 5 is above 4 and nothing
        // is added, so at most five tags exist, the competition tag included.
        if (keyWords.size() > 4) {
            Toast.makeText(context, "最多添加5个标签", Toast.LENGTH_SHORT).show();
            return;
        }

        String text = letterEditor.getText().toString();
        if (TextUtils.isEmpty(text)) {
            Toast.makeText(context, "标签不能为空", Toast.LENGTH_SHORT).show();
        } else {
            // 判断用输入的keyword有无非法字符:标点符号、空格、加号
            Pattern p = Pattern.compile("\\p{P}+");
            if (p.matcher(text).find() || text.contains(" ") || text.contains("+")) {
                Toast.makeText(context, "标签不能输入标点符号和空格", Toast.LENGTH_SHORT).show();
            } else {
                // Cleared before the list changes; hideKeywordInput below clears it again and
                // closes the keyboard.
                letterEditor.setText("");
                KeyWordBean k = new KeyWordBean();
                k.keyWord = text;
                keyWords.add(k);
                keywordAdapter.notifyDataChanged();
                keywordsText = joinKeywords(keyWords);
                keywordsText.trim();
                hideKeywordInput();
            }
        }
    }


    /**
     * 在选中的图片中选出封面，没有封面时取第一张
     */
    private ImageRecord pickCoverPhoto() {
        // Scans the whole list, so if several photos are flagged the last one wins. It returns
        // null for a null or empty list, and also when imageCount is 0 while the list is not
        // empty.
        ImageRecord cover = null;

        int size = selectedPhotos != null ? selectedPhotos.size() : 0;
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                ImageRecord photo = selectedPhotos.get(i);
                if (photo.isCover()) {
                    cover = photo;
                }
            }

            if (cover == null && imageCount > 0) {
                cover = selectedPhotos.get(0);
            }
        }

        return cover;
    }



    /**
     * 显示新的拍摄工具
     */
    private void showCameraInfo() {
        // The English name is used only when the Chinese one is null, not when it is empty. Text
        // is shown as brand, underscore, model; brand X with model Y shows "X_Y". When either part
        // is empty or the text "null", the previous text is kept.
        if (camera != null) {
            String brand = camera.getBrand_cn();
            String model = camera.getType();
            String brandAlias = camera.getBrand_en();
            if (brand == null) {
                brand = brandAlias; // 显示英文
            }

            if (!TextUtils.isEmpty(brand) && !TextUtils.isEmpty(model) && !brand.equals("null") && !model.equals("null"))
                shootingToolEdit.setText(brand + "_" + model);
        }
    }

    /**
     * 更多 的打开关闭 状态切换
     */
    private boolean moreExpanded = false;
    /**
     * Share choices stored with the draft. sinaSelected is also set by the three platform
     * callbacks at the end, whatever platform they report.
     */
    private boolean weixinSelected = false;
    private boolean sinaSelected = false;
    private boolean qzoneSelected = false;

    /**
     * 设置更多的显示/隐藏
     *
     * @param isVisible 是否显示
     */
    private void setMoreVisible(boolean isVisible) {
        if (isVisible) {
            DrawableUtil.setRightDrawable(moreBtn, getResources(), R.drawable.poco_revise_more_btn_close);
            moreStub.setVisibility(View.VISIBLE);
        } else {
            DrawableUtil.setRightDrawable(moreBtn, getResources(), R.drawable.poco_revise_more_btn_open);
            moreStub.setVisibility(View.GONE);
        }
    }

    /**
     * 显示图片数量、封面
     * @param count 图片数量
     * @param cover 封面路径，为空时用第一张图片
     */
    private void showImageCount(int count, String cover) {
        // Cover visibility depends on selectedPhotos, not on count. A null cover means the first
        // photo's local path; any other value is handed to the loader as a path, so callers pass a
        // remote key or a local path. The bitmap is fitted to 80dp square.
        if (imagesCountText != null) {
            imagesCountText.setText("共" + count + "张照片");
        }
        if (selectedPhotos != null && selectedPhotos.size() > 0) {
            coverLayout.setVisibility(View.VISIBLE);
            String path;
            if (cover == null) {
                ImageRecord imageRecord = selectedPhotos.get(0);
                path = imageRecord.getLocalPath();
            } else {
                path = cover;
            }
            coverImage.setImageBitmap(ImageUtil.loadFittedBitmap(
                    path,
                    ScreenUtils.dpToPx(context, 80.0F),
                    ScreenUtils.dpToPx(context, 80.0F),
                    true)
            );
        } else
            coverLayout.setVisibility(View.GONE);
    }


    /**
     * 点外边收起软键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On touch-down, a tap on the send button goes through without hiding the input so its
        // click can still add the tag, and a tap outside the focused edit text hides the input.
        // Other actions go straight to the window and then onTouchEvent, the same path
        // Activity.dispatchTouchEvent takes except its user-interaction hook on touch-down.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            boolean touchSendBtn = KeyboardUtil.isTouchInsideView(sendBtn, ev);
            if (touchSendBtn) {
                return super.dispatchTouchEvent(ev);
            } else if (KeyboardUtil.isTouchOutsideEditText(getCurrentFocus(), ev)) {
                hideKeywordInput();
            }
            return super.dispatchTouchEvent(ev);
        } else {
            if (getWindow().superDispatchTouchEvent(ev)) {
                return true;
            }
            return onTouchEvent(ev);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through exitPage's dialogs; returning true keeps the default finish from
        // running.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitPage();
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                exitPage();
                break;
            // Checks run in order (photos, then title, then category); each failure shows a toast
            // and stops. title and categoryName are the fields set in onActivityResult, not the
            // view text.
            case R.id.right_btn:
                if (selectedPhotos == null || selectedPhotos.size() == 0) {
                    Toast.makeText(context, "上传图片不能为空", Toast.LENGTH_SHORT).show();
                    break;
                }

                if (TextUtils.isEmpty(title)) {
                    Toast.makeText(context, "作品标题不能为空", Toast.LENGTH_SHORT).show();
                    break;
                }

                if (TextUtils.isEmpty(categoryName)) {
                    Toast.makeText(context, "请选择作品分类", Toast.LENGTH_SHORT).show();
                    break;
                }

                // Competition posts have no draft option: offline only warns, and mobile data asks
                // before sending. Main posts offer a draft in both cases.
                if ("active_send_blog".equals(action)) {

                    if (!NetworkHelper.isNetworkConnected(context)) {
                        Toast t = Toast.makeText(context, "无网络,请检查当前的网络设置!", Toast.LENGTH_SHORT);
                        t.setGravity(Gravity.CENTER, 0, 0);
                        t.show();
                        break;
                    }else if(!NetworkHelper.isWifiConnected(context)){
                        confirmMobileUpload();
                        break;
                    }
                } else {

                    if (!NetworkHelper.isNetworkConnected(context)) {
                        showSaveDraftDialog("请检查当前的网络设置，是否先保存草稿？");
                        break;
                    }else if(!NetworkHelper.isWifiConnected(context)){
                        confirmMobileDraft();
                        break;
                    }

                }

                // Reached directly only on Wi-Fi; the mobile-data dialogs call submitBlog
                // themselves when the user goes on.
                submitBlog();
                break;
            case R.id.poco_eidt_cover_image:
            	ViewClickUtil.disableBriefly(coverImage);
                Intent intent = new Intent(context, EditImageOrderActivity.class);
                // The whole list is passed; result code 4179 reads the reordered list back under
                // the same extra name.
                intent.putExtra("selected_photos", selectedPhotos);
                startActivityForResult(intent, 4179);
                overridePendingTransition(R.anim.push_left_in, 0);
                break;

            case R.id.poco_release_image_adding_btn:
                intent = new Intent(context, PickFolderActivity.class);
                intent.putExtra("selected_photos", selectedPhotos);
                // The picker gets the current selection and a flag naming this screen as caller;
                // its result comes back under 4176.
                intent.putExtra("is come from release", true);
                startActivityForResult(intent, 4176);
                overridePendingTransition(R.anim.push_left_in, 0);
                break;

            case R.id.poco_release_worktitle_line:
                intent = new Intent(this, EditBlogTextActivity.class);
                // Title and summary share request code 4181. onActivityResult reads edit_title_tag
                // from the result to decide which field the returned text belongs to.
                intent.putExtra("edit_title_tag", "标题");
                String tranTitle = worktitleEdit.getText().toString();
                intent.putExtra("org_content", tranTitle);
                startActivityForResult(intent, 4181);
                overridePendingTransition(R.anim.push_left_in, 0);
                break;

            case R.id.poco_release_work_summary_line:
                intent = new Intent(this, EditBlogTextActivity.class);
                intent.putExtra("edit_title_tag", "简介");
                String summary = summaryEdit.getText().toString();
                intent.putExtra("org_content", summary);
                startActivityForResult(intent, 4181);
                overridePendingTransition(R.anim.push_left_in, 0);
                break;

            case R.id.poco_release_work_signs_line:
                intent = new Intent(context, BlogSortActivity.class);
                String sortName = signsEdit.getText().toString();
                // Passes the current category so the list can show it; the extra is left out while
                // nothing is chosen.
                if (!TextUtils.isEmpty(sortName))
                    intent.putExtra("sort_name", sortName);
                startActivityForResult(intent, 4182);
                overridePendingTransition(R.anim.push_left_in, 0);
                break;

            case R.id.poco_release_keyword_add:
                showKeywordInput();
                break;

            case R.id.poco_release_more_btn:
                moreExpanded = !moreExpanded;
                setMoreVisible(moreExpanded);
                break;
            case R.id.send_blog_letter_send_btn:
                addKeyword();
                break;

            case R.id.poco_release_shoting_tool_line:
                intent = new Intent(context, ShottingToolActivity.class);
                startActivityForResult(intent, 4185);
                overridePendingTransition(R.anim.push_left_in, 0);
                break;

            case R.id.poco_release_shoting_location_line:
                intent = new Intent(context, POISearchActivity.class);
                // place goes under two keys, the second only when non-null. userPlace comes from
                // the LocationTask message and is left out until that arrives.
                intent.putExtra("location", place);
                if (userPlace != null)
                    intent.putExtra("userPlace", userPlace);
                if (place != null)
                    intent.putExtra("loaction", place);
                startActivityForResult(intent, 4194);
                overridePendingTransition(R.anim.push_left_in, 0);
                break;


            case R.id.poco_release_share_sina:
                // Selecting starts SSO login when not yet authorized. The button is marked
                // selected at once; the onCancel and onError callbacks clear it again if
                // authorization fails.
                sinaSelected = !sinaSelected;
                if (sinaSelected){
                    if (shareHelper.isLoggedIn(SinaWeibo.NAME)){
                        Toast.makeText(context, SinaWeibo.NAME + "授权成功", Toast.LENGTH_SHORT).show();
                    }else{
                        shareHelper.loginSso(SinaWeibo.NAME);
                    }

                    sinaBtn.setSelected(true);
                }else {
                    sinaBtn.setSelected(false);
                }
                break;

            case R.id.poco_release_share_qzone:
                // Either the QQ or the Qzone app is enough; with neither installed the toggle is
                // left as it was.
                if (!shareHelper.isQqInstalled() && !shareHelper.isQzoneInstalled()){
                    Toast.makeText(context,"未安装QQ",Toast.LENGTH_SHORT).show();
                    break;
                }

                qzoneSelected = !qzoneSelected;
                if (qzoneSelected){
                    qzoneBtn.setSelected(true);
                }else {
                    qzoneBtn.setSelected(false);
                }
                break;

            case R.id.poco_release_share_weixin:
                // Without the WeChat app the toggle is left as it was and a toast explains why.
                if (!shareHelper.isWechatInstalled()){
                    Toast.makeText(context,"未安装微信",Toast.LENGTH_SHORT).show();
                    break;
                }

                weixinSelected = !weixinSelected;
                if (weixinSelected){
                    weixinBtn.setSelected(true);
                }else {
                    weixinBtn.setSelected(false);
                }
                break;
        }
    }


    /**
     * 退出界面
     */
    private void exitPage() {
        // Competition flow: with photos, asks whether to discard; without, finishes directly. Main
        // flow: with photos, offers to save a draft; without, deletes any stored draft for
        // draftId, generating an id first if none exists, then finishes.
        if (action.equals("active_send_blog")) {
            if (selectedPhotos != null && selectedPhotos.size() > 0) {
                confirmDiscardSend();
                return;
            }
        } else {
            if (selectedPhotos != null && selectedPhotos.size() > 0) {
                showSaveDraftDialog("是否保存当前操作？");
                return;
            }
            draftId = draftId == null ? UUID.randomUUID().toString() : draftId;
            clearDraftCache();
        }
        finish();
        overridePendingTransition(0, R.anim.pop_bottom_out);
    }


    /**
     * 流量确认
     */
    private void confirmMobileDraft(){
        // Confirm saves the current form as a draft with state 0 and leaves without a result.
        // Cancel sends through submitBlog, which saves with state 1 and returns the id.
        DialogUtil.showConfirmDialog(context, "您当前的网络为2G/3G,建议先保存草稿在WIFI网络下发布，是否保存草稿？", "保存草稿", "继续上传", new DialogUtil.DialogActionListener() {
            @Override
            public void onConfirm(Dialog dialog) {
                dialog.dismiss();
                // Reuses a record loaded by dbLoader when there is one.
                draft = draft == null ? new BlogRecord() : draft;
                draftId = draftId == null ? UUID.randomUUID().toString() : draftId;
                draft.setCid(draftId);
                draft.setState(0);
                saveDraft();
                finish();
                overridePendingTransition(0, R.anim.pop_bottom_out);
            }

            @Override
            public void onCancel(Dialog dialog) {
                dialog.dismiss();
                submitBlog();
            }
        }).show();
    }


    /**
     * 流量确认
     */
    private void confirmMobileUpload(){

        // Confirm only closes the dialog and stays on the page; cancel sends anyway.
        DialogUtil.showConfirmDialog(context,"您当前的网络为2G/3G,建议在WIFI网络下发布", "取消发布", "继续上传", new DialogUtil.DialogActionListener() {
            @Override
            public void onConfirm(Dialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onCancel(Dialog dialog) {
                dialog.dismiss();
                submitBlog();
            }
        }).show();
    }



    /**
     * 保存/不保存草稿的选项
     * @param message 提示内容
     */
    private void showSaveDraftDialog(String message){
        // Save builds a fresh BlogRecord, unlike the mobile-data dialog which reuses the loaded
        // one, but keeps an existing draftId. Not saving deletes this user's stored drafts with
        // that id before leaving.
        DialogUtil.showConfirmDialog(context, message, "保存", "不保存", new DialogUtil.DialogActionListener() {
            @Override
            public void onConfirm(Dialog dialog) {
                dialog.dismiss();
                draft = new BlogRecord();
                draftId = draftId == null ? UUID.randomUUID().toString() : draftId;
                draft.setCid(draftId);
                draft.setState(0);
                saveDraft();
                finish();
                overridePendingTransition(0, R.anim.pop_bottom_out);
            }

            @Override
            public void onCancel(Dialog dialog) {
                dialog.dismiss();
                draftId = draftId == null ? UUID.randomUUID().toString() : draftId;
                clearDraftCache();
                finish();
                overridePendingTransition(0, R.anim.pop_bottom_out);
            }
        }).show();
    }


    /**
     * 是否取消发送图片
     */
    private void confirmDiscardSend() {
        // Yes leaves without saving anything; no keeps the page open.
        DialogUtil.showConfirmDialog(context, "取消发送图片？", "是", "否", new DialogUtil.DialogActionListener() {
            @Override
            public void onConfirm(Dialog dialog) {
                dialog.dismiss();
                finish();
                overridePendingTransition(0, R.anim.pop_bottom_out);
            }

            @Override
            public void onCancel(Dialog dialog) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * 提交作品
     */
    private void submitBlog() {
        // saveDraft runs on a new thread because it writes to the database and may scale and write
        // a cover image. The record gets state 1 here, while the draft paths use 0. Finishing is
        // posted to handler so setResult and finish run on the main thread, and the caller
        // receives the id under cid.
        new Thread(new Runnable() {
            @Override
            public void run() {

                draft = draft == null ? new BlogRecord() : draft;
                draftId = draftId == null ? UUID.randomUUID().toString() : draftId;
                draft.setCid(draftId);
                draft.setState(1);
                saveDraft();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(context, FragmentMainActivity.class);
                        intent.putExtra("cid", draftId);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                        overridePendingTransition(0, R.anim.pop_bottom_out);
                    }
                });

            }
        }).start();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes match those used in onClick; each case ignores a missing data intent.
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Handled whatever the resultCode; only a missing data intent is ignored.
            case 4176: // 从相册/拍照返回
                if (data == null) break;
                selectedPhotos = (ArrayList<ImageRecord>) data.getSerializableExtra("selected_photos");
                imageCount = selectedPhotos != null ? selectedPhotos.size() : 0;
                ImageRecord cover = pickCoverPhoto();
                // A cover without a remote key passes null, so showImageCount falls back to the
                // first photo's local path.
                String coverPath = cover != null ? cover.getRemoteKey() : null;
                showImageCount(imageCount, coverPath);

                // 从第一张图片的EXIF读取拍摄工具
                if(imageCount > 0){
                    ImageRecord imageRecord = selectedPhotos.get(0);
                    String imagePath = imageRecord.getLocalPath();
                    ExifInfoBean exifInfoBean=ExifUtils.getExifInfo(imagePath);
                    if(exifInfoBean !=null)
                    {
                        // A fresh bean drops the previous camera; setCameraInfo then fills it,
                        // since camera is no longer null.
                        camera = new CameraBean();
                        String brand =exifInfoBean.getBrand();
                        if(CameraBrandUtils.isKnownBrand(brand))
                            setCameraInfo(brand, CameraBrandUtils.getBrandEnglishName(brand), null);
                        else
                            setCameraInfo(null,brand,null);
                    }
                }
                break;

            case 4194: // 位置
                // A returned null place clears both the text and the place field.
                if (resultCode != Activity.RESULT_OK) {
                    break;
                }
                if (data != null) {
                    place = (PocoPlaceParams) data.getSerializableExtra("placeParams");
                    String text = place != null ? place.getTitle() : null;
                    if (text != null)
                        shootingLocationEdit.setText(text);
                    else
                        shootingLocationEdit.setText("");
                }
                break;

            case 4181:  // 输入标题、简介
                if (resultCode != Activity.RESULT_OK) {
                    break;
                }
                if (data != null) {
                    String res = data.getStringExtra("edit_result_text");
                    // The returned tag picks the target field. The title is stored trimmed: "
                    // Sunset " becomes "Sunset", and an all-space title becomes empty, which the
                    // send check rejects.
                    String title = data.getStringExtra("edit_title_tag");
                    if (title.contains("标题")) {
                        worktitleEdit.setText(res);
                        this.title = res;
                        this.title = this.title.trim();
                    } else if (title.contains("简介")) {
                        summaryEdit.setText(res);
                        this.summary = res;
                        this.summary.trim();
                    } else if (title.contains("标签"))
                        return;
                }
                break;

            case 4185:// 拍摄工具
                if (resultCode != Activity.RESULT_OK) {
                    break;
                }
                if (data != null) {
                    // Shows the Chinese brand and model directly, without the English fallback
                    // that showCameraInfo uses.
                    camera = (CameraBean) data.getSerializableExtra("camera_info");
                    if (camera != null) {
                        String brand = camera.getBrand_cn();
                        String model = camera.getType();
                        shootingToolEdit.setText(brand + "_" + model);
                    }
                }
                break;

            case 4182: //作品分类
                if (Activity.RESULT_OK != resultCode) {
                    break;
                }

                if (null != data) {
                    // Stored in the field as well as the view, because the send check and
                    // saveDraft read the field.
                    String categoryName = data.getStringExtra("sort_name");
                    this.categoryName = categoryName;
                    signsEdit.setText(categoryName);
                }
                break;

            case 4179: // 修改顺序
                if (resultCode != RESULT_OK || data == null) {
                    break;
                }

                // The reordered list replaces the selection. The cover is shown from its remote
                // key or, when that is null, from its own local path.
                selectedPhotos = (ArrayList<ImageRecord>) data.getSerializableExtra("selected_photos");
                imageCount = selectedPhotos.size();
                if(imageCount > 0) {
                    ImageRecord photo = pickCoverPhoto();
                    String key = photo.getRemoteKey();
                    String path = key == null ? photo.getLocalPath() : key;
                    showImageCount(imageCount, path);
                } else
                    showImageCount(0, null);
        }
    }


    /**
     * Opens the upload database on first use with schema version 1. Nothing is written unless the
     * stored token is valid.
     */
    private void saveDraft() {
        if (UploadDao.isNotOpen()) {
            int dbVersion = 1;
            UploadDao.init(MyApplication.getAppContext(), dbVersion, new NoOpUpgradeListener());
        }

        if (TokenStore.getInstance(context).isTokenValid()) {
            // Camera and place are copied only when set. Longitude goes to X and latitude to Y,
            // which dbLoader reads back in the same pairing.
            if (camera != null) {
                draft.setCameraBrandCn(camera.getBrand_cn());
                draft.setCameraBrandEn(camera.getBrand_en());
                draft.setCameraType(camera.getType());
            }
            if (place != null) {
                draft.setLocationAddr(place.getTitle());
                draft.setLocationName(place.getFullPlaceName());
                draft.setLocationType(place.getPoiType());
                draft.setXCoordinate(place.getLongitude());
                draft.setYCoordinate(place.getLatitude());
            }

            draft.setUserId(TokenStore.getInstance(context).getUserId());
            draft.setCategoryName(categoryName);
            draft.setTitle(title);
            draft.setTags(keywordsText);
            draft.setContent(summary);
            draft.setSharedQzone(qzoneSelected);
            draft.setSharedSina(sinaSelected);
            draft.setSharedWechat(weixinSelected);

            ImageRecord rec;
            // Each image is linked to the draft and saved under draftId. For the cover photo a
            // scaled copy is cached and its path stored as the draft cover; with no flagged cover,
            // no cover path is set.
            for (int i = 0; i < selectedPhotos.size(); ++i) {

                rec = selectedPhotos.get(i);
                rec.setBlog(draft);

                if (rec.isCover()) {
                    String coverPath = cacheCoverImage(rec.getLocalPath(), draftId);
                    draft.setCoverImgPath(coverPath);
                }

                UploadDao.saveImage(draftId, rec);
            }

            // The blog row is written after its images, with the cover path already set by the
            // loop.
            UploadDao.saveBlog(draft);

        }
    }

    /**
     * Deletes stored drafts for the current user with this id; every caller sets draftId first.
     */
    private void clearDraftCache() {
        UploadDao.deleteUserBlogsByCid(context, TokenStore.getInstance(context).getUserId(), draftId);
    }


    /**
     * Scales to about 200 by 200 pixels and writes a JPEG at quality 80 as cover_ plus the source
     * name in the draft's folder, so /x/IMG_1.jpg gives cover_IMG_1.jpg. If decoding or writing
     * fails, the source path is returned.
     */
    private String cacheCoverImage(String localPath, String cid) {
        Bitmap bmp = ImageUtil.loadScaledBitmap(localPath, 200, 200);
        if (bmp != null) {
            String bmpPath = BlogImageUtil.getBlogImageDir(context, cid);
            String name = "cover_" + new File(localPath).getName() ;
            File cache = new File(bmpPath, name);
            bmpPath = BlogImageUtil.saveBitmap(bmp, cache, Bitmap.CompressFormat.JPEG, 80);
            if (null != bmpPath) {
                localPath = bmpPath;
            }
        }
        return localPath;
    }




    private LocationTask locationTask;

    /**
     * 更新当前位置
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The location message; its object is cast to the place type and kept for the
                // location picker.
                case 4197:
                    userPlace = (PocoPlaceParams) msg.obj;
                    break;
            }
        }
    };

    /**
     * 第三方授权回调
     */

    @Override
    public void onCancel(final Platform platform, int i) {

        // The flag is reset for any action, but the button and toast change only for the
        // authorization action. UI work is posted to handler because the callback may come off the
        // main thread.
        sinaSelected = false;

        if (i == Platform.ACTION_AUTHORIZING) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    sinaBtn.setSelected(false);
                    Toast.makeText(context, platform.getName() + "授权取消", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public void onComplete(final Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {

        // Same pattern as onCancel, with the flag set and the button selected.
        sinaSelected = true;
        if (i == Platform.ACTION_AUTHORIZING) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    sinaBtn.setSelected(true);
                    Toast.makeText(context, platform.getName() + "授权成功", Toast.LENGTH_SHORT).show();

                }
            });

        }
    }

    @Override
    public void onError(final Platform platform, int i, Throwable throwable) {

        // Same pattern as onCancel; the flag is cleared and the button deselected on failure.
        sinaSelected = false;

        if (i == Platform.ACTION_AUTHORIZING) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    sinaBtn.setSelected(false);
                    Toast.makeText(context, platform.getName() + "授权失败", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }



    /**
     * Runs on a worker thread. It loads this user's draft, takes its id or a fresh UUID, and fills
     * selectedPhotos: an empty list when getPendingImagesByParent returns null, otherwise the list
     * from takePendingImages. The count query is only printed.
     */
    private Runnable dbLoader = new Runnable() {
        @Override
        public void run() {
            int version = UploadDao.countUploads(context);
            System.out.println(String.format("DB version=%d", version));
            draft = UploadDao.getDraftBlog(context, TokenStore.getInstance(context).getUserId());
            draftId = draft != null ? draft.getCid() : UUID.randomUUID().toString();
            selectedPhotos = UploadDao.getPendingImagesByParent(draftId) == null ?
                    new ArrayList<ImageRecord>() : UploadDao.takePendingImages(context, draftId);
            imageCount = selectedPhotos == null ? 0 : selectedPhotos.size();
            // Without a draft the form keeps its defaults and refreshViews is not posted, so the
            // loaded images are not shown.
            if (draft == null) return;

            title = draft.getTitle();
            summary = draft.getContent();
            categoryName = draft.getCategoryName();
            keywordsText = draft.getTags();
            qzoneSelected = draft.isSharedQzone();
            sinaSelected = draft.isSharedSina();
            weixinSelected = draft.isSharedWechat();
            setCameraInfo(draft.getCameraBrandCn(),draft.getCameraBrandEn(),draft.getCameraType());
            // Y is latitude and X longitude, the reverse order of how saveDraft writes them into
            // the record's setters.
            setPlaceInfo(draft.getLocationAddr(),draft.getYCoordinate(),draft.getXCoordinate(),
                    draft.getLocationName(),draft.getLocationType());
            // Fields are written on this thread; the view update is posted so refreshViews runs on
            // the main thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    refreshViews();
                }
            });
        }
    };

}
