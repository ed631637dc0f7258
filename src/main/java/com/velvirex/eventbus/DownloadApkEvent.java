/*
 * Carries whether an APK download succeeded; the no-argument constructor means success.
 */
package com.velvirex.eventbus;

/**
 * 类描述：APK 下载结束
 */
public class DownloadApkEvent {
	private boolean isSucceed = true;

	public DownloadApkEvent(boolean isSucceed) {
		this.isSucceed = isSucceed;
	}

	public DownloadApkEvent() {
		this(true);
	}

	public boolean isSucceed() {
		return isSucceed;
	}
}
