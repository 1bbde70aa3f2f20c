/*
 * Turns a text indicator id into a new IFormula instance by comparing it case-insensitively
 * against a fixed list of ids and returning the matching class. Each call builds a fresh object,
 * so callers never share formula state through this factory. An id with no match yields null,
 * which callers have to check for; a null id throws NullPointerException at the first comparison.
 */
package com.drateto.function.classical.td;

import com.drateto.function.classical.td.formula.AD;
import com.drateto.function.classical.td.formula.ADV;
import com.drateto.function.classical.td.formula.AFTER_HOURS_1;
import com.drateto.function.classical.td.formula.AR;
import com.drateto.function.classical.td.formula.BBI;
import com.drateto.function.classical.td.formula.BIAS;
import com.drateto.function.classical.td.formula.BR;
import com.drateto.function.classical.td.formula.BargainingChip1;
import com.drateto.function.classical.td.formula.BargainingChip2;
import com.drateto.function.classical.td.formula.CCI;
import com.drateto.function.classical.td.formula.CDP;
import com.drateto.function.classical.td.formula.DMI;
import com.drateto.function.classical.td.formula.EOM;
import com.drateto.function.classical.td.formula.IFormula;
import com.drateto.function.classical.td.formula.INVESTORS;
import com.drateto.function.classical.td.formula.KD;
import com.drateto.function.classical.td.formula.KDJ;
import com.drateto.function.classical.td.formula.LEGAL;
import com.drateto.function.classical.td.formula.LongTerm;
import com.drateto.function.classical.td.formula.MACD;
import com.drateto.function.classical.td.formula.MTM;
import com.drateto.function.classical.td.formula.NVI;
import com.drateto.function.classical.td.formula.OBV;
import com.drateto.function.classical.td.formula.PSY;
import com.drateto.function.classical.td.formula.PVI;
import com.drateto.function.classical.td.formula.ROC;
import com.drateto.function.classical.td.formula.RSI;
import com.drateto.function.classical.td.formula.VAO;
import com.drateto.function.classical.td.formula.VOL;
import com.drateto.function.classical.td.formula.VR;
import com.drateto.function.classical.td.formula.WC;
import com.drateto.function.classical.td.formula.WMSR;

/**
 * Adding an indicator takes a new import plus a new branch before the final else, or its id falls
 * through to null.
 */
public class FormulaFactory {
    /**
     * Ids must match exactly apart from case: "macd" and "Macd" both give MACD, but " RSI" with a
     * space returns null because nothing is trimmed.
     */
    public static IFormula getInstance(String id) {
        // Each test compares whole strings, so order does not matter between ids that share a
        // prefix: "KD" never reaches the KDJ branch, and "AD" never matches ADV.
        if (id.equalsIgnoreCase("ADV"))
            return new ADV();
        else if (id.equalsIgnoreCase("VOL"))
            return new VOL();
        else if (id.equalsIgnoreCase("RSI"))
            return new RSI();
        else if (id.equalsIgnoreCase("AR"))
            return new AR();
        else if (id.equalsIgnoreCase("KDJ"))
            return new KDJ();
        else if (id.equalsIgnoreCase("KD"))
            return new KD();
        else if (id.equalsIgnoreCase("MTM"))
            return new MTM();
        else if (id.equalsIgnoreCase("MACD"))
            return new MACD();
        else if (id.equalsIgnoreCase("PSY"))
            return new PSY();
        else if (id.equalsIgnoreCase("VR"))
            return new VR();
        else if (id.equalsIgnoreCase("WMSR"))
            return new WMSR();
        else if (id.equalsIgnoreCase("BR"))
            return new BR();
        else if (id.equalsIgnoreCase("BIAS"))
            return new BIAS();
        else if (id.equalsIgnoreCase("DMI"))
            return new DMI();
        else if (id.equalsIgnoreCase("BBI"))
            return new BBI();
        else if (id.equalsIgnoreCase("AD"))
            return new AD();
        else if (id.equalsIgnoreCase("OBV"))
            return new OBV();
        else if (id.equalsIgnoreCase("CDP"))
            return new CDP();
        else if (id.equalsIgnoreCase("PVI"))
            return new PVI();
        else if (id.equalsIgnoreCase("NVI"))
            return new NVI();
        else if (id.equalsIgnoreCase("EOM"))
            return new EOM();
        else if (id.equalsIgnoreCase("WC"))
            return new WC();
        else if (id.equalsIgnoreCase("CCI"))
            return new CCI();
        else if (id.equalsIgnoreCase("ROC"))
            return new ROC();
        else if (id.equalsIgnoreCase("VAO"))
            return new VAO();
        else if (id.equalsIgnoreCase("LEGAL"))
            return new LEGAL();
        else if (id.equalsIgnoreCase("INVESTORS"))
            return new INVESTORS();
        else if (id.equalsIgnoreCase("LongTerm"))
            return new LongTerm();
        else if (id.equalsIgnoreCase("BargainingChip1"))
            return new BargainingChip1();
        else if (id.equalsIgnoreCase("BargainingChip2"))
            return new BargainingChip2();
        else if (id.equalsIgnoreCase("AFTER_HOURS_1"))
            return new AFTER_HOURS_1();
        else
            return null;
    }

}
