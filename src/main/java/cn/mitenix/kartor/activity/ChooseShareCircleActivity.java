/*
 * Lets the user pick one of their groups and share either a track (car id plus a start and end
 * time) or a statistics image to it, depending on the "from" extra. onCreate reads the extras and
 * builds a main-thread handler, and initData starts a background HandlerThread and asks it for the
 * group list. The worker makes blocking TCP requests and posts the outcome back as a message whose
 * obj is a result code. onItemClick records the single chosen group in gId, gName and flag. The
 * share button then posts STATISTICS_SHARE or 809 to the worker, and each successful send is also
 * saved to the local chat database.
 */
package cn.mitenix.kartor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import cn.obnotra.iov.app.R;
import cn.mitenix.kartor.Constants;
import cn.mitenix.kartor.activity.adapter.ShareAdapter;
import cn.mitenix.kartor.config.Configs;
import cn.mitenix.kartor.db.DbUtilsChat;
import cn.mitenix.kartor.domain.ChatMeg;
import cn.mitenix.kartor.domain.GroupBean;
import cn.mitenix.kartor.domain.MyCarBean;
import cn.mitenix.kartor.message.TCPUtil;
import cn.mitenix.kartor.net.ftp.FtpUtils;
import cn.mitenix.kartor.ui.BlockDialog;
import cn.mitenix.kartor.util.ImageUtils;
import cn.mitenix.kartor.util.JsonRequestUtil;
import cn.mitenix.kartor.util.ListSortUtils;
import cn.mitenix.kartor.util.MessageUtil;
import cn.mitenix.kartor.util.SharedPreferencesUtils;
import cn.mitenix.kartor.util.ToastUtils;
import cn.mitenix.kartor.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONStringer;
import cn.mitenix.kartor.comm.Command;

public class ChooseShareCircleActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener{

	private ListView mListView;
	private ShareAdapter adapter;
	private ImageButton mBackButton,mShareButton;
	private Context mContext;
	private BlockDialog dialog;
	private MyHandlerThread handlerThread;
	private Handler myHandler;
	private String defaultMid;

	
	/**
	 * True only while a group row is selected; onClick refuses to share while it is false.
	 */
	private boolean flag=false;		//标示按钮值
	private int startTime,endTime;	//轨迹分享的起始，终止时间
	private MyCarBean mMyCarBean;	//获取车的信息
	private String userId;			//用户id
	/**
	 * Written on the UI thread in onItemClick and read by the worker thread when it builds the
	 * share request.
	 */
	private String gId,gName;				//群id，,群名称
	private Handler uIhandler;
	/**
	 * Set only when the caller is the statistics page; the worker reads the image to share from
	 * this path.
	 */
	private String imgPath;
	/**
	 * The "from" extra is required, because onCreate calls equals on it directly.
	 */
	private String ShareCircle="";	//来源页面
	public final static String SHARE_CIRCLE = "from";	
	
