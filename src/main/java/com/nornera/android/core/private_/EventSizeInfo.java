package com.nornera.android.core.private_;

/**
 * Pairs a row id, as a string ready for removeRecords, with the length of its stored value text.
 */
public class EventSizeInfo
{
    /*
     * State
     * ************************************************************************
     */

    /** The storage row id of the entry. */
    private String rowId;

    /** The byte size of the entry. */
    private long binarySize;

    /*
     * Public Constructors
     * ************************************************************************
     */

    /**
     * Basic constructor, mapping a row id to its byte size.
     *
     * @param rowId Row id of the entry.
     * @param binarySize Byte size of the entry.
     *
     */
    public EventSizeInfo(String rowId, long binarySize)
    {
        this.rowId = rowId;
        this.binarySize = binarySize;
    }

    /*
     * Public Methods
     * ************************************************************************
     */

    public String getRowId()
    {
        return rowId;
    }

    public long getBinarySize()
    {
        return binarySize;
    }

    @Override
    public boolean equals(Object o)
    {
        if(this == o)
        {
            return true;
        }

        if(o == null || getClass() != o.getClass())
        {
            return false;
        }

        EventSizeInfo that = (EventSizeInfo) o;

        if(binarySize != that.binarySize)
        {
            return false;
        }
        // Equal only when both the id and the size match.
        return rowId != null ? rowId.equals(that.rowId) : that.rowId == null;
    }

    @Override
    public int hashCode()
    {
        int result = rowId != null ? rowId.hashCode() : 0;
        result = 31 * result + (int) (binarySize ^ (binarySize >>> 32));
        return result;
    }

    @Override
    public String toString()
    {
        return "EventEntrySizeInfo{" +
                "rowId='" + rowId + '\'' +
                ", binarySize=" + binarySize +
                '}';
    }
}
