/*
 * Shows a tab pager whose page lists catalog group names, loads the OLIST catalog with a telegram
 * request when it has not been downloaded yet, and opens a sub-menu fragment for the tapped group.
 * onActivityCreated calls switchTab(0), which calls query. query either reuses the catalog already
 * parsed, or sends a request whose callback parses the reply, falls back to a locally saved copy,
 * and posts the result to handler. The handler fills the first page's ItemAdapter, and drops the
 * update if views is null or empty. The EOCatalogHelper singleton and its static download flag are
 * the state shared across these calls.
 */
package com.drateto.function;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EOCatalogHelper;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.PagerSlidingTabStrip;

import java.util.ArrayList;

public class OverSeaOptionMenu extends BaseFragment {
	
	/**
	 * Remote path prefix passed to getFile; query appends a fixed folder name to it.
	 */
	private static final String GETFILE_PATH = "PCOMS\\";
	private static final String FILE_EXT = ".txt";
	/**
	 * what codes for handler messages: a toast whose text is in obj, or a list update whose names
	 * are in the data bundle.
	 */
	private final int HANDLER_SHOW_TOAST = 0;
	private final int HANDLER_UPDATE_DATA = 1;
	/**
	 * Values of the STATUS byte in a parsed reply: NO_CHANGE and FILE_NOT_FOUND make query read
	 * the saved copy, and NEW_FILE makes it use the reply's DATA.
	 */
	private static final int NO_CHANGE = 0;
	private static final int NEW_FILE = 1;
	private static final int FILE_NOT_FOUND = 2;
	
	private View layout_2;
	private ViewPager viewPager;

	private ViewPagerAdapter pagerAdapter;
	private ArrayList<View> views;
	private ArrayList<String> titles;
	
	private View actionbar;
	private Button back;
	private Button btnRight;
	private TextView title;
	
	public OverSeaOptionMenu() {
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		EOCatalogHelper catalog = EOCatalogHelper.getInstance();
		// Marks ELIST as current before switchTab(0) loads OLIST; query makes the loaded file
		// current once it succeeds.
		catalog.setCurrentEOFile("ELIST");
		switchTab(0);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		host.setBottomMenuEnable(true);
		messageProperties = CommonUtility.getMessageProperties(activity);
		configProperties = CommonUtility.getConfigProperties(activity);
		
		/** 
		 * Functional Layout
		 * */
		actionbar = inflater.inflate(R.layout.actionbar_normal, container, false);
		// In multiple-window mode the v3 action bar layout replaces the first inflation.
		if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
			actionbar = inflater.inflate(R.layout.actionbar_normal_v3, container, false);
		}

