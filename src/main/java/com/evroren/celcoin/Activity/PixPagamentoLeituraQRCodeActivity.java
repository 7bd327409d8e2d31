package com.evroren.celcoin.Activity;

import android.content.Intent;
import android.os.Bundle;

import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Reads a Pix QR code with the camera (action CELCOIN_PIX_PAGAMENTO_LEITURA_QRCODE; the caller
 * has already been granted the camera) and hands its code to the QR code payment screen.
 */
public class PixPagamentoLeituraQRCodeActivity extends BaseToolbarActivity implements ZXingScannerView.ResultHandler {

    private ZXingScannerView scannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scannerView = new ZXingScannerView(this);
        setContentView(scannerView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        scannerView.setResultHandler(this);
        scannerView.startCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        scannerView.stopCamera();
    }

    @Override
    public void handleResult(Result rawResult) {
        startActivityWithTransition(new Intent("CELCOIN_PIX_PAGAMENTO_QRCODE").putExtra("EMV_PIX", rawResult.getText()));
        finish();
    }
}
