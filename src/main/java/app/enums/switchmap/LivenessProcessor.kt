/*
 * Runs a liveness capture as a state machine that walks from PREPARING to SUCCESS, feeding camera
 * frames to the analysis pipeline mapped to the current phase. Frames enter through submitFrame
 * into a conflated channel. A background loop takes one frame at a time while no analysis is in
 * flight. The pipelines report back through onSuccess or onFailure, which advance or reset the
 * phase, save neutral and challenge frames, and notify the Listener of state and progress.
 * setupProcessor must run first so the face analyzers are installed before startProcessing begins
 * the loop.
 */
package app.enums.switchmap

import app.files.impl.DefaultFilesRepository
import app.files.usecase.LivenessFrameStore
import app.liveness.analysis.FaceAnalyzer
import app.liveness.analysis.FaceDetectorProvider
import app.liveness.analysis.HeadPoseAnalyzer
import app.liveness.camera.LivenessCameraState
import app.pipeline.Pipeline
import app.pipeline.PipelineListener
import app.pipeline.PluginPipeline
import co.galtalor.toolkit.EventType
import com.google.mlkit.vision.face.FaceDetector
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import logging.Logger

class LivenessProcessor(
    private val listener: Listener,
    private val saveLivenessFileUseCase: LivenessFrameStore = LivenessFrameStore(DefaultFilesRepository.instance),
) : PipelineListener, CoroutineScope {
    /**
     * Counts the challenge frames saved so far and is used as the save index. At 2,
     * CHALLENGE_CAPTURE moves to SUCCESS.
     */
    private var challengeCount = 0
    private var detector: FaceDetector? = null
    private var currentFrame: LivenessInput? = null
    /**
     * This is true while a frame is inside a pipeline. onSuccess, clearCounts and the
     * NON_SMILING_ERROR path clear it, which lets the loop take the next frame.
     */
    private var busy = false
    /**
     * Counts the neutral frames saved so far and is used as the save index. At 8, NEUTRAL_CAPTURE
     * moves to CHALLENGE_CAPTURE.
     */
    private var neutralCount = 0
    private var processing = false

    /**
     * Maps each phase to the pipeline that analyzes its frames. SUCCESS has no entry.
     */
    private val pipelines: MutableMap<LivenessCameraState.CameraPhase, Pipeline<LivenessInput>> = LinkedHashMap()
    private var challengeEnabled = false
    private val neutralHandler: PluginPipeline<LivenessInput>
    private val challengeHandler: PluginPipeline<LivenessInput>
    private val challengePlugin: PluginPipeline<LivenessInput>

    private var state = LivenessCameraState.CameraPhase.PREPARING
    /**
     * Holds the time in milliseconds at which HOLD_STEADY began. The value -1 means no hold is
     * being timed.
     */
    private var holdSince = -1L
    private var processingJob: Job? = null

    // Conflated Channel keeps only the latest frame
    private val frameChannel = Channel<LivenessInput>(Channel.CONFLATED)

    init {
        neutralHandler = PluginPipeline(this)
        neutralHandler.addPlugin(HeadPoseAnalyzer(neutralHandler))
        challengeHandler = PluginPipeline(this)
        challengeHandler.addPlugin(HeadPoseAnalyzer(challengeHandler))
        challengePlugin = PluginPipeline(this)
        pipelines[LivenessCameraState.CameraPhase.PREPARING] = neutralHandler
        pipelines[LivenessCameraState.CameraPhase.SEARCHING] = neutralHandler
        pipelines[LivenessCameraState.CameraPhase.HOLD_STEADY] = neutralHandler
        pipelines[LivenessCameraState.CameraPhase.NEUTRAL_CAPTURE] = neutralHandler
        pipelines[LivenessCameraState.CameraPhase.CHALLENGE_CAPTURE] = challengeHandler
    }

    /**
     * The context has no dispatcher and no Job, so launch runs on Dispatchers.Default. The
     * launched coroutines only stop through processingJob.
     */
    override val coroutineContext: CoroutineContext
        get() = EmptyCoroutineContext

    private fun clearCounts() {
        neutralCount = 0
        challengeCount = 0
        busy = false
    }

    /**
     * This is true once more than 2000 ms have passed since holdSince. For example, with holdSince
     * = 10000 and now = 12001, the difference is 2001, so it returns true.
     */
    private fun checkSmileTimer(): Boolean = System.nanoTime() / 1000000 - holdSince > 2000

    /**
     * PREPARING is sent through onSuccess, which moves it to SEARCHING. Every other phase drops
     * its counts and restarts at SEARCHING with progress 0.
     */
    private fun setSearching() {
        when (state) {
            LivenessCameraState.CameraPhase.PREPARING -> {
                onSuccess()
            }
            else -> {
                clearCounts()
                state = LivenessCameraState.CameraPhase.SEARCHING
                listener.onProgress(0)
                listener.onStateChanged(LivenessCameraState(state = state))
            }
        }
    }

    private fun initChallengeMethod() {
        challengePlugin.addPlugin(HeadPoseAnalyzer(challengePlugin))
    }

    /**
     * Progress is the total of frames saved, so it rises from 0 to 10 over the 8 neutral and 2
     * challenge frames.
     */
    private fun checkChallengeComplete() {
        listener.onProgress(neutralCount + challengeCount)
    }

    /**
     * currentFrame always holds the newest frame. The save methods read it, so the frame they
     * store can be newer than the one the pipeline analyzed.
     */
    suspend fun submitFrame(input: LivenessInput) {
        currentFrame = input
        frameChannel.send(input)
    }

    /**
     * The processing flag makes repeat calls no-ops until stopProcessing clears it.
     */
    fun startProcessing() {
        if (processing) {
            return
        }

        processing = true
        state = LivenessCameraState.CameraPhase.PREPARING

        processingJob?.cancel()
        processingJob = launch {
            // The loop only suspends on receive, so ensureActive is what lets cancelling
            // processingJob end it. In SUCCESS the map gives null, so the safe call skips receive
            // and busy stays set.
            while (true) {
                if (!frameChannel.isEmpty) {
                    if (busy) continue
                    busy = true
                    pipelines[state]?.start(frameChannel.receive())
                }
                ensureActive()
            }
        }
        listener.onStateChanged(LivenessCameraState(state = state))
    }

    /**
     * In PREPARING, a missing detector or bitmap keeps the phase, and any other failure counts as
     * success. In later phases, NON_SMILING_ERROR only frees the loop, while every other failure
     * resets to SEARCHING and reports the error type.
     */
    override fun onFailure(type: String) {
        when (state) {
            LivenessCameraState.CameraPhase.PREPARING -> {
                if (type in arrayOf("NO_FACE_DETECTOR", "NULL_BITMAP")) {
                    clearCounts()
                } else {
                    this.onSuccess()
                }
            }
            else -> {
                if (type == "NON_SMILING_ERROR") {
                    busy = false
                    return
                }
                clearCounts()
                state = LivenessCameraState.CameraPhase.SEARCHING
                listener.onProgress(0)
                listener.onStateChanged(LivenessCameraState(state = state, errorType = type))
            }
        }
    }

    /**
     * Each success moves the phase forward at most one step. A capture phase saves one frame per
     * success until its count is reached. SUCCESS and any unmapped phase throw before busy is
     * cleared.
     */
    override fun onSuccess() {
        when (state) {
            LivenessCameraState.CameraPhase.PREPARING -> {
                state = LivenessCameraState.CameraPhase.SEARCHING
                listener.onStateChanged(LivenessCameraState(state = state))
            }
            LivenessCameraState.CameraPhase.SEARCHING -> {
                state = LivenessCameraState.CameraPhase.HOLD_STEADY
                listener.onStateChanged(LivenessCameraState(state = state))
                holdSince = System.nanoTime() / 1000000
            }
            LivenessCameraState.CameraPhase.HOLD_STEADY -> {
                if (checkSmileTimer()) {
                    state = LivenessCameraState.CameraPhase.NEUTRAL_CAPTURE
                    listener.onStateChanged(LivenessCameraState(state = state))
                    holdSince = -1
                }
            }
            LivenessCameraState.CameraPhase.NEUTRAL_CAPTURE -> {
                if (neutralCount == 8) {
                    state = LivenessCameraState.CameraPhase.CHALLENGE_CAPTURE
                    listener.onStateChanged(LivenessCameraState(state = state))
                } else {
                    // runBlocking keeps the pipeline callback waiting until the save and its delay
                    // finish, so busy is cleared only afterwards.
                    runBlocking(Dispatchers.Default) {
                        saveNeutralPicture()
                    }
                }
            }
            LivenessCameraState.CameraPhase.CHALLENGE_CAPTURE -> {
                if (challengeCount == 2) {
                    state = LivenessCameraState.CameraPhase.SUCCESS
                    listener.onStateChanged(LivenessCameraState(state = state))
                } else {
                    runBlocking(Dispatchers.Default) {
                        saveChallengePicture()
                    }
                }
            }
            else -> {
                throw IllegalArgumentException("Invalid state: ${state.name}")
            }
        }
        busy = false
    }

    fun stopProcessing() {
        processingJob?.cancel()
        processingJob = null
        processing = false
        reset()
    }

    /**
     * Also turns challenge mode off, which restores the phase-to-pipeline mapping built in init.
     */
    fun reset() {
        setChallengeMode(false)
        clearCounts()
        state = LivenessCameraState.CameraPhase.PREPARING
        listener.onProgress(0)
        listener.onStateChanged(LivenessCameraState(state = state))
    }

    /**
     * The 1500 ms wait applies only in challenge mode. A missing bitmap returns to SEARCHING
     * through setSearching, and saves nothing.
     */
    internal suspend fun saveChallengePicture() {
        if (challengeEnabled) delay(1500)
        
        if (currentFrame?.bitmap == null) {
            setSearching()
            return
        }
        
        val input = currentFrame!!.bitmap!!
        // The post-increment saves with indices 0 and 1, and the count then reaches the limit
        // checked in onSuccess.
        saveLivenessFileUseCase.saveLivenessFrame(input, false, challengeCount++)
        checkChallengeComplete()
    }

    internal suspend fun saveNeutralPicture() {
        if (challengeEnabled) delay(250)
        
        if (currentFrame?.bitmap == null) {
            setSearching()
            return
        }
        
        val input = currentFrame!!.bitmap!!
        // The indices run 0 to 7, and each is saved with the neutral flag set to true.
        saveLivenessFileUseCase.saveLivenessFrame(input, true, neutralCount++)
        checkChallengeComplete()
    }

    /**
     * The detector null check installs the FaceAnalyzers only once; the challenge one requires a
     * smile. They are added after the HeadPoseAnalyzers placed in init.
     */
    fun setupProcessor() {
        initChallengeMethod()
        launch {
            if (detector == null) {
                detector = FaceDetectorProvider.detector
                neutralHandler.addPlugin(FaceAnalyzer(detector, neutralHandler))
                val newPlugin = FaceAnalyzer(detector, challengeHandler)
                newPlugin.requireSmile = true
                challengeHandler.addPlugin(newPlugin)
            }
            Logger.log("Liveness Camera", EventType.SCREEN_OPENED)
            startProcessing()
        }
    }

    /**
     * When enabled, every phase uses challengePlugin. That pipeline holds only the
     * HeadPoseAnalyzers added by initChallengeMethod.
     */
    fun setChallengeMode(enableChallengeMode: Boolean) {
        challengeEnabled = enableChallengeMode
        if (challengeEnabled) {
            pipelines[LivenessCameraState.CameraPhase.PREPARING] = challengePlugin
            pipelines[LivenessCameraState.CameraPhase.SEARCHING] = challengePlugin
            pipelines[LivenessCameraState.CameraPhase.HOLD_STEADY] = challengePlugin
            pipelines[LivenessCameraState.CameraPhase.NEUTRAL_CAPTURE] = challengePlugin
            pipelines[LivenessCameraState.CameraPhase.CHALLENGE_CAPTURE] = challengePlugin
        } else {
            pipelines[LivenessCameraState.CameraPhase.PREPARING] = neutralHandler
            pipelines[LivenessCameraState.CameraPhase.SEARCHING] = neutralHandler
            pipelines[LivenessCameraState.CameraPhase.HOLD_STEADY] = neutralHandler
            pipelines[LivenessCameraState.CameraPhase.NEUTRAL_CAPTURE] = neutralHandler
            pipelines[LivenessCameraState.CameraPhase.CHALLENGE_CAPTURE] = challengeHandler
        }
    }

    interface Listener {
        fun onStateChanged(newState: LivenessCameraState)
        fun onProgress(progressValue: Int)
    }
}
