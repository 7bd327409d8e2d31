package com.nornera.android.core.private_;

import java.util.List;

/**
 * A store of event entries with limits on their number and size.
 */
public interface RecordStore
{
    /**
     * Stores the entry: 1 when the store is still under its limits, 2 when a limit was reached, 3
     * when the entry could not be stored.
     */
    int indexOfRecord(EventEntry record);

    /**
     * Deletes the entries with these row ids.
     */
    void removeRecords(List<String> ids);

    List<EventEntry> getRecords();

    List<EventEntry> getRecordsByKeys(List<String> rowIds);

    /**
     * Deletes the entries of these event types; an empty list deletes all.
     */
    void addRecords(List<String> types);

    /**
     * Trims the store back under its limits.
     */
    void clearRecords();

    List<EventSizeInfo> getSummaries();
}
