/*
 * Runs a three-stage sign-up screen: one layout holds all three stages, only one stage's
 * LinearLayout is visible at a time, and pointV's background marks progress. Stage one validates
 * the account fields and sends RegisterKatorOp; a ret of 0 stores the returned uid and opens stage
 * two. Stage two collects optional profile data and sends UserInfoUpdateOp for that uid, while an
 * avatar can be uploaded over FTP and announced to the server on a background thread beforehand.
 * Stage three either logs in with the stage-one credentials or opens car adding for the uid, and a
 * successful car add also leads to login. uid, accountName and password are shared state that the
 * later stages read, so stage one must succeed first.
 */
package cn.obnotra.iov.app.user;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;

import cn.obnotra.iov.app.BaseActivity;
import cn.obnotra.iov.app.R;
import cn.obnotra.iov.app.bean.UserCityBean;
import cn.obnotra.iov.app.sys.ActivityNav;
import cn.obnotra.iov.app.sys.DigitsUtils;
import cn.obnotra.iov.app.ui.ActionSheetDialog;
import cn.obnotra.iov.app.ui.BlockDialog;
import cn.obnotra.iov.app.ui.CacheableCirculeImage;
import cn.obnotra.iov.app.ui.CityActionSheetDialog;
import cn.obnotra.iov.app.ui.DateActionSheetDialog;
import cn.obnotra.iov.app.ui.DialogUtils;
import cn.obnotra.iov.app.util.AppStringUtils;
import cn.obnotra.iov.app.util.MyDateUtils;
import cn.obnotra.iov.app.util.MyRegExUtils;
import cn.obnotra.iov.app.util.ViewUtils;
import cn.mitenix.kartor.config.Configs;
import cn.mitenix.kartor.content.TempFileProvider;
import cn.mitenix.kartor.message.Message;
import cn.mitenix.kartor.message.TCPUtil;
import cn.mitenix.kartor.net.ftp.FtpUtils;
import cn.mitenix.kartor.util.MessageUtil;
import cn.mitenix.kartor.util.SharedPreferencesUtils;
import cn.mitenix.kartor.util.Utils;

import com.cylemex.android.carter.activity.ActivityIntentHelper;
import com.cylemex.android.carter.cms.LoginOp;
import com.cylemex.android.carter.cms.RegisterKatorOp;
import com.cylemex.android.carter.cms.UserInfoUpdateOp;
import com.cylemex.android.carter.network.cms.CmsSocketOperation;

import java.io.File;
import java.util.Arrays;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.FocusChange;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONStringer;
import cn.mitenix.kartor.comm.Command;

@EActivity(resName = "register_step1")
public class RegisterActivity extends BaseActivity {

	/**
	 * Progress marker whose background is swapped to the step-two and step-three drawables as the
	 * stages advance.
	 */
	@ViewById(resName = "register_point_v")
	View pointV;

	@ViewById(resName = "register_step1_ll")
	LinearLayout step1Layout;

	@ViewById(resName = "register_step1_account_name_et")
	EditText accountNameInput;
	@ViewById(resName = "register_step1_account_name_tip_tv")
	TextView accountNameTipTv;
	@ViewById(resName = "register_step1_nick_name_et")
	EditText nickNameInput;
	@ViewById(resName = "register_step1_nick_name_tip_tv")
	TextView nickNameTipTv;
	@ViewById(resName = "register_step1_password_et")
	EditText passwordInput;
	@ViewById(resName = "register_step1_password_tip_tv")
	TextView passwordTipTv;
	@ViewById(resName = "register_step1_confirm_password_et")
	EditText confirmPasswordInput;
	@ViewById(resName = "register_step1_confirm_password_tip_tv")
	TextView confirmPasswordTipTv;
	@ViewById(resName = "register_step1_invitation_et")
	EditText invitationInput;
	@ViewById(resName = "register_step1_invitation_tip_tv")
	TextView invitationTipTv;
	@ViewById(resName = "register_step1_invitation_btn")
	ImageButton invitationScanBtn;
	@ViewById(resName = "register_step1_confirm_clause_cb")
	CheckBox confirmClauseChk;
	@ViewById(resName = "register_step1_clause_tv")
	TextView calauseText;

