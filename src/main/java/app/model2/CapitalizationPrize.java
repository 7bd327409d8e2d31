/*
 * Holds one capitalization campaign prize. Gson fills it from the JSON keys named in each
 * @SerializedName, or the create factory and the constructors build it, and it is passed between
 * Android components as a Parcelable. writeToParcel and the Parcel constructor must visit the same
 * fields in the same order, so a new field has to be added at matching positions in both.
 * getValidityText turns the raw start and end strings into a display sentence and stores it in
 * formattedValidity. That field is also parceled, so a copy made after a successful call keeps the
 * text. getQuantityLabel builds a caption from quantity, which setQuantity may change later.
 */
package app.model2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CapitalizationPrize implements Parcelable {

    @SerializedName("transacaoId")
    private int transactionId;

    @SerializedName("msgSucesso")
    private String successMessage;

    @SerializedName("tituloCapitalizacaoCampanhaId")
    private int capitalizationCampaignId;

    @SerializedName("codigo")
    private int code;

    @SerializedName("nome")
    private String name;

    @SerializedName("quantidade")
    private int quantity;

    @SerializedName("quantidadeMaximaTitulos")
    private int maxTitles;

    @SerializedName("valor")
    private Double value;

    @SerializedName("dtini")
    private String startDate;

    @SerializedName("dtfim")
    private String endDate;

    @SerializedName("dtresgate")
    private String redeemDate;

    @SerializedName("susep")
    private String susep;

    @SerializedName("sorteios")
    private LotteryDraws draws;

    @SerializedName("imagem")
    private String image;

    @SerializedName("condGerais")
    private String termsConditions;

    @SerializedName("textos")
    private Message texts;

    /**
     * Neither public data constructor sets this field; only getValidityText fills it. It stays
     * null until a parse there succeeds, unless a parcel carried a value in.
     */
    private String formattedValidity;



    /**
     * Reads fields in exactly the order writeToParcel writes them. A shift in either method makes
     * every later field read the wrong bytes.
     */
    protected CapitalizationPrize(Parcel in) {
        transactionId = in.readInt();
        successMessage = in.readString();
        capitalizationCampaignId = in.readInt();
        code = in.readInt();
        name = in.readString();
        quantity = in.readInt();
        maxTitles = in.readInt();
        // Written with writeValue, so a missing value is restored as null.
        value = (Double) in.readValue(Double.class.getClassLoader());
        startDate = in.readString();
        endDate = in.readString();
        redeemDate = in.readString();
        susep = in.readString();
        // draws and texts go through writeParcelable, so a null written there is read back as null
        // here.
        draws = in.readParcelable(LotteryDraws.class.getClassLoader());
        image = in.readString();
        termsConditions = in.readString();
        texts = in.readParcelable(Message.class.getClassLoader());
        formattedValidity = in.readString();
    }

    public static final Creator<CapitalizationPrize> CREATOR = new Creator<CapitalizationPrize>() {
        @Override
        public CapitalizationPrize createFromParcel(Parcel in) {
            return new CapitalizationPrize(in);
        }

        @Override
        public CapitalizationPrize[] newArray(int size) {
            return new CapitalizationPrize[size];
        }
    };

    /**
     * Same as the 14-argument constructor, which gives the transaction id and success message
     * fixed values rather than taking them as parameters.
     */
    public static CapitalizationPrize create(int capitalizationCampaignId,
                                             int code,
                                             String name,
                                             int quantity,
                                             int maxTitles,
                                             Double value,
                                             String startDate,
                                             String endDate,
                                             String redeemDate,
                                             String susep,
                                             LotteryDraws draws,
                                             String image,
                                             String termsConditions,
                                             Message texts) {

        return new CapitalizationPrize(capitalizationCampaignId, code, name, quantity, maxTitles,
                                           value, startDate, endDate, redeemDate, susep, draws, image,
                                           termsConditions, texts);
    }

    /** Objetivo: Formatar texto de validade da Telesena
     * */
    public String getValidityText() {

        // The input pattern needs a literal T between the date and the time, so a string with only
        // a date fails to parse. All three formatters use the default time zone, so the hour
        // printed matches the hour parsed.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        SimpleDateFormat targetFormat = new SimpleDateFormat("dd/MM/yyyy");
        // HH is the 24-hour field, so an end time of 20:00 prints 20, not 8.
        SimpleDateFormat targetFormatHr = new SimpleDateFormat("HH");

        try {

            // A null or malformed startDate or endDate throws here. The empty catch below swallows
            // it, leaves formattedValidity unchanged and returns its previous value, which is null
            // on a fresh object.
            Date date = sdf.parse(startDate);
            Date edate = sdf.parse(endDate);

            String formattedDate = targetFormat.format(date);
            String formattedFDate = targetFormat.format(edate);
            String formatedHours = targetFormatHr.format(edate);

            // The start hour is dropped: the sentence shows the start day, the end day and then
            // only the end hour.
            formattedValidity = String.format("%s até %s às %s hrs.", formattedDate, formattedFDate, formatedHours);

        } catch (Exception e) {
        }

        return formattedValidity;

    }

    /**
     * Every field starts null or zero here, so getValidityText returns null until the dates are
     * set some other way.
     */
    public CapitalizationPrize() {
    }

    public CapitalizationPrize(int capitalizationCampaignId,
                               int code,
                               String name,
                               int quantity,
                               int maxTitles,
                               Double value,
                               String startDate,
                               String endDate,
                               String redeemDate,
                               String susep,
                               LotteryDraws draws,
                               String image,
                               String termsConditions,
                               Message texts) {

        // transactionId and successMessage are not parameters here; they get these fixed values,
        // while the four-argument constructor sets them from its arguments.
        this.transactionId = 0;
        this.successMessage = "";
        this.capitalizationCampaignId = capitalizationCampaignId;
        this.code = code;
        this.name = name;
        this.quantity = quantity;
        this.maxTitles = maxTitles;
        this.value = value;
        this.startDate = startDate;
        this.endDate = endDate;
        this.redeemDate = redeemDate;
        this.susep = susep;
        this.draws = draws;
        this.image = image;
        this.termsConditions = termsConditions;
        this.texts = texts;
    }


    /**
     * Sets only the transaction result, quantity and value; the primitive value is boxed into the
     * Double field. The campaign fields stay null or 0, so getValidityText on such an object
     * returns null.
     */
    public CapitalizationPrize(int transactionId, String successMessage, int quantity, double value) {
        this.transactionId = transactionId;
        this.successMessage = successMessage;
        this.quantity = quantity;
        this.value = value;
    }

    public String getSuccessMessage() {
        return this.successMessage;
    }

    public String getName() {
        return name;
    }

    public int getQuantity() {
        return this.quantity;
    }

    public String getQuantityLabel() {
        // Zero gives the not-selected caption, one gives the singular and any other value gives
        // the plural: quantity 3 gives (3 unidades), and a negative value also takes the plural
        // branch.
        return this.quantity == 0 ? "(Quantidade não selecionada)" : this.quantity == 1 ? "(1 unidade)" : String.format("(%s unidades)", String.valueOf(getQuantity()));
    }

    public int getMaxTitles() {
        return maxTitles;
    }

    public String getSusep() {
        return susep;
    }

    public int getCapitalizationCampaignId() {
        return capitalizationCampaignId;
    }

    public int getTransactionId() {
        return this.transactionId;
    }

    public Double getValue() {
        return this.value;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(transactionId);
        parcel.writeString(successMessage);
        parcel.writeInt(capitalizationCampaignId);
        parcel.writeInt(code);
        parcel.writeString(name);
        parcel.writeInt(quantity);
        parcel.writeInt(maxTitles);
        // writeValue records a type marker before the number, which lets a null Double survive the
        // round trip. That is why the reader uses readValue rather than readDouble.
        parcel.writeValue(value);
        parcel.writeString(startDate);
        parcel.writeString(endDate);
        parcel.writeString(redeemDate);
        parcel.writeString(susep);
        // The flags argument i is passed on unchanged to the nested Parcelables.
        parcel.writeParcelable(draws, i);
        parcel.writeString(image);
        parcel.writeString(termsConditions);
        parcel.writeParcelable(texts, i);
        parcel.writeString(formattedValidity);
    }
}
