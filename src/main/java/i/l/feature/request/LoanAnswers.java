/*
 * Collects a questionnaire id and the chosen answers, each a LoanAlternative, to be sent as JSON
 * under "emprestimoQuestionarioId" and "emprestimoRespostas" and to be passed between components
 * as a Parcelable. It is built empty and filled through the setters.
 */
package i.l.feature.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import app.pix.favorite.LoanAlternative;

import java.util.ArrayList;

public class LoanAnswers extends BaseParcel implements Parcelable {

    public static final Parcelable.Creator<LoanAnswers> CREATOR = new Parcelable.Creator<LoanAnswers>() {
        @Override
        public LoanAnswers createFromParcel(Parcel source) {
            return new LoanAnswers(source);
        }

        @Override
        public LoanAnswers[] newArray(int size) {
            return new LoanAnswers[size];
        }
    };
    @SerializedName("emprestimoRespostas")
    private ArrayList<LoanAlternative> answers;
    @SerializedName("emprestimoQuestionarioId")
    private int questionnaireId;

    /**
     * Reads the id first and then the answer list, decoding each answer with
     * LoanAlternative.CREATOR, which matches the order used by writeToParcel.
     */
    protected LoanAnswers(Parcel in) {
        super(in);
        this.questionnaireId = in.readInt();
        this.answers = new ArrayList<>();
        in.readTypedList(this.answers, LoanAlternative.CREATOR);
    }

    public int getQuestionnaireId() {
        return questionnaireId;
    }

    public ArrayList<LoanAlternative> getAnswers() {
        return answers;
    }

    public void setQuestionnaireId(int questionnaireId) {
        this.questionnaireId = questionnaireId;
    }

    /**
     * Stores the caller's list itself, so later changes the caller makes to that list show up
     * here.
     */
    public void setAnswers(ArrayList<LoanAlternative> answers) {
        this.answers = answers;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.questionnaireId);
        dest.writeTypedList(this.answers);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public LoanAnswers() {

    }
}
