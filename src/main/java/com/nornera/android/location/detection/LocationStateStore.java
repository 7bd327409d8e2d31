/*
 * Declares a store of detection state: configuration objects, the current transition state,
 * current and pending WifiKey sessions, counters, flags, timings and a queue of pending ids.
 * Implementations decide how values are kept and what commit, flush, clear, reset and save do;
 * none of that is defined here.
 */
package com.nornera.android.location.detection;

import java.util.Queue;

public interface LocationStateStore {
    void setConfig(VisitDetectionConfig pattern);

    VisitDetectionConfig getConfig();

    void setListener(VisitPredictionConfig config);

    VisitPredictionConfig getListener();

    void setFingerprint(EventContext trigger);

    EventContext getFingerprint();

    void setState(StateTransitionEvent state);

    StateTransitionEvent getState();

    void setSession(WifiKey session);

    WifiKey getSession();

    void setPendingSession(WifiKey pendingSession);

    WifiKey getPendingSession();

    void setCount(int count);

    int getRetryCount();

    void setRetryCount(int retryCount);

    int getBulkRetryCount();

    void setRunning(boolean flag);

    boolean isConnected();

    void setVerbose(boolean flag);

    boolean isReady();

    void commit();

    void setTimestamp(long date);

    long getTimestamp();

    void setInterval(long minTime);

    long getInterval();

    long getDuration();

    void setSpeed(float minDistance);

    float getSpeed();

    void setActive(boolean flag);

    boolean isCharging();

    void setEnabled(boolean flag);

    boolean isEnabled();

    void setTimeout(long timeout);

    void setIdentifier(String identifier);

    String getIdentifier();

    /**
     * Boxed Integer, so unlike the int accessors this value can be null.
     */
    void setMaxCount(Integer number);

    Integer getMaxCount();

    void setLevel(int level);

    void setTrigger(VisitsPipeline pipeline);

    VisitsPipeline getTrigger();

    void setPriority(int level);

    int getPriority();

    int getSize();

    void setSize(int size);

    /**
     * The queue holds Long ids; its ordering depends on the Queue implementation that is passed
     * in.
     */
    void setPendingIds(Queue<Long> queue);

    Queue<Long> getPendingIds();

    void flush();

    void clear();

    void reset();

    void save();

}
