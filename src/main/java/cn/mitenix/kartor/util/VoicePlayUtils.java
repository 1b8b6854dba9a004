/*
 * Plays one recorded voice at a time through a single shared MediaPlayer and tells registered
 * listeners when playback starts and stops. play stops any current sound, decodes the source into
 * a fixed WAV file, prepares the player on it and starts it, recording the caller's voice id.
 * stop, the completion listener and the error listener all lead back to stop, which resets the
 * player and fires onPlayStop. All state is static, so every caller shares one player, one current
 * id and one listener set.
 */
package cn.mitenix.kartor.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import cn.obnotra.iov.app.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public final class VoicePlayUtils {

    /** 播放状态变量 **/
    private static boolean sIsOnPlaying;

    /** 正在播放的语音ID **/
    private static int sCurVoiceId = -1;

    /** 播放开始/停止回调 **/
    private static final HashSet<VoicePlayCallback> callbacks = new HashSet<>();

    // init player
    private static MultiPlayer mPlayer;

    public static boolean isPlayerOnPlaying(){
        return mPlayer != null ? mPlayer.isOnPlaying() : false;
    }

    public static int getCurVoiceId() {
        return sCurVoiceId;
    }

    public static void registerCallback(VoicePlayCallback callback) {
        if (callback != null) {
            callbacks.add(callback);
        }
    }

    public static void unregisterCallback(VoicePlayCallback controller) {
        if (controller != null) {
            if (callbacks.contains(controller)) {
                callbacks.remove(controller);
            }
        }
    }

    /**
     * A null id asks whether anything is playing; a given id is true only while that exact voice
     * is the current one.
     */
    public static boolean isOnPlaying(Integer voiceId) {
        if (voiceId == null) {
            return sIsOnPlaying;
        } else {
            return sIsOnPlaying && voiceId.intValue() == sCurVoiceId;
        }
    }

    public static void play(final Context context, final String src, int voiceId) {
        // The player keeps the Context from the first call, and later error toasts use it.
        if (mPlayer == null) {
            mPlayer = new MultiPlayer(context);
        }
        // Stopping first ends the previous voice and fires onPlayStop before the shared
        // decoder.wav path is reused for the new source.
        stop();
        String decoderPath = MusicUtil.FPATH + File.separator + "decoder.wav";
        // A failure at either decode or prepare stops playback and shows the error toast; only a
        // successful open reaches startPlay.
        if (!MusicUtil.decode(new File(src), new File(decoderPath))) {
            onPlayFailed(context);
        }else if (!open(decoderPath)) {
            onPlayFailed(context);
        } else {
            startPlay(voiceId);
        }
    }

    private static boolean open(String path) {
        if (path == null) {
            return false;
        }
        mPlayer.setDataSource(path);
        if (!mPlayer.isInitialized()) {
            stop();
            return false;
        }
        return true;
    }

    private static void startPlay(int voiceId) {
        if (mPlayer.isInitialized()) {
            sIsOnPlaying = true;
            mPlayer.start();
            // The id is set before notifyChange, so listeners that read getCurVoiceId in
            // onPlayStart see the new voice.
            sCurVoiceId = voiceId;
            notifyChange(true);
        }
    }

    public static void stop() {

        if (mPlayer == null) {
            return;
        }

        if (mPlayer.isInitialized()) {
            mPlayer.stop();
        }
        sIsOnPlaying = false;
        // onPlayStop fires whenever a player exists, even if nothing was playing. The id is
        // cleared only afterwards, so listeners can still read the id of the voice that stopped.
        notifyChange(false);
        sCurVoiceId = -1;
    }

    private static void notifyChange(boolean start) {
        // This iterates a copy, so a callback may register or unregister inside onPlayStart or
        // onPlayStop.
        Iterator<VoicePlayCallback> iter = new ArrayList<VoicePlayCallback>(callbacks).iterator();
        while (iter.hasNext()) {
            VoicePlayCallback callback = iter.next();
            if (start) {
                callback.onPlayStart();
            } else {
                callback.onPlayStop();
            }
        }
    }

    static void onPlayFailed(Context context) {
        stop();
        ToastUtils.showPromptErrorShort(context, context.getString(R.string.error_voice_play_failed));
    }

    public interface VoicePlayCallback {
        void onPlayStart();

        void onPlayStop();
    }

    static class MultiPlayer {
        MediaPlayer mMediaPlayer = new MediaPlayer();
        boolean mIsInitialized = false;
        Context mContext;

        public MultiPlayer(Context context) {
            mContext = context;
        }

        public void setDataSource(final String path) {
            try {
                // reset returns the player to idle from any state, so a new source can be set.
                // prepare is synchronous, so the file is ready when this method returns.
                mMediaPlayer.reset();
                mMediaPlayer.setOnPreparedListener(null);
                mMediaPlayer.setDataSource(path);
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mMediaPlayer.prepare();
            } catch (IOException | IllegalArgumentException e) {
                mIsInitialized = false;
                return;
            }
            mMediaPlayer.setOnCompletionListener(listener);
            mMediaPlayer.setOnErrorListener(errorListener);
            mIsInitialized = true;
        }

        public boolean isInitialized() {
            return mIsInitialized;
        }

        public void start() {
            mMediaPlayer.start();
        }

        public void stop() {
            mMediaPlayer.reset();
            mIsInitialized = false;
        }

        MediaPlayer.OnCompletionListener listener = new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                VoicePlayUtils.stop();
            }
        };

        public boolean isOnPlaying() {
            boolean isOn;
            try {
                // isPlaying throws IllegalStateException in some player states; that case is read
                // here as not playing.
                isOn = mMediaPlayer.isPlaying();
            } catch (Exception e) {
                isOn = false;
            }
            return isOn;
        }

        MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                switch (what) {
                    // When the media server dies the old player can no longer be used, so it is
                    // released and replaced before the shared state is stopped.
                    case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                        mIsInitialized = false;
                        mMediaPlayer.release();
                        mMediaPlayer = new MediaPlayer();
                        VoicePlayUtils.stop();
                        return true;
                    default:
                        onPlayFailed(mContext);
                        // Returning false lets MediaPlayer go on to call the completion listener,
                        // which calls stop once more.
                        return false;
                }
            }
        };
    }
}
