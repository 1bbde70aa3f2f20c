/*
 * Chooses and holds one FinanceImpl (list, grid or diagram) from the mode saved under the
 * FinanceListMode preference, adjusting that saved mode to what CommonInfo.finance_mode allows.
 * Flag setters and queries are forwarded to the current implementation, and
 * setupModeAndCreateImplementation swaps it when the mode changes.
 */
package com.drateto.function.view;

import android.content.Context;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.variable.object.CommonInfo;

public class FinanceManager
{
    private FinanceImpl impl;
    private int mode = 0;
    private Context context;
    public static final int MODE_LIST = 0;
    public static final int MODE_GRID = 3;
    public static final int MODE_DAIGRAM = 4;
    public static final int MODE_ALL = 5;

    public FinanceManager(Context context, boolean multifunource)
    {
        this.context=context;
        SharePreferenceManager manager = new SharePreferenceManager(context);
        manager.loadPreference();
        int tempMode = manager.getInt("FinanceListMode", MODE_LIST);

        // Example: a saved grid mode with finance_mode 4 on a non-telecom product becomes diagram
        // and is saved, while a saved diagram mode with finance_mode 3 falls back to list and is
        // saved.
        if(tempMode==MODE_GRID && CommonInfo.productType!=CommonInfo.VERSION_TELECOM
                && CommonInfo.finance_mode==4)
        {
            tempMode = MODE_DAIGRAM;
            manager.putInt("FinanceListMode", tempMode);
        }
        else if(tempMode==MODE_DAIGRAM && CommonInfo.finance_mode==3)
        {
            tempMode = MODE_LIST;
            manager.putInt("FinanceListMode", tempMode);
        }

        // Without multifunource the list view is always used, and the recorded mode is list too.
        if(multifunource)
        {
            if (tempMode==MODE_LIST)
            {
                impl = new FinanceListImpl();
            }
            else if(tempMode==MODE_GRID)
            {
                impl = new FinanceGridImpl();
            }
            else if(tempMode==MODE_DAIGRAM)
            {
                impl = new FinanceDiagramImpl();
            }
            else
            {
                // Unknown saved values such as MODE_ALL become list, and the preference is reset,
                // but only when multifunource is true.
                impl = new FinanceListImpl();
                manager.putInt("FinanceListMode", MODE_LIST);
            }
        }
        else
        {
            impl = new FinanceListImpl();
            tempMode = MODE_LIST;
        }
        mode=tempMode;
    }

    public void setupModeAndCreateImplementation(int mode)
    {
        // The same mode keeps the current implementation and its flags. A change builds a fresh
        // implementation, so flags set on the old one are not carried over, and the preference is
        // not written.
        if (this.mode != mode)
        {
            if (mode==MODE_LIST)
            {
                impl = new FinanceListImpl();
            }
            else if(mode==MODE_GRID)
            {
                impl = new FinanceGridImpl();
            }
            else if(mode==MODE_DAIGRAM)
            {
                impl = new FinanceDiagramImpl();
            }
            else
            {
                // Unknown modes get a list view while this.mode stores the value passed, so
                // getMode can report MODE_ALL while a list is shown.
                impl = new FinanceListImpl();
            }
            this.mode = mode;
        }
    }

    public boolean isCustomList()
    {
        return impl.isCustomList();
    }

    public boolean isMyStockList()
    {
        return impl.isMyStockList();
    }

    public boolean enablePlaySound()
    {
        // Sound is enabled only for custom lists where isMyStockList is false.
        return isCustomList() && !isMyStockList();
    }

    public FinanceImpl getIMPL()
    {
        return impl;
    }

    public void setCustomList(boolean customList)
    {
        impl.setCustomList(customList);
    }

    public void setMyStockList(boolean myStockList)
    {
        impl.setMyStockList(myStockList);
    }

    public void setExtraGroupList(boolean extraGroupList)
    {
        impl.setExtraGroupList(extraGroupList);
    }

    public int getMode()
    {
        return mode;
    }
}
