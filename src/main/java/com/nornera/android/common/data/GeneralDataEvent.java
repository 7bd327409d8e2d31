/*
 * Event that wraps one UserRequestParams object, possibly null, which decides its equality, hash
 * and text form.
 */
package com.nornera.android.common.data;

public class GeneralDataEvent implements BusEvent
{

    private UserRequestParams userRequestParams;

    /**
     * The argument is stored by reference without checks; null is allowed and gives a hash of 0.
     */
    public GeneralDataEvent(UserRequestParams appsetupRequestParams)
    {
        this.userRequestParams = appsetupRequestParams;
    }

    public UserRequestParams getUserRequestParams()
    {
        return userRequestParams;
    }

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

        GeneralDataEvent that = (GeneralDataEvent) o;

        // Equality defers to UserRequestParams.equals, so two events holding distinct but equal
        // params objects compare equal.
        return userRequestParams != null ? userRequestParams.equals(that.userRequestParams)
              : that.userRequestParams == null;
    }

    @Override
    public int hashCode()
    {
        return userRequestParams != null ? userRequestParams.hashCode() : 0;
    }

    @Override
    public String toString()
    {
        return "GeneralDataEvent{" +
                   "userRequestParams=" + userRequestParams +
                   '}';
    }
}
