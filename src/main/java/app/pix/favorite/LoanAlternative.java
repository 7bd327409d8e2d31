/*
 * Maps one answer choice of a loan questionnaire question from JSON and parcels it. It appears
 * nested in LoanQuestion and is collected as a chosen answer in LoanAnswers. The no-argument
 * constructor with the id setters builds an answer locally.
 */
package app.pix.favorite;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class LoanAlternative implements Parcelable {

    public static final Parcelable.Creator<LoanAlternative> CREATOR = new Parcelable.Creator<LoanAlternative>() {
        @Override
        public LoanAlternative createFromParcel(Parcel source) {
            return new LoanAlternative(source);
        }

        @Override
        public LoanAlternative[] newArray(int size) {
            return new LoanAlternative[size];
        }
    };
    @SerializedName("Descricao")
    private String description;
    @SerializedName("IndAtivo")
    private String activeIndicator;
    @SerializedName("DataInclusao")
    private String inclusionDate;
    @SerializedName("EmprestimoPerguntaId")
    private int questionId;
    @SerializedName("EmprestimoPerguntaAlternativaId")
    private int alternativeId;
    @SerializedName("parceiroId")
    private int partnerId;

    /**
     * Reads alternativeId, questionId, activeIndicator, description and partnerId, in the same
     * order in which writeToParcel writes them.
     */
    protected LoanAlternative(Parcel in) {
        this.alternativeId = in.readInt();
        this.questionId = in.readInt();
        this.activeIndicator = in.readString();
        this.description = in.readString();
        this.partnerId = in.readInt();
    }

    public String getDescription() {
        return description;
    }

    public int getAlternativeId() {
        return alternativeId;
    }

    public int getQuestionId() {
        return questionId;
    }

    public void setAlternativeId(int alternativeId) {
        this.alternativeId = alternativeId;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    /**
     * This field order is the contract with the Parcel constructor, and also with LoanQuestion and
     * LoanAnswers, which embed these records through writeTypedList and decode them with this
     * CREATOR.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.alternativeId);
        dest.writeInt(this.questionId);
        dest.writeString(this.activeIndicator);
        dest.writeString(this.description);
        dest.writeInt(this.partnerId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public LoanAlternative() {

    }
}
