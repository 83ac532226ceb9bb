// Stand-in for AndEngine's IUpdateHandler: something the engine or a scene updates once a frame.
package org.anddev.andengine.engine.handler;

public interface IUpdateHandler {
	void onUpdate(float pSecondsElapsed);

	void reset();
}
