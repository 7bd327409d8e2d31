/*
 * Holds a user's registration profile, account details and status flags. fromCadastroJson builds
 * it from a JSON response through Gson, and it is passed between Android components as a
 * Parcelable. Field initializers give defaults for keys the payload leaves out, such as -1 for the
 * ids and false for most flags. writeToParcel and the Parcel constructor must walk the same fields
 * in the same order with matching encodings: nullable Integer and Boolean fields use a leading
 * marker byte, and primitive flags take one byte each. Some fields are never written to the
 * parcel, so a rebuilt copy holds their initializer values instead.
 */
package app.model2;

import static java.lang.Boolean.FALSE;
import static java.lang.Boolean.TRUE;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.json.JSONObject;

import app.pix.favorite.TermsOfUse;

public class UserRegistration implements Parcelable
{
	@SerializedName("Documento")
	private String document;

	public void setDocument(String document) {
		this.document = document;
	}

	@SerializedName("Nome")
	private String name;

	public void setNome(String name) {
		this.name = name;
	}

	@SerializedName("Email")
	private String email;

	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * An Integer rather than an int, so it can hold null and the parcel can carry that null; the
	 * -1 default stays when the key is absent.
	 */
	@SerializedName("CadastroId")
	private Integer registrationId = -1;

	@SerializedName("Telefone")
	private String phone;

	public void setPhone(String phone) {
		this.phone = phone;
	}

	@SerializedName("OperadoraId")
	private Integer operatorId = -1;

	@SerializedName("RecargaAutomatica")
	private Boolean automaticRecharge = FALSE;

	/**
	 * Defaults to true, unlike the other Boolean flags, so a payload without this key reads as
	 * confirmed.
	 */
	@SerializedName("IndEmailConfirmado")
	private Boolean emailConfirmed = TRUE;


	public void setEmailConfirmed(Boolean emailConfirmed) {
		this.emailConfirmed = emailConfirmed;
	}

	@SerializedName("DataNascimento")
	private String birthDate;

	public void setBirthDate(String birthDate) {
		this.birthDate = birthDate;
	}

	@SerializedName("Sexo")
	private String gender;

	public void setSexo(String gender) {
		this.gender = gender;
	}

	@SerializedName("CodigoIdentificador")
	private String identifierCode;


	/**
	 * A primitive boolean exposed through Boolean accessors: the getter boxes it, and the setter
	 * unboxes its argument, so that argument must not be null.
	 */
	@SerializedName("MailMarketing")
	private boolean mailMarketing = FALSE;

	public Boolean getMailMarketing() {
		return mailMarketing;
	}

	public void setMailMarketing(Boolean mailMarketing) {
		this.mailMarketing = mailMarketing;
	}

	/**
	 * It is not annotated, so Gson maps it only from a key with the field's own name. It is not
	 * parceled, so a copy rebuilt from a parcel holds false.
	 */
	private boolean basicDataFilled = FALSE;

	public void setDadosBasicosPreenchidos(boolean basicDataFilled) {
		this.basicDataFilled = basicDataFilled;
	}

	@SerializedName("IndCompleto")
	private Boolean completed = FALSE;

	public void setCompleted(Boolean completed) {
		this.completed = completed;
	}

	@SerializedName("NumeroTelefoneIndicacao")
	private String referralPhone;

	@SerializedName("PossuiPin")
	private boolean hasPin = FALSE;

	@SerializedName("CodigoIdentificadorIndicacao")
	private String referralCode;

	public void setCodigoIndicacao(String referralCode) {
		this.referralCode = referralCode;
	}

	@SerializedName("NomeIndicacao")
	private String referralName;

	@SerializedName("NomeMae")
	private String motherName;

	public void setMotherName(String motherName) {
		this.motherName = motherName;
	}

	@SerializedName("EnderecoUsuario")
	private Endereco address;

	public void setAddress(Endereco address) {
		this.address = address;
	}

	@SerializedName("Cartao")
	private ArrayList<Card> cards;

	@SerializedName("HasPendingCards")
	private boolean hasPendingCards = FALSE;

	public void setHasPendingCards(boolean value) {
		hasPendingCards = value;
	}

	@SerializedName("QtdTotalAbasExtrato")
	private int statementTabsCount = 0;

	@SerializedName("DataPrimeiroLancamento")
	private String firstEntryDate;

	@SerializedName("dataCorrente")
	private String currentDate;

	@SerializedName("SellerIdPagzoop")
	private String pagzoopSellerId;

	@SerializedName("SellerIdOwner")
	private String ownerSellerId;

	@SerializedName("TipoEstabelecimentoId")
	private int establishmentTypeId = 0;

	@SerializedName("StatusProvaDeVidaId")
	private int lifeProofStatusId = 0;

