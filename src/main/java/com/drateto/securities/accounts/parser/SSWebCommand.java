/*
 * Maps $SS or $SS1 arguments by position into eight fixed fields, including stock id and unit,
 * then optional common parameters at index 8, then up to ten extras.
 */
package com.drateto.securities.accounts.parser;

import com.drateto.securities.object.AccWebCmdObject;

/**
 * ss1刪改,取消動作
 * */
public class SSWebCommand extends BaseAccountWebCommand {
    @Override
    void resolveAction(String action) {
        if (action.equals("$SS")) {
            this.action = AccWebAction.$SS;
        } else if (action.equals("$SS1")) {
            this.action = AccWebAction.$SS1;
        }
    }

    /**
     * Needs at least eight params. With the flag set, 10 params give common parameters at index 8
     * and P0 from index 9; otherwise P0 and P1 come from indices 8 and 9.
     */
    @Override
    AccWebCmdObject buildWebCommandObject() {
        AccWebCmdObject AccWebCmdObject = new AccWebCmdObject();

        AccWebCmdObject.description = params.get(0);
        AccWebCmdObject.stockId = params.get(1);
        AccWebCmdObject.orderVol = params.get(2);
        AccWebCmdObject.updatableVol = params.get(3);
        AccWebCmdObject.unit = params.get(4);
        AccWebCmdObject.isDeleteOnly = params.get(5);
        AccWebCmdObject.orderNo = params.get(6);
        AccWebCmdObject.orderSN = params.get(7);

        if (hasCommonParamsVariable()) {
            AccWebCmdObject.commonParameters = params.get(8);
        }

        fillParams(AccWebCmdObject, hasCommonParamsVariable() ? 9 : 8);

        return AccWebCmdObject;
    }

    @Override
    public AccWebAction getAction() {
        return action;
    }

}
