/*
 * Asks the server to send a verification token to a phone number or e-mail address and records the
 * outcome in the CfgConfigGeral preferences. The shorter entry points pick a token type and call
 * requestTokenFor, which normalizes the identifier, builds the DadosToken body with a device
 * summary from getDeviceInfo, posts it and, on Status 0, saves the send details. Failures,
 * including a certificate mismatch, are logged and give null.
 */
package app.model2;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import app.network.DocumentValidator;
import app.network.HttpRequests;
import app.network.TextMasks;
import app.session.CertificateLoader;
import app.session.SessionManager;
import com.utils.AppUtils;
import com.utils.CrashlyticsLogger;

import javax.net.ssl.SSLPeerUnverifiedException;

public class TokenRequest {

    /**
     * Uses the CADASTROPARSER type (code 0) and no kernel message.
     */
    public static JSONObject requestToken(Context context, String userIdentifier) {
        return requestTokenFor(context, userIdentifier, TokenType.CADASTROPARSER.getCode(), null);
    }

    /**
     * Forwards any code without checking it, including codes that no TokenType constant carries.
     */
    public static JSONObject requestTokenOfType(Context context, String userIdentifier, int tokenTypeCode) {
        return requestTokenFor(context, userIdentifier, tokenTypeCode, null);
    }

