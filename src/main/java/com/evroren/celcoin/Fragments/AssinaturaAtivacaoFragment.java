/*
 * Shows one subscription's title, price, periodicity and HTML description, and lets the user
 * subscribe only after ticking the terms checkbox. The host must pass the Subscription through
 * setAssinatura before onActivityCreated, which runs findViews and then bindData, in that order.
 * Confirming sends the value, rule id and dependent flag to the activity through
 * OnAssinaturaAtivacaoListener, and expanding or collapsing the description is reported through
 * OnAssinaturaExpandedListener. The description view, the read-more button, the main layout and
 * the expanded listener are static, so resetExpansion works on whichever instance last bound its
 * views.
 */
package com.evroren.celcoin.Fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import at.blogc.android.views.ExpandableTextView;
import com.evroren.celcoin.R;
import com.utils.AppUtils;

import app.network.CurrencyFormatter;
import app.common.util.BrowserHelper;
import app.model2.Subscription;

public class AssinaturaAtivacaoFragment extends Fragment {
    private TextView tituloProduto;
    private TextView periodicidade;
    private TextView valor;
    /**
     * Static so resetExpansion can reach it; it points at the view found by the most recent
     * findViews call.
     */
    private static ExpandableTextView expandableDescription;
    private Button btnAssinar;
    private CheckBox checkTermo;
    private TextView txtVerTermo;
    private OnAssinaturaAtivacaoListener ativacaoListener;
    private static OnAssinaturaExpandedListener expandedListener;
    private View rootView;
    private Subscription assinatura=null;
    private String formattedValue;
    private static Button btnLerMais;

