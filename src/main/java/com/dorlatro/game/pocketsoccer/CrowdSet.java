/*
 * Lists the three crowd sound options as parallel arrays indexed alike: menu icon, mp3 file,
 * UnlockManager entry and unlock text. Indexes 0 and 1 share the DefaultAssets key with no
 * criteria and an empty prerequisite. Only index 2, vuvuzela.mp3, carries counters, and its text
 * repeats those three counts.
 */
package com.dorlatro.game.pocketsoccer;

public class CrowdSet
{
	// Types of crowds.
	protected final static String[] mIcon = new String[] { new String("crowd1_icon.png"),
		new String("crowd2_icon.png"),
		new String("crowd3_icon.png") };
	
	// Types of crowds.
	protected final static String[] mFileName = new String[] { new String("silence.mp3"),
		new String("crowd.mp3"),
		new String("vuvuzela.mp3") };

	// Unlock criteria.
	protected final static UnlockManager[] mUnlockCriteria = new UnlockManager[]
	{
		new UnlockManager("DefaultAssets", null),
		new UnlockManager("DefaultAssets", null),
		new UnlockManager("VuvuzelaLock",
			new UnlockManager.Criteria[] {
				new UnlockManager.Criteria(Config.SINGLE_PLAYER_GAMES_PLAYED, 100),
				new UnlockManager.Criteria(Config.MEDIUM_GAMES_WON, 25),
				new UnlockManager.Criteria(Config.TWO_PLAYER_GAMES_PLAYED, 75)})
	};
	
	// Unlock prerequisites.
	protected final static String[] mLockPrereq = new String[]
	{
		new String(""),		
		new String(""),
		new String("- play 100 matches in single player mode\n- win 25 matches against medium oponent\n- play 75 matches in two player mode")
	};
}
