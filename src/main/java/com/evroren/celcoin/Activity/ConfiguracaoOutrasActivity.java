package com.evroren.celcoin.Activity;

import android.content.Intent;
import android.os.Bundle;

import com.evroren.celcoin.ClassesAuxiliares.ActivityHelper;
import com.evroren.celcoin.Fragments.BluetoothDeviceFragment;
import com.evroren.celcoin.R;

import app.model2.PrinterDevice;
import app.session.SessionManager;

/**
 * Other settings: the receipt printer. The Bluetooth printers around are listed, and the one
 * chosen is kept in the session as the thermal printer; its address goes back to the receipt
 * screens that ask for it (request 106, extra PrinterMacAddres).
 */
public class ConfiguracaoOutrasActivity extends BaseToolbarActivity implements BluetoothDeviceFragment.DeviceSelectedListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.configuracao_outras);
        getSupportActionBar().setTitle("Outras");

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.configuracao_outras_fragment, BluetoothDeviceFragment.newInstance(BluetoothDeviceFragment.DeviceType.IMPRESSORA))
                    .commit();
        }
    }

    /**
     * A device found by the list is PrinterDevice(name, address), so getName holds the address.
     */
    @Override
    public void onDeviceSelected(PrinterDevice dispositivo) {
        SessionManager session = new SessionManager(this);
        session.setImpressora(dispositivo);
        session.setImpressoraTermica(true);
        setResult(RESULT_OK, new Intent().putExtra("PrinterMacAddres", dispositivo.getName()));
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityHelper.transitionBack(this);
    }
}
