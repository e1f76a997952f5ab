/*
 * Callback giving the implementer a list item's string data, view and position.
 */
package com.calvirel.mylynel.interfaces;

import android.view.View;

public interface OnListItemClickInterface {
    public void onListItemClick(String data, View itemView, int position);
}
