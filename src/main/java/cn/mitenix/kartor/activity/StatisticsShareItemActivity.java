/*
 * Offers two share targets for an image whose path arrives in the "imgPath" extra. The friend tile
 * opens ChooseShareFriendActivity and the circle tile opens ChooseShareCircleActivity. Both
 * receive the same path plus a "from" tag naming this screen, and the back button finishes the
 * screen.
 */
package cn.mitenix.kartor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import cn.obnotra.iov.app.R;

public class StatisticsShareItemActivity extends Activity implements View.OnClickListener {

	public static final String SHARE_FRIEND = "from";
	public static final String SHARE_CIRCLE = "from";

	private RelativeLayout shareFrinds, shareCircle, shareSMS;
	private ImageButton back;
	private String imgPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_statistics_share);
		shareFrinds = (RelativeLayout) findViewById(R.id.share_frinds);
		shareCircle = (RelativeLayout) findViewById(R.id.share_circle);
		back = (ImageButton) findViewById(R.id.back_btn);

		shareFrinds.setOnClickListener(this);
		shareCircle.setOnClickListener(this);
		back.setOnClickListener(this);
		// Read once here and forwarded unchanged to either target; it is null if the extra was not
		// supplied.
		imgPath = getIntent().getStringExtra("imgPath");
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.share_frinds) {
			Intent intent = new Intent();
			intent.setClass(this, ChooseShareFriendActivity.class);
			intent.putExtra("imgPath", imgPath);
			// Tells the target activity which screen launched it.
			intent.putExtra("from", "StatisticsShareItemActivity");
			startActivity(intent);
		} else if (id == R.id.share_circle) {
			Intent intent = new Intent();
			intent.setClass(this, ChooseShareCircleActivity.class);
			intent.putExtra("imgPath", imgPath);
			intent.putExtra("from", "StatisticsShareItemActivity");
			startActivity(intent);
		} else if (id == R.id.back_btn) {
			finish();
		}
	}
}
