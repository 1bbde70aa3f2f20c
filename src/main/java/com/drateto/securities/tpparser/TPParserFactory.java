/*
 * Maps a function ID string to a new TPParser for that telegram type, or to null when no rule
 * matches. The checks run top to bottom and the first match wins, so their order decides the
 * result wherever prefixes overlap. Some rules compare exact case and others ignore case. The
 * W7003 rules also read the product ID and getMAM_CAP() from the shared ACCInfo singleton, and
 * every call resets ACCInfo's ServerCHKCODE before choosing.
 */
package com.drateto.securities.tpparser;

import com.drateto.securities.object.ACCInfo;

public class TPParserFactory
{
    public static TPParser createParser(String funcID)
    {
        TPParser parser = null;
        // This runs on every call, even one that ends up returning null, so ServerCHKCODE is blank
        // whatever an earlier request left in it. funcID must be non-null, since the first equals
        // call would throw otherwise.
        ACCInfo.getInstance().ServerCHKCODE = "";

        // These early rules use case-sensitive equals or startsWith. For example, "getca" misses
        // here, matches no later rule and does not start with W, so it yields null.
        if (funcID.equals("GETCA"))
        {
            parser = (TPParser) new GETCA();
        }
        else if (funcID.equals("GETCAEX"))
        {
            parser = (TPParser) new GETCAEX();
        }
        else if (funcID.equals("W9901"))
        {
            parser = (TPParser) new W9901();
        }
        else if (funcID.equals("W9906"))
        {
            parser = (TPParser) new W9906();
        }
        else if (funcID.equals("GETFILE"))
        {
            parser = (TPParser) new GETFILE();
        }
        else if (funcID.equals("W3099"))
        {
            parser = (TPParser) new W3099();
        }
        else if (funcID.equals("W7003") && ACCInfo.getInstance().getMAM_CAP())
        {
            // This W7003 rule is checked before the plain W7003 rule below, so whenever
            // getMAM_CAP() is true a multi-user parser wins. Product TSS gets TSSW7003MultiUser
            // and any other product gets W7003MultiUser.
            if (ACCInfo.getInstance().getTPProdID().equals("TSS"))
                parser = (TPParser) new TSSW7003MultiUser();
            else
                parser = (TPParser) new W7003MultiUser();

        }
        else if (funcID.equals("W7003"))
        {
            // This is reached for W7003 only when getMAM_CAP() is false. Product TTB gets its own
            // parser and every other product gets the base W7003.
            if (ACCInfo.getInstance().getTPProdID().equals("TTB"))
            {
                parser = new TTBW7003();
            }
            else
            {
                parser = (TPParser) new W7003();
            }
        }
        else if (funcID.equals("W7005"))
        {
            parser = (TPParser) new W7005();
        }
        else if (funcID.equals("W7006"))
        {
            parser = (TPParser) new W7006();
        }
        else if (funcID.equals("W3007"))
        {
            parser = (TPParser) new W3007();
        }
        else if (funcID.startsWith("TWCACHK") && !funcID.startsWith("TWCACHKCN"))
        {
            // The TWCACHKCN exclusion is needed because that ID also starts with TWCACHK. Without
            // it, "TWCACHKCN..." would stop here and never reach its own rule further down.
            parser = (TPParser) new TWCACHK();
        }
        else if (funcID.startsWith("TWCARENEW"))
        {
            parser = (TPParser) new TWCARENEW();
        }
        else if (funcID.startsWith("TWCAREG"))
        {
            parser = (TPParser) new TWCAREG();
        }
        else if (funcID.startsWith("TWCACHKCN"))
        {
            parser = (TPParser) new TWCACHKCN();
        }
        else if (funcID.startsWith("TWCAAPPLY"))
        {
            parser = (TPParser) new TWCAAPPLY();
        }
        else if (funcID.startsWith("FSCAREG"))
        {
            parser = (TPParser) new FSCAREG();
        }
        else if (funcID.startsWith("FSCAUPLOAD") || funcID.startsWith("FSUPLOAD"))
        {
            // Two prefixes share one parser, so both "FSCAUPLOAD..." and "FSUPLOAD..." produce
            // FSCAUPLOAD.
            parser = (TPParser) new FSCAUPLOAD();
        }
        else if (funcID.startsWith("FSCAAPPLY"))
        {
            parser = (TPParser) new FSCAAPPLY();
        }
        else if (funcID.startsWith("FSCARENEW"))
        {
            parser = (TPParser) new FSCARENEW();
        }
        else if (funcID.startsWith("FSCACHK"))
        {
            parser = (TPParser) new FSCACHK();
        }
        else if (funcID.startsWith("CHCACHK"))
        {
            parser = (TPParser) new CHCACHK();
        }
        else if (funcID.startsWith("CHCAAPPLY"))
        {
            parser = (TPParser) new CHCAAPPLY();
        }
        else if (funcID.startsWith("CHCARENEW"))
        {
            parser = (TPParser) new CHCARENEW();
        }
        else if (funcID.startsWith("CHCAREGCA"))
        {
            parser = (TPParser) new CHCAREGCA();
        }
        else if (funcID.toUpperCase().equals("W6701"))
        {
            // From here most rules upper-case the ID or use equalsIgnoreCase, so "w6701" matches.
            // The startsWith rules also accept suffixes, so "W6702A" gives W6702.
            parser = (TPParser) new W6701();
        }
        else if (funcID.toUpperCase().startsWith("W6702"))
        {
            parser = (TPParser) new W6702();
        }
        else if (funcID.toUpperCase().startsWith("W6600"))
        {
            parser = (TPParser) new W6600();
        }
        else if (funcID.toUpperCase().equals("W9902"))
        {
            parser = (TPParser) new W9902();
        }
        else if (funcID.toUpperCase().equals("W9903") || funcID.toUpperCase().equals("W9907"))
        {
            parser = (TPParser) new W9903();
        }
        else if (funcID.toUpperCase().equals("YTSCA"))
        {
            parser = new YTSCA();
        }
        else if (funcID.toUpperCase().equals("W4001"))
        {
            parser = (TPParser) new W4001();
        }
        else if (funcID.toUpperCase().equals("WARN"))
        {
            parser = (TPParser) new WARN();
        }
        else if (funcID.equalsIgnoreCase("WT0002"))
        {
            parser = (TPParser) new WT0002();
        }
        else if (funcID.toUpperCase().equals("W7777"))
        {
            parser = (TPParser) new W7777();
        }
        else if (funcID.toUpperCase().equals("WTMSG_NA"))
        {
            parser = (TPParser) new WTMSG_NA();
        }
        else if (funcID.toUpperCase().equals("W10002"))
        {
            parser = (TPParser) new W10002();
        }
        else if (funcID.toUpperCase().startsWith("QRYWEB"))
        {
            parser = (TPParser) new QRYWEB();
        }
        else if (funcID.equals("W9904"))
        {
            // W9904 and W99040 are compared exactly and case-sensitively. "w9904" skips both and
            // falls through to the W catch-all, while "W99040" fails the W9904 test and lands on
            // its own rule.
            parser = (TPParser) new W9904();
        }
        else if (funcID.equals("W99040"))
        {
            parser = (TPParser) new W99040();
        }
        else if (funcID.equalsIgnoreCase("W1000"))
        {
            parser = (TPParser) new W1000();
        }
        else if (funcID.equalsIgnoreCase("W7002"))
        {
            parser = (TPParser) new W7002();
        }
        else if (funcID.equalsIgnoreCase("W6603"))
        {
            parser = (TPParser) new W6603();
        }
        else if (funcID.equalsIgnoreCase("W6604"))
        {
            parser = (TPParser) new W6604();
        }
        else if (funcID.equalsIgnoreCase("WARNF"))
        {
            parser = (TPParser) new WARNF();
        }
        else if (funcID.equalsIgnoreCase("WTMSG"))
        {
            parser = (TPParser) new WTMSG();
        }
        else if (funcID.equalsIgnoreCase("W9007"))
        {
            parser = (TPParser) new W9007();
        }
        else if (funcID.equalsIgnoreCase("W7008"))
        {
            parser = (TPParser) new W7008();
        }
        else if (funcID.equalsIgnoreCase("WMLS"))
        {
            parser = (TPParser) new WMLS();
        }
        else if (funcID.equalsIgnoreCase("W7014"))
        {
            parser = (TPParser) new W7014();
        }
        else if (funcID.equalsIgnoreCase("W7015"))
        {
            parser = (TPParser) new W7015();
        }
        else if (funcID.equalsIgnoreCase("W7017"))
        {
            parser = (TPParser) new W7017();
        }
        else if (funcID.toUpperCase().startsWith("W"))
        {
            // Any ID starting with W or w that no earlier rule took gets the generic parser, for
            // example "W5000".
            parser = (TPParser) new GeneralTPParser();
        }
        else
        {
            // IDs that match nothing and do not start with W yield null, so callers must check the
            // result before use.
            parser = null;
        }

        return parser;
    }
}
