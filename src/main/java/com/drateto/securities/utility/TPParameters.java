package com.drateto.securities.utility;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.UserGroup;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class TPParameters implements Serializable, Parcelable {

    private static final int DEFAULT_WTMSG_SEC = 3;
    private static final long serialVersionUID = 6244568373309860571L;
    private static TPParameters instance;

    private boolean openTrade = false;
    private Set<String> TradeList = null;
    private int SIGN = 0;
    private Hashtable<String, String> PRICEFLAG = null;
    private LinkedHashMap<String, String> CURR = null, CURR2 = null, GCURR = null;
    public LinkedHashMap<String, String> OTRADE0 = null;
    public LinkedHashMap<String, String> OTRADE1 = null;
    public LinkedHashMap<String, String> OTRADE2 = null;
    public LinkedHashMap<String, String> OTRADE3 = null;
    private LinkedHashMap<String, String> O1OTRADE = null, O2OTRADE = null, F1OTRADE = null, F2OTRADE = null, EOTRADE = null, EOOTRADE = null;
    private Hashtable<String, String> FOIDTRAN = null;
    private LinkedHashMap<String, String> TCURR = null;
    private String[] CURRACC = null, O1OTRADE_SHOW = null, O2OTRADE_SHOW = null, F1OTRADE_SHOW = null, F2OTRADE_SHOW = null, EOTRADE_SHOW = null, EOOTRADE_SHOW = null, FOIDTRAN_SHOW = null,
            MARK = null, MARK_SUB = null, MARK_SHOW = null, MARK_SHOW_SUB = null, MARK_CURR = null, TCURR_SHOW = null, CURRACC_SHOW = null, EPLST = null, EPLST_SHOW = null, EMARK = null, EMARK_SHOW = null;
    private String QDATA_VALUE = "", QDATA_NAME[] = null, QDATA_ID[] = null;
    private int[] QDATE = new int[99];
    private LinkedHashMap<Integer, Integer> qDateMap = new LinkedHashMap<>();
    private int SUBVOL = 0, FSUBVOL = 0, GSUBVOL = 0, ESUBVOL = 0, Trade3007 = 0, type3007 = 0, Trade2013 = 0, Trade2703 = 0, Trade3099 = 0, func9902 = 0, func9903 = 0, func9907 = 0, Login7004 = 0,
            Login7104 = 0, MASKPWD = 1, SOLIMIT = 0, OUNIT = 1, UNIT = 0, CAZERO = 0, CAPWD = 0, KPPARAM = 0, P7 = 0, TPWD = 0, KPTPWD = 0, MD5 = 0, FO = 0, CURRTPWD = 0, W9901 = 0, DOFLAG = 0,
            GDOFLAG = 0;
    public boolean FLAG7777 = false;
    private Hashtable<String, String> OLST = null;
    private LinkedHashMap<String, Hashtable<String, String>> QTYPE = null;
    private LinkedHashMap<String, String[]> QTYPE_SHOW = null;
    private LinkedHashMap<String, Hashtable<String, String>> QDATA = null;
    private LinkedHashMap<String, String[]> QDATA_SHOW = null;
    private LinkedHashMap<String, String> QDATA_TITLE = null;
    private LinkedHashMap<String, String[]> CURR_SHOW = null;
    private Hashtable<String, String> RAWSO = null, RAWSD = null, RAWSS = null, RAWSP = null, RAWFO = null, RAWFD = null, RAWFS = null, RAWFP = null, RAWFI = null, RAWFR = null, RAWGO = null, RAWGD = null,
            RAWGS = null, RAWEO = null, RAWED = null, RAWES = null, RAWEP = null, RAWDO = null, RAWDS = null, RAWEDO = null, RAWEDS = null, RAWAO = null, RAWAD = null, RAWGDO = null, RAWGDS = null,
            RAWID = null;
    private String RAWSO_String = null, RAWSD_String = null, RAWSS_String = null, RAWSP_String = null, RAWFO_String = null, RAWFD_String = null, RAWFS_String = null, RAWFP_String = null,
            RAWFI_String = null, RAWFR_String = null, RAWGO_String = null, RAWGD_String = null, RAWGS_String = null, RAWEO_String = null, RAWED_String = null, RAWES_String = null, RAWEP_String = null,
            RAWDO_String = null, RAWDS_String = null, RAWEDO_String = null, RAWEDS_String = null, RAWAO_String = null, RAWAD_String = null, RAWGDO_String = null, RAWGDS_String = null, RAWID_String = null;
    private boolean TradeO = false, TradeFO = false, TradeGO = false, TradeEO = false, NPRICEFLAG = false;
    private String Five_Price = "", EMARK_CODE = null;
    private String[][] OTRADE = new String[4][], OTRADE_NAME = new String[4][];
    private boolean FODEF = false;
    private Hashtable<String, String> MARKET = null, ORDERPRICE = null;
    public Hashtable<String, String> BSSHOW = null;
    private Hashtable<String, String> STYPE = null;
    private String LST3099 = null;
    private boolean CERT64 = false;
    private String tradeEnableList = "";
    public String SOCMD = "", SDCMD = "", FOCMD = "", FDCMD = "", GOCMD = "", GDCMD = "", EOCMD = "", EDCMD = "";
    private String[] SOPRICEFLAG_CODE = null, SOPRICEFLAG_NAME = null;
    private Hashtable<String, String> LST4001 = null;
    private HashMap<String, String> mRedirectCommandMap, ACCVAR_NEW;
    private ArrayList<String> mRedirectServer;
    public int tmSecs;
    private LinkedHashMap<String, String> markGroup;
    private ArrayList<String> scanList;
    private ArrayList<String> eddaList;
    private boolean func9000;
    private String fbsReport;

    public static void clear() {
        instance = null;
    }

    private int findIndexOfMap( final Map<String, String> map, final String[] arr, final String target ) {
        if ( TextUtils.isEmpty( target ) )
            return -1;
        if ( map == null || map.isEmpty() )
            return -1;
        final int listLength = arr.length;
        String key = null;
        for ( Map.Entry<String, String> entry : map.entrySet() )
            if ( entry.getValue().equals( target ) ) {
                key = entry.getKey();
                break;
            }
        if ( ! TextUtils.isEmpty( key ) )
            for ( int index = 0; index < listLength; index++ )
                if ( key.equals( arr[ index ] ) )
                    return index;
        return -1;
    }

    public static synchronized TPParameters getInstance() {
        if ( instance == null )
            instance = new TPParameters();
        return instance;
    }

    // Replaces each \u0002-delimited "key,format,type" block with the formatted table value
    private String processString( final String input, final Hashtable<String, String> table )
            throws Exception {
        int index = input.indexOf( 2 );
        StringBuffer result = new StringBuffer();
        if ( index != -1 ) {
            int index1 = -1;
            while ( index != -1 ) {
                if ( index != 0 )
                    result.append( input.substring( index1 + 1, index ) );
                index++;
                index1 = input.indexOf( 2, index );
                if ( index1 == -1 ) {
                    result.append( input.substring( index ) );
                    index = input.indexOf( 2, index );
                } else {
                    String[] data = input.substring( index, index1 ).split( "," );
                    String key = TPUtil.trim( data[ 0 ] );
                    String exp = TPUtil.trim( data[ 1 ] );
                    String type = TPUtil.trim( data[ 2 ] );
                    String value = TPUtil.trim( table.get( key ) );
                    if ( ! table.containsKey( key ) || value == null ) {
                        throw new Exception( "KEY::" + data[ 0 ] + " 無法置換!" );
                    } else {
                        if ( data[ 2 ].equals( "S" ) )
                            result.append( String.format( data[ 1 ], value ) );
                        else if ( data[ 2 ].equals( "I" ) ) {
                            int dis = Integer.parseInt( value );
                            result.append( String.format( data[ 1 ], dis ) );
                        } else if ( data[ 2 ].equals( "F" ) ) {
                            float dis = Float.parseFloat( value );
                            result.append( String.format( data[ 1 ], dis ) );
                        }
                        index = input.indexOf( 2, index1 + 1 );
                    }
                }
            }
            if ( index1 != -1 )
                result.append( input.substring( index1 + 1 ) );
        } else {
            result.append( input );
        }
        return result.toString();
    }

    public static void restore( final Parcelable arg ) {
        if ( arg == null || ! ( arg instanceof TPParameters ) )
            return;
        instance = ( TPParameters ) arg;
    }

    public void addEDDA( String edda ) {
        if ( TextUtils.isEmpty( edda ) ) {
            return;
        }
        if ( ! eddaList.isEmpty() ) {
            for ( String url : eddaList ) {
                if ( url.equals( edda ) ) {
                    eddaList.remove( url );
                    break;
                }
            }
            eddaList.add( edda );
        } else {
            eddaList.add( edda );
        }
    }

    public void addMarkGroup( String group ) {
        if ( TextUtils.isEmpty( group ) ) {
            return;
        }
        String[] data = group.split( ":" );
        String[] marks = data[ 0 ].split( "," );
        String mark = data[ 1 ];
        for ( String s: marks ) {
            markGroup.put( s, mark );
        }
    }

    public void addScan( String scan ) {
        if ( TextUtils.isEmpty( scan ) ) {
            return;
        }
        if ( ! scanList.isEmpty() ) {
            for ( String url : scanList ) {
                if ( url.equals( scan ) ) {
                    scanList.remove( url );
                    break;
                }
            }
            scanList.add( scan );
        } else {
            scanList.add( scan );
        }
    }

    public Bundle createBundle() {
        Bundle bundle = new Bundle();
        bundle.putBoolean( "openTrade", this.openTrade );
        if ( this.TradeList != null )
            bundle.putStringArray( "TradeList", this.TradeList.toArray( new String[ 0 ] ) );
        bundle.putInt( "SIGN", this.SIGN );
        BundleUtility.putHashtableString( bundle, "PRICEFLAG", this.PRICEFLAG );
        BundleUtility.putPrimitiveHashMap( bundle, "CURR", this.CURR );
        BundleUtility.putPrimitiveHashMap( bundle, "CURR2", this.CURR2 );
        BundleUtility.putPrimitiveHashMap( bundle, "GCURR", this.GCURR );
        BundleUtility.putPrimitiveHashMap( bundle, "OTRADE0", this.OTRADE0 );
        BundleUtility.putPrimitiveHashMap( bundle, "OTRADE1", this.OTRADE1 );
        BundleUtility.putPrimitiveHashMap( bundle, "OTRADE2", this.OTRADE2 );
        BundleUtility.putSerializableHashMap( bundle, "OTRADE3", this.OTRADE3 );
        BundleUtility.putSerializableHashMap( bundle, "O1OTRADE", this.O1OTRADE );
        BundleUtility.putSerializableHashMap( bundle, "O2OTRADE", this.O2OTRADE );
        BundleUtility.putSerializableHashMap( bundle, "F1OTRADE", this.F1OTRADE );
        BundleUtility.putSerializableHashMap( bundle, "F2OTRADE", this.F2OTRADE );
        BundleUtility.putSerializableHashMap( bundle, "EOTRADE", this.EOTRADE );
        BundleUtility.putSerializableHashMap( bundle, "EOOTRADE", this.EOOTRADE );
        BundleUtility.putSerializableHashMap( bundle, "FOIDTRAN", this.FOIDTRAN );
        BundleUtility.putPrimitiveHashMap( bundle, "TCURR", this.TCURR );
        bundle.putStringArray( "CURRACC", this.CURRACC );
        bundle.putStringArray( "O1OTRADE_SHOW", this.O1OTRADE_SHOW );
        bundle.putStringArray( "O2OTRADE_SHOW", this.O2OTRADE_SHOW );
        bundle.putStringArray( "F1OTRADE_SHOW", this.F1OTRADE_SHOW );
        bundle.putStringArray( "F2OTRADE_SHOW", this.F2OTRADE_SHOW );
        bundle.putStringArray( "EOTRADE_SHOW", this.EOTRADE_SHOW );
        bundle.putStringArray( "EOOTRADE_SHOW", this.EOOTRADE_SHOW );
        bundle.putStringArray( "FOIDTRAN_SHOW", this.FOIDTRAN_SHOW );
        bundle.putStringArray( "MARK", this.MARK );
        bundle.putStringArray( "MARK_SHOW", this.MARK_SHOW );
        bundle.putStringArray( "MARK_CURR", this.MARK_CURR );
        bundle.putStringArray( "TCURR_SHOW", this.TCURR_SHOW );
        bundle.putStringArray( "CURRACC_SHOW", this.CURRACC_SHOW );
        bundle.putStringArray( "EPLST", this.EPLST );
        bundle.putStringArray( "EPLST_SHOW", this.EPLST_SHOW );
        bundle.putStringArray( "EMARK", this.EMARK );
        bundle.putStringArray( "EMARK_SHOW", this.EMARK_SHOW );
        bundle.putString( "QDATA_VALUE", this.QDATA_VALUE );
        bundle.putStringArray( "QDATA_NAME", this.QDATA_NAME );
        bundle.putStringArray( "QDATA_ID", this.QDATA_ID );
        bundle.putIntArray( "QDATE", this.QDATE );
        bundle.putInt( "SUBVOL", this.SUBVOL );
        bundle.putInt( "FSUBVOL", this.FSUBVOL );
        bundle.putInt( "GSUBVOL", this.GSUBVOL );
        bundle.putInt( "ESUBVOL", this.ESUBVOL );
        bundle.putInt( "Trade3007", this.Trade3007 );
        bundle.putInt( "type3007", this.type3007 );
        bundle.putInt( "Trade2013", this.Trade2013 );
        bundle.putInt( "Trade2703", this.Trade2703 );
        bundle.putInt( "Trade3099", this.Trade3099 );
        bundle.putInt( "func9902", this.func9902 );
        bundle.putInt( "func9903", this.func9903 );
        bundle.putInt( "func9907", this.func9907 );
        bundle.putInt( "Login7004", this.Login7004 );
        bundle.putInt( "Login7104", this.Login7104 );
        bundle.putInt( "MASKPWD", this.MASKPWD );
        bundle.putInt( "SOLIMIT", this.SOLIMIT );
        bundle.putInt( "OUNIT", this.OUNIT );
        bundle.putInt( "UNIT", this.UNIT );
        bundle.putInt( "CAZERO", this.CAZERO );
        bundle.putInt( "CAPWD", this.CAPWD );
        bundle.putInt( "KPPARAM", this.KPPARAM );
        bundle.putInt( "P7", this.P7 );
        bundle.putInt( "TPWD", this.TPWD );
        bundle.putInt( "KPTPWD", this.KPTPWD );
        bundle.putInt( "MD5", this.MD5 );
        bundle.putInt( "FO", this.FO );
        bundle.putInt( "CURRTPWD", this.CURRTPWD );
        bundle.putInt( "W9901", this.W9901 );
        bundle.putInt( "DOFLAG", this.DOFLAG );
        bundle.putInt( "GDOFLAG", this.GDOFLAG );
        bundle.putBoolean( "FLAG7777", this.FLAG7777 );
        BundleUtility.putHashtableString( bundle, "OLST", this.OLST );
        BundleUtility.putHashMapHashtableString( bundle, "QTYPE", this.QTYPE );
        BundleUtility.putHashMapStringArray( bundle, "QTYPE_SHOW", this.QTYPE_SHOW );
        BundleUtility.putHashMapHashtableString( bundle, "QDATA", this.QDATA );
        BundleUtility.putHashMapStringArray( bundle, "QDATA_SHOW", this.QDATA_SHOW );
        BundleUtility.putHashMapString( bundle, "QDATA_TITLE", this.QDATA_TITLE );
        BundleUtility.putHashMapStringArray( bundle, "CURR_SHOW", this.CURR_SHOW );
        BundleUtility.putHashtableString( bundle, "RAWSO", this.RAWSO );
        BundleUtility.putHashtableString( bundle, "RAWSD", this.RAWSD );
        BundleUtility.putHashtableString( bundle, "RAWSS", this.RAWSS );
        BundleUtility.putHashtableString( bundle, "RAWSP", this.RAWSP );
        BundleUtility.putHashtableString( bundle, "RAWFO", this.RAWFO );
        BundleUtility.putHashtableString( bundle, "RAWFD", this.RAWFD );
        BundleUtility.putHashtableString( bundle, "RAWFS", this.RAWFS );
        BundleUtility.putHashtableString( bundle, "RAWFP", this.RAWFP );
        BundleUtility.putHashtableString( bundle, "RAWFI", this.RAWFI );
        BundleUtility.putHashtableString( bundle, "RAWFR", this.RAWFR );
        BundleUtility.putHashtableString( bundle, "RAWGO", this.RAWGO );
        BundleUtility.putHashtableString( bundle, "RAWGD", this.RAWGD );
        BundleUtility.putHashtableString( bundle, "RAWGS", this.RAWGS );
        BundleUtility.putHashtableString( bundle, "RAWEO", this.RAWEO );
        BundleUtility.putHashtableString( bundle, "RAWED", this.RAWED );
        BundleUtility.putHashtableString( bundle, "RAWES", this.RAWES );
        BundleUtility.putHashtableString( bundle, "RAWEP", this.RAWEP );
        BundleUtility.putHashtableString( bundle, "RAWDO", this.RAWDO );
        BundleUtility.putHashtableString( bundle, "RAWDS", this.RAWDS );
        BundleUtility.putHashtableString( bundle, "RAWEDO", this.RAWEDO );
        BundleUtility.putHashtableString( bundle, "RAWEDS", this.RAWEDS );
        BundleUtility.putHashtableString( bundle, "RAWAO", this.RAWAO );
        BundleUtility.putHashtableString( bundle, "RAWAD", this.RAWAD );
        BundleUtility.putHashtableString( bundle, "RAWGDO", this.RAWGDO );
        BundleUtility.putHashtableString( bundle, "RAWGDS", this.RAWGDS );
        BundleUtility.putHashtableString( bundle, "RAWID", this.RAWID );
        bundle.putString( "RAWSO_String", this.RAWSO_String );
        bundle.putString( "RAWSD_String", this.RAWSD_String );
        bundle.putString( "RAWSS_String", this.RAWSS_String );
        bundle.putString( "RAWSP_String", this.RAWSP_String );
        bundle.putString( "RAWFO_String", this.RAWFO_String );
        bundle.putString( "RAWFD_String", this.RAWFD_String );
        bundle.putString( "RAWFS_String", this.RAWFS_String );
        bundle.putString( "RAWFP_String", this.RAWFP_String );
        bundle.putString( "RAWFI_String", this.RAWFI_String );
        bundle.putString( "RAWFR_String", this.RAWFR_String );
        bundle.putString( "RAWGO_String", this.RAWGO_String );
        bundle.putString( "RAWGD_String", this.RAWGD_String );
        bundle.putString( "RAWGS_String", this.RAWGS_String );
        bundle.putString( "RAWEO_String", this.RAWEO_String );
        bundle.putString( "RAWED_String", this.RAWED_String );
        bundle.putString( "RAWES_String", this.RAWES_String );
        bundle.putString( "RAWEP_String", this.RAWEP_String );
        bundle.putString( "RAWDO_String", this.RAWDO_String );
        bundle.putString( "RAWDS_String", this.RAWDS_String );
        bundle.putString( "RAWEDO_String", this.RAWEDO_String );
        bundle.putString( "RAWEDS_String", this.RAWEDS_String );
        bundle.putString( "RAWAO_String", this.RAWAO_String );
        bundle.putString( "RAWAD_String", this.RAWAD_String );
        bundle.putString( "RAWGDO_String", this.RAWGDO_String );
        bundle.putString( "RAWGDS_String", this.RAWGDS_String );
        bundle.putString( "RAWID_String", this.RAWID_String );
        bundle.putBoolean( "TradeO", this.TradeO );
        bundle.putBoolean( "TradeFO", this.TradeFO );
        bundle.putBoolean( "TradeGO", this.TradeGO );
        bundle.putBoolean( "TradeEO", this.TradeEO );
        bundle.putBoolean( "NPRICEFLAG", this.NPRICEFLAG );
        bundle.putString( "Five_Price", this.Five_Price );
        bundle.putString( "EMARK_CODE", this.EMARK_CODE );
        BundleUtility.putStringArray2D( bundle, "OTRADE", this.OTRADE );
        BundleUtility.putStringArray2D( bundle, "OTRADE_NAME", this.OTRADE_NAME );
        bundle.putBoolean( "FODEF", this.FODEF );
        BundleUtility.putHashtableString( bundle, "MARKET", this.MARKET );
        BundleUtility.putHashtableString( bundle, "ORDERPRICE", this.ORDERPRICE );
        BundleUtility.putHashtableString( bundle, "BSSHOW", this.BSSHOW );
        BundleUtility.putHashtableString( bundle, "STYPE", this.STYPE );
        bundle.putString( "LST3099", this.LST3099 );
        bundle.putBoolean( "CERT64", this.CERT64 );
        bundle.putString( "tradeEnableList", this.tradeEnableList );
        bundle.putStringArray( "SOPRICEFLAG_CODE", this.SOPRICEFLAG_CODE );
        bundle.putStringArray( "SOPRICEFLAG_NAME", this.SOPRICEFLAG_NAME );
        BundleUtility.putHashMapString( bundle, "ACCVAR_NEW", this.ACCVAR_NEW );
        BundleUtility.putHashtableString( bundle, "LST4001", this.LST4001 );
        bundle.putInt( "TMSECS", this.tmSecs );
        BundleUtility.putHashMapString( bundle, "RedirectCommandMap", mRedirectCommandMap );
        bundle.putStringArrayList( "RedirectServer", mRedirectServer );
        BundleUtility.putLinkedSerializableHashMap( bundle, "markGroup", this.markGroup );
        BundleUtility.putIntHashMap( bundle, "qDateMap", qDateMap );
        bundle.putBoolean( "func9000", this.func9000 );
        bundle.putString( "SOCMD", this.SOCMD );
        bundle.putString( "SDCMD", this.SDCMD );
        bundle.putString( "FOCMD", this.FOCMD );
        bundle.putString( "FDCMD", this.FDCMD );
        bundle.putString( "GOCMD", this.GOCMD );
        bundle.putString( "GDCMD", this.GDCMD );
        bundle.putString( "EOCMD", this.EOCMD );
        bundle.putString( "EDCMD", this.EDCMD );
        bundle.putStringArrayList( "scanList", scanList );
        bundle.putStringArrayList( "scanList", scanList );
        bundle.putStringArrayList( "eddaList", eddaList );
        bundle.putString( "fbsReport", this.fbsReport );
        return bundle;
    }

    public JSONObject createJson( Bundle bundle ) {
        JSONObject json = new JSONObject();
        Field[] from;
        from = TPParameters.class.getDeclaredFields();
        for ( int i = 0; i < from.length; i++ ) {
            try {
                Field f = from[i];
                if ( Modifier.isStatic( f.getModifiers() ) ) {
                    Logger.debug( "createJson() static modifier == " + f );
                    Logger.debug( "createJson() static modifier == " + f.get( null ) + "; Type : "
                            + f.getType() + "; Class : " + f.getClass() );
                    JsonUtility.createJson( f.get( null ), f.getType(), json, f.getName() );
                } else
                    JsonUtility.createJson( f.get( instance ), f.getType(), json, f.getName() );
            } catch ( Exception e ) {
                e.printStackTrace();
            }
        }
        Bundle b = new Bundle();
        BundleUtility.putHashtableStringString( b, "PRICEFLAG", this.PRICEFLAG );
        BundleUtility.putLinkedHashMapStringString( b, "CURR", this.CURR );
        BundleUtility.putLinkedHashMapStringString( b, "CURR2", this.CURR2 );
        BundleUtility.putLinkedHashMapStringString( b, "GCURR", this.GCURR );
        BundleUtility.putLinkedHashMapStringString( b, "OTRADE0", this.OTRADE0 );
        BundleUtility.putLinkedHashMapStringString( b, "OTRADE1", this.OTRADE1 );
        BundleUtility.putLinkedHashMapStringString( b, "OTRADE2", this.OTRADE2 );
        BundleUtility.putLinkedHashMapStringString( b, "OTRADE3", this.OTRADE3 );
        BundleUtility.putLinkedHashMapStringString( b, "O1OTRADE", this.O1OTRADE );
        BundleUtility.putLinkedHashMapStringString( b, "O2OTRADE", this.O2OTRADE );
        BundleUtility.putLinkedHashMapStringString( b, "F1OTRADE", this.F1OTRADE );
        BundleUtility.putLinkedHashMapStringString( b, "F2OTRADE", this.F2OTRADE );
        BundleUtility.putLinkedHashMapStringString( b, "EOTRADE", this.EOTRADE );
        BundleUtility.putLinkedHashMapStringString( b, "EOOTRADE", this.EOOTRADE );
        BundleUtility.putHashtableStringString( b, "FOIDTRAN", this.FOIDTRAN );
        BundleUtility.putLinkedHashMapStringString( b, "TCURR", this.TCURR );
        BundleUtility.putHashtableStringString( b, "OLST", this.OLST );
        BundleUtility.putLinkedHashMapStringHashtable( b, "QTYPE", this.QTYPE );
        BundleUtility.putLinkedHashMapStringStringArray( b, "QTYPE_SHOW", this.QTYPE_SHOW );
        BundleUtility.putLinkedHashMapStringHashtable( b, "QDATA", this.QDATA );
        BundleUtility.putLinkedHashMapStringStringArray( b, "QDATA_SHOW", this.QDATA_SHOW );
        BundleUtility.putLinkedHashMapStringString( b, "QDATA_TITLE", this.QDATA_TITLE );
        BundleUtility.putLinkedHashMapStringStringArray( b, "CURR_SHOW", this.CURR_SHOW );
        BundleUtility.putHashtableStringString( b, "RAWSO", this.RAWSO );
        BundleUtility.putHashtableStringString( b, "RAWSD", this.RAWSD );
        BundleUtility.putHashtableStringString( b, "RAWSS", this.RAWSS );
        BundleUtility.putHashtableStringString( b, "RAWSP", this.RAWSP );
        BundleUtility.putHashtableStringString( b, "RAWFO", this.RAWFO );
        BundleUtility.putHashtableStringString( b, "RAWFD", this.RAWFD );
        BundleUtility.putHashtableStringString( b, "RAWFS", this.RAWFS );
        BundleUtility.putHashtableStringString( b, "RAWFP", this.RAWFP );
        BundleUtility.putHashtableStringString( b, "RAWFI", this.RAWFI );
        BundleUtility.putHashtableStringString( b, "RAWFR", this.RAWFR );
        BundleUtility.putHashtableStringString( b, "RAWGO", this.RAWGO );
        BundleUtility.putHashtableStringString( b, "RAWGD", this.RAWGD );
        BundleUtility.putHashtableStringString( b, "RAWGS", this.RAWGS );
        BundleUtility.putHashtableStringString( b, "RAWEO", this.RAWEO );
        BundleUtility.putHashtableStringString( b, "RAWED", this.RAWED );
        BundleUtility.putHashtableStringString( b, "RAWES", this.RAWES );
        BundleUtility.putHashtableStringString( b, "RAWEP", this.RAWEP );
        BundleUtility.putHashtableStringString( b, "RAWDO", this.RAWDO );
        BundleUtility.putHashtableStringString( b, "RAWDS", this.RAWDS );
        BundleUtility.putHashtableStringString( b, "RAWEDO", this.RAWEDO );
        BundleUtility.putHashtableStringString( b, "RAWEDS", this.RAWEDS );
        BundleUtility.putHashtableStringString( b, "RAWAO", this.RAWAO );
        BundleUtility.putHashtableStringString( b, "RAWAD", this.RAWAD );
        BundleUtility.putHashtableStringString( b, "RAWGDO", this.RAWGDO );
        BundleUtility.putHashtableStringString( b, "RAWGDS", this.RAWGDS );
        BundleUtility.putHashtableStringString( b, "RAWID", this.RAWID );
        BundleUtility.putStringArray2D( b, "OTRADE", this.OTRADE );
        BundleUtility.putStringArray2D( b, "OTRADE_NAME", this.OTRADE_NAME );
        BundleUtility.putHashtableStringString( b, "MARKET", this.MARKET );
        BundleUtility.putHashtableStringString( b, "ORDERPRICE", this.ORDERPRICE );
        BundleUtility.putHashtableStringString( b, "BSSHOW", this.BSSHOW );
        BundleUtility.putHashtableStringString( b, "STYPE", this.STYPE );
        BundleUtility.putLinkedHashMapStringString( b, "ACCVAR_NEW", this.ACCVAR_NEW );
        BundleUtility.putHashtableStringString( b, "LST4001", this.LST4001 );
        BundleUtility.putLinkedHashMapStringString( b, "RedirectCommandMap", this.mRedirectCommandMap );
        BundleUtility.putLinkedHashMapStringString( b, "markGroup", this.markGroup );
        BundleUtility.putLinkedHashMapIntegerInteger( b, "qDateMap", this.qDateMap );
        if ( this.TradeList != null )
            b.putStringArray( "TradeList", this.TradeList.toArray( new String[ 0 ] ) );
        b.putStringArrayList( "RedirectServer", this.mRedirectServer );
        b.putStringArrayList( "scanList", scanList );
        b.putStringArrayList( "eddaList", eddaList );
        bundle.putBundle( TPParameters.class.getSimpleName(), b );
        return json;
    }

    public int findF1OTRADECodeIndex( String value ) {
        return findIndexOfMap( this.F1OTRADE, this.F1OTRADE_SHOW, value );
    }

    public int findF2OTRADECodeIndex( String value ) {
        return findIndexOfMap( this.F2OTRADE, this.F2OTRADE_SHOW, value );
    }

    public int findO1OTRADECodeIndex( String value ) {
        return findIndexOfMap( this.O1OTRADE, this.O1OTRADE_SHOW, value );
    }

    public int findO2OTRADECodeIndex( String value ) {
        return findIndexOfMap( this.O2OTRADE, this.O2OTRADE_SHOW, value );
    }

    public String getACCVAR_NEW( String key ) {
        String result = null;
        if ( this.ACCVAR_NEW != null )
            return this.ACCVAR_NEW.get( key );
        return result;
    }

    public Hashtable<String, String> getBSSHOW() {
        return this.BSSHOW;
    }

    public int getCAPWD() {
        return this.CAPWD;
    }

    public int getCAZERO() {
        return this.CAZERO;
    }

    public Map<String, String> getCURR() {
        return this.CURR;
    }

    public Map<String, String> getCURR2() {
        return this.CURR2;
    }

    public String[] getCURRACC() {
        return this.CURRACC;
    }

    public String[] getCURRACC_SHOW() {
        return this.CURRACC_SHOW;
    }

    public int getCURRTPWD() {
        return this.CURRTPWD;
    }

    public String[] getCURR_SHOW( String key ) {
        String[] result = null;
        if ( this.CURR_SHOW != null )
            return this.CURR_SHOW.get( key );
        return result;
    }

    public int getDOFLAG() {
        return this.DOFLAG;
    }

    public String getEDDAListUrl( String keyword ) {
        for ( int i = 0; i < eddaList.size(); i++) {
            if ( eddaList.get( i ).contains( keyword ) ) {
                return eddaList.get( i );
            }
        }
        return "";
    }

    public String[] getEMARK() {
        return this.EMARK;
    }

    public String getEMARKCODE() {
        return this.EMARK_CODE;
    }

    public String[] getEMARK_SHOW() {
        return this.EMARK_SHOW;
    }

    public LinkedHashMap<String, String> getEOOTRADE() {
        return this.EOOTRADE;
    }

    public String[] getEOOTRADE_SHOW() {
        return this.EOOTRADE_SHOW;
    }

    public LinkedHashMap<String, String> getEOTRADE() {
        return this.EOTRADE;
    }

    public String[] getEOTRADE_SHOW() {
        return this.EOTRADE_SHOW;
    }

    public String[] getEPLST() {
        return this.EPLST;
    }

    public String[] getEPLST_SHOW() {
        return this.EPLST_SHOW;
    }

    public int getESUBVOL() {
        return this.ESUBVOL;
    }

    public LinkedHashMap<String, String> getF1OTRADE() {
        return this.F1OTRADE;
    }

    public String[] getF1OTRADE_SHOW() {
        return this.F1OTRADE_SHOW;
    }

    public LinkedHashMap<String, String> getF2OTRADE() {
        return this.F2OTRADE;
    }

    public String[] getF2OTRADE_SHOW() {
        return this.F2OTRADE_SHOW;
    }

    public String getFBSReport() {
        return fbsReport;
    }

    public String getFDCMD() {
        return this.FDCMD;
    }

    public int getFO() {
        return this.FO;
    }

    public String getFOCMD() {
        return this.FOCMD;
    }

    public Hashtable<String, String> getFOIDTRAN() {
        return this.FOIDTRAN;
    }

    public String[] getFOIDTRAN_SHOW() {
        return this.FOIDTRAN_SHOW;
    }

    public int getFSUBVOL() {
        return this.FSUBVOL;
    }

    public String getFivePrice() {
        return this.Five_Price;
    }

    public int getFunc9902() {
        return this.func9902;
    }

    public int getFunc9903() {
        return this.func9903;
    }

    public int getFunc9907() {
        return this.func9907;
    }

    public Map<String, String> getGCURR() {
        return this.GCURR;
    }

    public int getGDOFLAG() {
        return this.GDOFLAG;
    }

    public int getGSUBVOL() {
        return this.GSUBVOL;
    }

    public int getIndexOfMarkCode( String markCode ) {
        int result = -1;
        if ( TextUtils.isEmpty( markCode ) || ( null == this.MARK ) || ( 0 == this.MARK.length ) )
            return result;
        for ( int i = 0, j = this.MARK.length; i < j; i++ )
            if ( markCode.equalsIgnoreCase( this.MARK[ i ] ) ) {
                result = i;
                break;
            }
        return result;
    }

    public int getKPPARAM() {
        return this.KPPARAM;
    }

    public int getKPTPWD() {
        return this.KPTPWD;
    }

    public String getLST3099() {
        return this.LST3099;
    }

    public Hashtable<String, String> getLST4001() {
        return this.LST4001;
    }

    public int getLogin7004() {
        return this.Login7004;
    }

    public int getLogin7104() {
        return this.Login7104;
    }

    public String[] getMARK() {
        return this.MARK;
    }

    public Hashtable<String, String> getMARKET() {
        return this.MARKET;
    }

    public String[] getMARK_CURR() {
        return this.MARK_CURR;
    }

    public String[] getMARK_SHOW() {
        return this.MARK_SHOW;
    }

    public String[] getMARK_SHOW_SUB() {
        return this.MARK_SHOW_SUB;
    }

    public String[] getMARK_SUB() {
        return this.MARK_SUB;
    }

    public int getMASKPWD() {
        return this.MASKPWD;
    }

    public int getMD5() {
        return this.MD5;
    }

    public String getMarkCode( String key ) {
        if ( TextUtils.isEmpty( key ) )
            return null;
        return markGroup.get( key );
    }

    public LinkedHashMap<String, String> getMarkGroup() {
        return this.markGroup;
    }

    public LinkedHashMap<String, String> getO1OTRADE() {
        return this.O1OTRADE;
    }

    public String[] getO1OTRADE_SHOW() {
        return this.O1OTRADE_SHOW;
    }

    public LinkedHashMap<String, String> getO2OTRADE() {
        return this.O2OTRADE;
    }

    public String[] getO2OTRADE_SHOW() {
        return this.O2OTRADE_SHOW;
    }

    public Hashtable<String, String> getOLST() {
        return this.OLST;
    }

    public Hashtable<String, String> getORDERPRICE() {
        return this.ORDERPRICE;
    }

    public String[] getOTRADE( int index ) {
        return OTRADE[ index ];
    }

    public String[] getOTRADE_NAME( int index ) {
        return OTRADE_NAME[ index ];
    }

    public int getOUNIT() {
        return this.OUNIT;
    }

    public int getP7() {
        return this.P7;
    }

    public Hashtable<String, String> getPRICEFLAG() {
        return this.PRICEFLAG;
    }

    public Hashtable<String, String> getQDATA( String key ) {
        Hashtable<String, String> result = null;
        if ( this.QDATA != null )
            return this.QDATA.get( key );
        return result;
    }

    public String[] getQDATA_ID() {
        return this.QDATA_ID;
    }

    public String[] getQDATA_NAME() {
        return this.QDATA_NAME;
    }

    public String[] getQDATA_SHOW( String key ) {
        String[] result = null;
        if ( this.QDATA_SHOW != null )
            return this.QDATA_SHOW.get( key );
        return result;
    }

    public String getQDATA_TITLE( String key ) {
        String result = null;
        if ( this.QDATA_TITLE != null )
            return this.QDATA_TITLE.get( key );
        return result;
    }

    public String getQDATA_VALUE() {
        return this.QDATA_VALUE;
    }

    public int getQDATE( int index ) {
        if ( qDateMap.containsKey( index ) )
            return qDateMap.get( index );
        return this.QDATE[ index ];
    }

    public Hashtable<String, String> getQTYPE( String key ) {
        Hashtable<String, String> result = null;
        if ( this.QTYPE != null )
            return this.QTYPE.get( key );
        return result;
    }

    public String[] getQTYPE_SHOW( String key ) {
        String[] result = null;
        if ( this.QTYPE_SHOW != null )
            return this.QTYPE_SHOW.get( key );
        return result;
    }

    public Hashtable<String, String> getRAWAD() {
        return this.RAWAD;
    }

    public String getRAWAD_String( final Hashtable<String, String> arg ) {
        try {
            return processString( this.RAWAD_String, arg );
        } catch ( Exception e ) {
            e.printStackTrace();
            return "";
        }
    }

    public Hashtable<String, String> getRAWAO() {
        return RAWAO;
    }

    public String getRAWAO_String( final Hashtable<String, String> arg ) {
        try {
            return processString( this.RAWAO_String, arg );
        } catch ( Exception e ) {
            e.printStackTrace();
            return "";
        }
    }

    public Hashtable<String, String> getRAWDO() {
        return RAWDO;
    }

    public String getRAWDO_String( final Hashtable<String, String> arg ) {
        try {
            return processString( this.RAWDO_String, arg );
        } catch ( Exception e ) {
            e.printStackTrace();
            return "";
        }
    }

    public Hashtable<String, String> getRAWDS() {
        return RAWDS;
    }

    public String getRAWDS_String( final Hashtable<String, String> arg ) {
        try {
            return processString( this.RAWDS_String, arg );
        } catch ( Exception e ) {
            e.printStackTrace();
            return "";
        }
    }

    public Hashtable<String, String> getRAWED() {
        return this.RAWED;
    }

    public Hashtable<String, String> getRAWEDO() {
        return RAWEDO;
    }

    public String getRAWEDO_String( final Hashtable<String, String> arg ) {
        try {
            return processString( this.RAWEDO_String, arg );
        } catch ( Exception e ) {
            e.printStackTrace();
            return "";
        }
    }

    public Hashtable<String, String> getRAWEDS() {
        return this.RAWEDS;
    }

    public String getRAWEDS_String( final Hashtable<String, String> arg ) {
        try {
            return processString( this.RAWEDS_String, arg );
        } catch ( Exception e ) {
            e.printStackTrace();
            return "";
        }
    }

    public String getRAWED_String( final Hashtable<String, String> arg ) {
        try {
            return processString( this.RAWED_String, arg );
        } catch ( Exception e ) {
            e.printStackTrace();
            return "";
        }
    }

    public Hashtable<String, String> getRAWEO() {
        return RAWEO;
    }

    public String getRAWEO_String( final Hashtable<String, String> arg ) {
        try {
            return processString( this.RAWEO_String, arg );
        } catch ( Exception e ) {
            e.printStackTrace();
            return "";
        }
    }

    public Hashtable<String, String> getRAWEP() {
        return RAWEP;
    }

    public String getRAWEP_String( final Hashtable<String, String> arg ) {
        try {
            return processString( this.RAWEP_String, arg );
        } catch ( Exception e ) {
            e.printStackTrace();
            return "";
        }
    }

    public Hashtable<String, String> getRAWES() {
        return RAWES;
    }

    public String getRAWES_String( final Hashtable<String, String> arg ) {
        try {
            return processString( this.RAWES_String, arg );
        } catch ( Exception e ) {
            e.printStackTrace();
            return "";
        }
    }

    public Hashtable<String, String> getRAWFD() {
        return this.RAWFD;
    }

    public String getRAWFD_String( final Hashtable<String, String> arg ) {
        try {
            return processString( this.RAWFD_String, arg );
        } catch ( Exception e ) {
            e.printStackTrace();
            return "";
        }
    }

    public Hashtable<String, String> getRAWFI() {
        return RAWFI;
    }

    public String getRAWFI_String( final Hashtable<String, String> arg ) {
        try {
            return processString( this.RAWFI_String, arg );
        } catch ( Exception e ) {
            e.printStackTrace();
            return "";
        }
    }

    public Hashtable<String, String> getRAWFO() {
        return this.RAWFO;
    }

    public String getRAWFO_String( final Hashtable<String, String> arg ) {
        try {
            return processString( this.RAWFO_String, arg );
        } catch ( Exception e ) {
            e.printStackTrace();
            return "";
        }
    }

    public Hashtable<String, String> getRAWFP() {
        return RAWFP;
    }

    public String getRAWFP_String( final Hashtable<String, String> arg ) {
        try {
            return processString( this.RAWFP_String, arg );
        } catch ( Exception e ) {
            e.printStackTrace();
            return "";
        }
    }

    public Hashtable<String, String> getRAWFR() {
        return RAWFR;
    }

    public String getRAWFR_String( final Hashtable<String, String> arg ) {
        try {
            return processString( this.RAWFR_String, arg );
        } catch ( Exception e ) {
            e.printStackTrace();
            return "";
        }
    }

    public Hashtable<String, String> getRAWFS() {
        return this.RAWFS;
    }

    public String getRAWFS_String( final Hashtable<String, String> arg ) {
        try {
            return processString( this.RAWFS_String, arg );
        } catch ( Exception e ) {
            e.printStackTrace();
            return "";
        }
    }

    public Hashtable<String, String> getRAWGD() {
        return this.RAWGD;
    }

    public Hashtable<String, String> getRAWGDO() {
        return RAWGDO;
    }

    public String getRAWGDO_String( final Hashtable<String, String> arg ) {
        try {
            return processString( this.RAWGDO_String, arg );
        } catch ( Exception e ) {
            e.printStackTrace();
            return "";
        }
    }

    public Hashtable<String, String> getRAWGDS() {
        return RAWGDS;
    }

    public String getRAWGDS_String( final Hashtable<String, String> arg ) {
        try {
            return processString( this.RAWGDS_String, arg );
        } catch ( Exception e ) {
            e.printStackTrace();
            return "";
        }
    }

    public String getRAWGD_String( final Hashtable<String, String> arg ) {
        try {
            return processString( this.RAWGD_String, arg );
        } catch ( Exception e ) {
            e.printStackTrace();
            return "";
        }
    }

    public Hashtable<String, String> getRAWGO() {
        return this.RAWGO;
    }

    public String getRAWGO_String( final Hashtable<String, String> arg ) {
        try {
            return processString( this.RAWGO_String, arg );
        } catch ( Exception e ) {
            e.printStackTrace();
            return "";
        }
    }

    public Hashtable<String, String> getRAWGS() {
        return RAWGS;
    }

    public String getRAWGS_String( final Hashtable<String, String> arg ) {
        try {
            return processString( this.RAWGS_String, arg );
        } catch ( Exception e ) {
            e.printStackTrace();
            return "";
        }
    }

    public Hashtable<String, String> getRAWID() {
        return RAWID;
    }

    public String getRAWID_String( final Hashtable<String, String> arg ) {
        try {
            return processString( RAWID_String, arg );
        } catch ( Exception e ) {
            e.printStackTrace();
            return "";
        }
    }

    public Hashtable<String, String> getRAWSD() {
        return this.RAWSD;
    }

    public String getRAWSD_String( final Hashtable<String, String> arg ) {
        try {
            return processString( this.RAWSD_String, arg );
        } catch ( Exception e ) {
            e.printStackTrace();
            return "";
        }
    }

    public Hashtable<String, String> getRAWSO() {
        return this.RAWSO;
    }

    public String getRAWSO_String( final Hashtable<String, String> arg ) {
        try {
            return processString( this.RAWSO_String, arg );
        } catch ( Exception e ) {
            e.printStackTrace();
            return "";
        }
    }

    public Hashtable<String, String> getRAWSP() {
        return RAWSP;
    }

    public String getRAWSP_String( final Hashtable<String, String> arg ) {
        try {
            return processString( this.RAWSP_String, arg );
        } catch ( Exception e ) {
            e.printStackTrace();
            return "";
        }
    }

    public Hashtable<String, String> getRAWSS() {
        return this.RAWSS;
    }

    public String getRAWSS_String( final Hashtable<String, String> arg ) {
        try {
            return processString( this.RAWSS_String, arg );
        } catch ( Exception e ) {
            e.printStackTrace();
            return "";
        }
    }

    public String getRedirectCommand( String cmd, String market ) {
        if ( !TextUtils.isEmpty( market ) )
            cmd += "[" + market + "]";
        if ( mRedirectCommandMap.containsKey( cmd ) )
            return mRedirectCommandMap.get( cmd );
        return "";
    }

    public HashMap<String, String> getRedirectCommandMap() {
        return mRedirectCommandMap;
    }

    public ArrayList<String> getRedirectServer() {
        return mRedirectServer;
    }

    public String getSDCMD() {
        return this.SDCMD;
    }

    public int getSIGN() {
        return this.SIGN;
    }

    public String getSOCMD() {
        return this.SOCMD;
    }

    public int getSOLIMIT() {
        return this.SOLIMIT;
    }

    public String[] getSOPRICEFLAG_CODE() {
        return this.SOPRICEFLAG_CODE;
    }

    public String[] getSOPRICEFLAG_NAME() {
        return this.SOPRICEFLAG_NAME;
    }

    public Hashtable<String, String> getSTYPE() {
        return this.STYPE;
    }

    public int getSUBVOL() {
        return this.SUBVOL;
    }

    public List<String> getScanList() {
        return scanList;
    }

    public String getSubScribeAccounts() {
        return UserGroup.getInstance().getSubScribeAccounts( true );
    }

    public Map<String, String> getTCURR() {
        return this.TCURR;
    }

    public String[] getTCURR_SHOW() {
        return this.TCURR_SHOW;
    }

    public int getTPWD() {
        return this.TPWD;
    }

    public int getTrade2103() {
        return this.Trade2013;
    }

    public int getTrade2703() {
        return this.Trade2703;
    }

    public int getTrade3007() {
        return this.Trade3007;
    }

    public int getTrade3099() {
        return this.Trade3099;
    }

    public String getTradeEnableList() {
        return tradeEnableList;
    }

    public Set<String> getTradeList() {
        return this.TradeList != null ? this.TradeList : new HashSet<>();
    }

    public int getType3007() {
        return type3007;
    }

    public int getUNIT() {
        return this.UNIT;
    }

    public int getW9901() {
        return this.W9901;
    }

    public int hasEDDA( String edda ) {
        if ( TextUtils.isEmpty( edda ) )
            return -1;
        for ( int i = 0; i < eddaList.size(); i++) {
            if ( edda.contains( eddaList.get( i ) ) ) {
                return i;
            }
        }
        return -1;
    }

    public boolean hasEOOTRADE() {
        boolean result = false;
        if ( ( null != this.EOOTRADE ) && ( 0 < this.EOOTRADE.size() ) )
            result = true;
        return result;
    }

    public boolean hasEOTRADE() {
        boolean result = false;
        if ( ( null != this.EOTRADE ) && ( 0 < this.EOTRADE.size() ) )
            result = true;
        return result;
    }

    public boolean hasMark( String markCode ) {
        boolean result = false;
        if ( TextUtils.isEmpty( markCode ) )
            return result;
        return markGroup.containsKey( markCode );
    }

    public int hasScan( String url ) {
        if ( TextUtils.isEmpty( url ) )
            return -1;
        for ( int i = 0; i < scanList.size(); i++) {
            if ( url.contains( scanList.get( i ) ) ) {
                return i;
            }
        }
        return -1;
    }

    public boolean isCERT64() {
        return CERT64;
    }

    public boolean isFODEF() {
        return FODEF;
    }

    public boolean isFunc9000() {
        return func9000;
    }

    public boolean isNPRICEFLAG() {
        return this.NPRICEFLAG;
    }

    public boolean isOpenTrade() {
        return this.openTrade;
    }

    public boolean isTradeEO() {
        return TradeEO;
    }

    public boolean isTradeFO() {
        return this.TradeFO;
    }

    public boolean isTradeGO() {
        return this.TradeGO;
    }

    public boolean isTradeO() {
        return this.TradeO;
    }

    public void restoreData( Bundle bundle ) {
        this.openTrade = bundle.getBoolean( "openTrade" );
        if ( bundle.getStringArray( "TradeList" ) != null ) {
            List<String> list = Arrays.asList( bundle.getStringArray( "TradeList" ) );
            this.TradeList = new HashSet<>();
            this.TradeList.addAll( list );

        }
        this.SIGN = bundle.getInt( "SIGN" );
        this.PRICEFLAG = BundleUtility.getHashtableString( bundle, "PRICEFLAG" );
        this.CURR = ( LinkedHashMap<String, String> ) BundleUtility.getHashMapString( bundle, "CURR" );
        this.CURR2 = ( LinkedHashMap<String, String> ) BundleUtility.getHashMapString( bundle, "CURR2" );
        this.GCURR = ( LinkedHashMap<String, String> ) BundleUtility.getHashMapString( bundle, "GCURR" );
        this.OTRADE0 = ( LinkedHashMap<String, String> ) BundleUtility.getHashMapString( bundle, "OTRADE0" );
        this.OTRADE1 = ( LinkedHashMap<String, String> ) BundleUtility.getHashMapString( bundle, "OTRADE1" );
        this.OTRADE2 = ( LinkedHashMap<String, String> ) BundleUtility.getHashMapString( bundle, "OTRADE2" );
        this.OTRADE3 = ( LinkedHashMap<String, String> ) BundleUtility.getHashMapString( bundle, "OTRADE3" );
        this.O1OTRADE = ( LinkedHashMap<String, String> ) BundleUtility.getHashMapString( bundle, "O1OTRADE" );
        this.O2OTRADE = ( LinkedHashMap<String, String> ) BundleUtility.getHashMapString( bundle, "O2OTRADE" );
        this.F1OTRADE = ( LinkedHashMap<String, String> ) BundleUtility.getHashMapString( bundle, "F1OTRADE" );
        this.F2OTRADE = ( LinkedHashMap<String, String> ) BundleUtility.getHashMapString( bundle, "F2OTRADE" );
        this.EOTRADE = ( LinkedHashMap<String, String> ) BundleUtility.getHashMapString( bundle, "EOTRADE" );
        this.EOOTRADE = ( LinkedHashMap<String, String> ) BundleUtility.getHashMapString( bundle, "EOOTRADE" );
        this.FOIDTRAN = BundleUtility.getHashtableString( bundle, "FOIDTRAN" );
        this.TCURR = ( LinkedHashMap<String, String> ) BundleUtility.getHashMapString( bundle, "TCURR" );
        this.CURRACC = bundle.getStringArray( "CURRACC" );
        this.O1OTRADE_SHOW = bundle.getStringArray( "O1OTRADE_SHOW" );
        this.O2OTRADE_SHOW = bundle.getStringArray( "O2OTRADE_SHOW" );
        this.F1OTRADE_SHOW = bundle.getStringArray( "F1OTRADE_SHOW" );
        this.F2OTRADE_SHOW = bundle.getStringArray( "F2OTRADE_SHOW" );
        this.EOTRADE_SHOW = bundle.getStringArray( "EOTRADE_SHOW" );
        this.EOOTRADE_SHOW = bundle.getStringArray( "EOOTRADE_SHOW" );
        this.FOIDTRAN_SHOW = bundle.getStringArray( "FOIDTRAN_SHOW" );
        this.MARK = bundle.getStringArray( "MARK" );
        this.MARK_SHOW = bundle.getStringArray( "MARK_SHOW" );
        this.MARK_CURR = bundle.getStringArray( "MARK_CURR" );
        this.TCURR_SHOW = bundle.getStringArray( "TCURR_SHOW" );
        this.CURRACC_SHOW = bundle.getStringArray( "CURRACC_SHOW" );
        this.EPLST = bundle.getStringArray( "EPLST" );
        this.EPLST_SHOW = bundle.getStringArray( "EPLST_SHOW" );
        this.EMARK = bundle.getStringArray( "EMARK" );
        this.EMARK_SHOW = bundle.getStringArray( "EMARK_SHOW" );
        this.QDATA_VALUE = bundle.getString( "QDATA_VALUE" );
        this.QDATA_NAME = bundle.getStringArray( "QDATA_NAME" );
        this.QDATA_ID = bundle.getStringArray( "QDATA_ID" );
        this.QDATE = bundle.getIntArray( "QDATE" );
        this.SUBVOL = bundle.getInt( "SUBVOL" );
        this.FSUBVOL = bundle.getInt( "FSUBVOL" );
        this.GSUBVOL = bundle.getInt( "GSUBVOL" );
        this.ESUBVOL = bundle.getInt( "ESUBVOL" );
        this.Trade3007 = bundle.getInt( "Trade3007" );
        this.type3007 = bundle.getInt( "type3007" );
        this.Trade2013 = bundle.getInt( "Trade2013" );
        this.Trade2703 = bundle.getInt( "Trade2703" );
        this.Trade3099 = bundle.getInt( "Trade3099" );
        this.func9902 = bundle.getInt( "func9902" );
        this.func9903 = bundle.getInt( "func9903" );
        this.func9907 = bundle.getInt( "func9907" );
        this.Login7004 = bundle.getInt( "Login7004" );
        this.Login7104 = bundle.getInt( "Login7104" );
        this.MASKPWD = bundle.getInt( "MASKPWD" );
        this.SOLIMIT = bundle.getInt( "SOLIMIT" );
        this.OUNIT = bundle.getInt( "OUNIT" );
        this.UNIT = bundle.getInt( "UNIT" );
        this.CAZERO = bundle.getInt( "CAZERO" );
        this.CAPWD = bundle.getInt( "CAPWD" );
        this.KPPARAM = bundle.getInt( "KPPARAM" );
        this.P7 = bundle.getInt( "P7" );
        this.TPWD = bundle.getInt( "TPWD" );
        this.KPTPWD = bundle.getInt( "KPTPWD" );
        this.MD5 = bundle.getInt( "MD5" );
        this.FO = bundle.getInt( "FO" );
        this.CURRTPWD = bundle.getInt( "CURRTPWD" );
        this.W9901 = bundle.getInt( "W9901" );
        this.DOFLAG = bundle.getInt( "DOFLAG" );
        this.GDOFLAG = bundle.getInt( "GDOFLAG" );
        this.FLAG7777 = bundle.getBoolean( "FLAG7777" );
        this.OLST = BundleUtility.getHashtableString( bundle, "OLST" );
        this.QTYPE = ( LinkedHashMap<String, Hashtable<String, String>> ) BundleUtility.getHashMapHashtableString( bundle,
                "QTYPE" );
        this.QTYPE_SHOW = ( LinkedHashMap<String, String[]> ) BundleUtility.getHashMapStringArray( bundle, "QTYPE_SHOW" );
        this.QDATA = ( LinkedHashMap<String, Hashtable<String, String>> ) BundleUtility.getHashMapHashtableString( bundle,
                "QDATA" );
        this.QDATA_SHOW = ( LinkedHashMap<String, String[]> ) BundleUtility.getHashMapStringArray( bundle, "QDATA_SHOW" );
        this.QDATA_TITLE = ( LinkedHashMap<String, String> ) BundleUtility.getHashMapString( bundle, "QDATA_TITLE" );
        this.CURR_SHOW = ( LinkedHashMap<String, String[]> ) BundleUtility.getHashMapStringArray( bundle, "CURR_SHOW" );
        this.RAWSO = BundleUtility.getHashtableString( bundle, "RAWSO" );
        this.RAWSD = BundleUtility.getHashtableString( bundle, "RAWSD" );
        this.RAWSS = BundleUtility.getHashtableString( bundle, "RAWSS" );
        this.RAWSP = BundleUtility.getHashtableString( bundle, "RAWSP" );
        this.RAWFO = BundleUtility.getHashtableString( bundle, "RAWFO" );
        this.RAWFD = BundleUtility.getHashtableString( bundle, "RAWFD" );
        this.RAWFS = BundleUtility.getHashtableString( bundle, "RAWFS" );
        this.RAWFP = BundleUtility.getHashtableString( bundle, "RAWFP" );
        this.RAWFI = BundleUtility.getHashtableString( bundle, "RAWFI" );
        this.RAWFR = BundleUtility.getHashtableString( bundle, "RAWFR" );
        this.RAWGO = BundleUtility.getHashtableString( bundle, "RAWGO" );
        this.RAWGD = BundleUtility.getHashtableString( bundle, "RAWGD" );
        this.RAWGS = BundleUtility.getHashtableString( bundle, "RAWGS" );
        this.RAWEO = BundleUtility.getHashtableString( bundle, "RAWEO" );
        this.RAWED = BundleUtility.getHashtableString( bundle, "RAWED" );
        this.RAWES = BundleUtility.getHashtableString( bundle, "RAWES" );
        this.RAWEP = BundleUtility.getHashtableString( bundle, "RAWEP" );
        this.RAWDO = BundleUtility.getHashtableString( bundle, "RAWDO" );
        this.RAWDS = BundleUtility.getHashtableString( bundle, "RAWDS" );
        this.RAWEDO = BundleUtility.getHashtableString( bundle, "RAWEDO" );
        this.RAWEDS = BundleUtility.getHashtableString( bundle, "RAWEDS" );
        this.RAWAO = BundleUtility.getHashtableString( bundle, "RAWAO" );
        this.RAWAD = BundleUtility.getHashtableString( bundle, "RAWAD" );
        this.RAWGDO = BundleUtility.getHashtableString( bundle, "RAWGDO" );
        this.RAWGDS = BundleUtility.getHashtableString( bundle, "RAWGDS" );
        this.RAWID = BundleUtility.getHashtableString( bundle, "RAWID" );
        this.RAWSO_String = bundle.getString( "RAWSO_String" );
        this.RAWSD_String = bundle.getString( "RAWSD_String" );
        this.RAWSS_String = bundle.getString( "RAWSS_String" );
        this.RAWSP_String = bundle.getString( "RAWSP_String" );
        this.RAWFO_String = bundle.getString( "RAWFO_String" );
        this.RAWFD_String = bundle.getString( "RAWFD_String" );
        this.RAWFS_String = bundle.getString( "RAWFS_String" );
        this.RAWFP_String = bundle.getString( "RAWFP_String" );
        this.RAWFI_String = bundle.getString( "RAWFI_String" );
        this.RAWFR_String = bundle.getString( "RAWFR_String" );
        this.RAWGO_String = bundle.getString( "RAWGO_String" );
        this.RAWGD_String = bundle.getString( "RAWGD_String" );
        this.RAWGS_String = bundle.getString( "RAWGS_String" );
        this.RAWEO_String = bundle.getString( "RAWEO_String" );
        this.RAWED_String = bundle.getString( "RAWED_String" );
        this.RAWES_String = bundle.getString( "RAWES_String" );
        this.RAWEP_String = bundle.getString( "RAWEP_String" );
        this.RAWDO_String = bundle.getString( "RAWDO_String" );
        this.RAWDS_String = bundle.getString( "RAWDS_String" );
        this.RAWEDO_String = bundle.getString( "RAWEDO_String" );
        this.RAWEDS_String = bundle.getString( "RAWEDS_String" );
        this.RAWAO_String = bundle.getString( "RAWAO_String" );
        this.RAWAD_String = bundle.getString( "RAWAD_String" );
        this.RAWGDO_String = bundle.getString( "RAWGDO_String" );
        this.RAWGDS_String = bundle.getString( "RAWGDS_String" );
        this.TradeO = bundle.getBoolean( "TradeO" );
        this.TradeFO = bundle.getBoolean( "TradeFO" );
        this.TradeGO = bundle.getBoolean( "TradeGO" );
        this.TradeEO = bundle.getBoolean( "TradeEO" );
        this.NPRICEFLAG = bundle.getBoolean( "NPRICEFLAG" );
        this.Five_Price = bundle.getString( "Five_Price" );
        this.EMARK_CODE = bundle.getString( "EMARK_CODE" );
        this.OTRADE = BundleUtility.getStringArray2D( bundle, "OTRADE" );
        this.OTRADE_NAME = BundleUtility.getStringArray2D( bundle, "OTRADE_NAME" );
        this.FODEF = bundle.getBoolean( "FODEF" );
        this.MARKET = BundleUtility.getHashtableString( bundle, "MARKET" );
        this.ORDERPRICE = BundleUtility.getHashtableString( bundle, "ORDERPRICE" );
        this.BSSHOW = BundleUtility.getHashtableString( bundle, "BSSHOW" );
        this.STYPE = BundleUtility.getHashtableString( bundle, "STYPE" );
        this.LST3099 = bundle.getString( "LST3099" );
        this.CERT64 = bundle.getBoolean( "CERT64" );
        this.tradeEnableList = bundle.getString( "tradeEnableList" );
        this.SOPRICEFLAG_CODE = bundle.getStringArray( "SOPRICEFLAG_CODE" );
        this.SOPRICEFLAG_NAME = bundle.getStringArray( "SOPRICEFLAG_NAME" );
        this.ACCVAR_NEW = BundleUtility.getHashMapString( bundle, "ACCVAR_NEW" );
        this.LST4001 = BundleUtility.getHashtableString( bundle, "LST4001" );
        this.tmSecs = bundle.getInt( "TMSECS" );
        this.RAWID_String = bundle.getString( "RAWID_String" );
        this.mRedirectCommandMap = BundleUtility.getHashMapString( bundle, "RedirectCommandMap" );
        this.mRedirectServer = bundle.getStringArrayList( "RedirectServer" );
        this.markGroup = BundleUtility.getLinkedSerializableHashMap( bundle, "markGroup" );
        this.qDateMap = ( LinkedHashMap<Integer, Integer> ) BundleUtility.getIntHashMap( bundle, "qDateMap" );
        this.func9000 = bundle.getBoolean( "func9000" );
        this.SOCMD = bundle.getString( "SOCMD" );
        this.SDCMD = bundle.getString( "SDCMD" );
        this.FOCMD = bundle.getString( "FOCMD" );
        this.FDCMD = bundle.getString( "FDCMD" );
        this.GOCMD = bundle.getString( "GOCMD" );
        this.GDCMD = bundle.getString( "GDCMD" );
        this.EOCMD = bundle.getString( "EOCMD" );
        this.EDCMD = bundle.getString( "EDCMD" );
        this.scanList = bundle.getStringArrayList( "scanList" );
        this.eddaList = bundle.getStringArrayList( "eddaList" );
        this.fbsReport = bundle.getString( "fbsReport" );
    }

    public void restoreJson( JSONObject json, Bundle bundle ) {
        try {
            Field[] f = TPParameters.class.getDeclaredFields();

            for ( int i = 0; i < f.length; i++ ) {
                Field field = f[i];
                String fieldName = field.getName();
                Class<?> type = field.getType();

                if ( type.isArray() ) {
                    JSONArray array = null;
                    try {
                        array = json.getJSONArray( fieldName );
                        field.setAccessible( true );
                        if ( array != null ) {
                            if ( array.length() > 0 ) {
                                field.setAccessible( true );

                                if ( type.getSimpleName().equals( "String[]" ) ) {
                                    String[] data = new String[array.length()];
                                    for ( int j = 0; j < array.length(); j++ ) {
                                        data[ j ] = array.getString( j );
                                    }
                                    if ( Modifier.isStatic( field.getModifiers() ) ) {
                                        field.set( null, data );

                                    } else {
                                        field.set( instance, data );
                                    }
                                } else if ( type.getSimpleName()
                                        .equals( "int[]" ) ) {
                                    int[] data = new int[array.length()];
                                    for ( int j = 0; j < array.length(); j++ ) {
                                        data[ j ] = array.getInt( j );
                                    }
                                    if ( Modifier.isStatic( field.getModifiers() ) ) {
                                        field.set( null, data );

                                    } else {
                                        field.set( instance, data );
                                    }
                                } else if ( type.getSimpleName()
                                        .equals( "long[]" ) ) {
                                    long[] data = new long[array.length()];
                                    for ( int j = 0; j < array.length(); j++ ) {
                                        data[ j ] = array.getLong( j );
                                    }
                                    if ( Modifier.isStatic( field.getModifiers() ) ) {
                                        field.set( null, data );

                                    } else {
                                        field.set( instance, data );
                                    }
                                }
                            }
                        }
                    } catch ( Exception e ) {
                        e.printStackTrace();
                    }
                } else if ( type.equals( String.class ) ) {
                    try {
                        if ( Modifier.isStatic( field.getModifiers() ) ) {
                            field.set( null, json.getString( fieldName ) );
                        } else {
                            field.set( instance, json.getString( fieldName ) );
                        }
                    } catch ( Exception e ) {
                        e.printStackTrace();
                    }
                } else if ( type.equals( int.class ) ) {
                    try {
                        if ( Modifier.isStatic( field.getModifiers() ) ) {
                            field.setInt( null, json.getInt( fieldName ) );

                        } else {
                            field.setInt( instance, json.getInt( fieldName ) );
                        }
                    } catch ( Exception e ) {

                        e.printStackTrace();
                    }
                } else if ( type.equals( float.class ) ) {
                    try {
                        if ( Modifier.isStatic( field.getModifiers() ) ) {
                            field.setFloat( null,
                                    ( float ) json.getDouble( fieldName ) );
                        } else {
                            field.setFloat( instance,
                                    ( float ) json.getDouble( fieldName ) );
                        }
                    } catch ( Exception e ) {
                        e.printStackTrace();
                    }
                } else if ( type.equals( double.class ) ) {
                    try {
                        if ( Modifier.isStatic( field.getModifiers() ) ) {
                            field.setDouble( null,
                                    json.getDouble( fieldName ) );
                        } else {
                            field.setDouble( instance,
                                    json.getDouble( fieldName ) );
                        }
                    } catch ( Exception e ) {
                        e.printStackTrace();
                    }
                } else if ( type.equals( boolean.class ) ) {
                    try {
                        if ( Modifier.isStatic( field.getModifiers() ) ) {
                            field.setBoolean( null,
                                    json.getBoolean( fieldName ) );
                        } else {
                            field.setBoolean( instance,
                                    json.getBoolean( fieldName ) );
                        }
                    } catch ( Exception e ) {
                        e.printStackTrace();
                    }
                } else if ( type.equals( Bundle.class ) ) {
                    try {
                        JSONObject data = json.getJSONObject( fieldName );
                        Bundle bb = new Bundle();
                        Iterator<String> keys = data.keys();
                        while ( keys.hasNext() ) {
                            String key = keys.next();
                            Object value = data.get( key );
                            if ( value instanceof Integer ) {
                                bb.putInt( key, ( Integer ) value );
                            } else if ( value instanceof String ) {
                                bb.putString( key, ( String ) value );
                            } else if ( value instanceof Boolean ) {
                                bb.putBoolean( key, ( Boolean ) value );
                            } else if ( value instanceof JSONArray ) {
                                JSONArray dd = ( JSONArray ) value;
                                String[] dat = new String[dd.length()];
                                for ( int j = 0; j < dd.length(); j++ ) {
                                    dat[ j ] = dd.getString( j );
                                }
                                bb.putStringArray( key, dat );
                                if ( Modifier
                                        .isStatic( field.getModifiers() ) ) {
                                    field.set( null, bb );
                                } else {
                                    field.set( instance, bb );
                                }
                            }
                        }

                    } catch ( Exception e ) {
                        e.printStackTrace();
                    }
                } else if ( type.equals( Hashtable.class ) ) {

                    try {
                        JSONObject data = json.getJSONObject( fieldName );
                        Iterator<String> keys = data.keys();
                        if ( keys.hasNext() ) {
                            String key = keys.next();
                            Object value = data.get( key );
                            if ( value instanceof String ) {
                                Hashtable hashtable = new Hashtable<String, String>();
                                hashtable.put( key, ( String ) value );
                                while ( keys.hasNext() ) {
                                    String keyy = keys.next();
                                    hashtable.put( keyy,
                                            ( String ) data.get( keyy ) );

                                }
                                field.set( instance, hashtable );

                            }

                        }
                    } catch ( Exception e ) {
                        e.printStackTrace();
                    }

                } else if ( type.equals( HashMap.class ) ) {
                    try {
                        JSONObject data = json.getJSONObject( fieldName );
                        Iterator<String> keys = data.keys();
                        if ( keys.hasNext() ) {
                            String key = keys.next();
                            Object value = data.get( key );
                            if ( value instanceof String ) {
                                HashMap hashtable = new HashMap<String, String>();
                                hashtable.put( key, ( String ) value );
                                while ( keys.hasNext() ) {
                                    String keyy = keys.next();
                                    hashtable.put( keyy,
                                            ( String ) data.get( keyy ) );

                                }
                                field.set( instance, hashtable );
                            }
                        }
                    } catch ( Exception e ) {
                        e.printStackTrace();
                    }
                } else if ( type.equals( LinkedHashMap.class ) ) {
                    try {
                        JSONObject data = json.getJSONObject( fieldName );
                        Iterator<String> keys = data.keys();
                        if ( keys.hasNext() ) {
                            String key = keys.next();
                            Object value = data.get( key );
                            if ( value instanceof String ) {
                                LinkedHashMap hashtable = new LinkedHashMap<String, String>();
                                hashtable.put( key, ( String ) value );
                                while ( keys.hasNext() ) {
                                    String keyy = keys.next();
                                    hashtable.put( keyy,
                                            ( String ) data.get( keyy ) );

                                }
                                field.set( instance, hashtable );
                            }
                        }
                    } catch ( Exception e ) {
                        e.printStackTrace();
                    }
                }
            }
        } catch ( Exception e ) {
            e.printStackTrace();
        }
        Bundle b = bundle
                .getBundle( TPParameters.class.getSimpleName() );
        if ( b.getStringArray( "TradeList" ) != null ) {
            List<String> list = Arrays.asList( b.getStringArray( "TradeList" ) );
            this.TradeList = new HashSet<>();
            this.TradeList.addAll( list );

        }
        this.PRICEFLAG = BundleUtility.getHashtableStringString( b, "PRICEFLAG" );
        this.CURR = BundleUtility.getLinkedHashMapStringString( b, "CURR" );
        this.CURR2 = BundleUtility.getLinkedHashMapStringString( b, "CURR2" );
        this.GCURR = BundleUtility.getLinkedHashMapStringString( b, "GCURR" );
        this.OTRADE0 = BundleUtility.getLinkedHashMapStringString( b, "OTRADE0" );
        this.OTRADE1 = BundleUtility.getLinkedHashMapStringString( b, "OTRADE1" );
        this.OTRADE2 = BundleUtility.getLinkedHashMapStringString( b, "OTRADE2" );
        this.OTRADE3 = BundleUtility.getLinkedHashMapStringString( b, "OTRADE3" );
        this.O1OTRADE = BundleUtility.getLinkedHashMapStringString( b, "O1OTRADE" );
        this.O2OTRADE = BundleUtility.getLinkedHashMapStringString( b, "O2OTRADE" );
        this.F1OTRADE = BundleUtility.getLinkedHashMapStringString( b, "F1OTRADE" );
        this.F2OTRADE = BundleUtility.getLinkedHashMapStringString( b, "F2OTRADE" );
        this.EOTRADE = BundleUtility.getLinkedHashMapStringString( b, "EOTRADE" );
        this.EOOTRADE = BundleUtility.getLinkedHashMapStringString( b, "EOOTRADE" );
        this.FOIDTRAN = BundleUtility.getHashtableStringString( b, "FOIDTRAN" );
        this.TCURR = BundleUtility.getLinkedHashMapStringString( b, "TCURR" );
        this.OLST = BundleUtility.getHashtableStringString( b, "OLST" );
        this.QTYPE = BundleUtility.getLinkedHashMapStringHashtable( b, "QTYPE" );
        this.QTYPE_SHOW = BundleUtility.getLinkedHashMapStringStringArray( b, "QTYPE_SHOW" );
        this.QDATA = BundleUtility.getLinkedHashMapStringHashtable( b, "QDATA" );
        this.QDATA_SHOW = BundleUtility.getLinkedHashMapStringStringArray( b, "QDATA_SHOW" );
        this.QDATA_TITLE = BundleUtility.getLinkedHashMapStringString( b, "QDATA_TITLE" );
        this.CURR_SHOW = BundleUtility.getLinkedHashMapStringStringArray( b, "CURR_SHOW" );
        this.RAWSO = BundleUtility.getHashtableStringString( b, "RAWSO" );
        this.RAWSD = BundleUtility.getHashtableStringString( b, "RAWSD" );
        this.RAWSS = BundleUtility.getHashtableStringString( b, "RAWSS" );
        this.RAWSP = BundleUtility.getHashtableStringString( b, "RAWSP" );
        this.RAWFO = BundleUtility.getHashtableStringString( b, "RAWFO" );
        this.RAWFD = BundleUtility.getHashtableStringString( b, "RAWFD" );
        this.RAWFS = BundleUtility.getHashtableStringString( b, "RAWFS" );
        this.RAWFP = BundleUtility.getHashtableStringString( b, "RAWFP" );
        this.RAWFI = BundleUtility.getHashtableStringString( b, "RAWFI" );
        this.RAWFR = BundleUtility.getHashtableStringString( b, "RAWFR" );
        this.RAWGO = BundleUtility.getHashtableStringString( b, "RAWGO" );
        this.RAWGD = BundleUtility.getHashtableStringString( b, "RAWGD" );
        this.RAWGS = BundleUtility.getHashtableStringString( b, "RAWGS" );
        this.RAWEO = BundleUtility.getHashtableStringString( b, "RAWEO" );
        this.RAWED = BundleUtility.getHashtableStringString( b, "RAWED" );
        this.RAWES = BundleUtility.getHashtableStringString( b, "RAWES" );
        this.RAWEP = BundleUtility.getHashtableStringString( b, "RAWEP" );
        this.RAWDO = BundleUtility.getHashtableStringString( b, "RAWDO" );
        this.RAWDS = BundleUtility.getHashtableStringString( b, "RAWDS" );
        this.RAWEDO = BundleUtility.getHashtableStringString( b, "RAWEDO" );
        this.RAWEDS = BundleUtility.getHashtableStringString( b, "RAWEDS" );
        this.RAWAO = BundleUtility.getHashtableStringString( b, "RAWAO" );
        this.RAWAD = BundleUtility.getHashtableStringString( b, "RAWAD" );
        this.RAWGDO = BundleUtility.getHashtableStringString( b, "RAWGDO" );
        this.RAWGDS = BundleUtility.getHashtableStringString( b, "RAWGDS" );
        this.RAWID = BundleUtility.getHashtableStringString( b, "RAWID" );
        this.OTRADE = BundleUtility.getStringArray2D( b, "OTRADE" );
        this.OTRADE_NAME = BundleUtility.getStringArray2D( b, "OTRADE_NAME" );
        this.MARKET = BundleUtility.getHashtableStringString( b, "MARKET" );
        this.ORDERPRICE = BundleUtility.getHashtableStringString( b, "ORDERPRICE" );
        this.BSSHOW = BundleUtility.getHashtableStringString( b, "BSSHOW" );
        this.STYPE = BundleUtility.getHashtableStringString( b, "STYPE" );

        this.ACCVAR_NEW = BundleUtility.getHashMapStringString( b, "ACCVAR_NEW" );
        this.LST4001 = BundleUtility.getHashtableStringString( b, "LST4001" );

        this.mRedirectCommandMap = BundleUtility.getHashMapStringString( b, "RedirectCommandMap" );
        this.markGroup = BundleUtility.getLinkedHashMapStringString( b, "markGroup" );
        this.qDateMap = BundleUtility.getLinkedHashMapIntegerInteger( b, "qDateMap" );
        this.mRedirectServer = b.getStringArrayList( "RedirectServer" );

        this.scanList = b.getStringArrayList( "scanList" );
        this.eddaList = b.getStringArrayList( "eddaList" );

    }

    public void setACCVAR_NEW( String key, String value ) {
        if ( this.ACCVAR_NEW == null )
            this.ACCVAR_NEW = new HashMap<String, String>();
        this.ACCVAR_NEW.put( key, value );
    }

    public void setBSSHOW( Hashtable<String, String> str ) {
        this.BSSHOW = str;
    }

    public void setCAPWD( int value ) {
        this.CAPWD = value;
    }

    public void setCAZERO( int value ) {
        this.CAZERO = value;
    }

    public void setCERT64( boolean arg ) {
        CERT64 = arg;
    }

    public void setCURR( LinkedHashMap<String, String> value ) {
        this.CURR = value;
    }

    public void setCURR2( LinkedHashMap<String, String> value ) {
        this.CURR2 = value;
    }

    public void setCURRACC( String[] str ) {
        this.CURRACC = str;
    }

    public void setCURRACC_SHOW( String[] str ) {
        this.CURRACC_SHOW = str;
    }

    public void setCURRTPWD( int value ) {
        this.CURRTPWD = value;
    }

    public void setCURR_SHOW( String key, String[] str ) {
        if ( this.CURR_SHOW == null )
            this.CURR_SHOW = new LinkedHashMap<String, String[]>();
        this.CURR_SHOW.put( key, str );
    }

    public void setDOFLAG( int value ) {
        this.DOFLAG = value;
    }

    public void setEDDAList( String url ) {
        if ( TextUtils.isEmpty( url ) )
            return;
        String[] data = url.split( "," );
        for ( String s : data ) {
            addEDDA( s );
        }
    }

    public void setEMARK( String[] str ) {
        this.EMARK = str;
    }

    public void setEMARKCODE( String value ) {
        this.EMARK_CODE = value;
    }

    public void setEMARK_SHOW( String[] str ) {
        this.EMARK_SHOW = str;
    }

    public void setEOOTRADE( LinkedHashMap<String, String> value ) {
        this.EOOTRADE = value;
    }

    public void setEOOTRADE_SHOW( String[] str ) {
        this.EOOTRADE_SHOW = str;
    }

    public void setEOTRADE( LinkedHashMap<String, String> value ) {
        this.EOTRADE = value;
    }

    public void setEOTRADE_SHOW( String[] str ) {
        this.EOTRADE_SHOW = str;
    }

    public void setEPLST( String[] str ) {
        this.EPLST = str;
    }

    public void setEPLST_SHOW( String[] str ) {
        this.EPLST_SHOW = str;
    }

    public void setESUBVOL( int value ) {
        this.ESUBVOL = value;
    }

    public void setF1OTRADE( LinkedHashMap<String, String> value ) {
        this.F1OTRADE = value;
    }

    public void setF1OTRADE_SHOW( String[] str ) {
        this.F1OTRADE_SHOW = str;
    }

    public void setF2OTRADE( LinkedHashMap<String, String> value ) {
        this.F2OTRADE = value;
    }

    public void setF2OTRADE_SHOW( String[] str ) {
        this.F2OTRADE_SHOW = str;
    }

    public void setFBSReport( String s ) {
        this.fbsReport = s;
    }

    public void setFDCMD( String value ) {
        FDCMD = value;
    }

    public void setFO( int value ) {
        FO = value;
    }

    public void setFOCMD( String value ) {
        FOCMD = value;
    }

    public void setFODEF( final boolean arg ) {
        this.FODEF = arg;
    }

    public void setFOIDTRAN( Hashtable<String, String> str ) {
        this.FOIDTRAN = str;
        ACCInfo.getInstance().setFOIDTRAN( FOIDTRAN );
    }

    public void setFOIDTRAN_SHOW( String[] str ) {
        this.FOIDTRAN_SHOW = str;
    }

    public void setFSUBVOL( int value ) {
        this.FSUBVOL = value;
    }

    public void setFivePrice( final String str ) {
        this.Five_Price = str;
    }

    public void setFunc9000( boolean arg ) {
        this.func9000 = arg;
    }

    public void setFunc9902( int value ) {
        this.func9902 = value;
    }

    public void setFunc9903( int value ) {
        this.func9903 = value;
    }

    public void setFunc9907( int value ) {
        this.func9907 = value;
    }

    public void setGCURR( LinkedHashMap<String, String> value ) {
        this.GCURR = value;
    }

    public void setGDOFLAG( int value ) {
        this.GDOFLAG = value;
    }

    public void setGSUBVOL( int value ) {
        this.GSUBVOL = value;
    }

    public void setKPPARAM( int value ) {
        this.KPPARAM = value;
    }

    public void setKPTPWD( int value ) {
        this.KPTPWD = value;
    }

    public void setLST3099( String str ) {
        this.LST3099 = str;
    }

    public void setLST4001( Hashtable<String, String> str ) {
        this.LST4001 = str;
    }

    public void setLogin7004( int value ) {
        this.Login7004 = value;
    }

    public void setLogin7104( int value ) {
        this.Login7104 = value;
    }

    public void setMARK( String[] str ) {
        this.MARK = str;
    }

    public void setMARKET( Hashtable<String, String> str ) {
        this.MARKET = str;
    }

    public void setMARK_CURR( String[] str ) {
        this.MARK_CURR = str;
    }

    public void setMARK_SHOW( String[] str ) {
        this.MARK_SHOW = str;
    }

    public void setMARK_SHOW_SUB( String[] str ) {
        this.MARK_SHOW_SUB = str;
    }

    public void setMARK_SUB( String[] str ) {
        this.MARK_SUB = str;
    }

    public void setMASKPWD( int value ) {
        this.MASKPWD = value;
    }

    public void setMD5( int value ) {
        this.MD5 = value;
    }

    public void setNPRICEFLAG( final boolean arg ) {
        this.NPRICEFLAG = arg;
    }

    public void setO1OTRADE( LinkedHashMap<String, String> value ) {
        this.O1OTRADE = value;
    }

    public void setO1OTRADE_SHOW( String[] str ) {
        this.O1OTRADE_SHOW = str;
    }

    public void setO2OTRADE( LinkedHashMap<String, String> value ) {
        this.O2OTRADE = value;
    }

    public void setO2OTRADE_SHOW( String[] str ) {
        this.O2OTRADE_SHOW = str;
    }

    public void setOLST( Hashtable<String, String> str ) {
        this.OLST = str;
    }

    public void setORDERPRICE( Hashtable<String, String> str ) {
        this.ORDERPRICE = str;
    }

    public void setOTRADE( int index, String[] str ) {
        OTRADE[ index ] = str;
    }

    public void setOTRADE_NAME( int index, String[] str ) {
        OTRADE_NAME[ index ] = str;
    }

    public void setOUNIT( int value ) {
        this.OUNIT = value;
    }

    public void setOpenTrade( boolean openTrade ) {
        this.openTrade = openTrade;
    }

    public void setP7( int value ) {
        this.P7 = value;
    }

    public void setPRICEFLAG( Hashtable<String, String> value ) {
        this.PRICEFLAG = value;
    }

    public void setQDATA( String key, Hashtable<String, String> str ) {
        if ( this.QDATA == null )
            this.QDATA = new LinkedHashMap<String, Hashtable<String, String>>();
        this.QDATA.put( key, str );
    }

    public void setQDATA_ID( String[] str ) {
        this.QDATA_ID = str;
    }

    public void setQDATA_NAME( String[] str ) {
        this.QDATA_NAME = str;
    }

    public void setQDATA_SHOW( String key, String[] str ) {
        if ( this.QDATA_SHOW == null )
            this.QDATA_SHOW = new LinkedHashMap<String, String[]>();
        this.QDATA_SHOW.put( key, str );
    }

    public void setQDATA_TITLE( String key, String title ) {
        if ( this.QDATA_TITLE == null )
            this.QDATA_TITLE = new LinkedHashMap<String, String>();
        this.QDATA_TITLE.put( key, title );
    }

    public void setQDATA_VALUE( String value ) {
        this.QDATA_VALUE = value;
    }

    public void setQDATE( int index, int value ) {
        qDateMap.put( index, value );
        this.QDATE[ index ] = value;
    }

    public void setQTYPE( String key, Hashtable<String, String> str ) {
        if ( this.QTYPE == null )
            this.QTYPE = new LinkedHashMap<String, Hashtable<String, String>>();
        this.QTYPE.put( key, str );
    }

    public void setQTYPE_SHOW( String key, String[] str ) {
        if ( this.QTYPE_SHOW == null )
            this.QTYPE_SHOW = new LinkedHashMap<String, String[]>();
        this.QTYPE_SHOW.put( key, str );
    }

    public void setRAWAD( Hashtable<String, String> str ) {
        this.RAWAD = str;
    }

    public void setRAWAD_String( String value ) {
        this.RAWAD_String = value;
    }

    public void setRAWAO( Hashtable<String, String> str ) {
        this.RAWAO = str;
    }

    public void setRAWAO_String( String value ) {
        this.RAWAO_String = value;
    }

    public void setRAWDO( Hashtable<String, String> str ) {
        this.RAWDO = str;
    }

    public void setRAWDO_String( String value ) {
        this.RAWDO_String = value;
    }

    public void setRAWDS( Hashtable<String, String> str ) {
        this.RAWDS = str;
    }

    public void setRAWDS_String( String value ) {
        this.RAWDS_String = value;
    }

    public void setRAWED( Hashtable<String, String> str ) {
        this.RAWED = str;
    }

    public void setRAWEDO( Hashtable<String, String> str ) {
        this.RAWEDO = str;
    }

    public void setRAWEDO_String( String value ) {
        this.RAWEDO_String = value;
    }

    public void setRAWEDS( Hashtable<String, String> str ) {
        this.RAWEDS = str;
    }

    public void setRAWEDS_String( String value ) {
        this.RAWEDS_String = value;
    }

    public void setRAWED_String( String value ) {
        this.RAWED_String = value;
    }

    public void setRAWEO( Hashtable<String, String> str ) {
        this.RAWEO = str;
    }

    public void setRAWEO_String( String value ) {
        this.RAWEO_String = value;
    }

    public void setRAWEP( Hashtable<String, String> str ) {
        this.RAWEP = str;
    }

    public void setRAWEP_String( String value ) {
        this.RAWEP_String = value;
    }

    public void setRAWES( Hashtable<String, String> str ) {
        this.RAWES = str;
    }

    public void setRAWES_String( String value ) {
        this.RAWES_String = value;
    }

    public void setRAWFD( Hashtable<String, String> str ) {
        this.RAWFD = str;
    }

    public void setRAWFD_String( String value ) {
        this.RAWFD_String = value;
    }

    public void setRAWFI( Hashtable<String, String> str ) {
        this.RAWFI = str;
    }

    public void setRAWFI_String( String value ) {
        this.RAWFI_String = value;
    }

    public void setRAWFO( Hashtable<String, String> str ) {
        this.RAWFO = str;
    }

    public void setRAWFO_String( String value ) {
        this.RAWFO_String = value;
    }

    public void setRAWFP( Hashtable<String, String> str ) {
        this.RAWFP = str;
    }

    public void setRAWFP_String( String value ) {
        this.RAWFP_String = value;
    }

    public void setRAWFR( Hashtable<String, String> str ) {
        this.RAWFR = str;
    }

    public void setRAWFR_String( String value ) {
        this.RAWFR_String = value;
    }

    public void setRAWFS( Hashtable<String, String> str ) {
        this.RAWFS = str;
    }

    public void setRAWFS_String( String value ) {
        this.RAWFS_String = value;
    }

    public void setRAWGD( Hashtable<String, String> str ) {
        this.RAWGD = str;
    }

    public void setRAWGDO( Hashtable<String, String> str ) {
        this.RAWGDO = str;
    }

    public void setRAWGDO_String( String value ) {
        this.RAWGDO_String = value;
    }

    public void setRAWGDS( Hashtable<String, String> str ) {
        this.RAWGDS = str;
    }

    public void setRAWGDS_String( String value ) {
        this.RAWGDS_String = value;
    }

    public void setRAWGD_String( String value ) {
        this.RAWGD_String = value;
    }

    public void setRAWGO( Hashtable<String, String> str ) {
        this.RAWGO = str;
    }

    public void setRAWGO_String( String value ) {
        this.RAWGO_String = value;
    }

    public void setRAWGS( Hashtable<String, String> str ) {
        this.RAWGS = str;
    }

    public void setRAWGS_String( String value ) {
        this.RAWGS_String = value;
    }

    public void setRAWID( Hashtable<String, String> str ) {
        this.RAWID = str;
    }

    public void setRAWID_String( final String value ) {
        this.RAWID_String = value;
    }

    public void setRAWSD( Hashtable<String, String> str ) {
        this.RAWSD = str;
    }

    public void setRAWSD_String( String value ) {
        this.RAWSD_String = value;
    }

    public void setRAWSO( Hashtable<String, String> str ) {
        this.RAWSO = str;
    }

    public void setRAWSO_String( String value ) {
        this.RAWSO_String = value;
    }

    public void setRAWSP( Hashtable<String, String> str ) {
        this.RAWSP = str;
    }

    public void setRAWSP_String( String value ) {
        this.RAWSP_String = value;
    }

    public void setRAWSS( Hashtable<String, String> str ) {
        this.RAWSS = str;
    }

    public void setRAWSS_String( String value ) {
        this.RAWSS_String = value;
    }

    public void setRedirectCommandMap( String cmd ) {
        String[] data;
        if ( TextUtils.isEmpty( cmd ) )
            return;
        data = cmd.split( "=" );
        if ( 1 < data.length ) {
            // 頭
            String target = data[ 0 ];
            mRedirectServer.add( target );
            // 尾
            data = data[ 1 ].split( "," );
            for ( String s : data )
                if ( !TextUtils.isEmpty( s ) )
                    mRedirectCommandMap.put( s, target );

        }
    }

    public void setSDCMD( String value ) {
        SDCMD = value;
    }

    public void setSIGN( int value ) {
        this.SIGN = value;
    }

    public void setSOCMD( String value ) {
        SOCMD = value;
    }

    public void setSOLIMIT( int value ) {
        this.SOLIMIT = value;
    }

    public void setSOPRICEFLAG_CODE( String[] str ) {
        this.SOPRICEFLAG_CODE = str;
    }

    public void setSOPRICEFLAG_NAME( String[] str ) {
        this.SOPRICEFLAG_NAME = str;
    }

    public void setSTYPE( Hashtable<String, String> str ) {
        this.STYPE = str;
    }

    public void setSUBVOL( int value ) {
        this.SUBVOL = value;
    }

    public void setScanList( String url ) {
        if ( TextUtils.isEmpty( url ) )
            return;
        String[] data = url.split( "," );
        for ( String s : data ) {
            addScan( s );
        }
    }

    public void setTCURR( LinkedHashMap<String, String> value ) {
        this.TCURR = value;
    }

    public void setTCURR_SHOW( String[] str ) {
        this.TCURR_SHOW = str;
    }

    public void setTMSECS( final String sec ) {
        if ( ! TextUtils.isEmpty( sec ) && TextUtils.isDigitsOnly( sec ) )
            try {
                this.tmSecs = Integer.parseInt( sec );
            } catch ( Exception e ) {
                e.printStackTrace();
            }
    }

    public void setTPWD( int value ) {
        this.TPWD = value;
    }

    public void setTrade2103( int value ) {
        this.Trade2013 = value;
    }

    public void setTrade2703( int value ) {
        this.Trade2703 = value;
    }

    public void setTrade3007( int value ) {
        this.Trade3007 = value;
    }

    public void setTrade3099( int value ) {
        this.Trade3099 = value;
    }

    public void setTradeEO( boolean tradeEO ) {
        TradeEO = tradeEO;
    }

    public void setTradeEnableList( String list ) {
        this.tradeEnableList = list;
    }

    public void setTradeGO( boolean arg ) {
        this.TradeGO = arg;
    }

    public void setTradeList( Set<String> list ) {
        this.TradeList = list;
        if ( this.TradeList != null ) {
            if ( this.TradeList.contains( "01" ) || this.TradeList.contains( "02" ) )
                this.TradeO = true;
            if ( this.TradeList.contains( "03" ) || this.TradeList.contains( "04" ) )
                this.TradeFO = true;
        }
    }

    public void setType3007( int arg ) {
        this.type3007 = arg;
    }

    public void setUNIT( int value ) {
        this.UNIT = value;
    }

    public void setW9901( int value ) {
        this.W9901 = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel( Parcel dest, int flags ) {
        dest.writeValue( this.openTrade );
        ParcelHelper.writeHashSet( dest, this.TradeList );
        dest.writeInt( this.SIGN );
        ParcelHelper.writeMap( dest, flags, this.PRICEFLAG );
        ParcelHelper.writeMap( dest, flags, this.CURR );
        ParcelHelper.writeMap( dest, flags, this.CURR2 );
        ParcelHelper.writeMap( dest, flags, this.GCURR );
        ParcelHelper.writeMap( dest, flags, this.O1OTRADE );
        ParcelHelper.writeMap( dest, flags, this.O2OTRADE );
        ParcelHelper.writeMap( dest, flags, this.F1OTRADE );
        ParcelHelper.writeMap( dest, flags, this.F2OTRADE );
        ParcelHelper.writeMap( dest, flags, this.EOTRADE );
        ParcelHelper.writeMap( dest, flags, this.EOOTRADE );
        ParcelHelper.writeMap( dest, flags, this.FOIDTRAN );
        ParcelHelper.writeMap( dest, flags, this.TCURR );
        dest.writeStringArray( this.CURRACC );
        dest.writeStringArray( this.O1OTRADE_SHOW );
        dest.writeStringArray( this.O2OTRADE_SHOW );
        dest.writeStringArray( this.F1OTRADE_SHOW );
        dest.writeStringArray( this.F2OTRADE_SHOW );
        dest.writeStringArray( this.EOTRADE_SHOW );
        dest.writeStringArray( this.EOOTRADE_SHOW );
        dest.writeStringArray( this.FOIDTRAN_SHOW );
        dest.writeStringArray( this.MARK );
        dest.writeStringArray( this.MARK_SHOW );
        dest.writeStringArray( this.MARK_CURR );
        dest.writeStringArray( this.TCURR_SHOW );
        dest.writeStringArray( this.CURRACC_SHOW );
        dest.writeStringArray( this.EPLST );
        dest.writeStringArray( this.EPLST_SHOW );
        dest.writeStringArray( this.EMARK );
        dest.writeStringArray( this.EMARK_SHOW );
        dest.writeString( this.QDATA_VALUE );
        dest.writeStringArray( this.QDATA_NAME );
        dest.writeStringArray( this.QDATA_ID );
        dest.writeIntArray( this.QDATE );
        dest.writeInt( this.SUBVOL );
        dest.writeInt( this.FSUBVOL );
        dest.writeInt( this.GSUBVOL );
        dest.writeInt( this.ESUBVOL );
        dest.writeInt( this.Trade3007 );
        dest.writeInt( this.type3007 );
        dest.writeInt( this.Trade2013 );
        dest.writeInt( this.Trade2703 );
        dest.writeInt( this.Trade3099 );
        dest.writeInt( this.func9902 );
        dest.writeInt( this.func9903 );
        dest.writeInt( this.func9907 );
        dest.writeInt( this.Login7004 );
        dest.writeInt( this.Login7104 );
        dest.writeInt( this.MASKPWD );
        dest.writeInt( this.SOLIMIT );
        dest.writeInt( this.OUNIT );
        dest.writeInt( this.UNIT );
        dest.writeInt( this.CAZERO );
        dest.writeInt( this.CAPWD );
        dest.writeInt( this.KPPARAM );
        dest.writeInt( this.P7 );
        dest.writeInt( this.TPWD );
        dest.writeInt( this.KPTPWD );
        dest.writeInt( this.MD5 );
        dest.writeInt( this.FO );
        dest.writeInt( this.CURRTPWD );
        dest.writeInt( this.W9901 );
        dest.writeInt( this.DOFLAG );
        dest.writeInt( this.GDOFLAG );
        dest.writeValue( this.FLAG7777 );
        ParcelHelper.writeMap( dest, flags, this.OLST );
        ParcelHelper.writeMapWithHashtableValue( dest, flags, this.QTYPE );
        ParcelHelper.writeMapWithStringArrayValue( dest, flags, this.QTYPE_SHOW );
        ParcelHelper.writeMapWithHashtableValue( dest, flags, this.QDATA );
        ParcelHelper.writeMapWithStringArrayValue( dest, flags, this.QDATA_SHOW );
        ParcelHelper.writeMap( dest, flags, this.QDATA_TITLE );
        ParcelHelper.writeMapWithStringArrayValue( dest, flags, this.CURR_SHOW );
        ParcelHelper.writeMap( dest, flags, this.RAWSO );
        ParcelHelper.writeMap( dest, flags, this.RAWSD );
        ParcelHelper.writeMap( dest, flags, this.RAWSS );
        ParcelHelper.writeMap( dest, flags, this.RAWSP );
        ParcelHelper.writeMap( dest, flags, this.RAWFO );
        ParcelHelper.writeMap( dest, flags, this.RAWFD );
        ParcelHelper.writeMap( dest, flags, this.RAWFS );
        ParcelHelper.writeMap( dest, flags, this.RAWFP );
        ParcelHelper.writeMap( dest, flags, this.RAWFI );
        ParcelHelper.writeMap( dest, flags, this.RAWFR );
        ParcelHelper.writeMap( dest, flags, this.RAWGO );
        ParcelHelper.writeMap( dest, flags, this.RAWGD );
        ParcelHelper.writeMap( dest, flags, this.RAWGS );
        ParcelHelper.writeMap( dest, flags, this.RAWEO );
        ParcelHelper.writeMap( dest, flags, this.RAWED );
        ParcelHelper.writeMap( dest, flags, this.RAWES );
        ParcelHelper.writeMap( dest, flags, this.RAWEP );
        ParcelHelper.writeMap( dest, flags, this.RAWDO );
        ParcelHelper.writeMap( dest, flags, this.RAWDS );
        ParcelHelper.writeMap( dest, flags, this.RAWEDO );
        ParcelHelper.writeMap( dest, flags, this.RAWEDS );
        ParcelHelper.writeMap( dest, flags, this.RAWAO );
        ParcelHelper.writeMap( dest, flags, this.RAWAD );
        ParcelHelper.writeMap( dest, flags, this.RAWGDO );
        ParcelHelper.writeMap( dest, flags, this.RAWGDS );
        dest.writeString( this.RAWSO_String );
        dest.writeString( this.RAWSD_String );
        dest.writeString( this.RAWSS_String );
        dest.writeString( this.RAWSP_String );
        dest.writeString( this.RAWFO_String );
        dest.writeString( this.RAWFD_String );
        dest.writeString( this.RAWFS_String );
        dest.writeString( this.RAWFP_String );
        dest.writeString( this.RAWFI_String );
        dest.writeString( this.RAWFR_String );
        dest.writeString( this.RAWGO_String );
        dest.writeString( this.RAWGD_String );
        dest.writeString( this.RAWGS_String );
        dest.writeString( this.RAWEO_String );
        dest.writeString( this.RAWED_String );
        dest.writeString( this.RAWES_String );
        dest.writeString( this.RAWEP_String );
        dest.writeString( this.RAWDO_String );
        dest.writeString( this.RAWDS_String );
        dest.writeString( this.RAWEDO_String );
        dest.writeString( this.RAWEDS_String );
        dest.writeString( this.RAWAO_String );
        dest.writeString( this.RAWAD_String );
        dest.writeString( this.RAWGDO_String );
        dest.writeString( this.RAWGDS_String );
        dest.writeValue( this.TradeO );
        dest.writeValue( this.TradeFO );
        dest.writeValue( this.TradeGO );
        dest.writeValue( this.TradeEO );
        dest.writeValue( this.NPRICEFLAG );
        dest.writeString( this.Five_Price );
        dest.writeString( this.EMARK_CODE );
        ParcelHelper.write2DimensionArray( dest, this.OTRADE );
        ParcelHelper.write2DimensionArray( dest, this.OTRADE_NAME );
        dest.writeValue( this.FODEF );
        ParcelHelper.writeMap( dest, flags, this.MARKET );
        ParcelHelper.writeMap( dest, flags, this.ORDERPRICE );
        ParcelHelper.writeMap( dest, flags, this.BSSHOW );
        ParcelHelper.writeMap( dest, flags, this.STYPE );
        dest.writeString( this.LST3099 );
        dest.writeValue( this.CERT64 );
        dest.writeString( this.tradeEnableList );
        dest.writeStringArray( this.SOPRICEFLAG_CODE );
        dest.writeStringArray( this.SOPRICEFLAG_NAME );
        ParcelHelper.writeMap( dest, flags, this.ACCVAR_NEW );
        ParcelHelper.writeMap( dest, flags, this.LST4001 );
        dest.writeInt( this.tmSecs );
        ParcelHelper.writeMap( dest, flags, this.RAWID );
        dest.writeString( this.RAWID_String );
        ParcelHelper.writeMap( dest, flags, this.mRedirectCommandMap );
        ParcelHelper.writeMap( dest, flags, this.markGroup );
        ParcelHelper.writeMap( dest, flags, this.qDateMap );
        dest.writeValue( this.func9000 );
        ParcelHelper.writeMap( dest, flags, this.OTRADE0 );
        ParcelHelper.writeMap( dest, flags, this.OTRADE1 );
        ParcelHelper.writeMap( dest, flags, this.OTRADE2 );
        ParcelHelper.writeMap( dest, flags, this.OTRADE3 );
        dest.writeString( this.SOCMD );
        dest.writeString( this.SDCMD );
        dest.writeString( this.FOCMD );
        dest.writeString( this.FDCMD );
        dest.writeString( this.GOCMD );
        dest.writeString( this.GDCMD );
        dest.writeString( this.EOCMD );
        dest.writeString( this.EDCMD );
        dest.writeStringList( this.scanList );
        dest.writeStringList( this.eddaList );
        dest.writeStringList( this.mRedirectServer );
        dest.writeString( this.fbsReport );
    }

    private TPParameters() {
        mRedirectCommandMap = new HashMap<String, String>();
        mRedirectServer = new ArrayList<String>();
        tmSecs = 3;
        markGroup = new LinkedHashMap<String, String>();
        OTRADE0 = new LinkedHashMap<String, String>();
        OTRADE1 = new LinkedHashMap<String, String>();
        OTRADE2 = new LinkedHashMap<String, String>();
        OTRADE3 = new LinkedHashMap<String, String>();
        scanList = new ArrayList<String>();
        eddaList = new ArrayList<String>();

    }

    public String getScanList( int index ) {
        if ( scanList.isEmpty() || index >= scanList.size() || index < 0 )
            return null;
        return scanList.get( index );
    }

    private TPParameters( Parcel p ) {
        this.openTrade = ( Boolean ) p.readValue( boolean.class.getClassLoader() );
        this.TradeList = ParcelHelper.readHashSet( p, String.class );
        this.SIGN = p.readInt();
        this.PRICEFLAG = ParcelHelper.readHashtable( p, String.class, String.class );
        this.CURR = ParcelHelper.readLinkedHashMap( p, String.class, String.class );
        this.CURR2 = ParcelHelper.readLinkedHashMap( p, String.class, String.class );
        this.GCURR = ParcelHelper.readLinkedHashMap( p, String.class, String.class );
        this.O1OTRADE = ParcelHelper.readLinkedHashMap( p, String.class, String.class );
        this.O2OTRADE = ParcelHelper.readLinkedHashMap( p, String.class, String.class );
        this.F1OTRADE = ParcelHelper.readLinkedHashMap( p, String.class, String.class );
        this.F2OTRADE = ParcelHelper.readLinkedHashMap( p, String.class, String.class );
        this.EOTRADE = ParcelHelper.readLinkedHashMap( p, String.class, String.class );
        this.EOOTRADE = ParcelHelper.readLinkedHashMap( p, String.class, String.class );
        this.FOIDTRAN = ParcelHelper.readHashtable( p, String.class, String.class );
        this.TCURR = ParcelHelper.readLinkedHashMap( p, String.class, String.class );
        this.CURRACC = p.createStringArray();
        this.O1OTRADE_SHOW = p.createStringArray();
        this.O2OTRADE_SHOW = p.createStringArray();
        this.F1OTRADE_SHOW = p.createStringArray();
        this.F2OTRADE_SHOW = p.createStringArray();
        this.EOTRADE_SHOW = p.createStringArray();
        this.EOOTRADE_SHOW = p.createStringArray();
        this.FOIDTRAN_SHOW = p.createStringArray();
        this.MARK = p.createStringArray();
        this.MARK_SHOW = p.createStringArray();
        this.MARK_CURR = p.createStringArray();
        this.TCURR_SHOW = p.createStringArray();
        this.CURRACC_SHOW = p.createStringArray();
        this.EPLST = p.createStringArray();
        this.EPLST_SHOW = p.createStringArray();
        this.EMARK = p.createStringArray();
        this.EMARK_SHOW = p.createStringArray();
        this.QDATA_VALUE = p.readString();
        this.QDATA_NAME = p.createStringArray();
        this.QDATA_ID = p.createStringArray();
        this.QDATE = p.createIntArray();
        this.SUBVOL = p.readInt();
        this.FSUBVOL = p.readInt();
        this.GSUBVOL = p.readInt();
        this.ESUBVOL = p.readInt();
        this.Trade3007 = p.readInt();
        this.type3007 = p.readInt();
        this.Trade2013 = p.readInt();
        this.Trade2703 = p.readInt();
        this.Trade3099 = p.readInt();
        this.func9902 = p.readInt();
        this.func9903 = p.readInt();
        this.func9907 = p.readInt();
        this.Login7004 = p.readInt();
        this.Login7104 = p.readInt();
        this.MASKPWD = p.readInt();
        this.SOLIMIT = p.readInt();
        this.OUNIT = p.readInt();
        this.UNIT = p.readInt();
        this.CAZERO = p.readInt();
        this.CAPWD = p.readInt();
        this.KPPARAM = p.readInt();
        this.P7 = p.readInt();
        this.TPWD = p.readInt();
        this.KPTPWD = p.readInt();
        this.MD5 = p.readInt();
        this.FO = p.readInt();
        this.CURRTPWD = p.readInt();
        this.W9901 = p.readInt();
        this.DOFLAG = p.readInt();
        this.GDOFLAG = p.readInt();
        this.FLAG7777 = ( Boolean ) p.readValue( boolean.class.getClassLoader() );
        this.OLST = ParcelHelper.readHashtable( p, String.class, String.class );
        this.QTYPE = ( LinkedHashMap<String, Hashtable<String, String>> ) ParcelHelper
                .readMapWithHashtableValue( p, true );
        this.QTYPE_SHOW = ( LinkedHashMap<String, String[]> ) ParcelHelper.readMapWithStringArrayValue(
                p, String.class, true );
        this.QDATA = ( LinkedHashMap<String, Hashtable<String, String>> ) ParcelHelper.readMapWithHashtableValue( p,
                true );
        this.QDATA_SHOW = ( LinkedHashMap<String, String[]> ) ParcelHelper.readMapWithStringArrayValue( p, String.class,
                true );
        this.QDATA_TITLE = ParcelHelper.readLinkedHashMap( p, String.class, String.class );
        this.CURR_SHOW = ( LinkedHashMap<String, String[]> ) ParcelHelper.readMapWithStringArrayValue( p, String.class,
                true );
        this.RAWSO = ParcelHelper.readHashtable( p, String.class, String.class );
        this.RAWSD = ParcelHelper.readHashtable( p, String.class, String.class );
        this.RAWSS = ParcelHelper.readHashtable( p, String.class, String.class );
        this.RAWSP = ParcelHelper.readHashtable( p, String.class, String.class );
        this.RAWFO = ParcelHelper.readHashtable( p, String.class, String.class );
        this.RAWFD = ParcelHelper.readHashtable( p, String.class, String.class );
        this.RAWFS = ParcelHelper.readHashtable( p, String.class, String.class );
        this.RAWFP = ParcelHelper.readHashtable( p, String.class, String.class );
        this.RAWFI = ParcelHelper.readHashtable( p, String.class, String.class );
        this.RAWFR = ParcelHelper.readHashtable( p, String.class, String.class );
        this.RAWGO = ParcelHelper.readHashtable( p, String.class, String.class );
        this.RAWGD = ParcelHelper.readHashtable( p, String.class, String.class );
        this.RAWGS = ParcelHelper.readHashtable( p, String.class, String.class );
        this.RAWEO = ParcelHelper.readHashtable( p, String.class, String.class );
        this.RAWED = ParcelHelper.readHashtable( p, String.class, String.class );
        this.RAWES = ParcelHelper.readHashtable( p, String.class, String.class );
        this.RAWEP = ParcelHelper.readHashtable( p, String.class, String.class );
        this.RAWDO = ParcelHelper.readHashtable( p, String.class, String.class );
        this.RAWDS = ParcelHelper.readHashtable( p, String.class, String.class );
        this.RAWEDO = ParcelHelper.readHashtable( p, String.class, String.class );
        this.RAWEDS = ParcelHelper.readHashtable( p, String.class, String.class );
        this.RAWAO = ParcelHelper.readHashtable( p, String.class, String.class );
        this.RAWAD = ParcelHelper.readHashtable( p, String.class, String.class );
        this.RAWGDO = ParcelHelper.readHashtable( p, String.class, String.class );
        this.RAWGDS = ParcelHelper.readHashtable( p, String.class, String.class );
        this.RAWSO_String = p.readString();
        this.RAWSD_String = p.readString();
        this.RAWSS_String = p.readString();
        this.RAWSP_String = p.readString();
        this.RAWFO_String = p.readString();
        this.RAWFD_String = p.readString();
        this.RAWFS_String = p.readString();
        this.RAWFP_String = p.readString();
        this.RAWFI_String = p.readString();
        this.RAWFR_String = p.readString();
        this.RAWGO_String = p.readString();
        this.RAWGD_String = p.readString();
        this.RAWGS_String = p.readString();
        this.RAWEO_String = p.readString();
        this.RAWED_String = p.readString();
        this.RAWES_String = p.readString();
        this.RAWEP_String = p.readString();
        this.RAWDO_String = p.readString();
        this.RAWDS_String = p.readString();
        this.RAWEDO_String = p.readString();
        this.RAWEDS_String = p.readString();
        this.RAWAO_String = p.readString();
        this.RAWAD_String = p.readString();
        this.RAWGDO_String = p.readString();
        this.RAWGDS_String = p.readString();
        this.TradeO = ( Boolean ) p.readValue( boolean.class.getClassLoader() );
        this.TradeFO = ( Boolean ) p.readValue( boolean.class.getClassLoader() );
        this.TradeGO = ( Boolean ) p.readValue( boolean.class.getClassLoader() );
        this.TradeEO = ( Boolean ) p.readValue( boolean.class.getClassLoader() );
        this.NPRICEFLAG = ( Boolean ) p.readValue( boolean.class.getClassLoader() );
        this.Five_Price = p.readString();
        this.EMARK_CODE = p.readString();
        this.OTRADE = ParcelHelper.read2DimensionStringArray( p );
        this.OTRADE_NAME = ParcelHelper.read2DimensionStringArray( p );
        this.FODEF = ( Boolean ) p.readValue( boolean.class.getClassLoader() );
        this.MARKET = ParcelHelper.readHashtable( p, String.class, String.class );
        this.ORDERPRICE = ParcelHelper.readHashtable( p, String.class, String.class );
        this.BSSHOW = ParcelHelper.readHashtable( p, String.class, String.class );
        this.STYPE = ParcelHelper.readHashtable( p, String.class, String.class );
        this.LST3099 = p.readString();
        this.CERT64 = ( Boolean ) p.readValue( boolean.class.getClassLoader() );
        this.tradeEnableList = p.readString();
        this.SOPRICEFLAG_CODE = p.createStringArray();
        this.SOPRICEFLAG_NAME = p.createStringArray();
        this.ACCVAR_NEW = ParcelHelper.readHashMap( p, String.class, String.class );
        this.LST4001 = ParcelHelper.readHashtable( p, String.class, String.class );
        this.tmSecs = p.readInt();
        this.RAWID = ParcelHelper.readHashtable( p, String.class, String.class );
        this.RAWID_String = p.readString();
        this.mRedirectCommandMap = ParcelHelper.readHashMap( p, String.class, String.class );
        this.markGroup = ParcelHelper.readLinkedHashMap( p, String.class, String.class );
        this.qDateMap = ParcelHelper.readLinkedHashMap( p, Integer.class, Integer.class );
        this.func9000 = ( Boolean ) p.readValue( Boolean.class.getClassLoader() );
        this.OTRADE0 = ParcelHelper.readLinkedHashMap( p, String.class, String.class );
        this.OTRADE1 = ParcelHelper.readLinkedHashMap( p, String.class, String.class );
        this.OTRADE2 = ParcelHelper.readLinkedHashMap( p, String.class, String.class );
        this.OTRADE3 = ParcelHelper.readLinkedHashMap( p, String.class, String.class );
        this.SOCMD = p.readString();
        this.SDCMD = p.readString();
        this.FOCMD = p.readString();
        this.FDCMD = p.readString();
        this.GOCMD = p.readString();
        this.GDCMD = p.readString();
        this.EOCMD = p.readString();
        this.EDCMD = p.readString();
        this.scanList = p.createStringArrayList();
        this.eddaList = p.createStringArrayList();
        this.mRedirectServer = p.createStringArrayList();
        this.fbsReport = p.readString();
    }

    public static final Parcelable.Creator<TPParameters> CREATOR = new Parcelable.Creator<TPParameters>() {
        @Override
        public TPParameters[] newArray( final int size ) {
            return new TPParameters[size];
        }

        @Override
        public TPParameters createFromParcel( final Parcel source ) {
            return new TPParameters( source );
        }
    };
}
