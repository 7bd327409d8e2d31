/*
 * Handles the reply to a city lookup for a chosen state. On success it rebuilds the shared city
 * list from the response body, stores it in the city map under the model's current state and has
 * the activity show the map. On failure it picks an error message and shows it. Everything it
 * touches is reached through the StateSelectionListener it was built with.
 */
package com.evroren.celcoin.modules.onboarding.activity;

import android.text.TextUtils;
import android.util.Log;

import app.net.callbacks.ResponseListener;
import api.errors.ApiError;
import api.errors.ErrorInfo;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.reflect.TypeToken;
import com.evroren.celcoin.R;
import com.utils.AppUtils;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONObject;

class CityResponseHandler implements ResponseListener {

    final StateSelectionListener listener;

    CityResponseHandler(StateSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(JSONObject response, HttpResponse httpResponse) {

        try {

            // The status is compared as a string, ignoring case. A null response is skipped
            // silently, while a missing status, body or city key makes org.json throw and ends in
            // the catch below.
            if (response != null && response.getString("status").equalsIgnoreCase("200")) {
                JSONObject body = response.getJSONObject("body");
                if (body != null) {
                    JSONArray cities = body.getJSONArray("city");
                    if (cities != null) {
                        // Cleared first so cities from an earlier state do not mix into this one.
                        listener.cityList.clear();

                        for (int i = 0; i < cities.length(); i++) {
                            ErrorInfo city =
                                    new ErrorInfo(
                                            cities.getJSONObject(i).getString("name"),
                                            cities.getJSONObject(i).getString("id")
                                    );
                            listener.cityList.add(city);
                        }

                        // Keyed by the model's state, which StateSelectionListener sets before
                        // sending the request. The value is the listener's list instance itself,
                        // so a later response that clears the list also changes this entry.
                        listener.cityMap.put(listener.activity.onboardingModel.getEstado(), listener.cityList);

                        listener.activity.showCidades(listener.cityMap);
                    }
                }
            }

        } catch (Exception e) {
            Log.e("OnEndManualActivity", e.getMessage());
            listener.activity.showErrorDialog(e.getMessage(), listener.activity.getString(R.string.generic_microservice_erro_titulo));
            FirebaseCrashlytics.getInstance().recordException(e);
        }


    }

    @Override
    public void onFailure(JSONObject result, HttpResponse httpResponse) {

        try {
            String errorMessage;
            ApiError error = null;

            if (result != null && result.has("error") && !result.isNull("error")) {
                try {
                    // Any parse failure is swallowed and leaves error null, so the generic city
                    // lookup message is used.
                    error = (ApiError) AppUtils.fromJson(result.getJSONObject("error").toString(), new TypeToken<ApiError>() {
                    }.getType());
                } catch (Exception ignored) {
                }

                if (error != null && !TextUtils.isEmpty(error.getMessage())) {
                    // The error code and message are formatted into the subtitle string only when
                    // the parsed message is non-empty.
                    errorMessage = listener.activity.getString(R.string.generic_microservice_erro_subtitulo, error.getErrorCode(), error.getMessage());
                } else {
                    errorMessage = listener.activity.getString(R.string.onboarding_erro_consultar_cidade);
                }

            } else {
                errorMessage = listener.activity.getString(R.string.onboarding_erro_consultar_cidade);
            }

            AppUtils.showMessage(listener.activity, errorMessage, listener.activity.getString(R.string.generic_microservice_erro_titulo));
        } catch (Exception e) {
            Log.e("OnEndManualActivity", e.getMessage());
            FirebaseCrashlytics.getInstance().recordException(e);
            listener.activity.showErrorDialog(e.getMessage(), listener.activity.getString(R.string.generic_microservice_erro_titulo));
        }

    }
}
