// Stand-in for libGDX's FixtureDef: the density, restitution and friction given to a body's shape.
package com.badlogic.gdx.physics.box2d;

public class FixtureDef {
	public float density;
	public float restitution;
	public float friction;
}
