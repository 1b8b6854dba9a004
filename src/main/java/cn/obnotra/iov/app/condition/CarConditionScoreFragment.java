/*
 * Runs a car condition check and reveals six per-system results one at a time. doCheck runs once
 * the activity is created and again from the retest button. It resets the running total to 100,
 * shows all six spinners and starts a threaded GetCarConditionScoreOperation. The listener stores
 * the ScoreBean and schedules mDisplayStateRunnable so that the first result appears no sooner
 * than 1.5 seconds after the start. The runnable then reveals one item every 1.5 seconds, deducts
 * each abnormal item's score through Callback, and ends with the bean's overall score.
 */
package cn.obnotra.iov.app.condition;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.obnotra.iov.app.R;
import cn.obnotra.iov.app.sys.ActivityNav;
import cn.obnotra.iov.app.sys.UserData;
import cn.mitenix.kartor.util.SharedPreferencesUtils;
import cn.mitenix.kartor.util.ToastUtils;
import cn.mitenix.kartor.util.Utils;

import com.cylemex.android.carter.network.HttpOperation;
import com.cylemex.android.carter.util.MyTextUtils;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment
public class CarConditionScoreFragment extends Fragment {
    /**
     * Bundle key for the cid; newInstance stores it and onCreate reads it back.
     */
    public static final String FRAGMENT_ARG_KEY_CID = "cid";
    /**
     * Milliseconds between successive item reveals, and also the shortest wait from the start of a
     * check to the first reveal.
     */
    private static final long TIME_INTERVAL = 1500;
    /**
     * Value of the running total at the start of each check; abnormal items are subtracted from
     * it.
     */
    private static final int SCORE_INIT = 100;
    /**
     * Floor for both the running total and the final score passed to the callback.
     */
    private static final int SCORE_MIN = 0;

    /**
     * Per-item spinners, shown while a check runs and hidden one by one as each result is
     * revealed.
     */
    @ViewById(resName = "score_power_loading")
    ProgressBar mScorePowerLoading;
    @ViewById(resName = "score_batholith_loading")
    ProgressBar mScoreBatholithLoading;
    @ViewById(resName = "score_body_loading")
    ProgressBar mScoreBodyLoading;
    @ViewById(resName = "score_data_stream_loading")
    ProgressBar mScoreDataStreamLoading;
    @ViewById(resName = "score_signal_loading")
    ProgressBar mScoreSignalLoading;
    @ViewById(resName = "score_dynamic_run_loading")
    ProgressBar mScoreDynamicRunLoading;

    /**
     * Per-item result icons; when revealed, their background is set to the normal or exception
     * drawable.
     */
    @ViewById(resName = "score_power_state")
    ImageView mScorePowerState;
    @ViewById(resName = "score_batholith_state")
    ImageView mScoreBatholithState;
    @ViewById(resName = "score_body_state")
    ImageView mScoreBodyState;
    @ViewById(resName = "score_data_stream_state")
    ImageView mScoreDataStreamState;
    @ViewById(resName = "score_signal_state")
    ImageView mScoreSignalState;
    @ViewById(resName = "score_dynamic_run_state")
    ImageView mScoreDynamicRunState;

    private Activity mActivity;
    private String mCid;
    private String mUid;

    /**
     * True from doCheck until the sixth item is shown, the request fails or the view is destroyed;
     * meanwhile it blocks a second check and all item taps.
     */
    private boolean mIsLoading;
    /**
     * Set true after a successful response and false after a failed one; item taps need it because
     * they read mScoreBean.
     */
    private boolean mIsLoadSuccess;
    /**
     * Wall-clock start of the current check, used to pad the first reveal out to TIME_INTERVAL.
     */
    private long mReTestBeginTime;
    private Handler mUiHandler = new Handler();
    /**
     * Step counter for mDisplayStateRunnable: values 1 to 6 pick the item to reveal. It returns to
     * 0 after step 6 or in onDestroyView, so the next check starts from the first item.
     */
    private int times;
    private ScoreBean mScoreBean;
    private Callback mCallback;
    /**
     * Running total after deductions; for example, 100 with abnormal items scoring 30, 50 and 40
     * gives 70, then 20, then 0 after clamping at SCORE_MIN.
     */
    private int mTotalScore;

    /**
     * Shows one item's result; only an abnormal item lowers the running total, by that item's own
     * score.
     */
    private void updateUI(boolean isNormal, ImageView iv, int score) {
        if (isNormal) {
            iv.setBackgroundResource(R.drawable.car_condition_score_normal);
        } else {
            iv.setBackgroundResource(R.drawable.car_condition_score_exception);
            updateScore(score);
        }
    }

