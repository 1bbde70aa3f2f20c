/*
 * Collects an option chain in memory: a main map of items by id, call and put maps keyed by code,
 * each code also mapped to a position, plus strike and month lists, counts and a target item.
 * Callers fill it through the setters, and the per-entry setters add to the maps instead of
 * replacing them. Only the six maps, target and catID travel through a Parcel, written and read in
 * one fixed order. The code arrays, price and month lists, currentMonth, total, count and
 * beforeMatch come back from a parcel as null, zero or false.
 */
package com.drateto.variable.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashMap;
import java.util.Map;

public class OptionData implements Parcelable
{
	private final String TAG = "OptionData";
	private final boolean DEBUG = false;
	
	/**
	 * LinkedHashMap keeps insertion order, so iteration and the parcel follow the order in which
	 * each id was first added; putting an existing id again keeps its place.
	 */
	private LinkedHashMap<String, STKItem> optionList;
	/**
	 * Maps a position number back to an id. It is filled on its own through setOptionPosition, not
	 * from optionList.
	 */
	private LinkedHashMap<Integer, String> optionPosition;
	private LinkedHashMap<String, STKItem> optionCallList;
	private LinkedHashMap<String, Integer> optionCallPosition;
	private LinkedHashMap<String, STKItem> optionPutList;
	private LinkedHashMap<String, Integer> optionPutPosition;
	private String[] mCallCodes;
	private String[] mPutCodes;

	private String catID;
	/**
	 * Public flag with no accessor. It starts false and is not parceled.
	 */
	public boolean beforeMatch = false;
	
	private String[] exercisePriceList;
	private String[] monthList;
	private String currentMonth;
	private int total;
    private int count;

	private STKItem target;
	
	/**
	 * All six maps start empty here, so the lookups and per-entry setters can be used right away.
	 */
	public OptionData()
	{
		optionList = new LinkedHashMap<String, STKItem>();
		optionPosition = new LinkedHashMap<Integer, String>();
		optionCallList = new LinkedHashMap<String, STKItem>();
		optionCallPosition = new LinkedHashMap<String, Integer>();
		optionPutList = new LinkedHashMap<String, STKItem>();
		optionPutPosition = new LinkedHashMap<String, Integer>();
	}
	
	public String[] getCallCodes() {
		return mCallCodes;
	}

	public STKItem getCallDataByCode(String code) {
		return optionCallList.get(code);
	}

	/**
	 * The containsKey check stops an absent code from unboxing a null Integer, which would throw
	 * NullPointerException. An unknown code gives -1 instead.
	 */
	public int getCallPositionByCode(String code) {
		if(optionCallPosition.containsKey(code))
			return optionCallPosition.get(code);
		else
			return -1;
	}

	public String getCatID() {
		return catID;
	}

	public int getCount(){
        return count;
    }
	
	public String getCurrentMonth(){
		return currentMonth;
	}
	
	public String[] getExercisePriceList(){
		return exercisePriceList;
	}
	
	public String[] getMonthList(){
		return monthList;
	}
	
	public STKItem getOptionById(String id) {
		return optionList.get(id);
	}

	/**
	 * Returns null when no id was stored for that position.
	 */
	public String getOptionCodeByPosition(int position) {
		return optionPosition.get(position);
	}

	/**
	 * Returns the map held in the field, so a caller's edits change this object and what
	 * writeToParcel later writes.
	 */
	public LinkedHashMap<String, STKItem> getOptionList(){
		return optionList;
	}
	
	public String[] getPutCodes() {
		return mPutCodes;
	}

	public STKItem getPutDataByCode(String code) {
		return optionPutList.get(code);
	}

	public int getPutPositionByCode(String code) {
		if(optionPutPosition.containsKey(code))
			return optionPutPosition.get(code);
		else
			return -1;
	}
	
	public STKItem getTarget(){
		return target;
	}
	
	public int getTotal(){
		return total;
	}
	
	public void setCallCodes(String[] codes) {
		mCallCodes = codes;
	}

	/**
	 * A second call with the same code replaces the item but keeps the code's first place in
	 * iteration order.
	 */
	public void setCallDataByCode(String code, STKItem stk) {
		optionCallList.put(code, stk);
	}

	public void setCallPositionByCode(String code, int position) {
		optionCallPosition.put(code, position);
	}

	public void setCatID(String catID) {
		this.catID = catID;
	}
	
	public void setCount(int count){
		this.count = count;
	}
	
	public void setCurrentMonth(String month){
		this.currentMonth = month;
	}
	
	public void setExercisePriceList(String[] priceList){
		this.exercisePriceList = priceList;
	}
	
	public void setMonthList(String[] months){
		this.monthList = months;
	}
	
	public void setOptionById(String id, STKItem stk) {
		optionList.put(id, stk);
	}
	
