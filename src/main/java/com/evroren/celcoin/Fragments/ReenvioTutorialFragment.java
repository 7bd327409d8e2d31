/*
 * Shows a resubmission tutorial in which only the panels for documents in the supplied StoredData
 * list are made visible, each filled with the document's title in bold above its message. The list
 * arrives through the constructor, and onCreateView inflates the layout. onActivityCreated then
 * looks up the text views and panels and calls showDocumentStatus, which needs those fields set
 * first, and keeps the soft keyboard hidden.
 */
package com.evroren.celcoin.Fragments;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evroren.celcoin.R;
import com.utils.AppUtils;

import app.network.ConnectionHelper;
import app.model2.StoredData;

import java.util.List;

public class ReenvioTutorialFragment extends Fragment {

    private View rootView;
    /**
     * Held by reference as given, not copied, so it reflects whatever the caller's list contains
     * when the views are bound.
     */
    private List<StoredData> documents;
    private TextView frenteText;
    private TextView versoText;
    private TextView residenciaText;
    private TextView atividadeText;
    private TextView contratoText;
    private TextView videoText;

    private RelativeLayout frentePanel;
    private RelativeLayout versoPanel;
    private RelativeLayout residenciaPanel;
    private RelativeLayout atividadePanel;
    private RelativeLayout contratoPanel;
    private RelativeLayout videoPanel;

    /**
     * The fragment depends on this list, and showDocumentStatus shows no panels when it is null. The
     * no-argument constructor leaves documents null, so a fragment built that way shows no panels
     * once its views are bound.
     */
    public ReenvioTutorialFragment(List<StoredData> docs)
    {
        documents = docs;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.seller_credenciamento_tutorial_reenvio, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindViews();
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Stores every text view and panel in fields before showDocumentStatus runs, since that method
     * writes to them.
     */
    private void bindViews()
    {
        RelativeLayout documentPanel = rootView.findViewById(R.id.cred_tutorial_documento_painel);
        RelativeLayout videoRostoPanel = rootView.findViewById(R.id.cred_tutorial_video_rosto_painel);
        frenteText = rootView.findViewById(R.id.reenv_tutorial_documento_frente);
        versoText = rootView.findViewById(R.id.reenv_tutorial_documento_verso);
        residenciaText = rootView.findViewById(R.id.reenv_tutorial_comprovante_residencia);
        contratoText = rootView.findViewById(R.id.reenv_tutorial_contrato_social_ou_cartao);
        videoText = rootView.findViewById(R.id.reenv_tutorial_video_rosto);
        atividadeText = rootView.findViewById(R.id.reenv_tutorial_comprovante_atividade);

        frentePanel = rootView.findViewById(R.id.reenv_tutorial_documento_frente_painel);
        versoPanel = rootView.findViewById(R.id.reenv_tutorial_documento_verso_painel);
        residenciaPanel = rootView.findViewById(R.id.reenv_tutorial_comprovante_residencia_painel);
        contratoPanel = rootView.findViewById(R.id.reenv_tutorial_contrato_social_ou_cartao_painel);
        videoPanel = rootView.findViewById(R.id.reenv_tutorial_video_rosto_painel);
        atividadePanel = rootView.findViewById(R.id.reenv_tutorial_comprovante_atividade_painel);
        showDocumentStatus();
        checkConnection();
    }

    /**
     * Walks the list in order and matches each document's type code against the DocumentType
     * codes; a type matching none of them is ignored. Panels are only made visible here, never
     * hidden, so their starting visibility comes from the layout.
     */
    private void showDocumentStatus()
    {
        if (documents == null) return;
        for (int x = 0; x != documents.size(); x++)
        {
            StoredData document = documents.get(x);

            if(document.type == AppUtils.DocumentType.DOCUMENTO_FRENTE.getCode()) {
                // Title and message are concatenated into HTML, so any tags they contain are
                // rendered as markup as well.
                frenteText.setText(Html.fromHtml("<b>" + document.title +"</b><br>" + document.message));
                frentePanel.setVisibility(View.VISIBLE);
            }
            else if(document.type == AppUtils.DocumentType.DOCUMENTO_VERSO.getCode())
            {
                versoText.setText(Html.fromHtml("<b>" + document.title +"</b><br>" + document.message));
                versoPanel.setVisibility(View.VISIBLE);
            }
            else if(document.type == AppUtils.DocumentType.COMPROVANTE_RESIDENCIA.getCode())
            {
                residenciaText.setText(Html.fromHtml("<b>" + document.title +"</b><br>" + document.message));
            residenciaPanel.setVisibility(View.VISIBLE);}
            else if(document.type == AppUtils.DocumentType.CONTRATO_SOCIAL.getCode())
            {
                contratoText.setText(Html.fromHtml("<b>" + document.title +"</b><br>" + document.message));
            contratoPanel.setVisibility(View.VISIBLE);}
            else if(document.type == AppUtils.DocumentType.CARTAO.getCode())
            {
                // CARTAO shares the contract text view and panel with CONTRATO_SOCIAL, so
                // whichever of the two comes later in the list wins. A contract followed by a card
                // leaves only the card's title and message on screen. Duplicates of any one type
                // behave the same way.
                contratoText.setText(Html.fromHtml("<b>" + document.title +"</b><br>" + document.message));
            contratoPanel.setVisibility(View.VISIBLE);}
            else if(document.type == AppUtils.DocumentType.VIDEO_ROSTO.getCode())
            {
                videoText.setText(Html.fromHtml("<b>" + document.title +"</b><br>" + document.message));
            videoPanel.setVisibility(View.VISIBLE);}
            else if(document.type == AppUtils.DocumentType.COMPROVANTE_ATIVIDADE.getCode())
            {
                atividadeText.setText(Html.fromHtml("<b>" + document.title +"</b><br>" + document.message));
            atividadePanel.setVisibility(View.VISIBLE);}
        }
    }

    private void checkConnection()
    {
        if (!ConnectionHelper.isNetworkConnected(getActivity())) return;
    }

    /**
     * Android uses a public no-argument constructor when it recreates a fragment, so a restored
     * instance comes through here rather than through the list constructor.
     */
    public ReenvioTutorialFragment() {}

}
