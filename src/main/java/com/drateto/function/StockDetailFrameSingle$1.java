/*
 * Click listener whose onClick has an empty body, so a click on its view does nothing.
 */
package com.drateto.function;

import android.view.View;

class StockDetailFrameSingle$1 implements View.OnClickListener {
    @Override
    public void onClick(View view) {
    }
}
