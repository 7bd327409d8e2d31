/*
 * Serializable model of a pushed message, made of an id, content (title, message, icon URL and
 * optional image URL), actions (a list of main-action strings) and trackers (received, impression
 * and engaged URL lists). The RemoteMessage constructor checks that each part and its required
 * members are non-null before storing them. RemoteMessageContentBuilder.build additionally rejects
 * an empty title, message or icon URL. Every nested part also implements Serializable.
 */
package com.nornera.android.engagement.private_;

import com.nornera.android.core.util.Validator;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class RemoteMessage implements Serializable
{

    public RemoteMessage(String id, RemoteMessageContent content, RemoteMessageActions actions,
                         RemoteMessageTrackers trackers)
    {

        // The checks run in order and stop at the first failure. The content's fields are read
        // directly, because the enclosing class can access the nested class's private fields.
        Validator.notNull(id, "Id");

        Validator.notNull(content, "Content");
        Validator.notNull(content.title, "Content title");
        Validator.notNull(content.message, "Content message");
        Validator.notNull(content.iconUrl, "Content icon");

        Validator.notNull(actions, "Actions");
        // Only the list reference is checked, so an empty mainAction list passes.
        Validator.notNull(actions.getMainAction(), "Actions");

        Validator.notNull(trackers, "Trackers");
        // The tracker lists are only checked for null, so empty lists pass.
        Validator.notNull(trackers.getEngagedUrls(), "Engaged Urls");
        Validator.notNull(trackers.getImpressionUrls(), "Impression Urls");
        Validator.notNull(trackers.getReceivedUrls(), "Received Urls");

        this.id = id;
        this.content = content;
        this.actions = actions;
        this.trackers = trackers;
    }

    public RemoteMessageActions getActions()
    {
        return actions;
    }

    public RemoteMessageContent getContent()
    {
        return content;
    }

    public String getId()
    {
        return id;
    }

    public RemoteMessageTrackers getTrackers()
    {
        return trackers;
    }

    /**
     * Created only through its builder, which requires a non-empty title, message and icon URL.
     */
    public static class RemoteMessageContent implements Serializable
    {

        public String getImageUrl()
        {
            return imageUrl;
        }

        @Override
        public String toString()
        {
            return "Content{" +
                    "title='" + title + '\'' +
                    ", message='" + message + '\'' +
                    ", iconUrl='" + iconUrl + '\'' +
                    ", imageUrl='" + imageUrl + '\'' +
                    '}';
        }

        /**
         * Private, so build() and its checks are the only way to create content.
         */
        private RemoteMessageContent(RemoteMessageContentBuilder builder)
        {
            this.title = builder.title;
            this.message = builder.message;
            this.iconUrl = builder.iconUrl;
            this.imageUrl = builder.imageUrl;
        }

        private final String title;

        public String getTitle()
        {
            return title;
        }

        public String getMessage()
        {
            return message;
        }

        public String getIconUrl()
        {
            return iconUrl;
        }

        private final String message;
        private final String iconUrl;
        private final String imageUrl;

        public static class RemoteMessageContentBuilder
        {
            public RemoteMessageContentBuilder()
            {

            }

            private String title;
            private String message;
            private String iconUrl;
            private String imageUrl;


            public RemoteMessageContentBuilder setTitle(String title)
            {
                this.title = title;
                return this;
            }

            public RemoteMessageContentBuilder setMessage(String message)
            {
                this.message = message;
                return this;
            }

            public RemoteMessageContentBuilder setIconUrl(String iconUrl)
            {
                this.iconUrl = iconUrl;
                return this;
            }

            public RemoteMessageContentBuilder setImageUrl(String imageUrl)
            {
                this.imageUrl = imageUrl;
                return this;
            }

            /**
             * The image URL is the only content field allowed to be null or empty.
             */
            public RemoteMessageContent build()
            {
                Validator.notNullNorEmpty(title, "Title");
                Validator.notNullNorEmpty(message, "Message");
                Validator.notNullNorEmpty(iconUrl, "Icon Url");

                return new RemoteMessageContent(this);
            }
        }
    }

    /**
     * Holds URL lists for the three tracking events, each of the same List<String> type that
     * EngagementApi's trackReceived, trackImpressions and trackEngaged accept.
     */
    public static class RemoteMessageTrackers implements Serializable
    {
        private final List<String> receivedUrls;

        public RemoteMessageTrackers(List<String> receivedUrls, List<String> impressionUrls,
                                     List<String> engagedUrls)
        {
            Collections.unmodifiableList(receivedUrls);
            Collections.unmodifiableList(impressionUrls);
            Collections.unmodifiableList(engagedUrls);

            this.receivedUrls = receivedUrls;
            this.impressionUrls = impressionUrls;
            this.engagedUrls = engagedUrls;
        }

        public List<String> getReceivedUrls()
        {
            return receivedUrls;
        }

        public List<String> getImpressionUrls()
        {
            return impressionUrls;
        }

        public List<String> getEngagedUrls()
        {
            return engagedUrls;
        }

        private final List<String> impressionUrls;
        private final List<String> engagedUrls;

        @Override
        public String toString()
        {
            return "Trackers{" +
                    "receivedUrls=" + receivedUrls +
                    ", impressionUrl=" + impressionUrls +
                    ", engagedUrls=" + engagedUrls +
                    '}';
        }
    }

    public static class RemoteMessageActions implements Serializable
    {

        public RemoteMessageActions(List<String> mainAction)
        {
            Collections.unmodifiableList(mainAction);

            this.mainAction = mainAction;


        }

        public List<String> getMainAction()
        {
            return mainAction;
        }

        @Override
        public String toString()
        {
            return "Actions{" +
                    "mainAction=" + mainAction +
                    '}';
        }

        public List<String> mainAction;


    }

    @Override
    public String toString()
    {
        // The id is left out of this string.
        return "RemoteMessage{" +
                "content=" + content +
                ", actions=" + actions +
                ", trackers=" + trackers +
                '}';
    }

    private final String id;
    private final RemoteMessageContent content;
    private final RemoteMessageActions actions;
    private final RemoteMessageTrackers trackers;

}
