/*
 * Lists a car's trip tracks. Each row shows start and end times, addresses resolved from
 * coordinates, duration, distance and a map snapshot. The snapshot comes through the image loader
 * from a scheme URI built from the user id, mid and the track's time range. A track still in
 * progress shows "行驶中" and only its start data. setEditMode switches rows between opening a track
 * and showing a delete button, and both actions go to an OnTrackItemClickListener. Row views live
 * in a TrackListAdapterViewHolder, which is reset before every bind.
 */
package cn.mitenix.kartor.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;

import cn.obnotra.iov.app.R;
import cn.mitenix.kartor.activity.CarTrackListActivity;
import cn.mitenix.kartor.domain.TrackIndexBean;
import cn.mitenix.kartor.util.ImageUtils;
import cn.mitenix.kartor.util.MyJsonUtils;
import cn.mitenix.kartor.util.Utils;

import com.cylemex.android.geocoding.addressloader.AddressLoader;
import com.cylemex.android.imageloader.MyScheme;
import com.cylemex.android.util.location.CoordinateType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

public final class TrackListAdapter extends BaseAdapter {
	/**
	 * Appended to the total time, which getView shows as a plain number followed by this unit.
	 */
	private static final String UNIT_TOTAL_TIME = "分钟";

	/**
	 * Receives row taps with the position and bean: onItemClick outside edit mode, onItemDelClick
	 * from the delete button in edit mode.
	 */
	public interface OnTrackItemClickListener {
		public void onItemClick(int position, TrackIndexBean bean);

		public void onItemDelClick(int position, TrackIndexBean bean);
	}

	final ArrayList<TrackIndexBean> mData;
	final Context mContext;
	final OnTrackItemClickListener mOnTrackItemClickListener;
	final String mUserId;
	final String mMid;
	/**
	 * Same as mLoadImageOptions except that it does not cache on disc; it is used for tracks still
	 * in progress.
	 */
	final DisplayImageOptions mLoadImageOptionsRealTime;
	final DisplayImageOptions mLoadImageOptions;

	/**
	 * Shows the row's progress bar while a snapshot loads and hides it on completion or failure; a
	 * null bar is ignored.
	 */
	final class LoadingListener extends SimpleImageLoadingListener {
		final ProgressBar progressBar;

		public LoadingListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			if (progressBar != null)
				progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			if (progressBar != null)
				progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (progressBar != null)
				progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Read only in getView, so a change affects only rows bound after it.
	 */
	boolean mIsEditMode;

	public TrackListAdapter(Context context, ArrayList<TrackIndexBean> data,
			String userId, String mid, OnTrackItemClickListener listener) {
		mData = data;
		mContext = context;
		mOnTrackItemClickListener = listener;
		mUserId = userId;
		mMid = mid;
		// A 4 dp corner radius, converted to pixels once and shared by both option sets.
		final int radius = ImageUtils.dip2px(mContext, 4.0F);
		mLoadImageOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.resetViewBeforeLoading(true)
				.displayer(new RoundedBitmapDisplayer(radius)).build();
		mLoadImageOptionsRealTime = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(false)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.resetViewBeforeLoading(true)
				.displayer(new RoundedBitmapDisplayer(radius)).build();
	}

	public void setEditMode(boolean value) {
		mIsEditMode = value;
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public TrackIndexBean getItem(int position) {
		// With null data getView binds nothing and the row keeps the placeholders set by
		// resetViews.
		if (mData == null) {
			return null;
		}
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		View view = convertView;
		final TrackListAdapterViewHolder holder;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.list_item_car_track, parent, false);
			holder = new TrackListAdapterViewHolder(mContext, view);
			view.setTag(holder);
		} else {
			holder = (TrackListAdapterViewHolder) view.getTag();
		}

		// Must run before binding: later steps only set what applies, so any field left unset
		// keeps its placeholder instead of a recycled row's value.
		holder.resetViews();

		final TrackIndexBean bean = getItem(position);
		if (bean != null) {
			boolean isRealTimeTrack = bean.isRealTimeTrack();
			// Only finished tracks get a delete button in edit mode; resetViews has already hidden
			// it and removed any earlier listener.
			if (mIsEditMode && !isRealTimeTrack) {
				holder.trackDel.setVisibility(View.VISIBLE);
				holder.trackDel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mOnTrackItemClickListener != null)
							mOnTrackItemClickListener.onItemDelClick(position,
									bean);
					}
				});
			}

			// Outside edit mode both the row and the snapshot open the track. In edit mode they
			// stay unclickable, as resetViews left them. The listeners capture this bind's
			// position and bean.
			if (!mIsEditMode) {
				holder.trackItem.setClickable(true);
				holder.trackItem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mOnTrackItemClickListener != null)
							mOnTrackItemClickListener
									.onItemClick(position, bean);
					}
				});
				holder.trackShotImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mOnTrackItemClickListener != null)
							mOnTrackItemClickListener
									.onItemClick(position, bean);
					}
				});
			}

			// Times are in seconds and are converted to milliseconds; the 1000L literal makes the
			// multiplication use long arithmetic.
			holder.trackTimeBegin.setText(Utils.getDate(
					bean.getStartTime() * 1000L, "HH:mm"));

			// A track in progress has no end yet, so its end time, end address and mileage keep
			// the placeholders.
			if (!isRealTimeTrack) {
				holder.trackTimeEnd.setText(Utils.getDate(
						bean.getEndTime() * 1000L, "HH:mm"));
			}

			// Coordinates are given as WGS84 longitude/latitude, and the loader fills the address
			// into the row's TextView.
			AddressLoader.getInstance().displayAddress(
					bean.getStartLatitude(), bean.getStartLongitude(),
					CoordinateType.WGS84_LL, holder.trackPlaceBegin);
			if (!isRealTimeTrack) {
				AddressLoader.getInstance().displayAddress(
						bean.getEndLatitude(), bean.getEndLongitude(),
						CoordinateType.WGS84_LL, holder.trackPlaceEnd);
			}

			if (isRealTimeTrack) {
				holder.trackTotalTime.setText("行驶中");
			} else {
				holder.trackTotalTime.setText(bean.getTotalTime()
						+ UNIT_TOTAL_TIME);
			}
			if (!isRealTimeTrack) {
				holder.trackTotalMiles.setText(CarTrackListActivity.TRACK_TONGJI_DF
						.format(bean.getMileage()) + "Km");
			}

			// The URI wraps the JSON of user id, mid and start and end times, so each track gets
			// its own URI and its own cache entry.
			final MyScheme.ExtraBaiduStatic extraObj = new MyScheme.ExtraBaiduStatic();
			extraObj.userId = mUserId;
			extraObj.mId = mMid;
			extraObj.startTime = bean.getStartTime();
			extraObj.endTime = bean.getEndTime();
			final String uri = MyScheme.BAIDU_STATIC.wrap(MyJsonUtils
					.beanToJson(extraObj));

			// For a track in progress, mLoadImageOptionsRealTime skips the disc cache.
			DisplayImageOptions options = mLoadImageOptions;
			if (isRealTimeTrack)
				options = mLoadImageOptionsRealTime;

			ImageLoader.getInstance().displayImage(uri,
					holder.trackShotImage, options,
					new LoadingListener(holder.progressBar));
		}

		return view;
	}
}
