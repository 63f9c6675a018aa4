/*
 * Extends MediaPlayer with a stored volume and stereo pan that are combined into per-channel
 * volumes, and holds a player id and a resume flag for its owner.
 */
package com.alvora;

import android.media.MediaPlayer;

public class CWayMediaPlayer extends MediaPlayer {
	private float volume = 1.0f;
	private float pan = 0.0f;
	private String playerId;
	
	public boolean resumeAfterSuspend = false;
	
	public void setVolume1(float vol) {
		// Pan below 0 lowers the right channel, above 0 the left one.
		volume = vol;
		// Example: volume 0.8 with pan -0.5 gives left 0.8 * min(1, 1.5) = 0.8 and right 0.8 * 0.5
		// = 0.4.
		super.setVolume(volume * Math.min(1.0f, 1.0f - pan), volume * Math.min(1.0f, 1.0f + pan));
	}
	
	public float getVolume() {
		return volume;
	}
	
	public void setPan(float val) {
		pan = val;
		// Re-applies the stored volume so the new pan takes effect at once.
		setVolume1(volume);
	}
	
	public void setPlayerId(String pid) {
		playerId = pid;
	}
	
	public String getPlayerId() {
		return playerId;
	}
}
