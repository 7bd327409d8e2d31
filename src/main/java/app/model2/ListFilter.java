/*
 * Holds list query options (status, limit, sort and page) and turns them into a JSON request body
 * or a Parcel. The defaults are limit 0, sort "time-descending", and no status or page.
 */
package app.model2;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class ListFilter implements Parcelable {

    private String status;
    private Integer limit;
    private String sort;
    private Integer page;

    public ListFilter() {
        this.limit = 0;
        this.sort = "time-descending";
    }

    public void setLimit(Integer limit) {
        this.limit = limit;
    }

    public void setPage(Integer page) {
        this.page = page;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * JSONObject.put removes the key when the value is null, so an unset status or page is left
     * out of the JSON rather than sent as null.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject filterJson = new JSONObject();
        filterJson.put("status", this.status);
        filterJson.put("limit", this.limit);
        filterJson.put("sort", this.sort);
        filterJson.put("page", this.page);
        return filterJson;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.status);
        // limit is written as a plain int while page uses writeValue, which records null as well
        // as a number. Only page can therefore come back as null.
        dest.writeInt(this.limit);
        dest.writeString(this.sort);
        dest.writeValue(this.page);
    }

    /**
     * Reads status, limit, sort and page in the order written.
     */
    protected ListFilter(Parcel in) {
        this.status = in.readString();
        this.limit = in.readInt();
        this.sort = in.readString();
        this.page = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public static final Parcelable.Creator<ListFilter> CREATOR = new Parcelable.Creator<ListFilter>() {
        @Override
        public ListFilter createFromParcel(Parcel source) {
            return new ListFilter(source);
        }

        @Override
        public ListFilter[] newArray(int size) {
            return new ListFilter[size];
        }
    };
}
