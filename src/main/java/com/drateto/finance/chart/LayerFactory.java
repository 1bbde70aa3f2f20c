/*
 * Maps integer chart type codes to new instances. newChart builds the TechFormula for a code, and
 * newParam builds the matching parameter object for codes that take one. Codes fall in bands of 2
 * to 4, 100 to 111, 201 to 215 and 301 to 328, with one switch case per code, and both methods
 * create a fresh object on every call. Any code without a case makes either method return null.
 * newParam covers only a subset of the codes newChart accepts, so a null parameter is a normal
 * result for a valid chart.
 */
package com.drateto.finance.chart;

import com.drateto.finance.chart.after.BearishDeal;
import com.drateto.finance.chart.after.BearishIO;
import com.drateto.finance.chart.after.BearishRate;
import com.drateto.finance.chart.after.BearishRemain;
import com.drateto.finance.chart.after.BullishDeal;
import com.drateto.finance.chart.after.BullishIO;
import com.drateto.finance.chart.after.BullishRate;
import com.drateto.finance.chart.after.BullishRemain;
import com.drateto.finance.chart.after.DayTradingAmount;
import com.drateto.finance.chart.after.DayTradingRate;
import com.drateto.finance.chart.after.DealersDeal;
import com.drateto.finance.chart.after.DealersIO;
import com.drateto.finance.chart.after.ForeignDeal;
import com.drateto.finance.chart.after.ForeignIO;
import com.drateto.finance.chart.after.FuturesAmount;
import com.drateto.finance.chart.after.FuturesOpen;
import com.drateto.finance.chart.after.InvestmentDeal;
import com.drateto.finance.chart.after.InvestmentIO;
import com.drateto.finance.chart.after.LegalDeal;
import com.drateto.finance.chart.after.LegalFutures;
import com.drateto.finance.chart.after.LegalIO;
import com.drateto.finance.chart.after.MonthlyIncome;
import com.drateto.finance.chart.after.MonthlyIncrease;
import com.drateto.finance.chart.after.OptionAmount;
import com.drateto.finance.chart.after.OptionOpen;
import com.drateto.finance.chart.after.TotalOpen;
import com.drateto.finance.chart.after.TotalRate;
import com.drateto.finance.chart.after.YearlyIncrease;
import com.drateto.finance.chart.formula.AD;
import com.drateto.finance.chart.formula.AR;
import com.drateto.finance.chart.formula.BBI;
import com.drateto.finance.chart.formula.BBand;
import com.drateto.finance.chart.formula.BIAS;
import com.drateto.finance.chart.formula.BR;
import com.drateto.finance.chart.formula.CCI;
import com.drateto.finance.chart.formula.CDP;
import com.drateto.finance.chart.formula.Candlestick;
import com.drateto.finance.chart.formula.CloseLine;
import com.drateto.finance.chart.formula.DMI;
import com.drateto.finance.chart.formula.EOM;
import com.drateto.finance.chart.formula.KD;
import com.drateto.finance.chart.formula.KDJ;
import com.drateto.finance.chart.formula.MACD;
import com.drateto.finance.chart.formula.MTM;
import com.drateto.finance.chart.formula.NVI;
import com.drateto.finance.chart.formula.OBV;
import com.drateto.finance.chart.formula.OHLC;
import com.drateto.finance.chart.formula.PSY;
import com.drateto.finance.chart.formula.PVI;
import com.drateto.finance.chart.formula.Param;
import com.drateto.finance.chart.formula.ParamAR;
import com.drateto.finance.chart.formula.ParamBBI;
import com.drateto.finance.chart.formula.ParamBBand;
import com.drateto.finance.chart.formula.ParamBIAS;
import com.drateto.finance.chart.formula.ParamBR;
import com.drateto.finance.chart.formula.ParamDMI;
import com.drateto.finance.chart.formula.ParamEOM;
import com.drateto.finance.chart.formula.ParamKD;
import com.drateto.finance.chart.formula.ParamKDJ;
import com.drateto.finance.chart.formula.ParamMACD;
import com.drateto.finance.chart.formula.ParamMTM;
import com.drateto.finance.chart.formula.ParamPSY;
import com.drateto.finance.chart.formula.ParamRSI;
import com.drateto.finance.chart.formula.ParamSAR;
import com.drateto.finance.chart.formula.ParamSMA;
import com.drateto.finance.chart.formula.ParamVR;
import com.drateto.finance.chart.formula.ParamVolume;
import com.drateto.finance.chart.formula.ParamWMSR;
import com.drateto.finance.chart.formula.ROC;
import com.drateto.finance.chart.formula.RSI;
import com.drateto.finance.chart.formula.SAR;
import com.drateto.finance.chart.formula.SMA;
import com.drateto.finance.chart.formula.TechFormula;
import com.drateto.finance.chart.formula.VAO;
import com.drateto.finance.chart.formula.VR;
import com.drateto.finance.chart.formula.Volume;
import com.drateto.finance.chart.formula.WC;
import com.drateto.finance.chart.formula.WMSR;

/**
 * Holds only static methods, so no state is shared between calls.
 */
