/*
 * Parses a second contract-report layout in the same way as F3085. buildRowItems first builds
 * S3085Item summaries from TKEYS and TROWS, then runs the superclass pass whose rows come from
 * parseRow, and finally turns those S3085DetailItem rows into activeReports. The
 * IOrderDealReportData methods look summaries up by D3 rather than D5. The detail row's S serves
 * as the idCode unchanged, and activeReports stays null until buildRowItems has run.
 */
package com.drateto.securities.tpparser.speedorder;

import android.content.Context;
import android.text.TextUtils;

import com.drateto.securities.utility.StringUtil;
import com.drateto.securities.utility.TradeHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class S3085 extends WTmsgParserItem<S3085.S3085DetailItem> implements IOrderDealReportData
{
	/**
	 * Copied from the message's q value and put on every ActiveReport of the same build.
	 */
	public String timeStamp;

	/**
	 * Per-contract summary keyed by D3; the volume and price strings are parsed by the getters and
	 * rewritten by the update methods.
	 */
	static public class S3085Item
	{
		public String D5 = "";//委託量

		public String D7 = "";//成交量

		public String D10 = "";//平均成交價格

        public String D3 = "";//商品代號 e.g. TX/200529/0/c
	}

	/**
	 * S, B, N, P and V start as "" while p and t start as null; parseRow only overwrites them with
	 * non-empty values.
	 */
	static public class S3085DetailItem extends RowItem
	{
		public String S = "";//商品代號 Idcode

		public String B = "";//ci委託別 bsmode

		public String N = "";//orderid 單號

		public String P = "";//成交價格

		public String V = "";//成交數量

		public String p;//委託數量

		public String t;//刪單參數
	}

	/**
	 * Appended to by buildRowItems and by the update methods; nothing here clears it.
	 */
	public List<S3085Item> s3085ItemList;

	/**
	 * Starts empty and is replaced by getRowItemList after the superclass pass.
	 */
	public List<S3085DetailItem> s3085DetailItemList;

	private LinkedList<ActiveReport> activeReports;

	public S3085()
	{
	    s3085ItemList = new ArrayList<S3085Item>();
	    s3085DetailItemList = new ArrayList<S3085DetailItem>();
	}

    @Override
    protected void buildRowItems(Context context, JSONObject json)
    {
        timeStamp = json.optString("q", "");

        JSONArray keys = json.optJSONArray("TKEYS");
        JSONArray rows = json.optJSONArray("TROWS");

        boolean hasKeys = keys != null && keys.length() > 0;
        boolean hasRows = rows != null && rows.length() > 0;

        // Summaries need both arrays present and non-empty; column j of each row pairs with key j,
        // and only D3, D5, D7 and D10 are kept.
        if(hasKeys && hasRows)
        {
            for(int i = 0; i < rows.length(); i++)
            {
                JSONArray row = rows.optJSONArray(i);
                if(row == null || row.length() == 0)continue;

                S3085Item s3085Item = new S3085Item();

                for(int j = 0; j < keys.length(); j++)
                {
                    String d = keys.optString(j, "");
                    String value = row.optString(j, "");

                    if(value == null)value = "";

                    if(d.equals("D5"))
                    {
                        s3085Item.D5 = value;
                    }else if(d.equals("D7"))
                    {
                        s3085Item.D7 = value;
                    }else if(d.equals("D10"))
                    {
                        s3085Item.D10 = value;
                    }else if(d.equals("D3"))
                    {
                        s3085Item.D3 = value;
                    }
                }

                this.s3085ItemList.add(s3085Item);
            }
        }

        // Runs after the summaries are built; the detail list is read back afterwards, and
        // setupActiveReport comes last because it walks that list.
        super.buildRowItems(context, json);

        s3085DetailItemList = getRowItemList();

        setupActiveReport();
    }

    /**
     * Pairs each value with the key at the same index; empty keys or values are skipped, and each
     * kept value goes through StringUtil.trimNullValue. Unlike F3085 rows, no c, a, h or
     * delete-entry list is parsed.
     */
    @Override
    protected S3085DetailItem parseRow(JSONArray row, List<String> keys)
    {
        S3085DetailItem item = new S3085DetailItem();
        for(int i = 0; i < row.length(); i++)
        {
            String d = keys.get(i);
            String value = row.optString(i, "");

            if(TextUtils.isEmpty(d) || TextUtils.isEmpty(value))continue;

            if(d.equals("S"))
            {
                item.S = StringUtil.trimNullValue(value);
            } else if(d.equals("N"))
            {
                item.N = StringUtil.trimNullValue(value);
            } else if(d.equals("B"))
            {
                item.B = StringUtil.trimNullValue(value);
            } else if(d.equals("V"))
            {
                item.V = StringUtil.trimNullValue(value);
            } else if(d.equals("P"))
            {
                item.P = StringUtil.trimNullValue(value);
            } else if(d.equals("p"))
            {
                item.p = StringUtil.trimNullValue(value);
            } else if(d.equals("t"))
            {
                item.t = StringUtil.trimNullValue(value);
            }
        }

        return item;
    }

    /**
     * Rebuilds activeReports with one report per detail row, in order; no date, cp, strike or obj
     * is set here.
     */
    private void setupActiveReport()
	{
		activeReports = new LinkedList<ActiveReport>();

		int size = s3085DetailItemList.size();
		for(int i = 0; i < size; i++)
		{
			S3085DetailItem detailItem = s3085DetailItemList.get(i);

			ActiveReport activeReport = new ActiveReport();
			// 24-hour clock, so morning and afternoon times give distinct strings.
			SimpleDateFormat format = new SimpleDateFormat("HHmmssSSS");
			// The device clock at parse time; the message's own time travels in timeStamp.
			activeReport.time = format.format(new Date());

			activeReport.timeStamp = timeStamp;
			activeReport.productCode = detailItem.S;//商品代號 Idcode

			activeReport.bsMode = detailItem.B;//ci買賣別 bsmode

			activeReport.bookNo = detailItem.N;//orderid 委託書號 單號
			activeReport.price = TradeHelper.trimTailZero(detailItem.P);//成交價格

			// An empty V or p gives 0; other non-numeric text makes Integer.parseInt throw
			// NumberFormatException.
			activeReport.dealVolume = TextUtils.isEmpty(detailItem.V) ? 0 : Integer.parseInt(detailItem.V);//成交數量
			activeReport.orderVolume = TextUtils.isEmpty(detailItem.p) ? 0 : Integer.parseInt(detailItem.p);//委託數量

			activeReport.deleteOrderParam =detailItem.t;


			// S is used unchanged, so idCode and productCode are equal for these reports.
			activeReport.idCode = detailItem.S;

			// A report with no action set defaults to newOrder.
			if(activeReport.action == null)
			{
				activeReport.action = ActiveReport.ActionType.newOrder;
			}

			this.activeReports.add(activeReport);
		}
	}

	@Override
	public LinkedList<ActiveReport> getActiveReportList()
	{
		return this.activeReports;
	}

	/**
	 * Returns null on an empty code or when there are no reports. Otherwise it matches reports by
	 * productCode.
	 */
	private List<ActiveReport> getActiveReport(String productCode)
	{
		if(TextUtils.isEmpty(productCode)) return null;

		if(!activeReports.isEmpty())
		{
			List<ActiveReport> result = new ArrayList<ActiveReport>();
			for(ActiveReport report : activeReports)
			{
				if(productCode.equals(report.productCode))
				{
					result.add(report);
				}
			}
			return result;
		}
		return null;
	}

	/**
	 * Returns the first summary whose D3 equals the code, or null.
	 */
	private S3085Item getS3085Item(String productCode)
	{
		if(s3085ItemList != null)
		{
			if(!s3085ItemList.isEmpty())
			{
				for(S3085Item item : s3085ItemList)
				{
					if(item.D3.equals(productCode))
						return item;
				}
			}
		}
		return null;
	}

	/**
	 * An empty code only asks whether any summary exists. Otherwise the first summary with that D3
	 * must also have at least one ActiveReport whose productCode is the same string, so a detail
	 * row's S has to match the summary's D3 exactly.
	 */
	@Override
	public boolean hasContract(String productCode)
	{
		if(TextUtils.isEmpty(productCode))
		{
			return !s3085ItemList.isEmpty();

		}else{
		    if(s3085ItemList.isEmpty())return false;

            for(S3085Item item : s3085ItemList)
            {
                if(item.D3.equals(productCode))
                {
                    List<ActiveReport> activeReport = getActiveReport(productCode);
                    if(activeReport != null && !activeReport.isEmpty())
                    {
                        return true;
                    }
                    break;
                }
            }
        }
		return false;
	}

	/**
	 * Returns D10 as stored, or "0" for no summary or an empty D10.
	 */
	@Override
	public String getAverageDealPrice(String productCode)
	{
		S3085Item item = getS3085Item(productCode);
		if(item == null) return "0";

		if(TextUtils.isEmpty(item.D10)) return "0";

		return item.D10;
	}

	/**
	 * An empty code is ignored, and a missing summary is created with D3 set to the code. A null
	 * or empty price is stored as "" and read back as "0".
	 */
	@Override
	public void updateAverageDealPrice(String productCode, String averageDealPrice)
	{
		if(TextUtils.isEmpty(productCode)) {
			return;
		}
		
		S3085Item item = getS3085Item(productCode);
		if (item == null) {
			item = new S3085Item();
			item.D3 = productCode;
			s3085ItemList.add(item);
		}
		
		item.D10 = TextUtils.isEmpty(averageDealPrice) ? "" : averageDealPrice;
	}

	/**
	 * Parses D7, giving 0 for no summary or an empty D7; other non-numeric text throws
	 * NumberFormatException.
	 */
	@Override
	public int getDealVolume(String productCode)
	{
		S3085Item item = getS3085Item(productCode);
		if(item == null) return 0;

		if(TextUtils.isEmpty(item.D7)) return 0;

		return Integer.parseInt(item.D7);
	}

	/**
	 * Adds the delta to the current D7, so "10" plus -3 stores "7". With no summary, one is
	 * created with D3 set to the code and the delta alone is stored.
	 */
	@Override
	public void updateDealVolume(String productCode, int updateValue)
	{
		int v = getDealVolume(productCode) + updateValue;
		
		S3085Item item = getS3085Item(productCode);
		if (item == null) {
			item = new S3085Item();
			item.D3 = productCode;
			s3085ItemList.add(item);
		}
		
		item.D7 = String.valueOf(v);
	}

	/**
	 * Here D5 is the order volume, not the product code as in F3085Item; no summary or an empty D5
	 * gives 0.
	 */
	@Override
	public int getOrderVolume(String productCode)
	{
		S3085Item item = getS3085Item(productCode);
		if(item == null) return 0;

		if(TextUtils.isEmpty(item.D5)) return 0;

		return Integer.parseInt(item.D5);
	}

	/**
	 * Same add-and-store as updateDealVolume but on D5, so an order volume of "2" plus 3 becomes
	 * "5".
	 */
	@Override
	public void updateOrderVolume(String productCode, int updateValue)
	{
		int v = getOrderVolume(productCode) + updateValue;
		
		S3085Item item = getS3085Item(productCode);
		if (item == null) {
			item = new S3085Item();
			item.D3 = productCode;
			s3085ItemList.add(item);
		}
		
		item.D5 = String.valueOf(v);
	}
}
