// Stand-in for the native Speex wrapper SpeexUtil (no registry serves it): encodes 8 kHz 16-bit PCM to narrowband Speex frames and decodes them back to a WAV file's bytes with JSpeex (org.xiph.speex).
package com.opt.power.moblie.audio.speex;

import org.xiph.speex.SpeexDecoder;
import org.xiph.speex.SpeexEncoder;

import java.io.ByteArrayOutputStream;
import java.io.StreamCorruptedException;

/**
 * Encoded data is a run of frames, each one length byte followed by that many bytes of one
 * 20 ms Speex frame. Decoded data is a playable WAV: a 44-byte PCM header, then the samples.
 */
public class SpeexUtil {

	private static final int NARROWBAND = 0;
	private static final int SAMPLE_RATE = 8000;

	private int mQuality = 8;
	private int mChannels = 1;

	/**
	 * @param compression Speex quality, 0 (smallest) to 10 (best)
	 * @param channels 1 or 2
	 * @param bitsPerSample only 16
	 */
	public void open(int compression, int channels, int bitsPerSample) {
		if (bitsPerSample != 16) {
			throw new IllegalArgumentException("Speex takes 16-bit samples, not " + bitsPerSample);
		}
		mQuality = Math.max(0, Math.min(10, compression));
		mChannels = channels;
	}

	/** Little-endian PCM in; the last partial frame is padded with silence. */
	public byte[] encode(byte[] pcm) {
		SpeexEncoder encoder = new SpeexEncoder();
		encoder.init(NARROWBAND, mQuality, SAMPLE_RATE, mChannels);
		int frameBytes = 2 * mChannels * encoder.getFrameSize();
		byte[] frame = new byte[frameBytes];
		byte[] packet = new byte[1024];
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int offset = 0; offset < pcm.length; offset += frameBytes) {
			int len = Math.min(frameBytes, pcm.length - offset);
			java.util.Arrays.fill(frame, (byte) 0);
			System.arraycopy(pcm, offset, frame, 0, len);
			encoder.processData(frame, 0, frameBytes);
			int n = encoder.getProcessedData(packet, 0);
			out.write(n);
			out.write(packet, 0, n);
		}
		return out.toByteArray();
	}

	public byte[] decode(byte[] speex) {
		SpeexDecoder decoder = new SpeexDecoder();
		decoder.init(NARROWBAND, SAMPLE_RATE, mChannels, false);
		byte[] pcm = new byte[4096];
		ByteArrayOutputStream samples = new ByteArrayOutputStream();
		int offset = 0;
		while (offset < speex.length) {
			int n = speex[offset] & 0xff;
			if (n == 0 || offset + 1 + n > speex.length) {
				// a zero length or a cut frame ends the data
				break;
			}
			try {
				decoder.processData(speex, offset + 1, n);
			} catch (StreamCorruptedException e) {
				throw new IllegalArgumentException("not a Speex frame at byte " + offset, e);
			}
			int len = decoder.getProcessedData(pcm, 0);
			samples.write(pcm, 0, len);
			offset += 1 + n;
		}
		return wav(samples.toByteArray());
	}

	private byte[] wav(byte[] data) {
		int byteRate = SAMPLE_RATE * mChannels * 2;
		ByteArrayOutputStream out = new ByteArrayOutputStream(44 + data.length);
		writeAscii(out, "RIFF");
		writeInt(out, 36 + data.length);
		writeAscii(out, "WAVE");
		writeAscii(out, "fmt ");
		writeInt(out, 16);
		writeShort(out, 1); // PCM
		writeShort(out, mChannels);
		writeInt(out, SAMPLE_RATE);
		writeInt(out, byteRate);
		writeShort(out, mChannels * 2);
		writeShort(out, 16);
		writeAscii(out, "data");
		writeInt(out, data.length);
		out.write(data, 0, data.length);
		return out.toByteArray();
	}

	private static void writeAscii(ByteArrayOutputStream out, String s) {
		for (int i = 0; i < s.length(); i++) {
			out.write(s.charAt(i));
		}
	}

	private static void writeInt(ByteArrayOutputStream out, int v) {
		out.write(v);
		out.write(v >> 8);
		out.write(v >> 16);
		out.write(v >> 24);
	}

	private static void writeShort(ByteArrayOutputStream out, int v) {
		out.write(v);
		out.write(v >> 8);
	}
}
