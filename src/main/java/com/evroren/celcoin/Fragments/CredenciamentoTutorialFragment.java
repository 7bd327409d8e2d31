/*
 * Shows a tutorial screen of step panels and, when the device is online, hides the document and
 * video panels for a user whose life-proof status is successful validation or validation in
 * progress. onCreateView inflates the layout into rootView. onActivityCreated then binds the
 * views, which must come after inflation because every lookup goes through rootView, and keeps the
 * soft keyboard hidden. Whether panels are hidden depends on network state and on SessionManager's
 * current user, both read only at that moment.
 */
package com.evroren.celcoin.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evroren.celcoin.R;
import com.utils.CrashlyticsLogger;

import app.network.ConnectionHelper;
import app.session.SessionManager;
import app.model2.LifeProof;

public class CredenciamentoTutorialFragment extends Fragment {

    private View rootView;
    private RelativeLayout documentPanel;
    private RelativeLayout videoPanel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.seller_credenciamento_tutorial, container, false);
        return rootView;
    } 

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindViews();
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Looks up the step panels and keeps only the document and video panels in fields, because
     * they are the only ones changed later. It then applies the connection-dependent hiding.
     */
    private void bindViews()
    {
        RelativeLayout cadEstabelecimentoPainel = rootView.findViewById(R.id.cred_tutorial_cad_estabelecimento_painel);
        RelativeLayout cadEnderecoEstabelecimentoPainel = rootView.findViewById(R.id.cred_tutorial_cad_endereco_establecimento_painel);
        RelativeLayout comprovanteResidenciaPainel = rootView.findViewById(R.id.cred_tutorial_comprovante_painel);
        RelativeLayout comprovanteAtividadePainel = rootView.findViewById(R.id.cred_tutorial_comprovante_comercial_painel);
        documentPanel = rootView.findViewById(R.id.cred_tutorial_documento_painel);
        RelativeLayout contratoPainel = rootView.findViewById(R.id.cred_tutorial_contrato_social_painel);
        videoPanel = rootView.findViewById(R.id.cred_tutorial_video_rosto_painel);

        TextView cadEstabelecimentoBullet = rootView.findViewById(R.id.cred_tutorial_cad_establecimento_bullets);
        ImageView cadEstabelecimentoIMG = rootView.findViewById(R.id.img_cred_tutorial_cad_estabelecimento);
        TextView cadEnderecoEstabelecimentoBullet = rootView.findViewById(R.id.cred_tutorial_cad_endereco_establecimento_bullets);
        ImageView cadEnderecoEstabelecimentoIMG = rootView.findViewById(R.id.img_cred_tutorial_cad_endereco_estabelecimento);
        TextView comprovanteResidenciaBullet = rootView.findViewById(R.id.cred_tutorial_comprovante_residencia_bullets);
        ImageView comprovanteResidenciaIMG = rootView.findViewById(R.id.img_cred_tutorial_comprovante_residencia);
        TextView comprovanteAtividadeBullet = rootView.findViewById(R.id.cred_tutorial_atividade_comercial_bullet);
        ImageView comprovanteAtividadeIMG = rootView.findViewById(R.id.img_cred_tutorial_comprovante_comercial);
        TextView contratoBullet = rootView.findViewById(R.id.cred_tutorial_contrato_social_bullet);
        ImageView contratoIMG = rootView.findViewById(R.id.img_cred_tutorial_documento_contrato_social);
        TextView docFotoBullet = rootView.findViewById(R.id.cred_tutorial_documento_foto_bullet);
        ImageView docFotoIMG = rootView.findViewById(R.id.img_cred_tutorial_documento_foto);
        TextView videoBullet = rootView.findViewById(R.id.cred_tutorial_video_rosto_bullet);
        ImageView videoIMG = rootView.findViewById(R.id.img_cred_tutorial_video_rosto);

        hideIfConnected();

    }

    /**
     * Offline, every panel stays as the layout declares it; the session-based check runs only when
     * a network connection is reported.
     */
    private void hideIfConnected()
    {
        if (!ConnectionHelper.isNetworkConnected(getActivity())) return;

        //hide done panels
        hideCompletedPanels();

    }

    /**
     * Needs bindViews to have set documentPanel and videoPanel first. The current user is fetched
     * again for each comparison, so the null check guards only the first fetch. Both panels hide
     * when the status id equals the code for either successful validation or validation in
     * progress; any other status, or no user, leaves them unchanged.
     */
    private void hideCompletedPanels() {
        try {
            if(SessionManager.getCurrentUser() != null && (
                SessionManager.getCurrentUser().getLifeProofStatusId() == LifeProof.Status.VALIDADA_SUCESSO.getCode() ||
                SessionManager.getCurrentUser().getLifeProofStatusId() == LifeProof.Status.EM_VALIDACAO.getCode()))
                {
                documentPanel.setVisibility(View.GONE);
                videoPanel.setVisibility(View.GONE);
            }
        }catch (Exception e)
        {
            CrashlyticsLogger.logException(e);
            e.printStackTrace();

        }
    }
}
