/*
 * Shows the preparing layout as a dialog that neither outside touches nor the back button can
 * cancel, so it stays until the activity dismisses it.
 */
package co.galtalor.sdk.presentation.liveness.camera.views

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.DialogFragment

import co.galtalor.toolkit.R

internal class LivenessPreparingDialog : DialogFragment(){
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setCancelable(false)

        return inflater.inflate(R.layout.liveness_preparing_dialog, container, false)
    }
}
