package com.nornera.android.engagement.private_;

/**
 * Immutable pair of a registration count and an enabled flag, compared by value.
 */
public class RegisterStatus
{
    private int count;
    private boolean enabled;

    public RegisterStatus(int count, boolean enabled)
    {
        this.count = count;
        this.enabled = enabled;
    }

    public int getCount() {
        return count;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RegisterStatus that = (RegisterStatus) o;
        return enabled == that.enabled && count == that.count;
    }

    @Override
    public int hashCode()
    {
        int result = count;
        // Uses the same two fields as equals. For example, count 2 and enabled gives 961*2+1 =
        // 1923.
        result = 31 * 31 * result + (enabled ? 1 : 0);
        return result;
    }
}
