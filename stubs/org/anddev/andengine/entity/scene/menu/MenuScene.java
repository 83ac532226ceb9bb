// Stand-in for AndEngine's MenuScene: a one-layer camera scene whose items are laid out in a centred column; it takes every touch.
package org.anddev.andengine.entity.scene.menu;

import java.util.ArrayList;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.scene.CameraScene;
import org.anddev.andengine.entity.scene.menu.item.IMenuItem;
import org.anddev.andengine.input.touch.TouchEvent;

public class MenuScene extends CameraScene {
	private final ArrayList<IMenuItem> mMenuItems = new ArrayList<IMenuItem>();
	private IOnMenuItemClickListener mOnMenuItemClickListener;
	private IMenuItem mSelectedMenuItem;

	public MenuScene(final Camera pCamera) {
		super(1, pCamera);
	}

	/** Attaches the item's entity to the (last) layer. */
	public void addMenuItem(final IMenuItem pMenuItem) {
		this.mMenuItems.add(pMenuItem);
		this.getLastChild().attachChild(pMenuItem.getEntity());
	}

	public int getMenuItemCount() {
		return this.mMenuItems.size();
	}

	public IMenuItem getMenuItem(final int pIndex) {
		return this.mMenuItems.get(pIndex);
	}

	public void setOnMenuItemClickListener(final IOnMenuItemClickListener pOnMenuItemClickListener) {
		this.mOnMenuItemClickListener = pOnMenuItemClickListener;
	}

	/** Lays the items out in a column, each centred horizontally, the column centred vertically in the camera. */
	public void buildAnimations() {
		final Camera camera = this.getCamera();
		final float minX = camera.getMinX();
		final float minY = camera.getMinY();
		final float width = camera.getWidth();
		final float height = camera.getHeight();
		float totalHeight = 0;
		for (final IMenuItem item : this.mMenuItems) {
			totalHeight += item.getHeight();
		}
		float y = minY + (height - totalHeight) / 2;
		for (final IMenuItem item : this.mMenuItems) {
			item.setPosition(minX + (width - item.getWidth()) / 2, y);
			y += item.getHeight();
		}
	}

	/**
	 * DOWN and MOVE select the item under the point (the others are unselected); UP over an item unselects it and
	 * calls the IOnMenuItemClickListener. A touch that misses the items goes to the scene's own touch handling,
	 * but the menu takes every touch.
	 */
	@Override
	protected boolean onOwnSceneTouchEvent(final TouchEvent pSceneTouchEvent) {
		final IMenuItem item = this.getMenuItemAt(pSceneTouchEvent.getX(), pSceneTouchEvent.getY());
		switch (pSceneTouchEvent.getAction()) {
			case TouchEvent.ACTION_DOWN:
			case TouchEvent.ACTION_MOVE:
				this.select(item);
				break;
			case TouchEvent.ACTION_UP:
				this.select(null);
				if (item != null && this.mOnMenuItemClickListener != null) {
					final float[] local = item.convertSceneToLocalCoordinates(pSceneTouchEvent.getX(), pSceneTouchEvent.getY());
					this.mOnMenuItemClickListener.onMenuItemClicked(this, item, local[0], local[1]);
				}
				break;
			default:
				this.select(null);
				break;
		}
		if (item == null) {
			super.onOwnSceneTouchEvent(pSceneTouchEvent);
		}
		return true;
	}

	private IMenuItem getMenuItemAt(final float pX, final float pY) {
		for (int i = this.mMenuItems.size() - 1; i >= 0; i--) {
			final IMenuItem item = this.mMenuItems.get(i);
			if (item.contains(pX, pY)) {
				return item;
			}
		}
		return null;
	}

	private void select(final IMenuItem pMenuItem) {
		if (this.mSelectedMenuItem != pMenuItem) {
			if (this.mSelectedMenuItem != null) {
				this.mSelectedMenuItem.onUnselected();
			}
			if (pMenuItem != null) {
				pMenuItem.onSelected();
			}
			this.mSelectedMenuItem = pMenuItem;
		}
	}

	public interface IOnMenuItemClickListener {
		boolean onMenuItemClicked(MenuScene pMenuScene, IMenuItem pMenuItem, float pMenuItemLocalX, float pMenuItemLocalY);
	}
}
