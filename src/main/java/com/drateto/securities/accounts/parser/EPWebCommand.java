/*
 * Maps the arguments of the $EP command onto an AccWebCmdObject by fixed positions. Indices 0-21
 * are always read, and index 15 is always taken as common parameters. The common flag is forced
 * on, so setupTradeInfoAccWebParam will pass those parameters along. Any remaining arguments go to
 * P0-P9.
 */
package com.drateto.securities.accounts.parser;

import android.text.TextUtils;

import com.drateto.securities.object.AccWebCmdObject;

/**
 * ep1取消
 * */
public class EPWebCommand extends BaseAccountWebCommand {
    @Override
    void resolveAction(String action) {
        // An empty name, or any name other than $EP, leaves action unchanged.
        if (TextUtils.isEmpty(action)) return;

        if (action.equals("$EP")) {
            this.action = AccWebAction.$EP;
        }
    }

    @Override
    AccWebCmdObject buildWebCommandObject() {
        // Needs at least 22 params; fewer make a positional get throw IndexOutOfBoundsException.
        // Trailing empty arguments dropped by split count as missing.
        AccWebCmdObject AccWebCmdObject = new AccWebCmdObject();

        AccWebCmdObject.description = params.get(0);
        AccWebCmdObject.updatableVol = params.get(1);
        AccWebCmdObject.isDeleteOnly = params.get(2);
        AccWebCmdObject.canUpdateVol = params.get(3);
        AccWebCmdObject.canUpdatePrice = params.get(4);
        AccWebCmdObject.canUpdateToMaketPrice = params.get(5);
        AccWebCmdObject.canUpdateToStopLossMarketPrice = params.get(6);
        AccWebCmdObject.canUpdateToStopLossLimitPrice = params.get(7);

        AccWebCmdObject.eMark = params.get(8);
        AccWebCmdObject.eStockId = params.get(9);
        AccWebCmdObject.expirationDate = params.get(10);
        AccWebCmdObject.exercisePrice = params.get(11);
        AccWebCmdObject.capu = params.get(12);
        AccWebCmdObject.orderNo = params.get(13);
        AccWebCmdObject.orderSN = params.get(14);

        AccWebCmdObject.commonParameters = params.get(15);
        setCommonParameter(true);

        AccWebCmdObject.orderPrice = params.get(16);
        AccWebCmdObject.priceDenominator = params.get(17);
        AccWebCmdObject.priceNumerator = params.get(18);
        AccWebCmdObject.touchPrice = params.get(19);
        AccWebCmdObject.touchPriceDenominator = params.get(20);
        AccWebCmdObject.touchPriceNumerator = params.get(21);

        // Extras begin right after the touch-price fields; with 24 params, P0 and P1 get indices
        // 22 and 23.
        fillParams(AccWebCmdObject, 22);

        return AccWebCmdObject;
    }
}
