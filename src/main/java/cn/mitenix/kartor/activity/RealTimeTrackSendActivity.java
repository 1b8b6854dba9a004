/*
 * Lets the user choose how long to share the car's real-time track and sends that share as a chat
 * message to a friend or group over TCP. The circular selector's callback runs updateTime, which
 * stores the chosen minutes, highlights the scale labels and shows the stop time. A clock-tick
 * receiver, registered in onResume and unregistered in onPause, keeps that stop time current. Send
 * starts GetPushMessageTask, which builds a JSON payload, wraps it in a packet and sends it; on
 * result code 0 it saves a chat record. It then posts the outcome to uIhandler, which closes the
 * blocking dialog and either returns the record as the activity result or shows a toast.
 */
package cn.mitenix.kartor.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import cn.obnotra.iov.app.BaseFragmentActivity;
import cn.obnotra.iov.app.R;
import cn.obnotra.iov.app.sys.CarData;
import cn.mitenix.kartor.config.Configs;
import cn.mitenix.kartor.db.DbUtilsChat;
import cn.mitenix.kartor.domain.ChatMeg;
import cn.mitenix.kartor.message.TCPUtil;
import cn.mitenix.kartor.ui.BlockDialog;
import cn.mitenix.kartor.ui.CircularTimeSelector;
import cn.mitenix.kartor.util.MessageUtil;
import cn.mitenix.kartor.util.SharedPreferencesUtils;
import cn.mitenix.kartor.util.ToastUtils;
import cn.mitenix.kartor.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONStringer;
import cn.mitenix.kartor.comm.Command;

@EActivity
public class RealTimeTrackSendActivity extends BaseFragmentActivity {

    /**
     * The only what used by uIhandler; msg.obj carries the outcome code from GetPushMessageTask.
     */
    private static final int SEND_REAL_TRACK_BACK = 1;

    @ViewById(resName = "time_value")
    TextView mTimeValue;
    @ViewById(resName = "time_unit_min")
    TextView mTimeUnitMin;
    @ViewById(resName = "time_unit_hour")
    TextView mTimeUnitHour;
    @ViewById(resName = "time_selector")
    CircularTimeSelector mTimeSelector;
    @ViewById(resName = "timescale_5")
    TextView mTimescale5;
    @ViewById(resName = "timescale_15")
    TextView mTimescale15;
    @ViewById(resName = "timescale_30")
    TextView mTimescale30;
    @ViewById(resName = "timescale_45")
    TextView mTimescale45;
    @ViewById(resName = "timescale_60")
    TextView mTimescale60;
    @ViewById(resName = "timescale_120")
    TextView mTimescale120;
    @ViewById(resName = "timescale_180")
    TextView mTimescale180;
    @ViewById(resName = "timescale_240")
    TextView mTimescale240;
    @ViewById(resName = "time_stop_share")
    TextView mTimeStopShare;

    private static final SimpleDateFormat DATA_FORMAT_TIME_STOP_SHARE = new SimpleDateFormat(
            "HH时mm分  停止分享",
            Locale.getDefault());
    /**
     * Loaded from resources in onCreate and read by computeTimescaleColor; being static, they are
     * shared across instances.
     */
    private static int sTimescaleColorNormal;
    private static int sTimescaleColorSelected;
    public static final String PARAM_RID = "rid";
    public static final String PARAM_MODE = "mode";
    private String uid;
    private int mode;// 1.好友 其他.群组
    /**
     * Friend or group id, taken from the PARAM_RID extra and sent as "rid".
     */
    private String receiveId;
    private int intervalTime; // 单位分(m)
    private String uNickName;
    private String gName;
    private Context mContext;
    private BlockDialog mBlockDialog;
    