	@SerializedName("IndPessoaPoliticamenteExposta")
	private boolean politicallyExposed = FALSE;

	public void setPoliticallyExposed(boolean value) {
		politicallyExposed = value;
	}

	@SerializedName("InParcial")
	private boolean partial = FALSE;

	public void setPartial(boolean partial) {
		this.partial = partial;
	}

	@SerializedName("IndAgenteEmprestimo")
	private boolean loanAgent = FALSE;

	@SerializedName("IndSolicitarTermoDeUso")
	private boolean requestTermsOfUse = FALSE;

	/**
	 * Despite its name, this sets requestTermsOfUse, the flag read by isRequestTermsOfUse.
	 */
	public void setMustAcceptTerms(boolean value) {
		requestTermsOfUse = value;
	}

	@SerializedName("TermoDeUsoVigente")
	private TermsOfUse termsOfUse;

	@SerializedName("TipoCadastroId")
	private int registrationTypeId = -1;

	@SerializedName("LoginCadastro")
	private String loginRegistration;

	/**
	 * Not written to the parcel, so on a copy rebuilt from one, getTecbanTerminalId returns null.
	 */
	@SerializedName("TerminalIdSaqueComercioTecban")
	private String tecbanWithdrawTerminalId;

	@SerializedName("IndSuporteViaChat")
	private boolean supportsChat = FALSE;

	/**
	 * maxAccountBalance and maxMonthlyDeposit are not parceled either, so a rebuilt copy reports
	 * the 0.0 initializer value.
	 */
	@SerializedName("SaldoMaximoConta")
	private Double maxAccountBalance = 0.0d;

	@SerializedName("DepositoMaximoMes")
	private Double maxMonthlyDeposit = 0.0d;

	@SerializedName("nomeAgencia")
	private String agencyName;

	@SerializedName("numeroAgencia")
	private String agencyNumber;

	@SerializedName("digitoAgencia")
	private String agencyDigit;

	@SerializedName("numeroAgenciaCompleto")
	private String fullAgencyNumber;

	@SerializedName("numeroConta")
	private String accountNumber;

	@SerializedName("numeroContaDigito")
	private String accountDigitNumber;

	@SerializedName("digitoConta")
	private String accountDigit;

	@SerializedName("ispb")
	private String ispb;

	@SerializedName("nomeInstituicao")
	private String institutionName;

	/**
	 * Stored as a byte, so getKycStatusId and setKycStatusId work in the -128 to 127 range, and
	 * the parcel writes it as a single byte.
	 */
	@SerializedName("statusFirstLevelKYCId")
	private byte kycStatusId = 0;

	@SerializedName("descricaoStatusFirstLevelKYC")
	private String kycStatusDescription;

	@SerializedName("mensagemUsuarioStatusFirstLevelKYC")
	private String kycStatusMessage;

	@SerializedName("statusCadastroId")
	private int registrationStatusId = 0;

	/**
	 * Set after an operation that moved the balance; kept in memory only.
	 */
	private transient boolean balanceChanged;

	/**
	 * balanceChanged is transient, so Gson neither reads nor writes it, and the parcel skips it
	 * too, so every new or rebuilt object starts with it false.
	 */
	public void setBalanceChanged(boolean balanceChanged) {
		this.balanceChanged = balanceChanged;
	}

	/**
	 * Used by Gson so that the field initializers run for keys the payload omits.
	 */
	private UserRegistration() {
	}


