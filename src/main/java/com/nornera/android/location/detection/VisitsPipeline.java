/*
 * Tracks Visit events through numbered phases using three structures: statusMap gives each
 * VisitKey its phase, pendingEvents holds one list per phase, and the priority queue bounds how
 * many events are tracked. Events enter through addEvent or addEvents, move on through
 * resolvePending, attachAddress and the transfer methods, and leave through removal, draining or
 * eviction. A move from phase 1 or 2 into phase 3 calls the listener's onEventReady when a
 * listener is set. Lookups go by VisitKey, so a different Visit object with the same key counts as
 * the same event.
 */
package com.nornera.android.location.detection;

import android.util.SparseArray;

import com.nornera.android.core.util.CollectionUtils;
import com.nornera.android.core.util.ObjectUtils;
import com.nornera.android.location.models.SerializableAddress;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

/**
 * Pipeline that keeps visit events by phase: 1 holds events waiting for a context,
 * 2 events whose context has a fix and waits for an address, 3 events that are ready.
 * A priority queue bounds the number of tracked events, evicting the first ones in its order.
 */
public class VisitsPipeline
{

    public interface VisitListener
    {
        void onEventReady(Visit event);
    }

    /**
     * Holds added events in VisitOrderComparator order, and its head is evicted first once the
     * size exceeds maxSize.
     */
    PriorityQueue<Visit> eventsPriorityQueue;
    /**
     * Records the current phase for each VisitKey; a key that is absent means the event is not
     * tracked.
     */
    Map<VisitKey, Integer> statusMap;
    /**
     * Holds a list of events for each phase number, created lazily by getPendingList.
     */
    SparseArray<List<Visit>> pendingEvents;
    private VisitListener listener;
    int maxSize;

    public VisitsPipeline(int maxSize)
    {
        this.maxSize = maxSize;
        statusMap = new HashMap<>();
        pendingEvents = new SparseArray<>();
        eventsPriorityQueue = new PriorityQueue<>(10, new VisitOrderComparator());
    }

    /**
     * Never returns null: a missing phase gets an empty list stored for it, and callers change the
     * returned list directly.
     */
    public List<Visit> getPendingList(int phase)
    {
        List<Visit> pendingEventList = pendingEvents.get(phase);
        if(pendingEventList == null)
        {
            pendingEventList = new ArrayList<>();
            pendingEvents.put(phase, pendingEventList);
        }
        return pendingEventList;
    }

    public void clear()
    {
        statusMap.clear();
        pendingEvents.clear();
        eventsPriorityQueue.clear();
    }

    public void setListener(VisitListener listener)
    {
        this.listener = listener;
    }

    /**
     * A known key is not added twice: the event moves from its recorded phase to the requested one
     * and the queue stays as it is. Otherwise the event is recorded, listed and queued, and the
     * queueing may evict the oldest events, possibly including this one.
     */
    public void addEvent(int phase, Visit event)
    {
        VisitKey key = VisitKey.fromVisitEvent(event);
        Integer currentStatus = statusMap.get(key);
        if (currentStatus != null)
        {
            moveEvent(event, currentStatus, phase);
            return;
        }
        statusMap.put(key, phase);
        List<Visit> visits = getPendingList(phase);
        visits.add(event);
        enqueue(Collections.singletonList(event));
    }

    /**
     * There is no duplicate check here: each event is appended and its key is overwritten with
     * this phase, even if the event is already listed in another phase.
     */
    public void addEvents(int phase, List<Visit> events)
    {
        List<Visit> visits = getPendingList(phase);
        visits.addAll(events);
        for (Visit event : events)
        {
            VisitKey key = VisitKey.fromVisitEvent(event);
            statusMap.put(key, phase);
        }
        enqueue(events);
    }

    /**
     * Lists are matched with equals, while removal from the map goes by VisitKey and removal from
     * the queue falls back to VisitKey.
     */
    public void removeEvents(int phase, List<Visit> events)
    {
        List<Visit> pendingEventsList = getPendingList(phase);
        pendingEventsList.removeAll(events);
        for (Visit event : events)
        {
            VisitKey key = VisitKey.fromVisitEvent(event);
            statusMap.remove(key);
            removeFromQueue(event);
        }
    }

    /**
     * Stops tracking the event: its key, its entry in the given phase's list and its queue entry
     * are removed, and no new phase is recorded.
     */
    public void setEventStatus(int phase, Visit event)
    {
        VisitKey key = VisitKey.fromVisitEvent(event);
        statusMap.remove(key);
        removeFromList(event, getPendingList(phase));
        removeFromQueue(event);
    }

