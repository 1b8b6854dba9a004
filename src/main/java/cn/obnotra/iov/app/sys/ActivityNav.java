/*
 * Static entry point for screen navigation. Each start method forwards its arguments unchanged to
 * a single ActivityNavServiceBase held in a static field. That service is registered through init,
 * which rejects null. Until init runs, every call fails in getService, whose checkService throws
 * IllegalStateException. Callers therefore need init to run before any navigation, and a later
 * init call replaces the service for all callers.
 */
package cn.obnotra.iov.app.sys;

import android.app.Activity;
import android.content.Context;

import cn.obnotra.iov.app.condition.SystemFaultDTO;
import cn.obnotra.iov.app.service.ServiceApplyDetailDTO;
import cn.obnotra.iov.app.service.ServiceApplyWebDTO;
import cn.obnotra.iov.app.user.UserInfo;
import cn.mitenix.kartor.domain.MyCarBean;

import java.util.ArrayList;

public final class ActivityNav {
    /**
     * Shared by every static method; only init assigns it, and nothing in this class clears it.
     */
    private static ActivityNavServiceBase sService;

    /**
     * Forwards to the registered service, or throws IllegalStateException if init has not run yet;
     * every other start method behaves the same way.
     */
    public static void startHome(Context context) {
        getService().startHome(context);
    }
    
    public static void startHomeClearTop(Context context) {
        getService().startHomeClearTop(context);
    }
    
    public static void startFriendsHome(Context context) {
        getService().startFriendsHome(context);
    }

    public static void startServiceHome(Context context) {
        getService().startServiceHome(context);
    }

    public static void startRegister(Context context) {
        getService().startRegister(context);
    }

    public static void startForgetPassword(Context context) {
        getService().startForgetPassword(context);
    }

    public static void startUserInfoEdit(Context context) {
        getService().startUserInfoEdit(context);
    }

    /**
     * Methods that take a UserInfo hand the caller's reference straight to the service, with no
     * checks here.
     */
    public static void startUserUpdateNickName(Context context, UserInfo userInfo) {
        getService().startUserUpdateNickName(context, userInfo);
    }

    public static void startUserUpdateMood(Context context, UserInfo userInfo) {
        getService().startUserUpdateMood(context, userInfo);
    }

    public static void startUserUpdatePassword(Context context) {
        getService().startUserUpdatePassword(context);
    }
    
    public static void startUserUpdateTelephone(Context context, UserInfo userInfo) {
        getService().startUserUpdateTelephone(context, userInfo);
    }
    
    public static void startUserUpdateEmail(Context context, UserInfo userInfo) {
    	getService().startUserUpdateEmail(context, userInfo);
    }
    
    public static void startUserUpdateWeixin(Context context, UserInfo userInfo) {
    	getService().startUserUpdateWeixin(context, userInfo);
    }
    
    public static void startUserUpdateQQ(Context context, UserInfo userInfo) {
    	getService().startUserUpdateQQ(context, userInfo);
    }
    
    public static void startUserPwdProtect(Context context) {
    	getService().startUserPwdProtect(context);
    }
    
    public static void startUserBindEmail(Context context) {
        getService().startUserBindEmail(context);
    }
    
    public static void startUserBindTelephone(Context context) {
        getService().startUserBindTelephone(context);
    }
    
    public static void startUserUnBindTelephone(Context context) {
        getService().startUserUnBindTelephone(context);
    }
    
    public static void startUpdateDriverLicense(Context context, UserInfo userInfo) {
        getService().startUpdateDriverLicense(context, userInfo);
    }
    
    public static void startUpdateDriverLicenseNum(Context context, UserInfo userInfo) {
        getService().startUpdateDriverLicenseNum(context, userInfo);
    }
    
    public static void startMyCarList(Context context) {
    	getService().startMyCarList(context);
    }
    
    /**
     * Methods typed with Activity rather than Context require an Activity from the caller; the
     * service receives that same Activity.
     */
    public static void startAddCar(Activity activity) {
    	getService().startAddCar(activity);
    }
    
    /**
     * uid and requestCode are passed through untouched; this class does not interpret them.
     */
    public static void startAddCarAtReg(Activity activity, String uid, int requestCode) {
    	getService().startAddCarAtReg(activity, uid, requestCode);
    }
    
    public static void startCarDetail(Context context, MyCarBean carBean) {
    	getService().startCarDetail(context, carBean);
    }
    
    public static void startCarEdit(Context context, MyCarBean carBean) {
        getService().startCarEdit(context, carBean);
    }
    
    /**
     * requestCode goes to the service exactly as given; any result handling depends on the caller
     * and the service.
     */
    public static void startCarTypeChoose(Activity activity, int requestCode) {
    	getService().startCarTypeChoose(activity, requestCode);
    }
    
