package com.drateto.function;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.drateto.function.sound.SoundPlayV3;
import com.drateto.function.util.FinanceListUtility;
import com.drateto.function.util.TTSManager;
import com.drateto.function.util.Utility;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.ICloudGroupAssistant;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.FinanceTextView;
import com.drateto.widget.InOutBar;
import com.drateto.widget.KBar;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.MultipleOrientationSlidingDrawer;
import com.drateto.widget.utility.DialogUtility;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FinanceListManagerV3 extends BaseFragment implements ICloudGroupAssistant {

    private String marketType;

    private String gid;

    private String[] mColumnName;

    private FinanceListExpanableListView expandableListView;

    private ArrayList<STKItem> mItemData;

    private ArrayList<STKItem> mSortData;

    private int mColumnWidth;

    private Handler handler;

    private Handler handlerData;

    private Handler callBackCustomListHandler;

    private String[] mPositionList;

    private Bundle mCustomItemData;

    private SoundPlayV3 mSoundPlay;

    private Bundle mPosition;

    private int animationTime;

    private boolean isUpdatePushData;

    private int scrollXPos;

    private double limitUpdateRangeStart;

    private double limitUpdateRangeEnd;

    private boolean flashingNameColumn;

    private boolean canPush;

    private boolean onStockDescriptionTagSetting;

    private Bundle smallNC_stkitem;

    public void sortData(final String s, final boolean ascend) {
        if (mSortData == null) {
            mSortData = new ArrayList<STKItem>();
        } else {
            mSortData.clear();
        }

        // In custom mode the items come from mCustomItemData in mPositionList order. The loop
        // bound is the bundle size, so mPositionList must hold at least that many keys.
        if (settings.getBoolean("Custom", false)) {
            for (int i = 0; i < mCustomItemData.size(); i++) {
                mSortData.add((STKItem) mCustomItemData.getParcelable(mPositionList[i]));
            }
        } else {
            for (int i = 0; i < mItemData.size(); i++) {
                mSortData.add(mItemData.get(i));
            }
        }
        Collections.sort(mSortData, new Comparator<STKItem>() {
            @Override
            public int compare(STKItem s1, STKItem s2) {
                if (s.equals("DEAL")) {
                    return compareDouble(s1.deal, s2.deal, ascend);
                } else if (s.equals("UPDN_PRICE")) {
                    String UpDnPrice1 = s1.upDnPrice;
                    String UpDnPrice2 = s2.upDnPrice;
                    // upDnPrice has no sign of its own. "*" and "+" keep it positive, "/" and "-"
                    // prefix a minus, and any other flag becomes "--", which compareDouble reads
                    // as 0.
                    if (s1.upDnPrice == null || s1.upDnPrice.equals("--")) {
                        if (s1.upDnPrice != null) {
                            UpDnPrice1 = s1.upDnPrice;
                        } else {
                            UpDnPrice1 = "--";
                        }
                    } else if (s1.upDnFlag.equals("*") ||  s1.upDnFlag.equals("+")) {
                        UpDnPrice1 = s1.upDnPrice;
                    } else if (s1.upDnFlag.equals("/") || s1.upDnFlag.equals("-")) {
                        UpDnPrice1 = "-" + s1.upDnPrice;
                    } else {
                        UpDnPrice1 = "--";
                    }

                    if (s2.upDnPrice == null || s2.upDnPrice.equals("--")) {
                        if (s2.upDnPrice != null) {
                            UpDnPrice2 = s2.upDnPrice;
                        } else {
                            UpDnPrice2 = "--";
                        }
                    } else if (s2.upDnFlag.equals("*") || s2.upDnFlag.equals("+")) {
                        UpDnPrice2 = s2.upDnPrice;
                    } else if (s2.upDnFlag.equals("/") || s2.upDnFlag.equals("-")) {
                        UpDnPrice2 = "-" + s2.upDnPrice;
                    } else {
                        UpDnPrice2 = "--";
                    }
                    return compareDouble(UpDnPrice1, UpDnPrice2, ascend);
                } else if (s.equals("RANGE")) {
                    String range1 = s1.range, range2 = s2.range;

                    // The "%" is stripped before the null check, so a null range throws
                    // NullPointerException here and never reaches the "--" fallback below.
                    if (range1.indexOf("%") > -1) {
                        range1 = range1.substring(0, range1.indexOf("%"));
                    }
                    if (range1 == null || range1.equals("--")) {
                        if (range1 == null)
                            range1 = "--";
                    } else if (s1.upDnFlag.equals("*") || s1.upDnFlag.equals("+")) {
                        range1 = range1;
                    } else if (s1.upDnFlag.equals("/") || s1.upDnFlag.equals("-")) {
                        // The sign comes from upDnFlag, since range carries none of its own. "/"
                        // and "-" make the value negative, so falling items sort below rising
                        // ones.
                        range1 = "-" + range1;
                    }
                    if (range2.indexOf("%") > -1) {
                        range2 = range2.substring(0, range2.indexOf("%"));
                    }
                    if (range2 == null || range2.equals("--")) {
                        if (range2 == null)
                            range2 = "--";
                    } else if (s2.upDnFlag.equals("*") || s2.upDnFlag.equals("+")) {
                        range2 = range2;
                    } else if (s2.upDnFlag.equals("/") || s2.upDnFlag.equals("-")) {
                        range2 = "-" + range2;
                    }
                    return compareDouble(range1, range2, ascend);
                } else if (s.equals("BUY")) {
                    return compareDouble(s1.buy, s2.buy, ascend);
                } else if (s.equals("SELL")) {
                    return compareDouble(s1.sell, s2.sell, ascend);
                } else if (s.equals("STARTDAY")) {
                    int scale = 0;
                    // The checks run in order, so the last one that matches wins. Only s1 in
                    // market "06" gives 1, only s2 gives 2, both give 3, and neither gives 0,
                    // which selects the divisor in compareDouble.
                    if (s1.marketType.equals("06")) scale = 1;
                    if (s2.marketType.equals("06")) scale = 2;
                    if (s1.marketType.equals("06") && s2.marketType.equals("06")) scale = 3;
                    return compareDouble(s1.startDay, s2.startDay, ascend, scale);
                } else if (s.equals("VOLUME")) {
                    String v1 = s1.volume, v2 = s2.volume;
                    // For "ZZ" items the buy value stands in for volume when sorting.
                    if (s1.type != null && s1.type.equals("ZZ")) v1 = s1.buy;
                    if (s2.type != null && s2.type.equals("ZZ")) v2 = s2.buy;
                    int scale = 0;
                    if (s1.marketType.equals("06")) scale = 1;
                    if (s2.marketType.equals("06")) scale = 2;
                    if (s1.marketType.equals("06") && s2.marketType.equals("06")) scale = 3;
                    return compareDouble(v1, v2, ascend, scale);
                } else if (s.equals("CB_VOLUME")) {
                    int scale = 0;
                    if (s1.marketType.equals("06")) scale = 1;
                    if (s2.marketType.equals("06")) scale = 2;
                    if (s1.marketType.equals("06") && s2.marketType.equals("06")) scale = 3;
                    return compareDouble(s1.cBVolume, s2.cBVolume, ascend, scale);
                } else if (s.equals("CS_VOLUME")) {
                    int scale = 0;
                    if (s1.marketType.equals("06")) scale = 1;
                    if (s2.marketType.equals("06")) scale = 2;
                    if (s1.marketType.equals("06") && s2.marketType.equals("06")) scale = 3;
                    return compareDouble(s1.cSVolume, s2.cSVolume, ascend, scale);
                } else if (s.equals("HI")) {
                    return compareDouble(s1.hi, s2.hi, ascend);
                } else if (s.equals("LOW")) {
                    return compareDouble(s1.low, s2.low, ascend);
                } else if (s.equals("OPEN")) {
                    return compareDouble(s1.open, s2.open, ascend);
                } else if (s.equals("FLAP")) {
                    String t1 = s1.flap, t2 = s2.flap;
                    if (t1.indexOf("%") > -1) {
                        t1 = t1.substring(0, t1.indexOf("%"));
                    }
                    if (t2.indexOf("%") > -1) {
                        t2 = t2.substring(0, t2.indexOf("%"));
                    }
                    return compareDouble(t1, t2, ascend);
                } else if (s.equals("YCLOSE")) {
                    return compareDouble(s1.yClose, s2.yClose, ascend);
                } else if (s.equals("DATE")) {
                    // Dates are compared as strings, so the format must sort lexically in date
                    // order.
                    if (ascend)
                        return s1.date.compareTo(s2.date);
                    else
                        return s2.date.compareTo(s1.date);
                }
                // Unrecognised sort keys return a constant negative value for every pair,
                // whichever order the two items come in.
                return -100000 + 20021;
            }
        });

        // Only the non-custom list gets the sorted order written back. In custom mode the result
        // stays in mSortData alone.
        if (!settings.getBoolean("Custom", false)) {
            mItemData.clear();
            for (int i = 0; i < mSortData.size(); i++) {
                mItemData.add(mSortData.get(i));
            }
        }
    }

    private int compareDouble(String a, String b, boolean ascend, int scale) {
        try {
            Double aI;
            try{
                aI = Double.parseDouble(a);
            }catch(Exception e){
                aI = 0.0;
            }
            Double bI;
            try{
                bI = Double.parseDouble(b);
            }catch(Exception e){
                bI = 0.0;
            }

            // scale 1 divides only a, scale 2 only b, and scale 3 divides both, each by 1000.
            // Example: with a="5000" and b="3" at scale 1, a becomes 5.0 and sorts above 3.0.
            if (scale == 1)
                aI = aI / 1000;
            if (scale == 2)
                bI = bI / 1000;
            if (scale == 3) {
                aI = aI / 1000;
                bI = bI / 1000;
            }
            if (ascend) {
                return aI.compareTo(bI);
            } else {
                return bI.compareTo(aI);
            }
        } catch (Exception ex) {
            return 0;
        }
    }

    @Override
    public boolean isNeedChangeAddStockPage() {
        return true;
    }

    public class SetGSTKSCallback implements ICallback {
        private String gstks;
        private String gsn;
        private STKItem item;

        public SetGSTKSCallback(String g, String s, STKItem i) {
            gstks = g;
            gsn = s;
            item = i;
        }

        @Override
        public void callback(TelegramData data) {
            // Nothing is updated or sent unless both peterCode and gatewayCode are 0.
            if (data.peterCode == 0
                    && data.gatewayCode == 0) {
                if (settings.getBoolean("Custom")) {
                    // mPosition maps an item code to its row index, and mPositionList maps that
                    // index to the key in mCustomItemData. The item's code must be present in
                    // both.
                    STKItem s = (STKItem) mCustomItemData.getParcelable(mPositionList[mPosition.getInt(item.code)]);
                    s.soundOn = false;
                    if (mSoundPlay != null) {
                        mSoundPlay.updateData(mPosition.getInt(item.code),
                                s);
                    }
                }

                // This lookup goes through mCustomItemData even outside custom mode, so it needs
                // the custom bundle to contain the item.
                if (smallNC_stkitem != null)
                    smallNC_stkitem.remove(((STKItem) mCustomItemData.getParcelable(mPositionList[mPosition.getInt(item.code)])).code);

                String[] objs = new String[3];
                objs[0] = item.name;
                objs[1] = gstks;
                objs[2] = gid;

                Message msg = new Message();
                // Message 102 carries the item name, gstks and gid in that order, with GSN in the
                // data bundle. The receiver of callBackCustomListHandler depends on that layout.
                msg.what = 102;
                msg.obj = objs;
                Bundle bundle = new Bundle();
                bundle.putString("GSN", gsn);
                msg.setData(bundle);
                callBackCustomListHandler.sendMessage(msg);
            }
        }

        @Override
        public void callbackTimeout() {
            dialogHelper.dismissProgressDialog();
            DialogUtility.showSimpleAlertDialog(hostActivity,
                    properties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"),
                    null).show();
        }
    }

    private class HandlerMsgThread extends Thread {
        private void calPushAnimationRange(ViewDataHolder holder, STKItem tmp, STKItem item) {
            // 計算推票動畫起始位置區段(發生推票動畫的區間)
            boolean isBetweenColumn = false;
            // scrollXPos and mColumnWidth are ints, so the division truncates before the float is
            // made. columnRatio therefore always equals its int cast, isBetweenColumn stays false
            // and the window is always two columns past the start. Example: 350 / 100 gives 3.0,
            // not 3.5. A zero mColumnWidth throws ArithmeticException here.
            float columnRatio = scrollXPos / mColumnWidth;
            if(columnRatio == (int)columnRatio) {
                isBetweenColumn = false;
            }else {
                isBetweenColumn = true;
            }

            if(!isBetweenColumn) {
                limitUpdateRangeStart = scrollXPos / mColumnWidth;
                limitUpdateRangeEnd = limitUpdateRangeStart + 2;
            }else{
                limitUpdateRangeStart = scrollXPos / mColumnWidth;
                limitUpdateRangeEnd = limitUpdateRangeStart + 3;
            }

            for (int l = 0; l < mColumnName.length; l++) {
                if (STKItemUtility.getSTKItemColumn(tmp, mColumnName[l]) != null) {
                    if (!STKItemUtility.getSTKItemColumn(tmp, mColumnName[l]).equals(STKItemUtility.getSTKItemColumn(item, mColumnName[l]))) {
                        isUpdatePushData = true;
                        // A changed value marks isUpdatePushData even when its column is outside
                        // the visible window. The animation position is only set for columns whose
                        // index lies between limitUpdateRangeStart and limitUpdateRangeEnd
                        // inclusive.
                        if (l >= limitUpdateRangeStart && l <= limitUpdateRangeEnd) {
                            if (item.type != null && item.type.equals("ZZ")) {
                                // For "ZZ" items a BUY or SELL change never gets an animation
                                // position, though it still sets isUpdatePushData.
                                if (!(mColumnName[l].equals("BUY") || mColumnName[l].equals("SELL"))) {
                                    holder.financeText.setAnimationPosition(tmp.code, mColumnName[l]);
                                }
                            } else {
                                holder.financeText.setAnimationPosition(tmp.code, mColumnName[l]);
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void run() {
            // The Looper must be prepared before handlerData is created on this thread. loop()
            // then blocks, so messages posted to handlerData are handled here and not on the UI
            // thread.
            Looper.prepare();
            handlerData = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {

                    // While pushing is off, updates are thrown away instead of queued.
                    if (!canPush)
                        return true;

                    if (smallNC_stkitem == null)
                        smallNC_stkitem = new Bundle();

                    boolean soundOn = false;
                    // msg.what is the row index n and msg.obj is the new STKItem snapshot.
                    int n = msg.what;
                    STKItem tmp = (STKItem) msg.obj;
                    smallNC_stkitem.putBoolean(tmp.code, true);

                    if (settings.getBoolean("Custom", false)) {
                        // Sound is flagged only when the item is registered for TTS in this group
                        // and its deal price differs from the stored one. That comparison has to
                        // happen before updateItem below overwrites the stored item.
                        if (CommonInfo.isSoundPlayOn && TTSManager.isExistItem(hostActivity, gid, ((STKItem) mCustomItemData.getParcelable(mPositionList[n])).code)
                                && !tmp.deal.equals(((STKItem) mCustomItemData.getParcelable(mPositionList[n])).deal)) {
                            ((STKItem) mCustomItemData.getParcelable(mPositionList[n])).soundOn = true;
                            soundOn = true;
                        } else {
                            soundOn = false;
                        }

                        if (soundOn) {
                            mSoundPlay.updateData(n, (STKItem) mCustomItemData.getParcelable(mPositionList[n]));
                        }
                    }

                    int nScreenPos = expandableListView.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(n));
                    ViewDataHolder holder = null;

                    try {
                        // The row's views are touched only while the group lies within the visible
                        // flat positions. The index is then made relative to the first visible
                        // child for getChildAt.
                        if (nScreenPos >= expandableListView.getFirstVisiblePosition() && nScreenPos < expandableListView.getFirstVisiblePosition() + expandableListView.getChildCount()) {
                            nScreenPos -= expandableListView.getFirstVisiblePosition();

                            View view = expandableListView.getChildAt(nScreenPos);
                            holder = (ViewDataHolder) view.getTag();
                            STKItem item = (settings.getBoolean("Custom", false) ? (STKItem) mCustomItemData.getParcelable(mPositionList[n]) : (STKItem) mItemData.get(n));
                            // 商品名稱欄位的閃爍動畫
                            if (flashingNameColumn) {
                                Utility.doPushAnimation(hostActivity, holder.changeText, R.anim.push_fade_in_out);
                            }
                            // 內盤/外盤 bar 更新
                            if (((Integer) holder.inOutBar.getTag()).intValue() == n) {
                                FinanceListUtility.setupInOutBar(hostActivity, holder.inOutBar, item);
                            }
                            if (CommonInfo.isNewLaw) {
                                if (((Integer) holder.kBar.getTag()).intValue() == n &&
                                        ((Integer) holder.volumeText.getTag()).intValue() == n &&
                                        ((Integer) holder.amountText.getTag()).intValue() == n &&
                                        ((Integer) holder.amountText.getTag()).intValue() == n &&
                                        ((Integer) holder.arrowDownImage.getTag()).intValue() == n &&
                                        ((Integer) holder.alertImage.getTag()).intValue() == n) {
                                    FinanceListUtility.setProductState(hostActivity, item, holder.kBar, holder.beforeMatch, holder.volumeText, holder.amountText, holder.amountText, holder.alertImage);
                                }
                            } else {
                                if (((Integer) holder.kBar.getTag()).intValue() == n) {
                                    FinanceListUtility.setupKBar_BeforeMatch(hostActivity, item, holder.kBar, holder.beforeMatch);
                                }
                                if (((Integer) holder.volumeText.getTag()).intValue() == n &&
                                        ((Integer) holder.amountText.getTag()).intValue() == n &&
                                        ((Integer) holder.amountText.getTag()).intValue() == n &&
                                        ((Integer) holder.arrowDownImage.getTag()).intValue() == n &&
                                        ((Integer) holder.alertImage.getTag()).intValue() == n) {
                                    FinanceListUtility.setProductStateIcon(hostActivity, item, holder.volumeText, holder.amountText, holder.amountText, holder.arrowDownImage, holder.alertImage, onStockDescriptionTagSetting);
                                }
                            }

                            // Change flags are computed on tmp and the changed columns are found
                            // before the stored item is updated. Afterwards the two would compare
                            // equal.
                            STKItemUtility.calDnUp(tmp);
                            calPushAnimationRange(holder, tmp, item);
                        }

                        if (settings.getBoolean("Custom", false)) {
                            STKItemUtility.updateItem((STKItem) mCustomItemData.getParcelable(mPositionList[n]), tmp);
                        } else {
                            STKItemUtility.updateItem((STKItem) mItemData.get(n), tmp);
                        }
                        if(holder != null) {
                            // 設定推票動畫播放時間
                            animationTime = 0;
                            // This schedules message 12 at 0, 250, 500, 750, 1000 and 1250 ms, six
                            // posts in all, to replay the animation on the holder. It only runs
                            // when some column changed.
                            while (isUpdatePushData && animationTime < 1500) {
                                holder.financeText.setStkItem((settings.getBoolean("Custom", false) ? (STKItem) mCustomItemData.getParcelable(mPositionList[n]) : (STKItem) mItemData.get(n)));
                                Message message = Message.obtain();
                                message.what = 12;
                                message.obj = holder;
                                handler.sendMessageDelayed(message, animationTime);
                                animationTime += 250;
                            }
                            // The flag is reset once per message so the next push starts clean.
                            isUpdatePushData = false;
                        }
                    }catch(Exception ex){
                        return true;
                    }
                    return true;
                }
            });
            Looper.loop();
        }
    }

    // Keeps only a weak reference to the activity
    private static class MsgHandler extends Handler {
        private WeakReference<Activity> mActivity;

        @Override
        public void handleMessage(Message msg) {
            // If the activity has been collected, the message is ignored.
            Activity activity = (Activity) mActivity.get();
            if (activity == null) {
                return;
            }
        }
    }

    private class ViewDataHolder {
        DratetoTextView code;
        TextView nameText;
        KBar kBar;
        LinearLayout beforeMatch;
        TextView changeText;
        DratetoTextView volumeText;
        TextView amountText;
        FinanceTextView financeText;
        View divider;
        ImageView content3;
        TextView errorText;
        ImageView lockIcon;
        InOutBar inOutBar;
        ImageView starIcon;
        ImageView alertButton;
        ImageView detailButton;
        MultipleOrientationSlidingDrawer drawer;
        ImageView diagramButton;
        TextView delayBubble;
        ImageView alertIcon;
        TextView extraTextView;
        ImageView arrowImage;
        ImageView arrowDownImage;
        ImageView alertImage;
    }
}
