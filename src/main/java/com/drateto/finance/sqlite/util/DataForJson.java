package com.drateto.finance.sqlite.util;

import java.util.List;

public class DataForJson
{
    // Field names are the JSON keys of the stored data
    String a;
    List<StockGroup> b;

    public DataForJson(String gs, List<StockGroup> gsg)
    {
        a = gs;
        b = gsg;
    }

}
