/*
 * Builds the list of alert conditions for one product kind and hands the chosen one back to the
 * screen that asked for it. onCreateView sets up a back/title action bar, loadConditions fills the
 * conditions field from an XML file in app storage, and each list position maps to the same index
 * in that field. The choice goes to the target fragment if one is set, otherwise to EventCenter's
 * requester, and then the screen closes.
 */
package com.drateto.function;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.drateto.function.util.Utility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * 警示條件選單 (function event "AlertCondition", EventType.ALERT_CONDITION)：列出商品市場別與類別
 * (MarketType + Type) 的條件檔 (ALERT_LIST.lst 指到的 XML) 中各條件，點一項把條件代號、名稱與單位交回
 * 個股警示 (target request 1000，result 1)。
 */
public class AlertCondition extends BaseFragment {

	/** 每項 {代號, 名稱, 單位, 可輸入值 (1)} */
	private final ArrayList<String[]> conditions = new ArrayList<String[]>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View actionBarLayout = inflater.inflate(R.layout.actionbar_style_simple, container, false);
		DratetoActionBarButton backButton = (DratetoActionBarButton) actionBarLayout.findViewById(R.id.actionbar_left);
		backButton.setText(messageProperties.getProperty("BACK", ""));
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
		});
		DratetoTextView titleTextView = (DratetoTextView) actionBarLayout.findViewById(R.id.actionbar_title);
		titleTextView.setTextSize(UICalculator.getRatioWidth(activity, 20));
		titleTextView.setGravity(Gravity.CENTER);
		titleTextView.setText(messageProperties.getProperty("ALERT_NOTIFICATION_CONDITION", ""));
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(actionBarLayout);

		// The file key is MarketType followed by Type from the config, e.g. "A" and "B" give "AB";
		// loadConditions treats a null file name as having no conditions.
		loadConditions(Utility.getAlertConfFile(activity, arguments.getString("MarketType") + arguments.getString("Type")));
		ArrayList<String> names = new ArrayList<String>();
		// Names are added in the same order as the conditions, so a clicked position indexes both
		// lists.
		for (String[] condition : conditions) {
			names.add(condition[1]);
		}
		ListView list = new ListView(activity);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String[] condition = conditions.get(position);
				Intent data = new Intent();
				data.putExtra("ConditionCode", condition[0]);
				data.putExtra("ConditionName", condition[1]);
				data.putExtra("ConditionUnit", condition[2]);
				data.putExtra("ConditionType", "Value");
				// An editable value of "1" shows a value field; any other value hides it,
				// including the empty string that DOM returns for a missing attribute.
				data.putExtra("ShowConditionValue", condition[3].equals("1"));
				// The result code is 1 with the target's request code. Without a target fragment,
				// the result goes to EventCenter.requester under EventCenter.requestKey; with
				// neither, no one receives it.
				if (getTargetFragment() != null) {
					getTargetFragment().onActivityResult(getTargetRequestCode(), 1, data);
				} else if (EventCenter.requester != null) {
					EventCenter.requester.onActivityResult(EventCenter.requestKey, 1, data);
				}
				// The screen closes after a pick whether or not anyone received the result.
				getFragmentManager().popBackStack();
			}
		});
		return list;
	}

	/** 條件檔的 GROUP_ITEM：代號 (一位數去掉前導 0，同 AlertNotification)、名稱、單位 (null/nil 為空白) */
	private void loadConditions(String fileName) {
		if (fileName == null) {
			return;
		}
		try {
			// The file is read from the app's private files directory.
			InputStream inputStream = activity.openFileInput(fileName);
			Document document;
			try {
				document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(inputStream);
			} finally {
				// The stream is closed in finally, so a parse error does not leave it open.
				inputStream.close();
			}
			NodeList items = document.getElementsByTagName("GROUP_ITEM");
			for (int i = 0; i < items.getLength(); i++) {
				Element item = (Element) items.item(i);
				String code = item.getElementsByTagName("ITEM_CODE").item(0).getTextContent();
				// Strips leading zeros from single-digit codes: "05" becomes "5", while "5" and
				// "12" stay as they are. A non-numeric code throws and ends the loading.
				if ((Integer.parseInt(code) < 10) && (code.length() > 1)) {
					code = String.valueOf(Integer.parseInt(code));
				}
				String unit = item.getElementsByTagName("ITEM_UNIT").item(0).getTextContent();
				// "null" or "nil" in any letter case means no unit, e.g. "NIL" gives an empty
				// unit.
				if (unit.equalsIgnoreCase("null") || unit.equalsIgnoreCase("nil")) {
					unit = "";
				}
				// Each item is added as soon as it is read, so when a later item fails, the
				// earlier ones are kept. A GROUP_ITEM without ITEM_CODE, ITEM_UNIT or ITEM_NAME
				// throws here.
				conditions.add(new String[]{code, item.getElementsByTagName("ITEM_NAME").item(0).getTextContent(), unit, item.getAttribute("editable")});
			}
		} catch (Exception e) {
			// Any I/O or parse failure is only printed; the list shows whatever was loaded before
			// it.
			e.printStackTrace();
		}
	}
}
