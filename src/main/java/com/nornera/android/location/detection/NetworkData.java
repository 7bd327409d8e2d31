/*
 * Holds a snapshot of a network connection: an int type, an int state and an optional subtype
 * name. It is built only through its nested Builder, whose fields the private constructor copies,
 * and it has no setters afterwards. equals and hashCode compare all three fields, and a null
 * subtype name matches only another null.
 */
package com.nornera.android.location.detection;

public class NetworkData
{

    //region Members

    private int connectionType;
    private int connectionState;
    private String subtypeName;

    //endregion

    //region Accessors

    public int getConnectionType()
    {
        return connectionType;
    }

    public int getConnectionState()
    {
        return connectionState;
    }

    public String getSubtypeName()
    {
        return subtypeName;
    }

    //endregion

    //region Equals & HashCode

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        NetworkData that = (NetworkData) o;

        if (connectionType != that.connectionType)
        {
            return false;
        }
        if (connectionState != that.connectionState)
        {
            return false;
        }
        return subtypeName != null ? subtypeName.equals(that.subtypeName) : that.subtypeName == null;
    }

    @Override
    public int hashCode()
    {
        int result = connectionType;
        result = 31 * result + connectionState;
        result = 31 * result + (subtypeName != null ? subtypeName.hashCode() : 0);
        return result;
    }

    @Override
    public String toString()
    {
        return "NetworkData{" +
                "connectionType=" + connectionType +
                ", connectionState=" + connectionState +
                ", subtypeName='" + subtypeName + '\'' +
                '}';
    }

    //endregion

    private NetworkData(Builder builder)
    {
        // Makes no checks, so builder fields that were never set arrive as 0, 0 and null.
        this.connectionType = builder.connectionType;
        this.connectionState = builder.connectionState;
        this.subtypeName = builder.subtypeName;

    }

    //region Builder

    public static class Builder
    {
        private int connectionType;
        private int connectionState;
        private String subtypeName;

        public Builder()
        {
            // No-op
        }

        public Builder setConnectionType(int connectionType)
        {
            this.connectionType = connectionType;
            return this;
        }

        public Builder setConnectionState(int connectionState)
        {
            this.connectionState = connectionState;
            return this;
        }

        public Builder setSubtypeName(String subtypeName)
        {
            this.subtypeName = subtypeName;
            return this;
        }

        /**
         * Returns a new object on each call, so changing the builder afterwards does not affect
         * data already built.
         */
        public NetworkData build()
        {
            return new NetworkData(this);
        }

    }

    //endregion
}
