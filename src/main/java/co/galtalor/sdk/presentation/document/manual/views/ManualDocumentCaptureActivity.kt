/*
 * Runs the manual document capture screen: it shows the camera, takes a photo when the capture
 * button is tapped and asks the view model to save it to the path from the "file_path" extra. Once
 * the view model's savedLiveData reports a successful save, it opens DocumentPreviewActivity for
 * that same path. The `capturing` flag blocks a second tap until savedLiveData emits, whatever the
 * outcome. The camera starts only from onPostResume, and only after the CAMERA permission has been
 * granted.
 */
package co.galtalor.sdk.presentation.document.manual.views

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.ImageView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import co.galtalor.sdk.core.base.BaseDocumentCaptureActivity
import co.galtalor.sdk.presentation.document.camera.views.DocumentCaptureOverlay
import co.galtalor.sdk.presentation.document.preview.view.DocumentPreviewActivity
import co.galtalor.toolkit.R

import com.otaliastudios.cameraview.BitmapCallback
import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.CameraView
import com.otaliastudios.cameraview.PictureResult
import com.otaliastudios.cameraview.size.AspectRatio
import com.otaliastudios.cameraview.size.SizeSelectors

import app.metrics.MetricsTracker
import manual.capture.ManualCaptureViewModel
import manual.capture.ManualCaptureViewModelImpl

class ManualDocumentCaptureActivity : BaseDocumentCaptureActivity() {

    /**
     * Created in onCreate, so the safe call in the picture callback only skips saving if a picture
     * arrives before onCreate has finished.
     */
    private var captureViewModel: ManualCaptureViewModel? = null
    /**
     * Set on tap and cleared by every savedLiveData emission, so a failed save re-enables the
     * button.
     */
    private var capturing: Boolean = false

    /**
     * Serves both as the save destination and as the preview extra; it is empty when the intent
     * lacks "file_path".
     */
    private var imagePath: String = ""

    private fun initViews() {
        setContentView(R.layout.activity_manual_document_capture)
        findViewById<DocumentCaptureOverlay>(R.id.documentCaptureOverlay)?.hideScanLine()
        findViewById<ImageView>(R.id.captureButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (capturing == false) {
                    capturing = true
                    findViewById<CameraView>(R.id.cameraView)?.takePicture()
                }
            }
        })
        readDocType()
        // Keeps the display awake while this screen is shown, so it does not dim during framing.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    private fun startCamera() {
        findViewById<DocumentCaptureOverlay>(R.id.documentCaptureOverlay)?.toggleViews(false)
        // Binds camera open and close to this activity's lifecycle, so the camera releases on
        // pause without explicit calls.
        findViewById<CameraView>(R.id.cameraView).setLifecycleOwner(this)

        // SizeSelectors.or uses the first selector that matches any size. The order is: exact 9:16
        // within 1440x2560, then exact 9:16 at any size, then 9:16 within 0.1 tolerance, then the
        // biggest size. For example, a device offering 1080x1920 matches the first condition.
        findViewById<CameraView>(R.id.cameraView).setPictureSize(
            SizeSelectors.or(
                SizeSelectors.and(
                    SizeSelectors.aspectRatio(AspectRatio.of(9, 16), 0F),
                    SizeSelectors.and(
                        SizeSelectors.maxWidth(1440),
                        SizeSelectors.maxHeight(2560)
                    )
                ), // Condition 1
                SizeSelectors.aspectRatio(AspectRatio.of(9, 16), 0F), // Condition 2
                SizeSelectors.aspectRatio(AspectRatio.of(9, 16), 0.1F), // Condition 3
                SizeSelectors.biggest()
            )
        )

        // startCamera runs on every onPostResume. Without clearing, each resume would stack
        // another listener, and one shot would be saved several times.
        findViewById<CameraView>(R.id.cameraView).clearCameraListeners()
        findViewById<CameraView>(R.id.cameraView).addCameraListener(object : CameraListener() {
            override fun onPictureTaken(result: PictureResult) {
                result.toBitmap(result.size.width, result.size.height, object : BitmapCallback {
                    override fun onBitmapReady(bitmap: Bitmap?) {
                        if (bitmap != null) {
                            captureViewModel?.savePicture(bitmap, imagePath)
                        } else {
                            // If the bitmap cannot be decoded, a snapshot is taken instead, which
                            // re-enters onPictureTaken through this same listener. `capturing`
                            // stays true meanwhile.
                            findViewById<CameraView>(R.id.cameraView).takePictureSnapshot()
                        }
                    }
                })
            }
        })
    }

    private fun setUpToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowTitleEnabled(false)
        }
    }

    private fun startPreview() {
        val intent = Intent(this, DocumentPreviewActivity::class.java).apply {
            putExtra("imageToShow", imagePath)
        }
        startActivityForResult(intent, 1001)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViews()
        MetricsTracker.trackFlow("Start", "Document")
        setUpToolbar()
        captureViewModel = ManualCaptureViewModelImpl().apply {
            this.savedLiveData.observe(this@ManualDocumentCaptureActivity, object : Observer<Boolean> {
                override fun onChanged(pictureSaved: Boolean) {
                    if (pictureSaved == true) {
                        startPreview()
                    }
                    // Reset after every emission, true or false, so the user can capture again.
                    capturing = false
                }
            })
        }
        imagePath = intent?.getStringExtra("file_path") ?: ""
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        // Consumes every menu item, not only home.
        return true
    }

    override fun onPostResume() {
        super.onPostResume()
        // The camera starts only from this method, so after the permission dialog it starts on a
        // later resume, once CAMERA is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), 1)
        } else {
            startCamera()
        }
    }

    override fun onResume() {
        super.onResume()
        MetricsTracker.trackScreenView(this::class.java.simpleName)
    }
}
