/*
 * Carries one transaction entry, with its credit and debit party details, through JSON and between
 * Android components. Values come in through the setters, as lerTransacao in OperacaoJson does, or
 * from Gson by the SerializedName keys. The object travels as a Parcel whose write and read orders
 * must match.
 */
package app.model2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Strings start as empty text and numbers as 0, so an object that was never filled yields "" and 0
 * rather than null.
 */
public class Transacao implements Parcelable {

    @SerializedName("TransacaoId")
    private int transacaoId = 0;

    /**
     * Stored as a double and written with writeDouble, so the exact value survives a parcel round
     * trip.
     */
    @SerializedName("Valor")
    private double valor = 0.0;

    @SerializedName("Data")
    private String data = "";

    @SerializedName("HistoricoId")
    private int historicoId = 0;

    @SerializedName("ProdutoId")
    private int produtoId = 0;

    @SerializedName("Descricao")
    private String descricao = "";

    @SerializedName("Detalhe")
    private String detalhe = "";

    @SerializedName("StatusLancamentoId")
    private int statusLancamentoId = 0;

    /**
     * Kept as the raw string read from the IndDebitoCredito key.
     */
    @SerializedName("IndDebitoCredito")
    private String indDebitoCredito = "";

    @SerializedName("DocumentoCredito")
    private String documentoCredito = "";

    @SerializedName("NomeCredito")
    private String nomeCredito = "";

    @SerializedName("InstituicaoCredito")
    private String instituicaoCredito = "";

    @SerializedName("IspbCredito")
    private String ispbCredito = "";

    @SerializedName("AgenciaCredito")
    private String agenciaCredito = "";

    @SerializedName("ContaCredito")
    private String contaCredito = "";

    @SerializedName("NomeDebito")
    private String nomeDebito = "";

    @SerializedName("CpfCnpjDebito")
    private String cpfCnpjDebito = "";

    @SerializedName("InstituicaoDebito")
    private String instituicaoDebito = "";

    @SerializedName("IspbDebito")
    private String ispbDebito = "";

    @SerializedName("AgenciaDebito")
    private String agenciaDebito = "";

    @SerializedName("ContaDebito")
    private String contaDebito = "";

    /**
     * Leaves every field at its default; lerTransacao fills it afterwards through the setters.
     */
    public Transacao(){ }

    public String getCpfCnpjDebito() {
        return cpfCnpjDebito;
    }

    public String getData() {
        return data;
    }

    public String getDescricao() {
        return descricao;
    }

    public int getHistoricoId() {
        return historicoId;
    }

    public String getIndDebitoCredito() {
        return indDebitoCredito;
    }

    public String getInstituicaoDebito() {
        return instituicaoDebito;
    }

    public String getIspbDebito() {
        return ispbDebito;
    }

    public String getNomeDebito() {
        return nomeDebito;
    }

    public int getTransacaoId() {
        return transacaoId;
    }

    public double getValor() {
        return valor;
    }

    /**
     * Reads all 21 fields in the same order and with the same types as writeToParcel writes them.
     * Moving, adding or retyping a field in one method but not the other shifts every later value.
     */
    protected Transacao(Parcel parcel){
        this.transacaoId = parcel.readInt();
        this.valor = parcel.readDouble();
        this.data = parcel.readString();
        this.historicoId = parcel.readInt();
        this.produtoId = parcel.readInt();
        this.descricao = parcel.readString();
        this.detalhe = parcel.readString();
        this.statusLancamentoId = parcel.readInt();
        this.indDebitoCredito = parcel.readString();
        this.documentoCredito = parcel.readString();
        this.nomeCredito = parcel.readString();
        this.instituicaoCredito = parcel.readString();
        this.ispbCredito = parcel.readString();
        this.agenciaCredito = parcel.readString();
        this.contaCredito = parcel.readString();
        this.nomeDebito = parcel.readString();
        this.cpfCnpjDebito = parcel.readString();
        this.instituicaoDebito = parcel.readString();
        this.ispbDebito = parcel.readString();
        this.agenciaDebito = parcel.readString();
        this.contaDebito = parcel.readString();
    }

