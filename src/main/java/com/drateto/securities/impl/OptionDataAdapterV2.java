/*
 * Parses CRLF-separated lines of the form date=count,price:decimals,... into the inherited date
 * list and two maps keyed by date. Lines whose date starts with an asterisk are skipped. Each
 * non-empty entry contributes its raw digits, plus a BigDecimal that goes through toPrice when its
 * decimals part is not zero.
 */
package com.drateto.securities.impl;

import android.content.Context;
import android.text.TextUtils;

import com.drateto.securities.model.BaseOptionDataAdapter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class OptionDataAdapterV2 extends BaseOptionDataAdapter {

    public OptionDataAdapterV2(Context context, String fileContent) {
        super(context, fileContent);
    }

    @Override
    public void parseData() {
        String fileContentLine[] = getFileContent().split("\r\n");
        // Counts stored dates separately from i, since skipped lines add nothing to optionDateList
        // and i would then point past its last entry.
        int dateCount = 0;
        for (int i = 0; i < fileContentLine.length; i++) {
            /**
             * 日期=價格數,價格:小數點後幾位,...
             * 以 * 開頭的行略過
             */
            String dateContent[] = fileContentLine[i].split("=");
            if (dateContent[0].startsWith("*")) {
                continue;
            }
            optionDateList.add(dateContent[0]);
            // The -1 limit keeps trailing empty fields, so indexes up to count stay in bounds and
            // empty ones are then skipped at the isEmpty check.
            String fromDateContentData[] = dateContent[1].split(",", -1);
            /**由切割可取得建構陣列 使用 arrayList*/
            int intPriceNumData = Integer.parseInt(fromDateContentData[0]);
            List<BigDecimal> arrayList = new ArrayList<BigDecimal>();
            List<String> originList = new ArrayList<>();
            for (int j = 0; j < intPriceNumData; j++) {
                if (TextUtils.isEmpty(fromDateContentData[j + 1])) {
                    continue;
                }
                String[] priceData = fromDateContentData[j + 1].split(":");
                originList.add(priceData[0]);
                if (priceData[1].equals("0")) {
                    arrayList.add(new BigDecimal(priceData[0]));
                } else {
                    arrayList.add(toPrice(priceData[0], Integer.parseInt(priceData[1])));
                }
            }
            optionPriceMap.put(optionDateList.get(dateCount), arrayList.toArray(new BigDecimal[]{}));
            optionPriceCodeMap.put(optionDateList.get(dateCount), originList.toArray(new String[]{}));
            dateCount++;
        }
    }
}
