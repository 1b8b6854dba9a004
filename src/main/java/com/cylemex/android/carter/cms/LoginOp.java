/*
 * Logs a user in by sending credentials, the device id and app details as JSON with message type
 * 126. On an accepted login it loads the user's car list and profile through GetMyCarListOp and
 * UserInfoDetailOp. It then writes both, together with the login data, into SharedPreferences,
 * CarData and UserData. The two follow-up operations report through listeners that fill mCarList
 * and mUserInfo. Each field is checked right after its start() call, so data is stored only if the
 * listener has set it by then. Any parsed reply marks the operation successful, and the real
 * outcome is carried in LoginResult.
 */
package com.cylemex.android.carter.cms;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import cn.obnotra.iov.app.sys.CarData;
import cn.obnotra.iov.app.sys.UserData;
import cn.obnotra.iov.app.user.UserInfo;
import cn.mitenix.kartor.comm.LoginResultBean;
import cn.mitenix.kartor.domain.MyCarBean;
import cn.mitenix.kartor.message.Message;
import cn.mitenix.kartor.util.AccountUtils;
import cn.mitenix.kartor.util.MessageUtil;
import cn.mitenix.kartor.util.SharedPreferencesUtils;

import com.cylemex.android.carter.network.cms.CmsSocketOperation;
import com.cylemex.android.carter.network.cms.CmsSocketResultOperation;

import java.util.ArrayList;

import org.json.JSONStringer;

public final class LoginOp extends CmsSocketResultOperation<LoginOp.LoginResult> {

	private final boolean mIsVisitorLogin;
	private final String mImei;

	private final String mPassword;

	private final String mPackageName;
	private final String mVersionCode;
	private final String mChannel;

	private final Context mContext;
	private final String mUserName;
	/**
	 * Set by the car-list listener and read in onHandleResponse to decide whether loading goes on.
	 */
	private ArrayList<MyCarBean> mCarList;
	private UserInfo mUserInfo;

	public LoginOp(boolean isVisitorLogin, String username, String password, Context context, CmsSocketOperationListener listener) {
		super(listener);
		mContext = context;
		mIsVisitorLogin = isVisitorLogin;
		mUserName = username;
		mPassword = password;

		// The device id, package name and version code are read once here and reused for the
		// request this instance builds.
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		mImei = tm.getDeviceId();
		mPackageName = context.getPackageName();
		// Stays empty when the package lookup fails, so "ver" is then sent as an empty string. The
		// channel is empty on both paths.
		String versionCode = "";
		String chanel;
		try {
			final PackageInfo info = context.getPackageManager()
					.getPackageInfo(mPackageName, PackageManager.GET_CONFIGURATIONS);
			versionCode = String.valueOf(info.versionCode);
			chanel = "";
		} catch (final PackageManager.NameNotFoundException e) {
			chanel = "";
			e.printStackTrace();
		}
		mVersionCode = versionCode;
		mChannel = chanel;
	}

    @Override
    protected byte[] createRequestData() throws Exception {
        JSONStringer j = new JSONStringer();
        j.object();
        j.key("uid");
        j.value(mUserName);
        j.key("tkn");
        j.value(mImei);
        j.key("pwd");
        j.value(mPassword);
        j.key("pst");
        // pst and iit are sent as the fixed numbers 2 and 0 on every login.
        j.value(2L);
        j.key("iit");
        j.value(0L);
        j.key("pak");
        j.value(mPackageName);
        j.key("ver");
        j.value(mVersionCode);
        j.key("dit");
        j.value(mChannel);
        j.endObject();
        String jsonBodyStr = j.toString();
        return CmsUtils.createStringRequestPacket(126, jsonBodyStr);
    }

