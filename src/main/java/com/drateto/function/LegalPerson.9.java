package com.drateto.function;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import com.drateto.function.object.AppInfo;
import com.drateto.function.object.IObserver;
import com.drateto.variable.object.ADCorpObject;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;

/**
 * 個股法人買賣明細
 */
public class LegalPerson extends BaseFragment implements IObserver {

    private ADCorpObject mADCorpObject;

    private int itemWidth;

    private boolean isFullScreen;
    private String[] leftperiodNames;

    private class LeftItemUpAdapter extends BaseAdapter {

        private int width;
        private int height;
        /**
         * This shadows the fragment's own mADCorpObject. It is set only through setContentData, so
         * it can be null until that call.
         */
        private ADCorpObject mADCorpObject;

        @Override
        public int getCount() {

            // No data gives an empty list. Otherwise the row count is periodCount, not
            // item.size(), so the two can differ.
            return mADCorpObject == null ? 0 : mADCorpObject.periodCount;
        }

        @Override
        public Object getItem(int position) {

            // Unlike getCount, this does not guard against null. It also indexes item, while
            // getView reads the f/i/d/v fields and never touches item.
            return mADCorpObject.item.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LeftViewHolderUp vh;

            if (convertView == null) {
                vh = new LeftViewHolderUp();
                // Width and height are applied only when a row is first inflated. Call
                // setItemWidthHeight before the list creates rows, because recycled rows keep
                // their old sizes.
                convertView = activity.getLayoutInflater().inflate(R.layout.item_legal_person_left_layout, parent, false);

                convertView.setBackgroundColor(SkinUtility.getColor(SkinKey.A03));

                vh.dateView = (TextView) convertView.findViewById(R.id.date);
                vh.dateView.setTextColor(SkinUtility.getColor(SkinKey.A16));
                vh.dateView.getLayoutParams().height = height;
                vh.dateView.getLayoutParams().width = width;
                vh.dateView.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);

                vh.dataAView = (TextView) convertView.findViewById(R.id.data_a);
                vh.dataAView.setTextColor(SkinUtility.getColor(SkinKey.A16));
                vh.dataAView.getLayoutParams().height = height;
                vh.dataAView.getLayoutParams().width = width;
                vh.dataAView.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);

                vh.dataBView = (TextView) convertView.findViewById(R.id.data_b);
                vh.dataBView.setTextColor(SkinUtility.getColor(SkinKey.A16));
                vh.dataBView.getLayoutParams().height = height;
                vh.dataBView.getLayoutParams().width = width;
                vh.dataBView.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);

