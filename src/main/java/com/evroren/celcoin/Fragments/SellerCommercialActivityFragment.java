/*
 * Handles the commercial-activity attachment step of seller credentialing inside a host activity
 * that must implement SellerCommercialListener. onAttach stores that host as the listener.
 * onActivityCreated then looks up the views, sets request code 103 and the COMMERCIAL_ACTIVITY
 * document type, and binds them. Each submit method first calls getBase64Image and
 * validateDocument. It then wraps a newly attached image in a Document, adds it to the seller held
 * in imageConfig, and reports the seller, the operation and the document to the host. onDestroy
 * deletes any captured image file.
 */
package com.evroren.celcoin.Fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evroren.celcoin.Activity.SellerCredenciamentoActivity;
import com.evroren.celcoin.R;
import com.utils.AppUtils;
import com.utils.CrashlyticsLogger;

import app.model2.Document;
import app.model2.Estabelecimento;

public class SellerCommercialActivityFragment extends AttachDocumentFragment implements Button.OnClickListener {

    private View rootView;
    /**
     * Set from the host in onAttach. While it is null, both submit methods return false without
     * calling back.
     */
    SellerCommercialListener commercialListener;

    /**
     * The last Document that was built. It survives between calls, so a submit with no new
     * attachment passes the previous document again, or null if none was ever built.
     */
    private Document request = null;

    public interface SellerCommercialListener {

        public void onSellerSubmit(SellerCredenciamentoActivity.CredenciamentoOperation operation, Estabelecimento seller, Document document);
        public void onSellerItemSubmit( SellerCredenciamentoActivity.CredenciamentoStep step, Estabelecimento seller, SellerCredenciamentoActivity.CredenciamentoOperation operation, Document document );
    }

    public SellerCommercialActivityFragment() {
    }

    /**
     * The seller is kept in imageConfig and the operation in listener. Both submit methods later
     * pass these inherited fields to the host callbacks.
     */
    public SellerCommercialActivityFragment(

            Estabelecimento seller

            , AppUtils.PhotoState state
            , int count
            , SellerCredenciamentoActivity.CredenciamentoOperation operation) {
        imageConfig = seller;
        photoState = state;
        this.count = count;
        this.listener = operation;
    }

    /**
     * Returns true only when validateDocument passes and a host listener is set. Any exception is
     * logged and turns into false.
     */
    public boolean submitRequest() {

        try {

            boolean success = false;

            getBase64Image();

            if (validateDocument()) {

                if (commercialListener != null) {

                    // A missing seller is replaced by an empty Estabelecimento, so the document
                    // always has an object to be added to.
                    if ( imageConfig == null )
                        imageConfig = new Estabelecimento();

                    if (attached) {

                        request = new Document(documentType.getCode(), base64Image);

                        imageConfig.adicionarDocumento(request);

                        // Clearing the flag keeps a repeated submit from adding the same image to
                        // the seller twice.
                        attached = false;
                    }

                    commercialListener.onSellerSubmit( listener, imageConfig, request );

                    success = true;
                }
            }

            return success;

        }catch (Exception ex){

            CrashlyticsLogger.logException(ex);

            Log.e(tag, ex.getMessage());

            return false;
        }
    }

    /**
     * Follows the same steps as submitRequest, but calls onSellerItemSubmit with the step first
     * and the operation third.
     */
    public boolean submitItemRequest(SellerCredenciamentoActivity.CredenciamentoStep step) {

        try {

            boolean success = false;
            getBase64Image();

            if (validateDocument()) {

                if (commercialListener != null) {

                    if ( imageConfig == null )
                        imageConfig = new Estabelecimento();

                    if (attached) {

                        request = new Document(documentType.getCode(), base64Image);

                        imageConfig.adicionarDocumento(request);

                        attached = false;
                    }

                    commercialListener.onSellerItemSubmit( step, imageConfig, listener, request );

                    success = true;
                }
            }

            return success;

        }catch (Exception ex){
            CrashlyticsLogger.logException(ex);
            Log.e(tag, ex.getMessage());

            return false;
        }
    }

    public void initViews(){

        // The views are found through the activity's view hierarchy, not rootView. So this only
        // works once the fragment view is attached, which is why it runs from onActivityCreated.
        extraLabel = (TextView) getActivity().findViewById(R.id.seller_cred_anexo_atividade_comercial_titulo);
        this.imagePreview = (ImageView) getActivity().findViewById(R.id.seller_cred_anexo_atividade_comercial_imagem);
        this.placeholderView = (ImageView) getActivity().findViewById(R.id.seller_cred_img_dummy_atividade_comercial);
        attachButton = (Button) getActivity().findViewById(R.id.seller_cred_anexo_atividade_comercial_btn_anexar);
        TextView info1 = (TextView) getActivity().findViewById(R.id.seller_cred_anexo_atividade_comercial_instrucao_01);
        TextView info2 = (TextView) getActivity().findViewById(R.id.seller_cred_anexo_atividade_comercial_intrucao_02);
        TextView info3 = (TextView) getActivity().findViewById(R.id.seller_cred_anexo_atividade_comercial_intrucao_03);
        countLabel = (TextView) getActivity().findViewById(R.id.seller_txt_numero_step);

        this.requestCode = 103;
        tag = "SellerCredenciamentoAtividadeComercialFragment";

        documentType = AppUtils.DocumentType.COMMERCIAL_ACTIVITY;
        // The title text is set before bindViews runs.
        extraLabel.setText(getString(R.string.seller_credenciamento_step_atividade_comercial_titulo));
        bindViews();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();

        // captureListener is assigned only when the activity implements CaptureStateListener.
        if(activity instanceof CaptureStateListener)
            captureListener = (CaptureStateListener) activity;
        initViews();
    }

    /**
     * Both onAttach overloads make the same cast, so the listener is set whichever one the
     * framework calls. A host that does not implement SellerCommercialListener makes attachment
     * fail with a ClassCastException.
     */
    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);

        try {
            commercialListener = (SellerCommercialListener) context;
        } catch (ClassCastException ex) {
            CrashlyticsLogger.logException(ex);
            throw new ClassCastException(context.toString()
                    + " must implement OnSellerCredenciamentoAtividadeComercialInteractionsListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.seller_credenciamento_anexo_atividade_comercial_fragment, container, false);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The captured image file is deleted when the fragment is destroyed, and refreshMediaStore
        // is called after the deletion.
        if (imageFile != null ) {
            imageFile.delete();
            refreshMediaStore();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            commercialListener = (SellerCommercialListener) context;
        } catch (ClassCastException ex) {
            CrashlyticsLogger.logException(ex);
            throw new ClassCastException(context.toString()
                    + " must implement OnSellerCredenciamentoAtividadeComercialInteractionsListener");
        }
    }
}
