/*
 * Shows one page whose layout resource id arrives as a fragment argument: newInstance stores it
 * under "ARG_PAGE", onCreate reads it back, and onCreateView inflates it.
 */
package com.evroren.celcoin.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class PageFragment extends Fragment {

    private int layoutResId;

    public static PageFragment newInstance(int page, int pagint) {
        PageFragment f = new PageFragment();
        Bundle args = new Bundle();
        args.putInt("ARG_PAGE", page);
        args.putInt("ARG_CURRENT_POSITION", pagint);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs arguments set beforehand, as newInstance does; without them getArguments() returns
        // null and this line throws.
        layoutResId = getArguments().getInt("ARG_PAGE");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Passing false leaves attaching the view to container up to the fragment manager.
        return inflater.inflate(layoutResId, container, false);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
