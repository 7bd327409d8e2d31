/*
 * Holds a width and height as public floats and converts them to and from JSON through SizeJson.
 * Instances come from explicit sizes, an Android Rect or a JSON object, and they compare by value.
 */
package com.nornera.android.core.private_;

import android.graphics.Rect;

import org.json.JSONObject;

/**
 * Size of a rectangle defined by its sides dimensions.
 */
public class RectSize implements JsonModel
{
    public float width;
    public float height;

    public RectSize() {}

    public RectSize(float width, float height)
    {
        this.width = width;
        this.height = height;
    }

    public RectSize(JSONObject json)
    {
        this();
        // Keys that are missing or null in the JSON leave the field at 0.
        parseFromJSON(json);
    }

    public void setSize(float width, float height)
    {
        this.width = width;
        this.height = height;
    }

    public static RectSize fromRect(Rect rect)
    {
        // The Rect's integer width and height become floats; a Rect with left 10 and right 40
        // gives a width of 30.
        return new RectSize(rect.width(), rect.height());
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

        RectSize that = (RectSize)o;

        // Float.compare treats NaN as equal to NaN and 0.0f as different from -0.0f.
        if (Float.compare(that.width, width) != 0)
        {
            return false;
        }
        if (Float.compare(that.height, height) != 0)
        {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode()
    {
        // In Java -0.0f == +0.0f is true, so both zeros hash to 0, and sizes that equals accepts
        // always share a hash.
        int result = (width != +0.0f ? Float.floatToIntBits(width) : 0);
        result = 31 * result + (height != +0.0f ? Float.floatToIntBits(height) : 0);
        return result;
    }

    @Override
    public void parseFromJSON(JSONObject json)
    {
        SizeJson.fromJson(this, json);
    }

    @Override
    public JSONObject parseToJSON() throws NetworkException
    {
        return SizeJson.toJson(this);
    }

    @Override
    public String toString()
    {
        return "Size (" + width + "," + height + ")";
    }
}
