/*
 * Holds option data parsed from a text string in three collections: a date list, a price map and a
 * price-code map, all of which keep insertion order. Subclasses supply parseData, which the
 * constructor and setFileContent run only when the content is non-empty, and clear empties all
 * three collections. getCount picks one of the two maps by the key's first character and reports
 * the length of the array stored under that key.
 */
package com.drateto.securities.model;

import android.content.Context;
import android.text.TextUtils;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public abstract class BaseOptionDataAdapter implements OptionDataAdapter {

	private Context context;
	private String fileContent;
	protected List<String> optionDateList;
	protected LinkedHashMap<String, BigDecimal[]> optionPriceMap;
	protected LinkedHashMap<String, String[]> optionPriceCodeMap;

	public BaseOptionDataAdapter(Context context, String optionDataString) {
		this.context = context;
		// A null string is stored as empty, so setFileContent can call equals on this field
		// without a null check.
		this.fileContent = optionDataString == null ? "" : optionDataString;

		optionDateList = new LinkedList<String>();
		optionPriceMap = new LinkedHashMap<String, BigDecimal[]>();
		optionPriceCodeMap = new LinkedHashMap<String, String[]>();

		if (!TextUtils.isEmpty(optionDataString)) {
			parseData();
		}
	}

	protected String getFileContent() {
		return fileContent;
	}

	/**
	 * Puts the decimal point that many digits from the right, e.g. "12345" with 2 gives 123.45;
	 * fewer digits than places are padded with zeros first.
	 */
	protected static BigDecimal toPrice(String digits, int places) {
		StringBuilder priceSb = new StringBuilder(digits);
		// For example, "5" with 2 places becomes "05", then ".05", which parses as 0.05.
		while (priceSb.length() < places) {
			priceSb.insert(0, '0');
		}
		priceSb.insert(priceSb.length() - places, ".");
		return new BigDecimal(priceSb.toString());
	}

	public void clear() {
		getOptionDateList().clear();
		getOptionPriceCodeMap().clear();
		getOptionPriceMap().clear();
	}

	@Override
	public int getCount(String key) {
		if (TextUtils.isEmpty(key)) {
			return 0;
		}

		Map<String, ?> tmpMap = getOptionPriceMap();

		if (key.startsWith("0")) {
			tmpMap = getOptionPriceCodeMap();
		}

		if (tmpMap.isEmpty()) {
			return 0;
		}

		Object[] strings = null;
		int count = 0;

		// Returns 0 when the key is missing or maps to null; otherwise it returns the array
		// length, so three entries stored under a key give 3.
		if (tmpMap.containsKey(key)) {
			strings = (Object[]) tmpMap.get(key);
		}

		count = strings != null ? strings.length : 0;

		return count;
	}

	public String[] getOptionDateArray() {
		String[] strings = null;
		List<String> list = getOptionDateList();

		if (list.isEmpty()) {
			strings = new String[] {};
		} else {
			strings = list.toArray(new String[] {});
		}

		return strings;
	}

	@Override
	public List<String> getOptionDateList() {
		return optionDateList;
	}

	@Override
	public Map<String, String[]> getOptionPriceCodeMap() {
		return optionPriceCodeMap;
	}

	@Override
	public Map<String, BigDecimal[]> getOptionPriceMap() {
		return optionPriceMap;
	}

	@Override
	public void setFileContent(String fileContent) {
		// Content equal to the current text returns early without reparsing, while null or empty
		// content clears the collections and resets the stored text to empty.
		if (fileContent != null && this.fileContent.equals(fileContent)) {
			return;
		}

		this.fileContent = fileContent;

		if (TextUtils.isEmpty(fileContent)) {
			clear();
			this.fileContent = "";
		} else {
			parseData();
		}
	}
}
