// Stand-in for AndEngine's MultiTouchException: thrown when multi-touch cannot be used.
package org.anddev.andengine.extension.input.touch.exception;

public class MultiTouchException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public MultiTouchException() {
		super();
	}

	public MultiTouchException(final String pMessage) {
		super(pMessage);
	}
}
