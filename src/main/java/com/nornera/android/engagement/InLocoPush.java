package com.nornera.android.engagement;

import android.content.Context;

import com.nornera.android.common.core.SdkInitializer;
import com.nornera.android.common.core.TaskCallback;
import com.nornera.android.core.annotations.ApiAccess;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.private_.Processor;
import com.nornera.android.core.private_.RunnableProcessor;
import com.nornera.android.core.private_.TaskRunner;
import com.nornera.android.core.private_.ThreadPools;
import com.nornera.android.engagement.core.EngageModules;
import com.nornera.android.engagement.private_.ComponentProvider;
import com.nornera.android.engagement.private_.DisplayHelper;
import com.nornera.android.engagement.private_.InLocoDataParser;
import com.nornera.android.engagement.private_.RemoteMessage;
import com.nornera.android.engagement.request.PushProvider;

import java.util.Map;

/**
 * Public push API; every operation that touches SDK state runs only after initialization succeeds.
 */
@ApiAccess
public class InLocoPush
{

    /**
     * Payload key for data meant for this SDK.
     */
    public final static String KEY_PUSH_DATA = "in_loco_data";

    /**
     * Clears all fields related to push registration.
     *
     * @param context - an instance of the current context.
     */
    public static void clearPushProvider(Context context)
    {
        SdkInitializer.initWithCallback(context, new TaskCallback()
        {
            @Override
            public void execute()
            {
                ComponentProvider.getDeviceRegistry().clear();
                updateDeviceRegistration();
            }

            @Override
            public void finish()
            {
                DevLogger.w("SDK initialization unsuccessful. Check the logs for more details.");
            }
        });
    }


    /**
     * Processes a raw message received and returns a wrapper object which
     * can be accessed by user.
     *
     * @param data - Message received either in background either in foreground.
     * @return An instance of the notification parsed, or null if decoding fails
     */
    public static PushMessage decodeReceivedMessage(final Context context, Map<String, String> data)
    {
        // Any parse failure is logged and turned into a null result instead of an exception.
        try
        {
            InLocoDataParser dataParser = new InLocoDataParser(new DisplayHelper(context));
            // Parsing runs on the caller's thread before initialization; only the receipt tracking
            // waits for it.
            final RemoteMessage remoteMessage = dataParser.parseFromMap(data);

            //Register push received
            SdkInitializer.initWithCallback(context, new TaskCallback()
            {
                @Override
                public void execute()
                {
                    registerMessageReceived(remoteMessage);
                }

                @Override
                public void finish()
                {
                    DevLogger.w("SDK initialization unsuccessful. Check the logs for more details.");
                }
            });

            // Returned at once, whether or not the receipt has been registered yet.
            return new PushMessage(remoteMessage);
        }
        catch (Exception e)
        {
            DevLogger.w("Failed to decode message result: " + e.getMessage(), e);
        }
        return null;
    }

    private static void postToBackgroundThread(Processor runnable)
    {
        TaskRunner.builder().setExecutor(ThreadPools.getBackgroundPool())
                .step(runnable)
                .setModule(EngageModules.MAIN_MODULE)
                .start();
    }

    /**
     * Ends in cancel() rather than start(), and nothing calls this method.
     */
    private static void postToInLocoThread(Processor runnable)
    {
        TaskRunner.builder().setExecutor(ThreadPools.getLooperDispatcher())
                .step(runnable)
                .setModule(EngageModules.MAIN_MODULE)
                .cancel();
    }

    /**
     * Presentation runs on the background pool, so it may happen after presentNotification
     * returns.
     */
    private static void present(final RemoteMessage remoteMessage, final int smallIcon, final int notificationColor, final String tag)
    {
        postToBackgroundThread(new RunnableProcessor()
        {
            @Override
            public void execute()
            {
                ComponentProvider.getPresenter().show(remoteMessage, smallIcon, notificationColor, tag);
            }
        });
    }

    /**
     * This method accepts different parameters to customize how the notification will look. See its overloads
     * if you want to configure the notification.
     * This signature enables you to set up a view identifier, which can be used to track your engagement views
     * more deeply.
     * Basically, you can use a tag to add an identifier to your engagement view.
     * Example: if your app works with a banking context and it presents a card to the user, you can use a tag called "cards_menu".
     *
     * @param context   Current context.
     * @param message   PushMessage to be presented.
     * @param smallIcon The resource id of the small icon.
     * @param viewTag   An alphanumeric tag, which can be used to identify your engagement views in dashboards and reports.
     * @return always true.
     */
    public static boolean presentNotification(Context context, final PushMessage message,
                                              final int smallIcon, String viewTag)
    {
        // Passes 0 as the notification color.
        return presentNotification(context, message, smallIcon, 0, viewTag);
    }

    private static void registerMessageReceived(RemoteMessage remoteMessage)
    {
        final RemoteMessage message = remoteMessage;
        postToBackgroundThread(new RunnableProcessor()
        {

            @Override
            public void execute()
            {
                ComponentProvider.getPushController().onReceived(message);
            }
        });
    }

