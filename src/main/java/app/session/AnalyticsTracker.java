/*
 * Sends named analytics events to two back ends at once: each public track method resolves an
 * event name, from a string resource or, in three methods, from a literal, and logs it first to
 * Firebase Analytics and then to the Facebook App Events logger under that same name. Most methods
 * pass null parameters. The Pix payment, key and deletion methods instead put one or two string
 * properties into a single Bundle held by the instance, and pass that Bundle to both loggers. Only
 * three methods clear that Bundle before filling it, so what the others send depends on which
 * methods ran earlier on the same instance. Both factories build a new tracker each time.
 */
package app.session;

import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.evroren.celcoin.R;

import app.model.types.PixKeyType;

public class AnalyticsTracker {

    /**
     * Kept as passed in, not converted to the application context, and used by every track method
     * to resolve event names and property keys through getString.
     */
    private Context context;
    /**
     * Obtained from the application context in the constructor; each track method calls it before
     * the App Events logger, with the same name and the same Bundle or null.
     */
    private FirebaseAnalytics firebaseAnalytics;
    /**
     * A logger created for this tracker alone; it receives exactly the event name and parameters
     * that were just sent to Firebase.
     */
    private AppEventsLogger appEventsLogger;
    /**
     * A single Bundle shared by every tracking method and never cleared after a call. Keys put by
     * earlier calls stay in it and go out again with later events that pass eventParams, unless
     * the later method clears it first. Methods
     * that pass null send no parameters at all, whatever the Bundle holds.
     */
    private Bundle eventParams;

    /** CONSTRUCTOR **/

    AnalyticsTracker(Context context){

        this.context = context;
        // Both SDK handles are built from the application context rather than from the passed
        // object, while the context field above still holds the passed object itself.
        this.firebaseAnalytics = FirebaseAnalytics.getInstance(context.getApplicationContext());
        this.appEventsLogger = AppEventsLogger.newLogger(context.getApplicationContext());
        // The Bundle starts empty here. After construction it is emptied again only by
        // trackPixKeyEnrollRegistration, trackPixDeleteKeyConfirm and trackPixPayKeySearch.
        this.eventParams = new Bundle();
        eventParams.clear();

    }

    /**
     * No instance is cached: the call goes straight to create, so two calls return two trackers,
     * each with its own Bundle and its own App Events logger.
     */
    public static AnalyticsTracker getInstance(Context context) {
        return create(context);
    }

    /**
     * Builds a tracker through the package-private constructor, which is how code outside
     * app.session obtains one. A null context fails with a NullPointerException at the
     * getApplicationContext call in the constructor.
     */
    public static AnalyticsTracker create(Context context){

        return new AnalyticsTracker(context);

    }

    /** EVENTOS **/

    public void trackOnboardingMotherNameDeclarationConfirm(){

        // Passes null parameters to both SDKs, so nothing held in the shared Bundle goes out with
        // this event. Most track methods below follow this same two-call, no-parameter pattern.
        firebaseAnalytics.logEvent(context.getString(R.string.analytics_track_onboarding_btn_nome_mae_declaracao_confirmar),null);
        appEventsLogger.logEvent(context.getString(R.string.analytics_track_onboarding_btn_nome_mae_declaracao_confirmar),null);

    }

    public void trackPixAlertSuggestionCancel(){

        // Pairs with trackPixAlertSuggestionConfirm below: cancel and confirm go out as two
        // separate event names, each without parameters.
        firebaseAnalytics.logEvent(context.getString(R.string.analytics_track_pix_alert_sugestao_cancelar),null);
        appEventsLogger.logEvent(context.getString(R.string.analytics_track_pix_alert_sugestao_cancelar), null);

    }

    public void trackOnboardingMotherNameDeclaration(){

        firebaseAnalytics.logEvent(context.getString(R.string.analytics_track_onboarding_btn_nome_mae_declaracao),null);
        appEventsLogger.logEvent(context.getString(R.string.analytics_track_onboarding_btn_nome_mae_declaracao), null);

    }

    public void trackPixAlertSuggestionConfirm(){

        firebaseAnalytics.logEvent(context.getString(R.string.analytics_track_pix_alert_sugestao_confirmar),null);
        appEventsLogger.logEvent(context.getString(R.string.analytics_track_pix_alert_sugestao_confirmar), null);

    }

    public void trackRecoverPasswordLogin(){

        firebaseAnalytics.logEvent(context.getString(R.string.analytics_track_btn_recuperar_senha_entrar),null);
        appEventsLogger.logEvent(context.getString(R.string.analytics_track_btn_recuperar_senha_entrar), null);

    }

    public void trackPixRegisterKeyButton(){

        firebaseAnalytics.logEvent(context.getString(R.string.analytics_track_pix_cadastro_chave_btn),null);
        appEventsLogger.logEvent(context.getString(R.string.analytics_track_pix_cadastro_chave_btn), null);

    }

    public void trackLoginForgotPassword(){

        firebaseAnalytics.logEvent(context.getString(R.string.analytics_track_login_esqueceu_senha),null);
        appEventsLogger.logEvent(context.getString(R.string.analytics_track_login_esqueceu_senha), null);

    }

