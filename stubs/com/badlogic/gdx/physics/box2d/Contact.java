// Stand-in for libGDX's Contact: what a ContactListener callback is given; nothing is read from it, so it holds nothing.
package com.badlogic.gdx.physics.box2d;

public class Contact {
}
