/*
 * Captures 16-bit mono PCM from the microphone on a background thread and appends it to a file
 * after a 44-byte WAV header. startRecording writes the header with a data size of zero and starts
 * a loop that adds each read's length to dataSize. stopRecording clears the volatile flag, stops
 * the recorder, joins the thread and rewrites the header with the final size. release() is the one
 * cleanup path, both for failed starts and for stops.
 */
package com.belrifen.dev.media;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Records the microphone through AudioRecord into a WAV file (PCM, 16 bit, mono, 44100 Hz). The
 * header is written with empty sizes on start and completed on stop.
 */
public class WavAudioRecorder
{
	public final static int SAMPLE_RATE = 44100;
	/**
	 * 12 bytes of RIFF chunk, 24 bytes of fmt chunk and 8 bytes of data chunk header.
	 */
	public final static int HEADER_SIZE = 44;

	private final File outputFile;
	private AudioRecord audioRecord;
	private RandomAccessFile randomAccessFile;
	private Thread recordingThread;
	private volatile boolean recording;
	private long dataSize;

	public WavAudioRecorder(File outputFile)
	{
		this.outputFile = outputFile;
	}

	/**
	 * @throws IOException when the file can't be written
	 * @throws IllegalStateException when the microphone can't be opened
	 */
	public void startRecording(Context context) throws IOException
	{
		if (recording)
			return;
		int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		if (bufferSize <= 0)
			throw new IllegalStateException("Audio recording is not supported");
		// At least 4096 bytes are used, which is about 46 ms of sound at 88200 bytes per second.
		bufferSize = Math.max(bufferSize, 4096);
		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
			audioRecord.release();
			audioRecord = null;
			throw new IllegalStateException("Microphone is not available");
		}
		try {
			randomAccessFile = new RandomAccessFile(outputFile, "rw");
			// Truncates any earlier recording in the same file.
			randomAccessFile.setLength(0);
			dataSize = 0;
			writeHeader();
			// If anything here fails, release() closes both the recorder and the file before the
			// exception goes on.
			audioRecord.startRecording();
		}
		catch (IOException | RuntimeException e) {
			release();
			throw e;
		}
		recording = true;
		final byte[] buffer = new byte[bufferSize];
		recordingThread = new Thread(new Runnable() {
			@Override
			public void run()
			{
				try {
					while (recording) {
						int read = audioRecord.read(buffer, 0, buffer.length);
						if (read < 0)
							break;
						randomAccessFile.write(buffer, 0, read);
						dataSize += read;
					}
				}
				catch (IOException ioe) {
					recording = false;
				}
			}
		}, "WavAudioRecorder");
		recordingThread.start();
	}

	/**
	 * Stops recording and completes the WAV header.
	 */
	public void stopRecording(Context context) throws IOException
	{
		if (audioRecord == null)
			return;
		recording = false;
		try {
			audioRecord.stop();
			recordingThread.join();
			// dataSize stops changing only after join; 10 s of sound gives 882000 data bytes and a
			// RIFF size of 882036.
			writeHeader();
		}
		catch (InterruptedException ie) {
			Thread.currentThread().interrupt();
		}
		finally {
			release();
		}
	}

	private void release()
	{
		recording = false;
		if (audioRecord != null) {
			audioRecord.release();
			audioRecord = null;
		}
		if (randomAccessFile != null) {
			try { randomAccessFile.close(); } catch (IOException ignored) { }
			randomAccessFile = null;
		}
	}

	private void writeHeader() throws IOException
	{
		int channels = 1;
		int bitsPerSample = 16;
		int byteRate = SAMPLE_RATE * channels * bitsPerSample / 8;
		randomAccessFile.seek(0);
		randomAccessFile.writeBytes("RIFF");
		// WAV numbers are little-endian while RandomAccessFile writes big-endian, hence
		// reverseBytes; this field counts every byte after its own 8.
		randomAccessFile.writeInt(Integer.reverseBytes((int) (dataSize + HEADER_SIZE - 8)));
		randomAccessFile.writeBytes("WAVE");
		randomAccessFile.writeBytes("fmt ");
		randomAccessFile.writeInt(Integer.reverseBytes(16));
		randomAccessFile.writeShort(Short.reverseBytes((short) 1));
		randomAccessFile.writeShort(Short.reverseBytes((short) channels));
		randomAccessFile.writeInt(Integer.reverseBytes(SAMPLE_RATE));
		randomAccessFile.writeInt(Integer.reverseBytes(byteRate));
		randomAccessFile.writeShort(Short.reverseBytes((short) (channels * bitsPerSample / 8)));
		randomAccessFile.writeShort(Short.reverseBytes((short) bitsPerSample));
		randomAccessFile.writeBytes("data");
		randomAccessFile.writeInt(Integer.reverseBytes((int) dataSize));
		// Leaves the pointer past the samples, so after the first header the thread appends at
		// byte 44.
		randomAccessFile.seek(HEADER_SIZE + dataSize);
	}
}