    /**
     * The Pix key type picks which parameter key holds userType. keyType must match a PixKeyType
     * constant name exactly, with the same case, for example "PHONE" or "EVP". A null or unknown
     * keyType adds no parameter, but the event is still logged, with no parameters.
     */
    public void trackPixKeyEnrollRegistration(String keyType, String userType){

        // Emptying the Bundle first means an unmatched keyType yields an empty parameter set
        // rather than keys left behind by earlier Pix calls.
        eventParams.clear();
        // The constant name is the receiver of equals, so a null keyType compares false instead of
        // throwing. The else-if chain adds at most one key; keyType "EMAIL", for example, fails
        // the PHONE and CPF tests and stores userType under the email property key.
        if (PixKeyType.PHONE.name().equals(keyType)) {
            eventParams.putString(context.getString(R.string.analytics_property_pix_aderir_cadastro_telefone), userType);
        } else if (PixKeyType.CPF.name().equals(keyType)){
            eventParams.putString(context.getString(R.string.analytics_property_pix_aderir_cadastro_cpf_cnpj), userType);
        } else if (PixKeyType.EMAIL.name().equals(keyType)){
            eventParams.putString(context.getString(R.string.analytics_property_pix_aderir_cadastro_email), userType);
        } else if (PixKeyType.EVP.name().equals(keyType)){
            eventParams.putString(context.getString(R.string.analytics_property_pix_aderir_cadastro_chave_aleatoria), userType);
        }

        // The same Bundle object goes to both SDKs after the branch, so both loggers get the
        // single chosen key, or an empty Bundle rather than null.
        firebaseAnalytics.logEvent(context.getString(R.string.analytics_track_pix_cadastrar_chave),eventParams);
        appEventsLogger.logEvent(context.getString(R.string.analytics_track_pix_cadastrar_chave), eventParams);

    }

    public void trackOnboardingFaqEmail(){

        firebaseAnalytics.logEvent(context.getString(R.string.analytics_track_onboarding_btn_faq_email),null);
        appEventsLogger.logEvent(context.getString(R.string.analytics_track_onboarding_btn_faq_email), null);

    }

    public void trackPixKeyRegisterCancel(){

        // The event name is a literal rather than a string resource, so editing the analytics
        // strings does not change it. Both calls must carry the same literal to keep the two back
        // ends matched.
        firebaseAnalytics.logEvent("PIX_CADASTRAR_CHAVE_CANCELAR",null);
        appEventsLogger.logEvent("PIX_CADASTRAR_CHAVE_CANCELAR", null);

    }

    public void trackOnboardingCallValidation(){

        firebaseAnalytics.logEvent(context.getString(R.string.analytics_track_onboarding_btn_validacao_ligacao),null);
        appEventsLogger.logEvent(context.getString(R.string.analytics_track_onboarding_btn_validacao_ligacao), null);

    }

    public void trackPixKeyRegisterContinue(){

        // Also a literal name, written once for each SDK call; both copies must stay identical.
        firebaseAnalytics.logEvent("PIX_CADASTRAR_CHAVE_CONTINUAR",null);
        appEventsLogger.logEvent("PIX_CADASTRAR_CHAVE_CONTINUAR", null);

    }

    public void trackOnboardingCepNotFound(){

        firebaseAnalytics.logEvent(context.getString(R.string.analytics_track_onboarding_BTN_NAO_LOCALIZOU_CEP),null);
        appEventsLogger.logEvent(context.getString(R.string.analytics_track_onboarding_BTN_NAO_LOCALIZOU_CEP), null);

    }

    public void trackPixKeyRegisterError(){

        firebaseAnalytics.logEvent(context.getString(R.string.analytics_track_pix_cadastro_chave_erro),null);
        appEventsLogger.logEvent(context.getString(R.string.analytics_track_pix_cadastro_chave_erro), null);

    }

    public void trackOnboardingCepUnknown(){

        firebaseAnalytics.logEvent(context.getString(R.string.analytics_track_onboarding_BTN_NAO_SEI_MEU_CEP),null);
        appEventsLogger.logEvent(context.getString(R.string.analytics_track_onboarding_BTN_NAO_SEI_MEU_CEP), null);

    }

    public void trackPixRegisterDoubt(){

        // Literal event name again, independent of the string resources used by the neighbouring
        // Pix methods.
        firebaseAnalytics.logEvent("PIX_DUVIDA_CADASTRO",null);
        appEventsLogger.logEvent("PIX_DUVIDA_CADASTRO", null);

    }

    public void trackRecoverValidationCall(){

        firebaseAnalytics.logEvent(context.getString(R.string.analytics_track_btn_recuperar_validacao_ligacao),null);
        appEventsLogger.logEvent(context.getString(R.string.analytics_track_btn_recuperar_validacao_ligacao), null);

    }

    public void trackPixShareKey(){

        firebaseAnalytics.logEvent(context.getString(R.string.analytics_track_pix_compartilhar_chave),null);
        appEventsLogger.logEvent(context.getString(R.string.analytics_track_pix_compartilhar_chave), null);

    }

    public void trackRecoverValidationResend(){

        firebaseAnalytics.logEvent(context.getString(R.string.analytics_track_btn_recuperar_validacao_reenviar),null);
        appEventsLogger.logEvent(context.getString(R.string.analytics_track_btn_recuperar_validacao_reenviar), null);

    }

    public void trackPixRegisterEmptyState(){

        firebaseAnalytics.logEvent(context.getString(R.string.analytics_track_pix_cadastro_empty_state),null);
        appEventsLogger.logEvent(context.getString(R.string.analytics_track_pix_cadastro_empty_state), null);

    }

    public void trackOnboardingValidationResend(){

        firebaseAnalytics.logEvent(context.getString(R.string.analytics_track_onboarding_btn_validacao_reenviar),null);
        appEventsLogger.logEvent(context.getString(R.string.analytics_track_onboarding_btn_validacao_reenviar), null);

    }

    public void trackPixDeleteKeyCancel(){

        // No clear runs first, so keys from earlier parameter-carrying calls stay in the Bundle.
        // The cancel key is stored with a null value, so its presence is its only content. After
        // trackPixDeleteKeyConfirm, for example, this event carries both the confirm key and the
        // cancel key.
        eventParams.putString(context.getString(R.string.analytics_property_pix_excluir_cancelar), null);
        // Uses the same event name as trackPixDeleteKeyConfirm; the two events differ only in
        // which property keys the Bundle holds.
        firebaseAnalytics.logEvent(context.getString(R.string.analytics_track_pix_excluir_chave),eventParams);
        appEventsLogger.logEvent(context.getString(R.string.analytics_track_pix_excluir_chave), eventParams);

    }

