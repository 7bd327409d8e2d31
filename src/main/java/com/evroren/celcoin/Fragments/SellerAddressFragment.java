/*
 * Collects a seller's address as one step of the registration flow and hands it to the host
 * activity. A typed CEP is checked and reduced to digits by validateCep, then looked up in the
 * background by searchCep; the "LocalCEP" part of the reply fills the matching fields and hides
 * their inputs. Choosing a state loads that state's cities into cityMap and the dropdown, and
 * picking a city writes its name and id into two detached TextViews that only hold values. The
 * form can instead be prefilled from the session user's address through the switch, or from the
 * stored registration address in UPDATE mode. bindViews must run first, from onActivityCreated,
 * and submitStep or submitStepWithType then validate, copy the fields into the seller's Endereco
 * and notify the listener.
 */
package com.evroren.celcoin.Fragments;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.evroren.celcoin.Activity.SellerCredenciamentoActivity;
import com.evroren.celcoin.R;
import com.utils.AppUtils;
import com.utils.CrashlyticsLogger;

import app.model2.Endereco;
import app.model2.Estabelecimento;
import app.network.ConnectionHelper;
import app.network.TextMasks;
import app.network.TransactionCallback;
import app.network.TransactionTask;
import app.session.CertificateLoader;
import app.session.DialogHelper;
import app.session.SessionManager;

