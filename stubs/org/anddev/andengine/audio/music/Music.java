// Stand-in for AndEngine's Music: a Sound (asset path and playing/paused state) that can be set to loop; nothing is heard.
package org.anddev.andengine.audio.music;

import org.anddev.andengine.audio.sound.Sound;

public class Music extends Sound {
	public Music(final String pAssetPath) {
		super(pAssetPath);
	}

	/** Nothing is heard, so the looping flag is not kept. */
	public void setLooping(final boolean pLooping) {
	}
}
