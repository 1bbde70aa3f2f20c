package com.drateto.function;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.drateto.function.object.IObserver;
import com.drateto.variable.object.ADCorpObject;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;

/**
 * Fragment that fills one horizontal row of TextViews for the right-side table, with one column
 * per index up to rightbottomTitleNum, and can be notified as an IObserver.
 */
public class LegalPerson extends BaseFragment implements IObserver{

    private String[] righttitlteNames;
    private int righttabIndex;
    private ADCorpObject mADCorpObject;
    private LinearLayout righttitle_layout_data;
    private int itemWidth;
    private int rightbottomTitleNum;
	
	/**
	 * Builds the right title row on the first call and only rewrites texts on later calls. Column
	 * 0 shows righttitlteNames[righttabIndex], with any index above 2 using entry 3. Columns 1 to
	 * 4 show the f, i, d and v fields whose suffix matches the tab: 2, 6, 12 or 24. A null or
	 * empty field shows "-". Columns from index 5 upward get a view but no text.
	 */
	private void updateRightTitleData() {
        // The existing child count decides the path. Once views have been added, every later call
        // goes through the refresh branch, so rightbottomTitleNum and the column order must not
        // change between calls. If they did, getChildAt(i) would return null or the wrong cell.
        if (righttitle_layout_data != null && righttitle_layout_data.getChildCount() > 0) {
            // Views already exist: only refresh their texts
            switch (righttabIndex) {
                case 0:
                    for (int i = 0; i < rightbottomTitleNum; i++) {
                        if(i == 0){
                            // Column 0 is the tab title. righttitlteNames needs at least
                            // righttabIndex + 1 entries, and at least 4 entries for the default
                            // branch.
                            UICalculator.setAutoText((TextView) righttitle_layout_data.getChildAt(i), righttitlteNames[0], itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                        }else if(i == 1){
                            // Empty and null are treated alike, so a blank server value still
                            // shows "-" instead of an empty cell.
                            if(mADCorpObject.f2 != null && !mADCorpObject.f2.equals("")){
                                UICalculator.setAutoText((TextView) righttitle_layout_data.getChildAt(i), mADCorpObject.f2, itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }else{
                                UICalculator.setAutoText((TextView) righttitle_layout_data.getChildAt(i), "-", itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }
                        }else if(i == 2){
                            if(mADCorpObject.i2 != null && !mADCorpObject.i2.equals("")){
                                UICalculator.setAutoText((TextView) righttitle_layout_data.getChildAt(i), mADCorpObject.i2, itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }else{
                                UICalculator.setAutoText((TextView) righttitle_layout_data.getChildAt(i), "-", itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }
                        }else if(i == 3){
                            if(mADCorpObject.d2 != null && !mADCorpObject.d2.equals("")){
                                UICalculator.setAutoText((TextView) righttitle_layout_data.getChildAt(i), mADCorpObject.d2, itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }else{
                                UICalculator.setAutoText((TextView) righttitle_layout_data.getChildAt(i), "-", itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }
                        }else if(i == 4){
                            if(mADCorpObject.v2 != null && !mADCorpObject.v2.equals("")){
                                UICalculator.setAutoText((TextView) righttitle_layout_data.getChildAt(i), mADCorpObject.v2, itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }else{
                                UICalculator.setAutoText((TextView) righttitle_layout_data.getChildAt(i), "-", itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }
                        }
                    }
                    break;
                // Same column layout as tab 0, reading the fields with suffix 6.
                case 1:
                    for (int i = 0; i < rightbottomTitleNum; i++) {
                    	if(i == 0){
                            UICalculator.setAutoText((TextView) righttitle_layout_data.getChildAt(i), righttitlteNames[1], itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                        }else if(i == 1){
                            if(mADCorpObject.f6 != null && !mADCorpObject.f6.equals("")){
                                UICalculator.setAutoText((TextView) righttitle_layout_data.getChildAt(i), mADCorpObject.f6, itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }else{
                                UICalculator.setAutoText((TextView) righttitle_layout_data.getChildAt(i), "-", itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }
                        }else if(i == 2){
                            if(mADCorpObject.i6 != null && !mADCorpObject.i6.equals("")){
                                UICalculator.setAutoText((TextView) righttitle_layout_data.getChildAt(i), mADCorpObject.i6, itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }else{
                                UICalculator.setAutoText((TextView) righttitle_layout_data.getChildAt(i), "-", itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }
                        }else if(i == 3){
                            if(mADCorpObject.d6 != null && !mADCorpObject.d6.equals("")){
                                UICalculator.setAutoText((TextView) righttitle_layout_data.getChildAt(i), mADCorpObject.d6, itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }else{
                                UICalculator.setAutoText((TextView) righttitle_layout_data.getChildAt(i), "-", itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }
                        }else if(i == 4){
                            if(mADCorpObject.v6 != null && !mADCorpObject.v6.equals("")){
                                UICalculator.setAutoText((TextView) righttitle_layout_data.getChildAt(i), mADCorpObject.v6, itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }else{
                                UICalculator.setAutoText((TextView) righttitle_layout_data.getChildAt(i), "-", itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }
                        }
                    }
                    break;
                // Same column layout as tab 0, reading the fields with suffix 12.
                case 2:
                    for (int i = 0; i < rightbottomTitleNum; i++) {
                    	if(i == 0){
                            UICalculator.setAutoText((TextView) righttitle_layout_data.getChildAt(i), righttitlteNames[2], itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                        }else if(i == 1){
                            if(mADCorpObject.f12 != null && !mADCorpObject.f12.equals("")){
                                UICalculator.setAutoText((TextView) righttitle_layout_data.getChildAt(i), mADCorpObject.f12, itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }else{
                                UICalculator.setAutoText((TextView) righttitle_layout_data.getChildAt(i), "-", itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }
                        }else if(i == 2){
                            if(mADCorpObject.i12 != null && !mADCorpObject.i12.equals("")){
                                UICalculator.setAutoText((TextView) righttitle_layout_data.getChildAt(i), mADCorpObject.i12, itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }else{
                                UICalculator.setAutoText((TextView) righttitle_layout_data.getChildAt(i), "-", itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }
                        }else if(i == 3){
                            if(mADCorpObject.d12 != null && !mADCorpObject.d12.equals("")){
                                UICalculator.setAutoText((TextView) righttitle_layout_data.getChildAt(i), mADCorpObject.d12, itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }else{
                                UICalculator.setAutoText((TextView) righttitle_layout_data.getChildAt(i), "-", itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }
                        }else if(i == 4){
                            if(mADCorpObject.v12 != null && !mADCorpObject.v12.equals("")){
                                UICalculator.setAutoText((TextView) righttitle_layout_data.getChildAt(i), mADCorpObject.v12, itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }else{
                                UICalculator.setAutoText((TextView) righttitle_layout_data.getChildAt(i), "-", itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }
                        }
                    }
                    break;
                // Any righttabIndex other than 0, 1 or 2, negative values included, reads the
                // suffix-24 fields and title entry 3.
                default:
                    for (int i = 0; i < rightbottomTitleNum; i++) {
                    	if(i == 0){
                            UICalculator.setAutoText((TextView) righttitle_layout_data.getChildAt(i), righttitlteNames[3], itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                        }else if(i == 1){
                            if(mADCorpObject.f24 != null && !mADCorpObject.f24.equals("")){
                                UICalculator.setAutoText((TextView) righttitle_layout_data.getChildAt(i), mADCorpObject.f24, itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }else{
                                UICalculator.setAutoText((TextView) righttitle_layout_data.getChildAt(i), "-", itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }
                        }else if(i == 2){
                            if(mADCorpObject.i24 != null && !mADCorpObject.i24.equals("")){
                                UICalculator.setAutoText((TextView) righttitle_layout_data.getChildAt(i), mADCorpObject.i24, itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }else{
                                UICalculator.setAutoText((TextView) righttitle_layout_data.getChildAt(i), "-", itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }
                        }else if(i == 3){
                            if(mADCorpObject.d24 != null && !mADCorpObject.d24.equals("")){
                                UICalculator.setAutoText((TextView) righttitle_layout_data.getChildAt(i), mADCorpObject.d24, itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }else{
                                UICalculator.setAutoText((TextView) righttitle_layout_data.getChildAt(i), "-", itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }
                        }else if(i == 4){
                            if(mADCorpObject.v24 != null && !mADCorpObject.v24.equals("")){
                                UICalculator.setAutoText((TextView) righttitle_layout_data.getChildAt(i), mADCorpObject.v24, itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }else{
                                UICalculator.setAutoText((TextView) righttitle_layout_data.getChildAt(i), "-", itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }
                        }
                    }
                    break;
            }
        } else {
            // Nothing is created without data. The layout then stays empty, so the next call with
            // data still takes this build branch.
            if (mADCorpObject == null)
                return;
            // Vertical margin on every cell and extra right padding on the last data column, 5
            // scaled by UICalculator.getRatioWidth.
            int padding = (int) UICalculator.getRatioWidth(context, 5);
            TextView textView;
            // One LayoutParams object is shared by every added child. Each cell is itemWidth wide
            // and centered, so the row spans rightbottomTitleNum * itemWidth plus whatever the
            // parent adds.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            params.setMargins(0, padding, 0, padding);
            switch (righttabIndex) {
                case 0:
                    for (int i = 0; i < rightbottomTitleNum; i++) {
                        textView = new TextView(context);
                        // Right alignment is the default for value cells. The title cell overrides
                        // it below, which is why this call comes first.
                        textView.setGravity(Gravity.RIGHT);
                        if(i == 0){
                            textView.setGravity(Gravity.CENTER);
                            UICalculator.setAutoText(textView, righttitlteNames[0], itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                        }else if(i == 1){
                            if(mADCorpObject.f2 != null && !mADCorpObject.f2.equals("")){
                                UICalculator.setAutoText(textView, mADCorpObject.f2, itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }else{
                                UICalculator.setAutoText(textView, "-", itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }
                        }else if(i == 2){
                            if(mADCorpObject.i2 != null && !mADCorpObject.i2.equals("")){
                                UICalculator.setAutoText(textView, mADCorpObject.i2, itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }else{
                                UICalculator.setAutoText(textView, "-", itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }
                        }else if(i == 3){
                            if(mADCorpObject.d2 != null && !mADCorpObject.d2.equals("")){
                                UICalculator.setAutoText(textView, mADCorpObject.d2, itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }else{
                                UICalculator.setAutoText(textView, "-", itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }
                        }else if(i == 4){
                            if(mADCorpObject.v2 != null && !mADCorpObject.v2.equals("")){
                                UICalculator.setAutoText(textView, mADCorpObject.v2, itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }else{
                                UICalculator.setAutoText(textView, "-", itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }
                            // Only column 4 gets right padding, which keeps the last value off the
                            // row's right edge.
                            textView.setPadding(0, 0, padding, 0);
                        }
                        // Views are appended in index order. The refresh branch relies on child i
                        // matching column i.
                        righttitle_layout_data.addView(textView, params);
                    }
                    break;
                // Same build steps as tab 0, using the suffix-6 fields and title entry 1.
                case 1:
                    for (int i = 0; i < rightbottomTitleNum; i++) {
                        textView = new TextView(context);
                        textView.setGravity(Gravity.RIGHT);
                        if(i == 0){
                            textView.setGravity(Gravity.CENTER);
                            UICalculator.setAutoText(textView, righttitlteNames[1], itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                        }else if(i == 1){
                            if(mADCorpObject.f6 != null && !mADCorpObject.f6.equals("")){
                                UICalculator.setAutoText(textView, mADCorpObject.f6, itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }else{
                                UICalculator.setAutoText(textView, "-", itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }
                        }else if(i == 2){
                            if(mADCorpObject.i6 != null && !mADCorpObject.i6.equals("")){
                                UICalculator.setAutoText(textView, mADCorpObject.i6, itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }else{
                                UICalculator.setAutoText(textView, "-", itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }
                        }else if(i == 3){
                            if(mADCorpObject.d6 != null && !mADCorpObject.d6.equals("")){
                                UICalculator.setAutoText(textView, mADCorpObject.d6, itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }else{
                                UICalculator.setAutoText(textView, "-", itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }
                        }else if(i == 4){
                            if(mADCorpObject.v6 != null && !mADCorpObject.v6.equals("")){
                                UICalculator.setAutoText(textView, mADCorpObject.v6, itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }else{
                                UICalculator.setAutoText(textView, "-", itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }
                            textView.setPadding(0, 0, padding, 0);
                        }
                        righttitle_layout_data.addView(textView, params);
                    }
                    break;
                // Same build steps as tab 0, using the suffix-12 fields and title entry 2.
                case 2:
                    for (int i = 0; i < rightbottomTitleNum; i++) {
                        textView = new TextView(context);
                        textView.setGravity(Gravity.RIGHT);
                        if(i == 0){
                            textView.setGravity(Gravity.CENTER);
                            UICalculator.setAutoText(textView, righttitlteNames[2], itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                        }else if(i == 1){
                            if(mADCorpObject.f12 != null && !mADCorpObject.f12.equals("")){
                                UICalculator.setAutoText(textView, mADCorpObject.f12, itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }else{
                                UICalculator.setAutoText(textView, "-", itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }
                        }else if(i == 2){
                            if(mADCorpObject.i12 != null && !mADCorpObject.i12.equals("")){
                                UICalculator.setAutoText(textView, mADCorpObject.i12, itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }else{
                                UICalculator.setAutoText(textView, "-", itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }
                        }else if(i == 3){
                            if(mADCorpObject.d12 != null && !mADCorpObject.d12.equals("")){
                                UICalculator.setAutoText(textView, mADCorpObject.d12, itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }else{
                                UICalculator.setAutoText(textView, "-", itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }
                        }else if(i == 4){
                            if(mADCorpObject.v12 != null && !mADCorpObject.v12.equals("")){
                                UICalculator.setAutoText(textView, mADCorpObject.v12, itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }else{
                                UICalculator.setAutoText(textView, "-", itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }
                            textView.setPadding(0, 0, padding, 0);
                        }
                        righttitle_layout_data.addView(textView, params);
                    }
                    break;
                // Fallback build for every other tab index, using the suffix-24 fields and title
                // entry 3.
                default:
                    for (int i = 0; i < rightbottomTitleNum; i++) {
                        textView = new TextView(context);
                        textView.setGravity(Gravity.RIGHT);
                        if(i == 0){
                            textView.setGravity(Gravity.CENTER);
                            UICalculator.setAutoText(textView, righttitlteNames[3], itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                        }else if(i == 1){
                            if(mADCorpObject.f24 != null && !mADCorpObject.f24.equals("")){
                                UICalculator.setAutoText(textView, mADCorpObject.f24, itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }else{
                                UICalculator.setAutoText(textView, "-", itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }
                        }else if(i == 2){
                            if(mADCorpObject.i24 != null && !mADCorpObject.i24.equals("")){
                                UICalculator.setAutoText(textView, mADCorpObject.i24, itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }else{
                                UICalculator.setAutoText(textView, "-", itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }
                        }else if(i == 3){
                            if(mADCorpObject.d24 != null && !mADCorpObject.d24.equals("")){
                                UICalculator.setAutoText(textView, mADCorpObject.d24, itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }else{
                                UICalculator.setAutoText(textView, "-", itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }
                        }else if(i == 4){
                            if(mADCorpObject.v24 != null && !mADCorpObject.v24.equals("")){
                                UICalculator.setAutoText(textView, mADCorpObject.v24, itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }else{
                                UICalculator.setAutoText(textView, "-", itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }
                            textView.setPadding(0, 0, padding, 0);
                        }
                        righttitle_layout_data.addView(textView, params);
                    }
                    break;
            }
        }
    }

}
