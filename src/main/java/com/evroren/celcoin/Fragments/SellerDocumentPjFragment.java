/*
 * One step of an accreditation flow: the user chooses a document type in a spinner and attaches an
 * image, which is packed into a Document, added to the Estabelecimento and handed to the host
 * activity. In onActivityCreated, initViews looks up the views on the activity and sets the
 * request code, log tag and NOT_SELECTED type, then calls bindViews to wire the spinner.
 * saveDocument and submitDocument follow the same path: call getBase64Image, validate, add a
 * Document only when a new image is attached, then call onSaveDocument or onSubmitDocument on the
 * host. The host must implement DocumentInteractionsListener, while the inherited listener field
 * carries the CredenciamentoOperation given to the constructor.
 */
package com.evroren.celcoin.Fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.evroren.celcoin.Activity.SellerCredenciamentoActivity;
import com.evroren.celcoin.R;
import com.utils.AppUtils;
import com.utils.CrashlyticsLogger;

import app.model2.Document;
import app.model2.Estabelecimento;

public class SellerDocumentPjFragment extends AttachDocumentFragment implements View.OnClickListener
{
    /**
     * documentListener is the host activity, while the inherited listener holds the operation passed to
     * the constructor; they are different objects.
     */
    DocumentInteractionsListener documentListener;
    private Spinner tipoSpinner;
    private ArrayAdapter<CharSequence> spinnerAdapter;
    private View rootView;

    /**
     * Holds the last Document built. It is kept between calls, so a save or submit with no new
     * attachment passes the earlier Document to the host, or null if none was ever built.
     */
    private Document request = null;

    public SellerDocumentPjFragment()
    {
    }

    /**
     *
     * @param count Contador de etapas exigidas pela plataforma de credenciamento
     */
    public SellerDocumentPjFragment(Estabelecimento imageConfig, AppUtils.PhotoState step, int count, SellerCredenciamentoActivity.CredenciamentoOperation operation)
    {
        super();
        // The arguments go into fields inherited from AttachDocumentFragment. A fragment created
        // through the empty constructor has none of them set, which is why the save paths create
        // an Estabelecimento when imageConfig is null.
        this.imageConfig = imageConfig;
        photoState = step;
        this.count = count;
        listener = operation;
    }