public class LayerFactory {
	/**
	 * Returns a new TechFormula for the code, or null when no case matches; for example,
	 * newChart(203) gives a MACD and newChart(200) gives null.
	 */
	public static final TechFormula newChart(int type) {
		// Starts null so that a code matching no case passes through the switch and is returned as
		// is.
		TechFormula tf = null;
		switch (type) {
			// Codes 100 to 111 run without a gap, and each case breaks right after its assignment,
			// so no code falls through to the next class.
			case 100:
				tf = new CCI();   break;
			case 101:
				tf = new SMA();    break;
			case 102:
				tf = new BBand(); break;
			case 103:
				tf = new CDP();   break;
			case 104:
				tf = new SAR();    break;
			case 105:
				tf = new ROC();    break;
			case 106:
				tf = new WC();     break;
			case 107:
				tf = new AD();     break;
			case 108:
				tf = new EOM();    break;
			case 109:
				tf = new NVI();    break;
			case 110:
				tf = new PVI();    break;
			case 111:
				tf = new VAO();    break;
				
			// Codes 201 to 215 form a second run; there is no case for 200, so that code yields
			// null.
			case 201:
			    tf = new Volume(); break;
			case 202:
				tf = new KD();    break;
			case 203:
				tf = new MACD();  break;
			case 204:
				tf = new RSI();   break;
			case 205:
				tf = new DMI();   break;
			case 206:
				tf = new BIAS();  break;
			case 207:
				tf = new PSY();   break;
			case 208:
				tf = new WMSR();  break;
			case 209:
				tf = new OBV();  break;
			case 210:
				tf = new MTM();   break;
			case 211:
				tf = new BBI();   break;
			case 212:
				tf = new AR();    break;
			case 213:
				tf = new BR();    break;
			case 214:
				tf = new VR();    break;
			case 215:
				tf = new KDJ();   break;
				
				
			// Codes 2 to 4 select Candlestick, OHLC and CloseLine; codes 0, 1 and 5 to 99 have no
			// case and return null.
			case 2:
				tf = new Candlestick(); break;  
			case 3:
				tf = new OHLC();        break;
			case 4:
				tf = new CloseLine();   break;
			
				
			// Codes 301 to 328 all come from the after package, unlike the formula classes above.
			case 301:
				tf = new ForeignIO();       break;
			case 302:
				tf = new InvestmentIO();    break;
			case 303:
				tf = new DealersIO();       break;
			case 304:
				tf = new LegalIO();         break;
			case 305:
				tf = new ForeignDeal();     break;
			case 306:
				tf = new InvestmentDeal();  break;
			case 307:
				tf = new DealersDeal();     break;
			case 308:
				tf = new LegalDeal();       break;
			case 309:
				tf = new BullishIO();       break;
			case 310:
				tf = new BearishIO();       break;
			case 311:
				tf = new BullishRemain();   break;
			case 312:
				tf = new BearishRemain();   break;
			case 313:
				tf = new BullishDeal();     break;
			case 314:
				tf = new BearishDeal();     break;
			case 315:
				tf = new TotalRate();       break;
			case 316:
				tf = new BullishRate();     break;
			case 317:
				tf = new BearishRate();     break;
			case 318:
				tf = new DayTradingAmount(); break;
			case 319:
				tf = new DayTradingRate();   break;
			case 320:
				tf = new LegalFutures();     break;
			case 321:
				tf = new TotalOpen();       break;
			case 322:
				tf = new MonthlyIncome();   break;
			case 323:
				tf = new MonthlyIncrease(); break;
			case 324:
				tf = new YearlyIncrease();  break;
			case 325:
				tf = new FuturesOpen();     break;
			case 326:
				tf = new FuturesAmount();   break;
			case 327:
				tf = new OptionOpen();      break;
			case 328:
				tf = new OptionAmount();    break;
		}
		
		// Still null here if the switch matched nothing, so callers must test the result before
		// use.
		return tf;
	}
	
	/**
	 * Returns a new Param for the code, or null when the code has no parameter class. For example,
	 * newParam(203) gives ParamMACD, while newParam(100), newParam(209) and newParam(301) give
	 * null even though newChart accepts those codes.
	 */
	public static final Param newParam(int type){
		Param param = null;
		switch (type) {
			// Only codes 101, 102, 104 and 108 from the 100 band take parameters.
			case 101:
				param = new ParamSMA();   break;
			case 102:
				param = new ParamBBand(); break;
			case 104:
				param = new ParamSAR();   break;
			case 108:
				param = new ParamEOM();   break;
				
			// From the 200 band only 209 has no case, so OBV gets no parameter object.
			case 201:
				param = new ParamVolume();  break;
			// Code 202 returns a ParamKDJ, the same class as code 215.
			case 202:
				new ParamKD();
				param = new ParamKDJ();	break;
			case 203:
				param = new ParamMACD();   break;
			case 204:
				param = new ParamRSI();    break;
			case 205:
				param = new ParamDMI();    break;
			case 206:
				param = new ParamBIAS();   break;
			case 207:
				param = new ParamPSY();   	break;
			case 208:
				param = new ParamWMSR();   	break;
			case 210:
				param = new ParamMTM();    break;
			case 211:
				param = new ParamBBI();    break;
			case 212:
				param = new ParamAR();    break;
			case 213:
				param = new ParamBR();    break;
			case 214:
				param = new ParamVR();    break;
			case 215:
				param = new ParamKDJ();	break;
		}
		// Null when no case matched, which includes every code in the 301 to 328 band and codes 2
		// to 4.
		return param;
	}
}
