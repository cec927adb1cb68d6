/*
 * Records microphone audio into an AMR-NB file whose path is fixed at construction; start()
 * creates and starts a MediaRecorder, getAmplitude() polls it, and stop() releases it.
 */
package com.calvidor.mhub.netdoctor.util;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

/**
 * 录音：录成 Tools.getAmrPath(名称 + ".amr") 的 amr 文件
 */
public class AudioRecorder {
	private MediaRecorder recorder;
	private final String path;

	/**
	 * @param name 文件名（不带 .amr）
	 */
	public AudioRecorder(String name) {
		path = Tools.getAmrPath(name + ".amr");
	}

	public void start() throws IOException {
		Tools.createDirectory(new File(path).getParent());
		// MediaRecorder needs the source, then the format, then the encoder and output file, all
		// before prepare() and start().
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(path);
		recorder.prepare();
		recorder.start();
	}

	public void stop() {
		if (recorder != null) {
			try {
				recorder.stop();
			} catch (RuntimeException e) {
				// 录音太短时 stop() 抛出异常，文件无效
				e.printStackTrace();
			}
			// Runs even when stop() threw, so later stop() calls do nothing and getAmplitude()
			// returns 0.
			recorder.release();
			recorder = null;
		}
	}

	/**
	 * 上次调用以来的最大振幅（0~32767），未在录音时为0
	 */
	public double getAmplitude() {
		return recorder != null ? recorder.getMaxAmplitude() : 0;
	}
}
