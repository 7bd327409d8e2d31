/*
 * Runs its plugins in order on one input. It moves to the next plugin only when onSuccess is
 * called on it, and it passes failures straight to the listener.
 */
package app.pipeline

class PluginPipeline<T>(val listener: PipelineListener) : Pipeline<T>, PipelineObserver {
    private var index = 0
    private var value: T? = null

    val plugins = mutableListOf<Plugin<T>>()

    /**
     * With three plugins, onSuccess calls move index to 1, 2 and then 3, which notifies the
     * listener; any further call reports onFailure.
     */
    private fun advance() {
        index++
        when {
            index == plugins.size -> listener.onSuccess()
            index < plugins.size -> {
                plugins[index].process(value!!)
            }
            else -> {
                listener.onFailure()
            }
        }
    }

    override fun start(input: T) {
        value = input
        index = 0
        // At least one plugin must be added before start, or this lookup throws.
        plugins[index].process(input)
    }

    fun addPlugin(plugin: Plugin<T>) {
        plugins.add(plugin)
    }

    override fun onFailure(type: String) {
        listener.onFailure(type)
    }

    override fun onSuccess() {
        advance()
    }
}
