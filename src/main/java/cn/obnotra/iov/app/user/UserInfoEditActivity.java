/*
 * Runs the profile editing screen around a temporary UserInfo copy held by UserData. onResume
 * reloads that copy and fills every row from it, and editor screens such as the nickname, mood and
 * email ones store their edits back into UserData before finishing. Sex, birthday and city are
 * changed in place through action sheets that write straight into the same copy. A new avatar goes
 * from camera or album, through crop, to an FTP upload and a TCP notification on a worker thread,
 * and updateImage reports the outcome on the UI thread. On destroy the copy is compared with the
 * stored user info and sent to UpdateUserInfoService if it differs.
 */
package cn.obnotra.iov.app.user;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.obnotra.iov.app.BaseActivity;
import cn.obnotra.iov.app.R;
import cn.obnotra.iov.app.bean.UserCityBean;
import cn.obnotra.iov.app.sys.ActivityNav;
import cn.obnotra.iov.app.sys.UserData;
import cn.obnotra.iov.app.ui.ActionSheetDialog;
import cn.obnotra.iov.app.ui.BlockDialog;
import cn.obnotra.iov.app.ui.CacheableCirculeImage;
import cn.obnotra.iov.app.ui.CityActionSheetDialog;
import cn.obnotra.iov.app.ui.DateActionSheetDialog;
import cn.obnotra.iov.app.ui.DialogUtils;
import cn.obnotra.iov.app.util.MyDateUtils;
import cn.mitenix.kartor.config.Configs;
import cn.mitenix.kartor.content.TempFileProvider;
import cn.mitenix.kartor.message.Message;
import cn.mitenix.kartor.message.TCPUtil;
import cn.mitenix.kartor.net.ftp.FtpUtils;
import cn.mitenix.kartor.util.MessageUtil;
import cn.mitenix.kartor.util.SharedPreferencesUtils;
import cn.mitenix.kartor.util.Utils;

import com.cylemex.android.carter.activity.ActivityIntentHelper;
import com.cylemex.android.carter.service.UpdateUserInfoService;

import java.io.File;
import java.util.Arrays;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONStringer;
import cn.mitenix.kartor.comm.Command;

@EActivity(resName = "user_info_update")
public class UserInfoEditActivity extends BaseActivity {

    @ViewById(resName = "user_info_update_head_image_iv")
    CacheableCirculeImage headImageIv;
    @ViewById(resName = "user_info_update_nick_name_tv")
    TextView nickNameTv;
    @ViewById(resName = "user_info_update_mood_tv")
    TextView moodTv;
    @ViewById(resName = "user_info_update_sex_tv")
    TextView sexTv;
    @ViewById(resName = "user_info_update_birthday_tv")
    TextView birthdayTv;
    @ViewById(resName = "user_info_update_city_tv")
    TextView cityTv;
    @ViewById(resName = "user_info_update_telephone_tv")
    TextView telephoneTv;
    @ViewById(resName = "user_info_update_email_tv")
    TextView emailTv;
    @ViewById(resName = "user_info_update_weixin_tv")
    TextView weixinTv;
    @ViewById(resName = "user_info_update_qq_tv")
    TextView qqTv;

    /**
     * Request codes that onActivityResult switches on; capture and album both lead to a crop
     * request, and only the crop result starts the upload.
     */
    private static final int REQUEST_CAPTURE_IMAGE = 20121;
    private static final int REQUEST_SELECT_IMAGE = 20122;
    private static final int REQUEST_CROP_IMAGE = 20123;

    private ActionSheetDialog chooseDialog;

    CityActionSheetDialog cityActionSheet;
    DateActionSheetDialog dateActionSheet;
    BlockDialog loadDialog;

    /**
     * Local path of the cropped image; set by updateUserAvatar before the worker thread reads it,
     * and decoded again for the preview after a successful upload.
     */
    String mSrcAvatarPath;
    /**
     * Remote avatar path built from the user id in init; it is the FTP upload target, the path
     * sent to the server and the source for loading the head image.
     */
    String mRemoteAvatarPath;

