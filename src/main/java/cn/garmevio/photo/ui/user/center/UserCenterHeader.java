/*
 * Binds a user's profile to a two-page header. The constructor finds the fixed views in rootView,
 * inflates a left page (avatar, name, city, follow and fan counts, follow button) and a right page
 * (signature, id, blurred cover), and puts both into a ViewPager. setUserIds stores the ids and
 * loads the profile from the UserInfoHelper cache or, with no cache entry, from the profile
 * service through Volley. A parsed reply is cached, drawn by showUserInfo and reported to the
 * caller's Handler. Taps on the header areas open other activities with the ids as extras, and
 * paging between the two pages fades the blurred image and moves the dot indicator.
 */
package cn.garmevio.photo.ui.user.center;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.photo.R;
import cn.garmevio.photo.net.request.RequestHelper;
import cn.garmevio.photo.analytics.share.StatEvents;
import cn.garmevio.photo.data.model.center.User;
import cn.garmevio.photo.data.model.center.UserInfoSet;
import cn.garmevio.photo.data.parse.UserCenterParse;
import cn.garmevio.photo.ui.blog.BlogListActivity;
import cn.garmevio.photo.ui.collect.activity.MyAlbumActivity;
import cn.garmevio.photo.ui.user.EditProfileActivity;
import cn.garmevio.photo.ui.user.MyHonourActivity;
import cn.garmevio.photo.ui.user.UserListActivity;
import cn.garmevio.photo.ui.user.adapter.ViewPagerAdapter;
import cn.garmevio.photo.ui.user.helper.BlurredAvatarLoader;
import cn.garmevio.photo.ui.user.helper.UserInfoHelper;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 个人中心头部控件管理
 */
public class UserCenterHeader implements View.OnClickListener {
    private Context context;
    private View rootView;
    private Handler handler;
    private RequestQueue requestQueue;
    /**
     * Stays -1 until setUserIds runs; the avatar click compares it with memberId to decide whether
     * profile editing is allowed.
     */
    private int userId = -1;
    /**
     * Id of the profile being shown; it goes with userId into the cache key, the request, and the
     * list, works, collection and medal screens.
     */
    private int memberId;
    private SimpleDraweeView spaceImage;
    private ViewPager viewPager;
    private View leftDot;
    private View rightDot;
    private TextView medalText;
    private TextView workText;
    private TextView collectionText;
    private LinearLayout collectionLayout;
    private LinearLayout medalLayout;
    private LinearLayout workLayout;
    private View lineView;
    //----------------------------------------------------------------ViewPager两个页面
    private View leftPage;
    private LinearLayout followLayout;
    private LinearLayout fansLayout;
    private SimpleDraweeView headImage;
    private ImageView isBestPocoerIcon;
    private TextView nicknameText;
    private ImageView genderIcon;
    private TextView cityText;
    private TextView fansText;
    private TextView followText;
    private RelativeLayout focusOnLayout;
    private View rightPage;
    private TextView signatureText;
    private TextView pocoIdText;
    private SimpleDraweeView blurImage;
    //-----------------------------------------------------------------UserCenterHeader成员变量
    private String coverImageUrl;
    private String nickname;
    private int followCount;
    private int fansCount;
    /**
     * Kept as text so an empty value can be told apart; it stays null until a reply with counts
     * arrives, and then the collection count shows 0.
     */
    private String collectCountText;
    private int medalCount;
    private int actCount;
    private String location;
    private String gender;
    private int userIdValue;
    private String signature;
    private UserInfoSet userInfoSet;
    private BlurredAvatarLoader blurLoader;
    /**
     * Built on the first showUserInfo call with the ids held at that moment and reused afterwards;
     * later calls only pass it the new relation.
     */
    private FollowButton followButton;

