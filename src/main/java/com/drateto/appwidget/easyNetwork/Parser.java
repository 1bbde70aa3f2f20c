/*
 * Turns a parsed JSON response into a value of type T.
 */
package com.drateto.appwidget.easyNetwork;

import org.json.JSONObject;

/**
 * 解析電文
 * 
 */
public interface Parser<T>
{

    public T parse( JSONObject json );
}
