/*
 * Shows the user's saved bank references in a list and keeps the chosen one in the
 * "CfgConfigGeral" shared preferences. Each resume starts a TransactionTask with this activity as
 * its callback. Its execute calls fetchAccounts, which posts the stored token pair and keeps the
 * parsed reply in response. onSuccess then turns that reply into BankReference items and builds
 * the adapter in setupList. A tap saves the item and starts CELCOIN_SAQUE, while a long press
 * offers edit or delete; delete runs a second TransactionTask that calls requestDelete and reads
 * the same response field.
 */
package com.evroren.celcoin.Activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.evroren.celcoin.ClassesAuxiliares.BankReferenceAdapter;
import com.evroren.celcoin.R;
import com.utils.AppUtils;

import app.network.HttpRequests;
import app.network.TransactionCallback;
import app.network.TransactionTask;
import app.session.CertificateLoader;
import app.session.DialogHelper;
import app.model2.BankReference;

import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the user's saved bank references, fetched through TransactionTask, which calls execute
 * and onSuccess on this activity. It lets the user pick, edit or delete one, and caps the list at
 * five entries on screen.
 */
public class ReferenciaBancariaListActivity extends BaseToolbarActivity implements View.OnClickListener {

    /**
     * Static, so the saved scroll state outlives this activity instance and is seen by the next
     * one in the same process; onPause writes it and onResume reads it.
     */
    private static Bundle savedRecyclerState;
    /**
     * Holds the referenciaBancariaIdAtual extra and stays 0 when the extra is absent or not
     * positive. Only the delete handler reads it; onSuccess uses a local of the same name taken
     * from preferences.
     */
    private int currentAccountId;
    private RecyclerView accountList;
    private TextView emptyView;
    private FloatingActionButton addButton;
    private LinearLayout maxAccountsLayout;

    /**
     * Rebuilt on every successful fetch and handed to a new adapter; it stays null until the first
     * one.
     */
    private List<BankReference> accounts;
    private BankReferenceAdapter adapter;

    SharedPreferences prefs;
    SharedPreferences.Editor prefEditor;
    /**
     * Set by fetchAccounts and reused by requestDelete, so a delete depends on a list fetch having
     * run earlier in this instance.
     */
    private String token, accessToken;

    /**
     * Shared by the list fetch and the delete request. Whichever call finished last wins, and it
     * is cleared to null when a later request throws.
     */
    private JSONObject response = null;

    ProgressDialog progressDialog;

