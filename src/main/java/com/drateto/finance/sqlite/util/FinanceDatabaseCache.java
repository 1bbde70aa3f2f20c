/*
 * Keeps one process-wide list of DataCrypt records in memory and answers lookups by group id, pid,
 * optional date and stock code. Every element is cast to CustomListGroupRecordV2, so the list must
 * hold only that type. Lookups copy matches into a new list while holding the list's own lock, and
 * removals filter into a temporary list and refill the same list object. removeMulti and
 * update(ArrayList) do their work on a new thread and return before it finishes. getInstance
 * creates the single instance and, through the constructor, the empty list.
 */
package com.drateto.finance.sqlite.util;

import android.text.TextUtils;

import com.drateto.finance.sqlite.module.DataCrypt;
import com.drateto.finance.sqlite.record.CustomListGroupRecordV2;

import java.util.ArrayList;
import java.util.Iterator;

public class FinanceDatabaseCache {

	private static FinanceDatabaseCache instance = null;
	
	/**
	 * Static and shared by all callers; updateCustomListCache can replace it with any list, and
	 * hasCache treats null as empty.
	 */
	private static ArrayList<DataCrypt> customListCache = null;
	
	private FinanceDatabaseCache() {
		FinanceDatabaseCache.customListCache = new ArrayList<DataCrypt>();
	}
	
	public static FinanceDatabaseCache getInstance() {
		if(instance == null) {
			synchronized (FinanceDatabaseCache.class) {
				if(instance == null) {
					instance = new FinanceDatabaseCache();
				}
			}
		}
		
		return instance;
	}
	
	/**
	 * Hands out the live list, not a copy, so changes made by the caller change the cache.
	 */
	public ArrayList<DataCrypt> getCustomListCache() {
		return FinanceDatabaseCache.customListCache;
	}
	
	/**
	 * get groupId is true and get pid is true.
	 * @param groupId
	 * @param pid
	 * @return
	 */
	public ArrayList<DataCrypt> findCustomList(String groupId, String pid) {
		// Matches by the record's own isEquals(groupId, pid); the result list is new but its
		// elements are the cached objects.
		ArrayList<DataCrypt> result = new ArrayList<DataCrypt>();
		
		if(!this.hasCache()) {
			return result;
		}
		
		// Locks on the list object itself; updateCustomListCache swaps in a new list, so a thread
		// locking the old one runs concurrently with one locking the new.
		synchronized (FinanceDatabaseCache.customListCache) {
			for (DataCrypt data : FinanceDatabaseCache.customListCache) {
				CustomListGroupRecordV2 dataItem = (CustomListGroupRecordV2) data;
				if (dataItem.isEquals(groupId, pid)) {
					result.add(dataItem);
				}
			}
		}
		
		return result;
	}
	
