// Stand-in for AndEngine's Line: a shape from (x1,y1) to (x2,y2); its position is the first end, its size the span to the second.
package org.anddev.andengine.entity.primitive;

import org.anddev.andengine.entity.shape.Shape;

public class Line extends Shape {
	public Line(final float pX1, final float pY1, final float pX2, final float pY2) {
		super(pX1, pY1, pX2 - pX1, pY2 - pY1);
	}

	public float getX1() {
		return this.getX();
	}

	public float getY1() {
		return this.getY();
	}

	public float getX2() {
		return this.getX() + this.getWidth();
	}

	public float getY2() {
		return this.getY() + this.getHeight();
	}
}
