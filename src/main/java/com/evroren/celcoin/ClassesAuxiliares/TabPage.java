/*
 * Holds a tab's position and fragment, which callers set and read, plus an abstract onSelect hook
 * that each concrete subclass must implement.
 */
package com.evroren.celcoin.ClassesAuxiliares;

import androidx.fragment.app.Fragment;

public abstract class TabPage {

    private int position;

    private Fragment fragment;

    public int getPosition() {
        return position;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public abstract void onSelect();
}
