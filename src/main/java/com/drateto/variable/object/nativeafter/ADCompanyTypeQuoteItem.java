/*
 * A market name plus two string lists; all public fields start null until callers set them.
 */
package com.drateto.variable.object.nativeafter;

import java.util.ArrayList;

/**
 * 所屬類股報價。
 */
public class ADCompanyTypeQuoteItem {
	public String marketName;
	public ArrayList<String> typeNames;
	public ArrayList<String> typeQuoteCodes;
}
