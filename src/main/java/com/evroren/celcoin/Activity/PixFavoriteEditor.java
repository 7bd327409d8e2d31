/*
 * Shows a bottom sheet for editing or deleting one saved Pix bank-account favorite. show inflates
 * the sheet, prefills it from the favorite, attaches input masks and wires the buttons: the info
 * rows open help dialogs, the search button opens an institution picker, and save and delete send
 * wallet requests whose results go to the RequestListener. Picking an institution stores it in
 * selectedInstitution, which fillFavorite reads when saving. fillFavorite writes the form values
 * into the favorite object passed to the constructor, so that object is changed before the save
 * request is even sent.
 */
package com.evroren.celcoin.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.evroren.celcoin.ClassesAuxiliares.AlertDialogHelper;
import com.evroren.celcoin.ClassesAuxiliares.BottomSheetUtil;
import com.evroren.celcoin.ClassesAuxiliares.InputValidator;
import com.evroren.celcoin.R;
import com.utils.AppUtils;
import com.utils.CrashlyticsLogger;

import app.net.callbacks.JsonResultListener;
import app.net.callbacks.RequestListener;
import app.pix.favorite.BankInstitution;
import app.pix.favorite.PixBankAccount;
import app.session.AnalyticsTracker;
import app.session.RequestManager;
import app.model.DeleteFavoriteModel;
import app.model.FavoriteModel;
import app.network.TextMasks;
import app.network.ToastHelper;

import org.json.JSONObject;

public class PixFavoriteEditor {

  /**
   * Must be an Activity, since show casts it to get a layout inflater.
   */
  private Context cn;
  private PixBankAccount favorite;
  private ProgressDialog progressDialog;
  /**
   * Null until the user picks an institution in the search sheet; while null, a save keeps the
   * favorite's existing institution fields.
   */
  private BankInstitution selectedInstitution;
  private RequestListener callback;

  public PixFavoriteEditor(Context cn, PixBankAccount favorite, RequestListener callback) {
    this.cn = cn;
    this.favorite = favorite;
    this.callback = callback;
  }

  /**
   * Checks name, document, bank, agency and account in that order and stops at the first failure,
   * putting the error on that field's layout and focusing it. Only the document gets a content
   * check beyond being non-empty.
   */
  private boolean validateFields(View view) {
    if (TextUtils.isEmpty(((EditText)view.findViewById(R.id.edt_pix_favorito_nome)).getText().toString())) {
      ((TextInputLayout)view.findViewById(R.id.input_pix_favorito_nome)).setError(cn.getString(R.string.pix_favorito_edit_nome_obrigatorio));
      AppUtils.focusField(cn, ((EditText)view.findViewById(R.id.edt_pix_favorito_nome)));
      return false;
    }
    if (TextUtils.isEmpty(((EditText)view.findViewById(R.id.edt_pix_favorito_documento)).getText().toString())) {
      ((TextInputLayout)view.findViewById(R.id.input_pix_favorito_documento)).setError(cn.getString(R.string.pix_favorito_edit_documento_obrigatorio));
      AppUtils.focusField(cn, ((EditText)view.findViewById(R.id.edt_pix_favorito_documento)));
      return false;
    }
    // The field takes a CPF or a CNPJ, as its mask does, and the document must pass the check for
    // its kind.
    if (!InputValidator.isValidCpfOrCnpj(((EditText)view.findViewById(R.id.edt_pix_favorito_documento)).getText().toString())) {
      ((TextInputLayout)view.findViewById(R.id.input_pix_favorito_documento)).setError(cn.getString(R.string.pix_favorito_edit_documento_invalido));
      AppUtils.focusField(cn, ((EditText)view.findViewById(R.id.edt_pix_favorito_documento)));
      return false;
    }
    if (TextUtils.isEmpty(((EditText)view.findViewById(R.id.edt_pix_favorito_banco)).getText().toString())) {
      ((TextInputLayout)view.findViewById(R.id.input_pix_favorito_banco)).setError(cn.getString(R.string.pix_favorito_edit_banco_obrigatorio));
      AppUtils.focusField(cn, ((EditText)view.findViewById(R.id.edt_pix_favorito_banco)));
      return false;
    }
    if (TextUtils.isEmpty(((EditText)view.findViewById(R.id.edt_pix_favorito_agencia)).getText().toString())) {
      ((TextInputLayout)view.findViewById(R.id.input_pix_favorito_agencia)).setError(cn.getString(R.string.pix_favorito_edit_agencia_obrigatorio));
      AppUtils.focusField(cn, ((EditText)view.findViewById(R.id.edt_pix_favorito_agencia)));
      return false;
    }
    // The account needs text on both sides of a dash: "12345-6" passes, while "12345-" splits to
    // one part because split drops trailing empty strings, so it fails.
    if (TextUtils.isEmpty(((EditText)view.findViewById(R.id.edt_pix_favorito_conta)).getText().toString())
        || ((EditText)view.findViewById(R.id.edt_pix_favorito_conta)).getText().toString().split("-").length < 2) {
      ((TextInputLayout)view.findViewById(R.id.input_pix_favorito_conta)).setError(cn.getString(R.string.pix_favorito_edit_conta_obrigatorio));
      AppUtils.focusField(cn, ((EditText)view.findViewById(R.id.edt_pix_favorito_conta)));
      return false;
    }
    return true;
  }