	/**
	 * Reads in the exact order of writeToParcel. A missing or extra read moves every later field
	 * onto the wrong bytes.
	 */
	protected UserRegistration(Parcel in) {
		document = in.readString();
		name = in.readString();
		email = in.readString();

		// A marker byte of 0 means the writer had null; any other value means an int follows.
		if(in.readByte()==0) {
			registrationId = null;
		} else {
			registrationId = in.readInt();
		}

		phone = in.readString();

		if (in.readByte() == 0) {
			operatorId = null;
		} else {
			operatorId = in.readInt();
		}

		// Uses the three-state Boolean encoding shared with writeToParcel: 0 is null, 1 is true
		// and 2 is false. A written false (2) reads back as false because it is not 1.
		byte tmpAutomaticRecharge = in.readByte();
		automaticRecharge = tmpAutomaticRecharge == 0 ? null : tmpAutomaticRecharge == 1;

		byte tmpEmailConfirmed = in.readByte();
		emailConfirmed = tmpEmailConfirmed == 0 ? null : tmpEmailConfirmed == 1;

		birthDate = in.readString();
		gender = in.readString();
		identifierCode = in.readString();

		byte tmpCompleted = in.readByte();
		completed = tmpCompleted == 0 ? null : tmpCompleted == 1;

		referralPhone = in.readString();
		hasPin = in.readByte() != 0;
		referralCode = in.readString();
		referralName = in.readString();
		motherName = in.readString();
		// address and termsOfUse use readParcelable with their own class loaders, matching
		// writeParcelable; a null written there comes back as null.
		address = in.readParcelable(Endereco.class.getClassLoader());
		// Pairs with writeTypedList; a null list comes back as null rather than empty.
		cards = in.createTypedArrayList(Card.CREATOR);
		hasPendingCards = in.readByte() != 0;
		statementTabsCount = in.readInt();
		firstEntryDate = in.readString();
		currentDate = in.readString();
		pagzoopSellerId = in.readString();
		ownerSellerId = in.readString();
		establishmentTypeId = in.readInt();
		lifeProofStatusId = in.readInt();
		politicallyExposed = in.readByte() != 0;
		partial = in.readByte() != 0;
		loanAgent = in.readByte() != 0;
		requestTermsOfUse = in.readByte() != 0;
		termsOfUse = in.readParcelable(TermsOfUse.class.getClassLoader());
		registrationTypeId = in.readInt();
		loginRegistration = in.readString();
		supportsChat = in.readByte() != 0;
		mailMarketing = in.readByte() != 0;

		agencyName = in.readString();
		agencyNumber = in.readString();
		agencyDigit = in.readString();
		fullAgencyNumber = in.readString();
		accountNumber = in.readString();
		accountDigitNumber = in.readString();
		// The order here differs from the declaration order: accountDigit is declared before ispb
		// but read last, matching writeToParcel.
		ispb = in.readString();
		institutionName = in.readString();
		accountDigit = in.readString();

		// Read as one byte to match writeByte(kycStatusId).
		kycStatusId = in.readByte();
		kycStatusDescription = in.readString();
		kycStatusMessage = in.readString();
		registrationStatusId = in.readInt();
	}

	public static final Creator<UserRegistration> CREATOR = new Creator<UserRegistration>() {
		@Override
		public UserRegistration createFromParcel(Parcel in) {
			return new UserRegistration(in);
		}

		@Override
		public UserRegistration[] newArray(int size) {
			return new UserRegistration[size];
		}
	};

	/**
	 * Expects the profile nested under a Cadastro key, which is turned back into text so that Gson
	 * can map it; Gson uses the private no-argument constructor. Any failure, such as a missing
	 * key or a Gson error, is logged, so callers must handle a null result.
	 */
	public static UserRegistration fromCadastroJson(JSONObject cadastroJson)
	{
		UserRegistration result = null;

		try
		{
			result = new Gson().fromJson(cadastroJson.getJSONObject("Cadastro").toString(), UserRegistration.class);

			// The parsed address gets an atualizarIndicadores call before the method returns; this
			// is skipped when the payload has no address.
			if(result.getAddress() != null)
				result.getAddress().atualizarIndicadores();
		}

		catch (Exception ex) {
		  // If the exception came from atualizarIndicadores, result is already set and is still
		  // returned. If it came earlier, the method returns null.
		  Log.e("CadastroUsuario", ex.getMessage());
		}

		return result;
	}

	public String getReferralName() {
		return referralName;
	}

	public String getInstitutionName() {
		return institutionName;
	}

	public String getMotherName() {
		return motherName;
	}

	public String getAgencyNumber() {
		return agencyNumber;
	}

	public String getAgencyDigit() {
		return agencyDigit;
	}

	public String getFullAgencyNumber() {
		return fullAgencyNumber;
	}

	public String getAccountNumber() {
		return accountNumber;
	}

	public String getAccountDigitNumber() {
		return accountDigitNumber;
	}

	public String getAccountDigit() {
		return accountDigit;
	}

	public Integer getOperatorId() {
		return operatorId;
	}

	public boolean hasPin() {
		return hasPin;
	}

	public Double getMaxAccountBalance() {
		return maxAccountBalance;
	}

	public String getPagzoopSellerId() {
		return pagzoopSellerId;
	}

	public String getOwnerSellerId() {
		return ownerSellerId;
	}

	public String getGender() {
		return gender;
	}

	public byte getKycStatusId() {
		return kycStatusId;
	}

	public int getLifeProofStatusId() {
		return lifeProofStatusId;
	}

	public String getPhone() {
		return phone;
	}

	public String getTecbanTerminalId() {
		return tecbanWithdrawTerminalId;
	}

	public Integer getRegistrationId() {
		return registrationId;
	}

	public TermsOfUse getTermoDeUso() {
		return termsOfUse;
	}

	/**
	 * Returns the held list, so a caller's edits change this profile; setCards likewise keeps the
	 * caller's list itself.
	 */
	public ArrayList<Card> getCards() {
		return cards;
	}

	public String getIdentifierCode() {
		return identifierCode;
	}

