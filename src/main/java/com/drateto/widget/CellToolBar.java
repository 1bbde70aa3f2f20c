/*
 * Runs a row of toolbar cells whose child views match, by index, the CellToolBarInfo entries in
 * cellList, and lets items be dragged between cells. A long press on a filled cell starts a drag
 * through a DragController parent or grandparent, then empties that cell. While a drag hovers,
 * onDragOver restores the snapshot taken in onDragEnter and calls changeData to preview the drop,
 * shifting neighbours left or right. onDragExit restores the snapshot, and onDrop applies
 * changeData for real. refreshLayout copies cellList into the child views, either directly or
 * through the delayed handler, and the listener hears onChange and onComplite.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.drateto.variable.utility.CommonUtility;
import com.drateto.widget.object.DragController;
import com.drateto.widget.object.DragSource;
import com.drateto.widget.object.DropTarget;

import java.util.ArrayList;

public class CellToolBar extends FrameLayout implements DropTarget, DragSource {

	/**
	 * Must hold one entry per child view; refreshLayout, the click and long-click listeners and
	 * the drag callbacks all index it by child position.
	 */
	private ArrayList<CellToolBarInfo> cellList;
	/**
	 * Snapshot of cellList taken in onDragEnter; every preview and exit restores cellList from it,
	 * so previews never stack on one another.
	 */
	private ArrayList<CellToolBarInfo> orignalCellList;
	/**
	 * Scratch entries that carry displaced cells along while changeData shifts the row.
	 */
	private CellToolBarInfo buff1, buff2;
	private boolean acceptDrop;
	private boolean isDrop;
	private onCellToolBarListener listener;
	private onCellToolBarClickListener clickListener;

	/**
	 * Drag info as text, set in onDragEnter; changeData writes this value into the target cell.
	 */
	private String code;// drag view
	private String lastPosition;
	private String firstPosition;
	/**
	 * Index, as a string, of the cell that the current preview was built for; null when no preview
	 * is shown.
	 */
	private String previewPosition;
	/**
	 * Edge zone (MOVE_*) of the current preview, or -1 after enter or exit, so the next onDragOver
	 * always rebuilds the preview.
	 */
	private int lastMove;
	private int exitMove;
	/**
	 * Cell side in pixels, taken from the measured height in onMeasure and used as the slot width
	 * in onLayout.
	 */
	private int iconSize;

	private final int MOVE_NONE = 0;
	private final int MOVE_LEFT = 1;
	private final int MOVE_RIGHT = 2;

	public interface onCellToolBarClickListener {
		public void onClick(View view, int position, CellToolBarInfo info);
	}

	public interface onCellToolBarListener {
		public void onChange(ArrayList<CellToolBarInfo> cellList);

		public void onComplite(ArrayList<CellToolBarInfo> cellList);
	}

	private final String TAG = "CellToolBar";
	private final int delayTime = 200;
	private final boolean DEBUG = false;
	private boolean isEditMode;

	public static class CellToolBarInfo {
		public String code;
		public String name;
		public Drawable drawable;
		public int moveState;
		public boolean canMove = true;

		public void clear() {
			code = null;
			name = null;
			drawable = null;
			canMove = true;
		}
	}

	public static class CellToolBarInfoV2 {
		public int original = -1;
		public int change = -1;
	}

	/**
	 * Spaces five square slots evenly, with one padding on each side of every slot. For example,
	 * width 1000 and iconSize 100 give keyPadding 50, so child i starts at 50 + 200*i (50, 250 ...
	 * 850) and the last slot ends at 950.
	 */
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();
		int keyPadding = (getWidth() - (iconSize * 5)) / 10;
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			int childWidth = child.getMeasuredWidth();
			int childHeight = child.getMeasuredHeight();
			int childLeft = (2 * i * keyPadding) + keyPadding + iconSize * i;
			int childTop = 0;
			child.layout(childLeft, childTop, childLeft + iconSize, childTop + iconSize);
		}
	}

	/**
	 * Each cell is measured at most iconSize square, and the bar itself takes the full size
	 * offered by both specs.
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
		int maxHeight = MeasureSpec.getSize(heightMeasureSpec);
		int count = getChildCount();
		iconSize = maxHeight;
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			child.measure(MeasureSpec.makeMeasureSpec(iconSize, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(iconSize, MeasureSpec.AT_MOST));

		}
		setMeasuredDimension(maxWidth, maxHeight);
	}

	/**
	 * Dragging is allowed only when setAcceptDrop(true) was called and the pressed cell holds a
	 * code. The tag set by refreshLayout becomes the drag info, and the source cell is emptied
	 * once startDrag returns.
	 */
	private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			if (acceptDrop == false) {
				return false;
			}
			if (getParent() == null) {
				return false;
			}
			if (getParent() instanceof DragController) {
				int position = -1;
				for (int i = 0; i < getChildCount(); i++) {
					if (getChildAt(i) == v) {
						position = i;
						break;
					}
				}
				if (position == -1) {
					return false;
				}

				if (cellList.get(position).code == null) {
					return false;
				}
				// Highlight set just before startDrag and removed right after it returns.
				v.setBackgroundColor(0xA010A010);
				((DragController) getParent()).startDrag(v, CellToolBar.this, v.getTag(), 0);
				v.setBackgroundColor(0x0);
				cellList.get(position).clear();
				refreshLayout();
				return true;
			} else {
				// When the parent is not a DragController, the grandparent is tried with the same
				// steps.
				if (getParent().getParent() == null) {
					return false;
				}
				if (getParent().getParent() instanceof DragController) {
					int position = -1;
					for (int i = 0; i < getChildCount(); i++) {
						if (getChildAt(i) == v) {
							position = i;
							break;
						}
					}
					if (position == -1) {
						return false;
					}

					if (cellList.get(position).code == null) {
						return false;
					}

					v.setBackgroundColor(0xA010A010);
					((DragController) getParent().getParent()).startDrag(v, CellToolBar.this, v.getTag(), 0);
					v.setBackgroundColor(0x0);
					cellList.get(position).clear();
					refreshLayout();
					return true;
				}
				return false;
			}
		}
	};

		/**
		 * Places the dragged code at index. An empty target just takes the code. MOVE_NONE
		 * replaces the occupant. MOVE_LEFT and MOVE_RIGHT push occupants toward index 0 or 4 until
		 * an empty cell absorbs them. The new entry gets only its code, with no name or drawable.
		 */
		private void changeData(int index, int move, boolean isPreview) {
			if (cellList.get(index).code == null) {
				cellList.get(index).clear();
				cellList.get(index).code = code;
				if (listener != null) {
					listener.onChange(cellList);
				}
			} else {
				// Example: [A, null, C, D, E] with X dropped at 3 moving left. Step i=3 holds D in
				// buff1 and writes X. Step i=2 finds cell 1 empty, moves C there and puts D at 2,
				// giving [A, C, D, X, E].
				if (move == MOVE_LEFT) {
					// The first cell cannot push further left, so its occupant is overwritten,
					// unless it already holds the same code.
					if (index == 0) {
						if (cellList.get(index).code.equals(code) == false) {
							cellList.get(index).code = code;
							cellList.get(index).drawable = null;
							cellList.get(index).name = null;
						}
					} else {
						for (int i = index; i > 0; i--) {
							if (i == index) {
								CellToolBarInfo next = cellList.get(i - 1);
								if (next.code == null) {
									next.code = cellList.get(i).code;
									next.name = cellList.get(i).name;
									next.drawable = cellList.get(i).drawable;
									cellList.get(i).clear();
									cellList.get(i).code = code;
									break;
								}

								buff1.code = cellList.get(i).code;
								buff1.name = cellList.get(i).name;
								buff1.drawable = cellList.get(i).drawable;
								cellList.get(i).clear();
								cellList.get(i).code = code;
							} else {
								CellToolBarInfo next = cellList.get(i - 1);

								// Stops once nothing is left to carry.
								if (buff1.code == null) {
									break;
								}
								if (next.code == null) {
									next.code = cellList.get(i).code;
									next.name = cellList.get(i).name;
									next.drawable = cellList.get(i).drawable;
																	cellList.get(i).code = buff1.code;
																	cellList.get(i).name = buff1.name;
																	cellList.get(i).drawable = buff1.drawable;
									buff1.clear();
									break;
								}

								buff2.code = cellList.get(i).code;
								buff2.name = cellList.get(i).name;
								buff2.drawable = cellList.get(i).drawable;
								cellList.get(i).code = buff1.code;
								cellList.get(i).name = buff1.name;
								cellList.get(i).drawable = buff1.drawable;
								buff1.clear();
								buff1.code = buff2.code;
								buff1.name = buff2.name;
								buff1.drawable = buff2.drawable;
								buff2.clear();
							}
						}
					}
				} else if (move == MOVE_RIGHT) {
					// Index 4 is treated as the last cell, matching the five slots spaced by
					// onLayout, so it is overwritten like index 0 above.
					if (index == 4) {
						if (cellList.get(index).code.equals(code) == false) {
							cellList.get(index).code = code;
							cellList.get(index).drawable = null;
							cellList.get(index).name = null;
						}
					} else {
						for (int i = index; i < 4; i++) {
							if (i == index) {
								CellToolBarInfo next = cellList.get(i + 1);
								if (next.code == null) {
									next.code = cellList.get(i).code;
									next.name = cellList.get(i).name;
									next.drawable = cellList.get(i).drawable;
									cellList.get(i).clear();
									cellList.get(i).code = code;
									break;
								}

								buff1.code = cellList.get(i).code;
								buff1.name = cellList.get(i).name;
								buff1.drawable = cellList.get(i).drawable;
								cellList.get(i).clear();
								cellList.get(i).code = code;
							} else {
								CellToolBarInfo next = cellList.get(i + 1);

								if (buff1.code == null) {
									break;
								}
								if (next.code == null) {
									next.code = cellList.get(i).code;
									next.name = cellList.get(i).name;
									next.drawable = cellList.get(i).drawable;
																	cellList.get(i).code = buff1.code;
																	cellList.get(i).name = buff1.name;
																	cellList.get(i).drawable = buff1.drawable;
									buff1.clear();
									break;
								}

								buff2.code = cellList.get(i).code;
								buff2.name = cellList.get(i).name;
								buff2.drawable = cellList.get(i).drawable;
								cellList.get(i).code = buff1.code;
								cellList.get(i).name = buff1.name;
								cellList.get(i).drawable = buff1.drawable;
								buff1.clear();
								buff1.code = buff2.code;
								buff1.name = buff2.name;
								buff1.drawable = buff2.drawable;
								buff2.clear();
							}
						}
					}
					// Only the MOVE_RIGHT path notifies here. onDragOver and onDrop notify again
					// after calling changeData, so listeners can get two onChange calls for one
					// update.
					if (listener != null) {
						listener.onChange(cellList);
					}
				} else {
					cellList.get(index).clear();
					cellList.get(index).code = code;
					if (listener != null) {
						listener.onChange(cellList);
					}
				}
			}
		}

	private Rect mRect = new Rect();

	// Near the left edge of a cell shifts right, near the right edge shifts left
	private int findMove(int x, int y) {
		// Reuses one Rect to avoid an allocation on every drag event.
		Rect r = mRect;
		final int count = getChildCount();
		for (int i = count - 1; i >= 0; i--) {
			final View child = getChildAt(i);
			if (child.getVisibility() == VISIBLE) {
				child.getHitRect(r);
				if (r.contains(x, y)) {
					// The 50-pixel bands sit inside the cell's hit rect. A drop near the left edge
					// pushes the occupant right, and one near the right edge pushes it left.
					if (x < r.left + 50) {
						return MOVE_RIGHT;
					} else if (x > r.right - 50) {
						return MOVE_LEFT;
					} else {
						return MOVE_NONE;
					}
				}
			}
		}
		return MOVE_NONE;
	}

	/**
	 * Walks the children from last to first and returns the index of the first visible child whose
	 * hit rect contains the point, as a decimal string, or null when no cell is hit.
	 */
	private String findPosition(int x, int y) {
		Rect r = mRect;
		final int count = getChildCount();
		for (int i = count - 1; i >= 0; i--) {
			final View child = getChildAt(i);
			if (child.getVisibility() == VISIBLE) {
				child.getHitRect(r);
				if (r.contains(x, y)) {
					int pos = -1;
					for (int j = 0; j < getChildCount(); j++) {
						if (getChildAt(j) == child) {
							pos = i;
							break;
						}
					}

					if (pos == -1) {
						return null;
					}

					return String.valueOf(pos);
				}
			}
		}

		return null;
	}

	/**
	 * Reports the tapped cell's index and its cellList entry, and does nothing when no click
	 * listener is set.
	 */
	private View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (clickListener != null) {
				int idx = -1;
				for (int i = 0; i < getChildCount(); i++) {
					if (getChildAt(i) == v) {
						idx = i;
						break;
					}
				}

				if (idx != -1) {
					clickListener.onClick(v, idx, cellList.get(idx));
				}
			}
		}
	};

	/**
	 * The list replaces cellList as is and must have one entry per child. A shorter list makes
	 * refreshLayout's get(i) throw IndexOutOfBoundsException.
	 */
	public void setCellList(ArrayList<CellToolBarInfo> set) {
		this.cellList = set;
	}

	public void setClickListener(onCellToolBarClickListener set) {
		this.clickListener = set;
	}

	/**
	 * Any message just redraws from cellList. The drag callbacks post with delayTime so that
	 * refreshes come after a short delay and not on every event.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			refreshLayout();
			return true;
		}
	});

	public CellToolBar(Context context) {
		this(context, null);
	}

	public CellToolBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CellToolBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// The inflated layout gives the cell children. Each one gets the click handlers and a
		// blank entry in both lists, so both lists match the child count.
		LayoutInflater.from(context).inflate(R.layout.merge_cell_toolbar, this, true);
		int count = getChildCount();

		cellList = new ArrayList<CellToolBarInfo>();
		orignalCellList = new ArrayList<CellToolBarInfo>();

		for (int i = 0; i < count; i++) {
			View view = getChildAt(i);
			view.setTag(null);
			view.setBackgroundResource(R.drawable.ic_tabbar_empty);
			view.setOnClickListener(click);
			view.setOnLongClickListener(longClickListener);
			cellList.add(new CellToolBarInfo());
			orignalCellList.add(new CellToolBarInfo());
			((DratetoTextView) view.findViewById(R.id.text)).setGravity(Gravity.CENTER);

		}

		// Created once and reused by every changeData call.
		buff1 = new CellToolBarInfo();
		buff2 = new CellToolBarInfo();
	}

	/**
	 * Edits each cell's existing image and text layout params in place: icon sets the image width
	 * and height, and text sets the text height.
	 */
	public void setLayoutSize(int icon, int text) {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View view = getChildAt(i);

			ImageView iconView = (ImageView) view.findViewById(R.id.image);
			DratetoTextView textView = (DratetoTextView) view.findViewById(R.id.text);

			MarginLayoutParams textParam = (MarginLayoutParams) textView.getLayoutParams();
			MarginLayoutParams iconParam = (MarginLayoutParams) iconView.getLayoutParams();
			iconParam.width = icon;
			iconParam.height = icon;
			textParam.height = text;
		}
	}

	/**
	 * The same flag also gates starting a drag on long press.
	 */
	@Override
	public boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {

		return acceptDrop;
	}

	@Override
	public void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
		lastPosition = null;
		firstPosition = null;
		lastMove = -1;

		// String.valueOf turns a null dragInfo into the text "null", not a null code.
		code = String.valueOf(dragInfo);

		// Copies the fields one by one into the snapshot's own entries, so later edits to cellList
		// leave the snapshot untouched.
		for (int i = 0; i < cellList.size(); i++) {
			orignalCellList.get(i).code = cellList.get(i).code;
			orignalCellList.get(i).name = cellList.get(i).name;
			orignalCellList.get(i).drawable = cellList.get(i).drawable;
		}
	}

	@Override
	public void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
		previewPosition = null;
		firstPosition = null;
		lastPosition = null;
		// The last move direction is kept in exitMove so that onDrop, which comes after the exit,
		// can replay it.
		exitMove = lastMove;
		lastMove = -1;

		for (int i = 0; i < cellList.size(); i++) {
			cellList.get(i).code = orignalCellList.get(i).code;
			cellList.get(i).name = orignalCellList.get(i).name;
			cellList.get(i).drawable = orignalCellList.get(i).drawable;

		}

		// Redraws the restored row after delayTime.
		handler.sendEmptyMessageDelayed(0, delayTime);
	}

	@Override
	public void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {

		// Off any cell, the row goes back to its pre-drag state. This happens on every such event,
		// because there is no change check on this path.
		String position = findPosition(x, y);
		if (position == null) {
			previewPosition = null;
			for (int i = 0; i < cellList.size(); i++) {
				cellList.get(i).code = orignalCellList.get(i).code;
				cellList.get(i).name = orignalCellList.get(i).name;
				cellList.get(i).drawable = orignalCellList.get(i).drawable;
			}
			handler.sendEmptyMessageDelayed(0, delayTime);
			return;
		}
		int move = findMove(x, y);
		// Rebuilds only when the cell or edge zone changes. For example, moving from the left band
		// of cell 2 to its middle turns MOVE_RIGHT into MOVE_NONE, so the snapshot is restored and
		// cell 2 is then replaced.
		if (previewPosition == null || previewPosition.equals(position) == false || lastMove != move) {
			previewPosition = position;
			lastMove = move;

			// Restores the snapshot first so that each preview starts from the pre-drag row.
			for (int i = 0; i < cellList.size(); i++) {
				cellList.get(i).code = orignalCellList.get(i).code;
				cellList.get(i).name = orignalCellList.get(i).name;
				cellList.get(i).drawable = orignalCellList.get(i).drawable;
			}
			changeData(Integer.parseInt(position), move, true);
			if (listener != null) {
				listener.onChange(cellList);
			}

			handler.sendEmptyMessageDelayed(0, delayTime);

		}
	}

	@Override
	public void onDrop(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
		// This local only gates the drop; changeData reads the field code set in onDragEnter.
		String code = String.valueOf(dragInfo);

		String position = findPosition(x, y);
		if (code != null && position != null) {
			// This uses exitMove, the direction captured at drag exit, and not a fresh findMove at
			// the drop point.
			changeData(Integer.parseInt(position), exitMove, false);
			if (listener != null) {
				listener.onChange(cellList);
			}
			refreshLayout();
		}
	}

	@Override
	public void onDropCompleted(View target, boolean success) {
		if (listener != null) {
			listener.onComplite(cellList);
		}
	}

	/**
	 * Copies each entry into its child view. The tag gets the code, which the long-press handler
	 * sends as drag info. Entries placed by changeData carry only a code, so their drawable and
	 * name are null here.
	 */
	public void refreshLayout() {
		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			CellToolBarInfo info = cellList.get(i);

			view.setTag(info.code);
			if (info.code == null) {
				// Empty cells show the empty background in edit mode; otherwise they show an add
				// icon and the SHORT_CUT_ADD message text.
				if (isEditMode) {
					view.setBackgroundResource(R.drawable.ic_tabbar_empty);
					((ImageView) view.findViewById(R.id.image)).setImageDrawable(null);
					((DratetoTextView) view.findViewById(R.id.text)).setText("");
					((DratetoTextView) view.findViewById(R.id.text)).invalidate();
				} else {
					view.setBackgroundColor(Color.TRANSPARENT);
					((ImageView) view.findViewById(R.id.image)).setImageResource(R.drawable.btn_tab_add);
					((DratetoTextView) view.findViewById(R.id.text)).setText(CommonUtility.getMessageProperties(getContext()).getProperty("SHORT_CUT_ADD"));
					((DratetoTextView) view.findViewById(R.id.text)).invalidate();
				}
			} else {
				view.setBackgroundColor(Color.TRANSPARENT);
				((ImageView) view.findViewById(R.id.image)).setImageDrawable(info.drawable);
				((DratetoTextView) view.findViewById(R.id.text)).setText(info.name);
				((DratetoTextView) view.findViewById(R.id.text)).invalidate();
			}
		}
	}

	public void setListener(onCellToolBarListener set) {
		this.listener = set;
	}

	/**
	 * Without this flag set, drops are refused and long presses start no drag.
	 */
	public void setAcceptDrop(boolean set) {
		acceptDrop = set;
	}

	/**
	 * Applies the size to the text view of every cell.
	 */
	public void setTextSize(float textSize) {
		int count = getChildCount();
		for (int index = 0; index < count; index++) {
			DratetoTextView textview = (DratetoTextView) getChildAt(index).findViewById(R.id.text);
			textview.setTextSize(textSize);
			textview.invalidate();
		}
	}

	/**
	 * Only changes how empty cells look at the next refreshLayout; it does not redraw by itself.
	 */
	public void setIsEditMode(boolean isEdit) {
		this.isEditMode = isEdit;
	}
}
