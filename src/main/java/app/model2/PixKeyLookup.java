/*
 * Builds a Pix key request from session tokens and the stored user record, then posts it to the
 * Pix key lookup URL and returns the reply parsed as a JSONObject. It first picks a key group in
 * priority order (CPF, phone, email, EVP, then CNPJ) from the stores held by SessionManager.
 * Within that group it takes the key with the latest creation date. Postal code and additional
 * information are sent empty, and merchant category and amount are sent as zero.
 */
package app.model2;

import android.content.Context;

import app.model.types.PixKeyType;
import app.network.HttpRequests;
import app.pix.ContaDestino;
import app.pix.KeyList;
import app.session.CertificateLoader;
import app.session.SessionManager;

import com.evroren.celcoin.ClassesAuxiliares.TextFormatter;
import com.utils.AppUtils;

import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class PixKeyLookup {

    public static JSONObject fetchPixKey(Context context) throws Exception {

        try {
            String chavePix = "";

            JSONObject oAuth = new JSONObject();
            JSONObject req = new JSONObject();

            SessionManager session = new SessionManager(context);
            HashMap<String, String> tokens = session.getTokensMap();

            // CfgToken must hold an integer string. A missing or non-numeric value makes parseInt
            // throw, which the outer catch turns into a plain Exception.
            oAuth.put("Token", Integer.parseInt(tokens.get("CfgToken")));
            oAuth.put("AccessToken", tokens.get("CfgAccessToken"));
            req.put("oAuth", oAuth);

            JSONObject merchant = new JSONObject();
            String postalCode = "";
            String cidadeComercio;
            cidadeComercio = TextFormatter.normalize(SessionManager.getCadastroUsuario().getAddress().getMunicipio());
            merchant.put("postalCode", postalCode);
            merchant.put("city", cidadeComercio);
            merchant.put("merchantCategoryCode", 0);
            merchant.put("name", SessionManager.getCadastroUsuario().getName());

            req.put("merchant", merchant);

            String mInfoAdicional = "";
            req.put("additionalInformation", mInfoAdicional);

            int cobrancaValor = 0;
            req.put("transactionAmount", cobrancaValor);

            // Find the most recent pix key
            ContaDestino chaveMaisRecente = null;
            List<ContaDestino> chavesPixDestino = null;

            boolean continuar = true;
            int indexKeyType = 1;
            // Each pass tries one key type across every store and stops at the first store whose
            // type name contains that type's code, ignoring case. The counter moves to the next
            // type only after a pass finds nothing. If none of the five types matches,
            // chavesPixDestino stays null and the key field keeps its initial value.
            do {
                for (int i = 0; i < SessionManager.getLojas().size(); i++) {

                    KeyList chaves = SessionManager.getLojas().get(i);
                    if (indexKeyType == 1 && chaves.getKeyType().toLowerCase().contains(PixKeyType.CPF.getCode().toLowerCase())) {
                        chavesPixDestino = chaves.getKeys();
                        continuar = false;
                        break;
                    } else if (indexKeyType == 2 && chaves.getKeyType().toLowerCase().contains(PixKeyType.PHONE.getCode().toLowerCase())) {
                        chavesPixDestino = chaves.getKeys();
                        continuar = false;
                        break;
                    } else if (indexKeyType == 3 && chaves.getKeyType().toLowerCase().contains(PixKeyType.EMAIL.getCode().toLowerCase())) {
                        chavesPixDestino = chaves.getKeys();
                        continuar = false;
                        break;
                    } else if (indexKeyType == 4 && chaves.getKeyType().toLowerCase().contains(PixKeyType.EVP.getCode().toLowerCase())) {
                        chavesPixDestino = chaves.getKeys();
                        continuar = false;
                        break;
                    } else if (indexKeyType == 5
                            && chaves.getKeyType().toLowerCase().contains(PixKeyType.CNPJ.getCode().toLowerCase())) {
                        chavesPixDestino = chaves.getKeys();
                        continuar = false;
                        break;
                    }

                    //Se o contador passou de 5 então quer dizer que ele deu uma volta completa
                    //Então pode parar de tentar encontrar a chave PIX
                    if (indexKeyType > 5) {
                        continuar = false;
                        break;
                    }
                }

                //Incrementa o contador
                indexKeyType++;
            } while (continuar && indexKeyType <= 5);

            if (chavesPixDestino != null) {
                for (int i = 0; i < chavesPixDestino.size(); i++) {
                    // Keeps the entry with the latest parseable creation date. An entry whose date
                    // does not parse is replaced by the next one that does, and a later entry with
                    // an equal or unparseable date never wins. Example: A unparseable, B on day d
                    // and C on an earlier day gives A, then B, and B stays.
                    if (i == 0) {
                        chaveMaisRecente = chavesPixDestino.get(i);
                    } else if (i > 0) {
                        Date date = parseDate(chaveMaisRecente.getCreationDate());
                        Date date1 = parseDate(chavesPixDestino.get(i).getCreationDate());

                        if (date1 != null) {
                            if (date == null) {
                                chaveMaisRecente = chavesPixDestino.get(i);
                            } else {
                                if (date1.getTime() > date.getTime()) {
                                    chaveMaisRecente = chavesPixDestino.get(i);
                                }
                            }
                        }
                    }
                }
                if (chaveMaisRecente != null) {
                    chavePix = chaveMaisRecente.getKey();
                }
            }

            req.put("key", chavePix);

            final String requestBody = req.toString();

            CertificateLoader.reportSavedList(context);
            String result = HttpRequests.httpPostSimple(AppUtils.PIX_KEY_LOOKUP_URL, requestBody);

            return new JSONObject(result);
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }

    /**
     * Parses dd/MM/yyyy text into a java.sql.Date with the same millisecond time. Null, empty or
     * unparseable input gives null. Because SimpleDateFormat is lenient by default, an
     * out-of-range day such as 32 rolls into the next month instead of failing.
     */
    private static java.sql.Date parseDate(String date) {

        if (date == null || date.equals(""))
            return null;

        SimpleDateFormat sdf;
        java.sql.Date data = null;
        try {
            sdf = new SimpleDateFormat("dd/MM/yyyy");
            java.util.Date d = sdf.parse(date);
            data = new java.sql.Date(d.getTime());
        } catch (ParseException pe) {
        }

        return data;
    }

}
