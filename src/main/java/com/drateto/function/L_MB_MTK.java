/*
 * A fragment that fetches a list of news headlines, shows them in a ListView, and on a tap fetches
 * one article and passes it to another fragment through an event bundle. onCreate splits the
 * function ID into content type, news type and MTK. onCreateView sends the list request, loads the
 * saved font level, builds the action bar, and returns an empty black container. Network callbacks
 * store their results in shared fields and post to the Handler, which either builds the visible
 * content or dispatches the change-fragment event. Zoom buttons step the font level, restyle
 * whichever view is showing, and store the level under NEWS_FONT_SIZE.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.function.object.NewsRowWrapper;
import com.drateto.function.util.Utility;
import com.drateto.loginflow.TeleCharge;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.DBUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.utility.DialogUtility;

public class L_MB_MTK extends BaseFragment
{
		private final String TAG = L_MB_MTK.class.getSimpleName();
		private final boolean DEBUG = false;
		/**
		 * Used with the encoding below when HTML article text is loaded into the WebView.
		 */
		private final String mimeType = "text/html";
		private final String encoding = "utf-8";

		private View contentLayout = null;
		private View actionbar = null;

		/**
		 * fontSize is always derived as defaultFontSize + fontSizeLevel * fontSizeMultiple. The
		 * zoom handler keeps the level between -2 and 5, so with the default of 18 the size runs
		 * from 10 up to 38.
		 */
		private int fontSizeLevel = 0, fontSizeMultiple = 4, defaultFontSize, fontSize;
		private String functionID, functionName, newsType, MTK, contentType;
		/**
		 * Each content row comes from the parsed list reply. Column 0 is the timestamp shown in
		 * the row, column 1 is the key sent when requesting the article, and column 4 is the
		 * headline text.
		 */
		private String content[][], detailTitle = null, newsContent = null;
		/**
		 * True while the headline list is the current view and false once an article reply has
		 * arrived. It selects the branch in initContent and in the zoom handler.
		 */
		private boolean isTitle = true;

		/**
		 * View id given to the list so the zoom handler can find it again with
		 * activity.findViewById.
		 */
		private final int NEWS_LISTVIEW = 1980;
		private final int HANDLER_UPDATE_CONTENT = 1;
		private final int HANDLER_CHANGE_FRAGMENT = 2;
		/**
		 * First visible row, saved when an item is tapped and restored with setSelection when the
		 * list is rebuilt.
		 */
		private int recodOfNewListTopItemIndex;
		/**
		 * Set only after the user confirms the charge dialog, so that the load it starts is not
		 * asked about again. Any other load clears it.
		 */
		private boolean haveAsked;
		
		private WebView webView;
		
		/**
		 * Requests the headline list and resets isTitle so the reply is drawn as a list. Each
		 * outcome (success, server error, timeout, or a negative return from send) dismisses the
		 * progress dialog that is shown here.
		 */
		public void init()
	    {
	    		host.showProgressDialog();
	        
	    		this.isTitle = true;
	        
	        int ret = PublishTelegram.getInstance().send("S", FunctionTelegram.getInstance().getNews(newsType, this.MTK, "50"), new ICallback()
	        {
					public void callback(TelegramData tData)
					{
							if(tData.gatewayCode == 0 && tData.peterCode == 0)
							{
									// Parses a copy of the reply bytes into content before the
									// view is built from it.
									content = ParserTelegram.parseNews(CommonUtility.copyByteArray(tData.content));
									// Posts to the Handler instead of calling initContent
									// directly, so the view work runs on the Handler's thread.
									handler.sendEmptyMessage(HANDLER_UPDATE_CONTENT);
							}
							else
								ToastUtility.showMessage(activity, tData.message);
							
							host.dismissProgressDialog();
					}
					
					public void callbackTimeout()
					{
							ToastUtility.showMessage(activity, 
											messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
							
							host.dismissProgressDialog();
					}
					
			});
			
			// A negative return means the send failed at once, so the error text is shown and the
			// dialog is closed here.
			if(ret < 0)
			{
					ToastUtility.showMessage(activity, this.errorMessage(ret));
					host.dismissProgressDialog();
			} 

		}
		
		/**
		 * Adds either the headline list or the article detail view to contentLayout, depending on
		 * isTitle. It must run after onCreateView has assigned contentLayout and fontSize.
		 */
		public void initContent()
		{
        if (isTitle)
         {            	
             	ListView view = new ListView(activity);
             	// A cache colour hint of 0 makes it transparent, so the black container shows
             	// through while the list scrolls.
             	view.setCacheColorHint(0);
             	view.setId(NEWS_LISTVIEW);
             	view.setAdapter(new NewsAdapter(this.fontSize));
             	view.setOnItemClickListener(OnItemClickListener);
             	view.setOnItemLongClickListener(OnItemLongClickListener);
             	view.requestFocus();
             
             	((ViewGroup)contentLayout).addView(view);                

             	// Runs after the list is attached so that the saved top row is scrolled back into
             	// view.
             	view.setSelection(this.recodOfNewListTopItemIndex);
		}  
        else
        {     
            View view = activity.getLayoutInflater().inflate(R.layout.news_details, null);
            
            TextView title = (TextView) view.findViewById(R.id.news_details_title);
            title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.fontSize);
            title.setText(this.detailTitle);
            
            TextView content = (TextView) view.findViewById(R.id.news_details_content);
            
            webView = (WebView)view.findViewById(R.id.news_detail_html);
            
            // Content type "W" renders newsContent as HTML in the WebView. Any other type,
            // including null, shows it as plain text inside the scroll view.
            if(this.contentType != null && this.contentType.equals("W"))
            {
            		webView.setVisibility(View.VISIBLE);
            	
	            	webView.setWebViewClient(new MyClient());
	            	webView.getSettings().setJavaScriptEnabled(true);
	            	webView.getSettings().setBuiltInZoomControls(true);
	            		
	            	// Build.VERSION.SDK is a string, so it is parsed before the comparison, and
	            	// wide viewport mode is set only above API level 8.
	            	int sdkLevel = Integer.parseInt(Build.VERSION.SDK);
	    					
	    					if(sdkLevel > 8)
	    							webView.getSettings().setUseWideViewPort(true);
	    					
	    					webView.requestFocus();
	            		
	            	webView.loadDataWithBaseURL("about:blank", this.newsContent, mimeType, encoding, null);	
            }
            else
            {
            		view.findViewById(R.id.news_details_scroll).setVisibility(View.VISIBLE);
            		
            		// The screen width and a font size scaled to that width are passed to
            		// setAutoText to lay out the plain text.
            		int width = (int)UICalculator.getWidth(activity);
        				int ratioWidth = (int) UICalculator.getRatioWidth(activity, this.fontSize);

        				UICalculator.setAutoText(content, this.newsContent, width, ratioWidth);
            }
					
				LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

				((ViewGroup)contentLayout).addView(view, layoutParam);
        }
		}
		
		/**
		 * Shared by the zoom buttons of both action bar layouts, which are told apart by their
		 * tags. Each accepted step recomputes fontSize, restyles the current view, and saves the
		 * new level.
		 */
		private OnClickListener onClick = new OnClickListener()
		{
				public void onClick(View view) 
				{
						String tag = (String)view.getTag();
		
						if(tag.equals("btnBig"))
						{	
								// Caps the level at 5. For example, a level of 5 fails 5 + 1 < 6,
								// so nothing changes.
								if(fontSizeLevel + 1 < 6)
								{
										fontSizeLevel += 1;
										
										// For example, level 2 gives 18 + 2 * 4 = 26.
										fontSize = defaultFontSize + fontSizeLevel * fontSizeMultiple;
							
										if(isTitle)
										{       
												ListView listView = (ListView)activity.findViewById(NEWS_LISTVIEW);
															
												if(listView != null)
												{  
														NewsAdapter adapter = (NewsAdapter)listView.getAdapter();
														adapter.setFontSize(fontSize);
													  adapter.notifyDataSetChanged();
														// Setting the same adapter again makes the list
														// rebuild every row with the new size.
														listView.setAdapter(adapter);		
												}
										}
										else
										{
												// The detail branch looks these views up through the
												// activity, so it depends on the news_details layout
												// being attached.
												TextView title = (TextView)activity.findViewById(R.id.news_details_title);
												TextView content = (TextView)activity.findViewById(R.id.news_details_content);
												
												title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
												content.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
										}
										
										DBUtility.saveData(activity, "NEWS_FONT_SIZE", Integer.toString(fontSizeLevel));
								}
						}  
						else if(tag.equals("btnSmall"))
						{
								// Keeps the level at -2 or above. At -2 the check -3 > -3 fails,
								// which leaves the size at 18 - 8 = 10.
								if(fontSizeLevel - 1 > -3)
								{
										fontSizeLevel -= 1;
										
										fontSize = defaultFontSize + fontSizeLevel * fontSizeMultiple;
							
										if(isTitle)
										{       
												ListView listView = (ListView)activity.findViewById(NEWS_LISTVIEW);
															
												if(listView != null)
												{  
														NewsAdapter adapter = (NewsAdapter)listView.getAdapter();
														adapter.setFontSize(fontSize);
													 	adapter.notifyDataSetChanged();
														listView.setAdapter(adapter);		
												}
										}
										else
										{
												TextView title = (TextView)activity.findViewById(R.id.news_details_title);
												TextView content = (TextView)activity.findViewById(R.id.news_details_content);
										  
												title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
												content.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
										}
										
										DBUtility.saveData(activity, "NEWS_FONT_SIZE", Integer.toString(fontSizeLevel));
								}			
						}
						else 
						{
								Log.e(TAG, "onClick->tag Error!");
						}
						
				}
		};
		
		private Handler handler = new Handler(new Handler.Callback()
		{
				public boolean handleMessage(Message msg)
				{
						switch(msg.what)
						{
								// Packs the article text, title, name and isTitle (now false) into
								// a Config bundle and asks the host to open L_MB_MTK_CONTENT.
								case HANDLER_CHANGE_FRAGMENT: // 轉換至L_MB_MTK_CONTENT
									
										Bundle event = new Bundle();
									
										event.putString("FunctionType", "EventManager");
										event.putString("FunctionEvent", "L_MB_MTK_CONTENT");
										
										Bundle config = new Bundle();
										config.putString("newsContent", newsContent);
										config.putString("detailTitle", detailTitle);
										config.putString("functionName", functionName);
										config.putBoolean("isTitle", isTitle);
										
										event.putBundle("Config", config);
									
										host.doFunctionEvent(event);
									
										host.dismissProgressDialog();
										
										return true;
										
								case HANDLER_UPDATE_CONTENT: // 產生 Menu 上目錄的 view 並加到 contentLayout 上 
									
										initContent();
								
										return true;
						}
					 
						// Any other message code is left unhandled.
						return false;
				}
		});
		
		/**
		 * Properties are loaded here before onCreateView, because the network callbacks read
		 * messageProperties.
		 */
		public void onCreate(Bundle savedInstanceState)
		{	
				super.onCreate(savedInstanceState);
				
				messageProperties = CommonUtility.getMessageProperties(activity);
				configProperties = CommonUtility.getConfigProperties(activity);
							
				functionName = arguments.getString("functionName");
			
				functionID = arguments.getString("functionID");
				
				// functionID needs at least three "_"-separated tokens, or the indexing below
				// throws. For example, "W_01_ABC" gives contentType "W", newsType "01" and MTK
				// "ABC".
				String tokens[] = functionID.split("_");
				
				contentType = tokens[0];
				
				newsType = tokens[1];
				
				MTK = tokens[2];
		}
	
		public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState)
		{						
		    // The list request goes out before the container exists. The posted message that draws
		    // the list relies on the rest of this method having run first.
		    init();
		    
		    initFontSize();
		    
				// Multiple-window mode uses a two-button action bar, and other modes use the zoom
				// layout. Both tag their zoom buttons btnSmall and btnBig for the shared listener,
				// and both pop the back stack on back.
				if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
				{
						this.actionbar = inflater.inflate(R.layout.actionbar_normal_v2_two_button, viewGroup, false);
				 
						Button left = (Button)actionbar.findViewById(R.id.left);
						left.setBackgroundResource(R.drawable.btn_back_2);
						left.setText("返回");
				 
						TextView text = (TextView)actionbar.findViewById(R.id.text);
						
						Button btnLeft = (Button)actionbar.findViewById(R.id.button_left);
						Button btnRight = (Button)actionbar.findViewById(R.id.button_right);
						
						btnLeft.setTag("btnSmall");
						btnLeft.setText(R.string.BtnZoomDown);
						
						btnRight.setTag("btnBig");
						btnRight.setText(R.string.BtnZoomUp);
						
						btnLeft.setOnClickListener(onClick);
						btnRight.setOnClickListener(onClick);
		
						left.setOnClickListener(new OnClickListener() 
						{
								public void onClick(View v) 
								{
										getFragmentManager().popBackStack();
								}
						});
						
						text.setTextColor(Color.WHITE);
						text.setText(functionName);
				}
				else
				{
						this.actionbar = inflater.inflate(R.layout.actionbar_style_zoom, viewGroup, false);
				 
						DratetoActionBarButton left = (DratetoActionBarButton)actionbar.findViewById(R.id.actionbar_left);
						left.setText(messageProperties.getProperty("BACK", ""));
					
		        left.setOnClickListener(new OnClickListener() 
		        {
		            public void onClick(View v) 
		            {          
		                getFragmentManager().popBackStack();   
		            }
		        });
				 
						DratetoTextView text = (DratetoTextView)actionbar.findViewById(R.id.actionbar_title);
					
						text.setTextSize(UICalculator.getRatioWidth(activity, 20));
						text.setGravity(Gravity.CENTER);
						text.setText(functionName);
						
						DratetoActionBarButton upButton = (DratetoActionBarButton)actionbar.findViewById(R.id.actionbar_zoom_right);
						DratetoActionBarButton downButton = (DratetoActionBarButton)actionbar.findViewById(R.id.actionbar_zoom_left);
						
						downButton.setText(activity.getResources().getString(R.string.BtnZoomDown));
						upButton.setText(activity.getResources().getString(R.string.BtnZoomUp));
						
						downButton.setTag("btnSmall");
						upButton.setTag("btnBig");
						
						downButton.setOnClickListener(onClick);
						upButton.setOnClickListener(onClick);
				}
				
				// Replaces the home area with the inflated custom action bar view.
				actionBar().setDisplayShowCustomEnabled(true);
		    actionBar().setDisplayShowHomeEnabled(false);
		    actionBar().setBackgroundDrawable(null);
		    actionBar().setCustomView(actionbar);
		 
				LinearLayout layout = new LinearLayout(activity);
				layout.setOrientation(LinearLayout.VERTICAL);
				layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				
				// Stored so that initContent and the zoom handler can add to it and look inside it
				// later.
				this.contentLayout = layout;
				
				contentLayout.setBackgroundColor(Color.BLACK);
				
				return contentLayout;
		}

		public void onDestroyView()
		{
				super.onDestroyView();
				
				// Saves the level again when the view goes away, in addition to saving it on each
				// zoom step.
				DBUtility.saveData(activity, "NEWS_FONT_SIZE", Integer.toString(fontSizeLevel));
		}
		
		/**
		 * Decides whether a link opens directly, opens with its "free;" prefix removed, or waits
		 * for the user to confirm a charge first.
		 */
		private class MyClient extends WebViewClient
    {
				/**
				 * True when the URL is longer than 5 characters and contains "free;".
				 */
				private boolean mustDelTag(String url)
				{
						if(url.length() > 5 && url.indexOf("free;") > -1)
								return true;
						
						return false;
				}
				
				/**
				 * Drops everything up to and including the 5-character marker, so
				 * "linkfree;page.html" becomes "page.html". URLs without the marker are returned
				 * unchanged.
				 */
				private String getUrl(String url)
				{
						return (true == mustDelTag(url)) ? url.substring(url.indexOf("free;") + 5) : url;
				}
			
		    public boolean shouldOverrideUrlLoading(final WebView view, final String url)
		    {
		    		// A dialog is needed only for a URL longer than 5 characters, without the
		    		// marker, when TeleCharge reports a nonzero charge and the user has not just
		    		// confirmed one.
		    		boolean mustAsk = false;
		    	
		    		if(url.length() > 5
		    			&& url.indexOf("free;") < 0 
		    			&& TeleCharge.getCharge() != 0 
		    			&& haveAsked != true)
		    				mustAsk = true;
		    		
		    		if(true == mustAsk)
		    		{
		    				DialogUtility.showTwoButtonAlertDialog(
									          activity,             		
									          android.R.drawable.ic_dialog_alert,
									          messageProperties.getProperty("MSG_NOTIFICATION"),
					            		messageProperties.getProperty("TO_SAY_CHARGE"), 
					            		messageProperties.getProperty("OK"), 
					            		
					            		new DialogInterface.OnClickListener() 
					            		{
					                 	// Confirming sets haveAsked before loading. The load
					                 	// re-enters this method, skips the dialog, reaches the
					                 	// final branch, clears the flag, and lets the WebView load
					                 	// the page.
					                 	public void onClick(DialogInterface dialog, int whichButton) 
					                 	{
					                	 		haveAsked = true;
					                	 		view.loadUrl(getUrl(url));
					                 	}
					            		}, 
					            		
					            		messageProperties.getProperty("CANCEL"), 
					            		
					            		new DialogInterface.OnClickListener() 
					            		{
					                 	public void onClick(DialogInterface dialog, int whichButton) 
					                 	{
					                 			dialog.dismiss();
					                 	}
					            		}).show();
					    		 
					    		// Returning true cancels the original navigation while the dialog
					    		// is open. Cancel simply closes the dialog.
					    		return true;
		    		}
		    		else if(true == mustDelTag(url))
		    		{
		    				// Marker URLs are loaded in their stripped form instead of the
		    				// requested one.
		    				view.loadUrl(getUrl(url));
		    				haveAsked = false;
		    				return true;
		    		}
		    		
		    		haveAsked = false;
					
		        // Returning false lets the WebView load the URL itself.
		        return false;
		     }
		}
		
		/**
		 * Holds its own font size, which the zoom handler updates, and reads rows from the
		 * fragment's content field. An empty list is shown while content is null.
		 */
		private class NewsAdapter extends BaseAdapter
		{							     
				private float fontSize;
			 	
			 	public NewsAdapter(float fontSize)
			 	{
			 			this.fontSize = fontSize;
			 	}
			 	
			 	public int getCount() 
        {						
                return content != null ? content.length : 0;              
        }

			 	public Object getItem(int position) 
        {                
                // Returns the position itself, not a row object.
                return position;
        }

        public long getItemId(int position) 
        {                
                return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) 
        {
        			TextView newsDateLabel,newsContentLabel;
        				
        			NewsRowWrapper wrapper = null;
        		
	              // A new row is inflated only when there is no recycled view. Its NewsRowWrapper
	              // is kept in the view tag so recycled rows skip the lookups.
	              if (convertView == null)
	              {
                	 		convertView = activity.getLayoutInflater().inflate(R.layout.news_row, parent, false);
                		
                    wrapper = new NewsRowWrapper(convertView);
                    convertView.setTag(wrapper);
                    wrapper.updateNewsRow(convertView);		
	              } 
	              else 
	              {
	                  wrapper = (NewsRowWrapper)convertView.getTag();
	              }
	              
	              newsDateLabel = wrapper.getNewsDateLabel();
	              newsContentLabel = wrapper.getNewsContentLabel();
	              
	              newsDateLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
	              newsContentLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
                
	              // Column 0 must hold at least 12 characters. Characters 4 to 12 are formatted as
	              // "ab/cd ef:gh", so "201403151230" is shown as "03/15 12:30".
	              newsDateLabel.setText(content[position][0].substring(4,6) + "/" + content[position][0].substring(6,8) + " " + content[position][0].substring(8,10) + ":" + content[position][0].substring(10,12));
	              newsContentLabel.setText(content[position][4]);
	             
                return convertView;
				}
        
        public void setFontSize(int fontSize)
        {
        		this.fontSize = fontSize;
        }
		}
		
		/**
		 * Stores the headline for the detail view and requests the article keyed by column 1 of
		 * the tapped row, with the same progress and error handling as the list request.
		 */
		private OnItemClickListener OnItemClickListener = new OnItemClickListener()
		{
    		public void onItemClick(AdapterView<?> parent, final View view, final int position, final long id) 
    		{				
    				// isTitle is cleared only when the detail reply succeeds. It is then sent to the
    				// content fragment as false through the handler.
    				recodOfNewListTopItemIndex = parent.getFirstVisiblePosition();
    			
    			  detailTitle = content[position][4];
	        	
	        		host.showProgressDialog();
	        	
	        		int ret = PublishTelegram.getInstance().send("S", FunctionTelegram.getInstance().getNewsDoc(newsType, content[position][1]), new ICallback()
	            {
								public void callback(TelegramData tData)
								{
										if(tData.gatewayCode == 0 && tData.peterCode == 0)
										{
												// Decodes the whole reply body as the article text
												// that is handed to the content fragment.
												newsContent = Utility.readString(tData.content, 0, tData.content.length);
												isTitle = false;
												handler.sendEmptyMessage(HANDLER_CHANGE_FRAGMENT);
										}
										else
												ToastUtility.showMessage(activity, tData.message);
										
										host.dismissProgressDialog();
								}
								
								public void callbackTimeout()
								{
										ToastUtility.showMessage(activity, 
														messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
										
										host.dismissProgressDialog();
								}
								
						});
						
						// A send that fails immediately gets no further handling here, and isTitle
						// stays true.
						if(ret < 0)
						{
								ToastUtility.showMessage(activity, errorMessage(ret));
								host.dismissProgressDialog();
						} 
    		}
		};
		
		private OnItemLongClickListener OnItemLongClickListener = new OnItemLongClickListener()
		{
			  public boolean onItemLongClick(AdapterView<?> parent, final View view, int position, long id) 
			  {
			      // Returns false, so the long press is not consumed.
			      return false;
			  }
		};
		
	/**
	 * Starts from 18 and applies a stored level if one exists. With no stored value the level
	 * stays 0, and a non-numeric stored value makes parseInt throw.
	 */
	private void initFontSize() 
	{
		this.defaultFontSize = 18;
		this.fontSize = 18;
		
		String levelStr = DBUtility.loadData(activity, "NEWS_FONT_SIZE");
		
		if(levelStr != null)
		{
			this.fontSizeLevel = Integer.parseInt(levelStr);
			this.fontSize = defaultFontSize + this.fontSizeLevel * fontSizeMultiple;
		}
	}
}
