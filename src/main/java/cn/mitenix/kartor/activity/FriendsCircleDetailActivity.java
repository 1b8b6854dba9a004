/*
 * Shows a circle's id, name and member grid, and lets the user rename the circle, add members or
 * leave it. Network work runs on a private HandlerThread. The UI sends it GET_MY_CIRCLE_DETAIL or
 * QUIT_GROUP through myHandler. The thread sends a TCP request and posts a *_BACK message with an
 * Integer code to uIhandler on the main thread. Members go into friendList, which the grid adapter
 * shares, plus one empty Friend at the end that the adapter draws as an "add" cell. Renames come
 * back through onActivityResult, and onBack returns the current name to the caller.
 */
package cn.mitenix.kartor.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.obnotra.iov.app.BaseActivity;
import cn.obnotra.iov.app.R;
import cn.obnotra.iov.app.sys.ActivityNav;
import cn.obnotra.iov.app.ui.BlockDialog;
import cn.mitenix.kartor.config.Configs;
import cn.mitenix.kartor.db.DbUtilsFriends;
import cn.mitenix.kartor.db.DbUtilsUserInfo;
import cn.mitenix.kartor.domain.Friend;
import cn.mitenix.kartor.message.TCPUtil;
import cn.mitenix.kartor.net.ftp.FtpUtils;
import cn.mitenix.kartor.util.MessageUtil;
import cn.mitenix.kartor.util.SharedPreferencesUtils;
import cn.mitenix.kartor.util.ToastUtils;

import com.cylemex.android.carter.util.MyViewUtils;
import com.cylemex.android.carter.widget.CacheableImageViewRounded;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import cn.mitenix.kartor.comm.Command;

public class FriendsCircleDetailActivity extends BaseActivity{

	private static final String LOGTAG = "FriendsCircleDetailActivity";
	
	private ImageButton backBtn;
	private Button quitBtn;
	private TextView circleId;
	private TextView circleName;	
	
	private FriendsAdapter adapter;
	private GridView circleGv;
	private ViewListener viewListener=null;// 物件的监听事件；
	private Context mContext;

	/**
	 * Backs FriendsAdapter directly. Once loaded, its last element is a placeholder Friend, not a
	 * member.
	 */
	private ArrayList<Friend> friendList;
	
	/**
	 * The worker thread handles GET_MY_CIRCLE_DETAIL and QUIT_GROUP; uIhandler handles the
	 * matching *_BACK replies.
	 */
	private static final int  GET_MY_CIRCLE_DETAIL         = 1;
	private static final int  GET_MY_CIRCLE_DETAIL_BACK    = 2;
	private static final int  QUIT_GROUP                   = 4;
	private static final int  QUIT_GROUP_BACK              = 5;

	/**
	 * Bound to handlerThread's looper in initData, so its messages run off the main thread.
	 */
	private Handler myHandler;
	private Handler uIhandler;
	
	private String userId;
	private String gId;
	private String gName;
	
	private BlockDialog dialog;
	private MyHandlerThread handlerThread;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;

		Log.i(LOGTAG, "onCreate()");

		setContentView(R.layout.activity_friends_circle_edit);
		initView();
		initData();

		// Must exist before the first request goes out, because the worker posts its replies to
		// this handler.
		uIhandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
                int flag = msg.what;
                // Every message sent here carries an Integer obj: 0 for success, -1 when an
                // exception was caught, and -2 when the quit request is refused.
                int result = (Integer) msg.obj;
				
