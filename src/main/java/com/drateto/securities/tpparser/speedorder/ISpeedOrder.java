/*
 * Creates parsers by item name and shows order confirmation from a Bundle.
 */
package com.drateto.securities.tpparser.speedorder;

import android.os.Bundle;

public interface ISpeedOrder
{
	public WTmsgParserItem createParser(String itemName);
	
	public boolean showOrderConfirmDialog(Bundle params);
}
