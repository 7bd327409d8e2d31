/*
 * Runs the seller's amount-entry screen. A keypad view drives an amount entry view, and that view
 * reports every change through onAmountChanged, which enables the continue button only at or above
 * 1.0. The description button opens a dialog, and setDescription stores the optional text or
 * restores the placeholder. Continue passes Transaction.create(amount, description) to the host
 * activity, which must implement OnFragmentInteractionListener or onAttach throws. Amount,
 * description and button state live in fields so onResume can put them back on the views.
 */
package com.evroren.celcoin.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.evroren.celcoin.R;
import com.evroren.celcoin.Views.SellerAmountEntryView;
import com.evroren.celcoin.Views.SellerAmountListener;
import com.evroren.celcoin.Views.SellerKeyboardView;

import app.model2.Transaction;

public class SellerMainFragment extends Fragment implements SellerAmountListener, View.OnClickListener
{
	private SellerMainFragment.OnFragmentInteractionListener listener;

	private SellerKeyboardView keyboardView;
	private SellerAmountEntryView amountEntryView;
	private Button descriptionButton;
	private Button continueButton;
	private SellerDescriptionFragment descriptionDialog;

	private String description;
	private double amount;
	/**
	 * For example, 0.99 leaves continue disabled and 1.0 enables it.
	 */
	private double minimumAmount = 1.0;
	private boolean continueEnabled = false;

    /**
     * Binds from the freshly inflated view, before setupListeners uses these fields.
     */
    private void bindViews( View view )
    {
        descriptionButton = (Button) view.findViewById( R.id.button_descricao );
        continueButton = (Button) view.findViewById( R.id.button_continuar );
        keyboardView = (SellerKeyboardView) view.findViewById( R.id.sellerKeyboardView );
        amountEntryView = (SellerAmountEntryView) view.findViewById( R.id.sellAmountEntryView );
    }
	/**
	 * The fragment is registered as the amount listener and the keypad is linked to the entry view
	 * before startEntry is called.
	 */
	private void setupListeners()
	{
        amountEntryView.setSetupListener( this );

		descriptionButton.setOnClickListener( this );
		continueButton.setOnClickListener( this );

		keyboardView.setmAmountEntryView( amountEntryView );
		amountEntryView.startEntry();
	}
    /**
     * Passes the current description to the dialog and keeps the dialog so
     * dismissDescriptionDialog can close it.
     */
    private void openDescriptionDialog()
    {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        descriptionDialog = SellerDescriptionFragment.newInstance( description );
        descriptionDialog.show( fm, "get_descricao_venda_fragment" );
    }

	public interface OnFragmentInteractionListener
	{
		public void onContinue( Transaction transaction );
	}

	/**
	 * Stores the amount and the enabled flag so onResume can restore both.
	 */
	@Override
	public void onAmountChanged( double value )
	{
		amount = value;
		continueEnabled = ( value >= minimumAmount );
		continueButton.setEnabled( continueEnabled );
	}
	/**
	 * Attaching to a host that does not implement OnFragmentInteractionListener fails with a
	 * RuntimeException.
	 */
	@Override
	public void onAttach( Context context )
	{
		super.onAttach( context );
		if ( context instanceof SellerMainFragment.OnFragmentInteractionListener )
		{
			listener = (SellerMainFragment.OnFragmentInteractionListener) context;
		}
		else
		{
			throw new RuntimeException( context.toString() + " must implement OnFragmentInteractionListener" );
		}
	}
	@Override
	public void onClick( View v )
	{
		if ( v == descriptionButton )
		{
            openDescriptionDialog();
		}
		else if ( v == continueButton )
		{
			onContinueClicked();
		}
	}
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		Bundle args = getArguments();
	}
	/**
	 * Views are bound and wired here rather than in onViewCreated.
	 */
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
        View view = inflater.inflate(R.layout.seller_main_view, container, false);
        bindViews( view );
        setupListeners();
		return view;
	}
	/**
	 * Drops view and listener references; any exception is reported to Crashlytics, and
	 * super.onDestroy runs in every case through finally.
	 */
	@Override
	public void onDestroy()
	{
		try
		{
			keyboardView = null;
			amountEntryView = null;

			descriptionButton = null;
			continueButton = null;
            descriptionDialog = null;
            description = null;

			listener = null;
		}
		catch ( Exception ex )
		{
			FirebaseCrashlytics.getInstance().recordException( ex );
			String msg = ( ex.getMessage() != null ) ? ex.getMessage() : "";
			FirebaseCrashlytics.getInstance().log( "onDestroy: limpando declarações " + msg );
		}
		finally
		{
			super.onDestroy();
		}
	}
	/**
	 * Clears the host reference so onContinueClicked does nothing once detached.
	 */
	@Override
	public void onDetach()
	{
		super.onDetach();
		listener = null;
	}
	/**
	 * Each view is checked for null before its saved value is reapplied.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
        if ( amountEntryView != null )
        {
            amountEntryView.setAmount( amount );
        }

        if ( descriptionButton != null )
        {
            setDescription( description );
        }

		if ( continueButton != null )
		{
			continueButton.setEnabled( continueEnabled );
		}
	}

	/**
	 * Does nothing when no host listener is attached.
	 */
	public void onContinueClicked()
	{
		if ( listener != null )
		{
            listener.onContinue( Transaction.create( amount, description ) );
		}
	}
    /**
     * Only valid after openDescriptionDialog has created the dialog and before onDestroy clears
     * it.
     */
    public void dismissDescriptionDialog()
    {
       descriptionDialog.dismiss();
    }
	/**
	 * Null or empty input clears description and shows the default label; descriptionButton must
	 * already be bound.
	 */
	public void setDescription( String value )
	{
		if (( value != null ) && ( !TextUtils.isEmpty(value) ))
		{
			description = value;
			descriptionButton.setText( value );
		}
		else
		{
			description = null;
			descriptionButton.setText( getResources().getString(R.string.descricao) );
		}
	}
}
