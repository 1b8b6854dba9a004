/*
 * Fetches the profile of another user as seen by the current user and syncs it into the local
 * database. The constructor fills @uid and @fid into the URL template and keeps the caller's id in
 * mUserId. onHandleHttpResponse parses the reply with UserInfo.getInfoData. It then adds or
 * removes the friend link for mUserId depending on isFriend, refreshes the remark for friends, and
 * stores the profile through DbUtilsUserInfo before setting success.
 */
package com.cylemex.android.carter.app;

import cn.obnotra.iov.app.user.UserInfo;
import cn.mitenix.kartor.config.WebUrlConfig;
import cn.mitenix.kartor.db.DbUtilsFriends;
import cn.mitenix.kartor.db.DbUtilsUserInfo;

import com.cylemex.android.carter.network.HttpOperation;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class GetFriendsInfoDetailOp extends HttpOperation {

	private UserInfo mData;
	private String mUserId;

	public UserInfo getData() {
		return mData;
	}

	public GetFriendsInfoDetailOp(IHttpOperationListener listener,
			String userId, String friendsId) {
		// A null userId becomes an empty string, while friendsId must be non-null.
		super(WebUrlConfig.GET_FRIENDS_INFO_DETAIL
				.replace("@uid", userId == null ? "" : userId).replace("@fid",
						friendsId), "GET", listener, null);
		System.out.println("请求数据======" + WebUrlConfig.GET_FRIENDS_INFO_DETAIL);
		mUserId = userId;
	}

	@Override
	protected HttpEntity createHttpRequestEntity() throws Exception {
		return null;
	}

	@Override
	protected void onHandleHttpResponse(HttpResponse response) throws Exception {
		try {
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode != HttpStatus.SC_OK) {
				throw new Exception("发生服务器错误："
						+ response.getStatusLine().getReasonPhrase());
			}
			String result = EntityUtils.toString(response.getEntity(),
					HTTP.UTF_8);
			System.out.println("返回数据=======" + result);
			mData = UserInfo.getInfoData(result);
			if(mData==null){
				throw new Exception(
						"解析数据失败：" +result);
			}
				
			// The friend relation is rewritten from each reply: a friend is added and its remark
			// refreshed, and otherwise any stored link is deleted. These writes run before success
			// is set, so an exception from the database calls fails the whole operation.
			if(mData.isFriend())
			{
				// 更新朋友数据
				DbUtilsFriends.addFriend(mUserId, mData.getUid());
				// 更新朋友的mark name
				DbUtilsFriends.updateFriendRemark(mUserId, mData.getUid(), mData.getRm());
			}else{
				// 删除朋友数据
				DbUtilsFriends.deleteFriend(mUserId, mData.getUid());
		}
			
			// 更新个人信息数据
			DbUtilsUserInfo.updateUserInfo(mData.getUid(), mData);
			mOperationResult.isSuccess = true;
		} catch (Exception e) {
			throw e;
		}
	}
}