    /**
     * Needs assinatura set and findViews already run; a null subscription throws
     * NullPointerException at the first getter.
     */
    private void bindData(){
        txtVerTermo.setText(Html.fromHtml(getString(R.string.assinatura_ativacao_check_aceite_termos)));
        formattedValue=CurrencyFormatter.format(assinatura.getSubscriptionValue());
        valor.setText(formattedValue);
        tituloProduto.setText(assinatura.getTitle());
        periodicidade.setText(AppUtils.formatPeriodicity(assinatura.getPeriodicityId()));
        expandableDescription.setText(Html.fromHtml(assinatura.getAdditionalInfo()));

        checkTermo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The subscribe button follows the checkbox on every tap: enabled with white text
                // when ticked, disabled with dark gray text when not.
                btnAssinar.setEnabled(checkTermo.isChecked());
                if (checkTermo.isChecked()) {
                    btnAssinar.setTextColor(getResources().getColor(R.color.white));
                } else{
                    btnAssinar.setTextColor(getResources().getColor(R.color.gray_dark));
                }

            }
        });

        txtVerTermo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or empty terms URL shows a toast instead of opening the browser;
                // equalsIgnoreCase against "" here is only an emptiness test.
                if (assinatura.getTermsOfUse() != null && !assinatura.getTermsOfUse().equalsIgnoreCase("")) {
                    Uri uri = Uri.parse(assinatura.getTermsOfUse());
                    BrowserHelper.open(getActivity(), uri);
                }
                else{
                    Toast.makeText(getActivity(), "Não foi possivel abrir o termo de uso.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnAssinar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The three values go to the host unchanged; with no listener the tap does
                // nothing.
                if(ativacaoListener != null) {
                    ativacaoListener.onAtivacaoConfirmed(
                            assinatura.getSubscriptionValue(),
                            assinatura.getRuleId(),
                            assinatura.isAllowsDependent());
                }
            }
        });

        // The same one-second overshoot animation is used for expanding and for collapsing.
        expandableDescription.setAnimationDuration(1000L);
        expandableDescription.setInterpolator(new OvershootInterpolator());
        expandableDescription.setExpandInterpolator(new OvershootInterpolator());
        expandableDescription.setCollapseInterpolator(new OvershootInterpolator());

        btnLerMais.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Expanding hides the main layout so the description takes its place, and
                // collapsing shows it again; in both cases the listener receives isExpanded read
                // from the view just after the call.
                if(!expandableDescription.isExpanded()) {
                    llPrincipal.setVisibility(View.GONE);
                    expandableDescription.expand();
                    btnLerMais.setText(R.string.assinatura_ativacao_btn_ler_menos);
                    if (expandedListener != null) expandedListener.onExpanded(expandableDescription.isExpanded());
                } else {
                    llPrincipal.setVisibility(View.VISIBLE);
                    expandableDescription.collapse();
                    btnLerMais.setText(getString(R.string.assinatura_ativacao_btn_ler_mais));
                    if (expandedListener != null) expandedListener.onExpanded(expandableDescription.isExpanded());
                }
            }
        });
    }

    /**
     * Bound to the looper of the thread that creates the fragment, so typewriter steps run there.
     */
    private Handler handler = new Handler();
    // Escreve o texto da descrição caractere a caractere
    private Runnable typewriter = new Runnable() {
        @Override
        public void run() {
            // Each run shows one more character and posts itself again after delay ms; with
            // fullText "abc" and charIndex 0 it shows "", "a", "ab", "abc" and stops once
            // charIndex reaches 4. fullText must be set before the first post.
            expandableDescription.setText(fullText.subSequence(0, charIndex++));

            if(charIndex <= fullText.length()) {
                handler.postDelayed(typewriter, delay);
            }
        }
    };

    /**
     * Views are looked up in the activity's hierarchy, not in rootView, so this only works once
     * the fragment's layout is attached, as it is by onActivityCreated.
     */
    private void findViews(){
        tituloProduto = (TextView) getActivity().findViewById(R.id.assinatura_ativacao_titulo_tituloProdutoAssinatura);
        periodicidade = (TextView) getActivity().findViewById(R.id.assinatura_ativacao_periodicidade);
        valor = (TextView) getActivity().findViewById(R.id.assinatura_ativacao_valor);
        expandableDescription = (ExpandableTextView) getActivity().findViewById(R.id.assinatura_ativacao_informacao_Adicional);
        btnAssinar = (Button) getActivity().findViewById(R.id.assinatura_ativacao_btn_assinar);
        checkTermo = (CheckBox) getActivity().findViewById(R.id.assinatura_check_termo_uso);
        txtVerTermo = (TextView) getActivity().findViewById(R.id.assinatura_txt_ver_termo_uso);
        btnLerMais = (Button) getActivity().findViewById(R.id.assinatura_btn_ler_mais);
        llPrincipal = (LinearLayout) getActivity().findViewById(R.id.ll_assinatura_fragment_ativacao_principal);
    }

    private static LinearLayout llPrincipal;
    /**
     * Restores the collapsed state from outside any instance; before any findViews call the static
     * views are null and this throws.
     */
    public static void resetExpansion() {
        llPrincipal.setVisibility(View.VISIBLE);
        expandableDescription.collapse();
        btnLerMais.setText("Ler mais");
        if (expandedListener != null) expandedListener.onExpanded(expandableDescription.isExpanded());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        findViews();
        bindData();

        // Speeds the typewriter up from the 500 ms default to 1 ms per character.
        setDelay(1);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A host missing either interface fails here with a ClassCastException that names the
        // activity.
        try{
            ativacaoListener = (OnAssinaturaAtivacaoListener) activity;
            expandedListener = (OnAssinaturaExpandedListener) activity;
        } catch(ClassCastException e){
            throw new ClassCastException(activity.toString() + " must implement onGetAssinaturaAtivacao and onExpanded");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.assinatura_ativacao_fragment, container, false);
        return rootView;
    }
    @Override
    public void onDetach() {
        super.onDetach();
    }


    public interface OnAssinaturaAtivacaoListener {
        public void onAtivacaoConfirmed(double value, int ruleId, boolean allowsDependent);
    }
    public interface OnAssinaturaExpandedListener {
        public void onExpanded(boolean expanded);
    }

    /**
     * Must be called before onActivityCreated, since bindData reads this field.
     */
    public void setAssinatura(Subscription assinatura){
        this.assinatura = assinatura;
    }

    /**
     * @param delay in milliseconds
     */
    public void setDelay(long delay) {
        this.delay = delay;
    }

    private CharSequence fullText;
    private int charIndex;

    private long delay = 500;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The check only throws when the context implements neither interface; if it implements
        // just one, one of the casts below throws ClassCastException.
        if(!(context instanceof OnAssinaturaAtivacaoListener) &&
                !(context instanceof OnAssinaturaExpandedListener)){
            throw new RuntimeException("A activity deve implementar a interface AssinaturaAtivacaoFragment.onGetAssinaturaAtivacao and AssinaturaAtivacaoFragment.onExpanded");
        }

        ativacaoListener = (OnAssinaturaAtivacaoListener)context;
        expandedListener = (OnAssinaturaExpandedListener)context;
    }
}
