package com.gardenix.lib.xiake;

import android.text.TextUtils;

import com.gardenix.lib.request.OnResponseListener;
import com.gardenix.lib.request.RequestContoller;
import com.gardenix.lib.request.RequestUtils;
import com.gardenix.lib.request.bean.UserCenterData;

/**
 * What the server tells the app about the logged-in user: the lecturer state and the web pages
 * (wallet, recharge, lecturer apply, customer service, invite) that the menus open.
 */
public class AppInfo {
	/**
	 * No update service is known to the app, so this stays false.
	 */
	public static boolean hasAppUpdate = false;

	public static void checkAPPStatus() {
		if(Configure.isLogin()) {
			updateFromServer();
		}
	}

	public static void updateFromServer() {
		RequestUtils.loadMineData(new OnResponseListener<UserCenterData>() {
			@Override
			public void onResponse(UserCenterData info, String message, int code) {
				if(info == null) return;
				Configure.setLecturer(info.isLecturer() ? info.is_lecturer : "0");
				ConfigInfo.WebUrls webUrls = Configure.getWebUrls();
				if(!TextUtils.isEmpty(info.wallet_url)) webUrls.accountManage = info.wallet_url;
				if(!TextUtils.isEmpty(info.recharge)) webUrls.recharge = info.recharge;
				if(!TextUtils.isEmpty(info.lecturer_apply)) webUrls.applyLecturer = info.lecturer_apply;
				if(!TextUtils.isEmpty(info.customer_service)) webUrls.customerService = info.customer_service;
				if(!TextUtils.isEmpty(info.invite_newbie)) webUrls.inviteUser = info.invite_newbie;
				Configure.setWebUrls(webUrls);
			}

			@Override
			public void onCacheCallback(UserCenterData cached) {
			}

			@Override
			public void onRequestStateChange(RequestContoller.RequestState state) {
			}
		});
	}
}
