// Stand-in for AndEngine's Texture: an atlas that regions are placed in (its size and options are not kept); nothing reaches a GPU.
package org.anddev.andengine.opengl.texture;

public class Texture {
	public Texture(final int pWidth, final int pHeight, final TextureOptions pTextureOptions) {
	}
}
