/*
 * Shows the stock list of one custom group as three parallel paged columns, ten rows per page, for
 * editing with a TV remote: row numbers, stock names and delete icons, under a title row of sort,
 * add and delete buttons with page-up and page-down arrows at the side. Key events from
 * STVFrameMenu go to focusTopTitleNextItem, which moves focus by making the target control
 * focusable and clearing the others. Clicking sort hands focus to the number column and clicking
 * delete hands it to the icon column. Reorders go through exchange and saveNewSort, deletions
 * through save, and additions through onRefresh. Both save paths send the new code list with
 * PublishTelegram and reload nameArray and codeArray once the server accepts it. View building,
 * page labels and list redraws all run as messages on the handler, and view building waits for the
 * first layout pass so that measured sizes are available.
 */
package com.drateto.function;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.function.object.AppInfo;
import com.drateto.function.object.TVAddStockSoftBoardInterface;
import com.drateto.function.object.TVFocusInterface;
import com.drateto.function.util.CustomStockUtilityV2;
import com.drateto.function.util.CustomStockUtilityV3;
import com.drateto.function.util.Utility;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.network.TelegramData;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.utility.DBUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;

import java.util.ArrayList;

public class TVFinanceListEdit extends BaseFragment {
	private final String TAG = "TVFinanceListEdit";
	private final boolean DEBUG = false;

	/**
	 * Both values are design units that are turned into pixels by UICalculator.getRatioWidth.
	 * pageUpDnLayoutWidth is the width kept back for the page column when the remaining width is
	 * split between the title buttons.
	 */
	private final int itemTextSize = 16,
			          pageUpDnLayoutWidth = 30;
	/**
	 * realItemWidth starts at itemTextSize + 14 = 30, but createView overwrites it with the
	 * measured width of the sort button before any adapter receives it. rightWidth and rightHeight
	 * stay 0 until change_page_layout has been laid out.
	 */
	private int itemHeight, itemWidth, realItemWidth = itemTextSize + 14,
			    rightWidth, rightHeight;
	/**
	 * PAGE_MAX_ITEM is only passed as a size argument when the handler redraws the page labels.
	 * Every paging calculation in this class uses the literal 10.
	 */
	private final int PAGE_MAX_ITEM = 10;
	private final int BG_COLOR = 0xFF212121;

	/**
	 * titleCodes and titleNames are split from comma lists and are read by index 0, 1 and 2 in
	 * createView, so each must hold at least three entries.
	 */
	private String []titleCodes, titleNames;
	/**
	 * nameArray and codeArray are parallel, so index i of one describes the same stock as index i
	 * of the other. Every reader treats a null nameArray as an empty list.
	 */
	private String gid, nameArray[], codeArray[];
	/**
	 * mIsMofity is set by exchange whenever a move really changes the order, and it is carried
	 * through onSaveInstanceState.
	 */
	private boolean mIsMofity      = false;
	/**
	 * isSortClick means the number column holds focus so the user can pick a row to move.
	 * isDeleteClick means the icon column holds focus for deleting. The sort and delete click
	 * handlers each set their own flag and clear the other one.
	 */
	private boolean isSortClick    = false;
	private boolean isDeleteClick  = false;
	/**
	 * nowPage is 1-based. createView recomputes totalPage as ceil(count / 10), with a minimum of
	 * 1.
	 */
	private int nowPage = 1, totalPage = 1;

	private View layout_2;
    private ListView listviewLeft, listviewCenter, listviewRight;
    private TextView sort, add, delete, iconUp, iconDn, pageUpText, pageDnText;
    private LinearLayout changePageLayout;
    private ItemAdapterLeft adapterLeft;
    private ItemAdapterCenter adapterCenter;
    private ItemAdapterRight adapterRight;
	/**
	 * While isFocusSort is true, the next right key puts focus on the sort button instead of
	 * stepping along the title row. onBackKey and onCancelFocus set it back to true.
	 */
	private boolean isFocusSort = true;

	/**
	 * These direction codes are only compared with each other inside focusTopTitleNextItem, so
	 * they just need to be distinct.
	 */
	private final int
	// for title
	SORT                = 0x65,
	ADD                 = 0x66,
	DELETE              = 0x67,

	RIGHT               = 0x68,
	LEFT                = 0x69,

	UP                  = 0x6A,
	DOWN                = 0x6B;