import java.util.HashMap;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SellerAddressFragment extends Fragment implements View.OnClickListener {

    /**
     * Host activity, cast and stored in onAttach; submitStep and submitStepWithType report to it
     * only when it is non-null.
     */
    OnSellerCredenciamentoStep2InteractionsListener listener;

    private View rootView;

    private TextView stepNumberText;
    private TextView titleText;

    /**
     * Never taken from the layout: bindViews creates it as a detached TextView. It holds the
     * municipality id that validateAddress requires and saveAddressData parses.
     */
    private TextView cityIdText;
    /**
     * Detached value holder like cityIdText; it keeps the chosen city name that saveAddressData
     * stores as Municipio.
     */
    private TextView cityNameText;

    private EditText cepEdit;
    private TextView filledAddressText;

	private ProgressBar cepProgress;

	private Spinner stateSpinner;
	private AutoCompleteTextView cityAutoComplete;
	private EditText neighborhoodEdit;
	private EditText streetEdit;
	private EditText numberEdit;
	private CheckBox noNumberCheck;
	private EditText complementEdit;
	private Button searchCepButton;
	private Button cancelCepButton;

    private LinearLayout cepLayout;
    private RelativeLayout searchCepLayout;
    private LinearLayout addressFormLayout;
    private RelativeLayout stateLayout;
    private TextInputLayout cityLayout;
    private TextInputLayout neighborhoodLayout;
    private TextInputLayout streetLayout;
    private RelativeLayout numberLayout;
    private TextInputLayout complementLayout;

    private RelativeLayout cloneAddressLayout;
    private Switch addressSwitch;

    private ArrayAdapter<CharSequence> stateAdapter;

    /**
     * Upper-cased city name mapped to its id string, rebuilt by parseCities on every state change.
     * It lets typed or picked names be resolved case-insensitively.
     */
    private HashMap<String, String> cityMap = new HashMap<>();
    /**
     * Last CEP lookup reply, or null when the request threw. setupListeners refills the form from
     * it when the fragment's views are bound again.
     */
    private JSONObject addressJson = null;
    /**
     * Last reply of the state's city lookup; parseCities reads it.
     */
    private JSONObject citiesJson = null;
    private boolean cepFound = false;

    /**
     * Milliseconds between characters in the typing animation of the address summary.
     */
    private long typingDelay = 10;
    private AppUtils.PhotoState sellerType = AppUtils.PhotoState.DEFAULT;
    /**
     * INSERT unless set otherwise; UPDATE changes the title and prefills from the stored
     * registration address.
     */
    private SellerCredenciamentoActivity.CredenciamentoOperation mode;
    private int stepNumber;
    /**
     * Receives the address on submit. It is null until the full constructor or setCredenciamento
     * supplies it.
     */
    private Estabelecimento seller = null;

    private String selectedCity;
    /**
     * Set only by validateCep, as the CEP text with "-" and "." removed. A non-empty value makes
     * setupListeners reopen the lookup-result layout.
     */
    private String cepDigits;
    /**
     * Mirrors the switch so setupListeners can check it again, and so refill the form, when views
     * are bound anew.
     */
    private boolean addressSwitchOn = false;

    private ArrayAdapter<String> cityAdapter;

    /**
     * Leaves seller null, so setCredenciamento must be called before a submit; mode and step
     * default to INSERT and 2.
     */
    public SellerAddressFragment() {
        // Required empty public constructor
        this.mode = SellerCredenciamentoActivity.CredenciamentoOperation.INSERT;
        this.stepNumber = 2;
    }

    /**
     * Copies Uf, Municipio, MunicipioId, Bairro and Logradouro from the CEP reply into the form.
     * Each non-empty value goes into its field, its input row is hidden, and a labelled line is
     * added to the summary. A missing key makes getString throw, so the catch logs it and the
     * later fields stay as they were. Example: Uf "SP" and Bairro "Centro" with empty Municipio
     * and Logradouro give the summary "Estado: SP\nBairro: Centro", with the city and street rows
     * left visible for typing.
     */
    private void fillAddressFromJson(JSONObject localCEPJsonObject) {
        try {
            filledAddressText.setText("");
            String state = localCEPJsonObject.getString("Uf");
            if(state != null) {
                if (!TextUtils.isEmpty(state)) {
                    // The state is located by its text in the cfg_estado_array adapter. Changing
                    // the spinner selection reaches the spinner listener, which loads that state's
                    // cities.
                    int pos = stateAdapter.getPosition(state);
                    stateSpinner.setSelection(pos);
                    stateLayout.setVisibility(View.GONE);
                    filledAddressText.setText(filledAddressText.getText().toString()+"Estado: "+state);
                }
                // Re-enabled whether or not the reply carried a state.
                enableView(stateSpinner);
            }

            String city = localCEPJsonObject.getString("Municipio");
            if (city != null) {
                if (!TextUtils.isEmpty(city)) {
                    cityNameText.setText(city);
                    cityLayout.setVisibility(View.GONE);
                    filledAddressText.setText(filledAddressText.getText().toString()+"\nCidade: "+city);
                }
            }

            String cityId = localCEPJsonObject.getString("MunicipioId");
            // The literal "null" is treated as absent too. The id gets no summary line because it
            // is not shown to the user.
            if(cityId != null && !cityId.equals("null") && !cityId.equalsIgnoreCase("")) {
                cityIdText.setText(cityId);
            }

            String neighborhood = localCEPJsonObject.getString("Bairro");
            if (neighborhood != null) {
                if (!TextUtils.isEmpty(neighborhood)) {
                    neighborhoodEdit.setText(neighborhood);
                    neighborhoodLayout.setVisibility(View.GONE);
                    filledAddressText.setText(filledAddressText.getText().toString()+"\nBairro: "+neighborhood);
                }
            }

            String street = localCEPJsonObject.getString("Logradouro");
            if (street != null) {
                if (!TextUtils.isEmpty(street)) {
                    streetEdit.setText(street);
                    streetLayout.setVisibility(View.GONE);
                    filledAddressText.setText(filledAddressText.getText().toString()+"\nLogradouro: "+street);
                }
            }

            // The summary is animated only when at least one line was appended; otherwise it is
            // hidden.
            if(!TextUtils.isEmpty(filledAddressText.getText())) {
                filledAddressText.setVisibility(View.VISIBLE);
                typeText(filledAddressText, filledAddressText.getText());
            } else {
                filledAddressText.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            CrashlyticsLogger.logException(e);
            Log.e("SellerCredenciamento", e.getMessage());
        }
    }

    /**
     * Fills the form from the logged-in user's registration address when the switch is turned on.
     * It covers CEP, number and complement as well as the lookup fields, and it treats null, empty
     * and the literal "null" as absent. A null address makes the first getter call throw, which
     * the catch logs.
     */
    private void fillAddressFromSession() {
        try {
            filledAddressText.setText("");
            String cep = SessionManager.getCadastroUsuario().getAddress().getCep();
            if(cep != null) {
                if (!TextUtils.isEmpty(cep)) {
                    cepEdit.setText(cep);
                    cepLayout.setVisibility(View.GONE);
                    // Shows the CEP in masked form, e.g. "12345678" becomes "12345-678".
                    filledAddressText.setText("CEP: "+TextMasks.applyMaskPattern("99999-999", cep));
                }
            }

            String state = SessionManager.getCadastroUsuario().getAddress().getUf();
            if(state != null && !state.equals("null") && !state.equalsIgnoreCase("")) {
                    int pos = stateAdapter.getPosition(state);
                    stateSpinner.setSelection(pos);
                    stateLayout.setVisibility(View.GONE);
                    filledAddressText.setText(filledAddressText.getText().toString()+"\nEstado: "+state);
            }

            String city = SessionManager.getCadastroUsuario().getAddress().getMunicipio();
            if(city != null && !city.equals("null") && !city.equalsIgnoreCase("")) {
                    cityNameText.setText(city);
                    cityLayout.setVisibility(View.GONE);
                    filledAddressText.setText(filledAddressText.getText().toString()+"\nCidade: "+city);
            }


            String cityId = String.valueOf(SessionManager.getCadastroUsuario().getAddress().getMunicipioId());
            if(cityId != null && !cityId.equals("null") && !cityId.equalsIgnoreCase("")) {
                    cityIdText.setText(cityId);
            }

            String neighborhood = SessionManager.getCadastroUsuario().getAddress().getBairro();
            if(neighborhood != null && !neighborhood.equals("null") && !neighborhood.equalsIgnoreCase("")) {
                    neighborhoodEdit.setText(neighborhood);
                    neighborhoodLayout.setVisibility(View.GONE);
                    filledAddressText.setText(filledAddressText.getText().toString()+"\nBairro: "+neighborhood);
            }

            String street = SessionManager.getCadastroUsuario().getAddress().getLogradouro();
            if(street != null && !street.equals("null") && !street.equalsIgnoreCase("")) {
                    streetEdit.setText(street);
                    streetLayout.setVisibility(View.GONE);
                    filledAddressText.setText(filledAddressText.getText().toString()+"\nLogradouro: "+street);
            }

            // A stored number of 0 means the address has no number. The box is checked and the
            // field gets the "no number" label. Example: street "Rua A" with number 12 gives the
            // summary line "Logradouro: Rua A, Nº: 12".
            String number = String.valueOf(SessionManager.getCadastroUsuario().getAddress().getNumero());
            if(number != null && !number.equals("null") && !number.equalsIgnoreCase("")) {
                if(number.equalsIgnoreCase("0")) {
                    number = getString(R.string.cartao_endereco_02_check_sem_numero_checked);
                    noNumberCheck.setChecked(true);
                    numberEdit.setText(getString(R.string.cartao_endereco_02_check_sem_numero_checked));
                    numberLayout.setVisibility(View.GONE);
                    numberEdit.setError(null);
                } else {
                    numberEdit.setText(number);
                    numberLayout.setVisibility(View.GONE);
                }
                // Appended on the same line as the street rather than on a new line.
                filledAddressText.setText(filledAddressText.getText().toString()+", Nº: "+number);
            }

            String complement = SessionManager.getCadastroUsuario().getAddress().getComplemento();
            if(complement != null && !complement.equals("null") && !complement.equalsIgnoreCase("")) {
                    complementEdit.setText(complement);
                    complementLayout.setVisibility(View.GONE);
                    filledAddressText.setText(filledAddressText.getText().toString()+"\nComplemento: "+complement);
            }

            // Hide the CEP section and show the address form
            hideCepLayout();

            if(!TextUtils.isEmpty(filledAddressText.getText())) {
                filledAddressText.setVisibility(View.VISIBLE);
                typeText(filledAddressText, filledAddressText.getText());
            } else {
                filledAddressText.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            CrashlyticsLogger.logException(e);
            Log.e("SellerCredenciamento", e.getMessage());
        }
    }

	/**
	 * Same steps as fillAddressFromSession, but reading the Endereco of the Estabelecimento
	 * singleton rather than the seller field. setupListeners uses it in UPDATE mode.
	 */
	private void fillAddressFromRegistration() {
		try {
			filledAddressText.setText("");
			String cep = Estabelecimento.getInstancia().getEndereco().getCep();
			if(cep != null) {
				if (!TextUtils.isEmpty(cep)) {
					cepEdit.setText(cep);
					cepLayout.setVisibility(View.GONE);
					filledAddressText.setText("CEP: "+ TextMasks.applyMaskPattern("99999-999", cep));
				}
			}

			String state = Estabelecimento.getInstancia().getEndereco().getUf();
			if(state != null && !state.equals("null") && !state.equalsIgnoreCase("")) {
				int pos = stateAdapter.getPosition(state);
				stateSpinner.setSelection(pos);
				stateLayout.setVisibility(View.GONE);
				filledAddressText.setText(filledAddressText.getText().toString()+"\nEstado: "+state);
			}

			String city = Estabelecimento.getInstancia().getEndereco().getMunicipio();
			if(city != null && !city.equals("null") && !city.equalsIgnoreCase("")) {
				cityNameText.setText(city);
				cityLayout.setVisibility(View.GONE);
				filledAddressText.setText(filledAddressText.getText().toString()+"\nCidade: "+city);
			}


			String cityId = String.valueOf(Estabelecimento.getInstancia().getEndereco().getMunicipioId());
			if(cityId != null && !cityId.equals("null") && !cityId.equalsIgnoreCase("")) {
				cityIdText.setText(cityId);
			}

			String neighborhood = Estabelecimento.getInstancia().getEndereco().getBairro();
			if(neighborhood != null && !neighborhood.equals("null") && !neighborhood.equalsIgnoreCase("")) {
				neighborhoodEdit.setText(neighborhood);
				neighborhoodLayout.setVisibility(View.GONE);
				filledAddressText.setText(filledAddressText.getText().toString()+"\nBairro: "+neighborhood);
			}

			String street = Estabelecimento.getInstancia().getEndereco().getLogradouro();
			if(street != null && !street.equals("null") && !street.equalsIgnoreCase("")) {
				streetEdit.setText(street);
				streetLayout.setVisibility(View.GONE);
				filledAddressText.setText(filledAddressText.getText().toString()+"\nLogradouro: "+street);
			}

			String number = String.valueOf(Estabelecimento.getInstancia().getEndereco().getNumero());
			if(number != null && !number.equals("null") && !number.equalsIgnoreCase("")) {
				if(number.equalsIgnoreCase("0")) {
					number = getString(R.string.cartao_endereco_02_check_sem_numero_checked);
					noNumberCheck.setChecked(true);
					numberEdit.setText(getString(R.string.cartao_endereco_02_check_sem_numero_checked));
					numberLayout.setVisibility(View.GONE);
					numberEdit.setError(null);
				} else {
					numberEdit.setText(number);
					numberLayout.setVisibility(View.GONE);
				}
				filledAddressText.setText(filledAddressText.getText().toString()+", Nº: "+number);
			}

			String complement = Estabelecimento.getInstancia().getEndereco().getComplemento();
			if(complement != null && !complement.equals("null") && !complement.equalsIgnoreCase("")) {
				complementEdit.setText(complement);
				complementLayout.setVisibility(View.GONE);
				filledAddressText.setText(filledAddressText.getText().toString()+"\nComplemento: "+complement);
			}

			// Hide the CEP section and show the address form
			hideCepLayout();

			if(!TextUtils.isEmpty(filledAddressText.getText())) {
				filledAddressText.setVisibility(View.VISIBLE);
				typeText(filledAddressText, filledAddressText.getText());
			} else {
				filledAddressText.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			CrashlyticsLogger.logException(e);
			Log.e("SellerCredenciamento", e.getMessage());
		}
	}

	/**
	 * Fetches the city list for the state currently shown in the spinner. execute stores the reply
	 * in citiesJson, and onSuccess turns it into cityMap and the dropdown.
	 */
	private void loadCities() {
        try {
            TransactionTask getLoadCitiesTask = new TransactionTask(new TransactionCallback() {

                @Override
                public void onTaskStart() {

                }

                @Override
                public void execute() {
                    try {
                        // Writes citiesJson, kept apart from the CEP result in addressJson;
                        // parseCities reads "ListaMunicipios" from it.
                        citiesJson = Endereco.consultarUf(getActivity(), stateSpinner.getSelectedItem().toString());
                    } catch (Exception e) {
                        // A failed certificate check refreshes the certificate store; the request
                        // itself is not repeated here, and citiesJson keeps its previous value.
                        if(e instanceof SSLPeerUnverifiedException) {
                            CertificateLoader.create(SellerAddressFragment.this.getContext()).refresh();
                        }
                        CrashlyticsLogger.logException(e);
                    }
                }

                @Override
                public void onSuccess() {
                    // Parses whatever citiesJson holds. When it is still null, parseCities empties
                    // cityMap and its catch logs the error.
                    parseCities(getActivity());
                }

                @Override
                public void onError() {

                }

                @Override
                public void closeProgress() {

                }
            });
            // execute() returns at once, so the spinner callback that triggers this does not
            // wait on the UI thread; the city list is parsed in onSuccess.
            getLoadCitiesTask.execute();
        } catch (Exception e) {
            CrashlyticsLogger.logException(e);
        }
    }

    /**
     * Hides the bar only when it is currently shown. The Runnable is run directly, so the change
     * happens on the calling thread, here the lookup's onSuccess.
     */
    private void hideProgress(final ProgressBar b) {
        if (b.isShown()) {
            new Runnable() {
                public void run() {
                    b.setVisibility(View.GONE);
                }
            }.run();
        }
    }

	/**
	 * Wires listeners and then restores earlier state, in a fixed order. The state adapter is set
	 * before any fill method runs, because they look states up in it. The switch listener is set
	 * before the switch is re-checked, so the session fill runs. The UPDATE fill comes last, so
	 * stored data wins over a CEP reply. An exception at any step skips every step after it.
	 */
	private void setupListeners() {
		try {
			searchCepButton.setOnClickListener(this);
			noNumberCheck.setOnClickListener(this);
			cancelCepButton.setOnClickListener(this);
            stepNumberText.setText(String.valueOf(stepNumber));

            if(mode == SellerCredenciamentoActivity.CredenciamentoOperation.UPDATE)
                titleText.setText(getString(R.string.seller_credenciamento_step_endereco_estabelecimento_titulo_final));
            else
                titleText.setText(getString(R.string.seller_credenciamento_step_endereco_estabelecimento_titulo));

			// The mask keeps the field in the 9-character "99999-999" form that validateCep's
			// length check expects.
			TextWatcher cepMask = TextMasks.createMaskWatcher("99999-999", cepEdit);
            cepEdit.addTextChangedListener(cepMask);

			stateAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.cfg_estado_array, android.R.layout.simple_spinner_item);
			stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			stateSpinner.setAdapter(stateAdapter);
			// Every selection the spinner reports starts a new city lookup, which replaces cityMap
			// and the dropdown.
			stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
					loadCities();
				}

				@Override
				public void onNothingSelected(AdapterView<?> adapterView) {
				}
			});

            // The option to copy the user's own address is offered only when the session user has
            // one.
            if(SessionManager.getCadastroUsuario().getAddress() != null)
                cloneAddressLayout.setVisibility(View.VISIBLE);
            addressSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    if(isChecked){
                        fillAddressFromSession();
                        addressSwitchOn = true;
                    } else {
                        // Turning the switch off resets the form in the same way as the cancel
                        // button.
                        clearAddressFields();
                        addressSwitchOn = false;
                    }
                }
            });

            // A CEP already validated means a lookup was run, so its result layout is shown again.
            if(!TextUtils.isEmpty(cepDigits)) {
                showCepResult();
            }

            // setChecked(true) fires the listener above, which refills from the session address.
            if(addressSwitchOn)
                addressSwitch.setChecked(true);

            // The form is refilled only when the reply has real values in all four fields, not the
            // literal "null". A reply without "LocalCEP" throws here and falls to the catch.
            if(addressJson != null && !addressJson.getJSONObject("LocalCEP").getString("Uf").equalsIgnoreCase("null") && !addressJson.getJSONObject("LocalCEP").getString("Municipio").equalsIgnoreCase("null")
                    && !addressJson.getJSONObject("LocalCEP").getString("Bairro").equalsIgnoreCase("null") && !addressJson.getJSONObject("LocalCEP").getString("Logradouro").equalsIgnoreCase("null"))
                fillAddressFromJson(addressJson.getJSONObject("LocalCEP"));

            // With a stored address, the copy option is hidden and the stored values are loaded.
            if(mode == SellerCredenciamentoActivity.CredenciamentoOperation.UPDATE && Estabelecimento.getInstancia().getEndereco() != null) {
                cloneAddressLayout.setVisibility(View.GONE);
                fillAddressFromRegistration();
            }
		} catch (Exception ex){
			CrashlyticsLogger.logException(ex);
			Log.e("SellerCredenciamento", ex.getMessage());
		}
	}

    /**
     * Builds a new adapter from the parsed names on each state change. A picked item writes both
     * the visible text and the hidden name and id holders.
     */
    private void setupCityDropdown(String[] cities) {
        cityAdapter = new ArrayAdapter<>(getActivity(), R.layout.custon_simple_dropdown_item_1, cities);
        cityAutoComplete.setAdapter(cityAdapter);
        cityAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Setting the text first fires cityTextWatcher, which clears cityNameText and
                // cityIdText in onTextChanged; the chosen name and id are written after it.
                cityAutoComplete.setText(cityAdapter.getItem(position).toString());
                selectedCity = cityAdapter.getItem(position).toString();
                // cityMap keys are upper-cased, so the lookup upper-cases the picked name to
                // match.
                cityIdText.setText(cityMap.get(selectedCity.toUpperCase()));
                cityNameText.setText(selectedCity);
            }
        });
        cityAutoComplete.addTextChangedListener(cityTextWatcher);
    }

    /**
     * Any edit to the city text drops the chosen city and clears the id and name holders. After
     * the edit, an exact case-insensitive match with a known city restores only the id; the name
     * holder is written only by a dropdown pick or a fill method. Example: with "RIO BRANCO"→"7"
     * in cityMap, typing "rio branco" sets cityIdText to "7".
     */
    private TextWatcher cityTextWatcher = new TextWatcher() {

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            selectedCity = null;
            cityIdText.setText("");
            cityNameText.setText("");
        }

        public void afterTextChanged(Editable s) {
            if(cityMap.containsKey(s.toString().toUpperCase())) {
                cityIdText.setText(cityMap.get(s.toString().toUpperCase()));
            }
        }
    };

    /**
     * Views are found through the activity rather than rootView, so the fragment's layout must
     * already be part of the activity's hierarchy. The two value holders are created only when
     * null, so binding again keeps the id and name they hold. setupListeners runs last because it
     * uses every view found here.
     */
    private void bindViews() {
        cloneAddressLayout = (RelativeLayout) getActivity().findViewById(R.id.seller_cred_rl_clone_endereco);

	    addressFormLayout = (LinearLayout)getActivity().findViewById(R.id.seller_cred_02_cad_endereco);

        addressSwitch = (Switch) getActivity().findViewById(R.id.seller_cred_switch);
	    filledAddressText = (TextView) getActivity().findViewById(R.id.txt_seller_cred_endereco_preenchido);
        cepLayout = (LinearLayout)getActivity().findViewById(R.id.seller_cred_ll_cep);
	    searchCepLayout = (RelativeLayout)getActivity().findViewById(R.id.seller_cred_rl_buscar_cep);
	    stateLayout = (RelativeLayout)getActivity().findViewById(R.id.seller_cred_02_rl_estado);
	    cityLayout = (TextInputLayout)getActivity().findViewById(R.id.seller_cred_02_ti_cidade);
	    neighborhoodLayout = (TextInputLayout)getActivity().findViewById(R.id.seller_cred_02_ti_bairro);
	    streetLayout = (TextInputLayout)getActivity().findViewById(R.id.seller_cred_02_ti_endereco);
	    numberLayout = (RelativeLayout)getActivity().findViewById(R.id.seller_cred_02_rl_numero);
	    complementLayout = (TextInputLayout)getActivity().findViewById(R.id.seller_cred_02_ti_complemento);
        cepEdit = (EditText) getActivity().findViewById(R.id.seller_cred_edt_cep);
	    searchCepButton = (Button) getActivity().findViewById(R.id.seller_cred_btn_buscar_cep);
        cancelCepButton = (Button) getActivity().findViewById(R.id.seller_cred_btn_cancelar_cep);
	    stateSpinner = (Spinner) getActivity().findViewById(R.id.seller_cred_02_edt_estado);
	    cityAutoComplete = (AutoCompleteTextView) getActivity().findViewById(R.id.seller_cred_02_edt_cidade);
	    neighborhoodEdit = (EditText) getActivity().findViewById(R.id.seller_cred_02_edt_bairro);
	    streetEdit = (EditText) getActivity().findViewById(R.id.seller_cred_02_edt_endereco);
	    numberEdit = (EditText) getActivity().findViewById(R.id.seller_cred_02_edt_numero);
	    noNumberCheck = (CheckBox) getActivity().findViewById(R.id.seller_cred_02_check_numero);
        complementEdit = (EditText) getActivity().findViewById(R.id.seller_cred_02_edt_complemento);
	    cepProgress = (ProgressBar) getActivity().findViewById(R.id.seller_cred_progressbar_cep);
	    titleText = (TextView) getActivity().findViewById(R.id.seller_cred_endereco_estabelecimento_titulo);
        stepNumberText = (TextView) getActivity().findViewById(R.id.seller_txt_numero_step);
        if(cityIdText == null)
            cityIdText = new TextView(getActivity().getApplicationContext());
        if(cityNameText == null)
            cityNameText = new TextView(getActivity().getApplicationContext());
        setupListeners();
    }

    /**
     * The soft keyboard is asked for only when the view actually took focus.
     */
    private void focusView(View v) {
		if (v.requestFocus()) {
			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		}
	}

    /**
     * Opens the address form and locks the CEP field. From here only the cancel button, through
     * clearAddressFields, makes the CEP editable again.
     */
    private void showCepResult() {
        cepLayout.setVisibility(View.VISIBLE);
        addressFormLayout.setVisibility(View.VISIBLE);
        searchCepLayout.setVisibility(View.GONE);
        cancelCepButton.setVisibility(View.VISIBLE);
        disableView(cepEdit);
    }

	// Search the address and show the state, city fields
    private void searchCep() {
		TransactionTask getSearchCepTask = new TransactionTask(new TransactionCallback() {

			@Override
			public void onTaskStart() {
                searchCepButton.setVisibility(View.INVISIBLE);
				showProgress(cepProgress);
			}

			@Override
			public void execute() {
				try {
					addressJson = Endereco.consultarCep(getActivity(), cepDigits);
				} catch (Exception e) {
					// Cleared so onSuccess sees the failure and not an earlier reply.
					addressJson = null;
                    if(e instanceof SSLPeerUnverifiedException) {
                        CertificateLoader.create(SellerAddressFragment.this.getContext()).refresh();
                    }
                    CrashlyticsLogger.logException(e);
				}
			}

			@Override
			public void onSuccess() {
				try {
                    // The address form opens unless a handled server error or a parse error occurred
                    boolean success = true;
                    if(addressJson != null) {
                        try {
                            // Status 0 means the CEP was found.
                            cepFound = addressJson.getInt("Status") == 0;
                            if (cepFound) {
                                if(!addressJson.getJSONObject("LocalCEP").getString("Uf").equalsIgnoreCase("null") && !addressJson.getJSONObject("LocalCEP").getString("Municipio").equalsIgnoreCase("null")
                                        && !addressJson.getJSONObject("LocalCEP").getString("Bairro").equalsIgnoreCase("null") && !addressJson.getJSONObject("LocalCEP").getString("Logradouro").equalsIgnoreCase("null")) {
                                    fillAddressFromJson(addressJson.getJSONObject("LocalCEP"));
                                } else
                                    Toast.makeText(getActivity(), getString(R.string.seller_credenciamento_erro_consulta_cep), Toast.LENGTH_LONG).show();
                            } else {
                                if (DialogHelper.isBlockingCode(addressJson.getInt("Status"))) {
                                    String message = addressJson.getString("Mensagem");
                                    // -1 is passed when the reply carries no ErroId.
                                    int erroId = -1;
                                    if (addressJson.has("ErroId")) {
                                        erroId = addressJson.getInt("ErroId");
                                    }
                                    DialogHelper.showErrorWithIcon(getActivity(), addressJson.getInt("Status"), message, erroId);
                                    success = false;
                                } else
                                    DialogHelper.showSimpleDialog(getActivity(), getString(R.string.seller_credenciamento_erro_consulta_cep));
                            }
                        } catch (JSONException e) {
                            CrashlyticsLogger.logException(e);
                            Log.e("SellerCredenciamento", e.getMessage());
                            success = false;
                        }
                    } else {
                        // A null addressJson means the request threw in execute; the form opens
                        // anyway so the address can be typed in.
                        Toast.makeText(getActivity(), getString(R.string.seller_credenciamento_erro_consulta_cep), Toast.LENGTH_LONG).show();
                    }
                    // The button and progress bar are restored on every outcome that reaches this
                    // point, including handled errors.
                    searchCepButton.setVisibility(View.VISIBLE);
                    hideProgress(cepProgress);

                    if(success)
                        showCepResult();
                } catch (Exception e) {
					CrashlyticsLogger.logException(e);
					Log.e("SellerCredenciamento", e.getMessage());
				}
			}

			@Override
			public void onError() {
				Toast.makeText(getActivity(), getString(R.string.seller_credenciamento_erro_consulta_cep), Toast.LENGTH_SHORT).show();
			}

            @Override
            public void closeProgress() {

            }
		});
		// THREAD_POOL_EXECUTOR runs the lookup in parallel rather than queued behind other tasks
		// on AsyncTask's serial executor.
		getSearchCepTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Returns the screen to plain CEP entry: the form is hidden, the CEP field is empty and
	 * editable again, and each address row is shown and emptied. Emptying the city text fires
	 * cityTextWatcher, which clears the city id and name. Moving the spinner back to index 0 also
	 * starts a city lookup for that state.
	 */
	private void clearAddressFields() {
		cepLayout.setVisibility(View.VISIBLE);
        addressFormLayout.setVisibility(View.GONE);
        filledAddressText.setText("");
        filledAddressText.setVisibility(View.GONE);
        cepLayout.setVisibility(View.VISIBLE);
        searchCepLayout.setVisibility(View.VISIBLE);
        cepEdit.setText("");
        cancelCepButton.setVisibility(View.GONE);
        enableView(cepEdit);
        cepEdit.setFocusable(true);
        stateLayout.setVisibility(View.VISIBLE);
        stateSpinner.setSelection(0);
        cityLayout.setVisibility(View.VISIBLE);
        cityAutoComplete.setText("");
        neighborhoodLayout.setVisibility(View.VISIBLE);
        neighborhoodEdit.setText("");
        streetLayout.setVisibility(View.VISIBLE);
        streetEdit.setText("");
        numberLayout.setVisibility(View.VISIBLE);
        numberEdit.setText("");
        complementLayout.setVisibility(View.VISIBLE);
        complementEdit.setText("");
	}

    /**
     * Copies the form into the seller's Endereco, updating it in place or creating one when
     * absent. The number is 0 when the field holds the "no number" label, otherwise the parsed
     * digits; e.g. "12" becomes 12. A parse failure is logged, and fields written before it keep
     * their new values.
     */
    private void saveAddressData() {
       try {
           Endereco endereco = seller.getEndereco();
           if(endereco != null) {
               seller.getEndereco().setCep(cepDigits);
               seller.getEndereco().setUf(stateSpinner.getSelectedItem().toString());
               seller.getEndereco().setMunicipio(cityNameText.getText().toString());
               seller.getEndereco().setMunicipioId(Integer.parseInt(cityIdText.getText().toString()));
               seller.getEndereco().setBairro(neighborhoodEdit.getText().toString());
               seller.getEndereco().setLogradouro(streetEdit.getText().toString());
               seller.getEndereco().setNumero(!numberEdit.getText().toString().equalsIgnoreCase(getString(R.string.endereco_check_sem_numero)) ? Integer.parseInt(numberEdit.getText().toString()) : 0);
               seller.getEndereco().setComplemento(complementEdit.getText().toString());
           } else {
               seller.setEndereco(new Endereco(cepDigits, stateSpinner.getSelectedItem().toString(), cityNameText.getText().toString(), Integer.parseInt(cityIdText.getText().toString()), neighborhoodEdit.getText().toString(), streetEdit.getText().toString(), !numberEdit.getText().toString().equalsIgnoreCase(getString(R.string.endereco_check_sem_numero)) ? Integer.parseInt(numberEdit.getText().toString()) : 0, complementEdit.getText().toString()));
           }
       } catch(Exception ex) {
            CrashlyticsLogger.logException(ex);
           Log.e("SellerCredenciamento", ex.getMessage());
       }
    }

    private void hideCepLayout() {
        cepLayout.setVisibility(View.GONE);
        addressFormLayout.setVisibility(View.VISIBLE);
    }

    private void disableView(View viewToDisable) {
        viewToDisable.setEnabled(false);
    }

    private void showProgress(final ProgressBar b) {
        b.setVisibility(View.VISIBLE);
    }

    private void enableView(View viewToEnable) {
        viewToEnable.setEnabled(true);
    }

    /**
     * Rebuilds cityMap and the dropdown from citiesJson; the local addressJson here refers to the
     * city reply, not the CEP field. Each list entry's text loses brackets and quotes and is split
     * on commas: the first part is the name and the second the id. Example: ["Vila Nova","42"]
     * becomes "Vila Nova,42", giving key "VILA NOVA"→"42" and dropdown item "Vila Nova". An empty
     * list leaves the old dropdown in place while cityMap stays empty.
     */
    private void parseCities(Context c) {
		try {
			cityMap.clear();
			JSONObject addressJson = citiesJson;
            boolean success = addressJson.getInt("Status") == 0;
			if (success) {				
				JSONArray jsonArray = addressJson.getJSONArray("ListaMunicipios");
				if (jsonArray != null && jsonArray.length() > 0) {
				    String[] cities = new String[jsonArray.length()];
					for (int i=0;i<jsonArray.length();i++) {
						String objectFromArray = jsonArray.getString(i).replace("[", "").replace("]","").replace("\"","");
                        String []cityCode = objectFromArray.split(",");
						cityMap.put(cityCode[0].toUpperCase(), cityCode[1]);
						cities[i] = cityCode[0];
					}
                    setupCityDropdown(cities);
				} 
			} else {
                // A non-zero status shows the server message, with -1 when there is no ErroId.
                String message = addressJson.getString("Mensagem");
                int erroId = -1;
                if(addressJson.has("ErroId")) {
                    erroId = addressJson.getInt("ErroId");
                }
                DialogHelper.showErrorWithIcon(getActivity(),addressJson.getInt("Status"),message,erroId);
            }
		} catch (Exception e) {
		    CrashlyticsLogger.logException(e);
        }
	}

	/**
	 * Checks the masked CEP text and, when valid, stores its digits in cepDigits. The error is
	 * shown on the field when the CEP row is visible, otherwise as a toast, as after a prefill
	 * hides the row. Example: "12345-67" has 8 characters and fails; "12345-678" passes and gives
	 * "12345678".
	 */
	private boolean validateCep() {
        if (cepEdit.getText().toString().trim().equals("")) {
            if (cepLayout.isShown()) {
                cepEdit.setError(getActivity().getString(R.string.seller_credenciamento_cep_obrigatorio));
                focusView(cepEdit);
            } else {
                Toast.makeText(getActivity(), getActivity().getString(R.string.seller_credenciamento_cep_obrigatorio), Toast.LENGTH_SHORT).show();
            }
            return false;
        } else if (cepEdit.getText().length() < 9) {
            if (cepLayout.isShown()) {
                cepEdit.setError(getActivity().getString(R.string.seller_credenciamento_cep_invalido));
                focusView(cepEdit);
            } else {
                Toast.makeText(getActivity(), getActivity().getString(R.string.seller_credenciamento_cep_invalido), Toast.LENGTH_SHORT).show();
            }
            return false;
        } else {
            cepDigits = cepEdit.getText().toString().replace("-","").replace(".","");
            return true;
        }
	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView, so the inflated layout exists when bindViews looks views up
        // through the activity.
        super.onActivityCreated(savedInstanceState);
        bindViews();
    }

    /**
     * Both onAttach overloads cast the host in the same way, so listener is set whichever one the
     * framework calls. A host without the interface fails fast with a ClassCastException naming
     * it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (OnSellerCredenciamentoStep2InteractionsListener) activity;
        } catch (ClassCastException e) {
            CrashlyticsLogger.logException(e);
            throw new ClassCastException(activity.toString()
                    + " must implement OnSellerCredenciamentoStep2InteractionsListener");
        }
    }

	@Override
	public void onClick(View v) {
		// With no connection every click handled here is ignored, including cancel and the
		// no-number box.
		if(!ConnectionHelper.isNetworkConnected(getActivity()))
			return;
		try {
			if(v == searchCepButton) {
				if(validateCep()) {
					searchCep();
				}
			} else if(v == noNumberCheck) {
				// Checking the box puts the "no number" label in the field and locks it.
				// saveAddressData turns that label into 0, and validateAddress skips its zero
				// check while the box is checked.
				if (noNumberCheck.isChecked()) {
					numberEdit.setText(getString(R.string.endereco_check_sem_numero));
					numberEdit.setEnabled(false);
					numberEdit.setError(null);
				} else {
					numberEdit.setText("");
					numberEdit.setEnabled(true);
				}
			} else if(v == cancelCepButton) {
                clearAddressFields();
            }
		} catch (Exception ex) {
			CrashlyticsLogger.logException(ex);
		}
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflated here; the views are looked up later in bindViews.
        rootView = inflater.inflate(R.layout.seller_credenciamento_endereco_fragment, container, false);
        return rootView;
	}

	/**
	 * Returns true only when validation passes, a listener is attached and the seller ends up with
	 * an Endereco. Otherwise it returns false and nothing is reported.
	 */
	public boolean submitStep() {
		if(validateAddress()) {
            saveAddressData();
            if (listener != null && seller.getEndereco() != null) {
                listener.onStepSubmitted(mode, seller);
                return true;
            }
        }
        return false;
	}

    /**
     * Same checks as submitStep, but reports through onStepSubmittedWithType with the given step.
     */
    public boolean submitStepWithType(SellerCredenciamentoActivity.CredenciamentoStep step) {
        if(validateAddress()) {
            saveAddressData();
            if (listener != null && seller.getEndereco() != null) {
                listener.onStepSubmittedWithType(step, seller, mode);
                return true;
            }
        }
        return false;
    }

	/**
	 * Runs its checks in order and stops at the first failure: CEP, city, neighbourhood, street,
	 * number, then a zero number. Errors are shown on the field when the form is visible,
	 * otherwise as a toast.
	 */
	public boolean validateAddress() {
		if(!validateCep())
			return false;
		// The hidden id is checked, not the typed text, so a city passes only when it was picked,
		// matched exactly, or filled from saved data.
		if (cityIdText.getText().toString().trim().equalsIgnoreCase("")) {
			if (addressFormLayout.isShown()) {
                cityAutoComplete.setError(getActivity().getString(R.string.seller_credenciamento_cidade_obrgatorio));
				focusView(cityAutoComplete);
			} else {
				Toast.makeText(getActivity(), getActivity().getString(R.string.seller_credenciamento_cidade_obrgatorio), Toast.LENGTH_SHORT).show();
			}
			return false;
		}
		if (neighborhoodEdit.getText().toString().trim().equals("")) {
			if(addressFormLayout.isShown()) {
                neighborhoodEdit.setError(getActivity().getString(R.string.seller_credenciamento_bairro_obrgatorio));
				focusView(neighborhoodEdit);
			} else {
				Toast.makeText(getActivity(), getActivity().getString(R.string.seller_credenciamento_bairro_obrgatorio), Toast.LENGTH_SHORT).show();
			}
			return false;
		}
		if (streetEdit.getText().toString().trim().equals("")) {
			if(addressFormLayout.isShown()) {
                streetEdit.setError(getActivity().getString(R.string.seller_credenciamento_endereco_obrgatorio));
				focusView(streetEdit);
			} else {
				Toast.makeText(getActivity(), getActivity().getString(R.string.seller_credenciamento_endereco_obrgatorio), Toast.LENGTH_SHORT).show();
			}
			return false;
		}
		if (numberEdit.getText().toString().trim().equals("")) {
			if(addressFormLayout.isShown()) {
                numberEdit.setError(getActivity().getString(R.string.seller_credenciamento_numero_obrgatorio));
				focusView(numberEdit);
			} else {
				Toast.makeText(getActivity(), getActivity().getString(R.string.seller_credenciamento_numero_obrgatorio), Toast.LENGTH_SHORT).show();
			}
			return false;
		}
		// A zero is rejected unless the no-number box is checked. The check short-circuits before
		// parseInt, so the label text is never parsed. Example: "0" with the box unchecked fails;
		// "12" passes.
		if (!numberEdit.getText().toString().equalsIgnoreCase("") && (!noNumberCheck.isChecked() && Integer.parseInt(numberEdit.getText().toString()) == 0)) {
			if(addressFormLayout.isShown()) {
                numberEdit.setError(getActivity().getString(R.string.seller_credenciamento_numero_invalido));
				focusView(numberEdit);
			} else {
				Toast.makeText(getActivity(), getActivity().getString(R.string.seller_credenciamento_numero_invalido), Toast.LENGTH_SHORT).show();
			}
			return false;
		}
		return true;
	}

    /**
     * The PhotoState given through the full constructor or setStepType, DEFAULT otherwise.
     */
    public AppUtils.PhotoState getStepType() {
        return sellerType;
    }

    /**
     * Each run shows one more character, then posts a fresh runnable after typingDelay ms until
     * the whole text is shown. Progress is read from the view's current length. Example: a
     * 40-character summary at 10 ms takes about 40 posts, roughly 400 ms.
     */
    public Runnable createTypingRunnable(final TextView textView, final CharSequence text) {
        return new Runnable() {
            @Override
            public void run() {
                if (textView.length() < text.length()) {
                    textView.setText(text.subSequence(0, textView.length() + 1));
                    textView.postDelayed(createTypingRunnable(textView, text), typingDelay);
                }
            }
        };
    }

    /**
     * Empties the view first so the first run starts from length 0.
     */
    public void typeText(TextView textView, CharSequence text) {
        textView.setText("");
        Runnable runnable = createTypingRunnable(textView, text);

        textView.removeCallbacks(runnable);
        textView.postDelayed(runnable, typingDelay);
    }

    /**
     * Callbacks the host activity must implement: onStepSubmitted is reached from submitStep, and
     * onStepSubmittedWithType from submitStepWithType.
     */
    public interface OnSellerCredenciamentoStep2InteractionsListener {
		void onStepSubmitted(SellerCredenciamentoActivity.CredenciamentoOperation operation, Estabelecimento e);
		void onStepSubmittedWithType(SellerCredenciamentoActivity.CredenciamentoStep step, Estabelecimento e, SellerCredenciamentoActivity.CredenciamentoOperation operation);
	}

    /**
     * Supplies everything the step needs at once. The framework recreates fragments through the
     * no-arg constructor, so a recreated instance gets INSERT, step 2 and a null seller until the
     * setters are called.
     */
    public SellerAddressFragment(Estabelecimento e, AppUtils.PhotoState type, SellerCredenciamentoActivity.CredenciamentoOperation op, int step) {
        seller = e;
        sellerType = type;
        mode = op;
        stepNumber = step;
    }

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			listener = (OnSellerCredenciamentoStep2InteractionsListener) context;
		} catch (ClassCastException e) {
            CrashlyticsLogger.logException(e);
			throw new ClassCastException(context.toString()
					+ " must implement OnSellerCredenciamentoStep2InteractionsListener");
		}
	}

    /**
     * Read by setupListeners, so it must be set before bindViews runs for the new number to be
     * shown.
     */
    public void setStepIndex(int stepNumber) {
        this.stepNumber = stepNumber;
    }

    /**
     * Read by setupListeners for the title and UPDATE prefill, and passed to the listener on
     * submit.
     */
    public void setOperation(SellerCredenciamentoActivity.CredenciamentoOperation mode) {
        this.mode = mode;
    }

    /**
     * The Estabelecimento that saveAddressData writes into and the submit methods pass on.
     */
    public void setCredenciamento(Estabelecimento seller) {
        this.seller = seller;
    }

    public void setStepType(AppUtils.PhotoState sellerType) {
        this.sellerType = sellerType;
    }
}
