/*
 * Holds the data for one account screen: plain strings, a string-list field, two-dimensional
 * string tables keyed by category, a name-to-value link table, a table of sub-menus keyed by
 * function number, a list of WebButton entries and an AccountMenuHelper. It can be carried in
 * three ways: Java serialization, an Android Parcel written and read field by field in one fixed
 * order, and a Bundle with one named key per field that restoreData reads back. Five boolean view
 * flags feed getSHOWTYPE, which turns them into a numeric screen type. createWebButton and
 * setAccountMenu fill the button list and the menu helper from delimited strings.
 */
package com.drateto.securities.object;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.drateto.securities.utility.BundleUtility;
import com.drateto.securities.utility.ParcelHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * Mostly a bag of getters and setters. Logic lives only in the lazy table builders, the
 * button-string parser, the screen-type chooser and the Parcel and Bundle round trips.
 */
public class AccountsObject implements Serializable, Parcelable {

    /**
     * Java serialization checks this value when it reads a stored instance, so changing it makes
     * instances written earlier unreadable.
     */
    private static final long serialVersionUID = 7313758132825851458L;

    private String ARELOAD;
    private String ARELOADSCRIPT;
    private String ARELOADURL;
    private String URL;
    private String URLMODE;
    private String AGREESIGN;
    private String ACCInfo;
    private String CAP;
    private String CODE;
    private String CSS;
    private String[] DLG;
    private String DATA;
    private String HOLDFLAG;// 持股現資狀態
    private String NEWPAGE;
    private String PTN;
    public String PWCENTER;// 改密碼地方
    private String RELOAD;
    private String HTML;
    private String STKLST;// 搜尋列股票種類
    private String MSG;
    private String TCOMMAND;
    private String VARB;
    private String VART;
    private String MSGACT;
    /**
     * Starts as an empty string rather than null, so getIBT returns "" on a new object. A Parcel
     * or Bundle restore can still put null here.
     */
    private String IBT = "";
    /**
     * Kept as a string with a default. restoreData replaces it with Bundle.getString, which yields
     * null when the key is absent, so the default does not survive a bundle that lacks the key.
     */
    private String RELOADSEC = "2500";// 預設值
    private String DLGMODE;

    public String getARELOADSCRIPT() {
        return ARELOADSCRIPT;
    }

    public void setARELOADSCRIPT(String aRELOADSCRIPT) {
        ARELOADSCRIPT = aRELOADSCRIPT;
    }

    public String getARELOADURL() {
        return ARELOADURL;
    }

    public void setARELOADURL(String aRELOADURL) {
        ARELOADURL = aRELOADURL;
    }

    /*targetChoices list*/
    private Hashtable<String, String> Link_Func = null;// 存放返回點的param name=value
    private String[][] LIST;// 定存進
    private String[][] NLIST;// 信託
    private String[][] NFOLIST;//海外定存
    private String[][] TLIST;// 活存進
    private String[][] FOLIST;// 海外定存進
    private String[][] GLIST;// 海外活存進
    private String[][] ELIST;// e-Save
    /**
     * Built lazily by setSUBLIST and keyed by function number. Each value is a whole sub-menu
     * table.
     */
    private Hashtable<String, String[][]> SUBLIST;// 股票子選單
    private String[][] BTN;
    private String[][] FUND;// 基金
    private String[][] HKSTK;// 港股
    private String[][] TGLIST;// 海外活存出
    private String[][] ILIST;// 保險進
    private String[][] TILIST;// 保險出
    private String[][] TFOLIST;// 海外定存出
    private String[][] TELIST;// e-Save出
    private String[][] NGLIST;// 海外活存進 new
    private String[][] NELIST;// e-Save進 new
    private String[][] STKLIST;
    private String[][] MENU;// 帳務查詢
    /**
     * Starts as an empty list so addWebButton works on a new object. restoreData may replace it
     * with whatever the bundle holds, which is why getWebButtonGroup guards against null.
     */
    private List<WebButton> mWebButtonGroup = new ArrayList<>();
    private boolean isList;
    private boolean isMenu;
    private boolean isHtml;
    private boolean isPtn;
    private boolean isStkList;
    /**
     * Starts at the "no match" value 99. It is overwritten on every call to getSHOWTYPE, so a
     * value passed to setSHOWTYPE lasts only until the next get.
     */
    private int SHOWTYPE = 99;// 帳務樣式
    /**
     * Starts at 100 and changes only through setMSGACTSECS with a non-empty string, or through a
     * Parcel or Bundle restore.
     */
    private int MSGACTSECS = 100;
    /**
     * Created eagerly so setAccountMenu can add items to a fresh object without a null check.
     */
    private AccountMenuHelper mAccountMenuHelper = new AccountMenuHelper();

