/*
 * Central launcher for the app's screens: each method builds an explicit Intent for one target
 * Activity, optionally adds extras or launch flags, and starts it from the caller's Context or
 * Activity. The class holds no state, so its methods can be called in any order. Launchers that
 * need a reply take an Activity and use startActivityForResult, so the caller gets the outcome in
 * its onActivityResult under a request code that is either passed in or fixed. Only the
 * friend-detail launcher reads stored data (the stored user id and the friend database) to choose
 * its target.
 */
package cn.obnotra.iov.app.sys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.obnotra.iov.app.HomeActivity_;
import cn.obnotra.iov.app.LoginActivity_;
import cn.obnotra.iov.app.WelcomeActivity;
import cn.obnotra.iov.app.condition.CarConditionDataActivity_;
import cn.obnotra.iov.app.condition.SystemFaultActivity_;
import cn.obnotra.iov.app.condition.SystemFaultDTO;
import cn.obnotra.iov.app.friends.FriendsHomeActivity_;
import cn.obnotra.iov.app.friends.FriendsInfoDetailActivity_;
import cn.obnotra.iov.app.friends.FriendsNonInfoDetailActivity_;
import cn.obnotra.iov.app.friends.FriendsRemarkAddActivity_;
import cn.obnotra.iov.app.message.MessageSysActivity_;
import cn.obnotra.iov.app.more.MoreAboutActivity_;
import cn.obnotra.iov.app.more.MoreAboutClauseActivity_;
import cn.obnotra.iov.app.more.MoreHelpFeedBackActivity_;
import cn.obnotra.iov.app.more.MoreMainActivity_;
import cn.obnotra.iov.app.more.MoreNotificationActivity_;
import cn.obnotra.iov.app.more.MorePrivateActivity_;
import cn.obnotra.iov.app.more.MoreRescueActivity_;
import cn.obnotra.iov.app.more.MoreRescueContactsActivity_;
import cn.obnotra.iov.app.mycar.CarTypeChooseActivity_;
import cn.obnotra.iov.app.mycar.MyCarInfoAddActivity_;
import cn.obnotra.iov.app.mycar.MyCarInfoDetailActivity_;
import cn.obnotra.iov.app.mycar.MyCarInfoEditActivity_;
import cn.obnotra.iov.app.mycar.MyCarInfoItemBindActivity_;
import cn.obnotra.iov.app.mycar.MyCarInfoItemCarNumActivity_;
import cn.obnotra.iov.app.mycar.MyCarInfoItemVinActivity_;
import cn.obnotra.iov.app.mycar.MyCarListActivity_;
import cn.obnotra.iov.app.security.SecurityActivity_;
import cn.obnotra.iov.app.service.RescueApplyActivity_;
import cn.obnotra.iov.app.service.RescueDetailActivity_;
import cn.obnotra.iov.app.service.RescueTailAfterActivity_;
import cn.obnotra.iov.app.service.ServiceApplyDetailDTO;
import cn.obnotra.iov.app.service.ServiceApplyTelEditActivity_;
import cn.obnotra.iov.app.service.ServiceApplyWebDTO;
import cn.obnotra.iov.app.service.ServiceHomeActivity_;
import cn.obnotra.iov.app.user.ChangePwActivity;
import cn.obnotra.iov.app.user.ForgetPasswordActivity_;
import cn.obnotra.iov.app.user.RegisterActivity_;
import cn.obnotra.iov.app.user.UserInfo;
import cn.obnotra.iov.app.user.UserInfoBindEmailActivity_;
import cn.obnotra.iov.app.user.UserInfoBindTelephoneActivity_;
import cn.obnotra.iov.app.user.UserInfoDriverLincenseEditActivity_;
import cn.obnotra.iov.app.user.UserInfoDriverLincenseNumEditActivity_;
import cn.obnotra.iov.app.user.UserInfoEditActivity_;
import cn.obnotra.iov.app.user.UserInfoEmailEditActivity_;
import cn.obnotra.iov.app.user.UserInfoMoodEditActivity_;
import cn.obnotra.iov.app.user.UserInfoNickNameEditActivity_;
import cn.obnotra.iov.app.user.UserInfoPwdProtectActivity_;
import cn.obnotra.iov.app.user.UserInfoQQEditActivity_;
import cn.obnotra.iov.app.user.UserInfoTelephoneEditActivity_;
import cn.obnotra.iov.app.user.UserInfoUnBindTelephoneActivity_;
import cn.obnotra.iov.app.user.UserInfoWeixinEditActivity_;
import cn.mitenix.kartor.activity.CarStatisticsActivity_;
import cn.mitenix.kartor.activity.FriendsChatActivity;
import cn.mitenix.kartor.db.DbUtilsFriends;
import cn.mitenix.kartor.domain.MyCarBean;
import cn.mitenix.kartor.util.SharedPreferencesUtils;

