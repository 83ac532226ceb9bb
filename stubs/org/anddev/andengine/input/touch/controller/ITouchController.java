// Stand-in for AndEngine's ITouchController: the kind of touch controller an Engine is given; touches reach the engine through the RenderSurfaceView.
package org.anddev.andengine.input.touch.controller;

public interface ITouchController {
}
