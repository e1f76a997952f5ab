/*
 * Single-method callback that receives a View when buying a pack.
 */
package com.calvirel.mylynel.interfaces;

import android.view.View;

public interface PackInterface {
    public void buyPack(View c);
}
