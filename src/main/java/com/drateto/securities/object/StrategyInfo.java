/*
 * Collects strategy entries into two groups, single and combination, each kept as a parallel pair
 * of name and type lists plus a map from type to the full StrategyDetailInfo. addStrategy routes
 * an entry by its OTYPE code into one or both groups. The lookup methods go from a list position
 * or a name to a type, and then through the map. State lives in one shared instance from
 * getInstance until clear drops it, and createBundle/restoreData and writeToParcel/the Parcel
 * constructor save and rebuild all six collections in matching order.
 */
package com.drateto.securities.object;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.drateto.securities.utility.BundleUtility;
import com.drateto.securities.utility.ParcelHelper;

import java.util.LinkedHashMap;
import java.util.LinkedList;

public class StrategyInfo implements Parcelable
{
	/** 單一策略名稱 */
	private LinkedList<String> singleName = new LinkedList<String>();
	
	/** 組合策略名稱 */
	private LinkedList<String> doubleName = new LinkedList<String>();
	
	/** 單一策略ID */
	private LinkedList<String> singleType = new LinkedList<String>();
	
	/** 組合策略ID */
	private LinkedList<String> doubleType = new LinkedList<String>();
	
	/** 單一策略索引 */
	private LinkedHashMap<String, StrategyDetailInfo> singleEntry = new LinkedHashMap<String, StrategyDetailInfo>();
	
	/** 組合策略索引 */
	private LinkedHashMap<String, StrategyDetailInfo> doubleEntry = new LinkedHashMap<String, StrategyDetailInfo>();

	/** 單例 */
	private static StrategyInfo instance = null;

	/** 建立字串和策略明細表 */
	public void addStrategy(StrategyDetailInfo data) {
		// OTYPE "00", "03" and "04" go into both groups, "01" only into single, "02" only into
		// combination, and any other code is dropped silently. Name and type are appended
		// together, so position i in a name list matches position i in its type list. A repeated
		// TYPE adds another list row, but the map keeps only the latest entry, so both rows
		// resolve to that one.
		if (data.getOTYPE().equals("00") || data.getOTYPE().equals("03") || data.getOTYPE().equals("04")) {
			singleName.add(data.getNAME());
			singleType.add(data.getTYPE());
			singleEntry.put(data.getTYPE(), data);
			doubleName.add(data.getNAME());
			doubleType.add(data.getTYPE());
			doubleEntry.put(data.getTYPE(), data);
		} else if(data.getOTYPE().equals("01")) {
			singleName.add(data.getNAME());
			singleType.add(data.getTYPE());
			singleEntry.put(data.getTYPE(), data);
		} else if(data.getOTYPE().equals("02")) {
			doubleName.add(data.getNAME());
			doubleType.add(data.getTYPE());
			doubleEntry.put(data.getTYPE(), data);
		}
	}
	
	public Object[] getSingleStraegyListName() {
		// Re-creates a missing list so later adds still work, and returns an empty String array
		// instead of null when there is nothing to show; the three getters below repeat this
		// pattern for the other lists.
		if(singleName == null) {
			singleName = new LinkedList<String>();
		}
		
		if(!singleName.isEmpty()) {
			return singleName.toArray();
		} else {
			return new String[0];
		}
	}

	public Object[] getDoubleStraegyListName() {
		if(doubleName == null) {
			doubleName = new LinkedList<String>();
		}
		
		if(!doubleName.isEmpty()) {
			return doubleName.toArray();
		} else {
			return new String[0];
		}
	}
	
	public Object[] getSingleStraegyListType() {
		if(singleType == null) {
			singleType = new LinkedList<String>();
		}
		
		if(!singleType.isEmpty()) {
			return singleType.toArray();
		} else {
			return new String[0];
		}
	}
	
	public Object[] getDoubleStraegyListType() {
		if(doubleType == null) {
			doubleType = new LinkedList<String>();
		}
		
		if(!doubleType.isEmpty()) {
			return doubleType.toArray();
		} else {
			return new String[0];
		}
	}
	
	/**
	 * The position indexes the type list, and that type keys the map; a position outside the list
	 * makes LinkedList.get throw IndexOutOfBoundsException.
	 */
	public StrategyDetailInfo getSingleStraegyDetail(int position) {
		String type = singleType.get(position);
		return singleEntry.get(type);
	}
	
