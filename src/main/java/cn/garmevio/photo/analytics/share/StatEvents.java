/*
 * Records user actions as analytics events through the imported StatService library. Each method
 * sends one fixed event ID with a readable label. Twelve use the event/browse_ prefix and are
 * labelled as items in the large-photo view's More menu, and two use event/usercenter_ for the
 * user centre.
 */
package cn.garmevio.photo.analytics.share;

import android.content.Context;

import com.baidu.mobstat.StatService;

public class StatEvents {
	private static final String TAG = StatEvents.class.getSimpleName();

	/**
	 * 分享到QQ好友
	 */
	public static void shareToQqFriend(Context context) {
		// Arguments are the context, the event ID, then the label text.
		StatService.onEvent(context, "event/browse_share_qq_friend", "查看大图-更多-分享-QQ");
	}

	/**
	 * 分享到QQ空间
	 */
	public static void shareToQzone(Context context) {
		StatService.onEvent(context, "event/browse_share_qzone", "查看大图-更多-分享-空间");
	}

	/**
	 * 分享到新浪微薄
	 */
	public static void shareToSina(Context context) {
		StatService.onEvent(context, "event/browse_share_sina", "查看大图-更多-分享-微博");
	}

	/**
	 * 分享到微信朋友圈
	 */
	public static void shareToWeixinCircle(Context context) {
		// Moments sharing uses the plain event/browse_share_weixin ID, while friend sharing adds
		// _friend, so the ID suffix does not follow the method name.
		StatService.onEvent(context, "event/browse_share_weixin", "查看大图-更多-分享-朋友圈");
	}

	/**
	 * 分享到微信好友
	 */
	public static void shareToWeixin(Context context) {
		StatService.onEvent(context, "event/browse_share_weixin_friend", "查看大图-更多-分享-微信");
	}

	/**
	 * 保存
	 */
	public static void trackSave(Context context) {
		StatService.onEvent(context, "event/browse_save", "查看大图-更多-保存");
	}

	/**
	 * exif
	 */
	public static void trackExif(Context context) {
		StatService.onEvent(context, "event/browse_exif", "查看大图-更多-exif");
	}

	/**
	 * 举报
	 */
	public static void trackReport(Context context) {
		StatService.onEvent(context, "event/browse_report", "查看大图-更多-举报");
	}

	/**
	 * 评论
	 */
	public static void trackReply(Context context) {
		StatService.onEvent(context, "event/browse_reply", "查看大图-更多-评论");
	}

	/**
	 * 点赞
	 */
	public static void trackLike(Context context) {
		StatService.onEvent(context, "event/browse_like", "查看大图-更多-点赞");
	}

	/**
	 * 收录
	 */
	public static void trackCollect(Context context) {
		StatService.onEvent(context, "event/browse_collect", "查看大图-更多-收录");
	}

	/**
	 * 组图
	 */
	public static void trackGroup(Context context) {
		StatService.onEvent(context, "event/browse_group", "查看大图-更多-组图");
	}

	/**
	 * 个人中心作品
	 */
	public static void trackUserCenterWorks(Context context) {
		// The user-centre events use their own prefix, and their labels do not include the
		// large-photo menu path.
		StatService.onEvent(context, "event/usercenter_works", "个人中心-作品");
	}

	/**
	 * 个人中心勋章
	 */
	public static void trackUserCenterMedals(Context context) {
		StatService.onEvent(context, "event/usercenter_medals", "个人中心-勋章");
	}

}
