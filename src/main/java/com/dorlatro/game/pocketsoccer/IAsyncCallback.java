package com.dorlatro.game.pocketsoccer;

/**
 * Interface for performing asynchronous operations outside of the main thread.
 */
public interface IAsyncCallback {
	
	/** Perform the background work in this function. */
	void workToDo();

	/** Perform any main-thread work after the background operation is completed here. */
	void onComplete();
}
