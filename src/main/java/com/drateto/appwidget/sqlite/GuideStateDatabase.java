/*
 * Keeps per-view guideline state in its own SQLite database file, holding one table keyed by view
 * id. All reads, writes and the create and upgrade callbacks pass through a GuidelineStateHelper
 * that is built with this helper and the same name and version. Callers get one shared object from
 * getInstance. Every insert, single or batch, goes through the helper's list insert, and lookups
 * filter on the VIEW_ID column.
 */
package com.drateto.appwidget.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.drateto.appwidget.sqlite.object.GuidelineState;
import com.drateto.appwidget.sqlite.table.GuidelineStateHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**********************************
 * ApplicationDatabase:
 *      drateto.finance.easy.guidestate.db
 *
 * DatabaseTable:
 *      GuidelineState (VIEW_ID)
 **********************************/
public class GuideStateDatabase extends SQLiteOpenHelper {
    /** The database name */
    private static final String DATABASE_NAME       =   "drateto.finance.easy.guidestate.db";
    /** The database version */
    private static final int    DATABASE_VERSION    =   1;

    /**
     * Shared object, created on the first getInstance call.
     */
    private static GuideStateDatabase instance;

    /**
     * Built with this open helper, name and version, so the table code works on the same database
     * file; field initializers run after the super constructor returns.
     */
    private final GuidelineStateHelper mGuidelineStateHelper    =   new GuidelineStateHelper(
            GuideStateDatabase.this, DATABASE_NAME, DATABASE_VERSION);

    public GuideStateDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Only the first call's context is used; later calls return the same object and ignore their
     * argument.
     */
    public static GuideStateDatabase getInstance(Context context) {
        if (instance == null)
            instance    =   new GuideStateDatabase(context);
        return instance;
    }

    public boolean deleteAllViewGuideState() {
        // Passes null as both column and value, unlike deleteViewGuideState, which filters on
        // VIEW_ID.
        return mGuidelineStateHelper.delete(null, null);
    }

    public boolean deleteViewGuideState(String viewId) {
        return mGuidelineStateHelper.delete(GuidelineStateHelper.GuidelineStateTitle.VIEW_ID.toString(), viewId);
    }

    /**
     * A null query result counts as 0; otherwise returns the number of rows matching the view id.
     */
    public int getCountByQuery(String viewId) {
        List<GuidelineState> result =   mGuidelineStateHelper.query(
                new BasicNameValuePair(GuidelineStateHelper.GuidelineStateTitle.VIEW_ID.toString(), viewId));
        return result == null ? 0 : result.size();
    }

    public boolean insertMultiViewGuideState(List<GuidelineState> guidelineStates) {
        return mGuidelineStateHelper.insert(guidelineStates);
    }

    public boolean insertViewGuideState(GuidelineState guidelineState) {
        // Wraps the single row in a one-element list because the helper's insert only takes lists.
        List<GuidelineState>    guidelineStates    =   new ArrayList<>(1);
        guidelineStates.add(guidelineState);
        return mGuidelineStateHelper.insert(guidelineStates);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        if (mGuidelineStateHelper != null)
            mGuidelineStateHelper.onCreate(sqLiteDatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVer, int newVer) {
        if (mGuidelineStateHelper != null)
            mGuidelineStateHelper.onUpgrade(sqLiteDatabase, oldVer, newVer);
    }

    public GuidelineState queryViewGuideState(String viewId) {
        List<GuidelineState> result =   mGuidelineStateHelper.query(
                new BasicNameValuePair(GuidelineStateHelper.GuidelineStateTitle.VIEW_ID.toString(), viewId));
        // Returns the first matching row, or null when the query itself returns null.
        return result == null ? null : result.get(0);
    }

    public boolean insertViewGuideState(String viewId) {
        List<GuidelineState>    guidelineStates =   new ArrayList<>(1);
        // The view-id constructor sets the row id to -1L before the helper stores it.
        guidelineStates.add(new GuidelineState(viewId));
        return mGuidelineStateHelper.insert(guidelineStates);
    }
}
