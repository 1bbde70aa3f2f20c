/*
 * Maps a FUN function code to a new instance of the matching WTmsgParserItem subclass; WTMSG uses
 * it when the context does not supply a parser.
 */
package com.drateto.securities.tpparser;

import android.text.TextUtils;

import com.drateto.securities.tpparser.speedorder.E2001;
import com.drateto.securities.tpparser.speedorder.E3083;
import com.drateto.securities.tpparser.speedorder.E3084;
import com.drateto.securities.tpparser.speedorder.E3085;
import com.drateto.securities.tpparser.speedorder.E3087;
import com.drateto.securities.tpparser.speedorder.F2001;
import com.drateto.securities.tpparser.speedorder.F3083;
import com.drateto.securities.tpparser.speedorder.F3084;
import com.drateto.securities.tpparser.speedorder.F3085;
import com.drateto.securities.tpparser.speedorder.F3087;
import com.drateto.securities.tpparser.speedorder.F3184;
import com.drateto.securities.tpparser.speedorder.S2001;
import com.drateto.securities.tpparser.speedorder.S3083;
import com.drateto.securities.tpparser.speedorder.S3085;
import com.drateto.securities.tpparser.speedorder.S3086;
import com.drateto.securities.tpparser.speedorder.S3087;
import com.drateto.securities.tpparser.speedorder.WTmsgParserItem;

public class WTMSGParserItemCreator {
    /**
     * Each call builds a fresh item, so no state carries from one telegram to the next. Sixteen
     * codes are recognised; any other code returns null, and WTMSG then runs no item.
     */
    public static WTmsgParserItem createParser(String funID) {
        // Guards the switch, because switching on a null String throws NullPointerException.
        if (!TextUtils.isEmpty(funID)) {
            switch (funID) {
                case "S3087":
                    return new S3087();
                case "F3087":
                    return new F3087();
                case "E3087":
                    return new E3087();
                case "S3086":
                    return new S3086();
                case "F3184":
                    return new F3184();
                case "E3085":
                    return new E3085();
                case "F3085":
                    return new F3085();
                case "S3085":
                    return new S3085();
                case "E3084":
                    return new E3084();
                case "F3084":
                    return new F3084();
                case "E3083":
                    return new E3083();
                case "F3083":
                    return new F3083();
                case "S3083":
                    return new S3083();
                case "E2001":
                    return new E2001();
                case "F2001":
                    return new F2001();
                case "S2001":
                    return new S2001();
            }
        }
        return null;
    }
}
