package cn.mitenix.kartor.ui;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.obnotra.iov.app.R;
import cn.mitenix.kartor.util.VoicePlayUtils;

/**
 * Base for a voice-message bubble. Subclasses supply the root view and three icon resources. Play
 * start and stop callbacks refresh the icon.
 */
public abstract class VoicePlayViewBase extends FrameLayout implements VoicePlayUtils.VoicePlayCallback {

    private Context mContext;
    private View mRoot;

    private View mBgView;// 背景
    private int mOriginalBgViewWidth;

    private View mPlayIconView;

    private int mVoiceDuration;// 默认为0
    private String mVoiceFilePath;
    private int mVoiceId;
    private boolean mVoiceCanPlay;

    public VoicePlayViewBase(Context context) {
        super(context);
        init(context);
    }

    public VoicePlayViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        // Called from the constructor, before subclass field initializers have run.
        mRoot = makeRootView(context);
        addView(mRoot);
    }

    protected abstract View makeRootView(Context context);

    /**
     * Child views are looked up only after inflation. Until then mBgView and mPlayIconView stay
     * null, and the update methods skip them.
     */
    @Override
    public void onFinishInflate() {
        if (mRoot != null) {
            initView(mRoot);
        }
    }

    private void initView(View v) {
        mBgView = v.findViewById(R.id.bg);
        // The layout width from the XML is the base that updateMsgViewWidth scales.
        mOriginalBgViewWidth = mBgView.getLayoutParams().width;

        mPlayIconView = v.findViewById(R.id.icon);
    }

    /**
     * Does nothing until setVoiceFile has been called.
     */
    public void playOrStop() {
        if (!mVoiceCanPlay) {
            return;
        }
        if (isOnPlaying()) {
            VoicePlayUtils.stop();
        } else {
            VoicePlayUtils.play(mContext, mVoiceFilePath, mVoiceId);
        }
    }

    public void setVoiceCantPlay() {
        // 重置
        mVoiceCanPlay = false;
        clearVoiceFile();
    }

    /**
     * 设置录音文件
     * 
     * @param filePath
     * @param duration 单位s
     * @param voiceId
     */
    public void setVoiceFile(String filePath, int duration, int voiceId) {
        // Set before updatePlayIconStatus so that the icon shows play or stop instead of the
        // can't-play state.
        mVoiceCanPlay = true;

        mVoiceFilePath = filePath;
        mVoiceId = voiceId;
        mVoiceDuration = duration;

        // 注册回调并更新图片状态
        VoicePlayUtils.registerCallback(this);

        updatePlayIconStatus();
        updateMsgViewWidth();
    }

    /**
     * 清除录音文件相关信息，不可播放。
     */
    public void clearVoiceFile() {
        VoicePlayUtils.unregisterCallback(this);

        mVoiceCanPlay = false;

        // 重置
        mVoiceFilePath = null;
        mVoiceId = 0;
        mVoiceDuration = 0;

        updatePlayIconStatus();
        updateMsgViewWidth();
    }

    private void updatePlayIconStatus() {
        if (mPlayIconView != null) {
            if (mVoiceCanPlay) {
                // 先停止可能存在的逐帧播放动画
                Drawable oldBg = mPlayIconView.getBackground();
                // Stops the running frame animation before its background is replaced.
                if (oldBg != null && oldBg instanceof AnimationDrawable) {
                    ((AnimationDrawable) oldBg).stop();
                }
                if (isOnPlaying()) {
                    mPlayIconView.setBackgroundResource(getPlayIconViewPlayResId());
                    Drawable bg = mPlayIconView.getBackground();
                    if (bg != null && bg instanceof AnimationDrawable) {
                        ((AnimationDrawable) bg).start();
                    }
                } else {
                    mPlayIconView.setBackgroundResource(getPlayIconViewStopResId());
                }
            } else {
                mPlayIconView.setBackgroundResource(getPlayIconViewCantPlayResId());
            }
        }
    }

    @Override
    public void onPlayStart() {
        updatePlayIconStatus();
    }

    @Override
    public void onPlayStop() {
        updatePlayIconStatus();
    }

    /**
     * Playing state is tracked per voice id, so two bubbles with the same id show the same state.
     */
    private boolean isOnPlaying() {
        return VoicePlayUtils.isOnPlaying(mVoiceId);
    }

    /**
     * Pairs with onDetachedFromWindow. Callbacks are held only while the view is attached or a
     * file has been set.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // 重新注册回调并更新宽度
        VoicePlayUtils.registerCallback(this);
        updateMsgViewWidth();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            updatePlayIconStatus();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        VoicePlayUtils.unregisterCallback(this);
    }

    private void updateMsgViewWidth() {
        int durationS = mVoiceDuration;

        if (mBgView != null) {
            ViewGroup.LayoutParams lp = mBgView.getLayoutParams();
            // Up to 1 s keeps the original width. Each second, capped at 30, adds 7%. For example,
            // 10 s gives 1.7 times the width, and 30 s or more gives 3.1 times.
            if (durationS > 1) {
                // 最大按30s计算
                int moreSec = Math.min(30, durationS);
                lp.width = (int) (mOriginalBgViewWidth * (1 + moreSec * 7.0 / 100));
            } else {
                lp.width = mOriginalBgViewWidth;
            }
            mBgView.setLayoutParams(lp);
        }
    }

    protected abstract int getPlayIconViewPlayResId();

    protected abstract int getPlayIconViewStopResId();

    protected abstract int getPlayIconViewCantPlayResId();
}
