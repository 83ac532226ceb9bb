// Stand-in for AndEngine's MultiTouchController: marks the engine's touch input as multi-touch.
package org.anddev.andengine.extension.input.touch.controller;

import org.anddev.andengine.input.touch.controller.ITouchController;

public class MultiTouchController implements ITouchController {
	@Override
	public boolean isMultiTouch() {
		return true;
	}
}