    /**
     * Registers that a Notification has been opened by the user.
     *
     * @param context activity context
     * @param data    string data with message's payload
     */
    public static void registerNotificationClicked(final Context context, String data)
    {
        try
        {
            // Null payloads are logged and ignored instead of parsed.
            if (data == null)
            {
                DevLogger.w("Failed to register notification click: payload is null");
                return;
            }

            InLocoDataParser dataParser = new InLocoDataParser(new DisplayHelper(context));
            final RemoteMessage remoteMessage = dataParser.parseEngagement(data);

            // The returned context is unused.
            context.getApplicationContext();
            SdkInitializer.initWithCallback(context, new TaskCallback()
            {
                @Override
                public void execute()
                {
                    postToBackgroundThread(new RunnableProcessor()
                    {
                        @Override
                        public void execute()
                        {
                            // The click is recorded on the background pool after initialization.
                            ComponentProvider.getPushController().onClicked(remoteMessage);
                        }
                    });
                }

                @Override
                public void finish()
                {
                    DevLogger.w("SDK initialization unsuccessful. Check the logs for more details.");
                }
            });
        }
        catch (Exception e)
        {
            DevLogger.w("Failed to register notification click: " + e.getMessage(), e);
        }
    }

    /**
     * Registers that a Notification has been presented to the user.
     *
     * @param context activity context
     * @param data    string data with message's payload
     */
    public static void registerNotificationPresented(final Context context, String data)
    {
        try
        {
            if (data == null)
            {
                DevLogger.w("Failed to register notification presentation: payload is null");
                return;
            }

            InLocoDataParser dataParser = new InLocoDataParser(new DisplayHelper(context));
            final RemoteMessage remoteMessage = dataParser.parseEngagement(data);

            context.getApplicationContext();
            SdkInitializer.initWithCallback(context, new TaskCallback()
            {
                @Override
                public void execute()
                {
                    postToBackgroundThread(new RunnableProcessor()
                    {
                        @Override
                        public void execute()
                        {
                            // The presentation is recorded on the background pool after
                            // initialization.
                            ComponentProvider.getPushController().onDisplayed(remoteMessage);
                        }
                    });
                }

                @Override
                public void finish()
                {
                    DevLogger.w("SDK initialization unsuccessful. Check the logs for more details.");
                }
            });
        }
        catch (Exception e)
        {
            DevLogger.w("Failed to register notification presentation: " + e.getMessage(), e);
        }
    }

    /**
     * Registers that a Notification has been received.
     *
     * @param context activity context
     * @param data    string data with message's payload
     */
    public static void registerNotificationReceived(final Context context, String data)
    {
        try
        {
            if (data == null)
            {
                DevLogger.w("Failed to register notification received: payload is null");
                return;
            }

            InLocoDataParser dataParser = new InLocoDataParser(new DisplayHelper(context));
            final RemoteMessage remoteMessage = dataParser.parseEngagement(data);

            context.getApplicationContext();
            SdkInitializer.initWithCallback(context, new TaskCallback()
            {
                @Override
                public void execute()
                {
                    // Shares the receipt path used by decodeReceivedMessage.
                    registerMessageReceived(remoteMessage);
                }

                @Override
                public void finish()
                {
                    DevLogger.w("SDK initialization unsuccessful. Check the logs for more details.");
                }
            });
        }
        catch (Exception e)
        {
            DevLogger.w("Failed to register notification received: " + e.getMessage(), e);
        }
    }

    /**
     * Configures whether the device is enabled or disabled from receiving push notifications.
     *
     * @param context activity context
     * @param enabled is receiving push notifications
     */
    public static void setEnabled(Context context, final boolean enabled)
    {
        SdkInitializer.initWithCallback(context, new TaskCallback()
        {
            @Override
            public void execute()
            {
                ComponentProvider.getDeviceRegistry().setPushEnabled(enabled);
                // Registration is refreshed so the new enabled state is sent on.
                updateDeviceRegistration();
            }

            @Override
            public void finish()
            {
                DevLogger.w("SDK initialization unsuccessful. Check the logs for more details.");
            }
        });
    }

    /**
     * Sets the identification of the push provider used in the app.
     *
     * @param context      - Interface to global information about an application environment.
     * @param pushProvider - Class that contains the id of the push provider, its token and possible setup data that might
     *                     be required for its integration.
     */
    public static void setPushProvider(Context context, final PushProvider pushProvider)
    {
        // Null is rejected rather than treated as a clear; clearPushProvider is the explicit way
        // to remove it.
        if (pushProvider == null)
        {
            DevLogger.w("Null PushProvider received: push provider won't be set. If you wanted to clear push provider, please call clearPushProvider().");
            return;
        }

        SdkInitializer.initWithCallback(context, new TaskCallback()
        {
            @Override
            public void execute()
            {
                ComponentProvider.getDeviceRegistry().setPushProvider(pushProvider);
                updateDeviceRegistration();
            }

            @Override
            public void finish()
            {
                DevLogger.w("SDK initialization unsuccessful. Check the logs for more details.");
            }
        });
    }

