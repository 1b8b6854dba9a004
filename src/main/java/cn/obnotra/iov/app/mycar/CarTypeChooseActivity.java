/*
 * Hosts a stepwise car selection: CarBrandChooseFragment reports a brand through onItemSelected,
 * CarSeriesChooseFragment reports a type through onCarTypeChose, and model choice arrives through
 * onCarModelChose. Each new step is added on top of container_fragments and pushed on the back
 * stack. A back-stack listener resets the title and hides the complete button when the user
 * returns to the first two levels. The complete button returns the brand icon path and the type
 * and model ids and names to the caller with RESULT_OK.
 */
package cn.obnotra.iov.app.mycar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import cn.obnotra.iov.app.R;
import cn.obnotra.iov.app.util.ViewUtils;

import org.androidannotations.annotations.EActivity;

@EActivity
public class CarTypeChooseActivity extends FragmentActivity implements CarBrandChooseFragment.Callbacks {

	/**
	 * Selection state filled in step by step; all five values go into the result bundle, including
	 * any that are still null.
	 */
	private String mModelId;
	private String mModelName;
	private String mTypeId;
	private String mTypeName;

	/**
	 * Keys under which the result extras are stored for the caller.
	 */
	public static final String MODEL_ID = "mModelId";
	public static final String MODEL_NAME = "mModelName";
	public static final String TYPE_ID = "mTypeId";
	public static final String TYPE_NAME = "mTypeName";

	private FragmentManager mFragmentManager;
	private TextView mTitleView;
	private View mCompleteBtn;
	private Context mContext;
	private String mBrandPath;
	public static final String BRAND_PATH = "mBrandPath";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = CarTypeChooseActivity.this;
		mFragmentManager = getSupportFragmentManager();
		// A back-stack count of 0 is the starting brand step ("选择品牌") and 1 is the series step
		// ("选择车型"). Both hide the complete button, since no model has been chosen at those levels.
		// Deeper counts leave the title and button unchanged.
		mFragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {

			@Override
			public void onBackStackChanged() {
				if (mFragmentManager != null) {
					switch (mFragmentManager.getBackStackEntryCount()) {
						case 0:
							changeCompleteBtnStatus(false);
							updateTitle("选择品牌");
							break;
						case 1:
							changeCompleteBtnStatus(false);
							updateTitle("选择车型");
							break;
	
						default:
							break;
					}
				}
			}
		});

		setContentView(R.layout.activity_car_type_choose);
		mTitleView = (TextView) findViewById(R.id.activity_header_title);
		mCompleteBtn = findViewById(R.id.activity_right_btn);
		// Stays hidden until onCarModelChose receives a non-null model id.
		ViewUtils.gone(mCompleteBtn);
		mCompleteBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString(MODEL_ID, mModelId);
				bundle.putString(MODEL_NAME, mModelName);
				bundle.putString(TYPE_ID, mTypeId);
				bundle.putString(TYPE_NAME, mTypeName);
				bundle.putString(BRAND_PATH, mBrandPath);
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		findViewById(R.id.activity_back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back first pops the top fragment, and the activity finishes only when there is
				// nothing left to pop.
				if (mFragmentManager != null) {
					if (!mFragmentManager.popBackStackImmediate()) {
						finish();
					}
				}
				else {
					finish();
				}
			}
		});
		updateTitle("选择品牌");
	}

	@Override
	public void onItemSelected(int activatedPosition, View gridView, View root, String id, String iconPath) {
		// The icon path is kept for the result, while the brand id is only passed on to the series
		// fragment.
		mBrandPath = iconPath;
		Fragment newFragment = CarSeriesChooseFragment.newInstance(id);
		showFragment(newFragment);
	}

	public void onCarTypeChose(String id, String name) {
		// Example: choosing a type named "X" stores its id and name, pushes the model list as
		// back-stack entry two and sets the title to "X"; popping back to one entry resets the
		// title.
		mTypeId = id;
		mTypeName = name;
		Fragment newFragment = CarModelChooseFragment.newInstance(id);
		showFragment(newFragment);
		updateTitle(name);
	}

	public void onCarModelChose(String id, String name) {
		mModelId = id;
		mModelName = name;
		// A null id hides the complete button again, so the result can only be returned once a
		// model id is set.
		if (mModelId != null) {
			changeCompleteBtnStatus(true);
		}
		else {
			changeCompleteBtnStatus(false);
		}
	}

	private void updateTitle(String title) {
		mTitleView.setText(title);
	}

	private void changeCompleteBtnStatus(boolean show) {
		mCompleteBtn.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * Fragments are added rather than replaced, so earlier steps stay in the container underneath.
	 * The four animations cover enter, exit, pop-enter and pop-exit in that order.
	 */
	private void showFragment(Fragment newFragment) {
		if (mFragmentManager != null) {
			FragmentTransaction transaction = mFragmentManager.beginTransaction();

			transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);

			// Add this fragment on top of the container_fragments view,
			// and add the transaction to the back stack so the user can navigate back
			transaction.add(R.id.container_fragments, newFragment);
			transaction.addToBackStack(null);

			// Commit the transaction
			transaction.commit();
		}
	}

}
