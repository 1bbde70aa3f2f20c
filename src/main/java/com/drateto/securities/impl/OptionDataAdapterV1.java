/*
 * Parses CRLF-separated lines of the form date=decimals,count,price1,... into the inherited date
 * list and two maps keyed by date. Each line yields the raw price strings and their BigDecimal
 * values. The values go through toPrice when the decimals field is not zero.
 */
package com.drateto.securities.impl;

import android.content.Context;

import com.drateto.securities.model.BaseOptionDataAdapter;

import java.math.BigDecimal;

public class OptionDataAdapterV1 extends BaseOptionDataAdapter {

    public OptionDataAdapterV1(Context context, String fileContent) {
        super(context, fileContent);
    }

    @Override
    public void parseData() {
        String fileContentLine[] = getFileContent().split("\r\n");
        for (int i = 0; i < fileContentLine.length; i++) {
            /**
             * 日期=小數點後幾位,價格數,價格1,價格2,...
             */
            String dateContent[] = fileContentLine[i].split("=");
            optionDateList.add(dateContent[0]);
            BigDecimal priceValue[];
            String priceStr[];
            /**進場日相關資料*/
            String fromDateContentData[] = dateContent[1].split(",");
            // The second field gives the number of prices, so prices sit at indexes 2 to count+1;
            // e.g. "2,3,100,205,310" gives three prices with 2 decimals each.
            priceValue = new BigDecimal[Integer.parseInt(fromDateContentData[1] )];
            priceStr = new String[Integer.parseInt(fromDateContentData[1] )];
            /**小數位數為 0 時直接轉換，否則補上小數點*/
            if (fromDateContentData[0].equals("0")) {
                for (int m = 0; m < priceValue.length; m++) {
                    priceStr[m] = fromDateContentData[m + 2];
                    priceValue[m] = new BigDecimal(priceStr[m]);
                }
            } else {
                for (int m = 0; m < priceValue.length; m++) {
                    priceStr[m] = fromDateContentData[m + 2];
                    // Inserts the point that many digits from the right, e.g. "12345" with 2
                    // becomes "123.45".
                    priceValue[m] = toPrice(priceStr[m], Integer.parseInt(fromDateContentData[0]));
                }
            }

            // Index i matches the date just added because every line appends one date; a repeated
            // date overwrites the earlier map entries.
            optionPriceMap.put(optionDateList.get(i), priceValue);
            optionPriceCodeMap.put(optionDateList.get(i), priceStr);
        }
    }
}
