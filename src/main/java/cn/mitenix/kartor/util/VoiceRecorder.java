/*
 * Records microphone audio as raw PCM into one fixed file on a background thread, and can later
 * encode that file to MP3. start releases any earlier recorder, builds a new AudioRecord from
 * MusicUtil's settings and spawns a writer thread. stop clears the recording flag and releases the
 * recorder, which ends the writer loop. encode runs synchronously on the caller's thread and reads
 * whatever the last recording left in the file.
 */
package cn.mitenix.kartor.util;

import android.media.AudioRecord;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class VoiceRecorder {

    private static final String LOGTAG = "VoiceRecoder";

    /* 录音pcm本地路径 **/
    private static final String recAudioFile = MusicUtil.FPATH + "newRecPCM";

    /* 录音缓冲区大小 **/
    private static final int bufferSizeInBytes = MusicUtil.getBufferSizeInBytes(true);

    /**
     * These fields are volatile because the caller thread replaces or nulls them while the writer
     * thread reads them in its loop condition.
     */
    private volatile AudioRecord mAudioRecord;

    /** 录音、编码状态变量 **/
    private volatile boolean mIsOnRecording;
    private volatile boolean mIsOnEncoding;

    public VoiceRecorder() {
        File path = new File(MusicUtil.FPATH);
        if (!path.exists()) {
            path.mkdirs();
        }
    }

    private boolean creatAudioRecord() {
        // 音频获取源
        int audioSource = MusicUtil.AUDIO_SOURCE;
        //采样率
        int sampleRateInHz = MusicUtil.SAMPLE_RATE_IN_HZ;
        //声道配置
        int channelConfig = MusicUtil.CHANNEL_CONFIG_IN;
        //编码
        int audioFormat = MusicUtil.AUDIO_FORMAT;

        // 创建AudioRecorder对象
        mAudioRecord = new AudioRecord(audioSource, sampleRateInHz, channelConfig, audioFormat, bufferSizeInBytes);
        int i = mAudioRecord.getState();
        // STATE_UNINITIALIZED after construction means the recorder could not be set up with these
        // parameters, so start returns false and spawns no thread.
        if (i != AudioRecord.STATE_UNINITIALIZED) {
            return true;
        }
        return false;
    }

    public boolean isOnUsing() {
        return mIsOnRecording || mIsOnEncoding;
    }

    public boolean start() {
        boolean vResult = true;

        // Releasing first ends any earlier recording; its writer thread then exits because
        // mAudioRecord no longer matches its recorder.
        release();

        vResult = creatAudioRecord();
        if (vResult) {
            mIsOnRecording = true;
            mAudioRecord.startRecording();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Urgent audio priority lets the read loop keep pace with capture.
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
                    writeDate2File(mAudioRecord);
                }
            }).start();

        }

        return vResult;
    }

    public void stop() {
        mIsOnRecording = false;

        release();
    }

    private void release() {
        if (mAudioRecord != null) {
            // stop and release are called only on an initialized recorder, and the field is
            // cleared either way, so a second release does nothing.
            if (mAudioRecord.getState() != AudioRecord.STATE_UNINITIALIZED) {
                if (mAudioRecord.getRecordingState() != AudioRecord.RECORDSTATE_STOPPED) {
                    mAudioRecord.stop();
                }
                mAudioRecord.release();// 释放资源
            }
            mAudioRecord = null;
        }
    }

    public boolean encode(String mp3Path) {
        // The flag covers the whole synchronous encode, so isOnUsing reports true while it runs.
        mIsOnEncoding = true;
        boolean vSuccess = MusicUtil.encode(new File(recAudioFile), new File(mp3Path));
        mIsOnEncoding = false;

        return vSuccess;
    }

    // 将数据写入文件
    private boolean writeDate2File(AudioRecord audioRecord) {
        boolean suc = false;

        // new一个byte数组用来存一些字节数据，大小为缓冲区大小
        byte[] audiodata = new byte[bufferSizeInBytes];
        FileOutputStream fos = null;
        DataOutputStream dos = null;
        int readsize = 0;

        try {
            File file = new File(recAudioFile);
            // Each recording starts from an empty file.
            if (file.exists()) {
                file.delete();
            }
            FileUtils.createDir(file);
            fos = new FileOutputStream(file);// 建立一个可存取字节的文件
            // The identity check stops a thread left from an earlier start, even if a newer
            // recording has set the flag again.
            while (mIsOnRecording && audioRecord == mAudioRecord) { // 录音结束flag更改
                readsize = audioRecord.read(audiodata, 0, bufferSizeInBytes);
                // 只写入实际读到的数据，错误码不写入
                if (readsize > 0) {
                    fos.write(audiodata, 0, readsize);
                    fos.flush();
                }
            }
            // Reached only after stop clears the flag or a later start replaces the recorder. An
            // I/O error is logged instead, and the
            // method returns false.
            suc = true;
        } catch (Exception e) {
            Log.e(LOGTAG, e.getLocalizedMessage(), e);
        } finally {
            try {
                if (fos != null) {
                    fos.close();// 关闭写入流
                }
            } catch (IOException e) {
                // 忽略
            }
            try {
                if (dos != null) {
                    dos.close();// 关闭写入流
                }
            } catch (IOException e) {
                // 忽略
            }
        }

        return suc;
    }
}
