/*
 * Shows the items one store sells and forwards the tapped item to the next purchase screen.
 * onCreate reads the store's details from the intent extras, then binds the views and starts the
 * item request. requestItems posts the saved credentials and the store id and keeps the parsed
 * reply in retornoItemLoja. onSuccess reads that reply, rebuilds the shared items list and puts a
 * ProductAdapter over it. The adapter's rows and the store logo share the activity's ImageLoader.
 * onItemClick copies one item's fields into extras for the action CELCOIN_COMPRAR_3.
 */
package com.evroren.celcoin.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evroren.celcoin.R;
import com.utils.AppUtils;
import com.utils.ImageLoader;

import app.network.CurrencyFormatter;
import app.network.HttpRequests;
import app.network.ToastHelper;
import app.network.TransactionCallback;
import app.network.TransactionTask;
import app.session.CertificateLoader;
import app.session.DialogHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the sale items of one store, passed in by LojaId, and opens the purchase screen for the
 * item tapped. Loading runs through TransactionTask, which calls onTaskStart, execute, onSuccess
 * and closeProgress.
 */
public class Comprar2Activity extends BaseActivity implements AdapterView.OnItemClickListener, TransactionCallback {

    private TextView nomeLojaVenda;
    private TextView txtNoItens;
    private TextView enderecoLoja;

    private ListView lstItensLoja;
    ImageLoader imageLoader;

    private ImageView imgLogoLoja;
    private ProgressBar pbProgresso;

    /**
     * Stays null until requestItems parses a reply; onSuccess does nothing while it is null.
     */
    private JSONObject retornoItemLoja = null;
    /**
     * Created in onCreate before any request, so onSuccess can clear it; the adapter holds this
     * same list.
     */
    private ArrayList<ProductItem> items;

    /**
     * Filled from the intent extras in onCreate; codigoLoja is not shown here, only passed on to
     * the next screen.
     */
    private String enderecoLogoLoja;
    private String nomeLoja;
    private String enderecoCompletoLoja;
    private int lojaVendaId;
    private String codigoLoja;

    /**
     * Set in onTaskStart and dismissed in closeProgress.
     */
    private ProgressDialog progressDialog;
    /**
     * Stays null until a successful reply with at least one item arrives; onItemClick reads it.
     */
    private Comprar2Activity.ProductAdapter adapter;

    /**
     * Needs bindViews first, since every view field it touches is still null before that.
     */
    private void initViews() {
        nomeLojaVenda.setText(nomeLoja);
        enderecoLoja.setText(enderecoCompletoLoja);

        lstItensLoja.setOnItemClickListener(this);

        // Created here and shared with ProductAdapter.getView; onDestroy and onItemClick cancel
        // its pending loads.
        imageLoader = new ImageLoader(this);

        // Clears the old bitmap so the view shows nothing while the logo loads.
        imgLogoLoja.setImageBitmap(null);
        imageLoader.load(this,enderecoLogoLoja,imgLogoLoja,pbProgresso);

        // Starts the item request; the result is read in onSuccess from retornoItemLoja.
        new TransactionTask(this)
                .execute();
    }

    /**
     * Must run after setContentView(R.layout.comprar_2), since every id is looked up in that
     * layout.
     */
    private void bindViews(){
        nomeLojaVenda = findViewById(R.id.comprar_2_txt_nome);
        txtNoItens = findViewById(R.id.comprar_2_txt_no_itens);
        enderecoLoja = findViewById(R.id.comprar_2_txt_endereco);
        lstItensLoja = findViewById(R.id.comprar_2_lst_itens);
        imgLogoLoja = findViewById(R.id.comprar_2_img);
        pbProgresso = findViewById(R.id.comprar_2_pb_progresso);
    }

    /**
     * Fills retornoItemLoja from the server. On any failure it is left unchanged and the failure
     * is thrown on, so the task reports it through onError.
     */
    private void requestItems(){
        try{
            JSONObject authenticationToken = new JSONObject();
            JSONObject itemsObject = new JSONObject();

            getSharedPreferences("CfgConfigGeral", MODE_PRIVATE);

            // Integer.parseInt throws NumberFormatException on a non-numeric CfgToken, which
            // reaches the catch below like any other failure.
            String _token = getConfig().get("CfgToken");
            String _accessToken = getConfig().get("CfgAccessToken");

            authenticationToken.put("Token",Integer.parseInt(_token));
            authenticationToken.put("AccessToken",_accessToken);
            // Request body:
            // {"AuthenticationToken":{"Token":<int>,"AccessToken":<string>},"LojaId":<int>}.
            itemsObject.put("AuthenticationToken",authenticationToken);
            itemsObject.put("LojaId",lojaVendaId);

            CertificateLoader.reportSavedList(this);

            String result = HttpRequests.httpPostSimple(AppUtils.itemsUrl,itemsObject.toString());

            // A reply that is not a JSON object throws JSONException, so retornoItemLoja keeps its
            // previous value.
            retornoItemLoja = new JSONObject(result);
        }catch (Exception e){
            throw new RuntimeException(e);
        }
    }

