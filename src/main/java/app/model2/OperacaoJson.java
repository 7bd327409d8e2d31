/*
 * Builds the request for a transaction rule lookup and parses transaction entries. montarAparelho
 * produces the device summary, consultarRegraOperacao wraps it with the session tokens, channel,
 * version and transaction id and posts it, and lerTransacao turns a history entry's Transacao
 * object into a Transacao. All three catch every exception and return null instead of throwing, so
 * callers must check for null.
 */
package app.model2;

import android.content.Context;
import android.util.Log;

import app.network.HttpRequests;
import app.session.CertificateLoader;
import app.session.RequestManager;
import app.session.SessionManager;
import com.utils.AppUtils;
import com.utils.CrashlyticsLogger;

import org.json.JSONObject;

public class OperacaoJson {


    /**
     * Returns null if building the device data fails, after logging the error and reporting it to
     * CrashlyticsLogger.
     */
    public static JSONObject montarAparelho(Context context) {

        JSONObject objAparelho = null;

        try {

            // Cria um jsonAparelho sem o device ID
            RequestBuilder requestBuilder = new RequestBuilder();
            requestBuilder.setDevice(DeviceInfo.create(null, context));
            objAparelho = requestBuilder.toDeviceSummaryJson();

        } catch (Exception e) {
            Log.e("DadosRegraOperacao", e.getMessage());
            CrashlyticsLogger.logException(e);
        }

        return objAparelho;
    }


    /**
     * The body has the shape {oAuth:{Token, AccessToken}, Aparelho:{Aparelho:<device summary>},
     * CanalId, Versao:"v1.0", TransacaoId}. Returns the parsed reply, or null after logging when
     * building, posting or parsing fails; unlike montarAparelho, this method sends nothing to
     * CrashlyticsLogger.
     */
    public static JSONObject consultarRegraOperacao(Context context, int inTransacaoId) {

        // Declarar variavel de retorno
        JSONObject objJson = null;
        JSONObject objOAuth;
        JSONObject objAparelho;

        try {
            SessionManager sessionManager = new SessionManager(context);

            JSONObject jsonObject = new JSONObject();
            objOAuth = new JSONObject();
            objAparelho = new JSONObject();

            // Recupera dados da sessão
            String strCfgToken = sessionManager.getTokensMap().get("CfgToken");
            String strCfgAccessToken = sessionManager.getTokensMap().get("CfgAccessToken");

            // Cria OAuth
            objOAuth.put("Token", strCfgToken);
            objOAuth.put("AccessToken", strCfgAccessToken);

            // Cria Aparelho
            objAparelho.put("Aparelho", montarAparelho(context));

            // Cria o objeto JSONObject com a requisição dos dados necessários para a solicitação
            jsonObject.put("oAuth", objOAuth);
            // If montarAparelho returned null, the inner put removed that key, so the Aparelho
            // object added here is then empty.
            jsonObject.put("Aparelho", objAparelho);
            jsonObject.put("CanalId", RequestManager.ChannelType.APPUSUARIO.getCode());
            jsonObject.put("Versao", "v1.0");
            jsonObject.put("TransacaoId", inTransacaoId);

            CertificateLoader.reportSavedList(context);

            // Envia a requisição para o servidor
            String strResposta = HttpRequests.httpPostSimple(AppUtils.URL_CONSULTAR_REGRA_OPERACAO, jsonObject.toString());

            objJson = new JSONObject(strResposta);

        } catch (Exception e) {
            Log.e("DadosRegraOperacao", e.getMessage());
        }

        return objJson;
    }


    /**
     * Without a Transacao key, or with a JSON null there, returns a Transacao that holds only the
     * class defaults. Otherwise every key read below is required: one missing or of the wrong type
     * throws, and the partly filled object is replaced by null.
     */
    public static app.model2.Transacao lerTransacao(JSONObject jsonHistorico)
    {
        app.model2.Transacao objTransacao = null;

        // Declarar variaveis
        JSONObject jsonTransacao;

        try
        {
            objTransacao = new app.model2.Transacao();

            if(jsonHistorico.isNull("Transacao") == false) {

                // Recupera o JSONObject Transacao
                jsonTransacao = jsonHistorico.getJSONObject("Transacao");

                objTransacao.setTransacaoId(jsonTransacao.getInt("TransacaoId"));
                objTransacao.setValor(jsonTransacao.getDouble("Valor"));
                objTransacao.setData(jsonTransacao.getString("Data"));
                objTransacao.setDescricao(jsonTransacao.getString("Descricao"));
                objTransacao.setHistoricoId(jsonTransacao.getInt("HistoricoId"));
                objTransacao.setProdutoId(jsonTransacao.getInt("ProdutoId"));
                objTransacao.setDetalhe(jsonTransacao.getString("Detalhe"));
                objTransacao.setIndDebitoCredito(jsonTransacao.getString("IndDebitoCredito"));
                objTransacao.setStatusLancamentoId(jsonTransacao.getInt("StatusLancamentoId"));
                objTransacao.setInstituicaoCredito(jsonTransacao.getString("InstituicaoCredito"));
                objTransacao.setIspbCredito(jsonTransacao.getString("IspbCredito"));
                objTransacao.setAgenciaCredito(jsonTransacao.getString("AgenciaCredito"));
                objTransacao.setContaCredito(jsonTransacao.getString("ContaCredito"));
                objTransacao.setNomeCredito(jsonTransacao.getString("NomeCredito"));
                objTransacao.setDocumentoCredito(jsonTransacao.getString("DocumentoCredito"));
                objTransacao.setInstituicaoDebito(jsonTransacao.getString("InstituicaoDebito"));
                objTransacao.setIspbDebito(jsonTransacao.getString("IspbDebito"));
                objTransacao.setAgenciaDebito(jsonTransacao.getString("AgenciaDebito"));
                objTransacao.setContaDebito(jsonTransacao.getString("ContaDebito"));
                objTransacao.setNomeDebito(jsonTransacao.getString("NomeDebito"));
                objTransacao.setCpfCnpjDebito(jsonTransacao.getString("CpfCnpjDebito"));
            }
        }
        catch (Exception exc)
        {
            Log.e("DadosRegraOperacao",exc.getMessage());
            CrashlyticsLogger.logException(exc);
            objTransacao = null;
        }

        return objTransacao;
    }
}
