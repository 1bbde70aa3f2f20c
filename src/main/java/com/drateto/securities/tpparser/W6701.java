/*
 * Reads a multi-line telegram into an EOITEMLIST. The first CRLF line is a header giving the item
 * count (tag 0) and the shared server check code (tag 4). Each following line fills one item's ID,
 * name and date from tags 1 to 3. Distinct names are then joined with ";" into ITEMLIST, which is
 * returned in out_data.eoitemlist.
 */
package com.drateto.securities.tpparser;

import android.content.Context;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.EOITEMLIST;

import java.util.ArrayList;
import java.util.List;

public class W6701 extends BaseTPParser {

	@Override
	public boolean parseTelegram(Context context, TPTelegramData out_data,
			String in_strTelegram) {  
    	out_data.parse_funcID = out_data.funcID;
		EOITEMLIST eoItemList = new EOITEMLIST ();
		
		String[] respData = in_strTelegram.split("\r\n");
		String[] headerData = respData[0].split("[|]>");
		
		//讀取common資料
		for (int i=0; i < headerData.length; i++) {
			if (headerData[i].startsWith("0"))
			{
				int count = Integer.parseInt(headerData[i].replaceFirst("0", ""));
				// The count is clamped to the lines actually present, so a header count of 5 with
				// three item lines gives 3, and a negative count gives 0. A non-numeric count
				// throws NumberFormatException. init() must run after count is set.
				eoItemList.count = Math.max(0, Math.min(count, respData.length - 1));
				eoItemList.init(); //重設陣列大小
			}
			else if(headerData[i].startsWith("4"))
				ACCInfo.getInstance().ServerCHKCODE = headerData[i].replaceFirst("4", "");
		}
		
		List<String> listItemName = new ArrayList<String>();
		//讀取EO權證資料
		for (int i=0;i < eoItemList.count;++i)
		{
			//逐行解析
			String[] line_array = respData[i+1].split("[|]>");
			
			for (int j=0;j < line_array.length ;++j)
			{
				if (line_array[j].startsWith("1"))
					eoItemList.ITEMID[i] = line_array[j].replaceFirst("1", "");
				else if (line_array[j].startsWith("2"))
					eoItemList.ITEMNAME[i] = line_array[j].replaceFirst("2", "");
				else if (line_array[j].startsWith("3"))
					eoItemList.ITEMDATE[i] = line_array[j].replaceFirst("3", "");
				
				// Runs after every field, so a name is recorded once it is set, in first-seen
				// order; names A, B, A give "A;B".
				if (!listItemName.contains(eoItemList.ITEMNAME[i]) && eoItemList.ITEMNAME[i] != null)
					listItemName.add(eoItemList.ITEMNAME[i]);
			}
		}
		
		String strItemList = "";
		
		//將ItemList指定到物件裡
		for (int i=0;i < listItemName.size();++i)
		{
			if (i == 0)
				strItemList = listItemName.get(i);
			else
				strItemList = strItemList + ';' + listItemName.get(i);
		}
		
		eoItemList.ITEMLIST = strItemList;
		
		out_data.eoitemlist = eoItemList;
		
		return true;
	}
}
