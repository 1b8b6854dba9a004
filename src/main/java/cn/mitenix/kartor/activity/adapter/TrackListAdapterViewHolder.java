/*
 * Holds the child views of one track row, looked up once from the inflated layout, and puts them
 * back into a neutral state so that TrackListAdapter can bind a recycled row from scratch.
 */
package cn.mitenix.kartor.activity.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.obnotra.iov.app.R;

public class TrackListAdapterViewHolder {
	public TextView trackTimeBegin;
	public TextView trackTimeEnd;
	public TextView trackPlaceBegin;
	public TextView trackPlaceEnd;
	public ImageView trackShotImage;
	ProgressBar progressBar;
	public TextView trackTotalMiles;
	public TextView trackTotalTime;
	public View trackDel;
	public View trackItem;

	/**
	 * hasViews must be an inflated list_item_car_track row, since every field is looked up by that
	 * layout's ids.
	 */
	public TrackListAdapterViewHolder(Context context, View hasViews) {
		trackTimeBegin = (TextView) hasViews.findViewById(R.id.track_time_begin);
		trackTimeEnd = (TextView) hasViews.findViewById(R.id.track_time_end);
		trackPlaceBegin = (TextView) hasViews
				.findViewById(R.id.track_place_begin);
		trackPlaceEnd = (TextView) hasViews.findViewById(R.id.track_place_end);
		trackTotalMiles = (TextView) hasViews
				.findViewById(R.id.track_total_miles);
		trackTotalTime = (TextView) hasViews.findViewById(R.id.track_total_time);

		trackShotImage = (ImageView) hasViews.findViewById(R.id.track_shot);
		progressBar = (ProgressBar) hasViews.findViewById(R.id.loading);

		trackItem = hasViews.findViewById(R.id.track_item);
		trackDel = hasViews.findViewById(R.id.track_del);
	}

	/**
	 * Clears every listener, text and image that a bind may set, so nothing from a previous track
	 * carries over to a recycled row.
	 */
	public void resetViews() {
		// The row stays unclickable unless the adapter is outside edit mode.
		trackItem.setClickable(false);
		trackItem.setOnClickListener(null);
		trackShotImage.setOnClickListener(null);
		trackDel.setVisibility(View.GONE);
		trackDel.setOnClickListener(null);
		trackTimeBegin.setText("--");
		trackTimeEnd.setText("--");
		trackPlaceBegin.setText("--");
		trackPlaceEnd.setText("--");
		trackTotalTime.setText("--");
		trackTotalMiles.setText("--Km");
		// Drops the previous track's snapshot so it does not show while the new one loads.
		trackShotImage.setImageDrawable(null);
		// Stays hidden until LoadingListener shows it when a load starts.
		progressBar.setVisibility(View.GONE);
	}
}
