/*
 * Shows a single text bubble below an anchor view. The text is looked up under the
 * MOBILE_AUTHORIZE_INFO message key, and tapping the bubble dismisses it.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drateto.variable.utility.CommonUtility;

/**
 * 門號變更頁的說明泡泡：在錨點(資訊圖示)下方顯示說明文字(訊息檔 MOBILE_AUTHORIZE_INFO)，點一下或點外面關閉
 */
public class PopupDialog extends PopupWindow
{
	public PopupDialog(Context context)
	{
		super(context);
		TextView text = new TextView(context);
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
		text.setPadding(padding, padding, padding, padding);
		text.setTextColor(0xFF333333);
		text.setBackgroundColor(0xFFFFFDE7);
		// The second argument is the fallback text when the key is absent.
		text.setText(CommonUtility.getMessageProperties(context).getProperty("MOBILE_AUTHORIZE_INFO", ""));
		text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});
		setContentView(text);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background is set together with outside-touchable and focusable, so a touch outside
		// the bubble closes it.
		setBackgroundDrawable(new ColorDrawable(0x00000000));
		setOutsideTouchable(true);
		setFocusable(true);
	}

	/**
	 * 顯示在 anchor 下方
	 */
	public void show(View anchor)
	{
		// The bubble is placed as a drop-down, starting at the anchor's bottom-left corner.
		showAsDropDown(anchor);
	}
}
