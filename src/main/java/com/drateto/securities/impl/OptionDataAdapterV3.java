/*
 * Parses CRLF-separated lines of the form date=count,price:decimals,... into the inherited date
 * list and two maps keyed by date, with no lines skipped. Empty entries are dropped, so a date's
 * arrays can be shorter than its stated count.
 */
package com.drateto.securities.impl;

import android.content.Context;
import android.text.TextUtils;

import com.drateto.securities.model.BaseOptionDataAdapter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class OptionDataAdapterV3 extends BaseOptionDataAdapter {

    public OptionDataAdapterV3(Context context, String fileContent) {
        super(context, fileContent);
    }

    @Override
    public void parseData() {
        String fileContentLine[] = getFileContent().split("\r\n");
        for (int i = 0; i < fileContentLine.length; i++) {
            /**
             * 日期=價格數,價格:小數點後幾位,...
             */
            String dateContent[] = fileContentLine[i].split("=");
            optionDateList.add(dateContent[0]);
            String fromDateContentData[] = dateContent[1].split(",", -1);
            /**由切割可取得建構陣列 使用 arrayList*/
            int intPriceNumData = Integer.parseInt(fromDateContentData[0]);
            List<BigDecimal> arrayList = new ArrayList<BigDecimal>();
            List<String> originList = new ArrayList<String>();
            for (int j = 0; j < intPriceNumData; j++) {
                if (TextUtils.isEmpty(fromDateContentData[j + 1])) {
                    continue;
                }
                // Each entry is digits:decimals; e.g. "500:0" stores "500" as both code and value,
                // while "12345:2" passes "12345" and 2 to toPrice for the value.
                String[] priceData = fromDateContentData[j + 1].split(":");
                originList.add(priceData[0]);
                if (priceData[1].equals("0")) {
                    arrayList.add(new BigDecimal(priceData[0]));
                } else {
                    arrayList.add(toPrice(priceData[0], Integer.parseInt(priceData[1])));
                }
            }
            // Index i matches the date just added because each line appends exactly one date; a
            // repeated date overwrites the earlier map entries.
            optionPriceMap.put(optionDateList.get(i),
                    arrayList.toArray(new BigDecimal[] {}));
            optionPriceCodeMap.put(optionDateList.get(i),
                    originList.toArray(new String[] {}));
        }
    }

}
