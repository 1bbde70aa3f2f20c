/*
 * Keeps two static channel lists, user and other, that every caller shares, and refills them with
 * names from message properties. getUserChannel and getOtherChannel clear the matching list, look
 * up each name, and rebuild the list through initUserChannels or initOtherChannels. They return
 * the same list object each time, so a later call empties lists handed out earlier. The save
 * methods only renumber and flag items in place.
 */
package com.drateto.widget.gridview;

import android.content.Context;

import com.drateto.variable.utility.CommonUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class ChannelManage {

    /**
     * 默认的用户选择频道列表
     */
    public static List<ChannelItem> defaultUserChannels = new ArrayList<ChannelItem>();
    /**
     * 默认的其他频道列表
     */
    public static List<ChannelItem> defaultOtherChannels = new ArrayList<ChannelItem>();
    private boolean userExist = false;
    /**
     * Lazily created by getManage; the private constructor leaves that as the only way for other
     * classes to get an instance.
     */
    public static ChannelManage channelManage;

    /**
     * 静态工厂方法
     */
    public static ChannelManage getManage() {
        if (channelManage == null) {
            channelManage = new ChannelManage();
        }
        return channelManage;
    }

    /**
     * 初始化其他頻道
     */
    public static void initOtherChannels(int[] ids, String[] names) {
        if (names == null || ids == null)
            return;

        // Appends without clearing, one item per name, so ids must be at least as long as names.
        // The last two arguments are the index and 0.
        for (int i = 0; i < names.length; i++) {
            defaultOtherChannels.add(new ChannelItem(ids[i], names[i], i, 0));
        }
    }

    /**
     * 初始化用戶頻道
     */
    public static void initUserChannels(int[] ids, String[] names) {
        if (names == null || ids == null)
            return;
        for (int i = 0; i < names.length; i++) {
            // Same as initOtherChannels but passes 1 as the last argument.
            defaultUserChannels.add(new ChannelItem(ids[i], names[i], i, 1));
        }

    }

    /**
     * 获取其他的頻道
     *
     * @return List[ChannelItem]
     */
    public List<ChannelItem> getOtherChannel(Context context, int[] ids, String[] channelKey) {
        // A null ids array yields the shared list, emptied.
        if (ids == null) {
            defaultOtherChannels.clear();
            return defaultOtherChannels;
        }
        Properties prop = CommonUtility.getMessageProperties(context);
        if (defaultOtherChannels != null) {
            defaultOtherChannels.clear();
        }
        String[] otherChannel = new String[ids.length];
        // ids index into channelKey: ids {2, 0} with keys {a, b, c} looks up c, then a. A missing
        // property gives an empty name.
        for (int i = 0; i < ids.length; i++) {
            otherChannel[i] = prop.getProperty(channelKey[ids[i]], "");
        }
        initOtherChannels(ids, otherChannel);
        return defaultOtherChannels;
    }

    /**
     * 获取用户的頻道
     *
     * @return List[ChannelItem]
     */
    public List<ChannelItem> getUserChannel(Context context, int[] ids, String[] channelKey) {
        Properties prop = CommonUtility.getMessageProperties(context);
        if (defaultUserChannels != null) {
            defaultUserChannels.clear();
        }
        String[] otherChannel = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            otherChannel[i] = prop.getProperty(channelKey[ids[i]], "");
        }
        initUserChannels(ids, otherChannel);
        return defaultUserChannels;
    }

    /**
     * 保存其他頻道
     */
    public void saveOtherChannel(List<ChannelItem> userList) {
        ChannelItem item;
        // Order ids follow list position, e.g. the third item gets 2. Only the items themselves
        // are changed.
        for (int i = 0; i < userList.size(); i++) {
            item = userList.get(i);
            item.setOrderId(i);
            item.setSelected(0);
        }
    }

    /**
     * 保存用戶頻道
     */
    public void saveUserChannel(List<ChannelItem> userList) {
        ChannelItem item;
        for (int i = 0; i < userList.size(); i++) {
            item = userList.get(i);
            item.setOrderId(i);
            // Same renumbering as saveOtherChannel but flags each item with 1.
            item.setSelected(1);
        }
    }

    private ChannelManage() {
    }
}
