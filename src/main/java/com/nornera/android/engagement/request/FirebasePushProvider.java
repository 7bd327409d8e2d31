package com.nornera.android.engagement.request;

import com.nornera.android.core.annotations.ApiAccess;
import com.nornera.android.core.util.Validator;
import com.nornera.android.engagement.PushProviders;

/**
 * Use this class to construct a PushProvider using Firebase push notifications
 */
@ApiAccess
public class FirebasePushProvider
{
  private FirebasePushProvider()
  {
  }

  /**
   * @param firebaseToken Firebase token
   * @return A push provider
   */
  public static PushProvider newProvider(String firebaseToken)
  {
    // Throws IllegalArgumentException when firebaseToken is null or empty, since build() validates
    // it.
    return (new Builder())
        .setFirebaseToken(firebaseToken)
            .build();
  }


  @ApiAccess
  public static class Builder
  {
    private String firebaseToken;

    /**
     * @return A Push Provider
     */
    public PushProvider build()
    {
      // Validation happens only here, so the setter accepts any value, including null, until build
      // is called.
      if (Validator.isNullOrEmpty(firebaseToken))
      {
        throw new IllegalArgumentException("The Firebase token can't be empty");
      }

      // The Firebase token is stored as the generic token, under the name taken from
      // PushProviders.FIREBASE.
      return new PushProvider.Builder()
          .setName(PushProviders.FIREBASE.toString())
          .setToken(firebaseToken)
          .build();
    }

    /**
     * @param firebaseToken Firebase token
     * @return Builder
     */
    public Builder setFirebaseToken(String firebaseToken)
    {
      this.firebaseToken = firebaseToken;
      return this;
    }
  }
}