    public void trackOnboardingCepValidation(){

        firebaseAnalytics.logEvent(context.getString(R.string.analytics_track_onboarding_BTN_CEP_VALIDACAO),null);
        appEventsLogger.logEvent(context.getString(R.string.analytics_track_onboarding_BTN_CEP_VALIDACAO), null);

    }

    public void trackPixDeleteKeyConfirm(){

        // Clearing here drops keys from earlier calls, including a cancel key set by
        // trackPixDeleteKeyCancel. This event therefore carries only the confirm key with its null
        // value.
        eventParams.clear();
        eventParams.putString(context.getString(R.string.analytics_property_pix_excluir_confirmar), null);
        firebaseAnalytics.logEvent(context.getString(R.string.analytics_track_pix_excluir_chave),eventParams);
        appEventsLogger.logEvent(context.getString(R.string.analytics_track_pix_excluir_chave), eventParams);

    }

    public void trackRecoverValidationContinue(){

        firebaseAnalytics.logEvent(context.getString(R.string.analytics_track_btn_recuperar_validacao_continuar),null);
        appEventsLogger.logEvent(context.getString(R.string.analytics_track_btn_recuperar_validacao_continuar), null);

    }

    public void trackPixHome(){

        firebaseAnalytics.logEvent(context.getString(R.string.analytics_track_pix_home),null);
        appEventsLogger.logEvent(context.getString(R.string.analytics_track_pix_home), null);

    }

    public void trackOnboardingPasswordVerify(){

        firebaseAnalytics.logEvent(context.getString(R.string.analytics_track_onboarding_btn_cadastro_senha_verificar),null);
        appEventsLogger.logEvent(context.getString(R.string.analytics_track_onboarding_btn_cadastro_senha_verificar), null);

    }

    public void trackPixMenu(String userType){

        // Puts userType under the menu key without clearing, so the event also carries any keys
        // left by other methods. A second call overwrites the value under the same key rather than
        // adding one. After trackPixPayKeyPeriod, for example, this event holds both the period
        // key and the menu key.
        eventParams.putString(context.getString(R.string.analytics_property_pix_menu), userType);
        firebaseAnalytics.logEvent(context.getString(R.string.analytics_track_pix_menu),eventParams);
        appEventsLogger.logEvent(context.getString(R.string.analytics_track_pix_menu), eventParams);

    }

    public void trackOnboardingMotherNameDeclarationBack(){

        firebaseAnalytics.logEvent(context.getString(R.string.analytics_track_onboarding_btn_nome_mae_declaracao_voltar),null);
        appEventsLogger.logEvent(context.getString(R.string.analytics_track_onboarding_btn_nome_mae_declaracao_voltar), null);
    }

    public void trackPixNotification(){

        firebaseAnalytics.logEvent(context.getString(R.string.analytics_track_pix_notification),null);
        appEventsLogger.logEvent(context.getString(R.string.analytics_track_pix_notification), null);
    }

    public void trackOnboardingFaqCpf(){

        firebaseAnalytics.logEvent(context.getString(R.string.analytics_track_onboarding_btn_faq_cpf),null);
        appEventsLogger.logEvent(context.getString(R.string.analytics_track_onboarding_btn_faq_cpf), null);
    }

    public void trackPixOnboardingStep1(){

        // Pix onboarding steps are three separate event names, one method each, rather than one
        // event with a step parameter; trackPixOnboardingStep2 and trackPixOnboardingStep3 follow
        // the same form.
        firebaseAnalytics.logEvent(context.getString(R.string.analytics_track_pix_onboarding_step_1),null);
        appEventsLogger.logEvent(context.getString(R.string.analytics_track_pix_onboarding_step_1), null);
    }

    public void trackOnboardingPdvGaltalorScreen() {

        // The pdv screen and button methods that follow all take no arguments and send null
        // parameters; each differs only in the string resource it resolves.
        firebaseAnalytics.logEvent(context.getString(R.string.analytics_track_onboarding_scr_pdv_galtalor),null);
        appEventsLogger.logEvent(context.getString(R.string.analytics_track_onboarding_scr_pdv_galtalor), null);

    }

    public void trackPixOnboardingStep2(){

        firebaseAnalytics.logEvent(context.getString(R.string.analytics_track_pix_onboarding_step_2),null);
        appEventsLogger.logEvent(context.getString(R.string.analytics_track_pix_onboarding_step_2), null);
    }

    public void trackOnboardingPdvButton() {

        firebaseAnalytics.logEvent(context.getString(R.string.analytics_track_onboarding_btn_pdv),null);
        appEventsLogger.logEvent(context.getString(R.string.analytics_track_onboarding_btn_pdv), null);

    }

    public void trackPixOnboardingStep3(){

        firebaseAnalytics.logEvent(context.getString(R.string.analytics_track_pix_onboarding_step_3),null);
        appEventsLogger.logEvent(context.getString(R.string.analytics_track_pix_onboarding_step_3), null);
    }

    public void trackOnboardingPdvDocumentScreen() {

        firebaseAnalytics.logEvent(context.getString(R.string.analytics_track_onboarding_scr_pdv_documento_galtalor),null);
        appEventsLogger.logEvent(context.getString(R.string.analytics_track_onboarding_scr_pdv_documento_galtalor), null);

    }

    public void trackPixPayAccountButton(String paymentAction){

        // Shares its property key with trackPixPayAccountPinButton, so whichever of the two ran
        // last sets that key's value. No clear runs first, so other leftover keys go out as well.
        eventParams.putString(context.getString(R.string.analytics_property_pix_pagar_ag_conta_btn_acao), paymentAction);
        firebaseAnalytics.logEvent(context.getString(R.string.analytics_track_pix_pagar_ag_conta_btn),eventParams);
        appEventsLogger.logEvent(context.getString(R.string.analytics_track_pix_pagar_ag_conta_btn), eventParams);
    }

    public void trackOnboardingPdvDone() {

        firebaseAnalytics.logEvent(context.getString(R.string.analytics_track_onboarding_scr_pdv_concluido),null);
        appEventsLogger.logEvent(context.getString(R.string.analytics_track_onboarding_scr_pdv_concluido), null);

    }

