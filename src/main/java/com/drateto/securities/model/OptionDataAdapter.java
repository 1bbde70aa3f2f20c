/*
 * Declares option data access: parsing stored content, a date list, price and price-code maps
 * keyed by string, per-key counts, and replacing the content.
 */
package com.drateto.securities.model;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public interface OptionDataAdapter {
	public void parseData();

	public int getCount(String key);
	
	public List<String> getOptionDateList();

	public Map<String, String[]> getOptionPriceCodeMap();

	public Map<String, BigDecimal[]> getOptionPriceMap();

	public void setFileContent(String optionDataString);
}
