/*
 * Switches a screen between a data view and a status panel that this module inflates and adds to
 * the given container. The panel shows loading, failure or no-data states. The constructor adds
 * the panel at full size and starts in the loading state. The owner then calls showSuccessState,
 * showFailState or showNoDataState as results arrive. The panel's button is enabled only in the
 * failure state, and pressing it returns to the disabled loading label and asks the Callback to
 * fetch again.
 */
package cn.obnotra.iov.app.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import cn.obnotra.iov.app.R;

public class ViewTipModule {
    private View mTipLayot;
    private View mDataLayot;

    private ViewGroup mMainLayout;
    private Context mContext;
    private Callback mCallBack;
    private Button tipBtn;

    public ViewTipModule(Context context, ViewGroup mianLayout, View dataLayot, Callback callBack) {
        this.mContext = context;
        this.mMainLayout = mianLayout;
        this.mDataLayot = dataLayot;
        this.mCallBack = callBack;

        init();
    }

    void init() {
        LayoutInflater inflater = LayoutInflater.from(mContext);

        // Inflated with no parent; its size and centering come from the FrameLayout params passed
        // to addView below.
        mTipLayot = inflater.inflate(R.layout.common_load_page_fail, null);
        tipBtn = (Button) mTipLayot.findViewById(R.id.refresh_btn);

        tipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipBtn.setText(mContext.getResources().getString(R.string.loading_tv));
                tipBtn.setEnabled(false);
                // The owner must follow up with one of the show*State methods, or the button stays
                // disabled with the loading label.
                mCallBack.getData();
            }
        });

        FrameLayout.LayoutParams fllp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        fllp.gravity = Gravity.CENTER;
        mMainLayout.addView(mTipLayot, fllp);

        showLodingState();
    }

    public void showLodingState() {
        changeToTip();
        tipBtn.setEnabled(false);
        tipBtn.setText(mContext.getResources().getString(R.string.loading_tv));
    }

    public void showSuccessState() {
        changeToData();
    }

    public void showFailState() {
        changeToTip();
        tipBtn.setEnabled(true);
        tipBtn.setText(mContext.getResources().getString(R.string.prompt_load_page_fail));
    }

    /**
     * The button is disabled here too, so an empty result offers no retry from the panel.
     */
    public void showNoDataState() {
        changeToTip();
        tipBtn.setEnabled(false);
        tipBtn.setText(mContext.getResources().getString(R.string.no_data));
    }

    /**
     * Only visibility changes; the panel stays attached to mainLayout for the module's lifetime.
     */
    private void changeToData() {
        ViewUtils.visible(mDataLayot);
        ViewUtils.gone(mTipLayot);
    }

    private void changeToTip() {
        ViewUtils.gone(mDataLayot);
        ViewUtils.visible(mTipLayot);
    }

    /**
     * Implemented by the owner to restart loading when the failure button is pressed.
     */
    public interface Callback {
        void getData();
    }
}
