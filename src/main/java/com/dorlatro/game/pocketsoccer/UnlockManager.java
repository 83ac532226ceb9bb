/*
 * Checks stored preference values against unlock rules: a set boolean flag blocks the unlock,
 * otherwise every named integer counter must reach its target.
 */
package com.dorlatro.game.pocketsoccer;

import android.content.SharedPreferences;

public class UnlockManager {
	
	public static class Criteria {
		protected String mCounterName;
		protected int mTargetValue;
		
		public Criteria(String pCounterName, int pTargetValue) {
			mCounterName = pCounterName;
			mTargetValue = pTargetValue;
		}
	}

	
	protected String mLockState;
	protected Criteria[] mCriterias;
	
	public UnlockManager(String pLockState, Criteria[] pCriterias) {
		mLockState = pLockState;
		mCriterias = pCriterias;
	}
	
	/**
	 * Counters never saved read as 0. An empty criteria array yields true and a null one yields
	 * false, while counter 3 against target 5 yields false.
	 */
	public boolean isUnlocked(SharedPreferences pSettings) {
		if (pSettings.getBoolean(mLockState, false) || mCriterias == null)
			return false;
		// every counter has to reach its target value
		boolean unlock = true;
		for(int i = 0; i < mCriterias.length; i++)
			unlock = unlock && pSettings.getInt(mCriterias[i].mCounterName, 0) >= mCriterias[i].mTargetValue;
		return unlock;
	}
	
}
