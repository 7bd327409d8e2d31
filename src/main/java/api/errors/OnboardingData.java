package api.errors;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the onboarding screens collect, handed from screen to screen as the "OnboardingModel"
 * extra and sent by the onboarding requests.
 */
public class OnboardingData implements Parcelable {

    private String onboardingId;
    private String messageId;
    private String cpf;
    private String name;
    private String birthDate;
    private String motherName;
    private String email;
    private String phone;
    private String password;
    private String userId;
    private int termsId;
    private String cep;
    private String estado;
    private String cidade;
    private String cidadeCodigo;
    private String bairro;
    private String logradouro;
    private String numero;
    private String complemento;

    public OnboardingData() {

    }

    protected OnboardingData(Parcel in) {
        onboardingId = in.readString();
        messageId = in.readString();
        cpf = in.readString();
        name = in.readString();
        birthDate = in.readString();
        motherName = in.readString();
        email = in.readString();
        phone = in.readString();
        password = in.readString();
        userId = in.readString();
        termsId = in.readInt();
        cep = in.readString();
        estado = in.readString();
        cidade = in.readString();
        cidadeCodigo = in.readString();
        bairro = in.readString();
        logradouro = in.readString();
        numero = in.readString();
        complemento = in.readString();
    }

    public static final Creator<OnboardingData> CREATOR = new Creator<OnboardingData>() {
        @Override
        public OnboardingData createFromParcel(Parcel in) {
            return new OnboardingData(in);
        }

        @Override
        public OnboardingData[] newArray(int size) {
            return new OnboardingData[size];
        }
    };

    public String getOnboardingId() {
        return onboardingId;
    }

    public void setOnboardingId(String onboardingId) {
        this.onboardingId = onboardingId;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getCpf() {
        return cpf;
    }

    public void setCpf(String cpf) {
        this.cpf = cpf;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public String getMotherName() {
        return motherName;
    }

    public void setMotherName(String motherName) {
        this.motherName = motherName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUserId() {
        return userId;
    }

    public void setTermsId(int termsId) {
        this.termsId = termsId;
    }

    public String getCep() {
        return cep;
    }

    public void setCep(String cep) {
        this.cep = cep;
    }

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public String getCidade() {
        return cidade;
    }

    public void setCidade(String cidade) {
        this.cidade = cidade;
    }

    public String getCidadeCodigo() {
        return cidadeCodigo;
    }

    public void setCidadeCodigo(String cidadeCodigo) {
        this.cidadeCodigo = cidadeCodigo;
    }

    public String getBairro() {
        return bairro;
    }

    public void setBairro(String bairro) {
        this.bairro = bairro;
    }

    public String getLogradouro() {
        return logradouro;
    }

    public void setLogradouro(String logradouro) {
        this.logradouro = logradouro;
    }

    public String getNumero() {
        return numero;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public String getComplemento() {
        return complemento;
    }

    public void setComplemento(String complemento) {
        this.complemento = complemento;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(onboardingId);
        dest.writeString(messageId);
        dest.writeString(cpf);
        dest.writeString(name);
        dest.writeString(birthDate);
        dest.writeString(motherName);
        dest.writeString(email);
        dest.writeString(phone);
        dest.writeString(password);
        dest.writeString(userId);
        dest.writeInt(termsId);
        dest.writeString(cep);
        dest.writeString(estado);
        dest.writeString(cidade);
        dest.writeString(cidadeCodigo);
        dest.writeString(bairro);
        dest.writeString(logradouro);
        dest.writeString(numero);
        dest.writeString(complemento);
    }
}