	public int getRegistrationTypeId() {
		return registrationTypeId;
	}

	public String getCodigoIndicacao() {
		return referralCode;
	}

	public boolean isPartial() {
		return partial;
	}

	public String getBirthDate() {
		return birthDate;
	}

	public boolean isPoliticallyExposed() {
		return politicallyExposed;
	}

	public String getFirstEntryDate() {
		return firstEntryDate;
	}

	public void setCards(ArrayList<Card> cards) {
		this.cards = cards;
	}

	public boolean isLoanAgent() {
		return loanAgent;
	}

	public void setRegistrationStatusId(int value) {
		registrationStatusId = value;
	}

	public Boolean getEmailConfirmed() {
		return emailConfirmed;
	}

	public Double getMaxMonthlyDeposit() {
		return maxMonthlyDeposit;
	}

	public String getDocument() {
		return document;
	}

	public String getEmail() {
		return email;
	}

	public Endereco getAddress() {
		return address;
	}

	public boolean hasPendingCards() {
		return hasPendingCards;
	}

	public boolean isSupportsChat() {
		return supportsChat;
	}

	public boolean isRequestTermsOfUse() {
		return requestTermsOfUse;
	}

	public String getName() {
		return name;
	}

	public String getIspb() {
		return ispb;
	}

	public void setHasPin(boolean hasPin) {
		this.hasPin = hasPin;
	}

	public Boolean getCompleted() {
		return completed;
	}

	public String getKycStatusMessage() {
		return kycStatusMessage;
	}

	public void setKycStatusId(byte kycStatusId) {
		this.kycStatusId = kycStatusId;
	}

	public void setLifeProofStatusId(int lifeProofStatusId) {
		this.lifeProofStatusId = lifeProofStatusId;
	}

	public String getLoginRegistration() {
		return loginRegistration;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(document);
		dest.writeString(name);
		dest.writeString(email);

		if (registrationId == null) {
			dest.writeByte((byte) 0);

		} else {
			dest.writeByte((byte) 1);
			dest.writeInt(registrationId);
		}

		dest.writeString(phone);

		if (operatorId == null) {
			dest.writeByte((byte) 0);
		} else {
			dest.writeByte((byte) 1);
			dest.writeInt(operatorId);
		}

		// Boolean fields are written as 0 for null, 1 for true and 2 for false. The reader maps 0
		// to null, so writing 0 for false would turn it into null.
		dest.writeByte((byte) (automaticRecharge == null ? 0 : automaticRecharge ? 1 : 2));
		dest.writeByte((byte) (emailConfirmed == null ? 0 : emailConfirmed ? 1 : 2));
		dest.writeString(birthDate);
		dest.writeString(gender);
		dest.writeString(identifierCode);
		dest.writeByte((byte) (completed == null ? 0 : completed ? 1 : 2));
		dest.writeString(referralPhone);
		// Primitive flags need no null marker, so each is one byte: 1 for true, 0 for false.
		dest.writeByte((byte) (hasPin ? 1 : 0));
		dest.writeString(referralCode);
		dest.writeString(referralName);
		dest.writeString(motherName);
		dest.writeParcelable(address, flags);
		dest.writeTypedList(cards);
		dest.writeByte((byte) (hasPendingCards ? 1 : 0));
		dest.writeInt(statementTabsCount);
		dest.writeString(firstEntryDate);
		dest.writeString(currentDate);
		dest.writeString(pagzoopSellerId);
		dest.writeString(ownerSellerId);
		dest.writeInt(establishmentTypeId);
		dest.writeInt(lifeProofStatusId);
		dest.writeByte((byte) (politicallyExposed ? 1 : 0));
		dest.writeByte((byte) (partial ? 1 : 0));
		dest.writeByte((byte) (loanAgent ? 1 : 0));
		dest.writeByte((byte) (requestTermsOfUse ? 1 : 0));
		dest.writeParcelable(termsOfUse, flags);
		dest.writeInt(registrationTypeId);
		dest.writeString(loginRegistration);
		dest.writeByte((byte) (supportsChat ? 1 : 0));
		dest.writeByte((byte) (mailMarketing ? 1 : 0));

		dest.writeString(agencyName);
		dest.writeString(agencyNumber);
		dest.writeString(agencyDigit);
		dest.writeString(fullAgencyNumber);
		dest.writeString(accountNumber);
		dest.writeString(accountDigitNumber);
		dest.writeString(ispb);
		dest.writeString(institutionName);
		dest.writeString(accountDigit);

		dest.writeByte(kycStatusId);
		dest.writeString(kycStatusDescription);
		dest.writeString(kycStatusMessage);
		// registrationStatusId is the last item both sides agree on. A field added after it on
		// both sides leaves every earlier position unchanged.
		dest.writeInt(registrationStatusId);
	}
}