    private static void updateDeviceRegistration()
    {
        // Avoid blocking the UI thread by running this operation in a background thread
        postToBackgroundThread(new RunnableProcessor()
        {
            @Override
            public void execute()
            {
                ComponentProvider.getPushController().stop();
            }
        });
    }

    /**
     * Presents the given message as a notification.
     * This signature enables you to set up a view identifier, which can be used to track your engagement views
     * more deeply.
     * Basically, you can use a tag to add an identifier to your engagement view.
     * Example: if your app works with a banking context and it presents a card to the user, you can use a tag called "cards_menu".
     *
     * @param context   Current context.
     * @param message   PushMessage to be presented.
     * @param smallIcon The resource id of the small icon.
     * @param viewTag   An alphanumeric tag, which can be used to identify your engagement views in dashboards and reports.
     * @return always true.
     */
    public static boolean presentNotification(Context context, final PushMessage message,
                                              final int smallIcon, final int notificationColor, String viewTag)
    {
        // Copies the public message into a RemoteMessage before waiting on initialization.
        final RemoteMessage remoteMessage
                = new RemoteMessage(message.getId(), message.getContent(), message.getActions(), message.getTrackers());

        SdkInitializer.initWithCallback(context, new TaskCallback()
        {
            @Override
            public void execute()
            {
                // viewTag is captured by the inner class, which Java 8 and later allow for
                // effectively final parameters.
                present(remoteMessage, smallIcon, notificationColor, viewTag);
            }

            @Override
            public void finish()
            {
                DevLogger.w("SDK initialization unsuccessful. Check the logs for more details.");
            }
        });
        // True only means the request was queued; it is returned even if initialization later
        // fails.
        return true;
    }

    /**
     * Decodes the payload and presents the notification with the fourth parameter of
     * {@link InLocoPush#presentNotification(Context, Map, int, int, String)} set to 0.
     * This signature enables you to set up a view identifier, which can be used to track your engagement views
     * more deeply.
     * Basically, you can use a tag to add an identifier to your engagement view.
     * Example: if your app works with a banking context and it presents a card to the user, you can use a tag called "cards_menu".
     *
     * @param context   Current context.
     * @param payload   The data payload of the incoming notification.
     * @param smallIcon The resource id of the small icon.
     * @param viewTag   An alphanumeric tag, which can be used to identify your engagement views in dashboards and reports.
     */
    public static boolean presentNotification(Context context, Map<String, String> payload,
                                              final int smallIcon, String viewTag)
    {
        // Passes 0 as the notification value.
        return presentNotification(context, payload, smallIcon, 0, viewTag);
    }

    /**
     * Helper method to decode and present the push notification automatically in the notification tray.
     *
     * @param context      Current context.
     * @param data         The data payload of the incoming notification.
     * @param smallIcon    The resource id of the small icon.
     * @param notificationFlags Value passed on to the notification presenter.
     */
    public static boolean presentNotification(Context context, Map<String, String> data,
                                              int smallIcon, int notificationFlags)
    {
        // Leaves the view tag null.
        return presentNotification(context, data, smallIcon, notificationFlags, null);
    }

    /**
     * Helper method to decode and present the push notification automatically in the notification tray.
     * This signature enables you to set up a view identifier, which can be used to track your engagement views
     * more deeply.
     * Basically, you can use a tag to add an identifier to your engagement view.
     * Example: if your app works with a banking context and it presents a card to the user, you can use a tag called "cards_menu".
     *
     * @param context   Current context.
     * @param payload   The data payload of the incoming notification.
     * @param smallIcon The resource id of the small icon.
     * @param notificationFlags Value passed on to the notification presenter.
     * @param viewTag   An alphanumeric tag, which can be used to identify your engagement views in dashboards and reports.
     * @return false if the payload is null or can't be decoded, true otherwise.
     */
    public static boolean presentNotification(Context context, Map<String, String> payload,
                                              int smallIcon, int notificationFlags, String viewTag)
    {
        // A null payload or a decode failure returns false; otherwise the call is queued and true
        // is returned.
        if (payload != null)
        {
            PushMessage message = decodeReceivedMessage(context, payload);
            if (message != null)
            {
                return presentNotification(context, message, smallIcon, notificationFlags, viewTag);
            }

        }
        return false;
    }

    /**
     * Presents the given message as a notification, without a view tag.
     *
     * @param context           Current context.
     * @param message           PushMessage to be presented.
     * @param smallIcon         The resource id of the small icon.
     * @param notificationColor Value passed on to the notification presenter.
     */
    public static void presentNotification(Context context, final PushMessage message,
                                           final int smallIcon, final int notificationColor)
    {
        presentNotification(context, message, smallIcon, notificationColor, null);
    }
}
