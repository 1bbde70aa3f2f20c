/*
 * Caches the date and content TextViews of a news row view so each label's findViewById lookup
 * runs once.
 */
package com.drateto.function.object;

import android.view.View;
import android.widget.TextView;

import com.drateto.function.R;

public class NewsRowWrapper { 
    private View newsRow = null; 
    private TextView newsDate = null; 
    private TextView newContent = null; 

    public NewsRowWrapper(View newsRow) { 
        this.newsRow = newsRow; 
    } 
     
    /**
     * Only the row reference changes. Labels cached earlier are kept and still returned by the
     * getters; a lookup in the new row happens only for a label not yet fetched.
     */
    public void updateNewsRow(View newsRow) {
    	this.newsRow = newsRow;
    }

    public TextView getNewsContentLabel() { 
        if (newContent == null) { 
            this.newContent = (TextView) newsRow.findViewById(R.id.news_content); 
        } 
        return this.newContent; 
    } 

    public TextView getNewsDateLabel() { 
        if (newsDate == null) { 
            this.newsDate =(TextView) newsRow.findViewById(R.id.news_date); 
        } 
        return newsDate; 
    } 
}
