/*
 * Shows one image file full screen in a zoomable PhotoView and closes when it is tapped. The file
 * path comes from the photoPath extra. A missing or empty path, or a file that cannot be decoded,
 * shows a failure toast and ends the activity. onDestroy calls clear on the view and drops the
 * reference.
 */
package cn.mitenix.kartor.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import cn.obnotra.iov.app.R;
import cn.mitenix.kartor.ui.PhotoView;
import cn.mitenix.kartor.util.ToastUtils;

public final class ViewPhotoActivity extends Activity {
    public static final String INTENT_EXTRA_PHOTO_PATH = "photoPath";

    private PhotoView mPhotoView;

    private String mPhotoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean isArgsValid = false;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mPhotoPath = extras.getString(INTENT_EXTRA_PHOTO_PATH);
            if (mPhotoPath != null && mPhotoPath.length() > 0) {
                isArgsValid = true;
            }
        }
        // Returns before setContentView, so mPhotoView stays null and onDestroy skips clear.
        if (!isArgsValid) {
            onError();
            return;
        }

        this.setContentView(R.layout.activity_view_photo);

        Bitmap bitmap = null;
        try {
            // decodeFile returns null for an unreadable file, and an OutOfMemoryError from a large
            // image is caught as well; both cases end in onError.
            bitmap = BitmapFactory.decodeFile(mPhotoPath);
        } catch (OutOfMemoryError | Exception e) {
            // Ignore
        }

        if (bitmap != null) {

            mPhotoView = (PhotoView) findViewById(R.id.photo_view);

            mPhotoView.bindPhoto(bitmap);
            mPhotoView.enableImageTransforms(true);
            mPhotoView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        } else {
            onError();
        }
    }

    @Override
    public void onDestroy() {
        if (mPhotoView != null) {
            mPhotoView.clear();
            mPhotoView = null;
        }
        super.onDestroy();
    }

    private void onError() {
        ToastUtils.showPromptFail(this);
        finish();
    }
}
