package com.drateto.widget.object;

/**
 * Interface defining an object that can receive a drag.
 * 
 */
public interface DropTarget {
	/**
	 * Handle an object being dropped on the DropTarget
	 * 
	 * @param source
	 *            DragSource where the drag started
	 * @param x
	 *            X coordinate of the drop location
	 * @param y
	 *            Y coordinate of the drop location
	 * @param xOffset
	 *            Horizontal offset with the object being dragged where the
	 *            original touch happened
	 * @param yOffset
	 *            Vertical offset with the object being dragged where the
	 *            original touch happened
	 * @param dragInfo
	 *            Data associated with the object being dragged
	 */
	public void onDrop(DragSource source, int x, int y, int xOffset,
			int yOffset, Object dragInfo);

	/**
	 * Called when a drag first moves over this target. Later moves go to onDragOver until
	 * onDragExit or onDrop.
	 */
	public void onDragEnter(DragSource source, int x, int y, int xOffset,
			int yOffset, Object dragInfo);

	/**
	 * Called repeatedly while the drag stays over this target. It takes the same arguments as
	 * onDrop.
	 */
	public void onDragOver(DragSource source, int x, int y, int xOffset,
			int yOffset, Object dragInfo);

	/**
	 * Called when the drag leaves this target without dropping.
	 */
	public void onDragExit(DragSource source, int x, int y, int xOffset,
			int yOffset, Object dragInfo);

	/**
	 * Check if a drop action can occur at, or near, the requested location.
	 * This will be called just before
	 * {@link #onDrop(DragSource, int, int, int, int, Object) onDrop}.
	 * 
	 * @param source
	 *            DragSource where the drag started
	 * @param x
	 *            X coordinate of the drop location
	 * @param y
	 *            Y coordinate of the drop location
	 * @param xOffset
	 *            Horizontal offset with the object being dragged where the
	 *            original touch happened
	 * @param yOffset
	 *            Vertical offset with the object being dragged where the
	 *            original touch happened
	 * @param dragInfo
	 *            Data associated with the object being dragged
	 * @return True if the drop will be accepted, false otherwise.
	 */
	public boolean acceptDrop(DragSource source, int x, int y, int xOffset,
			int yOffset, Object dragInfo);

}
