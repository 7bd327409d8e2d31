package com.nornera.android.engagement.request;

import com.nornera.android.core.annotations.ApiAccess;
import com.nornera.android.core.util.Validator;
import com.nornera.android.engagement.PushProviders;

/**
 * Use this class to construct a push provider using Airship
 */
@ApiAccess
public class AirshipPushProvider
{
  private AirshipPushProvider()
  {
  }

  /**
   * @param channelID Airship Channel ID
   * @return A push provider
   */
  public static PushProvider newProvider(String channelID)
  {
    // Fails with IllegalArgumentException from build() when channelID is null or empty, so callers
    // learn about a bad ID at once.
    return (new AirshipPushProvider.Builder())
        .setChannelId(channelID)
        .build();
  }

  @ApiAccess
  public static class Builder
  {
    private String channelId;

    /**
     * @return A push provider
     */
    public PushProvider build()
    {
      // Checked only at build time, so setChannelId may be called with null and then overwritten
      // before building.
      if (Validator.isNullOrEmpty(channelId))
      {
        throw new IllegalArgumentException("The Channel Id can't be empty.");
      }

      // The channel ID becomes the generic provider's token and the name comes from
      // PushProviders.AIRSHIP.
      return new PushProvider.Builder()
          .setName(PushProviders.AIRSHIP.toString())
          .setToken(channelId)
          .build();
    }

    /**
     * @param channelId Airship Channel ID
     * @return Builder
     */
    public AirshipPushProvider.Builder setChannelId(String channelId)
    {
      this.channelId = channelId;
      return this;
    }
  }
}
