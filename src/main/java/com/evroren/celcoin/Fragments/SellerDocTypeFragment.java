/*
 * Lets the user choose CNH or RG as the identity document, in one of two flows. onAttach picks the
 * flow from the interface the host implements: ESTABELECIMENTO reports to TipoDocumentoListener,
 * and PROVA_VIDA reports to DocumentoFrenteListener. Tapping a card sets the document kind and
 * side, logs an analytics event and calls submitStep with that flow. submitStep adds a document to
 * the Estabelecimento or LifeProof and passes it to the listener. submit also validates the
 * captured image and inserts it when one is attached. onDestroy deletes the captured image file.
 */
package com.evroren.celcoin.Fragments;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.evroren.celcoin.Activity.SellerCredenciamentoActivity;
import com.evroren.celcoin.R;
import com.utils.AppUtils;
import com.utils.CrashlyticsLogger;

import app.model2.Document;
import app.model2.Estabelecimento;
import app.model2.LifeProof;

public class SellerDocTypeFragment extends AttachDocumentFragment implements View.OnClickListener {

    FirebaseAnalytics analytics;
    private View rootView;
    /**
     * Only one of the two listeners is set, matching the flow chosen in onAttach.
     */
    TipoDocumentoListener personalDocListener;
    DocumentoFrenteListener frontDocListener;
    /**
     * The document kind from the toolkit model, set by onClick and passed only in the PROVA_VIDA
     * step callback.
     */
    co.galtalor.toolkit.model.DocumentType docType;
    private AppUtils.SubmitMode flow;

    protected CardView cardCnh = null;
    protected CardView cardRg = null;

    public interface TipoDocumentoListener {
        void onDocumentTypeStep(SellerCredenciamentoActivity.CredenciamentoStep step, Estabelecimento estabelecimento, AppUtils.DocumentSide doctype);
        void onDocumentTypeOperation(SellerCredenciamentoActivity.CredenciamentoOperation op, Estabelecimento estabelecimento, AppUtils.DocumentSide documentType);
    }

    public interface DocumentoFrenteListener {
        void onLifeProofDocumentStep(SellerCredenciamentoActivity.CredenciamentoStep step, LifeProof lifeProof, co.galtalor.toolkit.model.DocumentType service);
        void onLifeProofDocumentOperation(SellerCredenciamentoActivity.CredenciamentoOperation op, LifeProof lifeProof, AppUtils.DocumentType documentType);
    }

    public SellerDocTypeFragment() {
    }

    /**
     * These values are not put in the arguments, so a copy re-created by the system through the
     * empty constructor starts without them.
     */
    public SellerDocTypeFragment(Estabelecimento imageConfig, AppUtils.PhotoState photoState, int count) {
        this.imageConfig = imageConfig;
        this.photoState = photoState;
        this.count = count;
    }

    public SellerDocTypeFragment(LifeProof dataConfig, AppUtils.PhotoState photoState, int count) {
        this.dataConfig = dataConfig;
        this.photoState = photoState;
        this.count = count;
    }

    /**
     * Always uses the ESTABELECIMENTO mode, whatever flow onAttach chose.
     */
    public boolean submitDefault() {
        return submit(AppUtils.SubmitMode.ESTABELECIMENTO);
    }

    /**
     * Returns false when validation fails, when the listener for the mode is missing, or when an
     * exception is thrown. Otherwise it returns true after notifying the listener.
     */
    public boolean submit(AppUtils.SubmitMode submitMode) {
        try {
            getBase64Image();
            if (validateDocument()) {
                if (submitMode == AppUtils.SubmitMode.ESTABELECIMENTO) {
                    if (personalDocListener == null) return false;
                    if (this.imageConfig == null) this.imageConfig = new Estabelecimento();

                    // The attached flag is cleared after the document is added, so a second submit
                    // without a new attachment does not add it again.
                    if (this.attached) {
                        this.imageConfig.adicionarDocumento(new Document(documentType.getCode(), base64Image));
                        this.attached = false;
                    }

                    personalDocListener.onDocumentTypeOperation(SellerCredenciamentoActivity.CredenciamentoOperation.INSERT,
                            this.imageConfig, documentSide);
                }

                else if (submitMode == AppUtils.SubmitMode.PROVA_VIDA){
                    if (frontDocListener == null) return false;
                    if(this.dataConfig == null) this.dataConfig = new app.model2.LifeProof();

                    if (this.attached) {
                        // Added to dataConfig, which is what the listener receives.
                        this.dataConfig.addDocument(new Document(documentType.getCode(), base64Image));
                        this.attached = false;
                    }

                    frontDocListener.onLifeProofDocumentOperation(SellerCredenciamentoActivity.CredenciamentoOperation.INSERT,
                            this.dataConfig, documentType);
                }
                return true;
            }
            return false;
        } catch (Exception e) {
            CrashlyticsLogger.logException(e);
            Log.e(tag, e.getMessage());
            return false;
        }
    }

    public boolean submitStepDefault(SellerCredenciamentoActivity.CredenciamentoStep step) {
        return submitStep(step,AppUtils.SubmitMode.ESTABELECIMENTO);
    }

