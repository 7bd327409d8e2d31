/*
 * Captures the seller's selfie and hands it to the host activity, in one of two flows. onAttach
 * picks the listener from the interface the host implements: SellerSelfieListener for an
 * Estabelecimento, or ProvaVidaListener for a LifeProof. submit and submitStep both validate the
 * captured image first. When an image is attached, they wrap it as a SELFIE document, add it to
 * the matching model and report an INSERT or step to the listener. pendingTask keeps the last
 * document built in the Estabelecimento flow. onDestroy deletes the captured image file.
 */
package com.evroren.celcoin.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.evroren.celcoin.Activity.SellerCredenciamentoActivity;
import com.evroren.celcoin.R;
import com.utils.AppUtils;
import com.utils.CrashlyticsLogger;

import app.model2.Document;
import app.model2.Estabelecimento;
import app.model2.LifeProof;

public class SellerSelfieFragment extends AttachDocumentFragment implements View.OnClickListener {

    FirebaseAnalytics analytics;
    private View rootView;
    /**
     * The last selfie document added to imageConfig. When nothing new is attached, the listener
     * receives this earlier document, or null if none was built.
     */
    Document pendingTask = null;
    SellerSelfieListener selfieListener;
    ProvaVidaListener provaVidaListener;

    public interface SellerSelfieListener {
        void onSelfieStep(SellerCredenciamentoActivity.CredenciamentoStep step, Estabelecimento estabelecimento, Document task);
        void onSelfieOperation(SellerCredenciamentoActivity.CredenciamentoOperation op, Estabelecimento estabelecimento, Document task);
    }

    public interface ProvaVidaListener {
        void onLifeProofSelfieOperation(SellerCredenciamentoActivity.CredenciamentoOperation op, LifeProof lifeProof);
    }

    public SellerSelfieFragment() {
    }

    public SellerSelfieFragment(Estabelecimento selfieConfig, AppUtils.PhotoState photoState, int count) {
        this.imageConfig = selfieConfig;
        this.photoState = photoState;
        this.count = count;
    }

    /**
     * As with the other constructor, these values are not in the arguments, so a copy re-created
     * by the system through the empty constructor starts without them.
     */
    public SellerSelfieFragment(LifeProof selfieConfig, AppUtils.PhotoState photoState, int count) {
        this.dataConfig = selfieConfig;
        this.photoState = photoState;
        this.count = count;
    }

    public boolean submitDefault() {
        return submit(AppUtils.SubmitMode.ESTABELECIMENTO);
    }

