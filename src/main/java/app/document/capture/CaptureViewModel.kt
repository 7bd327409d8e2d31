/*
 * Tracks a two-sided document capture through PictureStep values and writes every change under
 * "STATE_KEY" in the SavedStateHandle, so the step survives recreation. advance moves the step
 * forward: INITIAL, then FRONT_PICTURE_TAKEN, then BOTH_PICTURES_TAKEN. currentDocument combines
 * the step with the DocumentKind to choose the front or back request, and returns none once both
 * sides are taken. picture decodes the stored image file on every read and returns null after a
 * load failure has switched the step to ERROR. Factory builds instances by reflection, using the
 * handle from the Activity's saved-state registry.
 */
package app.document.capture

import android.app.Activity
import android.graphics.Bitmap
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner
import app.document.model.DocumentKind
import app.document.model.DocumentKind.PROOF_OF_ADDRESS
import app.document.model.DocumentKind.PROOF_OF_ADDRESS_FRONT_BACK
import app.document.model.DocumentKind.RG
import app.document.model.DocumentKind.TYPIFIED
import app.document.model.DocumentKind.TYPIFIED_FRONT_BACK
import app.document.model.DocumentRequest
import app.files.impl.DefaultFilesRepository
import app.files.usecase.BitmapLoader
import app.files.usecase.DocumentFileProvider
import co.galtalor.sdk.domain.exceptions.DocumentNotFoundException
import co.galtalor.toolkit.model.DocumentType

class CaptureViewModel(
    private val documentStep: DocumentKind,
    private val savedHandle: SavedStateHandle = SavedStateHandle()
) : ViewModel() {
    /**
     * Last decoded image; it keeps its earlier value when a later decode fails.
     */
    private var capturedBitmap: Bitmap? = null
    private val pictureStorage: DocumentFileProvider =
        DocumentFileProvider(DefaultFilesRepository.instance)

    private val bitmapDecoder = BitmapLoader(DefaultFilesRepository.instance)

    /**
     * Always returns a front-side type, for example TYPIFIED_FRONT_BACK gives TYPIFIED_FRONT;
     * kinds not listed, such as CNH, fall to GENERIC_FRONT.
     */
    fun resolveDocumentType(): DocumentType {
        return when (documentStep) {
            TYPIFIED, TYPIFIED_FRONT_BACK -> DocumentType.TYPIFIED_FRONT
            PROOF_OF_ADDRESS, PROOF_OF_ADDRESS_FRONT_BACK -> DocumentType.PROOF_OF_ADDRESS_FRONT
            RG -> DocumentType.RG_FRONT
            else -> DocumentType.GENERIC_FRONT
        }
    }

    val state = MutableLiveData<PictureStep>()

    /**
     * A saved step wins; otherwise INITIAL is written at once, so the key is set from the first
     * moment.
     */
    init {
        if (savedHandle.get<PictureStep>("STATE_KEY") != null) {
            state.setValue(savedHandle.get("STATE_KEY"))
        } else {
            state.setValue(PictureStep.INITIAL)
            savedHandle.set("STATE_KEY", state.value)
        }
    }

    /**
     * From BOTH_PICTURES_TAKEN or ERROR nothing changes, so ERROR is never left through this
     * method.
     */
    fun advance() {
        when {
            state.value == PictureStep.INITIAL -> {
                state.setValue(PictureStep.FRONT_PICTURE_TAKEN)
                savedHandle.set("STATE_KEY", state.value)
            }

            state.value == PictureStep.FRONT_PICTURE_TAKEN -> {
                state.setValue(PictureStep.BOTH_PICTURES_TAKEN)
                savedHandle.set("STATE_KEY", state.value)
            }
        }
    }

    /**
     * Example: RG at FRONT_PICTURE_TAKEN gives RG_BACK; at BOTH_PICTURES_TAKEN or ERROR the result
     * is null.
     */
    val currentDocument: DocumentRequest?
        get() {
            if (state.value == PictureStep.INITIAL) {
                val type = when (documentStep) {
                    TYPIFIED, TYPIFIED_FRONT_BACK -> DocumentType.TYPIFIED_FRONT
                    RG -> DocumentType.RG_FRONT
                    PROOF_OF_ADDRESS, PROOF_OF_ADDRESS_FRONT_BACK -> DocumentType.PROOF_OF_ADDRESS_FRONT
                    else -> DocumentType.GENERIC_FRONT
                }
                return DocumentRequest(type)
            } else if (state.value == PictureStep.FRONT_PICTURE_TAKEN) {
                val type = when (documentStep) {
                    TYPIFIED, TYPIFIED_FRONT_BACK -> DocumentType.TYPIFIED_BACK
                    RG -> DocumentType.RG_BACK
                    PROOF_OF_ADDRESS, PROOF_OF_ADDRESS_FRONT_BACK -> DocumentType.PROOF_OF_ADDRESS_BACK
                    else -> DocumentType.GENERIC_BACK
                }
                return DocumentRequest(type)
            }
            return null
        }

    /**
     * Only DocumentNotFoundException is caught, and it moves the step to ERROR and persists it;
     * any other exception from the loader reaches the caller.
     */
    private fun decodePicture() {
        val path = pictureStorage.getFile(resolveDocumentType()).absolutePath
        try {
            capturedBitmap = bitmapDecoder.loadBitmap(path)
        } catch (e: DocumentNotFoundException) {
            state.setValue(PictureStep.ERROR)
            savedHandle.set("STATE_KEY", state.value)
        }
    }

    /**
     * Each read decodes the file again. Once ERROR is set, every later read returns null, even if
     * a decode succeeds.
     */
    val picture: Bitmap? get() = run {
        decodePicture()
        if (state.value == PictureStep.ERROR) {
            null
        } else {
            capturedBitmap
        }
    }
    /**
     * The Activity must be a SavedStateRegistryOwner or the cast throws; create looks up the
     * (DocumentKind, SavedStateHandle) constructor by reflection.
     */
    class Factory(
        private val documentStep: DocumentKind,
        activity: Activity
    ) : AbstractSavedStateViewModelFactory(activity as SavedStateRegistryOwner, null) {
        override fun <T : ViewModel> create(
            key: String,
            modelClass: Class<T>,
            handle: SavedStateHandle
        ): T = modelClass
            .getConstructor(DocumentKind::class.java, SavedStateHandle::class.java)
            .newInstance(documentStep, handle)
    }
}