    public AccountsObject() {
        super();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: helper, link table, buttons,
     * the 2D tables, the sub-menu table, then the strings and ints. Any field added or moved must
     * change at the same position in both methods, or every later read gets the wrong data.
     */
    public AccountsObject(Parcel in) {
        this();
        mAccountMenuHelper = in.readParcelable(AccountMenuHelper.class.getClassLoader());
        Link_Func = ParcelHelper.readHashtable(in, String.class, String.class);
        mWebButtonGroup = in.createTypedArrayList(WebButton.CREATOR);
        LIST = ParcelHelper.read2DimensionStringArray(in);
        NLIST = ParcelHelper.read2DimensionStringArray(in);
        NFOLIST = ParcelHelper.read2DimensionStringArray(in);
        NGLIST = ParcelHelper.read2DimensionStringArray(in);
        NELIST = ParcelHelper.read2DimensionStringArray(in);
        TLIST = ParcelHelper.read2DimensionStringArray(in);
        FOLIST = ParcelHelper.read2DimensionStringArray(in);
        GLIST = ParcelHelper.read2DimensionStringArray(in);
        ELIST = ParcelHelper.read2DimensionStringArray(in);
        SUBLIST = ParcelHelper.readHashtableWith2DArray(in, String.class, String.class);
        STKLIST = ParcelHelper.read2DimensionStringArray(in);
        BTN = ParcelHelper.read2DimensionStringArray(in);
        MENU = ParcelHelper.read2DimensionStringArray(in);
        FUND = ParcelHelper.read2DimensionStringArray(in);
        HKSTK = ParcelHelper.read2DimensionStringArray(in);
        TGLIST = ParcelHelper.read2DimensionStringArray(in);
        ILIST = ParcelHelper.read2DimensionStringArray(in);
        TILIST = ParcelHelper.read2DimensionStringArray(in);
        TFOLIST = ParcelHelper.read2DimensionStringArray(in);
        TELIST = ParcelHelper.read2DimensionStringArray(in);
        CAP = in.readString();
        CSS = in.readString();
        CODE = in.readString();
        HTML = in.readString();
        AGREESIGN = in.readString();
        MSG = in.readString();
        MSGACT = in.readString();
        PTN = in.readString();
        DATA = in.readString();
        NEWPAGE = in.readString();
        RELOAD = in.readString();
        ACCInfo = in.readString();
        TCOMMAND = in.readString();
        // DLG travels as a single String[], written with writeStringArray, so it is read back with
        // createStringArray and not with readString.
        DLG = in.createStringArray();
        SHOWTYPE = in.readInt();
        STKLST = in.readString();
        VART = in.readString();
        VARB = in.readString();
        ARELOAD = in.readString();
        ARELOADURL = in.readString();
        ARELOADSCRIPT = in.readString();
        URL = in.readString();
        URLMODE = in.readString();
        IBT = in.readString();
        RELOADSEC = in.readString();
        MSGACTSECS = in.readInt();
        DLGMODE = in.readString();
    }

    /**
     * Android builds Parcelable objects through this static CREATOR. createFromParcel hands the
     * parcel to the Parcel constructor, so the read order lives there.
     */
    public static final Creator<AccountsObject> CREATOR = new Creator<AccountsObject>() {
        @Override
        public AccountsObject createFromParcel(Parcel in) {
            return new AccountsObject(in);
        }

        @Override
        public AccountsObject[] newArray(int size) {
            return new AccountsObject[size];
        }
    };

    public String getDLGMODE() {
        return DLGMODE;
    }

    public void setDLGMODE(String DLGMODE) {
        this.DLGMODE = DLGMODE;
    }

    public String getRELOADSEC() {
        return RELOADSEC;
    }

    public void setRELOADSEC(String RELOADSEC) {
        this.RELOADSEC = RELOADSEC;
    }

    public int getMSGACTSECS() {
        return MSGACTSECS;
    }

    //從前台設定秒數
    public void setMSGACTSECS(String secs) {
        if (!TextUtils.isEmpty(secs)) {
            this.MSGACTSECS = Integer.valueOf(secs);
        }
    }

    public AccountMenuHelper getAccountMenuHelper() {
        return mAccountMenuHelper;
    }

    public void setAccountMenuHelper(AccountMenuHelper mAccountMenuHelper) {
        this.mAccountMenuHelper = mAccountMenuHelper;
    }

    public String getARELOAD() {
        return ARELOAD;
    }

    public void setARELOAD(String ARELOAD) {
        this.ARELOAD = ARELOAD;
    }

    public String getACCINFO() {
        return ACCInfo;
    }

    public void setACCINFO(String ACCINFO) {
        this.ACCInfo = ACCINFO;
    }

    public String getCAP() {
        // Returns "" instead of null, so callers can use the caption directly. getCSS and getHTML
        // follow the same rule, while the other string getters return null as stored.
        return this.CAP == null ? "" : CAP;
    }

    public void setCAP(String CAP) {
        this.CAP = CAP;
    }

    public String getAGREESIGN() {
        return this.AGREESIGN;
    }

    public void setAGREESIGN(String aGREESIGN) {
        this.AGREESIGN = aGREESIGN;
    }

    public String getCODE() {
        return this.CODE;
    }

    public void setCODE(String CODE) {
        this.CODE = CODE;
    }

    public String getCSS() {
        return this.CSS == null ? "" : CSS;
    }

    public void setCSS(String CSS) {
        this.CSS = CSS;
    }

    public Hashtable<String, String> getLink_Func() {
        return Link_Func;
    }

    public void setLink_Func(Hashtable<String, String> link_Func) {
        Link_Func = link_Func;
    }

    /**
     * A null or blank name, such as "  ", is ignored and nothing is stored. A null value is stored
     * as "" because Hashtable rejects null values. Adding the same name twice keeps only the last
     * value.
     */
    public void addLinkFunction(String funcName, String funcVar) {
        if (funcName == null || funcName.trim().equals("")) {
            return;
        }
        if (Link_Func == null) {
            Link_Func = new Hashtable<String, String>();
        }
        if (funcVar == null) {
            funcVar = "";
        }
        Link_Func.put(funcName, funcVar);
    }

    /**
     * 為功能表網址查表.
     */
    public boolean hasFuncCommand(String funcName) {
        // Tests only for the key, so a name stored with an empty value, for example through
        // addLinkFunction("F01", null), still returns true.
        if (TextUtils.isEmpty(funcName)) {
            return false;
        }
        return Link_Func != null && Link_Func.containsKey(funcName);
    }

    public String getDATA() {
        return this.DATA;
    }

    public void setDATA(String DATA) {
        this.DATA = DATA;
    }

    public String[] getDLG() {
        return this.DLG;
    }

    public void setDLG(String[] dLG) {
        this.DLG = dLG;
    }

    public String getNEWPAGE() {
        return this.NEWPAGE;
    }

    public void setNEWPAGE(String NEWPAGE) {
        this.NEWPAGE = NEWPAGE;
    }

    public String getPTN() {
        return this.PTN;
    }

    public void setPTN(String PTN) {
        this.PTN = PTN;
    }

    public String getRELOAD() {
        return this.RELOAD;
    }

    public void setRELOAD(String RELOAD) {
        this.RELOAD = RELOAD;
    }

    public void setHOLDFLAG(String HOLDFLAG) {
        this.HOLDFLAG = HOLDFLAG;
    }

    public void setSTKLST(String STKLST) {
        this.STKLST = STKLST;
    }

    public String getSTKLST() {
        return this.STKLST;
    }

    public String getHOLDFLAG() {
        return this.HOLDFLAG;
    }

    public String getHTML() {
        return this.HTML == null ? "" : HTML;
    }

    public void setHTML(String HTML) {
        this.HTML = HTML;
    }

    public String getMSG() {
        return this.MSG;
    }

    public void setMSG(String MSG) {
        this.MSG = MSG;
    }

    public String getTCOMMAND() {
        return TCOMMAND;
    }

    public void setTCOMMAND(String tCOMMAND) {
        TCOMMAND = tCOMMAND;
    }

    public String getVARB() {
        return VARB;
    }

    public void setVARB(String VARB) {
        this.VARB = VARB;
    }

    public String getVART() {
        return VART;
    }

    public void setVART(String VART) {
        this.VART = VART;
    }

    public String getMSGACT() {
        return MSGACT;
    }

    public void setMSGACT(String MSGACT) {
        this.MSGACT = MSGACT;
    }

    public void isList(boolean isList) {
        this.isList = isList;
    }

    public void isMenu(boolean isMenu) {
        this.isMenu = isMenu;
    }

    public void isHtml(boolean isHtml) {
        this.isHtml = isHtml;
    }

    public void isPtn(boolean isPtn) {
        this.isPtn = isPtn;
    }

    public boolean isStkList() {
        return isStkList;
    }

    public void isStkList(boolean isStkList) {
        this.isStkList = isStkList;
    }

    public String getURL() {
        return URL;
    }

    public void setURL(String URL) {
        this.URL = URL;
    }

    public String getURLMODE() {
        return URLMODE;
    }

    public void setURLMODE(String URLMODE) {
        this.URLMODE = URLMODE;
    }

    public String getIBT() {
        return IBT;
    }

    public void setIBT(String IBT) {
        this.IBT = IBT;
    }

    // 由calss 中型別來判斷資料為哪個畫面
    public boolean isList() {
        return this.isList;
    }

    public boolean isMenu() {
        return this.isMenu;
    }

    public boolean isHtml() {
        return this.isHtml;
    }

    public boolean isPtn() {
        return this.isPtn;
    }

    // 由status 中所帶至來判斷資料為哪個畫面
    public int getSHOWTYPE() {
        // Picks a type only when exactly one of the five flags is true: list gives 0, html 1, menu
        // 2, ptn 3 and stock list 4. Any other mix, such as list and menu both true or all five
        // false, gives 99. The result is also stored through setSHOWTYPE, so it is what
        // writeToParcel and createBundle save.
        if ((isList && !isMenu && !isHtml && !isPtn && !isStkList) == true) {// 定存
            setSHOWTYPE(0);
        } else if ((!isList && !isMenu && isHtml && !isPtn && !isStkList) == true) {// 改密碼網頁
            setSHOWTYPE(1);
        } else if ((!isList && isMenu && !isHtml && !isPtn && !isStkList) == true) {// 帳務查詢
            setSHOWTYPE(2);
        } else if ((!isList && !isMenu && !isHtml && isPtn && !isStkList) == true) {// 庫存選單
            setSHOWTYPE(3);
        } else if ((!isList && !isMenu && !isHtml && !isPtn && isStkList) == true) {// 庫存選單
            setSHOWTYPE(4);
        } else {
            setSHOWTYPE(99);// 預設值
        }
        return SHOWTYPE;
    }

    public void setSHOWTYPE(int SHOWTYPE) {
        this.SHOWTYPE = SHOWTYPE;
    }

    public String[][] getLIST() {
        return LIST;
    }

    public void setLIST(String[][] lIST) {
        LIST = lIST;
    }

    public String[][] getNLIST() {
        return NLIST;
    }

    public void setNLIST(String[][] nLIST) {
        NLIST = nLIST;
    }

    public String[][] getNGLIST() {
        return NGLIST;
    }

    public void setNGLIST(String[][] nGLIST) {
        NGLIST = nGLIST;
    }

    public String[][] getNEList() {
        return NELIST;
    }

    public void setNELIST(String[][] nELIST) {
        NELIST = nELIST;
    }

    public String[][] getNFOLIST() {
        return NFOLIST;
    }

    public void setNFOLIST(String[][] nFOLIST) {
        NFOLIST = nFOLIST;
    }

    public String[][] getTLIST() {
        return TLIST;
    }

    public void setTLIST(String[][] tLIST) {
        TLIST = tLIST;
    }

    public String[][] getFOLIST() {
        return FOLIST;
    }

    public void setFOLIST(String[][] FOLIST) {
        this.FOLIST = FOLIST;
    }

    public String[][] getGLIST() {
        return GLIST;
    }

    public void setGLIST(String[][] GLIST) {
        this.GLIST = GLIST;
    }

    public String[][] getELIST() {
        return ELIST;
    }

    public void setELIST(String[][] ELIST) {
        this.ELIST = ELIST;
    }

    /**
     * Returns null when the table was never built or has no entry for the key. A null key makes
     * Hashtable.containsKey throw NullPointerException instead of returning null.
     */
    public String[][] getSUBLIST(String functionNO) {
        if (SUBLIST != null && SUBLIST.containsKey(functionNO)) {
            return SUBLIST.get(functionNO);
        }
        return null;
    }

    public boolean hasSUBLIST() {
        // True only when at least one sub-menu has been stored, so an empty table that exists
        // still counts as none.
        return SUBLIST != null && SUBLIST.size() > 0;
    }

    /**
     * Walks the values in Hashtable order, which is not the order they were added. Returns null,
     * not an empty enumeration, when no sub-menu was ever stored.
     */
    public Enumeration<String[][]> getSUBLIST() {
        if (SUBLIST != null) {
            return SUBLIST.elements();
        }
        return null;
    }

    /**
     * Builds the table on first use. A repeated key replaces the earlier sub-menu, and a null key
     * or null table makes Hashtable.put throw NullPointerException.
     */
    public void setSUBLIST(String key, String[][] subMenu) {
        if (SUBLIST == null) {
            SUBLIST = new Hashtable<String, String[][]>();
        }
        SUBLIST.put(key, subMenu);
    }

    public String[][] getSTKLIST() {
        return STKLIST;
    }

    public void setSTKLIST(String[][] STKLIST) {
        this.STKLIST = STKLIST;
    }

    public String[][] getBTN() {
        return BTN;
    }

    public void setBTN(String[][] bTN) {
        BTN = bTN;
    }

    public String[][] getFUND() {
        return FUND;
    }

    public void setFUND(String[][] fUND) {
        FUND = fUND;
    }

    public String[][] getHKSTK() {
        return HKSTK;
    }

    public void setHKSTK(String[][] hKSTK) {
        HKSTK = hKSTK;
    }

    public String[][] getMENU() {
        return MENU;
    }

    public void setMENU(String[][] mENU) {
        MENU = mENU;
    }

    public String[][] getTGLIST() {
        return TGLIST;
    }

    public void setTGLIST(String[][] TGLIST) {
        this.TGLIST = TGLIST;
    }

    public String[][] getILIST() {
        return ILIST;
    }

    public void setILIST(String[][] ILIST) {
        this.ILIST = ILIST;
    }

    public String[][] getTILIST() {
        return TILIST;
    }

    public void setTILIST(String[][] TILIST) {
        this.TILIST = TILIST;
    }

    public String[][] getTFOLIST() {
        return TFOLIST;
    }

    public void setTFOLIST(String[][] TFOLIST) {
        this.TFOLIST = TFOLIST;
    }

    public String[][] getTELIST() {
        return TELIST;
    }

    public void setTELIST(String[][] TELIST) {
        this.TELIST = TELIST;
    }

    /**
     * Appends without checking for duplicates, so the same button can appear more than once.
     */
    public void addWebButton(WebButton webButton) {
        mWebButtonGroup.add(webButton);
    }

    /**
     * directs : <differentiate>;<differentiate>;...;<differentiate> differentiate: <叫用的function no>,<按鈕文字>
     * <叫用的function no>,<按鈕文字>,<target>
     */
    public void createWebButton(String directs) {
        mWebButtonGroup.clear();
        if (directs != null && !directs.trim().equals("")) {
            if (directs.startsWith("BTN=")) {
                String[] strBTN = directs.split("=");
                if (strBTN.length > 1) {
                    directs = strBTN[1];
                } else {
                    return;
                }
            }
            if (directs == null || directs.trim().equals("")) {
                return;
            }
            // String.split drops trailing empty pieces, so "a;b;" gives two buttons. An empty
            // piece between two semicolons, as in "a;;b", is still passed to WebButton as "".
            String[] btns = directs.split(";");
            for (String btn : btns) {
                addWebButton(new WebButton(btn));
            }
        }
    }

    public List<WebButton> getWebButtonGroup() {
        // The empty list returned for a null group is not stored, so buttons added to it are lost.
        return mWebButtonGroup == null ? new ArrayList<WebButton>() : mWebButtonGroup;
    }

    /**
     * Only "LIST" is matched without regard to case; every other key must match exactly, and
     * "HKLIST" returns the HKSTK table. BTN and MENU cannot be reached here. An empty or unknown
     * key gives a new empty array, while a known key whose table was never set gives null.
     */
    public String[][] getAccountsFuncList(String key) {
        if (!TextUtils.isEmpty(key)) {
            if (key.equalsIgnoreCase("LIST")) {// 定存
                return this.LIST;
            } else if (key.equals("TLIST")) {// 活存
                return this.TLIST;
            } else if (key.equals("FOLIST")) {// 海外定存
                return this.FOLIST;
            } else if (key.equals("TFOLIST")) {// 海外定存出
                return this.TFOLIST;
            } else if (key.equals("GLIST")) {// 普通活存
                return this.GLIST;
            } else if (key.equals("TGLIST")) {// 普通活存
                return this.TGLIST;
            } else if (key.equals("ELIST")) {// 集保
                return this.ELIST;
            } else if (key.equals("TELIST")) {// 集保出
                return this.TELIST;
            } else if (key.equals("ILIST")) {// 保險
                return this.ILIST;
            } else if (key.equals("TILIST")) {// 保險
                return this.TILIST;
            } else if (key.equals("FUND")) {// 基金
                return this.FUND;
            } else if (key.equals("HKLIST")) {// 港股
                return this.HKSTK;
            } else if (key.equals("STKLIST")) {
                return this.STKLIST;
            } else if (key.equals("NLIST")) {// 信託
                return this.NLIST;
            } else if (key.equals("NFOLIST")) {// 海外定存
                return this.NFOLIST;
            } else if (key.equals("NGLIST")) {// 海外活存進
                return this.NGLIST;
            } else if (key.equals("NELIST")) {// e-Save進
                return this.NELIST;
            } else {
                return new String[][]{};
            }
        } else {
            return new String[][]{};
        }
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the contract the Parcel constructor reads by. The flags are
        // passed on to the helper and the two map writers.
        dest.writeParcelable(mAccountMenuHelper, flags);
        // Link_Func
        ParcelHelper.writeMap(dest, flags, Link_Func);
        dest.writeTypedList(mWebButtonGroup);
        // 2d array
        ParcelHelper.write2DimensionArray(dest, LIST);
        ParcelHelper.write2DimensionArray(dest, NLIST);
        ParcelHelper.write2DimensionArray(dest, NFOLIST);
        ParcelHelper.write2DimensionArray(dest, NGLIST);
        ParcelHelper.write2DimensionArray(dest, NELIST);
        ParcelHelper.write2DimensionArray(dest, TLIST);
        ParcelHelper.write2DimensionArray(dest, FOLIST);
        ParcelHelper.write2DimensionArray(dest, GLIST);
        ParcelHelper.write2DimensionArray(dest, ELIST);
        ParcelHelper.writeMapWith2DArray(dest, flags, SUBLIST);
        ParcelHelper.write2DimensionArray(dest, STKLIST);
        ParcelHelper.write2DimensionArray(dest, BTN);
        ParcelHelper.write2DimensionArray(dest, MENU);
        ParcelHelper.write2DimensionArray(dest, FUND);
        ParcelHelper.write2DimensionArray(dest, HKSTK);
        ParcelHelper.write2DimensionArray(dest, TGLIST);
        ParcelHelper.write2DimensionArray(dest, ILIST);
        ParcelHelper.write2DimensionArray(dest, TILIST);
        ParcelHelper.write2DimensionArray(dest, TFOLIST);
        ParcelHelper.write2DimensionArray(dest, TELIST);
        // string
        dest.writeString(CAP);
        dest.writeString(CSS);
        dest.writeString(CODE);
        dest.writeString(HTML);
        dest.writeString(AGREESIGN);
        dest.writeString(MSG);
        dest.writeString(MSGACT);
        dest.writeString(PTN);
        dest.writeString(DATA);
        dest.writeString(NEWPAGE);
        dest.writeString(RELOAD);
        dest.writeString(ACCInfo);
        dest.writeString(TCOMMAND);
        dest.writeStringArray(DLG);
        // The stored SHOWTYPE is written as it stands, so it reflects the flags only if
        // getSHOWTYPE ran after they were last changed.
        dest.writeInt(SHOWTYPE);
        dest.writeString(STKLST);
        dest.writeString(VART);
        dest.writeString(VARB);
        dest.writeString(ARELOAD);
        dest.writeString(ARELOADURL);
        dest.writeString(ARELOADSCRIPT);
        dest.writeString(URL);
        dest.writeString(URLMODE);
        dest.writeString(IBT);
        dest.writeString(RELOADSEC);
        dest.writeInt(MSGACTSECS);
        dest.writeString(DLGMODE);
    }

    /**
     * Uses the field names as keys, and restoreData reads the same keys, so renaming a key on one
     * side alone loses that field on restore. Unlike the Parcel, the key-based format does not
     * depend on the order of the puts.
     */
    public Bundle createBundle() {
        Bundle b = new Bundle();
        BundleUtility.putHashtableString(b, "Link_Func", Link_Func);
        BundleUtility.putStringArray2D(b, "LIST", LIST);
        BundleUtility.putStringArray2D(b, "NLIST", NLIST);
        BundleUtility.putStringArray2D(b, "NFOLIST", NFOLIST);
        BundleUtility.putStringArray2D(b, "TLIST", TLIST);
        BundleUtility.putStringArray2D(b, "FOLIST", FOLIST);
        BundleUtility.putStringArray2D(b, "GLIST", GLIST);
        BundleUtility.putStringArray2D(b, "ELIST", ELIST);
        BundleUtility.putHashtableStringArray2D(b, "SUBLIST", SUBLIST);
        BundleUtility.putStringArray2D(b, "STKLIST", STKLIST);
        BundleUtility.putStringArray2D(b, "BTN", BTN);
        BundleUtility.putStringArray2D(b, "MENU", MENU);
        BundleUtility.putStringArray2D(b, "FUND", FUND);
        BundleUtility.putStringArray2D(b, "HKSTK", HKSTK);
        BundleUtility.putStringArray2D(b, "TGLIST", TGLIST);
        BundleUtility.putListWebButtonArray(b, "mWebButtonGroup", mWebButtonGroup);
        b.putString("CAP", CAP);
        b.putString("CSS", CSS);
        b.putString("CODE", CODE);
        b.putString("HTML", HTML);
        b.putString("AGREESIGN", AGREESIGN);
        b.putString("MSG", MSG);
        b.putString("MSGACT", MSGACT);
        b.putString("PTN", PTN);
        b.putString("DATA", DATA);
        b.putString("NEWPAGE", NEWPAGE);
        b.putString("RELOAD", RELOAD);
        b.putString("ACCInfo", ACCInfo);
        b.putString("TCOMMAND", TCOMMAND);
        b.putStringArray("DLG", DLG);
        b.putInt("SHOWTYPE", SHOWTYPE);
        b.putString("STKLST", STKLST);
        b.putString("VART", VART);
        b.putString("VARB", VARB);
        b.putString("ARELOAD", ARELOAD);
        b.putString("ARELOADURL", ARELOADURL);
        b.putString("ARELOADSCRIPT", ARELOADSCRIPT);
        b.putString("URL", URL);
        b.putString("URLMODE", URLMODE);
        b.putString("IBT", IBT);
        b.putParcelable("mAccountMenuHelper", mAccountMenuHelper);
        // This cast needs the group to be an ArrayList, which holds for the list created in the
        // field initializer.
        b.putParcelableArrayList("mWebButtonGroup", (ArrayList<? extends Parcelable>) mWebButtonGroup);
        BundleUtility.putStringArray2D(b, "ILIST", ILIST);
        BundleUtility.putStringArray2D(b, "TILIST", TILIST);
        BundleUtility.putStringArray2D(b, "TFOLIST", TFOLIST);
        BundleUtility.putStringArray2D(b, "TELIST", TELIST);
        BundleUtility.putStringArray2D(b, "NGLIST", NGLIST);
        BundleUtility.putStringArray2D(b, "NELIST", NELIST);
        b.putString("RELOADSEC", RELOADSEC);
        b.putInt("MSGACTSECS", MSGACTSECS);
        b.putString("DLGMODE", DLGMODE);
        return b;
    }

    /**
     * Overwrites every field it reads, whether or not the key is present. Missing string or array
     * keys become null, and missing int keys become 0: SHOWTYPE 0 is the list type, and MSGACTSECS
     * 0 replaces the default of 100.
     */
    public void restoreData(Bundle b) {
        Link_Func = BundleUtility.getHashtableString(b, "Link_Func");
        LIST = BundleUtility.getStringArray2D(b, "LIST");
        NLIST = BundleUtility.getStringArray2D(b, "NLIST");
        NFOLIST = BundleUtility.getStringArray2D(b, "NFOLIST");
        TLIST = BundleUtility.getStringArray2D(b, "TLIST");
        FOLIST = BundleUtility.getStringArray2D(b, "FOLIST");
        GLIST = BundleUtility.getStringArray2D(b, "GLIST");
        ELIST = BundleUtility.getStringArray2D(b, "ELIST");
        SUBLIST = BundleUtility.getHashtableStringArray2D(b, "SUBLIST");
        STKLIST = BundleUtility.getStringArray2D(b, "STKLIST");
        BTN = BundleUtility.getStringArray2D(b, "BTN");
        MENU = BundleUtility.getStringArray2D(b, "MENU");
        FUND = BundleUtility.getStringArray2D(b, "FUND");
        HKSTK = BundleUtility.getStringArray2D(b, "HKSTK");
        TGLIST = BundleUtility.getStringArray2D(b, "TGLIST");
        CAP = b.getString("CAP");
        CSS = b.getString("CSS");
        CODE = b.getString("CODE");
        HTML = b.getString("HTML");
        AGREESIGN = b.getString("AGREESIGN");
        MSG = b.getString("MSG");
        MSGACT = b.getString("MSGACT");
        PTN = b.getString("PTN");
        DATA = b.getString("DATA");
        NEWPAGE = b.getString("NEWPAGE");
        RELOAD = b.getString("RELOAD");
        ACCInfo = b.getString("ACCInfo");
        TCOMMAND = b.getString("TCOMMAND");
        DLG = b.getStringArray("DLG");
        SHOWTYPE = b.getInt("SHOWTYPE");
        STKLST = b.getString("STKLST");
        VART = b.getString("VART");
        VARB = b.getString("VARB");
        ARELOAD = b.getString("ARELOAD");
        ARELOADURL = b.getString("ARELOADURL");
        ARELOADSCRIPT = b.getString("ARELOADSCRIPT");
        URL = b.getString("URL");
        URLMODE = b.getString("URLMODE");
        IBT = b.getString("IBT");
        // If the bundle has no helper under this key, the field becomes null, and a later
        // setAccountMenu call then throws NullPointerException.
        mAccountMenuHelper = b.getParcelable("mAccountMenuHelper");
        // Replaces the whole button list with the bundle's list, or null when it is absent.
        // getWebButtonGroup covers the null case, but addWebButton does not.
        mWebButtonGroup = b.getParcelableArrayList("mWebButtonGroup");
        ILIST = BundleUtility.getStringArray2D(b, "ILIST");
        TILIST = BundleUtility.getStringArray2D(b, "TILIST");
        TFOLIST = BundleUtility.getStringArray2D(b, "TFOLIST");
        TELIST = BundleUtility.getStringArray2D(b, "TELIST");
        NGLIST = BundleUtility.getStringArray2D(b, "NGLIST");
        NELIST = BundleUtility.getStringArray2D(b, "NELIST");
        RELOADSEC = b.getString("RELOADSEC");
        MSGACTSECS = b.getInt("MSGACTSECS");
        DLGMODE = b.getString("DLGMODE");
    }

    //===========新增元件用
    public void setAccountMenu(String str) {
        mAccountMenuHelper.addMenuItemFormInitialParams(str);
    }
}
