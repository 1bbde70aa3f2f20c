package com.drateto.securities.object;
import com.drateto.securities.utility.TPUtil;

public class RawDataExceptions {

    public static RawDataObj raw_data;

    /**
     * Builds the order strings: versions 1-3 use the stock layout,
     * versions 4-7 the futures/options layout.
     */
    private static String[] RawData_PLS(String version) {
        // Stays empty for any version other than "1" to "7", so callers get a zero-length array
        // rather than null.
        String[] return_String = new String[0];
        // Versions 1 to 3 build a fixed-width stock record in which each field's position depends
        // on every earlier field keeping its width.
        if (version.equals("1") || version.equals("2") || version.equals("3")) {
            return_String = new String[2];
            StringBuffer tib_struc = new StringBuffer();
            tib_struc.append(raw_data.getAccount_type());
            tib_struc.append(raw_data.getAccount_BID());
            tib_struc.append(raw_data.getAccount_AC());
            // A null second account is replaced by three blanks so the fields after it keep their
            // offsets.
            if (raw_data.getAccount_SecondAC() != null) {
                tib_struc.append(raw_data.getAccount_SecondAC());
            } else {
                tib_struc.append("   ");
            }
            tib_struc.append("       ");
            tib_struc.append(raw_data.getStock_market());
            // Action codes 1, 2 and 3 map to "00", "03" and "04". Any other action appends
            // nothing, which shifts every later field.
            if (raw_data.getStock_action() == 1) {
                tib_struc.append("00");
            } else if (raw_data.getStock_action() == 2) {
                tib_struc.append("03");
            } else if (raw_data.getStock_action() == 3) {
                tib_struc.append("04");
            }

            // Trade types 33, 34 and 35 are the character codes of '!', '"' and '#'. Any other
            // value appends nothing.
            if (raw_data.getStock_tradetype() == 33) {
                tib_struc.append("0");
            } else if (raw_data.getStock_tradetype() == 34) {
                tib_struc.append("3");
            } else if (raw_data.getStock_tradetype() == 35) {
                tib_struc.append("4");
            }

            // Stock ids are padded to 12 characters, and longer ids are not cut.
            String stock_id = raw_data.getStock_id();
            while (stock_id.length() < 12) {
                stock_id += " ";
            }
            tib_struc.append(stock_id);
            // Price types 52 and anything unmatched both give a blank, so this field is always one
            // character.
            if (raw_data.getStock_pricetype() == 49) {
                tib_struc.append("H");
            } else if (raw_data.getStock_pricetype() == 50) {
                tib_struc.append("-");
            } else if (raw_data.getStock_pricetype() == 51) {
                tib_struc.append("L");
            } else if (raw_data.getStock_pricetype() == 52) {
                tib_struc.append(" ");
            } else {
                tib_struc.append(" ");
            }
            // price scaled to two implied decimals
            StringBuffer _price = new StringBuffer(raw_data.getStock_price());
            // Only up to two decimals are kept. "12" becomes "1200", "12.5" becomes "1250",
            // "12.34" becomes "1234", and "12.345" becomes "1234" because the third decimal is
            // dropped without rounding.
            int dotIndex = _price.indexOf(".");
            if (dotIndex == -1) {
                _price.append("0");
                _price.append("0");
            } else if (dotIndex == _price.length() - 2) {
                _price.delete(dotIndex, dotIndex + 1);
                _price.append("0");
            } else if (dotIndex == _price.length() - 3) {
                _price.delete(dotIndex, dotIndex + 1);
            } else if (dotIndex == _price.length() - 4) {
                _price.delete(dotIndex, dotIndex + 1);
                _price.delete(_price.length() - 1, _price.length());
            }
            // Zero-padded to 7 digits, so 1250 becomes "0001250". A longer value widens the
            // record, and a price that is not an integer after scaling makes parseInt throw.
            tib_struc.append(String.format("%1$07d", Integer
                    .parseInt(_price.toString())));
            int order_volume = raw_data.getStock_ordersum();
            // For action 2 on S_MARKET_SHARE the volume sent is the account ENumber minus the
            // order sum. For example, 10 - 3 gives 7, written as "00000007".
            if (raw_data.getStock_action() == 2
                    && raw_data.getStock_market().equals("S_MARKET_SHARE")) {
                order_volume = Integer.parseInt(raw_data.getAccount_ENumber())
                        - raw_data.getStock_ordersum();
            }
            tib_struc.append(String.format("%1$08d", order_volume));
            // Buy/sell codes 65 and 66 are the character codes of 'A' and 'B'. Other values append
            // nothing.
            if (raw_data.getStock_bs() == 65) {
                tib_struc.append("B");
            } else if (raw_data.getStock_bs() == 66) {
                tib_struc.append("S");
            }
            if (raw_data.getStock_odo() != null
                    && !raw_data.getStock_odo().equals("")) {
                tib_struc.append(raw_data.getStock_odo());
            } else {
                tib_struc.append("     ");
            }
            // The literal "53" goes after the trade date and ten blanks. It ends both strings.
            tib_struc.append(raw_data.getTrade_date());
            tib_struc.append("          ");
            tib_struc.append("53");
            // Element 0 is captured before the account id is appended. The same buffer is then
            // extended, so this order keeps element 0 without the id.
            return_String[0] = tib_struc.toString();
            String account_ID = raw_data.getAccount_ID();
            // The account id is padded to 14 characters and is never truncated.
            while (account_ID.length() < 14) {
                account_ID += " ";
            }
            return_String[1] = tib_struc.append(account_ID).toString();
        } else if (version.equals("4") || version.equals("5")
                || version.equals("6")|| version.equals("7")) {
            // Versions 4 to 7 build a futures/options record with two legs. Both returned strings
            // are identical.
            return_String = new String[2];
            StringBuffer 委託 = new StringBuffer();
            委託.append(raw_data.getAccount_Combination());
            // This mapping differs from the stock branch: action 2 gives "05" here, and action 4
            // is also accepted.
            if (raw_data.getStock_action() == 1) {
                委託.append("00");
            } else if (raw_data.getStock_action() == 3) {
                委託.append("04");
            } else if (raw_data.getStock_action() == 2) {
                委託.append("05");
            } else if (raw_data.getStock_action() == 4) {
                委託.append("07");
            }
            // only: futures order (no first-leg price); otherwise option
            boolean only = false;
            if (raw_data.getFo_Price1() != null
                    && !raw_data.getFo_Price1().equals("")) {
                only = false;
            } else {
                only = true;
            }
            String vv = raw_data.getFo_Item();
            // For weekly contracts (a first date containing "W"), the text after the "W" is
            // appended to the item code. This applies only to futures orders and only when ACCInfo
            // reports Future_Short.
            if (ACCInfo.getInstance().isFuture_Short()
                    && raw_data.getFo_Date1().contains("W")){
                if(only&&raw_data.getFo_Date1().contains("W")){
                    vv = raw_data.getFo_Item()+raw_data.getFo_Date1().split("W")[1];
                }
            }
            // Option legs take their item code from TPUtil.replaceOption, which overrides the
            // weekly adjustment above.
            if (!only){//選
                vv = TPUtil.replaceOption(raw_data.getFo_Item(),raw_data.getFo_Date1());
            }
            StringBuffer item1 = new StringBuffer(vv);
            if (raw_data.getFo_Price1() != null
                    && !raw_data.getFo_Price1().equals("")) {

                while (item1.length() < 6) {
                    item1.append(" ");
                }
            } else {
                // Futures item codes get a "FI" prefix unless they already start with it. An item
                // shorter than 2 characters makes substring throw.
                if (!(item1.substring(0, 2).equals("FI"))) {
                    item1.insert(0, "FI");
                }
                while (item1.length() < 6) {
                    item1.append(" ");
                }
            }
            委託.append(item1.toString());

            if (raw_data.getFo_CP1().equals("")) {
                委託.append(" ");
            } else {
                委託.append(raw_data.getFo_CP1());
            }
            // The first date must have at least 6 characters, or substring throws.
            委託.append(raw_data.getFo_Date1().substring(0, 6));

            if (raw_data.getFo_Price1().equals("")) {
                委託.append("        ");
            } else {
                StringBuffer _price = new StringBuffer(raw_data.getFo_Price1());
                // Futures prices carry three implied decimals. "12" becomes "12000", "12.5"
                // becomes "12500", and "12.3456" becomes "12345" because the fourth decimal is
                // dropped.
                int dotIndex = _price.indexOf(".");
                if (dotIndex == -1) {
                    _price.append("0");
                    _price.append("0");
                    _price.append("0");
                } else if (dotIndex == _price.length() - 2) {
                    _price.delete(dotIndex, dotIndex + 1);
                    _price.append("0");
                    _price.append("0");
                } else if (dotIndex == _price.length() - 3) {
                    _price.delete(dotIndex, dotIndex + 1);
                    _price.append("0");
                } else if (dotIndex == _price.length() - 4) {
                    _price.delete(dotIndex, dotIndex + 1);
                } else if (dotIndex == _price.length() - 5) {
                    _price.delete(dotIndex, dotIndex + 1);
                    _price.delete(_price.length() - 1, _price.length());
                }

                // Zero-padded to 8 digits, so "12500" becomes "00012500".
                委託.append(String.format("%1$08d", Integer.parseInt(_price
                        .toString())));
            }
            boolean isMarket = false;
            // A price of "M" is sent as eight zeros and sets the market flag written near the end
            // of the record.
            if (raw_data.getFo_Price().equals("M")) {
                委託.append("00000000");
                isMarket = true;
            } else {
                StringBuffer _price = new StringBuffer(raw_data.getFo_Price());
                int dotIndex = _price.indexOf(".");
                if (dotIndex == -1) {
                    _price.append("0");
                    _price.append("0");
                    _price.append("0");
                } else if (dotIndex == _price.length() - 2) {
                    _price.delete(dotIndex, dotIndex + 1);
                    _price.append("0");
                    _price.append("0");
                } else if (dotIndex == _price.length() - 3) {
                    _price.delete(dotIndex, dotIndex + 1);
                    _price.append("0");
                } else if (dotIndex == _price.length() - 4) {
                    _price.delete(dotIndex, dotIndex + 1);
                } else if (dotIndex == _price.length() - 5) {
                    _price.delete(dotIndex, dotIndex + 1);
                    _price.delete(_price.length() - 1, _price.length());
                }

                委託.append(String.format("%1$08d", Integer.parseInt(_price
                        .toString())));
            }

            // The volume is written as 3 digits, so "5" becomes "005". The same value is reused
            // for the second leg.
            String v1 = String.format("%1$03d", Integer.parseInt(raw_data
                    .getFo_Vol()));
            委託.append(v1);
            委託.append(raw_data.getFo_BS1());
            boolean p2 = true;
            // An empty second buy/sell value means there is no second leg. Its item and volume
            // fields are then blanks of the same widths.
            if (raw_data.getFo_BS2().equals("")) {
                p2 = false;
            }
            if (p2) {

                String vvv = raw_data.getFo_Item();
                // The second leg follows the same item-code rules as the first, using the second
                // date.
                if (ACCInfo.getInstance().isFuture_Short()
                        && raw_data.getFo_Date2().contains("W")){
                    if(only&&raw_data.getFo_Date2().contains("W")){
                        vvv = raw_data.getFo_Item()+raw_data.getFo_Date2().split("W")[1];
                    }
                }
                if (!only){//選
                    vvv = TPUtil.replaceOption(raw_data.getFo_Item(),raw_data.getFo_Date2());
                }
                StringBuffer item2 = new StringBuffer(vvv);
                if (raw_data.getFo_Price2() != null
                        && !raw_data.getFo_Price2().equals("")) {

                    while (item2.length() < 6) {
                        item2.append(" ");
                    }
                } else {
                    if (!(item2.substring(0, 2).equals("FI"))) {
                        item2.insert(0, "FI");
                    }
                    while (item2.length() < 6) {
                        item2.append(" ");
                    }
                }
                委託.append(item2.toString());

            } else {
                委託.append("      ");
            }
            if (raw_data.getFo_CP2().equals("")) {
                委託.append(" ");
            } else {
                委託.append(raw_data.getFo_CP2());
            }

            // Every second-leg field keeps its width when empty, so later offsets match single-leg
            // orders.
            if (raw_data.getFo_Date2().equals("")) {
                委託.append("      ");
            } else {
                委託.append(raw_data.getFo_Date2().substring(0, 6));
            }

            if (raw_data.getFo_Price2().equals("")) {
                委託.append("        ");
            } else {
                StringBuffer _price = new StringBuffer(raw_data.getFo_Price2());
                int dotIndex = _price.indexOf(".");
                if (dotIndex == -1) {
                    _price.append("0");
                    _price.append("0");
                    _price.append("0");
                } else if (dotIndex == _price.length() - 2) {
                    _price.delete(dotIndex, dotIndex + 1);
                    _price.append("0");
                    _price.append("0");
                } else if (dotIndex == _price.length() - 3) {
                    _price.delete(dotIndex, dotIndex + 1);
                    _price.append("0");
                } else if (dotIndex == _price.length() - 4) {
                    _price.delete(dotIndex, dotIndex + 1);
                } else if (dotIndex == _price.length() - 5) {
                    _price.delete(dotIndex, dotIndex + 1);
                    _price.delete(_price.length() - 1, _price.length());
                }

                委託.append(String.format("%1$08d", Integer.parseInt(_price
                        .toString())));
            }
            if (p2) {
                委託.append(v1);
            } else {
                委託.append("   ");
            }
            if (raw_data.getFo_BS2().equals("")) {
                委託.append(" ");
            } else {
                委託.append(raw_data.getFo_BS2());
            }
            // Futures orders always get a blank here. For options, two fixed kind values map to
            // "0" and "1", and any other one-character kind is passed through unchanged.
            if (only)
                委託.append(" ");
            else if (raw_data.getFo_Kind().equals("\u65b0\u5009"))
                委託.append("0");
            else if (raw_data.getFo_Kind().equals("\u5e73\u5009"))
                委託.append("1");
            else if (raw_data.getFo_Kind().length() == 1)
                委託.append(raw_data.getFo_Kind());
            else
                委託.append(" ");
            // When no mark is given, one specific kind value produces "Y" and all others produce a
            // blank.
            if(raw_data.getFo_Mark()==null || raw_data.getFo_Mark().equals(""))
            {
                if(raw_data.getFo_Kind().equals("\u7576\u6c96"))
                {
                    委託.append("Y");
                }
                else{
                    委託.append(" ");
                }

            }
            else{
                委託.append(raw_data.getFo_Mark());
            }
            // "1" marks a market-price order and "2" a limit order.
            if (isMarket) {
                委託.append("1");
            } else {
                委託.append("2");
            }
            if (raw_data.getFo_Orcn().equals("")) {
                委託.append(" ");
            } else {
                委託.append(raw_data.getFo_Orcn());
            }
            // The serial is left-padded with spaces to 5 characters, so "12" becomes "   12".
            // Longer serials are passed through unchanged.
            if (raw_data.getFo_OdoSerial() == null) {
                委託.append("     ");
            } else {
                if (raw_data.getFo_OdoSerial().length() < 5) {
                    StringBuffer odoSerial = new StringBuffer(raw_data
                            .getFo_OdoSerial());
                    int length = odoSerial.length();
                    while (length < 5) {
                        odoSerial.insert(0, ' ');
                        length++;
                    }
                    委託.append(odoSerial.toString());

                } else {
                    委託.append(raw_data.getFo_OdoSerial());
                }
            }
            委託.append(raw_data.getFo_TradeDate());
            委託.append("          ");
            委託.append("53");
            return_String[0] = 委託.toString();
            return_String[1] = 委託.toString();
        }

        return return_String;

    }

}
