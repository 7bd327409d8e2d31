/*
 * Describes one network connectivity change as a bus event. It holds a connection type code, a
 * state code, optional Wi-Fi details (identifier, link speed) or mobile details (subtype, operator
 * names), and a timestamp. Each static factory fills only the fields that belong to its type and
 * leaves the rest null or zero. toMap turns an event into a key/value payload and skips absent or
 * non-positive values. matchesFields compares everything except the timestamp, so a publisher can
 * tell whether the connection really changed before stamping and sending a new event.
 */
package com.nornera.android.location.detection;

import com.nornera.android.core.util.Validator;
import com.nornera.android.common.data.BusEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NetworkConnectionEvent implements BusEvent
{

    private String identifier;
    private List<String> networkOperators;
    private long timestamp;
    private int connectionType;
    private int connectionState;
    private String subtype;
    private int linkSpeed;

    /**
     * Default event with type 1 and state 5, which getConnectionTypeName and
     * getConnectionStateName render as NONE and UNKNOWN; the tracker uses it when no network data
     * is available.
     */
    public NetworkConnectionEvent()
    {
        this.connectionType = 1;
        this.connectionState = 5;
    }

    /**
     * Wi-Fi event with type 2; subtype and networkOperators stay null. A linkSpeed of 0 or less is
     * later left out of toMap.
     */
    public static NetworkConnectionEvent ofWifi(int connectionState, String identifier, int linkSpeed)
    {
        NetworkConnectionEvent event = new NetworkConnectionEvent();
        event.connectionType = 2;
        event.connectionState = connectionState;
        event.identifier = identifier;
        event.linkSpeed = linkSpeed;

        return event;
    }

    /**
     * Mobile event with type 3; identifier stays null and linkSpeed stays 0. The operator list is
     * stored by reference as given.
     */
    public static NetworkConnectionEvent ofMobile(int connectionState, String subtype,
            List<String> networkOperators)
    {
        NetworkConnectionEvent event = new NetworkConnectionEvent();
        event.connectionType = 3;
        event.connectionState = connectionState;
        event.subtype = subtype;
        event.networkOperators = networkOperators;

        return event;
    }

    /**
     * Carries only a type and a state, for codes that have no extra details; any int is accepted
     * without checking.
     */
    public static NetworkConnectionEvent of(int connectionType, int connectionState)
    {
        NetworkConnectionEvent event = new NetworkConnectionEvent();
        event.connectionType = connectionType;
        event.connectionState = connectionState;

        return event;
    }


    /**
     * Returns the state of the connection aka {@code UNKNOWN}, {@code CONNECTED} and {@code DISCONNECTED} depending on the actual state of the connection
     *
     * @return string representation of the connection state
     */
    private String getConnectionStateName()
    {
        // Any state other than 5 or 6, including an unrecognised code, is reported as
        // DISCONNECTED.
        return connectionState == 5 ?
                "UNKNOWN" :
                connectionState == 6 ?
                        "CONNECTED" :
                        "DISCONNECTED";
    }

    /**
     * Returns the type of the connection aka NONE/WIFI/MOBILE/BLUETOOTH
     *
     * @return connection type as a string
     */
    private String getConnectionTypeName()
    {
        // Every code other than 1, 2 and 3 falls through to BLUETOOTH, so a code such as 9 prints
        // as BLUETOOTH here, while toMap writes no connection_type for it.
        return connectionType == 1 ?
                "NONE" :
                connectionType == 2 ?
                        "WIFI" :
                        connectionType == 3 ?
                                "MOBILE" :
                                "BLUETOOTH";
    }

    /**
     * Returns the connection type as an integer
     *
     * @return connection type
     */
    int getConnectionType()
    {
        return connectionType;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NetworkConnectionEvent that = (NetworkConnectionEvent) o;

        // Unlike matchesFields, equality includes the timestamp, so two events with identical
        // connection data taken at different times are not equal.
        if (connectionType != that.connectionType) return false;
        if (connectionState != that.connectionState) return false;
        if (linkSpeed != that.linkSpeed) return false;
        if (timestamp != that.timestamp) return false;
        if (identifier != null ? !identifier.equals(that.identifier) : that.identifier != null)
            return false;
        if (networkOperators != null ? !networkOperators.equals(that.networkOperators) : that.networkOperators != null)
            return false;
        return subtype != null ? subtype.equals(that.subtype) : that.subtype == null;

    }

    @Override
    public int hashCode()
    {
        // Uses the usual 31-multiplier fold over the same fields that equals compares; for type 2
        // and state 6 the first two steps give 2*31+6 = 68. The timestamp is folded by XOR-ing its
        // high and low 32 bits.
        int result = connectionType;
        result = 31 * result + connectionState;
        result = 31 * result + (identifier != null ? identifier.hashCode() : 0);
        result = 31 * result + linkSpeed;
        result = 31 * result + (networkOperators != null ? networkOperators.hashCode() : 0);
        result = 31 * result + (subtype != null ? subtype.hashCode() : 0);
        result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));
        return result;
    }

    @Override
    public String toString()
    {
        // Type and state are rendered by name, and null optional fields are left out; link speed
        // and timestamp are not printed.
        return "NetworkConnectionEvent{" +
                "connectionType=" + getConnectionTypeName() +
                ", connectionState=" + getConnectionStateName() +
                (identifier != null ? ", identifier=" + identifier : "") +
                (networkOperators != null ? ", networkOperators=" + networkOperators : "") +
                (subtype != null ? ", subtype=" + subtype : "") +
                '}';
    }

    public Map<String, Serializable> toMap()
    {
        // A new map is built on each call. A key appears only when its data is present: link_speed
        // only when above 0, and ssid or subtype only when non-empty. A Wi-Fi event with no
        // carrier info therefore yields only connection_type and connection_state.
        Map<String, Serializable> map = new HashMap<>();
        if (linkSpeed > 0)
        {
            map.put("link_speed", linkSpeed);
        }
        if (!Validator.isNullOrEmpty(identifier))
        {
            map.put("ssid", identifier);
        }
        if (!Validator.isNullOrEmpty(subtype))
        {
            map.put("subtype", subtype);
        }
        if (!Validator.isNullOrEmpty(networkOperators))
        {
            // The list is copied into an ArrayList because the map's values must be Serializable
            // and the List interface is not; the payload then no longer shares the event's list.
            map.put("network_operator_list", new ArrayList<>(networkOperators));
        }

        // An unrecognised type code adds no connection_type key; case 4 needs no break because it
        // is the last case.
        switch (connectionType)
        {
            case 1:
                map.put("connection_type", "no_connection");
                break;
            case 2:
                map.put("connection_type", "wifi");
                break;
            case 3:
                map.put("connection_type", "mobile");
                break;
            case 4:
                map.put("connection_type", "bluetooth");
        }

        // Likewise, a state code outside 5 to 7 adds no connection_state key.
        switch (connectionState)
        {
            case 5:
                map.put("connection_state", "unknown");
                break;
            case 6:
                map.put("connection_state", "connected");
                break;
            case 7:
                map.put("connection_state", "disconnected");
        }

        return map;
    }


    /**
     * Checks whether the fields of the connection event are matching.
     * All fields except the timestamp are compared.
     *
     * @param connectionEvent the event that is compared
     * @return true if the fields of the two events match.
     */
    boolean matchesFields(Object connectionEvent)
    {
        // A null argument returns false, so any event differs from a missing previous event; the
        // tracker relies on this to publish its first event.
        if (this == connectionEvent) return true;
        if (connectionEvent == null || getClass() != connectionEvent.getClass()) return false;

        NetworkConnectionEvent that = (NetworkConnectionEvent) connectionEvent;

        if (connectionType != that.connectionType) return false;
        if (connectionState != that.connectionState) return false;
        if (linkSpeed != that.linkSpeed) return false;
        if (identifier != null ? !identifier.equals(that.identifier) : that.identifier != null)
            return false;
        if (networkOperators != null ? !networkOperators.equals(that.networkOperators) : that.networkOperators != null)
            return false;
        return subtype != null ? subtype.equals(that.subtype) : that.subtype == null;

    }

    /**
     * Sets the timestamp of the event
     *
     * @param timestamp in millis
     */
    public void setTimestamp(long timestamp)
    {
        // The tracker sets this just before publishing; the factories leave it at 0.
        this.timestamp = timestamp;
    }
}
