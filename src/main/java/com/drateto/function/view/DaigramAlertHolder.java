/*
 * Holds and sizes the views of one alert row in a RecyclerView and forwards its taps. The
 * constructor sizes the delete icon, the two text lines and the row from the screen width and
 * integer resources, and attaches the two click listeners. bind fills the status and date text
 * from a Bundle and stores childPosition and ITEM_CODE, which the listeners pass to the
 * ChilditemClick callback, so bind must run before a tap carries meaningful values.
 */
package com.drateto.function.view;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import com.drateto.function.R;
import com.drateto.function.util.Utility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoTextView;

public class DaigramAlertHolder extends RecyclerView.ViewHolder
{
    DratetoTextView alertStatusText ;
    DratetoTextView alertDateText ;
    
    /**
     * Receives both taps; supplied by whoever creates the holder.
     */
    private ChilditemClick mchilditemClick;
    /**
     * ARGB colour literals applied to the status and date text in the constructor.
     */
    private int alertFont_Color = 0xFFFF6C00;
    private int alertDateFont_Color = 0xFFA3AEB2;
    private int mColumnWidth;
    
    Activity activity;
    
    private int position;
    private String id_Code;
    
    public DaigramAlertHolder(View itemView , Activity mActivity , ChilditemClick childitem)
    {
        super(itemView);
        
        activity = mActivity ;
        
        this.mchilditemClick = childitem;
    	
        // A quarter of the screen width; each text line is 2.75 of it, e.g. 1080 gives 270 and
        // lines of 742 pixels.
        mColumnWidth   = (int) (UICalculator.getWidth(activity) / 4.0F);
        
        alertStatusText = (DratetoTextView) itemView.findViewById(R.id.text_alert_status);
        alertDateText = (DratetoTextView) itemView.findViewById(R.id.text_alert_date);
        
        //刪除Icon
        RelativeLayout.LayoutParams alertDeleteparams = (RelativeLayout.LayoutParams) itemView.findViewById(R.id.ic_alert_delete).getLayoutParams();
        // The icon is square, both sides taken from list_Alert_Pic_size scaled by screen ratio.
        alertDeleteparams.width = (int) UICalculator.getRatioWidth(activity, activity.getResources().getInteger(R.integer.list_Alert_Pic_size));
        alertDeleteparams.height = (int) UICalculator.getRatioWidth(activity, activity.getResources().getInteger(R.integer.list_Alert_Pic_size));
        itemView.findViewById(R.id.ic_alert_delete).setLayoutParams(alertDeleteparams);
        
        //第一行狀態列
        alertStatusText.setGravity(Gravity.LEFT);
        // setTextSize(float) reads the value in sp, here a ratio-scaled resource integer.
        alertStatusText.setTextSize(UICalculator.getRatioWidth(activity, activity.getResources().getInteger(R.integer.list_font_size)));
        alertStatusText.setTextColor(alertFont_Color);
        LinearLayout.LayoutParams alertparams = (LinearLayout.LayoutParams) alertStatusText.getLayoutParams();
        alertparams.width = (int) ((mColumnWidth) * 2.75) ;
        alertparams.height = (int) UICalculator.getRatioWidth(activity, activity.getResources().getInteger(R.integer.list_data_height2));
        alertStatusText.setLayoutParams(alertparams);
        
        //第二行日期/時間
        alertDateText.setGravity(Gravity.LEFT);
        alertDateText.setTextSize(UICalculator.getRatioWidth(activity, activity.getResources().getInteger(R.integer.system_setting_custom_hint_text_size)));
        alertDateText.setTextColor(alertDateFont_Color);
        LinearLayout.LayoutParams alertDateparams = (LinearLayout.LayoutParams) alertDateText.getLayoutParams();
        alertDateparams.width = (int) ((mColumnWidth) * 2.75) ;
        alertDateparams.height = (int) UICalculator.getRatioWidth(activity, activity.getResources().getInteger(R.integer.list_data_height2));
        alertDateText.setLayoutParams(alertDateparams);

        // The row is two text lines high, list_data_height2 for each line.
        itemView.setLayoutParams(new AbsListView.LayoutParams(
                (int) UICalculator.getWidth(activity),
                (int) UICalculator.getRatioWidth(activity, activity.getResources().getInteger(R.integer.list_data_height2)) * 2));

        // Lets code holding only the row view get this holder back.
        itemView.setTag(this);

        itemView.findViewById(R.id.alert_name_layout).setBackgroundResource(android.R.drawable.list_selector_background);
        itemView.findViewById(R.id.alert_name_layout).setOnClickListener(deleteAlertListener); // 刪除
        itemView.findViewById(R.id.text_alert).setOnClickListener(actionAlertListener); // 點選
    }

    public void bind(Bundle data)
    {
        // Kept for the click listeners; until bind runs, position is 0 and id_Code is null.
        position = data.getInt("childPosition");
        id_Code = data.getString("ITEM_CODE");

        String statusString = data.getString("MESSAGE");
        alertStatusText.setText(String.format("%s", statusString));

        String alertType = data.getString("TYPE");
        String month = data.getString("MONTH");
        String day = data.getString("DAY");
        String hours = data.getString("HOUR");
        String minute = data.getString("MINUTE");
        String second = data.getString("SECOND");

        String alertTypeName = Utility.getCATName(activity, alertType);
        // The alert category name comes first, then month/day and time, each inserted exactly as
        // stored in the Bundle with no padding.
        alertDateText.setText(String.format("%s %s/%s %s:%s:%s", alertTypeName, month, day, hours, minute, second));
        alertStatusText.invalidate();
        alertDateText.invalidate();

    }
    
    View.OnClickListener deleteAlertListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			// Passes the values stored by the last bind.
			mchilditemClick.delteAlert(position, id_Code) ;
		}
	};
	
	View.OnClickListener actionAlertListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			mchilditemClick.actionAlert(position , id_Code);
		}
	};
	
	/**
	 * Implemented by the list owner to handle deleting an alert and acting on it.
	 */
	public interface ChilditemClick
	{
		void delteAlert(int position ,String code);
		
		void actionAlert(int position , String code);
	}
}
