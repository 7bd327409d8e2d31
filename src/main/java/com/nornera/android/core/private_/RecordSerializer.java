/*
 * Turns event entries into a Payload, with shared data implementations may attach to each batch.
 */
package com.nornera.android.core.private_;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;
import java.util.Map;

public interface RecordSerializer {

    Payload serialize(List<EventEntry> entries) throws IOException;

    void addCommonData(Map<String, Serializable> commonData);
}
