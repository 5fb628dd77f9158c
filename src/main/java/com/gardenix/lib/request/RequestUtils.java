/*
 * Static request builders for a client backend: each method packs its arguments into an org.json
 * JSONObject and passes it to the inherited request call, together with one endpoint constant, the
 * caller's listener and a Gson TypeToken naming the Result type the reply is expected in. Most
 * bodies also carry session values read from Configure at call time: the logged-in uid, often the
 * location id, and for many calls the login token. Paged calls encode their window as one
 * "offset,limit" string. Several endpoints are shared by many methods that differ only in the
 * "operate" value they send. The class keeps no state of its own, so calls can be made in any
 * order and from any thread that the inherited request permits.
 */
package com.gardenix.lib.request;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gardenix.lib.request.bean.AlbumsListData;
import com.gardenix.lib.request.bean.AnswerDetailData;
import com.gardenix.lib.request.bean.AnswerListData;
import com.gardenix.lib.request.bean.ArData;
import com.gardenix.lib.request.bean.BalanceData;
import com.gardenix.lib.request.bean.CloudSpaceData;
import com.gardenix.lib.request.bean.CommentListData;
import com.gardenix.lib.request.bean.Common;
import com.gardenix.lib.request.bean.ConsultData;
import com.gardenix.lib.request.bean.ConsultDetailData;
import com.gardenix.lib.request.bean.ConsultListData;
import com.gardenix.lib.request.bean.CustomizeData;
import com.gardenix.lib.request.bean.CustomizeListData;
import com.gardenix.lib.request.bean.FollowListData;
import com.gardenix.lib.request.bean.ForzenListData;
import com.gardenix.lib.request.bean.GroupListData;
import com.gardenix.lib.request.bean.GroupMemberData;
import com.gardenix.lib.request.bean.HomeListData;
import com.gardenix.lib.request.bean.HomeUserListData;
import com.gardenix.lib.request.bean.LearnStateBean;
import com.gardenix.lib.request.bean.LoginData;
import com.gardenix.lib.request.bean.MeetingListInfo;
import com.gardenix.lib.request.bean.MeetingOpData;
import com.gardenix.lib.request.bean.MeettingHomeData;
import com.gardenix.lib.request.bean.MemberListData;
import com.gardenix.lib.request.bean.MettingInfoData;
import com.gardenix.lib.request.bean.NeedsData;
import com.gardenix.lib.request.bean.NoteListInfo;
import com.gardenix.lib.request.bean.PayResultData;
import com.gardenix.lib.request.bean.ProfessionalsListData;
import com.gardenix.lib.request.bean.RecommendData;
import com.gardenix.lib.request.bean.RecommendStarData;
import com.gardenix.lib.request.bean.ReportReasonData;
import com.gardenix.lib.request.bean.ResourceData;
import com.gardenix.lib.request.bean.ResourceDetailData;
import com.gardenix.lib.request.bean.Result;
import com.gardenix.lib.request.bean.RewardData;
import com.gardenix.lib.request.bean.SearchHotData;
import com.gardenix.lib.request.bean.SearchUserData;
import com.gardenix.lib.request.bean.ShowCaseHomeData;
import com.gardenix.lib.request.bean.StoryTellingData;
import com.gardenix.lib.request.bean.TaskDetailInfo;
import com.gardenix.lib.request.bean.TaskMapInfo;
import com.gardenix.lib.request.bean.TradeData;
import com.gardenix.lib.request.bean.TrendsListData;
import com.gardenix.lib.request.bean.UserAppraiseData;
import com.gardenix.lib.request.bean.UserCenterData;
import com.gardenix.lib.resource.upload.ResourceInfo;
import com.gardenix.lib.xiake.Configure;
import com.gardenix.lib.xiake.Main;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members. It extends RequestCommon so that the request overloads can be called
 * unqualified from every helper below. The public URL constants can also be read from outside this
 * class.
 */
