/*
 * Captures the back of an RG and delivers it to the host through the establishment flow or the
 * proof-of-life flow. The flow depends on which constructor built the fragment and which listener
 * interface the host implements. Image state and the getBase64Image, validateDocument and
 * bindViews steps come from AttachDocumentFragment, and initViews fills in the base's view fields
 * before calling bindViews. initViews always sets the document type to RG_VERSO, so every Document
 * appended here carries that code whatever type the constructor received. A submit appends a
 * Document only when a new image is attached and then forwards the container, plus the document
 * side in the establishment flow.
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

public class SellerDocumentoVersoFragment extends AttachDocumentFragment implements View.OnClickListener{
    /**
     * Set in onCreateView; it stays null if obtaining the instance fails.
     */
    FirebaseAnalytics analytics;

    /* variables */
    private Document verificationCallback = null;

    private View fragmentView;

    /* listener */
    SellerDocumentoVersoFragment.OnSellerDocumentoVersoListener documentoListener;
    /**
     * Only one listener is set per attach, so each submit target works only with a host
     * implementing its interface.
     */
    SellerDocumentoVersoFragment.OnProvaVidaDocumentoVersoListener provaVidaListener;

    /**
     * Establishment host. saveBackDocumentInsert also receives the DocumentSide passed to the
     * establishment constructor, which the proof-of-life constructor does not set.
     */
    public interface OnSellerDocumentoVersoListener{
        void saveBackDocumentInsert(CredenciamentoOperation operation, Estabelecimento estabelecimento, DocumentSide fileType, Document document);
        void submitBackVerification(CredenciamentoStep step, Estabelecimento estabelecimento, Document document);
    }

    /**
     * Proof-of-life host; once initViews has run, the documentType argument is always RG_VERSO.
     */
    public interface OnProvaVidaDocumentoVersoListener {
        void saveBackDocument(CredenciamentoOperation operation, LifeProof dataConfig, DocumentType documentType);
    }

    /*
     * Construtor
     *
     * */
    public SellerDocumentoVersoFragment() { }

    /**
     * Establishment constructor; documentSide is only passed through to the listener and does not
     * choose the document type.
     */
    public SellerDocumentoVersoFragment(Estabelecimento configuration, PhotoState photoState, int count, DocumentSide documentSide) {
        this.imageConfig = configuration;
        this.photoState = photoState;
        this.count = count;
        this.documentSide = documentSide;
    }

    /**
     * Proof-of-life constructor; the documentType given here is replaced by RG_VERSO in initViews.
     */
    public SellerDocumentoVersoFragment(LifeProof dataConfig, PhotoState photoState, int count, DocumentType documentType) {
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
            if(context instanceof SellerDocumentoVersoFragment.OnSellerDocumentoVersoListener){
                this.documentoListener = (SellerDocumentoVersoFragment.OnSellerDocumentoVersoListener)context;
            }else if(context instanceof OnProvaVidaDocumentoVersoListener){
                this.provaVidaListener = (OnProvaVidaDocumentoVersoListener)context;
            }else{
                throw new ClassCastException(context.toString());
            }
        } catch (ClassCastException e) {
            CrashlyticsLogger.logException(e);
            throw new ClassCastException(context.toString() + " must implement OnSellerCredenciamentoDocumentoVersoInteractionsListener / OnProvaVidaDocumentoVersoInteractionsListener");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Same check for the Activity overload, with the same priority and the same rethrow.
        try {
            if(activity instanceof SellerDocumentoVersoFragment.OnSellerDocumentoVersoListener){
                this.documentoListener = (OnSellerDocumentoVersoListener)activity;
            }else if(activity instanceof OnProvaVidaDocumentoVersoListener){
                this.provaVidaListener = (OnProvaVidaDocumentoVersoListener)activity;
            }else{
                throw new ClassCastException(activity.toString());
            }
        } catch (ClassCastException e) {
            CrashlyticsLogger.logException(e);
            throw new ClassCastException(activity.toString() + " must implement OnSellerCredenciamentoDocumentoVersoInteractionsListener / OnProvaVidaDocumentoVersoInteractionsListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A failure here leaves analytics null and is only logged.
        try {
            analytics = FirebaseAnalytics.getInstance(getActivity());
        } catch (Exception e) {
            Log.e(tag, "AlertaEmailNaoCadastro: ", e);
        }
        fragmentView = inflater.inflate(R.layout.seller_credenciamento_anexo_documento_pessoal_verso_fragment, container, false);
        return fragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The host is stored and, only if it implements CaptureStateListener, also kept as
        // captureListener before initViews runs.
        this.activity = getActivity();

        if (this.activity instanceof CaptureStateListener)
            this.captureListener = (CaptureStateListener) this.activity;

        initViews();
    }

    @Override
    public void onDestroy() {
        // Deletes the captured image file, if any, and refreshes the media store. Errors go to
        // Crashlytics, and super.onDestroy runs in finally regardless.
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
        try{
            // The image is converted first and then validated; only a valid image reaches either
            // listener.
            getBase64Image();
            if(validateDocument()) {
                if (target == SubmitMode.ESTABELECIMENTO) {
                    if(this.documentoListener != null) {
                        if(this.imageConfig == null)
                            this.imageConfig = new Estabelecimento();

                        // attached is cleared after adding, so a repeated submit without a new
                        // capture resends the container without appending the same Document again.
                        if(this.attached) {
                            this.verificationCallback = new Document(documentType.getCode(), this.base64Image);
                            this.imageConfig.adicionarDocumento(verificationCallback);

                            this.attached = false;
                        }

                        // A missing container was created above, so the listener always gets a
                        // non-null Estabelecimento along with the constructor's documentSide.
                        this.documentoListener.saveBackDocumentInsert(CredenciamentoOperation.INSERT, this.imageConfig, this.documentSide, this.verificationCallback);
                    }else{
                        return false;
                    }
                }else if (target == SubmitMode.PROVA_VIDA) {
                    if(this.provaVidaListener != null) {
                        if(this.dataConfig == null)
                            this.dataConfig = new LifeProof();

                        if(this.attached) {
                            Document document = new Document(documentType.getCode(), this.base64Image);

                            this.dataConfig.addDocument(document);
                            this.attached = false;
                        }

                        this.provaVidaListener.saveBackDocument(CredenciamentoOperation.INSERT, this.dataConfig, this.documentType);
                    }else {
                        return false;
                    }
                }

                // A target matching neither branch also returns true without calling any listener.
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

    public boolean submitVerification(CredenciamentoStep currentStep) {
        return submitVerificationOfType(currentStep, SubmitMode.ESTABELECIMENTO);
    }

    public boolean submitVerificationOfType(CredenciamentoStep currentStep, SubmitMode target) {
        try {
            // The same event name is logged again after success, so a successful submit records it
            // twice and a submit that fails after this line records it once.
            analytics.logEvent("ENVIOU_VERIFICAR_CONTA_RG_VERSO", null);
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

                        this.documentoListener.submitBackVerification(currentStep, this.imageConfig, verificationCallback);
                    } else {
                        return false;
                    }
                } else if (target == SubmitMode.PROVA_VIDA) {
                    if (this.provaVidaListener != null) {
                        // Here the LifeProof is created before the attached check, so the
                        // proof-of-life listener always receives a non-null container.
                        if (this.dataConfig == null)
                            this.dataConfig = new LifeProof();

                        if (this.attached) {
                            this.dataConfig.addDocument(new Document(documentType.getCode(), this.base64Image));
                            this.attached = false;
                        }

                        this.provaVidaListener.saveBackDocument(CredenciamentoOperation.INSERT, this.dataConfig, this.documentType);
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
            // Errors return false and skip the closing event below.
            return false;
        }
        analytics.logEvent("ENVIOU_VERIFICAR_CONTA_RG_VERSO", null);
        return true;
    }

    public void initViews() {
        // These lookups use the activity's hierarchy, so this has to run after the layout is
        // attached, as onActivityCreated ensures.
        super.extraLabel = getActivity().findViewById(R.id.seller_cred_anexo_verso_titulo);
        super.imagePreview = getActivity().findViewById(R.id.seller_cred_anexo_verso_imagem);
        super.placeholderView = getActivity().findViewById(R.id.seller_cred_img_dummy_documento_verso);
        super.attachButton = getActivity().findViewById(R.id.seller_cred_anexo_verso_btn_anexar);
        TextView instrucaoLabel1 = getActivity().findViewById(R.id.seller_cred_anexo_verso_instrucao_01);
        TextView instrucaoLabel2 = getActivity().findViewById(R.id.seller_cred_anexo_verso_intrucao_02);
        TextView instrucaoLabel3 = getActivity().findViewById(R.id.seller_cred_anexo_verso_intrucao_03);
        super.countLabel = getActivity().findViewById(R.id.seller_txt_numero_step);

        super.tag = "SellerCredenciamentoDocumentoPessoalVersoFragment";

        super.requestCode = 102;

        // Fixed for both flows: it overrides any type from the proof-of-life constructor, and
        // documentSide is not consulted.
        super.documentType = DocumentType.RG_VERSO;

        // Only the title is set here; unlike the front fragment, no placeholder image is assigned.
        super.extraLabel.setText(getString(R.string.seller_credenciamento_step_documento_verso_titulo));

        // Called last, after every view field, the tag, the request code and the document type are
        // in place.
        super.bindViews();
    }
}