    public static void startCaptureCode(Activity activity, int requestCode) {
    	getService().startCaptureCode(activity, requestCode);
    }
    
    public static void startCarVinUpdate(Activity activity) {
    	getService().startCarVinUpdate(activity);
    }
    
    public static void startCarBinding(Activity activity) {
    	getService().startCarBinding(activity);
    }
    
    public static void startCarNumAdd(Activity activity) {
    	getService().startCarNumAdd(activity);
    }

    public static void startMoreMain(Context context) {
    	getService().startMoreMain(context);
    }
    
    public static void startMoreRescue(Context context) {
    	getService().startMoreRescue(context);
    }
    
    public static void startMoreNotification(Context context) {
    	getService().startMoreNotification(context);
    }
    
    public static void startMorePrivate(Context context) {
    	getService().startMorePrivate(context);
    }
    
    public static void startMoreHelpFeedBack(Context context) {
    	getService().startMoreHelpFeedBack(context);
    }
    
    public static void startMoreAbout(Context context) {
    	getService().startMoreAbout(context);
    }
    
    public static void startMoreRescueContacts(Context context) {
    	getService().startMoreRescueContacts(context);
    }
    
    public static void startMoreAboutClause(Context context) {
        getService().startMoreAboutClause(context);
    }
    
    public static void startWelcome(Context context) {
    	getService().startWelcome(context);
    }
    
    public static void startWelcomeFirstLaunch(Context context) {
    	getService().startWelcomeFirstLaunch(context);
    }
    
    public static void startLogin(Context context) {
        getService().startLogin(context);
    }
    
    public static void startMessageSys(Context context) {
    	getService().startMessageSys(context);
    }
    
    public static void startSecurity(Context context) {
        getService().startSecurity(context);
    }
    
    public static void startCarStatistics(Context context) {
    	getService().startCarStatistics(context);
    }
    
    /**
     * The public name differs from the service method it calls, startSystemFaultActivity. The list
     * and title are passed as given.
     */
    public static void startSystemFault(Context context, ArrayList<SystemFaultDTO> systemFaultDTOList, String title) {
    	getService().startSystemFaultActivity(context, systemFaultDTOList, title);
    }

    public static void startCarConditionData(Activity activity) {
        getService().startCarConditionData(activity);
    }
    
    /**
     * ServiceHomeActivity calls this for both rescue and driving links, with a DTO whose
     * serviceType holds the link's host.
     */
    public static void startRescueApply(Activity activity, ServiceApplyWebDTO serviceApplyDto) {
        getService().startRescueApply(activity, serviceApplyDto);
    }
    
    public static void startServiceApplyTelEdit(Activity activity, String telephone) {
        getService().startServiceApplyTelEdit(activity, telephone);
    }
    
    /**
     * Takes the same DTO type as startRescueApply but routes to a different service method.
     */
    public static void startRescueDetail(Context context, ServiceApplyWebDTO serviceApplyWebDto) {
        getService().startRescueDetail(context, serviceApplyWebDto);
    }
   
    /**
     * Takes a detail DTO rather than the web DTO used by the two methods above.
     */
    public static void startRescueTrackMap(Context context, ServiceApplyDetailDTO serviceApplyDetailDto) {
        getService().startRescueTrackMap(context, serviceApplyDetailDto);
    }
    
	/**
	 * Accepts any Context despite the parameter name; userId and chatMode are passed through
	 * unchanged.
	 */
	public static void startFriendChatPage(Context activity, String userId,	int chatMode) {
		getService().startFriendChatPage(activity, userId, chatMode);
	}

	/**
	 * jid, name and chatMode reach the service exactly as given.
	 */
	public static void startCircleChatPage(Context activity, String jid, String name,	int chatMode) {
		getService().startCircleChatPage(activity, jid, name, chatMode);
	}
	
	public static void startFriendsRemarkAdd(Context context, String friendId) {
        getService().startFriendsRemarkAdd(context, friendId);
    }
	
	 /**
	  * The public name drops the Activity suffix of the service method it calls.
	  */
	 public static void startFriendsDetail(Context context, String friendId) {
			getService().startFriendsDetailActivity(context, friendId);
	}
	
    /**
     * Rejecting null here means getService never returns null once init has succeeded.
     */
    public static void init(ActivityNavServiceBase service) {
        if (service == null) {
            throw new IllegalArgumentException("service is null");
        }

        sService = service;
    }

    /**
     * Every forwarding method goes through this, so the initialization check runs on each
     * navigation call.
     */
    private static ActivityNavServiceBase getService() {
        checkService();
        return sService;
    }

    /**
     * The exception message is built from the class's simple name.
     */
    private static void checkService() {
        if (sService == null) {
            throw new IllegalStateException(
                    ActivityNav.class.getSimpleName() + " does not be initialized");
        }
    }
}
