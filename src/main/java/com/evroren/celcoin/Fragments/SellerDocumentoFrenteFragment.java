/*
 * Captures the front of a personal document, either an RG front or an opened CNH, and delivers it
 * to the host in one of two flows. The establishment flow is built with an Estabelecimento and a
 * DocumentSide; the proof-of-life flow is built with a LifeProof and a DocumentType. Image state
 * and the getBase64Image, validateDocument and bindViews steps come from AttachDocumentFragment,
 * and initViews fills in that base's view fields, tag, request code and document type before
 * calling bindViews. The host calls submitDocument or submitVerification, which convert and
 * validate the image and append a Document only when a fresh image is attached. They then pass the
 * container to the listener for the chosen flow.
 */
package com.evroren.celcoin.Fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.evroren.celcoin.Activity.SellerCredenciamentoActivity.CredenciamentoOperation;
import com.evroren.celcoin.Activity.SellerCredenciamentoActivity.CredenciamentoStep;
import com.evroren.celcoin.R;
import com.utils.AppUtils.DocumentSide;
import com.utils.AppUtils.DocumentType;
import com.utils.AppUtils.PhotoState;
import com.utils.AppUtils.SubmitMode;
import com.utils.CrashlyticsLogger;

import app.model2.Document;
import app.model2.Estabelecimento;
import app.model2.LifeProof;

public class SellerDocumentoFrenteFragment extends AttachDocumentFragment implements View.OnClickListener {
    /**
     * Set in onCreateView; it stays null if obtaining the instance fails.
     */
    FirebaseAnalytics analytics;

    /* variables */
    Document verificationCallback = null;

    private View fragmentView;

    /* listener */
    OnSellerDocumentoFrenteListener documentoListener;
    /**
     * Only one of the two listeners is set per attach, so each submit target works only with a
     * host implementing the matching interface.
     */
    OnProvaVidaDocumentoFrenteListener provaVidaListener;

    /**
     * Implemented by the establishment host. It receives the container plus the last Document
     * built here, which is null if no image has been attached since this instance was created.
     */
    public interface OnSellerDocumentoFrenteListener {
        void saveFrontDocumentInsert(CredenciamentoOperation operation, Estabelecimento estabelecimento, Document document);

        void saveFrontVerification(CredenciamentoStep step, Estabelecimento estabelecimento, Document document);
    }

    /**
     * Implemented by the proof-of-life host; it receives the LifeProof holding any documents added
     * here and the current document type.
     */
    public interface OnProvaVidaDocumentoFrenteListener {
        void saveFrontDocument(CredenciamentoOperation operation, LifeProof dataConfig, DocumentType documentType);
    }

    /*
     * Construtor
     *
     * */
    public SellerDocumentoFrenteFragment() { }

    /**
     * Establishment constructor; the document type is derived later from documentSide in
     * initViews.
     */
    public SellerDocumentoFrenteFragment(Estabelecimento configuration, PhotoState photoState, int count, DocumentSide documentSide) {
        this.imageConfig = configuration;
        this.photoState = photoState;
        this.count = count;
        this.documentSide = documentSide;
    }