    /**
     * All views are found and the pager is set up here, so the header is usable before any data
     * arrives; rootView must contain the personalcenter_* views that initViews looks up.
     */
    public UserCenterHeader(Context context, View rootView, Handler handler, RequestQueue requestQueue) {
        this.context = context;
        this.handler = handler;
        this.requestQueue = requestQueue;
        this.rootView = rootView;
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(context);
        spaceImage = (SimpleDraweeView) rootView.findViewById(R.id.personalcenter_iv_space);
        leftDot = rootView.findViewById(R.id.personalcenter_left_dot);
        rightDot = rootView.findViewById(R.id.personalcenter_right_dot);
        medalText = (TextView) rootView.findViewById(R.id.personalcenter_tv_medal);
        workText = (TextView) rootView.findViewById(R.id.personalcenter_tv_work);
        collectionText = (TextView) rootView.findViewById(R.id.personalcenter_tv_collection);
        collectionLayout = (LinearLayout) rootView.findViewById(R.id.personalcenter_ll_collection);
        medalLayout = (LinearLayout) rootView.findViewById(R.id.personalcenter_ll_medal);
        workLayout = (LinearLayout) rootView.findViewById(R.id.personalcenter_ll_work);
        lineView = rootView.findViewById(R.id.personalcenter_line_view);
        viewPager = (ViewPager) rootView.findViewById(R.id.personalcenter_topviewpager);
        //加载占位图,瞬间使用，最后被给覆盖
        spaceImage.setImageURI(Uri.parse("res:///2130838462"));

        workLayout.setOnClickListener(this);
        medalLayout.setOnClickListener(this);
        collectionLayout.setOnClickListener(this);

        // The two pages are inflated with no parent; they become pager pages only through the
        // adapter set below.
        leftPage = inflater.inflate(R.layout.headvp_left, null);
        followLayout = (LinearLayout) leftPage.findViewById(R.id.headvp_ll_follow);
        fansLayout = (LinearLayout) leftPage.findViewById(R.id.headvp_ll_fans);
        headImage = (SimpleDraweeView) leftPage.findViewById(R.id.headvp_iv_head);
        isBestPocoerIcon = (ImageView) leftPage.findViewById(R.id.headvp_iv_isbestpocoer);
        nicknameText = (TextView) leftPage.findViewById(R.id.headvp_tv_nickname);
        cityText = (TextView) leftPage.findViewById(R.id.headvp_tv_city);
        fansText = (TextView) leftPage.findViewById(R.id.headvp_tv_fans);
        followText = (TextView) leftPage.findViewById(R.id.headvp_tv_follow);
        focusOnLayout = (RelativeLayout) leftPage.findViewById(R.id.focuson_layout);
        genderIcon = (ImageView) leftPage.findViewById(R.id.headvp_iv_gender);

        followLayout.setOnClickListener(this);
        fansLayout.setOnClickListener(this);
        headImage.setOnClickListener(this);

        rightPage = inflater.inflate(R.layout.headvp_right, null);
        signatureText = (TextView) rightPage.findViewById(R.id.headvp_tv_signature);
        pocoIdText = (TextView) rightPage.findViewById(R.id.headvp_tv_pocoid);
        blurImage = (SimpleDraweeView) rightPage.findViewById(R.id.headvp_iv_blur);

        // Adding the pages in this order fixes their positions: index 0 is the left page and 1 the
        // right, which onPageSelected relies on when it swaps the dots.
        List<View> views = new ArrayList<View>();
        views.add(leftPage);
        views.add(rightPage);
        viewPager.setAdapter(new ViewPagerAdapter(views));
        viewPager.addOnPageChangeListener(new PageChangeListener());
        blurLoader = new BlurredAvatarLoader();
    }

