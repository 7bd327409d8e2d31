/*
 * Holds a loan questionnaire: its id, flags and list of LoanQuestion items, each carrying its
 * LoanAlternative choices. The JSON constructor does not fill this instance's own fields. It
 * parses the response into a second LoanQuestionnaire stored in questionnaire, which callers reach
 * through getQuestionnaire(). Parcelling carries the id, date, indicator and question list of the
 * instance it is called on.
 */
package app.pix.favorite;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LoanQuestionnaire implements Parcelable {

    public static final Parcelable.Creator<LoanQuestionnaire> CREATOR = new Parcelable.Creator<LoanQuestionnaire>() {
        @Override
        public LoanQuestionnaire createFromParcel(Parcel source) {
            return new LoanQuestionnaire(source);
        }

        @Override
        public LoanQuestionnaire[] newArray(int size) {
            return new LoanQuestionnaire[size];
        }
    };
    /**
     * Set only by the JSON constructor, and stays null if parsing fails.
     */
    public LoanQuestionnaire questionnaire;
    @SerializedName("IndAtivo")
    private String activeIndicator;
    @SerializedName("DataInclusao")
    private String inclusionDate;
    @SerializedName("EmprestimoQuestionarioId")
    private int questionnaireId;
    @SerializedName("ListaPerguntas")
    private List<LoanQuestion> questions;

    /**
     * Turns the JSONObject back into text and passes it to AppUtils.fromJson with a TypeToken for
     * this class. Any exception is swallowed, including the one a null response raises on
     * toString(), and questionnaire is then left null.
     */
    public LoanQuestionnaire(JSONObject response) {
        try {
            this.questionnaire = (LoanQuestionnaire) AppUtils.fromJson(response.toString(), new TypeToken<LoanQuestionnaire>() {
            }.getType());
        } catch (Exception e) {

        }
    }

    public LoanQuestionnaire getQuestionnaire() {
        return questionnaire;
    }

    public int getQuestionnaireId() {
        return questionnaireId;
    }

    public List<LoanQuestion> getQuestions() {
        return questions;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.questionnaireId);
        dest.writeString(this.inclusionDate);
        dest.writeString(this.activeIndicator);
        dest.writeTypedList(this.questions);
    }

    protected LoanQuestionnaire(Parcel in) {
        this.questionnaireId = in.readInt();
        this.inclusionDate = in.readString();
        this.activeIndicator = in.readString();
        this.questions = new ArrayList<LoanQuestion>();
        // Nested questions are decoded with LoanQuestion.CREATOR, which in turn decodes each
        // question's alternatives.
        in.readTypedList(this.questions, LoanQuestion.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
