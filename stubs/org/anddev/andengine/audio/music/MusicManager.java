// Stand-in for AndEngine's MusicManager: a SoundManager for music (only the master volume is kept); there is no sound device.
package org.anddev.andengine.audio.music;

import org.anddev.andengine.audio.sound.SoundManager;

public class MusicManager extends SoundManager {
}
