/*
 * Checks a LocationSdkConfig against three floors and produces a copy with too-small values
 * raised. The floors are five minutes for both sleep latencies of VisitPredictionConfig and one
 * minute for the idle lifespan of ServiceConfig. isValid passes only when all three floors hold.
 * enforceLimits uses the same helpers and changes only the sections that fall short.
 */
package com.nornera.android.location.detection;

import java.util.concurrent.TimeUnit;

public class LocationConfigValidator
{
    /**
     * 300000 ms, the floor for the default sleep latency.
     */
    private static long minIntervalMillis = TimeUnit.MINUTES.toMillis(5);

    /**
     * 300000 ms, the floor for the maximum sleep latency.
     */
    private static long minFastIntervalMillis = TimeUnit.MINUTES.toMillis(5);

    /**
     * 60000 ms, the floor for the idle service lifespan.
     */
    private static long minWindowMillis = TimeUnit.MINUTES.toMillis(1);

    /**
     * A null section makes the whole config invalid, so such a config always goes through the
     * rebuild path in enforceLimits.
     */
    public boolean isValid(LocationSdkConfig config)
    {
        return  config != null &&
                isIntervalValid( config.getVisitPredictionConfig() ) &&
                isWindowValid( config.getServiceConfig() );
    }

    /**
     * A valid config comes back as the same instance, an invalid one as a new config built through
     * toBuilder, and null as null. Example: a default latency of 120000 ms and a maximum of 600000
     * ms become 300000 and 600000, because only the value below its floor is raised.
     */
    public LocationSdkConfig enforceLimits(LocationSdkConfig config)
    {
        if ( isValid(config) )
        {
            return config;
        }
        else
        {
            if (config != null)
            {
                LocationSdkConfig.Builder configBuilder = config.toBuilder();

                VisitPredictionConfig visitPredictionConfig = config.getVisitPredictionConfig();
                // A null VisitPredictionConfig is left to build(), which fills in the default.
                if ( visitPredictionConfig != null && !isIntervalValid(visitPredictionConfig) )
                {
                    VisitPredictionConfig.VisitPredictionConfigBuilder builder = visitPredictionConfig.toBuilder();

                    if ( visitPredictionConfig.getDefaultSleepLatency() < minIntervalMillis )
                    {
                        builder.setDefaultSleepLatency( minIntervalMillis );
                    }

                    if ( visitPredictionConfig.getMaxSleepLatency() < minFastIntervalMillis )
                    {
                        builder.setMaxSleepLatency( minFastIntervalMillis );
                    }

                    configBuilder.setVisitPredictionConfig( builder.build() );
                }

                ServiceConfig serviceConfig = config.getServiceConfig();
                // A null ServiceConfig gets no change here and reaches build() as it is.
                if (serviceConfig != null)
                {
                    if (serviceConfig.getIdleServiceLifespan() < minWindowMillis)
                    {
                        ServiceConfig raisedConfig = new ServiceConfig.ServiceConfigBuilder(serviceConfig).setIdleServiceLifespan(minWindowMillis).build();
                        configBuilder.setServiceConfig(raisedConfig);
                    }
                }
                return configBuilder.build();
            }

            return null;
        }
    }

    private boolean isIntervalValid(VisitPredictionConfig visitPredictionConfig)
    {
        return visitPredictionConfig != null &&
                visitPredictionConfig.getDefaultSleepLatency() >= minIntervalMillis &&
                visitPredictionConfig.getMaxSleepLatency() >= minFastIntervalMillis;
    }

    private boolean isWindowValid(ServiceConfig serviceConfig)
    {
        return serviceConfig != null &&
                serviceConfig.getIdleServiceLifespan() >= minWindowMillis;
    }
}