public class RequestUtils extends RequestCommon {
	/**
	 * Several of these endpoints are shared by more than one method, which tell their actions
	 * apart only by the operate or other keys they send. Before changing any constant, check every
	 * method below that reads it.
	 */
	public static final String URL_LOGIN = "https://backend.example/common/login.php";// 登录
	public static final String URL_QUICK_LOGIN = "https://backend.example/common/login_quiz.php";// 快速登录
	/**
	 * Read by both getVerityCode and getQuickVerityCode. The operate value in the body is the only
	 * thing that separates an ordinary or reset code request from a quick-login code request.
	 */
	public static final String URL_SEND_CODE = "https://backend.example/common/send_code.php";//获取验证码
	public static final String URL_REGISTER = "https://backend.example/common/register.php";// 注册
	public static final String URL_CHECK_RESOURCE = "https://backend.example/common/get_resource_lib_info.php";// 检查是否已购买此资源
	public static final String URL_SHARE_METTING_HOMEPAGE = "https://backend.example/common/homepage_index.php";// 首页接口
	public static final String URL_SHARE_METTING_INFO = "https://backend.example/service/meeting_info.php";// 会议信息接口
	/**
	 * Read by both mettingOperate and closeMettingOperate. The second one sends operate "close"
	 * together with a group_id, while the first sends a caller-chosen operate with combo_id and
	 * buy_num.
	 */
	public static final String URL_SHARE_METTING_OPERATE = "https://backend.example/service/meeting_operate.php";// 会议操作接口
	public static final String URL_SHARE_METTING_SEARCH = "https://backend.example/service/meeting_search.php";// 会议搜索接口
	public static final String URL_SEARCH_RECORD = "https://backend.example/service/search_hotspot.php";// 搜索记录接口
	public static final String URL_SHARE_METTING_APPLY = "https://backend.example/service/meeting_apply.php";//无场馆展会无推广进驻申请
	public static final String URL_REFRESH_TOKEN_HTTPS = "https://backend.example/common/token.php";
	public static final String URL_SEND_SERVER_RESOURCE = "https://backend.example/service/resource_send_multiple.php";//批量私发接口
	public static final String URL_GROUP_LIST_DATA = "https://backend.example/service/meeting_group_list.php"; //群列表数据接口
	public static final String URL_GROUP_DATA = "https://backend.example/service/meeting_group_info.php";//群信息接口
	public static final String URL_GROUP_MENBER_NUM = "https://backend.example/service/meeting_group_active.php";
	public static final String URL_GROUP_MENBER_DATA = "https://backend.example/service/meeting_group_members.php";//群成员数据接口
	public static final String URL_GROUP_HISTORY_MSG = "https://backend.example/user/meeting_group_history.php";//群历史消息服务器拉取
	/**
	 * Read by four methods: groupBlockOperate (block or unblock), withdrawGroupMsg (revoke),
	 * groupSilenceOperate (caller-chosen operate) and closeShareMetting (close).
	 */
	public static final String URL_GROUP_OPERATE = "https://backend.example/service/meeting_group_operate.php";//群操作
	public static final String URL_HISTORY_MSG_LIST = "https://backend.example/user/message_history_list.php";//服务器拉取历史消息接口
	public static final String URL_CHAT_HISTORY_MSG = "https://backend.example/user/message_history.php";//历史消息服务器同步
	/**
	 * Holds the same address as URL_MSG_HISTORY_OPERATE. As a result, clearHistoryMsg (operate
	 * "removechat") and withdrawMsg (operate "revoke") post to one endpoint.
	 */
	public static final String URL_CLEAR_HISTORY_MSG = "https://backend.example/user/history_operate.php";//清空历史消息接口
	public static final String URL_MSG_HISTORY_OPERATE = "https://backend.example/user/history_operate.php";//历史消息操作
	public static final String URL_WX_LOGIN_HTTPS = "https://backend.example/common/wx_reg.php";
	public static final String URL_RESET_PASSWORD = "https://backend.example/common/reset.php"; // 重置密码
	public static final String URL_UPLOAD_ACCESS = "https://backend.example/common/get_upload_access.php";
	public static final String URL_SEARCH_USER = "https://backend.example/service/search_user.php";//搜索达人
	public static final String URL_SEARCH_RESOURCE = "https://backend.example/service/search_creations.php";//搜索资源
	/**
	 * Read by both getHomeResourceList and getHotTrendsList, which send identical bodies, so the
	 * two calls are interchangeable as written.
	 */
	public static final String URL_HOME_HOT = "https://backend.example/common/homepage_trends.php";//首页热门
	public static final String URL_HOMEPAGE_USER = "https://backend.example/common/homepage_user.php";//首页用户
	/**
	 * Read by both getFollowTrendsList and getHomeFollowList, which build the same user_id and
	 * limit body.
	 */
	public static final String URL_HOME_FOLLOW_TRENDS = "https://backend.example/common/homepage_interest.php";//首页关注动态
	public static final String URL_RECOMMEND_STAR_LIST = "https://backend.example/user/user_recommend.php";//推荐达人
	public static final String URL_HOMEPAGE_TYPE_USER = "https://backend.example/user/user_type_recommend.php";//同类推荐
	public static final String URL_USER_MEETING_LIST = "https://backend.example/user/meeting_list.php";//我发布的会议
	public static final String URL_JOIN_MEETING_LIST = "https://backend.example/user/meeting_join_list.php";//我参与的会议
	public static final String URL_MANAGE_MEETING_LIST = "https://backend.example/user/meeting_manager_list.php";//我管理的会议
	public static final String URL_SEND_RESOURCE = "https://backend.example/service/resource_send.php";// 私发图片
	public static final String URL_RESOURCE_LIST = "https://backend.example/service/resource_list.php";// 图片列表
	/**
	 * Read by loadMineData, which sends the caller's own uid and token, and by loadUserCenterInfo,
	 * which adds buyer_id for another user and sends no token.
	 */
	public static final String URL_MINE_CENTER = "https://backend.example/user/user_index.php";// 个人中心
	public static final String URL_EDIT_MINE_CENTER = "https://backend.example/user/user_profile_edit.php";// 保存编辑个人中心
	public static final String URL_TEST_POINT = "https://backend.example/user/user_point_operate.php";
	public static final String URL_CREATE_CONSULT = "https://backend.example/trade/personal_service.php";//创建咨询
	public static final String URL_CONSULT_LIST = "https://backend.example/user/personal_list.php";//咨询列表
	public static final String URL_REPLY_CONSULT = "https://backend.example/trade/personal_reply.php";//回复咨询
	public static final String URL_CONSULT_DETAIL = "https://backend.example/service/personal_info.php";//咨询详情
	public static final String URL_CHECK_BALANCE = "https://backend.example/service/tailor_edit_setting.php";//查询余额
	public static final String URL_CREATE_CUSTOMIZE = "https://backend.example/service/tailor_edit.php";//创建定制
	public static final String URL_CUSTOMIZE_DETAIL = "https://backend.example/service/tailor_info.php";//定制详情
	public static final String URL_CUSTOMIZE_LIST = "https://backend.example/service/tailor_list.php";//定制列表
	public static final String URL_CUSTOMIZE_OPERATE = "https://backend.example/service/tailor_operate.php";//定制操作
	public static final String URL_REPORT = "https://backend.example/service/feedback_report.php";//提交反馈
	public static final String URL_REPORT_REASON = "https://backend.example/service/feedback_report_reason.php";//反馈原因
	public static final String URL_RESOURCE_DETAIL = "https://backend.example/albums/creations_info.php";//作品详情
	public static final String URL_BROWSE_RESOURCE = "https://backend.example/service/resource_info.php";// 浏览作品详情
	public static final String URL_BUY_RESOURCE = "https://backend.example/trade/resource_purchasing.php";//购买私发的作品
	public static final String URL_ACCEPTANCE_RESOURCE = "https://backend.example/trade/resource_acceptance.php";//资源验收
	public static final String URL_PAY_CHAT = "https://backend.example/trade/trade_chat.php";// 用户聊天
	public static final String URL_NEEDS_LIST = "https://backend.example/trade/trade_demand_list.php";// 获取需求列表
	public static final String URL_POST_NEEDS = "https://backend.example/trade/trade_demand_input.php";// 发布需求
	public static final String URL_ALBUMS_LIST = "https://backend.example/albums/albums_list.php";// 作品集列表
	/**
	 * Read by createAlbum, which fixes operate to "add", and by albumsOperate, which takes operate
	 * from the Album object it is given.
	 */
	public static final String URL_ALBUMS_OPERATE = "https://backend.example/albums/albums_operate.php";// 作品集操作
	public static final String URL_ALBUM_RESOURCES_LIST = "https://backend.example/albums/creations_list.php";// 作品集
	public static final String URL_RESOURCE_COMMENT_LIST = "https://backend.example/albums/creations_appraise.php";// 作品评价
	public static final String URL_SUBMIT_RESOURCE_COMMENT = "https://backend.example/albums/creations_appraise_add.php";// 新增作品评价
	/**
	 * Read by six methods, separated only by operate: favorResource (favor or unfavor),
	 * submitWorksComment (appraise), editResource (edit), moveResource (move), deleteResource
	 * (delete) and addResource (add).
	 */
	public static final String URL_RESOURCE_OPERATE = "https://backend.example/albums/creations_operate.php";// 作品操作
	public static final String URL_TRADE_BUY_LIST = "https://backend.example/trade/trade_buy_list.php";// 交易-购买记录
	public static final String URL_TRADE_SELL_LIST = "https://backend.example/trade/trade_sell_list.php";// 交易-销售记录
	public static final String URL_SUBMIT_TRENDS = "https://backend.example/user/trends_add.php";// 提交动态
	public static final String URL_TRENDS_LIST = "https://backend.example/user/trends_list.php";// 我的动态列表
	/**
	 * Read by deleteTrends (operate "delete", with token) and likeTrends (operate "like", without
	 * token).
	 */
	public static final String URL_TRENDS_OPERATE = "https://backend.example/user/trends_operate.php";// 动态操作
	public static final String URL_TRENDS_COMMENT_LIST = "https://backend.example/user/trends_appraise.php";// 动态评论列表
	public static final String URL_TRENDS_COMMENT = "https://backend.example/user/trends_appraise_add.php";// 评论
	public static final String URL_FOLLOW_LIST = "https://backend.example/user/follow_list.php";// 关注列表
	public static final String URL_FOLLOW_OPERATE = "https://backend.example/user/follow_operate.php";// 关注操作
	public static final String URL_FAVOR_LIST = "https://backend.example/user/favor_list.php";//收藏列表
	public static final String URL_REWAD = "https://backend.example/trade/user_reward.php";//打赏
	public static final String URL_GET_USERINFO = "https://backend.example/user/user_list.php";//批量获取用户信息
	public static final String URL_TRENDS_DETAIL = "https://backend.example/user/trends_detail.php";//动态详情
	public static final String URL_CLOUD_SPACE = "https://backend.example/common/get_space_info.php";//查询云空间
	public static final String URL_SEND_NOTEWORK = "https://backend.example/pocketbook/papers_publish.php";//发布课程作业
	public static final String URL_ARDATA = "https://backend.example/common/ar_processing.php"; //获取AR相关数据
	public static final String URL_ABOUT_CONSULT = "http://pages.example/?topic_id=2389&hide_top_bar=1";//关于咨询
	public static final String URL_NOTEBOOK_LIST = "https://backend.example/pocketbook/note_list.php";//记事本列表
	public static final String URL_NOTEBOOK_WORKLIST = "https://backend.example/pocketbook/task_list.php";//课程作业列表
	public static final String URL_TASK_DETAIL = "https://backend.example/pocketbook/task_info.php";//查询作业详情
	public static final String URL_AD_LIST = "https://backend.example/common/spread.php";//广告列表接口
	/**
	 * Read by tradeOperate, which tradeUnfrozenOperate reuses with operate "unfrozen", and by
	 * tradeComplainOperate, which builds its own body with operate "complain".
	 */
	public static final String URL_TRADE_OPERATE = "https://backend.example/trade/trade_operate.php";//交易操作接口
	public static final String URL_LEARNING_STATE = "https://backend.example/user/learning_state.php";//学习状态接口
	public static final String URL_PROFESSIONALS_TREASURE_LIST = "https://backend.example/albums/treasure_list.php";
	public static final String URL_STORY_LIST = "https://backend.example/albums/story_list.php";//讲故事接口
	public static final String URL_FANS_LIST = "https://backend.example/user/fans_list.php";//粉丝列表
	public static final String URL_SEARCH_FANS = "https://backend.example/user/fans_search.php";//搜索粉丝
	public static final String URL_FORZEN_LIST = "https://backend.example/trade/trade_frozen_list.php";//查询冻结列表
	public static final String URL_TASK_TAG_LIST = "https://backend.example/pocketbook/task_tag_list.php";//标签列表查询
	public static final String URL_SHOWCASE_HOMEPAGE = "https://backend.example/albums/showcase_index.php";//橱窗首页
	public static final String URL_SQUARE_BOUNTY = "https://backend.example/search/bounty_index.php";//智能搜索首页--用户
	public static final String URL_BOUNTY_LIST = "https://backend.example/search/bounty_list.php";//我的悬赏列表
	public static final String URL_BOUNTY_OPERATE = "https://backend.example/search/bounty_operate.php";//操作悬赏
	public static final String URL_SQUARE_SEARCH = "https://backend.example/search/search_index.php";//智能搜索首页--搜索达人
	public static final String URL_LATEST_FILE = "https://backend.example/service/exhibitor_list.php";
	public static final String URL_BOUNTY_INFO = "https://backend.example/search/bounty_info.php";//悬赏详情
	public static final String URL_SUBMIT_BOUNTY = "https://backend.example/search/bounty_publish.php";//智能搜索首页--发布悬赏
	public static final String URL_JOIN_FUNDING = "https://backend.example/search/bounty_funding_add.php";//智能搜索接口--推广
	public static final String URL_ANSWER_DETAIL = "https://backend.example/search/answer_info.php";//智能搜索--找图详情
	public static final String URL_ANSWER_LIST = "https://backend.example/search/answer_list.php";//智能搜索--找图列表
	public static final String URL_ANSWER_COMMENT = "https://backend.example/search/answer_appraise_add.php";//智能搜索--提交评论
	public static final String URL_ANSWER_COMMENT_LIST = "https://backend.example/search/answer_appraise.php";//智能搜索--评论列表
	public static final String URL_BOUNTY_EDIT = "https://backend.example/search/bounty_edit.php";//智能搜素--编辑我的悬赏
	public static final String URL_BOUNTY_ANSWER_LIST = "https://backend.example/search/bounty_answer_list.php";//悬赏详情--我的回答列表
	public static final String URL_BOUNTY_ANSWER_OPERATE = "https://backend.example/search/bounty_answer_operate.php";//悬赏详情--回答操作
	public static final String URL_ANSWER_BOUNTY = "https://backend.example/search/bounty_answer_attend.php";//应征
	public static final String URL_IM_TOKEN = "https://backend.example/common/get_chat_access.php";//获取聊天的access_token
	public static final String URL_USER_CENTER_APPRAISE = "https://backend.example/user/appraise_list.php";//用户评价列表
	