    @Override
    public void closeProgress() {
        // Relies on onTaskStart having created the dialog; called before that, it throws
        // NullPointerException.
        progressDialog.dismiss();
    }

    @Override
    public void onError() {
        // Shows the "no items" label and a toast; any list already shown is left as it is.
        txtNoItens.setVisibility(TextView.VISIBLE);
        ToastHelper.show(this,"Erro ao efetuar consulta de itens");
    }

    @Override
    public void execute() {
        requestItems();
    }

    @Override
    public void onSuccess() {
        try{
            if(retornoItemLoja != null){
                // A Status of 0 means success; any other value goes to the error dialog built from
                // the reply's Mensagem.
                final int status = retornoItemLoja.getInt("Status");
                boolean sucess = status == 0;
                if(sucess){

                    // Cleared first so that a repeated load does not add the items a second time.
                    items.clear();

                    JSONArray itens = retornoItemLoja.getJSONArray("Itens");

                    if(itens.length() > 0){
                        // Walks backwards and inserts at the front, so the list keeps the server's order
                        for (int i = itens.length() - 1; i >= 0; i--){
                            JSONObject jsonObjects = itens.getJSONObject(i);

                            ProductItem item = new ProductItem();

                            item.setShortDescription(jsonObjects.getString("DescricaoCurta"));
                            item.setLongDescription(jsonObjects.getString("DescricaoLonga"));
                            item.setSaleItemId(jsonObjects.getInt("ItemVendaId"));
                            item.setName(jsonObjects.getString("NomeItem"));
                            item.setLogoUrl(jsonObjects.getString("UrlLogo"));
                            item.setDetailUrl(jsonObjects.getString("UrlDetalhe"));
                            // Each of these getters throws JSONException when its key is missing;
                            // the outer catch then stops the parse, and the list shown on screen
                            // is left unchanged.
                            item.setUnitPrice(jsonObjects.getDouble("ValorUnitario"));

                            // With three items a, b, c: i=2 gives [c], i=1 gives [b, c], i=0 gives
                            // [a, b, c].
                            items.add(0,item);
                        }

                        txtNoItens.setVisibility(TextView.INVISIBLE);

                        try {
                            // Each load builds a new adapter, but it wraps the same items list the
                            // activity keeps.
                            adapter = new ProductAdapter(this, items);
                            lstItensLoja.setAdapter(null);
                            lstItensLoja.setAdapter(adapter);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else{
                        txtNoItens.setVisibility(TextView.VISIBLE);
                        // An empty Itens array shows the "no items" label and removes the adapter,
                        // so the list is empty.
                        lstItensLoja.setAdapter(null);
                    }
                }else{
                    String errorMsg = retornoItemLoja.getString("Mensagem");
                    // ErroId is optional; -1 is passed when the reply lacks it.
                    int errorId = retornoItemLoja.has("ErroId") ? retornoItemLoja.getInt("ErroId") : -1;

                    DialogHelper.showErrorWithIcon(this,status,errorMsg,errorId);
                }
            }

        }catch (Exception e){
            // Parse errors are only logged; the user sees no message in this path.
            e.printStackTrace();
        }
    }

    @Override
    public void onTaskStart() {
        // The dialog cannot be closed by back or by a tap outside it, so only closeProgress
        // removes it.
        progressDialog = ProgressDialog.show(this, "", "Aguarde...");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
    }
    /**
     * Turns each ProductItem into a comprar_2_produto_item row with name, short description, price
     * and logo. It uses the view-holder pattern and the outer imageLoader, so initViews must have
     * run first.
     */
    public class ProductAdapter extends BaseAdapter {

        private Activity activity;
        private ArrayList<ProductItem> items;
        /**
         * A single field is reassigned on every getView call, so it only refers to the row being
         * built in that call.
         */
        private ViewHolder holder;
        private LayoutInflater inflater;

        public ProductAdapter(Activity activity, ArrayList<ProductItem> items) {
            this.activity = activity;
            this.items = items;
            this.inflater = LayoutInflater.from(activity);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public ProductItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the row position, not the item's saleItemId.
            return position;
        }

        @SuppressLint({ "DefaultLocale", "InflateParams" })
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated and its holder is tagged on it; a recycled row reuses the
            // tagged holder and skips the findViewById lookups.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.comprar_2_produto_item, null);
                holder = new ViewHolder();
                holder.nomeItem = convertView.findViewById(R.id.comprar_2_item_txt_nome);
                holder.descricaoCurta = convertView.findViewById(R.id.comprar_2_item_txt_descricao);
                holder.valorItem = convertView.findViewById(R.id.comprar_2_item_txt_valor);
                holder.imgLogoItem = convertView.findViewById(R.id.comprar_2_item_img);
                holder.pbProgresso = convertView.findViewById(R.id.comprar_2_item_pb_progresso);
                holder.rlComprar2 = convertView.findViewById(R.id.comprar_2_item_rl_item);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.nomeItem.setText(items.get(position).getName());
            holder.descricaoCurta.setText(items.get(position).getShortDescription());
            holder.valorItem.setText("R$ " + CurrencyFormatter.format(items.get(position).getUnitPrice()));

            // A recycled row would otherwise show the previous item's logo until the new one
            // arrives.
            holder.imgLogoItem.setImageBitmap(null);
            imageLoader.load(activity,items.get(position).getLogoUrl(),holder.imgLogoItem,holder.pbProgresso);

            return convertView;
        }

        private class ViewHolder {
            public TextView nomeItem;
            public TextView descricaoCurta;
            public TextView valorItem;
            public ImageView imgLogoItem;
            public ProgressBar pbProgresso;
            RelativeLayout rlComprar2;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comprar_2);
        try{
            Bundle bundle = getIntent().getExtras();
            // Created before bindViews and initViews, so the request started there always finds a
            // list; a missing extras Bundle throws here and the catch below only logs it.
            items = new ArrayList<>();
            lojaVendaId = bundle.getInt("LojaId");
            enderecoLogoLoja = bundle.getString("URLLogo");
            enderecoCompletoLoja = bundle.getString("Endereco");
            nomeLoja = bundle.getString("NomeLoja");
            codigoLoja = bundle.getString("CodigoLoja");

            bindViews();
            initViews();
        }catch (Exception e){
            Log.w("Comprar2",e.getMessage());
        }
    }

    @Override
    public void onDestroy(){
        // Stops image loads still pending for this screen's views.
        imageLoader.cancel();
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        try{
            // Position i indexes the same list the adapter shows, so the item matches the tapped
            // row.
            ProductItem item = adapter.getItem(i);
            // The intent names an action string, not a class; its extra keys match the ones
            // Comprar3Activity reads in onCreate.
            Intent intent = new Intent("CELCOIN_COMPRAR_3")
                    .putExtra("DescricaoCurta",item.getShortDescription())
                    .putExtra("DescricaoLonga",item.getLongDescription())
                    .putExtra("CodigoLoja",codigoLoja)
                    .putExtra("Valor",item.getUnitPrice())
                    .putExtra("ItemVendaId",item.getSaleItemId())
                    .putExtra("URLLogo",item.getLogoUrl())
                    .putExtra("URLDetalhe",item.getDetailUrl())
                    .putExtra("NomeItem",item.getName())
                    .putExtra("LojaID",lojaVendaId);

            startActivity(intent);
            // Pending logo loads are cancelled once the next screen has been started.
            imageLoader.cancel();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Holds one item parsed in onSuccess; the adapter and onItemClick read its fields back.
     */
    protected class ProductItem{

        String shortDescription;
        String longDescription;
        int saleItemId;
        String name;
        String logoUrl;
        double unitPrice;
        String detailUrl;

        public String getShortDescription() {
            return shortDescription;
        }

        public void setShortDescription(String shortDescription) {
            this.shortDescription = shortDescription;
        }

        public String getLongDescription() {
            return longDescription;
        }

        public void setLongDescription(String longDescription) {
            this.longDescription = longDescription;
        }

        public int getSaleItemId() {
            return saleItemId;
        }

        public void setSaleItemId(int saleItemId) {
            this.saleItemId = saleItemId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getLogoUrl() {
            return logoUrl;
        }

        public void setLogoUrl(String logoUrl) {
            this.logoUrl = logoUrl;
        }

        public double getUnitPrice() {
            return unitPrice;
        }

        public void setUnitPrice(double unitPrice) {
            this.unitPrice = unitPrice;
        }

        public String getDetailUrl() {
            return detailUrl;
        }

        public void setDetailUrl(String detailUrl) {
            this.detailUrl = detailUrl;
        }
    }
}