	private List<GroupBean> gList;	//群组列表
	/**
	 * Codes without _BACK are handled by the worker thread and codes ending in _BACK by uIhandler;
	 * 809 and 810 are the same pair for track sharing.
	 */
	private static final int GET_MY_CIRCLE = 1;
	private static final int GET_MY_CIRCLE_BACK = 2;
	public static final int STATISTICS_SHARE = 3;	//关于统计页面的分享到群动作
	public static final int STATISTICS_SHARE_BACK = 4;	//关于统计页面的分享到群返回结果	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_circle);
		mContext=this;
		Intent intent = getIntent();
		ShareCircle = intent.getStringExtra(SHARE_CIRCLE);
		if(!ShareCircle.equals("StatisticsShareItemActivity")){
			// Any source other than the statistics page is treated as a track share, which needs
			// startTime and endTime as numeric strings (Integer.valueOf throws otherwise) and a
			// serialized MyCarBean.
			startTime = Integer.valueOf(intent.getStringExtra("startTime"));
			endTime = Integer.valueOf(intent.getStringExtra("endTime"));
			mMyCarBean = (MyCarBean) intent.getSerializableExtra("bean");
		}else{
			imgPath = intent.getStringExtra("imgPath");
		}
		userId = SharedPreferencesUtils.getUserId(this);
		initView();
		// Created on the main thread, so its callbacks can touch views. It must exist before
		// initData posts GET_MY_CIRCLE, because the worker replies through it.
		uIhandler = new Handler(new Handler.Callback()
		{
			@Override
			public boolean handleMessage(Message msg)
			{
				switch (msg.what)
				{
					case GET_MY_CIRCLE_BACK:	//获取用户圈子后的返回
						dialog.dismiss();
						// obj is 0 on success, -2 when the parsed list is empty and -1 when the
						// request or parsing threw.
						Integer resultWhat3 = (Integer) msg.obj;
						if (resultWhat3 == -1)
						{
							ToastUtils.showPromptException(mContext);
						}
						else if (resultWhat3 == -2)
						{
							ToastUtils.showPromptFail(mContext);
						}
						else
						{
							List<GroupBean> list= msg.getData().getParcelableArrayList("gList");
							if (list != null&&list.size()!=0)
							{
								// gList is refilled in place rather than replaced, since it is the
								// list object handed to ShareAdapter in initData.
								gList.clear();
								gList.addAll(list);
								ListSortUtils.sort(gList, new GroupBean.CircleNameComparator());

								adapter.notifyDataSetChanged();
							}else{
								ToastUtils.showPromptAlertShort(mContext, "你还没加入任何圈子");
							}	
						}
						break;	
					case 810:	//轨迹分享返回结果
						dialog.dismiss();
						// 0 means the server's first body byte was 0, -2 means any other value,
						// and -1 means the request threw.
						Integer resultWhat = (Integer) msg.obj;							
						if (resultWhat == -1)
						{
							ToastUtils.showPromptException(mContext);
						}else if(resultWhat ==-2){
							ToastUtils.showPromptFail(mContext);
						}else{
							ToastUtils.showPromptOkShort(mContext, "分享轨迹成功");
							finish();
						}
						break;	
					 case STATISTICS_SHARE_BACK:	//统计分享到群的返回结果
						dialog.dismiss();
						Integer resultWhat2 = (Integer) msg.obj;
						// Only 0 counts as success. -1 is an exception, and anything else (-2
						// server refusal, 1 image scaling or upload failure) shows the generic
						// failure prompt.
						if (resultWhat2 == 0)
						{
							ToastUtils.showPromptOkShort(mContext, "统计分享成功");	
							finish();
						}else if(resultWhat2 ==-1){
							ToastUtils.showPromptException(mContext);
						}else{
							ToastUtils.showPromptFail(mContext);
						}
						break;
					default:
						break;
				}
				return false;
			}
			
		});		
		initData();
	}

	//初始化界面信息
	void initView(){
		mListView=(ListView) findViewById(R.id.lv);
		mListView.setDividerHeight(0);
        mBackButton=(ImageButton) findViewById(R.id.back_btn);
        mShareButton=(ImageButton) findViewById(R.id.share_btn);
        mBackButton.setOnClickListener(this);
        mShareButton.setOnClickListener(this);
	}
	
	//初始化数据
	void initData(){
		// The dialog stays up until a *_BACK or 810 reply dismisses it.
		dialog = new BlockDialog(mContext);
		defaultMid = SharedPreferencesUtils.getDefaultMachineId(this);
		handlerThread = new MyHandlerThread("MyCarActivityHT");
		handlerThread.start();
		// getLooper waits until the started thread has a looper. Because the thread itself is the
		// callback, MyHandlerThread.handleMessage runs off the UI thread.
		myHandler = new Handler(handlerThread.getLooper(), handlerThread);		
		gList = new ArrayList<GroupBean>();
		int type = 1;	
		adapter = new ShareAdapter(gList,mContext,type);	//适配器
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
		dialog.show();
		// The worker starts loading the group list; the reply arrives as GET_MY_CIRCLE_BACK.
		myHandler.obtainMessage(GET_MY_CIRCLE).sendToTarget();
	}
	
	/**
	 * 保存到数据库
	 */
	private ChatMeg saveImageToDb(String picMsg) {
		// Records the sent statistics image as a group message of typ 3 with flg 2, from 1 and
		// isRead 1, the same typ and flg sent to the server. It is called on the worker thread
		// only after the server accepted the message.
		ChatMeg chatImg =new ChatMeg();
		chatImg.setSendTime(Utils.getCurrentTimeSS());
		chatImg.setMsg(picMsg);
		chatImg.setTyp(3);
		chatImg.setuId("");
		chatImg.setuName("");
		chatImg.setgId(gId);
		chatImg.setgName(gName);
		String myNickName=SharedPreferencesUtils.getString(mContext, "nickName");
		chatImg.setNickName(myNickName);
		chatImg.setFlg(2);
		chatImg.setMyUserId(userId);
		chatImg.setFrom(1);
		chatImg.setIsRead(1);
		//保存信息到数据库
		DbUtilsChat.save(chatImg);
		return chatImg;
	}	
	
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.back_btn :   //点击goBack
				finish();
				break;
			case R.id.share_btn :   //点击分享
				// Sharing needs a selected group, so gId must have been set by onItemClick first.
				if(flag){
					dialog.show();
					if(!Utils.isStrEmpty(ShareCircle)&&ShareCircle.equals("StatisticsShareItemActivity")){
						myHandler.obtainMessage(STATISTICS_SHARE).sendToTarget();	//通过群，分享统计信息	
					}else{				
						myHandler.obtainMessage(809).sendToTarget();	//分享轨迹到群
					}
				}else{
					ToastUtils.showPromptAlertShort(mContext, "请选择圈子");
				}
				
				break;			
		}
	}	
	
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
	{
		// unRead doubles as the selection mark (2 = selected, 1 = not), so every other row is
		// cleared first to keep at most one selection. Example: tap row 2 and it becomes 2 with
		// flag true; tap row 2 again and it goes back to 1 with flag false, though gId and gName
		// still hold that group.
		int count=adapter.getCount();
		for(int i=0;i<count;i++){
			if(i!=arg2){
				((GroupBean)adapter.getItem(i)).setUnRead(1);
			}
		}
		
		flag = false;	//初始化标志值
		
		GroupBean bean = (GroupBean) adapter.getItem(arg2);
		gId = bean.getGroupId();
		gName = bean.getGroupName();
		
		if(bean.getUnRead()==2){
			bean.setUnRead(1);
		}else{
			bean.setUnRead(2);
			flag = true;		//被选中
		}
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onDestroy() {
		// Stops the worker's looper so queued requests are dropped; a handleMessage already
		// running is not interrupted.
		handlerThread.quit();
		super.onDestroy();
	}
	
	private class MyHandlerThread extends HandlerThread implements Handler.Callback {
		public MyHandlerThread(String name)
		{
			super(name);
		}
		
		/**
		 * Input that is null or shorter than 10 characters gives an empty list without parsing.
		 * Each element needs gid, gna (trimmed), gde and num (a numeric string); a missing key or
		 * a non-numeric num throws, and the caller reports that as -1.
		 */
		private ArrayList<GroupBean> parseJson(String json) throws Exception
		{
			ArrayList<GroupBean> list = new ArrayList<GroupBean>();
			if (json != null && json.length() >= 10)
			{
				JSONArray array = new JSONArray(json);
				for (int i = 0; i < array.length(); i++)
				{
					GroupBean bean = new GroupBean();
					bean.setGroupId(array.getJSONObject(i).getString("gid"));
					String gName = array.getJSONObject(i).getString("gna").trim();
					bean.setGroupName(gName);
					bean.setGroupDesc(array.getJSONObject(i).getString("gde"));
					bean.setFriendNum(Integer.valueOf(array.getJSONObject(i).getString("num")));

					list.add(bean);
				}
			}

			return list;
		}

		@Override
		public boolean handleMessage(Message msg)
		{
			switch (msg.what)				
			{
				case GET_MY_CIRCLE:	 //获取我的圈子
					cn.mitenix.kartor.message.Message message = new cn.mitenix.kartor.message.Message();
					// The request body is a 34-byte field: the user id bytes, with the rest left
					// as zeros.
					byte[] tagFindFriends = new byte[34];
					byte[] userNameSend = new byte[34];
					Arrays.fill(userNameSend, (byte) 0);
					byte[] userNameBytes = SharedPreferencesUtils.getUserId(mContext).getBytes();
					System.arraycopy(userNameBytes, 0, userNameSend, 0, userNameBytes.length);
					System.arraycopy(userNameSend, 0, tagFindFriends, 0, 34);
					message.setBody(tagFindFriends);
					message.setMsgID(Command.MSG_CP_USER_FIND_GROUP_LIST);
					byte[] packet = message.toBytes();
					try
					{
						TCPUtil tcpUtil = new TCPUtil(Configs.SERVER_ADDRESS_CMS, Configs.SERVER_PORT_CMS);
						cn.mitenix.kartor.message.Message message2Back = MessageUtil.toObject(tcpUtil.send(true, packet));
						String json = new String(message2Back.getBody(), "UTF-8");
						//结果转化为一个群组列表中
						ArrayList<GroupBean> list = parseJson(json);
						// Starts as success (0) and is switched to -2 when no groups were parsed;
						// the list is attached in either case.
						Message uMmessage = uIhandler.obtainMessage(GET_MY_CIRCLE_BACK, 0);
						if (list.size() == 0)
						{
							uMmessage = uIhandler.obtainMessage(GET_MY_CIRCLE_BACK, -2);
						}
						Bundle data = new Bundle();
				        data.putParcelableArrayList("gList", list); 
						uMmessage.setData(data);
						uMmessage.sendToTarget();
					}
					catch (Exception e)
					{
						uIhandler.obtainMessage(GET_MY_CIRCLE_BACK, -1).sendToTarget();
						e.printStackTrace();
					}					
					break;				
				case STATISTICS_SHARE://关于统计页面的分享到群动作
					// The width and height are read from the original image at imgPath and later
					// sent as w and h.
					ImageUtils.BitmapBoundsInfo bitInfo = new ImageUtils.BitmapBoundsInfo(ChooseShareCircleActivity.this, Uri.fromFile(new File(imgPath)));
					int width = bitInfo.getWidth();
					int height = bitInfo.getHeight();	
					
					// 生成图片文件名
					String uuidStr = new StringBuilder(String.valueOf(UUID.randomUUID().toString())).append(".jpg").toString();
					String time = (String) DateFormat.format("yyyy_MM_dd", Calendar.getInstance(Locale.CHINA));
					String hh = Utils.getHHOfDate(System.currentTimeMillis());
					String imgStr = new StringBuilder(String.valueOf(time)).append("/").append(hh).append("/").append(uuidStr)
							.toString();
					String imgFilepath=new StringBuilder(String.valueOf(time)).append("/").append(hh).toString();
					// 图片目标路径
					String path = new StringBuilder(String.valueOf(Constants.CHAT_MSG_PIC_PATH)).append(uuidStr).toString();
					if (ImageUtils.scaleImageByShortSide(ChooseShareCircleActivity.this, imgPath, path))
					{
						// An image whose size could not be read is reported with code 1, which the
						// UI shows as a failure.
						if (width < 1 || height < 1)
						{
							uIhandler.obtainMessage(STATISTICS_SHARE_BACK, 1).sendToTarget();
						}
						else
						{
							// 上传图片
							if (FtpUtils.uploadChatMsgImageFile(uuidStr, imgFilepath))
							{								
								cn.mitenix.kartor.message.Message imgContent = new cn.mitenix.kartor.message.Message();
								// picMsg becomes {"path":..,"w":..,"h":..}; if building it throws,
								// it stays an empty string and is still sent.
								JSONStringer jsonStringer = new JSONStringer();
								String picMsg = "";
								try
								{
									jsonStringer.object();
									jsonStringer.key("path");
									jsonStringer.value(imgStr);
									jsonStringer.key("w");
									jsonStringer.value(width);
									jsonStringer.key("h");
									jsonStringer.value(height);
									jsonStringer.endObject();
									picMsg = jsonStringer.toString();
								}
								catch (JSONException e)
								{
									e.printStackTrace();
								}
								Map<String, Object> paramMap1 = new HashMap<String, Object>();
								// typ 3 marks an image message and rid is the selected group id;
								// lat and lng are sent as 0.0.
								paramMap1.put("typ", 3);
								paramMap1.put("rid", gId);
								paramMap1.put("uid", userId);
								paramMap1.put("flg", 2);
								paramMap1.put("msg", picMsg);
								paramMap1.put("lat", 0.0);
								paramMap1.put("lng", 0.0);
								byte[] imgSend = JsonRequestUtil.getRequestBytes(paramMap1);
								imgContent.setBody(imgSend);
								imgContent.setMsgID(Command.MSG_CP_USER_SEND_MESSAGE);
								byte[] imgPacket = imgContent.toBytes();
								try
								{
									TCPUtil tcpUtil = new TCPUtil(Configs.SERVER_ADDRESS_CMS, Configs.SERVER_PORT_CMS);
									//发送信息成功，保存图片信息到数据库
									byte[] response = tcpUtil.send(true, imgPacket);
									cn.mitenix.kartor.message.Message msgRec = MessageUtil.toObject(response);
									// A first body byte of 0 means the server accepted the
									// message. An empty body throws and is reported as -1.
									if(msgRec.getBody()[0]==0){
										saveImageToDb(picMsg);										
										uIhandler.obtainMessage(STATISTICS_SHARE_BACK, 0).sendToTarget();
									}else{
										uIhandler.obtainMessage(STATISTICS_SHARE_BACK, -2).sendToTarget();
									}									
								}
								catch (Exception e)
								{
									uIhandler.obtainMessage(STATISTICS_SHARE_BACK, -1).sendToTarget();
									e.printStackTrace();
								}																 
							}
							else
							{
								uIhandler.obtainMessage(STATISTICS_SHARE_BACK, 1).sendToTarget();
							}
						}
					}
					else
					{
						ToastUtils.showPromptErrorShort(ChooseShareCircleActivity.this, "发送图片失败");
						// Code 1 makes the UI dismiss the dialog and show the failure prompt.
						uIhandler.obtainMessage(STATISTICS_SHARE_BACK, 1).sendToTarget();
					}
					break;
				case 809:	//分享轨迹到群
					cn.mitenix.kartor.message.Message messageShare = new cn.mitenix.kartor.message.Message();
					// The track message is the JSON {"mid","sti","eti"}, sent with typ 4 so the
					// receiver can tell it from the image messages of typ 3.
					JSONStringer shareTrack = new JSONStringer();
					String msgSrr="";
					try
					{
						shareTrack.object();
						shareTrack.key("mid");
						shareTrack.value(mMyCarBean.getMid());
						shareTrack.key("sti");
						shareTrack.value(startTime);
						shareTrack.key("eti");
						shareTrack.value(endTime);
						shareTrack.endObject();
						msgSrr = shareTrack.toString();							
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					Map<String, Object> paramMap = new HashMap<String, Object>();
					paramMap.put("flg", 2);
					paramMap.put("rid", gId);
					paramMap.put("uid", userId);
					paramMap.put("typ", 4);
					paramMap.put("msg", msgSrr);
					byte[] tagShareTrack = JsonRequestUtil.getRequestBytes(paramMap);
					messageShare.setBody(tagShareTrack);
					messageShare.setMsgID(Command.MSG_CP_USER_SEND_MESSAGE);
					byte[] packetShare = messageShare.toBytes();
					try
					{
						TCPUtil tCPUtil = new TCPUtil(Configs.SERVER_ADDRESS_CMS, Configs.SERVER_PORT_CMS);
						byte[] response = tCPUtil.send(true, packetShare);
						messageShare = MessageUtil.toObject(response);
						byte[] recPacket = messageShare.getBody();
						if(recPacket[0]==0){
							// Success is posted to the UI before the message is saved, so the
							// activity may already be finishing while the database write runs.
							uIhandler.obtainMessage(810, 0).sendToTarget();
							//分享信息成功后，保存在数据库
							ChatMeg chatMsg = new ChatMeg();
							chatMsg.setSendTime(Utils.getCurrentTimeSS());
							chatMsg.setMsg(msgSrr);
							chatMsg.setTyp(4);
							chatMsg.setgId(gId);
							chatMsg.setgName(gName);
							chatMsg.setMyUserId(userId);
							chatMsg.setFlg(2);
							chatMsg.setFrom(1);
							chatMsg.setIsRead(1);
							
							DbUtilsChat.save(chatMsg);							
						}else{
							uIhandler.obtainMessage(810, -2).sendToTarget();	
						}
					}
					catch (Exception e)
					{
						uIhandler.obtainMessage(810, -1).sendToTarget();
						e.printStackTrace();
					}							
				    break;	

				default :
					break;
			}
			// Returning true marks the message as handled by this callback.
			return true;
		}
	}
}