    /**
     * Fields are initialised on the main thread, so this handler runs on it and may touch views;
     * codes: 0 success with a "bean" extra, -1 exception, -100 server result 2, and any other
     * value (the task sends -2) is a plain failure.
     */
    private Handler uIhandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case SEND_REAL_TRACK_BACK:
                    mBlockDialog.dismiss();
                    if ((Integer) msg.obj == 0) {
                        ChatMeg bean = (ChatMeg) msg.getData().getSerializable(
                                "bean");
                        Intent resultIt = new Intent();
                        resultIt.putExtra("bean", bean);
                        setResult(RESULT_OK, resultIt);
                        finish();
                    } else if ((Integer) msg.obj == -1) {
                        ToastUtils.showPromptException(mContext);
                    } else if ((Integer) msg.obj == -100) {
                        ToastUtils.showPromptAlertShort(mContext, "对方已经把你从好友中删除，无法发送消息！");
                    } else {
                        ToastUtils.showPromptFail(mContext);
                    }
                    break;
                default:
                    break;
            }
            // Returning false also lets the Handler's own handleMessage run, which does nothing
            // here.
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_real_time_track_send);
        setupMainMenu();
        setRefreshOnDefaultCarChanged(true);
        Intent intent = getIntent();
        receiveId = intent.getStringExtra(PARAM_RID);
        mode = intent.getIntExtra(PARAM_MODE, 0);
        mBlockDialog = new BlockDialog(this);
        ((TextView) mBlockDialog.findViewById(R.id.message)).setText("发送中...");
        if (mode == 1) {// 1.好友
            uNickName = intent.getStringExtra("uName");
        } else {
            gName = intent.getStringExtra("gName");
        }
        uid = SharedPreferencesUtils.getUserId(mContext);
        // Every selector move calls updateTime, so intervalTime always follows the dial.
        mTimeSelector
                .setSeekBarChangeListener(new CircularTimeSelector.OnSeekChangeListener() {
                    @Override
                    public void onProgressChange(
                            CircularTimeSelector circularSeekBar, int curProgress) {
                        updateTime();
                    }
                });
        // Starts the dial at 30 minutes.
        mTimeSelector.setInitMinute(30);

        Resources res = getResources();
        sTimescaleColorNormal = res.getColor(R.color.circular_timescale_normal);
        sTimescaleColorSelected = res
                .getColor(R.color.circular_timescale_selected);
        // Sets mDefaultCar here, because onBtnSendClick and the task dereference it.
        onDefaultCarChanged();
    }

    @Override
    protected void refreshSelf() {
    }

    @Override
    protected void onDefaultCarChanged() {
        mDefaultCar = CarData.getInstance(mContext).getDefaultCar();

        if (CarData.carNotExist(mDefaultCar)) {
            showErrorInfo(R.string.error_no_car);
            setHeader("");
        } else {
            setHeader(mDefaultCar.getPla());
            if (CarData.carMachineNotExist(mDefaultCar)) {
                showErrorInfo(R.string.error_no_car_machine);
            } else {
                dismissErrorInfo();
            }
        }
    }

    @Click(resName = "btn_back")
    void onBtnBackClick() {
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Click(resName = "btn_send")
    void onBtnSendClick() {
        if (!mDefaultCar.hasBoundMachine()) {
            ToastUtils.showPromptAlertShort(mContext, "请先绑定车机");
        } else {
            mBlockDialog.show();
            // Converts minutes to seconds for the task: 45 minutes becomes 2700.
            new GetPushMessageTask().execute(intervalTime * 60);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        // TIME_TICK is sent each minute and only to receivers registered at runtime, so this
        // pairing keeps the stop-time label current while the activity is visible.
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        registerReceiver(mIntentReceiver, filter);
        // Refreshes the labels at once, since time may have passed while the activity was paused.
        updateTime();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mIntentReceiver);
    }

    private final Handler mHandler = new Handler();
    private final BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Updates the label from a Runnable posted to mHandler.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateStopShareTime();
                }
            });
        }
    };

    void updateTime() {
        intervalTime = mTimeSelector.getNowMinutes();

        mTimescale5.setTextColor(computeTimescaleColor(intervalTime, 5));
        mTimescale15.setTextColor(computeTimescaleColor(intervalTime, 15));
        mTimescale30.setTextColor(computeTimescaleColor(intervalTime, 30));
        mTimescale45.setTextColor(computeTimescaleColor(intervalTime, 45));
        mTimescale60.setTextColor(computeTimescaleColor(intervalTime, 60));
        mTimescale120.setTextColor(computeTimescaleColor(intervalTime, 120));
        mTimescale180.setTextColor(computeTimescaleColor(intervalTime, 180));
        mTimescale240.setTextColor(computeTimescaleColor(intervalTime, 240));

        // 45 minutes shows "45" with the minute unit, 120 shows "2" with the hour unit, and 75
        // shows "1:15" with neither unit.
        if (intervalTime < 60) {
            mTimeValue.setText(String.valueOf(intervalTime));
            mTimeUnitMin.setVisibility(View.VISIBLE);
            mTimeUnitHour.setVisibility(View.GONE);
        } else if ((intervalTime % 60) == 0) {
            mTimeValue.setText(String.valueOf(intervalTime / 60));
            mTimeUnitMin.setVisibility(View.GONE);
            mTimeUnitHour.setVisibility(View.VISIBLE);
        } else {
            int min = intervalTime % 60;
            String minStr = min < 10 ? "0" + min : String.valueOf(min);
            mTimeValue.setText((intervalTime / 60) + ":" + minStr);
            mTimeUnitMin.setVisibility(View.GONE);
            mTimeUnitHour.setVisibility(View.GONE);
        }

        updateStopShareTime();
    }

    /**
     * Stop time is now plus intervalTime minutes, in int milliseconds: 30 minutes adds 1,800,000
     * and is shown as hours and minutes of the day.
     */
    private void updateStopShareTime() {
        mTimeStopShare.setText(DATA_FORMAT_TIME_STOP_SHARE
                .format(new Date(new Date().getTime() + (intervalTime * 60 * 1000))));
    }

    /**
     * A label is highlighted when the chosen value reaches it: at 50 minutes the 5, 15, 30 and 45
     * labels are selected and the rest stay normal.
     */
    private int computeTimescaleColor(int curValue, int minValue) {
        return (curValue >= minValue) ? sTimescaleColorSelected
                : sTimescaleColorNormal;
    }

    class GetPushMessageTask extends AsyncTask<Object, Object, Object> {

        @Override
        protected Object doInBackground(Object... params) {
            cn.mitenix.kartor.message.Message messageShare = new cn.mitenix.kartor.message.Message();
            // Duration in seconds, as passed from onBtnSendClick.
            int t = Integer.valueOf(params[0].toString());
            String mid = mDefaultCar.getMid();
            // Start and end are Unix seconds; eti is start plus the duration, so 2700 seconds
            // gives eti = sti + 2700.
            int timeNow = (int) (System.currentTimeMillis() / 1000);
            int eti = timeNow + t;
            // 获取实时发送 msg
            JSONStringer jsonText = new JSONStringer();
            JSONStringer jsonMsg = new JSONStringer();
            String msgSrr = "";
            try {
                // Inner payload with car id, start, end and plate; if building it throws, msgSrr
                // stays empty and the envelope carries an empty "msg".
                jsonMsg.object();
                jsonMsg.key("mid");
                jsonMsg.value(mid);
                jsonMsg.key("sti");
                jsonMsg.value(timeNow);
                jsonMsg.key("eti");
                jsonMsg.value(eti);
                jsonMsg.key("pla");
                jsonMsg.value(mDefaultCar.getPla());
                jsonMsg.endObject();
                msgSrr = jsonMsg.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Envelope: flg is the friend/group mode, typ 7 marks a real-time track message,
                // and msg holds the inner JSON as a string.
                jsonText.object();
                jsonText.key("flg");
                jsonText.value(mode);
                jsonText.key("rid");
                jsonText.value(receiveId);
                jsonText.key("uid");
                jsonText.value(uid);
                jsonText.key("typ");
                jsonText.value(7L);
                jsonText.key("msg");
                jsonText.value(msgSrr);
                jsonText.endObject();
            } catch (Exception e) {
                e.printStackTrace();
            }
            String packageStr = jsonText.toString();
            // Both getBytes calls use the platform default charset, so the copy length measured in
            // bytes matches the source.
            int len = packageStr.getBytes().length;
            byte[] bytesSend = new byte[len];
            Arrays.fill(bytesSend, (byte) 0);
            byte[] requestStrByest;
            // 转成字节包
            requestStrByest = packageStr.getBytes();
            System.arraycopy(requestStrByest, 0, bytesSend, 0, len);
            messageShare.setBody(bytesSend);
            // 设置消息类型
            messageShare.setMsgID(Command.MSG_CP_USER_SEND_MESSAGE);

            byte[] packetShare = messageShare.toBytes();
            try {

                TCPUtil tCPUtil = new TCPUtil(Configs.SERVER_ADDRESS_CMS,
                        Configs.SERVER_PORT_CMS);

                byte[] isSucceed = tCPUtil.send(true, packetShare);
                cn.mitenix.kartor.message.Message message = MessageUtil.toObject(isSucceed);
                // The first body byte of the reply is the result code: 0 success, 2 is mapped to
                // -100, and anything else to -2.
                int result = message.getBody()[0];
                if (result == 0) {
                    // 发送成功
                    // 保存好友或群组通信记录
                    ChatMeg chatMsg = new ChatMeg();
                    chatMsg.setSendTime(Utils.getCurrentTimeSS());
                    // The record stores the same inner JSON that was sent, with type 7 matching
                    // the envelope.
                    chatMsg.setMsg(msgSrr); // 实时位置
                    chatMsg.setTyp(7);
                    chatMsg.setMyUserId(uid);
                    chatMsg.setFrom(1);
                    chatMsg.setIsRead(1);
                    if (mode == 1) { // 1.好友
                        chatMsg.setuId(receiveId);
                        chatMsg.setuName("");
                        chatMsg.setgId("0");
                        chatMsg.setgName("0");
                        chatMsg.setNickName(uNickName);
                        chatMsg.setFlg(1);

                    } else { // 群组
                        chatMsg.setuId("");
                        chatMsg.setuName("");
                        chatMsg.setgId(receiveId);
                        chatMsg.setgName(gName);
                        chatMsg.setNickName("");
                        chatMsg.setFlg(2);
                    }
                    chatMsg.setIsPlayed(1);
                    // Saved before the handler is told, so the record exists when the bean is
                    // returned to the caller.
                    DbUtilsChat.save(chatMsg);
                    Message msgBack = uIhandler.obtainMessage(
                            SEND_REAL_TRACK_BACK, 0);
                    Bundle data = new Bundle();
                    data.putSerializable("bean", chatMsg);
                    msgBack.setData(data);
                    msgBack.sendToTarget();
                } else if (result == 2) {
                    uIhandler.obtainMessage(SEND_REAL_TRACK_BACK, -100)
                            .sendToTarget();
                } else {
                    uIhandler.obtainMessage(SEND_REAL_TRACK_BACK, -2)
                            .sendToTarget();
                }

            } catch (Exception e) {
                uIhandler.obtainMessage(SEND_REAL_TRACK_BACK, -1)
                        .sendToTarget();
                e.printStackTrace();
            }
            // Results reach the UI through uIhandler, not through onPostExecute.
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            super.onProgressUpdate(values);
        }

    }
}
