/*
 * Turns one columnar order-and-deal message into three things: per-contract summaries, per-order
 * detail rows and ActiveReport objects. It then answers per-contract volume and price queries from
 * the summaries. buildRowItems fills f3085Items from the TKEYS and TROWS arrays, runs the
 * superclass pass (whose rows come from parseRow), and then converts those detail rows into
 * activeReports. The IOrderDealReportData methods find summaries by matching D5 against a product
 * code. hasContract also needs a matching ActiveReport, so it depends on buildRowItems having run.
 */
package com.drateto.securities.tpparser.speedorder;

import android.content.Context;
import android.text.TextUtils;

import com.drateto.securities.utility.TradeHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class F3085 extends WTmsgParserItem<F3085.F3085DetailItem> implements IOrderDealReportData
{
    /**
     * One delete-order entry, held as four underscore-separated fields in a fixed order;
     * createItem parses that form and toString rebuilds it.
     */
    static public class DeleteItemInfo
    {
        //委託書號 Order ID
        public String bookNo = "";

        //委託量 Order volume
        public String orderVolume = "0";

        //類型 Delete type
        public String state = "";

        //網路單號 Network_number
        public String networkNumber = "";

        /**
         * Fields are filled by position: parts 0 to 3 go to bookNo, orderVolume, state and
         * networkNumber, extra parts are ignored and missing ones keep their defaults.
         * String.split drops trailing empty strings, so "2741_1_c_" gives three parts and
         * networkNumber stays "". Null or empty input returns an item with all defaults.
         */
        public static DeleteItemInfo createItem(String itemInfo)
        {
            //e.g. 2741_1_c_
            DeleteItemInfo item = new DeleteItemInfo();

            if(TextUtils.isEmpty(itemInfo))return item;

            String [] infos = itemInfo.split("_");

            for(int i = 0;i < infos.length;i++){
                String info = infos[i];
                if(i == 0)
                {
                    item.bookNo = info;
                }else if(i == 1)
                {
                    item.orderVolume = info;
                }else if(i == 2)
                {
                    item.state = info;
                }else if(i == 3)
                {
                    item.networkNumber = info;
                }
            }

            return item;
        }

        @Override
        public String toString()
        {
            // All four fields are always written, so the item parsed from "2741_1_c_" prints back
            // as "2741_1_c_", and an all-default item prints as "_0__".
            StringBuffer sb = new StringBuffer();
            sb.append(bookNo).append("_").append(orderVolume).append("_").append(state).append("_").append(networkNumber);
            return sb.toString();
        }
    }

    /**
     * Copy of the message's "q" value, set at the start of buildRowItems and put on every
     * ActiveReport built from the same message.
     */
    public String timeStamp;

    /**
     * One order or deal row built by parseRow; each String field stays null when its column is
     * absent or empty.
     */
    static public class F3085DetailItem extends RowItem
    {
        public String K;

        public String S;//商品代號 Idcode

        public String c;//商品月份 Dtno

        public String a;//歐美式權利金類型 type P- put,C-call,O-未定義

        public String h;//歐美式權利金個股遠期價格

        public String B;//ci委託別 bsmode

        public String N;//orderid 單號

        public String P;//成交價格

        public String V;//成交數量

        public String p;//委託數量

        public String t;//刪單參數, comma separated DeleteItemInfo entries

        /**
         * Parsed form of t with one entry per comma-separated part; null when the row had no
         * non-empty t column.
         */
        public LinkedList<DeleteItemInfo> deleteItemInfos;

        /**
         * Joins each entry's toString with commas, the reverse of the split in parseRow, and
         * returns "" for a null or empty list. The loop leaves a trailing comma that is then
         * removed, so two entries give "2741_1_c_,2742_2_d_".
         */
        public String getDeleteOrderString()
        {
            if(deleteItemInfos != null && !deleteItemInfos.isEmpty())
            {
                StringBuffer sb = new StringBuffer();
                for(DeleteItemInfo item : deleteItemInfos)
                {
                    sb.append(item.toString());
                    sb.append(",");
                }

                sb.deleteCharAt(sb.length() - 1);

                return sb.toString();
            }
            return "";
        }
    }

    /**
     * Detail rows of the last build, read back from getRowItemList and walked by
     * setupActiveReport.
     */
    LinkedList<F3085DetailItem> detailItems = new LinkedList<F3085DetailItem>();

    /**
     * Per-contract summary keyed by D5; the volume and price strings are parsed by the getters and
     * rewritten by the update methods.
     */
    static public class F3085Item
    {
        public String D5 = "";//商品代號

        public String D27 = "";//委託量

        public String D28 = "";//成交量

        public String D35 = "";//平均成交價格
    }

    /**
     * Only ever appended to: by buildRowItems for each non-empty row and by the update methods
     * when no summary matches a product code.
     */
    public LinkedList<F3085Item> f3085Items = new LinkedList<F3085Item>();

	/**
	 * Set only in setupActiveReport, so it stays null, and getActiveReportList returns null, until
	 * buildRowItems has run.
	 */
	private LinkedList<ActiveReport> activeReports;

	@Override
	protected List<F3085DetailItem> initRowItems()
	{
		// Creates the list as a LinkedList, which the cast in buildRowItems needs getRowItemList
		// to return.
		return rowItems = new LinkedList<F3085DetailItem>();
	}

	@Override
	protected void buildRowItems(Context context, JSONObject json)
	{
        timeStamp = json.optString("q", "");

        JSONArray keys = json.optJSONArray("TKEYS");
        JSONArray rows = json.optJSONArray("TROWS");

        boolean hasKeys = keys != null && keys.length() > 0;
        boolean hasRows = rows != null && rows.length() > 0;

        // Summaries are built only when both arrays are present and non-empty; values pair with
        // keys by column index, so key j names column j of every row.
        if(hasKeys && hasRows)
        {
            for(int i = 0; i < rows.length(); i++)
            {
                JSONArray row = rows.optJSONArray(i);
                // A null or empty row adds no summary.
                if(row == null || row.length() == 0)continue;

                F3085Item f3085Item = new F3085Item();

                for(int j = 0; j < keys.length(); j++)
                {
                    String d = keys.optString(j, "");
                    String value = row.optString(j, "");

                    if(value == null)value = "";

                    // Only D5, D27, D28 and D35 are kept and other keys are ignored; a row shorter
                    // than keys gets "" from optString for the missing columns.
                    if(d.equals("D5"))
                    {
                        f3085Item.D5 = value;
                    }else if(d.equals("D27"))
                    {
                        f3085Item.D27 = value;
                    }else if(d.equals("D28"))
                    {
                        f3085Item.D28 = value;
                    }else if(d.equals("D35"))
                    {
                        f3085Item.D35 = value;
                    }
                }

                this.f3085Items.add(f3085Item);
            }
        }

        // Runs after the summaries are built; detailItems is read back only after this call so it
        // holds this message's rows.
        super.buildRowItems(context, json);

		detailItems = (LinkedList<F3085DetailItem>) getRowItemList();

		// Must follow the assignment above, since setupActiveReport reads detailItems.
		setupActiveReport();
	}

	/**
	 * Replaces activeReports with one new ActiveReport per detail row, in row order, copying
	 * fields and deriving the volumes and idCode.
	 */
	private void setupActiveReport()
	{
		activeReports = new LinkedList<ActiveReport>();

		int size = detailItems.size();
		for(int i = 0; i < size; i++)
		{
			F3085DetailItem detailItem = detailItems.get(i);

			ActiveReport activeReport = new ActiveReport();
			// HHmmssSSS uses the 24-hour clock, so 13:05:09.120 gives 130509120 and
			// 01:05:09.120 gives 010509120.
			SimpleDateFormat format = new SimpleDateFormat("HHmmssSSS");
			// The device clock at parse time, not a value from the message; only timeStamp carries
			// the message's q.
			activeReport.time = format.format(new Date());

			activeReport.timeStamp = timeStamp;
			activeReport.productCode = detailItem.S;//商品代號 Idcode
			activeReport.date = detailItem.c;//商品月份 Dtno

			activeReport.cp = detailItem.a;

			activeReport.stPrice = TradeHelper.trimTailZero(detailItem.h);//歐美式權利金個股遠期價格

			activeReport.bsMode = detailItem.B;//ci買賣別 bsmode

			activeReport.bookNo = detailItem.N;//orderid 委託書號 單號
			activeReport.price = TradeHelper.trimTailZero(detailItem.P);//成交價格

			// A null or empty V or p counts as 0; any other text must be an int, or
			// Integer.parseInt throws NumberFormatException out of buildRowItems.
			activeReport.dealVolume = TextUtils.isEmpty(detailItem.V) ? 0 : Integer.parseInt(detailItem.V);//成交數量
			activeReport.orderVolume = TextUtils.isEmpty(detailItem.p) ? 0 : Integer.parseInt(detailItem.p);//委託數量

            activeReport.deleteOrderParam = detailItem.t;
            // obj holds the same DeleteItemInfo list object, so a change through either reference
            // shows in both.
            activeReport.obj = detailItem.deleteItemInfos;

			//if(cp equals "p" or "c") idCode = 3085 商品代號(ＩdCode)＋行使價(strike) ＋ 交易日期(DtNo)＋ 歐美式(p/c)
			//else idCode = 3085 商品代號(ＩdCode)＋ 交易日期(DtNo)
			boolean isCallOrPut = !TextUtils.isEmpty(detailItem.a) && (detailItem.a.equalsIgnoreCase("C") || detailItem.a.equalsIgnoreCase("P"));
			// An a of "C" or "P" in any case takes the option form, with a passed unchanged as cp;
			// null, empty or any other value such as "O" takes the futures form from S and c only.
			if(isCallOrPut)
			{
				activeReport.idCode = TradeHelper.getFullOptionIdCode(activeReport.productCode, activeReport.stPrice, activeReport.date, activeReport.cp);
			} else
			{
				activeReport.idCode = TradeHelper.getFullFuturesIdCode(activeReport.productCode, detailItem.c);
			}

			// A new report with no action set defaults to newOrder.
			if(activeReport.action == null)
			{
				activeReport.action = ActiveReport.ActionType.newOrder;
			}

			this.activeReports.add(activeReport);
		}
	}

	/**
	 * Pairs each value with the key at the same index, so keys needs at least as many entries as
	 * the row or keys.get throws. Empty keys and values are skipped and leave those fields null.
	 * Keys are case-sensitive: "P" is the deal price and "p" the order volume.
	 */
	@Override
	protected F3085DetailItem parseRow(JSONArray row, List<String> keys)
	{
		F3085DetailItem detailItem = new F3085DetailItem();
		for(int i = 0; i < row.length(); i++)
		{
			String d = keys.get(i);
			String value = row.optString(i, "");

			if(TextUtils.isEmpty(d) || TextUtils.isEmpty(value))continue;

			if(d.equals("S"))
			{
				detailItem.S = value;
			} else if(d.equals("N"))
			{
				detailItem.N = value;
			} else if(d.equals("B"))
			{
				detailItem.B = value;
			} else if(d.equals("V"))
			{
				detailItem.V = value;
			} else if(d.equals("P"))
			{
				detailItem.P = value;
			} else if(d.equals("p"))
			{
				detailItem.p = value;
			} else if(d.equals("c"))
			{
				detailItem.c = value;
			} else if(d.equals("a"))
			{
				detailItem.a = value;
			} else if(d.equals("h"))
			{
				detailItem.h = value;
			} else if(d.equals("t"))
			{
				detailItem.t = value;

                // Each comma-separated part becomes one DeleteItemInfo, so "2741_1_c_,2742_2_d_"
                // gives two entries; split drops trailing empty parts, so a trailing comma adds
                // none.
                detailItem.deleteItemInfos = new LinkedList<DeleteItemInfo>();
                String [] infos = value.split(",");
                for(String v: infos){
                    DeleteItemInfo item = DeleteItemInfo.createItem(v);
                    detailItem.deleteItemInfos.add(item);
                }
			}
		}

		return detailItem;
	}

	@Override
	public LinkedList<ActiveReport> getActiveReportList()
	{
		return this.activeReports;
	}

	/**
	 * Returns null on an empty code or when there are no reports, otherwise a list that may be
	 * empty. The match is done against productCode.
	 */
	private List<ActiveReport> getActiveReport(String productCode)
	{
		if(TextUtils.isEmpty(productCode)) return null;

		if(!activeReports.isEmpty())
		{
			List<ActiveReport> result = new ArrayList<ActiveReport>();
			for(ActiveReport report : activeReports)
			{
				// A report with a null productCode does not match.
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
	 * Returns the first summary whose D5 equals the code, or null; with duplicate D5 values, later
	 * summaries are never read or updated.
	 */
	private F3085Item getF3085Item(String productCode)
	{
		if(f3085Items != null)
		{
			if(!f3085Items.isEmpty())
			{
				for(F3085Item item : f3085Items)
				{
					if(item.D5.equals(productCode))
						return item;
				}
			}
		}
		return null;
	}

	/**
	 * An empty code only asks whether any summary exists. Otherwise the first summary with that D5
	 * decides, and the result is true only when some ActiveReport has the same productCode; no
	 * summary, or a summary with no report, gives false.
	 */
	@Override
	public boolean hasContract(String productCode)
	{
		if(TextUtils.isEmpty(productCode))
		{
			return !f3085Items.isEmpty();
		}else {
			if(f3085Items.isEmpty()) return false;

            for(F3085Item item : f3085Items)
            {
                if(item.D5.equals(productCode))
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
	 * Returns D35 as stored, or "0" when the contract has no summary or an empty D35.
	 */
	@Override
	public String getAverageDealPrice(String productCode)
	{
		F3085Item item = getF3085Item(productCode);
		if(item != null)
		{
			if(!TextUtils.isEmpty(item.D35))
				return item.D35;
		}
		return "0";
	}

	/**
	 * An empty code is ignored, and a missing summary is created with the code as D5. A null or
	 * empty price is stored as "", which getAverageDealPrice reports as "0".
	 */
	@Override
	public void updateAverageDealPrice(String productCode, String averageDealPrice)
	{
		if(TextUtils.isEmpty(productCode)) {
			return;
		}
		
		F3085Item item = getF3085Item(productCode);
		if (item == null) {
			item = new F3085Item();
			item.D5 = productCode;
			f3085Items.add(item);
		}
		
		item.D35 = TextUtils.isEmpty(averageDealPrice) ? "" : averageDealPrice;
	}

	/**
	 * Parses D28, giving 0 for no summary or an empty D28; other non-numeric text throws
	 * NumberFormatException.
	 */
	@Override
	public int getDealVolume(String productCode)
	{
		F3085Item item = getF3085Item(productCode);
		if(item != null)
		{
			if(!TextUtils.isEmpty(item.D28))
				return Integer.parseInt(item.D28);
		}
		return 0;
	}

	/**
	 * Adds the delta to the current value, so a D28 of "3" with 2 becomes "5". A missing summary
	 * starts from 0 and is created with the code as D5.
	 */
	@Override
	public void updateDealVolume(String productCode, int updateValue)
	{
		int v = getDealVolume(productCode) + updateValue;
		
		F3085Item item = getF3085Item(productCode);
		if (item == null) {
			item = new F3085Item();
			item.D5 = productCode;
			f3085Items.add(item);
		}
		
		item.D28 = String.valueOf(v);
	}

	/**
	 * Parses D27 the same way getDealVolume parses D28, giving 0 for no summary or an empty value.
	 */
	@Override
	public int getOrderVolume(String productCode)
	{
		F3085Item item = getF3085Item(productCode);
		if(item != null)
		{
			if(TextUtils.isEmpty(item.D27)) return 0;
			
			return !TextUtils.isEmpty(item.D27) ? Integer.parseInt(item.D27) : 0;
		}
		return 0;
	}

	/**
	 * Same add-and-store as updateDealVolume but on D27; with no summary and a delta of 4, a
	 * summary is created and D27 becomes "4".
	 */
	@Override
	public void updateOrderVolume(String productCode, int updateValue)
	{
		int v = getOrderVolume(productCode) + updateValue;
		
		F3085Item item = getF3085Item(productCode);
		if (item == null) {
			item = new F3085Item();
			item.D5 = productCode;
			f3085Items.add(item);
		}
		
		item.D27 = String.valueOf(v);
	}
}