    public void setInstituicaoCredito(String instituicaoCredito) {
        this.instituicaoCredito = instituicaoCredito;
    }

    public void setInstituicaoDebito(String instituicaoDebito) {
        this.instituicaoDebito = instituicaoDebito;
    }

    public void setIspbCredito(String ispbCredito) {
        this.ispbCredito = ispbCredito;
    }

    public void setIspbDebito(String ispbDebito) {
        this.ispbDebito = ispbDebito;
    }

    public void setNomeCredito(String nomeCredito) {
        this.nomeCredito = nomeCredito;
    }

    public void setNomeDebito(String nomeDebito) {
        this.nomeDebito = nomeDebito;
    }

    public void setProdutoId(int produtoId) {
        this.produtoId = produtoId;
    }

    public void setStatusLancamentoId(int statusLancamentoId) {
        this.statusLancamentoId = statusLancamentoId;
    }

    public void setTransacaoId(int transacaoId) {
        this.transacaoId = transacaoId;
    }

    public void setValor(double valor) {
        this.valor = valor;
    }

    public void setAgenciaCredito(String agenciaCredito) {
        this.agenciaCredito = agenciaCredito;
    }

    public void setAgenciaDebito(String agenciaDebito) {
        this.agenciaDebito = agenciaDebito;
    }

    public void setContaCredito(String contaCredito) {
        this.contaCredito = contaCredito;
    }

    public void setContaDebito(String contaDebito) {
        this.contaDebito = contaDebito;
    }

    public void setCpfCnpjDebito(String cpfCnpjDebito) {
        this.cpfCnpjDebito = cpfCnpjDebito;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public void setDetalhe(String detalhe) {
        this.detalhe = detalhe;
    }

    public void setDocumentoCredito(String documentoCredito) {
        this.documentoCredito = documentoCredito;
    }

    public void setHistoricoId(int historicoId) {
        this.historicoId = historicoId;
    }

    public void setIndDebitoCredito(String indDebitoCredito) {
        this.indDebitoCredito = indDebitoCredito;
    }

    /**
     * Returns 0 because the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the ids, amount, date, text and status first, then the credit party fields, then
        // the debit party fields. Parcel.writeString also accepts null, which readString gives
        // back as null.
        dest.writeInt(this.transacaoId);
        dest.writeDouble(this.valor);
        dest.writeString(this.data);
        dest.writeInt(this.historicoId);
        dest.writeInt(this.produtoId);
        dest.writeString(this.descricao);
        dest.writeString(this.detalhe);
        dest.writeInt(this.statusLancamentoId);
        dest.writeString(this.indDebitoCredito);
        dest.writeString(this.documentoCredito);
        dest.writeString(this.nomeCredito);
        dest.writeString(this.instituicaoCredito);
        dest.writeString(this.ispbCredito);
        dest.writeString(this.agenciaCredito);
        dest.writeString(this.contaCredito);
        dest.writeString(this.nomeDebito);
        dest.writeString(this.cpfCnpjDebito);
        dest.writeString(this.instituicaoDebito);
        dest.writeString(this.ispbDebito);
        dest.writeString(this.agenciaDebito);
        dest.writeString(this.contaDebito);
    }

    /**
     * Lets Android rebuild a Transacao from a Parcel through the protected Parcel constructor and
     * create arrays of them.
     */
    public static final Parcelable.Creator<Transacao> CREATOR = new Parcelable.Creator<Transacao>() {
        @Override
        public Transacao createFromParcel(Parcel source) {
            return new Transacao(source);
        }

        @Override
        public Transacao[] newArray(int size) {
            return new Transacao[size];
        }
    };
}
