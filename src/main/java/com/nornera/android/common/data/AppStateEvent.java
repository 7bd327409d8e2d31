/*
 * Bus event carrying an AppState string. Equality and hash depend only on that string, and null is
 * allowed.
 */
package com.nornera.android.common.data;

public class AppStateEvent implements BusEvent
{
    private @AppState String state;


    public AppStateEvent( @AppState String state )
    {
        this.state = state;
    }


    public @AppState String getState( )
    {
        return state;
    }


    @Override public boolean equals( Object o )
    {
        if ( this == o ) return true;
        if ( o == null || getClass() != o.getClass() ) return false;

        AppStateEvent that = ( AppStateEvent ) o;

        // Null-safe comparison: equal when both states are null or both strings are equal.
        return !( state != null ? !state.equals( that.state ) : that.state != null );

    }


    @Override public int hashCode( )
    {
        return state != null ? state.hashCode() : 0;
    }
}
