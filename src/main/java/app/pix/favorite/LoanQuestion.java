/*
 * Maps one questionnaire question from JSON, together with its list of LoanAlternative choices,
 * and parcels the question along with those choices. getQuestion returns the question text held in
 * description.
 */
package app.pix.favorite;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class LoanQuestion implements Parcelable {

    public static final Parcelable.Creator<LoanQuestion> CREATOR = new Parcelable.Creator<LoanQuestion>() {
        @Override
        public LoanQuestion createFromParcel(Parcel source) {
            return new LoanQuestion(source);
        }

        @Override
        public LoanQuestion[] newArray(int size) {
            return new LoanQuestion[size];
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
    @SerializedName("ListaAlternativas")
    private List<LoanAlternative> alternatives;

    /**
     * Reads the four scalar fields in writeToParcel order. It then fills a fresh list with
     * alternatives decoded one by one by LoanAlternative.CREATOR, so the nested layout must match
     * LoanAlternative's own write order.
     */
    protected LoanQuestion(Parcel in) {
        this.inclusionDate = in.readString();
        this.questionId = in.readInt();
        this.activeIndicator = in.readString();
        this.description = in.readString();
        this.alternatives = new ArrayList<LoanAlternative>();
        in.readTypedList(this.alternatives, LoanAlternative.CREATOR);
    }

    public String getQuestion() {
        return description;
    }

    public int getQuestionId() {
        return questionId;
    }

    public List<LoanAlternative> getAlternatives() {
        return alternatives;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.inclusionDate);
        dest.writeInt(this.questionId);
        dest.writeString(this.activeIndicator);
        dest.writeString(this.description);
        // Writes the alternatives as a typed list: a count, followed by each element written
        // through its own writeToParcel.
        dest.writeTypedList(this.alternatives);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
