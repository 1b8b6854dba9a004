/*
 * Adapts a list of CarTypeBean for a StickyListHeadersListView, where each row shows a type name
 * and an image and rows are grouped under series-name headers. getHeaderId hashes the series name,
 * so consecutive rows with equal names share one header, and getHeaderView takes the header text
 * from the row at the given position. Each row image starts as a bundled default bitmap; when the
 * bean has a path, Universal Image Loader then replaces it asynchronously.
 */
package cn.obnotra.iov.app.mycar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obnotra.iov.app.R;
import cn.mitenix.kartor.domain.CarTypeBean;
import cn.mitenix.kartor.util.Utils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class CarSeriesChooseAdapter extends BaseAdapter implements StickyListHeadersAdapter {
	private LayoutInflater inflater;
	private List<CarTypeBean> mTypeList;
	/**
	 * Decoded once in the constructor and reused as the placeholder for every row, so a recycled
	 * row shows the default until the new image loads instead of the previous row's picture.
	 */
	private Bitmap itemDefualtBm;
	DisplayImageOptions sLoadImageOptions;

	public CarSeriesChooseAdapter(Context context, List<CarTypeBean> seriesList) {
		inflater = LayoutInflater.from(context);
		mTypeList = seriesList;
		itemDefualtBm = BitmapFactory.decodeResource(context.getResources(), R.drawable.car_type_default_img);
		// Images are cached in memory and on disk and stretched to the view's exact size; views
		// are not reset before loading, and getView sets the default bitmap itself.
		if (sLoadImageOptions == null) {
			sLoadImageOptions = new DisplayImageOptions.Builder()
					.cacheInMemory(true)
					.cacheOnDisc(true)
					.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
					.resetViewBeforeLoading(false)
					.build();
		}
	}

	@Override
	public int getCount() {
		return mTypeList.size();
	}

	@Override
	public CarTypeBean getItem(int position) {
		return mTypeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so an id only identifies a row while the list order stays the
		// same.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// View-holder pattern: a new row inflates its layout and caches its two views in the tag,
		// and a recycled row reuses them from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.car_type_choose_serise_item, parent, false);
			holder.typeIv = (ImageView) convertView.findViewById(R.id.car_series_choose_item_image_iv);
			holder.typeTv = (TextView) convertView.findViewById(R.id.car_series_choose_item_name_tv);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		CarTypeBean carType = mTypeList.get(position);
		if (carType != null) {
			String tna = carType.getTna();
			// An empty or missing name clears the text; otherwise a recycled row would keep the
			// previous row's name.
			if (!Utils.isStrEmpty(tna)) {
				holder.typeTv.setText(tna);
			}
			else {
				holder.typeTv.setText("");
			}

			String carTypePath = carType.getTypeCarPath();
			// The default is set before the load request, so it stays in place when the bean has
			// no image path.
			holder.typeIv.setImageBitmap(itemDefualtBm);
			if (!Utils.isStrEmpty(carTypePath)) {
				ImageLoader.getInstance().displayImage(carTypePath, holder.typeIv, sLoadImageOptions);
			}
		}
		return convertView;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;
		if (convertView == null) {
			holder = new HeaderViewHolder();
			convertView = inflater.inflate(R.layout.car_type_choose_serise_header, parent, false);
			holder.seriesTv = (TextView) convertView.findViewById(R.id.car_series_choose_header_name_tv);
			convertView.setTag(holder);
		}
		else {
			holder = (HeaderViewHolder) convertView.getTag();
		}
		CarTypeBean carType = mTypeList.get(position);
		if (carType != null) {
			String seriesName = carType.getSeriesBean().getSeriesName();
			if (!Utils.isStrEmpty(seriesName)) {
				holder.seriesTv.setText(seriesName);
			}
			else {
				holder.seriesTv.setText("");
			}
		}
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// Rows with the same series name get the same id and therefore share one header, and a
		// null bean maps to 0. Example: two adjacent beans in series "A" both return
		// "A".hashCode(), which is 65, so the list draws one "A" header above them.
		CarTypeBean carType = mTypeList.get(position);
		long hashCode = 0;
		if (carType != null) {
			String seriesName = carType.getSeriesBean().getSeriesName();
			hashCode = seriesName.hashCode();
		}
		return hashCode;
	}

	/**
	 * Row views cached in the row's tag by getView.
	 */
	class ViewHolder {
		ImageView typeIv;
		TextView typeTv;
	}

	class HeaderViewHolder {
		TextView seriesTv;
	}
}
