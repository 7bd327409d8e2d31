package com.evroren.celcoin.Activity;

import android.app.Activity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evroren.celcoin.R;

import app.inappmessage.actions.RechargeValuesModel;
import app.net.callbacks.JsonResultListener;
import app.network.CurrencyFormatter;
import app.network.ToastHelper;
import app.payment.MobileRecharge;
import app.session.RequestManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The recharge values an operator offers, asked of the server for the operator chosen on a
 * recharge screen and listed for the user to pick one. RechargeValuesModel reports a good reply
 * through onFailure and a refused one through onSuccess.
 */
class RechargeValues implements JsonResultListener {

    interface ValuePickedListener {
        void onValuePicked(double value);
    }

    private final Activity activity;
    private final ListView list;
    private final ValuePickedListener listener;
    private final List<Double> values = new ArrayList<>();

    RechargeValues(Activity activity, ListView list, ValuePickedListener listener) {
        this.activity = activity;
        this.list = list;
        this.listener = listener;
        list.setOnItemClickListener((parent, view, position, id) -> listener.onValuePicked(values.get(position)));
    }

    void load(MobileRecharge recharge) {
        list.setVisibility(View.GONE);
        RequestManager.forTransaction(activity, RechargeValuesModel.create(activity, recharge, this, "v1.0")).executeTransaction();
    }

    @Override
    public void onFailure(JSONObject result) {
        activity.runOnUiThread(() -> {
            values.clear();
            List<String> labels = new ArrayList<>();
            JSONArray reply = result.optJSONArray("Valores");
            for (int i = 0; reply != null && i < reply.length(); i++) {
                values.add(reply.optDouble(i));
                labels.add(CurrencyFormatter.format(reply.optDouble(i)));
            }
            list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, labels));
            list.setVisibility(View.VISIBLE);
        });
    }

    @Override
    public void onSuccess(JSONObject result) {
        activity.runOnUiThread(() -> ToastHelper.show(activity, activity.getString(R.string.recarga_erro_consulta_valores)));
    }
}
