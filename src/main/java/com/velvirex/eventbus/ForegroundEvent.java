/*
 * Event object carrying whether the app is in the foreground; the no-argument constructor sets
 * true, and the flag stays mutable afterwards.
 */
package com.velvirex.eventbus;

/**
 * 类描述：App 处于前台
 */
public class ForegroundEvent {
	private boolean isForeground = true;
	
	public ForegroundEvent(boolean isForeground) {
		this.isForeground = isForeground;
	}
	
	public ForegroundEvent() {
		this(true);
	}
	
	public boolean isForeground() {
		return isForeground;
	}
	
	public void setForeground(boolean isForeground) {
		this.isForeground = isForeground;
	}
}
