/*
 * Builds a Comment from the row a Cursor is currently positioned on, reading the stock id and the
 * comment text by column name; a null cursor yields null rather than an exception.
 */
package com.drateto.appwidget.sqlite.objectConvert;

import android.database.Cursor;

import com.drateto.appwidget.sqlite.object.Comment;
import com.drateto.appwidget.sqlite.table.CommentHelper;

public class CommentConverter {

    public static Comment toObject(Cursor cursor) {
        if (cursor != null) {
            Comment comment = new Comment();
            comment.setStockId(cursor.getString(cursor.getColumnIndex(CommentHelper.CommentTitle.STOCK_ID.toString())));
            comment.setComment(cursor.getString(cursor.getColumnIndex(CommentHelper.CommentTitle.COMMENT.toString())));
            return comment;
        } else {
            return null;
        }
    }
}
