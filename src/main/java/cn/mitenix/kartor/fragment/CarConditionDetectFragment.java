/*
 * Runs a car condition check for one car and shows the outcome. A tap on the start button launches
 * a CarConditionDetectOp with this fragment as listener and starts a looping sweep animation in
 * DetectAnimContoller. On success the check finishes only when the operation has replied and the
 * sweep has made at least two legs, whichever comes last; a failed reply finishes it at once.
 * onDetectComplete then stops the sweep and either fills the score, stars and sorted item list
 * into a bottom popup and slides it up, or shows a failure toast. The popup opens and closes
 * through buttons, vertical flings and the back key, which the host must forward to onKeyDown.
 */
package cn.mitenix.kartor.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ListView;
import android.widget.TextView;

import cn.obnotra.iov.app.R;
import cn.mitenix.kartor.activity.adapter.CarConditionDetectAdapter;
import cn.mitenix.kartor.domain.CarConditionDetectResult;
import cn.mitenix.kartor.domain.MyCarBean;
import cn.mitenix.kartor.gesture.SwipeDetector;
import cn.mitenix.kartor.util.ListSortUtils;
import cn.mitenix.kartor.util.SharedPreferencesUtils;
import cn.mitenix.kartor.util.ToastUtils;

import com.cylemex.android.carter.cms.CarConditionDetectOp;
import com.cylemex.android.carter.network.cms.CmsSocketOperation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class CarConditionDetectFragment extends Fragment
    implements CmsSocketOperation.CmsSocketOperationListener {

  /**
   * Bundle key under which newInstance stores the serializable MyCarBean that onCreate reads back.
   */
  public static final String FRAGMENT_ARG_KEY_CAR_BEAN = "bean";

  private Activity mActivity;

  private View mDetectResultPopup;

  private View mDetectResultPopupShowButton;

  private View mDetectResultPopupDismissButton;

  private DetectAnimContoller mDetectAnimContoller;

  private TextView mDetectResultScore;
  private TextView mDetectResultDes;
  private ListView mDetectResultInfoList;

  private View mDetectResultSta1, mDetectResultSta2, mDetectResultSta3, mDetectResultSta4,
      mDetectResultSta5;

  private CarConditionDetectResult mDetectResult;

  private GestureDetector mDismissResultPopupGestureDetector;
  private GestureDetector mShowResultPopupGestureDetector;


  /**
   * Run state for one detection. startDetect resets all four, onOperationComplete sets the last
   * three, and onDetectComplete reads them once both the reply and the minimum sweep are done.
   */
  private boolean mIsDetecting;
  private boolean mIsDetectRequestComplete;
  private boolean mIsDetectSuccess;
  private boolean mIsDetectFailedByFlameout;

  private MyCarBean myCarBean;

  /**
   * Passing the car through arguments rather than a constructor lets the bean come back from the
   * arguments Bundle when the system recreates the fragment.
   */
  public static CarConditionDetectFragment newInstance(MyCarBean myCarBean) {
    CarConditionDetectFragment fragment = new CarConditionDetectFragment();
    Bundle args = new Bundle();
    args.putSerializable(FRAGMENT_ARG_KEY_CAR_BEAN, myCarBean);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mActivity = getActivity();
    // extract activity start argument
    boolean isArgsValid = false;
    // Missing arguments or a null bean only produce a toast, and myCarBean stays null; startDetect
    // reads its cid and mid without a further check.
    final Bundle args = getArguments();
    if (args != null) {
      myCarBean = (MyCarBean) args.getSerializable(FRAGMENT_ARG_KEY_CAR_BEAN);
      isArgsValid = myCarBean != null;
    }
    if (!isArgsValid) {
      ToastUtils.showPromptErrorShort(mActivity, "发生错误，请重试！");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, final ViewGroup container,
      Bundle savedInstanceState) {

    final View rootView =
        inflater.inflate(R.layout.fragment_car_condition_detect, container, false);

    // Swipe up on the show button opens the popup. Any exception while judging the fling is
    // swallowed and counts as no swipe, so the event is reported as unhandled.
    mShowResultPopupGestureDetector =
        new GestureDetector(mActivity, new GestureDetector.SimpleOnGestureListener() {
          private final SwipeDetector detector = new SwipeDetector();

          @Override
          public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
              if (detector.isSwipeUp(e1, e2, velocityY)) {
                showResultPopup();
                return true;
              }
            } catch (Exception e) {
            }
            return false;
          }
        });

    // Swipe down on the popup or its dismiss button closes it; it is the same scheme as above,
    // mirrored.
    mDismissResultPopupGestureDetector =
        new GestureDetector(mActivity, new GestureDetector.SimpleOnGestureListener() {
          private final SwipeDetector detector = new SwipeDetector();

          @Override
          public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
              if (detector.isSwipeDown(e1, e2, velocityY)) {
                dismissResultPopup();
                return true;
              }
            } catch (Exception e) {
            }
            return false;
          }
        });

    mDetectResultPopup = rootView.findViewById(R.id.detect_result_popup);
    // Making the view long-clickable lets View.onTouchEvent consume ACTION_DOWN when the detector
    // does not. The view then receives the rest of the gesture, which the GestureDetector needs to
    // see a fling.
    mDetectResultPopup.setLongClickable(true);
    mDetectResultPopup.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return mDismissResultPopupGestureDetector.onTouchEvent(event);
      }
    });

    mDetectResultPopupShowButton = rootView.findViewById(R.id.detect_result_popup_show_button);
    mDetectResultPopupShowButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showResultPopup();
      }
    });
    mDetectResultPopupShowButton.setLongClickable(true);
    // A recognised fling returns true, so View.onTouchEvent does not see the ACTION_UP and the
    // click listener above does not also fire.
    mDetectResultPopupShowButton.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return mShowResultPopupGestureDetector.onTouchEvent(event);
      }
    });

    mDetectResultPopupDismissButton =
        rootView.findViewById(R.id.detect_result_popup_dismiss_button);
    mDetectResultPopupDismissButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismissResultPopup();
      }
    });
    mDetectResultPopupDismissButton.setLongClickable(true);
    mDetectResultPopupDismissButton.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return mDismissResultPopupGestureDetector.onTouchEvent(event);
      }
    });

    mDetectAnimContoller = new DetectAnimContoller(mActivity, rootView);
    // A detection still running when the view is rebuilt sweeps again, so its reply can finish it.
    if (mIsDetecting) {
      mDetectAnimContoller.startAnim();
    }
    final View startDetectButton = rootView.findViewById(R.id.btn_start_detect);

    startDetectButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Taps during a running detection are ignored, so only one operation is in flight at a
        // time.
        if (!mIsDetecting) {
          if (!mDetectAnimContoller.isPlaying()) {
            mDetectAnimContoller.startAnim();
            rootView.invalidate();
          }
          startDetect();
        }
      }
    });

    // These views are looked up again each time the view is rebuilt; updateDetectResultView writes
    // into whichever set is current.
    mDetectResultScore = (TextView) rootView.findViewById(R.id.detect_result_score);
    mDetectResultDes = (TextView) rootView.findViewById(R.id.detect_result_des);
    mDetectResultSta1 = rootView.findViewById(R.id.detect_result_star_1);
    mDetectResultSta2 = rootView.findViewById(R.id.detect_result_star_2);
    mDetectResultSta3 = rootView.findViewById(R.id.detect_result_star_3);
    mDetectResultSta4 = rootView.findViewById(R.id.detect_result_star_4);
    mDetectResultSta5 = rootView.findViewById(R.id.detect_result_star_5);
    mDetectResultInfoList = (ListView) rootView.findViewById(R.id.detect_result_info_list);

    return rootView;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // mDetectResult lives on the fragment instance, so a result from an earlier run is redrawn
    // into the freshly inflated views.
    if (mDetectResult != null) {
      updateDetectResultView(mDetectResult);
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // Clearing mActivity makes any later reply a no-op in onDetectComplete. onOperationComplete
    // still records the flags and the result, and the next onActivityCreated redraws that result.
    mActivity = null;
    if (mDetectAnimContoller != null) {
      mDetectAnimContoller.stopAnim();
    }
  }

  /**
   * All outcome flags are reset before the request goes out, so a previous run's success or
   * flameout cannot leak into this one.
   */
  private void startDetect() {
    mIsDetecting = true;
    mIsDetectRequestComplete = false;
    mIsDetectSuccess = false;
    mIsDetectFailedByFlameout = false;

    final CarConditionDetectOp op =
        new CarConditionDetectOp(SharedPreferencesUtils.getUserId(mActivity),
            myCarBean.getCid(), myCarBean.getMid(), this);
    op.startThreaded();
  }

  /**
   * Runs only after both completion conditions hold. stopAnim resets mIsPlaying, which stops the
   * leg listener from starting another leg.
   */
  private void onDetectComplete() {
    // mActivity is set in onCreate and cleared in onDetach, so a reply after leaving changes nothing.
    if (mActivity != null) {
      mIsDetecting = false;
      if (mDetectAnimContoller != null) {
        mDetectAnimContoller.stopAnim();
      }
      if (mIsDetectSuccess) {
        updateDetectResultView(mDetectResult);
        // 显示检测结果
        showResultPopup();
      } else {
        // The flameout flag is only set by a failed reply. A successful reply with a null result,
        // or an exception while reading it, leaves both flags false and ends here with the network
        // message at the next sweep leg.
        if (mIsDetectFailedByFlameout) {
          ToastUtils.showPromptErrorShort(mActivity, "车辆未点火，无法进行车况检查！");
        } else {
          ToastUtils.showPromptErrorShort(mActivity, "网络异常，暂时无法检测！");
        }
      }
    }
  }

  /**
   * Null means there is no result to show, and the views keep whatever they showed before.
   */
  private void updateDetectResultView(CarConditionDetectResult result) {
    if (result == null) {
      return;
    }

    mDetectResultScore.setText(String.valueOf(result.score));
    mDetectResultDes.setText(result.des);
    //设置星级
    int star = result.star;
    if (star < 1) {
      mDetectResultSta1.setBackgroundResource(R.drawable.star_zero);
    } else if (star >= 1 && star < 2) {
      mDetectResultSta1.setBackgroundResource(R.drawable.star_half);
    } else {
      mDetectResultSta1.setBackgroundResource(R.drawable.star_full);
    }

    if (star < 3) {
      mDetectResultSta2.setBackgroundResource(R.drawable.star_zero);
    } else if (star >= 3 && star < 4) {
      mDetectResultSta2.setBackgroundResource(R.drawable.star_half);
    } else {
      mDetectResultSta2.setBackgroundResource(R.drawable.star_full);
    }

    if (star < 5) {
      mDetectResultSta3.setBackgroundResource(R.drawable.star_zero);
    } else if (star >= 5 && star < 6) {
      mDetectResultSta3.setBackgroundResource(R.drawable.star_half);
    } else {
      mDetectResultSta3.setBackgroundResource(R.drawable.star_full);
    }

    if (star < 7) {
      mDetectResultSta4.setBackgroundResource(R.drawable.star_zero);
    } else if (star >= 7 && star < 8) {
      mDetectResultSta4.setBackgroundResource(R.drawable.star_half);
    } else {
      mDetectResultSta4.setBackgroundResource(R.drawable.star_full);
    }

    if (star < 9) {
      mDetectResultSta5.setBackgroundResource(R.drawable.star_zero);
    } else if (star >= 9 && star < 10) {
      mDetectResultSta5.setBackgroundResource(R.drawable.star_half);
    } else {
      mDetectResultSta5.setBackgroundResource(R.drawable.star_full);
    }

    // Empty list when result.info is null, so the adapter always gets a list.
    List<CarConditionDetectResult.DetectItemInfo> list =
        new ArrayList<CarConditionDetectResult.DetectItemInfo>();
    if(result.info != null){
      // Copying into a separate ArrayList means reordering it cannot write through to the
      // result.info array, as a bare Arrays.asList view would.
      list = new ArrayList<CarConditionDetectResult.DetectItemInfo>(Arrays.asList(result.info));
    }

    ListSortUtils.sort(list, new CarConditionDetectResult.DetectItemInfo.ScoreComparator());
    // A new adapter is built for each result rather than updating the old one.
    CarConditionDetectAdapter adapter = new CarConditionDetectAdapter(list, mActivity);
    mDetectResultInfoList.setAdapter(adapter);



    // The show button becomes visible only once some result has been drawn.
    mDetectResultPopupShowButton.setVisibility(View.VISIBLE);
  }


  /**
   * Reply callback for operations this fragment listens to; other operation types are ignored.
   */
  @Override
  public void onOperationComplete(CmsSocketOperation operation) {

    if (operation instanceof CarConditionDetectOp) {
      // Marked complete before the outcome is checked, so onSweepTimesExceeded can finish the run
      // even when the success branch stores nothing.
      mIsDetectRequestComplete = true;
      if (operation.getOperationResult().isSuccess) {
        try {
          final CarConditionDetectOp op = (CarConditionDetectOp) operation;
          final CarConditionDetectResult result = op.getResult();
          if (result != null) {
            mIsDetectSuccess = true;
            mDetectResult = result;
            // If the sweep already has two legs, finish now; otherwise the next leg end finishes
            // through onSweepTimesExceeded.
            if (mDetectAnimContoller.isSweepTimesExceeded()) {
              onDetectComplete();
            }
          }
        } catch (Exception e) {
        }
      } else {
        mIsDetectSuccess = false;
        // Failure skips the minimum sweep and ends the run immediately.
        mIsDetectFailedByFlameout = ((CarConditionDetectOp) operation).isFailedByFlameout();
        onDetectComplete();
      }
    }
  }

  private void showResultPopup() {
    // Slides up from the offset where only the show-button strip would be left in view. With a
    // parent 1000 px tall and a button 100 px tall, the popup starts 900 px down and moves to 0.
    final TranslateAnimation anim =
        new TranslateAnimation(0, 0, ((View) mDetectResultPopup.getParent()).getHeight()
            - (float) mDetectResultPopupShowButton.getHeight(), 0);
    anim.setDuration(getResources().getInteger(R.integer.config_popup_anim_time));
    mDetectResultPopup.startAnimation(anim);
    // Visibility changes right after the animation starts, so isResultPopupShowing reports the
    // final state at once.
    mDetectResultPopup.setVisibility(View.VISIBLE);
  }

  private void dismissResultPopup() {
    // The reverse of showResultPopup, ending at the same offset, from 0 to 900 px in the earlier
    // example.
    final TranslateAnimation anim =
        new TranslateAnimation(0, 0, 0, ((View) mDetectResultPopup.getParent()).getHeight()
            - (float) mDetectResultPopupShowButton.getHeight());
    anim.setDuration(getResources().getInteger(R.integer.config_popup_anim_time));
    mDetectResultPopup.startAnimation(anim);
    mDetectResultPopup.setVisibility(View.INVISIBLE);
  }

  private boolean isResultPopupShowing() {
    return mDetectResultPopup != null && mDetectResultPopup.getVisibility() == View.VISIBLE;
  }

  /**
   * Not an Android override: the host activity must forward key presses. It returns true only when
   * back closed the popup, so the host can skip its own back handling.
   */
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean rtv = false;
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      if (isResultPopupShowing()) {
        dismissResultPopup();
        rtv = true;
      }
    }
    return rtv;
  }

  /**
   * Drives the sweep. An image view and two list views play down and up legs in turn, and each
   * finished leg adds to a counter that gates completion.
   */
  private final class DetectAnimContoller {

    /**
     * Two legs mean at least one full down-and-up pass is shown before a successful result
     * appears.
     */
    private static final int MIN_SWEEP_TIMES = 2;

    public DetectAnimContoller(Context context, View rootView) {
      mContext = context;
      spaceshipImage = rootView.findViewById(R.id.anim1);
      lvLy = rootView.findViewById(R.id.bb_lv_ly);
      lv = rootView.findViewById(R.id.bb_lv);
      upBai = AnimationUtils.loadAnimation(mContext, R.anim.up_bai);
      downBai = AnimationUtils.loadAnimation(mContext, R.anim.down_bai);
      upAnimation2 = AnimationUtils.loadAnimation(mContext, R.anim.up);
      downAnimation2 = AnimationUtils.loadAnimation(mContext, R.anim.down);

      // Only the image's animations carry listeners. Their end event starts the next leg for all
      // three views, which keeps them in step.
      upAnimation = AnimationUtils.loadAnimation(mContext, R.anim.up);
      upAnimation.setAnimationListener(new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
          // Each finished leg counts, and every leg from the second onward notifies the fragment.
          // This repeats while the reply is pending, so a late reply is picked up at the next leg
          // end.
          mSweepTimes++;
          if (isSweepTimesExceeded()) {
            CarConditionDetectFragment.this.onSweepTimesExceeded();
          }
          // Checked after the fragment callback because that callback may call stopAnim. When it
          // does, no new leg starts.
          if (mIsPlaying) {
            // The list animations of the finished leg are cancelled and cleared first, so the next
            // leg restarts all three views from the same point.
            upAnimation2.cancel();
            upBai.cancel();
            lvLy.clearAnimation();
            lv.clearAnimation();
            // The image background is switched for the coming down leg; the up leg uses a
            // different drawable.
            spaceshipImage.setBackgroundResource(R.drawable.z_4);

            spaceshipImage.startAnimation(downAnimation);
            lvLy.startAnimation(downAnimation2);
            lv.startAnimation(downBai);
          }
        }
      });

      downAnimation = AnimationUtils.loadAnimation(mContext, R.anim.down);
      downAnimation.setAnimationListener(new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
          // Same counting and callback as the up leg, so either direction can be the one that
          // reaches the minimum.
          mSweepTimes++;
          if (isSweepTimesExceeded()) {
            CarConditionDetectFragment.this.onSweepTimesExceeded();
          }
          if (mIsPlaying) {
            downAnimation2.cancel();
            downBai.cancel();
            lvLy.clearAnimation();
            lv.clearAnimation();
            spaceshipImage.setBackgroundResource(R.drawable.z_3);

            spaceshipImage.startAnimation(upAnimation);
            lvLy.startAnimation(upAnimation2);
            lv.startAnimation(upBai);
          }
        }
      });
    }

    private boolean mIsPlaying;

    private int mSweepTimes;
    private final Context mContext;
    private final View spaceshipImage;
    private final View lvLy;
    private final View lv;

    private final Animation upBai;
    private final Animation downBai;

    private final Animation upAnimation2;
    private final Animation downAnimation2;

    private final Animation upAnimation;
    private final Animation downAnimation;

    public boolean isPlaying() {
      return mIsPlaying;
    }

    public boolean isSweepTimesExceeded() {
      return mSweepTimes >= MIN_SWEEP_TIMES;
    }

    /**
     * Resets the counter so the next startAnim needs two fresh legs. clearAnimation halts the
     * current leg in every view.
     */
    public void stopAnim() {
      mIsPlaying = false;
      mSweepTimes = 0;

      spaceshipImage.clearAnimation();
      lvLy.clearAnimation();
      lv.clearAnimation();
    }

    /**
     * Always begins with a down leg from a zero count; the listeners alternate the legs after
     * that.
     */
    public void startAnim() {
      mIsPlaying = true;
      mSweepTimes = 0;

      spaceshipImage.setBackgroundResource(R.drawable.z_4);
      spaceshipImage.startAnimation(downAnimation);
      lvLy.startAnimation(downAnimation2);
      lv.startAnimation(downBai);
    }
  }

  /**
   * Called from the animation on every leg at or past the minimum. It finishes the run only when
   * the reply has already arrived.
   */
  void onSweepTimesExceeded() {
    if (mIsDetectRequestComplete) {
      onDetectComplete();
    }
  }
}
