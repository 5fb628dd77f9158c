/*
 * Keeps one lazily created manager whose a_2 handle serves a UserInfoBean. save makes two calls in
 * a fixed order and find makes one, each turning a b_2 exception into a printed trace.
 */
package cn.garmevio.photo.data.db;

import android.content.Context;

import com.c.a.a_2;
import com.c.a.b.b_2;

public class UserInfoDBManager {
	private a_2 DBUtils;
	private static UserInfoDBManager mManager;

	private UserInfoDBManager() {
	}

	public static UserInfoDBManager getInstance(Context context, String name) {
		if (mManager == null) {
			mManager = new UserInfoDBManager(context, name);
		}
		return mManager;
	}

	private UserInfoDBManager(Context context, String dbName) {
		DBUtils = a_2.a(context, dbName);
	}

    public boolean save(UserInfoBean bean){
        boolean flag = true;
        try {
            // Same class-argument call that DBOperManager.delectAllKeyValues makes; if it throws,
            // the bean call is skipped and save returns false.
            DBUtils.a(UserInfoBean.class);
			DBUtils.b(bean);
        } catch (b_2 e) {
            e.printStackTrace();
            flag = false;
        }
        return flag;
    }

    public UserInfoBean find() {
        UserInfoBean info = null;
        try {
			info = DBUtils.b(UserInfoBean.class);
        } catch (b_2 e) {
            e.printStackTrace();
        }
        return info;

    }
}
