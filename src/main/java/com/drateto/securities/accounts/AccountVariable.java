/*
 * Carries the values an account request needs: product ids, serial, IMEI, OS, unique id, time
 * margin, search type and market type codes. createBundle and restoreData use the same keys, so an
 * instance restored from its own bundle matches the saved one. Product id selection comes in two
 * forms: one chosen by the isSecurities flag, the other by an explicit ProdType that ignores the
 * flag.
 */
package com.drateto.securities.accounts;

import android.os.Bundle;

public class AccountVariable {

    public String sn;
    public long margin;
    public String unique;
    public String imei;
    public String os;
    private String prodId;
    private String tpProdId;
    private String searchType;

    /**
     * The HK, CN and US type codes start as "0". Only their setters or restoreData change them.
     */
    private String HKType = "0";
    private String CNType = "0";
    private String USType = "0";
    private boolean isSecurities;

    public AccountVariable() {
    }

    public AccountVariable(String prodId, String tpProdId, String unique, boolean isSecurities) {
        // Delegates with sn, imei and os null and margin 0. searchType also stays null.
        this(prodId, tpProdId, null, 0, null, null, unique, isSecurities);
    }

    /**
     * searchType stays null with this constructor. The nine-argument form below sets it from type.
     */
    public AccountVariable(String prodId, String tpProdId, String sn, long margin, String imei, String os, String unique, boolean isSecurities) {
        this.sn = sn;
        this.margin = margin;
        this.imei = imei;
        this.os = os;
        this.unique = unique;
        this.prodId = prodId;
        this.tpProdId = tpProdId;
        this.isSecurities = isSecurities;
    }

    public AccountVariable(String prodId, String tpProdId, String sn, long margin, String imei, String os, String unique, boolean isSecurities, String type) {
        this.sn = sn;
        this.margin = margin;
        this.imei = imei;
        this.os = os;
        this.unique = unique;
        this.prodId = prodId;
        this.tpProdId = tpProdId;
        this.isSecurities = isSecurities;
        this.searchType = type;
    }

    public Bundle createBundle() {
        Bundle bundle = new Bundle();

        bundle.putBoolean("isSecurities", isSecurities);
        bundle.putString("unique", unique);
        bundle.putString("tpProdId", tpProdId);
        bundle.putString("sn", sn);
        bundle.putLong("margin", margin);
        bundle.putString("imei", imei);
        bundle.putString("os", os);
        bundle.putString("prodId", prodId);
        bundle.putString("searchType", searchType);

        bundle.putString("HKType", HKType);
        bundle.putString("CNType", CNType);
        bundle.putString("USType", USType);

        return bundle;
    }

    /**
     * Prefixes "G:", e.g. prodId "X1" with DRATETO gives "G:X1".
     */
    public String getPid(ProdType type) {
        return "G:" + getProdId(type);
    }

    public String getProdId() {
        // Securities accounts return tpProdId and all others return prodId. The result is decided
        // by the flag alone, unlike getProdId(ProdType).
        if (isSecurities) {
            return tpProdId;
        } else {
            return prodId;
        }
    }

    /**
     * Every type other than DRATETO maps to tpProdId.
     */
    public String getProdId(ProdType type) {
        if (type == ProdType.DRATETO) {
            return prodId;
        } else {
            return tpProdId;
        }
    }

    /**
     * Bundle.getString returns null for absent keys, and getBoolean and getLong return false and
     * 0. A bundle that was not made by createBundle therefore turns the type codes from "0" into
     * null.
     */
    public void restoreData(final Bundle bundle) {
        isSecurities = bundle.getBoolean("isSecurities");
        unique = bundle.getString("unique");
        tpProdId = bundle.getString("tpProdId");
        sn = bundle.getString("sn");
        margin = bundle.getLong("margin");
        imei = bundle.getString("imei");
        os = bundle.getString("os");
        prodId = bundle.getString("prodId");
        searchType = bundle.getString("searchType");

        HKType = bundle.getString("HKType");
        CNType = bundle.getString("CNType");
        USType = bundle.getString("USType");

    }

    public String getHKType() {
        return HKType;
    }

    public void setHKType(String hKType) {
        HKType = hKType;
    }

    public String getCNType() {
        return CNType;
    }

    public void setCNType(String cNType) {
        CNType = cNType;
    }

    public String getUSType() {
        return USType;
    }

    public void setUSType(String uSType) {
        USType = uSType;
    }

    public String getSearchType() {
        return searchType;
    }

    public void setSearchType(String searchType) {
        this.searchType = searchType;
    }

    /**
     * DRATETO selects prodId in getProdId(ProdType) and therefore in getPid. TP selects tpProdId.
     */
    public enum ProdType {
        DRATETO,
        TP
    }

}
