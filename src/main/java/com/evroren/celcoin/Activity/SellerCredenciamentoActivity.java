/*
 * Drives a seller accreditation wizard inside one activity: each step is a fragment placed in a
 * single container, and the floating button asks the visible fragment to submit. Fragments answer
 * through the listener interfaces with an updated Estabelecimento. The activity stores it and
 * sends it, alone or with a Document, through a TransactionTask. A reply with Status 0 marks the
 * step done through addStep, and updateSteps then shows the first pending step. initSteps builds
 * the step list once from the intent extras and the shared Estabelecimento, keeping it sorted by
 * step value, and all request tasks share the responseJson and progressDialog fields.
 */
package com.evroren.celcoin.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.evroren.celcoin.ClassesAuxiliares.ActivityHelper;
import com.evroren.celcoin.Fragments.ProvaVidaVideoFragment;
import com.evroren.celcoin.Fragments.SellerDocumentPjFragment;
import com.evroren.celcoin.Fragments.AttachDocumentFragment;
import com.evroren.celcoin.Fragments.SellerCommercialActivityFragment;
import com.evroren.celcoin.Fragments.SellerCredenciamentoComprovanteResidenciaFragment;
import com.evroren.celcoin.Fragments.SellerCredenciamentoDadosEstabelecimentoFragment;
import com.evroren.celcoin.Fragments.SellerDocumentoFrenteFragment;
import com.evroren.celcoin.Fragments.SellerDocumentoVersoFragment;
import com.evroren.celcoin.Fragments.SellerAddressFragment;
import com.evroren.celcoin.Fragments.SellerSelfieFragment;
import com.evroren.celcoin.Fragments.SellerDocTypeFragment;
import com.evroren.celcoin.Fragments.SellerCredTutorialFragment;
import com.evroren.celcoin.Fragments.CredenciamentoTutorialFragment;
import com.evroren.celcoin.Fragments.ReenvioTutorialFragment;
import com.evroren.celcoin.R;
import com.utils.AppUtils;
import com.utils.CrashlyticsLogger;

import app.network.DocumentValidator;
import app.network.TextMasks;
import app.network.TransactionCallback;
import app.network.TransactionTask;
import app.session.CertificateLoader;
import app.session.DialogHelper;
import app.session.DocumentUploader;
import app.session.PaymentApi;
import app.session.PermissionManager;
import app.session.SessionManager;
import app.net.callbacks.JsonResultListener;
import i.l.feature.request.ServiceRequest;
import app.model2.DeviceInfo;
import app.model2.Document;
import app.model2.DocumentType;
import app.model2.Estabelecimento;
import app.model2.LifeProof;
import app.model2.PersonType;
import app.model2.StoredData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONObject;

