/*
 * Shows push messages as notifications and keeps the recorded notification permission and channel
 * id in DeviceRegistry current. show loads the message images through NotificationImageLoader,
 * then has NotificationRenderer post the notification, refreshes the enabled state and reports the
 * display to PushController. start arms a ten-second CancelableTimer that refreshes the same state
 * from the registry's stored channel id. handleClick reports the click to PushController before
 * letting the renderer act on it. Whenever the enabled state differs from the last one recorded, a
 * PushNotificationPermissionChanged event goes out on the EventBus.
 */
package com.nornera.android.engagement.private_;

import android.content.Context;

import com.nornera.android.common.data.ErrorReporter;
import com.nornera.android.common.data.EventBus;
import com.nornera.android.common.data.PushNotificationPermissionChanged;
import com.nornera.android.common.data.UncaughtExceptionEvent;
import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.private_.ApiException;
import com.nornera.android.core.private_.WrappedException;
import com.nornera.android.core.util.CancelableTimer;
import com.nornera.android.core.util.TimerCallback;
import com.nornera.android.core.util.Validator;
import com.nornera.android.engagement.core.EngageModules;

import java.util.concurrent.TimeUnit;

public class PushNotificationPresenter implements NotificationPresenter
{

    private static final String TAG = Logger.getTag(NotificationPresenter.class);

    /**
     * 10 × 1000 = 10000 ms between start and the first state refresh.
     */
    private static final long UPDATE_DELAY_MS = TimeUnit.SECONDS.toMillis(10);

    /**
     * Holds the timer created by the latest start call.
     */
    CancelableTimer updateTimer;
    private final NotificationRenderer renderer;
    private final NotificationImageLoader resourcesLoader;
    private final PushController pushController;
    private final ErrorReporter errorNotifier;
    private final DeviceRegistry deviceRegistry;
    private final EventBus eventStream;

    PushNotificationPresenter(Builder builder)
    {
        AppContext.setContext(builder.context);
        renderer = builder.renderer;
        resourcesLoader = builder.resourcesLoader;
        pushController = builder.pushController;
        errorNotifier = builder.errorNotifier;
        deviceRegistry = builder.deviceRegistry;
        eventStream = builder.eventStream;
    }

    public static class Builder
    {

        private NotificationRenderer renderer;
        private NotificationImageLoader resourcesLoader;
        private PushController pushController;
        private ErrorReporter errorNotifier;
        private DeviceRegistry deviceRegistry;
        private EventBus eventStream;
        private Context context;

        public Builder setRenderer(NotificationRenderer renderer)
        {
            this.renderer = renderer;
            return this;
        }

        public Builder setResourcesLoader(NotificationImageLoader resourcesLoader)
        {
            this.resourcesLoader = resourcesLoader;
            return this;
        }

        public Builder setPushController(PushController pushController)
        {
            this.pushController = pushController;
            return this;
        }

        public Builder setErrorNotifier(ErrorReporter errorNotifier)
        {
            this.errorNotifier = errorNotifier;
            return this;
        }

        public Builder setDeviceRegistry(DeviceRegistry deviceRegistry)
        {
            this.deviceRegistry = deviceRegistry;
            return this;
        }

        public Builder setEventStream(EventBus eventStream)
        {
            this.eventStream = eventStream;
            return this;
        }

        public Builder setContext(Context context)
        {
            this.context = context;
            return this;
        }

        public PushNotificationPresenter build()
        {
            // Every builder field, context included, is passed to Validator.notNull with a label
            // naming it before the presenter is created.
            Validator.notNull(renderer, "Notification Presenter");
            Validator.notNull(resourcesLoader, "Notification Resources Loader");
            Validator.notNull(pushController, "Push Controller");
            Validator.notNull(errorNotifier, "Error notifier");
            Validator.notNull(deviceRegistry, "Device Registry");
            Validator.notNull(eventStream, "Event Stream");
            Validator.notNull(context, "Context");
            return new PushNotificationPresenter(this);
        }

    }

