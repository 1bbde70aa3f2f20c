/*
 * Feeds a Spinner from a string array by inflating the platform's simple spinner layouts and
 * styling their text1 TextView with the color, pixel text size and gravity given through the
 * setters. The closed view applies all three settings. The drop-down rows apply only color and
 * size.
 */
package com.drateto.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class SpinnerArrayAdapter extends ArrayAdapter<java.lang.String>
{
    private Context context;
    private String[] objects;

    /**
     * The styling fields start at 0 until they are set. Color 0 is fully transparent and a size of
     * 0 hides the text, so the setters must run before the spinner is shown.
     */
    private int textColor;
    private int textGravity;
    private int textSize;

    public SpinnerArrayAdapter(Context context, String[] objects)
    {
        // Resource id 0 is passed because both view methods inflate their own layouts instead of
        // using the base adapter's.
        super(context, 0, objects);

        this.context = context;
        this.objects = objects;
    }

    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        // A recycled convertView already has the layout, so only the text and styling are applied
        // again.
        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
        }

        TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
        textView.setText(objects[position]);
        textView.setTextColor(textColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        return convertView;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_spinner_item, parent, false);
        }

        TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
        textView.setText(objects[position]);
        textView.setTextColor(textColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textView.setGravity(textGravity);

        return convertView;
    }

    public void setTextColor(int textColor)
    {
        this.textColor = textColor;
    }

    public void setTextGravity(int textGravity)
    {
        this.textGravity = textGravity;
    }

    public void setTextSize(int textSize)
    {
        this.textSize = textSize;
    }
}
