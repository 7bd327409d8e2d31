/*
 * Tutorial intro screen whose manual-capture button opens ManualCaptureTutorialFragment on top of
 * the activity.
 */
package co.galtalor.sdk.presentation.tutorial

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment
import co.galtalor.toolkit.R

class TutorialIntroFragment : Fragment(R.layout.fragment_tutorial_intro) {
    companion object TutorialIntroFragmentFactory {
        fun newInstance(): TutorialIntroFragment {
            return TutorialIntroFragment()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<AppCompatButton>(R.id.tutorialIntroManualCaptureButton).setOnClickListener {
            val fragment = ManualCaptureTutorialFragment.newInstance()
            requireActivity().supportFragmentManager.beginTransaction().run {
                // Adding to android.R.id.content places the fragment in the activity's root
                // content view over existing content; the back stack entry lets back or its close
                // button remove it again.
                add(android.R.id.content, fragment)
                addToBackStack("ManualCaptureTutorialFragment")
                commit()
            }
        }
    }
}
