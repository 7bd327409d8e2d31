/*
 * Shows a title-less dialog with retake and cancel buttons. newInstance stores the fallback flag
 * in the arguments bundle. Retake reads the flag back, records a completed document flow with it
 * and finishes the host activity with RESULT_OK, while cancel only dismisses the dialog.
 */
package co.galtalor.toolkit

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.DialogFragment
import app.metrics.MetricsTracker

internal class DocumentFallbackFragment : DialogFragment() {

    companion object {
        fun newInstance(isDocumentFallbackEnabled: Boolean): DocumentFallbackFragment {
            val bundle = Bundle().apply {
                // This key must match the one read in the retake listener.
                putBoolean("documentFallbackEnabled", isDocumentFallbackEnabled)
            }

            return DocumentFallbackFragment().apply {
                arguments = bundle
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, 0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_document_fallback, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val rootView = requireView()

        rootView.findViewById<AppCompatButton>(R.id.retake_button).setOnClickListener {
            // Falls back to false when the arguments or the key are missing, as when the fragment
            // was built without newInstance.
            val isDocumentFallbackEnabled: Boolean = arguments?.getBoolean("documentFallbackEnabled", false) ?: false
            MetricsTracker.trackFlowWithProperties("Completed", "Document", mapOf("fallbackEnabled" to isDocumentFallbackEnabled))
            // The result is set before finish so that the caller receives RESULT_OK.
            requireActivity().setResult(Activity.RESULT_OK)
            requireActivity().finish()
        }

        rootView.findViewById<AppCompatButton>(R.id.cancel_button).setOnClickListener {
            dismiss()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
