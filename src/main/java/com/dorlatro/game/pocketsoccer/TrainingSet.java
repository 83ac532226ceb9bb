/*
 * Holds the fixed table of nine training levels, with level 1 at index 0. Each entry pairs a title
 * with an optional single position (null for levels 1 and 9), a position array (one element, or
 * three in level 9) and a second array of one to three positions. The three trailing values stay
 * null except in levels 6 to 8. Level 9 builds its arrays from GameplayScene.PLAYER_START, taking
 * entries 3 to 5 for the first array and 0 to 2 for the second, so that array needs at least six
 * entries.
 */
package com.dorlatro.game.pocketsoccer;

import com.badlogic.gdx.math.Vector2;

/**
 * In levels 6 to 8 the fifth argument has as many vectors as the first position array, and the
 * sixth as many as the second array. For example, level 8 gives two vectors for its two positions
 * at x 120 and 230.
 */
public class TrainingSet {

	// training level configurations
	protected static TrainingConfig[] mConfig = new TrainingConfig[] {
		// Level 1 - Straight Shoot
		new TrainingConfig(
			"Straight Shoot",
			null,
			new Vector2[] { new Vector2(630, 240) },
			new Vector2[] { new Vector2(300, 180), new Vector2(300, 300) },
			null, null, null
		),
		// Level 2 - Off-Wall
		new TrainingConfig(
			"Off-Wall",
			new Vector2(460, 120),
			new Vector2[] { new Vector2(650, 240) },
			new Vector2[] { new Vector2(350, 140) },
			null, null, null
		),
		// Level 3 - Angled Shoot
		new TrainingConfig(
			"Angled Shoot",
			new Vector2(360, 170),
			new Vector2[] { new Vector2(680, 370) },
			new Vector2[] { new Vector2(300, 100) , new Vector2(150, 320) },
			null, null, null
		),
		// Level 4 - Combo
		new TrainingConfig(
			"Combo",
			new Vector2(270, 270),
			new Vector2[] { new Vector2(620, 260 ) },
			new Vector2[] { new Vector2(370, 290), new Vector2(480, 200), new Vector2(390, 180) },
			null, null, null
		),
		// Level 5 - Penalty Shoot
		new TrainingConfig(
			"Penalty",
			new Vector2(170, 240),
			new Vector2[] { new Vector2(300, 240) },
			new Vector2[] { new Vector2(50, 240) },
			null, null, null
		),
		// Level 6 - Patience
		new TrainingConfig(
			"Patience",
			new Vector2(280, 280),
			new Vector2[] { new Vector2(640, 60) },
			new Vector2[] { new Vector2(300, 170), new Vector2(490, 270), new Vector2(150, 200) },
			new Vector2(-4, 3), new Vector2[] { new Vector2(-1.5f, 1.5f) }, 
			new Vector2[] {	new Vector2(2, 2), new Vector2(2, 3), new Vector2(1, -3) }
		),
		// Level 7 - Chaos
		new TrainingConfig(
			"Chaos",
			new Vector2(300, 240),
			new Vector2[] { new Vector2(580, 140) },
			new Vector2[] { new Vector2(150, 60), new Vector2(250, 420), new Vector2(350, 60) },
			new Vector2(-10, 10), new Vector2[] { new Vector2(7, 4) }, 
			new Vector2[] {	new Vector2(6, 10), new Vector2(6, -10), new Vector2(6, 10) }				
		),
		// Level 8 - Window of Opportunity
		new TrainingConfig(
			"Window of Opportunity",
			new Vector2(350, 240),
			new Vector2[] { new Vector2(600, 50) },
			new Vector2[] { new Vector2(120, 240), new Vector2(230, 240) },
			new Vector2(0, -35), new Vector2[] { new Vector2(0, 2) }, 
			new Vector2[] {	new Vector2(0, -25), new Vector2(0, 25) }
		),
		// Level 9 - ACE
		new TrainingConfig(
			"ACE",
			null,
				new Vector2[] {
					GameplayScene.PLAYER_START[3],
					GameplayScene.PLAYER_START[4],
					GameplayScene.PLAYER_START[5] 
				},
				new Vector2[] {
					GameplayScene.PLAYER_START[0],
					GameplayScene.PLAYER_START[1],
					GameplayScene.PLAYER_START[2]
				},
			null, null, null
		)
	};

}
