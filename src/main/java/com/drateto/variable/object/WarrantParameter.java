/*
 * Serializable, mutable set of warrant query criteria, read and written only through getters and
 * setters that store values without checks. The no-argument constructor calls initialize() to load
 * defaults, while the ten-argument constructor assigns fields directly and skips it. initialize()
 * can also be called later to reset an instance for a new query.
 */
package com.drateto.variable.object;

import java.io.Serializable;

public class WarrantParameter implements Serializable {
    public static final String BUNDLE_KEY = "WARRANT_PARAMETER";

    /**
     * Candidate values for mSendQRYType; initialize() sets -1, which is none of them.
     */
    public final static int SEND_QRY_BY_SECURITIES = 1;

    public final static int SEND_QRY_BY_MARKET_TYPE = 2;

    public final static int SEND_QRY_BY_FILTER = 3;

    /**
     * Fixed so that serialized instances stay readable after compatible changes to the class;
     * changing it makes previously serialized data fail to deserialize.
     */
    private static final long serialVersionUID = -7884200161403606789L;

    private String mSecurities; //查詢股票代號

    private String mQueryStockName;

    private String mProductMarketType; //上市櫃市場代號
    private int mType;        //類別
    private int mSide;        //開收

    private int mDays;          //距到期日

    /**
     * The unit is a tenth: a stored 25 means 2.5 times leverage.
     */
    private int mLeverage;      //實質槓桿（0.1倍）

    private int mRatio;         //多方價內外(%)

    private int mPage;          //頁碼

    private int mPCNT;          //每頁最大資料筆數

    private int mSendQRYType;

    public WarrantParameter() {
        initialize();
    }

    public int getDays() {
        return mDays;
    }

    public int getLeverage() {
        return mLeverage;
    }

    public int getPCNT() {
        return mPCNT;
    }

    public int getPage() {
        return mPage;
    }

    public String getProductMarketType() {
        return mProductMarketType;
    }

    public String getQueryStockName() {
        return mQueryStockName;
    }

    public int getRatio() {
        return mRatio;
    }

    public String getSecurities() {
        return mSecurities;
    }

    public int getSendQRYType() {
        return mSendQRYType;
    }

    public int getSide() {
        return mSide;
    }

    public int getType() {
        return mType;
    }

    /**
     * Resets all fields: the three strings become empty rather than null, the numeric criteria and
     * page become 0, page size returns to 50 and the query type to -1.
     */
    public void initialize() {
        mSecurities = "";
        mProductMarketType = "";
        mQueryStockName = "";

        mType = 0;        //類別
        mSide = 0;        //開收

        mDays = 0;          //距到期日

        mLeverage = 0;      //實質槓桿（0.1倍）

        mRatio = 0;         //多方價內外(%)

        mPage = 0;          //頁碼

        mPCNT = 50;          //每頁最大資料筆數

        mSendQRYType = -1;
    }

    public void setDays(int mDays) {
        this.mDays = mDays;
    }

    public void setLeverage(int mLeverage) {
        this.mLeverage = mLeverage;
    }

    public void setPCNT(int mPCNT) {
        this.mPCNT = mPCNT;
    }

    public void setPage(int mPage) {
        this.mPage = mPage;
    }

    public void setProductMarketType(String mProductMarketType) {
        this.mProductMarketType = mProductMarketType;
    }

    public void setQueryStockName(String mQueryStockName) {
        this.mQueryStockName = mQueryStockName;
    }

    public void setRatio(int mRatio) {
        this.mRatio = mRatio;
    }

    public void setSecurities(String mSecurities) {
        this.mSecurities = mSecurities;
    }

    public void setSendQRYType(int mSendQRYType) {
        this.mSendQRYType = mSendQRYType;
    }

    public void setSide(int mSide) {
        this.mSide = mSide;
    }

    public void setType(int mType) {
        this.mType = mType;
    }

    /**
     * Sets every criterion except mSendQRYType, which keeps the int default 0 because initialize()
     * is not called, so call setSendQRYType afterwards if a query type is needed.
     */
    public WarrantParameter(String mSecurities, String mQueryStockName, String mProductMarketType, int mType, int mSide,
                            int mDays,
                            int mLeverage,
                            int mRatio,
                            int mPage,
                            int mPCNT) {
        super();
        this.mSecurities = mSecurities;
        this.mProductMarketType = mProductMarketType;
        this.mQueryStockName = mQueryStockName;
        this.mType = mType;        //類別
        this.mSide = mSide;        //開收
        this.mDays = mDays;          //距到期日
        this.mLeverage = mLeverage;      //實質槓桿（0.1倍）
        this.mRatio = mRatio;         //多方價內外(%)
        this.mPage = mPage;          //頁碼
        this.mPCNT = mPCNT;          //每頁最大資料筆數
    }
}
