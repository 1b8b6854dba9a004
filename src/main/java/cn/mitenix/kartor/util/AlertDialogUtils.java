package cn.mitenix.kartor.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import cn.obnotra.iov.app.sys.ActivityNav;
import cn.obnotra.iov.app.sys.UserData;
import cn.obnotra.iov.app.ui.DialogUtils;
import cn.mitenix.kartor.config.Configs;
import cn.mitenix.kartor.domain.MyCarBean;
import cn.mitenix.kartor.message.Message;
import cn.mitenix.kartor.message.TCPUtil;

import com.cylemex.android.carter.util.MyTextUtils;

import java.util.Arrays;

import org.json.JSONStringer;
import cn.mitenix.kartor.comm.Command;

/**
 * Dialogs for fault and rescue calls. Both are blocked in visitor mode.
 */
public class AlertDialogUtils {

    public static void dialogBox(final Context context) {

        if (AccountUtils.isVisitorLoginMode(context)) {
            AccountUtils.showDialog(context);
        } else {

            final String tel = SharedPreferencesUtils.getString(context, "userTel");

            // With no stored phone number, or for a PingAn user, no dialog is shown and the
            // service home opens directly.
            if (MyTextUtils.isBlank(tel) || UserData.getInstance(context).isTypePingAn()) {
                // 没有电话号码  或者是 平安用户； 直接调到4S店页面
                ActivityNav.startServiceHome(context);
            } else {
                // 有电话号码且非平安用户 操作提示；
                DialogUtils.showAlertDialogChoose(context, "提示", "您的车存在故障，建议您尽快到4S店进行详细检查", "立即预约", "取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The third label ("立即预约") is reported as BUTTON_POSITIVE.
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    // ACTION_CALL dials directly. A failure to start the call is
                                    // logged.
                                    try {
                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_CALL);
                                        intent.setData(Uri.parse("tel:" + tel));
                                        context.startActivity(intent);
                                    } catch (Exception e) {
                                        Log.e("AlertDialogUtils", "4S call failed", e);
                                    }
                                }
                                dialog.dismiss();
                            }
                        });
            }
        }
    }

    /**
     * 救援电话呼叫弹窗
     * 
     * @param context
     */
    public static void sosBuilder(final Context context) {

        if (AccountUtils.isVisitorLoginMode(context)) {
            AccountUtils.showDialog(context);
        } else {

            final String tel = SharedPreferencesUtils.getString(context, "userTel");

            if (MyTextUtils.isBlank(tel)) {
                DialogUtils.showOkAlertDialog(context, "暂未设置紧急救援电话");
            } else {
                DialogUtils.showAlertDialogChoose(context, "提示", "立即呼叫" + tel, "取消", "呼叫", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Here the fourth label ("呼叫") is the one reported as BUTTON_NEGATIVE.
                        if (which == DialogInterface.BUTTON_NEGATIVE) {
                            try {
                                // 选择呼叫
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_CALL);
                                intent.setData(Uri.parse("tel:" + tel));
                                context.startActivity(intent);
                                // 上传到服务器
                                MyCarBean myCarBean = SharedPreferencesUtils.getDefaultCarBean(context);
                                String carId = myCarBean.getCid();
                                if (Utils.isStrEmpty(carId)) {
                                    return;
                                }
                                String serviceTypeId = myCarBean.getMid();
                                String userId = SharedPreferencesUtils.getUserId(context);
                                int sty = SharedPreferencesUtils.getInt(context, "sty");
                                RequestServiceTask requestServiceTask = new RequestServiceTask();
                                // The argument order must match the indexes read in
                                // doInBackground: 0 carId, 1 serviceTypeId, 2 sty, 3 userId, 4
                                // context.
                                requestServiceTask.execute(carId, serviceTypeId, sty, userId, context);
                            } catch (Exception e) {
                                Log.e("AlertDialogUtils", "rescue call failed", e);
                            }
                        }
                        dialog.dismiss();
                    }
                });
            }
        }
    }

    /**
     * Reports a rescue phone call to the CMS server over TCP. The result is always null and
     * nothing reaches the UI.
     */
    static class RequestServiceTask extends AsyncTask<Object, Object, Object> {
        private final int REQUEST_MODE_TEL = 0x2;

        @Override
        protected Object doInBackground(Object... arg0) {
            Context context = (Context) arg0[4];

            Message messageServiceReq = new Message();

            // Unix time in seconds, sent as the "date" field.
            int appTime = Integer.valueOf(System.currentTimeMillis() / 1000 + "");
            String carId = arg0[0].toString();
            String serviceTypeId = arg0[1].toString();
            // sty is read as an int but sent as a string under "sid".
            String sty = arg0[2].toString();
            String userId = arg0[3].toString();

            // If building the JSON fails, an empty body is still sent.
            String serviceReqStr = "";
            try {
                JSONStringer jsonSringer = new JSONStringer();
                jsonSringer.object();
                jsonSringer.key("uid");
                jsonSringer.value(userId);
                jsonSringer.key("mid");
                jsonSringer.value(serviceTypeId);
                jsonSringer.key("sid");
                jsonSringer.value(sty);
                jsonSringer.key("mod");
                jsonSringer.value(REQUEST_MODE_TEL);
                jsonSringer.key("date");
                jsonSringer.value(appTime);
                jsonSringer.key("cnt");
                jsonSringer.value("");
                jsonSringer.key("cid");
                jsonSringer.value(carId);
                jsonSringer.key("gpsv");
                jsonSringer.value(0L);
                jsonSringer.key("obdv");
                jsonSringer.value(0L);
                jsonSringer.key("telv");
                jsonSringer.value(0L);
                jsonSringer.endObject();
                serviceReqStr = jsonSringer.toString();
            } catch (Exception e) {

            }

            // The body is the JSON in the platform default charset.
            int userSerLength = serviceReqStr.getBytes().length;
            byte[] tagUserServiceReq = new byte[userSerLength];
            Arrays.fill(tagUserServiceReq, (byte) 0);
            System.arraycopy(serviceReqStr.getBytes(), 0, tagUserServiceReq, 0, userSerLength);
            messageServiceReq.setBody(tagUserServiceReq);

            // 若为平安用户，消息类型为1174
            boolean typePingAn = UserData.getInstance(context).isTypePingAn();
            if (typePingAn) {
                messageServiceReq.setMsgID(Command.MSG_PA_USER_DEMAND_SERVICE);
            } else {
                messageServiceReq.setMsgID(Command.MSG_CP_USER_DEMAND_SERVICE_BD);
            }
            byte[] packetServiceReq = messageServiceReq.toBytes();

            try {
                TCPUtil tcpServiceClient = new TCPUtil(Configs.SERVER_ADDRESS_CMS,
                        Configs.SERVER_PORT_CMS);

                byte[] userServiceRep = null;

                userServiceRep = tcpServiceClient.send(true, packetServiceReq);

                // A null reply means no response came back. It is only logged.
                if (userServiceRep == null) {
                    Log.i("RequestServiceTask", "null");
                    return null;
                }

                // The reply is decoded as UTF-8 and only logged.
                Message messageBack = MessageUtil.toObject(userServiceRep);
                String bodyJson = new String(messageBack.getBody(), "UTF-8");
                Log.i("RequestServiceTask", bodyJson);
            } catch (Exception e) {
                e.printStackTrace();
            }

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
