/*
 * Holds two string lists and a list of ADCompanyTypeQuoteItem entries; all fields are public and
 * start null.
 */
package com.drateto.variable.object.nativeafter;

import java.util.ArrayList;

/**
 * 公司基本資料。
 */
public class ADCompany {
	public ArrayList<String> item_company;
	public ArrayList<String> item_communication;
	public ArrayList<ADCompanyTypeQuoteItem> item_type_quote;
}