		back = (Button) actionbar.findViewWithTag("BtnLeft");
		back.setText(messageProperties.getProperty("BACK", ""));
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activity.onBackPressed();
			}
		});
		btnRight = (Button) actionbar.findViewWithTag("BtnRight");
		btnRight.setVisibility(View.INVISIBLE);
		title = (TextView) actionbar.findViewWithTag("Text");
		title.setTextColor(Color.WHITE);
		title.setText(messageProperties.getProperty("OVER_SEA_OPTION_FRAME",""));
		
		actionBar().setDisplayShowCustomEnabled(true);
		actionBar().setDisplayShowHomeEnabled(false);
		actionBar().setBackgroundDrawable(null);
		actionBar().setCustomView(actionbar);
		
		layout_2 = inflater.inflate(R.layout.fragment_over_sea_frame, container, false);
		
		viewPager = (ViewPager) layout_2.findViewById(R.id.viewpager);
		views = new ArrayList<View>();
		// Only one list page is built, and the pager's page count comes from views, not from
		// titles.
		for (int i = 0; i < 1; i++) {
			ListView listView = new ListView(activity);
			listView.setCacheColorHint(Color.TRANSPARENT);
			listView.setAdapter(new ItemAdapter());
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						 int position, long id) {
					// Switches the catalog to OLIST before reading by position, so the arrays line
					// up with the names shown, which were loaded from OLIST.
					EOCatalogHelper catalog = EOCatalogHelper.getInstance();
					catalog.setCurrentEOFile("OLIST");
					
					String[] names = catalog.getCatalogProductNameListByIndex(position);
					final String[] values = catalog.getCatalogProductIdCodeListByIndex(position);
					final String[] marketCode = catalog.getCatalogProductMarketTypeListByIndex(position);
					Bundle empty = new Bundle();	
					empty.putStringArray("Name", names);
					empty.putStringArray("Value", values);
					empty.putStringArray("Market", marketCode);
					// TitleName is added only when the catalog name list covers this position.
					if( catalog.getCatalogNameList() != null && catalog.getCatalogNameList().length > position ){
						empty.putString("TitleName", catalog.getCatalogNameList()[position]);
					}
					// The Name, Value, Market and TitleName keys match those OverSeaOptionSubMenu
					// reads from its arguments.
					openFunction("OverSeaOptionSubMenu", empty);
				}
			});
			views.add(listView);
		}
		titles = new ArrayList<String>();
		titles.add("\u4f9d\u4ea4\u6613\u6240");
		titles.add("\u4f9d\u5546\u54c1");
		
		pagerAdapter = new ViewPagerAdapter(views, titles);
		viewPager.setAdapter(pagerAdapter);
		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) layout_2.findViewById(R.id.tabs);
		tabs.setViewPager(viewPager);
		// Each tab change reruns switchTab, and only position 0 starts a query.
		tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				switchTab(position);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		return layout_2;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clearing the page views makes the handler's empty check ignore updates that arrive after
		// the view is gone.
		if(views != null) views.clear();
	}
	
	private class ViewPagerAdapter extends PagerAdapter {
		
		private ArrayList<View> view;
		private ArrayList<String> title;
		
		public ViewPagerAdapter(ArrayList<View> view, ArrayList<String> title) {
			this.view = view;
			this.title = title;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Pages are the stored views themselves, so instantiateItem adds and returns the view
			// and isViewFromObject compares by identity.
			container.removeView(view.get(position));
		}

		@Override
		public int getCount() {
			// Returns 0 when no view list was given. Otherwise the page count follows the view
			// list.
			if( view == null )
				return 0;
			return this.view.size();
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			return this.title.get(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(view.get(position), 0);
			return view.get(position);
		}

		@Override
		public boolean isViewFromObject(View page, Object object) {
			return page == object;
		}
		
	}
	
	private class ItemAdapter extends BaseAdapter{
		/**
		 * Null until the handler calls setItem, so getCount reports 0 and the list starts empty.
		 */
		private String[] menuNames;

		public int getCount() {
			return menuNames == null ? 0 : menuNames.length;
		}

		public Object getItem(int position) {
			return menuNames[position];
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if( convertView == null )
				convertView = activity.getLayoutInflater().inflate(R.layout.item_menu_common, parent, false);
			
			DratetoTextView item = (DratetoTextView) convertView.findViewById(R.id.item);
			// Row height and text size are computed by UICalculator.getRatioWidth from fixed base
			// values.
			item.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 36);
			item.setGravity(Gravity.CENTER);
			item.setTextSize(UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_font_size)));
			item.setTextColor(Color.BLACK);
			item.setBackgroundColor(Color.LTGRAY);
			item.setText(menuNames[position]);
			item.invalidate();
			
			return convertView;
		}
		
		public void setItem(String[] names){
			this.menuNames = names;
		}
		
	}
	
	private void switchTab(int position) {
		switch (position) {
			case 0:
				query("OLIST");
				break;
		}
	}
	
	private void query(final String fileName) {
		
		boolean isLoaded = false;
		
		// Only OLIST is fetched remotely, and only while hasDownloadOList is false; any other
		// name, or OLIST after a successful load, takes the cached branch.
		if( fileName.equals("OLIST") && !EOCatalogHelper.hasDownloadOList ) isLoaded = false;
		else isLoaded = true;
		
		if( !isLoaded ){
			host.showProgressDialog();
			
			// getFile builds the request from the file name, the stored version, the remote path
			// and the extension.
			String sVer = EOCatalogHelper.getInstance().getFileVersion(fileName);
			sVer = FunctionTelegram.getInstance().getFile(fileName, sVer, GETFILE_PATH+"KGI", FILE_EXT);
			int result = PublishTelegram.getInstance().send("E", sVer, new ICallback() {
				
				public void callbackTimeout() {
					ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
					host.dismissProgressDialog();
				}
				
				public void callback(TelegramData telegramData) {
					// A nonzero peterCode or gatewayCode is treated as an error: its message is
					// shown, the dialog closed, and parsing skipped.
					if( telegramData.peterCode != 0 || telegramData.gatewayCode != 0 ){
						ToastUtility.showMessage(activity, telegramData.message);						
						host.dismissProgressDialog();
						return ;
					}
					byte [] content = CommonUtility.copyByteArray(telegramData.content);
					Bundle bundle = ParserTelegram.parseFile(content);
					
					// Save to - E/O Sub-item Catalog file...
					final String FILENAME = fileName+".txt";
					
					EOCatalogHelper catalog = EOCatalogHelper.getInstance();
					
					// Example: STATUS 1 with DATA present uses the new bytes and later saves them
					// with VERSION; STATUS 0 or 2 reads FILENAME from local storage instead.
					int status = bundle.getByte("STATUS");
					// set once the local copy is read, so it is not saved back as a new file
					boolean loadedFromLocal = false;
					// Cleared so that a status matching no case leaves content null and the
					// fallback below reads the local file.
					content = null;
					try{
						switch( status ){
							case NO_CHANGE:
							case FILE_NOT_FOUND:
								// read string from local...
								loadedFromLocal = true;
								content = CommonUtility.loadFile(activity, FILENAME);
								break;
							case NEW_FILE:
								content = bundle.getByteArray("DATA");
								if( content == null ){
									// read string from local...
									loadedFromLocal = true;
									content = CommonUtility.loadFile(activity, FILENAME);
								}
								break;
						}
					}catch(Exception ex){
						ex.printStackTrace();
						// Retries the local read only if that read was not the step that threw.
						if( !loadedFromLocal )
							content = CommonUtility.loadFile(activity, FILENAME);
					}
					try {
						// Last fallback: if neither the reply nor an earlier read gave bytes,
						// local storage is tried once more, and with nothing there a no-match
						// toast is posted and the callback stops.
						if( content == null ){
							content = CommonUtility.loadFile(activity, FILENAME);
							if( content == null ){
								Message msg = new Message();
								msg.what = HANDLER_SHOW_TOAST;
								msg.obj = messageProperties.getProperty("NO_MATCH_PRODUCT", "");;
								handler.sendMessage(msg);
								return ;
							}
						}
						String infos = CommonUtility.readString(content);
						catalog.parseResponse(infos, fileName);
						
						// Only fresh bytes from the reply are saved, together with the reply's
						// version, which the next request then sends.
						if( status == NEW_FILE && !loadedFromLocal ){
							CommonUtility.saveFile(activity, FILENAME, content);
							// Save to - E/O Sub-item Catalog version
							String ver = CommonUtility.readString(bundle.getByteArray("VERSION"));
							catalog.setFileVersion(fileName, ver);
						}
						
						if( fileName.equals("OLIST") ){
							// Set only after a successful parse, so a failed fetch is tried again
							// on the next query.
							EOCatalogHelper.hasDownloadOList = true;
						}
						
						catalog.setCurrentEOFile(fileName);
						
						Message msg = new Message();
						msg.what = HANDLER_UPDATE_DATA;
						Bundle data = new Bundle();
						data.putString("File", fileName);
						data.putStringArray("MenuName", catalog.getCatalogNameList());
						msg.setData(data);
						handler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
						Message msg = new Message();
						msg.what = HANDLER_SHOW_TOAST;
						msg.obj = messageProperties.getProperty("NO_MATCH_PRODUCT", "");
						handler.sendMessage(msg);
					} finally {
						// Runs on every path of the try, including the early return when no file
						// is found.
						host.dismissProgressDialog();
					}
				}
			});
			// A negative result from send is treated as a send failure: errorMessage turns the
			// code into text and the dialog opened above is closed.
			if( result < 0 ){
				ToastUtility.showMessage(activity, errorMessage(result));
				host.dismissProgressDialog();
			}
		}
		else {
			
			// Cached branch: no request is sent; the parsed catalog is made current and its names
			// are posted the same way as after a download.
			EOCatalogHelper catalog = EOCatalogHelper.getInstance();
			catalog.setCurrentEOFile(fileName);
			
			Message msg = new Message();
			msg.what = HANDLER_UPDATE_DATA;
			Bundle data = new Bundle();
			data.putString("File", fileName);
			data.putStringArray("MenuName", catalog.getCatalogNameList());
			msg.setData(data);
			handler.sendMessage(msg);
		}
		
	}
	
	private Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case HANDLER_SHOW_TOAST:
					Toast.makeText(activity,(String) msg.obj, Toast.LENGTH_LONG).show();
					return true;
				case HANDLER_UPDATE_DATA:
					Bundle data = msg.getData();
					String fileName = data.getString("File");
					// Ignores updates that arrive after onDestroyView has cleared views.
					if( views == null || views.isEmpty() )
						return true;
					// Only the first page's adapter receives the names.
					ItemAdapter adapter = (ItemAdapter) ((ListView) views.get(0)).getAdapter();
					adapter.setItem(data.getStringArray("MenuName"));
					adapter.notifyDataSetChanged();
					return true;
				default:
					return false;
			}
		}
	});
	
}
