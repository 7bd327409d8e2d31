/*
 * A screen that offers two document kinds, RG and CNH, and starts the matching capture flow. Click
 * handlers only call the view model. Its state LiveData drives handleState, which restyles both
 * DocumentOptionView rows and the continue button, so the UI changes only when a state is emitted.
 * Continue reads the view model's selected document to choose the next screen. Any OK result that
 * comes back is passed on to this activity's caller with the view model's request code, and then
 * the activity finishes.
 */
package co.galtalor.sdk.presentation.flow.views

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import app.capture.launch.DocumentCaptureLauncher
import app.document.model.DocumentKind
import app.document.model.DocumentRequest
import app.document.capture.DocumentSelection
import app.document.capture.DocumentSelectionViewModel
import app.document.capture.SelectionState

import co.galtalor.sdk.core.base.BaseCameraActivity
import co.galtalor.toolkit.R
import co.galtalor.toolkit.model.DocumentType

class DocumentSelectorActivity : BaseCameraActivity() {

    /**
     * Declared as DocumentSelection but filled with a DocumentSelectionViewModel from
     * ViewModelProvider, so it and its state outlive configuration changes.
     */
    private var viewModel: DocumentSelection? = null

    private var viewCache: HashMap<Int, View>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_document_selector)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setDisplayShowTitleEnabled(false)
        }
        viewModel = ViewModelProvider(this, DocumentSelectionViewModel.Factory(this))
            .get(DocumentSelectionViewModel::class.java)

        // LiveData gives the latest state to a new observer, so the selection is drawn again after
        // the activity is recreated.
        viewModel?.state?.observe(
            this,
            Observer {
                handleState(it)
            })
    }

    /**
     * Home (the up arrow) acts like back, and every item, even an unhandled one, is reported as
     * consumed.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return true
    }

    private fun initViews() {
        (findCachedView(R.id.drivers_license_option) as? DocumentOptionView)
            ?.setState(DocumentOptionView.OptionState.ENABLED)
        (findCachedView(R.id.identity_card_option) as? DocumentOptionView)
            ?.setState(DocumentOptionView.OptionState.ENABLED)
    }

    /**
     * The content description is copied from the text after setText, so accessibility services
     * read the new label.
     */
    private fun enableContinueButton() {
        (findCachedView(R.id.btn) as? Button)?.isEnabled = true
        (findCachedView(R.id.btn) as? Button)?.background = ContextCompat.getDrawable(this, R.drawable.bg_btn_secondary_enabled)
        (findCachedView(R.id.btn) as? Button)?.setTextColor(
            ContextCompat.getColor(this, R.color.c_ffffff)
        )
        (findCachedView(R.id.btn) as? Button)?.setText(R.string.btn_continue)
        (findCachedView(R.id.btn) as? Button)?.contentDescription = (findCachedView(R.id.btn) as? Button)?.text.toString()
    }

    /**
     * Selecting one row disables the other; ivBackCpf is hidden with INVISIBLE, which keeps its
     * layout space.
     */
    private fun showCnhSelected() {
        enableContinueButton()
        (findCachedView(R.id.drivers_license_option) as? DocumentOptionView)
            ?.setState(DocumentOptionView.OptionState.SELECTED)
        (findCachedView(R.id.identity_card_option) as? DocumentOptionView)
            ?.setState(DocumentOptionView.OptionState.DISABLED)
        (findCachedView(R.id.ivBackCpf) as? ImageView)?.visibility = View.INVISIBLE
        (findCachedView(R.id.ivBackCnh) as? ImageView)?.visibility = View.VISIBLE
    }

    private fun showRgSelected() {
        enableContinueButton()
        (findCachedView(R.id.identity_card_option) as? DocumentOptionView)
            ?.setState(DocumentOptionView.OptionState.SELECTED)
        (findCachedView(R.id.drivers_license_option) as? DocumentOptionView)
            ?.setState(DocumentOptionView.OptionState.DISABLED)
        (findCachedView(R.id.ivBackCpf) as? ImageView)?.visibility = View.VISIBLE
        (findCachedView(R.id.ivBackCnh) as? ImageView)?.visibility = View.INVISIBLE
    }

    private fun handleState(selectionState: SelectionState) {
        when (selectionState) {
            // INITIAL puts both rows in ENABLED, the state with no selection.
            SelectionState.INITIAL -> initViews()
            SelectionState.RG_SELECTED -> showRgSelected()
            SelectionState.CNH_SELECTED -> showCnhSelected()
        }
    }

    /**
     * The unused View parameter gives the signature that android:onClick handlers need.
     */
    fun onClickCnh(view: View) {
        viewModel?.selectCnh()
    }

    fun onClickRg(view: View) {
        viewModel?.selectRg()
    }

    /**
     * RG opens DocumentSideSelectorActivity for a result with request code 140, CNH starts capture
     * through DocumentCaptureLauncher, and with no selection nothing happens.
     */
    fun onClickContinue(view: View) {
        val selectedDocument = viewModel?.selectedDocument
        if (selectedDocument == DocumentKind.RG) {
            startActivityForResult(
                DocumentSideSelectorActivity.LAUNCHER.createIntent(
                    DocumentKind.RG,
                    this
                ), 140
            )
        } else if (selectedDocument == DocumentKind.CNH) {
            DocumentCaptureLauncher.startCapture(this, DocumentRequest(DocumentType.CNH))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only resultCode is checked, so an OK from any screen launched here ends this one with
        // doc_choose set; other results leave the user on this screen.
        if (resultCode == Activity.RESULT_OK) {
            val intent = Intent()
            intent.putExtra("doc_choose", viewModel?.requestCode)
            setResult(
                Activity.RESULT_OK,
                intent
            )
            finish()
        }
    }

    /**
     * Same id-to-view memo as in DocumentOptionView: it searches on a miss, and a stored null is
     * searched again next time.
     */
    fun findCachedView(id: Int): View? {

        if (viewCache == null) {
            viewCache = HashMap()
        }

        var cachedView: View? = viewCache?.get(id)

        if (cachedView == null) {
            cachedView = findViewById(id)
            viewCache?.put(id, cachedView)
        }

        return cachedView
    }
}
