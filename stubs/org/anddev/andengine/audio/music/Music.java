// Stand-in for AndEngine's Music: a Sound (asset path and playing/paused state) that can be set to loop and released; nothing is heard.
package org.anddev.andengine.audio.music;

import org.anddev.andengine.audio.sound.Sound;

public class Music extends Sound {
	private boolean mReleased;

	public Music(final String pAssetPath) {
		super(pAssetPath);
	}

	/** Nothing is heard, so the looping flag is not kept. */
	public void setLooping(final boolean pLooping) {
	}

	/** A released player cannot play again, like a released MediaPlayer. */
	@Override
	public void play() {
		if (this.mReleased) {
			throw new IllegalStateException("Music released");
		}
		super.play();
	}

	public void release() {
		this.stop();
		this.mReleased = true;
	}
}
