/*
 * Maps $ES or $ES1 arguments by position: five fixed fields, then common parameters at index 5
 * only when the flag was set before parsing, then up to ten extras.
 */
package com.drateto.securities.accounts.parser;

import android.text.TextUtils;

import com.drateto.securities.object.AccWebCmdObject;

/**
 * Es1刪改,取消動作
 * */
public class ESWebCommand extends BaseAccountWebCommand {
    @Override
    void resolveAction(String action) {
        if (TextUtils.isEmpty(action)) return;

        if (action.equals("$ES")) {
            this.action = AccWebAction.$ES;
        } else if (action.equals("$ES1")) {
            this.action = AccWebAction.$ES1;
        }
    }

    @Override
    AccWebCmdObject buildWebCommandObject() {
        AccWebCmdObject AccWebCmdObject = new AccWebCmdObject();

        AccWebCmdObject.description = params.get(0);
        AccWebCmdObject.updatableVol = params.get(1);
        AccWebCmdObject.isDeleteOnly = params.get(2);
        AccWebCmdObject.orderNo = params.get(3);
        AccWebCmdObject.orderSN = params.get(4);

        // The flag shifts every extra. With it set, 8 params give common parameters at index 5 and
        // P0-P1 from indices 6-7; without it, P0-P2 come from indices 5-7.
        if (hasCommonParamsVariable()) {
            AccWebCmdObject.commonParameters = params.get(5);
        }

        fillParams(AccWebCmdObject, hasCommonParamsVariable() ? 6 : 5);

        return AccWebCmdObject;
    }
}
