/*
 * Builds one 13-cell display row from a quote item. Each cell is text plus an underscore tag: _Y,
 * _G or _R, or a tag from FinanceFormat.defineColumnColor. With isLeftFlig true, the code comes
 * first, followed by time, yClose, open, low, hi, volume, startDay, sell, buy, range, upDnPrice
 * and deal. Otherwise the code stays in cell 0 and the other twelve fields run in reverse order.
 */
package com.drateto.widget.tframe;

import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.FinanceFormat;

public class UnitDetail {
	
	/**
	 * Only the exact texts "0" and "0.0" count as empty and become "--_Y". For example, yClose
	 * "95.5" gives "95.5_Y", but "0.00" is shown as is.
	 */
	private String[] genColumnsStringAndColor(boolean isLeftFlig, STKItem item) {
		String[] columns = new String[13];
		if(isLeftFlig) {
			// The all-placeholder row is returned only when both deal and volume are null.
			if(item.deal == null && item.volume == null) {
				return new String[] { item.code, "--_Y", "--_Y", "--_Y", "--_Y",
						"--_Y", "--_Y", "--_Y", "--_Y", "--_Y", "--_Y", "--_Y",
						"--_Y" };
			}
			columns[0] = item.code;
			// Time is joined unpadded; for example, hour 9, minute 5 and second 3 give "9:5:3_Y".
			columns[1] = item.hour + ":" + item.minute + ":" + item.second + "_Y";
			if(item.yClose.equals("0") || item.yClose.equals("0.0")) {
				columns[2] = "--_Y";
			} else {
				columns[2] = item.yClose + "_Y";
			}
			if (item.open.equals("0") || item.open.equals("0.0")) {
				columns[3] = "--_Y";
			} else {
				// Price cells take their tag from comparing the value with yClose, upPrice and
				// downPrice through FinanceFormat.
				columns[3] = item.open
						+ FinanceFormat.defineColumnColor(item.open, item.yClose,
								item.upPrice, item.downPrice);
			}
			if (item.low.equals("0") || item.low.equals("0.0")) {
				columns[4] = "--_Y";
			} else {
				columns[4] = item.low
						+ FinanceFormat.defineColumnColor(item.low, item.yClose,
								item.upPrice, item.downPrice);
			}
			if (item.hi.equals("0") || item.hi.equals("0.0")) {
				columns[5] = "--_Y";
			} else {
				columns[5] = item.hi
						+ FinanceFormat.defineColumnColor(item.hi, item.yClose,
								item.upPrice, item.downPrice);
			}
			if (item.volume.equals("0") || item.volume.equals("0.0")) {
				columns[6] = "--_Y";
			} else {
				columns[6] = item.volume + "_Y";
			}
			// The startDay tag comes from ioDishFlag rather than its own value: "0" gives _G,
			// anything else gives _R.
			if (item.startDay.equals("0") || item.startDay.equals("0.0")) {
				columns[7] = "--_Y";
			} else if (item.ioDishFlag.equals("0")) {
				columns[7] = item.startDay + "_G";
			} else {
				columns[7] = item.startDay + "_R";
			}
			if (item.sell.equals("0") || item.sell.equals("0.0")) {
				columns[8] = "--_Y";
			} else {
				columns[8] = item.sell
						+ FinanceFormat.defineColumnColor(item.sell, item.yClose,
								item.upPrice, item.downPrice);
			}
			if (item.buy.equals("0") || item.buy.equals("0.0")) {
				columns[9] = "--_Y";
			} else {
				columns[9] = item.buy
						+ FinanceFormat.defineColumnColor(item.buy, item.yClose,
								item.upPrice, item.downPrice);
			}
			if (item.range.equals("0") || item.range.equals("0.0")) {
				columns[10] = "--_Y";
			} else {
				// range and upDnPrice are tagged by comparing deal, not their own values, with
				// yClose through the two-argument overload.
				columns[10] = item.range
						+ FinanceFormat.defineColumnColor(item.deal, item.yClose);
			}
			if (item.upDnPrice.equals("0") || item.upDnPrice.equals("0.0")) {
				columns[11] = "--_Y";
			} else {
				columns[11] = item.upDnPrice
						+ FinanceFormat.defineColumnColor(item.deal, item.yClose);
			}
			if (item.deal.equals("0") || item.deal.equals("0.0")) {
				columns[12] = "--_Y";
			} else {
				// Only deal is reformatted, by formatPrice according to marketType, before
				// tagging.
				columns[12] = FinanceFormat
						.formatPrice(item.marketType, item.deal)
						+ FinanceFormat.defineColumnColor(item.deal, item.yClose,
								item.upPrice, item.downPrice);
			}
		} else {
			String tempStart = item.deal;
			// In this branch only a null deal triggers the placeholder row.
			if (tempStart == null && tempStart == null) {
				return new String[] { item.code, "--_Y", "--_Y", "--_Y", "--_Y",
						"--_Y", "--_Y", "--_Y", "--_Y", "--_Y", "--_Y", "--_Y",
						"--_Y" };
			}
			columns[0] = item.code;
			// Same cells as the left branch but mirrored: the code stays in cell 0, the time moves
			// to cell 12, and deal lands in cell 1.
			columns[12] = item.hour + ":" + item.minute + ":" + item.second + "_Y";
			if(item.yClose.equals("0") || item.yClose.equals("0.0")) {
				columns[11] = "--_Y";
			} else {
				columns[11] = item.yClose + "_Y";
			}
			if (item.open.equals("0") || item.open.equals("0.0")) {
				columns[10] = "--_Y";
			} else {
				columns[10] = item.open
						+ FinanceFormat.defineColumnColor(item.open, item.yClose,
								item.upPrice, item.downPrice);
			}
			if (item.low.equals("0") || item.low.equals("0.0")) {
				columns[9] = "--_Y";
			} else {
				columns[9] = item.low
						+ FinanceFormat.defineColumnColor(item.low, item.yClose,
								item.upPrice, item.downPrice);
			}
			if (item.hi.equals("0") || item.hi.equals("0.0")) {
				columns[8] = "--_Y";
			} else {
				columns[8] = item.hi
						+ FinanceFormat.defineColumnColor(item.hi, item.yClose,
								item.upPrice, item.downPrice);
			}
			if (item.volume.equals("0") || item.volume.equals("0.0")) {
				columns[7] = "--_Y";
			} else {
				columns[7] = item.volume + "_Y";
			}
			if (item.startDay.equals("0") || item.startDay.equals("0.0")) {
				columns[6] = "--_Y";
			} else if (item.ioDishFlag.equals("0")) {
				columns[6] = item.startDay + "_G";
			} else {
				columns[6] = item.startDay + "_R";
			}
			if (item.sell.equals("0") || item.sell.equals("0.0")) {
				columns[5] = "--_Y";
			} else {
				columns[5] = item.sell
						+ FinanceFormat.defineColumnColor(item.sell, item.yClose,
								item.upPrice, item.downPrice);
			}
			if (item.buy.equals("0") || item.buy.equals("0.0")) {
				columns[4] = "--_Y";
			} else {
				columns[4] = item.buy
						+ FinanceFormat.defineColumnColor(item.buy, item.yClose,
								item.upPrice, item.downPrice);
			}
			if (item.range.equals("0") || item.range.equals("0.0")) {
				columns[3] = "--_Y";
			} else {
				columns[3] = item.range
						+ FinanceFormat.defineColumnColor(item.deal, item.yClose);
			}
			if (item.upDnPrice.equals("0") || item.upDnPrice.equals("0.0")) {
				columns[2] = "--_Y";
			} else {
				columns[2] = item.upDnPrice
						+ FinanceFormat.defineColumnColor(item.deal, item.yClose);
			}
			if (item.deal.equals("0") || item.deal.equals("0.0")) {
				columns[1] = "--_Y";
			} else {
				columns[1] = FinanceFormat
						.formatPrice(item.marketType, item.deal)
						+ FinanceFormat.defineColumnColor(item.deal, item.yClose,
								item.upPrice, item.downPrice);
			}
			
		}
		return columns;
	}
}