    public void trackPixPayAccountPinButton(String paymentAction){

        // Writes the same property key as trackPixPayAccountButton but logs a different event
        // name, so the two events are told apart by name, not by parameter key.
        eventParams.putString(context.getString(R.string.analytics_property_pix_pagar_ag_conta_btn_acao), paymentAction);
        firebaseAnalytics.logEvent(context.getString(R.string.analytics_track_pix_pagar_ag_conta_btn_pin),eventParams);
        appEventsLogger.logEvent(context.getString(R.string.analytics_track_pix_pagar_ag_conta_btn_pin), eventParams);
    }

    public void trackOnboardingPdvDocumentFrontBackScreen() {

        firebaseAnalytics.logEvent(context.getString(R.string.analytics_track_onboarding_scr_pdv_documento_frente_verso_galtalor),null);
        appEventsLogger.logEvent(context.getString(R.string.analytics_track_onboarding_scr_pdv_documento_frente_verso_galtalor), null);

    }

    public void trackPixPayAccountDoubt(){

        firebaseAnalytics.logEvent(context.getString(R.string.analytics_track_pix_pagar_ag_conta_duvida),null);
        appEventsLogger.logEvent(context.getString(R.string.analytics_track_pix_pagar_ag_conta_duvida), null);
    }

    public void trackOnboardingPdvDocumentTutorial() {

        firebaseAnalytics.logEvent(context.getString(R.string.analytics_track_onboarding_btn_pdv_tutorial_documento_galtalor),null);
        appEventsLogger.logEvent(context.getString(R.string.analytics_track_onboarding_btn_pdv_tutorial_documento_galtalor), null);

    }

    public void trackPixPayAccountFavorite(String userType){

        // Stores userType under the favorite action key, appending to the Bundle without clearing
        // it, as the other Pix pay methods do.
        eventParams.putString(context.getString(R.string.analytics_property_pix_pagar_ag_conta_favorito_acao), userType);
        firebaseAnalytics.logEvent(context.getString(R.string.analytics_track_pix_pagar_ag_conta_favorito),eventParams);
        appEventsLogger.logEvent(context.getString(R.string.analytics_track_pix_pagar_ag_conta_favorito), eventParams);

    }

    public void trackOnboardingPdvSelfieScreen() {

        firebaseAnalytics.logEvent(context.getString(R.string.analytics_track_onboarding_scr_pdv_selfie_galtalor),null);
        appEventsLogger.logEvent(context.getString(R.string.analytics_track_onboarding_scr_pdv_selfie_galtalor), null);

    }

    public void trackPixPayAccountPeriod(String month){

        // The month string is stored as given, with no check or formatting; a null month puts the
        // key with a null value.
        eventParams.putString(context.getString(R.string.analytics_property_pix_pagar_ag_conta_periodo), month);
        firebaseAnalytics.logEvent(context.getString(R.string.analytics_track_pix_pagar_ag_conta_periodo),eventParams);
        appEventsLogger.logEvent(context.getString(R.string.analytics_track_pix_pagar_ag_conta_periodo), eventParams);

    }

    public void trackOnboardingPdvSelfieTutorial() {

        firebaseAnalytics.logEvent(context.getString(R.string.analytics_track_onboarding_btn_pdv_tutorial_selfie_galtalor),null);
        appEventsLogger.logEvent(context.getString(R.string.analytics_track_onboarding_btn_pdv_tutorial_selfie_galtalor), null);

    }

    public void trackPixPayKeyOption(String userType){

        // Its key comes from a different string resource than the one used by
        // trackPixPayKeyButton. Unless the two resources hold the same text, calling both in turn
        // leaves both keys in the Bundle.
        eventParams.putString(context.getString(R.string.analytics_property_pix_pagar_chave_opcao), userType);
        firebaseAnalytics.logEvent(context.getString(R.string.analytics_track_pix_pagar_chave),eventParams);
        appEventsLogger.logEvent(context.getString(R.string.analytics_track_pix_pagar_chave), eventParams);

    }

    public void trackOnboardingPdvDocumentReview() {

        firebaseAnalytics.logEvent(context.getString(R.string.analytics_track_onboarding_scr_pdv_documento_revisao_galtalor),null);
        appEventsLogger.logEvent(context.getString(R.string.analytics_track_onboarding_scr_pdv_documento_revisao_galtalor), null);

    }

    public void trackPixPayKeyButton(String userType){

        // trackPixPayKeyButton and trackPixPayKeyPinButton write the same property key, so a later
        // call replaces the earlier value instead of adding a key.
        eventParams.putString(context.getString(R.string.analytics_property_pix_pagar_chave_btn_acao), userType);
        firebaseAnalytics.logEvent(context.getString(R.string.analytics_track_pix_pagar_chave_btn),eventParams);
        appEventsLogger.logEvent(context.getString(R.string.analytics_track_pix_pagar_chave_btn), eventParams);

    }

    public void trackOnboardingPdvSelfieReview() {

        firebaseAnalytics.logEvent(context.getString(R.string.analytics_track_onboarding_scr_pdv_selfie_revisao_galtalor),null);
        appEventsLogger.logEvent(context.getString(R.string.analytics_track_onboarding_scr_pdv_selfie_revisao_galtalor), null);

    }

    public void trackPixPayKeyPinButton(String userType){

        eventParams.putString(context.getString(R.string.analytics_property_pix_pagar_chave_btn_acao), userType);
        firebaseAnalytics.logEvent(context.getString(R.string.analytics_track_pix_pagar_chave_btn_pin),eventParams);
        appEventsLogger.logEvent(context.getString(R.string.analytics_track_pix_pagar_chave_btn_pin), eventParams);

    }

    public void trackOnboardingPdvDocumentUpdate() {

        firebaseAnalytics.logEvent(context.getString(R.string.analytics_track_onboarding_btn_pdv_documento_update_galtalor),null);
        appEventsLogger.logEvent(context.getString(R.string.analytics_track_onboarding_btn_pdv_documento_update_galtalor), null);

    }

