package com.belririo.app;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.util.Arrays;

/**
 * Reads 16-bit PCM on its own thread and passes every block to MainActivity.onAudioSamples.
 */
public class MicrophoneInput implements Runnable {

	private Thread thread;
	private volatile boolean running;
	MainActivity activity;
	AudioRecord recorder;
	int sampleRate = 8000;
	int audioSource = MediaRecorder.AudioSource.VOICE_RECOGNITION;
	int channelConfig = AudioFormat.CHANNEL_IN_MONO;
	int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
	int totalRead = 0;

	public MicrophoneInput(MainActivity activity) {

		this.activity = activity;

	}

	// start AudioRecord thread
	public void start() {

		if (!running) {

			running = true;
			thread = new Thread(this);
			thread.start();

		}

	}

	// stop AudioRecord thread and wait for it to finish
	public void stop() {

		if (thread != null) {

			boolean retry = true;
			running = false;

			while (retry) {

				try {

					// Returns once run() sees running false. Interrupts are swallowed, so stop()
					// always waits for the thread to end.
					thread.join();
					retry = false;

				} catch (InterruptedException ex) {
				}

			}

			thread = null;
		}

	}

	// AudioRecord data collection and processing thread
	public void run() {

		// 8000 / 50 = 160 samples, or 882 after the 44.1 kHz fallback.
		short[] audioData = new short[sampleRate / 50]; // buffer for 20ms of
														// audio

		try {

			recorder = new AudioRecord(audioSource, sampleRate, channelConfig,
					audioFormat,
					computeBufferSize(sampleRate, channelConfig, audioFormat));

		} catch (IllegalArgumentException ex) {

			// Retry with mono channel config
			channelConfig = AudioFormat.CHANNEL_IN_MONO;

			try {

				recorder = new AudioRecord(audioSource, sampleRate,
						channelConfig, audioFormat, computeBufferSize(
								sampleRate, channelConfig, audioFormat));

			} catch (IllegalArgumentException iae) {

				// Retry at 44.1 kHz
				sampleRate = 44100;
				audioData = new short[sampleRate / 50];

				try {

					recorder = new AudioRecord(audioSource, sampleRate,
							channelConfig, audioFormat, computeBufferSize(
									sampleRate, channelConfig, audioFormat));

				} catch (IllegalArgumentException iae2) {

				}

			}

		} catch (Throwable t) {

			// Any other Throwable during setup refreshes the UI and ends the thread without
			// recording.
			activity.refreshUi();
			return;

		}

		// recorder is null only if all three attempts failed, and uninitialised when the
		// microphone is refused or busy.
		if (recorder != null && recorder.getState() == AudioRecord.STATE_INITIALIZED) {

			// start recording
			recorder.startRecording();

			while (running) {

				// read returns a negative error code on failure, which skips the block. Only the
				// samples that were filled are passed on.
				int read = recorder.read(audioData, 0, audioData.length);
				if (read > 0) {
					totalRead += read;
					// Runs on this recording thread, not the UI thread.
					activity.onAudioSamples(read < audioData.length ? Arrays.copyOf(audioData, read) : audioData);
				}

				// go to sleep for a while to avoid a CPU bottleneck
				try {

					Thread.sleep(10);

				} catch (InterruptedException e) {
				}

			}

			// release and finalize audioRecord
			recorder.stop();
			recorder.release();
			recorder = null;

		} else {

			activity.refreshUi();
			try {

				throw new Exception();

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Returns the larger of the platform minimum and sampleRate bytes, e.g. 8000 bytes at 8 kHz,
	 * which is half a second of 16-bit mono. Negative error codes fall back to sampleRate.
	 */
	private int computeBufferSize(int sampleRate, int channelConfig,
			int audioFormat) {

		int size = 0;
		int min = AudioRecord.getMinBufferSize(sampleRate, channelConfig,
				audioFormat);
		if (min >= sampleRate) {

			size = min;

		} else {

			size = sampleRate;

		}
		return size;

	}

}
