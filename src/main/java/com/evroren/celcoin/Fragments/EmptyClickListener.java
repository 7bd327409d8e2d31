/*
 * Click listener whose onClick ignores every click on the view it is attached to.
 */
package com.evroren.celcoin.Fragments;

import android.view.View;

class EmptyClickListener implements View.OnClickListener {
    @Override
    public void onClick(View view) {
    }
}