import com.google.zxing.client.android.CaptureCodeActivity;

import java.util.ArrayList;

/**
 * Has no fields, so one instance can be shared or a new one made for each call.
 */
public class ActivityNavServiceBase{ 

	/**
	 * Uses no flags, so the default launch behaviour applies; startHomeClearTop below differs only
	 * by FLAG_ACTIVITY_CLEAR_TOP.
	 */
	public void startHome(Context context) {
		Intent intent = new Intent(context, HomeActivity_.class);
		context.startActivity(intent);
	}

	public void startHomeClearTop(Context context) {
		Intent intent = new Intent(context, HomeActivity_.class);
		// setFlags replaces every flag on the intent with CLEAR_TOP alone. If home is already in
		// the task, the activities above it are finished and it is brought forward instead of a
		// second copy opening.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	public void startFriendsHome(Context context) {
		Intent intent = new Intent(context, FriendsHomeActivity_.class);
		context.startActivity(intent);
	}

	public void startServiceHome(Context context) {
		Intent intent = new Intent(context, ServiceHomeActivity_.class);
		// addFlags ORs CLEAR_TOP into the existing flags; on a fresh intent this acts like
		// setFlags, returning to an existing service home and dropping the screens above it.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	public void startRegister(Context context) {
		Intent intent = new Intent(context,RegisterActivity_.class);
		context.startActivity(intent);
	}

	public void startForgetPassword(Context context) {
		Intent intent = new Intent(context,ForgetPasswordActivity_.class);
		context.startActivity(intent);
	}

	public void startUserInfoEdit(Context context){
		Intent intent = new Intent(context,UserInfoEditActivity_.class);
		context.startActivity(intent);
	}
	/**
	 * Passes the caller's UserInfo under the "userInfo" key, and the target screen gets the data
	 * only under that exact key. The mood, telephone, email, Weixin, QQ and both driver-licence
	 * launchers follow the same pattern.
	 */
	public void startUserUpdateNickName(Context context, UserInfo userInfo) {
		Intent intent = new Intent(context,UserInfoNickNameEditActivity_.class);
		// This putExtra call compiles only because UserInfo is Serializable or Parcelable.
		intent.putExtra("userInfo", userInfo);
		context.startActivity(intent);
	}
	public void startUserUpdateMood(Context context, UserInfo userInfo) {
		Intent intent = new Intent(context,UserInfoMoodEditActivity_.class);
		intent.putExtra("userInfo", userInfo);
		context.startActivity(intent);
	}
	/**
	 * Unlike the editors around it, this password screen receives no UserInfo extra.
	 */
	public void startUserUpdatePassword(Context context) {
		Intent intent = new Intent(context,ChangePwActivity.class);	
		context.startActivity(intent);
	}
	public void startUserUpdateTelephone(Context context, UserInfo userInfo) {
		Intent intent = new Intent(context,UserInfoTelephoneEditActivity_.class);
		intent.putExtra("userInfo", userInfo);
		context.startActivity(intent);
	}

	public void startUserUpdateEmail(Context context, UserInfo userInfo) {
		Intent intent = new Intent(context,UserInfoEmailEditActivity_.class);
		intent.putExtra("userInfo", userInfo);
		context.startActivity(intent);
	}

	public void startUserUpdateWeixin(Context context, UserInfo userInfo) {
		Intent intent = new Intent(context,UserInfoWeixinEditActivity_.class);
		intent.putExtra("userInfo", userInfo);
		context.startActivity(intent);
	}

	public void startUserUpdateQQ(Context context, UserInfo userInfo) {
		Intent intent = new Intent(context,UserInfoQQEditActivity_.class);
		intent.putExtra("userInfo", userInfo);
		context.startActivity(intent);
	}

	public void startUserPwdProtect(Context context) {
		Intent intent = new Intent(context,UserInfoPwdProtectActivity_.class);
		context.startActivity(intent);
	}
	public void startUserBindEmail(Context context) {
		Intent intent = new Intent(context,UserInfoBindEmailActivity_.class);
		context.startActivity(intent);
	}
	public void startUserBindTelephone(Context context) {
		Intent intent = new Intent(context,UserInfoBindTelephoneActivity_.class);
		context.startActivity(intent);
	}
	
	public void startUserUnBindTelephone(Context context){
		Intent intent = new Intent(context,UserInfoUnBindTelephoneActivity_.class);
		context.startActivity(intent);
	}
	public void startUpdateDriverLicense(Context context, UserInfo userInfo) {
		Intent intent = new Intent(context,UserInfoDriverLincenseEditActivity_.class);
		intent.putExtra("userInfo", userInfo);
		context.startActivity(intent);

	}
	public void startUpdateDriverLicenseNum(Context context,
			UserInfo userInfo) {
		Intent intent = new Intent(context,UserInfoDriverLincenseNumEditActivity_.class);
		intent.putExtra("userInfo", userInfo);
		context.startActivity(intent);
	}

