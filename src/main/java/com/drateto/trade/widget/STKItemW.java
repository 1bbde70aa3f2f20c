/*
 * Holds the quote data for one security in public fields and has no behavior of its own: prices,
 * limits, time parts, five-level book arrays, trade rows and display flags. PriceTextView.setPrice
 * reads upPrice, dnPrice and yClose from it. Most strings start as null, while the inside and
 * outside volumes, IOCount and adveragePrice start as "0".
 */
package com.drateto.trade.widget;

public class STKItemW {
    /**
     * Status constants 0 to 3. The class keeps them only as constants and holds no field of their
     * type.
     */
    public static final int DELAY_CLOSE = 3;
    public static final int STOP_DEAL = 0;
    public static final int STOP_DEAL_AND_FALLDOWN = 1;
    public static final int STOP_DEAL_AND_RISEUP = 2;

    public String idCode = null;
    public String flap = null;// 震幅
    public String range = null;// 振幅
    public String IOCount = "0";// 內外盤
    public String IODishFlag = null; // 內外盤揭示旗標
    public String insideVol = "0";// 內盤量
    public String outsideVol = "0";// 外盤量
    public String cSVolum = null; // 委賣VOLUM
    public String cBVolum = null; // 委買VOLUM
    public String adveragePrice = "0";// 平均價
    public boolean rangeFlag = false;
    public boolean flapFlag = false;
    public boolean adveragePriceFlag = false;
    public boolean outsideFlag = false;
    public long productStatus = 0;
    // 失價中暫緩開啟音訊檔記錄
    public boolean openSoundPlay = false;
    // 是否產生商品名稱音檔
    public boolean productNameSoundFileExist = false;
    // 是否播放音檔
    public boolean soundOn = false;
    // 暫停交易之標記,送出交易時的辨識
    public String status = null;
    // 各個欄位的交易所推送毫秒數
    public boolean[] pushFlag = new boolean[25];

    public String type = null;
    public String name = null;
    public String classes = null;// 分業
    public String marketType = null;// 市場別

    public String deal = null; // 成交
    public String open = null;
    public String hi = null;
    public String low = null;
    public String yClose = null;

    public String buy = null; // 買價(委買)
    public String cBuy = null; // 許買價

    public String sell = null; // 賣價(委賣)
    public String cSell = null; // 許賣價

    public String upPrice = null; // 漲停價
    public String dnPrice = null; // 跌停價

    public String hour = null;
    public String minute = null;
    public String second = null;

    public String alarmProductExplain = null; // 公告資訊 (商品狀況訊息)
    public String pauseDealDateTime = null; // 交易暫停日期時間
    public String resumeDealDataTime = null; // 交易恢復日期時間

    // 本欄位是期貨商品，交易所推送時間
    // 只跟 DratetoTextView 拿到的推送時間對碼（進行和 SystemTime 差異的運算）
    public String futureDV = null;

    public String startDay = null;// 是否為近遠月(車牌)

    public String productAlertMsg = null; // 商品狀態異常訊息

    public String[] name2 = null;// 權證商品中文名

    public String volum = null; // 當日累計成交

    public String[] buy5 = null;
    public String[] bVolum5 = null;

    public String[] sell5 = null;
    public String[] sVolum5 = null;

    /**
     * Trade rows as a two-dimensional array, unlike the list type that PriceDetailView reads from
     * STKItem.
     */
    public String[][] tick = null;
    public String srcTickExtend = null;
    public String bBestFive = null;
    public String warrantCode = null;// 權證編
    public String warrantName = null;// 權證名

    public String year = null;
    public String month = null;
    public String day = null;
    public String reckon = null;// 單位正負值

    public String last = null;// 高低不同欄位.
    public String capital = null;// 高低不同欄位.

    public String error = null;

    public String[] errorArray = null;
    /**
     * Unit size as an int, defaulting to 1000.
     */
    public int unit = 1000;

    // 興櫃推薦證券資訊
    public String[][] emergingRecommendSecurities = null;

    public String singleVolume[] = null;
    public boolean singleVolumeFlag = false;

    public String upDnPrice = null;
    public String upDnFlag = null;

    public String digitFormat = null;

    public String nOffSet = null;

    /**
     * 4 by 5 and 4 flags for the five-level book, all false until set.
     */
    public boolean fBest5[][] = new boolean[4][5];
    public boolean fVirtual[] = new boolean[4];
    public String fictitious[] = null;
    public boolean modifyTickData = false;
}
