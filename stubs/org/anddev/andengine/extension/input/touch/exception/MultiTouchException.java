// Stand-in for AndEngine's MultiTouchException: what the game catches when multi-touch cannot be used (nothing throws it here).
package org.anddev.andengine.extension.input.touch.exception;

public class MultiTouchException extends RuntimeException {
}