    @Override
    protected void bindViews()
    {
        super.bindViews();

        spinnerAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.seller_credenciamento_tipo_documentacao, android.R.layout.simple_spinner_item);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The adapter is set only when the spinner has none, so a second bindViews keeps the
        // existing adapter and its current selection.
        if(tipoSpinner.getAdapter() == null) tipoSpinner.setAdapter(spinnerAdapter);
        tipoSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 counts as no choice, and positions 1 and 2 map to the primary and
                // alternate document. The order of entries in
                // R.array.seller_credenciamento_tipo_documentacao has to follow this mapping.
                if (i == 1) documentType = AppUtils.DocumentType.PRIMARY_DOCUMENT;
                else if(i == 2) documentType = AppUtils.DocumentType.ALTERNATE_DOCUMENT;
                else documentType = AppUtils.DocumentType.NOT_SELECTED;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


    }

    public boolean saveDocument()
    {
        try
        {
            getBase64Image();
            // Returns false without calling the host when validation fails or no host listener has
            // been attached.
            if(this.validateDocument() && documentListener != null)
            {
                if(imageConfig == null) imageConfig = new Estabelecimento();
                // attached is reset once the Document is added, so repeating the save does not add
                // the same image to imageConfig twice.
                if(attached)
                {
                    request =  new Document(documentType.getCode(), base64Image);
                    imageConfig.adicionarDocumento(request);
                    attached = false;
                }
                documentListener.onSaveDocument(listener, imageConfig, request);
                return true;
            }
            else return false;
        }
        catch(Exception ex)
        {
            // Any exception from these steps, including one thrown by the host callback, is logged
            // and the method returns false.
            CrashlyticsLogger.logException(ex);
            Log.e(tag, ex.getMessage());
        }
        return false;
    }

    /**
     * Same steps as saveDocument, but it forwards nextStep and calls onSubmitDocument, whose
     * parameters come in a different order.
     */
    public boolean submitDocument(SellerCredenciamentoActivity.CredenciamentoStep nextStep)
    {
        try
        {
            getBase64Image();
            if(this.validateDocument() && documentListener != null)
            {
                if(imageConfig == null) imageConfig = new Estabelecimento();
                if(attached)
                {
                    request = new Document(documentType.getCode(), base64Image);
                    imageConfig.adicionarDocumento(request);
                    attached = false;
                }

                documentListener.onSubmitDocument(nextStep, imageConfig, listener, request);

                return true;
            }
            else return false;
        }
        catch(Exception ex)
        {
            CrashlyticsLogger.logException(ex);
            Log.e(tag, ex.getMessage());
        }
        return false;
    }

    public void initViews()
    {
        // Views are looked up on the activity rather than on rootView, so the inflated layout must
        // already be in the activity's hierarchy. bindViews at the end depends on tipoSpinner
        // having been found here.
        imagePreview = (ImageView) getActivity().findViewById(R.id.seller_cred_anexo_pj_imagem);
        placeholderView = (ImageView) getActivity().findViewById(R.id.seller_cred_img_dummy_documento_cnpj);
        attachButton = (Button) getActivity().findViewById(R.id.seller_cred_anexo_pj_btn_anexar);
        TextView txtInstrucao1 = (TextView) getActivity().findViewById(R.id.seller_cred_anexo_pj_instrucao_01);
        TextView txtInstrucao2 = (TextView) getActivity().findViewById(R.id.seller_cred_anexo_pj_intrucao_02);
        TextView txtInstrucao3 = (TextView)  getActivity().findViewById(R.id.seller_cred_anexo_pj_intrucao_03);
        countLabel = (TextView)  getActivity().findViewById(R.id.seller_txt_numero_step);
        tipoSpinner = (Spinner) getActivity().findViewById(R.id.seller_cred_anexo_pj_edt_tipo_documentacao);
        requestCode = 104;
        tag = "SellerCredenciamentoAnexoDocumentoSocioPJFragment";
        documentType = AppUtils.DocumentType.NOT_SELECTED;
        bindViews();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        FragmentActivity currentActivity = getActivity();
        activity = currentActivity;
        // captureListener stays unset when the activity does not implement CaptureStateListener.
        if(currentActivity instanceof CaptureStateListener)
        {
            captureListener = (CaptureStateListener) currentActivity;
        }
        initViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.seller_credenciamento_anexo_documento_socio_pj_fragment, container, false);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Deletes the image file held in imageFile when the fragment is destroyed, then calls
        // refreshMediaStore.
        if(imageFile != null)
        {
            imageFile.delete();
            refreshMediaStore();
        }
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        try
        {
            // Both onAttach overloads set documentListener. Each one logs the cast failure to
            // Crashlytics and rethrows it with the expected interface named.
            documentListener = (SellerDocumentPjFragment.DocumentInteractionsListener) context;
        }
        catch(ClassCastException ex)
        {
            CrashlyticsLogger.logException(ex);
            throw new ClassCastException(context.toString() + " must implement OnSellerCredenciamentoAnexoPJInteractionsListener");
        }
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        try
        {
            documentListener = (SellerDocumentPjFragment.DocumentInteractionsListener) activity;
        }
        catch(ClassCastException ex)
        {
            CrashlyticsLogger.logException(ex);
            throw new ClassCastException(activity.toString() + " must implement OnSellerCredenciamentoAnexoPJInteractionsListener");
        }
    }

    @Override
    protected boolean validateDocument()
    {
        // The type check runs first, and the inherited validation runs only once a type is chosen.
        // The spinner is made focusable so that requestFocus can move the focus to it.
        if(documentType == AppUtils.DocumentType.NOT_SELECTED)
        {
            Toast.makeText(getActivity(), getString(R.string.seller_credenciamento_erro_tipo_documentacao), Toast.LENGTH_SHORT).show();
            tipoSpinner.setFocusable(true);
            tipoSpinner.setFocusableInTouchMode(true);
            tipoSpinner.requestFocus();
            return false;
        }
        else return super.validateDocument();
    }

    public interface DocumentInteractionsListener
    {
        void onSubmitDocument(SellerCredenciamentoActivity.CredenciamentoStep step, Estabelecimento config, SellerCredenciamentoActivity.CredenciamentoOperation listener, Document document);
        void onSaveDocument(SellerCredenciamentoActivity.CredenciamentoOperation listener, Estabelecimento config, Document document);
    }
}