    /**
     * Set by a tap or long press and read later by saveSelectedAccount, the edit extras, the
     * delete request and the item removal; the position is the adapter index at the time of the
     * press.
     */
    private BankReference selectedAccount;
    private int selectedPosition;
    private String errorMessage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.referencia_bancaria_banklist);

        try {
            // getInt returns 0 for a missing key, so a value of 0 or below leaves currentAccountId
            // at its default of 0.
            if (getIntent().hasExtra("referenciaBancariaIdAtual")) {
                Bundle bundle = getIntent().getExtras();
                if (bundle.getInt("referenciaBancariaIdAtual") > 0) {
                    currentAccountId = bundle.getInt("referenciaBancariaIdAtual");
                }
            }

            bindViews();
            // initViews must run after bindViews, because it uses addButton, which bindViews
            // looks up.
            initViews();
        } catch (Exception ex) {
            Log.e("ReferenciaBancariaLista", ex.toString());
        }
    }

    @Override
    public void onBackPressed() {
        // With CLEAR_TOP, a CELCOIN_SAQUE activity already in the task is brought back and the
        // activities above it are closed, instead of returning to whatever screen started this
        // one.
        startActivity(new Intent("CELCOIN_SAQUE").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();
        return;
    }

    private void initViews() {
        getSupportActionBar().setTitle("Contas cadastradas");
        addButton.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void bindViews() {
        accountList = (RecyclerView) findViewById(R.id.lista_contas);
        getSharedPreferences("CfgConfigGeral", MODE_PRIVATE);
        emptyView = (TextView) findViewById(R.id.txt_nothing_to_show);
        addButton = (FloatingActionButton) findViewById(R.id.ref_bank_btn_add);
        maxAccountsLayout = (LinearLayout) findViewById(R.id.ll_ref_bank_max);
    }

    public JSONObject fetchAccounts() {

        try {
            // Both values come from getConfig as strings, but Token is sent as a number: a stored
            // "1234" becomes 1234, while a missing or non-numeric value throws and ends in the
            // catch with response set to null.
            token = getConfig().get("CfgToken");
            accessToken = getConfig().get("CfgAccessToken");

            JSONObject auth = new JSONObject();

            auth.put("Token", Integer.parseInt(token));
            auth.put("AccessToken", accessToken);

            CertificateLoader.reportSavedList(this);
            String strJson = HttpRequests.httpPostSimple(AppUtils.urlListReference, auth.toString());

            response = new JSONObject(strJson);

        } catch (Exception e) {
            response = null;
            if (e instanceof SSLPeerUnverifiedException) {
                // On a certificate mismatch the loader is refreshed, but this call still returns
                // null, so onSuccess shows nothing and only a later resume tries the fetch again.
                CertificateLoader.create(this).refresh();
            }
            Log.e("ReferenciaBancariaLista", e.getMessage());
        }

        return response;
    }

    @SuppressLint("RestrictedApi")
    public void setupList() {

        LinearLayoutManager layoutManager = new LinearLayoutManager(accountList.getContext());
        accountList.setLayoutManager(layoutManager);

        // The tap listener commits the chosen item to preferences before CELCOIN_SAQUE is started,
        // so the choice is stored by the time that screen opens.
        adapter = new BankReferenceAdapter(accounts, new BankReferenceAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BankReference item, int position) {
                selectedAccount = item;
                selectedPosition = position;
                saveSelectedAccount();
                startActivity(new Intent("CELCOIN_SAQUE"));
            }
        }, new BankReferenceAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(BankReference item, int position) {
                selectedAccount = item;
                selectedPosition = position;
                // Index 0 of this array maps to case 0 (edit) in the switch below, and index 1
                // maps to case 1 (delete).
                CharSequence[] items = {"Editar", "Excluir"};
                AlertDialog.Builder modalList = new AlertDialog.Builder(ReferenciaBancariaListActivity.this);
                modalList.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0: //Edição
                                    // Opens CELCOIN_REFERENCIA_BANCARIA with modo_edicao set to
                                    // true and every field of the selected item as extras. Coming
                                    // back here triggers onResume, which fetches the list again.
                                    startActivity(new Intent("CELCOIN_REFERENCIA_BANCARIA")
                                            .putExtra("modo_edicao", true)
                                            .putExtra("referenciaBancariaId", selectedAccount.id)
                                            .putExtra("bancoId", selectedAccount.bankId)
                                            .putExtra("tipoContaBancariaId", selectedAccount.accountType)
                                            .putExtra("agenciaRef", selectedAccount.agency.toString())
                                            .putExtra("contaRef", selectedAccount.account.toString())
                                            .putExtra("digitoVerificador", selectedAccount.checkDigit)
                                            .putExtra("descricao", selectedAccount.description)
                                            .putExtra("descricaoBanco", selectedAccount.bankDescription)
                                            .putExtra("documentoTitularContaBancaria", selectedAccount.holderDocument)
                                            .putExtra("ehTitular", selectedAccount.isHolder)
                                    );
                                    break;
                            case 1: //Exclusão
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ReferenciaBancariaListActivity.this);
                                    builder.setMessage("Tem certeza que deseja excluir essa conta?")
                                            .setPositiveButton("SIM", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    // Only SIM starts the delete request; NÃO just
                                                    // closes this dialog and keeps the item.
                                                    deleteAccount();
                                                }
                                            })
                                            .setNegativeButton("NÃO", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.cancel();
                                                }
                                            });
                                    AlertDialog alert = builder.create();
                                    alert.show();
                                    break;
                        }
                    }
                });
                modalList.show();
            }
        });

        // Five or more items hide the add button, which keeps its space because it is INVISIBLE,
        // and show the limit notice. Zero items show the empty text and the add button. With one
        // to four items none of these three views is changed here, so they keep whatever state
        // they had.
        if (adapter.getItemCount() >= 5) {
            emptyView.setVisibility(View.GONE);
            addButton.setVisibility(View.INVISIBLE);
            maxAccountsLayout.setVisibility(View.VISIBLE);
        } else {
            if (adapter.getItemCount() == 0) {
                emptyView.setVisibility(View.VISIBLE);
                addButton.setVisibility(View.VISIBLE);
                maxAccountsLayout.setVisibility(View.GONE);
            }
        }

        accountList.setAdapter(adapter);
    }

    public void saveSelectedAccount() {
        prefs = getSharedPreferences("CfgConfigGeral", MODE_PRIVATE);
        prefEditor = prefs.edit();

        // Each field of the chosen reference goes under its own Cfg key, including CfgRefBankId,
        // which onSuccess and the delete handler later compare against.
        prefEditor.putInt("CfgRefBankId", selectedAccount.id);
        prefEditor.putInt("CfgBanco", selectedAccount.bankId);
        prefEditor.putString("CfgAgencia", selectedAccount.agency);
        prefEditor.putString("CfgConta", selectedAccount.account);
        prefEditor.putString("CfgContaDV", selectedAccount.checkDigit);
        prefEditor.putInt("CfgTipoConta", selectedAccount.accountType);
        prefEditor.putString("CfgApelidoConta", selectedAccount.description);
        prefEditor.putString("CfgDescricaoBanco", selectedAccount.bankDescription);
        prefEditor.putBoolean("CfgEhTitular", selectedAccount.isHolder);
        prefEditor.putString("CfgTitular", selectedAccount.holderDocument);
        // commit writes synchronously, so the values are stored before the tap listener goes on to
        // start the next activity.
        prefEditor.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restoring needs both a saved state and a layout manager, and the manager exists only
        // after setupList has run in this instance.
        if (savedRecyclerState != null && accountList.getLayoutManager() != null) {
            Parcelable rvState = savedRecyclerState.getParcelable("recycler_state");
            accountList.getLayoutManager().onRestoreInstanceState(rvState);
        }
        // A new task starts on every resume, so returning from the add or edit screen reloads the
        // list.
        TransactionTask objTransactionTask = new TransactionTask(ReferenciaBancariaListActivity.this);
        objTransactionTask.execute();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Skipped if no layout manager has been set yet, since setupList runs only after a
        // successful fetch.
        if (accountList.getLayoutManager() != null) {
            savedRecyclerState = new Bundle();
            Parcelable rvState = accountList.getLayoutManager().onSaveInstanceState();
            savedRecyclerState.putParcelable("recycler_state",rvState);
        }
    }

    @Override
    public void execute() {
        try {
            // fetchAccounts keeps its result in the response field, where onSuccess reads it.
            fetchAccounts();
        } catch (Exception e) {
            if (e instanceof SSLPeerUnverifiedException) {
                CertificateLoader.create(this).refresh();
            }
        }
    }

    @Override
    public void onError() {

    }

    @Override
    public void onSuccess() {
        try {
            if (this.response != null) {
                // TESTAR SE TEVE SUCESSO
                boolean success = ((this.response.getInt("Status") == 0) == true);

                if (success == true) {
                    JSONArray responseArray = this.response.getJSONArray("ReferenciaBancaria");
                    JSONObject object;

                    int length = responseArray.length();

                    prefs = getSharedPreferences("CfgConfigGeral", MODE_PRIVATE);
                    // This local hides the field of the same name. Matches are made against the id
                    // saved in preferences, which is 0 when none is saved, and not against the
                    // intent extra.
                    int currentAccountId = prefs.getInt("CfgRefBankId", 0);

                    accounts = new ArrayList<BankReference>();

                    for (int i = 0; i < responseArray.length(); i++) {
                        object = responseArray.getJSONObject(i);
                        BankReference item;

                        // A missing key or wrong type throws a JSONException, which skips
                        // setupList for the whole list and only prints the stack trace.
                        item = new BankReference(object.getInt("ReferenciaBancariaId"),
                                object.getInt("TipoContaBancaria"),
                                object.getInt("BancoId"),
                                object.getString("Agencia"),
                                object.getString("Conta"),
                                object.getString("DigitoVerificador"),
                                object.getString("Descricao"),
                                object.getString("DescricaoBanco"),
                                object.getBoolean("EhTitular"),
                                object.getString("DocumentoTitular")
                        );

                        // When the saved account is in the reply, its stored details are
                        // overwritten with the server's current values. For example, if id 12 is
                        // saved and reply item 12 has a new Agencia, CfgAgencia is updated.
                        // CfgRefBankId itself is left as it is.
                        if (item.id == currentAccountId) {
                            prefEditor = prefs.edit();
                            prefEditor.putInt("CfgBanco", item.bankId);
                            prefEditor.putString("CfgAgencia", item.agency);
                            prefEditor.putString("CfgConta", item.account);
                            prefEditor.putString("CfgContaDV", item.checkDigit);
                            prefEditor.putInt("CfgTipoConta", item.accountType);
                            prefEditor.putString("CfgApelidoConta", item.description);
                            prefEditor.putString("CfgDescricaoBanco", item.bankDescription);
                            prefEditor.putBoolean("CfgEhTitular", item.isHolder);
                            prefEditor.putString("CfgTitular", item.holderDocument);
                            prefEditor.commit();
                        }

                        accounts.add(item);
                    }

                    setupList();
                } else {
                    DialogHelper.showErrorWithIcon(ReferenciaBancariaListActivity.this,
                            this.response.getInt("Status"),
                            this.response.getString("Mensagem"),
                            (this.response.has("ErroId") ? this.response.getInt("ErroId") : -1));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void closeProgress() {
        // Throws if onTaskStart has not run first, because progressDialog is only created there.
        progressDialog.dismiss();
    }

    @Override
    public void onTaskStart() {
        // Created here with an empty title; closeProgress dismisses it.
        progressDialog = ProgressDialog.show(this, "", "Aguarde...");
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Only the add button is handled. It opens CELCOIN_REFERENCIA_BANCARIA without
        // modo_edicao, unlike the edit path.
        if (v == addButton) {
            intent = new Intent("CELCOIN_REFERENCIA_BANCARIA");
            startActivity(intent);
        }
    }

    private void deleteAccount() {
        // A separate callback whose onTaskStart and closeProgress are empty, so the delete never
        // touches progressDialog.
        TransactionTask task = new TransactionTask(new TransactionCallback() {
            @Override
            public void execute() {
                try {
                    requestDelete();
                } catch (Exception e) {
                    if (e instanceof SSLPeerUnverifiedException) {
                        CertificateLoader.create(ReferenciaBancariaListActivity.this).refresh();
                    }
                }
            }

            @Override
            public void onError() {

            }

            @SuppressLint("RestrictedApi")
            @Override
            public void onSuccess() {
                try {
                    // Teste de sucesso seguido de exibição de mensagem.
                    boolean success = ((response.getInt("Status") == 0) == true);

                    if (success == true) {
                        // selectedPosition is the index captured on the long press, so the item
                        // removed is the one the user confirmed.
                        adapter.removeItem(selectedPosition);

                        // Going below five, for example from 5 to 4, brings back the add button
                        // and hides the limit notice; reaching 0 also shows the empty text.
                        if (adapter.getItemCount() < 5) {
                            addButton.setVisibility(View.VISIBLE);
                            maxAccountsLayout.setVisibility(View.GONE);

                            if (adapter.getItemCount() == 0) {
                                emptyView.setVisibility(View.VISIBLE);
                            }
                        }

                        // Compares against the id passed in the intent and against the id saved
                        // in preferences. Clearing to -1 means no account is selected.
                        prefs = getSharedPreferences("CfgConfigGeral", MODE_PRIVATE);
                        if (selectedAccount.id == currentAccountId
                                || selectedAccount.id == prefs.getInt("CfgRefBankId", -1)) {
                            prefEditor = prefs.edit();
                            prefEditor.putInt("CfgRefBankId", -1);
                            prefEditor.commit();
                        }
                    } else {
                        errorMessage = response.getString("Mensagem");
                        int code = (response.has("ErroId") ? response.getInt("ErroId") : -1);
                        DialogHelper.showErrorWithIcon(ReferenciaBancariaListActivity.this, (response.getInt("Status")), errorMessage, code);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void closeProgress() {

            }

            @Override
            public void onTaskStart() {

            }
        });
        task.execute();
    }

    /**
     * Nests the token pair under AuthenticationToken next to the id of selectedAccount, whereas
     * the list request sends the pair as the whole body.
     */
    private void requestDelete() {
        try {
            JSONObject auth = new JSONObject();
            JSONObject json = new JSONObject();

            // token is set only by fetchAccounts; if it is still null, parseInt throws and
            // response becomes null.
            auth.put("Token", Integer.parseInt(token));
            auth.put("AccessToken", accessToken);

            json.put("AuthenticationToken", auth);
            json.put("ReferenciaBancariaId", this.selectedAccount.id);

            CertificateLoader.reportSavedList(this);
            String strJson = HttpRequests.httpPostSimple(AppUtils.urlDeleteReference, json.toString());

            response = new JSONObject(strJson);
        } catch (Exception e) {
            // Clearing response stops a failed delete from being read as the earlier list reply,
            // whose Status of 0 would otherwise make onSuccess remove the item.
            response = null;
            Log.e("ReferenciaBancariaLista", e.getMessage());
        }
    }
}
