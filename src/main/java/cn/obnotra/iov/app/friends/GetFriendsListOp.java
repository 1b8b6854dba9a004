/*
 * Requests a user's friend list over the CMS socket and mirrors the reply into the local database.
 * createRequestData builds a message whose body carries the user id. onHandleResponse decodes the
 * reply body as UTF-8 JSON text and turns it into Friend objects through parseJson. It then
 * publishes that list as the operation result and replaces the stored friend rows and their
 * profile rows with it.
 */
package cn.obnotra.iov.app.friends;

import android.content.ContentValues;

import cn.obnotra.iov.app.util.MyJsonUtils;
import cn.mitenix.kartor.db.DbUtilsFriends;
import cn.mitenix.kartor.db.DbUtilsUserInfo;
import cn.mitenix.kartor.domain.Friend;
import cn.mitenix.kartor.message.Message;
import cn.mitenix.kartor.util.MessageUtil;

import com.cylemex.android.carter.network.cms.CmsSocketOperation;
import com.cylemex.android.carter.network.cms.CmsSocketResultOperation;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import cn.mitenix.kartor.comm.Command;

public final class GetFriendsListOp extends CmsSocketResultOperation<ArrayList<Friend>> {
	private final String mUserId;

	public GetFriendsListOp(String userId, CmsSocketOperation.CmsSocketOperationListener listener) {
		super(listener);
		mUserId = userId;
	}

	@Override
	protected byte[] createRequestData() throws Exception {
		Message message = new Message();
		// The body is a fixed 34-byte field: the user id's bytes at the front and zero padding
		// after them, so a 6-byte id leaves 28 trailing zeros.
		byte[] tagFindFriends = new byte[34];
		byte[] userNameSend = new byte[34];
		Arrays.fill(userNameSend, (byte) 0x00); // byte 0到33赋值为零
		// getBytes uses the platform default charset. The id must encode to at most 34 bytes, or
		// the arraycopy below throws IndexOutOfBoundsException.
		byte[] userNameBytes = mUserId.getBytes();
		System.arraycopy(userNameBytes, 0, userNameSend, 0, userNameBytes.length); // 取得用户名
		System.arraycopy(userNameSend, 0, tagFindFriends, 0, 34);
		message.setBody(tagFindFriends);
		message.setMsgID(Command.MSG_CP_FINDFRIEND_LIST);
		return message.toBytes();
	}

	@Override
	protected void onHandleResponse(byte[] responseData) throws Exception {
		// A null response leaves the result unset and isSuccess untouched.
		if (responseData != null) {
			Message friendResult = MessageUtil.toObject(responseData);
			// The body must be a JSON array text, or parseJson throws JSONException; that
			// exception leaves the method before any database change.
			String jsonString = new String(friendResult.getBody(), "UTF-8");
			ArrayList<Friend> friendsOnlineList = parseJson(jsonString);

			if(friendsOnlineList!=null){
				setResult(friendsOnlineList);
				// Every stored friend of this user is removed first, so the table ends up matching
				// the server list; an empty array clears them all.
				DbUtilsFriends.deleteFriendsAll(mUserId);
				if (friendsOnlineList != null && friendsOnlineList.size() > 0) {
					for (int i = 0; i < friendsOnlineList.size(); i++) {
						Friend newFriend = friendsOnlineList.get(i);
						String fId = newFriend.getuId();
						// Each friend gets a relation row, with its dna value stored as the
						// remark, and its profile fields are written into the user-info table
						// under the friend's uid.
						DbUtilsFriends.addFriend(mUserId, fId);
						DbUtilsFriends.updateFriendRemark(mUserId, fId, newFriend.getDna());
						ContentValues switchesValue = new ContentValues();
						switchesValue.put("username", newFriend.getUserName());
						switchesValue.put("nickname", newFriend.getNickName());
						switchesValue.put("signature", newFriend.getTag());
						switchesValue.put("sex", newFriend.getSex());
						switchesValue.put("avatar_url", newFriend.getPath());
						DbUtilsUserInfo.updateUserInfo(fId, switchesValue);
					}
				}
				// Success is flagged only after every database write has finished without
				// throwing.
				getOperationResult().isSuccess = true;
			}
		}
	}

	/**
	 * Builds one Friend per array element, in array order, reading each field with an empty-string
	 * default argument. An element that isn't a JSON object makes getJSONObject throw.
	 */
	private ArrayList<Friend> parseJson(String s) throws Exception {
		ArrayList<Friend> friendsOnlineList = new ArrayList<Friend>();
		JSONArray array = new JSONArray(s);
		for (int i = 0; i < array.length(); i++) {
			Friend friend = new Friend();
			JSONObject object = array.getJSONObject(i);
			friend.setuId(MyJsonUtils.getString(object, "uid", ""));
			friend.setUserName(MyJsonUtils.getString(object, "una", ""));
			friend.setNickName(MyJsonUtils.getString(object, "nna", ""));
			friend.setSex(MyJsonUtils.getString(object, "sex", ""));
			friend.setTag(MyJsonUtils.getString(object, "tag", ""));
			friend.setDna(MyJsonUtils.getString(object, "dna", ""));
			friend.setPath(MyJsonUtils.getString(object, "path", ""));
			friendsOnlineList.add(friend);
		}
		return friendsOnlineList;
	}
}