    /**
     * Each run reveals one item in fixed order and reposts itself TIME_INTERVAL later until the
     * sixth, so the six reveals span 7.5 seconds after the first. It reads mScoreBean, which must
     * be set before the first post.
     */
    Runnable mDisplayStateRunnable = new Runnable() {
        @Override
        public void run() {
            times++;
            switch (times) {
                case 1:
                    mScorePowerLoading.setVisibility(View.INVISIBLE);
                    mScorePowerState.setVisibility(View.VISIBLE);
                    updateUI(mScoreBean.dss.isNormal(), mScorePowerState, mScoreBean.dss.score);
                    break;
                case 2:
                    mScoreBatholithLoading.setVisibility(View.INVISIBLE);
                    mScoreBatholithState.setVisibility(View.VISIBLE);
                    updateUI(mScoreBean.uss.isNormal(), mScoreBatholithState, mScoreBean.uss.score);
                    break;
                case 3:
                    mScoreBodyLoading.setVisibility(View.INVISIBLE);
                    mScoreBodyState.setVisibility(View.VISIBLE);
                    updateUI(mScoreBean.css.isNormal(), mScoreBodyState, mScoreBean.css.score);
                    break;
                case 4:
                    mScoreDataStreamLoading.setVisibility(View.INVISIBLE);
                    mScoreDataStreamState.setVisibility(View.VISIBLE);
                    updateUI(mScoreBean.isDtssNormal(), mScoreDataStreamState, mScoreBean.dtss.score);
                    break;
                case 5:
                    mScoreSignalLoading.setVisibility(View.INVISIBLE);
                    mScoreSignalState.setVisibility(View.VISIBLE);
                    updateUI(mScoreBean.sss.isNormal(), mScoreSignalState, mScoreBean.sss.score);
                    break;
                case 6:
                    mScoreDynamicRunLoading.setVisibility(View.INVISIBLE);
                    mScoreDynamicRunState.setVisibility(View.VISIBLE);
                    // Cleared only here, on failure or when the view is destroyed, so retest and
                    // item taps stay blocked until the last item is shown.
                    mIsLoading = false;
                    // The last item does not go through updateUI, so its score is not deducted;
                    // the final value comes from the bean's overall score instead.
                    if (mScoreBean.isTrsNormal()) {
                        mScoreDynamicRunState.setBackgroundResource(R.drawable.car_condition_score_normal);
                    } else {
                        mScoreDynamicRunState.setBackgroundResource(R.drawable.car_condition_score_exception);
                    }
                    finishScore(mScoreBean.score);
                    break;
            }
            // Items 1 to 5 schedule the next step; after item 6 the counter resets and the chain
            // stops.
            if (times < 6) {
                mUiHandler.postDelayed(mDisplayStateRunnable, TIME_INTERVAL);
            } else {
                times = 0;
            }
        }
    };

    /**
     * Resets the running total and tells the callback that a check has begun; runs before any item
     * is revealed.
     */
    private void startScore() {
        mTotalScore = SCORE_INIT;
        if (mCallback != null) {
            mCallback.onDetectStart(mTotalScore);
        }
    }

    /**
     * Deducts one item's score from the running total, clamps it at SCORE_MIN and reports the new
     * total. Without a callback nothing is deducted, so the total stays at its start value.
     */
    private void updateScore(int score) {
        if (mCallback != null) {
            mTotalScore -= score;
            if (mTotalScore < SCORE_MIN) {
                mTotalScore = SCORE_MIN;
            }
            mCallback.onDetectUpdate(mTotalScore);
        }
    }

    /**
     * Reports success with the bean's overall score, raised to SCORE_MIN if negative; the running
     * total is not used here.
     */
    private void finishScore(int score) {
        if (mCallback != null) {
            if (score < SCORE_MIN) {
                score = SCORE_MIN;
            }
            mCallback.onDetectFinish(true, score);
        }
    }

