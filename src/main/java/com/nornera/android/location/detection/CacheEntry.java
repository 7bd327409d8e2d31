/*
 * Tracks request state for one listener. The listener is fixed at construction, while a
 * three-state success value and a requestingScan flag change through setters and are cleared
 * together by reset.
 */
package com.nornera.android.location.detection;

public class CacheEntry
{

    private ServiceLocationListener listener;

    /**
     * Null means no outcome has been recorded yet; the constructor and reset both put it back to
     * null.
     */
    private Boolean success;

    private boolean requestingScan;

    public CacheEntry( ServiceLocationListener listener )
    {
        this.listener = listener;
        this.success = null;
        this.requestingScan = false;
    }

    public void setSuccess( Boolean success )
    {
        this.success = success;
    }

    public Boolean getSuccess()
    {
        return this.success;
    }

    public boolean isRequestingScan()
    {
        return this.requestingScan;
    }

    public void setRequestingScan( boolean requestingScan )
    {
        this.requestingScan = requestingScan;
    }

    /**
     * Returns the entry to its just-constructed state but keeps the same listener, so one entry
     * can be reused for another request cycle.
     */
    public void reset()
    {
        this.success = null;
        this.requestingScan = false;
    }

    public ServiceLocationListener getListener()
    {
        return listener;
    }

    @Override
    public boolean equals( Object o )
    {
        if( this == o ) return true;
        if( o == null || getClass() != o.getClass() ) return false;

        CacheEntry that = ( CacheEntry ) o;

        if( requestingScan != that.requestingScan ) return false;
        if( listener != null ? !listener.equals( that.listener ) : that.listener != null )
        {
            return false;
        }
        return success != null ? success.equals( that.success ) : that.success == null;

    }

    @Override
    public int hashCode()
    {
        // The hash covers the mutable success and requestingScan fields, so its value changes
        // whenever setSuccess, setRequestingScan or reset changes them.
        int result = listener != null ? listener.hashCode() : 0;
        result = 31 * result + ( success != null ? success.hashCode() : 0 );
        result = 31 * result + ( requestingScan ? 1 : 0 );
        return result;
    }

    @Override
    public String toString()
    {
        return "ScanRequestInfo{" +
                "listenerAttributes=" + listener +
                ", success=" + success +
                ", requestingScan=" + requestingScan +
                '}';
    }

}
