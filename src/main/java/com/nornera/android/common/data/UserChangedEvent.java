/*
 * Bus event carrying the InLocoUser it was built with, held as given.
 */
package com.nornera.android.common.data;

public class UserChangedEvent implements BusEvent
{
    private InLocoUser user;


    public UserChangedEvent( InLocoUser user )
    {
        this.user = user;
    }


    public InLocoUser getUser( )
    {
        return user;
    }
}
