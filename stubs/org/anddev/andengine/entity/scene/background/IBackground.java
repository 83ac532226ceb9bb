// Stand-in for AndEngine's IBackground: what a scene shows behind its layers (nothing is drawn here).
package org.anddev.andengine.entity.scene.background;

public interface IBackground {
}