	@ViewById(resName = "register_step1_next_btn")
	Button step1NextBtn;

	/**
	 * Captured from the inputs when stage one is submitted; accountName and password are reused by
	 * startNow to log in after registration.
	 */
	private String accountName;
	private String nickName;
	private String password;
	private String confirmPassword;
	private String invitation;
	/**
	 * Holds the clause checkbox state read at submit time; registration is only sent when it is
	 * true.
	 */
	private boolean isAgressClause;

	@ViewById(resName = "register_step2_ll")
	LinearLayout step2Layout;

	@ViewById(resName = "register_step2_guide_tv")
	TextView step2GuideTv;
	@ViewById(resName = "register_step2_head_image_iv")
	CacheableCirculeImage circularIv;
	@ViewById(resName = "register_step2_sex_rg")
	RadioGroup sexRg;
	@ViewById(resName = "register_step2_choose_city_tv")
	TextView chooseCityText;
	@ViewById(resName = "register_step2_choose_birthday_tv")
	TextView chooseBirthDayText;
	@ViewById(resName = "register_step2_email_et")
	EditText emailInput;
	@ViewById(resName = "register_step2_telephone_et")
	EditText telephoneInput;
	@ViewById(resName = "register_step2_weixin_et")
	EditText weixinInput;
	@ViewById(resName = "register_step2_qq_et")
	EditText qqInput;
	@ViewById(resName = "register_step2_next_btn")
	Button step2NextBtn;

	/**
	 * FTP target for the avatar, derived from uid in step2Init; it is also the path sent to the
	 * server and stored in preferences.
	 */
	private String mRemoteAvatarPath;
	private String mSrcAvatarPath;
	/**
	 * Set only by a successful updateImage(0); step2NextClick adds the icon path to the profile
	 * only when this is true.
	 */
	private boolean mIsAvatarSuccess;

	/**
	 * Assigned from a successful registration result and then used for the avatar path, the
	 * profile update and car adding.
	 */
	private String uid;// 用于注册添加车辆
	DateActionSheetDialog dateActionSheet;
	private ActionSheetDialog chooseDialog;
	AbstractWheel provinceAW;
	AbstractWheel cityAW;
	CityActionSheetDialog cityActionSheet;
	/**
	 * Replaced by preset defaults in step2Init and wholly replaced by the bean the city sheet
	 * returns on Done.
	 */
	private UserCityBean mUserCityBean = new UserCityBean();
	private String userSex;
	private String userEmail;
	private String userTelephone;
	private String userWeixin;
	private String userQQ;

	@ViewById(resName = "register_step3_ll")
	LinearLayout step3Layout;

	@ViewById(resName = "register_step3_guide_tv")
	TextView step3GuideTv;
	@ViewById(resName = "register_step3_use_btn")
	Button useNowBtn;
	@ViewById(resName = "register_step3_add_car_btn")
	Button addCarBtn;

