/*
 * Converts JSON response text into plain result objects: a home page of several lists, a stock
 * detail with a quote block and a thread list, a topic list, a user profile, full account data, a
 * page of fans and a page of posts. Every method follows one shape: null input returns null, a
 * "code" of "1" copies "message" and returns at once, and each other value is copied only when its
 * key is present. Array entries become items in a new ArrayList, one per entry and in order. A
 * JSONException is caught and printed, and the object filled so far is returned, so callers can
 * get partly filled results. The methods share no state and may be called in any order.
 */
package com.drateto.telegram.parser;

import com.drateto.variable.object.GubaHomeList;
import com.drateto.variable.object.GubaHotItem;
import com.drateto.variable.object.GubaHotStock;
import com.drateto.variable.object.GubaHotTopic;
import com.drateto.variable.object.GubaHotUser;
import com.drateto.variable.object.GubaStockDetial;
import com.drateto.variable.object.GubaStockDetialList;
import com.drateto.variable.object.GubaTopicList;
import com.drateto.variable.object.GubaUserContent;
import com.drateto.variable.object.GubaUserFans;
import com.drateto.variable.object.GubaUserFansList;
import com.drateto.variable.object.GubaUserPost;
import com.drateto.variable.object.GubaUserPostList;
import com.drateto.variable.object.Guba_user_data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields, so each static method depends only on its argument.
 */
