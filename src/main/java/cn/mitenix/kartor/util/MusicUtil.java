/*
 * Holds audio capture and playback settings (by default microphone, 8000 Hz, mono, 16-bit PCM) and
 * converts whole files to and from Speex-compressed form. encode and decode share one pattern:
 * remove any old output, read the entire input through its channel into one buffer, then run one
 * SpeexUtil pass opened with mode 2, one channel and 16 bits per sample. After that they write the
 * result, log timings and close all resources in finally. They return true on success and false
 * after logging any Throwable.
 */
package cn.mitenix.kartor.util;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Log;

import com.opt.power.moblie.audio.speex.SpeexUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Date;

/**
 * 音频操作工具类
 * 
 * 
 */
public final class MusicUtil {

    // 音频存放路径
    public static final String FPATH = new StringBuilder(Environment.getExternalStorageDirectory().getPath()).append("/ftp_download/audio/")
            .toString();
    // 指定采集麦克风
    public static int AUDIO_SOURCE = MediaRecorder.AudioSource.MIC;
    // 音频采样数
    public static int SAMPLE_RATE_IN_HZ = 8000;
    // 声音录制模式
    public static int CHANNEL_CONFIG_IN = AudioFormat.CHANNEL_IN_MONO;
    // 声音播放模式
    public static int CHANNEL_CONFIG_OUT = AudioFormat.CHANNEL_OUT_MONO;
    // 播放格式为16比特
    public static int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    // speex声道数
    public static int SPEEX_CHANNEL = 1;
    // 每个采样16比特（16bits/8bits=2Bytes）
    public static int SPEEX_BIT_SPERSAMPLE = 16;
    // 最优音质的压缩率
    public final static int GOOD_COMPRESSION = 2;
    // 耳机质量的压缩级别
    public final static int HEADPHONES_COMPRESSION = 6;
    // 默认压缩级别
    public final static int DEFAULT_COMPRESSION = 8;
    // 允许少量失真的压缩级别
    public final static int ARTIFACTS_COMPRESSION = 4;
    // 用于普通扬声器的压缩级别
    public final static int USUALLY_COMPRESSION = 1;

    private static final String LOGTAG = "MusicUtil";

    /**
     * Asks the platform for the minimum buffer for the current rate, channel and format fields.
     * true selects the recording variant with the input channel setting, false the playback
     * variant. A negative error code from the platform is passed through as is.
     */
    public static int getBufferSizeInBytes(boolean isAudioRecord) {
        int bufferSizeInBytes = 0;
        if (isAudioRecord) {
            bufferSizeInBytes = AudioRecord.getMinBufferSize(SAMPLE_RATE_IN_HZ, CHANNEL_CONFIG_IN, AUDIO_FORMAT);
        } else {
            bufferSizeInBytes = AudioTrack.getMinBufferSize(SAMPLE_RATE_IN_HZ, CHANNEL_CONFIG_OUT, AUDIO_FORMAT);
        }
        return bufferSizeInBytes;
    }

