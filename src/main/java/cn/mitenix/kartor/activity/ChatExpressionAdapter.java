/*
 * Supplies the cells of an expression picker grid from a list of
 * FriendsChatActivity.ExpressionItem, each cell being an ImageView that shows the item's drawable
 * resource.
 */
package cn.mitenix.kartor.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.obnotra.iov.app.R;

import java.util.List;

public class ChatExpressionAdapter extends BaseAdapter
{
	public static final int PAGE_SIZE = 21;
	private Context mContext;
	private List<FriendsChatActivity.ExpressionItem> mResLists;

	/**
	 * Caches the ImageView of an inflated cell, so findViewById runs only the first time a cell
	 * view is created and not on each recycle.
	 */
	private static class Holder
	{
		ImageView btn_gv_item;
	}

	public ChatExpressionAdapter(Context pContext, List<FriendsChatActivity.ExpressionItem> resList)
	{
		mContext = pContext;
		mResLists = resList;
	}

	@Override
	public int getCount()
	{
		return mResLists.size();
	}

	@Override
	public FriendsChatActivity.ExpressionItem getItem(int position)
	{
		return mResLists.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Holder _Holder=null;
		if (convertView == null)
		{
			_Holder=new Holder();
			LayoutInflater mInflater = LayoutInflater.from(mContext);
			convertView = mInflater.inflate(R.layout.friend_chat_exp_item, null);
			_Holder.btn_gv_item = (ImageView) convertView.findViewById(R.id.img);
			// A focusable child inside an AdapterView can take clicks away from the grid's own
			// item click handling, so the image is made non-focusable.
			_Holder.btn_gv_item.setFocusable(false);
			convertView.setTag(_Holder);
		}else{
			_Holder=(Holder) convertView.getTag();
		}
		// 资源id为0时显示删除按钮
		if(mResLists.get(position).expResId.intValue()==0){
			_Holder.btn_gv_item.setImageResource(R.drawable.chat_expression_del_btn);
		}else{
			// expResId is unboxed here and in the check above, so an item with a null expResId
			// throws NullPointerException.
			_Holder.btn_gv_item.setImageResource(mResLists.get(position).expResId);
		}
		return convertView;
	}
}
