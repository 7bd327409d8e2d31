/*
 * Turns a daily StandbyBucketStreamEvent into a string-keyed map holding the initial bucket, the
 * date and a list of per-hour transitions. Because the transitions come from a SortedMap, the list
 * runs in ascending hour order.
 */
package com.nornera.android.location.detection;

import com.nornera.android.core.util.MapUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;

public class StandbyBucketPayload
{
    private Integer initialStandbyBucket;
    private String eventDate;
    private SortedMap<Integer, Integer> transitionsMap;

    public StandbyBucketPayload(StandbyBucketStreamEvent event)
    {
        this.initialStandbyBucket = event.getInitialStandbyBucket();
        this.eventDate = event.getEventDate();
        this.transitionsMap = event.getTransitionsMap();
    }

    public Map<String, Serializable> toMap()
    {
        HashMap<String, Serializable> map = new HashMap<>();

        MapUtils.put(map, "initial_android_standby_bucket", initialStandbyBucket);
        MapUtils.put(map, "event_date", eventDate);

        // Needs a non-null transitions map; an empty map yields an empty list.
        List<Map<String, Serializable>> transitionsList = new ArrayList<>(transitionsMap.size());

        for (Map.Entry<Integer, Integer> entry : transitionsMap.entrySet())
        {
            // For transitions {9=20, 14=30}, the list holds two maps: hour 9 with bucket 20, then
            // hour 14 with bucket 30.
            transitionsList.add(transitionToMap(entry.getKey(), entry.getValue()));
        }

        MapUtils.put(map, "android_transitions_list", transitionsList);

        return map;
    }

    private Map<String, Serializable> transitionToMap(int hourOfDay, Integer standbyBucket)
    {
        HashMap<String, Serializable> map = new HashMap<>();

        map.put("hour_of_day", hourOfDay);
        MapUtils.put(map, "android_standby_bucket", standbyBucket);

        return map;
    }
}
