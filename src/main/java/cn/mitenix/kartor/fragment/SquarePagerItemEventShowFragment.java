/*
 * Shows one event item in a square pager. newInstance stores the event in the fragment's
 * arguments, and onCreate reads it back into mEventShowData. onActivityCreated then wires the
 * image view: tapping it opens AppInfoActivity with the item's url appended to the web host, and
 * the item's image loads asynchronously while the progress bar is shown. Views are injected by the
 * AndroidAnnotations-generated subclass, which is why newInstance builds
 * SquarePagerItemEventShowFragment_ instead of this class.
 */
package cn.mitenix.kartor.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.obnotra.iov.app.R;
import cn.mitenix.kartor.activity.AppInfoActivity;
import cn.mitenix.kartor.config.Configs;

import com.cylemex.android.carter.app.GetEventShowListOp;
import com.cylemex.android.carter.util.MyTextUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment
public class SquarePagerItemEventShowFragment extends Fragment {

	/**
	 * The key text differs from the constant's name; only the constant is used, by newInstance and
	 * onCreate, so those two stay in agreement.
	 */
	public static final String ARG_KEY_EVENT_SHOW_DATA = "ARG_KEY_SHOW_EVENT_DATA";

	/**
	 * One option set shared by every instance: cached in memory and on disc, stretched to fill the
	 * view exactly, and decoded as RGB_565 (2 bytes per pixel). resetViewBeforeLoading(false)
	 * leaves the view's current content in place until the new image arrives.
	 */
	static final DisplayImageOptions IMAGE_LOADER_OPTIONS = new DisplayImageOptions.Builder().resetViewBeforeLoading(false).cacheInMemory(true).cacheOnDisc(true)
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565).build();

	/**
	 * Arguments survive the framework recreating the fragment, so the event comes back in
	 * onCreate. putSerializable requires EventShow to be Serializable.
	 */
	public static SquarePagerItemEventShowFragment newInstance(final GetEventShowListOp.EventShow eventShowData) {
		SquarePagerItemEventShowFragment f = new SquarePagerItemEventShowFragment_();

		Bundle args = new Bundle();
		args.putSerializable(ARG_KEY_EVENT_SHOW_DATA, eventShowData);
		f.setArguments(args);

		return f;
	}

	/**
	 * Captured in onCreate and used later as the Intent context in the click handler.
	 */
	Activity mActivity;

	/**
	 * Both views are injected by the generated subclass once the view exists and are null before
	 * then, so they are only touched from onActivityCreated.
	 */
	@ViewById(resName = "image")
	ImageView mImageView;
	@ViewById(resName = "loading")
	ProgressBar mProgressBar;

	ImageLoader mImageLoader = ImageLoader.getInstance();
	GetEventShowListOp.EventShow mEventShowData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mActivity = getActivity();

		// If arguments are missing or hold no event, mEventShowData stays null and
		// onActivityCreated sets nothing up, leaving the item blank.
		Bundle args = getArguments();
		boolean argsValid = false;
		if (args != null) {
			mEventShowData = (GetEventShowListOp.EventShow) args.getSerializable(ARG_KEY_EVENT_SHOW_DATA);
			if (mEventShowData != null) {
				argsValid = true;
			}
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.pager_item_square_event_show, container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (mEventShowData != null) {
			// With a blank url no listener is attached, so the image is not clickable.
			if (MyTextUtils.isNotBlank(mEventShowData.url)) {
				mImageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The url is read when the tap happens; for example, "a/b.html" becomes
						// the web host followed by "/a/b.html".
						String url = Configs.WEB_HOST_ADDRESS + "/" + mEventShowData.url;

						Intent resultIntent = new Intent(mActivity, AppInfoActivity.class);
						resultIntent.putExtra("EXTRA_KEY_URL", url);
						startActivity(resultIntent);
					}
				});
			}
			// The progress bar is visible from the start of the load until it completes or fails.
			// With a blank img no load starts and the bar keeps its layout visibility.
			if (MyTextUtils.isNotBlank(mEventShowData.img)) {
				mImageLoader.displayImage(mEventShowData.img, mImageView, IMAGE_LOADER_OPTIONS, new SimpleImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						if (mProgressBar != null) {
							mProgressBar.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						if (mProgressBar != null) {
							mProgressBar.setVisibility(View.GONE);
						}
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						if (mProgressBar != null) {
							mProgressBar.setVisibility(View.GONE);
						}
					}
				});
			}
		}
	}

}
