package com.drateto.telegram.parser;

import com.drateto.variable.object.ADCorpObject;
import com.drateto.variable.object.ADCorpObjectItem;
import com.drateto.variable.object.ADDiagFinance;
import com.drateto.variable.object.ADDiagStock;
import com.drateto.variable.object.ADDiagStockObject;
import com.drateto.variable.utility.AfterMarketUtility;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Static methods that parse JSON strings into AD corp, AD diagnosis finance and AD diagnosis stock objects.
public class RDXParser
{
    /**
     * Parses a "root" object into an ADCorpObject. Each top-level string key that is absent leaves
     * its field null, and present values are trimmed. For stocks other than POW00 and OTC00 the
     * method also fills the left and right range arrays for four periods.
     */
    public static ADCorpObject parseADCorp(String jsonString) {
        ADCorpObject adCorpObject = new ADCorpObject();
        try {
            JSONObject jo = new JSONObject(jsonString).getJSONObject("root");

            if (jo.has("stk")) {
                adCorpObject.stk = jo.getString("stk").trim();
            } else {
                adCorpObject.stk = null;
            }
            if (jo.has("n")) {
                adCorpObject.n = jo.getString("n").trim();
            } else {
                adCorpObject.n = null;
            }
            if (jo.has("msg")) {
                adCorpObject.msg = jo.getString("msg").trim();
            } else {
                adCorpObject.msg = null;
            }
            if (jo.has("f2")) {
                adCorpObject.f2 = jo.getString("f2").trim();
            } else {
                adCorpObject.f2 = null;
            }
            if (jo.has("i2")) {
                adCorpObject.i2 = jo.getString("i2").trim();
            } else {
                adCorpObject.i2 = null;
            }
            if (jo.has("d2")) {
                adCorpObject.d2 = jo.getString("d2").trim();
            } else {
                adCorpObject.d2 = null;
            }
            if (jo.has("v2")) {
                adCorpObject.v2 = jo.getString("v2").trim();
            } else {
                adCorpObject.v2 = null;
            }
            if (jo.has("f6")) {
                adCorpObject.f6 = jo.getString("f6").trim();
            } else {
                adCorpObject.f6 = null;
            }
            if (jo.has("i6")) {
                adCorpObject.i6 = jo.getString("i6").trim();
            } else {
                adCorpObject.i6 = null;
            }
            if (jo.has("d6")) {
                adCorpObject.d6 = jo.getString("d6").trim();
            } else {
                adCorpObject.d6 = null;
            }
            if (jo.has("v6")) {
                adCorpObject.v6 = jo.getString("v6").trim();
            } else {
                adCorpObject.v6 = null;
            }
            if (jo.has("f12")) {
                adCorpObject.f12 = jo.getString("f12").trim();
            } else {
                adCorpObject.f12 = null;
            }
            if (jo.has("i12")) {
                adCorpObject.i12 = jo.getString("i12").trim();
            } else {
                adCorpObject.i12 = null;
            }
            if (jo.has("d12")) {
                adCorpObject.d12 = jo.getString("d12").trim();
            } else {
                adCorpObject.d12 = null;
            }
            if (jo.has("v12")) {
                adCorpObject.v12 = jo.getString("v12").trim();
            } else {
                adCorpObject.v12 = null;
            }
            if (jo.has("f24")) {
                adCorpObject.f24 = jo.getString("f24").trim();
            } else {
                adCorpObject.f24 = null;
            }
            if (jo.has("i24")) {
                adCorpObject.i24 = jo.getString("i24").trim();
            } else {
                adCorpObject.i24 = null;
            }
            if (jo.has("d24")) {
                adCorpObject.d24 = jo.getString("d24").trim();
            } else {
                adCorpObject.d24 = null;
            }
            if (jo.has("v24")) {
                adCorpObject.v24 = jo.getString("v24").trim();
            } else {
                adCorpObject.v24 = null;
            }


            if (jo.has("item")) {
                JSONArray ja = jo.getJSONArray("item");
                adCorpObject.item = new ArrayList<ADCorpObjectItem>();
                // Fixed at four periods whatever the length of the item array. The range arrays
                // below and the index-based blocks after the loop assume exactly four.
                adCorpObject.periodCount = 4;

                adCorpObject.leftGetFirstHigh = new float[adCorpObject.periodCount];
                adCorpObject.leftGetSecondHigh = new float[adCorpObject.periodCount];
                adCorpObject.leftGetSecondLow = new float[adCorpObject.periodCount];
                adCorpObject.leftGetFirstLow = new float[adCorpObject.periodCount];
                adCorpObject.leftGetCenter = new float[adCorpObject.periodCount];

                adCorpObject.leftFirstHigh = new float[adCorpObject.periodCount];
                adCorpObject.leftSecondHigh = new float[adCorpObject.periodCount];
                adCorpObject.leftFirstLow = new float[adCorpObject.periodCount];
                adCorpObject.leftSecondLow = new float[adCorpObject.periodCount];
                adCorpObject.leftCenter = new float[adCorpObject.periodCount];

                adCorpObject.rightFirstHigh = new float[adCorpObject.periodCount];
                adCorpObject.rightSecondHigh = new float[adCorpObject.periodCount];
                adCorpObject.rightFirstLow = new float[adCorpObject.periodCount];
                adCorpObject.rightSecondLow = new float[adCorpObject.periodCount];
                adCorpObject.rightCenter = new float[adCorpObject.periodCount];

                int itemCount = ja.length();

                // Index codes (POW00 / OTC00) carry fewer item fields and no range computation
                if (!adCorpObject.stk.equals("POW00") && !adCorpObject.stk.equals("OTC00")) {
                    for (int i = 0; i < itemCount; i++) {
                        ADCorpObjectItem adCorpObjectItem = new ADCorpObjectItem();

                        if(((JSONObject)ja.get(i)).has("a")){
                            adCorpObjectItem.a = ((JSONObject)ja.get(i)).getString("a").trim();
                        }else{
                            adCorpObjectItem.a = null;
                        }

                        if(((JSONObject)ja.get(i)).has("b")){
                            adCorpObjectItem.b = ((JSONObject)ja.get(i)).getString("b").trim();
                        }else{
                            adCorpObjectItem.b = null;
                        }

                        if(((JSONObject)ja.get(i)).has("c")){
                            adCorpObjectItem.c = ((JSONObject)ja.get(i)).getString("c").trim();
                        }else{
                            adCorpObjectItem.c = null;
                        }

                        if(((JSONObject)ja.get(i)).has("d")){
                            adCorpObjectItem.d = ((JSONObject)ja.get(i)).getString("d").trim();
                        }else{
                            adCorpObjectItem.d = null;
                        }

                        if(((JSONObject)ja.get(i)).has("e")){
                            // Commas are stripped only from the copy passed to the utility, so the
                            // numeric value can be parsed. The stored field keeps the trimmed text
                            // with its commas.
                            AfterMarketUtility.calLegalVol(adCorpObject, ((JSONObject)ja.get(i)).getString("e").trim().replaceAll(",",""), i);
                            adCorpObjectItem.e = ((JSONObject)ja.get(i)).getString("e").trim();
                        }else{
                            adCorpObjectItem.e = null;
                        }

                        if(((JSONObject)ja.get(i)).has("f")){
                            // As with "e", the utility gets the comma-free text while the item
                            // keeps the original trimmed string.
                            AfterMarketUtility.calLegalPrice(adCorpObject, ((JSONObject)ja.get(i)).getString("f").trim().replaceAll(",",""), i);
                            adCorpObjectItem.f = ((JSONObject)ja.get(i)).getString("f").trim();
                        }else{
                            adCorpObjectItem.f = null;
                        }

                        if(((JSONObject)ja.get(i)).has("g")){
                            adCorpObjectItem.g = ((JSONObject)ja.get(i)).getString("g").trim();
                        }else{
                            adCorpObjectItem.g = null;
                        }

                        if(((JSONObject)ja.get(i)).has("h")){
                            adCorpObjectItem.h = ((JSONObject)ja.get(i)).getString("h").trim();
                        }else{
                            adCorpObjectItem.h = null;
                        }

                        if(((JSONObject)ja.get(i)).has("i")){
                            adCorpObjectItem.i = ((JSONObject)ja.get(i)).getString("i").trim();
                        }else{
                            adCorpObjectItem.i = null;
                        }

                        if(((JSONObject)ja.get(i)).has("j")){
                            adCorpObjectItem.j = ((JSONObject)ja.get(i)).getString("j").trim();
                        }else{
                            adCorpObjectItem.j = null;
                        }

                        if(((JSONObject)ja.get(i)).has("k")){
                            adCorpObjectItem.k = ((JSONObject)ja.get(i)).getString("k").trim();
                        }else{
                            adCorpObjectItem.k = null;
                        }

                        if(((JSONObject)ja.get(i)).has("l")){
                            adCorpObjectItem.l = ((JSONObject)ja.get(i)).getString("l").trim();
                        }else{
                            adCorpObjectItem.l = null;
                        }

                        if(((JSONObject)ja.get(i)).has("m")){
                            adCorpObjectItem.m = ((JSONObject)ja.get(i)).getString("m").trim();
                        }else{
                            adCorpObjectItem.m = null;
                        }

                        adCorpObject.item.add(adCorpObjectItem);
                    }

                    // Runs only after every item has gone through the calLegalVol and
                    // calLegalPrice calls above, which are handed the object and the item index.
                    // The left and right arrays are read here only after that pass, so this block
                    // must stay after the loop. Each of the four periods is handled at a fixed
                    // index 0..3, matching periodCount = 4.
                    adCorpObject.leftSecondHigh[0] = adCorpObject.leftFirstHigh[0] / 2;
                    adCorpObject.leftSecondHigh[1] = adCorpObject.leftFirstHigh[1] / 2;
                    adCorpObject.leftSecondHigh[2] = adCorpObject.leftFirstHigh[2] / 2;
                    adCorpObject.leftSecondHigh[3] = adCorpObject.leftFirstHigh[3] / 2;
                    adCorpObject.leftCenter[0] = 0;
                    adCorpObject.leftCenter[1] = 0;
                    adCorpObject.leftCenter[2] = 0;
                    adCorpObject.leftCenter[3] = 0;
                    // A non-negative first low is replaced by the negated first high, so the scale
                    // is symmetric about zero. For example, a high of 8 and a low of 3 gives a low
                    // of -8. A low that is already negative is kept as it is.
                    if (adCorpObject.leftFirstLow[0] >= 0) {
                        adCorpObject.leftFirstLow[0] = -adCorpObject.leftFirstHigh[0];
                    }
                    if (adCorpObject.leftFirstLow[1] >= 0) {
                        adCorpObject.leftFirstLow[1] = -adCorpObject.leftFirstHigh[1];
                    }
                    if (adCorpObject.leftFirstLow[2] >= 0) {
                        adCorpObject.leftFirstLow[2] = -adCorpObject.leftFirstHigh[2];
                    }
                    if (adCorpObject.leftFirstLow[3] >= 0) {
                        adCorpObject.leftFirstLow[3] = -adCorpObject.leftFirstHigh[3];
                    }
                    // Must follow the low adjustment above so the half step uses the final low.
                    // For example, a low of -8 gives -4.
                    adCorpObject.leftSecondLow[0] = adCorpObject.leftFirstLow[0] / 2;
                    adCorpObject.leftSecondLow[1] = adCorpObject.leftFirstLow[1] / 2;
                    adCorpObject.leftSecondLow[2] = adCorpObject.leftFirstLow[2] / 2;
                    adCorpObject.leftSecondLow[3] = adCorpObject.leftFirstLow[3] / 2;

                    // The right side centre is the midpoint of its own high and low, not zero. For
                    // example, a high of 10 and a low of 2 gives 6. The second high and second low
                    // below read this value, so it must be set first.
                    adCorpObject.rightCenter[0] = (adCorpObject.rightFirstHigh[0] + adCorpObject.rightFirstLow[0]) / 2;
                    adCorpObject.rightCenter[1] = (adCorpObject.rightFirstHigh[1] + adCorpObject.rightFirstLow[1]) / 2;
                    adCorpObject.rightCenter[2] = (adCorpObject.rightFirstHigh[2] + adCorpObject.rightFirstLow[2]) / 2;
                    adCorpObject.rightCenter[3] = (adCorpObject.rightFirstHigh[3] + adCorpObject.rightFirstLow[3]) / 2;
                    // Halfway between the first high and the centre. For example, a high of 10 and
                    // a centre of 6 gives 8.
                    adCorpObject.rightSecondHigh[0] = (adCorpObject.rightFirstHigh[0] + adCorpObject.rightCenter[0]) / 2;
                    adCorpObject.rightSecondHigh[1] = (adCorpObject.rightFirstHigh[1] + adCorpObject.rightCenter[1]) / 2;
                    adCorpObject.rightSecondHigh[2] = (adCorpObject.rightFirstHigh[2] + adCorpObject.rightCenter[2]) / 2;
                    adCorpObject.rightSecondHigh[3] = (adCorpObject.rightFirstHigh[3] + adCorpObject.rightCenter[3]) / 2;
                    // Halfway between the first low and the centre. For example, a low of 2 and a
                    // centre of 6 gives 4.
                    adCorpObject.rightSecondLow[0] = (adCorpObject.rightFirstLow[0] + adCorpObject.rightCenter[0]) / 2;
                    adCorpObject.rightSecondLow[1] = (adCorpObject.rightFirstLow[1] + adCorpObject.rightCenter[1]) / 2;
                    adCorpObject.rightSecondLow[2] = (adCorpObject.rightFirstLow[2] + adCorpObject.rightCenter[2]) / 2;
                    adCorpObject.rightSecondLow[3] = (adCorpObject.rightFirstLow[3] + adCorpObject.rightCenter[3]) / 2;

                    // Called last, once every left and right range array has been filled in for
                    // all four periods.
                    AfterMarketUtility.calLegalGetVol(adCorpObject);
                } else {
                    for (int i = 0; i < itemCount; i++) {
                        ADCorpObjectItem adCorpObjectItem = new ADCorpObjectItem();

                        if(((JSONObject)ja.get(i)).has("a")){
                            adCorpObjectItem.a = ((JSONObject)ja.get(i)).getString("a").trim();
                        }else{
                            adCorpObjectItem.a = null;
                        }

                        if(((JSONObject)ja.get(i)).has("b")){
                            adCorpObjectItem.b = ((JSONObject)ja.get(i)).getString("b").trim();
                        }else{
                            adCorpObjectItem.b = null;
                        }

                        if(((JSONObject)ja.get(i)).has("c")){
                            adCorpObjectItem.c = ((JSONObject)ja.get(i)).getString("c").trim();
                        }else{
                            adCorpObjectItem.c = null;
                        }

                        if(((JSONObject)ja.get(i)).has("d")){
                            adCorpObjectItem.d = ((JSONObject)ja.get(i)).getString("d").trim();
                        }else{
                            adCorpObjectItem.d = null;
                        }

                        if(((JSONObject)ja.get(i)).has("e")){
                            // The index branch still feeds volume and price into the range arrays,
                            // but no range values are derived from them afterwards and
                            // calLegalGetVol is not called.
                            AfterMarketUtility.calLegalVol(adCorpObject, ((JSONObject)ja.get(i)).getString("e").trim().replaceAll(",",""), i);
                            adCorpObjectItem.e = ((JSONObject)ja.get(i)).getString("e").trim();
                        }else{
                            adCorpObjectItem.e = null;
                        }

                        if(((JSONObject)ja.get(i)).has("f")){
                            AfterMarketUtility.calLegalPrice(adCorpObject, ((JSONObject)ja.get(i)).getString("f").trim().replaceAll(",",""), i);
                            adCorpObjectItem.f = ((JSONObject)ja.get(i)).getString("f").trim();
                        }else{
                            adCorpObjectItem.f = null;
                        }

                        if(((JSONObject)ja.get(i)).has("g")){
                            adCorpObjectItem.g = ((JSONObject)ja.get(i)).getString("g").trim();
                        }else{
                            adCorpObjectItem.g = null;
                        }

                        adCorpObject.item.add(adCorpObjectItem);
                    }
                }

            } else {
                // A null item list means the "item" key was absent; the range arrays then stay
                // unset as well.
                adCorpObject.item = null;
            }

            return adCorpObject;
        } catch (JSONException e) {
            // Any malformed input, including a missing "root" object or a non-string value under a
            // present key, makes the whole method return null rather than a partly filled object.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Parses a "root" object into an ADDiagFinance. Only the first element of "item" is read, and
     * its present keys are flattened into a list of strings.
     */
    public static ADDiagFinance parseADDiagFinance(String jsonString) {
        ADDiagFinance adDiagFinance = new ADDiagFinance();
        try {
            JSONObject jo = new JSONObject(jsonString).getJSONObject("root");

            if (jo.has("stk")) {
                adDiagFinance.stk = jo.getString("stk").trim();
            } else {
                adDiagFinance.stk = null;
            }
            if (jo.has("n")) {
                adDiagFinance.n = jo.getString("n").trim();
            } else {
                adDiagFinance.n = null;
            }
            if (jo.has("msg")) {
                adDiagFinance.msg = jo.getString("msg").trim();
            } else {
                adDiagFinance.msg = null;
            }
            if (jo.has("code")) {
                adDiagFinance.code = jo.getString("code").trim();
            } else {
                adDiagFinance.code = null;
            }

            JSONArray ja = null;
            if (jo.has("item")) {
                ja = jo.getJSONArray("item");
            }
            if (ja == null) {
                adDiagFinance.item = null;
            } else {
                adDiagFinance.item = new ArrayList<String>();

                // Reads index 0 without checking the length, so an empty "item" array throws
                // JSONException and the method returns null.
                if(((JSONObject)ja.get(0)).has("t")) {
                    // Values are added only for keys that are present, in the order t, b through
                    // n. A missing key shifts every later value down one position rather than
                    // leaving a gap.
                    adDiagFinance.item.add(((JSONObject) ja.get(0)).getString("t").trim());
                }
                if(((JSONObject)ja.get(0)).has("b")) {
                    adDiagFinance.item.add(((JSONObject) ja.get(0)).getString("b").trim());
                }
                if(((JSONObject)ja.get(0)).has("c")) {
                    adDiagFinance.item.add(((JSONObject) ja.get(0)).getString("c").trim());
                }
                if(((JSONObject)ja.get(0)).has("d")) {
                    adDiagFinance.item.add(((JSONObject) ja.get(0)).getString("d").trim());
                }
                if(((JSONObject)ja.get(0)).has("e")) {
                    adDiagFinance.item.add(((JSONObject) ja.get(0)).getString("e").trim());
                }
                if(((JSONObject)ja.get(0)).has("f")) {
                    adDiagFinance.item.add(((JSONObject) ja.get(0)).getString("f").trim());
                }
                if(((JSONObject)ja.get(0)).has("g")) {
                    adDiagFinance.item.add(((JSONObject) ja.get(0)).getString("g").trim());
                }
                if(((JSONObject)ja.get(0)).has("h")) {
                    adDiagFinance.item.add(((JSONObject) ja.get(0)).getString("h").trim());
                }
                if(((JSONObject)ja.get(0)).has("i")) {
                    adDiagFinance.item.add(((JSONObject) ja.get(0)).getString("i").trim());
                }
                if(((JSONObject)ja.get(0)).has("j")) {
                    adDiagFinance.item.add(((JSONObject) ja.get(0)).getString("j").trim());
                }
                if(((JSONObject)ja.get(0)).has("k")) {
                    adDiagFinance.item.add(((JSONObject) ja.get(0)).getString("k").trim());
                }
                if(((JSONObject)ja.get(0)).has("l")) {
                    adDiagFinance.item.add(((JSONObject) ja.get(0)).getString("l").trim());
                }
                if(((JSONObject)ja.get(0)).has("m")) {
                    adDiagFinance.item.add(((JSONObject) ja.get(0)).getString("m").trim());
                }
                if(((JSONObject)ja.get(0)).has("n")) {
                    adDiagFinance.item.add(((JSONObject) ja.get(0)).getString("n").trim());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return adDiagFinance;
    }

    /**
     * Parses a "root" object into an ADDiagStock with one ADDiagStockObject per "item" element,
     * each holding the trimmed keys a through m, or null where a key is absent.
     */
    public static ADDiagStock parseADDiagStock(String jsonString) {
        ADDiagStock adDiagStock = new ADDiagStock();
        try {
            JSONObject jo = new JSONObject(jsonString).getJSONObject("root");

            if (jo.has("stk")) {
                adDiagStock.stk = jo.getString("stk").trim();
            } else {
                adDiagStock.stk = null;
            }
            if (jo.has("n")) {
                adDiagStock.n = jo.getString("n").trim();
            } else {
                adDiagStock.n = null;
            }
            if (jo.has("msg")) {
                adDiagStock.msg = jo.getString("msg").trim();
            } else {
                adDiagStock.msg = null;
            }
            if (jo.has("code")) {
                adDiagStock.code = jo.getString("code").trim();
            } else {
                adDiagStock.code = null;
            }


            JSONArray ja = null;
            if (jo.has("item")) {
                ja = jo.getJSONArray("item");
            }
            if (ja == null) {
                adDiagStock.item = null;
            } else {
                // An empty "item" array yields an empty list, while a missing key yields null.
                // Callers can tell the two cases apart.
                adDiagStock.item = new ArrayList<ADDiagStockObject>();
                int itemCount = ja.length();

                for (int i = 0; i < itemCount; i++) {
                    ADDiagStockObject adDiagStockObject = new ADDiagStockObject();

                    // Each element must be a JSON object, since the cast fails with
                    // ClassCastException rather than JSONException, and that exception is not
                    // caught here.
                    if(((JSONObject)ja.get(i)).has("a")){
                        adDiagStockObject.a = ((JSONObject)ja.get(i)).getString("a").trim();
                    }else{
                        adDiagStockObject.a = null;
                    }

                    if(((JSONObject)ja.get(i)).has("b")){
                        adDiagStockObject.b = ((JSONObject)ja.get(i)).getString("b").trim();
                    }else{
                        adDiagStockObject.b = null;
                    }

                    if(((JSONObject)ja.get(i)).has("c")){
                        adDiagStockObject.c = ((JSONObject)ja.get(i)).getString("c").trim();
                    }else{
                        adDiagStockObject.c = null;
                    }

                    if(((JSONObject)ja.get(i)).has("d")){
                        adDiagStockObject.d = ((JSONObject)ja.get(i)).getString("d").trim();
                    }else{
                        adDiagStockObject.d = null;
                    }

                    if(((JSONObject)ja.get(i)).has("e")){
                        adDiagStockObject.e = ((JSONObject)ja.get(i)).getString("e").trim();
                    }else{
                        adDiagStockObject.e = null;
                    }

                    if(((JSONObject)ja.get(i)).has("f")){
                        adDiagStockObject.f = ((JSONObject)ja.get(i)).getString("f").trim();
                    }else{
                        adDiagStockObject.f = null;
                    }

                    if(((JSONObject)ja.get(i)).has("g")){
                        adDiagStockObject.g = ((JSONObject)ja.get(i)).getString("g").trim();
                    }else{
                        adDiagStockObject.g = null;
                    }

                    if(((JSONObject)ja.get(i)).has("h")){
                        adDiagStockObject.h = ((JSONObject)ja.get(i)).getString("h").trim();
                    }else{
                        adDiagStockObject.h = null;
                    }

                    if(((JSONObject)ja.get(i)).has("i")){
                        adDiagStockObject.i = ((JSONObject)ja.get(i)).getString("i").trim();
                    }else{
                        adDiagStockObject.i = null;
                    }

                    if(((JSONObject)ja.get(i)).has("j")){
                        adDiagStockObject.j = ((JSONObject)ja.get(i)).getString("j").trim();
                    }else{
                        adDiagStockObject.j = null;
                    }

                    if(((JSONObject)ja.get(i)).has("k")){
                        adDiagStockObject.k = ((JSONObject)ja.get(i)).getString("k").trim();
                    }else{
                        adDiagStockObject.k = null;
                    }

                    if(((JSONObject)ja.get(i)).has("l")){
                        adDiagStockObject.l = ((JSONObject)ja.get(i)).getString("l").trim();
                    }else{
                        adDiagStockObject.l = null;
                    }

                    if(((JSONObject)ja.get(i)).has("m")){
                        adDiagStockObject.m = ((JSONObject)ja.get(i)).getString("m").trim();
                    }else{
                        adDiagStockObject.m = null;
                    }

                    adDiagStock.item.add(adDiagStockObject);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return adDiagStock;
    }



}
