/*
 * Lays out ten shortcut cells in a five-column grid of two rows with a divider, and lets the user
 * reorder them by dragging, or drop a dragged view onto a slot in EDIT mode. A long press on an
 * occupied, movable cell starts a drag through the parent DragController. onDragOver maps each
 * pointer position to a slot and an edge band and hands them to doCollapse, doExpand or doEdit,
 * which slide neighbouring cells with shared TranslateAnimations and record each cell's tentative
 * slot in list. The real offsets in tempLeft and tempTop are updated at once and applied by the
 * next onLayout, which each animation's end requests. onDropCompleted then rebuilds cellList from
 * the recorded slots, reports it through onCellToolBarListener and resets the layout, while
 * isPressed keeps initLayout from overwriting the shifted offsets during the drag.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.drateto.variable.utility.CommonUtility;
import com.drateto.widget.object.DragController;
import com.drateto.widget.object.DragSource;
import com.drateto.widget.object.DropTarget;

import java.util.ArrayList;

public class CellToolBarV2 extends RelativeLayout implements DropTarget, DragSource {

	/**
	 * COLLAPSE hides the upper row (children 0 to 4) and gives the whole height to the lower row;
	 * EXPAND and EDIT show both rows split by the divider. In EDIT a drag that did not start with
	 * a long press here goes to doEdit, and its drop writes the dragged view's tag, text and image
	 * into the slot.
	 */
	public static enum ViewMode {
		COLLAPSE, EXPAND, EDIT
	}


	private static boolean DEBUG = false;

	private final String TAG = "CellToolBarV2";
	/**
	 * Edge-band results of findMoveInGrid: MOVE_RIGHT when the pointer is in the left 50 px of a
	 * cell, so the drag code shifts that cell rightwards; MOVE_LEFT in the right 50 px; MOVE_NONE
	 * in the middle or between cells.
	 */
	private final int MOVE_NONE = 0;
	private final int MOVE_LEFT = 1;
	private final int MOVE_RIGHT = 2;
	/**
	 * Child index 4 is the last slot of the upper row and 5 the first of the lower row; a cell
	 * whose slot crosses between them uses animationDown or animationUp instead of a one-column
	 * slide.
	 */
	private int HLAF_LEFT = 4;
	private int HLAF_RIGHT = 5;
	/**
	 * LAST is the highest index in list; a cell pushed right from it slides out downwards and gets
	 * change -2. MAX is the size of list, so child 9 takes no part in reordering and keeps its
	 * entry in onDropCompleted.
	 */
	private int LAST = 8;
	private int MAX = 9;

	/**
	 * Height of the divider between rows, set in onMeasure for EXPAND and EDIT; it may end up one
	 * pixel above the resource value so that two icon rows plus the line fill the height exactly.
	 */
	private int lineHeight;
	/**
	 * One entry per child, index i describing child i; an entry with a null code is an empty slot.
	 * refreshLayout reads ten entries, so any list given through setCellList must have at least
	 * ten.
	 */
	private ArrayList<CellToolBar.CellToolBarInfo> cellList;
	private ArrayList<CellToolBar.CellToolBarInfo> originalCellList;
	private Rect mRect = new Rect();
	private ViewMode mode = ViewMode.COLLAPSE;
	private onCellToolBarListener listener;
	/**
	 * True from the start of a drag until onDropCompleted; while set, initLayout keeps tempLeft
	 * and tempTop, which hold the positions the drag animations moved cells to.
	 */
	private boolean isPressed;
	private View viewLine;
	private int nowPosition;
	/**
	 * Child index of the long-pressed cell; doCollapse and doExpand leave it out when they shift
	 * neighbours and roll the shifts back when the pointer returns to it.
	 */
	private int pressPosition;
	/**
	 * Slot the pointer last hovered and handled; each doCollapse, doExpand or doEdit call compares
	 * the new slot with it to pick the direction of the shift, and onDropCompleted uses it as the
	 * dropped cell's final slot.
	 */
	private int lastPosition;
	/**
	 * Bounds of the cells shifted by the first hover, -1 while unset; rightPosition becomes -2
	 * when no gap was found to the right, so the cells from the hovered slot to LAST were pushed
	 * on and the last one out of the grid.
	 */
	private int leftPosition;
	private int rightPosition;
	/**
	 * Set to pressPosition when a drag leaves the bar after a long press or outside EDIT, and back
	 * to -1 on entry; onDropCompleted then gives the pressed entry change -1 so the carried item
	 * falls out of the order.
	 */
	private int existPosition;
	private int firstMove;
	private int firstPosition;

	/**
	 * Left and top offset for each of the ten children, applied by onLayout; initLayout fills them
	 * with grid positions, and the drag code adds each animation's distance to them just before
	 * starting it.
	 */
	private int[] tempLeft;
	private int[] tempTop;

	/**
	 * True when the next hover is handled as the first move of a gesture: doCollapse, doExpand and
	 * doEdit set it false after opening a gap and back to true whenever they roll the shifts back.
	 */
	private boolean isFirst = true;
	/**
	 * True only for a drag started by the long-click listener; it routes EDIT-mode hovers to
	 * doExpand instead of doEdit and is cleared in onDropCompleted.
	 */
	private boolean isLongPress = false;

	private CellToolBar.CellToolBarInfo buff1;
	private CellToolBar.CellToolBarInfo buff2;

	private int tempWidth;

	/**
	 * Per-slot reorder state for indices 0 to MAX-1: original is the index itself or -1 for an
	 * empty cell and never changes during a gesture, and change is the slot the cell is shown in,
	 * which initData sets to the index or -1 and which is -2 for a cell pushed out past LAST. It
	 * is null between drags.
	 */
	private ArrayList<CellToolBar.CellToolBarInfoV2> list;
	private int iconWidth;
	private int iconHeight;
	private int padding;

	private Animation animationRight;
	private CustomAnimationListener listenerRight;
	private Animation animationLeft;
	private CustomAnimationListener listenerLeft;
	private Animation animationDown;
	private CustomAnimationListener listenerDown;
	private Animation animationUp;
	private CustomAnimationListener listenerUp;
	private Animation animationOutSide;
	private CustomAnimationListener listenerOutSide;
	private Animation animationInSide;
	private CustomAnimationListener listenerInSide;

	/**
	 * Builds one 200 ms TranslateAnimation per direction: one column (iconWidth+padding) right or
	 * left, four columns left and one row (iconHeight+lineHeight) down from slot 4 to slot 5, the
	 * reverse up, and iconHeight down out of or up into the grid. Distances come from the current
	 * sizes, so it has to run after onMeasure has set them; each animation gets its own listener
	 * that collects the views it is started on.
	 */
	private void createAnimation(){
		// right
		animationRight = new TranslateAnimation(0f, (float)iconWidth+padding, 0f, 0f);
		animationRight.setDuration(200);
		listenerRight = new CustomAnimationListener();
		animationRight.setAnimationListener(listenerRight);

		// left
		animationLeft = new TranslateAnimation(0f, -((float)iconWidth+padding), 0f, 0f);
		animationLeft.setDuration(200);
		listenerLeft = new CustomAnimationListener();
		animationLeft.setAnimationListener(listenerLeft);

		// down
		animationDown = new TranslateAnimation(0f, -((float)(iconWidth+padding)*4), 0f, (float)(iconHeight+lineHeight));
		animationDown.setDuration(200);
		listenerDown = new CustomAnimationListener();
		animationDown.setAnimationListener(listenerDown);

		// up
		animationUp = new TranslateAnimation(0f, (float)(iconWidth+padding)*4, 0f, -(float)(iconHeight+lineHeight));
		animationUp.setDuration(200);
		listenerUp = new CustomAnimationListener();
		animationUp.setAnimationListener(listenerUp);

		// out
		animationOutSide = new TranslateAnimation(0f, 0f, 0f, (float)iconHeight);
		animationOutSide.setDuration(200);
		listenerOutSide = new CustomAnimationListener();
		animationOutSide.setAnimationListener(listenerOutSide);

		// in
		animationInSide = new TranslateAnimation(0f, 0f, 0f, -(float)iconHeight);
		animationInSide.setDuration(200);
		listenerInSide = new CustomAnimationListener();
		animationInSide.setAnimationListener(listenerInSide);
	}

	/**
	 * findMoveInGrid is what onDragOver uses. This variant hit-tests real child bounds instead of
	 * the computed grid.
	 */
	private int findMove(int x, int y)
	{
		int count;

		Rect frame = mRect;

		final int childCount = getChildCount();
		for (count = childCount - 1; count >= 0; count--) {
			final View child = getChildAt(count);
			if (child.getVisibility() == View.VISIBLE) {
				child.getHitRect(frame);
				if (frame.contains(x, y)) {
					if(x < frame.left+50)
						return MOVE_RIGHT;
					else if(x > frame.right-50)
						return MOVE_LEFT;
					else
						return MOVE_NONE;
				}
			}
		}

		return MOVE_NONE;
	}

	/**
	 * Splits the pointer x into five columns, column k (from 1) spanning
	 * (padding*k+iconWidth*(k-1), padding*k+iconWidth*k], and returns which 50 px edge band of
	 * that column it falls in; y is not used, so both rows give the same answer.
	 */
	private int findMoveInGrid(int x, int y)
	{

		/* 第一組 */
		if(x > padding && x <= padding+iconWidth)
		{
			// With padding 10 and iconWidth 200, column one is (10, 210]: x 40 is below 60 and
			// gives MOVE_RIGHT, x 190 is above 160 and gives MOVE_LEFT, x 100 gives MOVE_NONE.
			// With iconWidth under 100 the bands overlap and the left test wins.
			if(x < padding+50)
				return MOVE_RIGHT;
			else if(x > padding+iconWidth-50)
				return MOVE_LEFT;
			else
				return MOVE_NONE;
		}

		/* 第二組 */
		else if(x > padding*2+iconWidth && x <= padding*2+iconWidth*2)
		{
			if(x < padding*2+iconWidth+50)
				return MOVE_RIGHT;
			else if(x > padding*2+iconWidth*2-50)
				return MOVE_LEFT;
			else
				return MOVE_NONE;
		}

		/* 第三組 */
		else if(x > padding*3+iconWidth*2 && x <= padding*3+iconWidth*3)
		{
			if(x < padding*3+iconWidth*2+50)
				return MOVE_RIGHT;
			else if(x > padding*3+iconWidth*3-50)
				return MOVE_LEFT;
			else
				return MOVE_NONE;
		}

		/* 第四組 */
		else if(x > padding*4+iconWidth*3 && x <= padding*4+iconWidth*4)
		{
			if(x < padding*4+iconWidth*3+50)
				return MOVE_RIGHT;
			else if(x > padding*4+iconWidth*4-50)
				return MOVE_LEFT;
			else
				return MOVE_NONE;
		}

		/* 第五組 */
		else if(x > padding*5+iconWidth*4 && x <= padding*5+iconWidth*5)
		{
			if(x < padding*5+iconWidth*4+50)
				return MOVE_RIGHT;
			else if(x > padding*5+iconWidth*5-50)
				return MOVE_LEFT;
			else
				return MOVE_NONE;
		}

		else
		{
			// Pointer in a padding gap between columns or outside all five.
			return MOVE_NONE;
		}
	}

	private String findPosition(int x, int y)
	{
		int count;

		Rect frame = mRect;

		final int childCount = getChildCount();
		for (count = childCount - 1; count >= 0; count--) {
			final View child = getChildAt(count);
			if (child.getVisibility() == View.VISIBLE) {
				child.getHitRect(frame);
				if (frame.contains(x, y)) {
					int position = -1;
					for(int i=0;i<getChildCount();i++)
						if(getChildAt(i) == child)
						{
							position = i;
							break;
						}

					return position == -1?null:String.valueOf(position);
				}
			}
		}

		return null;
	}

	/**
	 * Maps the pointer to a slot with the same column ranges as findMoveInGrid: 0 to 4 by x, or -1
	 * in a gap or outside. Outside COLLAPSE a y below the top row and divider adds 5 for the lower
	 * row.
	 */
	private int findPositionInGrid(int x, int y)
	{
		int position;
        /* 第一組 */
		if( x > padding && x <= padding+iconWidth)
			position = 0;
			/* 第二組 */
		else if(x > padding*2+iconWidth && x <= padding*2+iconWidth*2)
			position = 1;
			/* 第三組 */
		else if(x > padding*3+iconWidth*2 && x <= padding*3+iconWidth*3)
			position = 2;
			/* 第四組 */
		else if(x > padding*4+iconWidth*3 && x <= padding*4+iconWidth*4)
			position = 3;
			/* 第五組 */
		else if(x > padding*5+iconWidth*4 && x <= padding*5+iconWidth*5)
			position = 4;
		else
			position = -1;

		// Example with padding 10, iconWidth 200, iconHeight 150 and lineHeight 4 in EXPAND: x
		// 500, y 200 is in column three (430, 630] and 200 > 154, so the slot is 7. In COLLAPSE
		// the same point returns 2 and doCollapse adds 5 itself.
		if(mode != ViewMode.COLLAPSE && position != -1 && y > iconHeight+lineHeight)
			return position+5;
		else
			return position;
	}


	/**
	 * Recreates list from cellList so every occupied slot starts with original and change equal to
	 * its index and every empty one with -1; calling it discards any tentative order, which is how
	 * the drag code resets after a rollback.
	 */
	private void initData()
	{
		list = new ArrayList<CellToolBar.CellToolBarInfoV2>();
		for(int i=0;i<MAX;i++){

			CellToolBar.CellToolBarInfoV2 info = new CellToolBar.CellToolBarInfoV2();
			if(cellList.get(i).code == null) {
				info.original = -1;
				info.change = -1;
			}
			else
			{
				info.original = i;
				info.change = i;
			}
			list.add(info);
		}
	}

	/**
	 * Handles a hover in EXPAND, or in EDIT during a long-press drag, over slot position with edge
	 * band move. The first hover on a slot other than the pressed one opens a gap by sliding
	 * neighbours toward the nearest empty slot or the pressed slot; later hovers extend the shift
	 * one slot at a time, or step the displaced cells back and reset when the pointer returns to
	 * the pressed slot, reaches an empty slot or passes the gap.
	 */
	private void doExpand(int position, int move)
	{
		// 位置是否在下格第一間
		if((position < 0) || (position >= MAX))
			return;

		if(isFirst)
		{
			if(position == pressPosition)
				return;

			isFirst = false;

			// Hovering an empty slot needs no shift: its placeholder is hidden and it becomes
			// lastPosition, which onDropCompleted assigns to the pressed cell if the drop follows.
			if(cellList.get(position).code == null)
			{
				firstMove = MOVE_NONE;
				firstPosition = position;
				lastPosition = position;
				getChildAt(position).setVisibility(View.INVISIBLE);
			}
			else
			{
				firstMove = move;
				leftPosition = -1;
				rightPosition = -1;
				if(move == MOVE_LEFT)
				{
					// Looks left from the hovered slot for the nearest empty slot, or for the
					// pressed slot when it lies to the left; cells between it and the hovered slot
					// slide one slot left. Example: codes A, B, C, D in slots 0 to 3, B pressed
					// and the pointer in the right band of slot 3: the scan stops at 1, C and D
					// get change 1 and 2, and on drop B gets 3, giving A, C, D, B.
					for(int i=position;i>=0;i--)
					{
						if(cellList.get(i).code == null || (i == pressPosition && position > pressPosition))
						{
							leftPosition = i;
							break;
						}
					}

					if(leftPosition != -1)
					{
						rightPosition = pressPosition;
						firstPosition = position;
						lastPosition = position;

						getChildAt(leftPosition).setVisibility(View.INVISIBLE);
						getChildAt(pressPosition).setVisibility(View.INVISIBLE);

						// 尚未排序
						for(int i=0;i<list.size();i++)
							if(i > leftPosition && i <= position && i != pressPosition)
							{
								// A cell whose slot is 5 moves to slot 4, the end of the upper
								// row, so it travels four columns right and one row up rather than
								// one column left.
								if(list.get(i).change == HLAF_RIGHT)
								{
									tempLeft[i] += (padding+iconWidth)*4;
									tempTop[i] -= iconHeight+lineHeight;
									listenerUp.addView(getChildAt(i));
									getChildAt(i).startAnimation(animationUp);
								}
								else
								{
									tempLeft[i] -= padding+iconWidth;
									listenerLeft.addView(getChildAt(i));
									getChildAt(i).startAnimation(animationLeft);
								}

								if(list.get(i).change != -1)
									list.get(i).change -= 1;
							}
					}
					else
					{
						// No hole on the left: nothing moves and the next hover starts over.
						if(DEBUG) Log.d(TAG, "ResetByLeft");
						isFirst = true;
						initData();
					}
				}
				else if(move == MOVE_RIGHT)
				{
					// Looks right from the hovered slot for the nearest empty slot, or for the
					// pressed slot when it lies to the right; cells from the hovered slot up to it
					// will slide one slot right.
					for(int i=position;i<MAX;i++)
					{
						if(cellList.get(i).code == null || (i == pressPosition && position < pressPosition))
						{
							rightPosition = i;
							break;
						}
					}

					firstPosition = position;
					lastPosition = position;
					leftPosition = pressPosition;

					if(DEBUG) Log.d(TAG, "MoveRightPosition:" + rightPosition);

					if(rightPosition == -1)
					{
						// No hole to the right: -2 records that every cell from the hovered slot
						// to LAST was pushed on, so later rollbacks slide the cell at LAST back
						// in.
						rightPosition = -2;

						for(int i=(list.size()-1);i>=0;i--)
							if(i != pressPosition && i >= position)
							{
								// The cell at LAST leaves the grid downwards with change -2, and
								// the cell at 4 wraps down to slot 5.
								if(i == LAST)
								{
									if(DEBUG) Log.d(TAG, "MoveOut:" + i);
									tempTop[i] += iconHeight;
									listenerOutSide.addView(getChildAt(i));
									getChildAt(i).startAnimation(animationOutSide);
									list.get(i).change = -2;
								}
								else if(i == HLAF_LEFT)
								{
									if(DEBUG) Log.d(TAG, "MoveDown:" + i);
									tempLeft[i] -= (padding+iconWidth)*4;
									tempTop[i] += iconHeight+lineHeight;
									listenerDown.addView(getChildAt(i));
									getChildAt(i).startAnimation(animationDown);
									list.get(i).change += 1;
								}
								else
								{
									if(DEBUG) Log.d(TAG, "MoveRight:" + i);
									tempLeft[i] += padding+iconWidth;
									listenerRight.addView(getChildAt(i));
									getChildAt(i).startAnimation(animationRight);
									list.get(i).change += 1;
								}
							}
					}
					else
					{
						// Both the pressed cell's home and the gap are hidden; each cell whose
						// change lies in [position, rightPosition) moves one slot right, 4
						// wrapping down to 5. Example: slot 3 empty, slot 0 pressed and the
						// pointer in the left band of slot 1: cells at 1 and 2 move to 2 and 3.
						getChildAt(pressPosition).setVisibility(View.INVISIBLE);
						getChildAt(rightPosition).setVisibility(View.INVISIBLE);

						if(DEBUG) Log.d(TAG, "position:" + position);

						for(int i=(list.size()-1);i>=0;i--)
						{
							int change = list.get(i).change;
							if(DEBUG) Log.d(TAG, "change:" + change);
							if(change >= position && change < rightPosition)
							{
								if(DEBUG) Log.d(TAG, "MoveRight:" + i);
								if(list.get(i).change == HLAF_LEFT)
								{
									tempLeft[i] -= (padding+iconWidth)*4;
									tempTop[i] += iconHeight+lineHeight;
									listenerDown.addView(getChildAt(i));
									getChildAt(i).startAnimation(animationDown);
								}
								else
								{
									tempLeft[i] += padding+iconWidth;
									listenerRight.addView(getChildAt(i));
									getChildAt(i).startAnimation(animationRight);
								}

								if(list.get(i).change != -1)
									list.get(i).change += 1;
							}
						}

						// The pressed cell is recorded at the hovered slot it now fills.
						list.get(pressPosition).change = position;
					}
				}
				else
				{
					// Middle band of an occupied cell on the first hover: nothing shifts and the
					// gesture stays at its first step.
					if(DEBUG) Log.d(TAG, "ResetByRight");
					leftPosition = -1;
					rightPosition = -1;
					isFirst = true;
					initData();
				}
			}
		}
		else
		{
			// Same slot as the last handled hover: repeated onDragOver calls over one slot must
			// not shift cells again.
			if(position == lastPosition)
				return;

			if(DEBUG) Log.d(TAG, "lastPosition:" + lastPosition);
			if(DEBUG) Log.d(TAG, "leftPosition:" + leftPosition);

			if(position > lastPosition)
			{
				if(DEBUG) Log.d(TAG, "position > lastPosition");
				// Returning to the pressed slot: every displaced cell steps one slot back and the
				// state is rebuilt, so the gesture starts over from the pressed slot.
				if(position == pressPosition)
				{
					for(int i=list.size()-1;i>=0;i--)
					{
						int change = list.get(i).change;
						int original = list.get(i).original;

						if(DEBUG) Log.d(TAG, "change:" + change);

						// Cells right of the pressed slot, other than pushed-out ones, and empty
						// entries are left alone here.
						if((change > pressPosition && change != -2) || original == -1)
							continue;

						// original is always the entry's own index or -1, and -1 was skipped
						// above, so this skips every entry whose change still equals its index.
						if(change == i && (change != pressPosition || original == pressPosition))
							continue;

						// The direction of the step back is read from change against lastPosition:
						// a pushed-out cell slides back in to LAST, a cell right of the last hover
						// steps left (5 going up to 4), and a cell left of it steps right (4 going
						// down to 5).
						if(change == -2)
						{
							if(DEBUG) Log.d(TAG, "MoveInSide:" + i + "change="+ change);
							tempTop[i] -= iconHeight;
							listenerInSide.addView(getChildAt(i));
							getChildAt(i).startAnimation(animationInSide);
							list.get(i).change = LAST;
						}
						else if(change == HLAF_RIGHT && change > lastPosition)
						{
							tempLeft[i] += (padding+iconWidth)*4;
							tempTop[i] -= iconHeight+lineHeight;
							listenerUp.addView(getChildAt(i));
							getChildAt(i).startAnimation(animationUp);
							list.get(i).change -= 1;
						}
						else if(change == HLAF_LEFT && change < lastPosition)
						{
							tempLeft[i] -= (padding+iconWidth)*4;
							tempTop[i] += iconHeight+lineHeight;
							listenerDown.addView(getChildAt(i));
							getChildAt(i).startAnimation(animationDown);
							list.get(i).change += 1;
						}
						else if(change > lastPosition)
						{
							tempLeft[i] -= padding+iconWidth;
							listenerLeft.addView(getChildAt(i));
							getChildAt(i).startAnimation(animationLeft);
							list.get(i).change -= 1;
						}
						else if(change < lastPosition)
						{
							tempLeft[i] += padding+iconWidth;
							listenerRight.addView(getChildAt(i));
							getChildAt(i).startAnimation(animationRight);
							list.get(i).change += 1;
						}
					}

					// Back to the first-hover state: placeholders of empty slots are shown again
					// and initData discards the tentative order.
					lastPosition = pressPosition;
					leftPosition = -1;
					rightPosition = -1;
					isFirst = true;
					for(int i=0;i<list.size();i++)
					{
						if(list.get(i).original == -1)
							getChildAt(i).setVisibility(View.VISIBLE);
					}

					initData();
				}
				else
				{
					// Moving onto an empty slot: the earlier shifts are stepped back, then that
					// slot's placeholder is hidden as the drop target, and lastPosition becomes
					// this slot at the end of the method.
					if(list.get(position).change == -1)
					{
						for(int i=0;i<list.size();i++)
						{
							int change = list.get(i).change;
							int original = list.get(i).original;

							if(original == -1)
								continue;

							if(change == i && (change != pressPosition || original == pressPosition))
								continue;

							if(change == -2)
							{
								tempTop[i] -= iconHeight;
								listenerInSide.addView(getChildAt(i));
								getChildAt(i).startAnimation(animationInSide);
								list.get(i).change = LAST;
							}
							else if(change == HLAF_RIGHT && change > lastPosition)
							{
								tempLeft[i] += (padding+iconWidth)*4;
								tempTop[i] -= iconHeight+lineHeight;
								listenerUp.addView(getChildAt(i));
								getChildAt(i).startAnimation(animationUp);
								list.get(i).change -= 1;
							}
							else if(change == HLAF_LEFT && change < lastPosition)
							{
								tempLeft[i] -= (padding+iconWidth)*4;
								tempTop[i] += iconHeight+lineHeight;
								listenerDown.addView(getChildAt(i));
								getChildAt(i).startAnimation(animationDown);
								list.get(i).change += 1;
							}
							else if(change > lastPosition)
							{
								tempLeft[i] -= padding+iconWidth;
								listenerLeft.addView(getChildAt(i));
								getChildAt(i).startAnimation(animationLeft);
								list.get(i).change -= 1;
							}
							else if(change < lastPosition)
							{
								tempLeft[i] += padding+iconWidth;
								listenerRight.addView(getChildAt(i));
								getChildAt(i).startAnimation(animationRight);
								list.get(i).change += 1;
							}
						}

						leftPosition = -1;
						rightPosition = -1;
						lastPosition = pressPosition;
						isFirst = true;
						for(int i=0;i<list.size();i++)
							if(list.get(i).original == -1)
								getChildAt(i).setVisibility(View.VISIBLE);

						// Hidden after the loop above has shown every empty placeholder, so only
						// this one stays hidden.
						getChildAt(position).setVisibility(View.INVISIBLE);

						initData();
					}
					else if(position > rightPosition && rightPosition != -2)
					{
						// Pointer moved right past the gap opened on the first hover: cells at or
						// left of the pressed slot step back and the gesture restarts on the next
						// hover.
						for(int i=(list.size()-1);i>=0;i--)
						{
							int change = list.get(i).change;
							int original = list.get(i).original;

							if((change > pressPosition && change != -2) || original == -1
									|| original == pressPosition)
								continue;

							if(change == i && (change != pressPosition || original == pressPosition))
								continue;

							if(change == -2)
							{
								tempTop[i] -= iconHeight;
								listenerInSide.addView(getChildAt(i));
								getChildAt(i).startAnimation(animationInSide);
								list.get(i).change = LAST;
							}
							else if(change == HLAF_RIGHT && change > lastPosition)
							{
								tempLeft[i] += (padding+iconWidth)*4;
								tempTop[i] -= iconHeight+lineHeight;
								listenerUp.addView(getChildAt(i));
								getChildAt(i).startAnimation(animationUp);
								list.get(i).change -= 1;
							}
							else if(change == HLAF_LEFT && change < lastPosition)
							{
								tempLeft[i] -= (padding+iconWidth)*4;
								tempTop[i] += iconHeight+lineHeight;
								listenerDown.addView(getChildAt(i));
								getChildAt(i).startAnimation(animationDown);
								list.get(i).change += 1;
							}
							else if(change > lastPosition)
							{
								tempLeft[i] -= padding+iconWidth;
								listenerLeft.addView(getChildAt(i));
								getChildAt(i).startAnimation(animationLeft);
								list.get(i).change -= 1;
							}
							else if(change < lastPosition)
							{
								tempLeft[i] += padding+iconWidth;
								listenerRight.addView(getChildAt(i));
								getChildAt(i).startAnimation(animationRight);
								list.get(i).change += 1;
							}
						}

						leftPosition = -1;
						rightPosition = -1;
						isFirst = true;
						for(int i=0;i<list.size();i++)
							if(list.get(i).original == -1)
								getChildAt(i).setVisibility(View.VISIBLE);

						initData();
					}
					else if((rightPosition <= pressPosition && rightPosition != -2) || position >= pressPosition)
					{
						// Pointer moved further right inside the shifted range: cells whose change
						// lies in (lastPosition, position] step one slot left to follow it, 5
						// going up to 4, while the pressed entry's change advances by one;
						// onDropCompleted replaces that value with lastPosition unless the drag
						// left the bar.
						for(int i=0;i<list.size();i++)
						{
							int change = list.get(i).change;
							int original = list.get(i).original;

							if(original == pressPosition)
								list.get(i).change += 1;
							else if(change > lastPosition && change <= position
									&& change != -1 && change != pressPosition)
							{
								if(change == HLAF_RIGHT)
								{
									tempLeft[i] += (padding+iconWidth)*4;
									tempTop[i] -= iconHeight+lineHeight;
									listenerUp.addView(getChildAt(i));
									getChildAt(i).startAnimation(animationUp);
								}
								else
								{
									tempLeft[i] -= padding+iconWidth;
									listenerLeft.addView(getChildAt(i));
									getChildAt(i).startAnimation(animationLeft);
								}
								if(list.get(i).change != -1)
									list.get(i).change -= 1;
							}
						}
					}
					else
					{
						// Remaining case: cells at or right of the pressed slot, and any
						// pushed-out cell, step back and the state resets.
						for(int i=(list.size()-1);i>=0;i--)
						{
							int change = list.get(i).change;
							int original = list.get(i).original;

							if((change < pressPosition && change != -2) || original == -1
									|| original == pressPosition)
								continue;

							if(change == i && (change != pressPosition || original == pressPosition))
								continue;

							if(change == -2)
							{
								tempTop[i] -= iconHeight;
								listenerInSide.addView(getChildAt(i));
								getChildAt(i).startAnimation(animationInSide);
								list.get(i).change = LAST;
							}
							else if(change == HLAF_RIGHT && change > lastPosition)
							{
								tempLeft[i] += (padding+iconWidth)*4;
								tempTop[i] -= iconHeight+lineHeight;
								listenerUp.addView(getChildAt(i));
								getChildAt(i).startAnimation(animationUp);
								list.get(i).change -= 1;
							}
							else if(change == HLAF_LEFT && change < lastPosition)
							{
								tempLeft[i] -= (padding+iconWidth)*4;
								tempTop[i] += iconHeight+lineHeight;
								listenerDown.addView(getChildAt(i));
								getChildAt(i).startAnimation(animationDown);
								list.get(i).change += 1;
							}
							else
							{
								tempLeft[i] -= padding+iconWidth;
								listenerLeft.addView(getChildAt(i));
								getChildAt(i).startAnimation(animationLeft);
								list.get(i).change -= 1;
							}
						}

						leftPosition = -1;
						rightPosition = -1;
						isFirst = true;
						for(int i=0;i<list.size();i++)
							if(list.get(i).original == -1)
								getChildAt(i).setVisibility(View.VISIBLE);

						initData();
					}
				}
			}
			else
			{
				if(DEBUG) Log.d(TAG, "position < lastPosition");

				// Returning leftwards to the pressed slot: cells at or right of it step back, the
				// state resets, and the method returns early, leaving lastPosition at
				// pressPosition.
				if(position == pressPosition)
				{
					for(int i=0;i<list.size();i++)
					{
						int change = list.get(i).change;
						int original = list.get(i).original;

						if(DEBUG) Log.d(TAG, "change:" + change);

						if((change < pressPosition && change != -2)
								|| original == -1
								|| (change == i && (change != pressPosition || original == pressPosition)))
							continue;

						if(change == -2)
						{
							if(DEBUG) Log.d(TAG, "MoveInSide:" + i + "change="+ change);
							tempTop[i] -= iconHeight;
							listenerInSide.addView(getChildAt(i));
							getChildAt(i).startAnimation(animationInSide);
							list.get(i).change = LAST;
						}
						else if(change == HLAF_RIGHT && change > lastPosition)
						{
							tempLeft[i] += (padding+iconWidth)*4;
							tempTop[i] -= iconHeight+lineHeight;
							listenerUp.addView(getChildAt(i));
							getChildAt(i).startAnimation(animationUp);
							list.get(i).change -= 1;
						}
						else if(change == HLAF_LEFT && change < lastPosition)
						{
							tempLeft[i] -= (padding+iconWidth)*4;
							tempTop[i] += iconHeight+lineHeight;
							listenerDown.addView(getChildAt(i));
							getChildAt(i).startAnimation(animationDown);
							list.get(i).change += 1;
						}
						else if(change > lastPosition)
						{
							tempLeft[i] -= padding+iconWidth;
							listenerLeft.addView(getChildAt(i));
							getChildAt(i).startAnimation(animationLeft);
							list.get(i).change -= 1;
						}
						else if(change < lastPosition)
						{
							tempLeft[i] += padding+iconWidth;
							listenerRight.addView(getChildAt(i));
							getChildAt(i).startAnimation(animationRight);
							list.get(i).change += 1;
						}
					}

					leftPosition = -1;
					rightPosition = -1;
					lastPosition = pressPosition;
					isFirst = true;
					for(int i=0;i<list.size();i++)
						if(list.get(i).original == -1)
							getChildAt(i).setVisibility(View.VISIBLE);

					initData();

					return;
				}

				// Moving left onto an empty slot: the same rollback and hiding as the rightward
				// case.
				if(list.get(position).change == -1)
				{
					for(int i=0;i<list.size();i++)
					{
						int change = list.get(i).change;
						int original = list.get(i).original;

						if(original == -1)
							continue;

						if(change == i && (change != pressPosition || original == pressPosition))
							continue;

						if(change == -2)
						{
							tempTop[i] -= iconHeight;
							listenerInSide.addView(getChildAt(i));
							getChildAt(i).startAnimation(animationInSide);
							list.get(i).change = LAST;
						}
						else if(change == HLAF_RIGHT && change > lastPosition)
						{
							tempLeft[i] += (padding+iconWidth)*4;
							tempTop[i] -= iconHeight+lineHeight;
							listenerUp.addView(getChildAt(i));
							getChildAt(i).startAnimation(animationUp);
							list.get(i).change -= 1;
						}
						else if(change == HLAF_LEFT && change < lastPosition)
						{
							tempLeft[i] -= (padding+iconWidth)*4;
							tempTop[i] += iconHeight+lineHeight;
							listenerDown.addView(getChildAt(i));
							getChildAt(i).startAnimation(animationDown);
							list.get(i).change += 1;
						}
						else if(change > lastPosition)
						{
							tempLeft[i] -= padding+iconWidth;
							listenerLeft.addView(getChildAt(i));
							getChildAt(i).startAnimation(animationLeft);
							list.get(i).change -= 1;
						}
						else if(change < lastPosition)
						{
							tempLeft[i] += padding+iconWidth;
							listenerRight.addView(getChildAt(i));
							getChildAt(i).startAnimation(animationRight);
							list.get(i).change += 1;
						}
					}

					leftPosition = -1;
					rightPosition = -1;
					lastPosition = pressPosition;
					isFirst = true;
					for(int i=0;i<list.size();i++)
						if(list.get(i).original == -1)
							getChildAt(i).setVisibility(View.VISIBLE);

					getChildAt(position).setVisibility(View.INVISIBLE);

					initData();
				}
				else
				{
					// Pointer moved further left: cells whose change lies in [position,
					// lastPosition) step one slot right, 4 wrapping down to 5; the pressed entry
					// is skipped.
					for(int i=(list.size()-1);i>=0;i--)
					{
						int change = list.get(i).change;
						int original = list.get(i).original;

						if(change >= lastPosition || change < position
								|| change == -1 || original == pressPosition)
							continue;

						if(change == HLAF_LEFT)
						{
							tempLeft[i] -= (padding+iconWidth)*4;
							tempTop[i] += iconHeight+lineHeight;
							listenerDown.addView(getChildAt(i));
							getChildAt(i).startAnimation(animationDown);
						}
						else
						{
							tempLeft[i] += padding+iconWidth;
							listenerRight.addView(getChildAt(i));
							getChildAt(i).startAnimation(animationRight);
						}
						if(list.get(i).change != -1)
							list.get(i).change += 1;
					}
				}
			}

			// Each path reaching here records the handled slot; when that is the pressed slot the
			// gesture also resets.
			lastPosition = position;

			if(position == pressPosition)
			{
				leftPosition = -1;
				rightPosition = -1;
				isFirst = true;
				for(int i=0;i<list.size();i++)
					if(list.get(i).original == -1)
						getChildAt(i).setVisibility(View.VISIBLE);

				initData();
			}
		}
	}

	/**
	 * COLLAPSE version of doExpand limited to the lower row, slots 5 to 8: the same gap opening,
	 * stepping and rollback, but each move is one column left or right, or out of and back into
	 * the grid at LAST, since the upper row is not on screen.
	 */
	private void doCollapse(int position, int move)
	{
		// 位置是否在下格第一間
		if(position < 0)
			return;
		// findPositionInGrid returns 0..4 in COLLAPSE. This maps it to the lower-row child index.
		position += 5;
		// Child 9 is past MAX, so a hover over the fifth column is ignored.
		if(position >= MAX)
			return;

		if(isFirst)
		{
			if(position == pressPosition)
				return;

			isFirst = false;
			if(DEBUG) Log.d(TAG, "isFirst");

			// Unlike doExpand, hovering an empty slot here hides it and returns straight to the
			// first-hover state, so each later hover is handled as a new first move.
			if(cellList.get(position).code == null)
			{
				firstMove = MOVE_NONE;
				firstPosition = position;
				lastPosition = position;
				getChildAt(position).setVisibility(View.INVISIBLE);
				isFirst = true;
				initData();
			}
			else
			{
				firstMove = move;
				leftPosition = -1;
				rightPosition = -1;
				if(move == MOVE_LEFT)
				{
					// The scan stops at HLAF_RIGHT, so holes in the hidden upper row are never
					// used.
					for(int i=position;i>=HLAF_RIGHT;i--)
					{
						if(cellList.get(i).code == null || (i == pressPosition && position > pressPosition))
						{
							leftPosition = i;
							break;
						}
					}

					if(leftPosition != -1)
					{
						rightPosition = pressPosition;
						firstPosition = position;
						lastPosition = position;

						getChildAt(leftPosition).setVisibility(View.INVISIBLE);
						getChildAt(pressPosition).setVisibility(View.INVISIBLE);

						// 尚未排序
						for(int i=HLAF_RIGHT;i<list.size();i++)
							if(i > leftPosition && i <= position && i != pressPosition)
							{
								tempLeft[i] -= padding+iconWidth;
								listenerLeft.addView(getChildAt(i));
								getChildAt(i).startAnimation(animationLeft);
								if(list.get(i).change != -1)
									list.get(i).change -= 1;
							}
					}
					else
					{
						if(DEBUG) Log.d(TAG, "ResetByLeft");
						isFirst = true;
						initData();
					}
				}
				else if(move == MOVE_RIGHT)
				{
					for(int i=position;i<MAX;i++)
					{
						if(cellList.get(i).code == null || (i == pressPosition && position < pressPosition))
						{
							rightPosition = i;
							break;
						}
					}

					firstPosition = position;
					lastPosition = position;
					leftPosition = pressPosition;

					if(DEBUG) Log.d(TAG, "MoveRightPosition:" + rightPosition);

					if(rightPosition == -1)
					{
						rightPosition = -2;

						// With no hole on the right, lower-row cells from the hovered slot to LAST
						// move right and the one at LAST leaves the grid.
						for(int i=(list.size()-1);i>=HLAF_RIGHT;i--)
							if(i != pressPosition && i >= position)
							{
								if(i == LAST)
								{
									if(DEBUG) Log.d(TAG, "MoveOut:" + i);
									tempTop[i] += iconHeight;
									listenerOutSide.addView(getChildAt(i));
									getChildAt(i).startAnimation(animationOutSide);
									list.get(i).change = -2;
								}
								else
								{
									if(DEBUG) Log.d(TAG, "MoveRight:" + i);
									tempLeft[i] += padding+iconWidth;
									listenerRight.addView(getChildAt(i));
									getChildAt(i).startAnimation(animationRight);
									list.get(i).change += 1;
								}
							}
					}
					else
					{
						getChildAt(pressPosition).setVisibility(View.INVISIBLE);
						getChildAt(rightPosition).setVisibility(View.INVISIBLE);

						if(DEBUG) Log.d(TAG, "position:" + position);

						for(int i=(list.size()-1);i>=HLAF_RIGHT;i--)
						{
							int change = list.get(i).change;
							if(DEBUG) Log.d(TAG, "change:" + change);
							if(change >= position && change < rightPosition)
							{
								if(DEBUG) Log.d(TAG, "MoveRight:" + i);
								tempLeft[i] += padding+iconWidth;
								listenerRight.addView(getChildAt(i));
								getChildAt(i).startAnimation(animationRight);
								if(list.get(i).change != -1)
									list.get(i).change += 1;
							}
						}

						list.get(pressPosition).change = position;
					}
				}
				else
				{
					leftPosition = -1;
					rightPosition = -1;
					isFirst = true;
					initData();
				}
			}
		}
		else
		{
			if(position == lastPosition)
				return;

			if(DEBUG) Log.d(TAG, "lastPosition:" + lastPosition);
			if(DEBUG) Log.d(TAG, "leftPosition:" + leftPosition);

			if(position > lastPosition)
			{
				if(DEBUG) Log.d(TAG, "position > lastPosition");

				/* 移到上方按鈕區 */
				if(position == pressPosition)
				{
					// Back on the pressed slot: displaced lower-row cells step back one column and
					// the gesture resets.
					for(int i=list.size()-1;i>=HLAF_RIGHT;i--)
					{
						int change = list.get(i).change;
						int original = list.get(i).original;

						// 沒更動
						if(change > pressPosition || original == -1)
							continue;

						if(change == i && (change != pressPosition || original == pressPosition))
							continue;

						if(change == -2)
						{
							tempTop[i] -= iconHeight;
							listenerInSide.addView(getChildAt(i));
							getChildAt(i).startAnimation(animationInSide);
							list.get(i).change = LAST;
						}
						else if(change > lastPosition)
						{
							tempLeft[i] -= padding+iconWidth;
							listenerLeft.addView(getChildAt(i));
							getChildAt(i).startAnimation(animationLeft);
							list.get(i).change -= 1;
						}
						else if(change < lastPosition)
						{
							tempLeft[i] += padding+iconWidth;
							listenerRight.addView(getChildAt(i));
							getChildAt(i).startAnimation(animationRight);
							list.get(i).change += 1;
						}
					}

					lastPosition = pressPosition;
					leftPosition = -1;
					rightPosition = -1;
					isFirst = true;
					for(int i=HLAF_RIGHT;i<list.size();i++)
					{
						if(list.get(i).original == -1)
							getChildAt(i).setVisibility(View.VISIBLE);
					}

					initData();
				}
				/* 移到空格上方 */
				else
				{
					// The empty test reads original, set by initData from cellList, where doExpand
					// reads change.
					if(list.get(position).original == -1)
					{
						for(int i=HLAF_RIGHT;i<list.size();i++)
						{
							int change = list.get(i).change;
							int original = list.get(i).original;

							if(original == -1)
								continue;

							if(change == i && (change != pressPosition || original == pressPosition))
								continue;

							if(change == -2)
							{
								tempTop[i] -= iconHeight;
								listenerInSide.addView(getChildAt(i));
								getChildAt(i).startAnimation(animationInSide);
								list.get(i).change = LAST;
							}
							else if(change > lastPosition)
							{
								tempLeft[i] -= padding+iconWidth;
								listenerLeft.addView(getChildAt(i));
								getChildAt(i).startAnimation(animationLeft);
								list.get(i).change -= 1;
							}
							else if(change < lastPosition)
							{
								tempLeft[i] += padding+iconWidth;
								listenerRight.addView(getChildAt(i));
								getChildAt(i).startAnimation(animationRight);
								list.get(i).change += 1;
							}
						}

						leftPosition = -1;
						rightPosition = -1;
						lastPosition = pressPosition;
						isFirst = true;
						for(int i=HLAF_RIGHT;i<list.size();i++)
							if(list.get(i).original == -1)
								getChildAt(i).setVisibility(View.VISIBLE);

						getChildAt(position).setVisibility(View.INVISIBLE);

						initData();
					}
					/* 左右兩邊 */
					else if(position > rightPosition && rightPosition != -2)
					{
						// Past the gap: cells at or left of the pressed slot step back and the
						// gesture restarts.
						for(int i=(list.size()-1);i>=HLAF_RIGHT;i--)
						{
							int change = list.get(i).change;
							int original = list.get(i).original;

							// 沒更動
							if(change > pressPosition || original == -1
									|| original == pressPosition)
								continue;

							if(change == i && (change != pressPosition || original == pressPosition))
								continue;

							if(change == -2)
							{
								tempTop[i] -= iconHeight;
								listenerInSide.addView(getChildAt(i));
								getChildAt(i).startAnimation(animationInSide);
								list.get(i).change = LAST;
							}
							else if(change > lastPosition)
							{
								tempLeft[i] -= padding+iconWidth;
								listenerLeft.addView(getChildAt(i));
								getChildAt(i).startAnimation(animationLeft);
								list.get(i).change -= 1;
							}
							else if(change < lastPosition)
							{
								tempLeft[i] += padding+iconWidth;
								listenerRight.addView(getChildAt(i));
								getChildAt(i).startAnimation(animationRight);
								list.get(i).change += 1;
							}
						}

						leftPosition = -1;
						rightPosition = -1;
						isFirst = true;
						for(int i=HLAF_RIGHT;i<list.size();i++)
							if(list.get(i).original == -1)
								getChildAt(i).setVisibility(View.VISIBLE);

						initData();
					}
					/* 平移 */
					else if(((rightPosition > pressPosition || rightPosition == -2) && position < pressPosition))
					{
						// This condition is the exact negation of the test doExpand uses for its
						// incremental shift, so both methods split the cases the same way with the
						// branches in the other order; here cells at or right of the pressed slot
						// step back left.
						for(int i=(list.size()-1);i>=HLAF_RIGHT;i--)
						{
							int change = list.get(i).change;
							int original = list.get(i).original;

							if((change < pressPosition && change != -2) || original == -1
									|| original == pressPosition)
								continue;

							if(change == i && (change != pressPosition || original == pressPosition))
								continue;

							if(change == -2)
							{
								tempTop[i] -= iconHeight;
								listenerInSide.addView(getChildAt(i));
								getChildAt(i).startAnimation(animationInSide);
								list.get(i).change = LAST;
							}
							else
							{
								tempLeft[i] -= padding+iconWidth;
								listenerLeft.addView(getChildAt(i));
								getChildAt(i).startAnimation(animationLeft);
								list.get(i).change -= 1;
							}
						}

						leftPosition = -1;
						rightPosition = -1;
						isFirst = true;
						for(int i=HLAF_RIGHT;i<list.size();i++)
							if(list.get(i).original == -1)
								getChildAt(i).setVisibility(View.VISIBLE);

						initData();
					}
					/* 不動 */
					else
					{
						// Otherwise the shift follows the pointer right: cells in (lastPosition,
						// position] step one column left and the pressed entry's change advances.
						for(int i=HLAF_RIGHT;i<list.size();i++)
						{
							int change = list.get(i).change;
							int original = list.get(i).original;

							if(original == pressPosition)
								list.get(i).change += 1;
							else if(change > lastPosition && change <= position
									&& change != -1 && change != pressPosition)
							{
								tempLeft[i] -= padding+iconWidth;
								listenerLeft.addView(getChildAt(i));
								getChildAt(i).startAnimation(animationLeft);
								if(list.get(i).change != -1)
									list.get(i).change -= 1;
							}
						}
					}
				}
			}
			// position < lastPosition
			else
			{
				if(DEBUG) Log.d(TAG, "position < lastPosition");

				// Returning leftwards to the pressed slot: cells at or right of it step back and
				// the method returns with lastPosition left at pressPosition.
				if(position == pressPosition)
				{
					for(int i=HLAF_RIGHT;i<list.size();i++)
					{
						int change = list.get(i).change;
						int original = list.get(i).original;

						if(DEBUG) Log.d(TAG, "change:" + change);

						if((change < pressPosition && change != -2)
								|| original == -1
								|| (change == i && (change != pressPosition || original == pressPosition)))
							continue;

						if(change == -2)
						{
							if(DEBUG) Log.d(TAG, "MoveInSide:" + i + "change="+ change);
							tempTop[i] -= iconHeight;
							listenerInSide.addView(getChildAt(i));
							getChildAt(i).startAnimation(animationInSide);
							list.get(i).change = LAST;
						}
						else if(change > lastPosition)
						{
							tempLeft[i] -= padding+iconWidth;
							listenerLeft.addView(getChildAt(i));
							getChildAt(i).startAnimation(animationLeft);
							list.get(i).change -= 1;
						}
						else if(change < lastPosition)
						{
							tempLeft[i] += padding+iconWidth;
							listenerRight.addView(getChildAt(i));
							getChildAt(i).startAnimation(animationRight);
							list.get(i).change += 1;
						}
					}

					leftPosition = -1;
					rightPosition = -1;
					lastPosition = pressPosition;
					isFirst = true;
					for(int i=HLAF_RIGHT;i<list.size();i++)
						if(list.get(i).original == -1)
							getChildAt(i).setVisibility(View.VISIBLE);

					initData();

					return;
				}

				/* 空格 */
				if(list.get(position).original == -1)
				{
					// Moving left onto an empty slot in the lower row: rollback, then only that
					// slot stays hidden.
					for(int i=HLAF_RIGHT;i<list.size();i++)
					{
						int change = list.get(i).change;
						int original = list.get(i).original;

						if(original == -1)
							continue;

						if(change == i && (change != pressPosition || original == pressPosition))
							continue;

						if(change == -2)
						{
							tempTop[i] -= iconHeight;
							listenerInSide.addView(getChildAt(i));
							getChildAt(i).startAnimation(animationInSide);
							list.get(i).change = LAST;
						}
						else if(change > lastPosition)
						{
							tempLeft[i] -= padding+iconWidth;
							listenerLeft.addView(getChildAt(i));
							getChildAt(i).startAnimation(animationLeft);
							list.get(i).change -= 1;
						}
						else if(change < lastPosition)
						{
							tempLeft[i] += padding+iconWidth;
							listenerRight.addView(getChildAt(i));
							getChildAt(i).startAnimation(animationRight);
							list.get(i).change += 1;
						}
					}

					leftPosition = -1;
					rightPosition = -1;
					lastPosition = pressPosition;
					isFirst = true;
					for(int i=HLAF_RIGHT;i<list.size();i++)
						if(list.get(i).original == -1)
							getChildAt(i).setVisibility(View.VISIBLE);

					getChildAt(position).setVisibility(View.INVISIBLE);

					initData();
				}
				else
				{
					// Pointer moved further left in the lower row: cells in [position,
					// lastPosition) step one column right.
					for(int i=(list.size()-1);i>=HLAF_RIGHT;i--)
					{
						int change = list.get(i).change;
						int original = list.get(i).original;

						if(change >= lastPosition || change < position
								|| change == -1 || original == pressPosition)
							continue;

						{
							tempLeft[i] += padding+iconWidth;
							listenerRight.addView(getChildAt(i));
							getChildAt(i).startAnimation(animationRight);
							if(list.get(i).change != -1)
								list.get(i).change += 1;
						}
					}
				}
			}

			// Same bookkeeping as at the end of doExpand, over the lower row only.
			lastPosition = position;

			if(position == pressPosition)
			{
				leftPosition = -1;
				rightPosition = -1;
				isFirst = true;
				for(int i=HLAF_RIGHT;i<list.size();i++)
					if(list.get(i).original == -1)
						getChildAt(i).setVisibility(View.VISIBLE);

				initData();
			}
		}
	}

	/**
	 * Handles a hover in EDIT for a drag that came from elsewhere, so no cell of the bar is
	 * carried and pressPosition plays no part. A gap is opened by shifting cells toward the
	 * nearest empty slot on either side; later hovers extend the shift, or step cells back and
	 * reset when the pointer reaches an empty slot or passes the gap. The final lastPosition is
	 * the slot onDropCompleted fills with the dropped view.
	 */
	private void doEdit(int position, int move)
	{
		// 位置是否在下格第一間
		if((position < 0) || (position >= MAX))
			return;

		if(isFirst)
		{
			if(DEBUG) Log.d(TAG, "First");
			isFirst = false;
			// The drop lands in the hovered slot also when nothing shifts (the middle of an occupied cell)
			lastPosition = position;
			// An empty slot is simply hidden as the drop target.
			if(cellList.get(position).code == null)
			{
				firstMove = MOVE_NONE;
				firstPosition = position;
				lastPosition = position;
				getChildAt(position).setVisibility(View.INVISIBLE);
			}
			else
			{
				firstMove = move;
				leftPosition = -1;
				rightPosition = -1;
				if(move == MOVE_LEFT)
				{
					// Only empty slots stop this scan, since there is no pressed slot to fall back
					// on.
					for(int i=position;i>=0;i--)
					{
						if(cellList.get(i).code == null)
						{
							leftPosition = i;
							break;
						}
					}

					if(leftPosition != -1)
					{
						firstPosition = position;
						lastPosition = position;

						getChildAt(leftPosition).setVisibility(View.INVISIBLE);

						// 尚未排序
						for(int i=0;i<list.size();i++)
							if(i > leftPosition && i <= position)
							{
								if(list.get(i).change == HLAF_RIGHT)
								{
									tempLeft[i] += (padding+iconWidth)*4;
									tempTop[i] -= iconHeight+lineHeight;
									listenerUp.addView(getChildAt(i));
									getChildAt(i).startAnimation(animationUp);
								}
								else
								{
									tempLeft[i] -= padding+iconWidth;
									listenerLeft.addView(getChildAt(i));
									getChildAt(i).startAnimation(animationLeft);
								}

								if(list.get(i).change != -1)
									list.get(i).change -= 1;
							}
					}
					else
					{
						if(DEBUG) Log.d(TAG, "ResetByLeft");
						isFirst = true;
						initData();
					}
				}
				else if(move == MOVE_RIGHT)
				{
					for(int i=position;i<MAX;i++)
					{
						if(cellList.get(i).code == null)
						{
							rightPosition = i;
							break;
						}
					}


					firstPosition = position;
					lastPosition = position;

					if(DEBUG) Log.d(TAG, "MoveRightPosition:" + rightPosition);

					// With no empty slot to the right, cells from the hovered slot onward move
					// right, 4 wrapping down to 5, and the one at LAST is pushed out with change
					// -2.
					if(rightPosition == -1)
					{
						rightPosition = -2;

						for(int i=(list.size()-1);i>=0;i--)
							if(i >= position)
							{
								if(i == LAST)
								{
									if(DEBUG) Log.d(TAG, "MoveOut:" + i);
									tempTop[i] += iconHeight;
									listenerOutSide.addView(getChildAt(i));
									getChildAt(i).startAnimation(animationOutSide);
									list.get(i).change = -2;
								}
								else if(i == HLAF_LEFT)
								{
									if(DEBUG) Log.d(TAG, "MoveDown:" + i);
									tempLeft[i] -= (padding+iconWidth)*4;
									tempTop[i] += iconHeight+lineHeight;
									listenerDown.addView(getChildAt(i));
									getChildAt(i).startAnimation(animationDown);
									list.get(i).change += 1;
								}
								else
								{
									if(DEBUG) Log.d(TAG, "MoveRight:" + i);
									tempLeft[i] += padding+iconWidth;
									listenerRight.addView(getChildAt(i));
									getChildAt(i).startAnimation(animationRight);
									list.get(i).change += 1;
								}
							}

					}
					else
					{
						// The empty slot that absorbs the shift is hidden; cells with change in
						// [position, rightPosition) move one slot right.
						getChildAt(rightPosition).setVisibility(View.INVISIBLE);

						if(DEBUG) Log.d(TAG, "position:" + position);

						for(int i=(list.size()-1);i>=0;i--)
						{
							int change = list.get(i).change;
							if(DEBUG) Log.d(TAG, "change:" + change);
							if(change >= position && change < rightPosition)
							{
								if(DEBUG) Log.d(TAG, "MoveRight:" + i);
								if(list.get(i).change == HLAF_LEFT)
								{
									tempLeft[i] -= (padding+iconWidth)*4;
									tempTop[i] += iconHeight+lineHeight;
									listenerDown.addView(getChildAt(i));
									getChildAt(i).startAnimation(animationDown);
								}
								else
								{
									tempLeft[i] += padding+iconWidth;
									listenerRight.addView(getChildAt(i));
									getChildAt(i).startAnimation(animationRight);
								}

								if(list.get(i).change != -1)
									list.get(i).change += 1;
							}
						}
					}
				}
				else
				{
					if(DEBUG) Log.d(TAG, "ResetByRight");
					leftPosition = -1;
					rightPosition = -1;
					isFirst = true;
					initData();
				}
			}
		}
		else
		{
			if(DEBUG) Log.d(TAG, "Second");

			if(position == lastPosition)
				return;

			if(DEBUG) Log.d(TAG, "lastPosition:" + lastPosition);
			if(DEBUG) Log.d(TAG, "leftPosition:" + leftPosition);

			if(position > lastPosition)
			{
				if(DEBUG) Log.d(TAG, "position > lastPosition");
				if(DEBUG) Log.d(TAG, "change="+list.get(position).change);
				// Reaching an empty slot: every displaced cell steps back, that slot is hidden as
				// the new target and the next hover starts fresh.
				if(list.get(position).change == -1)
				{
					if(DEBUG) Log.d(TAG, "change=-1");
					for(int i=0;i<list.size();i++)
					{
						int change = list.get(i).change;
						int original = list.get(i).original;

						if(original == -1 || change == i)
							continue;

						if(change == -2)
						{
							tempTop[i] -= iconHeight;
							listenerInSide.addView(getChildAt(i));
							getChildAt(i).startAnimation(animationInSide);
							list.get(i).change = LAST;
						}
						else if(change == HLAF_RIGHT && change > lastPosition)
						{
							tempLeft[i] += (padding+iconWidth)*4;
							tempTop[i] -= iconHeight+lineHeight;
							listenerUp.addView(getChildAt(i));
							getChildAt(i).startAnimation(animationUp);
							list.get(i).change -= 1;
						}
						else if(change == HLAF_LEFT && change < lastPosition)
						{
							tempLeft[i] -= (padding+iconWidth)*4;
							tempTop[i] += iconHeight+lineHeight;
							listenerDown.addView(getChildAt(i));
							getChildAt(i).startAnimation(animationDown);
							list.get(i).change += 1;
						}
						else if(change > lastPosition)
						{
							tempLeft[i] -= padding+iconWidth;
							listenerLeft.addView(getChildAt(i));
							getChildAt(i).startAnimation(animationLeft);
							list.get(i).change -= 1;
						}
						else if(change < lastPosition)
						{
							tempLeft[i] += padding+iconWidth;
							listenerRight.addView(getChildAt(i));
							getChildAt(i).startAnimation(animationRight);
							list.get(i).change += 1;
						}
					}

					leftPosition = -1;
					rightPosition = -1;
					isFirst = true;
					for(int i=0;i<list.size();i++)
						if(list.get(i).original == -1)
							getChildAt(i).setVisibility(View.VISIBLE);

					getChildAt(position).setVisibility(View.INVISIBLE);

					initData();
				}
				else if(position > rightPosition && rightPosition != -2)
				{
					for(int i=(list.size()-1);i>=0;i--)
					{
						int change = list.get(i).change;
						int original = list.get(i).original;

						// Only entries with change -2 pass this filter, so this step slides the
						// pushed-out cell back into LAST before the reset.
						if(change != -2 || original == -1 || change == i)
							continue;

						if(change == -2)
						{
							tempTop[i] -= iconHeight;
							listenerInSide.addView(getChildAt(i));
							getChildAt(i).startAnimation(animationInSide);
							list.get(i).change = LAST;
						}
						else if(change == HLAF_RIGHT && change > lastPosition)
						{
							tempLeft[i] += (padding+iconWidth)*4;
							tempTop[i] -= iconHeight+lineHeight;
							listenerUp.addView(getChildAt(i));
							getChildAt(i).startAnimation(animationUp);
							list.get(i).change -= 1;
						}
						else if(change == HLAF_LEFT && change < lastPosition)
						{
							tempLeft[i] -= (padding+iconWidth)*4;
							tempTop[i] += iconHeight+lineHeight;
							listenerDown.addView(getChildAt(i));
							getChildAt(i).startAnimation(animationDown);
							list.get(i).change += 1;
						}
						else if(change > lastPosition)
						{
							tempLeft[i] -= padding+iconWidth;
							listenerLeft.addView(getChildAt(i));
							getChildAt(i).startAnimation(animationLeft);
							list.get(i).change -= 1;
						}
						else if(change < lastPosition)
						{
							tempLeft[i] += padding+iconWidth;
							listenerRight.addView(getChildAt(i));
							getChildAt(i).startAnimation(animationRight);
							list.get(i).change += 1;
						}
					}

					leftPosition = -1;
					rightPosition = -1;
					isFirst = true;
					for(int i=0;i<list.size();i++)
						if(list.get(i).original == -1)
							getChildAt(i).setVisibility(View.VISIBLE);

					initData();
				}
				else
				{
					// Extending the shift right: cells with change in (lastPosition, position]
					// step one slot left, 5 going up to 4.
					for(int i=0;i<list.size();i++)
					{
						int change = list.get(i).change;
						int original = list.get(i).original;

						if(change <= lastPosition || change > position
								|| change == -1)
							continue;

						if(change == HLAF_RIGHT)
						{
							tempLeft[i] += (padding+iconWidth)*4;
							tempTop[i] -= iconHeight+lineHeight;
							listenerUp.addView(getChildAt(i));
							getChildAt(i).startAnimation(animationUp);
						}
						else
						{
							tempLeft[i] -= padding+iconWidth;
							listenerLeft.addView(getChildAt(i));
							getChildAt(i).startAnimation(animationLeft);
						}
						if(list.get(i).change != -1)
							list.get(i).change -= 1;
					}
				}
			}
			else
			{
				if(DEBUG) Log.d(TAG, "position < lastPosition");
				if(list.get(position).change == -1)
				{
					for(int i=0;i<list.size();i++)
					{
						int change = list.get(i).change;
						int original = list.get(i).original;

						if(original == -1 || change == i)
							continue;

						if(change == -2)
						{
							tempTop[i] -= iconHeight;
							listenerInSide.addView(getChildAt(i));
							getChildAt(i).startAnimation(animationInSide);
							list.get(i).change = LAST;
						}
						else if(change == HLAF_RIGHT && change > lastPosition)
						{
							tempLeft[i] += (padding+iconWidth)*4;
							tempTop[i] -= iconHeight+lineHeight;
							listenerUp.addView(getChildAt(i));
							getChildAt(i).startAnimation(animationUp);
							list.get(i).change -= 1;
						}
						else if(change == HLAF_LEFT && change < lastPosition)
						{
							tempLeft[i] -= (padding+iconWidth)*4;
							tempTop[i] += iconHeight+lineHeight;
							listenerDown.addView(getChildAt(i));
							getChildAt(i).startAnimation(animationDown);
							list.get(i).change += 1;
						}
						else if(change > lastPosition)
						{
							tempLeft[i] -= padding+iconWidth;
							listenerLeft.addView(getChildAt(i));
							getChildAt(i).startAnimation(animationLeft);
							list.get(i).change -= 1;
						}
						else if(change < lastPosition)
						{
							tempLeft[i] += padding+iconWidth;
							listenerRight.addView(getChildAt(i));
							getChildAt(i).startAnimation(animationRight);
							list.get(i).change += 1;
						}
					}

					leftPosition = -1;
					rightPosition = -1;
					isFirst = true;
					for(int i=0;i<list.size();i++)
						if(list.get(i).original == -1)
							getChildAt(i).setVisibility(View.VISIBLE);

					getChildAt(position).setVisibility(View.INVISIBLE);

					initData();
				}
				else
				{
					// Extending the shift left: cells with change in [position, lastPosition) step
					// one slot right, 4 going down to 5.
					for(int i=(list.size()-1);i>=0;i--)
					{
						int change = list.get(i).change;
						int original = list.get(i).original;

						if(DEBUG) Log.d(TAG, "Change="+change);

						if(change >= lastPosition || change < position
								|| change == -1)
							continue;

						if(change == HLAF_LEFT)
						{
							tempLeft[i] -= (padding+iconWidth)*4;
							tempTop[i] += iconHeight+lineHeight;
							listenerDown.addView(getChildAt(i));
							getChildAt(i).startAnimation(animationDown);
						}
						else
						{
							tempLeft[i] += padding+iconWidth;
							listenerRight.addView(getChildAt(i));
							getChildAt(i).startAnimation(animationRight);
						}
						if(list.get(i).change != -1)
							list.get(i).change += 1;
					}

					// If the slot just left is empty it becomes the right bound, so a later
					// rightward hover beyond it takes the past-gap branch.
					if(list.get(lastPosition).change == -1)
						rightPosition = lastPosition;
				}
			}

			lastPosition = position;
		}
	}

	/**
	 * Every drop is accepted; the slot it fills is whatever lastPosition holds when
	 * onDropCompleted runs.
	 */
	@Override
	public boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {

		return true;
	}

	/**
	 * existPosition is cleared because the pointer is over the bar again. For a drag that did not
	 * start with a long press here, list, isPressed and the animations are set up now; a
	 * long-press drag already did this in the long-click listener.
	 */
	@Override
	public void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
		existPosition = -1;
		if(!isLongPress)
		{
			if(list == null)
				initData();
			isPressed = true;
			createAnimation();
		}
	}

	/**
	 * When the pointer leaves, displaced cells step back. For an EDIT drag from elsewhere
	 * lastPosition is first set to -1, so the HLAF_LEFT and change < lastPosition branches cannot
	 * match: every displaced cell steps left, 5 going up to 4, and a pushed-out cell slides back
	 * in.
	 */
	@Override
	public void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
		if(mode == ViewMode.EDIT && !isLongPress)
		{
			lastPosition = -1;

			for(int i=0;i<list.size();i++)
			{
				int change = list.get(i).change;
				int original = list.get(i).original;

				if(DEBUG) Log.d(TAG, "change:" + change);

				if(change == i || change == -1)
					continue;

				if(change == -2)
				{
					if(DEBUG) Log.d(TAG, "MoveInSide:" + i + "change="+ change);
					tempTop[i] -= iconHeight;
					listenerInSide.addView(getChildAt(i));
					getChildAt(i).startAnimation(animationInSide);
					list.get(i).change = LAST;
				}
				else if(change == HLAF_RIGHT && change > lastPosition)
				{
					tempLeft[i] += (padding+iconWidth)*4;
					tempTop[i] -= iconHeight+lineHeight;
					listenerUp.addView(getChildAt(i));
					getChildAt(i).startAnimation(animationUp);
					list.get(i).change -= 1;
				}
				else if(change == HLAF_LEFT && change < lastPosition)
				{
					tempLeft[i] -= (padding+iconWidth)*4;
					tempTop[i] += iconHeight+lineHeight;
					listenerDown.addView(getChildAt(i));
					getChildAt(i).startAnimation(animationDown);
					list.get(i).change += 1;
				}
				else if(change > lastPosition)
				{
					tempLeft[i] -= padding+iconWidth;
					listenerLeft.addView(getChildAt(i));
					getChildAt(i).startAnimation(animationLeft);
					list.get(i).change -= 1;
				}
				else if(change < lastPosition)
				{
					tempLeft[i] += padding+iconWidth;
					listenerRight.addView(getChildAt(i));
					getChildAt(i).startAnimation(animationRight);
					list.get(i).change += 1;
				}
			}

			for(int i=0;i<list.size();i++)
				if(list.get(i).original == -1)
					getChildAt(i).setVisibility(View.VISIBLE);

			isFirst = true;
		}
		else
		{
			// Otherwise the pressed entry is left out of the rollback, existPosition marks the
			// carried item as having left the bar, and lastPosition returns to pressPosition.
			existPosition = pressPosition;
			for(int i=0;i<list.size();i++)
			{
				int change = list.get(i).change;
				int original = list.get(i).original;

				if(DEBUG) Log.d(TAG, "change:" + change);

				if(change == i || original == pressPosition || change == -1)
					continue;

				if(change == -2)
				{
					if(DEBUG) Log.d(TAG, "MoveInSide:" + i + "change="+ change);
					tempTop[i] -= iconHeight;
					listenerInSide.addView(getChildAt(i));
					getChildAt(i).startAnimation(animationInSide);
					list.get(i).change = LAST;
				}
				else if(change == HLAF_RIGHT && change > lastPosition)
				{
					tempLeft[i] += (padding+iconWidth)*4;
					tempTop[i] -= iconHeight+lineHeight;
					listenerUp.addView(getChildAt(i));
					getChildAt(i).startAnimation(animationUp);
					list.get(i).change -= 1;
				}
				else if(change == HLAF_LEFT && change < lastPosition)
				{
					tempLeft[i] -= (padding+iconWidth)*4;
					tempTop[i] += iconHeight+lineHeight;
					listenerDown.addView(getChildAt(i));
					getChildAt(i).startAnimation(animationDown);
					list.get(i).change += 1;
				}
				else if(change > lastPosition)
				{
					tempLeft[i] -= padding+iconWidth;
					listenerLeft.addView(getChildAt(i));
					getChildAt(i).startAnimation(animationLeft);
					list.get(i).change -= 1;
				}
				else if(change < lastPosition)
				{
					tempLeft[i] += padding+iconWidth;
					listenerRight.addView(getChildAt(i));
					getChildAt(i).startAnimation(animationRight);
					list.get(i).change += 1;
				}
			}

			for(int i=0;i<list.size();i++)
				if(list.get(i).original == -1)
					getChildAt(i).setVisibility(View.VISIBLE);

			lastPosition = pressPosition;
			isFirst = true;
		}
	}

	/**
	 * Each move event is reduced to a slot and an edge band; COLLAPSE always uses doCollapse, EDIT
	 * uses doEdit only for drags from elsewhere, and a long-press drag in EDIT is handled by
	 * doExpand like EXPAND.
	 */
	@Override
	public void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
		int position = findPositionInGrid(x, y);
		int move = findMoveInGrid(x, y);

		if(mode == ViewMode.COLLAPSE)
			doCollapse(position, move);
		else if(mode == ViewMode.EDIT && !isLongPress)
			doEdit(position, move);
		else
			doExpand(position, move);
	}

	@Override
	public void onDrop(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {

	}

	/**
	 * Finishes every drag, whether the drop landed here or elsewhere: it fixes the carried cell's
	 * slot, rebuilds cellList so slot i takes the entry whose change is i, writes the dropped view
	 * into lastPosition for an EDIT drop, then reports and lays out the result.
	 */
	@Override
	public void onDropCompleted(View target, boolean success) {
		isPressed = false;
		isFirst = true;
		boolean bEdit;
		if(mode != ViewMode.EDIT || isLongPress)
		{
			bEdit = false;
			// A carried cell that left the bar gets change -1 and so maps to no slot; otherwise it
			// takes the last hovered slot. Its old slot is then filled only if some other entry
			// has that change.
			if(existPosition != -1)
				list.get(existPosition).change = -1;
			else
				list.get(pressPosition).change = lastPosition;
		}
		else
			bEdit = true;

		isLongPress = false;

		// Writes go to this copy, built from new info objects, so the loop below still reads the
		// pre-drop order from cellList while placing entries.
		ArrayList<CellToolBar.CellToolBarInfo> cellListTemp = new ArrayList<CellToolBar.CellToolBarInfo>();
		for(int i=0;i<cellList.size();i++)
		{
			CellToolBar.CellToolBarInfo info = new CellToolBar.CellToolBarInfo();
			info.name = cellList.get(i).name;
			info.drawable = cellList.get(i).drawable;
			info.code = cellList.get(i).code;
			info.canMove = cellList.get(i).canMove;
			cellListTemp.add(info);
		}

		// Only slots 0 to 8 are rebuilt, matching the size of list, and slot 9 keeps its copied
		// entry. The first entry with change i wins, and a slot no entry maps to is cleared.
		for(int i=0;i<9;i++)
		{
			boolean bFind = false;
			for(int j=0;j<9;j++)
				if(list.get(j).change == i)
				{
					CellToolBar.CellToolBarInfo info = new CellToolBar.CellToolBarInfo();
					info.name = cellList.get(j).name;
					info.drawable = cellList.get(j).drawable;
					info.code = cellList.get(j).code;
					info.canMove = cellList.get(j).canMove;
					cellListTemp.set(i, info);
					bFind = true;
					break;
				}

			if(!bFind)
				cellListTemp.get(i).clear();
		}

		for(int i=0;i<cellListTemp.size();i++)
			cellList.set(i, cellListTemp.get(i));

		// For a drop from elsewhere in EDIT, the view's tag becomes the code, and its text and
		// image fill in name and drawable when the lookups succeed; an exception from either
		// lookup leaves that field unchanged.
		if(bEdit)
		{
			cellList.get(lastPosition).code = (String) target.getTag();

			try {
				cellList.get(lastPosition).name = ((DratetoTextView) target.findViewById(R.id.text)).getText();
			} catch (Exception e) {
			}

			try {
				cellList.get(lastPosition).drawable = ((ImageView) target.findViewById(R.id.image)).getDrawable();
			} catch (Exception e) {
			}

		}

		// The next drag rebuilds list from the new cellList, through onDragEnter or the long-click
		// listener.
		list = null;

		if(listener != null)
		{
			listener.onChange(cellList);
		}

		// isPressed is already false, so the initLayout inside refreshLayout puts every cell back
		// on the grid before the new layout pass.
		refreshLayout();

		requestLayout();
	}

	/**
	 * Places each of the ten children at its tempLeft/tempTop offset in a fixed iconWidth by
	 * iconHeight frame, regardless of its measured size. Both branches place children the same
	 * way; they differ only in the divider, laid out between the rows from padding to width minus
	 * padding in EXPAND and EDIT and not laid out in COLLAPSE.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int count = getChildCount();

		if(DEBUG) Log.d(TAG, "Mode=" + mode);

		if(mode == ViewMode.EXPAND || mode == ViewMode.EDIT)	// 上下層
		{
			for(int i=0;i<5;i++)
			{
				View child = getChildAt(i);
				int width = child.getMeasuredWidth();
				int height = child.getMeasuredHeight();

				int left = tempLeft[i];
				int top = tempTop[i];

				child.layout(left, top, left + iconWidth, top + iconHeight);
			}

			for(int i=5;i<10;i++)
			{
				View child = getChildAt(i);
				int width = child.getMeasuredWidth();
				int height = child.getMeasuredHeight();

				int left = tempLeft[i];
				int top = tempTop[i];

				child.layout(left, top, left + iconWidth, top + iconHeight);
			}

			int width = viewLine.getMeasuredWidth();
			int height = viewLine.getMeasuredHeight();
			viewLine.layout(padding, iconHeight, getWidth() - padding, iconHeight+lineHeight);
		}
		else					// 收合
		{
			for(int i=0;i<5;i++)
			{
				View child = getChildAt(i);
				int width = child.getMeasuredWidth();
				int height = child.getMeasuredHeight();

				int left = tempLeft[i];
				int top = tempTop[i];

				child.layout(left, top, left + iconWidth, top + iconHeight);
			}

			for(int i=5;i<10;i++)
			{
				View child = getChildAt(i);
				int width = child.getMeasuredWidth();
				int height = child.getMeasuredHeight();

				int left = tempLeft[i];
				int top = tempTop[i];

				child.layout(left, top, left + iconWidth, top + iconHeight);
			}
		}
	}

	/**
	 * Derives the cell size from the given size: iconWidth is the width left after six paddings
	 * split into five columns, e.g. (1080 - 60) / 5 = 204 with padding 10. In COLLAPSE one row
	 * takes the whole height; otherwise two rows share it with the divider.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		final int count = getChildCount();

		/* 扣掉留白 */
		if((widthSize-(padding*6))%5 == 0)
			iconWidth = (widthSize-(padding*6))/5;
		else
			iconWidth = (widthSize-(padding*6))/5;

		if(mode == ViewMode.COLLAPSE)
			iconHeight = heightSize;
		else
		{
			lineHeight = getContext().getResources().getDimensionPixelSize(R.dimen.cell_tool_bar_line);
			if((heightSize - lineHeight)%2 == 0)
				iconHeight = (heightSize - lineHeight)/2;
			else
			{
				iconHeight = (heightSize - lineHeight - 1)/2;
				lineHeight += 1;
			}
		}

		// initLayout needs the fresh iconWidth and iconHeight, and leaves the offsets alone during
		// a drag.
		initLayout();

		for(int i=0;i<10;i++)
		{
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(iconWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(iconHeight, MeasureSpec.AT_MOST));
		}

		// Children are capped at one cell and the divider at the full width and line height;
		// onLayout still sets their frames itself.
		viewLine.measure(MeasureSpec.makeMeasureSpec(widthSize,MeasureSpec.AT_MOST),MeasureSpec.makeMeasureSpec(lineHeight,MeasureSpec.AT_MOST));
		setMeasuredDimension(widthSize,heightSize);
	}

	/**
	 * Resets tempLeft and tempTop to the grid unless a drag is in progress. Column k of either row
	 * starts at padding + k * (padding + iconWidth); with padding 10 and iconWidth 204, slot 7
	 * starts at 10 + 2 * 214 = 438, the lower bound of column three in findPositionInGrid.
	 */
	private void initLayout()
	{
		if(!isPressed)
		{
			if(mode == ViewMode.COLLAPSE)
			{
				for(int i=0;i<5;i++)
				{
					tempLeft[i] = 0;
					// In COLLAPSE the upper row is stacked in the left column one icon height
					// above the top edge.
					tempTop[i] = -iconHeight;
				}

				for(int i=5;i<10;i++)
				{
					tempLeft[i] = padding+(padding*(i%5))+(iconWidth*(i%5));
					tempTop[i] = 0;
				}
			}
			else
			{
				for(int i=0;i<5;i++)
				{
					tempLeft[i] = padding+(padding*(i%5))+(iconWidth*(i%5));
					tempTop[i] = 0;
				}

				for(int i=5;i<10;i++)
				{
					tempLeft[i] = padding+(padding*(i%5))+(iconWidth*(i%5));
					tempTop[i] = iconHeight+lineHeight;
				}
			}
		}
	}

	/**
	 * Shared by every view started with one direction's animation. TranslateAnimation only moves
	 * the drawing and the real offset was already advanced in tempLeft/tempTop, so at the end the
	 * animation is cleared from each collected view and a layout pass moves it to that offset.
	 */
	private class CustomAnimationListener implements Animation.AnimationListener{

		private ArrayList<View> view = new ArrayList<View>();

		public CustomAnimationListener() {
		}

		public void addView(View view)
		{
			this.view.add(view);
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			for(int i=0;i<view.size();i++)
				view.get(i).clearAnimation();

			view.clear();

			requestLayout();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	}


	/**
	 * Starts a drag. When the parent is a DragController the pressed cell is carried within this
	 * bar: empty or unmovable cells are refused, drag state and list are set up before startDrag,
	 * and the cell's home is hidden afterward. When only the grandparent is a DragController, an
	 * occupied cell is dragged away and cleared from the bar.
	 */
	private OnLongClickListener longClickListener = new OnLongClickListener() {

		@Override
		public boolean onLongClick(View view) {


			// Without a parent there is no DragController to start the drag.
			if(getParent() == null)
				return false;
			else if(getParent() instanceof DragController)
			{
				int position = -1;
				for(int index=0;index<getChildCount();index++)
					if(getChildAt(index) == view)
					{
						position = index;
						break;
					}

				if(position == -1)
					return false;

				// 假如cell沒有加入東西是空的
				if(cellList.get(position).code == null || !cellList.get(position).canMove)
					return false;

				// isLongPress routes later hovers through doCollapse or doExpand and makes
				// onDragEnter skip its setup.
				isPressed = true;
				isLongPress = true;

				if(mode == ViewMode.COLLAPSE)
				{
					pressPosition = position;
					lastPosition = position;
				}
				else
				{
					pressPosition = position;
					lastPosition = position;
				}

				existPosition = -1;

				createAnimation();

				// The tint is applied only for the duration of the startDrag call.
				view.setBackgroundColor(0xA010A010);
				// list has to exist before any drag callback, since onDragEnter skips setup for
				// long-press drags.
				initData();
				((DragController) getParent()).startDrag(view, CellToolBarV2.this, view.getTag(), 0);
				view.setBackgroundColor(Color.TRANSPARENT);

				// The home slot stays hidden while the cell is carried; refreshLayout after the
				// drop makes it visible again.
				getChildAt(position).setVisibility(View.INVISIBLE);

				return true;
			}
			else if(getParent().getParent() == null)
				return false;
			else if(getParent().getParent() instanceof DragController)
			{
				int position = -1;
				for(int index=0;index<getChildCount();index++)
					if(getChildAt(index) == view)
					{
						position = index;
						break;
					}

				if(position == -1)
					return false;

				// 假如cell沒有加入東西是空的
				if(cellList.get(position).code != null)
				{
					view.setBackgroundColor(0xA010A010);
					((DragController) getParent().getParent()).startDrag(view, CellToolBarV2.this, view.getTag(), 0);
					view.setBackgroundColor(Color.TRANSPARENT);

					// The cell is emptied and redrawn as soon as startDrag returns.
					cellList.get(position).clear();
					refreshLayout();

					return true;
				}
			}

			return false;
		}
	};

	/**
	 * Reports a tap with the child's index and its cellList entry; taps are ignored while no
	 * listener is set.
	 */
	private OnClickListener click = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if(listener == null)
				return;

			int position = -1;
			for(int i=0;i<getChildCount();i++)
				if(getChildAt(i) == v)
				{
					position = i;
					break;
				}

			if(position != -1)
				listener.onClick(v, position, cellList.get(position));
		}
	};

	public CellToolBarV2(Context context) {
		this(context, null);
	}

	public CellToolBarV2(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Inflates the merge layout straight into this view; the code treats children 0 to 9 as the
	 * cells and finds the divider by id. The upper row starts GONE, matching the default COLLAPSE
	 * mode, and cellList gets ten empty entries until setCellList replaces it.
	 */
	public CellToolBarV2(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		this.padding = getContext().getResources().getDimensionPixelSize(R.dimen.cell_tool_bar_padding);

		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.merge_cell_toolbar_v2, this, true);
		viewLine = findViewById(R.id.short_cut_line);
		cellList = new ArrayList<CellToolBar.CellToolBarInfo>();
		originalCellList = new ArrayList<CellToolBar.CellToolBarInfo>();
		for(int i=0;i<10;i++)
		{
			View view = getChildAt(i);
			if(i<5)
				view.setVisibility(View.GONE);

			view.setTag(null);
			view.setBackgroundResource(R.drawable.ic_tabbar_empty);
			view.setOnClickListener(click);
			view.setOnLongClickListener(longClickListener);
			cellList.add(new CellToolBar.CellToolBarInfo());
			originalCellList.add(new CellToolBar.CellToolBarInfo());

			DratetoTextView textView = (DratetoTextView) view.findViewById(R.id.text);
			textView.setGravity(Gravity.CENTER);
		}

		buff1 = new CellToolBar.CellToolBarInfo();
		buff2 = new CellToolBar.CellToolBarInfo();

		tempLeft = new int[10];
		tempTop = new int[10];
	}

	/**
	 * Binds each of the ten children to its cellList entry: the code becomes the view's tag, which
	 * startDrag receives as drag info; an empty slot shows a blank tile in EDIT or an add icon
	 * with the SHORT_CUT_ADD label otherwise, and an occupied slot shows its drawable and name.
	 */
	public void refreshLayout()
	{
		initLayout();

		for(int i=0;i<10;i++)
		{
			View view = getChildAt(i);
			CellToolBar.CellToolBarInfo info = cellList.get(i);
			view.setTag(info.code);

			if(info.code == null)
			{
				if(mode == ViewMode.EDIT)
				{
					view.setBackgroundResource(R.drawable.ic_tabbar_empty);
					((ImageView) view.findViewById(R.id.image)).setImageDrawable(null);
					((DratetoTextView) view.findViewById(R.id.text)).setText("");

					view.findViewById(R.id.text).invalidate();
				}
				else
				{
					view.setBackgroundColor(Color.TRANSPARENT);
					((ImageView) view.findViewById(R.id.image)).setImageResource(R.drawable.btn_tab_add);
					((DratetoTextView) view.findViewById(R.id.text)).setText(CommonUtility.getMessageProperties(getContext()).getProperty("SHORT_CUT_ADD"));
					view.findViewById(R.id.text).invalidate();
				}
			}
			else
			{
				view.setBackgroundColor(Color.TRANSPARENT);
				ImageView image = ((ImageView) view.findViewById(R.id.image));
				image.setImageDrawable(info.drawable);

				((DratetoTextView) view.findViewById(R.id.text)).setText(info.name);
				view.findViewById(R.id.text).invalidate();
			}

			// All ten are made visible; in COLLAPSE initLayout keeps the upper row above the top
			// edge.
			view.setVisibility(View.VISIBLE);
		}
	}

	public void setTextSize(float size)
	{
		for(int i=0;i<10;i++){
			View view = getChildAt(i);
			((DratetoTextView)view.findViewById(R.id.text)).setTextSize(size);

			view.findViewById(R.id.text).invalidate();
		}
	}



	/*==================
		公開方法
	====================*/

	public void setCellList(ArrayList<CellToolBar.CellToolBarInfo> cellList)
	{
		// Replaces the list reference without copying or redrawing; refreshLayout shows it.
		// onDropCompleted writes the new order into this same list object.
		this.cellList = cellList;
	}

	public void setClickListener(onCellToolBarListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Only switches the upper row's visibility; cell and divider sizes change on the next measure
	 * pass, which reads mode.
	 */
	public void setViewMode(ViewMode mode)
	{
		this.mode = mode;

		if(DEBUG) Log.d(TAG, "SetMode=" + mode);

		//只顯示上面的layout
		if(this.mode == ViewMode.COLLAPSE)
		{
			for(int i=0;i<5;i++)
				getChildAt(i).setVisibility(View.GONE);
		}
		else
		{
			//上下two layout都顯示
			for(int i=0;i<5;i++)
				getChildAt(i).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Edits the image and text layout params of every cell in place; the new sizes apply when the
	 * cells are next measured.
	 */
	public void setLayoutSize(int iconSize, int textHeight)
	{
		for(int i=0;i<10;i++){
			View view = getChildAt(i);
			ImageView image = (ImageView)view.findViewById(R.id.image);
			DratetoTextView text = (DratetoTextView)view.findViewById(R.id.text);

			MarginLayoutParams imageParams = (MarginLayoutParams) image.getLayoutParams();
			imageParams.width = iconSize;
			imageParams.height = iconSize;

			MarginLayoutParams textParams = (MarginLayoutParams) text.getLayoutParams();
			textParams.height = textHeight;
		}
	}

	/**
	 * onChange receives the reordered cellList after every completed drag; onClick receives the
	 * tapped child, its index and its entry.
	 */
	public static interface onCellToolBarListener
	{
		public void onChange(ArrayList<CellToolBar.CellToolBarInfo> cellList);
		public void onClick(View view, int index, CellToolBar.CellToolBarInfo cellToolBarInfo);
	}
}
