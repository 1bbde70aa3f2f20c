/*
 * Holds one widget's settings: integer id, type, background, theme, current value and cell count,
 * plus string index, stock, charge id and group id. Both DataCrypt methods leave every value
 * readable. encrypt returns a field-by-field copy and decrypt returns this object, so a caller
 * using the common encrypt-then-store and load-then-decrypt path gets the same values back.
 */
package com.drateto.finance.sqlite.record;

import com.drateto.finance.sqlite.module.DataCrypt;

public class WidgetInfo implements DataCrypt<WidgetInfo>
{
    /**
     * 黑色背景
     */
    public static final int THEME_BLACK = 1;
    /**
     * 白色背景
     */
    public static final int THEME_WHITE = 0;

    private int id;
    private int type;
    private int background;
    /**
     * Defaults to 0, which equals THEME_WHITE; setTheme accepts any int without checking it
     * against the two constants.
     */
    private int theme;
    private int current;
    /**
     * A new widget starts with four cells unless setCellCount changes it; encrypt carries the
     * current count over to its copy.
     */
    private int cellCount = 4;
    private String index;
    private String stock;
    private String chargeID;
    private String groupID;

    public int getBackground()
    {
        return background;
    }

    public int getCellCount()
    {
        return cellCount;
    }

    public String getChargeID()
    {
        // Null becomes an empty string, so callers can compare or concatenate without a null
        // check; the other string getters return their fields as they are, null included.
        return chargeID == null ? "" : chargeID;
    }

    public int getCurrent()
    {
        return current;
    }

    public int getId()
    {
        return id;
    }

    public String getIndex()
    {
        return index;
    }

    /**
     * The StkGroupID accessor pair reads and writes the field groupID.
     */
    public String getStkGroupID()
    {
        return groupID;
    }

    public String getStock()
    {
        return stock;
    }

    public int getTheme()
    {
        return theme;
    }

    public int getType()
    {
        return type;
    }


    public void setBackground(int background)
    {
        this.background = background;
    }

    public void setCellCount(int cellCount)
    {
        this.cellCount = cellCount;
    }

    public void setChargeID(String chargeID)
    {
        this.chargeID = chargeID;
    }

    public void setCurrent(int current)
    {
        this.current = current;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public void setIndex(String index)
    {
        this.index = index;
    }

    public void setStkGroupID(String stkGroupID)
    {
        this.groupID = stkGroupID;
    }

    public void setStock(String stock)
    {
        this.stock = stock;
    }


    public void setTheme(int theme)
    {
        this.theme = theme;
    }

    public void setType(int type)
    {
        this.type = type;
    }

	@Override
	public WidgetInfo encrypt() {
		// A separate object, so changing the copy through its setters leaves this widget
		// unchanged.
		WidgetInfo info = new WidgetInfo();
		info.id = id;
		info.type = type;
		info.background = background;
		info.theme = theme;
		info.current = current;
		info.cellCount = cellCount;

		info.index = index;
		info.stock = stock;
		info.chargeID = chargeID;
		info.groupID = groupID;
		
		return info;
	}

	@Override
	public WidgetInfo decrypt() {
		return this;
	}

}