    /**
     * The listener fires after the map is updated but before the lists change, so it sees the
     * event still in currentPhase's list. The queue is not touched, because a move does not change
     * which events are tracked.
     */
    public void moveEvent(Visit event, int currentPhase, int newPhase)
    {
        VisitKey key = VisitKey.fromVisitEvent(event);
        statusMap.put(key, newPhase);

        List<Visit> currentList = getPendingList(currentPhase);
        List<Visit> newList = getPendingList(newPhase);

        if (shouldNotifyListener(currentPhase, newPhase))
        {
            listener.onEventReady(event);
        }
        removeFromList(event, currentList);
        newList.add(event);
    }

    /**
     * Sets the context on the events of phase 1 and moves them to phase 2 (context with a fix)
     * or to phase 3 (no fix).
     * Returns the number of events resolved.
     */
    public int resolvePending(EventContext context)
    {
        List<Visit> snapshots = getPendingList(1);
        int snapshotsSize = snapshots.size();

        // An empty phase 1 returns 0 without reading the context.
        if (snapshotsSize == 0) return snapshotsSize;

        for (Visit visitEvent : snapshots)
        {
            visitEvent.setFingerprint(context);
        }

        // Only the move to phase 3 notifies the listener here; events sent to phase 2 are notified
        // later, when attachAddress moves them on.
        if (context.getGpsScan() != null)
        {
            transferPending(1, 2);
        }
        else
        {
            transferPending(1, 3);
        }

        // This is the count taken before the transfer, because transferPending empties the phase 1
        // list.
        return snapshotsSize;
    }

    /**
     * Attaches a resolved address to an event and moves it from phase 2 to phase 3.
     */
    public void attachAddress(Visit event, SerializableAddress address)
    {
        EventContext ctx = event.getFingerprint();
        // Without a context, a gps scan or an address, the fingerprint stays as it is, but the
        // event still moves to phase 3.
        if (ctx != null)
        {
            FixHolder fixHolder = ctx.getGpsScan();
            if (fixHolder != null && address != null)
            {
                fixHolder = fixHolder.toBuilder().address(address).build();
                ctx = ctx.toBuilder().gpsScan(fixHolder).build();
                event.setFingerprint(ctx);
            }
        }
        // moveEvent records phase 3 and notifies the listener even if the event was not in phase
        // 2's list.
        moveEvent(event, 2, 3);
    }

    /**
     * Transfers all events from currentPhase to newPhase.
     */
    public void transferPending(int currentPhase, int newPhase)
    {
        List<Visit> currentPending = getPendingList(currentPhase);
        List<Visit> newPending = getPendingList(newPhase);

        // The source list is copied before the loop and cleared only after it, so the loop runs
        // over a list that does not change.
        newPending.addAll(currentPending);

        for (Visit event : currentPending)
        {
            VisitKey key = VisitKey.fromVisitEvent(event);
            statusMap.put(key, newPhase);
            if (shouldNotifyListener(currentPhase, newPhase))
            {
                listener.onEventReady(event);
            }
        }

        currentPending.clear();
    }

    public void transferEvents(List<Visit> events, int currentPhase, int newPhase)
    {
        List<Visit> currentPending = getPendingList(currentPhase);
        List<Visit> newPending = getPendingList(newPhase);

        newPending.addAll(events);
        currentPending.removeAll(events);

        for (Visit event : events)
        {
            VisitKey key = VisitKey.fromVisitEvent(event);
            statusMap.put(key, newPhase);
            if (shouldNotifyListener(currentPhase, newPhase))
            {
                listener.onEventReady(event);
            }
        }
    }

    /**
     * Drops every event in the phase from all three structures without notifying the listener.
     */
    public void drainPending(int phase)
    {
        List<Visit> pendingList = getPendingList(phase);
        for(Visit event : pendingList)
        {
            VisitKey key = VisitKey.fromVisitEvent(event);
            statusMap.remove(key);
            removeFromQueue(event);
        }
        pendingList.clear();
    }

