/*
 * Shows the pre-capture tutorial for one document type and then launches the capture screen.
 * onCreate reads the capture Intent and the document type from its own launch intent, sets the
 * title text and a pager of static tutorial pages for that type, and links the page indicator to
 * the pager. The capture button starts the stored Intent for result; only a RESULT_OK from it ends
 * this activity, passing RESULT_OK on to its own caller.
 */
package co.galtalor.sdk.presentation.tutorial

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.viewpager2.widget.ViewPager2
import co.galtalor.circleindicator.CircleIndicator
import co.galtalor.sdk.core.base.BaseCameraActivity
import co.galtalor.toolkit.R
import co.galtalor.toolkit.model.DocumentType

class TutorialActivity : BaseCameraActivity() {
    private lateinit var captureIntent: Intent

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tutorial)

        if (intent.extras != null && intent.hasExtra("capture_intent")) {
            // A present key holding null falls back to an empty Intent, so captureIntent is always
            // initialised on this branch.
            captureIntent = intent.getParcelableExtra<Intent>("capture_intent") ?: Intent()
        } else {
            Log.e(TutorialActivity::class.simpleName.toString(), "Capture intent not found.")
            finish()
        }

        // The cast throws if "document_type" is missing or not a DocumentType, so callers must always
        // supply it.
        val documentType = intent.getSerializableExtra("document_type") as DocumentType

        val toolbar = findViewById<Toolbar>(R.id.galtalorTutorialToolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.run {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowTitleEnabled(false)
        }

        applyDocTypeText(documentType)
        setupPager(documentType)

        // setupPager has already given the pager its adapter by this point.
        findViewById<CircleIndicator>(R.id.galtalorTutorialIndicator).run {
            setViewPager(this@TutorialActivity.findViewById<ViewPager2>(R.id.galtalorTutorialViewPager))
        }

        // The indicator is hidden only for a single page, i.e. the selfie tutorial; for types
        // without an adapter itemCount is null, null == 1 is false, and the indicator stays
        // visible.
        findViewById<LinearLayout>(R.id.galtalorTutorialIndicator).visibility = if (findViewById<ViewPager2>(R.id.galtalorTutorialViewPager).adapter?.itemCount == 1) View.GONE else View.VISIBLE

        findViewById<AppCompatButton>(R.id.galtalorTutorialCaptureButton).setOnClickListener { startCapture() }
    }

    /**
     * Types without a case leave the title as the layout defines it; RG_BACK sets text but no
     * content description.
     */
    private fun applyDocTypeText(documentType: DocumentType) {
        findViewById<AppCompatTextView>(R.id.galtalorTutorialTitle).also { textView ->
            when(documentType) {
                DocumentType.CNH -> {
                    textView.contentDescription = getString(R.string.tutorial_cnh_description)
                    textView.text = getString(R.string.tutorial_cnh_title)
                }
                DocumentType.RG_FRONT -> {
                    textView.contentDescription = getString(R.string.tutorial_rg_front_description)
                    textView.text = getString(R.string.tutorial_rg_front_title)
                }

                DocumentType.LIVENESS_FRAME_SERIOUS -> {
                    textView.contentDescription = getString(R.string.tutorial_selfie_description)
                    textView.text = getString(R.string.tutorial_selfie_title)
                }

                DocumentType.RG_BACK -> {
                    textView.text = getString(R.string.tutorial_rg_back_title)
                }

                else -> {}
            }
        }
    }

    private fun setupPager(documentType: DocumentType) {
        // CNH, RG_FRONT and RG_BACK get three pages and the selfie type one; any other type leaves
        // the pager without an adapter, so it shows no pages.
        val adapter = when(documentType) {
            DocumentType.CNH -> LayoutIdPagerAdapter(listOf(R.layout.tutorial_cnh_page_1, R.layout.tutorial_cnh_page_2, R.layout.tutorial_cnh_page_3))
            DocumentType.RG_FRONT -> LayoutIdPagerAdapter(listOf(R.layout.tutorial_rg_front_page_1, R.layout.tutorial_rg_front_page_2, R.layout.tutorial_rg_front_page_3))
            DocumentType.LIVENESS_FRAME_SERIOUS -> LayoutIdPagerAdapter(listOf(R.layout.tutorial_selfie_page))
            DocumentType.RG_BACK -> LayoutIdPagerAdapter(listOf(R.layout.tutorial_rg_back_page_1, R.layout.tutorial_rg_back_page_2, R.layout.tutorial_rg_back_page_3))
            else -> null
        }
        findViewById<ViewPager2>(R.id.galtalorTutorialViewPager).adapter = adapter
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the up arrow is handled; returning false for other ids lets the default menu
        // handling run.
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }

            else -> false
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result other than RESULT_OK, such as a cancelled capture, keeps the tutorial open so
        // the user can capture again; the request code is not checked.
        when (resultCode) {
            RESULT_OK -> finishWithOk()
        }
    }

    private fun finishWithOk() {
        // Only the result code is forwarded; the data Intent from the capture screen is not passed
        // on.
        setResult(RESULT_OK)
        finish()
    }

    private fun startCapture() {
        // The caller's request code is reused so the capture result comes back here under the same
        // code; 0 is used when none was given, so a result is still delivered.
        val requestCode = intent.getIntExtra("requestCode", 0)
        startActivityForResult(captureIntent, requestCode)
    }
}
