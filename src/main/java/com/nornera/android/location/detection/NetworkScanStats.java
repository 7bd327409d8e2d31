/*
 * Holds network scan statistics (scan size, score, similarity) as a JSON model and converts them
 * to and from ConnectionDetail. NetworkScanStatsJson handles the JSON keys.
 */
package com.nornera.android.location.detection;

import com.nornera.android.core.private_.JsonModel;
import com.nornera.android.core.private_.NetworkException;
import org.json.JSONObject;

public class NetworkScanStats implements JsonModel
{
    /**
     * scanSize and similarity are boxed, so they may be null and are then missing from the JSON.
     * score is a primitive that defaults to 0.0.
     */
    Integer scanSize;

    double score;

    Double similarity;

    public NetworkScanStats()
    {
    }

    public ConnectionDetail toModel()
    {
        return new ConnectionDetail.Builder()
                .setScanSize(scanSize)
                .setSimilarity(similarity)
                .setScore(score)
                .build();
    }

    @Override
    public void parseFromJSON(JSONObject jsonObject)
    {
        NetworkScanStatsJson.fromJson(this, jsonObject);
    }

    @Override
    public JSONObject parseToJSON() throws NetworkException
    {
        return NetworkScanStatsJson.toJson(this);
    }

    public NetworkScanStats(ConnectionDetail connectionDetail)
    {
        this.scanSize = connectionDetail.getScanSize();
        this.score = connectionDetail.getScore();
        this.similarity = connectionDetail.getSimilarity();
    }
}
