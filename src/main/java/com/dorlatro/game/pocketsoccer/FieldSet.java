/*
 * Describes the seven playing fields as parallel arrays that share one index: menu icon,
 * background image, UnlockManager entry, unlock text and a physics row. As in the ball and crowd
 * lists, the first two entries use the DefaultAssets key with null criteria and empty text. The
 * remaining entries pair Config counter keys with counts that the matching prerequisite text
 * repeats.
 */
package com.dorlatro.game.pocketsoccer;

public class FieldSet
{
	// Types of field.
	protected final static String[] mIcon = new String[] { new String("field1_icon.png"),
		new String("field2_icon.png"),
		new String("field3_icon.png"),
		new String("field4_icon.png"),
		new String("field5_icon.png"),
		new String("field6_icon.png"),
		new String("field7_icon.png") };
	
	// Types of field.
	protected final static String[] mFileName = new String[] { new String("field1.jpg"),
		new String("field2.jpg"),
		new String("field3.jpg"),
		new String("field4.jpg"),
		new String("field5.jpg"),
		new String("field6.jpg"),
		new String("field7.jpg") };	
		
	// Unlock criteria.
	protected final static UnlockManager[] mUnlockCriteria = new UnlockManager[]
	{
		new UnlockManager("DefaultAssets", null),
		new UnlockManager("DefaultAssets", null),
		new UnlockManager("TraningCourt",
			new UnlockManager.Criteria[] {
				new UnlockManager.Criteria(Config.SINGLE_PLAYER_GAMES_PLAYED, 20),
				new UnlockManager.Criteria(Config.MEDIUM_GAMES_WON, 5)}),
		new UnlockManager("BeachField", new UnlockManager.Criteria[] {
			new UnlockManager.Criteria(Config.SINGLE_PLAYER_GAMES_PLAYED, 50),
			new UnlockManager.Criteria(Config.SINGLE_PLAYER_GAMES_WON, 25),
			new UnlockManager.Criteria(Config.TWO_PLAYER_GAMES_PLAYED, 10)}),
		new UnlockManager("HockeyCourt", new UnlockManager.Criteria[] {
			new UnlockManager.Criteria(Config.HARD_GAMES_PLAYED, 25),
			new UnlockManager.Criteria(Config.TWO_PLAYER_GAMES_PLAYED, 100)}),
		new UnlockManager("ChequerField", new UnlockManager.Criteria[] {
			new UnlockManager.Criteria(Config.HARD_GAMES_WON, 25),
			new UnlockManager.Criteria(Config.SINGLE_PLAYER_GAMES_PLAYED, 87)}),
		new UnlockManager("DiamondField", new UnlockManager.Criteria[] {
			new UnlockManager.Criteria(Config.MEDIUM_GAMES_PLAYED, 37),
			new UnlockManager.Criteria(Config.TWO_PLAYER_GAMES_PLAYED, 125)})
	};
	
	// Unlock prerequisites.
	protected final static String[] mLockPrereq = new String[]
	{
		new String(""),
		new String(""),
		new String("- play 20 matches in single player mode\n- win 5 matches against medium oponent"),
		new String("- play 50 matches in single player mode\n- win 25 matches in single player mode\n- play 10 matches in two player mode"),
		new String("- play 25 matches against hard oponent\n- play 100 matches in two player mode"),
		new String("- win 25 matches against hard oponent\n- play 87 matches in single player mode"),
		new String("- play 37 matches against medium oponent\n- play 125 matches in two player mode")
	};
	
	/**
	 * One row per field in mFileName order, with two columns named by the note below: friction,
	 * then damping. Row 0 (field1.jpg) gives 1.7 and 2.2. Row 4 (field5.jpg, behind the
	 * HockeyCourt unlock) has by far the lowest friction at 0.2 while keeping damping at 1.5. A
	 * new field needs a row here at the same index as its entry in the other arrays.
	 */
	protected final static float[][] mProps = new float[][]
   	{
		{ 1.7f, 2.2f },
   		{ 1.2f, 1.2f },
   		{ 0.8f, 1.5f },
   		{ 1.5f, 1.6f },
   		{ 0.2f, 1.5f },
   		{ 0.9f, 0.9f },
   		{ 1.1f, 0.7f }
   	};
	// 1) Friction
	// 2) Damping
}
