/*
 * Turns a list of cars into rows for the menu's car list. Each row shows the car's icon and plate,
 * plus either its address or a driving notice, and highlights the car that CarData reports as the
 * default. Positions come from a status snapshot that is taken from CarData at construction and
 * refreshed by updateCarStatusData. setData swaps the car list, and both it and
 * updateCarStatusData trigger a redraw.
 */
package cn.obnotra.iov.app.mainmenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obnotra.iov.app.R;
import cn.obnotra.iov.app.sys.CarData;
import cn.obnotra.iov.app.util.ViewUtils;
import cn.obnotra.iov.app.util.Views;
import cn.mitenix.kartor.domain.MyCarBean;

import com.cylemex.android.carter.cms.GetCarStatusDataOp;
import com.cylemex.android.carter.util.MyTextUtils;
import com.cylemex.android.geocoding.addressloader.AddressLoader;
import com.cylemex.android.util.location.CoordinateType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

final class CarListAdapter extends BaseAdapter {
	/**
	 * May be null; getCount then returns 0 and getItem returns null.
	 */
	ArrayList<MyCarBean> mData;
	final Context mContext;
	/**
	 * Shared by all instances and built once, by the first constructor call; icons loaded with it
	 * are cached in memory and on disk.
	 */
	static DisplayImageOptions sLoadImageOptions; // 加载车图标Option

	/**
	 * Snapshot used for live positions. It may be null, and each row then uses the bean's own
	 * stored coordinates.
	 */
	private GetCarStatusDataOp.CarStatusData mCarStatusData; // 当前车状态数据

	public CarListAdapter(Context context, ArrayList<MyCarBean> data) {
		mData = data;
		mContext = context;

		if (sLoadImageOptions == null) {
			sLoadImageOptions = new DisplayImageOptions.Builder()
					.cacheInMemory(true) // 允许缓存到内存
					.cacheOnDisc(true) // 允许缓存到磁盘
					.imageScaleType(ImageScaleType.EXACTLY_STRETCHED) // 用于同设置的大小相同
					.resetViewBeforeLoading(true) // 在加载前重置ImageView
					.build();
		}

		mCarStatusData = CarData.getInstance(mContext).getCarStatusData();
	}

	/**
	 * Inflates a new row on each call and fills it only when the item at that position is
	 * non-null.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 创建view
		View view = LayoutInflater.from(mContext).inflate(R.layout.common_right_car_list_item, parent, false);

		final MyCarBean carBean = getItem(position);
		if (carBean != null) {
			// 车图标
			if (MyTextUtils.isNotBlank(carBean.getIcon())) {
				// A blank icon string skips the image load entirely.
				ImageView imageView = Views.findById(view, R.id.car_avatar);
				ImageLoader.getInstance().displayImage(carBean.getIcon(), imageView, sLoadImageOptions);
			}

			// 车图标背景
			View carAvatarBgView = Views.findById(view, R.id.car_avatar_bg);
			// The row is highlighted only when a default car exists and this car's cid is non-null
			// and equal to the default's cid.
			boolean isSelectedCar = false;
			{
				MyCarBean defaultCar = CarData.getInstance(mContext).getDefaultCar();
				if (defaultCar != null) {
					String carId = carBean.getCid();
					if (carId != null) {
						isSelectedCar = carId.equals(defaultCar.getCid());
					}
				}
			}
			carAvatarBgView.setSelected(isSelectedCar);

			// 车牌号
			TextView carPlateView = Views.findById(view, R.id.car_plate);
			carPlateView.setText(carBean.getPla());

			// 车位置
			TextView carLocationView = Views.findById(view, R.id.car_location);
			{
				double lat = carBean.getLat();
				double lng = carBean.getLng();
				boolean isRunning = false;
				if (mCarStatusData != null) {
					GetCarStatusDataOp.CarStatusData.CarLocation carLocation = mCarStatusData.getCarLocation(carBean.getCid());
					// A lat of -1.0 marks a status entry with no position. For example, a bean at
					// lat 31.2 with a status lat of -1.0 keeps 31.2 and is treated as not running.
					if (carLocation != null && carLocation.lat != -1.0d) {
						lat = carLocation.lat;
						lng = carLocation.lng;
						isRunning = carLocation.isRunning();
					}
				}
				// Running cars show a fixed driving text; the rest have their address filled in by
				// AddressLoader for the WGS84 point.
				if (isRunning) {
                    carLocationView.setText("行驶中...");
                } else {
                    AddressLoader.getInstance().displayAddress(lat, lng, CoordinateType.WGS84_LL, carLocationView);
                }
			}

			// 最下面一条分割线
			View carDivider = Views.findById(view, R.id.mainmenu_car_list_divider);
			// The last row hides its divider: with 3 cars, position 2 equals getCount() - 1, so
			// its divider is gone.
			if (position == getCount() - 1) {
				ViewUtils.gone(carDivider);
			} else {
				ViewUtils.visible(carDivider);
			}
		}

		return view;
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public MyCarBean getItem(int position) {
		// With a non-null list, an out-of-range position throws from ArrayList.get.
		return mData == null ? null : mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setData(ArrayList<MyCarBean> data) {
		mData = data;
		notifyDataSetChanged();
	}

	/**
	 * Re-reads the status snapshot from CarData so that rows pick up new positions on the redraw.
	 */
	public void updateCarStatusData() {
		mCarStatusData = CarData.getInstance(mContext).getCarStatusData();
		notifyDataSetChanged();
	}
}
