package com.nornera.android.location.detection;

import java.util.Queue;

/**
 * Mutable holder of location and visit detection state. Setters alone may not persist; commit,
 * save and flush are the explicit write operations.
 */
public interface LocationStateStore {
    void commit();

    VisitDetectionConfig getConfig();

    void setSpeed(float speed);

    void setCount(int count);

    void setTimestamp(long timestamp);

    void setConfig(VisitDetectionConfig config);

    void setListener(VisitPredictionConfig listener);

    void setState(StateTransitionEvent state);

    void setFingerprint(EventContext fingerprint);

    void setTrigger(VisitsPipeline trigger);

    void setSession(WifiKey session);

    void setMaxCount(Integer maxCount);

    void setIdentifier(String identifier);

    void setPendingIds(Queue<Long> pendingIds);

    void setEnabled(boolean enabled);

    /**
     * Read when a built visit event has no bitmap of its own.
     */
    long getIrregularityBitmap();

    void setRetryCount(int retryCount);

    void setInterval(long interval);

    void setPendingSession(WifiKey pendingSession);

    void setRunning(boolean running);

    int getCount();

    void setLevel(int level);

    void setTimeout(long timeout);

    void setConnected(boolean connected);

    VisitPredictionConfig getListener();

    void setPriority(int priority);

    void setCharging(boolean charging);

    long getTimestamp();

    void setMode(int mode);

    int getRetryCount();

    WifiKey getSession();

    WifiKey getPendingSession();

    boolean isEnabled();

    boolean isRunning();

    boolean isConnected();

    boolean isCharging();

    Integer getMaxCount();

    int getLevel();

    String getIdentifier();

    void clear();

    float getSpeed();

    Queue<Long> getPendingIds();

    void reset();

    long getInterval();

    StateTransitionEvent getState();

    void flush();

    VisitsPipeline getTrigger();

    EventContext getFingerprint();

    void save();

    int getPriority();
}