  /**
   * onInstitutionSelected casts its view to EditText, so the caller must pass the bank field
   * itself, not the sheet root.
   */
  private void openInstitutionSearch(View view) {
    PixInstituicaoSheet.newInstance(cn, institution -> onInstitutionSelected(view, institution)).show();
  }

  /**
   * Logs the same analytics event for each of the three info rows, then shows a dialog with the
   * given title and message resources.
   */
  private void showInfoDialog(int caseTitle, int caseMessage) {
    AnalyticsTracker.create(cn).trackPixPayFavoriteDoubt();
    View viewDialog = AppUtils.inflateView(cn, R.layout.alerta_menu_dialog);
    AlertDialogHelper.showDialogWithMessage(cn, viewDialog, R.id.btn_positive, cn.getString(caseMessage), cn.getString(caseTitle));
  }

  private void showBankInfo(View view) {
    showInfoDialog(R.string.pix_favorito_edit_banco_info_title, R.string.pix_favorito_edit_banco_info_msg);
  }

  private void showAgencyInfo(View view) {
    showInfoDialog(R.string.pix_favorito_edit_agencia_info_title, R.string.pix_favorito_edit_agencia_info_msg);
  }

  private void showAccountInfo(View view) {
    showInfoDialog(R.string.pix_favorito_edit_conta_info_title, R.string.pix_favorito_edit_conta_info_msg);
  }

  private void searchInstitution(View view, View dialog) {
    // Looks up the bank field in the sheet root so the chosen institution's name is written into
    // it.
    openInstitutionSearch(((EditText)view.findViewById(R.id.edt_pix_favorito_banco)));
  }

  private void saveFavorite(View view, Dialog dialog, View saveButton) {
    if (validateFields(view)) {
      // fav is the same object as favorite, now holding the form values.
      PixBankAccount fav = fillFavorite(favorite, view);
      // The progress dialog is kept in a field that save and delete share.
      progressDialog = ProgressDialog.show(cn, "", "Aguarde...");
      RequestManager.forWallet(cn, FavoriteModel.createWithCallback(cn, fav, new JsonResultListener() {
        @Override
        public void onSuccess(JSONObject json) {
          ToastHelper.showToast(cn, cn.getString(R.string.pix_favorito_edit_alterado_erro));
          progressDialog.dismiss();
          if (callback != null) {
            callback.error(cn.getString(R.string.pix_favorito_edit_alterado_erro));
          }
        }

        @Override
        public void onFailure(JSONObject json) {
          progressDialog.dismiss();
          ToastHelper.showToast(cn, cn.getString(R.string.pix_favorito_edit_alterado_sucesso));
          if (callback != null) {
            dialog.dismiss();
            callback.onFavoriteUpdated(fav);
          }
        }
      })).executeWalletRequest();
    }
  }

  private void deleteFavorite(Dialog dialog, View view) {
    // The request is sent as soon as the delete button is pressed, with no form validation.
    progressDialog = ProgressDialog.show(cn, "", "Aguarde...");
    RequestManager.forWallet(cn, DeleteFavoriteModel.create(cn, favorite,
        new JsonResultListener() {
          @Override
          public void onSuccess(JSONObject json) {
            ToastHelper.showToast(cn, cn.getString(R.string.pix_favorito_edit_excluido_erro));
            progressDialog.dismiss();
          }

          @Override
          public void onFailure(JSONObject json) {
            progressDialog.dismiss();
            ToastHelper.showToast(cn, cn.getString(R.string.pix_favorito_edit_excluido_sucesso));
            if (callback != null) {
              dialog.dismiss();
              callback.onFavoriteDeleted(favorite);
            }
          }
        })).executeWalletRequest();
  }

  /**
   * The name shown in the bank field is display only; the ISPB id, name and code sent on save come
   * from the stored institution.
   */
  private void onInstitutionSelected(View view, BankInstitution ins) {
    selectedInstitution = ins;
    ((EditText)view).setText(ins.getName());
  }

  public static PixFavoriteEditor create(Context cn, PixBankAccount favorite, RequestListener callback) {
    return new PixFavoriteEditor(cn, favorite, callback);
  }