    public static JSONObject requestTokenFor(Context context, String userIdentifier, int tokenTypeCode, String kernelMessage) {
        // SecurityCheck is true for ESQUECI_SENHA (code 4) and for code 12, which no TokenType
        // constant carries.
        boolean useSecurityCheck = tokenTypeCode == TokenType.ESQUECI_SENHA.getCode() || tokenTypeCode == 12;
        try {
            JSONObject requestBody = new JSONObject();

            JSONObject tokenRequest = new JSONObject();
            // Any identifier that contains @ is sent unchanged in the Telefone field; other input
            // is reduced to digits.
            if (userIdentifier.contains("@")) {
                tokenRequest.put("Telefone", userIdentifier);
            } else {
                String sanitizedPhone = TextMasks.stripFormatting(userIdentifier).replaceAll("[^0-9]", "");
                // Keeps at most the last 11 digits; for example, 5511912345678 becomes
                // 11912345678.
                if (sanitizedPhone.length() > 11) sanitizedPhone = sanitizedPhone.substring(sanitizedPhone.length() - 11);

                // Numbers the validator does not accept get the Brazilian country code
                if (!DocumentValidator.isValidCpf(sanitizedPhone)) {
                    sanitizedPhone = "+55" + sanitizedPhone;
                }

                tokenRequest.put("Telefone", sanitizedPhone);
            }
            // For the three PIX key validation types, the registered user's phone from the session
            // is also sent, whichever identifier form was given.
            if (tokenTypeCode == TokenType.VALIDA_CHAVE_PIX_TELEFONE.getCode() ||
                    tokenTypeCode == TokenType.VALIDA_CHAVE_PIX_EMAIL.getCode() ||
                    tokenTypeCode == TokenType.VALIDA_CHAVE_PIX_VOICE.getCode()){
                if(userIdentifier.contains("@"))
                    tokenRequest.put("TelefoneCadastro", SessionManager.getCadastroUsuario().getPhone());
                else
                    tokenRequest.put("TelefoneCadastro", SessionManager.getCadastroUsuario().getPhone());
            }
            tokenRequest.put("TipoToken", tokenTypeCode);

            requestBody.put("DadosToken", tokenRequest);
            requestBody.put("SecurityCheck", useSecurityCheck);
            // If getDeviceInfo returns null, JSONObject.put removes the key, so AparelhoCadastro
            // is left out.
            requestBody.put("AparelhoCadastro", getDeviceInfo(context, kernelMessage));
            requestBody.put("Versao", 2);

            CertificateLoader.reportSavedList(context);
            String rawResponse = HttpRequests.httpPostSimple(AppUtils.tokenRequestUrl, requestBody.toString());
            final JSONObject response = new JSONObject(rawResponse);
            // The raw identifier, not the sanitized one, is stored, and this happens whatever the
            // Status.
            SharedPreferences preferences = context.getSharedPreferences("CfgConfigGeral", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("CfgNumeroTelefone", userIdentifier);

            // On success, DataGeracao and SecurityCheckType are required: a missing key throws,
            // the catch returns null and the editor is never committed, so nothing is saved, not
            // even the number.
            if (Boolean.valueOf(response.getInt("Status") == 0)) {
                editor.putString("CfgDataGeracaoSMS", response.getString("DataGeracao"));
                // Optional send-channel fields are saved only when they are present and non-empty.
                if (response.has("formasEnvioToken") && response.getString("formasEnvioToken").length() > 0) {
                    editor.putString("CfgTiposTokensDisponiveis", response.getString("formasEnvioToken"));
                }
                if (response.has("EnviadoPor") && response.getString("EnviadoPor").length() > 0) {
                    editor.putString("CfgTokenEnviadoPor", response.getString("EnviadoPor"));
                }
                if (response.getString("SecurityCheckType").length() > 0) {
                    editor.putInt("0", response.getInt("SecurityCheckType"));
                }
            }
            // commit writes synchronously on the calling thread.
            editor.commit();

            return response;
        } catch (Exception e) {
            // The callers never see the exception, so a certificate mismatch is handled here.
            if (e instanceof SSLPeerUnverifiedException) {
                // refresh runs before logging, and the method still returns null.
                CertificateLoader.create(context).refresh();
            }
            CrashlyticsLogger.logExceptionWithMessage(e, "SenhaToken Requisitar: ");
            return null;
        }
    }

    /**
     * Any failure while building the summary yields null instead of an exception.
     */
    public static JSONObject getDeviceInfo(Context context, String kernelMessage) {
        try {
            RequestBuilder requestBuilder = new RequestBuilder();
            requestBuilder.setDevice(DeviceInfo.create(kernelMessage, context));
            return requestBuilder.toDeviceSummaryJson();
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * The codes have gaps (8, 11, 12, 13 and 15 have no constant), and UNDEFINED uses 99.
     */
    public enum TokenType {
        UNDEFINED(99),
        CADASTROPARSER(0),
        SAQUE(1),
        AUTENTICACAO_TELEFONE(2),
        AUTENTICACAO_LOGIN(3),
        ESQUECI_SENHA(4),
        ESQUECI_SENHA_WEB(5),
        CADASTROIOS(6),
        TROCA_DE_NUMERO(7),
        VALIDA_APARELHO(9),
        CADASTRO_VOICE(10),
        CADASTRO_EMAIL(14),
        VALIDA_CHAVE_PIX_TELEFONE(16),
        VALIDA_CHAVE_PIX_EMAIL(17),
        VALIDA_CHAVE_PIX_VOICE(18);

        private int code;

        TokenType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * Maps codes by explicit cases rather than by scanning values(); a code with no case, such
         * as 8, returns null, so any new constant needs a case here too.
         */
        public static TokenType fromCode(int code) {
            switch (code) {
                case 0:
                    return CADASTROPARSER;
                case 1:
                    return SAQUE;
                case 2:
                    return AUTENTICACAO_TELEFONE;
                case 3:
                    return AUTENTICACAO_LOGIN;
                case 4:
                    return ESQUECI_SENHA;
                case 5:
                    return ESQUECI_SENHA_WEB;
                case 6:
                    return CADASTROIOS;
                case 7:
                    return TROCA_DE_NUMERO;
                case 9:
                    return VALIDA_APARELHO;
                case 10:
                    return CADASTRO_VOICE;
                case 14:
                    return CADASTRO_EMAIL;
                case 16:
                    return VALIDA_CHAVE_PIX_TELEFONE;
                case 17:
                    return VALIDA_CHAVE_PIX_EMAIL;
                case 18:
                    return VALIDA_CHAVE_PIX_VOICE;
                case 99:
                    return UNDEFINED;
                default:
                    return null;
            }
        }
    }
}