	/**
	 * Swaps in the caller's own map, so later setOptionById calls write into that same map.
	 */
	public void setOptionList(LinkedHashMap<String, STKItem> optionList){
		this.optionList = optionList;
	}

	public void setOptionPosition(int position, String id) {
		optionPosition.put(position, id);
	}

	public void setPutCodes(String[] codes) {
		mPutCodes = codes;
	}

	public void setPutDataByCode(String code, STKItem stk) {
		optionPutList.put(code, stk);
	}

	public void setPutPositionByCode(String code, int position) {
		optionPutPosition.put(code, position);
	}
	
	public void setTarget(STKItem target){
		this.target = target;
	}
	
	public void setTotal(int total){
		this.total = total;
	}

	@Override
	public int describeContents() {
		// 0 means the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Each map goes out as an int count followed by that many key/value pairs. The Parcel
		// constructor reads the maps back in this same order.
		int size = optionList.size();
		dest.writeInt(size);
		
		for(Map.Entry<String, STKItem> entry : optionList.entrySet()){
			dest.writeString(entry.getKey());
			// writeParcelable records the item's class name ahead of its data, and the reader
			// needs that name to recreate the item.
			dest.writeParcelable(entry.getValue(), flags);
		}

		size = optionPosition.size();
		dest.writeInt(size);

		for (Map.Entry<Integer, String> entry : optionPosition.entrySet()) {
			dest.writeInt(entry.getKey());
			dest.writeString(entry.getValue());
		}

		size = optionCallList.size();
		dest.writeInt(size);

		for (Map.Entry<String, STKItem> entry : optionCallList.entrySet()) {
			dest.writeString(entry.getKey());
			dest.writeParcelable(entry.getValue(), flags);
		}

		size = optionCallPosition.size();
		dest.writeInt(size);

		for (Map.Entry<String, Integer> entry : optionCallPosition.entrySet()) {
			dest.writeString(entry.getKey());
			dest.writeInt(entry.getValue());
		}

		size = optionPutList.size();
		dest.writeInt(size);

		for (Map.Entry<String, STKItem> entry : optionPutList.entrySet()) {
			dest.writeString(entry.getKey());
			dest.writeParcelable(entry.getValue(), flags);
		}

		size = optionPutPosition.size();
		dest.writeInt(size);

		for (Map.Entry<String, Integer> entry : optionPutPosition.entrySet()) {
			dest.writeString(entry.getKey());
			dest.writeInt(entry.getValue());
		}

		// target and catID are written last, to match the last two reads on the reading side.
		dest.writeParcelable(target, flags);
		dest.writeString(catID);
	}
	
	/**
	 * Android finds this static CREATOR field by name to rebuild an OptionData from a Parcel.
	 */
	public static final Creator<OptionData> CREATOR = new Creator<OptionData>() {
		public OptionData createFromParcel(Parcel in) {
			return new OptionData(in);
		}

		public OptionData[] newArray(int size) {
			return new OptionData[size];
		}
	};

	/**
	 * Mirrors writeToParcel field for field, so changing the order of writes on one side without
	 * the other shifts every later read. For example, a parcel with two id entries starts with 2,
	 * followed by two string/item pairs.
	 */
	public OptionData(Parcel in) {
		optionList = new LinkedHashMap<String, STKItem>();
		optionPosition = new LinkedHashMap<Integer, String>();
		optionCallList = new LinkedHashMap<String, STKItem>();
		optionCallPosition = new LinkedHashMap<String, Integer>();
		optionPutList = new LinkedHashMap<String, STKItem>();
		optionPutPosition = new LinkedHashMap<String, Integer>();

		// Scratch variables reused by every map loop below.
		String key = "";
		STKItem value = null;

		int size = in.readInt();

		for (int i = 0; i < size; i++) {
			key = in.readString();
			// STKItem's class loader lets the framework load the item class named in the parcel.
			value = in.readParcelable(STKItem.class.getClassLoader());
			optionList.put(key, value);
		}

		size = in.readInt();

		for (int i = 0; i < size; i++) {
			int idx = in.readInt();
			String code = in.readString();
			optionPosition.put(idx, code);
		}

		size = in.readInt();

		for (int i = 0; i < size; i++) {
			key = in.readString();
			value = in.readParcelable(STKItem.class.getClassLoader());
			optionCallList.put(key, value);
		}

		size = in.readInt();

		for (int i = 0; i < size; i++) {
			key = in.readString();
			int idx = in.readInt();
			optionCallPosition.put(key, idx);
		}

		size = in.readInt();

		for (int i = 0; i < size; i++) {
			key = in.readString();
			value = in.readParcelable(STKItem.class.getClassLoader());
			optionPutList.put(key, value);
		}

		size = in.readInt();

		for (int i = 0; i < size; i++) {
			key = in.readString();
			int idx = in.readInt();
			optionPutPosition.put(key, idx);
		}

		target = in.readParcelable(STKItem.class.getClassLoader());
		catID = in.readString();		
	}
}