public class GubaParser {
	/**
	 * Reads five optional arrays under the "list" object into five ArrayLists on one GubaHomeList,
	 * in a fixed order: hot texts, hot stocks, hot topics, active users, public users.
	 */
	public static GubaHomeList parserGubaHome(String obj) {
		if (obj == null)
			return null;

		GubaHomeList object = new GubaHomeList();
		// The arrays start as null and stay null when their key is absent; the loops never touch
		// them then, because count is set to zero first.
		JSONArray hotTextList = null, hotStockList = null, hotTopicList = null, activeUserList = null, publicUserList = null;
		JSONObject list = null;
		int count = 0;
		JSONObject messageObj = null;

		try {
			messageObj = new JSONObject(obj);
			// A missing "code" is not an error: parsing goes on with code left unassigned. Any
			// code other than "1" is stored and parsing also goes on.
			if (messageObj.has("code")) {
				object.code = messageObj.getString("code").trim();
				if ("1".equals(object.code)) {
					// "message" is read without a has() check, so a body with code "1" and no
					// message throws JSONException here; the catch then returns an object holding
					// only the code.
					object.message = messageObj.getString("message").trim();
					return object;
				}
			}

			// Without "list" the method returns before any of the five lists is assigned, so all
			// of them are left as GubaHomeList leaves them.
			if (messageObj.has("list") == false) {
				return object;
			}

			list = messageObj.getJSONObject("list");
			// count carries over between the five sections, so it must be reset to zero when a key
			// is missing; otherwise the next loop would run the previous array's length over a
			// null array.
			if (list.has("hotTextList") == false) {
				count = 0;
			} else {
				hotTextList = list.getJSONArray("hotTextList");
				count = hotTextList.length();
			}

			// The list is created even when count is zero, so a present "list" object with no
			// "hotTextList" yields an empty hotItems rather than an unassigned one.
			object.hotItems = new ArrayList<GubaHotItem>();
			for (int i = 0; i < count; i++) {
				GubaHotItem item = new GubaHotItem();
				// Each entry is cast straight to JSONObject, so the arrays are expected to hold
				// objects; an entry lacking a key keeps that item field unassigned while the item
				// is still added.
				if (((JSONObject) hotTextList.get(i)).has("rowkey")) {
					item.rowkey = ((JSONObject) hotTextList.get(i)).getString("rowkey");
				}

				if (((JSONObject) hotTextList.get(i)).has("title")) {
					item.title = ((JSONObject) hotTextList.get(i)).getString("title");
				}

				if (((JSONObject) hotTextList.get(i)).has("lauds")) {
					item.lauds = ((JSONObject) hotTextList.get(i)).getString("lauds");
				}
				object.hotItems.add(item);
			}

			// Sections are parsed one after another inside one try, so if "hotStockGubaList" is
			// not an array, getJSONArray throws, hotItems stays filled and the three lists after
			// it stay unassigned.
			if (list.has("hotStockGubaList") == false) {
				count = 0;
			} else {
				hotStockList = list.getJSONArray("hotStockGubaList");
				count = hotStockList.length();
			}

			object.stockItems = new ArrayList<GubaHotStock>();
			for (int i = 0; i < count; i++) {
				GubaHotStock item = new GubaHotStock();
				if (((JSONObject) hotStockList.get(i)).has("rowkey")) {
					item.rowkey = ((JSONObject) hotStockList.get(i)).getString("rowkey");
				}

				if (((JSONObject) hotStockList.get(i)).has("guba_name")) {
					item.guba_name = ((JSONObject) hotStockList.get(i)).getString("guba_name");
				}

				if (((JSONObject) hotStockList.get(i)).has("stock_id")) {
					item.stock_id = ((JSONObject) hotStockList.get(i)).getString("stock_id");
				}

				object.stockItems.add(item);
			}

			// Hot topics read only "rowkey" and "guba_name"; parserGubaStockList fills the same
			// item type from other key names.
			if (list.has("hotTopicGubaList") == false) {
				count = 0;
			} else {
				hotTopicList = list.getJSONArray("hotTopicGubaList");
				count = hotTopicList.length();
			}
			object.topicsItems = new ArrayList<GubaHotTopic>();
			for (int i = 0; i < count; i++) {
				GubaHotTopic item = new GubaHotTopic();
				if (((JSONObject) hotTopicList.get(i)).has("rowkey")) {
					item.rowkey = ((JSONObject) hotTopicList.get(i)).getString("rowkey");
				}

				if (((JSONObject) hotTopicList.get(i)).has("guba_name")) {
					item.guba_name = ((JSONObject) hotTopicList.get(i)).getString("guba_name");
				}

				object.topicsItems.add(item);
			}

			if (list.has("activeUserList") == false) {
				count = 0;
			} else {
				activeUserList = list.getJSONArray("activeUserList");
				count = activeUserList.length();
			}
			// Active users and public users are built the same way, from the same four keys, into
			// separate lists of the same item type.
			object.hotUsers = new ArrayList<GubaHotUser>();
			for (int i = 0; i < count; i++) {
				GubaHotUser item = new GubaHotUser();
				if (((JSONObject) activeUserList.get(i)).has("rowkey")) {
					item.rowkey = ((JSONObject) activeUserList.get(i)).getString("rowkey");
				}

				if (((JSONObject) activeUserList.get(i)).has("nick_name")) {
					item.nick_name = ((JSONObject) activeUserList.get(i)).getString(
							"nick_name");
				}

				if (((JSONObject) activeUserList.get(i)).has("texts")) {
					item.texts = ((JSONObject) activeUserList.get(i)).getString("texts");
				}

				if (((JSONObject) activeUserList.get(i)).has("photo")) {
					item.photo = ((JSONObject) activeUserList.get(i)).getString("photo");
				}
				object.hotUsers.add(item);
			}

			if (list.has("publicUserList") == false) {
				count = 0;
			} else {
				publicUserList = list.getJSONArray("publicUserList");
				count = publicUserList.length();
			}
			object.publicUsers = new ArrayList<GubaHotUser>();
			for (int i = 0; i < count; i++) {
				GubaHotUser item = new GubaHotUser();
				if (((JSONObject) publicUserList.get(i)).has("rowkey")) {
					item.rowkey = ((JSONObject) publicUserList.get(i)).getString("rowkey");
				}

				if (((JSONObject) publicUserList.get(i)).has("nick_name")) {
					item.nick_name = ((JSONObject) publicUserList.get(i)).getString(
							"nick_name");
				}

				if (((JSONObject) publicUserList.get(i)).has("texts")) {
					item.texts = ((JSONObject) publicUserList.get(i)).getString("texts");
				}

				if (((JSONObject) publicUserList.get(i)).has("photo")) {
					item.photo = ((JSONObject) publicUserList.get(i)).getString("photo");
				}
				object.publicUsers.add(item);
			}

		} catch (JSONException e) {
			// Handling ends here for any JSON error, so the object returned reflects every step
			// that finished before the failing one.
			e.printStackTrace();
		}

		return object;
	}

