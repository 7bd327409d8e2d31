/*
 * Runs a fixed list of mode handlers over the current configs and resolves their per-mode entries
 * into one detection and one prediction config. updateModes resets the shared ModeConfigurations
 * to the given configs; each handler then reads its event, updates its store flags and adds
 * entries. The getters ask ModeResolver to resolve from those entries, so they must be called
 * after updateModes for the current event. All handlers share one LocationStateStore.
 */
package com.nornera.android.location.detection;

import android.content.Context;

import com.nornera.android.common.data.BusEvent;
import com.nornera.android.core.AppContext;

import java.util.ArrayList;
import java.util.List;

public class ModeConfigurator
{

  private LocationComponentsProvider modeProvider;
  /*package*/ List<ModeHandler> modeHandlers;
  /*package*/ ModeResolver configBuilder;
  private ModeConfigurations modeConfigurations;

  private ModeConfigurator(Builder builder)
  {
    AppContext.setContext(builder.context);
    this.modeProvider = builder.modeProvider;
    this.modeHandlers = new ArrayList<>();
    addHandlers(builder.modeStorage);
    // These first bases come straight from the provider and may be null. The first updateModes
    // replaces them.
    this.modeConfigurations = new ModeConfigurations(modeProvider.getVisitDetectionConfig(),
        modeProvider.getVisitPredictionConfig());
    this.configBuilder = new ModeResolver();
  }

  public void updateModes(BusEvent lastEvent, VisitDetectionConfig detection,
                          VisitPredictionConfig prediction)
  {
    // Every handler sees the same bases, because handlers only put into the maps and never replace
    // the bases.
    modeConfigurations.reset(detection, prediction);
    for (ModeHandler handler : modeHandlers)
    {
      handler.onEvent(lastEvent, modeConfigurations);
    }
  }

  public VisitDetectionConfig getDetectionConfig()
  {
    // Resolves afresh from the current entries on each call, so repeated calls between updates
    // reflect the same pass.
    return configBuilder.resolveDetectionMode(modeConfigurations);
  }

  public VisitPredictionConfig getPredictionConfig()
  {
    return configBuilder.resolvePredictionMode(modeConfigurations);
  }

  private void addHandlers(LocationStateStore modeStorage)
  {
    // One params object, from the provider or a default, is shared by every handler built with
    // params.
    VisitsModeManagerConfig modeParams = modeProvider.getModeManagerConfig() != null
        ? modeProvider.getModeManagerConfig()
        : new VisitsModeManagerConfig();
    // Mode values run from 5 for SpeedModeHandler down to 0 for ActivityModeHandler, and list
    // order is also run order. The unconditional puts of Speed and Activity mean the prediction
    // map always holds 5 and 0 and the detection map always holds 5.
    modeHandlers.add(new SpeedModeHandler.Builder().setModeStorage(modeStorage)
        .setModeValue(5).build());
    modeHandlers.add(new HomeWorkModeHandler.Builder().setModeStorage(modeStorage)
        .setModeParams(modeParams).setModeValue(4).build());
    modeHandlers.add(new MallModeHandler.Builder().setModeStorage(modeStorage)
        .setModeParams(modeParams).setModeValue(3).build());
    modeHandlers.add(new ShoppingPlacesHandler.Builder().setModeStorage(modeStorage)
        .setModeParams(modeParams).setModeValue(2).build());
    modeHandlers.add(new ArrivalModeHandler.Builder().setModeStorage(modeStorage)
        .setModeParams(modeParams).setModeValue(1).build());
    modeHandlers.add(new ActivityModeHandler.Builder().setModeStorage(modeStorage)
        .setModeValue(0).build());
  }

  public static class Builder
  {
    private Context context;
    private LocationComponentsProvider modeProvider;
    private LocationStateStore modeStorage;

    public Builder setContext(Context context)
    {
      this.context = context;
      return this;
    }

    public Builder setModeProvider(LocationComponentsProvider modeProvider)
    {
      this.modeProvider = modeProvider;
      return this;
    }

    public Builder setModeStorage(LocationStateStore modeStorage)
    {
      this.modeStorage = modeStorage;
      return this;
    }

    public ModeConfigurator build()
    {
      return new ModeConfigurator(this);
    }
  }
}