    /**
     * Working copy of the profile that every in-place edit mutates; replaced from UserData on each
     * onResume and compared with the stored info in onDestroy.
     */
    UserInfo mTempUserInfo;
    /**
     * Current province and city names, list indices and codes; the indices preselect the city
     * sheet when it is opened.
     */
    private UserCityBean mUserCityBean = new UserCityBean();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        getParameters();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume picks up what a child editor stored with updateTempUserInfo
        // before it finished.
        mTempUserInfo = UserData.getInstance(mActivity).getTempUserInfo();
        setViews();
    }

    void getParameters() {
    }

    /**
     * Called once the views are injected; it fixes the remote avatar path, creates the loading
     * dialog, and prepares the city and date sheets, with the city row filled only when the city
     * data finishes loading.
     */
    @AfterViews
    void init() {
        setupBackBtn();
        mRemoteAvatarPath = FtpUtils.getUserAvatarRemoteFilePath(SharedPreferencesUtils.getUserId(mActivity));
        setHeader(getString(R.string.user_info_update_title));
        loadDialog = new BlockDialog(mActivity);

        cityActionSheet = CityActionSheetDialog.newInstance(mActivity);
        cityActionSheet.loadCityData(new CityActionSheetDialog.OnLoadCompleteListener() {

            @Override
            public void onComplete() {
                afterDataLoaded(mTempUserInfo);
            }
        });

        dateActionSheet = new DateActionSheetDialog(mActivity);
        // Default shown by the date sheet until setViews or updateBirthday supplies a stored
        // birthday.
        dateActionSheet.setNowDate(1990, 1, 1);
        dateActionSheet.setOnDoneListener(new DateActionSheetDialog.OnDoneListener() {

            @Override
            public void onDone(int year, int monthOfYear, int dayOfMonth) {
                // Writing the formatted date into the working copy is what lets onDestroy see the
                // birthday as changed.
                String nowDate = MyDateUtils.userBirthdayFormat(year, monthOfYear, dayOfMonth);
                mTempUserInfo.setBth(nowDate);
                birthdayTv.setText(nowDate);
            }
        });
    }

    /**
     * Replaces the city sheet with a fresh one and reloads its data, then fills the city row using
     * the province and city codes of the given userInfo.
     */
    void onLoadUserDataSuccess(final UserInfo userInfo) {
        cityActionSheet = CityActionSheetDialog.newInstance(mActivity);
        cityActionSheet.loadCityData(new CityActionSheetDialog.OnLoadCompleteListener() {

            @Override
            public void onComplete() {
                afterDataLoaded(userInfo);
            }
        });
    }

    /**
     * Does nothing while the working copy is null; otherwise every row is refilled, so edits made
     * in child screens show after returning.
     */
    void setViews() {
        if (mTempUserInfo != null) {

            // The avatar is always loaded from the path derived from the user id, not from the
            // icon field of the copy.
            headImageIv.loadFtpImage(mRemoteAvatarPath);
            nickNameTv.setText(mTempUserInfo.getNna());
            moodTv.setText(mTempUserInfo.getSig());
            // Only "1" shows the man label; "2", any other value and null all show the woman
            // label.
            if ("1".equals(mTempUserInfo.getSex())) {
                sexTv.setText(getString(R.string.man));
            } else {
                sexTv.setText(getString(R.string.woman));
            }
            String bth = mTempUserInfo.getBth();
            if (Utils.isStrEmpty(bth)) {
                birthdayTv.setText("");
            } else {
                // A birthday must split into exactly three dash parts, e.g. "1988-5-20" gives
                // 1988, 5 and 20 and presets the date sheet; any other shape shows an empty row.
                String[] dateArr = bth.split("-");
                if (dateArr.length == 3) {
                    dateActionSheet.setNowDate(Integer.parseInt(dateArr[0]),
                            Integer.parseInt(dateArr[1]),
                            Integer.parseInt(dateArr[2]));
                    birthdayTv.setText(bth);
                }else birthdayTv.setText("");
            }
            telephoneTv.setText(mTempUserInfo.getTel());
            emailTv.setText(mTempUserInfo.getEml());
            weixinTv.setText(mTempUserInfo.getMmsg());
            qqTv.setText(mTempUserInfo.getQq());

        }

    }

    /**
     * Names come from the working copy while the codes come from the userInfo argument; the
     * indices are looked up by name so the sheet opens on the current choice.
     */
    void afterDataLoaded(UserInfo userInfo) {
        setViews();

        mUserCityBean.userProvinceName = mTempUserInfo.getWpvc();
        mUserCityBean.userCityName = mTempUserInfo.getWcity();
        mUserCityBean.userProvinceIndex = cityActionSheet.getProvinceIndex(mTempUserInfo.getWpvc());
        mUserCityBean.userCityIndex = cityActionSheet.getCityIndex(mUserCityBean.userProvinceIndex,
                mTempUserInfo.getWcity());

        mUserCityBean.userProvinceCode = userInfo.getPvc();
        mUserCityBean.userCityCode = userInfo.getCity();
        cityTv.setText(mUserCityBean.userProvinceName + " " + mUserCityBean.userCityName);
        // The done listener stores both codes and names in the working copy, keeping the saved
        // data and the row text in step.
        cityActionSheet.setOnDoneListener(new CityActionSheetDialog.OnDoneListener() {

            @Override
            public void onDone(UserCityBean userCityBean) {
                // Keeping the picked bean makes the next updateCity open the sheet on this
                // selection.
                mUserCityBean = userCityBean;
                mTempUserInfo.setPvc(userCityBean.userProvinceCode);
                mTempUserInfo.setCity(userCityBean.userCityCode);
                mTempUserInfo.setWpvc(userCityBean.userProvinceName);
                mTempUserInfo.setWcity(userCityBean.userCityName);
                cityTv.setText(userCityBean.userProvinceName + " " + userCityBean.userCityName);
            }

        });
    }

    /**
     * Builds a new action sheet on each tap; the chooseDialog field is shared with updateSex, and
     * every button dismisses the sheet before acting.
     */
    @Click(resName = "user_info_update_head_image")
    void updateHeadImage() {
        LayoutInflater inflater = mActivity.getLayoutInflater();
        chooseDialog = new ActionSheetDialog(mActivity);
        View rootView = inflater.inflate(R.layout.user_image_action_sheet, null);
        Button takePhotoBtn = (Button) rootView.findViewById(R.id.image_choose_takephoto_btn);
        takePhotoBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                chooseDialog.dismiss();
                startActivityForResult(ActivityIntentHelper.getCaptureImageIntent(mActivity),
                        REQUEST_CAPTURE_IMAGE);
            }
        });
        Button albumBtn = (Button) rootView.findViewById(R.id.image_choose_album_btn);
        albumBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                chooseDialog.dismiss();
                startActivityForResult(ActivityIntentHelper.getSelectImageIntent(mActivity),
                        REQUEST_SELECT_IMAGE);
            }
        });
        Button cancelBtn = (Button) rootView.findViewById(R.id.action_sheet_cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                chooseDialog.dismiss();
            }
        });
        chooseDialog.setContentView(rootView);
        chooseDialog.show();
    }

    /**
     * The child editor receives the working copy through ActivityNav; its changes come back
     * through UserData on the next onResume.
     */
    @Click(resName = "user_info_update_nick_name")
    void updateNickName() {
        ActivityNav.startUserUpdateNickName(mActivity, mTempUserInfo);
    }

    @Click(resName = "user_info_update_mood")
    void updateMood() {
        ActivityNav.startUserUpdateMood(mActivity, mTempUserInfo);
    }

    /**
     * Reuses the photo sheet's button ids for man and woman; "1" and "2" match the check in
     * setViews.
     */
    @Click(resName = "user_info_update_sex")
    void updateSex() {
        LayoutInflater inflater = mActivity.getLayoutInflater();
        chooseDialog = new ActionSheetDialog(mActivity);
        View rootView = inflater.inflate(R.layout.user_sex_action_sheet, null);
        Button manBtn = (Button) rootView.findViewById(R.id.image_choose_takephoto_btn);
        manBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                chooseDialog.dismiss();
                mTempUserInfo.setSex("1");
                sexTv.setText(R.string.man);
            }
        });
        Button albumBtn = (Button) rootView.findViewById(R.id.image_choose_album_btn);
        albumBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                chooseDialog.dismiss();
                mTempUserInfo.setSex("2");
                sexTv.setText(R.string.woman);
            }
        });
        Button cancelBtn = (Button) rootView.findViewById(R.id.action_sheet_cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                chooseDialog.dismiss();
            }
        });
        chooseDialog.setContentView(rootView);
        chooseDialog.show();
    }

    /**
     * Seeds the date sheet from the row text so reopening shows the last pick; an empty text or
     * "0" keeps the previous date, and a non-empty text is expected to hold three dash parts.
     */
    @Click(resName = "user_info_update_birthday")
    void updateBirthday() {
        String bth = birthdayTv.getText().toString();
        if (!Utils.isStrEmpty(bth) && !"0".equals(bth)) {
            String[] dateArr = bth.split("-");
            dateActionSheet.setNowDate(Integer.parseInt(dateArr[0]),
                    Integer.parseInt(dateArr[1]),
                    Integer.parseInt(dateArr[2]));
        }
        dateActionSheet.show();
    }

    @Click(resName = "user_info_update_city")
    void updateCity() {
        // Preselects the sheet with the indices saved in mUserCityBean by afterDataLoaded or the
        // last done callback.
        cityActionSheet.setNowProvince(mUserCityBean.userProvinceIndex);
        cityActionSheet.setNowCity(mUserCityBean.userCityIndex);
        cityActionSheet.show();
    }

    @Click(resName = "user_info_update_update_password")
    void updatePassword() {
        ActivityNav.startUserUpdatePassword(mActivity);
    }


    @Click(resName = "user_info_update_telephone")
    void updateTelephone() {
        ActivityNav.startUserUpdateTelephone(mActivity, mTempUserInfo);
    }

    @Click(resName = "user_info_update_email")
    void updateEmail() {
        ActivityNav.startUserUpdateEmail(mActivity, mTempUserInfo);
    }

    @Click(resName = "user_info_update_weixin")
    void updateWeixin() {
        ActivityNav.startUserUpdateWeixin(mActivity, mTempUserInfo);
    }

    @Click(resName = "user_info_update_qq")
    void updateQQ() {
        ActivityNav.startUserUpdateQQ(mActivity, mTempUserInfo);
    }


    @Click(resName = "user_info_update_password_protect")
    void toPasswordProtect() {
        ActivityNav.startUserPwdProtect(mActivity);
    }

    @Click(resName = "user_info_update_driver_license")
    void toDriver_license() {
        ActivityNav.startUpdateDriverLicense(mActivity, mTempUserInfo);
    }

    /**
     * Capture and album results go to the crop step; only a successful crop result reaches the
     * upload, and a cancelled result at any stage ends the flow quietly.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CAPTURE_IMAGE:
                if (resultCode == RESULT_OK) {
                    // temp file of the captured photo
                    File file = new File(TempFileProvider.getTempFilePath(mActivity, 101));
                    // The capture result ignores data because the photo is read from a fixed temp
                    // file path.
                    cropImage(Uri.fromFile(file));
                }
                break;
            case REQUEST_SELECT_IMAGE:
                // The album result needs the returned intent, since the picked image's Uri comes
                // from it.
                if (resultCode == RESULT_OK && data != null) {
                    cropImage(data.getData());
                }
                break;
            case REQUEST_CROP_IMAGE:
                if (resultCode == RESULT_OK) {
                    // temp file of the cropped avatar
                    updateUserAvatar(TempFileProvider.getTempFilePath(mActivity, 102));

                }
                break;
        }
    }

    /**
     * The crop output is sent to TempFileProvider.CONTENT_URI_CROP_IMAGE, and onActivityResult
     * later reads the cropped file from a TempFileProvider temp path.
     */
    private void cropImage(Uri uri) {
        startActivityForResult(
                ActivityIntentHelper.getCropUserAvatarIntent(mActivity, uri,
                        TempFileProvider.CONTENT_URI_CROP_IMAGE),
                REQUEST_CROP_IMAGE);
    }

    /**
     * The blocking dialog stays up until updateImage dismisses it; the path must be stored before
     * uploadImage runs, since the worker reads the field.
     */
    private void updateUserAvatar(String imgPath) {
        loadDialog.show();
        mSrcAvatarPath = imgPath;
        uploadImage();
    }

    /**
     * Runs on a worker thread in two steps, FTP upload then a TCP request with JSON body {"uid":
     * user id, "path": remote path}; updateImage gets -2 for an FTP failure or a reply without
     * "0", -1 for an exception during sending or parsing, and 0 for success.
     */
    @Background
    void uploadImage() {

        if (!FtpUtils.uploadFile(mSrcAvatarPath, mRemoteAvatarPath)) {
            updateImage(-2);// upload fail;
        } else {
            Message message = new Message();
            // If building the JSON throws, requestStr stays empty and a message with an empty body
            // is still sent.
            String requestStr = "";
            try {

                JSONStringer jsonStringer = new JSONStringer();
                jsonStringer.object();
                jsonStringer.key("uid");
                jsonStringer.value(SharedPreferencesUtils.getUserId(mActivity));
                jsonStringer.key("path");
                jsonStringer.value(mRemoteAvatarPath);
                jsonStringer.endObject();

                requestStr = jsonStringer.toString();

            } catch (Exception e) {
                e.printStackTrace();
            }
            // The body is a fresh array holding the request bytes in the platform default charset.
            int len = requestStr.getBytes().length;
            byte[] updateAvatar = new byte[len];
            Arrays.fill(updateAvatar, (byte) 0);
            System.arraycopy(requestStr.getBytes(), 0, updateAvatar, 0, len);
            message.setBody(updateAvatar);

            // message id of the avatar update request
            message.setMsgID(Command.MSG_CP_USER_ICON_MODIFY);
            byte[] packet = message.toBytes();
            try {
                TCPUtil tcpUtil = new TCPUtil(Configs.SERVER_ADDRESS_CMS,
                        Configs.SERVER_PORT_CMS);
                byte[] bytes = tcpUtil.send(true, packet);
                Message messageBack = MessageUtil.toObject(bytes);
                // The reply body is decoded as UTF-8, and any body that contains the character 0
                // anywhere counts as success, e.g. "0" or "10".
                if (new String(messageBack.getBody(), "UTF-8").contains("0")) {
                    updateImage(0);
                } else {
                    updateImage(-2);// server fail;
                }
            } catch (Exception e) {
                updateImage(-1);
                e.printStackTrace();
            }
        }

    }

    /**
     * Runs on the UI thread and dismisses the loading dialog for every result before showing the
     * matching alert.
     */
    @UiThread
    void updateImage(int result) {
        loadDialog.dismiss();
        switch (result) {
            case -2:
                DialogUtils.showFailAlertDialog(mActivity);
                break;
            case -1:
                DialogUtils.showExceptionAlertDialog(mActivity);
                break;
            case 0:
                DialogUtils.showOkAlertDialog(mActivity, "头像修改成功");
                // The local cropped file is shown at once, then the image is reloaded from the
                // remote path with the extra flag set to true.
                headImageIv.setImageBitmap(BitmapFactory.decodeFile(mSrcAvatarPath));
                headImageIv.loadFtpImage(mRemoteAvatarPath, true);
                SharedPreferencesUtils.putString(mActivity, "userHeadPath", mRemoteAvatarPath);

                // The icon is set on both the working copy and the stored user info so the two
                // agree on the new path.
                mTempUserInfo.setIcon(mRemoteAvatarPath);
                UserData.getInstance(this).updateTempUserInfo(mTempUserInfo);

                UserInfo userInfo = UserData.getInstance(this).getUserInfo();
                userInfo.setIcon(mRemoteAvatarPath);
                UserData.getInstance(this).updateUserInfo(userInfo);

                break;
        }
    }

    /**
     * Edits made here or in child screens are only sent through UpdateUserInfoService when the
     * screen is destroyed and UserInfo.isChange reports a difference.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        UserInfo localUserInfo = UserData.getInstance(mActivity).getUserInfo();
        if (UserInfo.isChange(localUserInfo, mTempUserInfo)) {
            UpdateUserInfoService.actionUpdate(mActivity, mTempUserInfo);
        }
    }
}
