package com.evroren.celcoin.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.evroren.celcoin.R;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import app.net.callbacks.RequestListener;
import app.net.pix.KeyServiceStandIn;
import app.pix.favorite.PixBankAccount;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Editing a Pix favorite as the favorites list opens it: its fields are checked and the bank is
 * picked from the institution search. The favorites list, save and delete requests go through the
 * transport whose scheme name is a hidden string, so the test ends when the edited favorite is
 * handed to the save request.
 */
@RunWith(RobolectricTestRunner.class)
public class PixFavoriteEditorTest {

    @Test
    public void anEditedFavoriteIsCheckedAndTakesTheChosenBank() throws Exception {
        PixPagamentoChaveActivityTest.cacheInstitutions();
        PixPagamentoChaveActivity host = Robolectric.buildActivity(PixPagamentoChaveActivity.class, new Intent("CELCOIN_PIX_PAGAMENTO_CHAVE")).setup().get();
        PixBankAccount favorite = new Gson().fromJson("{\"favoritoPixId\":3,\"nome\":\"Maria Souza\",\"documentoTitular\":\"52998224725\","
                + "\"agencia\":1,\"conta\":\"12345\",\"digitoConta\":6,\"numeroContaDigito\":\"12345-6\",\"nomeInstituicao\":\"Banco 1\"}", PixBankAccount.class);
        PixFavoriteEditor.create(host, favorite, (RequestListener) null).show();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Dialog editor = ShadowDialog.getLatestDialog();
        EditText name = editor.findViewById(R.id.edt_pix_favorito_nome);
        assertEquals("Maria Souza", name.getText().toString());

        name.setText("");
        editor.findViewById(R.id.btn_pix_salvar_favorito).performClick();
        assertEquals(host.getString(R.string.pix_favorito_edit_nome_obrigatorio),
                String.valueOf(((TextInputLayout) editor.findViewById(R.id.input_pix_favorito_nome)).getError()));

        name.setText("Maria S. Souza");
        ((EditText) editor.findViewById(R.id.edt_pix_favorito_documento)).setText("12345678900");
        editor.findViewById(R.id.btn_pix_salvar_favorito).performClick();
        assertEquals(host.getString(R.string.pix_favorito_edit_documento_invalido),
                String.valueOf(((TextInputLayout) editor.findViewById(R.id.input_pix_favorito_documento)).getError()));

        ((EditText) editor.findViewById(R.id.edt_pix_favorito_documento)).setText("52998224725");
        editor.findViewById(R.id.btn_buscar_instituicao).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView banks = sheet.findViewById(R.id.rv_instituicao);
        KeyServiceStandIn.await(() -> banks.getAdapter().getItemCount() == 20);
        PixPagamentoChaveActivityTest.pickInstitution(sheet, "azul");
        assertEquals("Banco Azul", ((EditText) editor.findViewById(R.id.edt_pix_favorito_banco)).getText().toString());

        editor.findViewById(R.id.btn_pix_salvar_favorito).performClick();
        assertEquals("Maria S. Souza", favorite.getName());
        assertEquals("Banco Azul", favorite.getInstitutionName());
        assertEquals("12345", favorite.getAccount());
        assertEquals(6, favorite.getAccountDigit());
    }

    @Test
    public void aCompanysFavoriteIsSavedWithItsCnpj() throws Exception {
        PixPagamentoChaveActivity host = Robolectric.buildActivity(PixPagamentoChaveActivity.class, new Intent("CELCOIN_PIX_PAGAMENTO_CHAVE")).setup().get();
        PixBankAccount favorite = new Gson().fromJson("{\"favoritoPixId\":5,\"nome\":\"Padaria Souza\",\"documentoTitular\":\"11222333000181\","
                + "\"agencia\":1,\"conta\":\"12345\",\"digitoConta\":6,\"numeroContaDigito\":\"12345-6\",\"nomeInstituicao\":\"Banco 1\"}", PixBankAccount.class);
        PixFavoriteEditor.create(host, favorite, (RequestListener) null).show();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Dialog editor = ShadowDialog.getLatestDialog();

        ((EditText) editor.findViewById(R.id.edt_pix_favorito_nome)).setText("Padaria S. Souza");
        editor.findViewById(R.id.btn_pix_salvar_favorito).performClick();
        assertEquals("Padaria S. Souza", favorite.getName());
        assertEquals("11222333000181", favorite.getHolderDocument());
    }

    @Test
    public void anAccountTypedWithoutItsDigitIsAskedForAgain() throws Exception {
        PixPagamentoChaveActivity host = Robolectric.buildActivity(PixPagamentoChaveActivity.class, new Intent("CELCOIN_PIX_PAGAMENTO_CHAVE")).setup().get();
        // no account stored yet, so the account field has no mask
        PixBankAccount favorite = new Gson().fromJson("{\"favoritoPixId\":4,\"nome\":\"Maria Souza\",\"documentoTitular\":\"52998224725\","
                + "\"agencia\":1,\"nomeInstituicao\":\"Banco 1\"}", PixBankAccount.class);
        PixFavoriteEditor.create(host, favorite, (RequestListener) null).show();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Dialog editor = ShadowDialog.getLatestDialog();

        ((EditText) editor.findViewById(R.id.edt_pix_favorito_conta)).setText("123456");
        editor.findViewById(R.id.btn_pix_salvar_favorito).performClick();
        assertEquals(host.getString(R.string.pix_favorito_edit_conta_obrigatorio),
                String.valueOf(((TextInputLayout) editor.findViewById(R.id.input_pix_favorito_conta)).getError()));
    }
}
