/*
 * Maps $FS or $FS1 arguments by position into ten fixed fields, then optional common parameters at
 * index 10, then up to ten extras.
 */
package com.drateto.securities.accounts.parser;

import com.drateto.securities.object.AccWebCmdObject;

public class FSWebCommand extends BaseAccountWebCommand {
    @Override
    void resolveAction(String action) {
        // There is no empty check here, but an empty name matches neither case and leaves action
        // unchanged.
        if (action.equals("$FS")) {
            this.action = AccWebAction.$FS;
        } else if (action.equals("$FS1")) {
            this.action = AccWebAction.$FS1;
        }
    }

    @Override
    AccWebCmdObject buildWebCommandObject() {
        AccWebCmdObject webCmdObj = new AccWebCmdObject();

        webCmdObj.description = params.get(0);
        webCmdObj.orderVol = params.get(1);
        webCmdObj.updatableVol = params.get(2);
        webCmdObj.isDeleteOnly = params.get(3);
        webCmdObj.orderNo = params.get(4);
        webCmdObj.orderSN = params.get(5);
        webCmdObj.ORCN = params.get(6);
        webCmdObj.orderPrice = params.get(7);
        webCmdObj.dealVol = params.get(8);
        webCmdObj.isSingleContract = params.get(9);

        // Whether index 10 holds common parameters depends on the flag set before parseCommand;
        // with the flag off, index 10 becomes P0.
        if (hasCommonParamsVariable()) {
            webCmdObj.commonParameters = params.get(10);
        }

        fillParams(webCmdObj, hasCommonParamsVariable() ? 11 : 10);

        return webCmdObj;
    }

    @Override
    public AccWebAction getAction() {
        return action;
    }

}
