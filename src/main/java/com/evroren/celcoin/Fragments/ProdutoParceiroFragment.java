/*
 * Loads a partner's product list for one service category from the wallet service and shows it in
 * a RecyclerView, or shows an error panel in its place. The host activity must implement
 * OnProductSelectedListener; onAttach captures it together with the context that later requests
 * use. onCreate reads the partner id, category id and subtitle from the arguments and puts the
 * subtitle on the action bar. onCreateView binds the views and calls setupListeners, which starts
 * the first request right away. The request callback stores its payload in the response field and
 * onProductsResponse parses it from there; the reload button repeats the same request.
 */
package com.evroren.celcoin.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evroren.celcoin.R;
import com.utils.CrashlyticsLogger;

import app.session.DialogHelper;
import app.session.RequestManager;
import app.model.ProductModel;
import app.net.callbacks.JsonResultListener;
import app.pix.favorite.ProductInfo;
import i.l.feature.request.ServiceCategoryParcel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProdutoParceiroFragment extends Fragment implements View.OnClickListener {

    /**
     * These defaults apply only when no arguments bundle is present; otherwise onCreate overwrites
     * all three from the keys written by newInstance.
     */
    private int partnerId = 1;
    private int serviceCategoryId = 0;
    private String subtitle = null;
    private LinearLayout errorLayout;
    private TextView errorText;
    private Button reloadButton;
    private ProgressBar progressBar;
    private RecyclerView productList;

    private OnProductSelectedListener listener;
    private ProductPartnerAdapter adapter;
    private Context context;

    /**
     * Holds the last payload handed to the request callback; onProductsResponse reads it from this
     * field rather than from a parameter, so the assignment must come before that call.
     */
    private JSONObject response;

    /**
     * Shows the spinner, builds the request and starts it with the progress bar attached. Any
     * exception thrown while building or starting the request swaps the spinner for the no-items
     * message and is logged locally and to Crashlytics; results that arrive later come through the
     * listener instead.
     */
    private void loadProducts() {
        try {
            showProgress();
            RequestManager.forWallet(context, ProductModel.create(context, buildRequest(), new JsonResultListener() {
                @Override
                public void onSuccess(JSONObject response) {
                    // In this listener the onSuccess branch only shows the query-error text and
                    // parses nothing.
                    showError(getString(R.string.produto_desc_erro_consulta));
                }

                @Override
                public void onFailure(JSONObject response) {
                    // The onFailure branch stores the payload and hands it to onProductsResponse,
                    // which then decides by the Status code what to show.
                    ProdutoParceiroFragment.this.response = response;
                    onProductsResponse();
                }
            }))
                    .executeWalletRequestWithBar(progressBar);
        } catch (Exception e) {
            showError(getString(R.string.produto_sem_itens));
            Log.e("ListaProdutoFrag", e.toString());
            CrashlyticsLogger.logException(e);
        }
    }

    private ServiceCategoryParcel buildRequest() {
        // Packs the partner id, a fixed 2 and the category id; both ids come from the arguments
        // read in onCreate.
        return new ServiceCategoryParcel(partnerId, 2, serviceCategoryId);
    }

    private void hideProgress() {
        // isShown is true only when the bar and every ancestor are visible, so a bar that is
        // already hidden or off-screen is left as it is.
        if (progressBar.isShown()) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Must run after the view fields are bound, because it wires the reload button and immediately
     * starts the first load, which uses the progress bar.
     */
    private void setupListeners() {
        reloadButton.setOnClickListener(this);
        loadProducts();
    }

    @SuppressWarnings("unused")
    public static ProdutoParceiroFragment newInstance(int partnerId, int serviceCategoryId, String subtitle) {
        ProdutoParceiroFragment fragment = new ProdutoParceiroFragment();
        Bundle args = new Bundle();
        // These keys must match the ones read in onCreate; a missing key reads back there as 0 or
        // null.
        args.putInt("parceiro-id", partnerId);
        args.putInt("categoria-servico-id", serviceCategoryId);
        args.putString("sub-titulo", subtitle);
        fragment.setArguments(args);
        return fragment;
    }

    private void showError(String errorMessage) {
        // The spinner is hidden first, so the error panel does not appear next to a running
        // progress bar.
        hideProgress();
        errorText.setText(errorMessage);
        errorLayout.setVisibility(View.VISIBLE);
    }

    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Status and Mensagem are both required: if either is missing, a JSONException is thrown and
     * only logged, and the progress bar keeps running with no message. Status 0 carries a product
     * list. Any other value leads to a dialog or the error panel, and a null response leads to the
     * error panel.
     */
    private void onProductsResponse() {
        try {
            if (response != null) {

                int status = response.getInt("Status");

                CrashlyticsLogger.logWithLevel(Log.INFO, "ListaProdutoFrag", "sucessoConsultaProduto", "status: " + status);

                ArrayList<ProductInfo> cprodutoArrayList = new ArrayList<>();
                String mensagem = response.getString("Mensagem");
                if (status == 0) {

                    JSONArray sarrayhistorico = response.getJSONArray("Produtos");
                    CrashlyticsLogger.logWithLevel(Log.INFO, "ListaProdutoFrag", "sucessoConsultaProduto", "Produtos: " + sarrayhistorico.toString());

                    // Declared outside the loop; each product sets every field again.
                    String tituloAuxiliar = null, informacaoAdicional = null, descricaoAuxiliar = null;
                    String termoUso = null, tituloProdutoDetalhe = null, codigoProduto = null;
                    for (int i = 0; i < sarrayhistorico.length(); i++) {

                        // A product missing ProdutoId, TituloAuxiliar, Valor or IndAtivo throws
                        // JSONException, and the whole list is dropped. The other fields are
                        // optional and read as "" when missing.
                        int produtoId = sarrayhistorico.getJSONObject(i).getInt("ProdutoId");
                        tituloAuxiliar = sarrayhistorico.getJSONObject(i).getString("TituloAuxiliar");
                        descricaoAuxiliar = sarrayhistorico.getJSONObject(i).optString("DescricaoAuxiliar");
                        informacaoAdicional = sarrayhistorico.getJSONObject(i).optString("InformacaoAdicional");
                        termoUso = sarrayhistorico.getJSONObject(i).optString("TermoUso");
                        tituloProdutoDetalhe = sarrayhistorico.getJSONObject(i).optString("TituloProdutoDetalhe");
                        codigoProduto = sarrayhistorico.getJSONObject(i).optString("CodigoProduto");

                        double valor = sarrayhistorico.getJSONObject(i).getDouble("Valor");
                        boolean indAtivo = sarrayhistorico.getJSONObject(i).getBoolean("IndAtivo");

                        ProductInfo produto = ProductInfo.create(partnerId, produtoId, tituloProdutoDetalhe, informacaoAdicional, tituloAuxiliar, descricaoAuxiliar, termoUso, valor, indAtivo, codigoProduto);
                        cprodutoArrayList.add(produto);

                        CrashlyticsLogger.logWithLevel(Log.INFO, "ListaProdutoFrag", "sucessoConsultaProduto", "Produtos Add: " + sarrayhistorico.getJSONObject(i));
                    }

                    CrashlyticsLogger.logWithLevel(Log.INFO, "ListaProdutoFrag", "sucessoConsultaProduto", "CprodutoArrayList.size() = " + cprodutoArrayList.size());
                    // An empty array, for example "Produtos": [], shows the no-items message and
                    // creates no adapter.
                    if (cprodutoArrayList.size() > 0) {
                        CrashlyticsLogger.logWithLevel(Log.INFO, "ListaProdutoFrag", "sucessoConsultaProduto", "Context getContext() == null ? " + (getContext() == null ? "true" : "false") + "");
                        // getContext returns null once the fragment is detached, so a late
                        // response leaves the list unset and does not crash; hideProgress below
                        // still runs.
                        if (getContext() != null && productList != null) {
                            CrashlyticsLogger.logWithLevel(Log.INFO, "ListaProdutoFrag", "sucessoConsultaProduto", "Start load RecaycleView");
                            productList.setLayoutManager(new LinearLayoutManager(getContext()));
                            adapter = new ProductPartnerAdapter(getContext(), cprodutoArrayList, listener);
                            // Selection mode 1 is passed through as it stands. The listener is the
                            // host captured in onAttach, so a tap on a row reaches
                            // OnProductSelectedListener.
                            adapter.setSelectionMode(1);
                            productList.setAdapter(adapter);
                            CrashlyticsLogger.logWithLevel(Log.INFO, "ListaProdutoFrag", "sucessoConsultaProduto", "Finish load RecaycleView");
                        }
                    } else {
                        showError(getString(R.string.produto_sem_itens));
                    }
                    hideProgress();

                } else {
                    // Blocking codes open a dialog with an icon. ErroId is optional, and a
                    // response without it passes -1.
                    if (DialogHelper.isBlockingCode(status)) {
                        int erroId = -1;
                        if (response.has("ErroId")) {
                            erroId = response.getInt("ErroId");
                        }
                        DialogHelper.showErrorWithIcon(getActivity(), status, mensagem, erroId);
                    } else {
                        if (!mensagem.equalsIgnoreCase(null))
                            showError(getString(R.string.cartao_tipo_cartao_desc_erro_consulta));
                        else
                            showError(getString(R.string.cartao_tipo_cartao_desc_erro_consulta));
                    }
                }
            } else {
                showError(getString(R.string.cartao_tipo_cartao_desc_erro_consulta));
            }
        } catch (JSONException e) {
            // Parsing failures are only logged; every view keeps its current state, including a
            // visible progress bar.
            Log.e("ListaProdutoFrag", "SucessoConsultaTipoCartao: " + e.getMessage(), e.getCause());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        if (context instanceof OnProductSelectedListener) {
            listener = (OnProductSelectedListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onClick(View v) {
        // Only the reload button is registered with this listener; a reload repeats the whole
        // request with the same partner and category.
        if (v == reloadButton) {
            loadProducts();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments and the subtitle update are both skipped when no bundle is set. When one
        // is set, the host must be an AppCompatActivity with a support action bar, because the
        // cast and setSubtitle run without null checks.
        if (getArguments() != null) {
            partnerId = getArguments().getInt("parceiro-id");
            serviceCategoryId = getArguments().getInt("categoria-servico-id");
            subtitle = getArguments().getString("sub-titulo");

            //Guarda reference da Activity
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            //Atualiza o subtitulo da activity

            activity.getSupportActionBar().setSubtitle(subtitle);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout is inflated without attaching it to the container. All view lookups must
        // finish before setupListeners, because the network request starts before onCreateView
        // returns.
        View view = inflater.inflate(R.layout.produtoparceiro_list_fragment, container, false);

        productList = view.findViewById(R.id.list);

        errorLayout = view.findViewById(R.id.ll_content_erro);
        reloadButton = view.findViewById(R.id.btn_reload);
        progressBar = view.findViewById(R.id.progressbar_loading);
        errorText = view.findViewById(R.id.produto_lbl_load_error);

        Context context = view.getContext();

        setupListeners();

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener drops this fragment's reference to the host; an adapter created
        // earlier was handed the listener directly.
        listener = null;
    }

    /**
     * Implemented by the host activity; the adapter passes it the ProductInfo chosen from the
     * list.
     */
    public interface OnProductSelectedListener {
        void onProductSelected(ProductInfo item);
    }
}
