/*
 * Holds one parsed visit result: an event name and label, an optional location and four sets of
 * reliability entries. toModel converts each entry with its own toModel and packs the results into
 * a VisitResult, adding the location as a network GpsFix. EventSerializer handles JSON reading and
 * writing, reached through the JSONObject constructor or through parseFromJSON after the
 * no-argument constructor.
 */
package com.nornera.android.location.detection;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

import com.nornera.android.core.private_.JsonModel;
import com.nornera.android.core.private_.NetworkException;

public class PlaceVisit implements JsonModel {

    String name;
    Set<NamedReliability> namedReliabilities;
    String label;
    Set<IdReliability> idReliabilities;
    Set<TagReliability> tagReliabilities;
    LocationPoint location;
    Set<NameReliability> nameReliabilities;

    /**
     * A null set yields an empty set, never null, so the built VisitResult receives four non-null
     * sets, while a null location yields a null fix.
     */
    public VisitResult toModel() {
        Set<Place> places = new HashSet<>();
        if (namedReliabilities != null) {
            for (final NamedReliability namedReliability : namedReliabilities) {
                places.add(namedReliability.toModel());
            }
        }

        Set<Label> labels = new HashSet<>();
        if (idReliabilities != null) {
            for (final IdReliability idReliability : idReliabilities) {
                labels.add(idReliability.toModel());
            }
        }

        Set<UserContext> userContexts = new HashSet<>();
        if (tagReliabilities != null) {
            for (final TagReliability tagReliability : tagReliabilities) {
                userContexts.add(tagReliability.toModel());
            }
        }

        Set<StoreChain> storeChains = new HashSet<>();
        if (nameReliabilities != null) {
            for (final NameReliability nameReliability : nameReliabilities) {
                storeChains.add(nameReliability.toModel());
            }
        }

        // name becomes the event id and label becomes the event type.
        return new VisitResult.Builder()
                .setPlaceSet(places)
                .setLabelSet(labels)
                .setUserContextSet(userContexts)
                .setStoreChainSet(storeChains)
                .setEventId(name)
                .setEventType(label)
                .setGpsFix(location != null ? location.toNetworkLocation() : null)
                .build();
    }

    /**
     * Chains to the no-argument constructor, then fills the fields from the JSON.
     */
    public PlaceVisit(JSONObject jsonObject) {
        this();
        parseFromJSON(jsonObject);
    }

    public PlaceVisit() {

    }

    @Override
    public void parseFromJSON(final JSONObject jsonObj) {
        EventSerializer.parseEvent(this, jsonObj);
    }

    @Override
    public JSONObject parseToJSON() throws NetworkException {
        return EventSerializer.serializeEvent(this);
    }
}
