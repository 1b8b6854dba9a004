/*
 * Supplies VoicePlayViewBase with the chat_voice_play_icon_to layout and its animated play and
 * stopped drawables; unlike the _from variant, it gives no cannot-play drawable.
 */
package cn.mitenix.kartor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import cn.obnotra.iov.app.R;

/**
 * 播放语音图标 自己发的
 */
public final class ChatVoicePlayViewTo extends VoicePlayViewBase {

    public ChatVoicePlayViewTo(Context context) {
        super(context);
    }

    public ChatVoicePlayViewTo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View makeRootView(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return layoutInflater.inflate(R.layout.chat_voice_play_icon_to, null);
    }

    @Override
    protected int getPlayIconViewPlayResId() {
        return R.drawable.chat_voice_play_icon_to_anim;
    }

    @Override
    protected int getPlayIconViewStopResId() {
        return R.drawable.chat_voice_play_icon_to;
    }

    @Override
    protected int getPlayIconViewCantPlayResId() {
        // 0 is never a valid resource id, so this view names no cannot-play image; what appears
        // then depends on how VoicePlayViewBase handles 0.
        return 0;
    }
}