	/**
	 * Non-cancelable blocking dialog shown around each network call and dismissed by that call's
	 * completion handler.
	 */
	BlockDialog loadDialog;
	private static final int REQUEST_INVITATION_CODE = 103;
	private static final int REQUEST_ADD_CAR = 104;
	private static final int REQUEST_CAPTURE_IMAGE = 20121;
	private static final int REQUEST_SELECT_IMAGE = 20122;
	private static final int REQUEST_CROP_IMAGE = 20123;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Leaving by the back key follows the same path as the header back button: this screen
	 * finishes and login opens.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		onBackBtnClick();
	}

	@Override
	protected void onBackBtnClick() {
		finish();
		ActivityNav.startLogin(mActivity);
	}

	/**
	 * Runs once after view injection; city data is loaded here so the city sheet is ready when
	 * stage two appears, and the stage-two and stage-three guide texts are set now because those
	 * hidden layouts already exist.
	 */
	@AfterViews
	void step1Init() {
		setupBackBtn();
		setHeader(getString(R.string.app_name));

		cityActionSheet = CityActionSheetDialog.newInstance(mActivity);
		cityActionSheet.loadCityData(null);

		DigitsUtils.setPasswordDigits(passwordInput);
		DigitsUtils.setPasswordDigits(confirmPasswordInput);
		step2GuideTv.setText(AppStringUtils.formatAppName(mResources, R.string.register_step2_tip));
		step3GuideTv.setText(AppStringUtils.formatAppName(mResources, R.string.register_step3_tip, 2));

		loadDialog = new BlockDialog(mActivity, "请稍后...");
		loadDialog.setCancelable(false);
	}

	/**
	 * The five focus handlers share one pattern: show the field's hint while it has focus and hide
	 * it again on leaving.
	 */
	@FocusChange(resName = "register_step1_account_name_et")
	void focusChangedOnAccountName(View view, boolean hasFocus) {
		if (hasFocus) {
			accountNameTipTv.setText(R.string.user_account_name_tip);
			ViewUtils.visible(accountNameTipTv);
		} else {
			ViewUtils.gone(accountNameTipTv);
		}
	}

	@FocusChange(resName = "register_step1_nick_name_et")
	void focusChangedOnNickName(View view, boolean hasFocus) {
		if (hasFocus) {
			nickNameTipTv.setText(R.string.user_nick_name_error_tip);
			ViewUtils.visible(nickNameTipTv);
		} else {
			ViewUtils.gone(nickNameTipTv);
		}
	}

	@FocusChange(resName = "register_step1_password_et")
	void focusChangedOnPassword(View view, boolean hasFocus) {
		if (hasFocus) {
			passwordTipTv.setText(AppStringUtils.formatAppName(mResources,
					R.string.user_password_tip));
			ViewUtils.visible(passwordTipTv);
		} else {
			ViewUtils.gone(passwordTipTv);
		}
	}

	@FocusChange(resName = "register_step1_confirm_password_et")
	void focusChangedOnConfirmPassword(View view, boolean hasFocus) {
		if (hasFocus) {
			confirmPasswordTipTv.setText(R.string.user_confirm_password_null_tip);
			ViewUtils.visible(confirmPasswordTipTv);
		} else {
			ViewUtils.gone(confirmPasswordTipTv);
		}
	}

	@FocusChange(resName = "register_step1_invitation_et")
	void focusChangedOnInvitation(View view, boolean hasFocus) {
		if (hasFocus) {
			invitationTipTv.setText(R.string.user_invitation_null_tip);
			ViewUtils.visible(invitationTipTv);
		} else {
			ViewUtils.gone(invitationTipTv);
		}
	}

	/**
	 * The scanned code comes back through onResult(int, Intent) under REQUEST_INVITATION_CODE.
	 */
	@Click(resName = "register_step1_invitation_btn")
	void invitationScan() {
		// 扫描
		ActivityNav.startCaptureCode(mActivity, REQUEST_INVITATION_CODE);
	}

	@Click(resName = "register_step1_clause_tv")
	void toClause() {
		ActivityNav.startMoreAboutClause(mActivity);
	}

	/**
	 * Checks run in a fixed order and the first failure shows an alert and returns, so nothing is
	 * sent until every field passes.
	 */
	@Click(resName = "register_step1_next_btn")
	void step1NextClick() {
		accountName = accountNameInput.getText().toString().trim();
		// The account name is trimmed and matched against a pattern of 6 to 32 letters, digits, _,
		// @ or period; for example "ab_12" has only 5 characters and is rejected.
		if (!MyRegExUtils.checkBase(accountName, "[a-zA-Z0-9_@.]{6,32}")) {
			DialogUtils.showOkAlertDialog(mActivity,
					mResources.getString(R.string.user_account_name_error_tip));
			return;
		}
		nickName = nickNameInput.getText().toString().trim();
		if (Utils.isStrEmpty(nickName)) {
			DialogUtils.showOkAlertDialog(mActivity,
					mResources.getString(R.string.user_nick_name_null_tip));
			return;
		}
		// The password is not trimmed, so every typed character counts toward the minimum of six
		// and toward the equality check with the confirmation.
		password = passwordInput.getText().toString();
		if (!MyRegExUtils.checkBase(password, ".{6,}")) {
			DialogUtils.showOkAlertDialog(mActivity,
					AppStringUtils.formatAppName(mResources, R.string.user_password_error_tip));
			return;
		}
		confirmPassword = confirmPasswordInput.getText().toString();
		if (Utils.isStrEmpty(confirmPassword)) {
			DialogUtils.showOkAlertDialog(mActivity,
					mResources.getString(R.string.user_confirm_password_null_tip));
			return;
		}
		if (!password.equals(confirmPassword)) {
			DialogUtils.showOkAlertDialog(mActivity,
					mResources.getString(R.string.user_confirm_password_error_tip));
			return;
		}
		// The invitation code is trimmed and may be empty; no local check is made, and a wrong
		// code is reported by the server as ret 3.
		invitation = invitationInput.getText().toString().trim();
		isAgressClause = confirmClauseChk.isChecked();
		if (!isAgressClause) {
			DialogUtils.showOkAlertDialog(mActivity,
					mResources.getString(R.string.user_check_clause_tip));
			return;
		}

		// The dialog is dismissed in the completion listener on both outcomes; a failed operation
		// shows the exception alert, while a completed one is judged by its ret code.
		loadDialog.show();
		new RegisterKatorOp(mActivity, accountName, nickName, password, invitation,
				new CmsSocketOperation.CmsSocketOperationListener() {

					@Override
					public void onOperationComplete(CmsSocketOperation operation) {
						loadDialog.dismiss();
						if (operation.getOperationResult().isSuccess) {
							onLoadRegisterDataSuccess(((RegisterKatorOp) operation).getResult());
						} else {
							DialogUtils.showExceptionAlertDialog(mActivity);
						}
					}
				}).startThreaded();
	}

	/**
	 * Only ret 0 advances and stores uid; 1, 2 and 3 show an alert and leave the user on stage
	 * one, and any other value does nothing visible.
	 */
	void onLoadRegisterDataSuccess(RegisterKatorOp.RegisterResult regResult) {

		switch (regResult.ret) {
		case 0:// 注册信息提交成功
			uid = regResult.uid;
			toStep2();
			break;
		case 1:// 账号重复
			DialogUtils.showOkAlertDialog(mActivity,
					mResources.getString(R.string.user_account_name_repeat_tip));
			break;
		case 2:// 注册失败
			DialogUtils.showFailAlertDialog(mActivity);
			break;
		case 3:// 邀请码错误
			DialogUtils.showOkAlertDialog(mActivity,
					mResources.getString(R.string.user_invitation_error_tip));
			break;
		}
	}

	/**
	 * Layouts are swapped before step2Init, which depends on uid having been set by the
	 * registration result.
	 */
	void toStep2() {
		step1Layout.setVisibility(View.GONE);
		step2Layout.setVisibility(View.VISIBLE);
		pointV.setBackgroundResource(R.drawable.register_step2_point);
		step2Init();
	}

	/**
	 * Stage-two state is built only once uid is known, because the remote avatar path is derived
	 * from it.
	 */
	void step2Init() {
		mRemoteAvatarPath = FtpUtils.getUserAvatarRemoteFilePath(uid);
		// The default "1" matches the man button; the listener maps that button to "1" and any
		// other checked id to "2".
		userSex = "1";
		sexRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.register_step2_sex_man_rb)
					userSex = "1";
				else
					userSex = "2";
			}
		});

		// Preset city whose indexes position the wheels in chooseCity and whose codes are sent in
		// the profile update until the user picks another.
		mUserCityBean.userProvinceIndex = 2;
		mUserCityBean.userCityIndex = 0;
		mUserCityBean.userProvinceName = "北京市";
		mUserCityBean.userCityName = "北京市";
		mUserCityBean.userProvinceCode = "1";
		mUserCityBean.userCityCode = "35";
		chooseCityText.setText(new StringBuilder(String.valueOf(mUserCityBean.userProvinceName)).append(" ")
				.append(mUserCityBean.userCityName).toString());

		cityActionSheet.setOnDoneListener(new CityActionSheetDialog.OnDoneListener() {

			@Override
			public void onDone(UserCityBean userCityBean) {
				mUserCityBean = userCityBean;
				chooseCityText.setText(new StringBuilder(String.valueOf(userCityBean.userProvinceName))
						.append(" ").append(userCityBean.userCityName).toString());
			}
		});

		dateActionSheet = new DateActionSheetDialog(mActivity);
		// The picker opens at 1990-1-1, but the text view changes only when the user confirms;
		// step2NextClick sends whatever that text view currently shows.
		dateActionSheet.setNowDate(1990, 1, 1);
		dateActionSheet.setOnDoneListener(new DateActionSheetDialog.OnDoneListener() {

			@Override
			public void onDone(int year, int month, int dayOfMonth) {
				String nowDate = MyDateUtils.userBirthdayFormat(year, month, dayOfMonth);
				chooseBirthDayText.setText(nowDate);
			}
		});
	}

	/**
	 * A new action sheet is built on each tap; both choices dismiss it and start an activity whose
	 * result enters the capture or select branch, then cropping, then upload.
	 */
	@Click(resName = "register_step2_head_image_iv")
	void choosePhoto() {
		LayoutInflater inflater = mActivity.getLayoutInflater();
		chooseDialog = new ActionSheetDialog(mActivity);
		View rootView = inflater.inflate(R.layout.user_image_action_sheet, null);
		Button takePhotoBtn = (Button) rootView.findViewById(R.id.image_choose_takephoto_btn);
		takePhotoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseDialog.dismiss();
				startActivityForResult(
						ActivityIntentHelper.getCaptureImageIntent(mActivity),
						REQUEST_CAPTURE_IMAGE);
			}
		});
		Button albumBtn = (Button) rootView.findViewById(R.id.image_choose_album_btn);
		albumBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseDialog.dismiss();
				startActivityForResult(
						ActivityIntentHelper.getSelectImageIntent(mActivity),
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
	 * The sheet is reopened at the indexes of the current bean, so it shows the last confirmed
	 * province and city.
	 */
	@Click(resName = "register_step2_choose_city_tv")
	void chooseCity() {
		cityActionSheet.setNowProvince(mUserCityBean.userProvinceIndex);
		cityActionSheet.setNowCity(mUserCityBean.userCityIndex);
		cityActionSheet.show();
	}

	@Click(resName = "register_step2_choose_birthday_tv")
	void chooseBirthday() {
		dateActionSheet.show();
	}

	/**
	 * Builds the profile from stage-one and stage-two values; the nickname from stage one is sent
	 * again here, and email and phone are optional and validated only when non-empty.
	 */
	@Click(resName = "register_step2_next_btn")
	void step2NextClick() {
		UserInfo userInfo = new UserInfo();
		userInfo.setUid(uid);
		userInfo.setNna(nickName);
		userInfo.setSex(userSex);
		userInfo.setPvc(mUserCityBean.userProvinceCode);
		userInfo.setCity(mUserCityBean.userCityCode);
		userInfo.setBth(chooseBirthDayText.getText().toString());
		userEmail = emailInput.getText().toString();
		// An empty email passes and is sent as is; a non-empty one must satisfy checkEmail or the
		// submit stops with an alert.
		if (!Utils.isStrEmpty(userEmail) && !MyRegExUtils.checkEmail(userEmail)) {
			DialogUtils.showOkAlertDialog(mActivity,
					mResources.getString(R.string.user_email_error_tip));
			return;
		}
		userInfo.setEml(userEmail);
		userTelephone = telephoneInput.getText().toString();
		if (!Utils.isStrEmpty(userTelephone) && !MyRegExUtils.checkMobile(userTelephone)) {
			DialogUtils.showOkAlertDialog(mActivity,
					mResources.getString(R.string.user_telephone_error_tip));
			return;
		}
		userInfo.setTel(userTelephone);
		userWeixin = weixinInput.getText().toString();
		userInfo.setMmsg(userWeixin);
		userQQ = qqInput.getText().toString();
		userInfo.setQq(userQQ);
		// The icon is included only after the FTP upload and the server acknowledgement both
		// succeeded.
		if (mIsAvatarSuccess) {
			userInfo.setIcon(mRemoteAvatarPath);
		}
		loadDialog.show();
		new UserInfoUpdateOp(mActivity, userInfo, new CmsSocketOperation.CmsSocketOperationListener() {

			@Override
			public void onOperationComplete(CmsSocketOperation operation) {
				loadDialog.dismiss();
				if (operation.getOperationResult().isSuccess) {
					onUpdateUserInfoSuccess(((UserInfoUpdateOp) operation).getResult());
				} else {
					DialogUtils.showExceptionAlertDialog(mActivity);
				}
			}
		}).startThreaded();

	}

	/**
	 * A null returned profile is treated as failure and keeps stage two visible; any non-null
	 * profile moves on to stage three.
	 */
	void onUpdateUserInfoSuccess(UserInfo userInfo) {
		if (userInfo != null) {
			toStep3();
		} else {
			DialogUtils.showFailAlertDialog(mActivity);
		}
	}

	/**
	 * Stage three needs no setup beyond showing its layout, because its guide text was set in
	 * step1Init.
	 */
	void toStep3() {
		step2Layout.setVisibility(View.GONE);
		step3Layout.setVisibility(View.VISIBLE);
		pointV.setBackgroundResource(R.drawable.register_step3_point);
	}

	/**
	 * Logs in with the stage-one credentials; success of both the operation and its result opens
	 * home, and every other outcome opens the login screen, both finishing this activity.
	 */
	@Click(resName = "register_step3_use_btn")
	void startNow() {
		loadDialog.show();
		if (Utils.isStrEmpty(accountName) || Utils.isStrEmpty(password)) {
			return;
		}
		new LoginOp(false, accountName, password, mActivity,
				new CmsSocketOperation.CmsSocketOperationListener() {

					@Override
					public void onOperationComplete(CmsSocketOperation operation) {
						// Stays false unless the operation completed and its LoginResult reports
						// success.
						boolean isLoginSuccess = false;
						loadDialog.dismiss();
						if (operation.getOperationResult().isSuccess) {
							LoginOp.LoginResult result = ((LoginOp) operation).getResult();
							isLoginSuccess = result.isSuccess;
						}
						if (isLoginSuccess) {
							navToHome();
						} else {
							navToLogin();
						}
					}
				}).startThreaded();
	}

	void navToHome() {
		ActivityNav.startHome(mActivity);
		finish();
	}

	void navToLogin() {
		ActivityNav.startLogin(mActivity);
		finish();
	}

	/**
	 * Passes the registered uid so the car is attached to the new account; a RESULT_OK return
	 * triggers startNow via onResult(int).
	 */
	@Click(resName = { "register_step3_add_car_btn" })
	void addCar() {
		ActivityNav.startAddCarAtReg(mActivity, uid, REQUEST_ADD_CAR);
	}

	/**
	 * Copies the scanner's "RESULT_KEY_TEXT" extra into the invitation field; a cancelled scan
	 * leaves the field unchanged.
	 */
	@OnActivityResult(REQUEST_INVITATION_CODE)
	void onResult(int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			String invitation = data.getExtras().getString("RESULT_KEY_TEXT");
			invitationInput.setText(invitation);
		}
	}

	@OnActivityResult(REQUEST_ADD_CAR)
	void onResult(int resultCode) {
		if (resultCode == RESULT_OK) {
			startNow();
		}
	}

	/**
	 * Image chain: capture or select produces a source URI that is passed to cropImage, and a
	 * successful crop produces a file path that is passed to the upload.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CAPTURE_IMAGE:// 拍照获取
			if (resultCode == RESULT_OK) {
				// After a capture the photo is read from TempFileProvider's path for 101, not from
				// the returned intent.
				File file = new File(
						TempFileProvider.getTempFilePath(mActivity, 101));
				cropImage(Uri.fromFile(file));
			}
			break;
		case REQUEST_SELECT_IMAGE:// 图库获取
			// A selection needs a non-null intent because the chosen image's URI comes from its
			// data.
			if (resultCode == RESULT_OK && data != null) {
				Uri uri = data.getData();
				cropImage(uri);
			}
			break;
		case REQUEST_CROP_IMAGE:// 裁剪
			if (resultCode == RESULT_OK) {
				String imgPath = TempFileProvider.getTempFilePath(mActivity, 102);
				updateUserAvatar(imgPath);
			}
			break;
		}
	}

	/**
	 * The crop output goes to CONTENT_URI_CROP_IMAGE; the crop branch then reads the image from
	 * TempFileProvider's path for 102.
	 */
	private void cropImage(Uri uri) {
		startActivityForResult(ActivityIntentHelper.getCropUserAvatarIntent(mActivity,
				uri, TempFileProvider.CONTENT_URI_CROP_IMAGE), REQUEST_CROP_IMAGE);
	}

	/**
	 * Runs on the UI thread to show the dialog and record the source path before uploadImage runs
	 * on a background thread; updateImage later dismisses the dialog.
	 */
	private void updateUserAvatar(String imgPath) {
		loadDialog.show();
		mSrcAvatarPath = imgPath;
		uploadImage();
	}

	/**
	 * Uploads the file over FTP, then sends a JSON object {"uid", "path"} to the CMS server as a
	 * MSG_CP_USER_ICON_MODIFY message over TCP. The outcome goes to updateImage: 0 for an
	 * acknowledged upload, -1 when sending or parsing throws, and -2 when the FTP upload fails or
	 * the reply is not accepted.
	 */
	@Background
	void uploadImage() {
		if (FtpUtils.uploadFile(mSrcAvatarPath, mRemoteAvatarPath)) {
			Message message = new Message();
			String requestStr = "";
			try {
				JSONStringer stringer = new JSONStringer();
				stringer.object();
				stringer.key("uid");
				stringer.value(String.valueOf(uid));
				stringer.key("path");
				stringer.value(mRemoteAvatarPath);
				stringer.endObject();
				requestStr = stringer.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The body is the JSON string's bytes in the platform default charset, copied into an
			// array of the same length.
			int len = requestStr.getBytes().length;
			byte[] updateAvatar = new byte[len];
			Arrays.fill(updateAvatar, (byte) 0);
			System.arraycopy(requestStr.getBytes(), 0, updateAvatar, 0, len);
			message.setBody(updateAvatar);
			message.setMsgID(Command.MSG_CP_USER_ICON_MODIFY);
			byte[] packet = message.toBytes();
			try {
				TCPUtil util = new TCPUtil(Configs.SERVER_ADDRESS_CMS, Configs.SERVER_PORT_CMS);
				byte[] bytes = util.send(true, packet);
				Message messageBack = MessageUtil.toObject(bytes);
				// The reply counts as success if its UTF-8 body contains the character 0 anywhere;
				// for example, a body of {"ret":0} yields 0, while a body without any 0 yields -2.
				if (new String(messageBack.getBody(), "UTF-8").contains("0"))
					updateImage(0);
				else
					updateImage(-2);
			} catch (Exception e) {
				updateImage(-1);
				e.printStackTrace();
			}
		} else {
			updateImage(-2);
		}
	}

	@UiThread
	void updateImage(int result) {
		loadDialog.dismiss();
		switch (result) {
		case 0:
			DialogUtils.showOkAlertDialog(mActivity, "头像修改成功");
			mIsAvatarSuccess = true;
			circularIv.setImageBitmap(BitmapFactory.decodeFile(mSrcAvatarPath));
			circularIv.loadFtpImage(mRemoteAvatarPath, true);
			SharedPreferencesUtils.putString(mActivity, "userHeadPath", mRemoteAvatarPath);
			break;
		case -1:
			DialogUtils.showExceptionAlertDialog(mActivity);
			break;
		case -2:
			DialogUtils.showFailAlertDialog(mActivity);
			break;
		}
	}
}
