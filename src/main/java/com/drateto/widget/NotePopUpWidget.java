/*
 * Shows a centred popup for writing a new note or editing an existing one, and saves the text
 * through FinanceDatabase. A constructor only sizes the PopupWindow. init then inflates the
 * layout, fills in the title and text, wires both buttons and sets the content view, so it has to
 * run before showPopupOn. Finish saves only when the text has changed, then reports the outcome to
 * the OnNoteResultListerner and closes the popup. Cancel only closes it.
 */
package com.drateto.widget;

import android.app.Activity;
import android.content.Context;
import android.database.SQLException;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drateto.finance.sqlite.FinanceDatabase;
import com.drateto.finance.sqlite.record.NoteRecord;
import com.drateto.variable.utility.UICalculator;

public class NotePopUpWidget
{
	private View popupView;
	private Context context;
	private EditText contentEdit;
	private DratetoButton finishButton,cancelButton;
	private PopupWindow popupWindow;
	private int popupWidth;
	private OnNoteResultListerner resultListener;
	private NoteRecord noteRecord;
	
	/**
	 * Casts the context to Activity, so any other Context throws ClassCastException. The window is
	 * 90% of UICalculator's width, with a height of 0.84 of that. For example, 1080 gives a width
	 * of 972 and a height of 816 (816.48 truncated).
	 */
	public NotePopUpWidget(Context context)
	{
		this.context = context;
		
		popupWindow = new PopupWindow(context);
		
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay();
		
		int width = context.getResources().getDisplayMetrics().widthPixels;
		float inch = context.getResources().getDisplayMetrics().xdpi;
		
		popupWidth = (int)(UICalculator.getWidth((Activity)context) * 9.0f / 10.0f);
		
		popupWindow.setWidth(popupWidth);
		popupWindow.setHeight((int)(popupWidth * 0.84));
		
		popupWindow.setTouchable(true);
		// Focusable lets the EditText in the popup take key input.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.RED));
		
	}

	/**
	 * Height is the width times heightRatio, truncated: 800 and 0.75 give 600. No background
	 * drawable is set here.
	 */
	public NotePopUpWidget(Context context, int width, float heightRatio)
	{
		this.context = context;
		
		popupWindow = new PopupWindow(context);
		popupWindow.setWidth(width);
		popupWindow.setHeight((int)(width * heightRatio));
		
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
	}

	public void dismissPopup()
	{
		popupWindow.dismiss();
	}
	
	public int getPopupHeight()
	{
		return popupWindow.getHeight();
	}
	
	public int getPopupWidth()
	{
		return popupWindow.getWidth();
	}

	/**
	 * The database is created on each call and captured by the finish handler. Calling init again
	 * replaces the content view and the listener.
	 */
	public void init(NoteRecord record,OnNoteResultListerner listener,final Boolean isNew)
	{
		noteRecord = record;
		
		final FinanceDatabase database = new FinanceDatabase(context);
		
		resultListener = listener;
		popupView = LayoutInflater.from(context).inflate(R.layout.popup_type_note, null);
		String title = isNew ? "新增筆記" : "編輯筆記";
		
		TextView titlelbl = (TextView)popupView.findViewById(R.id.tv_title);
		titlelbl.setText(title);
		
		contentEdit = (EditText)popupView.findViewById(R.id.content_layout);
		
		// Only an existing record pre-fills the editor. A new one starts empty.
		if (!isNew)
		{
			contentEdit.setText(noteRecord.getNoteContent());
		}
		
		finishButton = (DratetoButton)popupView.findViewById(R.id.btn_note_finish);
		finishButton.setVisibility(View.VISIBLE);
		finishButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// content 沒有更改
				if (noteRecord.getNoteContent().equals(contentEdit.getText().toString()))
				{
					dismissPopup();
					
					return;
				}
				
				// The epoch-millisecond string stamps the update time on every save, and the
				// create time only when isNew.
				String timeString = String.valueOf(System.currentTimeMillis());
				// 新加入的紀錄
				if (isNew)
				{
					noteRecord.setCreateTime(timeString);
				}
				
				noteRecord.setUpdateTime(timeString);

				noteRecord.setNoteContent(contentEdit.getText().toString());

				// A SQLException reports false instead of true. The popup closes after either
				// outcome.
				try
				{
					database.saveOrUpdateNote(noteRecord);
					resultListener.onResult(true);
				}
				catch (SQLException e)
				{
					e.printStackTrace();
					resultListener.onResult(false);
				}
				
				dismissPopup();
			}
		});
		
		cancelButton = (DratetoButton)popupView.findViewById(R.id.btn_note_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				dismissPopup();
			}
		});

		popupWindow.setContentView(popupView);
	}
	
	public void showPopupOn(View v)
	{
		popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
	}
	
	public interface OnNoteResultListerner
	{
		public void onResult(Boolean ok);
	}
}
