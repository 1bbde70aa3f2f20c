/*
 * Serves as the shared entry point for user groups, their custom stock entries and per-stock
 * comments, all backed by one CustomHelper. getInstance builds the singleton from the first
 * context it receives and returns it on later calls. A new group's index comes from the current
 * group count, and new stock entries continue from the group's highest index. Deleting a group
 * removes its stock entries first.
 */
package com.drateto.appwidget.sqlite;

import android.content.Context;

import com.drateto.appwidget.sqlite.object.Comment;
import com.drateto.appwidget.sqlite.object.Group;
import com.drateto.appwidget.sqlite.object.STK;

import java.util.ArrayList;

public class GroupManager
{
	private static GroupManager instance = null;
	/**
	 * Static and set by the constructor, so every call goes through the one helper.
	 */
	private static CustomHelper dbHelper = null;

	public final static int MAX_GROUP_AMOUNT = 10;
	/**
	 * Used as the denominator in group labels; MAX_GROUP_AMOUNT is not read by these methods.
	 */
	public final static int MAX_CUSTOM_STK_AMOUNT = 30;

	private GroupManager(Context context)
	{
		dbHelper = new CustomHelper(context);
	}

	public static GroupManager getInstance(Context context)
	{
		// Later calls return the same instance whatever context they pass.
		if (instance == null)
			instance = new GroupManager(context);

		return instance;
	}

	public boolean addGroup(String groupName)
	{
		Group group = new Group();
		group.setName(groupName);
		// The new index equals the number of existing groups; with three groups the new one gets
		// index 3.
		int splitCount = getAllGroup().size();
		group.setIndex(splitCount);
		ArrayList<Group> ret = new ArrayList<Group>();
		ret.add(group);
		return dbHelper.insertGroup(ret);
	}

	public boolean deleteComment(String stockId)
	{
		return dbHelper.deleteComment(stockId);
	}

	public boolean deleteGroup(Group group)
	{
		// Stock entries are deleted by the group id as a string before the group row, and the
		// result of that delete is ignored.
		deleteStkByGroup(String.valueOf(group.getId()));
		return dbHelper.deleteGroup(group);
	}

	public boolean deleteStk(STK stk)
	{
		return dbHelper.deleteStk(stk);
	}

	public boolean deleteStkByGroup(String gid)
	{
		return dbHelper.deleteStkByGroup(gid);
	}

	public ArrayList<Group> getAllGroup()
	{
		// Null where and args select every group row.
		return dbHelper.queryGroup(null, null);
	}

	public ArrayList<String> getAllGroupNameWithCount()
	{
		ArrayList<Group> apps = getAllGroup();
		ArrayList<String> ret = new ArrayList<String>();

		for (Group app : apps)
		{
			int count = getStkByGroup(app).size();
			// A group named Tech with 4 entries gives "Tech(4/30)".
			ret.add(app.getName() + "(" + count + "/" + MAX_CUSTOM_STK_AMOUNT + ")");
		}

		return ret;
	}

	public ArrayList<Group> getAllGroupWithCount()
	{
		ArrayList<Group> apps = getAllGroup();
		for (Group app : apps)
		{
			int count = getStkByGroup(app).size();
			// The count is stored on each group object that is returned.
			app.setCount(count);
		}

		return apps;
	}

	public ArrayList<STK> getStkByGroup(Group group)
	{
		ArrayList<STK> stks = null;
		String where = "gid = ?";
		String[] args = { String.valueOf(group.getId()) };

		try
		{
			stks = dbHelper.queryCustomSTK(where, args);
		}
		// 查詢時發生 IllegalStateException，稍候再試一次
		catch	(IllegalStateException e)
		{
			// Retries once after 100 ms. An interrupt during the wait returns null, and a second
			// IllegalStateException is passed to the caller.
			try
			{
				Thread.sleep(100);
				stks = dbHelper.queryCustomSTK(where, args);
			}
			catch	(InterruptedException e1)
			{
				stks = null;
			}
		}

		return stks;
	}

	public boolean insertComment(String sid, String comment)
	{
		Comment temp = new Comment();
		temp.setStockId(sid);
		temp.setComment(comment);
		return dbHelper.insertComment(temp);
	}

	public boolean insertStkByIdToGroup(String sid, String skName, Group group)
	{
		// The new entry goes after the current highest index; a highest index of 5 gives 6.
		int maxIndex = dbHelper.getMaxIndexFromGroup(group);
		STK stk = new STK();
		stk.setSid(sid);
		stk.setGid(group.getId());
		stk.setIndex(maxIndex + 1);
		stk.setName(skName);

		return insertStkToGroup(stk, group);
	}

	public boolean insertStkListToGroupAndSetIndex(ArrayList<STK> stks, Group group)
	{
		int maxIndex = dbHelper.getMaxIndexFromGroup(group);

		// Entries get consecutive indexes after the highest; with a highest index of 5, three
		// entries get 6, 7 and 8, and each gets the group's id.
		for (STK stk : stks)
		{
			maxIndex++;
			stk.setIndex(maxIndex);
			stk.setGid(group.getId());
		}

		return dbHelper.insertCustomSTK(stks);
	}

	public boolean insertStkToGroup(STK stk, Group group)
	{
		// Only the group id is set; the entry keeps whatever index it already has.
		stk.setGid(group.getId());
		ArrayList<STK> items = new ArrayList<STK>();
		items.add(stk);
		return saveOrUpdateStks(items);
	}

	public String queryComment(String sid)
	{
		Comment comment = dbHelper.queryComment(sid);

		// Null when the stock has no comment.
		if (comment == null)
			return null;
		else
			return comment.getComment();
	}

	public boolean saveOrUpdateGroup(Group group)
	{
		return dbHelper.saveOrUpdateGroup(group);
	}

	public boolean saveOrUpdateGroups(ArrayList<Group> requestList)
	{
		return dbHelper.saveOrUpdateGroups(requestList);
	}

	public boolean saveOrUpdateStks(ArrayList<STK> stks)
	{
		// Saving goes through the custom stock insert.
		return dbHelper.insertCustomSTK(stks);
	}
}
