/*
 * Lets the user pick friends and then open a one-to-one chat, create a new circle, or add members
 * to an existing circle, depending on the "from" extra in the launching intent. Each resume
 * fetches the friend list through GetFriendsListOp and tags every friend with a selection state
 * kept in its unRead field, which the list adapter draws. The done button hands the chosen user
 * ids to a background HandlerThread. That thread builds a JSON request, sends it over TCP to the
 * CMS server and posts an Integer result code to the main-thread handler. That handler dismisses
 * the wait dialog and, on success, opens the circle chat page and finishes.
 */
package cn.mitenix.kartor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.obnotra.iov.app.R;
import cn.obnotra.iov.app.friends.GetFriendsListOp;
import cn.obnotra.iov.app.sys.ActivityNav;
import cn.obnotra.iov.app.ui.BlockDialog;
import cn.obnotra.iov.app.util.AdapterViewUtils;
import cn.mitenix.kartor.config.Configs;
import cn.mitenix.kartor.domain.Friend;
import cn.mitenix.kartor.message.TCPUtil;
import cn.mitenix.kartor.net.ftp.FtpUtils;
import cn.mitenix.kartor.util.ListSortUtils;
import cn.mitenix.kartor.util.MessageUtil;
import cn.mitenix.kartor.util.SharedPreferencesUtils;
import cn.mitenix.kartor.util.ToastUtils;

import com.cylemex.android.carter.network.cms.CmsSocketOperation;
import com.cylemex.android.carter.util.MyViewUtils;
import com.cylemex.android.carter.widget.CacheableImageViewRounded;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONStringer;
import cn.mitenix.kartor.comm.Command;

/**
 * Selection state lives in each Friend's unRead value: 1 is selectable and unchecked, 2 is
 * checked, and 3 is already in the calling chat, which is drawn as unavailable and never toggled
 * by a tap.
 */
