/*
 * Reacts to a state being picked in the address form. It records the choice on the activity and
 * its onboarding model, then requests that state's cities with a CityResponseHandler that fills
 * the list and map held here.
 */
package com.evroren.celcoin.modules.onboarding.activity;

import android.view.View;
import android.widget.AdapterView;

import app.onboarding.request.StateRequest;
import app.session.RequestManager;

import java.util.HashMap;
import java.util.List;

/**
 * Adapter click listener for Estado field.
 */
class StateSelectionListener implements AdapterView.OnItemClickListener {

    final OnboardingEnderecoManualActivity activity;

    /**
     * Shared with CityResponseHandler, which clears, refills and files this list in the map.
     */
    final List cityList;
    final HashMap cityMap;

    StateSelectionListener(OnboardingEnderecoManualActivity activity,
                           List cityList,
                           HashMap cityMap) {
        this.activity = activity;
        this.cityList = cityList;
        this.cityMap = cityMap;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View seletedItemView, int itemPosition, long id) {
        activity.selectedEstado = activity.estadoAdapter.getItem(itemPosition);

        // Must come before the request, because the handler reads getEstado again as the map key.
        activity.onboardingModel.setEstado(activity.selectedEstado);

        RequestManager.forOnboarding(
                activity,
                StateRequest.create(
                        activity,
                        activity.onboardingModel.getEstado(),
                        new CityResponseHandler(StateSelectionListener.this)
                )
        ).executeOnboarding();
    }
}
