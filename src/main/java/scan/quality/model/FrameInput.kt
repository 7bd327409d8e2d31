package scan.quality.model

import org.opencv.core.Mat

/**
 * One camera frame for the quality checks; null until the camera has delivered a frame.
 */
class FrameInput(val frame: Mat?)