public class FriendsLaunchSessionActivity extends Activity {
    private static final String LOGTAG = "FriendsLaunchSessionActivity";
    /**
     * Codes 1 and 3 are posted to myHandler for the worker thread, and codes 2 and 4 are posted
     * back to uIhandler with an Integer result in obj.
     */
    private static final int CREATE_CIRCLE = 1;
    private static final int CREATE_CIRCLE_BACK = 2;
    private static final int JION_CIRCLE = 3;
    private static final int JION_CIRCLE_BACK = 4;
    private ImageButton backBtn;
    private TextView done;
    private ListView lv;
    /**
     * Friends already in the calling chat, read from the intent. Their ids turn matching fetched
     * entries into state 3.
     */
    private List<Friend> friendsListFromChat;
    private ArrayList<Friend> friendsList;
    /**
     * Tap handling enables the done button when this count rises above zero and disables it when
     * it falls back to zero. It is reset to zero whenever the list is reloaded or the screen
     * pauses.
     */
    private int num;// 选择的好友的数量
    /**
     * Name of the launching screen. It chooses between the join-circle path and the chat or
     * create-circle path, and equals is called on it directly, so the intent must carry it.
     */
    private String from;
    private FriendsAdapter adapter;
    private OnFriendsItemClickListener onItemClickListener;
    private ViewListener viewListener;
    private Drawable check, unCheck, unAvailable;
    private String userId;
    /**
     * myHandler runs on handlerThread and does the blocking network sends, while uIhandler runs on
     * the main thread and receives their results.
     */
    private MyHandlerThread handlerThread;
    private Handler myHandler;
    private Handler uIhandler;
    private BlockDialog dialog;// 加载进度条
    private Context mContext;
    /**
     * Target circle id and name, set only when launched from FriendsCircleDetailActivity and used
     * to reopen that circle after members are added.
     */
    private String gId;
    private String gName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends_session);
        mContext = this;
        initView();
        initData();
        // Created on the main thread with no looper argument, so it is bound to the main looper
        // and may touch views and the dialog. Every result the worker posts here carries an
        // Integer obj: 0 for success, -1 when the send or reply parsing threw, or -2 when the
        // server rejected a join.
        uIhandler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                int what = msg.what;
                int resultJoin = (Integer) msg.obj;

                switch (what) {

                    case CREATE_CIRCLE_BACK:
                        dialog.dismiss();
                        if (resultJoin == -1) {
                            ToastUtils.showPromptException(mContext);
                        } else {
                            // The new circle id comes from the message bundle rather than the
                            // field, because the worker read it from the server reply.
                            String gId = msg.getData().getString("gId");
                            String nickName = SharedPreferencesUtils.getString(mContext, "nickName");
                            ActivityNav.startCircleChatPage(FriendsLaunchSessionActivity.this, gId, nickName + "的圈子", 2);
                            FriendsLaunchSessionActivity.this.finish();
                        }
                        break;

                    case JION_CIRCLE_BACK:
                        dialog.dismiss();
                        if (resultJoin == -1) {
                            ToastUtils.showPromptException(mContext);
                        } else if (resultJoin == -2) {
                            ToastUtils.showPromptFail(mContext);
                        } else {
                            ToastUtils.showPromptOkShort(FriendsLaunchSessionActivity.this, "添加成员成功");
                            // Uses the gId and gName fields taken from the intent, since joining
                            // keeps the existing circle.
                            ActivityNav.startCircleChatPage(FriendsLaunchSessionActivity.this, gId, gName, 2);
                            FriendsLaunchSessionActivity.this.finish();
                        }
                        break;
                }

                // Returning false lets the plain Handler.handleMessage run too, which does nothing
                // because the Handler is not subclassed.
                return false;
            }
        });
        addViewListener();

    }

    @Override
    protected void onResume() {
        Log.i(LOGTAG, "onResume()");
        // The wait dialog stays up until the fetch callback in getFriendList dismisses it, whether
        // the request succeeded or failed.
        dialog.show();
        // Refetches on every resume because onPause empties the list and resets the selection.
        getFriendList();
        super.onResume();
    }

    private void initView() {
        backBtn = (ImageButton) findViewById(R.id.back_btn);
        done = (TextView) findViewById(R.id.done_btn);
        lv = (ListView) findViewById(R.id.lv_friends);
        lv.setDividerHeight(0);
        // Three drawables are shared by all rows, one per selection state.
        check = getResources().getDrawable(R.drawable.friend_check);
        unCheck = getResources().getDrawable(R.drawable.friend_uncheck);
        unAvailable = getResources().getDrawable(R.drawable.friend_unavailable);
    }

    private void initData() {
        viewListener = new ViewListener();
        userId = SharedPreferencesUtils.getUserId(this);
        friendsList = new ArrayList<Friend>();
        adapter = new FriendsAdapter(friendsList, this);
        lv.setAdapter(adapter);
        onItemClickListener = new OnFriendsItemClickListener();
        handlerThread = new MyHandlerThread("FriendsessionHT");
        handlerThread.start();
        // The thread must be started before getLooper, which waits until the looper exists. The
        // thread object is also the callback, so its handleMessage does the network work.
        myHandler = new Handler(handlerThread.getLooper(), handlerThread);
        dialog = new BlockDialog(this, getResources().getString(R.string.please_wait));
        Intent intent = getIntent();
        friendsListFromChat = intent.getParcelableArrayListExtra("friendsListFromChat");
        from = intent.getStringExtra("from");
        if (from.equals("FriendsCircleDetailActivity")) {
            gId = intent.getStringExtra("gId");
            gName = intent.getStringExtra("gName");
        }

        // At this point num is 0 and friendsList is empty, so each of these branches disables
        // done. Any other "from" value leaves it enabled until a non-empty list loads.
        if (from.equals("FriendsChat") && num == 0){
            done.setEnabled(false);
        } else if (from.equals("FriendsCircleDetailActivity") && num == 0){
            done.setEnabled(false);
        } else if (from.equals("FriendsGroupsActivity")){
            if (friendsList == null || friendsList.size() == 0){
                done.setEnabled(false);
            }
            if (num == 0){
                done.setEnabled(false);
            }
        }
    }

    private void addViewListener() {
        lv.setOnItemClickListener(onItemClickListener);
        backBtn.setOnClickListener(viewListener);
        done.setOnClickListener(viewListener);
    }

    private void getFriendList() {
        // The operation is run with startThreaded, and this listener receives its result.
        new GetFriendsListOp(userId, new CmsSocketOperation.CmsSocketOperationListener() {
            @Override
            public void onOperationComplete(CmsSocketOperation operation) {
                dialog.dismiss();
                if (operation.getOperationResult().isSuccess) {
                    ArrayList<Friend> list = (ArrayList<Friend>) ((GetFriendsListOp) operation).getResult();
                    if (list != null && list.size() != 0) {
                        for (Friend friend : list) {
                            // Every fetched friend starts unchecked, as state 1.
                            friend.setUnRead(1);
                        }
                        // A fresh list drops any earlier selection, so the counter and the done
                        // button are reset along with it.
                        num = 0;
                        done.setEnabled(false);
                        friendsList.clear();

                        // Friends whose uId appears in friendsListFromChat become state 3. For
                        // example, if the chat held A and the server returns A, B and C, then A is
                        // shown unavailable and only B and C can be ticked.
                        if (friendsListFromChat != null && friendsListFromChat.size() > 0){
                            List<String> idList = new ArrayList<String>();
                            for (int i=0; i<friendsListFromChat.size(); i++) {
                                idList.add(friendsListFromChat.get(i).getuId());
                            }
                            for (int i=0; i<list.size(); i++) {
                                Friend friend = list.get(i);
                                if (idList.contains(friend.getuId())) {
                                    friend.setUnRead(3);
                                }
                            }
                        }
                        // The results are copied into friendsList rather than replacing the
                        // reference, because the adapter holds that same list object.
                        friendsList.addAll(list);
                        Friend.setDisplayNameRemarkOrNickname(userId, friendsList);
                        // Display names are filled in before the sort, which orders the list
                        // through Friend.DisplayNameComparator.
                        ListSortUtils.sort(friendsList, new Friend.DisplayNameComparator());
                        adapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.showPromptAlertShort(FriendsLaunchSessionActivity.this, "你还没添加好友");
                    }
                } else {
                    ToastUtils.showPromptFail(mContext);
                }
            }
        }).startThreaded();

    }

    /**
     * Reads the same list object as friendsList, so the activity's edits show once
     * notifyDataSetChanged is called.
     */
    class FriendsAdapter extends BaseAdapter {

        private final static String LOGTAG = "FriendsAdapter";
        private LayoutInflater inflater = null;
        private List<Friend> list;

        public FriendsAdapter(List<Friend> list, Context context) {
            this.list = list;
            inflater = LayoutInflater.from(context);

        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Log.i(LOGTAG, "getView : postion =" + position);
            // Rows are inflated once and then reused. The ViewHolder caches the child views in the
            // row's tag so findViewById runs only on first use.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.friend_launch_sesstion_item, null);
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new ViewHolder();
                holder.check = convertView.findViewById(R.id.check_state);
                holder.head = (CacheableImageViewRounded) convertView.findViewById(R.id.user_head_icon);
                holder.head.setRoundBackground(true);
                holder.name = (TextView) convertView.findViewById(R.id.friend_name);
                holder.lineShort = convertView.findViewById(R.id.line_short);
                holder.lineLong = convertView.findViewById(R.id.line_long);
                convertView.setTag(holder);

            }
            // Reset before binding so a recycled row keeps no image, text or divider from its
            // previous item. The divider helper is then given the last index, getCount() - 1, so
            // it can treat the final row differently.
            holder.clearView();
            /** 控制显示短线还是长线 */
            AdapterViewUtils.showShortOrLongLine(holder.lineShort, holder.lineLong, position, getCount() - 1);

            // The avatar is loaded from an FTP path built from the friend's uId. The state picks
            // the check drawable: 1 is unchecked, 2 is checked, and any other value, such as 3, is
            // unavailable.
            if (list != null && list.size() > 0) {
                Friend friend = list.get(position);
                holder.name.setText(friend.getDisplayName());
                int checkState = friend.getUnRead();
                holder.head.loadFtpImage(FtpUtils.getUserAvatarRemoteFilePath(((Friend) getItem(position)).getuId()));
                if (checkState == 1) {
                    holder.check.setBackgroundDrawable(unCheck);
                } else if (checkState == 2) {
                    holder.check.setBackgroundDrawable(check);
                } else {
                    holder.check.setBackgroundDrawable(unAvailable);
                }
            }
            return convertView;
        }

        @Override
        public int getCount() {

            // A null list counts as zero rows.
            return list != null ? list.size() : 0;
        }

        @Override
        public Object getItem(int position) {

            return list.get(position);
        }

        @Override
        public long getItemId(int position) {

            // The row position doubles as the id, so ids change when the list is re-sorted or
            // reloaded.
            return position;
        }

        class ViewHolder {

            CacheableImageViewRounded head;
            TextView name;
            View lineShort;
            View lineLong;
            int position;
            View check;

            public void clearView() {
                MyViewUtils.clearCacheableImageViewRounded(head);
                MyViewUtils.clearTextView(name);
                lineShort.setVisibility(View.GONE);
                lineLong.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onPause() {
        Log.i(LOGTAG, "onPause()");
        // Clearing on pause drops every selection. onResume refetches and rebuilds the states, so
        // returning to the screen starts with nothing ticked.
        friendsList.clear();
        num = 0;
        done.setEnabled(false);
        adapter.notifyDataSetChanged();
        super.onPause();
    }

    @Override
    protected void onStop() {
        Log.i(LOGTAG, "onStop()");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.i(LOGTAG, "onDestroy()");
        // Stops the worker's looper. A create or join request still waiting in its queue is
        // discarded and not sent.
        handlerThread.quit();
        super.onDestroy();
    }

    private class OnFriendsItemClickListener implements android.widget.AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Only states 1 and 2 toggle, so a tap on a state-3 friend does nothing. num follows
            // each toggle so done turns on with the first tick and off when the last tick is
            // removed.
            int i = friendsList.get(position).getUnRead();
            if (i == 1) {
                friendsList.get(position).setUnRead(2);
                num++;
                if (num != 0) {
                    done.setEnabled(true);
                }
                adapter.notifyDataSetChanged();
            } else if (i == 2) {
                friendsList.get(position).setUnRead(1);
                num--;
                if (num == 0) {
                    done.setEnabled(false);
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    class ViewListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int i = v.getId();
            switch (i) {
                case R.id.back_btn:
                    FriendsLaunchSessionActivity.this.finish();
                    // Plays the slide animations as the screen closes.
                    FriendsLaunchSessionActivity.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                    break;

                case R.id.done_btn:
                    Iterator<Friend> it = friendsList.iterator();
                    List<Friend> doneFriendList = new ArrayList<Friend>();
                    // Adding to an existing circle sends only ticked friends, state 2, and skips
                    // state-3 friends.
                    if (from.equals("FriendsCircleDetailActivity")) {
                        dialog.show();
                        ArrayList<String> newFriendIdList = new ArrayList<String>();
                        while (it.hasNext()) {
                            Friend bean = it.next();
                            if (bean.getUnRead() == 2) {
                                newFriendIdList.add(bean.getuId());
                            }
                        }
                        // The request goes to the worker through myHandler, and the wait dialog
                        // stays up until the matching result code arrives.
                        Message message = myHandler.obtainMessage(JION_CIRCLE);
                        Bundle data = new Bundle();
                        data.putStringArrayList("idList", newFriendIdList);
                        data.putString("gId", gId);
                        message.setData(data);
                        message.sendToTarget();
                    } else {
                        // Other callers count both ticked friends and friends already in the chat.
                        while (it.hasNext()) {
                            Friend bean = it.next();
                            if (bean.getUnRead() == 2 || bean.getUnRead() == 3) {
                                doneFriendList.add(bean);
                            }
                        }
                        // Exactly one friend opens a direct chat, and any other count goes to
                        // circle creation. For example, launched from a chat with A (state 3) and
                        // ticking B gives two friends, so a circle is created.
                        if (doneFriendList.size() == 1) {
                            String uId = doneFriendList.get(0).getuId();
                            ActivityNav.startFriendChatPage(FriendsLaunchSessionActivity.this, uId, 1);
                            FriendsLaunchSessionActivity.this.finish();
                        } else {
                            dialog.show();

                            // Circle creation is queued to the worker with the chosen ids under
                            // "friendIdList".
                            Message message = myHandler.obtainMessage(CREATE_CIRCLE);
                            Bundle data = new Bundle();
                            ArrayList<String> idList = new ArrayList<String>();
                            for (int j = 0; j < doneFriendList.size(); j++) {
                                idList.add(doneFriendList.get(j).getuId());
                            }
                            data.putStringArrayList("friendIdList", idList);
                            message.setData(data);
                            message.sendToTarget();
                        }
                    }
                    break;

                default:
                    break;

            }
        }

    }

    /**
     * Worker callback that builds each request's JSON by hand, sends one blocking TCP request per
     * message to the CMS server and reports the outcome to uIhandler.
     */
    private class MyHandlerThread extends HandlerThread implements Handler.Callback {

        public MyHandlerThread(String name) {
            super(name);
        }

        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case CREATE_CIRCLE:

                    // Reads the activity's userId and mContext fields, so these are shared with
                    // the main thread.
                    List<String> friendIdList = msg.getData().getStringArrayList("friendIdList");
                    StringBuffer buffer = new StringBuffer();
                    String nickName = SharedPreferencesUtils.getString(mContext, "nickName");

                    try {
                        // JSONStringer escapes the values. uids is written as an empty string so
                        // the array can be spliced in afterwards as raw text.
                        JSONStringer sendJson = new JSONStringer();
                        sendJson.object();
                        sendJson.key("gna");
                        sendJson.value(nickName + "的圈子");
                        sendJson.key("uids");
                        sendJson.value("");
                        sendJson.endObject();
                        String str1 = sendJson.toString();
                        buffer.append(str1);
                        // The array text is appended after the object's closing brace. Before the
                        // replace, the text looks like
                        // {"gna":"N的圈子","uids":""}[{"uid":"me"},{"uid":"f1"}]}.
                        buffer.append("[");
                        JSONStringer myJsonObj = new JSONStringer();
                        myJsonObj.object();
                        myJsonObj.key("uid");
                        myJsonObj.value(userId);
                        myJsonObj.endObject();
                        String myId = myJsonObj.toString();
                        // The creator's own uid always leads the array, ahead of the chosen
                        // friends.
                        buffer.append(myId).append(",");
                        for (int i = 0; i < friendIdList.size(); i++) {
                            JSONStringer jObj = new JSONStringer();
                            jObj.object();
                            jObj.key("uid");
                            jObj.value(friendIdList.get(i));
                            jObj.endObject();
                            String fId = jObj.toString();
                            buffer.append(fId);
                            // Commas go only between items, never after the last one.
                            if (i < friendIdList.size() - 1) {
                                buffer.append(",");
                            }
                        }
                        buffer.append("]}");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // the "uids" placeholder is replaced by the raw JSON array built above
                    String requestStr = buffer.toString();
                    // The match works only because uids is the object's last key. The replace
                    // removes the empty value and the object's closing brace, and the appended
                    // "]}" takes their place, giving
                    // {"gna":"N的圈子","uids":[{"uid":"me"},{"uid":"f1"}]}.
                    requestStr = requestStr.replace("\"uids\":\"\"}", "\"uids\":");

                    cn.mitenix.kartor.message.Message messageCreateCircle = new cn.mitenix.kartor.message.Message();
                    // The body holds the request's bytes in the platform default charset. The
                    // zero-filled array has the same length, so both copies yield an exact copy
                    // with no padding.
                    int len = requestStr.getBytes().length;
                    byte[] tagCreateCircle = new byte[len];
                    byte[] tagCreateCircleSend = new byte[len];
                    Arrays.fill(tagCreateCircleSend, (byte) 0);
                    byte[] tagCreateCircleBytes = requestStr.getBytes();
                    System.arraycopy(tagCreateCircleBytes, 0, tagCreateCircleSend, 0, len);
                    System.arraycopy(tagCreateCircleSend, 0, tagCreateCircle, 0, len);
                    messageCreateCircle.setBody(tagCreateCircle);
                    messageCreateCircle.setMsgID(Command.CREATE_CIRCLE_MSG);
                    byte[] packetGroup = messageCreateCircle.toBytes();
                    try {
                        // A new TCPUtil is made for each request. send blocks this worker thread
                        // until the reply bytes return, and MessageUtil.toObject parses them.
                        TCPUtil tCPUtil = new TCPUtil(Configs.SERVER_ADDRESS_CMS, Configs.SERVER_PORT_CMS);
                        cn.mitenix.kartor.message.Message messageBack = MessageUtil.toObject(tCPUtil.send(true, packetGroup));
                        // The first 16 bytes of the reply body hold the new circle id. trim strips
                        // padding such as trailing zero bytes, since String.trim removes every
                        // char up to U+0020. A body shorter than 16 bytes throws and is reported
                        // as -1.
                        byte[] gNameBytes = new byte[16];
                        System.arraycopy(messageBack.getBody(), 0, gNameBytes, 0, 16);
                        String gName = new String(gNameBytes);
                        Log.i(LOGTAG, "圈子 id " + gName);
                        // Success is reported as obj 0, with the id in the bundle under "gId".
                        android.os.Message uMmessage = uIhandler.obtainMessage(CREATE_CIRCLE_BACK, 0);
                        Bundle data = new Bundle();
                        data.putString("gId", gName.trim());
                        uMmessage.setData(data);
                        uMmessage.sendToTarget();
                    } catch (Exception e) {
                        uIhandler.obtainMessage(CREATE_CIRCLE_BACK, -1).sendToTarget();
                        e.printStackTrace();
                    }
                    break;

                case JION_CIRCLE:
                    cn.mitenix.kartor.message.Message messageJionCircle = new cn.mitenix.kartor.message.Message();
                    // Uses the same placeholder scheme as circle creation, keyed by gid, and the
                    // current user is not added to the array.
                    List<String> idList = msg.getData().getStringArrayList("idList");
                    String gId = msg.getData().getString("gId");
                    StringBuilder builder = new StringBuilder();

                    try {
                        JSONStringer sendJson = new JSONStringer();
                        sendJson.object();
                        sendJson.key("gid");
                        sendJson.value(gId);
                        sendJson.key("uids");
                        sendJson.value("");
                        sendJson.endObject();
                        String str1 = sendJson.toString();
                        builder.append(str1);
                        builder.append("[");
                        for (int i = 0; i < idList.size(); i++) {
                            JSONStringer jObj = new JSONStringer();
                            jObj.object();
                            jObj.key("uid");
                            jObj.value(idList.get(i));
                            jObj.endObject();
                            String fId = jObj.toString();
                            builder.append(fId);
                            if (i < idList.size() - 1) {
                                builder.append(",");
                            }
                        }
                        builder.append("]}");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    String request = builder.toString();
                    // For gid G and ids a and b, the result is
                    // {"gid":"G","uids":[{"uid":"a"},{"uid":"b"}]}.
                    request = request.replace("\"uids\":\"\"}", "\"uids\":");

                    int len1 = request.getBytes().length;
                    byte[] tagJionCircle = new byte[len1];
                    byte[] tagJionCircleSend = new byte[len1];
                    Arrays.fill(tagJionCircleSend, (byte) 0);
                    byte[] tagJionCircleBytes = request.getBytes();
                    System.arraycopy(tagJionCircleBytes, 0, tagJionCircleSend, 0, len1);
                    System.arraycopy(tagJionCircleSend, 0, tagJionCircle, 0, len1);
                    messageJionCircle.setBody(tagJionCircle);
                    messageJionCircle.setMsgID(Command.MSG_CP_GROUP_ADD_USER_BATCH);
                    byte[] packetJion = messageJionCircle.toBytes();
                    try {
                        TCPUtil tCPUtil = new TCPUtil(Configs.SERVER_ADDRESS_CMS, Configs.SERVER_PORT_CMS);
                        cn.mitenix.kartor.message.Message messageBack = MessageUtil.toObject(tCPUtil.send(true, packetJion));
                        // A first reply byte of 0 means the server accepted the batch. Any other
                        // value is reported as -2, and an exception is reported as -1.
                        if (messageBack.getBody()[0] == 0) {
                            uIhandler.obtainMessage(JION_CIRCLE_BACK, 0).sendToTarget();
                        } else {
                            uIhandler.obtainMessage(JION_CIRCLE_BACK, -2).sendToTarget();

                        }
                    } catch (Exception e) {
                        uIhandler.obtainMessage(JION_CIRCLE_BACK, -1).sendToTarget();
                        e.printStackTrace();
                    }

                    break;
            }

            // Returning true marks each message as handled.
            return true;
        }
    }
}
