/*
 * Sends a user-info update to the server from a background service and reconciles local user data
 * with the outcome. actionUpdate packs the UserInfo as a serializable extra. onHandleIntent starts
 * a UserInfoUpdateOp whose listener checks the operation result. On success it stores the returned
 * info as both the current and the temporary user info, and otherwise it refreshes the temporary
 * info.
 */
package com.cylemex.android.carter.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import cn.obnotra.iov.app.sys.UserData;
import cn.obnotra.iov.app.user.UserInfo;

import com.cylemex.android.carter.cms.UserInfoUpdateOp;
import com.cylemex.android.carter.network.cms.CmsSocketOperation;

public final class UpdateUserInfoService extends IntentService {

    private static final String ACTION_UPDATE =
            "com.cylemex.android.carter.service.intent.action.UpdateUserInfoService.ACTION_UPDATE";

    private static final String EXTRA_KEY_USER_INFO = "EXTRA_KEY_USER_INFO";

    public UpdateUserInfoService() {
        super("UpdateUserInfoService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final String action = intent.getAction();
        if (ACTION_UPDATE.equals(action)) {
            final UserInfo userInfo = (UserInfo) intent.getSerializableExtra(EXTRA_KEY_USER_INFO);
            // The listener receives the finished operation, which is cast back to UserInfoUpdateOp
            // to read the returned user info.
            new UserInfoUpdateOp(this, userInfo, new CmsSocketOperation.CmsSocketOperationListener() {

                @Override
                public void onOperationComplete(CmsSocketOperation operation) {
                    if (operation.getOperationResult().isSuccess) {
                        onUpdateUserSuccess(((UserInfoUpdateOp) operation).getResult());
                    } else {
                        UserData.getInstance(UpdateUserInfoService.this).refreshTempUserInfo();
                    }
                }
            }).start();
        }
    }

    /**
     * A successful operation with no returned info is handled like a failure, by refreshing the
     * temporary info.
     */
    protected void onUpdateUserSuccess(UserInfo result) {
        if (result != null) {
            UserData.getInstance(this).updateUserInfo(result);
            UserData.getInstance(this).updateTempUserInfo(result);
        } else {
            UserData.getInstance(this).refreshTempUserInfo();
        }
    }

    /**
     * Other components call this, and the passed UserInfo is read back from the extra in
     * onHandleIntent.
     */
    public static void actionUpdate(Context context, UserInfo userInfo) {
        Intent i = new Intent();
        i.setClass(context, UpdateUserInfoService.class);
        i.setAction(ACTION_UPDATE);
        i.putExtra(EXTRA_KEY_USER_INFO, userInfo);
        context.startService(i);
    }
}