    /**
     * 显示用户信息
     *
     * @param userInfoSet
     */
    public void showUserInfo(UserInfoSet userInfoSet) {
        // A null set or a null user leaves the header as it was, and nothing is cached or drawn.
        if (userInfoSet == null) {
            return;
        }
        if (userInfoSet.getUser() == null) {
            return;
        }

        //缓存用户信息
        UserInfoHelper.saveUserInfo(context, userId, memberId, userInfoSet);
        // Kept so the avatar click can pass it to the edit screen and sendResultMessage can attach
        // it to its message.
        this.userInfoSet = userInfoSet;

        //显示信息
        User user = this.userInfoSet.getUser();
        this.nickname = user.getNickname();

        // The cover URL needs all three levels present; if any is missing coverImageUrl becomes
        // empty, which later selects the placeholder image.
        if (user != null && user.getCoverSpaceImgUrl() != null && user.getCoverSpaceImgUrl().getSize750() != null) {
            coverImageUrl = userInfoSet.getUser().getCoverSpaceImgUrl().getSize750().getUrl();
        } else {
            coverImageUrl = "";
        }

        // When counts are absent the count fields keep their values from the previous call, and
        // zero (or null text) on the first call.
        if (user.getCounts() != null) {
            followCount = user.getCounts().getFollow();
            fansCount = user.getCounts().getFans();
            collectCountText = user.getCounts().getCollectTopicCount() + "";
            medalCount = user.getCounts().getMedal();
            actCount = user.getCounts().getAct();
        }
        location = user.getLocation();
        gender = user.getGender();
        userIdValue = user.getUserId();
        signature = user.getSignature();
        nickname = user.getNickname();
        // Example: a collect topic count of 12 becomes the text 12 and is shown as is; if no
        // counts were ever received the text is null and 0 is shown instead.
        if (collectCountText == null || collectCountText.equals("")) {
            collectionText.setText("0");
        } else {
            collectionText.setText("" + collectCountText);
        }
        medalText.setText(medalCount + "");
        workText.setText(actCount + "");
        // A null or empty signature shows the null_signature string resource.
        if (signature == null || signature.equals("")) {
            signatureText.setText(R.string.null_signature);
        } else {
            signatureText.setText(signature);
        }
        cityText.setText(location);

        fansText.setText(fansCount + "");
        followText.setText(followCount + "");
        pocoIdText.setText("LUMA ID:" + userIdValue);
        nicknameText.setText(nickname);

        //显示性别
        if ("male".equals(gender)) {
            genderIcon.setBackgroundResource(R.drawable.gender_male);
        } else {
            // Every value other than "male", including null or an empty string, gets the female
            // icon.
            genderIcon.setBackgroundResource(R.drawable.gender_female);
        }

        // The cover and blur loads run only after blurImage has been laid out. The listener
        // removes itself first, so it fires once per showUserInfo call, and each call adds a new
        // one.
        blurImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                blurImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // An empty or null cover URL falls back to the same bundled resource that
                // initViews shows, for both the cover and its blurred copy.
                if (TextUtils.isEmpty(coverImageUrl)) {
                    //显示占位图
                    spaceImage.setImageURI(Uri.parse("res:///2130838462"));
                    blurLoader.loadBlurred(Uri.parse("res:///2130838462"), blurImage);
                } else {
                    //加载用户头部封面图
                    spaceImage.setImageURI(Uri.parse(coverImageUrl));
                    //加载模糊图
                    blurLoader.loadBlurred(Uri.parse(coverImageUrl), blurImage);
                }
            }
        });

        //显示关注按钮
        if (followButton == null) {
            // The ids and the relation are taken from this first call only; the next line applies
            // the relation on every call, including this one.
            followButton = new FollowButton(context, handler, focusOnLayout, requestQueue, userId, user.getRelation(), memberId);
        }
        followButton.applyRelation(user.getRelation());

        // Only the value 1 shows the icon; any other value hides it without keeping its space.
        if (1 == user.getIsBestPocoer()) {
            //显示最佳图标
            isBestPocoerIcon.setVisibility(View.VISIBLE);
        } else {
            //隐藏最佳图标
            isBestPocoerIcon.setVisibility(View.GONE);
        }

        //设置用户头像
        String avatar165 = user.getAvatars().getSize165();
        // Prefers the 165 size and falls back to 468 when that string is null or empty;
        // getAvatars() has to be non-null at this point.
        String avatarUrl = TextUtils.isEmpty(avatar165) ? user.getAvatars().getSize468() : avatar165;
        // Preview-frame decoding is turned on, and the current controller is passed as the old one
        // so Fresco can reuse it instead of building a fresh one.
        com.facebook.imagepipeline.common.ImageDecodeOptions decodeOptions = com.facebook.imagepipeline.common.ImageDecodeOptions.newBuilder().setDecodePreviewFrame(true).build();
        com.facebook.imagepipeline.request.ImageRequest imageRequest = com.facebook.imagepipeline.request.ImageRequestBuilder.newBuilderWithSource(Uri.parse(avatarUrl)).setImageDecodeOptions(decodeOptions).build();
        com.facebook.drawee.interfaces.DraweeController controller = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder().setImageRequest(imageRequest)
                .setOldController(headImage.getController()).build();
        headImage.setController(controller);
    }

    /**
     * 设置关注模式
     *
     * @param isFocusOn 是否为关注模式
     */
    public void setFocusOnMode(boolean isFocusOn) {
        // Focus-on mode shows the follow button and hides the collection entry together with its
        // divider line; the other mode does the reverse.
        if (isFocusOn) {
            focusOnLayout.setVisibility(View.VISIBLE);
            collectionLayout.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
        } else {
            focusOnLayout.setVisibility(View.GONE);
            collectionLayout.setVisibility(View.VISIBLE);
            lineView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 模糊图片渐变
     *
     * @param begin 动画开始透明度
     * @param end   动画结束透明度
     */
    private void fadeBlurBackground(float begin, float end) {
        // Animates the alpha property from begin to end over 10 ms, so each scroll step is applied
        // almost at once.
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(blurImage, "alpha", begin, end);
        alphaAnimator.setDuration(10);
        alphaAnimator.start();
    }

    /**
     * 加载用户信息
     */
    private void loadUserInfo() {
        //从缓存跟去获取该用户信息
        UserInfoSet userInfoSet = UserInfoHelper.loadUserInfo(context, userId, memberId);
        // A cache hit only stores the set and posts 18001 carrying it, without calling
        // showUserInfo; only the network path draws the header itself.
        if (userInfoSet == null) {
            //从网络中获取
            requestUserInfo(requestQueue, userId, memberId);
        } else {
            //从缓存中获取
            this.userInfoSet = userInfoSet;
            sendResultMessage(18001);
        }
    }

    /**
     * 设置用户id
     *
     * @param userId   当前用户id
     * @param memberId 主人id
     */
    public void setUserIds(int userId, int memberId) {
        // Both ids have to be stored before loading because the cache key and the request
        // parameters are built from them; calling this again reloads for the new pair.
        this.userId = userId;
        this.memberId = memberId;
        loadUserInfo();
    }

    /**
     * 获取用户信息的回调
     */
    private Response.Listener<String> successListener = new Response.Listener<String>() {
        // A reply that fails to parse posts 1802. A parsed one has its avatars prefetched, is
        // cached, is drawn through showUserInfo and is then posted as 18001 with the new set.
        @Override
        public void onResponse(String response) {
            //解析用户信息
            UserInfoSet userInfo = UserCenterParse.jsonParse(response);
            if (userInfo == null) {
                sendResultMessage(1802);
            } else {
                UserInfoHelper.prefetchAvatars(userInfo);
                userInfoSet = userInfo;
                //缓存
                UserInfoHelper.saveUserInfo(context, userId, memberId, userInfoSet);
                //从缓存跟去获取该用户信息
                UserInfoHelper.loadUserInfo(context, userId, memberId);

                //更新界面
                showUserInfo(userInfoSet);

                sendResultMessage(18001);
            }
        }
    };

    /**
     * Any Volley error posts 1802 with no data attached.
     */
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            sendResultMessage(1802);
        }
    };

    /**
     * 获取用户信息
     *
     * @param memberId 主人id
     */
    public void requestUserInfo(RequestQueue requestQueue, int userId, int memberId) {
        // Both ids are sent as request parameters, and the reply arrives on successListener or
        // errorListener.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("user_id", userId);
        params.put("member_id", memberId);

        RequestHelper.request("http://service.example/mobile/v3.0/user/profile.php", requestQueue, successListener,
                errorListener, params);
    }

    /**
     * 使用handler将信息传递出去
     *
     * @param state
     */
    private void sendResultMessage(int state) {
        // Maps a state to a message: 200 and 18001 both post what 18001 with userInfoSet as obj,
        // while 0 and any other value post 1802 with no obj. For example a cache hit passes 18001,
        // and a parse failure passes 1802, which falls through to the default branch.
        Message msg = new Message();
        switch (state) {
            case 0:
                msg.what = 1802;
                handler.sendMessage(msg);
                break;

            case 200:
                msg.what = 18001;
                msg.obj = userInfoSet;
                handler.sendMessage(msg);
                break;

            case 18001:
                msg.what = 18001;
                msg.obj = userInfoSet;
                handler.sendMessage(msg);
                break;

            default:
                msg.what = 1802;
                handler.sendMessage(msg);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Every branch casts context to Activity, so the header has to be built with an Activity
        // context.
        switch (v.getId()) {
            //头像跳转
            case R.id.headvp_iv_head:
                // The avatar opens profile editing only when the viewer is the owner (userId
                // equals memberId); on anyone else's profile the tap does nothing. The loaded set
                // is attached only when one exists.
                if (userId == memberId) {
                    intent = new Intent(context, EditProfileActivity.class);
                    if (userInfoSet != null) {
                        intent.putExtra("main_base_info", userInfoSet);
                    }
                    ((Activity) context).startActivityForResult(intent, 4163);
                    ((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
                break;

            //点击关注部分跳转
            case R.id.headvp_ll_follow:
                // Following and fans open the same list screen, told apart by user_list_type 0 for
                // following and 1 for fans, and both use result code 4165.
                intent = new Intent(context, UserListActivity.class);
                intent.putExtra("user_list_type", 0);
                intent.putExtra("model", "mine");
                intent.putExtra("member_id", memberId);
                intent.putExtra("user_id", userId);
                ((Activity) context).startActivityForResult(intent, 4165);
                ((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;

            //点击粉丝部分跳转
            case R.id.headvp_ll_fans:
                intent = new Intent(context, UserListActivity.class);
                intent.putExtra("user_list_type", 1);
                intent.putExtra("member_id", memberId);
                intent.putExtra("model", "mine");
                intent.putExtra("user_id", userId);
                ((Activity) context).startActivityForResult(intent, 4165);
                ((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;

            //作品点击跳转
            case R.id.personalcenter_ll_work:
                // Records a stats event first, then opens the blog list searched by user for this
                // member.
                StatEvents.trackUserCenterWorks(context);
                intent = new Intent(context, BlogListActivity.class);
                intent.putExtra("search_type", BlogListActivity.SearchType.SEARCH_BY_USER.ordinal());
                intent.putExtra("member_id", memberId);
                ((Activity) context).startActivityForResult(intent, 0);
                ((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;

            //收藏点击跳转
            case R.id.personalcenter_ll_collection:
                // Only memberId is passed, so the album screen shows the owner's collection
                // whoever is viewing.
                intent = new Intent(context, MyAlbumActivity.class);
                intent.putExtra("member_id", memberId);
                ((Activity) context).startActivityForResult(intent, 0);
                ((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;

            //勋章点击跳转
            case R.id.personalcenter_ll_medal:
                // Records a stats event first, then opens the honour screen with both ids.
                StatEvents.trackUserCenterMedals(context);
                intent = new Intent(context, MyHonourActivity.class);
                intent.putExtra("user_id", userId);
                intent.putExtra("member_id", memberId);
                intent.putExtra("go_model_name", "honour");
                intent.putExtra("model", "mine");
                ((Activity) context).startActivityForResult(intent, 0);
                ((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;

            default:
                break;
        }

    }

    /**
     * ViewPager页面改变监听
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Offset reported by the last non-zero scroll step; it starts at 0, so the first fade
         * begins from fully transparent.
         */
        private float lastOffset = 0;

        @Override
        public void onPageScrollStateChanged(int state) {
            switch (state) {
                case ViewPager.SCROLL_STATE_DRAGGING:

                    break;

                case ViewPager.SCROLL_STATE_IDLE:

                    break;

                case ViewPager.SCROLL_STATE_SETTLING:
                    break;

            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // An offset of 0 (page settled) is skipped, so lastOffset keeps the last fraction.
            // Example: dragging from the left page with offsets 0.2 then 0.5 animates alpha from 0
            // to 0.2, then from 0.2 to 0.5, making the blurred image more opaque toward the right
            // page.
            if (0 != positionOffset) {
                //模糊图缓慢显示
                fadeBlurBackground(lastOffset, positionOffset);
                lastOffset = positionOffset;
            }
        }

        @Override
        public void onPageSelected(int position) {
            //显示当前页
            if (position == 0) {
                // Position 0 is the left page, so its dot gets the focused drawable and the other
                // dot the normal one.
                leftDot.setBackgroundResource(R.drawable.myusercenter_dot_focused);
                rightDot.setBackgroundResource(R.drawable.myusercenter_dot_normal);
            } else {
                leftDot.setBackgroundResource(R.drawable.myusercenter_dot_normal);
                rightDot.setBackgroundResource(R.drawable.myusercenter_dot_focused);
            }
        }

    }
}
