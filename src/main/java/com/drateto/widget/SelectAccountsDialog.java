/*
 * Builds a cancelable list-picker dialog. Builder collects a title, string items, an item-click
 * listener, a key listener, an initial selection and a font flag. Its create() inflates the dialog
 * layout, sets the title and, when items exist, adds a ListView backed by the nested adapter to
 * the content container. The finished view is handed over through setLayout and only installed in
 * onCreate, so it must be set before the dialog is first shown. The adapter reuses row views
 * through ViewHolder tags and can swap in a typeface loaded from the app's private fonts
 * directory.
 */
package com.drateto.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

/**
 * 多帳戶Dialog
 */
public class SelectAccountsDialog extends Dialog {

	public SelectAccountsDialog(Context context) {
		super(context);
	}

	public SelectAccountsDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Filled by Builder.create(); onCreate passes it to setContentView, so a dialog shown before
	 * setLayout has no view to install.
	 */
	private View layout;

	void setLayout(View layout) {
		this.layout = layout;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(layout);
	}

	/**
	 * Stored as the row view's tag so a recycled row reaches its TextView without another
	 * findViewById.
	 */
	static class ViewHolder {
		TextView itemText;
	}

	public static class BaseAdapter extends android.widget.BaseAdapter {

		private LayoutInflater layoutInflater;
		private String[] data;
		private Context context;
		private boolean useCustomFonts;

		/**
		 * datas must not be null, since getCount reads its length on the first layout pass.
		 */
		public BaseAdapter(Context context, String[] datas, boolean useCustomFonts) {
			this.context = context;
			this.data = datas;
			this.useCustomFonts = useCustomFonts;
			layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return data.length;
		}

		@Override
		public Object getItem(int position) {
			return data[position];
		}

		@Override
		public long getItemId(int position) {
			// The id is simply the row index, matching the position passed to item-click
			// listeners.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			int text_id = R.layout.drateto_dialog_listview_item;
			// A null convertView means there is no row to reuse, so one is inflated and given a
			// new holder; otherwise the holder saved in the tag is reused.
			if (convertView == null) {
				convertView = layoutInflater.inflate(text_id, null);
				holder = new ViewHolder();
				holder.itemText = (TextView) convertView.findViewById(R.id.textview_item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.itemText.setText(data[position]);
			
			// The font file is checked and loaded for each row bound while the flag is on; if the
			// file is absent the row keeps its default typeface.
			if(useCustomFonts){
				ContextWrapper cw = new ContextWrapper(context);
				// app's private "fonts" directory
				File outputDir = cw.getDir("fonts", Context.MODE_PRIVATE); 
				if((new File(outputDir.getAbsolutePath() + "/" + "CBS_custom_font.tte")).exists())
				{
						Typeface font = Typeface.createFromFile(outputDir.getAbsolutePath() + "/" + "CBS_custom_font.tte");
						boolean isBold = font.isBold();
						holder.itemText.setTypeface(font);
				}
			}
			
			
			return convertView;
		}
	}

	public static class Builder {
		private BaseAdapter adapter;

		/**
		 * Handed to ListView.setSelection in create(); the default 0 keeps the list at its first
		 * row.
		 */
		private int position = 0;

		private Context context;
		private View layout;
		private String title;
		private DialogInterface.OnKeyListener onKeyListener;
		private AdapterView.OnItemClickListener OnItemClickListener;
		private String[] items;
		
		/**
		 * The adapter copies this value when create() builds it, so it must be set before create()
		 * or show().
		 */
		private boolean useCustomFonts = false;

		public Builder(Context context) {
			this.context = context;
		}

		public Dialog create() {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final SelectAccountsDialog dialog = new SelectAccountsDialog(context, R.style.DratetoDialogStyle);

			int layout_id = R.layout.select_accounts_dialog;
			int title_id = R.id.drateto_dialog_title;
			int content_id = R.id.drateto_dialog_context;

			layout = inflater.inflate(layout_id, null);
			TextView title_txt = (TextView) layout.findViewById(title_id);
			title_txt.setText(title);
			// With no items the content container stays empty and only the title is shown.
			if (items != null) {
				adapter = new BaseAdapter(context, items, useCustomFonts);
				ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				ListView list = new ListView(context);
				Drawable divider = context.getResources().getDrawable(R.drawable.list_divider);
				// Only lists with two or more rows get the drawable divider at 1 pixel: three
				// items get it, while a single item keeps the ListView's default divider.
				if (items.length > 1) {
					list.setDivider(divider);
					list.setDividerHeight(1);
				}
				list.setContentDescription("ListView");
				list.setAdapter(adapter);
				list.setSelection(position);
				list.setOnItemClickListener(OnItemClickListener);
				((LinearLayout) layout.findViewById(content_id)).addView(list, layoutParams);
			}
			// The dialog closes on the back key and on a touch outside its window.
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
			if (onKeyListener != null)
				dialog.setOnKeyListener(onKeyListener);
			dialog.setLayout(layout);

			return dialog;
		}

		public Builder setItems(String[] items) {
			this.items = items;

			return this;
		}

		public Builder setItems(String[] items, AdapterView.OnItemClickListener listener) {
			this.items = items;
			this.OnItemClickListener = listener;

			return this;
		}

		public Builder setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
			this.onKeyListener = onKeyListener;
			return this;
		}

		public Builder setPosition(int position) {
			this.position = position;

			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		/**
		 * Returns nothing, so it cannot be chained with the other setters and has to be called as
		 * a separate statement.
		 */
		public void setUseCustomFonts(boolean useCustomFonts) {
			this.useCustomFonts = useCustomFonts;
		}
		
		/**
		 * Builds a fresh dialog through create() on every call and shows it at once.
		 */
		public Dialog show() {
			Dialog dialog = create();
			dialog.show();
			return dialog;
		}
	}
}
