/*
 * Holds one mobile cell's radio type, identifiers and signal strength as a JSON model, and
 * converts them to and from MobileNetworkInfo. The radio type is a string name here and an int
 * code on MobileNetworkInfo, and gsm/1, wcdma/3 and lte/2 are the only mapped pairs.
 */
package com.nornera.android.location.detection;

import com.nornera.android.core.private_.JsonModel;
import com.nornera.android.core.private_.NetworkException;
import org.json.JSONObject;

public class CellInfoRecord implements JsonModel
{
    String networkType;
    int cellId;
    int areaCode;
    int signalStrength;
    int mcc;
    int mnc;

    public CellInfoRecord()
    {
    }

    public MobileNetworkInfo toModel()
    {
        MobileNetworkInfo networkInfo = new MobileNetworkInfo();

        // Only "gsm", "wcdma" and "lte" set a type. Any other name, or null, leaves setNetworkType
        // uncalled, so the new MobileNetworkInfo keeps the type it starts with.
        if(networkType != null)
        {
            switch (networkType)
            {
                case "gsm":
                    networkInfo.setNetworkType(1);
                    break;
                case "wcdma":
                    networkInfo.setNetworkType(3);
                    break;
                case "lte":
                    networkInfo.setNetworkType(2);
                    break;
            }
        }

        networkInfo.setCellId(cellId);
        networkInfo.setAreaCode(areaCode);
        networkInfo.setSignalStrength(signalStrength);
        networkInfo.setMcc(mcc);
        networkInfo.setMnc(mnc);

        return networkInfo;
    }

    @Override
    public void parseFromJSON(JSONObject jsonObject)
    {
        CellInfoJson.fromJson(this, jsonObject);
    }

    @Override
    public JSONObject parseToJSON() throws NetworkException
    {
        return CellInfoJson.toJson(this);
    }

    public CellInfoRecord(MobileNetworkInfo networkInfo)
    {
        // A code other than 1, 2 or 3 leaves networkType null, and CellInfoJson then omits it from
        // the JSON. For example, code 3 becomes "wcdma" here and turns back into 3 in toModel.
        switch (networkInfo.getNetworkType()){
            case 1 :
                networkType = "gsm";
                break;
            case 3:
                networkType = "wcdma";
                break;
            case 2 :
                networkType = "lte";
                break;
        }

        cellId = networkInfo.getCellId();
        areaCode = networkInfo.getAreaCode();
        signalStrength = networkInfo.getSignalStrength();
        mcc = networkInfo.getMcc();
        mnc = networkInfo.getMnc();
    }
}
