/*
 * Finishes setup of a type-3 chart widget by building a WidgetInfo from the chosen sources and
 * colour. Once that info is stored, it fetches the sound map, starts the widget service and
 * returns RESULT_OK with the widget id. The screen closes once the info is ready, whether or not
 * saving worked.
 */
package com.drateto.appwidget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.util.Log;

import com.drateto.appwidget.easyNetwork.RefreshListener;
import com.drateto.appwidget.sound.CommonUtility;
import com.drateto.appwidget.sound.SoundPlayNetwork;
import com.drateto.finance.sqlite.record.WidgetInfo;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StkChartConfig extends WidgetConfig {

	/**
	 * Same value as Widget_Type in StkChartProvider, which ties this setup screen to that
	 * provider.
	 */
	private static final int Widget_Type = 3;

	private static final String TAG = StkChartConfig.class.getSimpleName();

	private static boolean DEBUG = false;

	protected final SoundPlayNetwork soundPlayNetwork = SoundPlayNetwork
			.getInstatnce();

	public StkChartConfig() {
		super(Widget_Type);
	}

	@Override
	protected void onWidgetInfoReady(WidgetInfo widgetInfo) {
		if (WidgetHelper.addToDatabase(this, appWidgetId, widgetInfo) == true) {

			// The listener is set before startToSend, so a handler already exists when the reply
			// arrives.
			SoundPlayNetwork.setOnKeyListener(new RefreshListener() {

				@Override
				public void onRefresh() {

				}

				@Override
				public void onRefreshSuccess(int connectionId, Object obj) {
					try {
						JSONObject mCurrentJSONObject;
						JSONObject mroot;
						mCurrentJSONObject = (JSONObject) obj;
						mroot = mCurrentJSONObject.getJSONObject("root");

						// When rc is "000", the root.soundmap array is saved as UTF-8 JSON text to
						// the file "sound.map". When rc is "001", only a debug line is logged. Any
						// other rc value is ignored.
						String rc = mroot.getString("rc");
						if (DEBUG) {
							Log.d(TAG, " rc = " + rc);
						}
						// 表示沒發表資料則不往下做更新
						if (rc.equals("000")) {
							if (DEBUG) {
								Log.d(TAG, "  發現新版本需做更新 ");
							}
							JSONArray mJSONArray;
							mJSONArray = mroot.getJSONArray("soundmap");
							String mapResult = mJSONArray.toString();
							if (DEBUG) {
								Log.d(TAG, "  mapResult = " + mapResult);
							}
							CommonUtility.saveFile(StkChartConfig.this,
									"sound.map", readBytes(mapResult));
						} else if (rc.equals("001")) {

							if (DEBUG) {
								Log.d(TAG, "  已為最新版本不做更新 ");
							}
						}

					} catch (JSONException e) {
						// A reply missing these keys, or any other failure, is only printed;
						// nothing is written and no retry is made.
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onRefreshFail(int connectionId, Object obj) {

				}
			});

			soundPlayNetwork.makeSoundMapUrl();
			soundPlayNetwork.startToSend();
			// Runs only inside the branch where the database add succeeded, so this screen starts
			// the service only for a widget whose info was stored.
			WidgetHelper.startService(this, appWidgetId, widgetType);
			// 設定輸出小工具的資料
			Intent intent = new Intent();
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			// The home screen keeps a newly placed widget only if its setup activity returns
			// RESULT_OK with the widget id in the result intent.
			resultCode = Activity.RESULT_OK;
			setResult(resultCode, intent);
		}

		finish();
	}

	public static final byte[] readBytes(String json) {
		try {
			// Java always supports UTF-8, so in practice the catch and the null return below are
			// not reached.
			return json.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected WidgetInfo getWidgetInfo() {
		// The config screen lists the index first and the stock second for this type, as
		// StkSoundPlayConfig reads them.
		DataSource soundSource = getChargeDataSources().get(0);
		// These get calls need at least one charge source, two data sources and one colour pick;
		// shorter lists throw IndexOutOfBoundsException.
		DataSource indexSource = getDataSources().get(0);
		DataSource dataSource = getDataSources().get(1);
		ColorPick colorPick = getColorPicks().get(0);

		WidgetInfo widgetInfo = new WidgetInfo();
		widgetInfo.setId(appWidgetId);
		widgetInfo.setType(widgetType);
		widgetInfo.setIndex(indexSource.sourceId);
		widgetInfo.setStock(dataSource.sourceId);
		widgetInfo.setBackground(colorPick.color);
		widgetInfo.setTheme(colorPick.theme);
		widgetInfo.setCurrent(0);
		widgetInfo.setChargeID(soundSource.sourceId);
		return widgetInfo;
	}
}
