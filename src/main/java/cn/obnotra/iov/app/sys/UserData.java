/*
 * Keeps the signed-in user's type and profile in SharedPreferences behind a process-wide singleton
 * bound to the application context. The profile is written as JSON and parsed again on every
 * getUserInfo call. A separate in-memory copy, the temp user info, is filled lazily from the
 * stored profile and can be replaced or reloaded without touching storage. Callers reach it only
 * through getInstance.
 */
package cn.obnotra.iov.app.sys;

import android.content.Context;

import cn.obnotra.iov.app.user.UserInfo;
import cn.mitenix.kartor.util.MyJsonUtils;
import cn.mitenix.kartor.util.SharedPreferencesUtils;

public final class UserData {

    /**
     * 用户类型
     */
    // 平安用户
    public static final int USER_TYPE_PINGAN = 1;
    // 4S用户
    public static final int USER_TYPE_4S = 2;

    // 存放用户类型（int）
    private static final String KEY_USER_TYPE = "UserData.KEY_USER_TYPE";
    // 存放用户信息（string）
    private static final String KEY_USER_DATA = "UserData.KEY_USER_DATA";

    /**
     * 判断是否是平安用户
     */
    public boolean isTypePingAn() {
        return getUserType() == USER_TYPE_PINGAN;
    }

    /**
     * 判断是否是4S用户
     */
    public boolean isType4S() {
        return getUserType() == USER_TYPE_4S;
    }

    /**
     * 获取用户类型
     */
    public int getUserType() {
        // Returns -1 until setUserType has run, so isTypePingAn and isType4S both report false for
        // a fresh install.
        return SharedPreferencesUtils.getInt(mAppContext, KEY_USER_TYPE, -1);

    }

    /**
     * 设置用户类型
     */
    public void setUserType(int value) {
        SharedPreferencesUtils.putInt(mAppContext, KEY_USER_TYPE, value);
    }

    private final Context mAppContext;
    private static final Object mLock = new Object();
    private static UserData sInstance;
    private UserInfo mTempUserInfo;

    private UserData(Context context) {
        mAppContext = context;
    }

    /**
     * Only the first call's context is used; it is reduced to the application context so the
     * singleton does not hold an activity.
     */
    public static UserData getInstance(Context context) {
        synchronized(mLock) {
            if(sInstance == null) {
                sInstance = new UserData(context.getApplicationContext());
            }
            return sInstance;
        }
    }

    public synchronized void updateUserInfo(UserInfo userInfo) {
        // A null profile is ignored, so it cannot clear the stored one; a serialization failure is
        // only printed and leaves the previous JSON in place.
        if(userInfo != null) {
            try {
                SharedPreferencesUtils.putString(mAppContext, KEY_USER_DATA, MyJsonUtils.beanToJson(userInfo));
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    public UserInfo getUserInfo() {
        UserInfo userInfo = null;
        try {
            // Any exception while parsing yields null rather than propagating to the caller.
            userInfo = MyJsonUtils.jsonToBean(getUserInfoJson(), UserInfo.class);
        } catch(Exception e) {
            e.printStackTrace();
        }
        return userInfo;
    }

    /**
     * 临时userInfo
     */
    public UserInfo getTempUserInfo() {
        // If the stored profile is missing or unparseable this stays null, and every call tries to
        // reload it again.
        if(mTempUserInfo == null) refreshTempUserInfo();
        return mTempUserInfo;
    }

    public synchronized void updateTempUserInfo(UserInfo userInfo) {
        mTempUserInfo = userInfo;
    }

    /**
     * Replaces any in-memory edits made through updateTempUserInfo with the stored profile.
     */
    public void refreshTempUserInfo() {
        mTempUserInfo = getUserInfo();
    }

    private String getUserInfoJson() {
        return SharedPreferencesUtils.getString(mAppContext, KEY_USER_DATA);
    }
}
