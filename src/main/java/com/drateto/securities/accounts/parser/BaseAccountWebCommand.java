/*
 * Parses a script-style call such as NAME(a, b, c) into an action and a command object filled by
 * field. parseCommand splits the text, passes the name to the subclass's resolveAction, passes
 * each argument through TPUtil.trim into params, then lets the subclass's buildWebCommandObject
 * map params by position. The shared hasCommonParamsVariable flag tells subclasses whether one
 * slot holds common parameters, and later makes setupTradeInfoAccWebParam hand them to a
 * TradeInfo. Set it before parseCommand for subclasses that read it while building.
 */
package com.drateto.securities.accounts.parser;

import android.content.Context;

import com.drateto.securities.model.AccountWebCommand;
import com.drateto.securities.object.AccWebCmdObject;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.utility.TPUtil;

import java.util.ArrayList;

/**
 * 底層指令處理
 * */
public abstract class BaseAccountWebCommand implements AccountWebCommand {
    protected AccWebCmdObject webCommandObject;
    protected ArrayList<String> params = new ArrayList<String>();
    private boolean hasCommonParamsVariable;
    abstract void resolveAction(String action);
    abstract AccWebCmdObject buildWebCommandObject();

    protected AccountWebCommand.AccWebAction action;


    /**
     * Text without "(" makes indexOf return -1, so the first substring throws. The argument list
     * runs from the first "(" to the last ")". String.split drops trailing empty strings, so
     * "$ES(a,b,,)" yields only two params. params is only ever appended to, so parsing twice on
     * one instance stacks both argument lists.
     */
    void parseParams(String webCommand) {
        // 取得原先指令名稱
        resolveAction(webCommand.substring(0, webCommand.indexOf("(")));

        // 取出指令Script參數
        String allParam = webCommand.substring(webCommand.indexOf("(") + 1, webCommand.lastIndexOf(")"));

        for (String param : allParam.split(",")) {
            if (param == null) {
                params.add("");
            } else {
                params.add(TPUtil.trim(param));
            }
        }
    }

    /**
     * Copies at most ten trailing params, from startIdx on, into P0..P9; startIdx advances
     * together with i, so each read equals params.get(i). Example: 25 params and startIdx 22 fill
     * P0-P2 from indices 22-24 and leave P3-P9 unset. If the size is at or below startIdx, nothing
     * is filled.
     */
    AccWebCmdObject fillParams(AccWebCmdObject accWebCmdObject, int startIdx) {
        if (params.size() >= startIdx) {
            // 迴圈起始位置與 上面同個class中的欄位不同index不同所以另開一個常數
            int paramStartIdx = startIdx;
            for (int i = paramStartIdx; i < params.size(); i++) {
                int idx = i - paramStartIdx;
                if (idx == 0) {
                    accWebCmdObject.P0 = params.get(startIdx++);
                } else if (idx == 1) {
                    accWebCmdObject.P1 = params.get(startIdx++);
                } else if (idx == 2) {
                    accWebCmdObject.P2 = params.get(startIdx++);
                } else if (idx == 3) {
                    accWebCmdObject.P3 = params.get(startIdx++);
                } else if (idx == 4) {
                    accWebCmdObject.P4 = params.get(startIdx++);
                } else if (idx == 5) {
                    accWebCmdObject.P5 = params.get(startIdx++);
                } else if (idx == 6) {
                    accWebCmdObject.P6 = params.get(startIdx++);
                } else if (idx == 7) {
                    accWebCmdObject.P7 = params.get(startIdx++);
                } else if (idx == 8) {
                    accWebCmdObject.P8 = params.get(startIdx++);
                } else if (idx == 9) {
                    accWebCmdObject.P9 = params.get(startIdx++);
                    break;
                }
            }
        }
        return accWebCmdObject;
    }

    @Override
    public void parseCommand(String command) {
        parseParams(command);

        webCommandObject = buildWebCommandObject();
    }


    @Override
    public void setCommonParameter(boolean isNeedCommon) {
        hasCommonParamsVariable = isNeedCommon;
    }

    @Override
    public AccountWebCommand.AccWebAction getAction() {
        return action;
    }

    @Override
    public AccWebCmdObject getWebCommandObject() {
        return webCommandObject;
    }

    @Override
    public boolean hasCommonParamsVariable() {
        return hasCommonParamsVariable;
    }

    /**
     * When the flag is set this needs parseCommand to have run first, since webCommandObject is
     * null until then.
     */
    @Override
    public void setupTradeInfoAccWebParam(Context context, TradeInfo tradeInfo) {
        if (hasCommonParamsVariable()) {
            tradeInfo.setPARAM(webCommandObject.commonParameters);
        }
    }

}
