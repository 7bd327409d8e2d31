/*
 * Turns a JSON engagement payload, taken either as a string or from a string map, into a
 * RemoteMessage. parseEngagement reads the required id, content, actions and trackers objects and
 * hands each to its own helper. Icon and image URLs are resolved against the device density
 * supplied by DisplayHelper. Any missing key or wrongly typed value surfaces as a JSONException,
 * not a partial message.
 */
package com.nornera.android.engagement.private_;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class InLocoDataParser
{
    private DisplayHelper displayHelper;

    public InLocoDataParser(DisplayHelper displayHelper)
    {
        this.displayHelper = displayHelper;
    }

    public RemoteMessage parseFromMap(Map<String, String> data) throws JSONException
    {
        // The whole engagement is one JSON string stored under a single map key.
        return parseEngagement(data.get("in_loco_data"));
    }

    RemoteMessage.RemoteMessageTrackers parseTrackers(JSONObject trackersJson) throws JSONException
    {
        // All three arrays are required; a missing one throws JSONException.
        return new RemoteMessage.RemoteMessageTrackers(
                parseUrlList(trackersJson.getJSONArray("received_urls")),
                parseUrlList(trackersJson.getJSONArray("impression_urls")),
                parseUrlList(trackersJson.getJSONArray("engaged_urls"))
        );
    }

    RemoteMessage.RemoteMessageActions parseActions(JSONObject actionsJson) throws JSONException
    {
        // Only the main_action array is read; it becomes a list of URL strings.
        JSONArray mainActionJson = actionsJson.getJSONArray("main_action");
        return new RemoteMessage.RemoteMessageActions(
                parseUrlList(mainActionJson)
        );
    }

    public RemoteMessage parseEngagement(String engagementJson) throws JSONException
    {
        // A getJSONObject or getString call on an absent key throws, so all four top-level fields
        // are mandatory.
        JSONObject engagement = new JSONObject(engagementJson);

        String id = engagement.getString("id");
        JSONObject contentJson = engagement.getJSONObject("content");
        JSONObject actionsJson = engagement.getJSONObject("actions");
        JSONObject trackersJson = engagement.getJSONObject("trackers");

        return new RemoteMessage(
                id,
                parseContent(contentJson),
                parseActions(actionsJson),
                parseTrackers(trackersJson)
        );
    }

    RemoteMessage.RemoteMessageContent parseContent(JSONObject contentJson) throws JSONException
    {
        // Fixed sizes fill the templates: 44×44 for the icon and 512×256 for the image, each with
        // the current density. Both URL fields are required.
        return new RemoteMessage.RemoteMessageContent.RemoteMessageContentBuilder()
                .setTitle(contentJson.getString("title"))
                .setMessage(contentJson.getString("message"))
                .setIconUrl(ImageUrlFormatter.replaceSizePlaceholders(
                        contentJson.getString("icon_url"),
                        44, 44,
                        displayHelper.getDensity()))
                .setImageUrl(ImageUrlFormatter.replaceSizePlaceholders(
                        contentJson.getString("image_url"),
                        512, 256,
                        displayHelper.getDensity()))
                .build();
    }

    /**
     * Keeps array order.
     */
    private static List<String> parseUrlList(JSONArray urlsJson) throws JSONException
    {
        List<String> urls = new ArrayList<>();
        for(int i=0; i < urlsJson.length(); i++)
        {
            String url = urlsJson.getString(i);
            urls.add(url);
        }

        return urls;
    }
}