  private PixBankAccount fillFavorite(PixBankAccount favbank, View view) {
    favbank.setName(((EditText)view.findViewById(R.id.edt_pix_favorito_nome)).getText().toString());
    // The document is stored without its mask characters, while show re-applies the CPF or CNPJ
    // format for display.
    favbank.setHolderDocument(TextMasks.stripFormatting(((EditText)view.findViewById(R.id.edt_pix_favorito_documento)).getText().toString()));
    if (selectedInstitution != null) {
      favbank.setIspbId(selectedInstitution.getIspbId());
      favbank.setInstitutionName(selectedInstitution.getName());
      favbank.setInstitutionCode(selectedInstitution.getCode());
    }
    // The account field holds "number-digit"
    String account = ((EditText)view.findViewById(R.id.edt_pix_favorito_conta)).getText().toString();
    // validateFields guarantees at least two parts; a value like "1-2-3" gives three parts, and
    // the third is ignored.
    String[] account_parts = account.split("-");
    // The agency is stored as an int, so leading zeros are lost: "0123" becomes 123. The stripped
    // agency and account digit must be numeric, or parseInt throws.
    favbank.setAgency(Integer.parseInt(TextMasks.stripFormatting(((EditText)view.findViewById(R.id.edt_pix_favorito_agencia)).getText().toString())));
    favbank.setAccountNumberDigit(TextMasks.stripFormatting(((EditText)view.findViewById(R.id.edt_pix_favorito_conta)).getText().toString()));
    favbank.setAccount(TextMasks.stripFormatting(account_parts[0]));
    favbank.setAccountDigit(Integer.parseInt(TextMasks.stripFormatting(account_parts[1])));
    return favbank;
  }

  public void show() {
    try {
      // The sheet has no parent when inflated, so its layout params come only from the dialog it
      // is placed in.
      View v = ((Activity)cn).getLayoutInflater().inflate(R.layout.pix_pagamento_favorito_edit_bottomsheet, null);
      final Dialog dialog = BottomSheetUtil.createBottomSheetWithCloseId(cn, v, R.id.btn_close_dialog);
      if (!TextUtils.isEmpty(favorite.getName())) {
        ((EditText)v.findViewById(R.id.edt_pix_favorito_nome)).setText(favorite.getName());
      }
      // Each mask watcher is attached before setText, so the prefilled value also passes through
      // it. The watchers are attached only when the favorite already has a value for that field.
      if (!TextUtils.isEmpty(favorite.getHolderDocument())) {
        ((EditText)v.findViewById(R.id.edt_pix_favorito_documento)).addTextChangedListener(TextMasks.createCpfCnpjWatcher(((EditText)v.findViewById(R.id.edt_pix_favorito_documento))));
        ((EditText)v.findViewById(R.id.edt_pix_favorito_documento)).setText(TextMasks.formatCpfOrCnpj(favorite.getHolderDocument()));
      }
      if (!TextUtils.isEmpty(favorite.getInstitutionName())) {
        ((EditText)v.findViewById(R.id.edt_pix_favorito_banco)).setText(favorite.getInstitutionName());
      }
      // An agency of 0 or less is treated as absent and leaves the field empty.
      if (favorite.getAgency() > 0) {
        ((EditText)v.findViewById(R.id.edt_pix_favorito_agencia)).addTextChangedListener(TextMasks.createPaddedNumberWatcher(((EditText)v.findViewById(R.id.edt_pix_favorito_agencia)), 4));
        ((EditText)v.findViewById(R.id.edt_pix_favorito_agencia)).setText(String.valueOf(favorite.getAgency()));
      }
      if (!TextUtils.isEmpty(favorite.getAccountNumberDigit())) {
        ((EditText)v.findViewById(R.id.edt_pix_favorito_conta)).addTextChangedListener(TextMasks.createPlateDashWatcher(((EditText)v.findViewById(R.id.edt_pix_favorito_conta))));
        ((EditText)v.findViewById(R.id.edt_pix_favorito_conta)).setText(String.valueOf(favorite.getAccountNumberDigit()));
      }
      v.findViewById(R.id.rl_banco_info).setOnClickListener(view -> showBankInfo(view));
      v.findViewById(R.id.rl_agencia_info).setOnClickListener(view -> showAgencyInfo(view));
      v.findViewById(R.id.rl_conta_info).setOnClickListener(view -> showAccountInfo(view));
      // Save and search get the sheet root v, not the clicked button, because they look up the
      // form fields inside it.
      v.findViewById(R.id.btn_buscar_instituicao).setOnClickListener(view -> searchInstitution(v, view));
      v.findViewById(R.id.btn_pix_salvar_favorito).setOnClickListener(view -> saveFavorite(v, dialog, view));
      v.findViewById(R.id.btn_pix_excluir_favorito).setOnClickListener(view -> deleteFavorite(dialog, view));
    } catch (Exception e) {
      // Any failure while building or wiring the sheet is logged and reported, not thrown.
      Log.e("PixFavoritoEdit", "ShowFavoritoEdit: ", e);
      CrashlyticsLogger.logException(e);
    }
  }
}
