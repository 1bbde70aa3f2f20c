/*
 * Builds Command.RD2_REQ requests for the RD2 service, each tagged with a request-type constant
 * from RD2Smart and carrying a MessagePack body. Most builders pack one top-level array whose
 * first element is the session token, read from the RD2Smart singleton when the request is built,
 * followed by query-specific ids, flags and paging values. The count given to packArrayHeader must
 * equal the number of values packed after it, or the MessagePack stream is malformed. Packing
 * errors are caught and printed, and the request's body is left null instead of an exception being
 * thrown. The handshake builder instead gets its body from RD2Smart.Handshake.
 */
package com.drateto.telegram.utility;

import com.drateto.network.Command;
import com.drateto.network.RD2Smart;

import java.util.ArrayList;

import org.msgpack.core.MessageBufferPacker;
import org.msgpack.core.MessagePack;

public class RD2Telegram {

    /**
     * RD2_API_CUSTOMIZE_MATCH_REMOVED
     */
    public static Command.RD2_REQ getCustomizeMatchRemoved(int[] customize_id, int page_no, int page_robserve) {
        Command.RD2_REQ lv_req = new Command.RD2_REQ(RD2Smart.CUSTOMIZE_MATCH_REMOVED_REQ);

        // Stays null if any packing step throws, for example when customize_id is null, so the
        // returned request then has no body.
        byte[] body = null;
        try {
            MessageBufferPacker packer = MessagePack.newDefaultBufferPacker();
            // Four top-level elements: token, the id array, page_no and page_robserve.
            packer.packArrayHeader(4); // 陣列欄位數量

            packer.packInt(RD2Smart.getInstance().token()); // 使用者編號 Token
            // The nested array is sized to the id count, so an empty customize_id packs an empty
            // array and the element is still present.
            packer.packArrayHeader(customize_id.length); // 陣列欄位數量
            for (int temp_customize_id : customize_id) {
                packer.packInt(temp_customize_id);
            }
            // The casts keep only the low 16 bits, so a page_no of 40000 is sent as -25536, and
            // callers must stay within -32768..32767.
            packer.packShort((short) page_no);
            packer.packShort((short) page_robserve);

            body = packer.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Assigned outside the try so the request is still returned, with a null body, when
        // packing fails.
        lv_req.body = body;

        return lv_req;
    }

    /**
     * RD2_API_GROUP_SELECTED_STRATEGY
     */
    public static Command.RD2_REQ getGroupSelectedStrategy(ArrayList<int[]> strategy_id_arr_list) {
        Command.RD2_REQ lv_req = new Command.RD2_REQ(RD2Smart.GROUP_SELECTED_STRATEGY_REQ);

        byte[] body = null;
        try {
            MessageBufferPacker packer = MessagePack.newDefaultBufferPacker();
            // Two elements: the token and a list with one entry per int[] in strategy_id_arr_list.
            packer.packArrayHeader(2); // 陣列欄位數量

            packer.packInt(RD2Smart.getInstance().token()); // 使用者編號 Token
            packer.packArrayHeader(strategy_id_arr_list.size()); // policy 的數量
            for (int[] strategy_id_arr : strategy_id_arr_list) {
                // Each policy is wrapped in a one-element array that holds its id array, so
                // [[1,2],[3]] packs as [token, [[[1,2]], [[3]]]].
                packer.packArrayHeader(1); // 陣列欄位數量
                packer.packArrayHeader(strategy_id_arr.length); // strategy_id_arr 陣列欄位數量
                for(int temp_strategy_id:strategy_id_arr){
                    packer.packInt(temp_strategy_id);
                }
            }

            body = packer.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        }
        lv_req.body = body;

        return lv_req;
    }

    /**
     * RD2_API_HAND_SHAKE
     */
    public static Command.RD2_REQ getHandShake(String did, String account, String password) {
        Command.RD2_REQ lv_req = new Command.RD2_REQ(RD2Smart.HANDSHAKE_REQ);

        // The Handshake constructor takes account before did, the reverse of this method's
        // parameter order, and fixes the platform to "Android" and the device to "Phone". This
        // method catches nothing, so an exception thrown by toMessagePack propagates to the
        // caller.
        byte[] body = new RD2Smart.Handshake(account, did, "Android", "Phone", password).toMessagePack();
        lv_req.body = body;

        return lv_req;
    }

    /**
     * RD2_API_HISTRY_CUSTOMIZE_MATCH_REMOVED
     */
    public static Command.RD2_REQ getHistoryCustomizeMatchRemoved(int query_datetime, int[] customize_id, int page_no, int page_robserve) {
        Command.RD2_REQ lv_req = new Command.RD2_REQ(RD2Smart.HISTORY_CUSTOMIZE_MATCH_REMOVED_REQ);

        byte[] body = null;
        try {
            MessageBufferPacker packer = MessagePack.newDefaultBufferPacker();
            // Five elements: the same layout as getCustomizeMatchRemoved, with query_datetime
            // inserted second.
            packer.packArrayHeader(5); // 陣列欄位數量

            packer.packInt(RD2Smart.getInstance().token()); // 使用者編號 Token
            // Only the low 8 bits survive the byte cast, so 300 is sent as 44 and 200 is sent as
            // -56.
            packer.packByte((byte) query_datetime);
            packer.packArrayHeader(customize_id.length); // 陣列欄位數量
            for (int temp_customize_id : customize_id) {
                packer.packInt(temp_customize_id);
            }
            packer.packShort((short) page_no);
            packer.packShort((short) page_robserve);

            body = packer.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        }
        lv_req.body = body;

        return lv_req;
    }

    /**
     * RD2API_HISTORY_NEW_SELECTED_CUSTOMIZE_MATCH
     */
    public static Command.RD2_REQ getHistoryNewSelectedCustomizeMatch(int query_datetime, int[] customize_id, int page_no, int page_robserve) {
        Command.RD2_REQ lv_req = new Command.RD2_REQ(RD2Smart.HISTORY_NEW_SELECTED_CUSTOMIZE_MATCH_REQ);

        byte[] body = null;
        try {
            MessageBufferPacker packer = MessagePack.newDefaultBufferPacker();
            // Same five-element layout as getHistoryCustomizeMatchRemoved; only the request type
            // differs.
            packer.packArrayHeader(5); // 陣列欄位數量

            packer.packInt(RD2Smart.getInstance().token()); // 使用者編號 Token
            packer.packByte((byte) query_datetime);
            packer.packArrayHeader(customize_id.length); // 陣列欄位數量
            for (int temp_customize_id : customize_id) {
                packer.packInt(temp_customize_id);
            }
            packer.packShort((short) page_no);
            packer.packShort((short) page_robserve);

            body = packer.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        }
        lv_req.body = body;

        return lv_req;
    }

    /**
     * RD2_API_HISTORY_STRATEGY_MATCH
     */
    public static Command.RD2_REQ getHistoryStrategyMatch(int query_datetime, int strategy_id, char queue_order, int page_no, int page_robserve) {
        Command.RD2_REQ lv_req = new Command.RD2_REQ(RD2Smart.HISTORY_STRATEGY_MATCH_REQ);

        byte[] body = null;
        try {
            MessageBufferPacker packer = MessagePack.newDefaultBufferPacker();
            // Six elements: token, query_datetime, strategy_id, queue_order, page_no,
            // page_robserve.
            packer.packArrayHeader(6); // 陣列欄位數量

            packer.packInt(RD2Smart.getInstance().token()); // 使用者編號 Token
            packer.packByte((byte) query_datetime);
            packer.packInt(strategy_id);
            // The char is narrowed to its low 8 bits, so 'A' is sent as 65, while characters above
            // U+00FF lose their high byte.
            packer.packByte((byte) queue_order);
            packer.packShort((short) page_no);
            packer.packShort((short) page_robserve);

            body = packer.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        }
        lv_req.body = body;

        return lv_req;
    }

    /**
     * RD2_API_ITEM_DATA
     */
    public static Command.RD2_REQ getItemData(int item_id) {
        Command.RD2_REQ lv_req = new Command.RD2_REQ(RD2Smart.GET_ITEM_DATA_REQ);

        byte[] body = null;
        try {
            MessageBufferPacker packer = MessagePack.newDefaultBufferPacker();
            packer.packArrayHeader(2); // 陣列欄位數量

            packer.packInt(RD2Smart.getInstance().token()); // 使用者編號 Token
            // item_id is narrowed to a short, so ids above 32767 wrap to negative values.
            packer.packShort((short) item_id);

            body = packer.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        }
        lv_req.body = body;

        return lv_req;
    }

    /**
     * RD2API_NEW_SELECTED_CUSTOMIZE_MATCH
     */
    public static Command.RD2_REQ getNewSelectedCustomizeMatch(int[] customize_id, int page_no, int page_robserve) {
        Command.RD2_REQ lv_req = new Command.RD2_REQ(RD2Smart.NEW_SELECTED_CUSTOMIZE_MATCH_REQ);

        byte[] body = null;
        try {
            MessageBufferPacker packer = MessagePack.newDefaultBufferPacker();
            // Same four-element layout as getCustomizeMatchRemoved and getSelectedCustomizeMatch;
            // the request type is the only difference.
            packer.packArrayHeader(4); // 陣列欄位數量

            packer.packInt(RD2Smart.getInstance().token()); // 使用者編號 Token
            packer.packArrayHeader(customize_id.length); // 陣列欄位數量
            for (int temp_customize_id : customize_id) {
                packer.packInt(temp_customize_id);
            }
            packer.packShort((short) page_no);
            packer.packShort((short) page_robserve);

            body = packer.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        }
        lv_req.body = body;

        return lv_req;
    }

    /**
     * RD2_API_SELECTED_CUSTOMIZE_MATCH
     */
    public static Command.RD2_REQ getSelectedCustomizeMatch(int[] customize_id, int page_no, int page_robserve) {
        Command.RD2_REQ lv_req = new Command.RD2_REQ(RD2Smart.SELECTED_CUSTOMIZE_MATCH_REQ);

        byte[] body = null;
        try {
            MessageBufferPacker packer = MessagePack.newDefaultBufferPacker();
            packer.packArrayHeader(4); // 陣列欄位數量

            packer.packInt(RD2Smart.getInstance().token()); // 使用者編號 Token
            packer.packArrayHeader(customize_id.length); // 陣列欄位數量
            for (int temp_customize_id : customize_id) {
                packer.packInt(temp_customize_id);
            }
            packer.packShort((short) page_no);
            packer.packShort((short) page_robserve);

            body = packer.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        }
        lv_req.body = body;

        return lv_req;
    }

    /**
     * RD2_API_SELECTED_STRATEGY_MATCH
     */
    public static Command.RD2_REQ getSelectedStrategyMatch(int[] strategy_id_arr) {
        Command.RD2_REQ lv_req = new Command.RD2_REQ(RD2Smart.SELECTED_STRATEGY_MATCH_REQ);

        byte[] body = null;
        try {
            MessageBufferPacker packer = MessagePack.newDefaultBufferPacker();
            // Unlike getGroupSelectedStrategy, the ids are packed as one flat array right after
            // the token, with no per-policy wrapping.
            packer.packArrayHeader(2); // 陣列欄位數量

            packer.packInt(RD2Smart.getInstance().token()); // 使用者編號 Token
            packer.packArrayHeader(strategy_id_arr.length); // 陣列欄位數量
            for(int temp_strategy_id:strategy_id_arr){
                packer.packInt(temp_strategy_id);
            }

            body = packer.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        }
        lv_req.body = body;

        return lv_req;
    }

    /**
     * RD2_API_SETTING_FILE
     */
    public static Command.RD2_REQ getSettingFile() {
        Command.RD2_REQ lv_req = new Command.RD2_REQ(RD2Smart.GET_SETTING_FILE_REQ);

        // The body is just [token], and it is null if packing failed.
        byte[] body = onlyTokenToMessagePack();
        lv_req.body = body;

        return lv_req;
    }

    /**
     * RD2_API_STRATEGY_MATCH
     */
    public static Command.RD2_REQ getStrategyMatch(int strategy_id, char queue_order, int page_no, int page_robserve) {
        Command.RD2_REQ lv_req = new Command.RD2_REQ(RD2Smart.STRATEGY_MATCH_REQ);

        byte[] body = null;
        try {
            MessageBufferPacker packer = MessagePack.newDefaultBufferPacker();
            // Five elements: the layout of getHistoryStrategyMatch without query_datetime.
            packer.packArrayHeader(5); // 陣列欄位數量

            packer.packInt(RD2Smart.getInstance().token()); // 使用者編號 Token
            packer.packInt(strategy_id);
            packer.packByte((byte) queue_order);
            packer.packShort((short) page_no);
            packer.packShort((short) page_robserve);

            body = packer.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        }
        lv_req.body = body;

        return lv_req;
    }

    /**
     * 只給 Token 的 PA (宣告用)
     */
    private static byte[] onlyTokenToMessagePack() {
        byte[] body = null;
        try {
            MessageBufferPacker packer = MessagePack.newDefaultBufferPacker();
            // A one-element array keeps the same top-level framing as the other bodies while
            // holding only the token.
            packer.packArrayHeader(1); // 陣列欄位數量
            packer.packInt(RD2Smart.getInstance().token()); // 使用者編號 Token

            body = packer.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns null when packing threw, and getSettingFile puts that value straight into the
        // request.
        return body;
    }
}
