/*
 * Holds a user id and a UserAddress, both final and set only through Builder. equals and hashCode
 * combine both fields, each compared null-safely, so the same id with different addresses gives
 * unequal users.
 */
package com.nornera.android.common.data;

public final class InLocoUser
{
    private final String userId;

    private final UserAddress userAddress;


    public String getUserId( )
    {
        return userId;
    }


    public UserAddress getUserAddress( )
    {
        return userAddress;
    }


    @Override public boolean equals( Object o )
    {
        if ( this == o ) return true;
        // Requires the exact class; subclasses never compare equal.
        if ( o == null || InLocoUser.class != o.getClass() ) return false;

        InLocoUser that = ( InLocoUser ) o;

        if ( userId != null ? !userId.equals( that.userId ) : that.userId != null ) {
            return false;
        }
        return userAddress != null ? userAddress.equals( that.userAddress )
            : that.userAddress == null;

    }


    @Override public int hashCode( )
    {
        int result = userId != null ? userId.hashCode() : 0;
        // Example: both fields null give 0; otherwise 31 * hash(userId) + hash(userAddress).
        result = 31 * result + ( userAddress != null ? userAddress.hashCode() : 0 );
        return result;
    }


    @Override public String toString( )
    {
        return "InLocoUser{" +
                "userId='" + userId + '\'' +
                ", userAddress=" + userAddress +
                '}';
    }


    private InLocoUser( Builder builder )
    {
        userId = builder.userId;
        userAddress = builder.userAddress;
    }


    /**
     * Unset fields stay null; build does no checks.
     */
    public static class Builder
    {
        private String userId;

        private UserAddress userAddress;


        public Builder setUserId( String userId )
        {
            this.userId = userId;
            return this;
        }


        public Builder setUserAddress( UserAddress userAddress )
        {
            this.userAddress = userAddress;
            return this;
        }


        public InLocoUser build( )
        {
            return new InLocoUser( this );
        }
    }
}
