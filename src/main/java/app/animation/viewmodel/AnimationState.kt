package app.animation.viewmodel

/**
 * LOADING waits for the preview size, PLAYING shows the frames in turn, PAUSED holds them.
 */
enum class AnimationState {
    LOADING,
    PLAYING,
    PAUSED
}