    /**
     * Unlike submit, this does not validate an image first.
     */
    public boolean submitStep(SellerCredenciamentoActivity.CredenciamentoStep step, AppUtils.SubmitMode submitMode) {
        try {

            if (submitMode == AppUtils.SubmitMode.ESTABELECIMENTO) {
                if (personalDocListener == null) return false;
                if (this.imageConfig == null) this.imageConfig = new Estabelecimento();
                // Adds a document holding only the chosen side's code, and reports the
                // TIPO_DOCUMENTO step rather than the step argument.
                this.imageConfig.adicionarDocumento(new Document(documentSide.getCode()));
                personalDocListener.onDocumentTypeStep(SellerCredenciamentoActivity.CredenciamentoStep.TIPO_DOCUMENTO,
                        this.imageConfig, documentSide);
            }

            else if (submitMode == AppUtils.SubmitMode.PROVA_VIDA) {
                if (frontDocListener == null) return false;
                // If nothing is attached and no LifeProof was passed in, dataConfig stays null and
                // the listener receives null.
                if (this.attached) {
                    if (this.dataConfig == null) this.dataConfig = new app.model2.LifeProof();
                    this.dataConfig.addDocument(new Document(documentType.getCode()));
                    this.attached = false;
                }
                // Passes the galtalor document kind picked in onClick, not the AppUtils
                // documentType.
                frontDocListener.onLifeProofDocumentStep( step, this.dataConfig, docType);
            }
            return true;
        } catch (Exception e) {
            CrashlyticsLogger.logException(e);
            Log.e(tag, e.getMessage());
            return false;
        }
    }

    /**
     * Views are looked up in the activity's hierarchy, so this must run after the fragment's view
     * is attached, as onActivityCreated ensures.
     */
    public void setupViews() {
        this.imagePreview = (ImageView) getActivity().findViewById(R.id.seller_cred_anexo_selfie_imagem);
        this.placeholderView = (ImageView) getActivity().findViewById(R.id.img_prova_vida_selfie_dummy);
        this.cardCnh = (CardView) getActivity().findViewById(R.id.btn_tipo_documento_CNH);
        this.cardRg = (CardView) getActivity().findViewById(R.id.btn_tipo_documento_RG);
        this.countLabel = (TextView)getActivity().findViewById(R.id.seller_txt_numero_step);

        this.tag = "SellerCredenciamentoTipoDocumentoPessoalFragment";
        // 107 identifies this fragment's request, distinct from the 106 used by
        // SellerSelfieFragment.
        this.requestCode = 107;
        bindViews();

        this.cardCnh.setOnClickListener(this);
        this.cardRg.setOnClickListener(this);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.activity = getActivity();
        // The capture listener is optional; a host that lacks it leaves captureListener unset.
        if (activity instanceof CaptureStateListener)
            captureListener = (CaptureStateListener) activity;

        setupViews();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // TipoDocumentoListener is checked first, so a host implementing both interfaces runs
            // the ESTABELECIMENTO flow.
            if (activity instanceof TipoDocumentoListener) {
                personalDocListener= (TipoDocumentoListener) activity;
                this.flow = AppUtils.SubmitMode.ESTABELECIMENTO;
            }

            else if (activity instanceof DocumentoFrenteListener) {
                frontDocListener = (DocumentoFrenteListener) activity;
                this.flow = AppUtils.SubmitMode.PROVA_VIDA;
            }

            else throw new ClassCastException(activity.toString());

        } catch (ClassCastException e) {
            // The plain cast failure from the branch above is logged to Crashlytics, then rethrown
            // with a message naming the required interfaces.
            CrashlyticsLogger.logException(e);
            throw new ClassCastException(activity.toString()
                    + " must implement OnSellerCredenciamentoDocumentoFrenteInteractionsListener" +
                    " / OnProvaVidaDocumentoFrenteInteractionsListener");
        }
    }

    @Override
    public void onClick(View v) {
        if(v == this.cardCnh) {
            this.docType = co.galtalor.toolkit.model.DocumentType.CNH;
            // The CNH is photographed open, on one page; the RG has a back too.
            this.documentSide = AppUtils.DocumentSide.SINGLE_PAGE;
            analytics.logEvent("INICIOU_VERIFICAR_CONTA_CNH",null);

        } else if (v == this.cardRg) {
            this.docType = co.galtalor.toolkit.model.DocumentType.RG_FRONT;
            this.documentSide = AppUtils.DocumentSide.FRONT_AND_BACK;
            analytics.logEvent("INICIOU_VERIFICAR_CONTA_RG",null);

        }

        // Only the two cards have this listener, so one of the branches above has always set
        // docType and documentSide by now.
        submitStep(SellerCredenciamentoActivity.CredenciamentoStep.DOCUMENTO_FRENTE,
                flow);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Analytics is created here, before onClick can run. A failure is only logged, leaving
            // analytics null.
            analytics = FirebaseAnalytics.getInstance(getActivity());
            analytics.logEvent("INICIOU_VERIFICAR_CONTA_DOCUMENTO", null);
        } catch (Exception ex) {
            Log.e(tag, "AlertaEmailNaoCadastro: ", ex);
        }

        rootView = inflater.inflate(R.layout.seller_credenciamento_tipo__documento_pessoal_fragment, container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        try {
            // Removes the captured image file and refreshes the media store. Errors go to
            // Crashlytics, and super.onDestroy still runs from finally.
            if (this.imageFile != null) {
                this.imageFile.delete();
                refreshMediaStore();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            String msg = e.getMessage() != null ? e.getMessage() : "";
            FirebaseCrashlytics.getInstance().log("onDestroy: limpando declarações " + msg);
        } finally {
            super.onDestroy();
        }
    }
}
