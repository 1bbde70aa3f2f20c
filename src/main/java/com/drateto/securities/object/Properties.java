/*
 * Keeps one app-wide set of configuration switches and values in a static instance that
 * getInstance creates lazily, reset replaces with defaults and restore swaps for an unparceled
 * copy. The settings can be written to a Parcel so they survive being recreated. writeToParcel and
 * the Parcel constructor handle the fields in exactly the same order and with matching write/read
 * pairs, so a field added to one must go in the same spot in the other.
 */
package com.drateto.securities.object;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class Properties implements Parcelable {
    /**
     * Shared by getInstance, reset and restore, and stays null until the first of them runs; being
     * public, other code can also assign it directly.
     */
    public static Properties instance;

    /**
     * Creates the object on the first call only; later calls return that same object until reset
     * or restore replaces it.
     */
    public static Properties getInstance() {
        if (instance == null)
            instance = new Properties();
        return instance;
    }

    /**
     * Installs a new object with field defaults; references obtained earlier from getInstance keep
     * pointing at the old object.
     */
    public static void reset() {
        instance = new Properties();
    }

    /**
     * Only a Properties argument replaces the instance; null or any other Parcelable leaves the
     * current one untouched.
     */
    public static void restore(Parcelable parcelable) {
        if (parcelable != null && parcelable instanceof Properties) {
            instance = (Properties) parcelable;
        }
    }

    //For AP itself case
    public String ORDER_TEL = ""; //電子交易單位客服電話
    public String[] warrantTypeCodeGroup; //權證商品類別清單
    public int CGSignedHashAlgor = 2; //CGSignedHash 演算法設定
    public String OutLinkOrderChannel = "";
    public boolean showWarrantOrderAlert = false; //交易提醒功能開關
    public boolean isStockOrderForwardQueryResult = false; //證券複委託查詢結果開關
    public String webUrlMode = ""; //WebViewer 顯示url來源
    public boolean hasShowStockDogDeclaration = false; //數位遊行旗標聲明頁面是否已顯示過
    public String stockDogDeclarationMode = "99"; //數位遊行旗標聲明頁面要顯示的聲明書flag
    public boolean isShowStockMSMessage = false; //顯示 MSMessgae
    public boolean useOneListAccountView = true; //帳號下拉選單開關
    public boolean useOldAccountListView = false;
    public boolean useNewOptionDateFile = true; //期貨契約月份檔開關
    public boolean connectTPFirst = false; //連線順序開關
    public boolean useBuildinFingerPrintDialog = false; //指紋辨識自制彈窗開關
    public boolean enableFOAfterTimeTrading = false;//盤後交易功能開關
    public boolean useNewFoTradeStopScreen = false;//新化停損變更頁面開關
    public String WVURL;
    public String[] reloadActivePageFuncId;
    public boolean getServerSslProtocol = false;
    public boolean enableFOTradeStopMoveRange = false;
    public boolean enableSpeedOrder = false; //速單功能開關
    public int speedOrderMarket = 1; //速單商品市場別
    public int speedOrderQueryInterval = 30000; //速單查詢trend的間隔 (ms)
    public boolean checkCertificateStatus = true;
    public boolean enableOfficialIdMaskPolicy = false; //正式環境遮罩政策開關
    /**
     * Has no initializer, so it starts false like the other flags without one.
     */
    public boolean openSubBrokerageBestBidAsk;

    /**
     * Stays null until assigned. writeStringList and createStringArrayList carry a null list
     * across a Parcel as null.
     */
    public List<String> trustedWVURL;

    public boolean loadBrokerAspWithLocalFile = false;

    //=====================================================//

    private Properties() {

    }

    /**
     * Matches by substring rather than equality: with IDs {"A01"}, a pageFuncID of "XA01Y" returns
     * true. A null ID array or an empty pageFuncID returns false. An empty ID would match any
     * pageFuncID, which setReloadActivePageFuncId prevents by dropping empty entries.
     */
    public boolean isReloadActiveMsgPage(String pageFuncID) {

        if (reloadActivePageFuncId != null)
            for (String ID : reloadActivePageFuncId) {
                if (!TextUtils.isEmpty(pageFuncID) && pageFuncID.contains(ID))
                    return true;
            }
        return false;
    }

    /**
     * Null and empty elements are skipped. If nothing survives, the previous array is kept instead
     * of being cleared. A null array throws a NullPointerException from the loop.
     */
    public void setReloadActivePageFuncId(String[] array) {
        ArrayList<String> ids = new ArrayList<>();
        for (String element : array) {
            if (!TextUtils.isEmpty(element))
                ids.add(element);
        }
        if (!ids.isEmpty())
            reloadActivePageFuncId = ids.toArray(new String[0]);
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Booleans go through writeValue as tagged boxed values, and ints go through writeInt.
     * OutLinkOrderChannel is not written, so a restored object gets that field's initializer
     * value.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeValue(showWarrantOrderAlert);
        out.writeValue(isStockOrderForwardQueryResult);
        out.writeStringArray(warrantTypeCodeGroup);
        out.writeValue(openSubBrokerageBestBidAsk);
        out.writeStringArray(reloadActivePageFuncId);
        out.writeString(webUrlMode);
        out.writeString(WVURL);
        out.writeStringList(trustedWVURL);
        out.writeString(ORDER_TEL);
        out.writeValue(hasShowStockDogDeclaration);
        out.writeString(stockDogDeclarationMode);
        out.writeValue(isShowStockMSMessage);
        out.writeValue(enableFOAfterTimeTrading);
        out.writeInt(CGSignedHashAlgor);
        out.writeValue(useOneListAccountView);
        out.writeValue(useOldAccountListView);
        out.writeValue(useNewOptionDateFile);
        out.writeValue(connectTPFirst);
        out.writeValue(useBuildinFingerPrintDialog);
        out.writeValue(useNewFoTradeStopScreen);
        out.writeValue(getServerSslProtocol);
        out.writeValue(enableSpeedOrder);
        out.writeInt(speedOrderMarket);
        out.writeInt(speedOrderQueryInterval);
        out.writeValue(enableFOTradeStopMoveRange);
        out.writeValue(checkCertificateStatus);
        out.writeValue(enableOfficialIdMaskPolicy);
        out.writeValue(loadBrokerAspWithLocalFile);
    }

    /**
     * this() runs the field initializers first, so any field the parcel does not carry keeps its
     * default. Each readValue returns a Boolean that the cast unboxes.
     */
    private Properties(Parcel in) {
        this();

        showWarrantOrderAlert = (boolean) in.readValue(boolean.class.getClassLoader());
        isStockOrderForwardQueryResult = (boolean) in.readValue(boolean.class.getClassLoader());
        warrantTypeCodeGroup = in.createStringArray();
        openSubBrokerageBestBidAsk = (boolean) in.readValue(boolean.class.getClassLoader());
        reloadActivePageFuncId = in.createStringArray();
        webUrlMode = in.readString();
        WVURL = in.readString();
        trustedWVURL = in.createStringArrayList();
        ORDER_TEL = in.readString();
        hasShowStockDogDeclaration = (boolean) in.readValue(boolean.class.getClassLoader());
        stockDogDeclarationMode = in.readString();
        isShowStockMSMessage = (boolean) in.readValue(boolean.class.getClassLoader());
        enableFOAfterTimeTrading = (boolean) in.readValue(boolean.class.getClassLoader());
        CGSignedHashAlgor = in.readInt();
        useOneListAccountView = (boolean) in.readValue(boolean.class.getClassLoader());
        useOldAccountListView = (boolean) in.readValue(boolean.class.getClassLoader());
        useNewOptionDateFile = (boolean) in.readValue(boolean.class.getClassLoader());
        connectTPFirst = (boolean) in.readValue(boolean.class.getClassLoader());
        useBuildinFingerPrintDialog = (boolean) in.readValue(boolean.class.getClassLoader());
        useNewFoTradeStopScreen = (boolean) in.readValue(boolean.class.getClassLoader());
        getServerSslProtocol = (boolean) in.readValue(boolean.class.getClassLoader());
        enableSpeedOrder = (boolean) in.readValue(boolean.class.getClassLoader());
        speedOrderMarket = in.readInt();
        speedOrderQueryInterval = in.readInt();
        enableFOTradeStopMoveRange = (boolean) in.readValue(boolean.class.getClassLoader());
        checkCertificateStatus = (boolean) in.readValue(boolean.class.getClassLoader());
        enableOfficialIdMaskPolicy = (boolean) in.readValue(boolean.class.getClassLoader());
        loadBrokerAspWithLocalFile = (boolean) in.readValue(boolean.class.getClassLoader());
    }

    /**
     * Android uses this to rebuild the object in restore flows and to size typed arrays through
     * newArray.
     */
    public static final Parcelable.Creator<Properties> CREATOR = new Parcelable.Creator<Properties>() {
        public Properties createFromParcel(Parcel in) {
            return new Properties(in);
        }

        public Properties[] newArray(int size) {
            return new Properties[size];
        }
    };
}