    /**
     * 文件编码压缩
     * 
     * @param recWavAudioFile wav 录制文件
     * @param enAudioFile 待输出文件
     * @return
     */
    public static boolean encode(File recWavAudioFile, File enAudioFile) {

        InputStream fin = null;
        FileChannel inc = null;
        OutputStream fout = null;
        try {

            // 删除文件
            if (enAudioFile.exists()) {
                // The output is removed first because the stream below opens in append mode;
                // otherwise new data would follow the old content.
                enAudioFile.delete();
            }

            FileUtils.createDir(recWavAudioFile);
            FileUtils.createDir(enAudioFile);

            fin = new FileInputStream(recWavAudioFile);
            inc = ((FileInputStream) fin).getChannel();
            fout = new FileOutputStream(enAudioFile, true);

            long d1 = new Date().getTime();
            // The buffer is sized to the whole file, so the full input sits in memory, and the
            // size is cast to int, so inputs must stay below Integer.MAX_VALUE bytes.
            ByteBuffer buf = ByteBuffer.allocate((int) inc.size());
            // Reads until the full buffer makes read return 0, or end of stream returns -1; an
            // empty file ends the loop at once with an empty array.
            while ((inc.read(buf)) > 0) {
            }
            // array() returns the whole backing array, which matches the file length because the
            // buffer was allocated to exactly that size.
            byte[] byteTemp = buf.array();
            Log.d(LOGTAG, "读取文件时间-->" + (new Date().getTime() - d1));

            long d2 = new Date().getTime();
            SpeexUtil su = new SpeexUtil();
            // 初始化mode/channel/bitSpersample,并进入准备状态
            su.open(2, SPEEX_CHANNEL, SPEEX_BIT_SPERSAMPLE);
            // The entire file content, header bytes included, goes to the encoder in one call.
            byteTemp = su.encode(byteTemp);
            Log.d(LOGTAG, "压缩时间-->" + (new Date().getTime() - d2));

            long d3 = new Date().getTime();
            fout.write(byteTemp);
            fout.flush();
            Log.d(LOGTAG, "写文件时间-->" + (new Date().getTime() - d3));

            Log.d(LOGTAG, "总时间-->" + (new Date().getTime() - d1));

            // finally still runs after this return, so the channel and both streams are closed on
            // success too.
            return true;
        } catch (FileNotFoundException e) {
            Log.e(LOGTAG, e.getLocalizedMessage(), e);
        } catch (IOException e) {
            Log.e(LOGTAG, e.getLocalizedMessage(), e);
        } catch (Throwable e) {
            // Catching Throwable turns errors from the codec, including non-IO failures, into a
            // false result.
            Log.e(LOGTAG, e.getLocalizedMessage(), e);
        } finally {
            // Each resource is closed in its own try so a failure on one does not skip the others;
            // close errors are ignored.
            if (inc != null) {
                try {
                    inc.close();
                } catch (IOException ex) {
                }
            }
            try {
                if (fin != null) {
                    fin.close();
                }
            } catch (IOException ex) {
            }
            try {
                if (fout != null) {
                    fout.close();
                }
            } catch (IOException ex) {
            }
        }
        // Reached only after one of the catch blocks has logged a failure.
        return false;
    }

    /**
     * 文件解码解压缩
     * 
     * @param enAudioFile 压缩后的音频文件
     * @param deAudioFile 待输出文件
     * @return
     */
    public static boolean decode(File enAudioFile, File deAudioFile) {

        // 判断输入文件是否存在
        if (enAudioFile == null || !enAudioFile.exists() || deAudioFile == null) {
            // A null argument or a missing input fails here before the output file is touched.
            return false;
        }

        InputStream fin = null;
        FileChannel inc = null;
        OutputStream fout = null;
        try {
            fin = new FileInputStream(enAudioFile);
            inc = ((FileInputStream) fin).getChannel();

            // 删除文件
            if (deAudioFile.exists()) {
                // Deleted for the same reason as in encode: the stream below appends.
                deAudioFile.delete();
            }

            fout = new FileOutputStream(deAudioFile, true);

            long d1 = new Date().getTime();
            ByteBuffer buf = ByteBuffer.allocate((int) inc.size());
            while ((inc.read(buf)) > 0) {
            }
            byte[] byteTemp = buf.array();
            Log.d(LOGTAG, "读取文件时间-->" + (new Date().getTime() - d1));

            long d2 = new Date().getTime();
            SpeexUtil su = new SpeexUtil();
            // 初始化mode/channel/bitSpersample,并进入准备状态
            su.open(2, SPEEX_CHANNEL, SPEEX_BIT_SPERSAMPLE);
            // Decodes the whole compressed file in one call, with the same open parameters that
            // encode uses.
            byteTemp = su.decode(byteTemp);
            Log.d(LOGTAG, "压缩时间-->" + (new Date().getTime() - d2));

            long d3 = new Date().getTime();
            fout.write(byteTemp);
            fout.flush();
            Log.d(LOGTAG, "写文件时间-->" + (new Date().getTime() - d3));

            Log.d(LOGTAG, "总时间-->" + (new Date().getTime() - d1));

            return true;
        } catch (FileNotFoundException e) {
            Log.e(LOGTAG, e.getLocalizedMessage(), e);
        } catch (IOException e) {
            Log.e(LOGTAG, e.getLocalizedMessage(), e);
        } catch (Throwable e) {
            Log.e(LOGTAG, e.getLocalizedMessage(), e);
        } finally {
            if (inc != null) {
                try {
                    inc.close();
                } catch (IOException ex) {
                }
            }
            try {
                if (fin != null) {
                    fin.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (fout != null) {
                    fout.close();
                }
            } catch (IOException ex) {
            }
        }
        return false;
    }

}
