package com.nornera.android.common.data;

/**
 * Defines a set of methods that read and collect data relevant for determining escape anomalies in a device such as:
 * Mock location, emulators and rooted devices.
 */
public interface IrregularityEvidenceCollector
{
    /**
     * Collects Evidences to subsequently determine if device is escaped or not
     */
    IrregularityEvidence collectEvidence();
}
