package com.nornera.android.location.detection;

/**
 * Receives visit events and general updates from localization.
 */
public interface LocalizationListener
{
    /**
     * Called when a visit event occurs
     *
     * @param event the visit event
     */
    void onVisitEvent(VisitEvent event);

    void onUpdate();
}