    /**
     * Returns false when validation fails, when the mode's listener is missing, or on an
     * exception. Otherwise it returns true after the listener has been called.
     */
    public boolean submit(AppUtils.SubmitMode submitMode) {
        try {
            getBase64Image();
            if (validateDocument()) {
                if (submitMode == AppUtils.SubmitMode.ESTABELECIMENTO) {
                    if (selfieListener == null) return false;
                    if (this.imageConfig == null) this.imageConfig = new Estabelecimento();
                    if (this.attached) {
                        pendingTask = new Document(documentType.getCode(), base64Image);
                        this.imageConfig.adicionarDocumento(pendingTask);
                        this.attached = false;
                    }
                    selfieListener.onSelfieOperation(SellerCredenciamentoActivity.CredenciamentoOperation.INSERT,
                            this.imageConfig, pendingTask );
                }

                else if (submitMode == AppUtils.SubmitMode.PROVA_VIDA) {
                    if (provaVidaListener == null) return false;
                    // dataConfig is created before the attached check, so the listener here never
                    // receives null.
                    if(this.dataConfig == null) this.dataConfig = new app.model2.LifeProof();
                    if (this.attached) {
                        // The document goes to dataConfig, which is what the listener receives.
                        this.dataConfig.addDocument(new Document(documentType.getCode(), base64Image));
                        this.attached = false;
                    }
                    provaVidaListener.onLifeProofSelfieOperation(SellerCredenciamentoActivity.CredenciamentoOperation.INSERT,
                            this.dataConfig);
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
     * The step argument reaches only the Estabelecimento listener. The PROVA_VIDA branch reports
     * an INSERT because ProvaVidaListener has no step callback.
     */
    public boolean submitStep(SellerCredenciamentoActivity.CredenciamentoStep step, AppUtils.SubmitMode submitMode) {
        try {
            getBase64Image();
            if (!validateDocument()) return false;
            if (submitMode == AppUtils.SubmitMode.ESTABELECIMENTO) {
                if (selfieListener == null) return false;
                if (this.imageConfig == null) this.imageConfig = new Estabelecimento();
                if (this.attached) {
                    pendingTask = new Document(documentType.getCode(), base64Image);
                    this.imageConfig.adicionarDocumento(pendingTask);
                    this.attached = false;
                }
                selfieListener.onSelfieStep(step, this.imageConfig, pendingTask);
            }

            else if (submitMode == AppUtils.SubmitMode.PROVA_VIDA) {
                if (provaVidaListener == null) return false;
                if(this.attached) {
                    // dataConfig is created only when something is attached; otherwise it may
                    // reach the listener as null.
                    if (this.dataConfig == null) this.dataConfig = new app.model2.LifeProof();
                    this.dataConfig.addDocument(new
                            Document(documentType.getCode(), base64Image));
                    this.attached = false;
                }
                provaVidaListener.onLifeProofSelfieOperation(SellerCredenciamentoActivity.CredenciamentoOperation.INSERT,
                        this.dataConfig);
            }
        } catch (Exception e) {
            CrashlyticsLogger.logException(e);
            Log.e(tag, e.getMessage());
            return false;
        }
        // Logged only after the try block finishes without an exception. Validation and
        // missing-listener failures return earlier.
        analytics.logEvent("FINALIZOU_VERIFICAR_CONTA_SELFIE",null);
        return true;
    }

    public void setupViews() {
        this.extraLabel = (TextView)getActivity().findViewById(R.id.seller_cred_anexo_selfie_titulo);
        this.imagePreview = (ImageView) getActivity().findViewById(R.id.seller_cred_anexo_selfie_imagem);
        this.placeholderView = (ImageView) getActivity().findViewById(R.id.img_prova_vida_selfie_dummy);
        this.attachButton = (Button)getActivity().findViewById(R.id.seller_cred_anexo_selfie_btn_anexar);
        TextView instrucao1 = (TextView)getActivity().findViewById(R.id.seller_cred_anexo_selfie_instrucao_01);
        TextView instrucao2 = (TextView)getActivity().findViewById(R.id.seller_cred_anexo_selfie_intrucao_02);
        TextView instrucao3 = (TextView)getActivity().findViewById(R.id.seller_cred_anexo_selfie_intrucao_03);
        this.countLabel = (TextView)getActivity().findViewById(R.id.seller_txt_numero_step);

        this.tag = "SellerCredenciamentoSelfieFragment";
        this.requestCode = 106;
        // Fixes the document kind to SELFIE, which both submit paths use for the document code;
        // 106 is this fragment's request code.
        this.documentType = AppUtils.DocumentType.SELFIE;

        this.extraLabel.setText(getString(R.string.seller_credenciamento_step_selfie_titulo));

        bindViews();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.activity = getActivity();
        if (activity instanceof CaptureStateListener)
            captureListener = (CaptureStateListener) activity;

        setupViews();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // SellerSelfieListener is checked first, so a host implementing both interfaces uses
            // the Estabelecimento flow.
            if (context instanceof SellerSelfieListener)
                selfieListener = (SellerSelfieListener) context;
            else if (context instanceof ProvaVidaListener)
                provaVidaListener = (ProvaVidaListener) context;
            else throw new ClassCastException(context.toString());
        } catch (ClassCastException e) {
            CrashlyticsLogger.logException(e);
            throw new ClassCastException(context.toString()
                    + " must implement OnSellerCredenciamentoDocumentoFrenteInteractionsListener" +
                    " / OnProvaVidaDocumentoFrenteInteractionsListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        try {
            // A failure creating analytics is only logged, and submitStep later uses analytics
            // unchecked.
            analytics = FirebaseAnalytics.getInstance(getActivity());
            analytics.logEvent("INICIOU_VERIFICAR_CONTA_SELFIE", null);
        } catch (Exception ex) {
            Log.e(tag, "AlertaEmailNaoCadastro: ", ex);
        }

        rootView = inflater.inflate(R.layout.seller_credenciamento_anexo_selfie_fragment, container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        try {
            // Deletes the captured image file and refreshes the media store. Errors go to
            // Crashlytics, and super.onDestroy runs from finally.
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
