package com.mellebex.xiaomi.base;

/**
 * interface for adapters of a grid whose items can be dragged to reorder
 */
public interface DragGridBaseAdapter {
	/**
	 * Moves the item at originalPosition to newPosition while a drag is in progress.
	 */
	public void reorderItems(int originalPosition, int newPosition);
	/**
	 * Marks the item at hidePosition to be hidden, such as while its copy is being dragged.
	 */
	public void setHideItem( int hidePosition);
}
