package app.core

/** Feature toggle object, enable and disable features
 *
 * @property enabled        [Boolean] by default is _off_.
 * @property defaultEnabled [Boolean] by default is _on_.
 */
internal object FeatureToggles {

    /** Turn features _on_ or _off_, by default _off_.
     */
    private var enabled: Boolean = false

    /** Use default feature values, by default _on_.
     */
    private var defaultEnabled: Boolean = true

    /**
     * @return [Boolean] enabled value.
     */
    fun isEnabled() : Boolean = enabled

    /**
     * @return [Boolean] defaultEnabled value.
     */
    fun isDefaultEnabled() : Boolean = defaultEnabled
}
