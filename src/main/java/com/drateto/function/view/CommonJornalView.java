/*
 * Builds the content of a popup for one ADJornal: its event becomes the title and each
 * ADJornalItem a row showing key and content. The constructor stores its arguments and reads the
 * comma-separated STOCK_ADJORNAL_POPVIEW config into txtList. It then calls onCreate to turn
 * screen size into pixel measurements before onCreateView inflates native_jornal_popuview and
 * binds ItemAdapter, so every size exists before any row is drawn. Though the class extends View,
 * the content shown is the inflated layout that getView returns.
 */
package com.drateto.function.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.function.R;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.nativeafter.ADJornal;
import com.drateto.variable.object.nativeafter.ADJornalItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;

import java.util.Properties;

public class CommonJornalView  extends View  {

	private final boolean DEBUG = false;
	private final String TAG = "CommonJornalView";
	private final int UPDATE_UI_SHOW_ERR_MSG = 0;
	private final int UPDATE_UI_SHOW_ADD_SUSS_MSG = 1;
	private final String LIMIT_TEXT_COLOR = "#ff5c6265";
	private final int TITLE_COLOR = 0xffe68c05;
	private final int TITLE_TEXT_SIZE = 16;
	private final int CONTENT_TEXT_SIZE = 14;

	private Activity activity;
	private Bundle config;
	private IFunction function;
	private PopupWindow popWindow;
	private View layout_2;
	private ADJornal mADJornal;

	private int title_size;
	private int titletext_size;
	private int layout_heigh;
	private int layout_width;
	private int content_size;
	private int item_right_width;
	private int item_left_width;

	/* 儲存要顯示的文字 */
	private String[] txtList;
	protected Properties configProperties;

	public CommonJornalView(Context context) {
		super(context);
	}

	/**
	 * Converts design units to pixels via UICalculator; rows split the width 40/60, each less 10
	 * pixels, so if getWidth returns 1080 the key column is 422 pixels and the content column 638.
	 */
	private void onCreate(){
		title_size = (int)UICalculator.getRatioWidth(activity, TITLE_TEXT_SIZE);
		layout_width = (int) (UICalculator.getWidth(activity) * 2 / 3.F);
		layout_heigh = (int) (UICalculator.getHeight(activity) * 1 / 2.F);
		// The final title_size is three times the 16-unit ratio width and becomes the title bar
		// height in onCreateView.
		title_size = (int)UICalculator.getRatioWidth(activity,16) * 3;
		titletext_size = (int)UICalculator.getRatioWidth(activity, TITLE_TEXT_SIZE);
		content_size = (int)UICalculator.getRatioWidth(activity, CONTENT_TEXT_SIZE);
		item_right_width = (int) (UICalculator.getWidth(activity) * 6 / 10.F) - 10;
		item_left_width = (int) (UICalculator.getWidth(activity) * 4 / 10.F) - 10;

	}

	public CommonJornalView(Activity activity, IFunction function, Bundle config, ADJornal mADJornal) {
		super(activity);
		this.activity = activity;
		this.popWindow =popWindow;
		this.config = config;
		this.function = function;
		this.mADJornal = mADJornal;

		/* 初始化要顯示的文字 */
		configProperties = CommonUtility.getConfigProperties(activity);
		String name_group = configProperties.getProperty("STOCK_ADJORNAL_POPVIEW", "");
		// A missing or empty property gives a one-element array holding the empty string, since
		// that is what splitting an empty string returns.
		txtList = name_group.split(",");

		// onCreate must come first: onCreateView reads title_size and titletext_size, and the
		// adapter reads the column widths and content_size.
		onCreate();
		onCreateView();

	}

	private void onCreateView() {

		// Inflated with a null parent, so whoever attaches the view supplies its layout params.
		layout_2 = activity.getLayoutInflater().inflate(R.layout.native_jornal_popuview, null);
		layout_2.setBackgroundColor(0xff090a0b);

		RelativeLayout title_layout = (RelativeLayout) layout_2.findViewById(R.id.title_layout);
		// Forces full width and a height of title_size pixels on the title bar.
		title_layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, title_size));
		title_layout.setBackgroundColor(0xff111416);

		TextView title = (TextView) layout_2.findViewById(R.id.title);
		// mADJornal must be non-null at this point; only getCount also tolerates a null journal or
		// item list, reporting zero rows.
		title.setText(mADJornal.event);

		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titletext_size);
		title.setTextColor(0xffdadada);

		TextView shut = (TextView) layout_2.findViewById(R.id.img_close);
		shut.setText("關閉");

		ListView news_list = (ListView) layout_2.findViewById(R.id.jornal_list);
		BaseAdapter list_adapter = new CommonJornalView.ItemAdapter();
		news_list.setAdapter(list_adapter);
		list_adapter.notifyDataSetChanged();
	}

	public View getView() {
		return layout_2;
	}

	private class ItemAdapter extends BaseAdapter {
		private int simple_line_height;
		private int currentPage = 0;
		private int image_size;

		@Override
		public int getCount() {
			// Zero rows when either the journal or its item list is null; getItem relies on this
			// guard and does not check for null itself.
			return mADJornal != null && mADJornal.item != null? mADJornal.item.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mADJornal.item.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// A row view is inflated only when the ListView offers none to recycle; the holder
			// kept in the tag spares the findViewById lookups on reuse.
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = activity.getLayoutInflater().inflate(R.layout.native_jornalview_list_item, parent, false);

				holder.keyText = (TextView)convertView.findViewById(R.id.item);
				holder.keyText.setTextColor(0xffffffff);
				holder.keyText.getLayoutParams().width = item_left_width;
				holder.contentText = (TextView)convertView.findViewById(R.id.content);
				holder.contentText.getLayoutParams().width = item_right_width;
				holder.contentText.setTextColor(0xffffffff);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			// Background, size and text are reapplied on every bind, so a recycled row never keeps
			// the previous item's values.
			convertView.setBackgroundColor(0xff090a0b);
			convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, simple_line_height));
			holder.keyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, content_size);
			holder.keyText.setText(((ADJornalItem) getItem(position)).key);
			holder.keyText.setTextColor(0xffa3aeb2);
			holder.contentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, content_size);
			String ret = ((ADJornalItem) getItem(position)).content;
			holder.contentText.setText(ret);

			return convertView;
		}

		/**
		 * Row height is the ratio width of CONTENT_TEXT_SIZE + 2, that is 16 units.
		 */
		public void init() {
			simple_line_height = (int) UICalculator.getRatioWidth(activity, CONTENT_TEXT_SIZE + 2);
		}

	}

	/**
	 * Holds a row's two text views so getView can rebind them without new lookups.
	 */
	public class ViewHolder {
		TextView keyText, contentText;
	}
}