    public void trackPixPayKeyPeriod(String month){

        // Counterpart of trackPixPayAccountPeriod with its own property and event resources; it
        // also appends without clearing.
        eventParams.putString(context.getString(R.string.analytics_property_pix_pagar_chave_periodo), month);
        firebaseAnalytics.logEvent(context.getString(R.string.analytics_track_pix_pagar_chave_periodo),eventParams);
        appEventsLogger.logEvent(context.getString(R.string.analytics_track_pix_pagar_chave_periodo), eventParams);

    }

    public void trackPayrollLoanOnboardingStep1() {

        // As with the Pix steps, each payroll loan onboarding step has its own event name and no
        // parameters.
        firebaseAnalytics.logEvent(context.getString(R.string.analytics_track_consignado_onboarding_step_1),null);
        appEventsLogger.logEvent(context.getString(R.string.analytics_track_consignado_onboarding_step_1), null);

    }

    public void trackOnboardingPdvSelfieUpdate() {

        firebaseAnalytics.logEvent(context.getString(R.string.analytics_track_onboarding_btn_pdv_selfie_update_galtalor),null);
        appEventsLogger.logEvent(context.getString(R.string.analytics_track_onboarding_btn_pdv_selfie_update_galtalor), null);

    }

    public void trackPixPayKeySearch(String result, String errorMessage){

        eventParams.clear();
        // The result is stored before it is checked, so every search event that gets logged
        // carries the result key, whatever its value.
        eventParams.putString(context.getString(R.string.analytics_property_pix_pagar_chave_pesquisar_resultado), result);

        // The comparison ignores case, so the failure text in any letter case also adds
        // errorMessage, and any other result sends the result key alone. result must not be null:
        // equalsIgnoreCase is called on it and would throw before either event is logged.
        if (result.equalsIgnoreCase(context.getString(R.string.analytics_property_pix_pagar_chave_pesquisar_resultado_falha))) {
            // The Bundle is cleared at the start of each search, so the error content is sent
            // only with the failed search that set it.
            eventParams.putString(context.getString(R.string.analytics_property_pix_pagar_chave_pesquisar_resultado_falha_content), errorMessage);
        }

        firebaseAnalytics.logEvent(context.getString(R.string.analytics_track_pix_pagar_chave_pesquisar),eventParams);
        appEventsLogger.logEvent(context.getString(R.string.analytics_track_pix_pagar_chave_pesquisar), eventParams);

    }

    public void trackPayrollLoanOnboardingStep2() {

        firebaseAnalytics.logEvent(context.getString(R.string.analytics_track_consignado_onboarding_step_2),null);
        appEventsLogger.logEvent(context.getString(R.string.analytics_track_consignado_onboarding_step_2), null);

    }

    public void trackOnboardingPdvDocumentSend() {

        firebaseAnalytics.logEvent(context.getString(R.string.analytics_track_onboarding_scr_pdv_documento_envio_galtalor),null);
        appEventsLogger.logEvent(context.getString(R.string.analytics_track_onboarding_scr_pdv_documento_envio_galtalor), null);

    }

    public void trackPixPayDynamicQrCode(){

        // Sends no parameters, whereas trackPixPayStaticQrCode fills the shared Bundle with a type
        // property; this event therefore carries neither that property nor any leftover keys.
        firebaseAnalytics.logEvent(context.getString(R.string.analytics_track_pix_pagar_dynamic_qrcode),null);
        appEventsLogger.logEvent(context.getString(R.string.analytics_track_pix_pagar_dynamic_qrcode), null);

    }

    public void trackPayrollLoanOnboardingStep3() {

        firebaseAnalytics.logEvent(context.getString(R.string.analytics_track_consignado_onboarding_step_3),null);
        appEventsLogger.logEvent(context.getString(R.string.analytics_track_consignado_onboarding_step_3), null);

    }

    public void trackOnboardingPdvSteps() {

        firebaseAnalytics.logEvent(context.getString(R.string.analytics_track_onboarding_scr_pdv_steps_galtalor),null);
        appEventsLogger.logEvent(context.getString(R.string.analytics_track_onboarding_scr_pdv_steps_galtalor), null);

    }

    public void trackPixPayFavoriteDoubt(){

        firebaseAnalytics.logEvent(context.getString(R.string.analytics_track_pix_pagar_favorito_duvida),null);
        appEventsLogger.logEvent(context.getString(R.string.analytics_track_pix_pagar_favorito_duvida), null);

    }

    public void trackOnboardingCepLocationAuthorize(){

        firebaseAnalytics.logEvent(context.getString(R.string.analytics_track_onboarding_BTN_AUTORIZAR_LOCALIZACAO_CEP),null);
        appEventsLogger.logEvent(context.getString(R.string.analytics_track_onboarding_BTN_AUTORIZAR_LOCALIZACAO_CEP), null);

    }

    public void trackOnboardingCpfAccessStarted(){

        firebaseAnalytics.logEvent(context.getString(R.string.analytics_track_onboarding_btn_iniciou_acesso_cpf),null);
        appEventsLogger.logEvent(context.getString(R.string.analytics_track_onboarding_btn_iniciou_acesso_cpf), null);

    }

    public void trackPixPayFavoriteEdit(){

        firebaseAnalytics.logEvent(context.getString(R.string.analytics_track_pix_pagar_favorito_editar),null);
        appEventsLogger.logEvent(context.getString(R.string.analytics_track_pix_pagar_favorito_editar), null);

    }

    public void trackOnboardingManualCepRegister(){

        firebaseAnalytics.logEvent(context.getString(R.string.analytics_track_onboarding_BTN_CADASTRO_CEP_MANUAL),null);
        appEventsLogger.logEvent(context.getString(R.string.analytics_track_onboarding_BTN_CADASTRO_CEP_MANUAL), null);

    }

