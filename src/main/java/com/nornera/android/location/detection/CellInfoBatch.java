/*
 * Converts between a BluetoothSnapshot, which holds a collection of MobileNetworkInfo plus a
 * timestamp, and a JSON-serialisable batch of CellInfoRecord entries. CellInfoBatchJson does the
 * JSON work by reading and writing the package-private cells and timestamp fields directly.
 */
package com.nornera.android.location.detection;

import com.nornera.android.core.private_.JsonModel;
import com.nornera.android.core.private_.NetworkException;
import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONObject;

public class CellInfoBatch implements JsonModel
{
    Collection<CellInfoRecord> cells;

    long timestamp;

    public CellInfoBatch()
    {

    }

    public BluetoothSnapshot toModel()
    {
        // A batch parsed from JSON without a "network_info" key still has null cells. They are
        // replaced by an empty list here, so the snapshot then holds no network infos.
        if(this.cells == null)
        {
            this.cells = new ArrayList<CellInfoRecord>();
        }

        Collection<MobileNetworkInfo> networkInfos = new ArrayList<MobileNetworkInfo>();
        for(CellInfoRecord cellInfo : cells)
        {
            networkInfos.add(cellInfo.toModel());
        }

        return new BluetoothSnapshot(networkInfos, timestamp);
    }

    @Override
    public void parseFromJSON(JSONObject jsonObject)
    {
        CellInfoBatchJson.fromJson(this, jsonObject);
    }

    @Override
    public JSONObject parseToJSON() throws NetworkException
    {
        return CellInfoBatchJson.toJson(this);
    }

    public CellInfoBatch(BluetoothSnapshot bluetoothSnapshot)
    {
        this.cells = new ArrayList<CellInfoRecord>();

        Collection<MobileNetworkInfo> networkInfos = bluetoothSnapshot.getMobileNetworkInfos();
        for(MobileNetworkInfo networkInfo : networkInfos)
        {
            // Null infos are skipped, so a snapshot with three infos, one of them null, yields two
            // records.
            if(networkInfo != null)
            {
                this.cells.add(new CellInfoRecord(networkInfo));
            }
        }

        this.timestamp = bluetoothSnapshot.getTimestamp();
    }
}
