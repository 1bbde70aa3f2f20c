/*
 * Builds a scrolling news ticker view and keeps it fed from the server. The constructor reads a
 * JSON settings file and, only when that file loads, schedules a Timer task that queries news. The
 * reply arrives in a callback that hands the parsed rows to a Handler. The Handler chains three
 * steps: collect the titles, join them into one string for the view, then start or restart the
 * marquee and clear the title list. Callers place the view through getMarqueeFrame.
 */
package com.drateto.function.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.network.TelegramUtility;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.MarqueeTextView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class MarqueeTextBuilder {
	
	/**
	 * These are the Handler message codes. CACHE_NEWS leads to READY_TO_FEED_NEWS, which leads to
	 * START_RUNNING through feedNewsIn.
	 */
	private final int CACHE_NEWS = 100;
	private final int READY_TO_FEED_NEWS = 101;
	private final int UPDATING_NEWS = 102;
	private final int START_RUNNING = 103;
	
	public static final int layoutHeight = 45;
	/**
	 * Holds the titles from the latest reply. START_RUNNING empties it after the text is set, so
	 * the next reply starts fresh.
	 */
	ArrayList<String> newsTitles = new ArrayList<String>();
	
	private Handler handleTelegram;
	/**
	 * True until the first START_RUNNING, which calls startMarquee; later runs call renewAndRun.
	 */
	private boolean isLocomotive = true;
	
	private String  
	queryType = "NEWS",
	newsType = "CF",
	newsCount = "10";
	
	Timer timer;
	TimerTask timerTask;
	FrameLayout marqueeFrame;
	MarqueeTextView marqueeTextView;
	Activity activity;
	public boolean settingsExists;
	
	public MarqueeTextBuilder(Activity activity) {
		// new Handler() binds to the looper of the thread that runs the constructor, so
		// construction needs a looper thread such as the UI thread. Messages from the Timer and
		// network callbacks are then handled there.
		handleTelegram = new Handler() {
			
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case CACHE_NEWS:
					String[][] newses = (String[][]) msg.obj;
					for (String[] s : newses) {
						// Column 4 of each parsed row is taken as the headline.
						newsTitles.add(s[4]);
					}
					sendMessage(obtainMessage(READY_TO_FEED_NEWS, newsTitles));
					break;
				
				case READY_TO_FEED_NEWS:
					String[] as = newsTitles.toArray(new String[newsTitles.size()]);
					feedNewsIn(as);
					break;
					
				case START_RUNNING:
					newsTitles.clear();
					if(isLocomotive) {
						isLocomotive = false;
						marqueeTextView.startMarquee();
					} else {
						marqueeTextView.renewAndRun();
					}
					break;
				}
			}
			
			
		};
		this.activity = activity;
		marqueeFrame = new FrameLayout(this.activity);
		marqueeTextView = new MarqueeTextView(this.activity);
		timer = new Timer();
		
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						(int) (UICalculator.getRatioWidth(this.activity, layoutHeight)));
		marqueeFrame.setLayoutParams(params);
		
		marqueeTextView.setTextColor(Color.BLACK);
		
		timerTask = new TimerTask() {
			
			@Override
			public void run() {
				querySourceFromServer(queryType, newsType);
			}
		};
		
		if(readSettingsFile()) {
			// Fetches at once, then every 97% of the configured duration; 10000 ms gives a 9700 ms
			// period. Without a settings file, no fetch is ever scheduled.
			timer.schedule(timerTask, 0, (long) (marqueeTextView.duration * 0.97));
		}
		
		genDefaultTextSixe();
		marqueeFrame.addView(marqueeTextView);
	}
	
	private void genDefaultTextSixe() {
		marqueeTextView.setTextSize(
				UICalculator.getRatioWidth(activity, 12));;
	}
	
	/**
	 * Any exception, such as a missing file or key, makes this return false. Fields assigned
	 * before the failing key keep their new values.
	 */
	private boolean readSettingsFile() {
		try {
			String s, filePath = "common_Marquee_Settings.json";
			
			s = IOUtility.readString(CommonUtility.loadFile(activity, filePath));
			JSONObject jobj = new JSONObject(s);
			
			marqueeTextView.duration = jobj.getInt("Duration");
			newsCount = jobj.getString("Count");
			queryType = jobj.getString("QueryType");
			newsType = jobj.getString("NewsType");
			
			settingsExists = true;
		} catch (Exception e) {
			settingsExists = false;
		}
		return settingsExists;
	}

	public void feedNewsIn(String[] ary) {
		StringBuilder sb = new StringBuilder();
		sb.append("即時新聞:");
		// Each title is followed by four spaces, so titles A and B give the prefix, A, four
		// spaces, B, four spaces.
		for (String s : ary) {
			sb.append(s);
			sb.append("    ");
		}
		marqueeTextView.setContent(sb.toString());
		handleTelegram.sendEmptyMessage(START_RUNNING);
	}
	
	public FrameLayout getMarqueeFrame() {
		return marqueeFrame;
	}
	
	public MarqueeTextView getMarqueeTextView() {
		return marqueeTextView;
	}
	
	/**
	 * The count always comes from the newsCount field, not from a parameter. Results go back
	 * through handleTelegram, so view work happens on its looper thread.
	 */
	public void querySourceFromServer(String queryType, String newsType) {
		String fns = FunctionTelegram.getInstance().getNews(
				queryType, 
				newsType, 
				newsCount);
		PublishTelegram.getInstance().send("S", fns, new ICallback() {
			
			@Override
			public void callback(TelegramData data) {
				byte[] content = data.content;
				
				Log.d("MarqueeTextBuilder", Utility.readString(content));
				
				byte[] contentPart = 
						TelegramUtility.readBytes(content, 11, content.length - 11);
				Log.d("MarqueeTextBuilder", Utility.readString(contentPart));
				
				Utility.getIntegerFromBytes(contentPart, 11);
				
				String[][] newses = ParserTelegram.parseNews(data.content);
				
				handleTelegram.sendMessage(handleTelegram.obtainMessage(CACHE_NEWS, newses));
			}
			
			@Override
			public void callbackTimeout() {
				
			}
		});
	}
	
	public void setTextSize(int size) {
		marqueeTextView.setTextSize(size);
	}
}
