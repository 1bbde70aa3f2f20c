/*
 * Opens the group database file, which holds three tables: groups, custom stock entries and
 * comments. Each table is managed by a helper object built over this SQLiteOpenHelper. onCreate
 * and onUpgrade forward to all three in the same fixed order. The other methods pass straight
 * through. The exceptions are insertComment, which wraps one comment in a list, and queryComment,
 * which returns only the first match.
 */
package com.drateto.appwidget.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.drateto.appwidget.sqlite.object.Comment;
import com.drateto.appwidget.sqlite.object.Group;
import com.drateto.appwidget.sqlite.object.STK;
import com.drateto.appwidget.sqlite.table.CommentHelper;
import com.drateto.appwidget.sqlite.table.CustomSTKHelper;
import com.drateto.appwidget.sqlite.table.GroupHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class CustomHelper extends SQLiteOpenHelper
{
	private static final int DATABASE_VERSION = 1;

	/**
	 * Public, so other code can refer to this file by name.
	 */
	public static final String DATABASE_NAME = "drateto.finance.easy.group.db";

	private final GroupHelper mGroupDb;
	private final CustomSTKHelper mCustomDb;
	private final CommentHelper mCommentDb;

	public CustomHelper(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mGroupDb = new GroupHelper(this, DATABASE_NAME, DATABASE_VERSION);
		mCustomDb = new CustomSTKHelper(this, DATABASE_NAME, DATABASE_VERSION);
		mCommentDb = new CommentHelper(this, DATABASE_NAME, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// Tables are created in the order groups, custom stock entries, comments.
		mGroupDb.onCreate(db);
		mCustomDb.onCreate(db);
		mCommentDb.onCreate(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int ver, int ver2)
	{
		mGroupDb.onUpgrade(db, ver, ver2);
		mCustomDb.onUpgrade(db, ver, ver2);
		mCommentDb.onUpgrade(db, ver, ver2);
	}

	public boolean deleteComment(String stockId)
	{
		// Deletes comments whose stock id column equals the given id.
		return mCommentDb.delete(CommentHelper.CommentTitle.STOCK_ID.toString(), stockId);
	}

	public boolean deleteGroup(Group group)
	{
		return mGroupDb.delete(group);
	}

	public boolean insertMultiComment(List<Comment> comments)
	{
		return mCommentDb.insert(comments);
	}

	public boolean deleteStk(STK stk)
	{
		return mCustomDb.delete(stk);
	}

	public boolean deleteStkByGroup(String gid)
	{
		// Deletes every custom stock entry whose gid column equals the given group id.
		return mCustomDb.delete("gid", gid);
	}

	public int getMaxIndexFromGroup(Group group)
	{
		return mCustomDb.getMaxIndexFromGroup(group);
	}

	public boolean insertComment(Comment comment)
	{
		// A one-element list lets a single comment reuse the multi-row insert.
		List<Comment> comments = new ArrayList<Comment>(1);
		comments.add(comment);
		return mCommentDb.insert(comments);
	}

	public boolean insertCustomSTK(ArrayList<STK> customSTKs)
	{
		return mCustomDb.insert(customSTKs);
	}

	public boolean insertGroup(ArrayList<Group> groups)
	{
		return mGroupDb.insert(groups);
	}

	public Comment queryComment(String stockId)
	{
		// The filter is a name/value pair of the stock id column name and the id.
		List<Comment> comments = mCommentDb.query(new BasicNameValuePair(CommentHelper.CommentTitle.STOCK_ID.toString(), stockId));

		// A null result means no comment; otherwise the first row is returned.
		if (comments == null)
			return null;

		return comments.get(0);
	}

	public ArrayList<STK> queryCustomSTK(String where, String[] args)
	{
		return mCustomDb.query(where, args);
	}

	public ArrayList<Group> queryGroup(String where, String[] args)
	{
		return mGroupDb.query(where, args);
	}

	public boolean saveOrUpdateGroup(Group group)
	{
		// Both save methods call the group table's insert; whether existing rows are replaced
		// depends on that insert.
		return mGroupDb.insert(group);
	}

	public boolean saveOrUpdateGroups(ArrayList<Group> groups)
	{
		return mGroupDb.insert(groups);
	}
}
