package com.cylemex.android.carter.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import cn.obnotra.iov.app.sys.UserData;
import cn.mitenix.kartor.util.SharedPreferencesUtils;

import com.cylemex.android.carter.app.CheckAppUpdateOperation;
import com.cylemex.android.carter.network.HttpOperation;

/**
 * 检查新版本 in the background at launch: asks APP_VERSION_UPDATE_URL and stores the latest
 * version code and download url where MoreAboutActivity and VersionUpdateActivity read them
 * (SharedPreferencesUtils.setLatestVersonCode / setLatestVersonUrl).
 */
public final class CheckAppUpdateService extends IntentService {

    private static final String TAG = "CheckAppUpdateService";

    private static final String ACTION_CHECK =
            "com.cylemex.android.carter.service.intent.action.CheckAppUpdateService.ACTION_CHECK";

    public CheckAppUpdateService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || !ACTION_CHECK.equals(intent.getAction())) {
            return;
        }
        final Context context = this;
        String userId = SharedPreferencesUtils.getUserId(context);
        // If the package lookup fails the version stays 0, as in VersionUpdateActivity.
        int currVersionCode = 0;
        try {
            currVersionCode = getPackageManager().getPackageInfo(getPackageName(),
                    PackageManager.GET_CONFIGURATIONS).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        int utp = UserData.getInstance(context).getUserType();

        // start() runs the request on this (the service's worker) thread and calls back here.
        new CheckAppUpdateOperation(new HttpOperation.IHttpOperationListener() {
            @Override
            public void onHttpOperationComplete(HttpOperation op) {
                if (!op.getOperationResult().isSuccess) {
                    Log.d(TAG, "check failed: " + op.getOperationResult().errorMessage);
                    return;
                }
                CheckAppUpdateOperation.CheckResult data = ((CheckAppUpdateOperation) op).getData();
                if (data == null) {
                    return;
                }
                try {
                    // Saved only when ver_code parses, like VersionUpdateActivity does.
                    int latestVersionCode = Integer.parseInt(data.ver_code);
                    SharedPreferencesUtils.setLatestVersonCode(context, latestVersionCode);// 保存最新版本标志
                    SharedPreferencesUtils.setLatestVersonUrl(context, data.url);// 保存下载url
                } catch (Exception e) {
                    Log.d(TAG, "bad ver_code: " + data.ver_code);
                }
            }
        }, userId, currVersionCode, getPackageName(), utp).start();
    }

    public static void actionCheck(Context context) {
        Intent i = new Intent();
        i.setClass(context, CheckAppUpdateService.class);
        i.setAction(ACTION_CHECK);
        context.startService(i);
    }
}