	/**
	 * These codes are the what values of the messages that handleMessage switches on.
	 */
	private final int
	HANDLER_CREATE_VIEW  = 0,
	HANDLER_REFRESH_DATA = 1,
	HANDLER_SAVE_DATA    = 2,
	HANDLER_FOCUS_SORT   = 3,
	HANDLER_RESET_LAYOUT = 4;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On a fresh start, the sizes are worked out from the screen and the stock arrays are
		// loaded for the group id stored under a key built from prodID and uniqueID. For example,
		// a screen height of 1080 gives topHeight 108 and itemHeight (1080 - 108) / 11 = 88 after
		// truncation. totalPage is left for createView to compute.
		if(savedInstanceState == null)
		{
			int topHeight    = (int) (UICalculator.getHeight(activity) / 10.0f);
			itemHeight       = (int) ((UICalculator.getHeight(activity) - topHeight) / 11.0f);
			itemWidth        = (int) ((UICalculator.getWidth(activity) - UICalculator.getRatioWidth(activity, pageUpDnLayoutWidth)) / 3.0f);
			titleCodes       = properties.getProperty("TV_FINANCE_LIST_EDIT_TITTLE_CODES", "sort,add,delete").split(",");
			titleNames       = properties.getProperty("TV_FINANCE_LIST_EDIT_TITTLE_NAMES", "排序,新增,刪除").split(",");
			gid              = DBUtility.loadData(activity, "GID_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID);
			nameArray        = CustomStockUtilityV2.getStockNameArray(activity, gid);
			codeArray        = CustomStockUtilityV3.getStockCodeArray(activity, gid);
			mIsMofity        = false;
			isSortClick      = false;
			isDeleteClick    = false;
			nowPage          = 1;
		}
		else
		{
			// On restore, every field is read back under the same key that onSaveInstanceState
			// wrote, so the two key lists must stay in step.
			itemHeight       = savedInstanceState.getInt("itemHeight");
            itemWidth        = savedInstanceState.getInt("itemWidth");
            realItemWidth    = savedInstanceState.getInt("realItemWidth");
            titleCodes       = savedInstanceState.getStringArray("titleCodes");
            titleNames       = savedInstanceState.getStringArray("titleNames");
            gid              = savedInstanceState.getString("gid");
            // codeArray is saved in onSaveInstanceState and restored here together with
            // nameArray.
            nameArray        = savedInstanceState.getStringArray("nameArray");
            codeArray        = savedInstanceState.getStringArray("codeArray");
            mIsMofity   	 = savedInstanceState.getBoolean("mIsMofity");
            isSortClick      = savedInstanceState.getBoolean("isSortClick");
            isDeleteClick    = savedInstanceState.getBoolean("isDeleteClick");
            nowPage          = savedInstanceState.getInt("nowPage");
            totalPage        = savedInstanceState.getInt("totalPage");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The AppInfo flag stays true from here until onDestroyView clears it.
		AppInfo.TVisFinanceListEdit = true;

		layout_2 = inflater.inflate(R.layout.tvfinancelistedit_mainlayout, container, false);
		// The title row gets the list row height before its first layout, so the title buttons
		// line up with the rows under them.
		layout_2.findViewById(R.id.title_layout).getLayoutParams().height = itemHeight;

		return layout_2;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		AppInfo.TVisFinanceListEdit = false;
		// Removing the menu key listener and any pending handler messages stops key events and
		// queued redraws from reaching views that are being torn down.
		STVFrameMenu.setFinanceListEditListener(null);
        handler.removeCallbacksAndMessages(null);
	}

	@Override
    public void onSaveInstanceState(Bundle outState)
	{
        super.onSaveInstanceState(outState);
        // Each key written here must match the key that onCreate reads when restoring.
        outState.putInt("itemHeight", itemHeight);
        outState.putInt("itemWidth", itemWidth);
        outState.putInt("realItemWidth", realItemWidth);
        outState.putStringArray("titleCodes", titleCodes);
        outState.putStringArray("titleNames", titleNames);
        outState.putString("gid", gid);
        outState.putStringArray("nameArray", nameArray);
        outState.putStringArray("codeArray", codeArray);
        outState.putBoolean("mIsMofity", mIsMofity);
        outState.putBoolean("isSortClick", isSortClick);
        outState.putBoolean("isDeleteClick", isDeleteClick);
        outState.putInt("nowPage", nowPage);
        outState.putInt("totalPage", totalPage);
    }

	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// createView needs measured sizes (from getHitRect and getWidth), so it waits for the
		// first global layout. CREATE_VIEW is queued before FOCUS_SORT, and the handler processes
		// messages in order, so sort exists before focus is asked for. The listener removes itself
		// so it runs only once.
		layout_2.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout()
			{
				handler.sendEmptyMessage(HANDLER_CREATE_VIEW);
				handler.sendEmptyMessage(HANDLER_FOCUS_SORT);

				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
				{ layout_2.getViewTreeObserver().removeGlobalOnLayoutListener(this); }
				else
				{ layout_2.getViewTreeObserver().removeOnGlobalLayoutListener(this); }
			};
		});

		// Every callback here dereferences views and adapters built in createView, so the
		// callbacks rely on that message having already run.
		STVFrameMenu.setFinanceListEditListener(new TVFocusInterface() {
			public void onKeyUp() {
				// In sort mode, up from the first row of the page (currentPosition 0) leaves the
				// number column and returns focus to the sort button. From any lower row, nothing
				// is done here, so the list keeps moving its own selection.
				if(isSortClick)
				{
					if(adapterLeft.getCurrentPosition() == 0)
					{
						isSortClick    = false;
						isDeleteClick  = false;
						listviewLeft.setFocusable(false);
						sort.setFocusable(true);
						sort.requestFocus();
					}
				}
				else if(isDeleteClick)
				{
					// Delete mode follows the same rule for the icon column: only row 0 of the
					// page hands focus back to the delete button.
					if(adapterRight.getCurrentPosition() == 0)
					{
						isDeleteClick  = false;
						listviewRight.setFocusable(false);
						delete.setFocusable(true);
						delete.requestFocus();
					}
				}
				else
				{ focusTopTitleNextItem(UP); }
			}

			public void onKeyRight() {
				AppInfo.isEditToCenter = true;

				// The first right press after entering the screen lands on sort and clears
				// isFocusSort. Later presses move along the title row, but only while neither list
				// mode is active.
				if(isFocusSort)
				{
					isFocusSort = false;
					AppInfo.isEditFocusSort = true;
					sort.setFocusable(true);
					sort.requestFocus();
				}
				else
				{
					AppInfo.isEditFocusSort = false;

					if(!isSortClick && !isDeleteClick)
					{
						isSortClick    = false;
						isDeleteClick  = false;
						focusTopTitleNextItem(RIGHT);
					}
				}
			}

			public void onKeyLeft() {
				// Left from add lands on sort, so the AppInfo flag is raised before the move is
				// made.
				if(add.isFocused())
				{ AppInfo.isEditFocusSort = true; }
				else
				{ AppInfo.isEditFocusSort = false; }

				focusTopTitleNextItem(LEFT);
			}

			public void onKeyDown() {
				// While a list holds focus in sort or delete mode, down is left to the list
				// itself.
				if(isSortClick || isDeleteClick)
				{ return; }

				focusTopTitleNextItem(DOWN);
			}

			public void onBackKey() {
				Log.d(TAG, "onBackKey="+isFocusSort);

				// Back leaves both list modes and sets isFocusSort again, so the next right press
				// re-enters the screen at sort.
				isSortClick    = false;
				isDeleteClick  = false;
				isFocusSort    = true;
			}

			public void onCancelFocus() {
				// With every control unfocusable, nothing on this screen can take focus until a
				// key handler grants it again.
				sort.setFocusable(false);
				add.setFocusable(false);
				delete.setFocusable(false);
				iconDn.setFocusable(false);
				iconUp.setFocusable(false);
				listviewLeft.setFocusable(false);
				listviewCenter.setFocusable(false);
				listviewRight.setFocusable(false);

				isFocusSort = true;
			}

			@Override
			public void onFocus() {
			}
		});

		// The soft board returns to this screen in two ways: onRefresh appends a newly added
		// stock, and onUserInput carries the target number for a move.
		TVAddStockSoftBoard.setListener(new TVAddStockSoftBoardInterface() {
			@Override
			public void onRefresh(String stockid, String stockname)
			{
				// The arrays are rebuilt with one more slot, and the new stock always goes at the
				// end. For example, with 10 stocks on one page, adding one gives 11 stocks and
				// ceil(1.1) = 2, so totalPage becomes 2. totalPage can only grow here.
				ArrayList<String> list_name = new ArrayList<String>(), list_gid = new ArrayList<String>();
				// nameArray and codeArray are read as equal-length arrays. A null nameArray counts
				// as an empty list.
				int length   = nameArray == null ? 0 : nameArray.length;

				for(int i=0;i<length;i++)
				{
					list_name.add(nameArray[i]);
					list_gid.add(codeArray[i]);
				}

				list_name.add(stockname);
				list_gid.add(stockid);

				length          = list_name.size();
				nameArray 	    = new String[length];
				codeArray 	    = new String[length];

				for(int i=0;i<length;i++)
				{
					nameArray[i]  = list_name.get(i);
					codeArray[i]  = list_gid.get(i);
				}

                if((int) Math.ceil(nameArray.length/10.0) > totalPage)
                {
                    totalPage = (int) Math.ceil(nameArray.length/10.0);
                }

                adapterLeft.setTotalPage(totalPage);
                adapterCenter.setTotalPage(totalPage);
                adapterRight.setTotalPage(totalPage);

			    CustomStockUtilityV2.saveCustomerListStockName(activity, gid);

				// All three adapters share the same array reference, so they always page over the
				// same data.
				adapterLeft.setContentData(nameArray);
				adapterCenter.setContentData(nameArray);
				adapterRight.setContentData(nameArray);
				handler.sendEmptyMessage(HANDLER_REFRESH_DATA);

				// After an add, focus goes back to the add button.
				add.setFocusable(true);
		        add.requestFocus();
			}
			@Override
			public void onUserInput(String num)
			{
				// num is a 1-based row number typed by the user, and Integer.parseInt throws on
				// text that is not a number. The row that moves is the whole-list index recorded
				// by the last number-column click. For example, a real position of 12 and input
				// "3" call exchange with 12 and 2, and exchange clamps a target that is out of
				// range.
				int int_num = Integer.parseInt(num);
				exchange(codeArray, nameArray, adapterLeft.getRealPosition(), int_num-1);
				isSortClick    = false;
				listviewLeft.setFocusable(false);
				sort.setFocusable(true);
				sort.requestFocus();
			}
		});
	}

	/**
	 * The handler is bound to the looper of the thread that creates the fragment, so UI work
	 * posted from callbacks is serialised in the order it was sent.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what)
			{
				case HANDLER_CREATE_VIEW:
				{ createView(); }
				return true;
				case HANDLER_FOCUS_SORT:
				{ sort.requestFocus(); }
				return true;
				// A refresh redraws all three lists from their current adapter state. pageUpText
				// shows nowPage and pageDnText shows totalPage.
				case HANDLER_REFRESH_DATA:
				{
					adapterLeft.notifyDataSetChanged();
					adapterCenter.notifyDataSetChanged();
					adapterRight.notifyDataSetChanged();
					pageUpText.setText(""+ nowPage);
					UICalculator.setAutoText(pageDnText, ""+ totalPage,
							(int) UICalculator.getRatioWidth(activity, pageUpDnLayoutWidth),
							UICalculator.getRatioWidth(activity, PAGE_MAX_ITEM), Color.WHITE);
				}
				return true;
				// This message does the same as a refresh, but it also persists the group's stock
				// names first. It is used after a successful delete.
				case HANDLER_SAVE_DATA:
				{
					UICalculator.setAutoText(pageUpText, ""+ nowPage,
							(int) UICalculator.getRatioWidth(activity, pageUpDnLayoutWidth),
							UICalculator.getRatioWidth(activity, PAGE_MAX_ITEM), Color.WHITE);
					UICalculator.setAutoText(pageDnText, ""+ totalPage,
							(int) UICalculator.getRatioWidth(activity, pageUpDnLayoutWidth),
							UICalculator.getRatioWidth(activity, PAGE_MAX_ITEM), Color.WHITE);

		            CustomStockUtilityV2.saveCustomerListStockName(activity, gid);

					adapterLeft.notifyDataSetChanged();
					adapterCenter.notifyDataSetChanged();
					adapterRight.notifyDataSetChanged();
					pageUpText.setText(""+ nowPage);
				}
				return true;
				// The page arrows are sized from the measured width of the page column: width 2/3
				// of it, height twice it, and text half of it in pixels. For example, rightWidth
				// 60 gives 40 by 120 with 30 px text. The three characters are separated by
				// newlines so they stack vertically.
				case HANDLER_RESET_LAYOUT:
				{
					ViewGroup.LayoutParams param;

					param = iconUp.getLayoutParams();
					param.width      = rightWidth * 2 / 3;
					param.height     = rightWidth * 2;
					iconUp.setLayoutParams(param);
					iconUp.setText("上\n一\n頁");
					iconUp.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightWidth / 2);

					param = iconDn.getLayoutParams();
					param.width      = rightWidth * 2 / 3;
					param.height     = rightWidth * 2;
					iconDn.setLayoutParams(param);
					iconDn.setText("下\n一\n頁");
					iconDn.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightWidth / 2);
				}
				return true;
				default:
				return false;
			}
		}// handleMessage(...)
	});

	private void createView()
	{
		Rect rect = new Rect();
		layout_2.getHitRect(rect);
		// The button width is the fragment's laid-out width, minus the page column, divided by the
		// number of title codes. For example, a width of 1920 with 60 px reserved gives (1920 -
		// 60) / 3 = 620.
		itemWidth  = (int) ((rect.right - rect.left - UICalculator.getRatioWidth(activity, pageUpDnLayoutWidth)) / titleCodes.length);

		changePageLayout = (LinearLayout) layout_2.findViewById(R.id.change_page_layout);
		// The page column is measured in its own one-shot layout pass, and its size then drives
		// RESET_LAYOUT.
		changePageLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
                rightWidth  = changePageLayout.getWidth();
                rightHeight = changePageLayout.getHeight();

				handler.sendEmptyMessage(HANDLER_RESET_LAYOUT);

				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
				{ changePageLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this); }
				else
				{ changePageLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this); }
			}
		});
		layout_2.findViewById(R.id.title_layout).setBackgroundColor(BG_COLOR);

        sort = (TextView) layout_2.findViewById(R.id.sort);
        // The measured sort width becomes the width for all three title buttons and for the rows
        // of all three adapters, so the columns line up with their title buttons.
        realItemWidth = sort.getWidth();
        sort.getLayoutParams().height = itemHeight;
        sort.setGravity(Gravity.CENTER);
        sort.setTag(titleCodes[0]);
		UICalculator.setAutoText(sort, titleNames[0], realItemWidth,
				UICalculator.getRatioWidth(activity, itemTextSize), Color.WHITE);
		sort.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Sort does nothing when there are no stocks. Otherwise it moves focus to the
				// first row of the number column, and resetting currentPosition to 0 lets onKeyUp
				// find its way back out.
				if(nameArray == null || nameArray.length == 0)
				{ return; }

				isSortClick    = true;
				isDeleteClick  = false;
				sort.setFocusable(false);
				listviewLeft.setFocusable(true);
				listviewLeft.requestFocus();
				adapterLeft.setCurrentPosition(0);
				listviewLeft.setSelection(0);
			}
		});

        add = (TextView) layout_2.findViewById(R.id.add);
        add.getLayoutParams().height = itemHeight;
        add.setGravity(Gravity.CENTER);
        add.setTag(titleCodes[1]);
		UICalculator.setAutoText(add, titleNames[1], realItemWidth,
				UICalculator.getRatioWidth(activity, itemTextSize), Color.WHITE);
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isSortClick    = false;
				isDeleteClick  = false;

				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putBoolean("isAddStock", true);
				bundle.putString("EventType","TVAddStock");
				bundle.putString("Gid", gid);
				intent.putExtra("EventChange", bundle);
				// The parent fragment receives request 0, result 6 and the EventChange bundle,
				// which names the group and marks this as an add-stock event.
				getParentFragment().onActivityResult(0, 6, intent);
			}
		});

        delete = (TextView) layout_2.findViewById(R.id.delete);
        delete.getLayoutParams().height = itemHeight;
        delete.setGravity(Gravity.CENTER);
        delete.setTag(titleCodes[2]);
		UICalculator.setAutoText(delete, titleNames[2], realItemWidth,
				UICalculator.getRatioWidth(activity, itemTextSize), Color.WHITE);
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Delete mode moves focus to row 0 of the icon column. A click on a row there then
				// goes to save.
				isSortClick    = false;
				isDeleteClick  = true;
				delete.setFocusable(false);
				listviewRight.setFocusable(true);
				listviewRight.requestFocus();
				adapterRight.setCurrentPosition(0);
				listviewRight.setSelection(0);
			}
		});

		layout_2.findViewById(R.id.content_layout).setBackgroundColor(BG_COLOR);

		// The three adapters get the same size, text size, data and page. The number column gets
		// totalPage after the computation below, while the other two are configured after it.
		adapterLeft    = new ItemAdapterLeft();
		adapterLeft.setItemWidthHeight(realItemWidth, itemHeight);
		adapterLeft.setTextSize(itemTextSize);
		adapterLeft.setContentData(nameArray);
        adapterLeft.setNowPage(nowPage);

        // totalPage is ceil(count / 10), with a minimum of 1. For example, 23 stocks give 3 pages,
        // and both null and 0 give 1 page.
        if(nameArray == null)
        { totalPage   = 1; }
        else
        {
            if(nameArray.length == 0)
            { totalPage   = 1; }
            else
            { totalPage   = (int) Math.ceil(nameArray.length/10.0); }
        }
        adapterLeft.setTotalPage(totalPage);

		listviewLeft = (ListView) layout_2.findViewById(R.id.left_listview);
		listviewLeft.setAdapter(adapterLeft);
		listviewLeft.setSelector(R.drawable.tv_for_transparent_drawable);
		listviewLeft.setDrawSelectorOnTop(true);
		listviewLeft.setBackgroundColor(BG_COLOR);
		// Remote navigation keeps currentPosition at the page-relative selected row, which onKeyUp
		// compares with 0.
		listviewLeft.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
				adapterLeft.setCurrentPosition(position);
			}
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		listviewLeft.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The page-relative row is turned into a whole-list index, so row 3 on page 2
                // becomes 13. The index is stored on the adapter and later read by onUserInput as
                // the source of the move.
                int realPosition = (adapterLeft.getNowPage()-1)*10+position;
				adapterLeft.setRealPosition(realPosition);

				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putBoolean("isAddStock", true);
				bundle.putBoolean("noSendTele", false);
				bundle.putString("EventType","TVAddStock");
				bundle.putBoolean("isSendTele",false);
				bundle.putString("Gid", gid);
				intent.putExtra("EventChange", bundle);
				getParentFragment().onActivityResult(0, 6, intent);
			}
		});

		// The name column has no listeners and only displays names.
		adapterCenter    = new ItemAdapterCenter();
		adapterCenter.setItemWidthHeight(realItemWidth, itemHeight);
		adapterCenter.setTextSize(itemTextSize);
		adapterCenter.setContentData(nameArray);
        adapterCenter.setNowPage(nowPage);
        adapterCenter.setTotalPage(totalPage);

		listviewCenter = (ListView) layout_2.findViewById(R.id.center_listview);
		listviewCenter.setAdapter(adapterCenter);
		listviewCenter.setBackgroundColor(BG_COLOR);
		listviewCenter.setSelector(R.drawable.tv_for_transparent_drawable);
		listviewCenter.setDrawSelectorOnTop(true);

		adapterRight    = new ItemAdapterRight();
		adapterRight.setItemWidthHeight(realItemWidth, itemHeight);
		adapterRight.setTextSize(itemTextSize);
		adapterRight.setContentData(nameArray);
        adapterRight.setNowPage(nowPage);
        adapterRight.setTotalPage(totalPage);

		listviewRight = (ListView) layout_2.findViewById(R.id.right_listview);
		listviewRight.setAdapter(adapterRight);
		listviewRight.setBackgroundColor(BG_COLOR);
		listviewRight.setSelector(R.drawable.tv_for_transparent_drawable);
		listviewRight.setDrawSelectorOnTop(true);
		listviewRight.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
				adapterRight.setCurrentPosition(position);
			}
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		listviewRight.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The page-relative row is turned into a whole-list index the same way as in the
                // number column. save then removes the stock at that index.
                int realPosition = (adapterRight.getNowPage()-1)*10+position;

				adapterRight.setRealPosition(realPosition);
				save();
			}
		});

        iconUp = (TextView) layout_2.findViewById(R.id.page_up_btn);
        iconUp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Paging up is only allowed above page 1. All three adapters move to the new page,
                // their selection markers reset to row 0, and one refresh redraws them together.
                if(nowPage>1)
                {
                    nowPage--;

                    adapterLeft.setCurrentPosition(0);
                    adapterLeft.setNowPage(nowPage);
                    adapterCenter.setCurrentPosition(0);
                    adapterCenter.setNowPage(nowPage);
                    adapterRight.setCurrentPosition(0);
                    adapterRight.setNowPage(nowPage);

                    handler.sendEmptyMessage(HANDLER_REFRESH_DATA);
                }
            }
        });

        iconDn = (TextView) layout_2.findViewById(R.id.page_down_btn);
        iconDn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Paging down mirrors paging up and stops at totalPage.
                if(nowPage<totalPage)
                {
                    nowPage++;

                    adapterLeft.setCurrentPosition(0);
                    adapterLeft.setNowPage(nowPage);
                    adapterCenter.setCurrentPosition(0);
                    adapterCenter.setNowPage(nowPage);
                    adapterRight.setCurrentPosition(0);
                    adapterRight.setNowPage(nowPage);

                    handler.sendEmptyMessage(HANDLER_REFRESH_DATA);
                }
            }
        });

        pageUpText = (TextView) layout_2.findViewById(R.id.page_countA_txt);
        // The label size uses integer arithmetic, so 16 / 3 * 2 = 10 rather than 10.67.
        UICalculator.setAutoText(pageUpText, "" + nowPage,
                (int) UICalculator.getRatioWidth(activity, pageUpDnLayoutWidth),
                UICalculator.getRatioWidth(activity, itemTextSize / 3 * 2), Color.WHITE);

        pageDnText = (TextView) layout_2.findViewById(R.id.page_countC_txt);
        UICalculator.setAutoText(pageDnText, "" + totalPage,
                (int) UICalculator.getRatioWidth(activity, pageUpDnLayoutWidth),
                UICalculator.getRatioWidth(activity, itemTextSize / 3 * 2), Color.WHITE);

		// Every control starts unfocusable. From here on, focus is granted one control at a time
		// by the key handlers and click listeners.
		sort.setFocusable(false);
		add.setFocusable(false);
		delete.setFocusable(false);
		iconDn.setFocusable(false);
		iconUp.setFocusable(false);
		listviewLeft.setFocusable(false);
		listviewCenter.setFocusable(false);
		listviewRight.setFocusable(false);
	}

	/**
	 * The number column: it counts rows for the current page and shows 1-based numbers that
	 * continue from page to page. realPosition holds the whole-list index of the last clicked row,
	 * and currentPosition holds the page-relative selected row.
	 */
	private class ItemAdapterLeft extends BaseAdapter {
		private int textSize, width, height, realPosition = 0,
				    currentPosition = 0, nowPage, totalPage;
		private String []contentData;

		public void setTextSize(int textSize)
		{ this.textSize = textSize; }

		public void setItemWidthHeight(int width, int height)
		{ this.width = width; this.height = height; }

		public void setContentData(String[] contentData)
		{ this.contentData = contentData; }

		public void setCurrentPosition(int currentPosition)
		{ this.currentPosition = currentPosition; }

		public void setRealPosition(int realPosition)
		{ this.realPosition = realPosition; }

		public int getRealPosition()
		{ return realPosition; }

		public int getCurrentPosition()
		{ return currentPosition; }

	    public void setNowPage(int nowPage)
		{ this.nowPage = nowPage; }

		public void setTotalPage(int totalPage)
		{ this.totalPage = totalPage; }

	    public int getNowPage()
		{ return nowPage; }

		/**
		 * Lists of 10 or fewer always return their full length. Longer lists return 10 rows on
		 * every page except the last, which gets the remainder. For example, 23 stocks on page 3
		 * of 3 give 23 - 20 = 3. This depends on totalPage being kept in step with the array
		 * length.
		 */
		@Override
		public int getCount() {
			if(contentData == null)
			{ return 0; }

			if(contentData.length > 10)
			{
				if(nowPage == totalPage)
				{ return contentData.length - (nowPage-1)*10; }
				else
				{ return 10; }
			}
			else
			{ return contentData.length; }
		}

		@Override
		public Object getItem(int position)
		{
            // The page offset turns a row index into an array index.
            position = position+(nowPage-1)*10;
            return contentData[position];
		}

		@Override
		public long getItemId(int position)
		{ return position; }

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
            // After the offset, position is a whole-list index, so row 0 on page 2 shows 11.
            position = position+(nowPage-1)*10;

			View row_view;
			ViewHolderLeft holder;

			// A row is inflated and sized only when there is no view to recycle, and its holder is
			// kept in the tag so reused rows skip the findViewById calls.
			if(convertView == null)
			{
				holder = new ViewHolderLeft();

				row_view = activity.getLayoutInflater().inflate(R.layout.item_num_tv_finance_list_edit, parent, false);
				row_view.getLayoutParams().width  = width;
				row_view.getLayoutParams().height = height;

				holder.numText = (TextView) row_view.findViewById(R.id.num);
				holder.numText.setBackgroundResource(android.R.drawable.list_selector_background);
				holder.numText.getLayoutParams().width  = width;
				holder.numText.getLayoutParams().height = height;
				holder.numText.setGravity(Gravity.CENTER);
				row_view.setTag(holder);
			}
			else
			{
				row_view = convertView;
				holder = (ViewHolderLeft) row_view.getTag();
			}

			holder.numText.setText("");

			// two-digit numbering
			if(position < 9)
			{
                // Positions 0 to 8 get a leading zero and show 01 to 09. Position 9 and above show
                // their plain number, starting at 10.
                UICalculator.setAutoText(holder.numText, "0" + (position + 1), width,
                        UICalculator.getRatioWidth(activity, textSize), Color.WHITE);
			}
			else
			{
                UICalculator.setAutoText(holder.numText, "" + (position + 1), width,
                        UICalculator.getRatioWidth(activity, textSize), Color.WHITE);
			}

			return row_view;
		}
	}// ItemAdapterLeft

	/**
	 * Caches the number TextView for one recycled row.
	 */
	private class ViewHolderLeft {
		TextView numText;
	}

	/**
	 * The name column: it pages the same way as the number column and shows contentData at the
	 * page-offset index.
	 */
	private class ItemAdapterCenter extends BaseAdapter {
		private int textSize, width, height, realPosition = 0,
				currentPosition = 0, nowPage, totalPage;
		private String []contentData;

		public void setTextSize(int textSize)
		{ this.textSize = textSize; }

		public void setItemWidthHeight(int width, int height)
		{ this.width = width; this.height = height; }

		public void setContentData(String[] contentData)
		{ this.contentData = contentData; }

		public void setCurrentPosition(int currentPosition)
		{ this.currentPosition = currentPosition; }

		public void setRealPosition(int realPosition)
		{ this.realPosition = realPosition; }

		public int getRealPosition()
		{ return realPosition; }

		public int getCurrentPosition()
		{ return currentPosition; }

		public void setNowPage(int nowPage)
		{ this.nowPage = nowPage; }

		public void setTotalPage(int totalPage)
		{ this.totalPage = totalPage; }

		public int getNowPage()
		{ return nowPage; }

		@Override
		public int getCount() {
			if(contentData == null)
			{ return 0; }

			if(contentData.length > 10)
			{
				if(nowPage == totalPage)
				{ return contentData.length - (nowPage-1)*10; }
				else
				{ return 10; }
			}
			else
			{ return contentData.length; }
		}

		@Override
		public Object getItem(int position)
		{
            position = position+(nowPage-1)*10;
            return contentData[position];
		}

		@Override
		public long getItemId(int position)
		{ return position; }

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
            // The page offset turns the row into an array index, so the name shown matches the
            // number beside it.
            position = position+(nowPage-1)*10;

			View row_view;
			ViewHolderCenter holder;

			if(convertView == null)
			{
				holder = new ViewHolderCenter();

				row_view = activity.getLayoutInflater().inflate(R.layout.item_name_tv_finance_list_edit, parent, false);
                row_view.getLayoutParams().height  = height;
                row_view.getLayoutParams().width  = width;

				holder.nameText = (TextView) row_view.findViewById(R.id.name);
				holder.nameText.setBackgroundResource(android.R.drawable.list_selector_background);
				holder.nameText.getLayoutParams().width  = width;
				holder.nameText.getLayoutParams().height = height;
				holder.nameText.setGravity(Gravity.CENTER);
				row_view.setTag(holder);
			}
			else
			{
				row_view = convertView;
				holder = (ViewHolderCenter) row_view.getTag();
			}

            holder.nameText.setText("");
			UICalculator.setAutoText(holder.nameText, contentData[position], width,
					UICalculator.getRatioWidth(activity, textSize), Color.WHITE);

			return row_view;
		}
	}// ItemAdapterCenter

	/**
	 * Caches the name TextView for one recycled row.
	 */
	private class ViewHolderCenter {
		TextView nameText;
	}

	/**
	 * The icon column: it has the same row count and paging as the other columns, but every row
	 * shows the same icon.
	 */
	private class ItemAdapterRight extends BaseAdapter {
		private int textSize, width, height, realPosition = 0,
				currentPosition = 0, nowPage, totalPage;
		private String []contentData;

		public void setTextSize(int textSize)
        { this.textSize = textSize; }

		public void setItemWidthHeight(int width, int height)
        { this.width = width; this.height = height; }

		public void setContentData(String[] contentData)
        { this.contentData = contentData; }

		public void setCurrentPosition(int currentPosition)
        { this.currentPosition = currentPosition; }

		public void setRealPosition(int realPosition)
        { this.realPosition = realPosition; }

		public int getRealPosition()
        { return realPosition; }

		public int getCurrentPosition()
        { return currentPosition; }

		public void setNowPage(int nowPage)
        { this.nowPage = nowPage; }

		public void setTotalPage(int totalPage)
        { this.totalPage = totalPage; }

		public int getNowPage()
        { return nowPage; }

		@Override
        public int getCount() {
            if(contentData == null)
            { return 0; }

            if(contentData.length > 10)
            {
                if(nowPage == totalPage)
                { return contentData.length - (nowPage-1)*10; }
                else
                { return 10; }
            }
            else
            { return contentData.length; }
		}

		@Override
        public Object getItem(int position)
		{
            position = position+(nowPage-1)*10;
            return contentData[position];
		}

		@Override
        public long getItemId(int position)
		{ return position; }

		@Override
        public View getView(int position, View convertView, ViewGroup parent) {
			// No row content depends on its position, so getView skips the page offset here. The
			// stock that gets deleted is chosen in the item click listener.
			View row_view;
			ViewHolderRight holder;

			if(convertView == null)
			{
				holder = new ViewHolderRight();

				row_view = activity.getLayoutInflater().inflate(R.layout.item_delete_tv_finance_list_edit, parent, false);
                row_view.getLayoutParams().width  = width;
                row_view.getLayoutParams().height = height;

				holder.rowLayout = (RelativeLayout) row_view.findViewById(R.id.layout);
				holder.rowLayout.getLayoutParams().width  = width;
				holder.rowLayout.getLayoutParams().height = height;

				holder.deleteIcon = (ImageView) row_view.findViewById(R.id.delete);
				// The delete icon is a square whose side is the text size turned into pixels.
				holder.deleteIcon.getLayoutParams().width  = (int) UICalculator.getRatioWidth(activity, textSize);
				holder.deleteIcon.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, textSize);
				holder.deleteIcon.setImageResource(R.drawable.garbage_for_tv);

				row_view.setTag(holder);
			}
			else
			{
				row_view = convertView;
				holder = (ViewHolderRight) row_view.getTag();
			}

			return row_view;
		}
	}// ItemAdapterRight

	/**
	 * Caches the icon and the row layout for one recycled row.
	 */
	private class ViewHolderRight {
		ImageView deleteIcon;
        RelativeLayout rowLayout;
	}

	/**
	 * Moves one entry from oldPosition to newPosition inside both arrays, in place, shifting the
	 * entries between them by one. For example, names [A,B,C,D] with old 3 and new 0 become
	 * [D,A,B,C]. When the two positions are equal, nothing is changed and nothing is sent.
	 */
	private void exchange(Object codeA[], Object nameA[], int oldPosition, int newPosition) {
		if (oldPosition != newPosition) {
			mIsMofity = true;
			ArrayList<String> list   = new ArrayList<String>();
			ArrayList<String> list_g = new ArrayList<String>();
			int length               = nameA.length;

			for (int i = 0; i < length; i++) {
				list.add((String) nameA[i]);
				list_g.add((String) codeA[i]);
			}

			// Only the target is clamped, to the range 0 to length - 1, so a typed number that is
			// too large moves the entry to the end. The source must already be a valid index.
			if(newPosition > length-1)
			{ newPosition   = length-1; }
			if(newPosition < 0)
			{ newPosition   = 0; }

			// The remove happens before the insert, so newPosition refers to the list after the
			// entry has been taken out.
			list.add(newPosition, list.remove(oldPosition));
			list_g.add(newPosition, list_g.remove(oldPosition));

			// Writing back into the same arrays keeps both their length and their references, so
			// the parallel code and name arrays stay aligned.
			for(int i = 0; i < length; i++) {
				nameA[i] = list.get(i);
				codeA[i] = list_g.get(i);
			}

			adapterLeft.setContentData((String[])nameA);
			adapterCenter.setContentData((String[])nameA);
			adapterRight.setContentData((String[])nameA);

			handler.sendEmptyMessage(HANDLER_REFRESH_DATA);
			// The refresh is queued before the server call, so the new order appears on screen
			// before the server replies.
			saveNewSort((String[]) codeA);
		}
	}

	/**
	 * Deletes one stock: the code at the icon column's realPosition is removed. The remaining
	 * codes are joined with commas and sent together with the removed code as a PublishTelegram
	 * request. On success, the stored list is reloaded and the paging is adjusted.
	 */
	private void save() {
		StringBuilder strBuilder     = new StringBuilder();
		StringBuilder strDelBuilder  = new StringBuilder();
		int length                   = codeArray.length;
		int realPosition             = adapterRight.getRealPosition();
		ArrayList<String> delList    = new ArrayList<String>();
		ArrayList<String> list       = new ArrayList<String>();

		for (int i = 0; i < length; i++) {
			// For example, codes [X,Y,Z] with realPosition 1 give a kept string of "X,Z" and a
			// deleted string of "Y".
			if(i == realPosition) {
				strDelBuilder.append(codeArray[i]);
				strDelBuilder.append(",");
			} else {
				list.add(codeArray[i]);
				strBuilder.append(codeArray[i]);
				strBuilder.append(",");
			}
		}

		// Each code is followed by a comma, so the last comma is stripped from each joined string.
		if(strDelBuilder.toString().endsWith(","))
		{ strDelBuilder.deleteCharAt(strDelBuilder.toString().length()-1); }

		if(strBuilder.toString().endsWith(","))
		{ strBuilder.deleteCharAt(strBuilder.toString().length()-1); }

		// The timestamp and the edited stock string are computed once, before sending, and the
		// success callback reuses them, so the data saved locally matches the data that was sent.
		final String phoneMillis  = Utility.getPhoneDateTime(NetworkManager.getInstance().datatimeMargin);
        final String localStkStrProp = CustomStockUtilityV3.editSTK(activity, gid, strBuilder.toString());
        // When no codes remain, "0" is stored under SOULD_SOUND_PLAY.
        if(strBuilder.length()==0)
            DBUtility.saveData(activity,"SOULD_SOUND_PLAY","0");

        int ret = PublishTelegram.getInstance().send("S",
				FunctionTelegram.getInstance().setGSTKS(activity, CommonInfo.prodID, phoneMillis,
                        localStkStrProp, CustomStockUtilityV3.getDelStock(activity, gid, strDelBuilder.toString())),
				new ICallback() {
					@Override
					public void callback(TelegramData td) {
						// The server accepts the request only when both gatewayCode and peterCode
						// are 0. The local data is then updated and synced, the cached name list
						// key is deleted, and the arrays are reloaded from storage.
						if(td.gatewayCode==0 && td.peterCode==0) {
                            CustomStockUtilityV3.updateAndSaveData(activity, phoneMillis, localStkStrProp, null);
							CustomStockUtilityV2.SyncToDatabase(activity, CommonInfo.prodID, CommonInfo.uniqueID, localStkStrProp, null);
							DBUtility.deleteData(activity, "LIST_STK_NAME_" + CommonInfo.prodID+"_"+CommonInfo.uniqueID);
			                CustomStockUtilityV2.initData(activity);
			                nameArray = CustomStockUtilityV2.getStockNameArray(activity, gid);
			                codeArray = CustomStockUtilityV3.getStockCodeArray(activity, gid);

			                if(nameArray != null)
			                {
	                            // If the user was on the last page and the list now needs fewer
	                            // pages, the view steps back one page. For example, 21 stocks on
	                            // page 3 of 3 become 20, and ceil(2.0) = 2, so nowPage and
	                            // totalPage both become 2. On an earlier page, only totalPage
	                            // shrinks.
	                            if(nowPage == totalPage &&
	                               (int) Math.ceil(nameArray.length/10.0) < totalPage)
	                            {
	                                nowPage--;
	                                totalPage = (int) Math.ceil(nameArray.length/10.0);
	                            }
	                            else if(nowPage == totalPage &&
	                               (int) Math.ceil(nameArray.length/10.0) > totalPage)
	                            {
	                                totalPage = (int) Math.ceil(nameArray.length/10.0);
	                            }
	                            else if(nowPage < totalPage &&
	                               (int) Math.ceil(nameArray.length/10.0) < totalPage)
	                            {
	                                totalPage = (int) Math.ceil(nameArray.length/10.0);
	                            }
			                }
			                else
			                {
			       				// When no list comes back, the view falls back to page 1 of 1.
			       				nowPage    = 1;
			       				totalPage  = 1;
			                }


                            // The page numbers are pushed into the adapters before the new data so
                            // that getCount pages over the reloaded array.
                            adapterLeft.setNowPage(nowPage);
                            adapterCenter.setNowPage(nowPage);
                            adapterRight.setNowPage(nowPage);

                            adapterLeft.setTotalPage(totalPage);
                            adapterCenter.setTotalPage(totalPage);
                            adapterRight.setTotalPage(totalPage);

                            if(nameArray != null)
			                {
						        adapterLeft.setContentData(nameArray);
						        adapterCenter.setContentData(nameArray);
						        adapterRight.setContentData(nameArray);
			                }
			                else
			                {
						        adapterLeft.setContentData(nameArray);
						        adapterCenter.setContentData(nameArray);
						        adapterRight.setContentData(nameArray);

						        // When the list is null, the view leaves delete mode and focus
						        // returns to the delete button. This is posted through
						        // runOnUiThread so the focus change happens on the UI thread,
						        // whichever thread runs the callback.
						        isDeleteClick = false;
						        activity.runOnUiThread(new Runnable() {
			        		        public void run() {
						                delete.setFocusable(true);
						    			delete.requestFocus();
			        		        }
			        			});
			                }
			                // The redraw runs through the handler so the page labels and lists are
			                // updated in message order.
			                handler.sendEmptyMessage(HANDLER_SAVE_DATA);
						}
						else {
							// On rejection, the server's message is shown and the host's progress
							// dialog is dismissed. The arrays and pages stay as they were.
							ToastUtility.showMessage(activity, td.message);
							host.dismissProgressDialog();
						}
					}

					@Override
					public void callbackTimeout() {
						ToastUtility.showMessage(activity, properties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
						host.dismissProgressDialog();
					}
				});

		// A negative return value means the request was not sent at all. getErrorMessage turns
		// that code into the text that is shown.
		if(ret<0) {
			ToastUtility.showMessage(activity, getErrorMessage(ret));
			host.dismissProgressDialog();
		}
	}

	/**
	 * Sends the reordered code list in full, as comma-joined codes, with an empty deletion list.
	 * On success, it reloads nameArray and codeArray and persists the names. It leaves the
	 * adapters alone, because exchange has already given them the new order.
	 */
	private void saveNewSort(final String []oldCode) {
		StringBuilder strBuilder = new StringBuilder();
		int length               = oldCode.length;
		ArrayList<String> list   = new ArrayList<String>();

		for(int i = 0; i < length; i++) {
			list.add(oldCode[i]);
			strBuilder.append(oldCode[i]);
			strBuilder.append(",");
		}

		if(strBuilder.toString().endsWith(","))
			strBuilder.deleteCharAt(strBuilder.toString().length()-1);

        // As in save, the timestamp and edited string are built once and reused in the callback,
        // so the stored copy matches the copy that was sent.
        final String phoneMillis = Utility.getPhoneDateTime(NetworkManager.getInstance().datatimeMargin);
        final String localStkStrProp = CustomStockUtilityV3.editSTK(activity, gid, strBuilder.toString());
        if(strBuilder.length()==0)
            DBUtility.saveData(activity, "SOULD_SOUND_PLAY","0");

        int ret = PublishTelegram.getInstance().send("S",
                FunctionTelegram.getInstance().setGSTKS(activity, CommonInfo.prodID, phoneMillis,
                        localStkStrProp, CustomStockUtilityV3.getDelStock(activity, gid, "")),
                new ICallback() {
                    @Override
                    public void callback(TelegramData td) {
                        if (td.gatewayCode == 0 && td.peterCode == 0) {
                            CustomStockUtilityV3.updateAndSaveData(activity, phoneMillis, localStkStrProp, null);
                            CustomStockUtilityV2.SyncToDatabase(activity, CommonInfo.prodID, CommonInfo.uniqueID, localStkStrProp, null);
                            DBUtility.deleteData(activity, "LIST_STK_NAME_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID);
                            CustomStockUtilityV2.initData(activity);
                            nameArray = CustomStockUtilityV2.getStockNameArray(activity, gid);
                            codeArray = CustomStockUtilityV3.getStockCodeArray(activity, gid);


                            CustomStockUtilityV2.saveCustomerListStockName(activity, gid);
                        } else {
                            ToastUtility.showMessage(activity, td.message);
                            host.dismissProgressDialog();
                        }
                    }

                    @Override
                    public void callbackTimeout() {
                        ToastUtility.showMessage(activity, properties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                        host.dismissProgressDialog();
                    }
                });

        if (ret < 0) {
            ToastUtility.showMessage(activity, getErrorMessage(ret));
            host.dismissProgressDialog();
        }
	}

    /**
     * Moves focus around the title row: sort, add, delete, and then one page arrow. Each branch
     * makes the other controls unfocusable, then makes the target focusable and requests focus on
     * it. Left from sort clears focus from every control and sets isFocusSort, which hands focus
     * back out of this screen.
     */
    private void focusTopTitleNextItem(int direction)
    {
		if(direction == LEFT) {
			// Left steps back one control. From either page arrow it lands on delete.
			if(sort.isFocused()) {
				sort.setFocusable(false);
				add.setFocusable(false);
				delete.setFocusable(false);
				iconDn.setFocusable(false);
				iconUp.setFocusable(false);
				listviewLeft.setFocusable(false);
				listviewCenter.setFocusable(false);
				listviewRight.setFocusable(false);
				isFocusSort = true;
			}
			else if(add.isFocused()) {
				add.setFocusable(false);
				delete.setFocusable(false);
				iconDn.setFocusable(false);
				iconUp.setFocusable(false);
				listviewLeft.setFocusable(false);
				listviewCenter.setFocusable(false);
				listviewRight.setFocusable(false);
				sort.setFocusable(true);
				sort.requestFocus();
			}
			else if(delete.isFocused()) {
				sort.setFocusable(false);
				delete.setFocusable(false);
				iconDn.setFocusable(false);
				iconUp.setFocusable(false);
				listviewLeft.setFocusable(false);
				listviewCenter.setFocusable(false);
				listviewRight.setFocusable(false);
				add.setFocusable(true);
				add.requestFocus();
			}
			else if(iconUp.isFocused()) {
				sort.setFocusable(false);
				add.setFocusable(false);
				iconDn.setFocusable(false);
				iconUp.setFocusable(false);
				listviewLeft.setFocusable(false);
				listviewCenter.setFocusable(false);
				listviewRight.setFocusable(false);
				delete.setFocusable(true);
				delete.requestFocus();
			}
			else if(iconDn.isFocused()) {
				sort.setFocusable(false);
				add.setFocusable(false);
				iconDn.setFocusable(false);
				iconUp.setFocusable(false);
				listviewLeft.setFocusable(false);
				listviewCenter.setFocusable(false);
				listviewRight.setFocusable(false);
				delete.setFocusable(true);
				delete.requestFocus();
			}
		}
		else if(direction == UP) {
			// Up keeps focus where it is on sort, add and delete. Between the arrows, up moves
			// from page-down to page-up.
			if(sort.isFocused()) {
				add.setFocusable(false);
				delete.setFocusable(false);
				iconDn.setFocusable(false);
				iconUp.setFocusable(false);
				listviewLeft.setFocusable(false);
				listviewCenter.setFocusable(false);
				listviewRight.setFocusable(false);
				sort.setFocusable(true);
				sort.requestFocus();
			}
			else if(add.isFocused()) {
				sort.setFocusable(false);
				delete.setFocusable(false);
				iconDn.setFocusable(false);
				iconUp.setFocusable(false);
				listviewLeft.setFocusable(false);
				listviewCenter.setFocusable(false);
				listviewRight.setFocusable(false);
				add.setFocusable(true);
				add.requestFocus();
			}
			else if(delete.isFocused()) {
				sort.setFocusable(false);
				add.setFocusable(false);
				iconDn.setFocusable(false);
				iconUp.setFocusable(false);
				listviewLeft.setFocusable(false);
				listviewCenter.setFocusable(false);
				listviewRight.setFocusable(false);
				delete.setFocusable(true);
				delete.requestFocus();
			}
			else if(iconUp.isFocused()) {
				sort.setFocusable(false);
				add.setFocusable(false);
				delete.setFocusable(false);
				iconDn.setFocusable(false);
				listviewLeft.setFocusable(false);
				listviewCenter.setFocusable(false);
				listviewRight.setFocusable(false);
				iconUp.setFocusable(true);
				iconUp.requestFocus();
			}
			else if(iconDn.isFocused()) {
				sort.setFocusable(false);
				add.setFocusable(false);
				delete.setFocusable(false);
				iconDn.setFocusable(false);
				listviewLeft.setFocusable(false);
				listviewCenter.setFocusable(false);
				listviewRight.setFocusable(false);
				iconUp.setFocusable(true);
				iconUp.requestFocus();
			}
		}
		else if(direction == RIGHT) {
			if(sort.isFocused()) {
				sort.setFocusable(false);
				delete.setFocusable(false);
				iconDn.setFocusable(false);
				iconUp.setFocusable(false);
				listviewLeft.setFocusable(false);
				listviewCenter.setFocusable(false);
				listviewRight.setFocusable(false);
				// Right from sort moves on to add only outside sort mode. In sort mode, sort is
				// just made unfocusable.
				if(!isSortClick)
				{
					add.setFocusable(true);
					add.requestFocus();
				}
			}
			else if(add.isFocused()) {
				sort.setFocusable(false);
				add.setFocusable(false);
				iconDn.setFocusable(false);
				iconUp.setFocusable(false);
				listviewLeft.setFocusable(false);
				listviewCenter.setFocusable(false);
				listviewRight.setFocusable(false);
				delete.setFocusable(true);
				delete.requestFocus();
			}
			else if(delete.isFocused()) {
				sort.setFocusable(false);
				add.setFocusable(false);
				delete.setFocusable(false);
				iconDn.setFocusable(false);
				iconUp.setFocusable(false);
				listviewLeft.setFocusable(false);
				listviewCenter.setFocusable(false);
				listviewRight.setFocusable(false);
				// Right from delete goes to the page-down arrow on page 1 and to the page-up arrow
				// on any later page. The request is queued with runOnUiThread.
				if(nowPage == 1) {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							iconDn.setFocusable(true);
							iconDn.requestFocus();
						}
					});
				}
				else {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							iconUp.setFocusable(true);
							iconUp.requestFocus();
						}
					});
				}
			}
			else if(iconUp.isFocused()) {
				// Right from either page arrow keeps focus on that arrow, because nothing lies
				// further right.
				sort.setFocusable(false);
				add.setFocusable(false);
				delete.setFocusable(false);
				iconDn.setFocusable(false);
				listviewLeft.setFocusable(false);
				listviewCenter.setFocusable(false);
				listviewRight.setFocusable(false);
				iconUp.setFocusable(true);
				iconUp.requestFocus();
			}
			else if(iconDn.isFocused()) {
				sort.setFocusable(false);
				add.setFocusable(false);
				delete.setFocusable(false);
				iconDn.setFocusable(false);
				iconUp.setFocusable(false);
				listviewLeft.setFocusable(false);
				listviewCenter.setFocusable(false);
				listviewRight.setFocusable(false);
				iconDn.setFocusable(true);
				iconDn.requestFocus();
			}
		}
		else if(direction == DOWN) {
			// Down keeps focus on sort, add and delete, and moves from page-up to page-down
			// between the arrows.
			if(sort.isFocused()) {
				add.setFocusable(false);
				delete.setFocusable(false);
				iconDn.setFocusable(false);
				iconUp.setFocusable(false);
				listviewLeft.setFocusable(false);
				listviewCenter.setFocusable(false);
				listviewRight.setFocusable(false);
				sort.setFocusable(true);
				sort.requestFocus();
			}
			else if(add.isFocused()) {
				sort.setFocusable(false);
				delete.setFocusable(false);
				iconDn.setFocusable(false);
				iconUp.setFocusable(false);
				listviewLeft.setFocusable(false);
				listviewCenter.setFocusable(false);
				listviewRight.setFocusable(false);
				add.setFocusable(true);
				add.requestFocus();
			}
			else if(delete.isFocused()) {
				sort.setFocusable(false);
				add.setFocusable(false);
				iconDn.setFocusable(false);
				iconUp.setFocusable(false);
				listviewLeft.setFocusable(false);
				listviewCenter.setFocusable(false);
				listviewRight.setFocusable(false);
				delete.setFocusable(true);
				delete.requestFocus();
			}
			else if(iconUp.isFocused()) {
				sort.setFocusable(false);
				add.setFocusable(false);
				delete.setFocusable(false);
				iconUp.setFocusable(false);
				listviewLeft.setFocusable(false);
				listviewCenter.setFocusable(false);
				listviewRight.setFocusable(false);
				iconDn.setFocusable(true);
				iconDn.requestFocus();
			}
			else if(iconDn.isFocused()) {
				sort.setFocusable(false);
				add.setFocusable(false);
				delete.setFocusable(false);
				iconUp.setFocusable(false);
				listviewLeft.setFocusable(false);
				listviewCenter.setFocusable(false);
				listviewRight.setFocusable(false);
				iconDn.setFocusable(true);
				iconDn.requestFocus();
			}
		}
    }
}