    /**
     * Proof-of-life constructor; documentSide is not set here, so initViews keeps the document
     * type given.
     */
    public SellerDocumentoFrenteFragment(LifeProof dataConfig, PhotoState photoState, int count, DocumentType documentType) {
        this.dataConfig = dataConfig;
        this.photoState = photoState;
        this.count = count;
        this.documentType = documentType;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The establishment interface is checked first, so a host implementing both only gets
        // documentoListener. A ClassCastException raised in the check is logged to Crashlytics and
        // replaced by one naming both interfaces.
        try {
            if(context instanceof SellerDocumentoFrenteFragment.OnSellerDocumentoFrenteListener){
                this.documentoListener = (SellerDocumentoFrenteFragment.OnSellerDocumentoFrenteListener)context;
            }else if(context instanceof OnProvaVidaDocumentoFrenteListener){
                this.provaVidaListener = (OnProvaVidaDocumentoFrenteListener)context;
            }else{
                throw new ClassCastException(this.activity.toString());
            }
        } catch (ClassCastException e) {
            CrashlyticsLogger.logException(e);
            throw new ClassCastException(context.toString() + " must implement OnSellerCredenciamentoDocumentoFrenteInteractionsListener / OnProvaVidaDocumentoFrenteInteractionsListener");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Same check for the Activity overload, with the same priority and the same rethrow.
        try {
            if(activity instanceof SellerDocumentoFrenteFragment.OnSellerDocumentoFrenteListener){
                this.documentoListener = (OnSellerDocumentoFrenteListener)activity;
            }else if(activity instanceof OnProvaVidaDocumentoFrenteListener){
                this.provaVidaListener = (OnProvaVidaDocumentoFrenteListener)activity;
            }else{
                throw new ClassCastException(activity.toString());
            }
        } catch (ClassCastException e) {
            CrashlyticsLogger.logException(e);
            throw new ClassCastException(activity.toString() + " must implement OnSellerCredenciamentoDocumentoFrenteInteractionsListener / OnProvaVidaDocumentoFrenteInteractionsListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // A failure here leaves analytics null and is only logged.
            analytics = FirebaseAnalytics.getInstance(getActivity());
        } catch (Exception e) {
            Log.e(tag, "AlertaEmailNaoCadastro: ", e);
        }

        fragmentView = inflater.inflate(R.layout.seller_credenciamento_anexo_documento_pessoal_frente_fragment, container, false);
        return fragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The host is stored and, only if it implements CaptureStateListener, also kept as
        // captureListener; initViews then runs once the layout is in the activity's hierarchy.
        this.activity = getActivity();

        if (this.activity instanceof CaptureStateListener)
            this.captureListener = (CaptureStateListener) this.activity;

        initViews();

    }

    @Override
    public void onDestroy() {
        // Deletes the captured image file, if any, and refreshes the media store. Errors are
        // recorded to Crashlytics, and super.onDestroy runs in finally so the lifecycle always
        // completes.
        try {
            if(this.imageFile != null) {
                this.imageFile.delete();

                refreshMediaStore();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            String message = e.getMessage() != null ? e.getMessage() : "";
            FirebaseCrashlytics.getInstance().log("onDestroy: " + "limpando declarações " + message);
        }finally {
            super.onDestroy();
        }
    }

    /**
     * Uses the establishment flow.
     */
    public boolean submitDocument(){
        return submitDocumentOfType(SubmitMode.ESTABELECIMENTO);
    }

    public boolean submitDocumentOfType(SubmitMode target) {
        try {
            // The image is converted first and then validated; only a valid image reaches either
            // listener.
            getBase64Image();

            if(validateDocument()) {
                if(target == SubmitMode.ESTABELECIMENTO) {
                    if(this.documentoListener != null) {
                        // A missing container is created so the listener always receives a
                        // non-null Estabelecimento.
                        if(this.imageConfig == null)
                            this.imageConfig = new Estabelecimento();

                        // attached is cleared after adding, so a second submit without a new
                        // capture resends the same container without appending a duplicate
                        // Document.
                        if(this.attached) {
                            this.verificationCallback = new Document(documentType.getCode(), this.base64Image);
                            this.imageConfig.adicionarDocumento(verificationCallback);

                            this.attached = false;
                        }

                        this.documentoListener.saveFrontDocumentInsert(CredenciamentoOperation.INSERT, imageConfig, this.verificationCallback);
                    }else{
                        return false;
                    }
                }else if (target == SubmitMode.PROVA_VIDA) {
                    if(this.provaVidaListener != null) {
                        if(this.dataConfig == null)
                            this.dataConfig = new LifeProof();

                        if(this.attached) {
                            Document document = new Document(documentType.getCode(), this.base64Image);

                            // Adds the document to dataConfig, which is what gets passed to the
                            // listener below.
                            this.dataConfig.addDocument(document);
                            this.attached = false;
                        }

                        this.provaVidaListener.saveFrontDocument(CredenciamentoOperation.INSERT, this.dataConfig, documentType);
                    }else {
                        return false;
                    }
                }

                // A target matching neither branch also reaches this point and returns true
                // without calling any listener.
                return true;
            }else{
                return false;
            }
        } catch (Exception e) {
            // Any exception is logged, and the method falls through to return false.
            CrashlyticsLogger.logException(e);
            Log.e(tag, e.getMessage());
        }

        return false;
    }

    public boolean submitVerification(CredenciamentoStep currentStep){
        return submitVerificationOfType(currentStep, SubmitMode.ESTABELECIMENTO);
    }

    public boolean submitVerificationOfType(CredenciamentoStep currentStep, SubmitMode target) {

        try {
            // The sent event is logged before validation for every type except CNH, so it counts
            // attempts even when the submit later fails.
            if (documentType != DocumentType.CNH)
                analytics.logEvent("ENVIOU_VERIFICAR_CONTA_RG_FRENTE", null);

            getBase64Image();
            if(validateDocument()) {
                if (target == SubmitMode.ESTABELECIMENTO) {
                    if (this.documentoListener != null) {
                        if (this.imageConfig == null)
                            this.imageConfig = new Estabelecimento();

                        if (this.attached) {
                            this.verificationCallback = new Document(documentType.getCode(), this.base64Image);
                            this.imageConfig.adicionarDocumento(verificationCallback);

                            this.attached = false;
                        }

                        this.documentoListener.saveFrontVerification(currentStep, this.imageConfig, this.verificationCallback);
                    } else {
                        return false;
                    }
                } else if (target == SubmitMode.PROVA_VIDA) {
                    if (this.provaVidaListener != null) {
                        // Unlike submitDocumentOfType, the LifeProof is created only when an image
                        // is attached; with nothing attached and none given, the listener receives
                        // null.
                        if (this.attached) {
                            if (this.dataConfig == null)
                                this.dataConfig = new LifeProof();

                            this.dataConfig.addDocument(new Document(documentType.getCode(), this.base64Image));
                            this.attached = false;
                        }
                        this.provaVidaListener.saveFrontDocument(CredenciamentoOperation.INSERT, this.dataConfig, documentType);
                    } else {
                        return false;
                    }
                }
            }else{
                return false;
            }
        } catch (Exception e) {
            CrashlyticsLogger.logException(e);
            Log.e(tag, e.getMessage());
            // Errors return here and skip the completion events below.
            return false;
        }

        // Completion events are logged only after a successful submit, with one name for CNH and
        // another for the RG front.
        if(documentType == DocumentType.CNH)
            analytics.logEvent("FINALIZOU_VERIFICAR_CONTA_CNH", null);
        else
            analytics.logEvent("FINALIZOU_VERIFICAR_CONTA_RG_FRENTE", null);

        return true;
    }

    public void initViews() {
        // These lookups use the activity's hierarchy, so the layout must already be attached when
        // this runs.
        super.extraLabel = getActivity().findViewById(R.id.seller_cred_anexo_frente_titulo);
        super.imagePreview = getActivity().findViewById(R.id.seller_cred_anexo_frente_imagem);
        super.placeholderView = getActivity().findViewById(R.id.seller_cred_img_dummy_documento_frente);
        super.attachButton = getActivity().findViewById(R.id.seller_cred_anexo_frente_btn_anexar);
        TextView instrucaoLabel1 = getActivity().findViewById(R.id.seller_cred_anexo_frente_instrucao_01);
        TextView instrucaoLabel2 = getActivity().findViewById(R.id.seller_cred_anexo_frente_intrucao_02);
        TextView instrucaoLabel3 = getActivity().findViewById(R.id.seller_cred_anexo_frente_intrucao_03);
        super.countLabel = getActivity().findViewById(R.id.seller_txt_numero_step);

        super.tag = "SellerCredenciamentoDocumentoPessoalFrenteFragment";

        super.requestCode = 101;

        // In the establishment flow the chosen layout tells the document: a two-sided RG, or the CNH
        // opened on one page.
        if (super.documentSide != null)
            super.documentType = super.documentSide == DocumentSide.FRONT_AND_BACK ? DocumentType.DOCUMENTO_FRENTE : DocumentType.CNH;

        // A FRONT_AND_BACK side shows the RG front title and placeholder, and any other non-null
        // side selects the CNH ones. A null side keeps the type given to the proof-of-life
        // constructor.
        if(super.documentType == DocumentType.CNH) {
            super.extraLabel.setText(getString(R.string.seller_credenciamento_step_cnh_titulo));
            super.placeholderView.setImageResource(R.drawable.credenciamento_cnh_aberta_dummy);
        }else {
            super.extraLabel.setText(getString(R.string.seller_credenciamento_step_documento_frente_titulo));
            super.placeholderView.setImageResource(R.drawable.credenciamento_rg_front_dummy);
        }

        // Called last, after every view field and the document type are set.
        super.bindViews();
    }
}
