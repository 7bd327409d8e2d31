/*
 * Shows one sale item and lets the user choose a quantity before confirming the order. onCreate
 * takes the item's data from the intent extras, binds the views and shows the item at quantity 1.
 * The plus and minus buttons change the quantity and recompute totalValorCompra as unit price
 * times quantity. The buy button checks the quantity and opens a confirmation dialog. Choosing
 * "Sim" builds a PurchaseModel from the current quantity and total and hands it to RequestManager
 * to run.
 */
package com.evroren.celcoin.Activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evroren.celcoin.R;
import com.utils.ImageLoader;

import app.network.CurrencyFormatter;
import app.network.ToastHelper;
import app.session.AbstractTransaction;
import app.session.RequestManager;
import app.inappmessage.actions.PurchaseModel;

public class Comprar3Activity extends BaseActivity implements View.OnClickListener {

    private ImageView imgLogoItem;
    private ProgressBar pbProgresso;
    private Button dialogButton;
    private ImageButton btnMenos;
    private ImageButton btnMais;
    private TextView txtNomeItem;
    private TextView txtDescCurta;
    private TextView txtValorItem;
    private EditText edtQuantidade;

    ImageLoader imageLoader;

    private String descricaoLongaItem;
    private double valorUnitarioItem;
    /**
     * The plus and minus buttons and initViews set this to unit price times quantity; text typed
     * straight into edtQuantidade does not recompute it.
     */
    private double totalValorCompra;
    private String enderecoLogoItem;
    private String enderecoDetalheItem;
    private int itemVendaId;
    private String nomeItem;

    private void initViews(){

        imageLoader = new ImageLoader(this);

        imgLogoItem.setImageBitmap(null);
        // The detail image is used when the URLDetalhe extra is present; when it is null, the item
        // logo is used.
        imageLoader.load(this,enderecoDetalheItem == null ? enderecoLogoItem : enderecoDetalheItem,
                imgLogoItem,pbProgresso);

        txtDescCurta.setText(descricaoLongaItem);
        txtNomeItem.setText(nomeItem);
        // Starts at quantity 1, so the total equals the unit price.
        edtQuantidade.setText("1");
        totalValorCompra = valorUnitarioItem;
        txtValorItem.setText("R$ " + CurrencyFormatter.format(valorUnitarioItem));

        dialogButton.setOnClickListener(this);
        btnMais.setOnClickListener(this);
        btnMenos.setOnClickListener(this);
    }

    private void bindViews(){
        imgLogoItem = findViewById(R.id.comprar_3_img);
        txtNomeItem = findViewById(R.id.comprar_3_txt_nome);
        txtDescCurta = findViewById(R.id.comprar_3_txt_descricao_curta);
        TextView txtDescLonga = findViewById(R.id.comprar_3_txt_descricao_longa);
        txtValorItem = findViewById(R.id.comprar_3_txt_valor);
        edtQuantidade = findViewById(R.id.comprar_3_edt_qtde);
        btnMais = findViewById(R.id.comprar_3_btn_mais);
        btnMenos = findViewById(R.id.comprar_3_btn_menos);
        dialogButton = findViewById(R.id.comprar_3_btn_comprar);
        pbProgresso = findViewById(R.id.comprar_3_pb_progresso);
    }

    @SuppressLint({"NewApi","InlinedApi"})
    private void showConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // The dialog text is built from what the views show when the buy button is pressed.
        String nomeCompra = txtNomeItem.getText().toString();
        String quantidadeEscolhida = edtQuantidade.getText().toString();

        builder.setTitle("Pedido");
        builder.setMessage("Confirma o pedido?");
        TextView dialogBody = new TextView(this);
        dialogBody.setText("Pedido: "+nomeCompra +"\n" + "Quantidade: " + quantidadeEscolhida +
                                   "\n" + "Valor Total: R$" + CurrencyFormatter.format(totalValorCompra) + "\n");
        dialogBody.setTextColor(getResources().getColor(R.color.white));
        dialogBody.setTextSize(18);
        dialogBody.setPadding(30,0,0,0);
        builder.setView(dialogBody);

        builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The request is built when "Sim" is pressed, so it reads the quantity shown at
                // that moment.
                RequestManager.forTransaction(Comprar3Activity.this,createPurchaseRequest()).executeTransaction();
            }
        });
        // The button only closes the dialog; no request is made.
        builder.setNegativeButton("Não", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog dialog = builder.create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
    }

    public AbstractTransaction createPurchaseRequest(){
        int quantity = Integer.parseInt(edtQuantidade.getText().toString());
        PurchaseModel purchase = PurchaseModel.create(this,totalValorCompra);
        // The PurchaseModel receives the sale item id through setQuantity and the chosen quantity
        // through setDuration.
        purchase.setQuantity(itemVendaId);
        purchase.setDuration(quantity);
        purchase.setValue(totalValorCompra);
        purchase.setImageLoader(imageLoader);
        purchase.setReference(nomeItem);

        return purchase;
    }

    /**
     * Returns false with a toast for empty text ("Quantidade inválida") or a number of 0 or less
     * ("Quantidade incorreta"). Text that does not parse as an int is caught and gives false with
     * no toast. For example, "3" gives true, "0" gives the second toast and "" gives the first.
     */
    private boolean validateQuantity(){
        try {

            String quantidadeEscolhida = edtQuantidade.getText().toString();
            boolean quantidadeValida;
            if(quantidadeEscolhida.length() <= 0){
                quantidadeValida = false;
                ToastHelper.show(this,"Quantidade inválida");
            }else {
                int quantidade = Integer.parseInt(quantidadeEscolhida);

                if (quantidade <= 0) {
                    quantidadeValida = false;
                    ToastHelper.show(this,"Quantidade incorreta");
                } else {
                    quantidadeValida = true;
                }
            }

            return quantidadeValida;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        // Views are matched by identity against the fields set in bindViews.
        if(view == dialogButton){
            if(validateQuantity()){
                showConfirmDialog();
            }
        }else if(view == btnMenos){
            int quantidade = Integer.parseInt(edtQuantidade.getText().toString());
            // The quantity never goes below 1 through this button; for example, quantity 3 at a
            // unit price of 10.0 becomes 2 with a total of 20.0.
            if(quantidade == 1){
                return;
            }else{
                quantidade -= 1;
                totalValorCompra = valorUnitarioItem * quantidade;
                txtValorItem.setText("R$ "+ CurrencyFormatter.format(totalValorCompra));
                edtQuantidade.setText(quantidade+"");
            }
        }else if(view == btnMais){
            // There is no upper limit; the text must parse as an int, or Integer.parseInt throws
            // NumberFormatException.
            int quantidade = Integer.parseInt(edtQuantidade.getText().toString());
            quantidade += 1;
            edtQuantidade.setText(quantidade+"");

            totalValorCompra = valorUnitarioItem * quantidade;
            txtValorItem.setText("R$ "+ CurrencyFormatter.format(totalValorCompra));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comprar_3);
        try{
            Bundle bundle = getIntent().getExtras();
            itemVendaId = bundle.getInt("ItemVendaId");
            enderecoLogoItem = bundle.getString("URLLogo");
            enderecoDetalheItem = bundle.getString("URLDetalhe");
            bundle.getString("DescricaoCurta");
            descricaoLongaItem = bundle.getString("DescricaoLonga");
            bundle.getString("CodigoLoja");
            valorUnitarioItem = bundle.getDouble("Valor");
            nomeItem = bundle.getString("NomeItem");
            bundle.getInt("LojaID");
            // A missing extras Bundle throws before this point; the catch only logs it, and the
            // views stay unbound.
            bindViews();
            initViews();
        }catch (Exception e){
            Log.w("Comprar3",e.getMessage());
        }
    }

    @Override
    public void onDestroy(){
        // Cancels the pending image load started in initViews.
        imageLoader.cancel();
        super.onDestroy();
    }
}