	public void startMyCarList(Context context) {
		Intent intent = new Intent(context, MyCarListActivity_.class);
		// CLEAR_TOP makes a return to an existing car list instance finish any screens opened
		// above it.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	public void startAddCar(Activity activity) {
		Intent intent = new Intent(activity, MyCarInfoAddActivity_.class);
		activity.startActivity(intent);
	}

	/**
	 * Same target as startAddCar, but it carries uid under "userId" and starts for a result, so
	 * the caller's onActivityResult receives requestCode when the add screen finishes.
	 */
	public void startAddCarAtReg(Activity activity,String uid, int requestCode) {
		Intent intent = new Intent(activity, MyCarInfoAddActivity_.class);
		intent.putExtra("userId", uid);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * The "carInfo" key is shared with startCarEdit; MyCarBean must be Serializable or Parcelable
	 * for this putExtra overload.
	 */
	public void startCarDetail(Context context, MyCarBean carBean){
		Intent intent = new Intent(context, MyCarInfoDetailActivity_.class);
		intent.putExtra("carInfo", carBean);
		context.startActivity(intent);
	}
	public void startCarEdit(Context context, MyCarBean carBean) {
		Intent intent = new Intent(context,MyCarInfoEditActivity_.class);
		intent.putExtra("carInfo", carBean);
		context.startActivity(intent);
	}

	/**
	 * The caller chooses requestCode so its onActivityResult can tell this reply apart from
	 * others, such as one from startCaptureCode.
	 */
	public void startCarTypeChoose(Activity activity,int requestCode) {
		Intent intentCarTypeChoose = new Intent(activity,CarTypeChooseActivity_.class);
		activity.startActivityForResult(intentCarTypeChoose,requestCode);
	}

	/**
	 * Opens the ZXing client's capture activity for a result under the caller's request code.
	 */
	public void startCaptureCode(Activity activity, int requestCode) {
		Intent intent = new Intent(activity,CaptureCodeActivity.class);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * This launcher and the two below start their item screens plainly, with no extras and no
	 * result.
	 */
	public void startCarNumAdd(Activity activity) {
		Intent intent = new Intent(activity,MyCarInfoItemCarNumActivity_.class);
		activity.startActivity(intent);
	}
	public void startCarVinUpdate(Activity activity) {
		Intent intent = new Intent(activity,MyCarInfoItemVinActivity_.class);
		activity.startActivity(intent);
	}
	public void startCarBinding(Activity activity) {
		Intent intent = new Intent(activity,MyCarInfoItemBindActivity_.class);
		activity.startActivity(intent);
	}
	
	
	
	public void startMoreMain(Context context) {
		Intent intent = new Intent(context,MoreMainActivity_.class);
		context.startActivity(intent);
	}

	public void startMoreRescue(Context context) {
		Intent intent = new Intent(context,MoreRescueActivity_.class);
		context.startActivity(intent);
	}

	public void startMoreNotification(Context context){
		Intent intent = new Intent(context,MoreNotificationActivity_.class);
		context.startActivity(intent);
	}

	public void startMorePrivate(Context context){
		Intent intent = new Intent(context,MorePrivateActivity_.class);
		context.startActivity(intent);
	}
	public void startMoreHelpFeedBack(Context context){
		Intent intent = new Intent(context,MoreHelpFeedBackActivity_.class);
		context.startActivity(intent);
	}

	public void startMoreAbout(Context context){
		Intent intent = new Intent(context,MoreAboutActivity_.class);
		context.startActivity(intent);
	}

	public void startMoreRescueContacts(Context context) {
		Intent intent = new Intent(context, MoreRescueContactsActivity_.class);
		context.startActivity(intent);
	}

	public void startMoreAboutClause(Context context){
		Intent intent = new Intent(context,MoreAboutClauseActivity_.class);
		context.startActivity(intent);
	}
	
	/**
	 * The intent keeps the default null action.
	 */
	public void startWelcome(Context context) {
		Intent intent = new Intent(context, WelcomeActivity.class);
		context.startActivity(intent);
	}

	public void startWelcomeFirstLaunch(Context context) {
		Intent intent = new Intent(context, WelcomeActivity.class);
		// The custom action is the only difference from startWelcome, so WelcomeActivity can tell
		// a first launch apart through getIntent().getAction().
		intent.setAction("ACTION_FIRST_LAUNCH");
		context.startActivity(intent);
	}

	public void startLogin(Context context) {
		Intent intent = new Intent(context,LoginActivity_.class);
		context.startActivity(intent);
	}
	public void startMessageSys(Context context) {
		Intent intent = new Intent(context,MessageSysActivity_.class);
		context.startActivity(intent);
	}

	public void startSecurity(Context context) {
		Intent intent = new Intent(context,SecurityActivity_.class);
		context.startActivity(intent);
	}

	public void startCarStatistics(Context context) {
		Intent intent = new Intent(context,CarStatisticsActivity_.class);
		context.startActivity(intent);
	}

	/**
	 * The request code is fixed at 100 rather than passed in, so the caller must match 100 in
	 * onActivityResult; the apply DTO travels under "applyDto".
	 */
	public void startRescueApply(Activity activity, ServiceApplyWebDTO applyDto) {
		Intent intent = new Intent(activity,RescueApplyActivity_.class);
		intent.putExtra("applyDto",applyDto);
		activity.startActivityForResult(intent, 100);
	}

	/**
	 * The fixed request code 101 keeps this reply distinct from startRescueApply's 100 when one
	 * activity launches both. The phone number goes under "applyTel".
	 */
	public void startServiceApplyTelEdit(Activity activity,String telehone) {
		Intent intent = new Intent(activity, ServiceApplyTelEditActivity_.class);
		intent.putExtra("applyTel", telehone);
		activity.startActivityForResult(intent, 101);
	}
	/**
	 * Uses the same "applyDto" key as startRescueApply but expects no result.
	 */
	public void startRescueDetail(Context context, ServiceApplyWebDTO applyWebDto) {
		Intent intent = new Intent(context, RescueDetailActivity_.class);
		intent.putExtra("applyDto", applyWebDto);
		context.startActivity(intent);
	}
	/**
	 * The "detailDto" extra carries a ServiceApplyDetailDTO rather than the web DTO that the other
	 * rescue screens receive.
	 */
	public void startRescueTrackMap(Context context, ServiceApplyDetailDTO detailWebDto) {
		Intent intent = new Intent(context, RescueTailAfterActivity_.class);
		intent.putExtra("detailDto", detailWebDto);
		context.startActivity(intent);
	}
	
	public void startSystemFaultActivity(Context context, ArrayList<SystemFaultDTO> systemFaultDTOList, String title) {
		Intent intent = new Intent(context, SystemFaultActivity_.class);
		// The list goes through putExtra(String, Serializable) because ArrayList is Serializable,
		// so each SystemFaultDTO must also be serializable for the extras to be written.
		intent.putExtra("systemFaultList", systemFaultDTOList);
		intent.putExtra("systemFaultTitle", title);
		context.startActivity(intent);
	}
	public void startCarConditionData(Context context) {
		Intent intent = new Intent(context, CarConditionDataActivity_.class);
		context.startActivity(intent);
	}
	
	public void startFriendsRemarkAdd(Context context,String friendId) {
		Intent intent = new Intent(context, FriendsRemarkAddActivity_.class);
		intent.putExtra("friendId", friendId);
		context.startActivity(intent);	

	}
	
	/**
	 * Picks the target from local data: the user id comes from shared preferences and
	 * DbUtilsFriends checks the friendship. For example, a friendId in that user's friends opens
	 * FriendsInfoDetailActivity_, and any other id opens FriendsNonInfoDetailActivity_.
	 */
	public void startFriendsDetailActivity(Context context, String friendId) {
		Intent intent;
		String userId = SharedPreferencesUtils.getUserId(context);
		if(DbUtilsFriends.isMyFriend(userId, friendId)){
			intent = new Intent(context, FriendsInfoDetailActivity_.class);
		}else{
			intent = new Intent(context, FriendsNonInfoDetailActivity_.class);
		}
		// Both branches receive the same "friendId" extra, so either screen is keyed the same way.
		intent.putExtra("friendId", friendId);
		context.startActivity(intent);
	}
	
	public void startFriendChatPage(Context context, String friendId,int chatMode) {
		Intent intent = new Intent(context, FriendsChatActivity.class);
		// setFlags replaces all flags. NEW_TASK lets callers start the chat from a non-Activity
		// context such as a service or the application, and CLEAR_TOP finishes any screens above
		// an existing chat instance in the task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("friendId", friendId);
		// The same activity serves startCircleChatPage: this variant sends friendId, while the
		// circle variant sends gId and gName, each with a chatMode chosen by the caller.
		intent.putExtra("chatMode", chatMode);
		context.startActivity(intent);
	}
	
	public void startCircleChatPage(Context context, String gId,String gName ,int chatMode) {
		Intent intent = new Intent(context, FriendsChatActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("gId", gId);
		intent.putExtra("gName", gName);
		intent.putExtra("chatMode", chatMode);
		context.startActivity(intent);
	}
}
