/*
 * Describes the TB_SERVERIP_LIST table of server IPs, each stored with a PID and a type, and
 * converts a cursor over it into ServerIP objects. getInstance creates one shared instance lazily:
 * it checks once without locking and again under the class lock, so racing threads build only one.
 */
package com.drateto.finance.sqlite.table;

import android.database.Cursor;

import com.drateto.finance.sqlite.module.SimpleBaseColumn;
import com.drateto.finance.sqlite.record.ServerIP;

import java.util.ArrayList;

/**
 *  封包前置登入資訊（IP）
 */
public class TB_SERVERIP_LIST extends SimpleBaseColumn<ServerIP> {

    private static TB_SERVERIP_LIST instance;

    // oid
    public static final int IDX_ID = 0;
    public static final int IDX_PID = 1;
    public static final int IDX_TYPE = 2;
    public static final int IDX_IP = 3;

    public static final String COLUMN_PID = "PID";

    public static final String COLUMN_SERVER_TYPE = "TYPE";


    public static final String COLUMN_SERVER_IP = "IP";

    public static final String TABLE_NAME = "TB_SERVERIP_LIST";
    public static final String DATABASE_NAME = "drateto.financedb";

    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS TB_SERVERIP_LIST ("
            + "_id integer primary key autoincrement,"
            + COLUMN_PID + " text not null,"
            + COLUMN_SERVER_TYPE + " text not null,"
            + COLUMN_SERVER_IP + " text not null);";


    private TB_SERVERIP_LIST(){
    }

    public static TB_SERVERIP_LIST getInstance(){
        if(instance != null) {
            return instance;
        }

        synchronized (TB_SERVERIP_LIST.class){
            if(instance == null) {
                instance = new TB_SERVERIP_LIST();
            }
            return instance;
        }
    }

    /**
     * Reads columns by position, so the cursor must follow CREATE_TABLE's order of _id, PID, TYPE,
     * IP. It returns null, not an empty list, for a null or empty cursor, and leaves the cursor
     * open and positioned past the last row.
     */
    @Override
    public ArrayList<ServerIP> getDataByCursor(Cursor cursor) {
        ArrayList<ServerIP> res = null;
        if(cursor != null && cursor.getCount() > 0){
            res = new ArrayList<>();
            cursor.moveToFirst();
            for(int i = 0; i < cursor.getCount(); i++){
                ServerIP mServerIP = new ServerIP();
                mServerIP.setId(cursor.getInt(IDX_ID));
                mServerIP.setpId(cursor.getString(IDX_PID));
                mServerIP.setType(cursor.getString(IDX_TYPE));
                mServerIP.setIp(cursor.getString(IDX_IP));
                res.add(mServerIP);
                cursor.moveToNext();
            }
        }
        return res;
    }
}
