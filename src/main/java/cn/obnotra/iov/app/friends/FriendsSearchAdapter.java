/*
 * Renders search results as rows with an avatar, nickname, user name, and an added/add label. The
 * adapter keeps the caller's list reference instead of a copy, so the caller's in-place edits plus
 * notifyDataSetChanged are what refresh it. Views are recycled through a ViewHolder stored in each
 * row's tag.
 */
package cn.obnotra.iov.app.friends;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.obnotra.iov.app.R;
import cn.mitenix.kartor.domain.Friend;
import cn.mitenix.kartor.net.ftp.FtpUtils;
import cn.mitenix.kartor.util.Utils;

import com.cylemex.android.carter.widget.CacheableImageViewRounded;

import java.util.List;

public class FriendsSearchAdapter extends BaseAdapter {
    private List<Friend> list;
    private Resources mResources;
    private LayoutInflater inflater = null;

    public FriendsSearchAdapter(List<Friend> list, Context context) {
        this.list = list;
        mResources = context.getResources();
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list is shown as zero rows instead of throwing.
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change whenever the list is re-sorted.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflates without a parent; the row's root layout parameters from XML are therefore
            // not applied against the ListView.
            convertView = inflater.inflate(R.layout.friend_search_item, null);
            holder = new ViewHolder();
            holder.head = (CacheableImageViewRounded)convertView.findViewById(R.id.friends_head_icon);
            // Set once when the row is created; recycled rows keep the setting.
            holder.head.setRoundBackground(true);
            holder.nickName = (TextView) convertView.findViewById(R.id.friends_nick_name);
            holder.userName = (TextView) convertView.findViewById(R.id.friends_name);
            holder.sign = (TextView) convertView.findViewById(R.id.friends_sign);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        Friend friend = (Friend)list.get(position);
        holder.nickName.setText(friend.getNickName());
        holder.userName.setText(friend.getUserName());
        
        // Clears the image before loading because a recycled row would otherwise briefly show the
        // previous user's avatar.
        holder.head.setImageBitmap(null);
        
        String filePath = FtpUtils.getUserAvatarRemoteFilePath(friend.getuId());
        if (!Utils.isStrEmpty(filePath)) {
            holder.head.loadFtpImage(filePath);
        }

        // The label and its color come only from the isMyFriend flag the activity set before
        // notifying.
        if (list.get(position).isMyFriend()){
            holder.sign.setTextColor(mResources.getColor(R.color.friend_verify_gray));
            holder.sign.setText(R.string.friends_added_tv);
        }else{
            holder.sign.setTextColor(mResources.getColor(R.color.blue_item1));
            holder.sign.setText(R.string.friends_add_tv);
        }

        return convertView;
    }

    class ViewHolder {
        CacheableImageViewRounded head;
        TextView nickName;
        TextView userName;
        TextView sign;
    }
}
