/*
 * Fragment that shows a title, a subtitle and a continue button, and reports taps on the button to
 * its host activity. The host must implement BluetoothFragmentListener; onAttach captures it, and
 * onDetach and onDestroy clear it. Texts are applied once, in onViewCreated, so setSubtitulo only
 * takes effect if it is called before the view is created. A null or empty title or subtitle falls
 * back to a string resource.
 */
package com.evroren.celcoin.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.evroren.celcoin.R;

public class HabilitaBluetoothFragment extends Fragment implements View.OnClickListener {

    /**
     * Host activity captured in onAttach; null after detach, which is why notifyContinue checks it
     * before calling.
     */
    private BluetoothFragmentListener listener;
    private TextView tituloView;
    private TextView subtituloView;
    private Button continuarButton;

    /**
     * Read only by applyTexts, so a change after the view exists is not shown until the view is
     * created again.
     */
    private String tituloText;
    private String subtituloText;

    public interface BluetoothFragmentListener {
        void onContinuarClicked();
    }

    public HabilitaBluetoothFragment() {
        // Required empty public constructor
    }

    public static HabilitaBluetoothFragment newInstance() {
        return new HabilitaBluetoothFragment();
    }

    private void findViews(View view) {
        tituloView = view.findViewById(R.id.bluetooth_txt_titulo);
        subtituloView = view.findViewById(R.id.bluetooth_txt_subtitulo);
        continuarButton = view.findViewById(R.id.button_continuar);
    }

    /**
     * Wires the button, then sets both texts; TextUtils.isEmpty treats null and "" alike, so
     * setSubtitulo("") shows bluetooth_subtitulo_default.
     */
    private void applyTexts() {
        continuarButton.setOnClickListener(this);
        subtituloView.setText(subtituloText);

        if (!TextUtils.isEmpty(tituloText)) {
            tituloView.setText(tituloText);
        } else {
            tituloView.setText(getString(R.string.bluetooth_titulo));
        }

        if (!TextUtils.isEmpty(subtituloText)) {
            subtituloView.setText(subtituloText);
        } else {
            subtituloView.setText(getString(R.string.bluetooth_subtitulo_default));

        }

    }

    /**
     * Must be called before onViewCreated, because applyTexts reads the value only at that point.
     */
    public void setSubtitulo(String subtitulo) {
        subtituloText = subtitulo;
    }

    private void notifyContinue() {
        if (listener != null) {
            listener.onContinuarClicked();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a context that does not implement the interface throws a RuntimeException,
        // so only such hosts can show this fragment.
        if (context instanceof BluetoothFragmentListener) {
            listener = (BluetoothFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onClick(View view) {
        // Compares by identity, so only the continue button fires the callback even if this
        // listener is set on other views.
        if (view == continuarButton) {
            notifyContinue();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.habilita_bluetooth_fragment, container, false);
    }

    @Override
    public void onDestroy() {
        // Drops references to the host, views and texts; the finally block makes sure
        // super.onDestroy runs even if an exception was recorded.
        try {
            listener = null;
            continuarButton = null;
            tituloView = null;
            subtituloView = null;
            tituloText = null;
            subtituloText = null;

        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            String msg = ex.getMessage() != null ? ex.getMessage() : "";
            FirebaseCrashlytics.getInstance().log("onDestroy: limpando declarações " + msg);
        } finally {
            super.onDestroy();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // findViews must run first, because applyTexts dereferences the views it assigns.
        findViews(view);
        applyTexts();
    }


}
