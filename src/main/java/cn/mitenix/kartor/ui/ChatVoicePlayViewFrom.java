/*
 * Supplies VoicePlayViewBase with one layout and three drawable ids: makeRootView inflates
 * chat_voice_play_icon_from, and the three getters name the animated play, stopped and cannot-play
 * drawables from the same _from resource set.
 */
package cn.mitenix.kartor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import cn.obnotra.iov.app.R;

/**
 * 播放语音图标 对方发的
 */
public final class ChatVoicePlayViewFrom extends VoicePlayViewBase {

    public ChatVoicePlayViewFrom(Context context) {
        super(context);
    }

    public ChatVoicePlayViewFrom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View makeRootView(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null root the inflater returns the layout's own root view, attached to no parent,
        // and the layout parameters on the XML root element are not applied.
        return layoutInflater.inflate(R.layout.chat_voice_play_icon_from, null);
    }

    @Override
    protected int getPlayIconViewPlayResId() {
        return R.drawable.chat_voice_play_icon_from_anim;
    }

    @Override
    protected int getPlayIconViewStopResId() {
        return R.drawable.chat_voice_play_icon_from;
    }

    @Override
    protected int getPlayIconViewCantPlayResId() {
        return R.drawable.chat_voice_cant_play_icon_from;
    }
}
