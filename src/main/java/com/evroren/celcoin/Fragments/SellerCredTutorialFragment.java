/*
 * Fills a tutorial screen with a title, a main image and three instruction lines with icons. The
 * type stored in the arguments picks between the photo set and the video set. onActivityCreated
 * reads the type, looks up the views and fills them only while a connection exists. It also keeps
 * the soft keyboard hidden. Any type other than TUTORIAL_FOTO, including null, gets the video set.
 */
package com.evroren.celcoin.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evroren.celcoin.R;

import app.network.ConnectionHelper;

/**
 * Shows the photo or video tutorial for the seller registration step. The type comes from the
 * constructor, which keeps it in the arguments.
 */
public class SellerCredTutorialFragment extends Fragment {
    private View mRootView;

    private TextView mTituloTextView;
    private TextView mInstrucaoTextView1;
    private TextView mInstrucaoTextView2;
    private TextView mInstrucaoTextView3;

    private ImageView mShowTutorialImg;
    private ImageView mInstrucaoImg1;
    private ImageView mInstrucaoImg2;
    private ImageView mInstrucaoImg3;

    private TutorialType mTipoTutorial;

    /**
     * A fragment rebuilt by the system uses this constructor; its type comes back from the
     * arguments.
     */
    public SellerCredTutorialFragment() {
    }

    /**
     * The key must match the one read with getSerializable in onActivityCreated.
     */
    public SellerCredTutorialFragment(TutorialType tipoTutorial) {
        Bundle args = new Bundle();
        args.putSerializable("tipoTutorial", tipoTutorial);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.seller_credenciamento_tutorial_anexo, container, false);
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Missing arguments give null here, and null falls through to the video branch in
        // setupTutorial.
        mTipoTutorial = getArguments() != null ? (TutorialType) getArguments().getSerializable("tipoTutorial") : null;

        findViews();

        // Keeps the soft keyboard hidden while this screen is shown.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }

    private void findViews() {
        // Views are looked up through the activity's hierarchy, not mRootView. This works only
        // after the fragment's view is attached, which holds in onActivityCreated.
        mTituloTextView = (TextView) getActivity().findViewById(R.id.seller_cred_tutorial_titulo);
        mInstrucaoTextView1 = (TextView) getActivity().findViewById(R.id.seller_cred_tutorial_instrucao_01);
        mInstrucaoTextView2 = (TextView) getActivity().findViewById(R.id.seller_cred_tutorial_instrucao_02);
        mInstrucaoTextView3 = (TextView) getActivity().findViewById(R.id.seller_cred_tutorial_intrucao_03);

        mShowTutorialImg = (ImageView) getActivity().findViewById(R.id.img_tutorial_principal);
        mInstrucaoImg1 = (ImageView) getActivity().findViewById(R.id.img_tutorial_instrucao_01);
        mInstrucaoImg2 = (ImageView) getActivity().findViewById(R.id.img_tutorial_instrucao_02);
        mInstrucaoImg3 = (ImageView) getActivity().findViewById(R.id.img_tutorial_instrucao_03);

        // Looking up the views also triggers filling them, so any caller of findViews gets both
        // steps.
        checkConnectionAndLoad();
    }

    private void checkConnectionAndLoad() {
        // Without a connection nothing is set, so the views keep their inflated contents. Nothing
        // here retries later.
        if (!ConnectionHelper.isConnected(getActivity())) {
            return;
        }
        setupTutorial();
    }

    private void setupTutorial() {


        if (mTipoTutorial == TutorialType.TUTORIAL_FOTO) {

            mTituloTextView.setText(getString(R.string.seller_credenciamento_tutorial_foto_titulo));
            mShowTutorialImg.setBackgroundResource(R.drawable.credenciamento_rg_dummy);
            // The background is set but the main image is hidden for the photo tutorial; only the
            // video tutorial shows it.
            mShowTutorialImg.setVisibility(View.GONE);

            mInstrucaoTextView1.setText(getActivity().getString(R.string.seller_credenciamento_foto_tutorial_instrucao_1));
            mInstrucaoImg1.setBackgroundResource(R.drawable.ic_phone_android_black_48dp);

            mInstrucaoTextView2.setText(getActivity().getString(R.string.seller_credenciamento_foto_tutorial_instrucao_2));
            mInstrucaoImg2.setBackgroundResource(R.drawable.ic_aspect_ratio_black_48dp);

            mInstrucaoTextView3.setText(getActivity().getString(R.string.seller_credenciamento_foto_tutorial_instrucao_3));
            mInstrucaoImg3.setBackgroundResource(R.drawable.ic_visibility_black_48dp);

        } else {

            mTituloTextView.setText(getString(R.string.seller_credenciamento_tutorial_video_titulo));
            mShowTutorialImg.setBackgroundResource(R.drawable.prova_vida_video_dummy);
            mShowTutorialImg.setVisibility(View.VISIBLE);

            mInstrucaoTextView1.setText(getActivity().getString(R.string.seller_credenciamento_video_tutorial_instrucao_1));
            mInstrucaoImg1.setBackgroundResource(R.drawable.ic_face_black_48dp);

            mInstrucaoTextView2.setText(getActivity().getString(R.string.seller_credenciamento_video_tutorial_instrucao_2));
            mInstrucaoImg2.setBackgroundResource(R.drawable.ic_vibration_black_48dp);

            mInstrucaoTextView3.setText(getActivity().getString(R.string.seller_credenciamento_video_tutorial_instrucao_3));
            mInstrucaoImg3.setBackgroundResource(R.drawable.ic_lightbulb_outline_black_48dp);

        }


    }

    /**
     * Returns null until onActivityCreated has read the arguments.
     */
    public TutorialType getTutorialType () {
        return mTipoTutorial;
    }

    public enum TutorialType {
        TUTORIAL_FOTO,
        TUTORIAL_VIDEO
    }
}