public class SellerCredenciamentoActivity extends BaseActivity
        implements SellerCredenciamentoDadosEstabelecimentoFragment.OnSellerCredenciamentoStep1InteractionsListener,
        SellerAddressFragment.OnSellerCredenciamentoStep2InteractionsListener,
        SellerCredenciamentoComprovanteResidenciaFragment.ComprovanteResidenciaListener,
        SellerDocumentoFrenteFragment.OnSellerDocumentoFrenteListener,
        SellerDocumentoVersoFragment.OnSellerDocumentoVersoListener,
        SellerDocumentPjFragment.DocumentInteractionsListener,
        SellerCommercialActivityFragment.SellerCommercialListener,
        SellerDocTypeFragment.TipoDocumentoListener,
        ProvaVidaVideoFragment.SellerVideoListener,
        SellerSelfieFragment.SellerSelfieListener,
        AttachDocumentFragment.CaptureStateListener {

    /**
     * Asked for again under request code 1 when onRequestPermissionsResult finds one of them still
     * denied. permissionsAll below is the set for request code 6; it adds audio recording to these
     * two.
     */
    protected String[] cameraPermissions = { Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE };
    protected String[] permissionsAll = { Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO };
    /**
     * The single forward button. onClick routes its taps to whichever fragment is in the
     * container, showStep and the back-stack listener swap its icon between arrow and done, and
     * onCaptureStateChanged hides it while a capture is open.
     */
    private FloatingActionButton fab;
    /**
     * Assigned by each task's onTaskStart and dismissed by its closeProgress. There is only one
     * field, so closeProgress dismisses whichever dialog was stored last.
     */
    private ProgressDialog progressDialog;
    /**
     * Shared by every request task: the background part writes it and onSuccess reads it. A
     * request that throws leaves the value from the previous request in place, so onSuccess may
     * read an old response.
     */
    private JSONObject responseJson = null;
    /**
     * Last error text, read from the Mensagem key of a rejected reply and passed to the error
     * dialog.
     */
    private String mensagem;
    /**
     * The step being worked on. It starts at the first tutorial and may be replaced by the
     * CredenciamentoViewMode extra. Several callbacks set it to the step the fragment reports, and
     * the success paths mark it done with addStep(viewMode). updateSteps looks it up to choose the
     * fragment to show and rewrites it to the step it moves to.
     */
    private CredenciamentoStep viewMode = CredenciamentoStep.TUTORIAL_CREDENCIAMENTO;
    /**
     * Becomes true only when showStep displays the re-send tutorial. From then on, submitOperation
     * uploads the documents one by one and the progress dialogs use the update title. showStep
     * also forces the confirmation state on the last re-sent document and skips its life-proof
     * shortcut to confirmation.
     */
    private boolean isReenvio = false;
    /**
     * Photo state that goToStep hands to showStep. It comes from the CredenciamentoStepType extra
     * and defaults to CAMERA. goToStep sets it to CONFIRMATION when it reaches the last step item,
     * and nothing in this class sets it back.
     */
    private AppUtils.PhotoState stepType = AppUtils.PhotoState.CAMERA;
    /**
     * Mode from the OperacaoCredenciamento extra. It decides which steps initSteps keeps and is
     * passed to the fragments. Only under INSERT does updateSteps submit the whole record once no
     * step is pending.
     */
    private CredenciamentoOperation operation = CredenciamentoOperation.INSERT;
    /**
     * Set by onFormSubmitted. It shifts the numbers from stepIndexFor by one for the document
     * steps. When it is CPF, the commercial activity step may open in the confirmation state.
     */
    private PersonType personType = PersonType.CPF;
    /**
     * Kept after checkService so that the failure callback can ask which services the session has.
     */
    private PermissionManager authFlow;
    /**
     * The record being filled in. Every listener callback replaces it with the fragment's object.
     * A reply carrying a non-null DadosEstabelecimento replaces it with a record built from that
     * JSON and publishes it through Estabelecimento.definirInstancia. It stays null when no shared
     * instance existed at start.
     */
    private Estabelecimento credenciamento = null;
    /**
     * Shared LifeProof read at start and written back through LifeProof.setInstance after each
     * accepted image upload. If no shared instance existed at start, null is what gets written
     * back.
     */
    private LifeProof validationStatus = null;
    /**
     * Document type codes from the CredenciamentoStatusDocumentacao extra. In re-send mode,
     * docTypeToStep turns each code into a step, and showStep compares the list size with
     * backStackDepth.
     */
    private List<Integer> statusDocumentacao = new ArrayList<>();

    /**
     * One cached fragment per step type, set by the back-stack listener when a fragment of that
     * type becomes current. When one is cached, showStep reuses it through its setters instead of
     * building a new instance.
     */
    private SellerCredenciamentoDadosEstabelecimentoFragment dadosFragment;
    private SellerAddressFragment enderecoFragment;
    private SellerCredenciamentoComprovanteResidenciaFragment comprovanteFragment;
    private SellerDocumentoFrenteFragment frenteFragment;
    private SellerDocumentoVersoFragment versoFragment;
    private SellerCommercialActivityFragment atividadeFragment;
    private SellerDocumentPjFragment socioPjFragment;
    private ReenvioTutorialFragment reenvioFragment;
    private SellerSelfieFragment selfieFragment;
    private SellerDocTypeFragment tipoDocumentoFragment;
    private ProvaVidaVideoFragment provaVidaFragment; 

    /**
     * Lowered by one on each back press and reset in onDestroy. showStep compares it with the
     * number of pending documents to decide on the confirmation state in re-send mode.
     */
    private int backStackDepth = 0;
    /**
     * Number that stepIndexFor gave for the step last passed to showStep. Each fragment receives
     * it through its constructor or through setStepIndex.
     */
    private int stepIndex = 0;
    /**
     * First pending step, found once at the end of initSteps. showStep never adds a transaction
     * that shows this step to the back stack.
     */
    private CredenciamentoStep currentStep;
    /**
     * Whether the step in the current showStep call is currentStep; it decides whether the
     * transaction joins the back stack.
     */
    private Boolean isCurrentStep;

    private ProgressBar progressBar;

    /**
     * Page layout chosen on the document-type screen. During updateSteps, FRONT_AND_BACK keeps
     * DOCUMENTO_VERSO in the list, and any other value, including null, removes it. The front and
     * back fragments receive it too.
     */
    private AppUtils.DocumentSide documentSide;

    /**
     * Candidate steps for initSteps. It starts as every enum value, removeStep prunes it, and then
     * every survivor is added to stepItems as pending.
     */
    private ArrayList<CredenciamentoStep> steps;
    /**
     * The wizard's steps in display order, each with its done flag. addStepIfMissing sorts the
     * list by step value after every call, while addStep appends without sorting. Items stay
     * unique by value because both add methods look for an existing one first.
     */
    private ArrayList<StepItem> stepItems;
    /**
     * Pending documents from the CredenciamentoDocsPendentes extra, handed to a newly built
     * ReenvioTutorialFragment.
     */
    private List<StoredData> docsPendentes = new ArrayList<StoredData>();


    /**
     * Sends the whole establishment with its documents. Only maybeSubmit calls it, when
     * updateSteps finds no pending step under INSERT. Status 0 shows a success dialog whose OK
     * opens the main screen. Any other status shows Mensagem together with ErroId, or -1 when that
     * key is missing, and a null reply shows the generic failure text.
     */
    private void submitCredenciamento(){
        TransactionTask task = new TransactionTask(new TransactionCallback() {
            @Override
            public void execute() {
                try {
                    responseJson = PaymentApi.getInstance(SellerCredenciamentoActivity.this).sendEstablishmentWithDocs(credenciamento);
                } catch (Exception ex) {
                    // An SSLPeerUnverifiedException asks CertificateLoader to refresh. This
                    // request is not retried, and every exception here is only logged, so execute
                    // always returns normally.
                    if (ex instanceof SSLPeerUnverifiedException) {
                        CertificateLoader.create(SellerCredenciamentoActivity.this).refresh();
                    }
                    CrashlyticsLogger.logException(ex);
                }
            }

            @Override
            public void onSuccess() {
                int status;
                boolean operacaoOk;
                try {
                    // The whole reply is parsed inside one try. A reply missing Status, or a
                    // rejection missing Mensagem, throws a JSONException that is only logged, and
                    // then no dialog appears.
                    if (responseJson != null) {
                        status = responseJson.getInt("Status");
                        operacaoOk = status == 0;
                        if (operacaoOk) {
                            app.network.DialogHelper.showWithCallback(SellerCredenciamentoActivity.this, null,
                                    getString(R.string.seller_credenciamento_confirmacao_ins_sucesso), "OK", -1, new Callable<Integer>() {
                                        @Override
                                        public Integer call() {
                                            openMainActivity();
                                            return null;
                                        }
                                    });
                            // Runs right after the dialog is shown, not when OK is tapped. The
                            // shared instance therefore already holds the submitted record while
                            // the dialog is open.
                            Estabelecimento.definirInstancia(credenciamento);
                        } else {
                            mensagem = responseJson.getString("Mensagem");
                            int errorId = (responseJson.has("ErroId")) ? responseJson.getInt("ErroId") : -1;
                            DialogHelper.showErrorWithIcon(SellerCredenciamentoActivity.this, status, mensagem, errorId);
                        }
                    } else {
                        app.network.DialogHelper.show(SellerCredenciamentoActivity.this, null, getString(R.string.seller_credenciamento_erro_efetuar_credenciamento), "OK", -1);
                    }
                } catch (Exception ex) {
                    CrashlyticsLogger.logException(ex);
                }
            }

            @Override
            public void onError() {
                app.network.DialogHelper.show(SellerCredenciamentoActivity.this, null, getString(R.string.seller_credenciamento_erro_efetuar_credenciamento), "OK", -1);
            }

            @Override
            public void onTaskStart() {
                progressDialog = ProgressDialog.show(SellerCredenciamentoActivity.this, getString(R.string.Realizando_Credenciamento), "Aguarde...");
            }

            @Override
            public void closeProgress() {
                progressDialog.dismiss();
            }
        });
        task.execute();
    }

    /**
     * Returns true when every listed permission is granted. Below Android 6.0, or with a null
     * context or array, nothing is checked and the answer is true, because runtime grants exist
     * only from that version on. For example, with CAMERA granted and WRITE_EXTERNAL_STORAGE
     * denied, the loop returns false at the second entry.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission: permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Hides the soft keyboard through the focused view's window token; with no focused view,
     * nothing happens. showStep and onBackPressed call it before changing screens.
     */
    private void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * The fragment now in the wizard container. onClick, onActivityResult and the back-stack
     * listener all branch on its type.
     */
    private Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.seller_credenciamento_fragment);
    }

    /**
     * Sends the record for the non-insert flows and for re-send. In normal mode, INSERT uploads
     * the establishment documents and UPDATE sends the edited record; in re-send mode each
     * document goes up on its own. On Status 0 the success text depends on the mode, the record is
     * published as the shared instance, and OK opens the main screen.
     */
    private void submitOperation(final CredenciamentoOperation op) {
        TransactionTask task = new TransactionTask(new TransactionCallback() {
            @Override
            public void execute() {
                try {
                    if (!isReenvio) {
                        if (op == CredenciamentoOperation.INSERT)
                            responseJson = PaymentApi.getInstance(SellerCredenciamentoActivity.this).uploadEstablishmentDocs(credenciamento);
                        else if (op == CredenciamentoOperation.UPDATE) {
                            // The server id is copied from the shared instance before the update
                            // is sent. This needs Estabelecimento.getInstancia() to be non-null;
                            // otherwise the exception is logged and responseJson becomes null.
                            credenciamento.setEstabelecimentoCredenciadoId(Estabelecimento.getInstancia().getEstabelecimentoCredenciadoId());
                            responseJson = PaymentApi.getInstance(SellerCredenciamentoActivity.this).updateCredenciamento(credenciamento);
                        }
                    } else {
                        // The loop stops at the first upload that is not accepted, and that
                        // response is the one checked. An empty document list sends nothing.
                        for (Document d : credenciamento.getDocumentos()) {
                            // Example: with three documents and the second answered with Status 5,
                            // the third is never sent, and onSuccess shows the message from the
                            // second reply.
                            responseJson = PaymentApi.getInstance(SellerCredenciamentoActivity.this).uploadDocument(d);
                            if (responseJson == null || responseJson.optInt("Status", -1) != 0)
                                break;
                        }
                    }
                } catch (Exception ex) {
                    // Clearing the field makes a failed request show the generic failure dialog
                    // instead of an older reply.
                    responseJson = null;
                    if (ex instanceof SSLPeerUnverifiedException) {
                        CertificateLoader.create(SellerCredenciamentoActivity.this).refresh();
                    }
                    CrashlyticsLogger.logException(ex);
                }
            }

            @Override
            public void onSuccess() {
                int status;
                boolean operacaoOk;
                try {
                    if (responseJson != null) {
                        status = responseJson.getInt("Status");
                        operacaoOk = status == 0;
                        if (operacaoOk) {
                            // Re-send mode uses the re-send message. Otherwise, INSERT uses the
                            // insert message and any other op uses the update message.
                            if (!isReenvio) {
                                if (op == CredenciamentoOperation.INSERT) {
                                    app.network.DialogHelper.showWithCallback(SellerCredenciamentoActivity.this, null,
                                            getString(R.string.seller_credenciamento_confirmacao_ins_sucesso), "OK", -1, new Callable<Integer>() {
                                                @Override
                                                public Integer call() {
                                                    openMainActivity();
                                                    return null;
                                                }
                                            });
                                } else {
                                    app.network.DialogHelper.showWithCallback(SellerCredenciamentoActivity.this, null,
                                            getString(R.string.seller_credenciamento_confirmacao_alt_sucesso), "OK", -1, new Callable<Integer>() {
                                                @Override
                                                public Integer call() {
                                                    openMainActivity();
                                                    return null;
                                                }
                                            });
                                }
                            } else {
                                app.network.DialogHelper.showWithCallback(SellerCredenciamentoActivity.this, null,
                                        getString(R.string.seller_credenciamento_confirmacao_reenv_sucesso), "OK", -1, new Callable<Integer>() {
                                            @Override
                                            public Integer call() {
                                                openMainActivity();
                                                return null;
                                            }
                                        });
                            }
                            Estabelecimento.definirInstancia(credenciamento);
                        } else {
                            mensagem = responseJson.getString("Mensagem");
                            int errorId = (responseJson.has("ErroId")) ? responseJson.getInt("ErroId") : -1;
                            DialogHelper.showErrorWithIcon(SellerCredenciamentoActivity.this, status, mensagem, errorId);
                        }
                    } else {
                        app.network.DialogHelper.show(SellerCredenciamentoActivity.this, null,
                                getString(R.string.seller_credenciamento_erro_efetuar_credenciamento), "OK", -1);
                    }
                } catch (Exception ex) {
                    CrashlyticsLogger.logException(ex);
                }
            }

            @Override
            public void onError() {
                app.network.DialogHelper.show(SellerCredenciamentoActivity.this, null,
                        getString(R.string.seller_credenciamento_erro_efetuar_credenciamento), "OK", -1);
            }

            @Override
            public void onTaskStart() {
                // In normal mode, INSERT uses the accreditation title and UPDATE the update title.
                // Re-send mode always uses the update title. The same rule appears in
                // submitEstabelecimento, submitSocioPj and submitDocumento.
                if (!isReenvio) {
                    if (op == CredenciamentoOperation.INSERT)
                        progressDialog = ProgressDialog.show(SellerCredenciamentoActivity.this,
                                getString(R.string.Realizando_Credenciamento), "Aguarde...");
                    else if (op == CredenciamentoOperation.UPDATE)
                        progressDialog = ProgressDialog.show(SellerCredenciamentoActivity.this,
                                getString(R.string.Atualizando_Credenciamento), "Aguarde...");
                } else {
                    progressDialog = ProgressDialog.show(SellerCredenciamentoActivity.this,
                            getString(R.string.Atualizando_Credenciamento), "Aguarde...");
                }
            }

            @Override
            public void closeProgress() {
                progressDialog.dismiss();
            }
        });
        task.execute();
    }

    /**
     * Under INSERT only this one document is sent, through submitDocumento. Any other op sends the
     * whole record through submitOperation, and the document argument goes unused.
     */
    @Override
    public void onSaveDocument(final CredenciamentoOperation op, Estabelecimento credenciamento, Document doc) {
        this.credenciamento = credenciamento;
        if (op == CredenciamentoOperation.INSERT) {
            submitDocumento(op, doc);
        } else
            submitOperation(op);
    }
    
    /**
     * Registers the data from the establishment form steps. On Status 0, the record is rebuilt
     * from DadosEstabelecimento when the server sends one, the step in viewMode is marked done,
     * and updateSteps moves on. On a rejection, the same step stays on screen under an error
     * dialog.
     */
    private void submitEstabelecimento(final CredenciamentoOperation op) {
        TransactionTask task = new TransactionTask(new TransactionCallback() {
            @Override
            public void execute() {
                try {
                    responseJson = PaymentApi.getInstance(SellerCredenciamentoActivity.this).registerEstablishment(credenciamento);
                } catch (Exception ex) {
                    if (ex instanceof SSLPeerUnverifiedException) {
                        CertificateLoader.create(SellerCredenciamentoActivity.this).refresh();
                    }
                    CrashlyticsLogger.logException(ex);
                }
            }

            @Override
            public void onSuccess() {
                int status;
                boolean operacaoOk;
                try {
                    if (responseJson != null) {
                        status = responseJson.getInt("Status");
                        operacaoOk = status == 0;
                        if (operacaoOk) {
                            // org.json renders a JSON null as the text "null", so this check keeps
                            // the current record when the server sends DadosEstabelecimento as
                            // null. If the key is missing, get throws; the exception is logged and
                            // the wizard does not advance.
                            if (!responseJson.get("DadosEstabelecimento").toString().equalsIgnoreCase("null")) {
                                JSONObject entityData = responseJson.getJSONObject("DadosEstabelecimento");
                                credenciamento = new Estabelecimento(entityData);
                                Estabelecimento.definirInstancia(credenciamento);
                            }
                            // Example: with viewMode CADASTRO_ESTABELECIMENTO, that item is marked
                            // done here, and updateSteps then shows the next pending item, such as
                            // CADASTRO_ENDERECO_ESTABELECIMENTO.
                            addStep(viewMode);
                            updateSteps();
                        } else {
                            mensagem = responseJson.getString("Mensagem");
                            int errorId = (responseJson.has("ErroId")) ? responseJson.getInt("ErroId") : -1;
                            DialogHelper.showErrorWithIcon(SellerCredenciamentoActivity.this, status, mensagem, errorId);
                        }
                    } else {
                        app.network.DialogHelper.show(SellerCredenciamentoActivity.this, null, getString(R.string.seller_credenciamento_erro_efetuar_credenciamento), "OK", -1);
                    }
                } catch (Exception ex) {
                    CrashlyticsLogger.logException(ex);
                }
            }

            @Override
            public void onError() {
                app.network.DialogHelper.show(SellerCredenciamentoActivity.this, null, getString(R.string.seller_credenciamento_erro_efetuar_credenciamento), "OK", -1);
            }

            @Override
            public void onTaskStart() {
                if (!isReenvio) {
                    if (op == CredenciamentoOperation.INSERT)
                        progressDialog = ProgressDialog.show(SellerCredenciamentoActivity.this,
                                getString(R.string.Realizando_Credenciamento), "Aguarde...");
                    else if (op == CredenciamentoOperation.UPDATE)
                        progressDialog = ProgressDialog.show(SellerCredenciamentoActivity.this,
                                getString(R.string.Atualizando_Credenciamento), "Aguarde...");
                } else {
                    progressDialog = ProgressDialog.show(SellerCredenciamentoActivity.this,
                            getString(R.string.Atualizando_Credenciamento), "Aguarde...");
                }
            }

            @Override
            public void closeProgress() {
                progressDialog.dismiss();
            }
        });
        task.execute();
    }

    /**
     * Sends the record through updateEstablishment; onFormSubmitted and onDraftSaved call it under
     * INSERT. The reply is handled as in submitEstabelecimento: a non-null DadosEstabelecimento
     * replaces and publishes the record, viewMode is marked done, and updateSteps advances.
     */
    private void submitSocioPj(final CredenciamentoOperation op) {
        TransactionTask task = new TransactionTask(new TransactionCallback() {
            @Override
            public void execute() {
                try {
                    responseJson = PaymentApi.getInstance(SellerCredenciamentoActivity.this).updateEstablishment(credenciamento);
                } catch (Exception ex) {
                    if (ex instanceof SSLPeerUnverifiedException) {
                        CertificateLoader.create(SellerCredenciamentoActivity.this).refresh();
                    }
                    CrashlyticsLogger.logException(ex);
                }
            }

            @Override
            public void onSuccess() {
                int status;
                boolean operacaoOk;
                try {
                    if (responseJson != null) {
                        status = responseJson.getInt("Status");
                        operacaoOk = status == 0;
                        if (operacaoOk) {
                            if (!responseJson.get("DadosEstabelecimento").toString().equalsIgnoreCase("null")) {
                                JSONObject entityData = responseJson.getJSONObject("DadosEstabelecimento");
                                credenciamento = new Estabelecimento(entityData);
                                Estabelecimento.definirInstancia(credenciamento);
                            }
                            addStep(viewMode);
                            updateSteps();
                        } else {
                            mensagem = responseJson.getString("Mensagem");
                            int errorId = (responseJson.has("ErroId")) ? responseJson.getInt("ErroId") : -1;
                            DialogHelper.showErrorWithIcon(SellerCredenciamentoActivity.this, status,
                                mensagem, errorId);
                        }
                    } else {
                        app.network.DialogHelper.show(SellerCredenciamentoActivity.this, null,
                            getString(R.string.seller_credenciamento_erro_efetuar_credenciamento), "OK", -1);
                    }
                } catch (Exception ex) {
                    CrashlyticsLogger.logException(ex);
                }
            }

            @Override
            public void onError() {
                app.network.DialogHelper.show(SellerCredenciamentoActivity.this, null,
                        getString(R.string.seller_credenciamento_erro_efetuar_credenciamento), "OK", -1);
            }

            @Override
            public void onTaskStart() {
                if (!isReenvio) {
                    if (op == CredenciamentoOperation.INSERT)
                        progressDialog = ProgressDialog.show(SellerCredenciamentoActivity.this,
                                getString(R.string.Realizando_Credenciamento), "Aguarde...");
                    else if (op == CredenciamentoOperation.UPDATE)
                        progressDialog = ProgressDialog.show(SellerCredenciamentoActivity.this,
                                getString(R.string.Atualizando_Credenciamento), "Aguarde...");
                } else {
                    progressDialog = ProgressDialog.show(SellerCredenciamentoActivity.this,
                            getString(R.string.Atualizando_Credenciamento), "Aguarde...");
                }
            }

            @Override
            public void closeProgress() {
                progressDialog.dismiss();
            }
        });
        task.execute();
    }

    /**
     * Hides the button while a capture is open (dismiss true) and shows it again otherwise. The
     * lint suppression covers calling setVisibility on the FloatingActionButton.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public void onCaptureStateChanged(boolean dismiss) {
        if (dismiss) {
            fab.setVisibility(View.GONE);
        } else {
            fab.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The verification image goes through uploadProvaVida. The step argument is not used, so the
     * step marked done on success is whatever viewMode already holds.
     */
    @Override
    public void submitBackVerification(CredenciamentoStep step, Estabelecimento cred, Document doc) {
        credenciamento = cred;
        uploadProvaVida(doc);
    }

    /**
     * Uploads one image through DocumentUploader.sendDocumentImage. On Status 0, viewMode is
     * marked done, updateSteps advances and the stored LifeProof is published. On a rejection the
     * error is shown and the same step reopens in the CAPTURE state, so the picture can be taken
     * again. A null reply shows a simple dialog with the life-proof failure text.
     */
    private void uploadProvaVida(final Document doc) {
        TransactionTask task = new TransactionTask(new TransactionCallback() {
            @Override
            public void execute() {
                try {
                    responseJson = DocumentUploader.getInstance(SellerCredenciamentoActivity.this).sendDocumentImage(doc);
                } catch (Exception ex) {
                    if (ex instanceof SSLPeerUnverifiedException) {
                        CertificateLoader.create(SellerCredenciamentoActivity.this).refresh();
                    }
                    CrashlyticsLogger.logException(ex);
                }
            }

            @Override
            public void onSuccess() {
                int status;
                boolean operacaoOk;
                try {
                    if (responseJson != null) {
                        status = responseJson.getInt("Status");
                        operacaoOk = status == 0;
                        if (operacaoOk) {
                            addStep(viewMode);
                            updateSteps();
                            // Runs after updateSteps has already committed the next screen.
                            // validationStatus still holds the value read at start, because
                            // nothing in this class changes it in between.
                            LifeProof.setInstance(validationStatus);
                        } else {
                            mensagem = responseJson.getString("Mensagem");
                            int errorId = (responseJson.has("ErroId")) ? responseJson.getInt("ErroId") : -1;
                            DialogHelper.showErrorWithIcon(SellerCredenciamentoActivity.this,
                                status, mensagem, errorId);
                            // showStepInsert forces INSERT whatever operation holds, and the
                            // CAPTURE state makes a cached fragment open its camera straight away.
                            showStepInsert(viewMode, AppUtils.PhotoState.CAPTURE);
                        }
                    } else {
                        DialogHelper.showSimpleDialog(SellerCredenciamentoActivity.this,
                            getString(R.string.prova_vida_erro_cadastrar));
                    }
                } catch (Exception ex) {
                    CrashlyticsLogger.logException(ex);
                }
            }

            @Override
            public void onError() {
                app.network.DialogHelper.show(SellerCredenciamentoActivity.this, null,
                    getString(R.string.prova_vida_erro_cadastrar), "OK", -1);
            }

            @Override
            public void onTaskStart() {
                progressDialog = ProgressDialog.show(SellerCredenciamentoActivity.this,
                        getString(R.string.realizando_verificacao_imagem), "Aguarde...");
            }

            @Override
            public void closeProgress() {
                progressDialog.dismiss();
            }
        });
        task.execute();
    }

    /**
     * Sends one document together with the record through sendEstablishmentDocument; every caller
     * uses it only under INSERT. An accepted reply is handled as in submitEstabelecimento. A
     * rejected document reopens the same step in the CAPTURE state, as in uploadProvaVida.
     */
    private void submitDocumento(final CredenciamentoOperation op, final Document doc) {
        TransactionTask task = new TransactionTask(new TransactionCallback() {
            @Override
            public void execute() {
                try {
                    responseJson = PaymentApi.getInstance(SellerCredenciamentoActivity.this).sendEstablishmentDocument(credenciamento, doc);
                } catch (Exception ex) {
                    // As in submitOperation, a failure clears the field, so onSuccess shows the
                    // generic failure dialog.
                    responseJson = null;
                    if (ex instanceof SSLPeerUnverifiedException) {
                        CertificateLoader.create(SellerCredenciamentoActivity.this).refresh();
                    }
                    CrashlyticsLogger.logException(ex);
                }
            }

            @Override
            public void onSuccess() {
                int status;
                boolean operacaoOk;
                try {
                    if (responseJson != null) {
                        status = responseJson.getInt("Status");
                        operacaoOk = status == 0;
                        if (operacaoOk) {
                            if (!responseJson.get("DadosEstabelecimento").toString().equalsIgnoreCase("null")) {
                                JSONObject entityData = responseJson.getJSONObject("DadosEstabelecimento");
                                credenciamento = new Estabelecimento(entityData);
                                Estabelecimento.definirInstancia(credenciamento);
                            }
                            addStep(viewMode);
                            updateSteps();
                        } else {
                            mensagem = responseJson.getString("Mensagem");
                            int errorId = (responseJson.has("ErroId")) ? responseJson.getInt("ErroId") : -1;
                            DialogHelper.showErrorWithIcon(SellerCredenciamentoActivity.this,
                                status, mensagem, errorId);
                            showStepInsert(viewMode, AppUtils.PhotoState.CAPTURE);
                        }
                    } else {
                        app.network.DialogHelper.show(SellerCredenciamentoActivity.this, null,
                            getString(R.string.seller_credenciamento_erro_efetuar_credenciamento), "OK", -1);
                    }
                } catch (Exception ex) {
                    CrashlyticsLogger.logException(ex);
                }
            }

            @Override
            public void onError() {
                app.network.DialogHelper.show(SellerCredenciamentoActivity.this, null,
                        getString(R.string.seller_credenciamento_erro_efetuar_credenciamento), "OK", -1);
            }

            @Override
            public void onTaskStart() {
                if (!isReenvio) {
                    if (op == CredenciamentoOperation.INSERT)
                        progressDialog = ProgressDialog.show(SellerCredenciamentoActivity.this, getString(R.string.Realizando_Credenciamento), "Aguarde...");
                    else if (op == CredenciamentoOperation.UPDATE)
                        progressDialog = ProgressDialog.show(SellerCredenciamentoActivity.this, getString(R.string.Atualizando_Credenciamento), "Aguarde...");
                } else
                    progressDialog = ProgressDialog.show(SellerCredenciamentoActivity.this, getString(R.string.Atualizando_Credenciamento), "Aguarde...");
            }

            @Override
            public void closeProgress() {
                progressDialog.dismiss();
            }
        });
        task.execute();
    }

    /**
     * Only records the chosen page layout; no step is marked done and op is not used. updateSteps
     * then adds or removes DOCUMENTO_VERSO to match documentSide and shows the step in viewMode
     * again.
     */
    @Override
    public void onDocumentTypeOperation(CredenciamentoOperation op, Estabelecimento cred, AppUtils.DocumentSide documentoSide) {
        credenciamento = cred;
        documentSide = documentoSide;
        updateSteps();
    }

    /**
     * Under INSERT the document is uploaded, and a step is marked done only if the server accepts
     * it. Under any other op, the given step is marked done locally, without a request.
     */
    @Override
    public void onAnexoSubmitWithSeller(CredenciamentoStep step, Estabelecimento cred, CredenciamentoOperation op, Document doc) {
        credenciamento = cred;
        if (op == CredenciamentoOperation.INSERT) {
            submitDocumento(op, doc);
        } else {
            addStep(step);
            updateSteps();
        }
    }

    /**
     * viewMode is set first because the success path in submitDocumento marks viewMode done, so
     * viewMode must name the step whose document is being sent.
     */
    @Override
    public void onSellerItemSubmit(CredenciamentoStep previousStep, Estabelecimento cred, CredenciamentoOperation op, Document doc) {
        credenciamento = cred;
        viewMode = previousStep;
        if (op == CredenciamentoOperation.INSERT) {
            submitDocumento(op, doc);
        } else {
            addStep(previousStep);
            updateSteps();
        }
    }

    /**
     * Same flow as onSellerItemSubmit: viewMode is pointed at the reported step before any upload,
     * and non-insert ops mark it done locally.
     */
    @Override
    public void onSubmitDocument(CredenciamentoStep previousStep, Estabelecimento cred, CredenciamentoOperation op, Document doc) {
        credenciamento = cred;
        viewMode = previousStep;
        if (op == CredenciamentoOperation.INSERT) {
            submitDocumento(op, doc);
        } else {
            addStep(previousStep);
            updateSteps();
        }
    }

    /**
     * viewMode is left unchanged here, so on success submitEstabelecimento marks whatever step
     * viewMode already names. Non-insert ops go to submitOperation.
     */
    @Override
    public void onStepSubmitted(CredenciamentoOperation op, Estabelecimento cred) {
        credenciamento = cred;
        if (op == CredenciamentoOperation.INSERT) {
            submitEstabelecimento(op);
        } else
            submitOperation(op);
    }

    /**
     * Under INSERT the data is registered, and viewMode, now the reported step, is marked done on
     * success. Otherwise the step is marked done locally, with no request.
     */
    @Override
    public void onStepSubmittedWithType(CredenciamentoStep step, Estabelecimento cred, CredenciamentoOperation op) {
        credenciamento = cred;
        viewMode = step;
        if (op == CredenciamentoOperation.INSERT) {
            submitEstabelecimento(op);
        } else {
            addStep(step);
            updateSteps();
        }
    }

    /**
     * The person type is stored before anything else because stepIndexFor and the
     * commercial-activity shortcut in showStep read it. Under INSERT the record goes through
     * submitSocioPj; otherwise the step is marked done locally.
     */
    @Override
    public void onFormSubmitted(CredenciamentoStep step, PersonType type, Estabelecimento cred, CredenciamentoOperation op) {
        personType = type;
        credenciamento = cred;
        viewMode = step;
        if (op == CredenciamentoOperation.INSERT) {
            submitSocioPj(op);
        } else {
            addStep(step);
            updateSteps();
        }
    }

    /**
     * Stores the chosen layout and marks the step done at once, with no request. updateSteps then
     * adds or drops DOCUMENTO_VERSO before moving to the next pending step.
     */
    @Override
    public void onDocumentTypeStep(CredenciamentoStep step, Estabelecimento cred, AppUtils.DocumentSide documentoS) {
        credenciamento = cred;
        viewMode = step;
        documentSide = documentoS;
        addStep(step);
        updateSteps();
    }

    /**
     * Under INSERT the record is sent through submitSocioPj; any other op goes to submitOperation.
     */
    @Override
    public void onDraftSaved(CredenciamentoOperation op, Estabelecimento cred) {
        credenciamento = cred;
        if (op == CredenciamentoOperation.INSERT) {
            submitSocioPj(op);
        } else
            submitOperation(op);
    }

    /**
     * Same routing as onSaveDocument: the single document is sent under INSERT, and the whole
     * operation otherwise.
     */
    @Override
    public void onAnexoSubmitted(CredenciamentoOperation op, Estabelecimento cred, Document doc) {
        credenciamento = cred;
        if (op == CredenciamentoOperation.INSERT) {
            submitDocumento(op, doc);
        } else
            submitOperation(op);
    }

    /**
     * Same routing as onSaveDocument and onAnexoSubmitted.
     */
    @Override
    public void onSellerSubmit(CredenciamentoOperation op, Estabelecimento cred, Document doc) {
        credenciamento = cred;
        if (op == CredenciamentoOperation.INSERT) {
            submitDocumento(op, doc);
        } else {
            submitOperation(op);
        }
    }

    /**
     * Always goes through submitOperation whatever op is. Outside re-send mode, an INSERT
     * therefore uploads the documents through uploadEstablishmentDocs.
     */
    @Override
    public void onSellerVideoChanged(CredenciamentoOperation op, Estabelecimento credenciamento) {
        this.credenciamento = credenciamento;
        submitOperation(op);
    }

    /**
     * Both selfie callbacks upload through uploadImage and ignore their step or op argument. The
     * step marked done on success is the one already in viewMode.
     */
    @Override
    public void onSelfieStep(CredenciamentoStep step, Estabelecimento cred, Document doc) {
        credenciamento = cred;
        uploadImage(doc);
    }

    @Override
    public void onSelfieOperation(CredenciamentoOperation op, Estabelecimento cred, Document doc) {
        credenciamento = cred;
        uploadImage(doc);
    }

    /**
     * Stores the side that comes with the back image, then uploads the image like the front one.
     * The stored side takes effect at the next updateSteps.
     */
    @Override
    public void saveBackDocumentInsert(CredenciamentoOperation op, Estabelecimento cred, AppUtils.DocumentSide documentoS, Document doc) {
        credenciamento = cred;
        documentSide = documentoS;
        uploadProvaVida(doc);
    }

    @Override
    public void saveFrontDocumentInsert(CredenciamentoOperation op, Estabelecimento cred, Document doc) {
        credenciamento = cred;
        uploadProvaVida(doc);
    }

    /**
     * Unlike saveFrontDocumentInsert, this points viewMode at the reported step first, so that
     * step is the one marked done on success.
     */
    @Override
    public void saveFrontVerification(CredenciamentoStep step, Estabelecimento cred, Document doc) {
        credenciamento = cred;
        viewMode = step;
        uploadProvaVida(doc);
    }

    /**
     * Uploads a photo through DocumentUploader.sendPhoto, and handles the reply as uploadProvaVida
     * does. Status 0 advances and publishes the LifeProof, a rejection reopens the step in the
     * CAPTURE state, and a null reply shows the life-proof failure text.
     */
    private void uploadImage(final Document doc) {
        TransactionTask task = new TransactionTask(new TransactionCallback() {
            @Override
            public void execute() {
                try {
                    responseJson = DocumentUploader.getInstance(SellerCredenciamentoActivity.this).sendPhoto(doc);
                } catch (Exception ex) {
                    if (ex instanceof SSLPeerUnverifiedException) {
                        CertificateLoader.create(SellerCredenciamentoActivity.this).refresh();
                    }
                    CrashlyticsLogger.logException(ex);
                }
            }

            @Override
            public void onSuccess() {
                int status;
                boolean operacaoOk;
                try {
                    if (responseJson != null) {
                        status = responseJson.getInt("Status");
                        operacaoOk = status == 0;
                        if (operacaoOk) {
                            addStep(viewMode);
                            updateSteps();
                            LifeProof.setInstance(validationStatus);
                        } else {
                            mensagem = responseJson.getString("Mensagem");
                            int errorId = (responseJson.has("ErroId")) ? responseJson.getInt("ErroId") : -1;
                            DialogHelper.showErrorWithIcon(SellerCredenciamentoActivity.this,
                                    status, mensagem, errorId);
                            showStepInsert(viewMode, AppUtils.PhotoState.CAPTURE);
                        }
                    } else {
                        DialogHelper.showSimpleDialog(SellerCredenciamentoActivity.this, getString(R.string.prova_vida_erro_cadastrar));
                    }
                } catch (Exception ex) {
                    CrashlyticsLogger.logException(ex);
                }
            }

            @Override
            public void onError() {
                app.network.DialogHelper.show(SellerCredenciamentoActivity.this, null,
                        getString(R.string.prova_vida_erro_cadastrar), "OK", -1);
            }

            @Override
            public void onTaskStart() {
                progressDialog = ProgressDialog.show(SellerCredenciamentoActivity.this,
                        getString(R.string.realizando_verificacao_imagem), "Aguarde...");
            }

            @Override
            public void closeProgress() {
                progressDialog.dismiss();
            }
        });
        task.execute();
    }

    /**
     * Orders step items by ascending numeric value, which is the order the wizard shows them in.
     * The subtraction cannot overflow because the values run from 0 to 20. For example, SELFIE
     * (11) against DOCUMENTO_FRENTE (13) gives -2, so the selfie comes first.
     */
    public class StepItemComparator implements Comparator<StepItem> {
        @Override
        public int compare(StepItem stepItem1, StepItem stepItem2) {
            return (stepItem1.step.getValue() - stepItem2.step.getValue());
        }
    }

    /**
     * Wizard steps. Sorting uses the number, not the position in the declaration, and addStep and
     * addStepIfMissing also match items by it. Values 0 to 14 are consecutive, and the video
     * tutorial alone sits at 20, after every other step.
     */
    public enum CredenciamentoStep {
        INDEFINIDO(0), TUTORIAL_CREDENCIAMENTO(1), TUTORIAL_REENVIO_DOCUMENTACAO(2),
        CADASTRO_ESTABELECIMENTO(3), CADASTRO_ENDERECO_ESTABELECIMENTO(4), TUTORIAL_CRDENCIAMENTO_FOTO(5),
        COMPROVANTE_RESIDENCIA(6), ATIVIDADE_COMERCIAL(7), CADASTRO_SOCIO_PJ(8), DOCUMENTO_SOCIO_PJ(9),
        PROVA_VIDA(10), SELFIE(11), TIPO_DOCUMENTO(12), DOCUMENTO_FRENTE(13), DOCUMENTO_VERSO(14), TUTORIAL_CRDENCIAMENTO_VIDEO(20);

        private int value;

        CredenciamentoStep(int value) {
            this.value = value;
        }

        public int getValue()  {
            return value;
        }
    }

    /**
     * initSteps is the only place that compares against REENVIO; the request code branches on the
     * isReenvio flag instead.
     */
    public enum CredenciamentoOperation {
        INSERT, UPDATE, REENVIO
    }

    /**
     * One wizard entry: a step plus whether it is finished. addStep creates entries as done or
     * flips them to done, and addStepIfMissing creates them pending. updateSteps and
     * getFirstPendingStep read the flag to pick the next screen.
     */
    public class StepItem {
        private CredenciamentoStep step;
        private boolean done;

        public StepItem(CredenciamentoStep step, boolean done) {
            super();
            this.step = step;
            this.done = done;
        }

        public CredenciamentoStep getStep() {
            return step;
        }

        public boolean isDone() {
            return done;
        }

        public void setDone(boolean done) {
            this.done = done;
        }
    }

    /**
     * Forwards the button tap to the fragment on screen. Tutorials are finished right here by
     * marking their step done and calling updateSteps. Form and capture fragments are asked to
     * submit, and they answer through the listener callbacks. A fragment type with no branch, such
     * as ProvaVidaVideoFragment, ignores the tap.
     */
    @Override
    public void onClick(final View v) {

        if (v == fab) {
            Fragment frag = getCurrentFragment();
            if (frag instanceof ReenvioTutorialFragment) {
                ReenvioTutorialFragment tutorialFrag = (ReenvioTutorialFragment) frag;
                addStep(CredenciamentoStep.TUTORIAL_REENVIO_DOCUMENTACAO);
                updateSteps();
            } else if (frag instanceof CredenciamentoTutorialFragment) {
                addStep(CredenciamentoStep.TUTORIAL_CREDENCIAMENTO);
                updateSteps();
            } else if (frag instanceof SellerCredenciamentoDadosEstabelecimentoFragment) {
                SellerCredenciamentoDadosEstabelecimentoFragment dadosFrag = (SellerCredenciamentoDadosEstabelecimentoFragment) frag;
                // For the data, address and document-type fragments, only CAMERA picks the submit
                // variant that carries a step. For the other fragments, CAPTURE picks it too.
                // Every other state calls the variant without a step.
                if (dadosFrag.getStepType() == AppUtils.PhotoState.CAMERA) {
                    dadosFrag.submitForm(CredenciamentoStep.CADASTRO_ESTABELECIMENTO);
                } else {
                    dadosFrag.submitDraft();
                }
            } else if (frag instanceof SellerAddressFragment) {
                SellerAddressFragment addressFrag = (SellerAddressFragment) frag;
                if (addressFrag.getStepType() == AppUtils.PhotoState.CAMERA) {
                    addressFrag.submitStepWithType(CredenciamentoStep.CADASTRO_ENDERECO_ESTABELECIMENTO);
                } else {
                    addressFrag.submitStep();
                }
            } else if (frag instanceof SellerCredTutorialFragment) {
                SellerCredTutorialFragment tutorialFrag = (SellerCredTutorialFragment) frag;
                // Only the photo tutorial advances. A SellerCredTutorialFragment of any other type
                // ignores the tap.
                if (tutorialFrag.getTutorialType() == SellerCredTutorialFragment.TutorialType.TUTORIAL_FOTO) {
                    addStep(CredenciamentoStep.TUTORIAL_CRDENCIAMENTO_FOTO);
                    updateSteps();
                }
            } else if (frag instanceof SellerCredenciamentoComprovanteResidenciaFragment) {
                SellerCredenciamentoComprovanteResidenciaFragment comprovanteFrag = (SellerCredenciamentoComprovanteResidenciaFragment) frag;
                if (comprovanteFrag.getStepType() == AppUtils.PhotoState.CAMERA || comprovanteFrag.getStepType() == AppUtils.PhotoState.CAPTURE) {
                    comprovanteFrag.submitAnexoForSeller(CredenciamentoStep.COMPROVANTE_RESIDENCIA);
                } else {
                    comprovanteFrag.submitAnexo();
                }
            } else if (frag instanceof SellerCommercialActivityFragment) {
                SellerCommercialActivityFragment activityFragFrag = (SellerCommercialActivityFragment) frag;
                if (activityFragFrag.getStepType() == AppUtils.PhotoState.CAMERA || activityFragFrag.getStepType() == AppUtils.PhotoState.CAPTURE) {
                    activityFragFrag.submitItemRequest(CredenciamentoStep.ATIVIDADE_COMERCIAL);
                } else {
                    activityFragFrag.submitRequest();
                }
            } else if (frag instanceof SellerDocumentPjFragment) {
                SellerDocumentPjFragment documentPJFrag = (SellerDocumentPjFragment) frag;
                if (documentPJFrag.getStepType() == AppUtils.PhotoState.CAMERA || documentPJFrag.getStepType() == AppUtils.PhotoState.CAPTURE) {
                    documentPJFrag.submitDocument(CredenciamentoStep.DOCUMENTO_SOCIO_PJ);
                } else {
                    documentPJFrag.saveDocument();
                }
            } else if (frag instanceof SellerDocumentoFrenteFragment) {
                SellerDocumentoFrenteFragment documentFrag = (SellerDocumentoFrenteFragment) frag;
                if (documentFrag.getStepType() == AppUtils.PhotoState.CAMERA || documentFrag.getStepType() == AppUtils.PhotoState.CAPTURE) {
                    documentFrag.submitVerification(CredenciamentoStep.DOCUMENTO_FRENTE);
                } else {
                    documentFrag.submitDocument();
                }
            } else if (frag instanceof SellerSelfieFragment) {
                SellerSelfieFragment selfieFrag = (SellerSelfieFragment) frag;
                if (selfieFrag.getStepType() == AppUtils.PhotoState.CAMERA || selfieFrag.getStepType() == AppUtils.PhotoState.CAPTURE) {
                    selfieFrag.submitStepDefault(CredenciamentoStep.SELFIE);
                } else {
                    selfieFrag.submitDefault();
                }
            } else if (frag instanceof SellerDocTypeFragment) {
                SellerDocTypeFragment tipoDocFrag = (SellerDocTypeFragment) frag;
                if (tipoDocFrag.getStepType() == AppUtils.PhotoState.CAMERA) {
                    tipoDocFrag.submitStepDefault(CredenciamentoStep.TIPO_DOCUMENTO);
                } else {
                    tipoDocFrag.submitDefault();
                }
            } else if (frag instanceof SellerDocumentoVersoFragment) {
                SellerDocumentoVersoFragment documentFrag = (SellerDocumentoVersoFragment) frag;
                if (documentFrag.getStepType() == AppUtils.PhotoState.CAMERA || documentFrag.getStepType() == AppUtils.PhotoState.CAPTURE) {
                    documentFrag.submitVerification(CredenciamentoStep.DOCUMENTO_VERSO);
                } else {
                    documentFrag.submitDocument();
                }
            }
        }
    }

    /**
     * For request codes 1 and 6, if any permission of the matching set is still missing, a dialog
     * that cannot be cancelled explains why. Its OK asks again with the same code, so the prompt
     * repeats while something is denied. Other codes are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 1: {
                if (!hasPermissions(SellerCredenciamentoActivity.this, cameraPermissions)) {
                    new AlertDialog.Builder(this)
                            .setTitle(getString(R.string.permissoes_necessarias_imagem_video_titulo))
                            .setCancelable(false)
                            .setMessage(getString(R.string.permissoes_necessarias_imagem_video))
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    ActivityCompat.requestPermissions(SellerCredenciamentoActivity.this, cameraPermissions, 1);
                                }
                            })
                            .show();
                }
                break;
            }
            case 6: {
                if (!hasPermissions(SellerCredenciamentoActivity.this, permissionsAll)) {
                    new AlertDialog.Builder(this)
                            .setTitle(getString(R.string.permissoes_necessarias_imagem_video_titulo))
                            .setCancelable(false)
                            .setMessage(getString(R.string.permissoes_necessarias_imagem_video))
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    ActivityCompat.requestPermissions(SellerCredenciamentoActivity.this, permissionsAll, 6);
                                }
                            })
                            .show();
                }
            }
        }
    }

    /**
     * Passes successful results to the fragment on screen, chosen by request codes 100 to 106;
     * results that are not RESULT_OK are dropped. Each cast needs the container to hold that exact
     * fragment type when the result arrives, because any other type throws ClassCastException.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                SellerCredenciamentoComprovanteResidenciaFragment comprovanteFrag = (SellerCredenciamentoComprovanteResidenciaFragment) getCurrentFragment();
                comprovanteFrag.onActivityResult(requestCode, resultCode, data);
            } else if (requestCode == 101) {
                SellerDocumentoFrenteFragment documentFrag = (SellerDocumentoFrenteFragment) getCurrentFragment();
                documentFrag.onActivityResult(requestCode, resultCode, data);
            } else if (requestCode == 102) {
                SellerDocumentoVersoFragment documentFrag = (SellerDocumentoVersoFragment) getCurrentFragment();
                documentFrag.onActivityResult(requestCode, resultCode, data);
            } else if (requestCode == 103) {
                SellerCommercialActivityFragment activityFrag = (SellerCommercialActivityFragment) getCurrentFragment();
                activityFrag.onActivityResult(requestCode, resultCode, data);
            } else if (requestCode == 104) {
                SellerDocumentPjFragment documentPJFrag = (SellerDocumentPjFragment) getCurrentFragment();
                documentPJFrag.onActivityResult(requestCode, resultCode, data);
            } else if (requestCode == 105) {
                ProvaVidaVideoFragment provaVidaFrag = (ProvaVidaVideoFragment) getCurrentFragment();
                provaVidaFrag.onActivityResult(requestCode, resultCode, data);
            } else if (requestCode == 106) {
                SellerSelfieFragment selfieFrag = (SellerSelfieFragment) getCurrentFragment();
                selfieFrag.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * onCreate's error path and the unauthorized-service dialog also call this to leave the
     * screen. The keyboard is hidden before super pops the back stack, or finishes the activity
     * when the stack is empty, and the exit transition runs afterwards.
     */
    @Override
    public void onBackPressed() {
        backStackDepth--;
        hideKeyboard();
        super.onBackPressed();
        ActivityHelper.transitionBack(this);
    }

    /**
     * Any failure during setup is recorded and logged with its message, and the screen is left
     * through onBackPressed instead of showing a half-built wizard.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.seller_credenciamento);

            bindViews();
            initViews();
            checkService(this);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            // getMessage may be null, in which case an empty string is logged instead.
            String msg = (ex.getMessage() != null) ? ex.getMessage() : "";
            FirebaseCrashlytics.getInstance().log("SellerCredenciamento onCreate: " + msg);
            onBackPressed();
        }
    }

    /**
     * Dismisses the progress dialog first, so no dialog window outlives the activity, then empties
     * and drops the lists and references. super.onDestroy sits in finally, so it runs even when
     * the cleanup throws.
     */
    @Override
    public void onDestroy() {
        try {
            // liberando listas
            dismissProgressDialog();
            clearSteps();
            clearTipoDocsPendentes();
            clearDocsPendentes();
            clearStepsCredenciamento();

            // liberando componentes principais
            fab = null;

            // liberando valores
            cameraPermissions = null;
            permissionsAll = null;
            responseJson = null;
            mensagem = null;
            viewMode = null;
            isReenvio = false;
            operation = null;
            personType = null;
            credenciamento = null;
            validationStatus = null;

            // liberando fragments
            dadosFragment = null;
            enderecoFragment = null;
            comprovanteFragment = null;
            frenteFragment = null;
            versoFragment = null;
            atividadeFragment = null;
            socioPjFragment = null;
            reenvioFragment = null;
            selfieFragment = null;
            tipoDocumentoFragment = null;
            provaVidaFragment = null;

            // liberando valores
            backStackDepth = 0;
            stepIndex = 0;

            // liberando componentes (continuando)
            currentStep = null;
            progressBar = null;
            authFlow = null;
        } catch (Exception ex1) {
            FirebaseCrashlytics.getInstance().recordException(ex1);
            FirebaseCrashlytics.getInstance().log("onDestroy: limpando declarações");
        } finally {
            super.onDestroy();
        }
    }

    /**
     * Each clear helper has its own try, so a failure while clearing one list is logged and does
     * not stop the others.
     */
    private void clearStepsCredenciamento() {
        try {
            if (stepItems != null)
                stepItems.clear();
            stepItems = null;
        } catch (Exception ex1) {
            FirebaseCrashlytics.getInstance().recordException(ex1);
            FirebaseCrashlytics.getInstance().log("clearStepsCredenciamento: erro ao limpar lista | onDestroy ");
        }
    }

    private void clearTipoDocsPendentes() {
        try {
            if (statusDocumentacao != null)
                statusDocumentacao.clear();
            statusDocumentacao = null;
        } catch (Exception ex1) {
            FirebaseCrashlytics.getInstance().recordException(ex1);
            FirebaseCrashlytics.getInstance().log("clearTipoDocsPendentes: erro ao limpar lista | onDestroy ");
        }
    }

    private void clearDocsPendentes() {
        try {
            if (docsPendentes != null)
                docsPendentes.clear();
            docsPendentes = null;
        } catch (Exception ex1) {
            FirebaseCrashlytics.getInstance().recordException(ex1);
            FirebaseCrashlytics.getInstance().log("clearDocsPendentes: erro ao limpar lista | onDestroy ");
        }
    }

    private void clearSteps() {
        try {
            if (steps != null)
                steps.clear();
            steps = null;
        } catch (Exception ex1) {
            FirebaseCrashlytics.getInstance().recordException(ex1);
            FirebaseCrashlytics.getInstance().log("clearSteps: erro ao limpar lista | onDestroy ");
        }
    }

    /**
     * Dismisses the dialog only while it is showing, and sets the field to null only in that case.
     */
    private void dismissProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception ex1) {
            FirebaseCrashlytics.getInstance().recordException(ex1);
            FirebaseCrashlytics.getInstance().log("dismissProgressDialog: erro ao limpar progressDialog | onDestroy ");
        }
    }

    /**
     * Must run before initViews and checkService, which use fab and progressBar.
     */
    private void bindViews() {
        fab = findViewById(R.id.seller_credenciamento_fab_next);
        progressBar = findViewById(R.id.seller_credenciamento_progressbar_loading);
    }

    /**
     * Hides the wizard behind the loading bar while PermissionManager.verify checks the session.
     * The request is built from the device info and the stored auth token. The success callback
     * shows the session-expired message and reveals the wizard. The failure callback reveals it
     * only when authFlow lists the accreditation service; otherwise a dialog that cannot be
     * cancelled appears, and its button leaves the screen.
     */
    private void checkService(final Context a) {
        showLoading();

        ServiceRequest serviceRequest = new ServiceRequest();
        serviceRequest.setDevice(DeviceInfo.create(AppUtils.getOperatingSystem(), a));
        serviceRequest.setAuthData(new SessionManager(SellerCredenciamentoActivity.this).getAuthToken());

        authFlow = PermissionManager.newInstance(this, serviceRequest, progressBar);
        authFlow.verify(true, new JsonResultListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                DialogHelper.showMessage(a, getString(R.string.sessao_expirada));
                showContent();
            }

            @Override
            public void onFailure(JSONObject result) {
                // On a failed verify the wizard is still shown when the session lists the service;
                // only its absence blocks the screen.
                if (!authFlow.hasService("CELCOIN_CREDENCIAMENTO_LOJA")) {
                    // Não autorizado
                    AlertDialog.Builder builder = new AlertDialog.Builder(a);
                    builder.setMessage("Serviço não autorizado.")
                            .setCancelable(false)
                            .setPositiveButton(R.string.recharge_descr_btn, new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    onBackPressed();
                                }
                            });
                    builder.show();
                } else {
                    showContent();
                }
            }
        });
    }

    /**
     * Loading state: the bar is visible while the container and the button are gone. showContent
     * reverses all three.
     */
    private void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        findViewById(R.id.seller_credenciamento_fragment).setVisibility(View.GONE);
        findViewById(R.id.seller_credenciamento_fab_next).setVisibility(View.GONE);
    }

    private void showContent() {
        progressBar.setVisibility(View.GONE);
        findViewById(R.id.seller_credenciamento_fragment).setVisibility(View.VISIBLE);
        findViewById(R.id.seller_credenciamento_fab_next).setVisibility(View.VISIBLE);
    }

    /**
     * Reads the intent extras, copies the shared Estabelecimento and LifeProof, builds the step
     * list and registers the back-stack listener. The first step's fragment is committed here,
     * while checkService keeps the container hidden until the session check answers.
     */
    private void initViews() {
        getSupportActionBar().setTitle(getString(R.string.seller_credenciamento_titulo));
        fab.setOnClickListener(this);

        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("OperacaoCredenciamento"))
                operation = (CredenciamentoOperation) getIntent().getExtras().getSerializable("OperacaoCredenciamento");

            if (getIntent().getExtras().containsKey("CredenciamentoViewMode"))
                viewMode = (CredenciamentoStep) getIntent().getExtras().getSerializable("CredenciamentoViewMode");

            if (getIntent().getExtras().containsKey("CredenciamentoStepType"))
                stepType = (AppUtils.PhotoState) getIntent().getExtras().getSerializable("CredenciamentoStepType");

            // Unchecked cast: the extra must be a serializable List of StoredData.
            if (getIntent().getExtras().containsKey("CredenciamentoDocsPendentes"))
                docsPendentes = (List<StoredData>) getIntent().getExtras().getSerializable("CredenciamentoDocsPendentes");

            // The codes are appended in array order to the list created with the field.
            if (getIntent().getExtras().containsKey("CredenciamentoStatusDocumentacao")) {
                int[] intArray = getIntent().getExtras().getIntArray("CredenciamentoStatusDocumentacao");
                for (int i = 0; i < intArray.length; i++)
                    statusDocumentacao.add(intArray[i]);
            }
        }

        // Without a shared instance, credenciamento stays null, and initSteps takes its fallback
        // branch.
        if (Estabelecimento.getInstancia() != null)
            credenciamento = Estabelecimento.getInstancia();

        if (LifeProof.getInstance() != null)
            validationStatus = LifeProof.getInstance();

        // Copied into an ArrayList because Arrays.asList returns a fixed-size list, and removeStep
        // removes from this one.
        steps = new ArrayList<>(Arrays.asList(CredenciamentoStep.values()));
        stepItems = new ArrayList<>();

        initSteps();

        // After every back-stack change, including a back press, the fragment on screen is cached
        // in its field, and the title and button icon are set to match it. The icon is the arrow
        // for CAMERA or CAPTURE and done for any other state. This caching is what lets showStep
        // reuse fragments and call launchCamera on them.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                Fragment frag = getCurrentFragment();
                if (frag instanceof CredenciamentoTutorialFragment) {
                    getSupportActionBar().setTitle(getString(R.string.seller_credenciamento_tutorial_ActionBar_titulo));
                    fab.setImageResource(R.drawable.ic_arrow_forward_white_24dp);
                } else if (frag instanceof ReenvioTutorialFragment) {
                    getSupportActionBar().setTitle(getString(R.string.seller_credenciamento_tutorial_ActionBar_titulo));
                    fab.setImageResource(R.drawable.ic_arrow_forward_white_24dp);
                }
                if (frag instanceof SellerSelfieFragment) {
                    selfieFragment = (SellerSelfieFragment) frag;
                    getSupportActionBar().setTitle(getString(R.string.seller_credenciamento_step_selfie_ActionBar_titulo));
                    if (selfieFragment.getStepType() == AppUtils.PhotoState.CAMERA || selfieFragment.getStepType() == AppUtils.PhotoState.CAPTURE) {
                        fab.setImageResource(R.drawable.ic_arrow_forward_white_24dp);
                    } else {
                        fab.setImageResource(R.drawable.ic_done_white_24dp);
                    }
                } else if (frag instanceof SellerDocTypeFragment) {
                    tipoDocumentoFragment = (SellerDocTypeFragment) frag;
                    getSupportActionBar().setTitle(getString(R.string.seller_credenciamento_tipo_documentacao));
                    if (tipoDocumentoFragment.getStepType() == AppUtils.PhotoState.CAMERA || tipoDocumentoFragment.getStepType() == AppUtils.PhotoState.CAPTURE) {
                        fab.setImageResource(R.drawable.ic_arrow_forward_white_24dp);
                    } else {
                        fab.setImageResource(R.drawable.ic_done_white_24dp);
                    }
                } else if (frag instanceof SellerCredenciamentoDadosEstabelecimentoFragment) {
                    dadosFragment = (SellerCredenciamentoDadosEstabelecimentoFragment) frag;
                    getSupportActionBar().setTitle(getString(R.string.seller_credenciamento_step_dados_estabelecimento_ActionBar_titulo));
                    if (dadosFragment.getStepType() == AppUtils.PhotoState.CAMERA || dadosFragment.getStepType() == AppUtils.PhotoState.CAPTURE) {
                        fab.setImageResource(R.drawable.ic_arrow_forward_white_24dp);
                    } else {
                        fab.setImageResource(R.drawable.ic_done_white_24dp);
                    }
                } else if (frag instanceof SellerAddressFragment) {
                    enderecoFragment = (SellerAddressFragment) frag;
                    getSupportActionBar().setTitle(getString(R.string.seller_credenciamento_step_endereco_estabelecimento_ActionBar_titulo));
                    if (enderecoFragment.getStepType() == AppUtils.PhotoState.CAMERA || enderecoFragment.getStepType() == AppUtils.PhotoState.CAPTURE) {
                        fab.setImageResource(R.drawable.ic_arrow_forward_white_24dp);
                    } else {
                        fab.setImageResource(R.drawable.ic_done_white_24dp);
                    }
                } else if (frag instanceof SellerCredTutorialFragment) {
                    getSupportActionBar().setTitle(getString(R.string.seller_credenciamento_tutorial_anexo_ActionBar_titulo));
                    fab.setImageResource(R.drawable.ic_arrow_forward_white_24dp);
                } else if (frag instanceof SellerCredenciamentoComprovanteResidenciaFragment) {
                    comprovanteFragment = (SellerCredenciamentoComprovanteResidenciaFragment) frag;
                    getSupportActionBar().setTitle(getString(R.string.seller_credenciamento_step_comprovante_residencia_ActionBar_titulo));
                    if (comprovanteFragment.getStepType() == AppUtils.PhotoState.CAMERA || comprovanteFragment.getStepType() == AppUtils.PhotoState.CAPTURE) {
                        fab.setImageResource(R.drawable.ic_arrow_forward_white_24dp);
                    } else {
                        fab.setImageResource(R.drawable.ic_done_white_24dp);
                    }
                } else if (frag instanceof SellerDocumentoFrenteFragment) {
                    frenteFragment = (SellerDocumentoFrenteFragment) frag;
                    getSupportActionBar().setTitle(getString(R.string.seller_credenciamento_step_documento_frente_ActionBar_titulo));
                    if (frenteFragment.getStepType() == AppUtils.PhotoState.CAMERA || frenteFragment.getStepType() == AppUtils.PhotoState.CAPTURE) {
                        fab.setImageResource(R.drawable.ic_arrow_forward_white_24dp);
                    } else {
                        fab.setImageResource(R.drawable.ic_done_white_24dp);
                    }
                } else if (frag instanceof SellerDocumentoVersoFragment) {
                    versoFragment = (SellerDocumentoVersoFragment) frag;
                    getSupportActionBar().setTitle(getString(R.string.seller_credenciamento_step_documento_verso_ActionBar_titulo));
                    if (versoFragment.getStepType() == AppUtils.PhotoState.CAMERA || versoFragment.getStepType() == AppUtils.PhotoState.CAPTURE) {
                        fab.setImageResource(R.drawable.ic_arrow_forward_white_24dp);
                    } else {
                        fab.setImageResource(R.drawable.ic_done_white_24dp);
                    }
                } else if (frag instanceof SellerCommercialActivityFragment) {
                    atividadeFragment = (SellerCommercialActivityFragment) frag;
                    getSupportActionBar().setTitle(getString(R.string.seller_credenciamento_step_atividade_comercial_ActionBar_titulo));
                    if (atividadeFragment.getStepType() == AppUtils.PhotoState.CAMERA || atividadeFragment.getStepType() == AppUtils.PhotoState.CAPTURE) {
                        fab.setImageResource(R.drawable.ic_arrow_forward_white_24dp);
                    } else {
                        fab.setImageResource(R.drawable.ic_done_white_24dp);
                    }
                } else if (frag instanceof SellerDocumentPjFragment) {
                    socioPjFragment = (SellerDocumentPjFragment) frag;
                    getSupportActionBar().setTitle(getString(R.string.seller_credenciamento_step_documento_socio_pj_ActionBar_titulo));
                    if (socioPjFragment.getStepType() == AppUtils.PhotoState.CAMERA || socioPjFragment.getStepType() == AppUtils.PhotoState.CAPTURE) {
                        fab.setImageResource(R.drawable.ic_arrow_forward_white_24dp);
                    } else {
                        fab.setImageResource(R.drawable.ic_done_white_24dp);
                    }
                } else if (frag instanceof SellerSelfieFragment) {
                    selfieFragment = (SellerSelfieFragment) frag;
                    getSupportActionBar().setTitle(getString(R.string.seller_credenciamento_step_documento_socio_pj_ActionBar_titulo));
                    if (selfieFragment.getStepType() == AppUtils.PhotoState.CAMERA || selfieFragment.getStepType() == AppUtils.PhotoState.CAPTURE) {
                        fab.setImageResource(R.drawable.ic_arrow_forward_white_24dp);
                    } else {
                        fab.setImageResource(R.drawable.ic_done_white_24dp);
                    }
                } else if (frag instanceof SellerDocTypeFragment) {
                    tipoDocumentoFragment = (SellerDocTypeFragment) frag;
                    getSupportActionBar().setTitle(getString(R.string.seller_credenciamento_step_documento_socio_pj_ActionBar_titulo));
                    if (tipoDocumentoFragment.getStepType() == AppUtils.PhotoState.CAMERA || tipoDocumentoFragment.getStepType() == AppUtils.PhotoState.CAPTURE) {
                        fab.setImageResource(R.drawable.ic_arrow_forward_white_24dp);
                    } else {
                        fab.setImageResource(R.drawable.ic_done_white_24dp);
                    }
                } else if (frag instanceof ProvaVidaVideoFragment) {
                    provaVidaFragment = (ProvaVidaVideoFragment) frag;
                    // The life-proof video screen always gets the done icon, whatever its state.
                    getSupportActionBar().setTitle(getString(R.string.prova_vida_ActionBar_titulo));
                    fab.setImageResource(R.drawable.ic_done_white_24dp);
                }
            }
        });
    }

    /**
     * Builds stepItems from the candidates and the stored record. Example: with no shared record,
     * TUTORIAL_CREDENCIAMENTO, CADASTRO_ESTABELECIMENTO, CADASTRO_ENDERECO_ESTABELECIMENTO,
     * TUTORIAL_CRDENCIAMENTO_FOTO, COMPROVANTE_RESIDENCIA, ATIVIDADE_COMERCIAL and
     * DOCUMENTO_SOCIO_PJ are all added as pending. updateSteps then drops DOCUMENTO_SOCIO_PJ
     * because the record is null, and the tutorial is shown first.
     */
    private void initSteps() {
        CredenciamentoStep firstStep = CredenciamentoStep.TUTORIAL_CREDENCIAMENTO;

        // stepItems is still empty at this point, so these calls only prune steps. After them, the
        // candidates are the steps valued 1 to 7 and 9.
        removeStep(CredenciamentoStep.INDEFINIDO);
        removeStep(CredenciamentoStep.TUTORIAL_CRDENCIAMENTO_VIDEO);
        removeStep(CredenciamentoStep.PROVA_VIDA);
        removeStep(CredenciamentoStep.PROVA_VIDA);
        removeStep(CredenciamentoStep.CADASTRO_SOCIO_PJ);
        removeCaptureSteps();

        if (credenciamento != null) {

            // Editing registration data: removeStepsForUpdate leaves only CADASTRO_ESTABELECIMENTO
            // and CADASTRO_ENDERECO_ESTABELECIMENTO, both pending.
            if (operation == CredenciamentoOperation.UPDATE && viewMode == CredenciamentoStep.CADASTRO_ESTABELECIMENTO) {
                // Dados cadastrais
                removeStepsForUpdate();
            } else {

                // Re-send: removeStepsForReenvio empties the candidates, so the list holds only
                // the re-send tutorial plus one step for each pending document code. Example:
                // codes that map to COMPROVANTE_RESIDENCIA and DOCUMENTO_FRENTE give
                // TUTORIAL_REENVIO_DOCUMENTACAO, COMPROVANTE_RESIDENCIA, TIPO_DOCUMENTO and
                // DOCUMENTO_FRENTE, sorted by value as 2, 6, 12 and 13.
                if (operation == CredenciamentoOperation.REENVIO) {
                    // Reenvio de documentação
                    removeStepsForReenvio();
                    addStepIfMissing(CredenciamentoStep.TUTORIAL_REENVIO_DOCUMENTACAO);

                    for (int count = 0; count < statusDocumentacao.size(); count++) {
                        CredenciamentoStep step = docTypeToStep(statusDocumentacao.get(count));
                        // A selfie or either document side brings TIPO_DOCUMENTO with it. Sorting
                        // places that step before them, and addStepIfMissing adds it only once.
                        if (step == CredenciamentoStep.SELFIE || step == CredenciamentoStep.DOCUMENTO_FRENTE ||
                            step == CredenciamentoStep.DOCUMENTO_VERSO) {
                            addStepIfMissing(CredenciamentoStep.TIPO_DOCUMENTO);
                        }
                        addStepIfMissing(step);
                    }
                } else {

                    removeStep(CredenciamentoStep.TUTORIAL_REENVIO_DOCUMENTACAO);

                    // Finished parts are marked done only while the record is waiting for data.
                    // Any other status leaves every candidate pending.
                    if (credenciamento.getStatusEstabelecimentoCredenciadoId() == Estabelecimento.StatusEstabelecimento.AGUARDANDO_DADOS.getValor()) {
                        // Dados cadastrais
                        if (isDadosValid()) {
                            // Valid stored data marks both the data form and the tutorial done, so
                            // the wizard skips them.
                            addStep(CredenciamentoStep.CADASTRO_ESTABELECIMENTO);
                            addStep(firstStep);
                        }

                        // A CPF establishment loses the DOCUMENTO_SOCIO_PJ candidate.
                        if (credenciamento.getTipoEstabelecimentoId() == PersonType.CPF.getCode()) {
                            removeStep(CredenciamentoStep.DOCUMENTO_SOCIO_PJ);
                        }

                        // Endereço estabelecimento
                        if (credenciamento.getEndereco() != null && isEnderecoValid()) {
                            addStep(CredenciamentoStep.CADASTRO_ENDERECO_ESTABELECIMENTO);
                        }

                        // Anexos (Documentos)
                        if (credenciamento.getDocumentos() != null && credenciamento.getDocumentos().size() > 0) {
                            // Each attached document whose type id is not one of the four
                            // DocumentSide codes marks its mapped step done. Example: a stored
                            // COMPROVANTE_DE_RESIDENCIA marks COMPROVANTE_RESIDENCIA done, so that
                            // screen is skipped.
                            for (int count = 0; count < credenciamento.getDocumentos().size(); count++) {
                                if (credenciamento.getDocumentos().get(count).getDocumentTypeId() != AppUtils.DocumentSide.SINGLE_PAGE.getCode() &&
                                        credenciamento.getDocumentos().get(count).getDocumentTypeId() != AppUtils.DocumentSide.FRONT_AND_BACK.getCode() &&
                                        credenciamento.getDocumentos().get(count).getDocumentTypeId() != AppUtils.DocumentSide.FRONT_ONLY.getCode() &&
                                        credenciamento.getDocumentos().get(count).getDocumentTypeId() != AppUtils.DocumentSide.DIGITAL.getCode()) {
                                    addStep(this.docTypeToStep(credenciamento.getDocumentos().get(count).getDocumentTypeId()));
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // With no shared record, the re-send tutorial is dropped and nothing is marked done.
            removeStep(CredenciamentoStep.TUTORIAL_REENVIO_DOCUMENTACAO);
        }

        // Adds every remaining candidate as pending unless an item for it already exists, which
        // keeps the done flags set above. The list is re-sorted after each add, which also
        // restores the order broken by addStep.
        for (int step = 0; step < steps.size(); step++) {
            addStepIfMissing(steps.get(step));
        }

        // The first pending step is fixed here, once. showStep keeps that step's screen off the
        // back stack.
        currentStep = getFirstPendingStep();
        updateSteps();
    }

    /**
     * Called while stepItems is still empty, so only the candidates are pruned, and afterwards no
     * candidate is left. Removing a step that is absent changes nothing.
     */
    private void removeStepsForReenvio() {
        removeStep(CredenciamentoStep.PROVA_VIDA);
        removeStep(CredenciamentoStep.TUTORIAL_CRDENCIAMENTO_FOTO);
        removeStep(CredenciamentoStep.CADASTRO_ESTABELECIMENTO);
        removeStep(CredenciamentoStep.CADASTRO_ENDERECO_ESTABELECIMENTO);
        removeStep(CredenciamentoStep.TUTORIAL_CRDENCIAMENTO_FOTO);
        removeStep(CredenciamentoStep.COMPROVANTE_RESIDENCIA);
        removeStep(CredenciamentoStep.ATIVIDADE_COMERCIAL);
        removeStep(CredenciamentoStep.DOCUMENTO_SOCIO_PJ);
        removeStep(CredenciamentoStep.SELFIE);
        removeStep(CredenciamentoStep.TIPO_DOCUMENTO);
        removeStep(CredenciamentoStep.TUTORIAL_CREDENCIAMENTO);
        removeStep(CredenciamentoStep.TUTORIAL_REENVIO_DOCUMENTACAO);
        removeStep(CredenciamentoStep.COMPROVANTE_RESIDENCIA);
        removeStep(CredenciamentoStep.ATIVIDADE_COMERCIAL);
        removeStep(CredenciamentoStep.CADASTRO_SOCIO_PJ);
        removeStep(CredenciamentoStep.DOCUMENTO_SOCIO_PJ);
        removeStep(CredenciamentoStep.DOCUMENTO_VERSO);
        removeStep(CredenciamentoStep.DOCUMENTO_VERSO);
    }

    /**
     * Leaves only the data and address candidates. Like the re-send variant, it is called before
     * any item exists.
     */
    private void removeStepsForUpdate() {
        removeStep(CredenciamentoStep.PROVA_VIDA);
        removeStep(CredenciamentoStep.TUTORIAL_CRDENCIAMENTO_FOTO);
        removeStep(CredenciamentoStep.SELFIE);
        removeStep(CredenciamentoStep.TIPO_DOCUMENTO);
        removeStep(CredenciamentoStep.TUTORIAL_CREDENCIAMENTO);
        removeStep(CredenciamentoStep.TUTORIAL_REENVIO_DOCUMENTACAO);
        removeStep(CredenciamentoStep.COMPROVANTE_RESIDENCIA);
        removeStep(CredenciamentoStep.ATIVIDADE_COMERCIAL);
        removeStep(CredenciamentoStep.CADASTRO_SOCIO_PJ);
        removeStep(CredenciamentoStep.DOCUMENTO_SOCIO_PJ);
        removeStep(CredenciamentoStep.DOCUMENTO_VERSO);
        removeStep(CredenciamentoStep.DOCUMENTO_VERSO);
    }

    /**
     * First makes DOCUMENTO_SOCIO_PJ present exactly when the record is a CNPJ establishment, and
     * DOCUMENTO_VERSO present exactly when documentSide is FRONT_AND_BACK. It then shows the step
     * in viewMode if that step is still pending, or else the first pending item. When nothing is
     * pending under INSERT, the whole record is submitted. With an empty or null list, nothing
     * happens.
     */
    private void updateSteps() {

        if (credenciamento != null && (credenciamento.getTipoEstabelecimentoId() == PersonType.CNPJ.getCode())) {
            addStepIfMissing(CredenciamentoStep.DOCUMENTO_SOCIO_PJ);
        } else {
            removeStep(CredenciamentoStep.DOCUMENTO_SOCIO_PJ);
        }
        if (documentSide == AppUtils.DocumentSide.FRONT_AND_BACK) {
            addStepIfMissing(CredenciamentoStep.DOCUMENTO_VERSO);
        } else {
            removeStep(CredenciamentoStep.DOCUMENTO_VERSO);
        }
        boolean done = true;
        int currentIndex;

        if (stepItems != null && stepItems.size() > 0) {
            // A viewMode that is missing from the list falls back to the first item.
            currentIndex = indexOfStep(viewMode);

            if (currentIndex < 0)
                currentIndex = 0;

            if (currentIndex >= 0) {
                done = stepItems.get(currentIndex).done;
                if (!done) {
                    viewMode = stepItems.get(currentIndex).step;
                    goToStep(viewMode);
                } else {
                    // passo atual concluído: segue para o primeiro passo pendente
                    for (int step = 0; step < stepItems.size(); step++) {
                        // Example: TUTORIAL_CREDENCIAMENTO (done), CADASTRO_ESTABELECIMENTO (done)
                        // and CADASTRO_ENDERECO_ESTABELECIMENTO (pending), with viewMode
                        // CADASTRO_ESTABELECIMENTO. Index 1 is done, so this scan stops at index 2
                        // and shows the address form.
                        if (!stepItems.get(step).isDone()) {
                            done = false;
                            viewMode = stepItems.get(step).step;
                            goToStep(viewMode);
                            break;
                        }
                    }
                }

                // done stays true only when no item is pending. maybeSubmit then sends the full
                // record; under any other operation, no screen is shown in that case.
                if (operation == CredenciamentoOperation.INSERT)
                    maybeSubmit(done);
            }
        }
    }

    /**
     * Both callers set viewMode to the step just before calling, so the index of viewMode is the
     * index of the step to show. When that index is the last one, stepType becomes CONFIRMATION;
     * with six items, index 5 gets the done icon. The step is shown with the current operation.
     */
    private void goToStep(final CredenciamentoStep step) {
        int stepListLength = stepItems.size();
        int currentStepIndex = indexOfStep(viewMode);
        if (currentStepIndex == (stepListLength - 1)) {
            stepType = AppUtils.PhotoState.CONFIRMATION;
        }
        if (currentStepIndex <= (stepListLength - 1)) {
            showStep(stepItems.get(currentStepIndex).step, stepType, operation);
        }
    }

    /**
     * Tells initSteps whether the stored data form is complete. The checks run in order and stop
     * at the first failure: trade name, establishment type, CPF or CNPJ data, segment (skipped
     * under UPDATE), phone, then e-mail. An empty e-mail is accepted, and a non-empty one must
     * match Patterns.EMAIL_ADDRESS.
     */
    private boolean isDadosValid() {
        if (TextUtils.isEmpty(credenciamento.getNomeFantasia())) {
            return false;
        } else if (credenciamento.getTipoEstabelecimentoId() == 0) {
            return false;
        } else if (!isPersonDataValid()) {
            return false;
        } else if ((credenciamento.getSegmentoEstabelecimentoId() == 0) && (operation != CredenciamentoOperation.UPDATE)) {
            return false;
        } else if (!isPhoneValid()) {
            return false;
        } else if (!credenciamento.getEmail().isEmpty() && !Patterns.EMAIL_ADDRESS.matcher(credenciamento.getEmail()).matches()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Fails when both the document number and the type are missing. For CPF only the number is
     * validated. For CNPJ, the number must be valid and the opening date must be non-blank and
     * accepted by the data fragment's isValidDataAbertura. Any other type id passes.
     */
    private boolean isPersonDataValid() {
        String cpfCnpj;
        String dataAbertura;

        if (TextUtils.isEmpty(credenciamento.getCpfCnpj()) && (credenciamento.getTipoEstabelecimentoId() == 0)) {
            return false;
        } else if (credenciamento.getTipoEstabelecimentoId() == PersonType.CPF.getCode()) {
            cpfCnpj = TextMasks.stripFormatting(credenciamento.getCpfCnpj());
            credenciamento.getDataAbertura();
            if (!DocumentValidator.isValidCpf(cpfCnpj)) {
                return false;
            }
        } else if (credenciamento.getTipoEstabelecimentoId() == PersonType.CNPJ.getCode()) {
            cpfCnpj = TextMasks.stripFormatting(credenciamento.getCpfCnpj());
            dataAbertura = TextMasks.stripFormatting(credenciamento.getDataAbertura());

            if (!DocumentValidator.isValidCnpj(cpfCnpj)) {
                return false;
            } else if (dataAbertura.trim().equals("")) {
                return false;
            } else if (!SellerCredenciamentoDadosEstabelecimentoFragment.isValidDataAbertura(dataAbertura)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Needs at least 10 characters left after TextMasks.stripFormatting: 9 fails, while 10 or more
     * pass. An empty number fails at the first check.
     */
    private boolean isPhoneValid() {
        if (credenciamento.getNumeroTelefone().length() == 0)
            return false;
        else {
            if (TextUtils.isEmpty(credenciamento.getNumeroTelefone()))
                return false;
            else {
                String phone = credenciamento.getNumeroTelefone();
                String onlyIntNumbers = TextMasks.stripFormatting(phone);
                if (TextUtils.isEmpty(onlyIntNumbers))
                    return false;
                else {
                    int phoneLength = onlyIntNumbers.length();
                    if (phoneLength < 10)
                        return false;
                }
            }
        }
        return true;
    }

    /**
     * initSteps calls this only after getEndereco() has returned non-null. It requires a CEP that
     * passes isCepValid, a nonzero number, and a non-blank street and city.
     */
    public boolean isEnderecoValid() {

        if (!isCepValid())
            return false;

        if (credenciamento.getEndereco().getNumero() == 0)
            return false;

        if (credenciamento.getEndereco().getLogradouro().trim().equals(""))
            return false;

        if (credenciamento.getEndereco().getMunicipio().trim().equals("")) {
            return false;
        }

        return true;
    }

    /**
     * Counts the raw string, mask characters included: "01310-100" has 9 characters and passes,
     * while "0131010" has 7 and fails.
     */
    private boolean isCepValid() {

        String cep = credenciamento.getEndereco().getCep();
        if (cep.trim().equals("")) {
            return false;
        } else {
            int cepLength = cep.length();
            if (cepLength < 8) {
                return false;
            }
        }
        return true;
    }

    /**
     * Marks a step done, matching by numeric value; a step not yet listed is appended as done. The
     * list is not re-sorted here, so initSteps relies on the later addStepIfMissing calls to
     * restore the order.
     */
    private void addStep(CredenciamentoStep step) {
        boolean found = false;
        for (int count = 0; count < stepItems.size(); count++) {
            if (stepItems.get(count).step.getValue() == step.getValue()) {
                stepItems.get(count).setDone(true);
                // building our list of done steps
                found = true;
                break;
            }
        }

        if (!found) {
            StepItem stepItem = new StepItem(step, true);
            stepItems.add(stepItem);
        }
    }

    /**
     * Runs the final submission only when updateSteps found nothing pending.
     */
    private void maybeSubmit(boolean done) {
        if (done) {
            submitCredenciamento();
        }
    }

    /**
     * Adds a step as pending when no item with its value exists; an existing item keeps its done
     * flag. The list is sorted after every call, whether or not the step was added.
     */
    private void addStepIfMissing(CredenciamentoStep step) {
        boolean found = false;
        for (int i = 0; i < stepItems.size(); i++) {
            if (stepItems.get(i).step.getValue() == step.getValue()) {
                found = true;
                break;
            }
        }
        if (!found) {
            StepItem stepItem = new StepItem(step, false);
            stepItems.add(stepItem);
        }
        Collections.sort(stepItems, new StepItemComparator());
    }

    /**
     * Matches by enum identity and returns the last match, or -1 when the step is absent;
     * updateSteps treats -1 as index 0.
     */
    public int indexOfStep(final CredenciamentoStep step) {
        int currentIndex = -1;
        for (int i = 0; i < stepItems.size(); i++) {
            if (stepItems.get(i).step == step) {
                currentIndex = i;
            }
        }
        return currentIndex;
    }

    /**
     * Drops the step from the candidates and its item from stepItems. A step found in neither list
     * is ignored.
     */
    private void removeStep(CredenciamentoStep step) {
        int stepVal = step.getValue();

        for (int i = 0; i < steps.size(); i++) {
            if (steps.get(i).getValue() == stepVal) {
                steps.remove(step);
                break;
            }
        }

        for (int location = 0; location < stepItems.size(); location++) {
            if (stepItems.get(location).step == step) {
                stepItems.remove(location);
                break;
            }
        }
    }

    /**
     * Used after a rejected upload: it reopens the step under INSERT, whatever operation holds.
     */
    private void showStepInsert(CredenciamentoStep step, AppUtils.PhotoState stType) {
        showStep(step, stType, CredenciamentoOperation.INSERT);
    }

    /**
     * Replaces the container's fragment with the one for this step, reusing a cached fragment
     * through its setters when one exists. Each case sets the title and, unless the step is
     * currentStep, adds the transaction to the back stack so the back button returns to the
     * previous screen. The button icon follows the final photo state, and the transaction is
     * committed last.
     */
    private void showStep(final CredenciamentoStep step,
                          final AppUtils.PhotoState stepType,
                          final CredenciamentoOperation op) {

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
                R.anim.enter_from_left, R.anim.exit_to_right);
        fab.setOnClickListener(this);
        AppUtils.PhotoState currentPhotoState = stepType;

        // In re-send mode the last pending document opens in CONFIRMATION. With three codes in
        // statusDocumentacao, that happens when backStackDepth is 2.
        if (isReenvio) {
            int docsPendentesCount = statusDocumentacao.size();
            if (backStackDepth == (docsPendentesCount - 1)) {
                currentPhotoState = AppUtils.PhotoState.CONFIRMATION;
            }
        }

        stepIndex = stepIndexFor(step);
        isCurrentStep = step == currentStep;
        switch (step) {
            case TUTORIAL_CREDENCIAMENTO:
                fragmentTransaction.replace(R.id.seller_credenciamento_fragment, new CredenciamentoTutorialFragment());
                getSupportActionBar().setTitle(getString(R.string.seller_credenciamento_tutorial_ActionBar_titulo));
                break;
            case TUTORIAL_REENVIO_DOCUMENTACAO:
                if (reenvioFragment != null)
                    fragmentTransaction.replace(R.id.seller_credenciamento_fragment, reenvioFragment);
                else
                    fragmentTransaction.replace(R.id.seller_credenciamento_fragment, new ReenvioTutorialFragment(docsPendentes));
                // Showing this tutorial is what switches the activity into re-send mode for every
                // later request.
                isReenvio = true;
                break;
            case CADASTRO_ESTABELECIMENTO:
                if (dadosFragment != null) {
                    dadosFragment.setCredenciamento(credenciamento);
                    dadosFragment.setStepType(currentPhotoState);
                    dadosFragment.setOperation(op);
                    dadosFragment.setStepIndex(stepIndex);
                    fragmentTransaction.replace(R.id.seller_credenciamento_fragment, dadosFragment);
                } else {
                    fragmentTransaction.replace(R.id.seller_credenciamento_fragment,
                            new SellerCredenciamentoDadosEstabelecimentoFragment(credenciamento, currentPhotoState, op, stepIndex));
                }

                getSupportActionBar().setTitle(getString(R.string.seller_credenciamento_step_dados_estabelecimento_ActionBar_titulo));
                // The data form under UPDATE is never put on the back stack.
                if (op != CredenciamentoOperation.UPDATE) {
                    if (!isCurrentStep) {
                        fragmentTransaction.addToBackStack("CADASTRO_DADOS_ESTABELECIMENTO");
                    }
                }
                break;
            case CADASTRO_ENDERECO_ESTABELECIMENTO:
                // Under UPDATE, the address form opens in CONFIRMATION.
                if (op == CredenciamentoOperation.UPDATE)
                    currentPhotoState = AppUtils.PhotoState.CONFIRMATION;

                if (enderecoFragment != null) {
                    enderecoFragment.setCredenciamento(credenciamento);
                    enderecoFragment.setStepType(currentPhotoState);
                    enderecoFragment.setOperation(op);
                    enderecoFragment.setStepIndex(stepIndex);
                    fragmentTransaction.replace(R.id.seller_credenciamento_fragment, enderecoFragment);
                } else {
                    fragmentTransaction.replace(R.id.seller_credenciamento_fragment,
                            new SellerAddressFragment(credenciamento, currentPhotoState, op, stepIndex));
                }
                getSupportActionBar().setTitle(getString(R.string.seller_credenciamento_step_endereco_estabelecimento_ActionBar_titulo));
                if (!isCurrentStep) {
                    fragmentTransaction.addToBackStack("CADASTRO_ENDERECO_ESTABELECIMENTO");
                }
                break;
            case TUTORIAL_CRDENCIAMENTO_FOTO:
                fragmentTransaction.replace(R.id.seller_credenciamento_fragment,
                        new SellerCredTutorialFragment(SellerCredTutorialFragment.TutorialType.TUTORIAL_FOTO));
                getSupportActionBar().setTitle(getString(R.string.seller_credenciamento_tutorial_anexo_ActionBar_titulo));
                if (!isCurrentStep) {
                    fragmentTransaction.addToBackStack("TUTORIAL_CRDENCIAMENTO_FOTO");
                }
                break;
            case COMPROVANTE_RESIDENCIA:
                if (comprovanteFragment != null) {
                    comprovanteFragment.setCredenciamento(credenciamento);
                    comprovanteFragment.setStepType(currentPhotoState);
                    comprovanteFragment.setStepIndex(stepIndex);
                    comprovanteFragment.setOperation(op);
                    fragmentTransaction.replace(R.id.seller_credenciamento_fragment, comprovanteFragment);
                } else {
                    fragmentTransaction.replace(R.id.seller_credenciamento_fragment,
                            new SellerCredenciamentoComprovanteResidenciaFragment(credenciamento, currentPhotoState, stepIndex, op));
                }
                // restartCapture goes to the cached fragment. On the first visit, a new instance
                // was built and this field is still null until the back-stack listener fills it,
                // so the call is skipped then.
                if (currentPhotoState == AppUtils.PhotoState.CAPTURE && comprovanteFragment != null)
                    comprovanteFragment.launchCamera();
                getSupportActionBar().setTitle(getString(R.string.seller_credenciamento_step_comprovante_residencia_ActionBar_titulo));
                if (!isCurrentStep) {
                    fragmentTransaction.addToBackStack("COMPROVANTE_RESIDENCIA");
                }
                break;
            case ATIVIDADE_COMERCIAL:
                // Outside re-send mode, a CPF user whose life proof is validated or in validation
                // gets this step in CONFIRMATION. With no logged user, the state is left as it
                // was.
                if (personType == PersonType.CPF && SessionManager.getUsuario() != null && (SessionManager.getUsuario().getLifeProofStatusId() == LifeProof.Status.VALIDADA_SUCESSO.getCode() || SessionManager.getUsuario().getLifeProofStatusId() == LifeProof.Status.EM_VALIDACAO.getCode()) && !isReenvio)
                    currentPhotoState = AppUtils.PhotoState.CONFIRMATION;

                if (atividadeFragment != null) {
                    atividadeFragment.setCredenciamento(credenciamento);
                    atividadeFragment.setStepType(currentPhotoState);
                    atividadeFragment.setStepIndex(stepIndex);
                    atividadeFragment.setOperation(op);
                    fragmentTransaction.replace(R.id.seller_credenciamento_fragment, atividadeFragment);
                } else {
                    fragmentTransaction.replace(R.id.seller_credenciamento_fragment,
                            new SellerCommercialActivityFragment(credenciamento, currentPhotoState, stepIndex, op));
                }
                if (currentPhotoState == AppUtils.PhotoState.CAPTURE && atividadeFragment != null)
                    atividadeFragment.launchCamera();
                getSupportActionBar().setTitle(getString(R.string.seller_credenciamento_step_atividade_comercial_ActionBar_titulo));
                if (!isCurrentStep) {
                    fragmentTransaction.addToBackStack("ATIVIDADE_COMERCIAL");
                }
                break;
            case DOCUMENTO_SOCIO_PJ:
                // Same shortcut as the commercial-activity step, without the CPF condition.
                if (SessionManager.getUsuario() != null && (SessionManager.getUsuario().getLifeProofStatusId() == LifeProof.Status.VALIDADA_SUCESSO.getCode() || SessionManager.getUsuario().getLifeProofStatusId() == LifeProof.Status.EM_VALIDACAO.getCode()) && !isReenvio)
                    currentPhotoState = AppUtils.PhotoState.CONFIRMATION;

                if (socioPjFragment != null) {
                    socioPjFragment.setCredenciamento(credenciamento);
                    socioPjFragment.setStepType(currentPhotoState);
                    socioPjFragment.setStepIndex(stepIndex);
                    socioPjFragment.setOperation(op);
                    fragmentTransaction.replace(R.id.seller_credenciamento_fragment, socioPjFragment);
                } else {
                    fragmentTransaction.replace(R.id.seller_credenciamento_fragment,
                            new SellerDocumentPjFragment(credenciamento, currentPhotoState, stepIndex, op));
                }
                if (currentPhotoState == AppUtils.PhotoState.CAPTURE && socioPjFragment != null)
                    socioPjFragment.launchCamera();
                getSupportActionBar().setTitle(getString(R.string.seller_credenciamento_step_documento_socio_pj_ActionBar_titulo));
                if (!isCurrentStep) {
                    fragmentTransaction.addToBackStack("DOCUMENTO_SOCIO_PJ");
                }
                break;
            case DOCUMENTO_FRENTE:
                if (frenteFragment != null) {
                    frenteFragment.setCredenciamento(credenciamento);
                    frenteFragment.setStepType(currentPhotoState);
                    frenteFragment.setStepIndex(stepIndex);
                    frenteFragment.setDocumentSide(documentSide);
                    fragmentTransaction.replace(R.id.seller_credenciamento_fragment, frenteFragment);
                } else {
                    fragmentTransaction.replace(R.id.seller_credenciamento_fragment,
                            new SellerDocumentoFrenteFragment(credenciamento, currentPhotoState, stepIndex, documentSide));
                }
                if (currentPhotoState == AppUtils.PhotoState.CAPTURE && frenteFragment != null)
                    frenteFragment.launchCamera();
                getSupportActionBar().setTitle(getString(R.string.seller_credenciamento_step_documento_frente_ActionBar_titulo));
                if (!isCurrentStep) {
                    fragmentTransaction.addToBackStack("DOCUMENTO_FRENTE");
                }
                break;
            case TUTORIAL_CRDENCIAMENTO_VIDEO:
                fragmentTransaction.replace(R.id.seller_credenciamento_fragment, new SellerCredTutorialFragment(SellerCredTutorialFragment.TutorialType.TUTORIAL_VIDEO));
                getSupportActionBar().setTitle(getString(R.string.seller_credenciamento_tutorial_anexo_ActionBar_titulo));
                if (!isCurrentStep) {
                    fragmentTransaction.addToBackStack("TUTORIAL_CRDENCIAMENTO_VIDEO");
                }
                break;
            case PROVA_VIDA:
                getSupportActionBar().setTitle(getString(R.string.prova_vida_ActionBar_titulo));
                // Marking the back stack before replace is fine, because the transaction only
                // takes effect at commit, so the order of calls within it does not matter.
                if (!isCurrentStep) {
                    fragmentTransaction.addToBackStack("PROVA_VIDA");
                }
                if (provaVidaFragment != null) {
                    provaVidaFragment.setCredenciamento(credenciamento);
                    provaVidaFragment.setStepType(currentPhotoState);
                    provaVidaFragment.setStepIndex(stepIndex);
                    fragmentTransaction.replace(R.id.seller_credenciamento_fragment, provaVidaFragment);
                } else {
                    fragmentTransaction.replace(R.id.seller_credenciamento_fragment, new ProvaVidaVideoFragment(credenciamento, currentPhotoState, stepIndex));
                }
                if (currentPhotoState == AppUtils.PhotoState.CAPTURE && provaVidaFragment != null)
                    provaVidaFragment.launchCamera();
                break;
            case DOCUMENTO_VERSO:
                if (versoFragment != null) {
                    versoFragment.setCredenciamento(credenciamento);
                    versoFragment.setStepType(currentPhotoState);
                    versoFragment.setStepIndex(stepIndex);
                    versoFragment.setDocumentSide(documentSide);
                    fragmentTransaction.replace(R.id.seller_credenciamento_fragment, versoFragment);
                } else {
                    fragmentTransaction.replace(R.id.seller_credenciamento_fragment,
                            new SellerDocumentoVersoFragment(credenciamento, currentPhotoState, stepIndex, documentSide));
                }
                if (currentPhotoState == AppUtils.PhotoState.CAPTURE && versoFragment != null)
                    versoFragment.launchCamera();
                getSupportActionBar().setTitle(getString(R.string.seller_credenciamento_step_documento_verso_ActionBar_titulo));
                if (!isCurrentStep) {
                    fragmentTransaction.addToBackStack("DOCUMENTO_VERSO");
                }
                break;
            case SELFIE:
                if (selfieFragment != null) {
                    selfieFragment.setCredenciamento(credenciamento);
                    selfieFragment.setStepIndex(stepIndex);
                    selfieFragment.setStepType(currentPhotoState);
                    fragmentTransaction.replace(R.id.seller_credenciamento_fragment, selfieFragment);
                } else {
                    fragmentTransaction.replace(R.id.seller_credenciamento_fragment, new SellerSelfieFragment(credenciamento, currentPhotoState, stepIndex));
                }
                if (currentPhotoState == AppUtils.PhotoState.CAPTURE && selfieFragment != null)
                    selfieFragment.launchCamera();
                getSupportActionBar().setTitle(getString(R.string.seller_credenciamento_step_selfie_titulo));
                if (!isCurrentStep) {
                    fragmentTransaction.addToBackStack("selfie");
                }
                break;
            case TIPO_DOCUMENTO:
                if (tipoDocumentoFragment != null) {
                    tipoDocumentoFragment.setCredenciamento(credenciamento);
                    tipoDocumentoFragment.setStepIndex(stepIndex);
                    tipoDocumentoFragment.setStepType(currentPhotoState);
                    fragmentTransaction.replace(R.id.seller_credenciamento_fragment, tipoDocumentoFragment);
                } else {
                    fragmentTransaction.replace(R.id.seller_credenciamento_fragment,
                            new SellerDocTypeFragment(credenciamento, currentPhotoState, stepIndex));
                }
                getSupportActionBar().setTitle(getString(R.string.seller_credenciamento_step_tipo_documento_ActionBar_titulo));
                if (!isCurrentStep) {
                    fragmentTransaction.addToBackStack("PROVA_VIDA_TIPO_DOCUMENTO");
                }
                break;
            default:
                break;
        }

        // CAMERA and CAPTURE show the forward arrow; every other state shows the done icon.
        if (currentPhotoState == AppUtils.PhotoState.CAMERA || currentPhotoState == AppUtils.PhotoState.CAPTURE) {
            fab.setImageResource(R.drawable.ic_arrow_forward_white_24dp);
        } else {
            fab.setImageResource(R.drawable.ic_done_white_24dp);
        }
        hideKeyboard();
        // commit schedules the transaction instead of running it at once, so getCurrentFragment
        // called right after still returns the previous fragment.
        fragmentTransaction.commit();
    }

    /**
     * Position number passed to the fragments. From the selfie on, the steps are one lower for CPF
     * than for CNPJ, because DOCUMENTO_SOCIO_PJ holds 5 only in CNPJ flows: a CPF selfie is 5 and
     * a CNPJ selfie is 6. Tutorials, life proof and INDEFINIDO give 0.
     */
    public int stepIndexFor(CredenciamentoStep step) {
        switch (step) {

            case DOCUMENTO_FRENTE:
                return  (personType == PersonType.CPF) ? 8 : 9;
            case DOCUMENTO_VERSO:
                return  (personType == PersonType.CPF) ? 9 : 10;
            case TIPO_DOCUMENTO:
                return  (personType == PersonType.CPF) ? 6 : 7;
            case SELFIE:
                return  (personType == PersonType.CPF) ? 5 : 6;
            case DOCUMENTO_SOCIO_PJ:
                return 5;
            case ATIVIDADE_COMERCIAL:
                return 4;
            case COMPROVANTE_RESIDENCIA:
                return 3;
            case CADASTRO_ENDERECO_ESTABELECIMENTO:
                return 2;
            case CADASTRO_ESTABELECIMENTO:
                return 1;
            default:
                return 0;
        }
    }

    /**
     * Returns the first item not done, in list order. It returns TUTORIAL_CREDENCIAMENTO when the
     * list is empty or every item is done.
     */
    public CredenciamentoStep getFirstPendingStep() {
        CredenciamentoStep step = CredenciamentoStep.TUTORIAL_CREDENCIAMENTO;
        for (int count = 0; count < stepItems.size(); count++) {
            if (!stepItems.get(count).done) {
                step = stepItems.get(count).getStep();
                break;
            }
        }
        return step;
    }

    /**
     * Maps a server document type code to the step that captures it. CONTRATO_SOCIAL and
     * CARTAO_CNPJ both go to DOCUMENTO_SOCIO_PJ, and CNH goes to DOCUMENTO_FRENTE. Any unlisted
     * type gives INDEFINIDO.
     */
    public CredenciamentoStep docTypeToStep(int docType) {
        CredenciamentoStep step = CredenciamentoStep.INDEFINIDO;
        DocumentType type = DocumentType.fromCode(docType);
        switch (type) {
            case CONTRATO_SOCIAL:
                step = CredenciamentoStep.DOCUMENTO_SOCIO_PJ;
                break;
            case CARTAO_CNPJ:
                step = CredenciamentoStep.DOCUMENTO_SOCIO_PJ;
                break;
            case PROVA_DE_VIDA:
                step = CredenciamentoStep.PROVA_VIDA;
                break;
            case COMPROVANTE_ATIVIDADE_COMERCIAL:
                step = CredenciamentoStep.ATIVIDADE_COMERCIAL;
                break;
            case COMPROVANTE_DE_RESIDENCIA:
                step = CredenciamentoStep.COMPROVANTE_RESIDENCIA;
                break;
            case DOCUMENTO_PESSOAL_FRENTE:
                step = CredenciamentoStep.DOCUMENTO_FRENTE;
                break;
            case DOCUMENTO_PESSOAL_VERSO:
                step = CredenciamentoStep.DOCUMENTO_VERSO;
                break;
            case FOTO_USUARIO:
                step = CredenciamentoStep.SELFIE;
                break;
            case CNH:
                step = CredenciamentoStep.DOCUMENTO_FRENTE;
                break;
            default:
                break;
        }
        return step;
    }

    /**
     * initSteps drops these from the candidates. The re-send branch and updateSteps can add some
     * of them back later.
     */
    private void removeCaptureSteps() {
        removeStep(CredenciamentoStep.PROVA_VIDA);
        removeStep(CredenciamentoStep.SELFIE);
        removeStep(CredenciamentoStep.TIPO_DOCUMENTO);
        removeStep(CredenciamentoStep.DOCUMENTO_FRENTE);
        removeStep(CredenciamentoStep.DOCUMENTO_VERSO);
    }

    /**
     * Opens the main screen with the CfgMainRefreshUserData extra set to true; this activity is
     * not finished here.
     */
    protected void openMainActivity() {
        Intent intent = new Intent(SellerCredenciamentoActivity.this, MainActivity.class);
        intent.putExtra("CfgMainRefreshUserData", true);
        startActivity(intent);
    }
}