    public void trackOnboardingCpfAccessFailed(){

        // Success and failure of the access, email, password and phone steps are separate event
        // names. trackPixPayKeySearch, by contrast, sends one event with a result property.
        firebaseAnalytics.logEvent(context.getString(R.string.analytics_track_onboarding_btn_iniciou_acesso_cpf_falha),null);
        appEventsLogger.logEvent(context.getString(R.string.analytics_track_onboarding_btn_iniciou_acesso_cpf_falha), null);

    }

    public void trackPixPayFavoriteDelete(){

        firebaseAnalytics.logEvent(context.getString(R.string.analytics_track_pix_pagar_favorito_excluir),null);
        appEventsLogger.logEvent(context.getString(R.string.analytics_track_pix_pagar_favorito_excluir), null);

    }

    public void trackNewPasswordContinueFailed(){

        firebaseAnalytics.logEvent(context.getString(R.string.analytics_track_btn_nova_senha_continuar_falha),null);
        appEventsLogger.logEvent(context.getString(R.string.analytics_track_btn_nova_senha_continuar_falha), null);

    }

    public void trackOnboardingOperatorAccessStarted(){

        firebaseAnalytics.logEvent(context.getString(R.string.analytics_track_onboarding_btn_iniciou_acesso_operador),null);
        appEventsLogger.logEvent(context.getString(R.string.analytics_track_onboarding_btn_iniciou_acesso_operador), null);

    }

    public void trackPixPayFavoriteUpdate(){

        firebaseAnalytics.logEvent(context.getString(R.string.analytics_track_pix_pagar_favorito_update),null);
        appEventsLogger.logEvent(context.getString(R.string.analytics_track_pix_pagar_favorito_update), null);

    }

    public void trackOnboardingEmailContinue(){

        firebaseAnalytics.logEvent(context.getString(R.string.analytics_track_onboarding_btn_email_continuar),null);
        appEventsLogger.logEvent(context.getString(R.string.analytics_track_onboarding_btn_email_continuar), null);

    }

    public void trackOnboardingCpfAccessSucceeded(){

        firebaseAnalytics.logEvent(context.getString(R.string.analytics_track_onboarding_btn_iniciou_acesso_cpf_sucesso),null);
        appEventsLogger.logEvent(context.getString(R.string.analytics_track_onboarding_btn_iniciou_acesso_cpf_sucesso), null);

    }

    public void trackPixPayQrCode(){

        firebaseAnalytics.logEvent(context.getString(R.string.analytics_track_pix_pagar_qrcode),null);
        appEventsLogger.logEvent(context.getString(R.string.analytics_track_pix_pagar_qrcode), null);

    }

    public void trackOnboardingCepContinue(){

        firebaseAnalytics.logEvent(context.getString(R.string.analytics_track_onboarding_btn_cep_continuar),null);
        appEventsLogger.logEvent(context.getString(R.string.analytics_track_onboarding_btn_cep_continuar), null);

    }

    public void trackOnboardingCepScreen(){

        firebaseAnalytics.logEvent(context.getString(R.string.analytics_track_onboarding_SCR_CEP),null);
        appEventsLogger.logEvent(context.getString(R.string.analytics_track_onboarding_SCR_CEP), null);

    }

    public void trackPixPayQrCodeButton(String userType){

        // Shares the QR code action key with trackPixPayQrCodePinButton; with no clear, the later
        // of the two calls decides the value left in the Bundle.
        eventParams.putString(context.getString(R.string.analytics_property_pix_pagar_qrcode_acao), userType);
        firebaseAnalytics.logEvent(context.getString(R.string.analytics_track_pix_pagar_qrcode_btn),eventParams);
        appEventsLogger.logEvent(context.getString(R.string.analytics_track_pix_pagar_qrcode_btn), eventParams);

    }

    public void trackOnboardingManualCepContinue(){

        firebaseAnalytics.logEvent(context.getString(R.string.analytics_track_onboarding_btn_cep_manual_continuar),null);
        appEventsLogger.logEvent(context.getString(R.string.analytics_track_onboarding_btn_cep_manual_continuar), null);

    }

    public void trackRecoverPasswordDone(){

        firebaseAnalytics.logEvent(context.getString(R.string.analytics_track_src_recuperar_senha_concluido),null);
        appEventsLogger.logEvent(context.getString(R.string.analytics_track_src_recuperar_senha_concluido), null);

    }

    public void trackPixPayQrCodePinButton(String userType){

        eventParams.putString(context.getString(R.string.analytics_property_pix_pagar_qrcode_acao), userType);
        // Logs the pin-button event name while reusing the plain button's property key.
        firebaseAnalytics.logEvent(context.getString(R.string.analytics_track_pix_pagar_qrcode_btn_pin),eventParams);
        appEventsLogger.logEvent(context.getString(R.string.analytics_track_pix_pagar_qrcode_btn_pin), eventParams);
    }

    public void trackOnboardingEmailContinueFailed(){

        firebaseAnalytics.logEvent(context.getString(R.string.analytics_track_onboarding_btn_email_continuar_falha),null);
        appEventsLogger.logEvent(context.getString(R.string.analytics_track_onboarding_btn_email_continuar_falha), null);

    }

    public void trackOnboardingCpfScreen(){

        firebaseAnalytics.logEvent(context.getString(R.string.analytics_track_onboarding_src_cpf),null);
        appEventsLogger.logEvent(context.getString(R.string.analytics_track_onboarding_src_cpf), null);

    }

    public void trackPixPayQrCodeError(){

        firebaseAnalytics.logEvent(context.getString(R.string.analytics_track_pix_pagar_qrcode_error),null);
        appEventsLogger.logEvent(context.getString(R.string.analytics_track_pix_pagar_qrcode_error), null);
    }

    public void trackOnboardingPasswordContinueFailed(){

        firebaseAnalytics.logEvent(context.getString(R.string.analytics_track_onboarding_senha_continuar_falha),null);
        appEventsLogger.logEvent(context.getString(R.string.analytics_track_onboarding_senha_continuar_falha), null);

    }