				switch (flag) {
				  
				case GET_MY_CIRCLE_DETAIL_BACK:// 获取我的圈子成员列表
					dialog.dismiss();
					if (result == -1) {
						ToastUtils.showPromptException(mContext);
					} else if (result == -2) {
						ToastUtils.showPromptFail(mContext);
					} else {
						// The success reply puts the member list in the message bundle under
						// "fList".
						List<Friend> list = msg.getData().getParcelableArrayList("fList");
						friendList.clear();
						friendList.addAll(list);
						
						// Appended after the members so that the grid's last cell becomes the add
						// button.
						friendList.add(new Friend()); 
						circleGv.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					}
					break;

				case QUIT_GROUP_BACK:// 退出该圈子 ，返回;
					if (result == -1) {
						ToastUtils.showPromptException(mContext);
					} else if (result == -2) {
						ToastUtils.showPromptFail(mContext);
					} else {
						ToastUtils.showPromptOkShort(
								FriendsCircleDetailActivity.this, "退出该圈子成功...");
						Intent intent=new Intent();
						intent.setClass(FriendsCircleDetailActivity.this, FriendsCircleActivity.class);
						// CLEAR_TOP returns to an existing circle list and clears the screens
						// above it, including this one.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						FriendsCircleDetailActivity.this.finish();
						overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
					}
					break;
				default:
					break;
				}
				return false;
			}
		});
		addViewListener();
		
		dialog.show();
		// Sent only after uIhandler is assigned above, so the worker's reply has a target.
		myHandler.obtainMessage(GET_MY_CIRCLE_DETAIL).sendToTarget();
	}

	@Override
	protected void onResume() {
		Log.i(LOGTAG, "onResume()");
		
		super.onResume();
		// Redraws names on return, since remarks come from the database each time a cell is bound.
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onDestroy() {
		// Stops the worker looper when the activity goes away.
		handlerThread.quit();
		super.onDestroy();
	}
	
	private void initView() {
		backBtn = (ImageButton)findViewById(R.id.back_btn); 
		quitBtn = (Button)findViewById(R.id.quit_btn); 
		circleId = (TextView) findViewById(R.id.circle_id);
		circleName = (TextView) findViewById(R.id.circle_name);
		circleGv = (GridView)findViewById(R.id.circle_gv);
	}
	
	private void initData() {
		viewListener = new ViewListener();
		friendList = new ArrayList<Friend>();
		adapter = new FriendsAdapter(friendList, this);
		userId   = SharedPreferencesUtils.getUserId(this);

		Intent intent = getIntent();
		gId = intent.getStringExtra("gId");
		circleId.setText(gId);
		gName = intent.getStringExtra("gName");
		circleName.setText(gName);
		
		handlerThread = new MyHandlerThread("FriendsCircleDetailHT");
		handlerThread.start();
		// The thread object is also the handler's callback, so its handleMessage processes these
		// requests.
		myHandler = new Handler(handlerThread.getLooper(),handlerThread);
		
		dialog = new BlockDialog(this, "请稍等...");
	}
	
	private void addViewListener() {
		circleName.setOnClickListener(viewListener);	
		backBtn.setOnClickListener(viewListener);
		quitBtn.setOnClickListener(viewListener);
	}
    
	class ViewListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			//进入修改圈子名称页面
			if (id == R.id.circle_name) {
			
				Intent amendCircleName = new Intent(FriendsCircleDetailActivity.this,
						CircleEditNameActivity.class);
				amendCircleName.putExtra("gId", gId);
				amendCircleName.putExtra("gName", gName);

				// Request code 1 is not checked later; onActivityResult looks only at the result
				// code.
				startActivityForResult(amendCircleName, 1);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			
				//返回圈子页面
			} else if (id == R.id.back_btn) {
				onBack();
			}else if (id == R.id.quit_btn) {
				//退出该圈子
				myHandler.obtainMessage(QUIT_GROUP).sendToTarget();
			}
		}
	}

	//修改圈子名称后 需要将 更改的名称返回;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK means the rename screen returned a new name in the "gName" extra.
		switch (resultCode) {
		case RESULT_OK:
			gName = data.getExtras().getString("gName");
			circleName.setText(gName);
			break;
		default:
			break;
		}
	}

	//圈子Adapter
	class FriendsAdapter extends BaseAdapter {
		private static final String LOGTAG = "FriendsAdapter";
		private LayoutInflater inflater = null;
		private List<Friend> list;
		private Context context;

		public FriendsAdapter(List<Friend> list, Context context) {
			this.list = list;
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return list != null ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Log.i(LOGTAG, "getView : postion =" + position);

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.circle_edit_item, null);
			}
			
			// Recycled views keep their holder in the view tag, so the findViewById lookups run
			// once per view.
			ViewHolder holder = (ViewHolder) convertView.getTag();
			if (holder == null) {
				holder = new ViewHolder();
				holder.headPortrait = (CacheableImageViewRounded) convertView.findViewById(R.id.user_head_icon);
				holder.name = (TextView)convertView.findViewById(R.id.circle_friend_name);
				convertView.setTag(holder);
			}
			// Clears leftover image and text from the cell this view showed before.
			holder.clearView();
			// Every position before the last is a member; the last is the placeholder drawn as the
			// add button.
			if (position < getCount() - 1) {
				Log.e(LOGTAG, "getView : postion =" + position);
				// Shows the user's remark for this member when the database has one, otherwise the
				// nickname.
				String remark = ShowFriendRemark(userId, list.get(position).getuId(), list.get(position).getNickName());
				holder.name.setText( remark );
				holder.headPortrait.setBackgroundResource(R.drawable.friend_default_icon);
        holder.headPortrait.loadFtpImage(FtpUtils.getUserAvatarRemoteFilePath(((Friend) getItem(position)).getuId()));
        holder.headPortrait.setRoundBackground(true);
				holder.headPortrait.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Friend friend = list.get(position);
						ActivityNav.startFriendsDetail(mContext, friend.getuId());
					  overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					}
				});
			} else {//最后一个为添加按钮
				holder.headPortrait.setBackgroundResource(R.drawable.friends_add_btn);
				holder.name.setText("添加");
				holder.headPortrait.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(FriendsCircleDetailActivity.this, FriendsLaunchSessionActivity.class);
						// This is the outer activity's LOGTAG, not the adapter's own LOGTAG of the
						// same name.
						intent.putExtra("from", FriendsCircleDetailActivity.LOGTAG);
						intent.putExtra("gId", gId);
						intent.putExtra("gName", gName);
						
						// 去掉末尾的添加按钮占位项
						ArrayList<Friend> list = new ArrayList<Friend>(friendList);
						list.remove(list.size() -1); 
						
						intent.putParcelableArrayListExtra("friendsListFromChat", list); 
						startActivity(intent);
						overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					}
				});
			}
			return convertView;
		}
		
		class ViewHolder {
			CacheableImageViewRounded headPortrait;   //头像
			TextView name;                            //朋友Nickname
			int position;
		  public void clearView() {
		    MyViewUtils.clearCacheableImageViewRounded(headPortrait);
		    MyViewUtils.clearTextView(name);
		  }
		}
	}

	/**
	 * Delegates to the database lookup that prefers a stored remark over the given nickname.
	 */
	private  String ShowFriendRemark(String id, String uId, String nickName) {
		return DbUtilsFriends.getFriendRemarkOrNickname(id, uId, nickName);
	}
	
	
	 //后台处理圈子成员查询和退出圈子请求
		private class MyHandlerThread extends HandlerThread implements Handler.Callback {
			

			public MyHandlerThread(String name) {
				super(name);
			}
			
			/**
			 * Expects a JSON array of objects with the keys uid, una, sex, tag and nna. A missing
			 * key makes getString throw, and the caller reports that as -1.
			 */
			private ArrayList<Friend> parseJson(String type) throws Exception {
				ArrayList<Friend> list = new ArrayList<Friend>();
				JSONArray arr = new JSONArray(type);
				for (int i = 0; i < arr.length(); i++) {
					JSONObject jsonObject = arr.getJSONObject(i);
					Friend bean = new Friend();
					bean.setuId(jsonObject.getString("uid"));
					bean.setUserName(jsonObject.getString("una"));
					bean.setSex(jsonObject.getString("sex"));
					bean.setTag(jsonObject.getString("tag"));
					bean.setNickName(jsonObject.getString("nna"));
					
					bean.setUnRead(3);
					list.add(bean);
				}
				return list;
			}

			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				  
				case GET_MY_CIRCLE_DETAIL: //获取我的圈子成员列表
					Log.i(LOGTAG, "HandlerThread 获取我的圈子成员列表开始 ...");
					cn.mitenix.kartor.message.Message message = new cn.mitenix.kartor.message.Message();
					
					Log.i(LOGTAG, "圈子Id : " + gId);
					
					// Query body is the group id alone, 16 bytes and zero-padded.
					byte[] tagQueryGroupMemberReq = new byte[16];

					// The buffer is 34 bytes but only its first 16 are copied, so ids longer than
					// 16 bytes are cut at 16; for example "G1001" becomes 5 bytes followed by 11
					// zeros.
					byte[] gIdSend = new byte[34];// 圈子Id
					Arrays.fill(gIdSend, (byte) 0);
					byte[] gIdBytes = gId.getBytes();
					System.arraycopy(gIdBytes, 0, gIdSend, 0, gIdBytes.length);
					System.arraycopy(gIdSend, 0, tagQueryGroupMemberReq, 0, 16);
					 
					message.setBody(tagQueryGroupMemberReq);
					message.setMsgID(Command.MSG_CP_QUERY_GROUP_MEMBER);// 0x60
					byte[] packet = message.toBytes();

					try {
						TCPUtil tCPUtil = new TCPUtil(
								Configs.SERVER_ADDRESS_CMS,
								Configs.SERVER_PORT_CMS);
						cn.mitenix.kartor.message.Message messageBack = null;
						byte[] send = tCPUtil.send(true, packet);
						messageBack = MessageUtil.toObject(send);
						// The reply body is UTF-8 JSON text for parseJson.
						String str = new String(messageBack.getBody(), "UTF-8");
                        
						ArrayList<Friend> list = parseJson(str);
						// 将结果存储到DB,
						for (Friend friend2 : list) {
							
							String id = friend2.getuId();
							// 保存群组成员的基本信息
							ContentValues value = new ContentValues();
		                    value.put("username", friend2.getUserName());
							value.put("nickname", friend2.getNickName());
							value.put("signature", friend2.getTag());
							value.put("sex", friend2.getSex());
							
							DbUtilsUserInfo.updateUserInfo(id, value);
						}
						// 传递数据；传圈子信息；
						Message uMmessage = uIhandler.obtainMessage(GET_MY_CIRCLE_DETAIL_BACK,0);
						Bundle data = new Bundle();
						data.putParcelableArrayList("fList", list);
						uMmessage.setData(data);
						uMmessage.sendToTarget();
					} catch (Exception e) {
						// This break skips the end-of-query log line below.
						uIhandler.obtainMessage(GET_MY_CIRCLE_DETAIL_BACK,-1).sendToTarget();
						e.printStackTrace();
						break;
					}
					Log.i(LOGTAG, "HandlerThread 获取我的圈子成员列表结束 ...");
					break;
				case QUIT_GROUP:// 退出圈子
					cn.mitenix.kartor.message.Message msgQuit = new cn.mitenix.kartor.message.Message();
					
					// This local userId hides the activity's field of the same name and is read
					// fresh from preferences.
					String userId = SharedPreferencesUtils.getUserId(mContext);
					Log.i(LOGTAG, "用户 Id : " + userId);
					Log.i(LOGTAG, "圈子Id  : " + gId);
					
					// Same 50-byte layout as the join request: the user id padded to 34 bytes,
					// then the group id padded to 16.
					byte[] tagGroupDeleteMemberReq = new byte[50];

					byte[] userIdSend = new byte[34];// 用户Id
					Arrays.fill(userIdSend, (byte) 0);
					byte[] userIdBytes = userId.getBytes();
					System.arraycopy(userIdBytes, 0, userIdSend, 0, userIdBytes.length);
					System.arraycopy(userIdSend, 0, tagGroupDeleteMemberReq, 0, 34);

					byte[] groupIdSend = new byte[16];// 群组Id
					Arrays.fill(groupIdSend, (byte) 0);
					byte[] groupIdBytes = gId.getBytes();
					System.arraycopy(groupIdBytes, 0, groupIdSend, 0, groupIdBytes.length);
					System.arraycopy(groupIdSend, 0, tagGroupDeleteMemberReq, 34, 16);

					msgQuit.setBody(tagGroupDeleteMemberReq);
					msgQuit.setMsgID(Command.MSG_CP_GROUP_DELETE_USER);// 0x5D
					byte[] packetGroupDel = msgQuit.toBytes();
					
					try {
						TCPUtil tcpUtil = new TCPUtil(
								Configs.SERVER_ADDRESS_CMS,
								Configs.SERVER_PORT_CMS);
						cn.mitenix.kartor.message.Message msgBack = null;
						byte[] bytes = tcpUtil.send(true, packetGroupDel);
						msgBack = MessageUtil.toObject(bytes);
						// A first body byte of 0 means the server removed the user. Any other
						// value is reported to the UI as -2.
						int r = msgBack.getBody()[0];
						if (r == 0)
						{
							// 删除本地该圈子记录
							DbUtilsFriends.deleteCircle(userId,gId); 
							// The local record is deleted before the UI is told, so the circle
							// list it opens no longer shows this circle.
							uIhandler.obtainMessage(QUIT_GROUP_BACK, r)
									.sendToTarget();// 0 : Ok
						} else {
							uIhandler.obtainMessage(QUIT_GROUP_BACK, -2)
									.sendToTarget();// 失败
						}
					} catch (Exception e) {
						uIhandler.obtainMessage(QUIT_GROUP_BACK, -1).sendToTarget();
						e.printStackTrace();
					}
					break;
				default:
					break;
				}
				// Returning true marks each message as handled here, including unknown ones.
				return true;
			}	
		}
		
		
		//返回上一页面并带回圈子名称
		private void onBack() {
			// Hands the possibly renamed circle name back to the caller as RESULT_OK under
			// "gName".
			Intent callbackIntent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("gName", gName);
			callbackIntent.putExtras(bundle);
			
			setResult(RESULT_OK, callbackIntent);
			finish();
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_right);
		}
		
        @Override	
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Key code 4 is KeyEvent.KEYCODE_BACK; this routes the hardware Back key through
			// onBack so the name is returned as well.
			if (keyCode == 4) {
				onBack();
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}
}
