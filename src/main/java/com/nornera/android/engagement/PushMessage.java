package com.nornera.android.engagement;

import com.nornera.android.core.annotations.ApiAccess;
import com.nornera.android.engagement.private_.RemoteMessage;

/**
 * Engagement's wrapper of the message parsed from a data received.
 */
@ApiAccess
public class PushMessage extends RemoteMessage
{

    /**
     * Copies the fields of a parsed message into the public wrapper.
     */
    PushMessage(final RemoteMessage message)
    {
        super(message.getId(), message.getContent(), message.getActions(), message.getTrackers());
    }

    /**
     * Retrieves the icon URL of the remote message received.
     *
     * @return the {@link String} representation of the icon URL.
     */
    public String getIconUrl()
    {
        return super.getContent().getIconUrl();
    }

    /**
     * Retrieves the first action specified in the remote message received.
     *
     * @return the {@link String} representation of the first action.
     */
    public String getMainAction()
    {
        // Throws if the message carries no action URIs, since index 0 is read without a check.
        return super.getActions().getMainAction().get(0);
    }

    /**
     * Retrieves the String representation of the message of the remote message received.
     *
     * @return the String representation of the remote message payload received.
     */
    public String getMessage()
    {
        return super.getContent().getMessage();
    }

    /**
     * Retrieves the String representation of the title of the remote message received.
     *
     * @return the String representation of the remote message title received.
     */
    public String getTitle()
    {
        return super.getContent().getTitle();
    }
}
