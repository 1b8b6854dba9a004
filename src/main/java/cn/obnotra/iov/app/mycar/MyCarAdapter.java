/*
 * Fills a grid of car cards from a list of MyCarBean; a null entry in the list is drawn as an "add
 * car" card instead of a car. Every getView call recomputes the card height so that rowNum rows
 * share the grid's current height. A car's position comes from the shared car status snapshot when
 * that snapshot has an entry for the car id, and from the bean otherwise. A running car shows
 * fixed text; otherwise AddressLoader writes the address for the coordinates into the place view.
 * updateCarStatusData reloads the snapshot and redraws the grid.
 */
package cn.obnotra.iov.app.mycar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obnotra.iov.app.R;
import cn.obnotra.iov.app.sys.CarData;
import cn.obnotra.iov.app.ui.image.CircularImage;
import cn.mitenix.kartor.domain.MyCarBean;
import cn.mitenix.kartor.util.ImageUtils;

import com.cylemex.android.carter.cms.GetCarStatusDataOp;
import com.cylemex.android.carter.util.MyTextUtils;
import com.cylemex.android.geocoding.addressloader.AddressLoader;
import com.cylemex.android.util.location.CoordinateType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class MyCarAdapter extends BaseAdapter {
	private List<MyCarBean> list;
	private LayoutInflater inflater = null;
	private GridView gridView;// 网格控件
	private Context mContext;
	/**
	 * Number of rows that split the grid height in getView; changing it changes every card's
	 * height.
	 */
	private int rowNum = 2;// 显示行数
	private int rowH, rowW;// 网格每行行宽和高
	private DisplayImageOptions options;// imageLoader显示图片管理
	private ImageLoader imageLoader = ImageLoader.getInstance();// imageLoader显示圆角图片

	/**
	 * Live status snapshot read from CarData at construction and again only in
	 * updateCarStatusData; when it is null, every card uses the coordinates stored in its bean.
	 */
	private GetCarStatusDataOp.CarStatusData mCarStatusData;

	public MyCarAdapter(List<MyCarBean> list,Context context,GridView gv) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		this.gridView = gv;
		this.mContext = context;
		
		// One options object serves every head icon: images are cached in memory and on disk, and
		// the view is reset before loading so a recycled card does not keep the previous car's
		// icon.
		options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			.resetViewBeforeLoading(true)
			.build();
		
		mCarStatusData = CarData.getInstance(mContext).getCarStatusData();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if(convertView==null){
			convertView = inflater.inflate(
					R.layout.my_car_list_adapter, null);
		}
		// Grid height minus a 10dp gap between each pair of rows and a 25dp margin, divided by
		// rowNum; e.g. height 1000px, gaps converting to 20px and 50px: (1000 - 20 - 50) / 2 =
		// 465px per card.
		rowH = (gridView.getHeight() - (rowNum - 1) * ImageUtils.dip2px(mContext, 10) - ImageUtils
				.dip2px(mContext, 25)) / rowNum;
		// -1 equals MATCH_PARENT, so each card fills its cell's width.
		rowW = -1;
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(rowW, rowH);
		convertView.setLayoutParams(params);
		
		LinearLayout headLayout = (LinearLayout) convertView.findViewById(R.id.mycar_list_item_head_layout);
		CircularImage carHeadImg = (CircularImage) convertView.findViewById(R.id.mycar_list_item_head_img);
		TextView carTypeTv = (TextView) convertView.findViewById(R.id.mycar_list_item_car_type_tv);
		TextView carPlateTv = (TextView) convertView.findViewById(R.id.mycar_list_item_car_plate_tv);
		TextView carPlaceTv = (TextView) convertView.findViewById(R.id.mycar_list_item_car_place_tv);
		TextView carBingdingTv = (TextView) convertView.findViewById(R.id.mycar_list_item_car_bingding_tv);
		TextView carAddTv = (TextView) convertView.findViewById(R.id.mycar_list_item_add_car_tv);//添加车辆
		ImageView carBingdingImg = (ImageView) convertView.findViewById(R.id.mycar_list_item_car_bingding_img);
		
		MyCarBean bean = list.get(position);
		// A null bean marks the add-car placeholder; because views are recycled, every visibility
		// and the background below are set for both cases.
		final boolean isDataItem = (bean != null);
		//数据是否存在，显示内容也是对应的
		headLayout.setVisibility(isDataItem ? View.VISIBLE : View.GONE);
		carHeadImg.setVisibility(isDataItem ? View.VISIBLE : View.GONE);
		// INVISIBLE rather than GONE keeps the type and plate views' space in the placeholder's
		// layout.
		carTypeTv.setVisibility(isDataItem ? View.VISIBLE : View.INVISIBLE);
		carPlateTv.setVisibility(isDataItem ? View.VISIBLE : View.INVISIBLE);
		carPlaceTv.setVisibility(isDataItem ? View.VISIBLE : View.GONE);
		carBingdingTv.setVisibility(isDataItem ? View.VISIBLE : View.GONE);
		carBingdingImg.setVisibility(isDataItem ? View.VISIBLE : View.GONE);
		carAddTv.setVisibility(isDataItem ? View.GONE : View.VISIBLE);
		convertView.setBackgroundResource(isDataItem ? R.drawable.my_car_list_item_selector
												: R.drawable.my_car_list_item_plus_selector);

		if (isDataItem) {
			//清空复用视图中的旧头像
			carHeadImg.setImageBitmap(null);
			//图标地址不为空时才显示头像
			if(MyTextUtils.isNotBlank(bean.getIcon())){
				imageLoader.displayImage(bean.getIcon(), carHeadImg, options);
			}
			
			// 设置是否可以显示GPS信号有效无效
			if (bean.isMup()) {
				headLayout.setBackgroundResource(R.drawable.my_car_list_item_gps_data_on);
			} else {
				headLayout.setBackgroundResource(R.drawable.my_car_list_item_gps_data_off);
			}

			carTypeTv.setText(bean.getTpn());
			carPlateTv.setText(bean.getPla());
			// Placeholder text, replaced by the running text or by the address lookup below.
			carPlaceTv.setText("--");

			double lat = bean.getLat();
			double lng = bean.getLng();
			boolean isRunning = false;
			// A live location for this car id replaces the bean's lat/lng and decides the running
			// state; with no snapshot or no entry the card shows the bean's position as not
			// running.
			if(mCarStatusData != null){
				GetCarStatusDataOp.CarStatusData.CarLocation carLocation = mCarStatusData.getCarLocation(bean.getCid());
				if(carLocation != null){
					lat = carLocation.lat;
					lng = carLocation.lng;
					isRunning = carLocation.isRunning();
				}
			}
			if(isRunning){
				carPlaceTv.setText("行驶中...");
			}else{
				// 地址重显
				AddressLoader.getInstance().displayAddress(lat, lng,
						CoordinateType.WGS84_LL, carPlaceTv);
			}

			// 绑定状态修改图标和提示状态
			if (bean.hasBoundMachine()) {
				carBingdingTv.setText("已绑定");
				carBingdingImg.setImageResource(R.drawable.my_car_list_item_binding_img);
			} else {
				carBingdingTv.setText("未绑定");
				carBingdingImg.setImageResource(R.drawable.my_car_list_item_unbinding_img);
			}
		}

		return convertView;
	}

	@Override
	public int getCount() {
		// A null list yields an empty grid.
		return(list!=null)?list.size():0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for the add-car placeholder position.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Call after the shared car status changes; notifyDataSetChanged makes the grid run getView
	 * again with the new snapshot.
	 */
	public void updateCarStatusData() {
		mCarStatusData = CarData.getInstance(mContext).getCarStatusData();
		notifyDataSetChanged();
	}
}
