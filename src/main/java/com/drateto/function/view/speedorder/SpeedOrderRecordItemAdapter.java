/*
 * Shows a list of recent STKItem entries as rows with a code column, a name column and an add
 * icon, with all three widths fixed once in the constructor. setStkItemArray supplies the list,
 * getCount and getItem read it, and getView inflates or recycles a row and sets two click handlers
 * that look the item up again by position. Rows are reused through a view holder stored as the
 * view's tag, so each bind clears the old values before writing new ones.
 */
package com.drateto.function.view.speedorder;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drateto.function.R;
import com.drateto.function.util.DratetoPopwindow;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;

import java.util.ArrayList;

/**
 * 近期查询Adapter
 * 
 */
public class SpeedOrderRecordItemAdapter extends BaseAdapter
{
    private final boolean DEBUG = false;
    private final String TAG = "RecordItemAdapter";
    private Activity activity;
    private IFunction function;
    private Bundle config;
    private int codeColumnWidth;
    private int nameColumnWidth;
    private int iconWidth;
    private int height;
    private ArrayList<STKItem> stkItemData;

    /**
     * Sizes are computed once from the screen width, so rows never re-measure. For example, if the
     * screen is 1080 px and getRatioWidth returns r px for r units, then tmpWidth is 1050, the
     * code column is 262, the icon is 30 and the name column is 758.
     */
    public SpeedOrderRecordItemAdapter( Activity activity, IFunction function, Bundle config ) {
        this.activity = activity;
        this.function = function;
        this.config = config;

        // Six 5-unit gaps are taken off the screen width before it is split into columns.
        int tmpWidth = (int) (UICalculator.getWidth( activity ) - UICalculator.getRatioWidth( activity, 5 ) * 6);
        height = (int) UICalculator.getRatioWidth( activity, 48 );

        // Integer division drops the remainder. The name column is whatever is left, so the three
        // widths always add up to exactly tmpWidth.
        codeColumnWidth = tmpWidth / 4;
        iconWidth = (int) UICalculator.getRatioWidth( activity, 30 );
        nameColumnWidth = tmpWidth - codeColumnWidth - iconWidth;
    }

    @Override
    public int getCount( ) {
        // Before setStkItemArray is called the list is null, and this reports 0 rows instead of
        // failing.
        return stkItemData == null ? 0 : stkItemData.size( );
    }

    @Override
    public long getItemId( int position ) {
        return position;
    }

    @Override
    public Object getItem( int position ) {
        // This is valid only for positions below getCount, because it reads the list directly with
        // no null or range check.
        return stkItemData.get( position );
    }

    /**
     * Returns the adapter's own list, so a caller that changes it changes what the rows show.
     */
    public ArrayList<STKItem> getsetStkItemArray( ) {
        return stkItemData;
    }

    @Override
    public View getView( final int position, View convertView, ViewGroup parent ) {
        RecordViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new RecordViewHolder( );
            convertView = activity.getLayoutInflater( ).inflate( R.layout.item_common_search_v2, parent, false );
            // Inflating with the parent but without attaching gives the row layout params, so the
            // fixed height can be set here.
            convertView.getLayoutParams( ).height = height;

            viewHolder.addButton = (ImageView) convertView.findViewById( R.id.add_custom );
            viewHolder.addButton.getLayoutParams( ).width = iconWidth;
            viewHolder.addButton.getLayoutParams( ).height = iconWidth;

            viewHolder.codeText = (TextView) convertView.findViewById( R.id.code );
            viewHolder.codeText.getLayoutParams( ).width = codeColumnWidth;
            viewHolder.codeText.getLayoutParams( ).height = height;
            viewHolder.codeText.setGravity( Gravity.CENTER_VERTICAL );

            viewHolder.nameText = (TextView) convertView.findViewById( R.id.name );
            viewHolder.nameText.getLayoutParams( ).width = nameColumnWidth;
            viewHolder.nameText.getLayoutParams( ).height = height;
            viewHolder.nameText.setGravity( Gravity.CENTER_VERTICAL );

            convertView.setTag( viewHolder );
        } else {
            viewHolder = (RecordViewHolder) convertView.getTag( );
        }

        // A recycled row still holds the previous item's icon and texts, so they are cleared
        // before the new values are bound.
        viewHolder.addButton.setBackgroundResource( 0 );
        viewHolder.codeText.setText( "" );
        viewHolder.nameText.setText( "" );

        viewHolder.addButton.setBackgroundResource( R.drawable.btn_add );
        // A new listener replaces the old one on every bind. The captured position is resolved
        // through getItem at click time, so the tap reads whatever list is current.
        viewHolder.addButton.setOnClickListener( new View.OnClickListener( ) {
            @Override
            public void onClick( View v ) {
                DratetoPopwindow.getCommonAddCustom( activity, function, config, (STKItem) getItem( position ), false );
            }
        } );
        // Both columns use the widths from the constructor, so the text is fitted to the same
        // columns the layout params were given.
        UICalculator.setAutoText( viewHolder.codeText, ((STKItem) getItem( position )).code, codeColumnWidth, UICalculator.getRatioWidth( activity, 16 ), SkinUtility.getColor( SkinKey.Z06 ) );
        UICalculator.setAutoText( viewHolder.nameText, ((STKItem) getItem( position )).name, nameColumnWidth, UICalculator.getRatioWidth( activity, 16 ), SkinUtility.getColor( SkinKey.Z06 ) );

        convertView.setOnClickListener( new View.OnClickListener( ) {
            @Override
            public void onClick( View v ) {
                // A tap on the row itself only records the item's code; the add dialog is reached
                // only through the icon.
                CommonUtility.userRecord( activity, ((STKItem) getItem( position )).code );
            }
        } );

        return convertView;
    }

    /**
     * The previous list is emptied in place, so any caller still holding it sees it cleared. The
     * new list is kept by reference, not copied, and nothing here refreshes the view.
     */
    public void setStkItemArray( ArrayList<STKItem> stkItemData ) {
        if (this.stkItemData != null) {
            this.stkItemData.clear( );
        }
        this.stkItemData = stkItemData;
    }

    /**
     * Caches the three child views of a row so that findViewById runs only when the row is first
     * inflated.
     */
    private class RecordViewHolder
    {
        ImageView addButton;
        TextView codeText;
        TextView nameText;

        public RecordViewHolder( ) {
            super( );
        }
    }
}
