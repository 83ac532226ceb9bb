package com.dorlatro.game.pocketsoccer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key names for the shared preferences, plus fixed game constants. Stored data is looked up by
 * these exact strings, so renaming a key's value leaves values saved under the old name unread.
 * The statistics keys are also the keys named in the unlock criteria of BallSet, FieldSet and
 * CrowdSet. DEFAULT_ASSETS matches the "DefaultAssets" name those sets give their always-first
 * entries.
 */
public class Config
{
	/**
	 * Name of the preferences file; changing it starts every install from an empty file, losing
	 * saved settings and statistics.
	 */
	private static final String PREFS_NAME = "PocketSoccer";
	
	/**
	 * Rating prompt thresholds, counted in games, kept next to the DONT_ASK_FOR_RATING and
	 * LAST_ASKED_FOR_RATING keys.
	 */
	protected static final int RATING_MIN_GAMES_PLAYED = 32;
	protected static final int RATING_ALERT_FREQUENCY = 8;

	// Number of players.
	protected final static String NUM_PLAYERS = "NumPlayers";
		
	// Countries.
	protected final static String[] COUNTRY_INDEX = new String[] { "Country1Index",
		"Country2Index"};

	// Selected game mode.
	protected final static String SELECTED_GAME_MODE = "SelectedGameMode";

	// Ball weight.
	protected final static String BALL_WEIGHT = "BallWeight";
	
	// Ball friction.
	protected final static String BALL_FRICTION = "BallFriction";
		
	// Ball Angular Damping.
	protected final static String BALL_ANGULAR_DAMPING = "BallAngularDamping";
	
	// Difficulty.
	protected final static String DIFFICULTY = "Difficulty";
	
	// Mute.
	protected final static String MUTE = "Mute";
		
	// Don't ask for rating.
	protected final static String DONT_ASK_FOR_RATING = "DontAskForRating";

	// Last asked for rating.
	protected final static String LAST_ASKED_FOR_RATING = "LastAskedForRating";
	
	// Wall friction.
	protected final static String WALL_FRICTION = "WallFriction";
		
	// Field damping.
	protected final static String FIELD_DAMPING = "FieldDamping";	
	
	// Selected field.
	protected final static String FIELD_FILENAME = "FieldFileName";
	
	// Selected field menu page.
	protected final static String FIELD_MENU_CUR_PAGE = "FieldMenuCurPage";

	// Selected field menu index.
	protected final static String FIELD_MENU_SELECTED = "FieldMenuSelected";
	
	// Selected ball type.
	protected final static String BALL_FILENAME = "BallFileName";
	
	// Selected ball menu page.
	protected final static String BALL_MENU_CUR_PAGE = "BallMenuCurPage";

	// Selected ball menu index.
	protected final static String BALL_MENU_SELECTED = "BallMenuSelected";
	
	// Selected button 1.
	protected final static String BUTTON1_FILENAME = "Button1FileName";
	
	// Selected button 2.
	protected final static String BUTTON2_FILENAME = "Button2FileName";
	
	// Selected crowd.
	protected final static String CROWD_FILENAME = "CrowdFileName";
	
	// Selected crowd menu page.
	protected final static String CROWD_MENU_CUR_PAGE = "CrowdMenuCurPage";

	// Selected crowd menu index.
	protected final static String CROWD_MENU_SELECTED = "CrowdMenuSelected";
	
	// Default assets.
	protected final static String DEFAULT_ASSETS = "DefaultAssets";
	
	// Single player games won.
	protected final static String SINGLE_PLAYER_GAMES_WON = "SinglePlayerGamesWon";
	
	// Single player games draw.
	protected final static String SINGLE_PLAYER_GAMES_DRAW = "SinglePlayerGamesDraw";

	// Single player games played.
	protected final static String SINGLE_PLAYER_GAMES_PLAYED = "SinglePlayerGamesPlayed";
	
	// Single player retreats.
	protected final static String SINGLE_PLAYER_RETREATS = "SinglePlayerRetreats";

	// Two player games played.
	protected final static String TWO_PLAYER_GAMES_PLAYED = "TwoPlayerGamesPlayed";
	
	// Easy games won.
	protected final static String EASY_GAMES_WON = "EasyGamesWon";

	// Easy games draw.
	protected final static String EASY_GAMES_DRAW = "EasyGamesDraw";

	// Easy games played.
	protected final static String EASY_GAMES_PLAYED = "EasyGamesPlayed";
	
	// Medium games won.
	protected final static String MEDIUM_GAMES_WON = "MediumGamesWon";

	// Medium games draw.
	protected final static String MEDIUM_GAMES_DRAW = "MediumGamesDraw";

	// Medium games played.
	protected final static String MEDIUM_GAMES_PLAYED = "MediumGamesPlayed";
	
	// Hard games won.
	protected final static String HARD_GAMES_WON = "HardGamesWon";

	// Hard games draw.
	protected final static String HARD_GAMES_DRAW = "HardGamesDraw";

	// Hard games played.
	protected final static String HARD_GAMES_PLAYED = "HardGamesPlayed";
	
	// Tournaments won.
	protected final static String TOURNAMENTS_WON = "TournamentsWon";
	
	// Tournaments played.
	protected final static String TOURNAMENTS_PLAYED = "TournamentsPlayed";
	
	// Total games played.
	protected final static String TOTAL_GAMES_PLAYED = "TotalGamesPlayed";
	
	// Difficulty values.
	protected final static int DIFFICULTY_EASY = 0;
	/**
	 * Difficulty levels are 0 to 2 in rising order. CountrySet.mDifficulty stores these same raw
	 * numbers, so the values must stay 0, 1 and 2.
	 */
	protected final static int DIFFICULTY_MEDIUM = 1;
	protected final static int DIFFICULTY_HARD = 2;
	
	// Tournament saved.
	protected final static String TOURNAMENT_SAVED = "TournamentSaved";
	
	// Tournament mode.
	protected final static String TOURNAMENT_MODE = "TournamentMode";
	
	// Tournament country.
	protected final static String TOURNAMENT_COUNTRY = "TournamentCountry";
	
	// Tournament result.
	protected final static String TOURNAMENT_RESULT = "TournamentResult";
	
	// Tournament phase.
	protected final static String TOURNAMENT_PHASE = "TournamentPhase";
	
	/**
	 * Every caller gets the same file by name, so values written through one Activity are visible
	 * through any other.
	 */
	protected static SharedPreferences getPreferences(Activity pActivity)
	{
		// MODE_PRIVATE keeps the file readable only by this application.
		return pActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
