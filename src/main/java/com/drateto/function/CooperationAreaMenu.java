/*
 * Builds a list menu from the comma-separated COOP_CODE and COOP_NAME config properties, which are
 * paired by index. Each row shows the name and an icon read from the app's private files, with
 * icons kept in an LRU cache by row position. A tap on a "$URL_x" code opens CooperationAreaDetail
 * with the config value COOP_x as its URL. A "$OURL_x" code hands COOP_x to an external viewer
 * through ACTION_VIEW, and any other code opens CooperationAreaSubMenu with that code.
 */
package com.drateto.function;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.collection.LruCache;

import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class CooperationAreaMenu extends BaseFragment {

	private ListView listView;
	private CustomAdapter adapter;
	/**
	 * Row codes, parallel to name. Null when the property is missing or empty, which gives an
	 * empty list.
	 */
	private String[] code;
	private String[] name;
	/**
	 * Row icons keyed by list position.
	 */
	private LruCache<Integer, Drawable> cache;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// LruCache counts each entry as 1 unless sizeOf is overridden, so this caps the entry
		// count at the heap size in KB; e.g. a 256 MB heap allows 262144 entries.
		cache = new LruCache<Integer, Drawable>((int) (Runtime.getRuntime().maxMemory() / 1024));

		configProps = CommonUtility.getConfigProperties(ownerActivity);
		messageProps = CommonUtility.getMessageProperties(ownerActivity);

		//set windows title
		View ab = inflater.inflate(R.layout.actionbar_style_simple, container,false);
		DratetoActionBarButton left = (DratetoActionBarButton) ab.findViewById(R.id.actionbar_left);
		left.setText(messageProps.getProperty("BACK",""));
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
		});
		DratetoTextView text = (DratetoTextView) ab.findViewById(R.id.actionbar_title);
		text.setTextSize(UICalculator.getRatioWidth(ownerActivity, 20));
		text.setGravity(Gravity.CENTER);
		text.setText(messageProps.getProperty("COOPERATION_AREA_MENU_TITLE"));

		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(ab);
		ownerFunction.setBottomMenuEnable(false);

		if(configProps.containsKey("COOP_CODE")) {
			String codeStr = configProps.getProperty("COOP_CODE");
			if(codeStr.length()>0) {
				// "A,$URL_B" gives ["A","$URL_B"]. Trailing empty fields are dropped.
				code = codeStr.split(",");
			}
		}
		if(configProps.containsKey("COOP_NAME")) {
			String nameStr = configProps.getProperty("COOP_NAME");
			if(nameStr.length()>0) {
				name = nameStr.split(",");
			}
		}

		listView = new ListView(ownerActivity);
		listView.setCacheColorHint(Color.TRANSPARENT);
		adapter = new CustomAdapter();
		adapter.setCode(code);
		adapter.setName(name);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// E.g. "$URL_news" looks up "COOP_news". Nothing happens if that property is
				// absent.
				if(code[position].startsWith("$URL")) {
					String s = code[position].replace("$URL_", "");
					if(CommonUtility.getConfigProperties(ownerActivity).getProperty("COOP_" + s) != null) {
						Bundle config = new Bundle();
						config.putString("FunctionType", "EventManager");
						config.putString("FunctionEvent", "CooperationAreaDetail");

						Bundle b = new Bundle();
						// The title is the row's name, or "" when names run short.
						b.putString("Title", (String) adapter.getItem(position));
						b.putString("Url", CommonUtility.getConfigProperties(ownerActivity).getProperty("COOP_" + s));

						config.putBundle("Config", b);
						ownerFunction.doFunctionEvent(config);
					}
				} else if(code[position].startsWith("$OURL")) {
					String s = code[position].replace("$OURL_", "");
					String url = CommonUtility.getConfigProperties(ownerActivity).getProperty("COOP_" + s);
					if(url != null) {
						Uri uri = Uri.parse(url);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						// Leaves the app; the system chooses the handler for the URI.
						ownerActivity.startActivity(intent);
					}

				} else {
					// Any other code is passed on as is, for the sub-menu to interpret.
					Bundle config = new Bundle();
					config.putString("FunctionType", "EventManager");
					config.putString("FunctionEvent", "CooperationAreaSubMenu");

					Bundle b = new Bundle();
					b.putString("Title", (String) adapter.getItem(position));
					b.putString("Code", code[position]);
					config.putBundle("Config", b);
					ownerFunction.doFunctionEvent(config);
				}
			}
		});


		return listView;
	}

	private class ViewHolder{
		ImageView image;
		TextView text;
		ImageView next;
	}

	private class CustomAdapter extends BaseAdapter{

		/**
		 * The same arrays as the fragment's, set before the adapter is attached.
		 */
		private String[] code;
		private String[] name;

		public void setCode(String[] code) {
			this.code = code;
		}

		public void setName(String[] name) {
			this.name = name;
		}

		@Override
		public int getCount() {
			// Row count follows the codes, so a shorter name list still shows every code.
			if(code == null) {
				return 0;
			}
			return code.length;
		}

		@Override
		public Object getItem(int position) {
			if(name == null) {
				return "";
			}
			String s = "";
			// An index past the end of name is caught and yields an empty label.
			try {
				s = name[position];
			} catch(Exception e){
				// missing name: fall back to an empty label
			}
			return s;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent){

			ViewHolder holder = null;

			// Inflate and size a row only when no recycled view is offered; the holder saves the
			// view lookups on reuse.
			if( convertView == null ){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(ownerActivity).inflate(R.layout.list_cooperation_area, parent, false);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.text = (TextView) convertView.findViewById(R.id.text);
				// Pixel size scaled from width, so the text tracks screen width.
				holder.text.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(ownerActivity, 16));
				holder.next = (ImageView)convertView.findViewById(R.id.next);

				AbsListView.LayoutParams param = (AbsListView.LayoutParams) convertView.getLayoutParams();
				param.height = (int) UICalculator.getRatioWidth(ownerActivity, 48);

				LinearLayout.LayoutParams iconParam = (LinearLayout.LayoutParams) holder.image.getLayoutParams();
				iconParam.width = (int) UICalculator.getRatioWidth(ownerActivity, 40);
				iconParam.height = (int) UICalculator.getRatioWidth(ownerActivity, 40);

				LinearLayout.LayoutParams nextParam = (LinearLayout.LayoutParams) holder.next.getLayoutParams();
				nextParam.width = (int) UICalculator.getRatioWidth(ownerActivity, 15);
				nextParam.height = (int) UICalculator.getRatioWidth(ownerActivity, 15);

				convertView.setTag(holder);
			} else
				holder = (ViewHolder)convertView.getTag();

			// Looked up by position, so an icon stays tied to the row index rather than to the
			// code.
			Drawable drawable = cache.get(position);

			if(cache.get(position) == null){
				try {
					String fileName = code[position];
					// "$URL_news" and "$OURL_news" both read "COOP_ICON_news.png" from the private
					// files directory.
					if(code[position].startsWith("$URL")) {
						fileName = code[position].replace("$URL_", "");
					} else if(code[position].startsWith("$OURL")) {
						fileName = code[position].replace("$OURL_", "");
					}
					try (FileInputStream in = ownerActivity.openFileInput("COOP_ICON_" + fileName +".png")) {
						drawable = Drawable.createFromStream(in, "COOP_ICON_" + fileName +".png");
					}
					// A failed decode is not cached, so it is retried on the next bind.
					if(drawable != null)
						cache.put(position, drawable);
				} catch (FileNotFoundException e) {
					// no icon stored for this item
				} catch (IOException e) {
					// icon stream could not be closed
				}
			}


			// A null drawable clears any icon left on a recycled row.
			holder.image.setImageDrawable(drawable);
			holder.text.setText((String)getItem(position));
			// Gives screen readers the row's name.
			convertView.setContentDescription((String)getItem(position));

			return convertView;
		}

	}



}