    @Override
    protected void onHandleResponse(byte[] responseData) throws Exception {
        if (responseData != null) {
            final LoginResult loginResult = new LoginResult();
            Message queryContrailBack = MessageUtil.toObject(responseData);
            String json = new String(queryContrailBack.getBody(), "UTF-8");
            LoginResultBean loginResultBean = LoginResultBean.parseJson(json);
            // A refused login skips all loading and storage and reports
            // FAIL_USERNAME_PASSWORD_ERROR.
            if (loginResultBean.isLoginSuccess()) {
                final String userId = loginResultBean.getUserId();
                // The user type is stored before GetMyCarListOp starts, because that operation
                // picks its message type from it.
                UserData.getInstance(mContext).setUserType(loginResultBean.getUserType());
                GetMyCarListOp getMyCarListOp = new GetMyCarListOp(mContext, userId, new CmsSocketOperationListener() {
                    @Override
                    public void onOperationComplete(CmsSocketOperation op) {
                        if (op.getOperationResult().isSuccess) {
                            mCarList = (ArrayList<MyCarBean>) ((GetMyCarListOp) op).getResult();
                        }
                    }
                });
                getMyCarListOp.start();
                // This is non-null only if the car-list listener received a successful result
                // before start() returned. Otherwise FAIL_LOAD_DATA_ERROR is reported and nothing
                // is stored.
                if (mCarList != null) {
                    UserInfoDetailOp userInfoDetailOp = new UserInfoDetailOp(mContext, userId, new CmsSocketOperationListener() {
                        @Override
                        public void onOperationComplete(CmsSocketOperation op) {
                            if (op.getOperationResult().isSuccess) {
                                mUserInfo = ((UserInfoDetailOp) op).getResult();
                            }
                        }
                    });
                    userInfoDetailOp.start();
                    // The same check applies to the profile. Both the car list and the profile
                    // must be present before any login data is written.
                    if (mUserInfo != null) {
                        final String userName = loginResultBean.getUserName();
                        final String nickName = loginResultBean.getNickName();
                        final String headPath = loginResultBean.getUserHeadPath();
                        final String tel = loginResultBean.getTel();
                        final int sty = loginResultBean.getSty();
                        SharedPreferencesUtils.putInt(mContext, "sty", sty);
                        final String userTel = "userTel";
                        SharedPreferencesUtils.putString(mContext, userTel, tel);
                        SharedPreferencesUtils.putString(mContext, "userName", userName);
                        SharedPreferencesUtils.putString(mContext, "nickName", nickName);
                        SharedPreferencesUtils.putString(mContext, "userHeadPath", headPath);
                        SharedPreferencesUtils.putString(mContext, "userId", userId);
                        // The car list goes both to SharedPreferences, as the default car, and to
                        // CarData.
                        SharedPreferencesUtils.setDefaultCar(mContext, mCarList);
                        CarData.getInstance(mContext).updateCarList(mCarList);
                        UserData.getInstance(mContext).updateUserInfo(mUserInfo);
                        UserData.getInstance(mContext).refreshTempUserInfo();

                        // A normal login keeps the user name and password. A visitor login stores
                        // an empty password instead.
                        if (!mIsVisitorLogin) {
                            SharedPreferencesUtils.putString(mContext, "KEY_LAST_USER_NAME", userName);
                            SharedPreferencesUtils.putString(mContext, "password", mPassword);
                        } else {
                            SharedPreferencesUtils.putString(mContext, "password", "");
                        }
                        AccountUtils.setLoginMode(mContext, mIsVisitorLogin);
                        loginResult.isSuccess = true;
                    } else {
                        loginResult.failType = LoginResult.FAIL_LOAD_DATA_ERROR;
                    }
                } else {
                    loginResult.failType = LoginResult.FAIL_LOAD_DATA_ERROR;
                }
            } else {
                loginResult.failType = LoginResult.FAIL_USERNAME_PASSWORD_ERROR;
            }
            // This runs on every parsed reply, whether the login succeeded or failed.
            CarData.getInstance(mContext).clearCarStatusData();
            setResult(loginResult);
            // This marks only that a reply was handled. Callers read LoginResult.isSuccess and
            // failType, and failType stays 0 on success.
            getOperationResult().isSuccess = true;
        }
    }

	/**
	 * The outcome handed to the listener: isSuccess is true once all data was stored, otherwise
	 * failType holds one of the two FAIL codes.
	 */
	public static class LoginResult {
		public static final int FAIL_USERNAME_PASSWORD_ERROR = 1;
		public static final int FAIL_LOAD_DATA_ERROR = 2;

		public boolean isSuccess;
		public int failType;
	}
}
