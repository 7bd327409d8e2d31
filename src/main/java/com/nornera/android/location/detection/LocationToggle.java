package com.nornera.android.location.detection;

/**
 * Controls whether location tracking is active, combining a local runtime toggle
 * with a remote kill switch.
 * <p>
 * Responsibilities:
 * <ul>
 *   <li>Set the runtime enabled/disabled state ({@link #setEnabled(boolean)})</li>
 *   <li>Query local and effective (local && remote) enablement</li>
 *   <li>Expose a machine-readable reason when tracking is disabled</li>
 * </ul>
 * The effective state is {@code isEnabledLocally() && isRemoteEnabled()},
 * exposed via {@link #isActive()}.
 */
public interface LocationToggle
{
    /**
     * Enables or disables location tracking at runtime.
     *
     * @param enabled {@code true} to enable, {@code false} to disable.
     */
    void setEnabled(boolean enabled);

    /**
     * Returns whether location tracking is locally enabled (runtime override
     * or default), without considering remote config.
     *
     * @return {@code true} if locally enabled.
     */
    boolean isEnabledLocally();

    /**
     * Returns the effective tracking state: {@code isEnabledLocally() && isRemoteEnabled()}.
     *
     * @return {@code true} if location tracking should be active.
     */
    boolean isActive();

    /**
     * Returns a machine-readable reason explaining why tracking is not active,
     * or {@code "enabled"} if it is active.
     *
     * @return one of {@code "enabled"}, {@code "locally_disabled_by_default"},
     *         {@code "locally_disabled_at_runtime"}, or {@code "remotely_disabled"}.
     */
    String getDisabledReason();
}