                vh.dataCView = (TextView) convertView.findViewById(R.id.data_c);
                vh.dataCView.setTextColor(SkinUtility.getColor(SkinKey.A16));
                vh.dataCView.getLayoutParams().height = height;
                vh.dataCView.getLayoutParams().width = width;
                vh.dataCView.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);

                vh.dataDView = (TextView) convertView.findViewById(R.id.data_d);
                vh.dataDView.setTextColor(SkinUtility.getColor(SkinKey.A16));
                vh.dataDView.getLayoutParams().height = height;
                vh.dataDView.getLayoutParams().width = width;
                vh.dataDView.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);

                convertView.setTag(vh);

            } else {
                vh = (LeftViewHolderUp) convertView.getTag();
            }

            // Recycled rows still hold the previous row's text. Clearing every cell first keeps
            // stale values from showing if setAutoText leaves a cell unchanged.
            vh.dateView.setText("");
            vh.dataAView.setText("");
            vh.dataBView.setText("");
            vh.dataCView.setText("");
            vh.dataDView.setText("");

            // Row labels come from leftperiodNames by position, so that array needs at least
            // getCount() entries (periodCount), or this throws.
            UICalculator.setAutoText(vh.dateView, leftperiodNames[position], itemWidth,
                    UICalculator.getRatioWidth(activity, 14));

            // Rows map to fixed field suffixes: row 0 uses the 2 fields, row 1 the 6 fields, row 2
            // the 12 fields, and every later row reuses the 24 fields. A periodCount above 4
            // repeats the 24 values.
            if (position == 0) {
                UICalculator.setAutoText(vh.dataAView, mADCorpObject.f2, itemWidth,
                        UICalculator.getRatioWidth(activity, 14));
                UICalculator.setAutoText(vh.dataBView, mADCorpObject.i2, itemWidth,
                        UICalculator.getRatioWidth(activity, 14));
                UICalculator.setAutoText(vh.dataCView, mADCorpObject.d2, itemWidth,
                        UICalculator.getRatioWidth(activity, 14));
                UICalculator.setAutoText(vh.dataDView, mADCorpObject.v2, itemWidth,
                        UICalculator.getRatioWidth(activity, 14));
                
            } else if (position == 1) {
                UICalculator.setAutoText(vh.dataAView, mADCorpObject.f6, itemWidth,
                        UICalculator.getRatioWidth(activity, 14));
                UICalculator.setAutoText(vh.dataBView, mADCorpObject.i6, itemWidth,
                        UICalculator.getRatioWidth(activity, 14));
                UICalculator.setAutoText(vh.dataCView, mADCorpObject.d6, itemWidth,
                        UICalculator.getRatioWidth(activity, 14));
                UICalculator.setAutoText(vh.dataDView, mADCorpObject.v6, itemWidth,
                        UICalculator.getRatioWidth(activity, 14));
            } else if (position == 2) {
                UICalculator.setAutoText(vh.dataAView, mADCorpObject.f12, itemWidth,
                        UICalculator.getRatioWidth(activity, 14));
                UICalculator.setAutoText(vh.dataBView, mADCorpObject.i12, itemWidth,
                        UICalculator.getRatioWidth(activity, 14));
                UICalculator.setAutoText(vh.dataCView, mADCorpObject.d12, itemWidth,
                        UICalculator.getRatioWidth(activity, 14));
                UICalculator.setAutoText(vh.dataDView, mADCorpObject.v12, itemWidth,
                        UICalculator.getRatioWidth(activity, 14));
            } else {
                UICalculator.setAutoText(vh.dataAView, mADCorpObject.f24, itemWidth,
                        UICalculator.getRatioWidth(activity, 14));
                UICalculator.setAutoText(vh.dataBView, mADCorpObject.i24, itemWidth,
                        UICalculator.getRatioWidth(activity, 14));
                UICalculator.setAutoText(vh.dataCView, mADCorpObject.d24, itemWidth,
                        UICalculator.getRatioWidth(activity, 14));
                UICalculator.setAutoText(vh.dataDView, mADCorpObject.v24, itemWidth,
                        UICalculator.getRatioWidth(activity, 14));
            }


            return convertView;
        }

        /**
         * This stores the size used for every date and data cell. It must be called before rows
         * are inflated to take effect.
         */
        public void setItemWidthHeight(int itemWidth, int itemHeight) {
            width = itemWidth;
            height = itemHeight;
        }

        /**
         * This only stores the reference. The caller must refresh the list afterwards, since
         * getCount and getView read this object directly.
         */
        public void setContentData(ADCorpObject mADCorpObject) {
            this.mADCorpObject = mADCorpObject;
        }
    }

    /**
     * This caches the five cell views of one row (the label, then columns A to D) so that recycled
     * rows skip findViewById.
     */
    private class LeftViewHolderUp {
        TextView dateView;
        TextView dataAView;
        TextView dataBView;
        TextView dataCView;
        TextView dataDView;
    }


    /**
     * Handles double taps on the legal-person view. It either switches between simple and full
     * layouts through the parent fragment or asks observers to open a pop-up window.
     */
    private class GestureWindow extends GestureDetector.SimpleOnGestureListener {
        // event when double tap occurs
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // In show mode 3, the "Simple" argument picks the direction. Simple passes request
            // code 100 with the "Area" value to the parent, and otherwise request code 101 with 0
            // restores it.
            if(CommonInfo.showMode==3){
                boolean mode = args.getBoolean("Simple");
                if(mode){
                    isFullScreen=true;
                    // getParentFragment() is not checked, so this fragment must be hosted inside a
                    // parent fragment when showMode is 3.
                    getParentFragment().onActivityResult(100, args.getInt("Area"), null);
                }
                else{
                    isFullScreen=false;
                    getParentFragment().onActivityResult(101, 0, null);
                }
            }
            else{
                //彈窗
                String frame = args.getString("FRAME");
                // Without a "FRAME" argument the tap is still consumed, but no window change is
                // sent.
                if(frame==null)
                    return true;
                Bundle b = new Bundle();
                b.putString("FRAME", frame);
                AppInfo.observer.notifyObserver(EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE, b, null);
            }
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        // event when double tap occurs
        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return true;
        }
    }

}
