// Stand-in for AndEngine's IResolutionPolicy: how the render view is sized; kept for the EngineOptions signature only.
package org.anddev.andengine.engine.options.resolutionpolicy;

public interface IResolutionPolicy {
}