    public void trackOnboardingEmailScreen(){

        firebaseAnalytics.logEvent(context.getString(R.string.analytics_track_onboarding_src_email),null);
        appEventsLogger.logEvent(context.getString(R.string.analytics_track_onboarding_src_email), null);

    }

    public void trackPixPayStaticQrCode(double amount){

        // Only a strictly positive amount takes the first branch. For example, 12.5 picks the
        // with-value string, while 0.0, any negative amount and NaN, for which the comparison is
        // false, pick the without-value string.
        if (amount > 0) {
            // Both branches write the same property key, so the key is always set; only its value,
            // resolved from one of two string resources, depends on amount.
            eventParams.putString(context.getString(R.string.analytics_property_pix_pagar_tipo_static_qrcode), context.getString(R.string.analytics_property_pix_pagar_tipo_static_qrcode_valor));
        }else {
            eventParams.putString(context.getString(R.string.analytics_property_pix_pagar_tipo_static_qrcode), context.getString(R.string.analytics_property_pix_pagar_tipo_static_qrcode_sem_valor));
        }

        // The Bundle is not cleared before the branch, so keys from earlier Pix calls are logged
        // alongside the QR code type.
        firebaseAnalytics.logEvent(context.getString(R.string.analytics_track_pix_pagar_static_qrcode),eventParams);
        appEventsLogger.logEvent(context.getString(R.string.analytics_track_pix_pagar_static_qrcode), eventParams);

    }

    public void trackOnboardingPhoneContinueFailed(){

        firebaseAnalytics.logEvent(context.getString(R.string.analytics_track_onboarding_btn_telefone_continuar_falha),null);
        appEventsLogger.logEvent(context.getString(R.string.analytics_track_onboarding_btn_telefone_continuar_falha), null);

    }

    public void trackOnboardingManualCepScreen(){

        firebaseAnalytics.logEvent(context.getString(R.string.analytics_track_onboarding_scr_cep_manual),null);
        appEventsLogger.logEvent(context.getString(R.string.analytics_track_onboarding_scr_cep_manual), null);

    }

    public void trackPixSkipSuggestion(){

        firebaseAnalytics.logEvent(context.getString(R.string.analytics_track_pix_pular_sugestao),null);
        appEventsLogger.logEvent(context.getString(R.string.analytics_track_pix_pular_sugestao), null);
    }

    public void trackOnboardingMotherNameContinue(){

        firebaseAnalytics.logEvent(context.getString(R.string.analytics_track_onboarding_btn_nome_mae_continuar),null);
        appEventsLogger.logEvent(context.getString(R.string.analytics_track_onboarding_btn_nome_mae_continuar), null);

    }

    public void trackLoginScreen(){

        firebaseAnalytics.logEvent(context.getString(R.string.analytics_track_scr_login),null);
        appEventsLogger.logEvent(context.getString(R.string.analytics_track_scr_login), null);

    }

    public void trackPixSuggestionKey(){

        firebaseAnalytics.logEvent(context.getString(R.string.analytics_track_pix_sugestao_chave),null);
        appEventsLogger.logEvent(context.getString(R.string.analytics_track_pix_sugestao_chave), null);
    }

    public void trackOnboardingBirthDateContinue(){

        firebaseAnalytics.logEvent(context.getString(R.string.analytics_track_onboarding_btn_data_nascimento_continuar),null);
        appEventsLogger.logEvent(context.getString(R.string.analytics_track_onboarding_btn_data_nascimento_continuar), null);

    }

    public void trackOnboardingMotherNameScreen(){

        firebaseAnalytics.logEvent(context.getString(R.string.analytics_track_onboarding_scr_nome_mae),null);
        appEventsLogger.logEvent(context.getString(R.string.analytics_track_onboarding_scr_nome_mae), null);

    }

    public void trackPixSuggestionDoubt(){

        firebaseAnalytics.logEvent(context.getString(R.string.analytics_track_pix_sugestao_duvida),null);
        appEventsLogger.logEvent(context.getString(R.string.analytics_track_pix_sugestao_duvida), null);

    }

    public void trackOnboardingNameContinue(){

        firebaseAnalytics.logEvent(context.getString(R.string.analytics_track_onboarding_btn_nome_continuar),null);
        appEventsLogger.logEvent(context.getString(R.string.analytics_track_onboarding_btn_nome_continuar), null);

    }

    public void trackOnboardingBirthDateScreen(){

        firebaseAnalytics.logEvent(context.getString(R.string.analytics_track_onboarding_scr_data_nascimento),null);
        appEventsLogger.logEvent(context.getString(R.string.analytics_track_onboarding_scr_data_nascimento), null);

    }

    public void trackNewPasswordContinue(){

        firebaseAnalytics.logEvent(context.getString(R.string.analytics_track_btn_nova_senha_continuar),null);
        appEventsLogger.logEvent(context.getString(R.string.analytics_track_btn_nova_senha_continuar), null);

    }

    public void trackOnboardingFullNameScreen(){

        firebaseAnalytics.logEvent(context.getString(R.string.analytics_track_onboarding_scr_nome_completo),null);
        appEventsLogger.logEvent(context.getString(R.string.analytics_track_onboarding_scr_nome_completo), null);

    }

    public void trackRecoverPasswordContinue(){

        firebaseAnalytics.logEvent(context.getString(R.string.analytics_track_btn_recuperar_senha_continuar),null);
        appEventsLogger.logEvent(context.getString(R.string.analytics_track_btn_recuperar_senha_continuar), null);

    }

    public void trackNewPasswordScreen(){

        firebaseAnalytics.logEvent(context.getString(R.string.analytics_track_scr_nova_senha),null);
        appEventsLogger.logEvent(context.getString(R.string.analytics_track_scr_nova_senha), null);

    }

