/*
 * Builds and shows the app's prompts for email registration, printer connection, seller and store
 * accreditation, PIN setup, registration completion and address completion, plus one
 * account-verification bottom sheet. Each AlertDialog gets the same GenericDialogStyle theme, has
 * its title feature removed and is shown at once. The user's choice is handled later in button
 * callbacks. Several callbacks launch further screens through implicit intent actions and cast the
 * Context to Activity, so callers must pass an Activity. Registration dialogs read the current
 * user from SessionManager when the button is tapped and copy its fields into the launched intent.
 * The short methods at the end only forward to these builders.
 */
package com.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.evroren.celcoin.Activity.ConfiguracaoOutrasActivity;
import com.evroren.celcoin.ClassesAuxiliares.ActivityHelper;
import com.evroren.celcoin.ClassesAuxiliares.BottomSheetUtil;
import com.evroren.celcoin.ClassesAuxiliares.ComprovanteUtils;
import com.evroren.celcoin.ClassesAuxiliares.EmailUtil;
import com.evroren.celcoin.ClassesAuxiliares.ThermalPrinter;
import com.evroren.celcoin.R;

import app.model2.UserRegistration;
import app.session.SessionManager;

public class AlertDialogs {

    /**
     * Uses the default labels for both buttons; the method below explains how missing labels fall
     * back.
     */
    public static void showEmailNotRegisteredDialog(final Context context,final Runnable onActionDone) {
        showEmailNotRegisteredDialogWithButtons(context, onActionDone, null, null);
    }

