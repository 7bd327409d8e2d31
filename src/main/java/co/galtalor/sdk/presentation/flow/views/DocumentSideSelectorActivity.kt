/*
 * Lets the user capture the front and back of a document, driving two DocumentSideOptionView cards
 * from a CaptureViewModel's PictureStep state. onCreate requires the document kind in the intent,
 * builds the view model and observes its state. The continue button launches capture through
 * DocumentCaptureLauncher. An OK result advances the view model, whose next step updates the
 * cards, shows an error or finishes the activity. A flag blocks repeat launches until a result
 * returns.
 */
package co.galtalor.sdk.presentation.flow.views

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import app.capture.launch.DocumentCaptureLauncher
import app.document.model.DocumentKind
import app.document.capture.CaptureViewModel
import app.document.capture.PictureStep
import co.galtalor.sdk.core.base.BaseCameraActivity
import co.galtalor.toolkit.R

class DocumentSideSelectorActivity : BaseCameraActivity() {

    companion object LAUNCHER {
        /**
         * The extra is stored under "DOC", the key onCreate checks. onCreate reads it back with
         * getSerializableExtra and casts it to DocumentKind.
         */
        fun createIntent(documentStep: DocumentKind, context: Context): Intent {
            val intent = Intent(context, DocumentSideSelectorActivity::class.java)
            intent.putExtra("DOC", documentStep)
            return intent
        }
    }

    private var viewModel: CaptureViewModel? = null

    /**
     * Set on the first tap, and cleared only in onActivityResult, whatever the result code.
     */
    private var continueTapped: Boolean = false

    private fun initViews() {
        val front = findViewById<DocumentSideOptionView>(R.id.front_side_option)
        val back = findViewById<DocumentSideOptionView>(R.id.back_side_option)
        front.setState(DocumentSideOptionView.OptionState.ENABLED)
        back.setState(DocumentSideOptionView.OptionState.DISABLED)
    }

    /**
     * Does nothing when the view model or its current document is null.
     */
    private fun startSubmission() =
        viewModel?.currentDocument?.apply {
            DocumentCaptureLauncher.startCapture(
                this@DocumentSideSelectorActivity,
                this
            )
        }

    private fun finishWithSuccess() {
        setResult(RESULT_OK)
        finish()
    }

    private fun showSaveError() {
        Log.d("SideDocSelectorActivity", "Erro ao receber/salvar foto do documento")
        AlertDialog.Builder(this).apply {
            setTitle(R.string.document_picture_error)
            setMessage(R.string.document_picture_error)
            setPositiveButton(R.string.ok, null)
        }.create().show()
    }

    /**
     * Every PictureStep maps to one action. INITIAL resets the cards to front enabled and back
     * disabled.
     */
    private fun handleState(step: PictureStep) {
        when (step) {
            PictureStep.INITIAL -> initViews()
            PictureStep.FRONT_PICTURE_TAKEN -> showFrontPictureTaken()
            PictureStep.BOTH_PICTURES_TAKEN -> finishWithSuccess()
            PictureStep.ERROR -> showSaveError()
        }
    }

    /**
     * Requires viewModel.picture to be non-null at this step, or the !! throws. The front card
     * shows the picture, the back card is enabled and the button is relabelled.
     */
    private fun showFrontPictureTaken() {
        val capturedPicture = viewModel?.picture
        val front = findViewById<DocumentSideOptionView>(R.id.front_side_option)
        front.showPicture(DocumentSideOptionView.OptionState.COMPLETE, capturedPicture!!)

        findViewById<ImageView>(R.id.front_side_done_image)?.alpha = 1.0f

        findViewById<DocumentSideOptionView>(R.id.back_side_option).setState(
            DocumentSideOptionView.OptionState.ENABLED
        )

        findViewById<Button>(R.id.continue_button).setText(R.string.button_front_side_done)

        findViewById<ImageView>(R.id.back_side_indicator_image)?.visibility = View.VISIBLE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The flag is cleared first so the button works again even after a cancelled capture. Only
        // RESULT_OK advances the state.
        continueTapped = false
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            Activity.RESULT_OK -> viewModel?.advance()
            else -> {
                // Non-op
            }
        }
    }

    fun onContinueButtonTapped(view: View) {
        if (continueTapped.not()) {
            continueTapped = true
            startSubmission()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_document_side_selector)

        // This runs before the view model exists, so the cards are styled even before any state
        // arrives.
        initViews()

        // A missing extra is treated as a programming error and crashes the activity.
        if (intent.extras == null || intent.hasExtra("DOC").not())
            throw RuntimeException("No document passed!")
        val document = intent.getSerializableExtra("DOC") as DocumentKind

        val viewModelFactory = CaptureViewModel.Factory(document, this)
        // The provider scopes the view model to this activity, so the factory and its document are
        // used only when no instance exists yet.
        viewModel = ViewModelProvider(this, viewModelFactory)[CaptureViewModel::class.java]
        viewModel?.state?.observe(this) { handleState(it) }
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Home acts as back. Every item is reported as handled.
        if (item.itemId == android.R.id.home) onBackPressed()
        return true
    }
}
