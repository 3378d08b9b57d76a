package com.talbemex.audiorecorder;

import android.media.MediaRecorder;
import android.util.Log;

import java.io.IOException;

/**
 * WhizAudioRecorder is to record the audio.
 * 
 */
public class WhizAudioRecorder
{
	MediaRecorder	mediaRecorder	= null;
	String			fileName		= "";

	/**
	 * <b> startRecording</b>
	 * <p>
	 * specify the Format and Codec standards and save the output file.
	 * </p>
	 * 
	 * @param filename
	 *            where to store the recorded audio.
	 * @return true when the recording is started properly, else false.
	 * 
	 */
	public boolean startRecording(String filename)
	{
		fileName = filename;
		mediaRecorder = new MediaRecorder();
		boolean status = true;

		try
		{
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mediaRecorder.setOutputFile(fileName);
		} catch (IllegalStateException e)
		{
			Log.e("WhizAudioRecorder", "configuration failed");
			status = false;
		}
		try
		{
			mediaRecorder.prepare();
		} catch (IOException e)
		{
			Log.e("WhizAudioRecorder", "prepare() failed");
			status = false;
		}
		try
		{
			mediaRecorder.start();
		} catch (IllegalStateException e)
		{
			Log.e("WhizAudioRecorder", "start() failed");
			status = false;
		}
		if (!status)
		{
			mediaRecorder.release();
			mediaRecorder = null;
		}
		return status;
	}

	/**
	 * <b> stopRecording</b>
	 * <p>
	 * stop the current recording.
	 * </p>
	 * 
	 * @return false when stopping failed, else true.
	 */
	public boolean stopRecording()
	{
		if (mediaRecorder != null)
		{
			try
			{
				mediaRecorder.stop();
				mediaRecorder.release();
				mediaRecorder = null;
			} catch (IllegalStateException e)
			{
				Log.e("WhizAudioRecorder", "stop() failed");
				mediaRecorder.release();
				mediaRecorder = null;
				return false;
			}
		}
		return true;
	}
}