	/**
	 * Reads paging counts, an optional "quote" object with price fields and a line graph, then an
	 * optional "theme" array of threads.
	 */
	public static GubaStockDetialList parserGubaStockContent(String obj) {
		if (obj == null)
			return null;

		GubaStockDetialList object = new GubaStockDetialList();
		JSONArray theme = null, lineGraph = null;

		JSONObject messageObj = null, quote = null;

		try {
			messageObj = new JSONObject(obj);
			if (messageObj.has("code")) {
				object.code = messageObj.getString("code").trim();
				if ("1".equals(object.code)) {
					object.message = messageObj.getString("message").trim();
					return object;
				}
			}

			// This response uses "pages" for its paging value, while the fans and posts parsers
			// read "page".
			if (messageObj.has("total")) {
				object.total = messageObj.getString("total").trim();
			}

			if (messageObj.has("pages")) {
				object.pages = messageObj.getString("pages").trim();
			}

			if (messageObj.has("count")) {
				object.count = messageObj.getString("count").trim();
			}

			// quote stays null when the key is missing, and the block below is skipped, so none of
			// the quote fields are assigned.
			if (messageObj.has("quote")) {
				quote = messageObj.getJSONObject("quote");
			}

			if (quote != null) {
				if (quote.has("lineGraph")) {
					lineGraph = quote.getJSONArray("lineGraph");
					// The array is sized from the JSON array, so a graph of, for example, 240
					// points gives a String[240] filled index by index; with no "lineGraph" key,
					// object.lineGraph is not assigned.
					object.lineGraph = new String[lineGraph.length()];
					for (int i = 0; i < lineGraph.length(); i++) {
						// getString(i) reads each point as a string value, not as a parsed number.
						object.lineGraph[i] = lineGraph.getString(i).toString();
					}
				}

				if (quote.has("id")) {
					object.id = quote.getString("id");
				}

				if (quote.has("name")) {
					object.name = quote.getString("name");
				}

				if (quote.has("lastPrice")) {
					object.lastPrice = quote.getString("lastPrice");
				}

				if (quote.has("preClosePrice")) {
					object.preClosePrice = quote.getString("preClosePrice");
				}

				if (quote.has("hiPrice")) {
					object.hiPrice = quote.getString("hiPrice");
				}

				if (quote.has("lowPrice")) {
					object.lowPrice = quote.getString("lowPrice");
				}

				if (quote.has("changeRate")) {
					object.changeRate = quote.getString("changeRate");
				}

				if (quote.has("volume")) {
					object.volume = quote.getString("volume");
				}

				if (quote.has("nowVolume")) {
					object.nowVolume = quote.getString("nowVolume");
				}

				if (quote.has("turnoverRate")) {
					object.turnoverRate = quote.getString("turnoverRate");
				}

				if (quote.has("limitUp")) {
					object.limitUp = quote.getString("limitUp");
				}

				if (quote.has("limitDown")) {
					object.limitDown = quote.getString("limitDown");
				}

				if (quote.has("change")) {
					object.change = quote.getString("change");
				}

				if (quote.has("averageValue")) {
					object.averageValue = quote.getString("averageValue");
				}

				if (quote.has("amount")) {
					object.amount = quote.getString("amount");
				}

				if (quote.has("volumeRatio")) {
					object.volumeRatio = quote.getString("volumeRatio");
				}

				if (quote.has("totalVolume")) {
					object.totalVolume = quote.getString("totalVolume");
				}

				if (quote.has("flowVolume")) {
					object.flowVolume = quote.getString("flowVolume");
				}

				// Key lookup is case-sensitive, so only an upper-case "PE" key fills this field.
				if (quote.has("PE")) {
					object.PE = quote.getString("PE");
				}

				if (quote.has("amplitudeRate")) {
					object.amplitudeRate = quote.getString("amplitudeRate");
				}
			}

			// The quote is read before the theme, so a missing or malformed "theme" still leaves
			// all quote fields set on the returned object.
			if (messageObj.has("theme") == false) {
				return object;
			}
			theme = messageObj.getJSONArray("theme");
			object.theme = new ArrayList<GubaStockDetial>();
			// Each thread entry becomes one GubaStockDetial; absent keys leave its fields
			// unassigned, and the item is always added.
			for (int i = 0; i < theme.length(); i++) {
				GubaStockDetial item = new GubaStockDetial();
				if (((JSONObject) theme.get(i)).has("id")) {
					item.id = ((JSONObject) theme.get(i)).getString("id");
				}

				if (((JSONObject) theme.get(i)).has("type")) {
					item.type = ((JSONObject) theme.get(i)).getString("type");
				}

				if (((JSONObject) theme.get(i)).has("title")) {
					item.title = ((JSONObject) theme.get(i)).getString("title");
				}

				if (((JSONObject) theme.get(i)).has("author_id")) {
					item.author_id = ((JSONObject) theme.get(i)).getString("author_id");
				}

				if (((JSONObject) theme.get(i)).has("author_name")) {
					item.author_name = ((JSONObject) theme.get(i)).getString("author_name");
				}

				if (((JSONObject) theme.get(i)).has("publish_date")) {
					item.publish_date = ((JSONObject) theme.get(i)).getString("publish_date");
				}

				if (((JSONObject) theme.get(i)).has("last_update")) {
					item.last_update = ((JSONObject) theme.get(i)).getString("last_update");
				}

				if (((JSONObject) theme.get(i)).has("replies")) {
					item.replies = ((JSONObject) theme.get(i)).getString("replies");
				}

				if (((JSONObject) theme.get(i)).has("views")) {
					item.views = ((JSONObject) theme.get(i)).getString("views");
				}

				// The click flag is kept as the raw string from the response, with no conversion
				// to a boolean.
				if (((JSONObject) theme.get(i)).has("isClickedLaud")) {
					item.isClickedLaud = ((JSONObject) theme.get(i))
							.getString("isClickedLaud");
				}
				object.theme.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}

	/**
	 * Builds a topic list from the "guba" array nested inside the "list" object, plus two
	 * top-level header values.
	 */
	public static GubaTopicList parserGubaStockList(String obj) {
		if (obj == null)
			return null;

		GubaTopicList object = new GubaTopicList();
		JSONArray guba = null;
		JSONObject messageObj = null, list = null;

		try {
			messageObj = new JSONObject(obj);
			if (messageObj.has("code")) {
				object.code = messageObj.getString("code").trim();
				if ("1".equals(object.code)) {
					object.message = messageObj.getString("message").trim();
					return object;
				}
			}

			// The header values are read before the nested lists, so they survive the early
			// returns below.
			if (messageObj.has("title_image")) {
				object.title_image = messageObj.getString("title_image").trim();
			}

			if (messageObj.has("sub_type")) {
				object.sub_type = messageObj.getString("sub_type").trim();
			}

			// Two early exits: a missing "list" object or a missing "guba" array leaves
			// object.item unassigned while code and header values remain set.
			if (messageObj.has("list") == false) {
				return object;
			}
			list = messageObj.getJSONObject("list");

			if (list.has("guba") == false) {
				return object;
			}
			guba = list.getJSONArray("guba");

			object.item = new ArrayList<GubaHotTopic>();
			for (int i = 0; i < guba.length(); i++) {
				GubaHotTopic item = new GubaHotTopic();
				// Keys are renamed on the way in: "id" goes to rowkey and "name" to guba_name. For
				// example {"list":{"guba":[{"id":"7","name":"A"}]}} gives one item with rowkey "7"
				// and guba_name "A".
				if (((JSONObject) guba.get(i)).has("id")) {
					item.rowkey = ((JSONObject) guba.get(i)).getString("id");
				}

				if (((JSONObject) guba.get(i)).has("name")) {
					item.guba_name = ((JSONObject) guba.get(i)).getString("name");
				}
				object.item.add(item);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}

	/**
	 * Copies flat profile values from the top level of the response; there are no arrays to walk.
	 */
	public static GubaUserContent parserGubaUser(String obj) {
		if (obj == null)
			return null;

		GubaUserContent object = new GubaUserContent();
		JSONObject messageObj = null;

		try {
			messageObj = new JSONObject(obj);
			if (messageObj.has("code")) {
				object.code = messageObj.getString("code").trim();
				if ("1".equals(object.code)) {
					object.message = messageObj.getString("message").trim();
					return object;
				}
			}

			// Top-level values are trimmed of surrounding whitespace here, while values read from
			// array entries in the other methods are copied as they arrive.
			if (messageObj.has("age")) {
				object.age = messageObj.getString("age").trim();
			}

			if (messageObj.has("visit")) {
				object.visit = messageObj.getString("visit").trim();
			}

			if (messageObj.has("followers")) {
				object.followers = messageObj.getString("followers").trim();
			}

			if (messageObj.has("nick_name")) {
				object.nick_name = messageObj.getString("nick_name").trim();
			}

			if (messageObj.has("fans")) {
				object.fans = messageObj.getString("fans").trim();
			}

			if (messageObj.has("photo")) {
				object.photo = messageObj.getString("photo").trim();
			}

			if (messageObj.has("stocks")) {
				object.stocks = messageObj.getString("stocks").trim();
			}

			if (messageObj.has("description")) {
				object.description = messageObj.getString("description").trim();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return object;
	}

	/**
	 * Copies flat account values from the top level of the response, each trimmed and each
	 * optional.
	 */
	public static Guba_user_data parserGubaUserData(String obj) {
		if (obj == null)
			return null;

		Guba_user_data object = new Guba_user_data();
		JSONObject messageObj = null;

		try {
			messageObj = new JSONObject(obj);
			if (messageObj.has("code")) {
				object.code = messageObj.getString("code").trim();
				if ("1".equals(object.code)) {
					object.message = messageObj.getString("message").trim();
					return object;
				}
			}

			// The JSON key "ma" fills the account field; every other key here matches its field
			// name.
			if (messageObj.has("ma")) {
				object.account = messageObj.getString("ma").trim();
			}

			if (messageObj.has("password")) {
				object.password = messageObj.getString("password").trim();
			}

			if (messageObj.has("name")) {
				object.name = messageObj.getString("name").trim();
			}

			if (messageObj.has("nick_name")) {
				object.nick_name = messageObj.getString("nick_name").trim();
			}

			if (messageObj.has("photo")) {
				object.photo = messageObj.getString("photo").trim();
			}

			if (messageObj.has("sex")) {
				object.sex = messageObj.getString("sex").trim();
			}

			if (messageObj.has("birthday")) {
				object.birthday = messageObj.getString("birthday").trim();
			}

			if (messageObj.has("mobile")) {
				object.mobile = messageObj.getString("mobile").trim();
			}

			if (messageObj.has("email")) {
				object.email = messageObj.getString("email").trim();
			}

			if (messageObj.has("qq")) {
				object.qq = messageObj.getString("qq").trim();
			}

			if (messageObj.has("weibo")) {
				object.weibo = messageObj.getString("weibo").trim();
			}

			if (messageObj.has("province")) {
				object.province = messageObj.getString("province").trim();
			}

			if (messageObj.has("city")) {
				object.city = messageObj.getString("city").trim();
			}

			if (messageObj.has("address")) {
				object.address = messageObj.getString("address").trim();
			}

			if (messageObj.has("job")) {
				object.job = messageObj.getString("job").trim();
			}

			if (messageObj.has("question")) {
				object.question = messageObj.getString("question").trim();
			}

			if (messageObj.has("answer")) {
				object.answer = messageObj.getString("answer").trim();
			}

			if (messageObj.has("privacy")) {
				object.privacy = messageObj.getString("privacy").trim();
			}

			if (messageObj.has("remind_comment")) {
				object.remind_comment = messageObj.getString("remind_comment")
						.trim();
			}

			if (messageObj.has("remind_talk_me")) {
				object.remind_talk_me = messageObj.getString("remind_talk_me")
						.trim();
			}

			if (messageObj.has("remind_add_fans")) {
				object.remind_add_fans = messageObj
						.getString("remind_add_fans").trim();
			}

			if (messageObj.has("description")) {
				object.description = messageObj.getString("description").trim();
			}

			if (messageObj.has("userStatus")) {
				object.userStatus = messageObj.getString("userStatus").trim();
			}

			if (messageObj.has("creationDate")) {
				object.creationDate = messageObj.getString("creationDate")
						.trim();
			}

			if (messageObj.has("isAuthenticate")) {
				object.isAuthenticate = messageObj.getString("isAuthenticate")
						.trim();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return object;
	}

	/**
	 * Reads paging values and a "list" array of fan entries into GubaUserFansList items.
	 */
	public static GubaUserFans parserGubaUserFans(String obj) {
		if (obj == null)
			return null;

		GubaUserFans object = new GubaUserFans();
		JSONArray list = null;
		JSONObject messageObj = null;

		try {
			messageObj = new JSONObject(obj);
			if (messageObj.has("code")) {
				object.code = messageObj.getString("code").trim();
				if ("1".equals(object.code)) {
					object.message = messageObj.getString("message").trim();
					return object;
				}
			}

			if (messageObj.has("total")) {
				object.total = messageObj.getString("total").trim();
			}

			if (messageObj.has("page")) {
				object.page = messageObj.getString("page").trim();
			}

			if (messageObj.has("count")) {
				object.count = messageObj.getString("count").trim();
			}

			// Here "list" must be an array, unlike the home response where it is an object; if it
			// is an object, getJSONArray throws, the catch returns the object and list stays
			// unassigned.
			if (messageObj.has("list") == false) {
				return object;
			}
			list = messageObj.getJSONArray("list");
			object.list = new ArrayList<GubaUserFansList>();
			// One item per entry, in array order; a fan entry with none of the seven keys still
			// adds an item with every field unassigned.
			for (int i = 0; i < list.length(); i++) {
				GubaUserFansList gubaUserFansList = new GubaUserFansList();
				if (((JSONObject) list.get(i)).has("description")) {
					gubaUserFansList.description = ((JSONObject) list.get(i)).getString(
							"description");
				}

				if (((JSONObject) list.get(i)).has("id")) {
					gubaUserFansList.id = ((JSONObject) list.get(i)).getString("id");
				}

				if (((JSONObject) list.get(i)).has("name")) {
					gubaUserFansList.name = ((JSONObject) list.get(i)).getString("name");
				}

				if (((JSONObject) list.get(i)).has("followers")) {
					gubaUserFansList.followers = ((JSONObject) list.get(i)).getString(
							"followers");
				}

				if (((JSONObject) list.get(i)).has("photo")) {
					gubaUserFansList.photo = ((JSONObject) list.get(i)).getString("photo");
				}

				if (((JSONObject) list.get(i)).has("stock")) {
					gubaUserFansList.stock = ((JSONObject) list.get(i)).getString("stock");
				}

				if (((JSONObject) list.get(i)).has("fans")) {
					gubaUserFansList.fans = ((JSONObject) list.get(i)).getString("fans");
				}
				object.list.add(gubaUserFansList);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return object;
	}

	/**
	 * Reads paging values and a "list" array of post entries into GubaUserPostList items, in the
	 * same way as the fans parser.
	 */
	public static GubaUserPost parserGubaUserPost(String obj) {
		if (obj == null)
			return null;

		GubaUserPost object = new GubaUserPost();
		JSONArray list = null;
		JSONObject messageObj = null;

		try {
			messageObj = new JSONObject(obj);
			if (messageObj.has("code")) {
				object.code = messageObj.getString("code").trim();
				if ("1".equals(object.code)) {
					object.message = messageObj.getString("message").trim();
					return object;
				}
			}

			if (messageObj.has("total")) {
				object.total = messageObj.getString("total").trim();
			}

			if (messageObj.has("page")) {
				object.page = messageObj.getString("page").trim();
			}

			if (messageObj.has("count")) {
				object.count = messageObj.getString("count").trim();
			}

			if (messageObj.has("list") == false) {
				return object;
			}
			list = messageObj.getJSONArray("list");
			object.list = new ArrayList<GubaUserPostList>();
			for (int i = 0; i < list.length(); i++) {
				GubaUserPostList gubaUserPostList = new GubaUserPostList();
				if (((JSONObject) list.get(i)).has("id")) {
					gubaUserPostList.id = ((JSONObject) list.get(i)).getString("id");
				}

				if (((JSONObject) list.get(i)).has("title")) {
					gubaUserPostList.title = ((JSONObject) list.get(i)).getString("title");
				}

				// The date key read here is "public_date", and it fills the field of the same
				// name.
				if (((JSONObject) list.get(i)).has("public_date")) {
					gubaUserPostList.public_date = ((JSONObject) list.get(i)).getString(
							"public_date");
				}

				if (((JSONObject) list.get(i)).has("guba_id")) {
					gubaUserPostList.guba_id = ((JSONObject) list.get(i)).getString("guba_id");
				}

				if (((JSONObject) list.get(i)).has("guba_name")) {
					gubaUserPostList.guba_name = ((JSONObject) list.get(i)).getString(
							"guba_name");
				}

				if (((JSONObject) list.get(i)).has("views")) {
					gubaUserPostList.views = ((JSONObject) list.get(i)).getString("views");
				}

				if (((JSONObject) list.get(i)).has("replies")) {
					gubaUserPostList.replies = ((JSONObject) list.get(i)).getString("replies");
				}
				object.list.add(gubaUserPostList);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// As in the other parsers, a JSON failure inside the loop leaves object.list holding only
		// the entries added before it.
		return object;
	}

}
