/*
 * Base screen class that, on creation, caches itself, its resources, the stored user id and the
 * default car from CarData for subclasses. It also gives them helpers for the shared back button,
 * header title and error mask views. A subclass may call setupFinishReceiver with a filter so that
 * a matching local broadcast finishes the screen, and onDestroy then unregisters that receiver.
 * The view helpers look up fixed ids, so they work only after a layout holding those views has
 * been set.
 */
package cn.obnotra.iov.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import cn.obnotra.iov.app.sys.CarData;
import cn.obnotra.iov.app.ui.BlockDialog;
import cn.obnotra.iov.app.util.ViewUtils;
import cn.mitenix.kartor.domain.MyCarBean;
import cn.mitenix.kartor.util.SharedPreferencesUtils;

public class BaseActivity extends Activity {

    protected Activity mActivity; // 自己
    protected Resources mResources;

    protected String mUserId;
    protected MyCarBean mDefaultCar;

    // 请在手动调用mBlockDialog.show()方法之前添加必要的设置
    protected BlockDialog mBlockDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        mResources = getResources();

        // mUserId and mDefaultCar are read once here and not refreshed later, so they keep the
        // values current when the screen was created.
        mUserId = SharedPreferencesUtils.getUserId(mActivity);
        mDefaultCar = CarData.getInstance(mActivity).getDefaultCar();
    }

    /**
     * Call after setContentView; the button is found by id, and findViewById returns null when the
     * layout lacks that view.
     */
    protected void setupBackBtn() {
        findViewById(R.id.activity_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackBtnClick();
            }
        });
    }

    protected void onBackBtnClick() {
        this.finish();
        // The transition is overridden right after finish, so this slide replaces the default
        // closing animation.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * 设置标题
     * @param header
     */
    protected void setHeader(CharSequence header) {
        TextView tv = (TextView) findViewById(R.id.activity_header_title);
        tv.setText(header);
    }

    /**
     * 设置标题
     * @param header
     */
    protected final void setHeader(int header) {
        setHeader(getString(header));
    }

    /**
     * 显示错误信息
     * @param error
     */
    protected void showErrorInfo(CharSequence error) {
        TextView mask = (TextView) findViewById(R.id.mask_activity_error);
        mask.setText(error);
        ViewUtils.visible(mask);
    }

    /**
     * 显示错误信息
     * @param error
     */
    protected final void showErrorInfo(int error) {
        showErrorInfo(getString(error));
    }

    /**
     * 清除错误信息显示
     */
    protected void dismissErrorInfo() {
        TextView mask = (TextView) findViewById(R.id.mask_activity_error);
        ViewUtils.gone(mask);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // mFinishReceiver is only set by setupFinishReceiver with a non-null filter, so screens
        // that never asked for it skip unregistering.
        if (mFinishReceiver != null) {
            setFinishReceiver(false, null);
        }
    }

    // 收到本地广播时关闭当前页面
    private BroadcastReceiver mFinishReceiver;

    /**
     * A null filter leaves the screen without a receiver; otherwise the receiver is created and
     * registered at once and stays registered until onDestroy.
     */
    protected void setupFinishReceiver(IntentFilter intentFilter) {
        if (intentFilter != null) {
            mFinishReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    finish();
                }
            };
            setFinishReceiver(true, intentFilter);
        }
    }

    private void setFinishReceiver(boolean isRegister, IntentFilter intentFilter) {
        if (isRegister) {
            LocalBroadcastManager.getInstance(mActivity).registerReceiver(mFinishReceiver, intentFilter);
        } else {
            LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mFinishReceiver);
        }
    }

}
