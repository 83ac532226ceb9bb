/*
 * Holds the catalogue of selectable balls as five static arrays that are read in parallel: the
 * same index picks a ball's menu icon, its image file, its UnlockManager entry, its unlock text
 * and its physics row. Each array has seven entries, so adding or removing a ball means editing
 * every array at the same position. The fields are protected static, so code in the same package
 * reads them without an instance.
 */
package com.dorlatro.game.pocketsoccer;

/**
 * Each mLockPrereq string restates, line by line, the Config counters and counts of the matching
 * mUnlockCriteria entry; for example, index 2 asks for 25 single player wins and 25 two player
 * games in both places. The text is not built from the criteria, so a changed count must be edited
 * in both arrays. Index 0 is the DefaultAssets entry with null criteria and empty text.
 */
public class BallSet
{
	// Types of balls.
	protected final static String[] mIcon = new String[] { new String("ball1_icon.png"),
		new String("ball2_icon.png"),
		new String("ball3_icon.png"),
		new String("ball4_icon.png"),
		new String("ball5_icon.png"),
		new String("ball6_icon.png"),
		new String("ball7_icon.png") };

	// Types of balls.
	protected final static String[] mFileName = new String[] { new String("ball1.png"),
		new String("ball2.png"),
		new String("ball3.png"),
		new String("ball4.png"),
		new String("ball5.png"),
		new String("ball6.png"),
		new String("ball7.png") };
	
	// Unlock criteria.
	protected final static UnlockManager[] mUnlockCriteria = new UnlockManager[]
	{
		new UnlockManager("DefaultAssets", null),
		new UnlockManager("ModernBall", new UnlockManager.Criteria[] {
			new UnlockManager.Criteria(Config.TOTAL_GAMES_PLAYED, 5)}),
		new UnlockManager("Jabulani", new UnlockManager.Criteria[] {
			new UnlockManager.Criteria(Config.SINGLE_PLAYER_GAMES_WON, 25),
			new UnlockManager.Criteria(Config.TWO_PLAYER_GAMES_PLAYED, 25)}),
		new UnlockManager("BeachBall", new UnlockManager.Criteria[] {
			new UnlockManager.Criteria(Config.EASY_GAMES_WON, 40),
			new UnlockManager.Criteria(Config.MEDIUM_GAMES_WON, 30),
			new UnlockManager.Criteria(Config.HARD_GAMES_WON, 20)}),
		new UnlockManager("HockeyPuck", new UnlockManager.Criteria[] {
			new UnlockManager.Criteria(Config.SINGLE_PLAYER_GAMES_WON, 50),
			new UnlockManager.Criteria(Config.TWO_PLAYER_GAMES_PLAYED, 112)}),
		new UnlockManager("RedPlasticBall", new UnlockManager.Criteria[] {
			new UnlockManager.Criteria(Config.SINGLE_PLAYER_GAMES_PLAYED, 87),
			new UnlockManager.Criteria(Config.MEDIUM_GAMES_WON, 37),
			new UnlockManager.Criteria(Config.HARD_GAMES_WON, 37)}),
		new UnlockManager("GoldenBall", new UnlockManager.Criteria[] {
			new UnlockManager.Criteria(Config.TOURNAMENTS_WON, 5)})
	};
	
	// Unlock prerequisites.
	protected final static String[] mLockPrereq = new String[]
	{
		new String(""),
		new String("- play 5 matches in any game mode"),
		new String("- win 25 matches in single player mode\n- play 25 matches in two player mode"),
		new String("- win 40 matches against easy oponent\n- win 30 matches against medium oponent\n- win 20 matches against hard oponent"),
		new String("- win 50 matches in single player mode\n- play 112 matches in two player mode"),
		new String("- play 87 matches in single player mode\n- win 37 matches against medium oponent\n- win 37 matches against hard oponent"),
		new String("- win 5 tournaments")
	};

	/**
	 * One row per ball in mFileName order, with three columns given by the note below: weight,
	 * friction and angular damping. For example, row 1 (ball2.png) gives weight 0.8, friction 1.2
	 * and angular damping 1.0. The last row (ball7.png, behind the GoldenBall unlock) is far above
	 * the others in every column: 12, 6 and 8, against at most 1.4, 3.0 and 1.2 elsewhere.
	 */
	protected final static float[][] mProps = new float[][]
   	{
   		{1.4f, 3.0f, 1.2f},
   		{0.8f, 1.2f, 1.0f},
   		{1.0f, 0.3f, 0.8f},
   		{1.2f, 1.0f, 0.9f},
   		{0.6f, 2.2f, 0.7f},
   		{1.1f, 1.4f, 1.1f},
   		{12.0f, 6.0f, 8.0f}
   	};
	// 1) Weight
	// 2) Friction
	// 3) Angular damping
};
