package cn.obnotra.iov.app.security;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obnotra.iov.app.R;
import cn.obnotra.iov.app.ui.BlockDialog;
import cn.mitenix.kartor.domain.MessageDetailBean;
import cn.mitenix.kartor.util.SharedPreferencesUtils;
import cn.mitenix.kartor.util.ToastUtils;

import com.cylemex.android.carter.cms.CommonDualisticOp;
import com.cylemex.android.carter.network.cms.CmsSocketOperation;
import com.cylemex.android.carter.util.MyViewUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONStringer;

public class RemindAdapter extends BaseAdapter {

	private static final String LOGTAG = "MessageAdapter";

	private LayoutInflater inflater = null;

	private List<MessageDetailBean> list;

	private boolean mIsSetting;

	private BlockDialog mBlockDialog;

	private Context mContext;

	public RemindAdapter(List<MessageDetailBean> list, Context context) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		mContext = context;
		mBlockDialog = new BlockDialog(context, context.getResources()
				.getString(R.string.please_wait));
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {

		Log.i(LOGTAG, "getView : postion =" + position);

		final ViewHolder holder;

		if (view == null) {
			holder = new ViewHolder();

			view = inflater.inflate(R.layout.security_warn_adapter, null);

			holder.messageName = (TextView) view
					.findViewById(R.id.message_item_name);
			holder.smallUnRead = (Button) view
					.findViewById(R.id.pending_icon_small);
			holder.bigUnRead = (Button) view
					.findViewById(R.id.pending_icon_large);
			holder.state = (ImageView) view.findViewById(R.id.state_img);
			holder.closeTv = (TextView) view
					.findViewById(R.id.message_close_tv);

			view.setTag(holder);

		} else {
			holder = (ViewHolder) view.getTag();
		}

		holder.clearView();

		MessageDetailBean messageDetailBean = list.get(position);

		holder.messageName.setText(messageDetailBean.getMna());

		int unReadCount = messageDetailBean.getCnt();

		if (mIsSetting) {

			holder.state.setVisibility(View.VISIBLE);

			if (messageDetailBean.isOn()) {
				holder.state.setBackgroundResource(R.drawable.on_btn_bg);
			} else {
				holder.state.setBackgroundResource(R.drawable.off_btn_bg);
			}

		} else {


			if(!messageDetailBean.isOn()){
				holder.closeTv.setVisibility(View.VISIBLE);
			}else{
				if (unReadCount > 0) {

					if (unReadCount <= 9) {
						holder.smallUnRead.setVisibility(View.VISIBLE);
						holder.smallUnRead.setText(unReadCount + "");
					} else {
						holder.bigUnRead.setVisibility(View.VISIBLE);
						if (unReadCount > 99) {
							holder.bigUnRead.setText("99+");
						} else {
							holder.bigUnRead.setText(unReadCount + "");
						}
					}

				}
			}
		

		}

		holder.state.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				mBlockDialog.show();

				setCheckBtn(v, position);

			}
		});

		return view;
	}

	private void setCheckBtn(final View v, final int postion) {

		MessageDetailBean bean = list.get(postion);

		if (bean.isOn()) {
			v.setBackgroundResource(R.drawable.off_btn_bg);
			bean.setSta(0);
		} else {
			v.setBackgroundResource(R.drawable.on_btn_bg);
			bean.setSta(1);
		}

		StringBuilder sb = new StringBuilder();

		sb.append("[");

		try {

			for (int i = 0; i < list.size(); i++) {

				MessageDetailBean messageBean = list.get(i);

				JSONStringer msgBean = new JSONStringer();

				msgBean.object();

				msgBean.key("mid");
				msgBean.value(Integer.valueOf(messageBean.getMid()));

				msgBean.key("sta");
				msgBean.value(messageBean.getSta());

				msgBean.endObject();

				sb.append(msgBean.toString());

				if (i != list.size() - 1) {
					sb.append(",");
				}
			}

			sb.append("]");

		} catch (Exception e) {
			onFail(v, postion);
			return;
		}

		String uid = SharedPreferencesUtils.getUserId(mContext);

		Map<String, Object> param = new HashMap<String, Object>();

		try {
			JSONArray arr = new JSONArray(sb.toString());

			param.put("uid", uid);
			param.put("msg", arr);
		} catch (JSONException e) {
			onFail(v, postion);
			return;
		}

		CommonDualisticOp op = new CommonDualisticOp(
				158, param, true,
				new CmsSocketOperation.CmsSocketOperationListener() {
					@Override
					public void onOperationComplete(CmsSocketOperation op) {

						if (op.getOperationResult().isSuccess) {

							int result = ((CommonDualisticOp) op).getResult();

							if (result == 1) {
								ToastUtils.showPromptFail(mContext);
								onFail(v, postion);
							} else {
								mBlockDialog.dismiss();
								notifyDataSetChanged();
							}
						} else {
							ToastUtils.showPromptException(mContext);
							onFail(v, postion);
						}
					}
				});
		op.startThreaded();
	}

	private void onFail(View v, int postion) {

		mBlockDialog.dismiss();

		MessageDetailBean bean = list.get(postion);

		if (bean.isOn()) {
			bean.setSta(0);
			v.setBackgroundResource(R.drawable.off_btn_bg);
		} else {
			bean.setSta(1);
			v.setBackgroundResource(R.drawable.on_btn_bg);
		}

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

	public boolean ismIsSetting() {
		return mIsSetting;
	}

	public void setmIsSetting(boolean mIsSetting) {

		boolean oldValue = this.mIsSetting;

		this.mIsSetting = mIsSetting;

		if (oldValue != this.mIsSetting) {
			notifyDataSetChanged();
		}

	}

	public final static class ViewHolder {
		public Button smallUnRead;
		public Button bigUnRead;
		public TextView messageName;
		public ImageView state;
		public TextView closeTv;

		public void clearView() {
			MyViewUtils.clearTextView(messageName);
			smallUnRead.setVisibility(View.GONE);
			bigUnRead.setVisibility(View.GONE);
			closeTv.setVisibility(View.GONE);
			state.setVisibility(View.GONE);
		}
	}

}