    /**
     * Null or empty button labels fall back to the yes and later string resources. The positive
     * button hands over to EmailUtil.showEmailDialog with onActionDone, so only that path passes
     * the callback on; the negative button just dismisses. Unlike the other builders here, any
     * exception while building or showing is logged and swallowed, so the caller gets no error and
     * no dialog.
     */
    public static void showEmailNotRegisteredDialogWithButtons(final Context context, final Runnable onActionDone, String positiveButton, String negativeButton){
        try {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, R.style.GenericDialogStyle);
            alertDialog.setTitle("Finvale");
            alertDialog.setMessage(context.getString(R.string.view_sucesso_email_n_cadastro));
            alertDialog.setPositiveButton(TextUtils.isEmpty(positiveButton) ? context.getString(R.string.view_sucesso_sim) : positiveButton, (dialog, which) -> EmailUtil.showEmailDialog(context, onActionDone));
            alertDialog.setNegativeButton(TextUtils.isEmpty(negativeButton) ? context.getString(R.string.view_sucesso_mais_tarde) : negativeButton, (dialog, which) -> dialog.dismiss());
            Dialog dialogAlert = alertDialog.create();
            // The no-title feature is requested after create() but before show(), because window
            // features must be set before the dialog's content is installed on first show; every
            // AlertDialog below keeps this order.
            dialogAlert.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogAlert.show();
        } catch (Exception e) {
            Log.e("AlertUtilInterno", "AlertaEmailNaoCadastro: ", e);
        }
    }

    /**
     * Offers to open printer setup when no Bluetooth printer is connected, or else to produce the
     * receipt another way. typeFlagComprovante and bluetoothAddress are passed unchanged to the
     * printing and PDF helpers.
     */
    public static void showPrinterNotConnectedDialog(final Context context, int typeFlagComprovante,String bluetoothAddress) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.GenericDialogStyle);
        builder.setTitle(context.getString(R.string.notification_title));
        builder.setMessage(context.getString(R.string.bluetooth_impressora_nao_conectada));
        builder.setPositiveButton("Sim", (dialog, which) -> {
            // The cast requires context to be an Activity. The settings screen is opened with the
            // SincronizaImpressora extra set to true, and its result returns to that activity with
            // request code 106.
            Activity activity = (Activity) context;
            activity.startActivityForResult(
                    new Intent(context, ConfiguracaoOutrasActivity.class)
                            .putExtra("SincronizaImpressora", true),
                    106);
            ActivityHelper.applyTransition(activity);
        });
        builder.setNegativeButton("Não", (dialog, which) -> {
            // On API 19 and later the receipt goes to ThermalPrinter with the given address; on
            // older versions it is opened as a PDF instead.
            if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.KITKAT) {
                ThermalPrinter.printReceipt(context,typeFlagComprovante,bluetoothAddress);
            }else{
                ComprovanteUtils.openComprovantePdf(context,typeFlagComprovante);
            }
        });
        AlertDialog alert = builder.create();
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alert.show();
    }

    /**
     * A null listener still gives a working button, because AlertDialog dismisses itself after any
     * button click; this dialog has no title.
     */
    public static void showSellerRegistrationDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.GenericDialogStyle);
        builder.setMessage(context.getString(R.string.alerta_cadastro_seller_message));
        builder.setPositiveButton(context.getString(R.string.alerta_cadastro_seller_positive_button), null);
        AlertDialog alert = builder.create();
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alert.show();
    }

    /**
     * On confirm, launches the CELCOIN_CADASTRO_COMPLETA_PARTE2 action for request code 32772,
     * carrying the current activity's extras plus the session user's registration data.
     */
    public static void showCompleteRegistrationDialog(final Context context){
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.GenericDialogStyle);
        builder.setTitle(context.getString(R.string.alerta_completa_cadastro_title));
        builder.setMessage(context.getString(R.string.alerta_completa_cadastro_message));
        builder.setPositiveButton(context.getString(R.string.alerta_completa_cadastro_positive_button), (dialog, which) -> {
            Intent esteira = new Intent("CELCOIN_CADASTRO_COMPLETA_PARTE2");
            // Every extra of the activity's launching intent is copied first, so the
            // esteiraCadastro flag and user fields put afterwards replace any caller values under
            // the same keys.
            esteira.putExtras(((Activity) context).getIntent());
            esteira.putExtra("esteiraCadastro", true);

            // The user is read when the button is tapped, not when the dialog is built. If it is
            // null, only the copied extras and esteiraCadastro are sent.
            UserRegistration user = SessionManager.getCadastroUsuario();
            if (user != null) {
                String name = user.getName();

                // A text field is skipped when it is null or equals the literal string null, so a
                // value stored as that text never reaches the next screen; an empty string still
                // passes these checks.
                if (name != null && !TextUtils.equals("null", name)) {
                    esteira.putExtra("Nome", name);
                }
                String document = user.getDocument();
                if (document != null && !TextUtils.equals("null", document)) {
                    esteira.putExtra("Documento", document);
                }

                String BirthDate = user.getBirthDate();
                if (BirthDate != null && !BirthDate.equals("null")) {
                    esteira.putExtra("DataNascimento", BirthDate);
                }

                // Email, mother's name and the exposure flag are read again from SessionManager
                // rather than from user, so they reflect whatever getCadastroUsuario returns at
                // that moment.
                String email = SessionManager.getCadastroUsuario().getEmail();
                if (email != null && !email.equals("null")) {
                    esteira.putExtra("Email", email);
                }

                String RefCode = user.getCodigoIndicacao();
                if (RefCode != null && !RefCode.equals("null")) {
                    esteira.putExtra("CodigoIdentificadorIndicacao", RefCode);
                }

                String RefName = user.getReferralName();
                if (RefName != null && !RefName.equals("null")) {
                    esteira.putExtra("NomeIndicacao", RefName);
                }

                // The mother's name is checked with isEmpty instead, so an empty value is skipped
                // but the literal text null is not.
                if (!TextUtils.isEmpty(SessionManager.getCadastroUsuario().getMotherName())) {
                    esteira.putExtra("NomeMae", SessionManager.getCadastroUsuario().getMotherName());
                }

                // The politically-exposed flag is added whenever a user exists, whatever its
                // value.
                esteira.putExtra("IndPessoaPoliticamenteExposta", SessionManager.getCadastroUsuario().isPoliticallyExposed());
            }
            ((Activity) context).startActivityForResult(esteira, 32772);
        });
        builder.setNegativeButton(context.getString(R.string.alerta_completa_cadastro_negative_button), (dialog, which) -> dialog.dismiss());
        AlertDialog alert = builder.create();
        // getButton only returns the button once the dialog is shown, so the negative button's
        // text color is set in the show listener; the same pattern recurs below.
        alert.setOnShowListener(dialog -> ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryTextview)));
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alert.show();
    }

    /**
     * Shows the PIN prompt with no intent to forward and without the onboarding check.
     */
    public static void showPinRegistrationPrompt(final Context context) {
        showPinRegistrationDialog(context, null, false);
    }

    public static void showPinRegistrationPromptWithIntent(final Context context, final Intent intent) {
        showPinRegistrationDialog(context, intent, false);
    }

    /**
     * When checkOnboarding is true and SessionManager.isShowEsteiraCadastro reports that
     * onboarding applies, this returns before anything is logged or shown. The two wrappers above
     * pass false, so only direct callers get this check. One analytics instance logs the request
     * when the dialog is built and the accept or deny choice on click.
     */
    public static void showPinRegistrationDialog(final Context context, final Intent intent, boolean checkOnboarding) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        if (checkOnboarding && SessionManager.isShowEsteiraCadastro(context, intent)) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.GenericDialogStyle);
        mFirebaseAnalytics.logEvent("PEDIU_PARA_CADASTRAR_PIN", null);
        builder.setTitle(context.getString(R.string.alerta_cadastro_pin_title));
        builder.setMessage(context.getString(R.string.alerta_cadastro_pin));
        builder.setPositiveButton(context.getString(R.string.alerta_cadastro_pin_positive_button), (dialog, which) -> {
            Intent oPin = new Intent("CELCOIN_SECURITY_PIN");
            mFirebaseAnalytics.logEvent("ACEITA_CADASTRAR_PIN", null);
            // Extras of the optional intent are copied so they travel to the PIN screen, whose
            // result returns to the activity with request code 32764.
            if (intent != null) {
                oPin.putExtras(intent);
            }
            ((Activity) context).startActivityForResult(oPin, 32764);
        });
        builder.setNegativeButton(context.getString(R.string.alerta_cadastro_pin_negative_button), (dialog, which) -> {
            mFirebaseAnalytics.logEvent("NEGOU_CADASTRAR_PIN", null);
            dialog.dismiss();
        });
        AlertDialog alert = builder.create();
        alert.setOnShowListener(dialog -> ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryTextview)));
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alert.show();
    }

    /**
     * Unlike the other launches here, the accreditation screen is opened with startActivity, so no
     * result comes back; the given intent's extras are copied into it.
     */
    public static void showStoreAccreditationDialog(final Context context, final Intent intent){
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.GenericDialogStyle);
        builder.setMessage(context.getString(R.string.alerta_credenciamento));
        builder.setPositiveButton(context.getString(R.string.alerta_credenciamento_positivo), (dialog, which) -> {
            Activity activity = (Activity) context;
            activity.startActivity(
                    new Intent("CELCOIN_CREDENCIAMENTO_LOJA")
                            .putExtras(intent)
            );
            ActivityHelper.applyTransition(activity);
        });
        builder.setNegativeButton(context.getString(R.string.alerta_credenciamento_negativo), (dialog, which) -> dialog.dismiss());
        AlertDialog alert = builder.create();
        alert.setOnShowListener(dialog -> ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryTextview)));
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alert.show();
    }

    /**
     * Same dialog, with no extras to forward.
     */
    public static void showFinancialTransactionDialog(final Context context){
        showFinancialTransactionDialogWithIntent(context, null);
    }

    /**
     * On confirm, logs the acceptance and launches one of the two registration steps for request
     * code 32772 with the session user's data; on cancel, logs the refusal and dismisses.
     */
    public static void showFinancialTransactionDialogWithIntent(final Context context, final Intent intent) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.GenericDialogStyle);
        builder.setTitle(context.getString(R.string.alerta_transacao_financeira_title));
        builder.setMessage(context.getString(R.string.alerta_transacao_financeira_message));
        builder.setPositiveButton(context.getString(R.string.alerta_transacao_financeira_positive_button), (dialog, which) -> {
            mFirebaseAnalytics.logEvent("ACEITA_COMPLETAR_CADASTRO", null);
            Intent onBoarding = null;
            // A partial registration already holds name and e-mail, so it goes on to part 2;
            // otherwise part 1 asks for them first. A missing session user also goes to part 1.
            UserRegistration sessionUser = SessionManager.getCadastroUsuario();
            if (sessionUser != null && sessionUser.isPartial()) {
                onBoarding = new Intent("CELCOIN_CADASTRO_COMPLETA_PARTE2");
            } else {
                onBoarding = new Intent("CELCOIN_CADASTRO_COMPLETA_PARTE1");
            }

            // Caller extras go in first, so esteiraCadastro and the user fields set afterwards
            // replace any values under the same keys.
            if(intent != null){
                onBoarding.putExtras(intent);
            }
            onBoarding.putExtra("esteiraCadastro",true);
            // Each field is read from SessionManager afresh. A text field is sent only when it is
            // neither null nor the literal string null; the mother's name is checked with isEmpty;
            // the politically-exposed flag is always sent. Example: a user whose document is
            // stored as the text null gets no Documento extra.
            if(SessionManager.getCadastroUsuario() != null){
                String name =  SessionManager.getCadastroUsuario().getName();

                if(name != null && !TextUtils.equals("null",name)){
                    onBoarding.putExtra("Nome", name);
                }

                String document = SessionManager.getCadastroUsuario().getDocument();
                if(document != null && !TextUtils.equals("null",document)){
                    onBoarding.putExtra("Documento", document);
                }

                String BirthDate = SessionManager.getCadastroUsuario().getBirthDate();
                if(BirthDate != null && !BirthDate.equals("null")){
                    onBoarding.putExtra("DataNascimento", BirthDate );
                }

               String email = SessionManager.getCadastroUsuario().getEmail();
                if(email != null && !email.equals("null")){
                    onBoarding.putExtra("Email", email);
                }

                String RefCode = SessionManager.getCadastroUsuario().getCodigoIndicacao();
                if(RefCode != null && !RefCode.equals("null")){
                    onBoarding.putExtra("CodigoIdentificadorIndicacao", RefCode);
                }

                String RefName = SessionManager.getCadastroUsuario().getReferralName();
                if(RefName != null && !RefName.equals("null")){
                    onBoarding.putExtra("NomeIndicacao", RefName );
                }
                if(!TextUtils.isEmpty(SessionManager.getCadastroUsuario().getMotherName())){
                    onBoarding.putExtra("NomeMae", SessionManager.getCadastroUsuario().getMotherName());
                }
                onBoarding.putExtra("IndPessoaPoliticamenteExposta", SessionManager.getCadastroUsuario().isPoliticallyExposed());
            }
            ((Activity) context).startActivityForResult(onBoarding, 32772);
        });
        builder.setNegativeButton(context.getString(R.string.alerta_transacao_financeira_negative_button), (dialog, which) -> {
            mFirebaseAnalytics.logEvent("NEGOU_COMPLETAR_CADASTRO", null);
            dialog.dismiss();
        });
        AlertDialog alert = builder.create();
        alert.setOnShowListener(dialog -> ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryTextview)));
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alert.show();
    }

    /**
     * Both button actions belong to the caller; a null listener leaves that button only
     * dismissing, since AlertDialog closes itself after a button click.
     */
    public static void showAddressCompletionDialog(final Context context, DialogInterface.OnClickListener positiveButtonListener, DialogInterface.OnClickListener negativeButtonListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.GenericDialogStyle);
        builder.setTitle(context.getString(R.string.alerta_esteira_cadastro_endereco_title));
        builder.setMessage(context.getString(R.string.alerta_esteira_cadastro_endereco_message));
        builder.setPositiveButton(context.getString(R.string.alerta_esteira_cadastro_endereco_positive_button), positiveButtonListener);
        builder.setNegativeButton(context.getString(R.string.alerta_esteira_cadastro_endereco_negative_button), negativeButtonListener);
        AlertDialog alert = builder.create();
        alert.setOnShowListener(dialog -> ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryTextview)));
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alert.show();
    }

    /**
     * Builds a full-width bottom sheet from the onboarding alert layout and fills its title,
     * subtitle and two buttons with the account-verification texts.
     */
    public static void showAccountVerificationBottomSheet(final Context context) {
        FirebaseAnalytics.getInstance(context);

        View view = AppUtils.inflateView(context, R.layout.onboarding_alert_screen_bottomsheet);
        // The sheet wraps the inflated view, so the findViewById lookups below search that same
        // view.
        BottomSheetDialog bottomSheet = BottomSheetUtil.buildBottomSheet(context, view, ViewGroup.LayoutParams.MATCH_PARENT, 6);

        final TextView title = view.findViewById(R.id.txt_onboarding_alert_screen_titulo);
        final TextView subtitle = view.findViewById(R.id.txt_onboarding_alert_screen_subtitulo);
        final Button positiveButton = view.findViewById(R.id.btn_onboarding_alert_screen_positive);
        final Button negativeButton = view.findViewById(R.id.btn_onboarding_alert_screen_negative);

        title.setText(context.getString(R.string.onboarding_alert_verificacao_conta_titulo));
        subtitle.setText(context.getString(R.string.onboarding_alert_verificacao_conta_subtitulo));
        positiveButton.setText(context.getString(R.string.onboarding_alert_verificacao_conta_positive_button));
        // Starts the identity verification action, applies the screen transition, which needs
        // context to be an Activity, and then dismisses the sheet.
        positiveButton.setOnClickListener(v -> {
            context.startActivity(new Intent("CELCOIN_ONBOARDING_VERIFICACAO_IDENTIDADE"));
            ActivityHelper.applyTransition((Activity) context);
            bottomSheet.dismiss();
        });
        negativeButton.setText(context.getString(R.string.onboarding_alert_verificacao_conta_negative_button));
        // The negative button is made visible explicitly and only closes the sheet.
        negativeButton.setVisibility(View.VISIBLE);
        negativeButton.setOnClickListener(v -> bottomSheet.dismiss());
    }

    /**
     * Informational only: one button that dismisses, with no title.
     */
    public static void showAccreditationInfoDialog(final Context context){
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.GenericDialogStyle);
        builder.setMessage(context.getString(R.string.informativo_credenciamento));
        builder.setPositiveButton(context.getString(R.string.informativo_credenciamento_positivo), (dialog, which) -> dialog.dismiss());
        AlertDialog alert = builder.create();
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alert.show();
    }

    /**
     * The methods from here to the end only forward to the builders above. For example,
     * showCompleteRegistration opens the financial-transaction dialog with the given intent.
     */
    public static void showRegistrationRequired(final Context context) {
        showCompleteRegistrationDialog(context);
    }

    public static void showCompleteRegistration(final Context context, final Intent intent) {
        showFinancialTransactionDialogWithIntent(context, intent);
    }

    public static void showPinRequired(final Context context, final Intent intent) {
        showPinRegistrationPromptWithIntent(context, intent);
    }

    public static void showSellerIdRequired(final Context context) {
        showSellerRegistrationDialog(context);
    }

    public static void showCredenciamentoEmProcesso(final Context context) {
        showAccreditationInfoDialog(context);
    }

    public static void showCredenciamentoRequired(final Context context, final Intent intent) {
        showStoreAccreditationDialog(context, intent);
    }
}