	public StrategyDetailInfo getSingleStraegyDetail(String name) {
		// Only the first row with this name is used, since indexOf returns the first match; an
		// unknown name returns null rather than throwing.
		if(singleName.contains(name)) {
			int position = singleName.indexOf(name);
			String type = singleType.get(position);
			return singleEntry.get(type);
		} else {
			return null;
		}
	}
	
	/**
	 * Same two-step lookup as the single version, over the combination list and map.
	 */
	public StrategyDetailInfo getDoubleStraegyDetail(int position) {
		String type = doubleType.get(position);
		return doubleEntry.get(type);
	}
	
	public StrategyDetailInfo getDoubleStraegyDetail(String name) {
		if(doubleName.contains(name)) {
			int position = doubleName.indexOf(name);
			String type = doubleType.get(position);
			return doubleEntry.get(type);
		} else {
			return null;
		}
	}
	
	/**
	 * 儲存資料
	 *
	 * @return bundle
	 */
	public Bundle createBundle() {
		// The keys written here must match the ones restoreData reads back.
		Bundle bundle = new Bundle();
		BundleUtility.putLinkedList(bundle, "singleName", singleName);
		BundleUtility.putLinkedList(bundle, "doubleName", doubleName);
		BundleUtility.putLinkedList(bundle, "singleType", singleType);
		BundleUtility.putLinkedList(bundle, "doubleType", doubleType);
		BundleUtility.putLinkedStrategyHashMap(bundle, "singleEntry", singleEntry);
		BundleUtility.putLinkedStrategyHashMap(bundle, "doubleEntry", doubleEntry);
		return bundle;
	}

	/**
	 * 恢復資料
	 *
	 * @param bundle
	 */
	public void restoreData(Bundle bundle) {
		// Replaces every collection with what the bundle holds, so earlier contents of this
		// instance are discarded, not merged.
		singleName = BundleUtility.getLinkedList(bundle, "singleName");
		doubleName = BundleUtility.getLinkedList(bundle, "doubleName");
		singleType = BundleUtility.getLinkedList(bundle, "singleType");
		doubleType = BundleUtility.getLinkedList(bundle, "doubleType");
		singleEntry = BundleUtility.getLinkedStrategyHashMap(bundle, "singleEntry");
		doubleEntry = BundleUtility.getLinkedStrategyHashMap(bundle, "doubleEntry");
	}
	
	public static void clear()
	{
		// Drops the shared instance; callers still holding the old reference keep its data, and
		// the next getInstance call starts with empty collections.
		instance = null;
	}
	
	/**
	 * Synchronized so two threads calling at once cannot each create their own instance.
	 */
	public static synchronized StrategyInfo getInstance()
	{
		if(instance == null)
		{
			instance = new StrategyInfo();
		}
		return instance;
	}
	
	public StrategyInfo()
	{
		
	}
	
	/**
	 * To Parcel
	 *
	 * @param dest
	 * @param flags
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The four lists go first and the two maps after them, in the same order the Parcel
		// constructor reads them.
		dest.writeStringList(singleName);
		dest.writeStringList(doubleName);
		dest.writeStringList(singleType);
		dest.writeStringList(doubleType);
		ParcelHelper.writeParcelableValueMap(dest, flags, singleEntry);
		ParcelHelper.writeParcelableValueMap(dest, flags, doubleEntry);
	}
	
	public StrategyInfo(Parcel src)
	{
		// readStringList fills an existing list, so the empty lists from the field initializers
		// must exist before these reads.
		this();

		src.readStringList(singleName);
		src.readStringList(doubleName);
		src.readStringList(singleType);
		src.readStringList(doubleType);
		singleEntry = ParcelHelper.readParcelableLinkedMap(src, String.class, StrategyDetailInfo.class);
		doubleEntry = ParcelHelper.readParcelableLinkedMap(src, String.class, StrategyDetailInfo.class);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<StrategyInfo> CREATOR = new Parcelable.Creator<StrategyInfo>()
	{
		@Override
		public StrategyInfo createFromParcel(Parcel source)
		{
			return new StrategyInfo(source);
		}

		@Override
		public StrategyInfo[] newArray(int size)
		{
			return new StrategyInfo[size];
		}
	};
}
