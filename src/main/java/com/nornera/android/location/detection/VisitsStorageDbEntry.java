/*
 * Holds one row of any of the three visit-storage tables as an immutable value, with type naming
 * the table (1, 2 or 4) and deciding which fields mean anything. Fingerprint rows use
 * fingerprintJson and fingerprintType, pipeline rows use currentState and pendingEventJson, and
 * states rows use stateJson and stateOrder. Entries are made only through the nested builder,
 * because the constructor is private.
 */
package com.nornera.android.location.detection;

import org.json.JSONObject;

public class VisitsStorageDbEntry
{

    /**
     * Table code 1, 2 or 4; VisitsStorageDb picks the table name, columns and insert or upsert
     * path from it.
     */
    private int type;

    private String id;

    private JSONObject fingerprintJson;

    private int currentState;

    private JSONObject pendingEventJson;

    /**
     * Flag type 1 to 4 selecting which fingerprint flag column a write sets to 1; entries read
     * back from the database leave it at 0.
     */
    private int fingerprintType;

    private JSONObject stateJson;

    private String stateOrder;

    public int getType()
    {
        return type;
    }

    public String getId()
    {
        return id;
    }

    public JSONObject getFingerprintJson()
    {
        return fingerprintJson;
    }

    public int getCurrentState()
    {
        return currentState;
    }

    public JSONObject getPendingEventJson()
    {
        return pendingEventJson;
    }

    /**
     * Compares all eight fields, so two entries for the same row differ if one was built for
     * writing with a fingerprintType and the other was read back with 0.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VisitsStorageDbEntry that = (VisitsStorageDbEntry) o;

        if (type != that.type) return false;
        if (currentState != that.currentState) return false;
        if (fingerprintType != that.fingerprintType) return false;
        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        if (fingerprintJson != null ? !fingerprintJson.equals(that.fingerprintJson) : that.fingerprintJson != null)
        {
            return false;
        }
        if (pendingEventJson != null ? !pendingEventJson.equals(that.pendingEventJson) : that.pendingEventJson != null)
        {
            return false;
        }
        if (stateJson != null ? !stateJson.equals(that.stateJson) : that.stateJson != null) return false;
        return stateOrder != null ? stateOrder.equals(that.stateOrder) : that.stateOrder == null;
    }

    public int getFingerprintType()
    {
        return fingerprintType;
    }

    public JSONObject getStateJson()
    {
        return stateJson;
    }

    public String getStateOrder()
    {
        return stateOrder;
    }

    @Override
    public int hashCode()
    {
        // Mixes the same eight fields that equals compares, each step multiplying by 31, so
        // entries that are equal hash equally.
        int result = type;
        result = 31 * result + (id != null ? id.hashCode() : 0);
        result = 31 * result + (fingerprintJson != null ? fingerprintJson.hashCode() : 0);
        result = 31 * result + currentState;
        result = 31 * result + (pendingEventJson != null ? pendingEventJson.hashCode() : 0);
        result = 31 * result + fingerprintType;
        result = 31 * result + (stateJson != null ? stateJson.hashCode() : 0);
        result = 31 * result + (stateOrder != null ? stateOrder.hashCode() : 0);
        return result;
    }

    @Override
    public String toString()
    {
        // The type is printed under the label table, since it names the table the row belongs to.
        return "VisitsStorageDbEntry{" + "table=" + type + ", id='" + id + '\'' + ", fingerprintJson=" + fingerprintJson +
            ", currentState=" + currentState + ", pendingEventJson=" + pendingEventJson + ", fingerprintType=" +
            fingerprintType + ", stateJson=" + stateJson + ", stateOrder='" + stateOrder + '\'' + '}';
    }

    /**
     * Copies the builder's fields, so changing the builder after build does not alter an entry
     * already built.
     */
    private VisitsStorageDbEntry(VisitsStorageDbEntryBuilder builder)
    {
        type = builder.type;
        id = builder.id;
        fingerprintJson = builder.fingerprintJson;
        currentState = builder.currentState;
        pendingEventJson = builder.pendingEventJson;
        fingerprintType = builder.fingerprintType;
        stateJson = builder.stateJson;
        stateOrder = builder.stateOrder;
    }

    /**
     * Unset fields stay 0 or null, so an entry built without setType has type 0, which
     * VisitsStorageDb maps to no table.
     */
    public static class VisitsStorageDbEntryBuilder
    {

        private int type;

        private String id;

        private JSONObject fingerprintJson;

        private int currentState;

        private JSONObject pendingEventJson;

        private int fingerprintType;

        private JSONObject stateJson;

        private String stateOrder;

        public VisitsStorageDbEntryBuilder setType(int type)
        {
            this.type = type;
            return this;
        }

        public VisitsStorageDbEntryBuilder setCurrentState(int current)
        {
            this.currentState = current;
            return this;
        }

        public VisitsStorageDbEntryBuilder setFingerprintType(int fingerprintType)
        {
            this.fingerprintType = fingerprintType;
            return this;
        }

        public VisitsStorageDbEntryBuilder setId(String id)
        {
            this.id = id;
            return this;
        }

        public VisitsStorageDbEntryBuilder setPendingEventJson(JSONObject pendingEventJson)
        {
            this.pendingEventJson = pendingEventJson;
            return this;
        }

        public VisitsStorageDbEntryBuilder setStateJson(JSONObject stateJson)
        {
            this.stateJson = stateJson;
            return this;
        }

        public VisitsStorageDbEntryBuilder setFingerprintJson(JSONObject fingerprintJson)
        {
            this.fingerprintJson = fingerprintJson;
            return this;
        }

        public VisitsStorageDbEntryBuilder setStateOrder(String stateOrder)
        {
            this.stateOrder = stateOrder;
            return this;
        }

        public VisitsStorageDbEntry build()
        {
            return new VisitsStorageDbEntry(this);
        }
    }
}