	/**
	 * Sends identity and password only, with no Configure values, because no session exists yet at
	 * login. The request call sits outside the try, so a failed put is only logged and the request
	 * still goes out with whatever keys were added. The anonymous TypeToken subclass keeps the
	 * full generic type Result<LoginData> at runtime, which Java erasure would otherwise drop.
	 */
	public static void login(String identity, String password, OnResponseListener<LoginData> listener) {
		JSONObject data = new JSONObject();
		try {
			data.put("identity", identity);
			data.put("password", password);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(URL_LOGIN, data, listener, new TypeToken< Result<LoginData> >() {});
	}
	
	/**
	 * Sends the code under the key "verify_code". The code itself comes from getQuickVerityCode.
	 * register and resetPassword use the key "code" instead, so each key must stay as its endpoint
	 * expects.
	 */
	public static void quickLogin(String identity, String verityCode, OnResponseListener<LoginData> listener) {
		JSONObject data = new JSONObject();
		try {
			data.put("identity", identity);
			data.put("verify_code", verityCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(URL_QUICK_LOGIN, data, listener, new TypeToken< Result<LoginData> >() {});
	}
	
	/**
	 * The operate key is sent on every call. It holds "reset" when isReset is true and the empty
	 * string otherwise. The listener is typed LoginData even though this call only asks for a code
	 * to be sent.
	 */
	public static void getVerityCode(String phone, boolean isReset, OnResponseListener<LoginData> listener) {
		JSONObject data = new JSONObject();
		try {
			data.put("phone", phone);
			data.put("operate", isReset ? "reset" : "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(URL_SEND_CODE, data, listener, new TypeToken< Result<LoginData> >() {});
	}
	
	/**
	 * Same endpoint and body shape as getVerityCode, but operate is fixed to "quick_login". The
	 * code that arrives is then meant for quickLogin's verify_code.
	 */
	public static void getQuickVerityCode(String phone, OnResponseListener<LoginData> listener) {
		JSONObject data = new JSONObject();
		try {
			data.put("phone", phone);
			data.put("operate", "quick_login");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(URL_SEND_CODE, data, listener, new TypeToken< Result<LoginData> >() {});
	}
	
	/**
	 * The code travels under "code", unlike quickLogin's "verify_code". Like login, this call
	 * sends no uid or token, and a failed put still lets the request go out.
	 */
	public static void register(String identity, String password, String code, OnResponseListener<LoginData> listener) {
		JSONObject data = new JSONObject();
		try {
			data.put("identity", identity);
			data.put("password", password);
			data.put("code", code);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(URL_REGISTER, data, listener, new TypeToken< Result<LoginData> >() {});
	}
	
	/**
	 * Here the request call is inside the try. If any put throws, nothing is sent and the listener
	 * never hears back. Methods whose request sits after the try behave differently: they still
	 * send a partial body.
	 */
	public static void acceptanceResource(String resourceId,OnResponseListener<Common> listener) {
		try {
			JSONObject data = new JSONObject();
			data.put("user_id", Configure.getLoginUid());
			data.put("location_id", Configure.getLocationId());
			data.put("resource_id", resourceId);
			data.put("access_token", Configure.getLoginToken());
			request(URL_ACCEPTANCE_RESOURCE, data, listener, new TypeToken<Result<Common>>() {});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * user_id is the userId parameter, not Configure's logged-in uid. The window is built by
	 * string concatenation: offset 20 and limit 10 give "20,10".
	 */
	public static void getProfessionalsTreasures(String userId, int offset, int limit, OnResponseListener<ProfessionalsListData> listener) {
		JSONObject data = new JSONObject();
		try {
			data.put("user_id", userId);
			data.put("limit", offset + "," + limit);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(URL_PROFESSIONALS_TREASURE_LIST, data, listener, new TypeToken< Result<ProfessionalsListData> >() {});
	}

	/**
	 * Lists stories for the logged-in user and location. Because request sits inside the try, a
	 * failed put means no call is made.
	 */
	public static void getStoryList(int offset, int limit, OnResponseListener<StoryTellingData> listener) {
		try {
			JSONObject data = new JSONObject();
			data.put("user_id", Configure.getLoginUid());
			data.put("location_id", Configure.getLocationId());
			data.put("limit", offset + "," + limit);
			request(URL_STORY_LIST, data, listener, new TypeToken<Result<StoryTellingData>>() {});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Convenience overload that passes showPrivate false, so the body carries show_private "0".
	 */
	public static void getAlbumsList(String targetId, OnResponseListener<AlbumsListData> listener) {
		getAlbumsList(targetId, false, listener);
	}
	
	/**
	 * show_private is sent as the string "1" or "0" rather than a boolean. The window is fixed at
	 * "0,100": this overload takes no paging arguments, so callers cannot ask past that window.
	 */
	public static void getAlbumsList(String targetId, boolean showPrivate, OnResponseListener<AlbumsListData> listener) {
		JSONObject data = new JSONObject();
		try {
			data.put("user_id", Configure.getLoginUid());
			data.put("target_id", targetId);
			data.put("show_private", showPrivate ? "1" : "0");
			data.put("limit", "0,100");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(URL_ALBUMS_LIST, data, listener, new TypeToken< Result<AlbumsListData> >() {});
	}
	
	/**
	 * operate is fixed to "add". The reply is typed as a single AlbumsListData.Album rather than
	 * the list type, so the listener receives the created album.
	 */
	public static void createAlbum(String title, String albumType, OnResponseListener<AlbumsListData.Album> listener) {
		JSONObject data = new JSONObject();
		try {
			data.put("user_id", Configure.getLoginUid());
			data.put("title", title);
			data.put("operate", "add");
			data.put("album_type", albumType);
			data.put("access_token", Configure.getLoginToken());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(URL_ALBUMS_OPERATE, data, listener, new TypeToken< Result<AlbumsListData.Album> >() {});
	}
	
	/**
	 * Every field, including operate, comes from the album argument, so the caller must set
	 * album.operate before calling. A null album throws NullPointerException to the caller,
	 * because only JSONException is caught.
	 */
	public static void albumsOperate(AlbumsListData.Album album, OnResponseListener<Common> listener) {
		JSONObject data = new JSONObject();
		try {
			data.put("user_id", Configure.getLoginUid());
			data.put("album_id", album.album_id);
			data.put("title", album.title);
			data.put("operate", album.operate);
			data.put("album_type", album.album_type);
			data.put("access_token", Configure.getLoginToken());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(URL_ALBUMS_OPERATE, data, listener, new TypeToken< Result<Common> >() {});
	}
	
	public static void getAlbumResourceList(String albumId, int offset, int limit, OnResponseListener<ResourceData> listener) {
		// Passes a null targetId. On Android, org.json's put removes the key when the value is
		// null, so this body carries no target_id at all and show_private is "0".
		getAlbumResourceList(albumId, null, false, offset, limit, listener);
	}
	
	/**
	 * The album id, optional target and visibility flag are sent together. For example, offset 0
	 * and limit 30 become limit "0,30". A null targetId leaves target_id out instead of sending a
	 * null.
	 */
	public static void getAlbumResourceList(String albumId, String targetId, boolean showPrivate, int offset, int limit, OnResponseListener<ResourceData> listener) {
		JSONObject data = new JSONObject();
		try {
			data.put("user_id", Configure.getLoginUid());
			data.put("target_id", targetId);
			data.put("album_id", albumId);
			data.put("show_private", showPrivate ? "1" : "0");
			data.put("limit", offset + "," + limit);
			data.put("access_token", Configure.getLoginToken());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(URL_ALBUM_RESOURCES_LIST, data, listener, new TypeToken< Result<ResourceData> >() {});
	}
	
	// 主页获取主推
    public static void getRecommendStarData(int offset, int limit, OnResponseListener<RecommendStarData> listener) {
        // Fetches the recommended list for the logged-in uid with the usual "offset,limit" window.
        JSONObject data = new JSONObject();
        try {
            data.put("user_id", Configure.getLoginUid());
            data.put("limit", offset + "," + limit);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request(URL_RECOMMEND_STAR_LIST, data, listener, new TypeToken< Result<RecommendStarData> >() {});
    }
    
    // 推荐达人-获取同类推荐列表
    public static void getRecommendData(int offset, int limit, OnResponseListener<RecommendData> listener) {
        // A null type_id is dropped by put, so the body holds only user_id and limit and asks for
        // the unfiltered list.
        getRecommendData(null, offset, limit, listener);
    }
    
    // 同类推荐
    public static void getRecommendData(String type_id, int offset, int limit, OnResponseListener<RecommendData> listener) {
        // type_id narrows the list when it is non-null. Otherwise the key is absent from the body.
        JSONObject data = new JSONObject();
        try {
            data.put("user_id", Configure.getLoginUid());
            data.put("type_id", type_id);
            data.put("limit", offset + "," + limit);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request(URL_HOMEPAGE_TYPE_USER, data, listener, new TypeToken< Result<RecommendData> >() {});
    }
	
	/**
	 * Sends the same user_id and limit body to the same endpoint as getHotTrendsList. Changing one
	 * without the other makes the two feeds diverge.
	 */
	public static void getHomeResourceList(int offset, int limit, OnResponseListener<HomeListData> listener) {
		JSONObject data = new JSONObject();
		try {
			data.put("user_id", Configure.getLoginUid());
			data.put("limit", offset + "," + limit);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(URL_HOME_HOT, data, listener, new TypeToken< Result<HomeListData> >() {});
	}
	
	/**
	 * Same body and endpoint as getHomeResourceList.
	 */
	public static void getHotTrendsList(int offset, int limit, OnResponseListener<HomeListData> listener) {
		JSONObject data = new JSONObject();
		try {
			data.put("user_id", Configure.getLoginUid());
			data.put("limit", offset + "," + limit);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(URL_HOME_HOT, data, listener, new TypeToken< Result<HomeListData> >() {});
	}
	
	/**
	 * Pages the homepage user list for the logged-in uid.
	 */
	public static void getHomePageUser(int offset, int limit, OnResponseListener<HomeUserListData> listener) {
		JSONObject data = new JSONObject();
		try {
			data.put("user_id", Configure.getLoginUid());
			data.put("limit", offset + "," + limit);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(URL_HOMEPAGE_USER, data, listener, new TypeToken< Result<HomeUserListData> >() {});
	}
	
	/**
	 * Same body and endpoint as getHomeFollowList.
	 */
	public static void getFollowTrendsList(int offset, int limit, OnResponseListener<HomeListData> listener) {
		JSONObject data = new JSONObject();
		try {
			data.put("user_id", Configure.getLoginUid());
			data.put("limit", offset + "," + limit);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(URL_HOME_FOLLOW_TRENDS, data, listener, new TypeToken< Result<HomeListData> >() {});
	}
	
	/**
	 * Identical request to getFollowTrendsList.
	 */
	public static void getHomeFollowList(int offset, int limit, OnResponseListener<HomeListData> listener) {
		JSONObject data = new JSONObject();
		try {
			data.put("user_id", Configure.getLoginUid());
			data.put("limit", offset + "," + limit);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(URL_HOME_FOLLOW_TRENDS, data, listener, new TypeToken< Result<HomeListData> >() {});
	}
	
	// 获取评论列表
	public static void getResourceCommentList(String resourceId, int offset, int limit, OnResponseListener<CommentListData> listener) {
		// The comment list for a resource also carries location_id, which the trends comment list
		// does not send.
		JSONObject data = new JSONObject();
		try {
			data.put("user_id", Configure.getLoginUid());
			data.put("resource_id", resourceId);
			data.put("location_id", Configure.getLocationId());
			data.put("limit", offset + "," + limit);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(URL_RESOURCE_COMMENT_LIST, data, listener, new TypeToken< Result<CommentListData> >() {});
	}
	
	// 作品评价
	public static void submitResourceComment(String message, String resourceId, OnResponseListener<Common> listener) {
		// The comment text goes under "content", and the call sends the token, unlike
		// submitWorksComment on the operate endpoint.
		JSONObject data = new JSONObject();
		try {
			data.put("user_id", Configure.getLoginUid());
			data.put("content", message);
			data.put("resource_id", resourceId);
			data.put("access_token", Configure.getLoginToken());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(URL_SUBMIT_RESOURCE_COMMENT, data, listener, new TypeToken< Result<Common> >() {});
	}
	
	/**
	 * Pages the exhibitor list endpoint, filtered by resource_type and the current location. A
	 * null resourceType omits the filter key.
	 */
	public static void getLatestFile(String resourceType, int offset, int limit, OnResponseListener<ResourceData> listener) {
		JSONObject data = new JSONObject();
		try {
			data.put("user_id", Configure.getLoginUid());
			data.put("resource_type", resourceType);
			data.put("location_id", Configure.getLocationId());
			data.put("limit", offset + "," + limit);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(URL_LATEST_FILE, data, listener, new TypeToken< Result<ResourceData> >() {});
	}
	
	// 收藏/取消收藏
	public static void favorResource(String resourceId, boolean favor, OnResponseListener<Common> listener) {
		// One method covers both directions: favor true sends operate "favor" and false sends
		// "unfavor".
		JSONObject data = new JSONObject();
		try {
			data.put("user_id", Configure.getLoginUid());
			data.put("access_token", Configure.getLoginToken());
			data.put("operate", favor ? "favor" : "unfavor");
			data.put("resource_id", resourceId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(URL_RESOURCE_OPERATE, data, listener, new TypeToken< Result<Common> >() {});
	}
	
	// 评分
	public static void submitWorksComment(String message, String resourceId, String mark, OnResponseListener<Common> listener) {
		// The body holds only content, resource_id, rating and operate "appraise". It adds no
		// user_id or token, unlike the other callers of this endpoint. mark is passed through as
		// the rating string.
		JSONObject data = new JSONObject();
		try {
			data.put("content", message);
			data.put("resource_id", resourceId);
			data.put("rating", mark);
			data.put("operate", "appraise");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(URL_RESOURCE_OPERATE, data, listener, new TypeToken< Result<Common> >() {});
	}
	
	
	// 通用举报
	public static void report(String detailId, String type, String reason, String content, OnResponseListener<Common> listener) {
		// The type value selects which kind of item detailId refers to. The reason is expected to
		// come from the list that getReportReason returns for the same type.
		JSONObject data = new JSONObject();
		try {
			data.put("user_id", Configure.getLoginUid());
			data.put("detail_id", detailId);
			data.put("type", type);
			data.put("reason", reason);
			data.put("content", content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(URL_REPORT, data, listener, new TypeToken< Result<Common> >() {});
	}
	
	// 举报原因
	public static void getReportReason(String type, OnResponseListener<ReportReasonData> listener) {
		// Fetches the selectable reasons for one report type. Pass the same type to report
		// afterwards.
		JSONObject data = new JSONObject();
		try {
			data.put("user_id", Configure.getLoginUid());
			data.put("type", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(URL_REPORT_REASON, data, listener, new TypeToken< Result<ReportReasonData> >() {});
	}
	
	
	/**
	 * A null snapshotId is dropped by put, so the detail is then requested by resource_id alone.
	 * request is inside the try, so a failed put sends nothing.
	 */
	public static void getResourceDetail(String resourceId, String snapshotId, OnResponseListener<ResourceDetailData> listener) {
		try {
			JSONObject data = new JSONObject();
			data.put("user_id", Configure.getLoginUid());
			data.put("location_id", Configure.getLocationId());
			data.put("resource_id", resourceId);
			data.put("snapshot_id", snapshotId);
			data.put("access_token", Configure.getLoginToken());
			request(URL_RESOURCE_DETAIL, data, listener, new TypeToken<Result<ResourceDetailData>>(){});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Unlike getResourceDetail, this targets the browse endpoint and expects a single
	 * ResourceData.Resource in reply.
	 */
	public static void browseResource(String resourceId, OnResponseListener<ResourceData.Resource> listener) {
		try {
			JSONObject data = new JSONObject();
			data.put("user_id", Configure.getLoginUid());
			data.put("location_id", Configure.getLocationId());
			data.put("resource_id", resourceId);
			data.put("access_token", Configure.getLoginToken());
			request(URL_BROWSE_RESOURCE, data, listener, new TypeToken<Result<ResourceData.Resource>>(){});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends the resource and snapshot with the token, and expects a PayResultData reply.
	 */
	public static void buyResource(String resourceId, String snapshotId, OnResponseListener<PayResultData> listener) {
		try {
			JSONObject data = new JSONObject();
			data.put("user_id", Configure.getLoginUid());
			data.put("location_id", Configure.getLocationId());
			data.put("resource_id", resourceId);
			data.put("snapshot_id", snapshotId);
			data.put("access_token", Configure.getLoginToken());
			request(URL_BUY_RESOURCE, data, listener, new TypeToken<Result<PayResultData>>(){});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public static void getBuyTradeList(String resourceType, int offset, int limit, OnResponseListener<TradeData> listener) {
		// Passes null order type and status, which put drops, so the list comes back unfiltered by
		// those two keys.
		getBuyTradeList(resourceType, null, null, offset, limit, listener);
	}
	
	/**
	 * Every optional filter (orderStatus, orderType, resourceType) is left out of the body when
	 * null rather than sent empty.
	 */
	public static void getBuyTradeList(String resourceType, String orderType, String orderStatus, int offset, int limit, OnResponseListener<TradeData> listener) {
		JSONObject data = new JSONObject();
		try {
			data.put("user_id", Configure.getLoginUid());
			data.put("location_id", Configure.getLocationId());
			data.put("access_token", Configure.getLoginToken());
			data.put("order_status", orderStatus);
			data.put("order_type", orderType);
			data.put("limit", offset + "," + limit);
			data.put("resource_type", resourceType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(URL_TRADE_BUY_LIST, data, listener, new TypeToken< Result<TradeData> >() {});
	}
	
	public static void getSellTradeList(int offset, int limit, OnResponseListener<TradeData> listener) {
		// The argument order differs from getBuyTradeList: offset and limit come first here, and
		// there is no resource type.
		getSellTradeList(offset, limit, null,  null, listener);
	}
	
	/**
	 * Same body as the buy list minus resource_type. Null order filters are omitted by put.
	 */
	public static void getSellTradeList(int offset, int limit, String orderType, String orderStatus, OnResponseListener<TradeData> listener) {
		JSONObject data = new JSONObject();
		try {
			data.put("user_id", Configure.getLoginUid());
			data.put("location_id", Configure.getLocationId());
			data.put("access_token", Configure.getLoginToken());
			data.put("order_status", orderStatus);
			data.put("order_type", orderType);
			data.put("limit", offset + "," + limit);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(URL_TRADE_SELL_LIST, data, listener, new TypeToken< Result<TradeData> >() {});
	}
	
	/**
	 * Posts a free-text need with uid, location and token. request is inside the try.
	 */
	public static void postNeeds(String text, OnResponseListener<Common> listener) {
		try {
			JSONObject data = new JSONObject();
			data.put("user_id", Configure.getLoginUid());
			data.put("location_id", Configure.getLocationId());
			data.put("access_token", Configure.getLoginToken());
			data.put("content", text);
			request(URL_POST_NEEDS, data, listener, new TypeToken<Result<Common>>(){});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The userId parameter is sent as buyer_id, while user_id stays the logged-in uid.
	 */
	public static void payChat(String userId, OnResponseListener<Common> listener) {
		JSONObject data = new JSONObject();
		try {
			data.put("user_id", Configure.getLoginUid());
			data.put("buyer_id", userId);
			data.put("access_token", Configure.getLoginToken());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(URL_PAY_CHAT, data, listener, new TypeToken< Result<Common> >() {});
	}
	
	/**
	 * Loads the caller's own center data, authenticated with the login token.
	 */
	public static void loadMineData(OnResponseListener<UserCenterData> listener) {
		JSONObject data = new JSONObject();
		try {
			data.put("user_id", Configure.getLoginUid());
			data.put("access_token", Configure.getLoginToken());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(URL_MINE_CENTER, data, listener, new TypeToken< Result<UserCenterData> >() {});
	}

	/**
	 * Sends a fixed point value as a string for the logged-in uid. No caller input reaches the
	 * body.
	 */
	public static void getOpint(OnResponseListener<Common> listener){
		try {
			JSONObject data = new JSONObject();
			data.put("user_id", Configure.getLoginUid());
			data.put("point", "30000");
			request(URL_TEST_POINT, data, listener, new TypeToken<Result<Common>>(){});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	// 获取他人中心信息
	public static void loadUserCenterInfo(OnResponseListener<UserCenterData> listener, String buyerId) {
		// Note that the listener comes before buyerId here, the reverse of most methods. The body
		// has no access_token, and buyer_id names the user whose center is fetched from the same
		// endpoint as loadMineData.
		try {
			JSONObject data = new JSONObject();
			data.put("user_id", Configure.getLoginUid());
			data.put("buyer_id", buyerId);
			request(URL_MINE_CENTER, data, listener, new TypeToken<Result<UserCenterData>>(){});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the balance through URL_CHECK_BALANCE with uid and token.
	 */
	public static void getBalance(OnResponseListener<BalanceData> listener) {
		JSONObject data = new JSONObject();
		try {
			data.put("user_id", Configure.getLoginUid());
			data.put("access_token", Configure.getLoginToken());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(URL_CHECK_BALANCE, data, listener, new TypeToken< Result<BalanceData> >() {});
	}

	/**
	 * consultType is sent under the key personal_type.
	 */
	public static void getConsultList(String consultType, int offset, int limit, OnResponseListener<ConsultListData> listener) {
		JSONObject data = new JSONObject();
		try {
			data.put("user_id", Configure.getLoginUid());
			data.put("limit", offset + "," + limit);
			data.put("personal_type", consultType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(URL_CONSULT_LIST, data, listener, new TypeToken< Result<ConsultListData> >() {});
	}

	/**
	 * Fetches one consult by consult_id for the logged-in uid.
	 */
	public static void getConsultInfo(String consultId, OnResponseListener<ConsultDetailData> listener) {
		JSONObject data = new JSONObject();
		try {
			data.put("user_id", Configure.getLoginUid());
			data.put("consult_id", consultId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(URL_CONSULT_DETAIL, data, listener, new TypeToken< Result<ConsultDetailData> >() {});
	}

	/**
	 * content must be the text of a JSON array. If parsing throws JSONException, the outer catch
	 * skips price, media_duration and media_url, yet the request after the try still goes out
	 * without them. Null or empty content simply omits the key.
	 */
	public static void createConsult(ConsultData consultData, OnResponseListener<ConsultData> listener) {
		JSONObject data = new JSONObject();
		try {
			data.put("user_id", Configure.getLoginUid());
			data.put("target_id", consultData.target_id);
			data.put("title", consultData.title);
			if(!TextUtils.isEmpty(consultData.content)) {
				data.put("content", new JSONArray(consultData.content));
			}
			data.put("price", consultData.price);
			data.put("media_duration", consultData.media_duration);
			data.put("media_url", consultData.media_url);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(URL_CREATE_CONSULT, data, listener, new TypeToken< Result<ConsultData> >() {});
	}

	/**
	 * Same content parsing as createConsult. A parse failure here drops consult_id and the media
	 * fields from the body, while the request is still sent.
	 */
	public static void replyConsult(ConsultData consultData, OnResponseListener<Common> listener) {
		JSONObject data = new JSONObject();
		try {
			data.put("user_id", Configure.getLoginUid());
			data.put("title", consultData.title);
			if(!TextUtils.isEmpty(consultData.content)) {
				data.put("content", new JSONArray(consultData.content));
			}
			data.put("consult_id", consultData.consult_id);
			data.put("media_duration", consultData.media_duration);
			data.put("media_url", consultData.media_url);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(URL_REPLY_CONSULT, data, listener, new TypeToken< Result<Common> >() {});
	}

	/**
	 * A null or empty tailorStatus is replaced by "all". Any other value passes through unchanged.
	 * tailorType is sent under "type".
	 */
	public static void getCustomizeList(int offset, int limit, String tailorType, String tailorStatus, OnResponseListener<CustomizeListData> listener) {
		JSONObject data = new JSONObject();
		try {
			data.put("user_id", Configure.getLoginUid());
			data.put("access_token", Configure.getLoginToken());
			data.put("type", tailorType);
			data.put("tailor_status", TextUtils.isEmpty(tailorStatus) ? "all" : tailorStatus);
			data.put("limit", offset + "," + limit);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(URL_CUSTOMIZE_LIST, data, listener, new TypeToken< Result<CustomizeListData> >() {});
	}

	/**
	 * images is sent as one string, not parsed into an array, unlike the URL lists in
	 * sendResource.
	 */
	public static void createCustomize(String to_user_id, String description, String images, String price, OnResponseListener<CustomizeData> listener) {
		JSONObject data = new JSONObject();
		try {
			data.put("user_id", Configure.getLoginUid());
			data.put("access_token", Configure.getLoginToken());
			data.put("to_user_id", to_user_id);
			data.put("description", description);
			data.put("images", images);
			data.put("price", price);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(URL_CREATE_CUSTOMIZE, data, listener, new TypeToken< Result<CustomizeData> >() {});
	}
	
	/**
	 * Fetches a single customization by custom_id, with the token.
	 */
	public static void getCustomizeDetail(String customId, OnResponseListener<CustomizeData> listener) {
		JSONObject data = new JSONObject();
		try {
			data.put("user_id", Configure.getLoginUid());
			data.put("access_token", Configure.getLoginToken());
			data.put("custom_id", customId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(URL_CUSTOMIZE_DETAIL, data, listener, new TypeToken< Result<CustomizeData> >() {});
	}
	
	/**
	 * Sends the caller's operate without an access_token, unlike the other customization calls.
	 */
	public static void operateCustomize(String customId, String operate, OnResponseListener<Common> listener) {
		JSONObject data = new JSONObject();
		try {
			data.put("user_id", Configure.getLoginUid());
			data.put("custom_id", customId);
			data.put("operate", operate);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(URL_CUSTOMIZE_OPERATE, data, listener, new TypeToken< Result<Common> >() {});
	}

	/**
	 * Only the uid is sent. The reply is read as SearchHotData.
	 */
	public static void getHotSearch(OnResponseListener<SearchHotData> listener) {
		JSONObject data = new JSONObject();
		try {
			data.put("user_id", Configure.getLoginUid());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(URL_SEARCH_RECORD, data, listener, new TypeToken<Result<SearchHotData>>() {
		});
	}
	
	/**
	 * The parameters map to keys that do not match their names: cityId is sent as classify_type
	 * and keyWords as status_type. Callers must pass the values those keys expect.
	 */
	public static void getMettingHomeList(int offset,int limit,String showType,String cityId,String keyWords,OnResponseListener<MeettingHomeData> listener) {
		JSONObject data = new JSONObject();
		try {
			data.put("user_id", Configure.getLoginUid());
			data.put("show_type", showType);
			data.put("classify_type", cityId);
			data.put("status_type", keyWords);
			data.put("limit", offset + "," + limit);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(URL_SHARE_METTING_HOMEPAGE, data, listener, new TypeToken<Result<MeettingHomeData>>() {});
	}

	/**
	 * pay_return appears only when payReturn is true. Otherwise the key is absent rather than "0".
	 * No uid is sent.
	 */
	public static void getMettingInfo(String ShareId,String comboId,boolean payReturn, OnResponseListener<MettingInfoData> listener) {
		JSONObject data = new JSONObject();
		try {
			if (payReturn){
				data.put("pay_return", "1");
			}
			data.put("share_id",ShareId);
			data.put("combo_id", comboId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(URL_SHARE_METTING_INFO, data, listener, new TypeToken<Result<MettingInfoData>>() {});
	}

	/**
	 * buy_num is always "1", and no uid or token is sent. closeMettingOperate uses the same
	 * endpoint for closing.
	 */
	public static void mettingOperate(String ShareId,String comboId,String operate, OnResponseListener<MeetingOpData> listener) {
		JSONObject data = new JSONObject();
		try {
			data.put("share_id",ShareId);
			data.put("combo_id", comboId);
			data.put("operate", operate);
			data.put("buy_num", "1");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(URL_SHARE_METTING_OPERATE, data, listener, new TypeToken<Result<MeetingOpData>>() {});
	}
	
	/**
	 * The search term is sent as "keyword" (singular), while searchFans and searchUser send
	 * "keywords".
	 */
	public static void searchMetting(String type,String keyWords,int offset,int limit, OnResponseListener<MeetingListInfo> listener) {
		JSONObject data = new JSONObject();
		try {
			data.put("show_type",type);
			data.put("keyword", keyWords);
			data.put("limit",offset + "," + limit);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(URL_SHARE_METTING_SEARCH, data, listener, new TypeToken<Result<MeetingListInfo>>() {});
	}
	
	/**
	 * Lists meetings published by targetId. A null targetId is dropped, and request sits inside
	 * the try.
	 */
	public static void getMeetingList(String targetId, int offset, int limit, OnResponseListener<MeetingListInfo> listener) {
		try {
			JSONObject data = new JSONObject();
			data.put("user_id", Configure.getLoginUid());
			data.put("target_id", targetId);
			data.put("limit", offset + "," + limit);
			request(URL_USER_MEETING_LIST, data, listener, new TypeToken<Result<MeetingListInfo>>() {});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * tradeFrom is added as trade_from. Like target_id, it is omitted when null.
	 */
	public static void getJoinMeetingList(String targetId, int offset, int limit, String tradeFrom, OnResponseListener<MeetingListInfo> listener) {
		try {
			JSONObject data = new JSONObject();
			data.put("user_id", Configure.getLoginUid());
			data.put("target_id", targetId);
			data.put("limit", offset + "," + limit);
			data.put("trade_from", tradeFrom);
			request(URL_JOIN_MEETING_LIST, data, listener, new TypeToken<Result<MeetingListInfo>>() {});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Pages the meetings the logged-in user manages.
	 */
	public static void getManageMeetingList(int offset, int limit, OnResponseListener<MeetingListInfo> listener) {
		try {
			JSONObject data = new JSONObject();
			data.put("user_id", Configure.getLoginUid());
			data.put("limit", offset + "," + limit);
			request(URL_MANAGE_MEETING_LIST, data, listener, new TypeToken<Result<MeetingListInfo>>() {});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The keys do not follow the parameter names: companyname goes to contact, name to nickname,
	 * and company to content. No uid is sent.
	 */
	public static void applyMetting(String name,String phone,String companyname,String company,OnResponseListener<Common> listener) {
		JSONObject data = new JSONObject();
		try {
			data.put("contact", companyname);
			data.put("nickname",name);
			data.put("phone",phone);
			data.put("content",company);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(URL_SHARE_METTING_APPLY, data, listener, new TypeToken<Result<Common>>() {});
		
	}
	
	/**
	 * Any null argument is dropped by put, so that field is left out of the edit body rather than
	 * cleared.
	 */
	public static void editMineInfo(String nickName,String introduce,String userIcon, String charge,OnResponseListener<Common> listener) {
		JSONObject data = new JSONObject();
		try {
			data.put("user_id", Configure.getLoginUid());
			data.put("nickname", nickName);
			data.put("charge", charge);
			data.put("introduce",introduce);
			data.put("access_token",Configure.getLoginToken());
			data.put("user_icon",userIcon);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(URL_EDIT_MINE_CENTER, data, listener, new TypeToken<Result<Common>>() {});
	}
	
	/**
	 * Only the uid is sent to query cloud space.
	 */
	public static void getCloudSpace(OnResponseListener<CloudSpaceData> listener) {
		JSONObject data = new JSONObject();
		try {
			data.put("user_id", Configure.getLoginUid());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(URL_CLOUD_SPACE, data, listener, new TypeToken<Result<CloudSpaceData>>() {});
	}
	
	/**
	 * Builds a private-send body from a ResourceInfo. request is inside the try, so a failed put
	 * sends nothing.
	 */
	public static void sendResource(final ResourceInfo info, OnResponseListener<ResourceData.Resource> listener) {
		JSONObject data;
		try {
			// A null info returns at once: no request is made and the listener is never called.
			if(info == null) {
				return;
			}
			data = new JSONObject();
			data.put("user_id", Configure.getLoginUid());
			data.put("location_id", Configure.getLocationId());
			data.put("to_user_id", info.receiveId);
			data.put("resource_type", info.resourceType);
			data.put("price", info.price);
			// resource_url is first set to the first URL string, or "" for a null or empty list.
			// The next block then replaces it with a JSON array of every URL, so a list of two
			// URLs ends as a two-element array.
			data.put("resource_url", info.resourceUrls != null && info.resourceUrls.size() > 0 ? info.resourceUrls.get(0) : "");
			if(info.resourceUrls != null && info.resourceUrls.size() > 0) {
				// Gson turns the List<String> into JSON array text, which JSONArray then parses
				// back, so put stores a real array rather than a quoted string.
				Gson gson = new Gson();
				data.put("resource_url", new JSONArray(gson.toJson(info.resourceUrls)));
			}
			data.put("resource_thumb", info.resourceThumbUrl);
			data.put("image", info.imageUrl);
			data.put("resource_key", info.key);
			data.put("description", info.description);
			data.put("resource_expire", info.resourceExpire);
			data.put("access_token", Configure.getLoginToken());
			request(URL_SEND_RESOURCE, data, listener, new TypeToken<Result<ResourceData.Resource>>() {});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * myResource chooses send_type "mine" or "lecturer".
	 */
	public static void sendServerResource(final ResourceInfo info, boolean myResource, OnResponseListener<ResourceData.Resource> listener) {
		JSONObject data;
		try {
			data = new JSONObject();			
			// When info is null, the body stays empty yet request is still called with it, unlike
			// sendResource, which returns early.
			if(info != null) {
				data.put("user_id", Configure.getLoginUid());
				data.put("location_id", Configure.getLocationId());
				data.put("receive_id", info.receiveId);
				data.put("receive_type", info.receiveType);
				data.put("to_group", info.toGroup);
				data.put("resource_id", info.resourceId);
				data.put("price", info.price);
				data.put("preview_start", info.previewStartTime);
				data.put("preview_end", info.previewEndTime);
				data.put("resource_expire", info.resourceExpire);
				data.put("custom_id", info.customizeID);
				data.put("access_token", Configure.getLoginToken());
				data.put("resource_level", info.resourceLevel);
				data.put("send_type", myResource ? "mine" : "lecturer");	//send_type="mine" 发自己的作品 send_type="lecturer" 发悬赏里的作品
				// The description must parse as a JSON array. The inner catch turns any parse
				// failure into an empty-string description instead of abandoning the whole body.
				if(!TextUtils.isEmpty(info.description)) {
					try {
						data.put("description", new JSONArray(info.description));
					} catch(Exception e) {
						data.put("description", "");
					}
				}
			}
			request(URL_SEND_SERVER_RESOURCE, data, listener, new TypeToken<Result<ResourceData.Resource>>() {});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * block true sends operate "block" and false sends "unblock", for targetId within groupId.
	 */
	public static void groupBlockOperate(String groupId,String targetId,boolean block, OnResponseListener<Common> listener) {
		JSONObject data = new JSONObject();
		try {
			data.put("user_id", Configure.getLoginUid());
			data.put("group_id", groupId);
			data.put("target_id", targetId);
			data.put("operate", block ? "block" : "unblock");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(URL_GROUP_OPERATE, data, listener, new TypeToken<Result<Common>>() {});
	}
	
	/**
	 * Revokes a group message on the group-operate endpoint. withdrawMsg does the same for a
	 * one-to-one chat on the history endpoint.
	 */
	public static void withdrawGroupMsg(String groupId,String msgId, OnResponseListener<Common> listener) {
		JSONObject data = new JSONObject();
		try {
			data.put("user_id", Configure.getLoginUid());
			data.put("group_id", groupId);
			data.put("msg_id", msgId);
			data.put("operate", "revoke");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(URL_GROUP_OPERATE, data, listener, new TypeToken<Result<Common>>() {});
	}
	/**
	 * Sends operate "revoke" with target_id to the history-operate endpoint, the same address that
	 * clearHistoryMsg uses.
	 */
	public static void withdrawMsg(String targetId,String msgId, OnResponseListener<Common> listener) {
		JSONObject data = new JSONObject();
		try {
			data.put("user_id", Configure.getLoginUid());
			data.put("target_id", targetId);
			data.put("msg_id", msgId);
			data.put("operate", "revoke");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(URL_MSG_HISTORY_OPERATE, data, listener, new TypeToken<Result<Common>>() {});
	}
	
	/**
	 * The operate value comes straight from the caller, so the method itself puts no limit on
	 * which group action is sent.
	 */
	public static void groupSilenceOperate(String groupId,String operate, OnResponseListener<Common> listener) {
		JSONObject data = new JSONObject();
		try {
			data.put("user_id", Configure.getLoginUid());
			data.put("group_id", groupId);
			data.put("operate", operate);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(URL_GROUP_OPERATE, data, listener, new TypeToken<Result<Common>>() {});
	}
	
	/**
	 * Closes through the group-operate endpoint with group_id only. closeMettingOperate closes
	 * through the meeting endpoint with share_id as well.
	 */
	public static void closeShareMetting(String groupId, OnResponseListener<Common> listener) {
		JSONObject data = new JSONObject();
		try {
			data.put("user_id", Configure.getLoginUid());
			data.put("group_id", groupId);
			data.put("operate", "close");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(URL_GROUP_OPERATE, data, listener, new TypeToken<Result<Common>>() {});
	}
	
	
	/**
	 * Sends operate "close" with both share_id and group_id to the meeting-operate endpoint.
	 */
	public static void closeMettingOperate(String shareId,String groupId, OnResponseListener<Common> listener) {
		JSONObject data = new JSONObject();
		try {
			data.put("user_id", Configure.getLoginUid());
			data.put("share_id", shareId);
			data.put("group_id", groupId);
			data.put("operate", "close");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(URL_SHARE_METTING_OPERATE, data, listener, new TypeToken<Result<Common>>() {});
	}
	
	/**
	 * Sends group_id and share_id for the logged-in uid. The reply is read as GroupMemberData.
	 */
	public static void getGroupMemberNum(String groupId,String shareId, OnResponseListener<GroupMemberData> listener) {
		JSONObject data = new JSONObject();
		try {
			data.put("user_id", Configure.getLoginUid());
			data.put("group_id",groupId);
			data.put("share_id", shareId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(URL_GROUP_MENBER_NUM, data, listener, new TypeToken<Result<GroupMemberData>>() {});
	}
	
	/**
	 * The reply is typed as one GroupListData.GroupData, the element type of getGroupListData's
	 * list.
	 */
	public static void getGroupData(String groupId, OnResponseListener<GroupListData.GroupData> listener) {
		JSONObject data = new JSONObject();
		try {
			data.put("user_id", Configure.getLoginUid());
			data.put("group_id", groupId);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(URL_GROUP_DATA, data, listener, new TypeToken<Result<GroupListData.GroupData>>() {});
	}
	
	/**
	 * user_id comes from the userId argument, not from Configure, so any user's group list can be
	 * requested.
	 */
	public static void getGroupListData(String userId,OnResponseListener<GroupListData> listener) {
		JSONObject data = new JSONObject();
		try {
			data.put("user_id", userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(URL_GROUP_LIST_DATA, data, listener, new TypeToken<Result<GroupListData>>() {});
	}
	
	/**
	 * Pages the members of groupId with the usual "offset,limit" window.
	 */
	public static void getGroupMemberData(String groupId,int offset,int limit, OnResponseListener<MemberListData> listener) {
		JSONObject data = new JSONObject();
		try {
			data.put("user_id", Configure.getLoginUid());
			data.put("group_id", groupId);
			data.put("limit", offset + "," + limit);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(URL_GROUP_MENBER_DATA, data, listener, new TypeToken<Result<MemberListData>>() {});
	}
	
	/**
	 * isBackward true sends is_forward "1", and false sends "0". A null startTime or endTime
	 * removes that bound from the body. The reply is typed Common.
	 */
	public static void getGroupChatHistoryFromServer(String groupId,boolean isBackward,String startTime,String endTime, int offset,int limit, OnResponseListener<Common> listener) {
		JSONObject data = new JSONObject();
		try {
			data.put("user_id", Configure.getLoginUid());
			data.put("group_id", groupId);
			data.put("start_time", startTime);
			data.put("end_time", endTime);
			data.put("limit", offset + "," + limit);
			data.put("is_forward", isBackward ? "1" : "0");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(URL_GROUP_HISTORY_MSG, data, listener, new TypeToken<Result<Common>>() {});
	}
	
	/**
	 * Same shape as the group version, but the peer goes under receiver_id instead of group_id.
	 */
	public static void getChatHistoryFromServer(String targetId,boolean isBackward,String startTime,String endTime, int offset,int limit, OnResponseListener<Common> listener) {
		JSONObject data = new JSONObject();
		try {
			data.put("user_id", Configure.getLoginUid());
			data.put("receiver_id", targetId);
			data.put("start_time", startTime);
			data.put("end_time", endTime);
			data.put("limit", offset + "," + limit);
			data.put("is_forward", isBackward ? "1" : "0");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(URL_CHAT_HISTORY_MSG, data, listener, new TypeToken<Result<Common>>() {});
	}
	
	/**
	 * Always asks for the window "0,60", the first 60 entries from offset zero. The method takes
	 * no paging arguments.
	 */
	public static void getHistoryMsgList(OnResponseListener<Common> listener) {
		JSONObject data = new JSONObject();
		try {
			data.put("user_id", Configure.getLoginUid());
			data.put("limit", "0,60");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(URL_HISTORY_MSG_LIST, data, listener, new TypeToken<Result<Common>>() {});
	}

	/**
	 * Returns at once and starts a new thread for each call. The four-argument request overload is
	 * given a context from Main instead of a listener, so the caller learns nothing about the
	 * outcome.
	 */
	public static void clearHistoryMsg(final String targetId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject data = new JSONObject();
				try {
					data.put("user_id", Configure.getLoginUid());
					data.put("target_id", targetId);
					data.put("operate", "removechat");
					request(URL_CLEAR_HISTORY_MSG, data, new TypeToken<Result<Common>>() {}, Main.getInstance().getContext());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Sends only the code from the WeChat sign-in flow, with no uid or token.
	 */
	public static void loginByWx(String code, OnResponseListener<LoginData> listener) {
		JSONObject data = new JSONObject();
		try {
			data.put("code", code);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(URL_WX_LOGIN_HTTPS, data, listener, new TypeToken< Result<LoginData> >() {});
	}
	
	/**
	 * Sends Configure's login uid alongside the phone, which goes under identity, plus the new
	 * password and the code.
	 */
	public static void resetPassword(String phone, String password,String code, OnResponseListener<LoginData> listener) {
		JSONObject data = new JSONObject();
		try {
			data.put("user_id", Configure.getLoginUid());
			data.put("identity", phone);
			data.put("password", password);
			data.put("code", code);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(URL_RESET_PASSWORD, data, listener, new TypeToken< Result<LoginData> >() {});
	}
	
	/**
	 * doFollow picks operate "follow" or "unfollow". target_id may also be a comma-joined list
	 * built by followOperates.
	 */
	public static void followOperate(String userId, boolean doFollow, OnResponseListener<Common> listener) {
		JSONObject data = new JSONObject();
		try {
			data.put("user_id", Configure.getLoginUid());
			data.put("target_id", userId);
			data.put("operate", doFollow ? "follow" : "unfollow");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(URL_FOLLOW_OPERATE, data, listener, new TypeToken< Result<Common> >() {});
	}

	//检查是否已购买
	public static void checkResource(String resourceLibId, OnResponseListener<ResourceData.Resource> listener) {
		// Sends resource_lib_id with uid and location. The reply is a single Resource.
		JSONObject data = new JSONObject();
		try {
			data.put("user_id", Configure.getLoginUid());
			data.put("location_id", Configure.getLocationId());
			data.put("resource_lib_id", resourceLibId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(URL_CHECK_RESOURCE, data, listener, new TypeToken< Result<ResourceData.Resource> >() {});
	}
	
	/**
	 * Joins the ids with commas and no trailing comma: ["a","b","c"] becomes "a,b,c", and ["a"]
	 * becomes "a". An empty list sends an empty target_id, and a null list throws
	 * NullPointerException at size().
	 */
	public static void followOperates(List<String> userIds, boolean doFollow, OnResponseListener<Common> listener) {
		StringBuffer targetIds = new StringBuffer();
		for(int i = 0; i < userIds.size(); i++) {
			targetIds.append(userIds.get(i));
			if(userIds.size() > 1 && i != userIds.size() - 1) {
				targetIds.append(",");
			}
		}
		followOperate(targetIds.toString(), doFollow, listener);
	}

	public static void getFollowList(String targetUserid, int offset, int limit, OnResponseListener<FollowListData> listener) {
		JSONObject data = new JSONObject();
		try {
			data.put("user_id", Configure.getLoginUid());
			data.put("target_id", targetUserid);
			data.put("limit", offset + "," + limit);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(URL_FOLLOW_LIST, data, listener, new TypeToken< Result<FollowListData> >() {});
	}
	
	public static void getFollowList(int offset, int limit, OnResponseListener<FollowListData> listener) {
		// Passes a null target, which put drops, so the list requested has no target_id.
		getFollowList(null, offset, limit, listener);
	}
	
	/**
	 * Same shape as getFollowList but on the fans endpoint. A null target drops the key.
	 */
	public static void getFansList(String targetUserid, int offset, int limit, OnResponseListener<FollowListData> listener) {
		JSONObject data = new JSONObject();
		try {
			data.put("user_id", Configure.getLoginUid());
			data.put("limit", offset + "," + limit);
			data.put("target_id", targetUserid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(URL_FANS_LIST, data, listener, new TypeToken< Result<FollowListData> >() {});
	}
	
	public static void getFansList(int offset, int limit, OnResponseListener<FollowListData> listener) {
		// Null target again: the body holds only user_id and limit.
		getFansList(null, offset, limit, listener);
	}
	
	/**
	 * Searches fans by the "keywords" key, within the current location.
	 */
	public static void searchFans(int offset, int limit, String keywords, OnResponseListener<FollowListData> listener) {
		JSONObject data = new JSONObject();
		try {
			data.put("user_id", Configure.getLoginUid());
			data.put("location_id", Configure.getLocationId());
			data.put("limit", offset + "," + limit);
			data.put("keywords", keywords);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(URL_SEARCH_FANS, data, listener, new TypeToken< Result<FollowListData> >() {});
	}
	
	/**
	 * Pages the favorites list with the token. The reply has the same ResourceData type as the
	 * resource lists.
	 */
	public static void getFavorList(int offset, int limit, OnResponseListener<ResourceData> listener) {
		JSONObject data = new JSONObject();
		try {
			data.put("user_id", Configure.getLoginUid());
			data.put("limit", offset + "," + limit);
			data.put("access_token", Configure.getLoginToken());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(URL_FAVOR_LIST, data, listener, new TypeToken< Result<ResourceData> >() {});
	}
	
	/**
	 * amount is sent under "price". The share id and target id identify what is rewarded.
	 */
	public static void reward(String sharId,String targetId, String amount,OnResponseListener<RewardData> listener) {
		JSONObject data = new JSONObject();
		try {
			data.put("user_id", Configure.getLoginUid());
			data.put("share_id", sharId);
			data.put("target_id", targetId);
			data.put("price", amount);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(URL_REWAD, data, listener, new TypeToken< Result<RewardData> >() {});
	}
	
	/**
	 * Same body as searchResource, on the user-search endpoint.
	 */
	public static void searchUser(String keywords,int offset,int limit,OnResponseListener<SearchUserData> listener) {
		JSONObject data = new JSONObject();
		try {
			data.put("user_id", Configure.getLoginUid());
			data.put("keywords", keywords);
			data.put("location_id", Configure.getLocationId());
			data.put("limit", offset + "," + limit);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(URL_SEARCH_USER, data, listener, new TypeToken< Result<SearchUserData> >() {});
	}
	
	/**
	 * Same keys as searchUser, but the reply is read as ResourceData.
	 */
	public static void searchResource(String keywords, int offset, int limit,OnResponseListener<ResourceData> listener) {
		JSONObject data = new JSONObject();
		try {
			data.put("user_id", Configure.getLoginUid());
			data.put("keywords", keywords);
			data.put("location_id", Configure.getLocationId());
			data.put("limit", offset + "," + limit);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(URL_SEARCH_RESOURCE, data, listener, new TypeToken< Result<ResourceData> >() {});
	}
	
	/**
	 * buyUserId goes under buyer_id, and the call is authenticated with the token.
	 */
	public static void getUserAppraise(String buyUserId, int offset,int limit,OnResponseListener<UserAppraiseData> listener) {
		JSONObject data = new JSONObject();
		try {
			data.put("user_id", Configure.getLoginUid());
			data.put("access_token", Configure.getLoginToken());
			data.put("buyer_id", buyUserId);
			data.put("limit", offset + "," + limit);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(URL_USER_CENTER_APPRAISE, data, listener, new TypeToken< Result<UserAppraiseData> >() {});
	}
	
	/**
	 * A null targetUserId is dropped by put, so the body then names no target.
	 */
	public static void getTrendsList(String targetUserId, int offset,int limit, OnResponseListener<TrendsListData> listener) {
		JSONObject data = new JSONObject();
		try {
			data.put("user_id", Configure.getLoginUid());
			data.put("target_id", targetUserId);
			data.put("limit", offset + "," + limit);
			data.put("access_token", Configure.getLoginToken());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(URL_TRENDS_LIST, data, listener, new TypeToken< Result<TrendsListData> >() {});
	}
	
	/**
	 * Deletes a feed item by feed_id with operate "delete" and the token.
	 */
	public static void deleteTrends(String feedId,OnResponseListener<Common> listener) {
		JSONObject data = new JSONObject();
		try {
			data.put("user_id", Configure.getLoginUid());
			data.put("feed_id", feedId);
			data.put("operate", "delete");
			data.put("access_token", Configure.getLoginToken());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(URL_TRENDS_OPERATE, data, listener, new TypeToken< Result<Common> >() {});
	}
	
	/**
	 * Sends operate "like" with no access_token, unlike deleteTrends on the same endpoint.
	 */
	public static void likeTrends(String feedId,OnResponseListener<Common> listener) {
		JSONObject data = new JSONObject();
		try {
			data.put("user_id", Configure.getLoginUid());
			data.put("feed_id", feedId);
			data.put("operate", "like");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(URL_TRENDS_OPERATE, data, listener, new TypeToken< Result<Common> >() {});
	}
	
	/**
	 * The detail reply is typed HomeListData.TradeItem, the item type of the home feed lists.
	 */
	public static void getTrendsDetail(String feedId,OnResponseListener<HomeListData.TradeItem> listener) {
		JSONObject data = new JSONObject();
		try {
			data.put("user_id", Configure.getLoginUid());
			data.put("feed_id", feedId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(URL_TRENDS_DETAIL, data, listener, new TypeToken< Result<HomeListData.TradeItem> >() {});
	}
	
	/**
	 * Pages comments for a feed item by feed_id.
	 */
	public static void getTrendsCommentList(String trendsId, int offset, int limit, OnResponseListener<CommentListData> listener){
		JSONObject data = new JSONObject();
		try {
			data.put("user_id", Configure.getLoginUid());
			data.put("feed_id", trendsId);
			data.put("limit", offset + "," + limit);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(URL_TRENDS_COMMENT_LIST, data, listener, new TypeToken< Result<CommentListData> >() {});
	}
	
	/**
	 * A null info throws NullPointerException to the caller, because only JSONException is caught.
	 * description is sent as plain content, not parsed. is_public is "1" or "0". resource_url
	 * follows the same string-then-array pattern as sendResource.
	 */
	public static void submitTrends(ResourceInfo info, boolean isPublic, OnResponseListener<Common> listener) {
		JSONObject data = new JSONObject();
		try {
			data.put("user_id", Configure.getLoginUid());
			data.put("content", info.description);
			data.put("resource_type", info.resourceType);
			data.put("resource_url", info.resourceUrls != null && info.resourceUrls.size() > 0 ? info.resourceUrls.get(0) : "");
			if(info.resourceUrls != null && info.resourceUrls.size() > 0) {
				Gson gson = new Gson();
				data.put("resource_url", new JSONArray(gson.toJson(info.resourceUrls)));
			}
			data.put("resource_thumb", info.resourceThumbUrl);
			data.put("image", info.imageUrl);
			data.put("resource_key", info.key);
			data.put("is_public", isPublic ? "1" : "0");
			data.put("access_token", Configure.getLoginToken());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(URL_SUBMIT_TRENDS, data, listener, new TypeToken< Result<Common> >() {});
	}
	
	/**
	 * Posts a comment on feed_id with the token.
	 */
	public static void commentTrends(String feedId,String content, OnResponseListener<Common> listener) {
		JSONObject data = new JSONObject();
		try {
			data.put("user_id", Configure.getLoginUid());
			data.put("feed_id", feedId);
			data.put("content", content);
			data.put("access_token", Configure.getLoginToken());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(URL_TRENDS_COMMENT, data, listener, new TypeToken< Result<Common> >() {});
	}
	
	/**
	 * resource.image is sent twice, as image and as resource_image. A description that fails to
	 * parse as a JSON array is replaced by "" rather than abandoning the edit. Null fields are
	 * omitted from the body.
	 */
	public static void editResource(ResourceData.Resource resource, OnResponseListener<Common> listener) {
		JSONObject data = new JSONObject();
		try {
			data.put("user_id", Configure.getLoginUid());
			data.put("access_token", Configure.getLoginToken());
			data.put("operate", "edit");
			data.put("resource_id", resource.resource_id);
			data.put("title", resource.title);
			data.put("price", resource.price);
			data.put("image", resource.image);
			data.put("album_id", resource.album_id);
			data.put("resource_level", resource.resource_level);
			data.put("resource_thumb",resource.resource_thumb);
			data.put("resource_image", resource.image);
			if(!TextUtils.isEmpty(resource.description)) {
				try {
					data.put("description", new JSONArray(resource.description));
				} catch(Exception e) {
					data.put("description", "");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(URL_RESOURCE_OPERATE, data, listener, new TypeToken< Result<Common> >() {});
	}
	
	/**
	 * Moves a resource to albumId with operate "move".
	 */
	public static void moveResource(String resourceId, String albumId, OnResponseListener<Common> listener) {
		JSONObject data = new JSONObject();
		try {
			data.put("user_id", Configure.getLoginUid());
			data.put("access_token", Configure.getLoginToken());
			data.put("operate", "move");
			data.put("resource_id", resourceId);
			data.put("album_id", albumId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(URL_RESOURCE_OPERATE, data, listener, new TypeToken< Result<Common> >() {});
	}
	
	/**
	 * Deletes with operate "delete". Only the id and the session values are sent.
	 */
	public static void deleteResource(String resourceId, OnResponseListener<Common> listener) {
		JSONObject data = new JSONObject();
		try {
			data.put("user_id", Configure.getLoginUid());
			data.put("access_token", Configure.getLoginToken());
			data.put("operate", "delete");
			data.put("resource_id", resourceId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(URL_RESOURCE_OPERATE, data, listener, new TypeToken< Result<Common> >() {});
	}
	
	/**
	 * info.price is sent under "coins", not "price". The thumb and image come from resourceThumb
	 * and image rather than the ...Url fields that sendResource and submitTrends read.
	 */
	public static void addResource(final ResourceInfo info, OnResponseListener<Common> listener) {
		JSONObject data = new JSONObject();
		try {
			data.put("user_id", Configure.getLoginUid());
			data.put("access_token", Configure.getLoginToken());
			data.put("operate", "add");
			data.put("title", info.title);
			data.put("coins", info.price);
			data.put("album_id", info.albumId);
			data.put("resource_type", info.resourceType);
			data.put("resource_url", info.resourceUrls != null && info.resourceUrls.size() > 0 ? info.resourceUrls.get(0) : "");
			if(info.resourceUrls != null && info.resourceUrls.size() > 0) {
				Gson gson = new Gson();
				data.put("resource_url", new JSONArray(gson.toJson(info.resourceUrls)));
			}
			data.put("resource_thumb", info.resourceThumb);
			data.put("image", info.image);
			data.put("resource_key", info.key);
			data.put("preview_range", info.previewRange);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(URL_RESOURCE_OPERATE, data, listener, new TypeToken< Result<Common> >() {});
	}
	
	/**
	 * Lists resources filtered by resource_type. request sits inside the try.
	 */
	public static void loadResourceList(int offset, int limit, String resourceType, OnResponseListener<ResourceData> listener) {
		try {
			JSONObject data = new JSONObject();
			data.put("user_id", Configure.getLoginUid());
			data.put("location_id", Configure.getLocationId());
			data.put("resource_type", resourceType);
			data.put("limit", offset + "," + limit);
			data.put("access_token", Configure.getLoginToken());
			request(URL_RESOURCE_LIST, data, listener, new TypeToken<Result<ResourceData>>() {});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * target_id is the userId argument, and user_id is the logged-in uid.
	 */
	public static void getLearnigState(String userId, OnResponseListener<LearnStateBean> listener){

		try {
			JSONObject data = new JSONObject();
			data.put("user_id", Configure.getLoginUid());
			data.put("target_id", userId);
			request(URL_LEARNING_STATE, data, listener, new TypeToken<Result<LearnStateBean>>() {});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * pickerIndex and interval form the window: pickerIndex 0 and interval 20 give "0,20".
	 */
	public static void getNoteBookList(int pickerIndex ,int interval,OnResponseListener<NoteListInfo> listener){

		try {
			JSONObject data = new JSONObject();
			data.put("user_id", Configure.getLoginUid());
			data.put("limit", pickerIndex + "," + interval);
			request(URL_NOTEBOOK_LIST, data, listener, new TypeToken<Result<NoteListInfo>>() {});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Lists tasks for one notebook by book_id.
	 */
	public static void getNotebookWorks(String bookId,OnResponseListener<TaskMapInfo> listener){

		try {
			JSONObject data = new JSONObject();
			data.put("user_id", Configure.getLoginUid());
			data.put("book_id", bookId);
			request(URL_NOTEBOOK_WORKLIST, data, listener, new TypeToken<Result<TaskMapInfo>>() {});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Needs both task_id and book_id. A null one is dropped from the body.
	 */
	public static void getTaskDetailInfo(String task_id,String book_id,OnResponseListener<TaskDetailInfo> listener){

		try {
			JSONObject data = new JSONObject();
			data.put("user_id", Configure.getLoginUid());
			data.put("task_id", task_id);
			data.put("book_id",book_id);
			request(URL_TASK_DETAIL, data, listener, new TypeToken<Result<TaskDetailInfo>>() {});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only the uid is sent. The reply is read as ArData.
	 */
	public static void getArData(OnResponseListener<ArData> listener){
		try {
			JSONObject data = new JSONObject();
			data.put("user_id", Configure.getLoginUid());
			request(URL_ARDATA, data, listener, new TypeToken<Result<ArData>>() {});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Generic trade action: operate, target and trade_type all come from the caller.
	 */
	public static void tradeOperate(String operate, String targetId, String tradeType, OnResponseListener<Common> listener) {
		JSONObject data = new JSONObject();
		try {
			data.put("user_id", Configure.getLoginUid());
			data.put("location_id", Configure.getLocationId());
			data.put("operate", operate);
			data.put("target_id", targetId);
			data.put("trade_type", tradeType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(URL_TRADE_OPERATE, data, listener, new TypeToken< Result<Common> >() {});
	}
	
	/**
	 * Delegates to tradeOperate with operate fixed to "unfrozen".
	 */
	public static void tradeUnfrozenOperate(String targetId,String tradeType,OnResponseListener<Common> listener){
		tradeOperate("unfrozen", targetId, tradeType, listener);
	}
	
	/**
	 * Builds its own body rather than calling tradeOperate, because it also needs reason and
	 * description alongside operate "complain".
	 */
	public static void tradeComplainOperate(String targetId, String tradeType, String reason, String description, OnResponseListener<Common> listener) {
		JSONObject data = new JSONObject();
		try {
			data.put("user_id", Configure.getLoginUid());
			data.put("location_id", Configure.getLocationId());
			data.put("operate", "complain");
			data.put("target_id", targetId);
			data.put("trade_type", tradeType);
			data.put("reason", reason);
			data.put("description", description);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(URL_TRADE_OPERATE, data, listener, new TypeToken< Result<Common> >() {});
	}
	
	/**
	 * Pages the frozen list with uid, location and token.
	 */
	public static void getForzenList(int offset ,int limit,OnResponseListener<ForzenListData> listener) {
		JSONObject data = new JSONObject();
		try {
			data.put("user_id", Configure.getLoginUid());
			data.put("location_id", Configure.getLocationId());
			data.put("access_token",Configure.getLoginToken());
			data.put("limit",offset + "," + limit);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(URL_FORZEN_LIST, data, listener, new TypeToken< Result<ForzenListData> >() {});
	}

	/**
	 * Sends uid and location only. request sits inside the try.
	 */
	public static void getShowCaseHomePage(OnResponseListener<ShowCaseHomeData> listener) {
		try {
			JSONObject data = new JSONObject();
			data.put("user_id", Configure.getLoginUid());
			data.put("location_id", Configure.getLocationId());
			request(URL_SHOWCASE_HOMEPAGE, data, listener, new TypeToken<Result<ShowCaseHomeData>>() {});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * startIndex and limit form the "start,limit" window for the needs list.
	 */
	public static void loadNeedsListData(int startIndex,int limit,OnResponseListener<NeedsData> listener) {
		JSONObject data = new JSONObject();
		try {
			data.put("user_id", Configure.getLoginUid());
			data.put("location_id", Configure.getLocationId());
			data.put("access_token", Configure.getLoginToken());
			data.put("limit", startIndex + "," + limit);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(URL_NEEDS_LIST, data, listener, new TypeToken< Result<NeedsData> >() {});
	}
	
	//关闭悬赏
	public static void closeBounty(String requirementId,OnResponseListener<Common> listener) {
		// Closes a bounty with operate "close". No token is sent.
		JSONObject data = new JSONObject();
		try {
			data.put("user_id", Configure.getLoginUid());
			data.put("requirement_id", requirementId);
			data.put("operate", "close");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(URL_BOUNTY_OPERATE, data, listener, new TypeToken< Result<Common> >() {});
	}
	
	//智能搜索--推广 加入悬赏
	public static void joinRequirement(String requirementId,String price,OnResponseListener<Common> listener) {
		// price is the amount added to the bounty, sent as a string with the token.
		JSONObject data = new JSONObject();
		try {
			data.put("user_id", Configure.getLoginUid());
			data.put("access_token", Configure.getLoginToken());
			data.put("requirement_id", requirementId);
			data.put("price", price);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(URL_JOIN_FUNDING, data, listener, new TypeToken< Result<Common> >() {});
	}
	
	//智能搜素---编辑悬赏
	public static void editBounty(String requirementId,String title,String content,List<String> images, OnResponseListener<Common> listener) {
		// The images go under "image" as a JSON array only when the list is non-empty. With a null
		// or empty list the key is absent.
		JSONObject data = new JSONObject();
		try {
			data.put("user_id", Configure.getLoginUid());
			data.put("requirement_id", requirementId);
			data.put("title", title);
			data.put("content", content);
			if(images != null && images.size() > 0) {
				Gson gson = new Gson();
				data.put("image", new JSONArray(gson.toJson(images)));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(URL_BOUNTY_EDIT, data, listener, new TypeToken< Result<Common> >() {});
	}
	
	//悬赏详情--回答操作 删除 取消关注 入驻
	public static void bountyOperate(String answer_id,String requirement_id,String operate,OnResponseListener<Common> listener) {
		// The caller supplies operate, which is sent with both the answer id and the requirement
		// id.
		JSONObject data = new JSONObject();
		try {
			data.put("user_id", Configure.getLoginUid());
			data.put("answer_id", answer_id);
			data.put("requirement_id", requirement_id);
			data.put("operate", operate);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(URL_BOUNTY_ANSWER_OPERATE, data, listener, new TypeToken< Result<Common> >() {});
	}
	
	//智能搜索-我的回答详情
	public static void answerDetail(String answerId,OnResponseListener<AnswerDetailData> listener) {
		// Catches any Exception, not only JSONException, before sending the request anyway.
		JSONObject data = new JSONObject();
		try {
			data.put("user_id", Configure.getLoginUid());
			data.put("location_id", Configure.getLocationId());
			data.put("answer_id", answerId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		request(URL_ANSWER_DETAIL, data, listener, new TypeToken< Result<AnswerDetailData> >() {});
	}
	
	//智能搜索--我的回答列表
	public static void getAnswerList(String requirement_id,int startindex,int listcount,OnResponseListener<AnswerListData> listener) {
		// The requirement id is sent as target_id, not requirement_id.
		JSONObject data = new JSONObject();
		try {
			data.put("user_id", Configure.getLoginUid());
			data.put("target_id", requirement_id);
			data.put("location_id", Configure.getLocationId());
			data.put("limit", startindex + "," + listcount);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(URL_ANSWER_LIST, data, listener, new TypeToken< Result<AnswerListData> >() {});
	}
	
	//智能搜索--提交评论
	public static void commentAnswer(String answer_id,String content, OnResponseListener<Common> listener) {
		// Posts a comment on answer_id with the token.
		JSONObject data = new JSONObject();
		try {
			data.put("user_id", Configure.getLoginUid());
			data.put("access_token", Configure.getLoginToken());
			data.put("answer_id", answer_id);
			data.put("content", content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(URL_ANSWER_COMMENT, data, listener, new TypeToken< Result<Common> >() {});
	}
	
	//评论列表
	public static void getAnswerCommentList(String answer_id,int startindex,int listcount,OnResponseListener<CommentListData> listener) {
		// Pages an answer's comments with answer_id and location.
		JSONObject data = new JSONObject();
		try {
			data.put("user_id", Configure.getLoginUid());
			data.put("answer_id",answer_id);
			data.put("location_id",Configure.getLocationId());
			data.put("limit", startindex + "," + listcount);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(URL_ANSWER_COMMENT_LIST, data, listener, new TypeToken< Result<CommentListData> >() {});
	}
	
	//应征
	@SuppressLint("SimpleDateFormat")
	public static void answerBounty(String type,ResourceInfo info, OnResponseListener<Common> listener) {
		// Fallback title, used only when info.title is empty.
		String title_s = "";
		// 获取系统时间
		Date date = new Date();
		// Pattern for a twelve-digit fallback title: year, month, day, hour and minute in the
		// device's default time zone and locale. This is why the method suppresses the
		// SimpleDateFormat lint.
		SimpleDateFormat simpledate = new SimpleDateFormat("yyyyMMddHHmm");
		title_s = simpledate.format(date);
		JSONObject data = new JSONObject();
		// Any Exception stops the filling silently. A null info, for example, throws at
		// requirementId, leaving only user_id and location_id, and the request is still sent.
		try {
			data.put("user_id", Configure.getLoginUid());
			data.put("location_id", Configure.getLocationId());
			data.put("requirement_id", info.requirementId);
			data.put("resource_type", info.resourceType);
			// resource_url starts as the first URL or "", and the next block replaces it with an
			// array of every URL whenever the list is non-empty.
			data.put("resource_url", info.resourceUrls != null && info.resourceUrls.size() > 0 ? info.resourceUrls.get(0) : "");
			if(info.resourceUrls != null && info.resourceUrls.size() > 0) {
				Gson gson = new Gson();
				data.put("resource_url", new JSONArray(gson.toJson(info.resourceUrls)));
			}
			data.put("resource_thumb", info.resourceThumbUrl);
			data.put("image", info.imageUrl);
			data.put("description", info.description);
			data.put("resource_key",info.key);
			data.put("title", TextUtils.isEmpty(info.title) ? title_s : info.title);// 无标题时用当前时间
			// fileLength is turned into a string by appending "".
			data.put("file_size", info.fileLength + "");
			data.put("resource_md5", info.md5Num);
			data.put("preview_start", info.previewStartTime);
			data.put("preview_end", info.previewEndTime);
			data.put("resource_expire", info.resourceExpire);
			data.put("resource_duration", info.resourceDuration);
			data.put("to_group", info.toGroup);
			data.put("price", info.price);
			data.put("resource_level",info.resourceLevel);
			data.put("resource_id", info.resourceId);
		} catch (Exception e) {
		}
		// Runs even after a failed build, so a partly filled body can reach the bounty endpoint.
		request(URL_ANSWER_BOUNTY, data, listener, new TypeToken< Result<Common> >() {});
	}
	
}