	/**
	 * get groupId is true and get pid is true.
	 * @param groupId
	 * @param pid
	 * @param code
	 * @return
	 */
	public ArrayList<DataCrypt> findCustomListByCode(String groupId, String pid, String code) {
		ArrayList<DataCrypt> result = new ArrayList<DataCrypt>();
		
		if(!this.hasCache()) {
			return result;
		}
		
		// A null or empty code returns an empty list without scanning.
		if(TextUtils.isEmpty(code)) {
			return result;
		}

		synchronized (FinanceDatabaseCache.customListCache) {
			for (DataCrypt data : FinanceDatabaseCache.customListCache) {
				CustomListGroupRecordV2 dataItem = (CustomListGroupRecordV2) data;
				if (dataItem.isEquals(groupId, pid)) {
					// Exact, case-sensitive match against the stock code.
					if(dataItem.getStkCode().equals(code)) {
						result.add(dataItem);
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * get groupId is true and get pid is true.
	 * @param groupId
	 * @param pid
	 * @param date
	 * @param keyWord
	 * @return
	 */
	public ArrayList<DataCrypt> findCustomListByStkName(String groupId, String pid, String date, String keyWord) {
		ArrayList<DataCrypt> result = new ArrayList<DataCrypt>();
		
		if(!this.hasCache()) {
			return result;
		}
		
		if(TextUtils.isEmpty(keyWord)) {
			return result;
		}

		synchronized (FinanceDatabaseCache.customListCache) {
			for (DataCrypt data : FinanceDatabaseCache.customListCache) {
				CustomListGroupRecordV2 dataItem = (CustomListGroupRecordV2) data;
				// The date joins groupId and pid in the isEquals check, and keyWord must equal the
				// stock code exactly.
				if (dataItem.isEquals(groupId, pid, date)) {
					if(dataItem.getStkCode().equals(keyWord)) {
						result.add(dataItem);
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * if there is a cache storage
	 * @return
	 */
	public boolean hasCache() {
		if(FinanceDatabaseCache.customListCache == null) {
			return false;
		}
		
		return !FinanceDatabaseCache.customListCache.isEmpty();
	}
	
	/**
	 * remove items matching groupId and pid
	 * @param groupId
	 * @param pid
	 */
	public void remove(String groupId, String pid) {
		if(!this.hasCache()) {
			return;
		}
		
		synchronized (FinanceDatabaseCache.customListCache) {
			// Filtering into a temporary list and refilling keeps the same list object, so
			// references from getCustomListCache stay current; for [A(g1,p1), B(g2,p1), C(g1,p1)],
			// remove("g1","p1") leaves [B].
			ArrayList<DataCrypt> tempMap = new ArrayList<DataCrypt>();
			Iterator<DataCrypt> records = FinanceDatabaseCache.customListCache.iterator();
			while(records.hasNext()) {
				DataCrypt itemMap = records.next();
				CustomListGroupRecordV2 dataItem = (CustomListGroupRecordV2) itemMap;
				if (!dataItem.isEquals(groupId, pid)) {
					tempMap.add(itemMap);
				}
			}

			FinanceDatabaseCache.customListCache.clear();
			FinanceDatabaseCache.customListCache.addAll(tempMap);
		}
	}
	
	public void remove(CustomListGroupRecordV2 item) {
		if(!this.hasCache()) {
			return;
		}
		
		if(item == null) {
			return;
		}
		
		synchronized (FinanceDatabaseCache.customListCache) {
			ArrayList<DataCrypt> tempMap = new ArrayList<DataCrypt>();
			Iterator<DataCrypt> records = FinanceDatabaseCache.customListCache.iterator();
			while (records.hasNext()) {
				DataCrypt itemMap = records.next();
				CustomListGroupRecordV2 dataItem = (CustomListGroupRecordV2)itemMap;
				// Uses equals, not isEquals, and removes only the first equal record; the break
				// stops the iterator before it notices the changed list, which would throw
				// ConcurrentModificationException.
				if(dataItem.equals(item)) {
					FinanceDatabaseCache.customListCache.remove(itemMap);
					break;
				}
			}
		}
	}
	
	public void removeMulti(final ArrayList<DataCrypt> item) {
		if(!this.hasCache()) {
			return;
		}
		
		if(item == null) {
			return;
		}
		
		// Runs on a new thread, so the removal may not have happened yet when this method returns.
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
					synchronized (FinanceDatabaseCache.customListCache) {
						for (int index = 0; index < item.size(); index++) {
							CustomListGroupRecordV2 source = (CustomListGroupRecordV2) item.get(index);
							for (int index2 = 0; index2 < FinanceDatabaseCache.customListCache.size(); index2++) {
								CustomListGroupRecordV2 dest = (CustomListGroupRecordV2) FinanceDatabaseCache.customListCache.get(index2);
								// Removes one cached record per entry in item, the first that
								// isEquals reports as matching; the break limits each entry to one
								// removal.
								if (source.isEquals(dest)) {
									FinanceDatabaseCache.customListCache.remove(dest);
									break;
								}
							}
						}
					}
				}
		});
		
		thread.start();
	}
	
	public void removeAll() {
		// Empties the existing list object rather than replacing it.
		FinanceDatabaseCache.customListCache.clear();
	}
	
	/**
	 * find and replace customListCache cache storage with only groupId and pid.
	 * @param groupId
	 * @param pid
	 * @param cacheList
	 */
	public void update(String groupId, String pid, ArrayList<DataCrypt> cacheList) {
		// Ignores empty ids and an empty list, so it cannot clear a group; remove(groupId, pid)
		// does that.
		if(TextUtils.isEmpty(groupId) || TextUtils.isEmpty(pid)) {
			return;
		}
		
		if(cacheList == null || cacheList.isEmpty()) {
			return;
		}
		
		// Old records for the pair are dropped and the new ones appended at the end: with
		// [A(g1,p1), B(g2,p1)] and new [A2], the cache becomes [B, A2].
		this.remove(groupId, pid);
		FinanceDatabaseCache.customListCache.addAll(cacheList);
	}
	
	public ArrayList<DataCrypt> updateCustomListCache(ArrayList<DataCrypt> cacheList) {
		synchronized (FinanceDatabaseCache.customListCache) {
			// The passed list itself becomes the cache, without a copy, so later changes to
			// cacheList show up here.
			FinanceDatabaseCache.customListCache = cacheList;
		}
		
		return cacheList;
	}
	
	/**
	 * find customListCache cache storage replacements
	 * @param item
	 */
	public void update(final ArrayList<DataCrypt> item) {
		if(!this.hasCache()) {
			return;
		}
		
		// A null list clears the whole cache instead of leaving it unchanged.
		if(item == null) {
			this.removeAll();
			return;
		}
		
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				synchronized (FinanceDatabaseCache.customListCache) {
					for (int index = 0; index < item.size(); index++) {
						CustomListGroupRecordV2 receive = (CustomListGroupRecordV2) item.get(index);
						for (int index2 = 0; index2 < FinanceDatabaseCache.customListCache.size(); index2++) {
							CustomListGroupRecordV2 exist = (CustomListGroupRecordV2) FinanceDatabaseCache.customListCache.get(index2);
							// Replaces the first matching record at the same index; a received
							// record with no match is not added.
							if (receive.isEquals(exist)) {
								FinanceDatabaseCache.customListCache.set(index2, receive);
								break;
							}
						}
					}
				}
			}
		});
		
		thread.start();
	}

	public ArrayList<DataCrypt> findCustomList(String groupId, String pid, String date) {
		ArrayList<DataCrypt> result = new ArrayList<DataCrypt>();
		
		if(!this.hasCache()) {
			return result;
		}

		// Like findCustomList(groupId, pid), but the date also takes part in isEquals.
		synchronized (FinanceDatabaseCache.customListCache) {
			for (DataCrypt data : FinanceDatabaseCache.customListCache) {
				CustomListGroupRecordV2 dataItem = (CustomListGroupRecordV2) data;
				if (dataItem.isEquals(groupId, pid, date)) {
					result.add(dataItem);
				}
			}
		}
		
		return result;
	}
	
	/**
	 * get groupId is true and get pid is true.
	 * @param groupId
	 * @param pid
	 * @param date
	 * @param code
	 * @return
	 */
	public ArrayList<DataCrypt> findCustomListByCode(String groupId, String pid, String date, String code) {
		ArrayList<DataCrypt> result = new ArrayList<DataCrypt>();
		
		if(!this.hasCache()) {
			return result;
		}
		
		if(TextUtils.isEmpty(code)) {
			return result;
		}

		synchronized (FinanceDatabaseCache.customListCache) {
			for (DataCrypt data : FinanceDatabaseCache.customListCache) {
				CustomListGroupRecordV2 dataItem = (CustomListGroupRecordV2) data;
				if (dataItem.isEquals(groupId, pid, date)) {
					if(dataItem.getStkCode().equals(code)) {
						result.add(dataItem);
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * remove items by groupId, pid, date
	 * @param groupId
	 * @param pid
	 * @param date
	 */
	public void remove(String groupId, String pid, String date) {
		if(!this.hasCache()) {
			return;
		}
		
		synchronized (FinanceDatabaseCache.customListCache) {
			ArrayList<DataCrypt> tempMap = new ArrayList<DataCrypt>();
			Iterator<DataCrypt> records = FinanceDatabaseCache.customListCache.iterator();
			while (records.hasNext()) {
				DataCrypt itemMap = records.next();
				CustomListGroupRecordV2 dataItem = (CustomListGroupRecordV2) itemMap;
				// Keeps records for which isEquals(groupId, pid, date) is false, then refills the
				// same list as remove(groupId, pid) does.
				if (!dataItem.isEquals(groupId, pid, date)) {
					tempMap.add(itemMap);
				}
			}
			
			FinanceDatabaseCache.customListCache.clear();
			FinanceDatabaseCache.customListCache.addAll(tempMap);
		}
	}
}
