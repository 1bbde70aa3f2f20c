/*
 * Builds a table whose header row and first fixedColumnCount columns stay in place while the rest
 * scrolls, from a JSONCollection of headers, rows, an error message and an information block. The
 * table is four TableLayouts: A holds the fixed headers, B the scrolling headers, C the fixed body
 * cells and D the scrolling body cells. Paired scroll views copy each other's offsets so that B
 * and D move together sideways and C and D move together up and down. Callers pass data with
 * setJSONCollection, set paging with setPageLimitCount and then call init. After every layout
 * pass, each column is set to its widest cell and each row to its tallest cell, so the four tables
 * line up. Cell taps send the row's command string through FixedTitleBarCallback.
 */
package com.drateto.trade.account;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.drateto.securities.object.JSONCollection;
import com.drateto.securities.object.JSONItem;
import com.drateto.trade.R;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.SkinUtility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FixedTitleBarLayout extends RelativeLayout
{
	/**
	 * Kept so that every child view built later uses the same Context that built this layout.
	 */
	private Context context;
	/**
	 * Default body text colour, read from the skin in initHeaderBodyComponent; the colour helpers
	 * fall back to it when an item gives no "color".
	 */
	int textColor;
	int headerTextColor;

	/**
	 * table object
	 */
	private ScrollView scrollViewC;
	/**
	 * Holds horizontalScrollViewD, which in turn holds tableD, so the scrolling body can move both
	 * ways.
	 */
	private ScrollView scrollViewD;
	private HorizontalScrollView horizontalScrollViewB;
	private HorizontalScrollView horizontalScrollViewD;
	/**
	 * Receives the command strings of tapped cells; when it is null, taps do nothing.
	 */
	private FixedTitleBarCallback mCallback;

	/**
	 * table cell width and height
	 */
	private int[] maxCellsWidth;
	/**
	 * One entry per body row of the current page, keyed by the row's index inside tableC and
	 * tableD, not by its index in JSONObjects.
	 */
	private int[] maxCellsHeight;
	/**
	 * One-based number of the page on show; only the paging buttons change it.
	 */
	private int pageCount = 1;
	/**
	 * Number of leading columns drawn in tables A and C; the remaining headers.length -
	 * fixedColumnCount columns go to B and D.
	 */
	private int fixedColumnCount;
	private TableLayout tableA;
	private TableLayout tableB;
	private TableLayout tableC;
	private TableLayout tableD;
	
	private Button nextPGButton;
	private Button prePGButton;
	private TextView TotalQty;

	private LinearLayout linearlayoutInformation;
	private LinearLayout linearlayoutError;
	private TextView tvInformation;
	private TextView tvErrorMsg;
	
	private String[] headers;

	private JSONCollection JSCN;
	
	private List<JSONItem> JSONObjects = new ArrayList<JSONItem>();

	/**
	 * Stays -1 until setPageLimitCount runs; ChangePage compares start against it to decide
	 * whether a previous page exists.
	 */
	private int mPageLimitCount = -1;
	/**
	 * startNum and endNum bound the half-open range [startNum, endNum) of JSONObjects shown as
	 * body rows, and each page step moves both by the limit.
	 */
	private int startNum = -1;
	private int endNum = -1;

	public FixedTitleBarLayout(Context context)
	{
		super(context);
		this.context = context;
	}

	public FixedTitleBarLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
	}

	public FixedTitleBarLayout(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		this.context = context;
	}

	/**
	 * Lets the host act on the command string attached to a tapped cell.
	 */
	public interface FixedTitleBarCallback
	{
		void onSendCommand(String command);
	}

	/**
	 * Sideways scroller for tables B and D; its tag says which one it is, and it copies every
	 * horizontal offset to its partner.
	 */
	public class MyHorizontalScrollView extends HorizontalScrollView
	{
		float downX, downY;

		public MyHorizontalScrollView(Context context)
		{
			super(context);
		}

		@Override
		protected void onScrollChanged(int l, int t, int oldl, int oldt)
		{
			String getTag = (String) this.getTag();
			// The tag decides the partner: the B scroller drives D and any other tag drives B. The
			// tags are set in setScrollViewAndHorizontalScrollViewTag before the views take input.
			if (getTag.equalsIgnoreCase("horizontal scroll view b"))
				horizontalScrollViewD.scrollTo(l, 0);
			else
				horizontalScrollViewB.scrollTo(l, 0);
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev)
		{
			switch (ev.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				break;
			// A lifted finger ends the gesture, so the vertical body scroller may take touches
			// again.
			case MotionEvent.ACTION_UP:
				((MyScrollView) scrollViewD).setScrollingEnabled(true);
				break;
			case MotionEvent.ACTION_MOVE:
				float curX = ev.getX();
				float curY = ev.getY();
				float scrollx = Math.abs(curX - downX);
				float scrolly = Math.abs(curY - downY);
				// When the finger has moved further sideways than up or down since ACTION_DOWN,
				// the vertical scroller stops intercepting, so the sideways drag stays here. For
				// example, moving 40px in x and 10px in y locks the gesture to this view.
				if (scrolly < scrollx)
				{
					((MyScrollView) scrollViewD).setScrollingEnabled(false);
				}
				break;
			}

			return super.onTouchEvent(ev);
		}
	}

	/**
	 * Vertical scroller for tables C and D; it can be told to stop intercepting touches, and it
	 * copies each vertical offset to its partner.
	 */
	public class MyScrollView extends ScrollView
	{
		private boolean mScrollable = true;

		public MyScrollView(Context context)
		{
			super(context);
		}

		public boolean isScrollable()
		{
			return mScrollable;
		}

		public void setScrollingEnabled(boolean enabled)
		{
			mScrollable = enabled;
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev)
		{
			switch (ev.getAction())
			{
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_MOVE:
				// While scrolling is off, down, up and move events are never intercepted and pass
				// to the child views; other actions always go to the normal handling.
				return mScrollable ? super.onInterceptTouchEvent(ev) : mScrollable;
			default:
				return super.onInterceptTouchEvent(ev);
			}
		}

		@Override
		protected void onScrollChanged(int l, int t, int oldl, int oldt)
		{
			String getTag = (String) this.getTag();
			// Scroller C drives D and any other tag drives C, so the fixed column rows stay level
			// with the scrolling rows.
			if (getTag.equalsIgnoreCase("scroll view c"))
				scrollViewD.scrollTo(0, t);
			else
				scrollViewC.scrollTo(0, t);
		}
	}

	/**
	 * Requires setJSONCollection to have run first, because JSCN and JSONObjects are read here;
	 * the body range comes from startNum and endNum, which setPageLimitCount sets.
	 */
	public void init()
	{
		initTableComponents();
		initHeaderBodyComponent();
		setTableComponentsId();
		setScrollViewAndHorizontalScrollViewTag();

		// Fills the containers only after the ids and tags are set; tableD sits two levels deep,
		// inside a horizontal scroller that is itself inside a vertical one.
		horizontalScrollViewB.addView(tableB);
		scrollViewC.addView(tableC);
		scrollViewD.addView(horizontalScrollViewD);
		horizontalScrollViewD.addView(tableD);

		disableScrollerbarAndEffect();
		addComponentToMainLayout();
		this.setBackgroundColor(SkinUtility.getColor(SkinKey.Z05));
		
		// The order matters. Header rows must exist before the body, because tableRowForTableD
		// counts tableB's header cells, and the sizes must be measured before
		// resizeBodyTableRowHeightAndWidth applies them.
		if (JSONObjects.size() > 0)
		{
			addTableRowToTableA();
			addTableRowToTableB();
			getTableHeaderRowCellWidth();
			generateTableC_AndTable_D(startNum, endNum);
			getTableRowCellMaxHeight();
			getTableContentRowCellWidth();
			resizeBodyTableRowHeightAndWidth();
		}
		// Runs even when there are no rows, so an error or an information message can still be
		// shown.
		setInformation();
	}

	private void initTableComponents()
	{
		tableA = new TableLayout(context);
		tableB = new TableLayout(context);
		tableC = new TableLayout(context);
		tableD = new TableLayout(context);

		horizontalScrollViewB = new MyHorizontalScrollView(context);
		horizontalScrollViewD = new MyHorizontalScrollView(context);
		scrollViewC = new MyScrollView(context);
		scrollViewD = new MyScrollView(context);
		
		linearlayoutInformation = new LinearLayout(context);
		linearlayoutInformation.setOrientation(LinearLayout.VERTICAL);
		// This one params object is shared by both message containers and both of their TextViews.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		linearlayoutInformation.setLayoutParams(lp);
		tvInformation = new TextView(context);
		linearlayoutInformation.addView(tvInformation, lp);
		
		linearlayoutError = new LinearLayout(context);
		linearlayoutError.setOrientation(LinearLayout.VERTICAL);
		linearlayoutError.setLayoutParams(lp);
		tvErrorMsg = new TextView(context);
		linearlayoutError.addView(tvErrorMsg, lp);
	}

	private void setInformation()
	{
		// The error text is shown only when ERRMSG is non-empty; otherwise its view is GONE and
		// takes no space.
		if(!TextUtils.isEmpty(JSCN.ERRMSG))
		{
			tvErrorMsg.setGravity(Gravity.LEFT);
			tvErrorMsg.setVisibility(View.VISIBLE);
			tvErrorMsg.setText(JSCN.ERRMSG);
		}
		else
			tvErrorMsg.setVisibility(View.GONE);

		if(JSCN.mInformationObject != null)
		{
			tvInformation.setGravity(Gravity.LEFT);
			tvInformation.setVisibility(View.VISIBLE);
			tvInformation.setText(JSCN.mInformationObject.optString("text"));
			// These colours are parsed only when present. A missing "color" or "bgcolor" falls
			// back to the default skin colours.
			tvInformation.setTextColor(getMappingColor(JSCN.mInformationObject));
			tvInformation.setBackgroundColor(getMappingBGColor(JSCN.mInformationObject));
		}
		else
		{
			tvInformation.setVisibility(View.GONE);
		}
	}

	/**
	 * These ids are what the RelativeLayout rules in addComponentToMainLayout point at, so they
	 * have to be set before those rules are built.
	 */
	private void setTableComponentsId()
	{
		tableA.setId(1);
		horizontalScrollViewB.setId(2);
		scrollViewC.setId(3);
		scrollViewD.setId(4);
	}

	private void setScrollViewAndHorizontalScrollViewTag()
	{
		horizontalScrollViewB.setTag("horizontal scroll view b");
		horizontalScrollViewD.setTag("horizontal scroll view d");
		scrollViewC.setTag("scroll view c");
		scrollViewD.setTag("scroll view d");
	}

	/**
	 * Sizes the width array by header count and the height array by item count plus one, copies
	 * each header's "text" and reads the skin text colour that all later cell builders use.
	 */
	private void initHeaderBodyComponent()
	{
		headers = new String[JSCN.mHeaderArray.length()];

		maxCellsWidth = new int[headers.length];
		maxCellsHeight = new int[JSONObjects.size() + 1];
		for (int i = 0; i < maxCellsHeight.length; i++)
			maxCellsHeight[i] = 0;
		fixedColumnCount = JSCN.fixedCount;

		for (int i = 0; i < headers.length; i++)
			headers[i] = JSCN.mHeaderArray.optJSONObject(i).optString("text");
		textColor = SkinUtility.getColor(SkinKey.A02);
		headerTextColor = textColor;
	}

	private void disableScrollerbarAndEffect()
	{
		horizontalScrollViewB.setHorizontalScrollBarEnabled(false);
		horizontalScrollViewD.setHorizontalScrollBarEnabled(false);
		scrollViewC.setVerticalScrollBarEnabled(false);
		scrollViewC.setHorizontalScrollBarEnabled(false);
		scrollViewD.setVerticalScrollBarEnabled(false);
		scrollViewD.setHorizontalScrollBarEnabled(false);
		scrollViewC.setOverScrollMode(View.OVER_SCROLL_NEVER);
		scrollViewD.setOverScrollMode(View.OVER_SCROLL_NEVER);
		horizontalScrollViewB.setOverScrollMode(View.OVER_SCROLL_NEVER);
		horizontalScrollViewD.setOverScrollMode(View.OVER_SCROLL_NEVER);
	}

	/**
	 * Places B to the right of A, C below A, and D to the right of C and below B, which gives the
	 * four-quadrant grid; the information block is pinned to the parent's bottom.
	 */
	private void addComponentToMainLayout()
	{
		LayoutParams paramsExample = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paramsExample.addRule(RelativeLayout.RIGHT_OF, tableA.getId());
		LayoutParams paramsExample2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paramsExample2.addRule(RelativeLayout.BELOW, tableA.getId());
		paramsExample2.addRule(RelativeLayout.ABOVE, linearlayoutInformation.getId());
		LayoutParams paramsExample3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paramsExample3.addRule(RelativeLayout.RIGHT_OF, scrollViewC.getId());
		paramsExample3.addRule(RelativeLayout.BELOW, horizontalScrollViewB.getId());
		paramsExample3.addRule(RelativeLayout.ABOVE, linearlayoutInformation.getId());
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

		// The error container goes in first with no placement rules.
		addView(linearlayoutError);
		addView(tableA);
		addView(horizontalScrollViewB, paramsExample);
		addView(scrollViewC, paramsExample2);
		addView(scrollViewD, paramsExample3);
		addView(linearlayoutInformation, lp);
	}

	private void addTableRowToTableA()
	{
		TableRow tableRow = componentATableRow();
		tableA.addView(tableRow);
	}

	private void addTableRowToTableB()
	{
		TableRow row = componentBTableRow();
		tableB.addView(row);
	}

	/**
	 * Builds the header cells for columns 0 to fixedColumnCount - 1, each taking its colours from
	 * the matching header JSON object.
	 */
	public TableRow componentATableRow()
	{
		TableRow row = new TableRow(context);
		for (int i = 0; i < fixedColumnCount; i++)
		{
			TextView txt = headerTextView(headers[i]);
			txt.setTextColor(getMappingColor(JSCN.mHeaderArray.optJSONObject(i)));
			txt.setBackgroundColor(getMappingBGColor(JSCN.mHeaderArray.optJSONObject(i)));
			row.addView(txt);
		}

		return row;
	}

	/**
	 * Returns the item's "color" string parsed by Color.parseColor, or textColor when the key is
	 * missing or empty.
	 */
	private int getMappingColor(JSONObject item)
	{
		int color = textColor;
		if (!TextUtils.isEmpty(item.optString("color")))
			color = Color.parseColor(item.optString("color"));
		return color;
	}

	/**
	 * Same as getMappingColor but for "bgcolor", falling back to the skin's Z05 background colour.
	 */
	private int getMappingBGColor(JSONObject item)
	{
		int color = SkinUtility.getColor(SkinKey.Z05);
		if (!TextUtils.isEmpty(item.optString("bgcolor")))
			color = Color.parseColor(item.optString("bgcolor"));
		return color;
	}

	/**
	 * When pos2 is -1, the whole color[pos1] string is one colour. Otherwise it is split on commas
	 * and part pos2 is used: for "#FF0000,#00FF00", pos2 1 gives green for the lower line of a
	 * "double" cell.
	 */
	private int getMappingColor(JSONItem item, int pos1, int pos2)
	{
		int color = textColor;
		if (!TextUtils.isEmpty(item.color[pos1]))
		{
			if (-1 == pos2)
				color = Color.parseColor(item.color[pos1]);
			else
				color = Color.parseColor(item.color[pos1].split(",")[pos2]);
		}
		return color;
	}

	/**
	 * A cell has one background, so both lines of a "double" cell share bgcolor[pos1].
	 */
	private int getMappingBGColor(JSONItem item, int pos1)
	{
		int color = SkinUtility.getColor(SkinKey.Z05);
		if (!TextUtils.isEmpty(item.bgcolor[pos1]))
			color = Color.parseColor(item.bgcolor[pos1]);
		return color;
	}

	/**
	 * Builds the scrolling header cells; loop index i maps to header column i + fixedColumnCount.
	 */
	public TableRow componentBTableRow()
	{
		TableRow row = new TableRow(context);
		for (int i = 0; i < headers.length - fixedColumnCount; i++)
		{
			TextView txt = headerTextView(headers[i + fixedColumnCount]);
			txt.setTextColor(getMappingColor(JSCN.mHeaderArray.optJSONObject(i + fixedColumnCount)));
			txt.setBackgroundColor(getMappingBGColor(JSCN.mHeaderArray.optJSONObject(i + fixedColumnCount)));
			row.addView(txt);
		}
		return row;
	}

	/**
	 * Appends without checking for duplicates; setJSONCollection calls it once per item in
	 * JSONItemArray.
	 */
	public void AddJSONItem(JSONItem mJSONItem)
	{
		JSONObjects.add(mJSONItem);
	}

	public List<JSONItem> getJSONList()
	{
		return JSONObjects;
	}

	/**
	 * Builds the fixed cells of one body row. "button" cells are wrapped in a weighted
	 * LinearLayout, "text" cells are a single TextView, and "double" cells stack two TextViews
	 * from a comma-split text; any other type adds no cell.
	 */
	public TableRow tableRowForTableC(final JSONItem item)
	{
		TableRow row = new TableRow(context);

		for (int i = 0; i < fixedColumnCount; i++)
		{
			if (item.type[i].equals("button"))
			{
				Button button = new Button(context);
				button.setText(item.text[i]);
				final String command = item.command[i];
				// A button with no command is disabled, not left live with no action.
				if (!TextUtils.isEmpty(command))
				{
					button.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{

							if (mCallback != null)
							{
								mCallback.onSendCommand(command);
							}
						}
					});
				}
				else
				{
					button.setEnabled(false);
				}
				button.setBackgroundResource(R.drawable.btn_black);
				LinearLayout viewLayout = new LinearLayout(context);
				LinearLayout.LayoutParams LayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
				viewLayout.setLayoutParams(LayoutParams);
				viewLayout.addView(button);
				row.addView(viewLayout);
			}
			else if (item.type[i].equals("text"))
			{
				TextView textView = bodyTextView(item.text[i]);
				textView.setTextColor(getMappingColor(item, i, -1));
				textView.setBackgroundColor(getMappingBGColor(item, i));
				final String command = item.command[i];
				if (!TextUtils.isEmpty(command))
				{
					textView.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							if (mCallback != null)
								mCallback.onSendCommand(command);
						}
					});
				}
				row.addView(textView);
			}
			else if (item.type[i].equals("double"))
			{
				LinearLayout viewLayout = new LinearLayout(context);
				viewLayout.setOrientation(LinearLayout.VERTICAL);

				TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(0, TableLayout.LayoutParams.WRAP_CONTENT, 1);
				String[] textAry = item.text[i].split(",");
				// Only the first two comma-separated parts are shown; both halves send the same
				// command when tapped.
				for (int j = 0; j < 2; j++)
				{
					TextView textView = bodyTextView(textAry[j]);
					textView.setTextColor(getMappingColor(item, i, j));
					textView.setBackgroundColor(getMappingBGColor(item, i));
					textView.setLayoutParams(layoutParams);

					final String command = item.command[i];
					if (!TextUtils.isEmpty(command))
					{
						textView.setOnClickListener(new OnClickListener()
						{
							public void onClick(View v)
							{
								if (mCallback != null)
									mCallback.onSendCommand(command);
							}
						});
					}
					viewLayout.addView(textView);
				}
				row.addView(viewLayout);
			}
		}
		return row;
	}

	/**
	 * Mirrors tableRowForTableC for the scrolling columns. The loop count is the number of cells
	 * in tableB's header row, so the header must be built first, and item arrays are read at
	 * offset fixedColumnCount.
	 */
	public TableRow tableRowForTableD(final JSONItem item)
	{
		TableRow row = new TableRow(context);

		TableRow layoutB = (TableRow) tableB.getChildAt(0);
		for (int i = 0; i < layoutB.getChildCount(); i++)
		{
			if (item.type[i + fixedColumnCount].equals("button"))
			{
				Button button = new Button(context);
				button.setText(item.text[i + fixedColumnCount]);
				final String command = item.command[i + fixedColumnCount];
				if (!TextUtils.isEmpty(command))
				{
					button.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{

							if (mCallback != null)
							{
								mCallback.onSendCommand(command);
							}
						}
					});
				}
				else
				{
					button.setEnabled(false);
				}
				button.setBackgroundResource(R.drawable.btn_black);
				LinearLayout viewLayout = new LinearLayout(context);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
				viewLayout.setLayoutParams(layoutParams);
				viewLayout.addView(button);
				row.addView(viewLayout);
			}
			else if (item.type[i + fixedColumnCount].equals("text"))
			{
				TextView textView = bodyTextView(item.text[i + fixedColumnCount]);
				textView.setTextColor(getMappingColor(item, i + fixedColumnCount, -1));
				textView.setBackgroundColor(getMappingBGColor(item, i + fixedColumnCount));
				final String command = item.command[i + fixedColumnCount];
				if (!TextUtils.isEmpty(command))
				{
					textView.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							if (mCallback != null)
								mCallback.onSendCommand(command);
						}
					});
				}
				row.addView(textView);
			}
			else if (item.type[i + fixedColumnCount].equals("double"))
			{
				LinearLayout viewLayout = new LinearLayout(context);
				viewLayout.setOrientation(LinearLayout.VERTICAL);

				TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(0, TableLayout.LayoutParams.WRAP_CONTENT, 1);
				String[] textAry = item.text[i + fixedColumnCount].split(",");
				for (int j = 0; j < 2; j++)
				{
					TextView textView = bodyTextView(textAry[j]);
					textView.setTextColor(getMappingColor(item, i + fixedColumnCount, j));
					textView.setBackgroundColor(getMappingBGColor(item, i + fixedColumnCount));
					textView.setLayoutParams(layoutParams);

					final String command = item.command[i + fixedColumnCount];
					if (!TextUtils.isEmpty(command))
					{
						textView.setOnClickListener(new OnClickListener()
						{
							public void onClick(View v)
							{
								if (mCallback != null)
									mCallback.onSendCommand(command);
							}
						});
					}
					viewLayout.addView(textView);
				}
				row.addView(viewLayout);
			}
		}

		return row;
	}

	public TextView headerTextView(String sValues)
	{
		TextView tv = new TextView(context);
		tv.setBackgroundColor(SkinUtility.getColor(SkinKey.Z05));
		tv.setText(sValues);
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(10, 5, 10, 5);
		tv.setTextColor(headerTextColor);

		return tv;
	}

	public TextView bodyTextView(String sValues)
	{
		TextView tv = new TextView(context);
		tv.setBackgroundColor(SkinUtility.getColor(SkinKey.Z05));
		tv.setText(sValues);
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(10, 5, 10, 5);
		tv.setTextColor(textColor);

		return tv;
	}

	/**
	 * Measuring with UNSPECIFIED returns the view's natural size with no parent limit; the same
	 * holds for viewWidth.
	 */
	private int viewHeight(View view)
	{
		view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

		return view.getMeasuredHeight();
	}

	private int viewWidth(View view)
	{
		view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

		return view.getMeasuredWidth();
	}

	/**
	 * Overwrites every maxCellsWidth entry with its header cell width, which resets widths left by
	 * an earlier page before the body widths are merged in.
	 */
	public void getTableHeaderRowCellWidth()
	{
		TableRow cLayout = (TableRow) tableA.getChildAt(0);
		TableRow layoutD = (TableRow) tableB.getChildAt(0);
		int cLayoutChildCount = cLayout.getChildCount();
		int layoutDChildCount = layoutD.getChildCount();

		for (int i = 0; i < cLayoutChildCount + layoutDChildCount; i++)
		{
			if (i < fixedColumnCount)
			{
				TableRow tableRow = (TableRow) tableA.getChildAt(0);
				View view = tableRow.getChildAt(i);
				int viewWidth = viewWidth(view);

				maxCellsWidth[i] = viewWidth;
			}
			else
			{
				TableRow tableRow = (TableRow) tableB.getChildAt(0);
				View view = tableRow.getChildAt(i - fixedColumnCount);
				int viewWidth = viewWidth(view);
				maxCellsWidth[i] = viewWidth;
			}
		}
	}

	/**
	 * Raises each column width to the widest body cell on the page. For example, a header 80px
	 * wide with body cells of 60px and 120px leaves the column at 120px.
	 */
	public void getTableContentRowCellWidth()
	{
		TableRow cLayout = (TableRow) tableC.getChildAt(0);
		TableRow layoutDChild = (TableRow) tableD.getChildAt(0);
		int cLayoutChildCount = cLayout.getChildCount();
		int layoutDChildCount = layoutDChild.getChildCount();
		int tableRowCount = tableC.getChildCount();

		for (int i = 0; i < cLayoutChildCount + layoutDChildCount; i++)
		{
			if (i < fixedColumnCount)
			{
				for (int j = 0; j < tableRowCount; j++)
				{
					TableRow cLayoutTableRow = (TableRow) tableC.getChildAt(j);
					View view = cLayoutTableRow.getChildAt(i);
					int viewWidth = viewWidth(view);
					if (viewWidth > maxCellsWidth[i])
					{
						maxCellsWidth[i] = viewWidth;
					}
				}
			}
			else
			{
				for (int j = 0; j < tableRowCount; j++)
				{
					TableRow layoutDTableRow = (TableRow) tableD.getChildAt(j);
					View view = layoutDTableRow.getChildAt(i - fixedColumnCount);
					int viewWidth = viewWidth(view);
					if (viewWidth > maxCellsWidth[i])
					{
						maxCellsWidth[i] = viewWidth;
					}
				}
			}
		}
	}

	/**
	 * Shows items from start up to end - 1, stopping early at the end of the list; each item adds
	 * one row to tableC and one to tableD, so both tables keep the same row count.
	 */
	private void generateTableC_AndTable_D(int start, int end)
	{

		for (int i = start; i < JSONObjects.size() && i < end; i++)
		{
			TableRow tableRowTableC = tableRowForTableC(JSONObjects.get(i));
			TableRow tableRowTableD = tableRowForTableD(JSONObjects.get(i));
			tableC.addView(tableRowTableC);
			tableD.addView(tableRowTableD);
		}
	}

	/**
	 * Each body row's height is the tallest of its fixed and scrolling cells, so matching rows in
	 * C and D line up; the entry is zeroed first so a value from an earlier page is not carried
	 * over.
	 */
	public void getTableRowCellMaxHeight()
	{
		int layoutCChildCount = tableC.getChildCount();
		for (int index = 0; index < layoutCChildCount; index++)
		{
			maxCellsHeight[index] = 0;
			for (int i = 0; i < fixedColumnCount; i++)
			{
				TableRow tableRow = (TableRow) tableC.getChildAt(index);
				int viewHeight = viewHeight(tableRow.getChildAt(i));
				if (viewHeight > maxCellsHeight[index])
				{
					maxCellsHeight[index] = viewHeight;
				}
			}
			for (int i = 0; i < JSCN.mHeaderArray.length() - fixedColumnCount; i++)
			{
				TableRow tableRow = (TableRow) tableD.getChildAt(index);
				int viewHeight = viewHeight(tableRow.getChildAt(i));
				if (viewHeight > maxCellsHeight[index])
				{
					maxCellsHeight[index] = viewHeight;
				}
			}
		}
	}

	/**
	 * Applies the measured sizes. Header cells get their column width and fill the row's height,
	 * and each body cell gets its column width and its row's height. The cell counts come from the
	 * first body rows of tableC and tableD.
	 */
	public void resizeBodyTableRowHeightAndWidth()
	{
		int layoutCChildCount = tableC.getChildCount();
		TableRow tableRowTemp = (TableRow) tableC.getChildAt(0);
		int layoutCChildChildCount = tableRowTemp.getChildCount();
		TableRow layoutDtableRowTemp = (TableRow) tableD.getChildAt(0);
		int layoutDChildChildCount = layoutDtableRowTemp.getChildCount();

		for (int i = 0; i < layoutCChildChildCount + layoutDChildChildCount; i++)
		{
			if (i < fixedColumnCount)
			{
				TableRow row = (TableRow) tableA.getChildAt(0);
				row.getChildAt(i).setLayoutParams(new TableRow.LayoutParams(maxCellsWidth[i], LayoutParams.MATCH_PARENT));
			}
			else
			{
				TableRow row = (TableRow) tableB.getChildAt(0);
				row.getChildAt(i - fixedColumnCount).setLayoutParams(new TableRow.LayoutParams(maxCellsWidth[i], LayoutParams.MATCH_PARENT));
			}
		}

		for (int i = 0; i < layoutCChildCount; i++)
		{
			for (int i2 = 0; i2 < layoutCChildChildCount + layoutDChildChildCount; i2++)
			{
				if (i2 < fixedColumnCount)
				{
					TableRow row = (TableRow) tableC.getChildAt(i);
					View view = row.getChildAt(i2);
					view.setLayoutParams(new TableRow.LayoutParams(maxCellsWidth[i2], maxCellsHeight[i]));
				}
				else
				{
					TableRow row = (TableRow) tableD.getChildAt(i);
					View view = row.getChildAt(i2 - fixedColumnCount);
					view.setLayoutParams(new TableRow.LayoutParams(maxCellsWidth[i2], maxCellsHeight[i]));
				}
			}
		}

	}

	/**
	 * Keeps the collection for the header and message data and appends its items to the row list,
	 * so calling it twice adds the items twice.
	 */
	public void setJSONCollection(JSONCollection JSCN)
	{
		this.JSCN = JSCN;
		for (int i = 0; i < JSCN.JSONItemArray.length; i++)
		{
			AddJSONItem(JSCN.JSONItemArray[i]);
		}
		JSONObjects = getJSONList();
	}

	public void setCallback(FixedTitleBarCallback callback)
	{
		mCallback = callback;
	}

	/**
	 * Makes the page rows [0, limitCount). For example, 25 items with a limit of 10 give 2.5
	 * pages, shown as page 1 of ceil(2.5) = 3; with no items, the 0 pages is raised to 1 so the
	 * label never shows 0.
	 */
	public void setPageLimitCount(final int limitCount, View mPage)
	{
		mPageLimitCount = limitCount;
		startNum = 0;
		endNum = limitCount;

		float totalPages = (float) JSONObjects.size() / (float) mPageLimitCount;
		if (totalPages == 0)
		{
			totalPages = 1;
		}

		// The label and both paging buttons are looked up in mPage, not in this layout.
		TotalQty = (TextView) mPage.findViewById(R.id.tv_total_qty);

		TotalQty.setText("筆數：" + JSONObjects.size() + "(頁次 " + pageCount + "/" + (int) Math.ceil(totalPages) + ")");

		// The paging listeners are attached only when the items fill more than one page.
		if (mPageLimitCount < JSONObjects.size())
		{
			final float pageTotal = totalPages;
			nextPGButton = (Button) mPage.findViewById(R.id.nextPGButton);
			nextPGButton.setVisibility(View.VISIBLE);
			nextPGButton.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					pageCount++;
					TotalQty.setText("筆數：" + JSONObjects.size() + "(頁次 " + pageCount + "/" + (int) Math.ceil(pageTotal) + ")");
					// Both bounds move by one page: with a limit of 10, page 2 is [10, 20) and
					// page 3 is [20, 30).
					startNum = startNum + limitCount;
					endNum = endNum + limitCount;

					ChangePage(startNum, endNum);
				}
			});

			prePGButton = (Button) mPage.findViewById(R.id.prePGButton);
			prePGButton.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					pageCount--;
					TotalQty.setText("筆數：" + JSONObjects.size() + "(頁次 " + pageCount + "/" + (int) Math.ceil(pageTotal) + ")");
					startNum = startNum - limitCount;
					endNum = endNum - limitCount;

					ChangePage(startNum, endNum);
				}
			});
		}

	}

	/**
	 * With 25 items and a limit of 10, page 3 (start 20, end 30) hides Next because 30 >= 25, and
	 * it shows Previous because 20 >= 10.
	 */
	private void ChangePage(int start, int end)
	{
		if (end >= JSONObjects.size())
			nextPGButton.setVisibility(View.GONE);
		else
			nextPGButton.setVisibility(View.VISIBLE);

		if (start >= mPageLimitCount)
			prePGButton.setVisibility(View.VISIBLE);
		else
			prePGButton.setVisibility(View.GONE);

		// The old page's rows are removed, and the widths are reset from the headers before the
		// new rows are measured, so a wide cell on an earlier page does not widen the columns
		// here.
		tableC.removeAllViews();
		tableD.removeAllViews();
		getTableHeaderRowCellWidth();
		generateTableC_AndTable_D(start, end);
		getTableContentRowCellWidth();
		getTableRowCellMaxHeight();
		resizeBodyTableRowHeightAndWidth();
	}

}
