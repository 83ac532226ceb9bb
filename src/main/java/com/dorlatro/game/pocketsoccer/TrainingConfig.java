package com.dorlatro.game.pocketsoccer;

import com.badlogic.gdx.math.Vector2;

/**
 * Internal class for storing training configuration data.
 */
public class TrainingConfig {
	
	/** Distinguishing name of this configuration. */
	protected String mName;
	
	/** Starting position of the ball. */
	protected Vector2 mBallPosition;
	
	/** Starting position of the player. */
	protected Vector2 mPlayerPosition[] = new Vector2[3];
	
	/** Starting position of the computer opponent. */
	protected Vector2 mOponentPosition[] = new Vector2[3];
	
	/** Flag marking a position is not in use. */
	protected static Vector2 POSITION_NOT_IN_USE = new Vector2(-100000.0f, -100000.0f);
	
	/** Starting velocity of the ball. */
	protected Vector2 mBallVelocity;
	
	/** Starting velocity of the player. */
	protected Vector2 mPlayerVelocity[] = new Vector2[3];
	
	/** Starting velocity of the computer opponent. */
	protected Vector2 mOponentVelocity[] = new Vector2[3];
	
	/** Value to use for an initial velocity of zero. */
	protected static Vector2 DEFAULT_VELOCITY = new Vector2(0.0f, 0.0f);

	/**
	 * Construct the configuration and prepare any default values.
	 * <p>To set the default value for a parameter in an array, use POSITION_NOT_IN_USE and DEFAULT_VELOCITY.</p>
	 * 
	 * @param pName Name of the configuration.
	 * @param pBallPosition Starting ball position.
	 * @param pPlayerPosition Starting position of each player.
	 * @param pOponentPosition Starting position of each opponent.
	 * @param pBallVelocity Starting ball velocity.
	 * @param pPlayerVelocity Starting velocity of each player.
	 * @param pOponentVelocity Starting velocity of each opponent.
	 */
	public TrainingConfig(String pName,
			Vector2 pBallPosition, Vector2 pPlayerPosition[], 
			Vector2 pOponentPosition[], Vector2 pBallVelocity, 
			Vector2 pPlayerVelocity[], Vector2 pOponentVelocity[]) {
		
		//Prepare name
		mName = pName;
		
		//Prepare ball position
		if (pBallPosition != null) {
			// The caller's vector is kept by reference, not copied. Changing it later changes this
			// configuration.
			mBallPosition = pBallPosition;
		}
		else {
			// With no ball position given, the shared GameplayScene.BALL_START instance is used.
			mBallPosition = GameplayScene.BALL_START;
		}
		
		//Prepare player positions
		if (pPlayerPosition == null) {
			// Each array always has exactly 3 slots. A null input array marks every slot as
			// unused.
			for (int cnt = 0; cnt < mPlayerPosition.length; cnt++) {
				// All unused slots share the single non-final POSITION_NOT_IN_USE instance, so
				// mutating one slot's vector changes every unused slot.
				mPlayerPosition[cnt] = POSITION_NOT_IN_USE;
			}
		}
		else {
			for (int cnt = 0; cnt < mPlayerPosition.length; cnt++) {
				// Input arrays are matched slot by slot. Shorter arrays and null entries leave a
				// slot unused, and entries past index 2 are ignored. For example, a 2-element
				// array leaves slot 2 unused.
				if (pPlayerPosition.length > cnt) {
					if (pPlayerPosition[cnt] != null) {
						mPlayerPosition[cnt] = pPlayerPosition[cnt];
					}
					else {
						mPlayerPosition[cnt] = POSITION_NOT_IN_USE;
					}
				}
				else {
					mPlayerPosition[cnt] = POSITION_NOT_IN_USE;
				}
			}
		}
		
		//Prepare opponent positions
		if (pOponentPosition == null) {
			// Opponents follow the same rules as players: a null array marks every slot unused.
			for (int cnt = 0; cnt < mOponentPosition.length; cnt++) {
				mOponentPosition[cnt] = POSITION_NOT_IN_USE;
			}
		}
		else {
			for (int cnt = 0; cnt < mOponentPosition.length; cnt++) {
				if (pOponentPosition.length > cnt) {
					if (pOponentPosition[cnt] != null) {
						mOponentPosition[cnt] = pOponentPosition[cnt];
					}
					else {
						mOponentPosition[cnt] = POSITION_NOT_IN_USE;
					}
				}
				else {
					mOponentPosition[cnt] = POSITION_NOT_IN_USE;
				}
			}
		}

		//Prepare ball velocity
		if (pBallVelocity != null) {
			mBallVelocity = pBallVelocity;
		}
		else {
			// Ball, player and opponent velocities default to the one shared DEFAULT_VELOCITY
			// instance.
			mBallVelocity = DEFAULT_VELOCITY;
		}
		
		//Prepare player velocities
		if (pPlayerVelocity == null) {
			for (int cnt = 0; cnt < mPlayerVelocity.length; cnt++) {
				mPlayerVelocity[cnt] = DEFAULT_VELOCITY;
			}
		}
		else {
			for (int cnt = 0; cnt < mPlayerVelocity.length; cnt++) {
				// Velocities are padded like positions, but missing slots get DEFAULT_VELOCITY
				// instead of the unused marker.
				if (pPlayerVelocity.length > cnt) {
					if (pPlayerVelocity[cnt] != null) {
						mPlayerVelocity[cnt] = pPlayerVelocity[cnt];
					}
					else {
						mPlayerVelocity[cnt] = DEFAULT_VELOCITY;
					}
				}
				else {
					mPlayerVelocity[cnt] = DEFAULT_VELOCITY;
				}
			}
		}
		
		//Prepare opponent velocities
		if (pOponentVelocity == null) {
			for (int cnt = 0; cnt < mOponentVelocity.length; cnt++) {
				mOponentVelocity[cnt] = DEFAULT_VELOCITY;
			}
		}
		else {
			for (int cnt = 0; cnt < mOponentVelocity.length; cnt++) {
				if (pOponentVelocity.length > cnt) {
					if (pOponentVelocity[cnt] != null) {
						mOponentVelocity[cnt] = pOponentVelocity[cnt];
					}
					else {
						mOponentVelocity[cnt] = DEFAULT_VELOCITY;
					}
				}
				else {
					mOponentVelocity[cnt] = DEFAULT_VELOCITY;
				}
			}
		}
	}
}
