/*
 * Single-method callback that receives the View involved in a button tap.
 */
package com.calvirel.mylynel.interfaces;

import android.view.View;

public interface FacebookInterface {
    void buttonTapped(View view);
}
