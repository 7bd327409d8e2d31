package com.nornera.android.common;

import android.location.Address;

import com.nornera.android.core.annotations.ApiAccess;

/**
 * An address taking part in a transaction, with the caller's name for its role (the type). Two
 * instances are equal when their type and address are.
 */
@ApiAccess
public class TransactionAddress
{
    private final String type;
    private final Address address;

    public TransactionAddress(String type, Address address)
    {
        this.type = type;
        this.address = address;
    }

    public String getType()
    {
        return type;
    }

    public Address getAddress()
    {
        return address;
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

        TransactionAddress that = (TransactionAddress) o;

        if (type != null ? !type.equals(that.type) : that.type != null)
        {
            return false;
        }
        return address != null ? address.equals(that.address) : that.address == null;
    }

    @Override
    public int hashCode()
    {
        int result = type != null ? type.hashCode() : 0;
        result = 31 * result + (address != null ? address.hashCode() : 0);
        return result;
    }
}
