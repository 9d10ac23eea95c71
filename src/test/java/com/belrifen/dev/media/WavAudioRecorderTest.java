/*
 * Feeds a known block of bytes to the recorder through Robolectric's ShadowAudioRecord source,
 * records into a cache file, and checks that file byte for byte. The file must hold a 44-byte
 * RIFF/WAVE header for 16-bit mono PCM at 44100 Hz, followed by exactly the bytes that were fed.
 * The source hands over its bytes once and then returns 0, which makes the file size predictable.
 */
package com.belrifen.dev.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;

/** A greeting recording is a playable WAV file: the microphone's samples behind a complete header. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WavAudioRecorderTest {
	@After
	public void reset() {
		ShadowAudioRecord.clearSource();
	}

	@Test
	public void recordingWritesTheSamplesBehindACompleteWavHeader() throws Exception {
		final byte[] samples = new byte[1000];
		// The values 0 to 99 repeat, so the assert also checks the order in which bytes were
		// written.
		for (int i = 0; i < samples.length; i++) samples[i] = (byte) (i % 100);
		final AtomicBoolean given = new AtomicBoolean();
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean isBlocking) {
				// Only the first read gets data, so the recording holds exactly 1000 bytes. The
				// copy assumes the recorder's buffer has room for 1000 bytes after offset.
				if (given.getAndSet(true)) return 0;
				System.arraycopy(samples, 0, data, offset, samples.length);
				return samples.length;
			}
		});
		Application context = RuntimeEnvironment.getApplication();
		File file = new File(context.getCacheDir(), "mascAudio.wav");
		WavAudioRecorder recorder = new WavAudioRecorder(file);

		recorder.startRecording(context);
		// Waits at most 500 × 10 ms = 5 s for the header and samples to reach the file while this
		// thread sleeps.
		for (int i = 0; i < 500 && file.length() < 44 + samples.length; i++) Thread.sleep(10);
		recorder.stopRecording(context);

		byte[] bytes = Files.readAllBytes(file.toPath());
		assertEquals(44 + samples.length, bytes.length);
		ByteBuffer header = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals("RIFF", new String(bytes, 0, 4, "US-ASCII"));
		// The RIFF size is the file length less 8: 1044 − 8 = 1036, which is 36 + 1000.
		assertEquals(36 + samples.length, header.getInt(4));
		assertEquals("WAVEfmt ", new String(bytes, 8, 8, "US-ASCII"));
		assertEquals(16, header.getInt(16));
		assertEquals(1, header.getShort(20));
		assertEquals(1, header.getShort(22));
		assertEquals(44100, header.getInt(24));
		// Byte rate = 44100 Hz × 1 channel × 2 bytes = 88200, and block align at offset 32 is 1 ×
		// 2 = 2.
		assertEquals(88200, header.getInt(28));
		assertEquals(2, header.getShort(32));
		assertEquals(16, header.getShort(34));
		assertEquals("data", new String(bytes, 36, 4, "US-ASCII"));
		// The data chunk size counts only the samples, not the header.
		assertEquals(samples.length, header.getInt(40));
		assertArrayEquals(samples, Arrays.copyOfRange(bytes, 44, bytes.length));
	}
}
