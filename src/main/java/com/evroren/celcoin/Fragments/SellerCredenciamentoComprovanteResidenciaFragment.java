/*
 * Registration step that attaches a proof-of-residence image, built on AttachDocumentFragment,
 * whose fields it fills. The host activity must implement ComprovanteResidenciaListener, or
 * attaching throws. onActivityCreated looks up views in the activity and sets the tag, request
 * code 100 and document type before the base bindViews runs. Both submit methods encode the image,
 * validate it, add the document to the Estabelecimento once per attachment, and forward the result
 * to the host. onDestroy deletes the image file.
 */
package com.evroren.celcoin.Fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evroren.celcoin.Activity.SellerCredenciamentoActivity;
import com.evroren.celcoin.R;
import com.utils.AppUtils;
import com.utils.CrashlyticsLogger;

import app.model2.Document;
import app.model2.Estabelecimento;

public class SellerCredenciamentoComprovanteResidenciaFragment extends AttachDocumentFragment implements View.OnClickListener {
    private View anexoView;
    /**
     * Last document built; a later submit without a new attachment passes this same object again,
     * or null if nothing was ever attached.
     */
    private Document documentRequest = null;
    ComprovanteResidenciaListener comprovanteListener;


    /**
     * Stores the establishment, photo state, step counter and operation listener in base fields;
     * the no-argument constructor leaves them unset.
     */
    public SellerCredenciamentoComprovanteResidenciaFragment (Estabelecimento estabelecimento, AppUtils.PhotoState photoState, int contador, SellerCredenciamentoActivity.CredenciamentoOperation listener){
        this.imageConfig = estabelecimento;
        this.photoState = photoState;
        this.count = contador;
        this.listener = listener;
    }

    public SellerCredenciamentoComprovanteResidenciaFragment() {
    }


    public boolean submitAnexo () {
        // The image is encoded before validation, and base64Image is later read into the Document.
        this.getBase64Image();

        // With an invalid document or no host listener, nothing is sent and the method returns
        // false.
        if (this.validateDocument() && comprovanteListener != null) {
            // A missing establishment is replaced with an empty one, so the document always has
            // somewhere to go.
            if (this.imageConfig == null)
                this.imageConfig = new Estabelecimento();

            // attached is reset after adding, so submitting twice for one picture adds the
            // document once while both calls pass the same documentRequest.
            if (attached) {
                documentRequest = new app.model2.Document(this.documentType.getCode(), this.base64Image);
                this.imageConfig.adicionarDocumento(this.documentRequest);
                attached = false;
            }

            this.comprovanteListener.onAnexoSubmitted(this.listener, this.imageConfig, this.documentRequest);

            return true;
        }
        return false;
    }

    /**
     * Same flow as submitAnexo, but it reports the next step together with the operation listener.
     */
    public boolean submitAnexoForSeller (SellerCredenciamentoActivity.CredenciamentoStep nextStep) {
        this.getBase64Image();

        if (this.validateDocument() && comprovanteListener != null) {
            if (this.imageConfig == null)
                this.imageConfig = new Estabelecimento();

            if (attached) {
                documentRequest = new app.model2.Document(this.documentType.getCode(), this.base64Image);
                this.imageConfig.adicionarDocumento(this.documentRequest);
                attached = false;
            }

            this.comprovanteListener.onAnexoSubmitWithSeller(nextStep, this.imageConfig, this.listener, this.documentRequest);

            return true;
        }
        return false;
    }

    public void initViews() {
        // Views are looked up through the activity, so this must run after the activity's layout
        // exists, which is why it is called from onActivityCreated.
        imagePreview = getActivity().findViewById(R.id.seller_cred_compr_residencia_imagem);
        placeholderView = getActivity().findViewById(R.id.seller_cred_img_dummy_comprovante_residencia);
        attachButton = getActivity().findViewById(R.id.seller_cred_compr_residencia_btn_anexar);
        extraLabel = getActivity().findViewById(R.id.seller_cred_anexo_comprovante_residencia_titulo);
        countLabel = getActivity().findViewById(R.id.seller_txt_numero_step);

        this.tag = "SellerCredenciamentoComprovanteResidenciaFragment";
        this.requestCode = 100;
        this.documentType = AppUtils.DocumentType.COMPROVANTE_RESIDENCIA;

        extraLabel.setText(getString(R.string.seller_credenciamento_step_comprovante_residencia_titulo));

        // The base binding runs last, after the views and document settings above are assigned.
        bindViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        this.anexoView = inflater.inflate(R.layout.seller_credenciamento_anexo_comprovante_residencia_fragment, container, false);
        return anexoView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        this.activity = getActivity();
        // The capture listener is assigned only when the activity implements CaptureStateListener;
        // otherwise it keeps its current value.
        if (activity instanceof CaptureStateListener) {
            captureListener = (CaptureStateListener) getActivity();
        }
        initViews();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener is logged to Crashlytics, and a
        // ClassCastException with a clearer message is thrown.
        try {
            comprovanteListener = (ComprovanteResidenciaListener) context;
        } catch (ClassCastException ex) {
            CrashlyticsLogger.logException(ex);
            throw new ClassCastException(context.toString()
                    + " must implement OnSellerCredenciamentoComprovanteResidenciaInteractionsListener");
        }
    }

    @Override
    public void onAttach(@NonNull Activity context) {
        super.onAttach(context);
        try {
            comprovanteListener = (ComprovanteResidenciaListener) context;
        } catch (ClassCastException ex) {
            CrashlyticsLogger.logException(ex);
            throw new ClassCastException(context.toString()
                    + " must implement OnSellerCredenciamentoComprovanteResidenciaInteractionsListener");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The image file is deleted, and then refreshMediaStore is called.
        if (imageFile != null) {
            imageFile.delete();
            this.refreshMediaStore();
        }
    }

    /**
     * The two callbacks match submitAnexo and submitAnexoForSeller and receive the establishment
     * and the document they built.
     */
    public interface ComprovanteResidenciaListener {
        void onAnexoSubmitted (SellerCredenciamentoActivity.CredenciamentoOperation previousStep, Estabelecimento estabelecimento, Document documento);
        void onAnexoSubmitWithSeller (SellerCredenciamentoActivity.CredenciamentoStep nextStep, Estabelecimento estabelecimento, SellerCredenciamentoActivity.CredenciamentoOperation previousOperation, Document documento);
    }

}
