/*
 * Represents a transport ticket record with fixed identifying strings, a mutable amount and count,
 * and a list of key/value items. addItem replaces any item whose key matches case-insensitively by
 * removing it before appending the new one. The Parcel pair encodes the list as its length
 * followed by key and value strings, with -1 standing for a null list.
 */
package app.model2;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class TransportTicket implements Parcelable {

    /**
     * A key/value pair. Within one TransportTicket, keys are compared case-insensitively.
     */
    public static class TransactionItem {

        public String key;
        public String value;

        public TransactionItem(String key, String value) {

            this.key = key;
            this.value = value;

        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }

    }

    //our data variables
    public final String id;
    public final String code;
    public final String date;
    public final String type;
    public final String note;
    public final String reference;
    /**
     * Both amount and items are written to the Parcel, so both survive a round trip.
     */
    public double amount;
    /**
     * count and amount stay 0 unless the eight-argument constructor, a Parcel read or a direct
     * assignment sets them.
     */
    public int count = 0;
    /**
     * Null until the first addItem or a Parcel read with a non-negative size. Both the six- and
     * eight-argument constructors leave it null.
     */
    public List<TransactionItem> items;

    protected TransportTicket(Parcel in) {
        id = in.readString();
        code = in.readString();
        date = in.readString();
        type = in.readString();
        note = in.readString();
        reference = in.readString();
        count = in.readInt();
        amount = in.readDouble();
        // The write side marks a null list with -1, so only a negative size skips creating items.
        // A size of 0 gives an empty, non-null list.
        int size = in.readInt();
        if(size >= 0) {
            items = new ArrayList<>(size);
            for(int i = 0; i < size; i++) {
                String key = in.readString();
                String value = in.readString();
                items.add(new TransactionItem(key, value));
            }
        }
    }

    /**
     * Example: with items [Fare=2, Zone=A], adding fare=3 removes Fare at index 0 and then
     * appends, giving [Zone=A, fare=3]. The replaced entry moves to the end rather than keeping
     * its place.
     */
    public void addItem(TransactionItem item) {

        if(items == null) {
            items = new ArrayList<>();
        }

        if(items.size() > 0) {

            for(int i = 0; i < items.size(); i++) {

                if(items.get(i).getKey().equalsIgnoreCase(item.getKey())) {
                    items.remove(i);
                }

            }

            items.add(item);

        } else {
            items.add(item);
        }

    }

    public List<TransactionItem> getItems() {
        return items;
    }

    public int getCount() {
        return count;
    }

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getReference() {
        return reference;
    }

    public String getDate() {
        return date;
    }

    public double getAmount() {
        return amount;
    }

    public String getNote() {
        return note;
    }

    public String getType() {
        return type;
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(id);
        dest.writeString(code);
        dest.writeString(date);
        dest.writeString(type);
        dest.writeString(note);
        dest.writeString(reference);
        dest.writeInt(count);
        dest.writeDouble(amount);
        // For two items this writes 2, key1, value1, key2, value2. A null list writes only -1.
        if(items == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(items.size());
            for(TransactionItem item : items) {
                dest.writeString(item.key);
                dest.writeString(item.value);
            }
        }

    }

    public static final Creator<TransportTicket> CREATOR = new Creator<TransportTicket>() {
        @Override
        public TransportTicket createFromParcel(Parcel in) { return new TransportTicket(in); }
        @Override
        public TransportTicket[] newArray(int size) { return new TransportTicket[size]; }
    };

    /**
     * Leaves amount at 0.0, count at 0 and items null.
     */
    public TransportTicket(
            String id,
            String code,
            String date,
            String type,
            String note,
            String reference
    ) {

        this.id = id;
        this.code = code;
        this.date = date;
        this.type = type;
        this.note = note;
        this.reference = reference;

    }

    /**
     * Same as the six-argument form but also sets amount and count; items still start null.
     */
    public TransportTicket(
            String id,
            String code,
            String date,
            String type,
            String note,
            String reference,
            double amount,
            int count
    ) {

        this.id = id;
        this.code = code;
        this.date = date;
        this.amount = amount;
        this.type = type;
        this.note = note;
        this.reference = reference;
        this.count = count;

    }

}
