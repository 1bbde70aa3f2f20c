/*
 * Implements ITradeOther with inert results. Each Activity overload that has an Activity-free twin
 * forwards to that twin, so a subclass that overrides only the twin changes both call paths.
 * Storage methods discard writes and read back empty byte arrays, the AES pair returns null,
 * getDebugMode returns 0, and canAddProduction permits every addition.
 */
package com.drateto.variable.object.trade;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.drateto.variable.object.STKItem;

public class BaseImplOther implements ITradeOther {

    @Override
    public int getDebugMode() {
        return 0;
    }

    @Override
    public void setDebug(int value) {

    }

    /**
     * A fixed string, while isUseCustomizedSaltedId below reports false.
     */
    @Override
    public String getCustomizedSaltedId() {
        return "NonIMPL";
    }

    @Override
    public boolean isUseCustomizedSaltedId() {
        return false;
    }

    /**
     * Both AES methods return null for any input, so a round trip gives back null rather than the
     * original data.
     */
    @Override
    public String encryptByAES(String data) {
        return null;
    }

    @Override
    public String decryptByAES(String saltedId) {
        return null;
    }

    @Override
    public int getMaxGroupNameLength() {
        return 0;
    }

    /**
     * Forwards here, so it returns 0 unless a subclass overrides the no-argument form.
     */
    @Override
    public int getMaxGroupNameLength(Activity activity) {
        return getMaxGroupNameLength();
    }

    @Override
    public boolean getUseCustomFonts() {
        return false;
    }

    @Override
    public void getTPTemplate(Activity activity) {
        getTPTemplate();
    }

    @Override
    public void getTPTemplate() {

    }

    @Override
    public boolean doIntentPage(Activity activity) {
        return doIntentPage();
    }

    @Override
    public boolean doIntentPage() {
        return false;
    }

    /**
     * Drops the Activity and passes on the other three arguments, so overriding the three-argument
     * form covers both call paths.
     */
    @Override
    public boolean doSecuritiesAction(Activity activity, String fcode, String groupName, Object obj) {
        return doSecuritiesAction(fcode, groupName, obj);
    }

    @Override
    public boolean doSecuritiesAction(String fcode, String groupName, Object obj) {
        return false;
    }

    @Override
    public boolean isSecuritiesGroup(String groupName) {
        return false;
    }

    @Override
    public boolean receiverThirdpartyData(Activity activity) {
        return receiverThirdpartyData();
    }

    @Override
    public boolean receiverThirdpartyData() {
        return false;
    }

    /**
     * Returns a new empty array, never null; setPreference discards its data, so a read after a
     * write still yields length 0.
     */
    @Override
    public byte[] getPreference(Context context, String key) {
        return new byte[0];
    }

    @Override
    public void setPreference(Context context, String key, byte[] data) {

    }

    /**
     * Writes are dropped, and loadDataFromSQLlite below returns an empty array for every key.
     */
    @Override
    public void saveDataToSQLlite(Context context, String key, byte[] data) {

    }

    @Override
    public byte[] loadDataFromSQLlite(Context context, String key) {
        return new byte[0];
    }

    @Override
    public void setTendy(Context context, int type, String acc) {

    }

    @Override
    public Drawable getBackgroundDrawable(Activity activity, String key) {
        return getBackgroundDrawable(key);
    }

    @Override
    public Drawable getBackgroundDrawable(String key) {
        return null;
    }

    /**
     * Always false, so no click is ever treated as a double click.
     */
    @Override
    public boolean isFastDoubleClick() {
        return false;
    }

    @Override
    public String getSecuritiesPropertiesMode() {
        return null;
    }

    @Override
    public void setSecuritiesPropertiesMode(String s) {

    }

    @Override
    public String getSecuritiesPropertiesWVURL() {
        return null;
    }

    @Override
    public void setSecuritiesPropertiesWVURL(String s) {

    }

    /**
     * Returns true for any type, market and selection, including null or an empty array, because
     * none of the arguments is read.
     */
    @Override
    public boolean canAddProduction(String type, String market, STKItem[] selectedStocks) {
        return true;
    }

    /**
     * Reports no registered fingerprint; isFingerprintSupport also returns false, and
     * initFingerprint does nothing.
     */
    @Override
    public boolean hasRegisteredFinger() {
        return false;
    }

    @Override
    public void initFingerprint(Context context) {

    }

    @Override
    public boolean isFingerprintSupport() {
        return false;
    }

    @Override
    public boolean customOverrideUrlLoad(String s) {
        return false;
    }

    @Override
    public void doMenuCache(Activity activity) {
        doMenuCache();
    }

    @Override
    public void doMenuCache() {

    }

    @Override
    public boolean activeBackNewIsShowing(Object obj) {
        return false;
    }

    @Override
    public void activeBackNewMovePopupWindow(Object obj, int x, int y, int w, int h) {

    }

    @Override
    public Object getActiveBack() {
        return null;
    }

    @Override
    public Object getActiveBack(Activity activity) {
        return getActiveBack();
    }

    /**
     * Returns null rather than an empty array; the Activity overload forwards here and returns the
     * same null.
     */
    @Override
    public String[] copySTKToCloud(String item) {
        return null;
    }

    @Override
    public String[] copySTKToCloud(Activity activity, String item) {
        return copySTKToCloud(item);
    }

    @Override
    public String copySTK(Activity ctx, String item) {
        return null;
    }

    @Override
    public Bitmap getActiveMessageGuideView(Activity activity) {
        return null;
    }

    /**
     * Returns an empty array, while getActiveMessageGuideView above returns null.
     */
    @Override
    public int[] getActiveMessageGuideViewList(Activity activity) {
        return new int[0];
    }

    @Override
    public void uploadCBSGroup(String groupName, String groupId) {

    }

    @Override
    public String getFullGstks(String value) {
        return null;
    }
}
