/*
 * Contract for a catalog entry that exposes its code, a description and string arrays of names,
 * codes, id codes and market types, and that accepts new items by code.
 */
package com.drateto.variable.object;

public interface IEOCatalogEntry {
    String getCode();
    String[] getNameList();
    String[] getCodeList();
    String[] getCatalogEntryIdCodeList();
    String[] getCatalogEntryMarketTypeList();
    String getDescription();
    void addItem(String code);
}