    public void trackOnboardingPasswordContinue(){

        firebaseAnalytics.logEvent(context.getString(R.string.analytics_track_onboarding_btn_senha_continuar),null);
        appEventsLogger.logEvent(context.getString(R.string.analytics_track_onboarding_btn_senha_continuar), null);

    }

    public void trackRecoverPasswordScreen(){

        firebaseAnalytics.logEvent(context.getString(R.string.analytics_track_src_recuperar_senha),null);
        appEventsLogger.logEvent(context.getString(R.string.analytics_track_src_recuperar_senha), null);

    }

    public void trackOnboardingContinue(){

        firebaseAnalytics.logEvent(context.getString(R.string.analytics_track_onboarding_btn_continuar),null);
        appEventsLogger.logEvent(context.getString(R.string.analytics_track_onboarding_btn_continuar), null);

    }

    public void trackOnboardingPasswordScreen(){

        firebaseAnalytics.logEvent(context.getString(R.string.analytics_track_onboarding_scr_senha),null);
        appEventsLogger.logEvent(context.getString(R.string.analytics_track_onboarding_scr_senha), null);

    }

    public void trackOnboardingEmailContinueSucceeded(){

        firebaseAnalytics.logEvent(context.getString(R.string.analytics_track_onboarding_btn_email_continuar_sucesso),null);
        appEventsLogger.logEvent(context.getString(R.string.analytics_track_onboarding_btn_email_continuar_sucesso), null);

    }

    public void trackOnboardingRegistrationDone(){

        firebaseAnalytics.logEvent(context.getString(R.string.analytics_track_onboarding_scr_cadastro_concluido),null);
        appEventsLogger.logEvent(context.getString(R.string.analytics_track_onboarding_scr_cadastro_concluido), null);

    }

    public void trackNewPasswordContinueSucceeded(){

        firebaseAnalytics.logEvent(context.getString(R.string.analytics_track_btn_nova_senha_continuar_sucesso),null);
        appEventsLogger.logEvent(context.getString(R.string.analytics_track_btn_nova_senha_continuar_sucesso), null);

    }

    public void trackOnboardingPhoneScreen(){

        firebaseAnalytics.logEvent(context.getString(R.string.analytics_track_onboarding_src_telefone),null);
        appEventsLogger.logEvent(context.getString(R.string.analytics_track_onboarding_src_telefone), null);

    }

    public void trackOnboardingPasswordContinueSucceeded(){

        firebaseAnalytics.logEvent(context.getString(R.string.analytics_track_onboarding_btn_senha_continuar_sucesso),null);
        appEventsLogger.logEvent(context.getString(R.string.analytics_track_onboarding_btn_senha_continuar_sucesso), null);

    }

    public void trackOnboardingValidationScreen(){

        firebaseAnalytics.logEvent(context.getString(R.string.analytics_track_onboarding_scr_validacao),null);
        appEventsLogger.logEvent(context.getString(R.string.analytics_track_onboarding_scr_validacao), null);

    }

    public void trackOnboardingPhoneContinueSucceeded(){

        firebaseAnalytics.logEvent(context.getString(R.string.analytics_track_onboarding_btn_telefone_continuar_sucesso),null);
        // Each outcome has its own method, so a caller chooses between
        // trackOnboardingPhoneContinue, this one and trackOnboardingPhoneContinueFailed instead of
        // passing a result.
        appEventsLogger.logEvent(context.getString(R.string.analytics_track_onboarding_btn_telefone_continuar_sucesso), null);

    }

    public void trackRecoverValidationScreen(){

        firebaseAnalytics.logEvent(context.getString(R.string.analytics_track_src_recuperar_validacao),null);
        appEventsLogger.logEvent(context.getString(R.string.analytics_track_src_recuperar_validacao), null);

    }

    public void trackOnboardingPhoneContinue(){

        firebaseAnalytics.logEvent(context.getString(R.string.analytics_track_onboarding_btn_telefone_continuar),null);
        appEventsLogger.logEvent(context.getString(R.string.analytics_track_onboarding_btn_telefone_continuar), null);

    }

    public void trackLoginSuccess(){

        firebaseAnalytics.logEvent(context.getString(R.string.analytics_track_login_sucesso),null);
        appEventsLogger.logEvent(context.getString(R.string.analytics_track_login_sucesso), null);

    }

    public void trackOnboardingValidationContinue(){

        firebaseAnalytics.logEvent(context.getString(R.string.analytics_track_onboarding_btn_validacao_continuar),null);
        appEventsLogger.logEvent(context.getString(R.string.analytics_track_onboarding_btn_validacao_continuar), null);

    }

    public void trackPixSuggestionEnroll(String keyType, String userType){

        // Same branch chain as trackPixKeyEnrollRegistration with the suggestion property keys,
        // but without a clear beforehand. A call with PHONE followed by one with EMAIL leaves both
        // the phone and the email keys in the Bundle, and the second event carries both. A null or
        // unmatched keyType adds nothing, and the event goes out with whatever the Bundle already
        // holds.
        if (PixKeyType.PHONE.name().equals(keyType)) {
            eventParams.putString(context.getString(R.string.analytics_property_pix_aderir_sugestao_telefone), userType);
        } else if (PixKeyType.CPF.name().equals(keyType)){
            eventParams.putString(context.getString(R.string.analytics_property_pix_aderir_sugestao_cpf_cnpj), userType);
        } else if (PixKeyType.EMAIL.name().equals(keyType)){
            eventParams.putString(context.getString(R.string.analytics_property_pix_aderir_sugestao_email), userType);
        } else if (PixKeyType.EVP.name().equals(keyType)){
            eventParams.putString(context.getString(R.string.analytics_property_pix_aderir_sugestao_chave_aleatoria), userType);
        }

        // Logged even when no branch matched; both SDKs receive the same Bundle object.
        firebaseAnalytics.logEvent(context.getString(R.string.analytics_track_pix_aderir_sugestao),eventParams);
        appEventsLogger.logEvent(context.getString(R.string.analytics_track_pix_aderir_sugestao), eventParams);
    }



}
