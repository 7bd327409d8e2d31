/*
 * Full-screen tutorial fragment for manual capture, inflated from its layout; its close button
 * empties the hosting activity's fragment back stack.
 */
package co.galtalor.sdk.presentation.tutorial

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import co.galtalor.toolkit.R

class ManualCaptureTutorialFragment : Fragment() {
    companion object ManualCaptureTutorialFragmentFactory {
        fun newInstance(): ManualCaptureTutorialFragment {
            return ManualCaptureTutorialFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_manual_capture_tutorial, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<AppCompatButton>(R.id.manualCaptureTutorialCloseButton).setOnClickListener {
            // POP_BACK_STACK_INCLUSIVE with a null name pops every back stack entry, not only this
            // fragment's, so any fragment added through the back stack, as TutorialIntroFragment
            // adds this one, is removed.
            requireFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
    }
}