    private void scheduleUpdate()
    {
        TimerCallback callback = new TimerCallback()
        {
            @Override
            public void onTimeout()
            {
                try
                {
                    // Ensures state is consistent when scheduling the update
                    PushNotificationPresenter.this.updateEnabledState(deviceRegistry.getChannelId());
                } catch (Throwable ex)
                {
                    // Failures inside the timer callback are published for the SDK module as
                    // UncaughtExceptionEvent instead of propagating out of onTimeout.
                    eventStream.publish(new UncaughtExceptionEvent(
                            Thread.currentThread(),
                            ex,
                            EngageModules.SDK_MODULE
                    ));
                }
            }
        };

        updateTimer = new CancelableTimer(eventStream.get(getClass().getSimpleName()), callback);
        // Starts the countdown; updateEnabledState runs when the timer reaches its timeout.
        updateTimer.start(UPDATE_DELAY_MS);
    }

    /**
     * Publishes PushNotificationPermissionChanged when no permission was ever recorded or when the
     * enabled state differs from the last recorded permission. Otherwise nothing is published.
     */
    private void updateEnabledState(String token)
    {
        // The enabled state is read before the channel id is stored, and the channel id is stored
        // even when no event is published.
        boolean isEnabled = isNotificationEnabled(token);
        ensureChannelId(token);
        // Example: last recorded true and now false stores false and publishes
        // PushNotificationPermissionChanged(false); a later call that is still false publishes
        // nothing, while with no recorded value the first call publishes.
        if (!deviceRegistry.hasLastNotificationPermission() || isEnabled != deviceRegistry.getLastNotificationPermission())
        {
            deviceRegistry.setLastNotificationPermission(isEnabled);
            eventStream.publish(new PushNotificationPermissionChanged(isEnabled));
        }
    }

    @Override
    public void start()
    {
        scheduleUpdate();
    }

    @Override
    public void show(final RemoteMessage message, final int smallIcon, final int notificationId, final String channelId)
    {
        // Rendering, the state refresh and onDisplayed all run inside the callback, so none of
        // them happens before image loading reports back.
        resourcesLoader.loadImages(
                message.getContent(),
                new NotificationImageLoader.ImageLoadCallback()
                {
                    @Override
                    public void onSuccess(NotificationIcons loadedIcons)
                    {
                        // Rendering first lets ensureChannel create the channel before
                        // updateEnabledState checks its importance.
                        renderer.show(message, loadedIcons, smallIcon, notificationId, channelId);
                        updateEnabledState(channelId);
                        pushController.onDisplayed(message);
                    }

                    @Override
                    public void onError(ApiException error)
                    {
                        DevLogger.w("Failed to load Push resources", error);
                        // A WrappedException is only logged through ErrorReporter and no
                        // notification is shown; any other error still shows a notification
                        // without images and reports it as displayed.
                        if (error instanceof WrappedException)
                        {
                            errorNotifier.logError(TAG, error, EngageModules.SDK_MODULE);
                        } else
                        {
                            renderer.show(message, smallIcon, notificationId, channelId);
                            updateEnabledState(channelId);
                            pushController.onDisplayed(message);
                        }
                    }
                }
        );
    }

    private void ensureChannelId(String channelId)
    {
        // A null id becomes the same default channel id the renderer uses, so this method never
        // writes null to the registry.
        channelId = channelId != null ? channelId : "in_loco_engage";
        String currentChannelId = deviceRegistry.getChannelId();
        // Writes only when the stored id differs from the resolved one.
        if (currentChannelId != null && currentChannelId.equals(channelId))
        {
            // Nothing to do.
        } else
        {
            deviceRegistry.setChannelId(channelId);
        }
    }

    @Override
    public boolean handleClick(RemoteMessage message)
    {
        // The controller learns of the click before the renderer starts any activity; the result
        // is the renderer's, true only when a message action was opened.
        pushController.onClicked(message);
        return renderer.handleClick(message);
    }

    protected boolean isNotificationEnabled(String channelId)
    {
        // The default channel id is the one checked when channelId is null.
        return NotificationChannelHelper.isChannelEnabled(AppContext.get(), channelId, "in_loco_engage");
    }
}
