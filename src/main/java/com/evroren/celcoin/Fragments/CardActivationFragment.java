/*
 * Inflates the card activation layout and, once its host activity is created, reports the stored
 * position to the host through CardActivationListener. The host must implement that interface:
 * both onAttach overloads cast the context or activity to it and throw when the cast is
 * impossible. setPosition has to be called before onActivityCreated, because that is when the
 * value is sent; if it never is, -1 is sent. onDetach clears the listener so that a later
 * notification is skipped.
 */
package com.evroren.celcoin.Fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.evroren.celcoin.R;

public class CardActivationFragment extends Fragment
{

    private CardActivationListener listener;
    /**
     * Stays -1 until setPosition is called and is passed unchanged to onCardActivated.
     */
    private int position = -1;

    public CardActivationFragment()
    {
        new Bundle();
    }

    public interface CardActivationListener
    {
        public void onCardActivated(int position);
    }

    public void setPosition(int position)
    {
        this.position = position;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        if(context instanceof CardActivationListener)
        {
            listener = (CardActivationListener) context;
        }
        else
        {
            throw new RuntimeException("A activity deve implementar a interface CartaoAtivacaoFragment.onCartaoAtivacaoInteractions");
        }
    }

    @SuppressLint("NewApi")
    private void notifyListener()
    {
        try
        {
            // The null check covers a call after onDetach. An exception thrown by the host's
            // handler is caught here and goes no further.
            if(listener != null) listener.onCardActivated(position);
        }
        catch(Exception ex)
        {

        }
    }

    private void initAnalytics()
    {
        FirebaseAnalytics.getInstance(getActivity());
        AppEventsLogger.newLogger(getActivity());
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        try
        {
            SharedPreferences preferences = getActivity().getSharedPreferences("CfgConfigGeral", Context.MODE_PRIVATE);
            initAnalytics();
            // Runs on every onActivityCreated, so the host is notified again each time the
            // fragment's activity is re-created.
            notifyListener();
        }
        catch(Exception ex)
        {

        }

        // Mantém o teclado oculto ao abrir o fragment
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.cartao_prepago_ativacao_fragment, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

    }


    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        try
        {
            // A failed cast is rethrown as a ClassCastException whose message starts with the
            // activity's toString.
            listener = (CardActivationListener) activity;
        }
        catch(ClassCastException ex)
        {
            throw new ClassCastException(activity.toString() + " must implement onCartaoAtivacaoInteractions");
        }
    }

    @Override
    public void onDetach()
    {
        // Cleared so that notifyListener does nothing once the fragment is detached.
        listener = null;
        super.onDetach();
    }
}