    /**
     * Removes all active localization events from phases 1 and 2.
     * Returns the number of events removed.
     */
    public int removeActiveLocalizations()
    {
        List<Visit> snapshotList = getPendingList(1);
        List<Visit> fingerprintList = getPendingList(2);

        List<Visit> eventsToRemove = new ArrayList<>();

        // Matches are collected first, because removing from an ArrayList during its for-each
        // would throw ConcurrentModificationException.
        for (Visit event : snapshotList)
        {
            if ("active_localization".equals(event.getEventType()))
            {
                eventsToRemove.add(event);
            }
        }

        for (Visit event : fingerprintList)
        {
            if ("active_localization".equals(event.getEventType()))
            {
                eventsToRemove.add(event);
            }
        }

        if (!eventsToRemove.isEmpty())
        {
            // Both calls receive the full list. Each phase keeps whatever removeAll does not
            // match, and the second pass finds the keys and queue entries already gone.
            removeEvents(1, eventsToRemove);
            removeEvents(2, eventsToRemove);
        }

        return eventsToRemove.size();
    }

    public int minStatus()
    {
        // Returns the lowest phase among tracked events, or 0 when there are none; for example,
        // events in phases 3, 2 and 3 give 2.
        return statusMap.isEmpty() ? 0 : Collections.min(statusMap.values());
    }

    // --- Internal helpers ---

    private boolean shouldNotifyListener(int currentPhase, int newPhase)
    {
        // Only moves from 1 or 2 into 3 notify; a move from 1 to 2, or from 3 to 3 in a repeated
        // addEvent, does not.
        return listener != null && (currentPhase == 2 || currentPhase == 1) && newPhase == 3;
    }

    private void enqueue(List<Visit> events)
    {
        // All events are added before the bound is checked, so a batch can push the size past
        // maxSize until evictOverflow trims it.
        eventsPriorityQueue.addAll(events);
        if (eventsPriorityQueue.size() > maxSize)
        {
            evictOverflow();
        }
    }

    private void evictOverflow()
    {
        while(eventsPriorityQueue.size() > maxSize)
        {
            Visit oldest = eventsPriorityQueue.poll();
            if(oldest != null)
            {
                VisitKey key = VisitKey.fromVisitEvent(oldest);
                Integer phase = statusMap.remove(key);
                // The phase is null when the polled event's key was already gone from the map, and
                // then no list is touched.
                if(phase != null)
                {
                    removeFromList(oldest, getPendingList(phase));
                }
            }
        }
    }

    private void removeFromList(Visit event, List<Visit> visits)
    {
        // Tries equals first, then falls back to the first entry with an equal VisitKey, so a
        // different Visit object for the same event is still found.
        if(visits.remove(event)) return;
        VisitKey key = VisitKey.fromVisitEvent(event);
        Visit toRemove = null;
        for(Visit pending : visits)
        {
            VisitKey pendingKey = VisitKey.fromVisitEvent(pending);
            if(key.equals(pendingKey))
            {
                toRemove = pending;
                break;
            }
        }
        visits.remove(toRemove);
    }

    private void removeFromQueue(Visit event)
    {
        // Uses the same two-step match as removeFromList, and PriorityQueue.remove(null) returns
        // false, so an event with no match changes nothing.
        if(eventsPriorityQueue.remove(event)) return;
        VisitKey key = VisitKey.fromVisitEvent(event);
        Visit toRemove = null;
        for(Visit queued : eventsPriorityQueue)
        {
            VisitKey qKey = VisitKey.fromVisitEvent(queued);
            if(key.equals(qKey))
            {
                toRemove = queued;
                break;
            }
        }
        eventsPriorityQueue.remove(toRemove);
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VisitsPipeline that = (VisitsPipeline) o;

        // Equality compares the phase map, the per-phase lists and the queue contents; the
        // listener and maxSize play no part in it.
        if (statusMap != null ? !statusMap.equals(that.statusMap) : that.statusMap != null)
        {
            return false;
        }

        return ObjectUtils.equals(pendingEvents, that.pendingEvents)
                && CollectionUtils.equals(eventsPriorityQueue, that.eventsPriorityQueue);
    }

    @Override
    public int hashCode()
    {
        int result = eventsPriorityQueue != null ? eventsPriorityQueue.hashCode() : 0;
        result = 31 * result + (statusMap != null ? statusMap.hashCode() : 0);
        result = 31 * result + (pendingEvents != null ? pendingEvents.hashCode() : 0);
        return result;
    }

    @Override
    public String toString()
    {
        return "VisitsPipeline{" + "eventsPriorityQueue=" + eventsPriorityQueue + ", statusMap=" + statusMap + ", pendingEvents=" + pendingEvents + '}';
    }
}
