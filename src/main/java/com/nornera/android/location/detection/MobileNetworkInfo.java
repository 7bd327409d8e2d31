/*
 * Holds one mobile cell reading: the network kind, the cell and area identifiers, the signal in
 * dBm and the two operator codes. The GSM, LTE and WCDMA constructors fill it from the platform's
 * CellInfo objects. The no-argument constructor and the setters let callers fill it by hand
 * instead. isValid decides whether the reading is usable, and equals and hashCode compare all six
 * fields.
 */
package com.nornera.android.location.detection;

import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;

public class MobileNetworkInfo
{
    //region Members

    private int networkType;
    private int cellId;
    private int areaCode;
    private int signalStrength;
    private int mcc;
    private int mnc;

    //endregion

    //region Accessors

    public int getNetworkType()
    {
        return networkType;
    }

    public int getCellId()
    {
        return cellId;
    }

    public int getAreaCode()
    {
        return areaCode;
    }

    public int getSignalStrength()
    {
        return signalStrength;
    }

    public int getMcc()
    {
        return mcc;
    }

    public int getMnc()
    {
        return mnc;
    }

    //endregion

    public boolean isValid()
    {
        // Rejects a reading whose cell id or area code is 0 or Integer.MAX_VALUE, whose operator
        // codes fall outside 1 to 999, or whose signal is not between -150 inclusive and 0
        // exclusive. For example, mcc 100, mnc 20 and signalStrength -85 with nonzero ids pass. A
        // signalStrength of 0 fails, and so does an object from the no-argument constructor, where
        // every field is 0.
        return (cellId != Integer.MAX_VALUE
                && cellId != 0
                && areaCode != Integer.MAX_VALUE
                && areaCode != 0
                && mcc > 0
                && mcc <= 999
                && mnc > 0
                && mnc <= 999
                && signalStrength >= -150
                && signalStrength < 0);
    }

    //region Equals & HashCode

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

        MobileNetworkInfo that = (MobileNetworkInfo) o;

        if (networkType != that.networkType)
        {
            return false;
        }
        if (cellId != that.cellId)
        {
            return false;
        }
        if (areaCode != that.areaCode)
        {
            return false;
        }
        if (signalStrength != that.signalStrength)
        {
            return false;
        }
        if (mcc != that.mcc)
        {
            return false;
        }
        return mnc == that.mnc;

    }

    @Override
    public int hashCode()
    {
        // Uses the same six fields as equals, combined with the multiply-by-31 step, so equal
        // objects hash alike.
        int result = networkType;
        result = 31 * result + cellId;
        result = 31 * result + areaCode;
        result = 31 * result + signalStrength;
        result = 31 * result + mcc;
        result = 31 * result + mnc;
        return result;
    }

    @Override
    public String toString()
    {
        return "MobileNetworkInfo{" +
                "networkType=" + networkType +
                ", cellId=" + cellId +
                ", areaCode=" + areaCode +
                ", signalStrength=" + signalStrength +
                ", mcc=" + mcc +
                ", mnc=" + mnc +
                '}';
    }

    //endregion

    //region Constructors


    public MobileNetworkInfo()
    {
        // No-op
    }

    /**
     * GSM fills areaCode from the location area code, while the LTE constructor puts the tracking
     * area code in the same field.
     */
    public MobileNetworkInfo(CellInfoGsm data)
    {
        CellIdentityGsm cellIdentity = data.getCellIdentity();
        CellSignalStrengthGsm cellSignalStrength = data.getCellSignalStrength();

        networkType = 1; // GSM
        // Values are copied without checks; isValid is where out-of-range readings get filtered
        // out.
        cellId = cellIdentity.getCid();
        areaCode = cellIdentity.getLac();
        signalStrength = cellSignalStrength.getDbm();
        mcc = cellIdentity.getMcc();
        mnc = cellIdentity.getMnc();
    }

    //endregion

    //region Setters

    public void setNetworkType(int networkType)
    {
        this.networkType = networkType;
    }

    public void setCellId(int cellId)
    {
        this.cellId = cellId;
    }

    public void setAreaCode(int areaCode)
    {
        this.areaCode = areaCode;
    }

    public void setSignalStrength(int signalStrength)
    {
        this.signalStrength = signalStrength;
    }

    public void setMcc(int mcc)
    {
        this.mcc = mcc;
    }

    public void setMnc(int mnc)
    {
        this.mnc = mnc;
    }

    //endregion

    //region Create Object

    public MobileNetworkInfo(CellInfoLte data)
    {
        CellIdentityLte cellIdentity = data.getCellIdentity();
        CellSignalStrengthLte cellSignalStrength = data.getCellSignalStrength();

        networkType = 2; // LTE
        // LTE fills cellId from the cell identity and areaCode from the tracking area code, so
        // what areaCode means depends on networkType.
        cellId = cellIdentity.getCi();
        areaCode = cellIdentity.getTac();
        signalStrength = cellSignalStrength.getDbm();
        mcc = cellIdentity.getMcc();
        mnc = cellIdentity.getMnc();
    }

    public MobileNetworkInfo(CellInfoWcdma data)
    {
        CellIdentityWcdma cellIdentity = data.getCellIdentity();
        CellSignalStrengthWcdma cellSignalStrength = data.getCellSignalStrength();

        // Uses the same cid and lac getters as the GSM constructor, so only networkType tells the
        // two kinds apart.
        networkType = 3; // WCDMA
        cellId = cellIdentity.getCid();
        areaCode = cellIdentity.getLac();
        signalStrength = cellSignalStrength.getDbm();
        mcc = cellIdentity.getMcc();
        mnc = cellIdentity.getMnc();
    }

    //endregion
}
