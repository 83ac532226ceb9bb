// Stand-in for AndEngine's TextureOptions: the filtering a texture asks for; only BILINEAR is used.
package org.anddev.andengine.opengl.texture;

public class TextureOptions {
	public static final TextureOptions BILINEAR = new TextureOptions();
}
