// Stand-in for the SinVoice sound-code library (com.libra.sinvoice.SinVoicePlayer), which needs native code.
// Plays the tokens as tones on an AudioTrack on a background thread: token i is a 100 ms sine of
// 1000 + 20 * i Hz (16-bit mono PCM, 44.1 kHz); with repeat it plays again after muteInterval ms of silence.
package com.libra.sinvoice;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class SinVoicePlayer {
	public interface Listener {
		void onSinVoicePlayStart();

		void onSinVoicePlayEnd();

		void onSinToken(int[] tokens);
	}

	private static final int RATE = 44100, TONE = RATE / 10;
	private Listener listener;
	private volatile Thread thread;

	public void init(Context context) {
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	/** tokens may range over 0..255 */
	public int getMaxEncoderIndex() {
		return 255;
	}

	public void play(int[] tokens, int len, final boolean repeat, final int muteInterval) {
		stop();
		final int[] t = new int[len];
		System.arraycopy(tokens, 0, t, 0, len);
		thread = new Thread() {
			public void run() {
				AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, RATE, AudioFormat.CHANNEL_OUT_MONO,
						AudioFormat.ENCODING_PCM_16BIT, Math.max(AudioTrack.getMinBufferSize(RATE,
								AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT), TONE * 2),
						AudioTrack.MODE_STREAM);
				if (listener != null) {
					listener.onSinVoicePlayStart();
					listener.onSinToken(t);
				}
				track.play();
				byte[] pcm = new byte[TONE * 2];// 16-bit little-endian samples
				do {
					for (int i = 0; i < t.length && thread == this; i++) {
						double f = 2 * Math.PI * (1000 + 20 * t[i]) / RATE;
						for (int n = 0; n < TONE; n++) {
							short v = (short) (Math.sin(f * n) * 16000);
							pcm[2 * n] = (byte) v;
							pcm[2 * n + 1] = (byte) (v >> 8);
						}
						track.write(pcm, 0, pcm.length);
					}
					if (repeat && thread == this) {
						try {
							Thread.sleep(muteInterval);
						} catch (InterruptedException e) {
							break;
						}
					}
				} while (repeat && thread == this);
				track.stop();
				track.release();
				if (listener != null) {
					listener.onSinVoicePlayEnd();
				}
			}
		};
		thread.start();
	}

	public void stop() {
		Thread t = thread;
		thread = null;
		if (t != null) {
			t.interrupt();
			try {
				t.join(1000);
			} catch (InterruptedException e) {
			}
		}
	}
}