    /**
     * Creates the AndroidAnnotations-generated subclass, which wires the bound views and click
     * handlers, and passes the cid as an argument.
     */
    public static CarConditionScoreFragment newInstance(String cid) {
        CarConditionScoreFragment fragment = new CarConditionScoreFragment_();
        Bundle bundle = new Bundle();
        bundle.putSerializable(FRAGMENT_ARG_KEY_CID, cid);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Replaces any earlier callback; only one is held at a time.
     */
    public void addCallback(Callback callback) {
        mCallback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the user id from preferences and the cid from the arguments. A missing or empty
        // cid only shows a failure toast; doCheck still runs later from onActivityCreated.
        mActivity = getActivity();
        mUid = SharedPreferencesUtils.getUserId(mActivity);
        boolean isArgsValid = false;
        Bundle args = getArguments();
        if (args != null) {
            mCid = args.getSerializable(FRAGMENT_ARG_KEY_CID).toString();
            if (!Utils.isStrEmpty(mCid)) {
                isArgsValid = true;
            }
        }
        if (!isArgsValid) {
            ToastUtils.showPromptFail(mActivity);
        }
    }

    @Click(resName = "score_onsultation_btn")
    public void doOnsultation() {
        // Used when no phone number is stored or the user is not of the 4S type.
        String defaultPhone = "4000000000";
        String phone = SharedPreferencesUtils.getString(mActivity, "userTel");
        if (MyTextUtils.isBlank(phone) || !UserData.getInstance(mActivity).isType4S()) {
            phone = defaultPhone;
        }
        Intent intent = new Intent();
        // ACTION_CALL places the call directly rather than opening the dialer.
        intent.setAction(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + phone));
        mActivity.startActivity(intent);
    }

    @Click(resName = "score_retest_btn")
    public void doCheck() {
        if (!mIsLoading) {
            mIsLoading = true;
            startScore();
            // Taken before the request starts so that the wait for the first reveal includes the
            // network time.
            mReTestBeginTime = System.currentTimeMillis();
            hiddenStateIcon();
            dispalyLoading();
            getDefectResult();
        }
    }

    @Click(resName = "score_power_btn")
    public void scorePowerBtnClick() {
        if (mIsLoadSuccess && !mScoreBean.dss.isNormal() && !mIsLoading) {
            ActivityNav.startSystemFault(mActivity,
                    getSystemFaultDTOList(mScoreBean.dss.specificFaultList), getResources()
                            .getString(R.string.score_power));
        }
    }

    @Click(resName = "score_batholith_btn")
    public void scoreBatholithBtnClick() {
        if (mIsLoadSuccess && !mScoreBean.uss.isNormal() && !mIsLoading) {
            ActivityNav.startSystemFault(mActivity,
                    getSystemFaultDTOList(mScoreBean.uss.specificFaultList), getResources()
                            .getString(R.string.score_batholith));
        }
    }

    @Click(resName = "score_body_btn")
    public void scoreBodyBtnClick() {
        if (mIsLoadSuccess && !mScoreBean.css.isNormal() && !mIsLoading) {
            ActivityNav.startSystemFault(mActivity,
                    getSystemFaultDTOList(mScoreBean.css.specificFaultList), getResources()
                            .getString(R.string.score_body));
        }
    }

    @Click(resName = "score_data_stream_btn")
    public void scoreDataStreamBtnClick() {
        if (mIsLoadSuccess && !mScoreBean.isDtssNormal() && !mIsLoading) {
            // This item and the dynamic-run item pass a list taken straight from the bean instead
            // of converting SpecificFault entries.
            ActivityNav.startSystemFault(mActivity,
                    mScoreBean.dtss.systemFaultDTOList, getResources()
                            .getString(R.string.score_data_stream));
        }
    }

    @Click(resName = "score_signal_btn")
    public void scoreSignalBtnClick() {
        if (mIsLoadSuccess && !mScoreBean.sss.isNormal() && !mIsLoading) {
            ActivityNav.startSystemFault(mActivity,
                    getSystemFaultDTOList(mScoreBean.sss.specificFaultList), getResources()
                            .getString(R.string.score_signal));
        }
    }

    @Click(resName = "score_dynamic_run_btn")
    public void scoreDynamicRunBtnClick() {
        if (mIsLoadSuccess && !mScoreBean.isTrsNormal() && !mIsLoading) {
            ActivityNav.startSystemFault(mActivity,
                    mScoreBean.trs.systemFaultDTOList, getResources()
                            .getString(R.string.score_dynamic_run));
        }
    }

