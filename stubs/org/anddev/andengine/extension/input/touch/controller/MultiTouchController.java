// Stand-in for AndEngine's MultiTouchController: the multi-touch controller an engine is given; it does nothing here.
package org.anddev.andengine.extension.input.touch.controller;

import org.anddev.andengine.input.touch.controller.ITouchController;

public class MultiTouchController implements ITouchController {
}
