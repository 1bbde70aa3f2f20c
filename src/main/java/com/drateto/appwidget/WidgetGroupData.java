/*
 * Holds the quote state of one stock group shown in a widget: the ordered stock ids, the parsed
 * per-stock data, an optional index entry, paging and the next trade time. setTotalStks must
 * receive the id list before the first parse, because that parse orders the parsed stocks by the
 * list and fills gaps with empty entries. Later parses update the same objects in place.
 * checkTradeTime and getUpdateState turn the parsed data into a refresh decision, while nextPage
 * and getStart step through pages of mStksInPage stocks.
 */
package com.drateto.appwidget;

import android.content.Context;

import com.drateto.appwidget.sqlite.GroupManager;
import com.drateto.appwidget.sqlite.object.Group;
import com.drateto.appwidget.sqlite.object.STK;
import com.drateto.appwidget.utility.CustomStockList;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WidgetGroupData {
	private boolean mFirstTime = true;
	private boolean mTimeout = false;
	/**
	 * Milliseconds; zero means no pending trade time is stored.
	 */
	private long mNextTradeTime = 0;
	private String mTradeTimeInfo = "";
	private List<WidgetSTKData> mStks;
	private WidgetSTKData mIndex;
	private String mUpdateTime;
	/**
	 * Zero means no paging, so setTotalStks keeps a single page.
	 */
	private int mStksInPage = 0;
	private int mCurrentPage = 1;
	private int mTotalPage = 1;
	private int mTheme, mBackground;
	private String mGroupID = "";
	private String mGroupName = "";
	/**
	 * Ordered ids from setTotalStks; after the first parse, mStks follows this order one entry per
	 * id.
	 */
	private List<String> mStkList;

	public WidgetGroupData() {
		super();
	}

	/**
	 * Collects codes only, without names, so no prefix applies.
	 */
	public static void getStockList(String groupId, ArrayList<String> stateCodes, Context context) {
		getStockList("", groupId, stateCodes, null, context);
	}

	// Returns true while the index or any stock is in trading time; otherwise
	// stores the nearest next trade time and its info.
	public boolean checkTradeTime(Context context, List<String> updateStateIds) {
		boolean frequentlyUpdate = false;
		long nextTradeTime = 0;
		String tradeTimeInfo = "";
		try {

			// With no data or an update time of five characters or fewer, the method returns true
			// without clearing updateStateIds or touching stored fields.
			if (mStks == null) {
				return true;
			} else if (mUpdateTime == null || mUpdateTime.length() <= 5) {
				return true;
			} else {
				if (updateStateIds != null)
					updateStateIds.clear();

				// With no index, the group counts as not trading unless a stock below says
				// otherwise.
				if (mIndex != null) {
					if (mIndex.checkTradeTime(context, mUpdateTime)) {
						frequentlyUpdate = false;
					} else {
						frequentlyUpdate = true;
						nextTradeTime = mIndex.getNextTradeTime();
						tradeTimeInfo = mIndex.getTradeTimeInfo(mUpdateTime);
					}
				} else {
					frequentlyUpdate = true;
				}
				for (WidgetSTKData stk : mStks) {
					if (stk != null) {

						if (stk.checkTradeTime(context, mUpdateTime)) {
							frequentlyUpdate = false;
							if (updateStateIds != null) {
								updateStateIds.add(stk.getSID());
							}
						} else {
							// Keeps the earliest time: if the index gives 60000 and a stock 30000,
							// 30000 and that stock's info are kept.
							if (nextTradeTime == 0 || stk.getNextTradeTime() < nextTradeTime) {
								nextTradeTime = stk.getNextTradeTime();
								tradeTimeInfo = stk.getTradeTimeInfo(mUpdateTime);
							}
						}
					}
				}

				// The time is stored only when nothing is trading; otherwise it is zeroed so
				// getUpdateState does not report a pause.
				if (frequentlyUpdate) {
					mNextTradeTime = nextTradeTime;
					mTradeTimeInfo = tradeTimeInfo;
				} else {
					mNextTradeTime = 0;
					mTradeTimeInfo = "";
				}
			}
		} catch (Exception e) {
			// Any exception gives true and leaves the stored fields from before.
			return true;
		}

		return !frequentlyUpdate;
	}

	public void clearStkList() {
		mStkList = null;
	}

	public WidgetSTKData get(int index) {
		if (mStks != null) {
			return mStks.get(index);
		}

		return null;
	}

	public List<WidgetSTKData> getAllStkData() {
		return mStks;
	}

	public int getBackground() {
		return mBackground;
	}

	public int getCurrentPage() {
		return mCurrentPage;
	}

	public String getGroupName() {
		return mGroupName;
	}

	public WidgetSTKData getIndex() {
		return mIndex;
	}

	public JSONWrapper getJson(WidgetSTKData currentStk) {
		JSONWrapper data = new JSONWrapper(new JSONObject());
		data.put("time", mUpdateTime);

		data.put("stk", currentStk.getJson());
		return data;
	}

	/**
	 * The group id is parsed as a long; a bad id or a failed lookup is swallowed, leaving the
	 * lists as filled so far. A code already present is skipped along with its name, so codes and
	 * names stay aligned; a non-empty prefix is joined to the name by two spaces.
	 */
	public static void getStockList(String prefix, String groupId, ArrayList<String> stk_codes, ArrayList<String> stk_names, Context context) {
		try {
			Group group = new Group();
			group.setId(Long.parseLong(groupId));
			ArrayList<STK> _stks = GroupManager.getInstance(context).getStkByGroup(group);
			if (_stks != null && _stks.size() > 0) {
				for (STK stk : _stks) {
					if (!stk_codes.contains(stk.getSid())) {
						stk_codes.add(stk.getSid());
						if (stk_names != null) {
							if (!prefix.equals("")) {
								stk_names.add(prefix + "  " + stk.getName());
							} else {
								stk_names.add(stk.getName());
							}
						}
					}
				}
			}
		} catch (Exception e) {
		}
	}

	public long getNextTradeMinutes() {
		// Integer division: 150000 ms gives 2.
		return mNextTradeTime / (1000 * 60);
	}

	public long getNextTradeTime() {
		return mNextTradeTime;
	}

	public String getPosition() {
		return mGroupID;
	}

	/**
	 * With 4 stocks per page and page 3 of several, start is 8; a single page or page 1 gives 0.
	 */
	public int getStart() {
		int start = 0;
		if (mStks != null && mTotalPage > 1 && mCurrentPage > 1) {
			start = (mCurrentPage - 1) * mStksInPage;
		}

		return start;
	}

	public int getTheme() {
		return mTheme;
	}

	public int getTotalPage() {
		return mTotalPage;
	}

	public String getTradeTimeInfo() {
		return mTradeTimeInfo;
	}

	public int getUpdateState() {
		// Priority: timeout gives error, then manual refresh gives stop, then a stored next trade
		// time gives pause, else reload.
		int updateState = WidgetHelper.Widget_State_Reload;

		if (mTimeout) {
			updateState = WidgetHelper.Widget_State_Error;
		} else if (Config.widgetManualRefresh) {
			updateState = WidgetHelper.Widget_State_Stop;
		} else if (mNextTradeTime > 0) {
			updateState = WidgetHelper.Widget_State_Pause;
		}

		return updateState;
	}

	public String getUpdateTime() {
		if (mUpdateTime == null)
			return "";
		else
			return mUpdateTime;
	}

	public boolean isFirstTime() {
		return mFirstTime;
	}

	/**
	 * Wraps around: with 3 pages, page 3 goes back to 1.
	 */
	public boolean nextPage() {
		if (mTotalPage > 1) {
			mCurrentPage++;
			if (mCurrentPage > mTotalPage) {
				mCurrentPage = 1;
			}

			return true;
		}

		return false;
	}

	public void parse(JSONObject data, boolean isIndexFirst) {
		mUpdateTime = JSONWrapper.getString(data, "time");
		JSONArray stks = JSONWrapper.getJSONArray(data, "stk");

		if (stks != null && stks.length() > 0) {
			// Update path: j walks mStks in step with the response, which must list stocks in the
			// same order.
			if (mStks != null && mStks.size() > 0) {
				int stkCount = mStks.size();
				int dataCount = stks.length();
				int j = 0;

				for (int i = 0; i < dataCount; i++) {

					try {
						JSONWrapper stkData = new JSONWrapper(stks, i);
						String sid = stkData.getString("sid");
						// A matching first entry updates the index and is not matched against the
						// stocks; otherwise the index is marked unchanged and the entry falls
						// through.
						if (isIndexFirst && i == 0) {
							if (mIndex != null) {
								if (mIndex.getSID().equals(sid)) {
									mIndex.parseStk(stkData);
									continue;
								} else {
									mIndex.setDataChanged(false);
								}
							}
						}

						// Stocks skipped before the match are marked unchanged; if no stock
						// matches, j reaches the end and later entries match nothing.
						while (j < stkCount) {
							WidgetSTKData oStk = mStks.get(j);
							if (oStk != null) {
								if (oStk.getSID().equals(sid)) {
									oStk.parseStk(stkData);
									j++;
									break;
								} else {
									oStk.setDataChanged(false);
								}
							}

							j++;
						}

					} catch (Exception e) {
					}
				}

				// Stocks the response never reached are marked unchanged.
				while (j < stkCount) {
					WidgetSTKData oStk = mStks.get(j);
					if (oStk != null)
						oStk.setDataChanged(false);
					j++;
				}
			} else {
				// First path: builds fresh objects, then orders them by mStkList.
				ArrayList<WidgetSTKData> _stks = new ArrayList<WidgetSTKData>();
				mStks = new LinkedList<WidgetSTKData>();
				for (int i = 0; i < stks.length(); i++) {

					JSONWrapper stkData;
					WidgetSTKData stk = null;

					try {
						stkData = new JSONWrapper(stks, i);
						stk = new WidgetSTKData();
						// Wraps each entry with the response's time and rc so that stk.parse
						// receives a single-stock response.
						JSONObject json = new JSONObject("{\"stk\":" + stkData + ",\"time\":\"" + data.optString("time") + "\",\"rc\":\"" + data.optString("rc") + "\"}");
						stk.parse(json);
						stk.parseStk(stkData);
						stk.setTheme(mTheme, mBackground);
					} catch (Exception e) {
						stk = null;
					}

					_stks.add(stk);

					// mIndex is null if entry 0 failed to parse; it may also be placed in mStks if
					// its id is in mStkList.
					if (isIndexFirst && i == 0) {
						mIndex = stk;
					}
				}

				// Ids absent from the response get empty placeholders, so mStks ends with as many
				// entries as mStkList.
				for (int i = 0; i < mStkList.size(); i++) {
					boolean contains = false;
					for (int j = 0; j < _stks.size(); j++) {
						// A null from a failed entry in _stks is skipped here.
						if (_stks.get(j) != null && mStkList.get(i).equalsIgnoreCase(_stks.get(j).getSID())) {
							mStks.add(_stks.get(j));
							contains = true;
							break;
						}
					}

					if (!contains) {
						WidgetSTKData stk = new WidgetSTKData();
						stk.getEmptyStk(mStkList.get(i));
						stk.setTheme(mTheme, mBackground);
						mStks.add(stk);
					}
				}
			}

			// These flags clear only when the response has a non-empty stock array.
			mFirstTime = false;
			mTimeout = false;
		}
	}

	public void parseWithIndex(JSONObject data) {
		parse(data, true);
	}

	public void setFirstTime(boolean firstTime) {
		mFirstTime = firstTime;
	}

	public void setGroupInfo(Context context, String position) {
		mGroupID = position;
		CustomStockList customStock = new CustomStockList(context);
		mGroupName = customStock.findGroupName(mGroupID);
	}

	public void setOpening() {
		mNextTradeTime = 0;
		mTradeTimeInfo = "";
		mFirstTime = true;
	}

	public void setStksInPage(int stksInPage) {
		mStksInPage = stksInPage;
	}

	public void setTheme(int theme, int background) {
		mTheme = theme;
		mBackground = background;
	}

	public void setTimeout(boolean timeout) {
		mTimeout = timeout;
	}

	public boolean setTotalStks(List<String> stks) {
		boolean diff = false;
		// Comparison is case-sensitive; an equal list returns false and keeps the parsed data.
		if (mStkList == null || mStkList.size() != stks.size()) {
			diff = true;
		} else {
			int size = mStkList.size();
			for (int i = 0; i < size; i++) {
				if (!mStkList.get(i).equals(stks.get(i))) {
					diff = true;
					break;
				}
			}
		}

		if (diff) {
			mStkList = stks;
			mStks = null;
			mCurrentPage = 1;
			if (mStksInPage > 0) {
				// Ceiling division: 10 stocks at 4 per page give 3 pages; an empty list gives 1.
				mTotalPage = (mStkList.size() - 1) / mStksInPage + 1;
			} else {
				mTotalPage = 1;
			}
			mFirstTime = true;
			mNextTradeTime = 0;
			mTradeTimeInfo = "";
		}
		return diff;
	}

	public int size() {
		if (mStks != null) {
			return mStks.size();
		} else {
			return 0;
		}
	}
}