    /**
     * Maps each SpecificFault to a SystemFaultDTO in order, with faultKey as the title and
     * faultDes as the content; a null list yields null and an empty list yields an empty one.
     */
    private ArrayList<SystemFaultDTO> getSystemFaultDTOList(
            List<FaultBean.SpecificFault> specificFaultList) {
        ArrayList<SystemFaultDTO> mSystemFaultDTOs = null;
        if (specificFaultList != null) {
            mSystemFaultDTOs = new ArrayList<SystemFaultDTO>();
            for (int i = 0; i < specificFaultList.size(); i++) {
                FaultBean.SpecificFault bean = specificFaultList.get(i);
                SystemFaultDTO dao = new SystemFaultDTO();
                dao.setSystemTitle(bean.faultKey);
                dao.setSystemContent(bean.faultDes);
                mSystemFaultDTOs.add(dao);
            }
        }

        return mSystemFaultDTOs;
    }

    public void getDefectResult() {
        GetCarConditionScoreOperation getCarConditionScoreOperation = new GetCarConditionScoreOperation(
                new HttpOperation.IHttpOperationListener() {
                    @Override
                    public void onHttpOperationComplete(
                            HttpOperation httpOperation) {
                        // Drops the result when the fragment has no view, since both branches
                        // touch views.
                        if (getView() == null) {
                            return;
                        }
                        if (httpOperation.getOperationResult().isSuccess) {
                            mIsLoadSuccess = true;
                            mScoreBean = ((GetCarConditionScoreOperation) httpOperation)
                                    .getData();

                            // Pads the first reveal to TIME_INTERVAL from the start: a response
                            // after 400 ms waits 1100 ms more, while one after 2000 ms is shown at
                            // once.
                            long t = System.currentTimeMillis()
                                    - mReTestBeginTime;
                            if (t >= TIME_INTERVAL) {
                                mUiHandler.post(mDisplayStateRunnable);
                            } else {
                                mUiHandler.postDelayed(mDisplayStateRunnable, TIME_INTERVAL - t);
                            }
                        } else {
                            // On failure all spinners and icons hide and both flags clear so a
                            // retest is possible; the callback then gets a failed finish with
                            // score 0.
                            hiddenAllState();
                            mIsLoading = false;
                            mIsLoadSuccess = false;
                            if (mCallback != null) {
                                mCallback.onDetectFinish(false, 0);
                            }
                        }
                    }
                }, mUid, mCid, mActivity);
        getCarConditionScoreOperation.startThreaded();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.car_condition_scroe_fragment, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts the first check automatically once the activity exists.
        doCheck();
    }

    @Override
    public void onDestroyView() {
        // Cancels pending reveals and resets the step counter and loading flag so that a recreated
        // view can start a fresh check; a response that arrives later is dropped by the getView
        // check.
        mUiHandler.removeCallbacks(mDisplayStateRunnable);
        times = 0;
        mIsLoading = false;
        super.onDestroyView();
    }

    /**
     * Hides only the result icons; spinners are shown or hidden separately.
     */
    private void hiddenStateIcon() {
        mScoreDynamicRunState.setVisibility(View.INVISIBLE);
        mScoreSignalState.setVisibility(View.INVISIBLE);
        mScoreDataStreamState.setVisibility(View.INVISIBLE);
        mScoreBodyState.setVisibility(View.INVISIBLE);
        mScoreBatholithState.setVisibility(View.INVISIBLE);
        mScorePowerState.setVisibility(View.INVISIBLE);
    }

    private void hiddenAllState() {
        // Used on a failed request, so the rows are left with neither spinner nor icon.
        hiddenStateIcon();
        mScoreDynamicRunLoading.setVisibility(View.INVISIBLE);
        mScoreSignalLoading.setVisibility(View.INVISIBLE);
        mScoreDataStreamLoading.setVisibility(View.INVISIBLE);
        mScoreBodyLoading.setVisibility(View.INVISIBLE);
        mScoreBatholithLoading.setVisibility(View.INVISIBLE);
        mScorePowerLoading.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows every spinner; each one is hidden again by its own reveal step.
     */
    private void dispalyLoading() {
        mScoreDynamicRunLoading.setVisibility(View.VISIBLE);
        mScoreSignalLoading.setVisibility(View.VISIBLE);
        mScoreDataStreamLoading.setVisibility(View.VISIBLE);
        mScoreBodyLoading.setVisibility(View.VISIBLE);
        mScoreBatholithLoading.setVisibility(View.VISIBLE);
        mScorePowerLoading.setVisibility(View.VISIBLE);
    }

    /**
     * onDetectStart gets 100, onDetectUpdate fires after each abnormal item among the first five,
     * and onDetectFinish fires once, with success and the overall score or with failure and 0.
     */
    public interface Callback {
        void onDetectStart(int score);
        void onDetectUpdate(int score);
        void onDetectFinish(boolean isSuccess, int score);
    }
}
