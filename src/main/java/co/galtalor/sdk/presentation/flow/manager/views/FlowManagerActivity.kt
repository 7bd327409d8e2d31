/*
 * Shows a screen that walks the user through up to three steps and starts a separate screen for
 * each one. The flow kind and document kind come from intent extras written by createIntent. The
 * flow kind picks which step views are visible, and both values build a StepViewModel. Its
 * observed state repaints the step views and button label, and it closes the activity on COMPLETE.
 * The action button routes through DocumentNavigator by the current state, and successful results
 * in onActivityResult advance the view model. That closes the loop.
 */
package co.galtalor.sdk.presentation.flow.manager.views

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.document.model.DocumentKind
import app.document.flow.FlowStep
import app.document.flow.StepController
import app.document.flow.StepViewModel
import app.document.navigation.DocumentNavigator
import co.galtalor.sdk.core.base.BaseCameraActivity
import co.galtalor.toolkit.Dimens
import co.galtalor.toolkit.Ids
import co.galtalor.toolkit.Layouts
import co.galtalor.toolkit.Strings
import co.galtalor.toolkit.flow.model.SessionFlow as SessionStage

class FlowManagerActivity : BaseCameraActivity() {

  /**
   * Assigned in setUpFlow; the button listener from setUpActionButton reads it only on a tap,
   * which comes after onCreate has finished.
   */
  private lateinit var router: DocumentNavigator
  private lateinit var flow: SessionStage
  /**
   * Set once in setUpFlow; every use goes through a safe call.
   */
  private var viewModel: StepController? = null

  override fun onActivityResult(
    requestCode: Int,
    resultCode: Int,
    data: Intent?
  ) {
    super.onActivityResult(requestCode, resultCode, data)

    // Any result other than RESULT_OK leaves the step unchanged, so cancelling a step screen
    // returns the user to the same step.
    if (resultCode == Activity.RESULT_OK) {
      // Request codes of the step screens started from this activity
      when (requestCode) {
        3 -> {

          viewModel?.nextStep()
        }

        5 -> {
          viewModel?.nextStep()
        }

        140 -> {
          viewModel?.nextStep()
        }

        120 -> {
          // The data from this screen becomes this activity's own result before the flow moves on,
          // so a caller reading the result after COMPLETE receives it.
          setResult(Activity.RESULT_OK, data)
          viewModel?.nextStep()
        }

        145 ->{
          // 10 and 11 are the document choices returned by the chooser screen
          val docType = when(data?.getIntExtra("doc_choose", -1)){
            10 -> DocumentKind.RG
            11 -> DocumentKind.CNH
            else -> null
          }
          // The chosen kind is stored before advancing, so the action button's later reads of
          // documentStep see this choice.
          viewModel?.updateDocumentStep(docType!!)
          viewModel?.nextStep()
        }

        else -> { }
      }
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(Layouts.activityFlowManager)
    setUpToolbar()
    setUpActionButton()
    setUpFlow()
  }

  /**
   * Returns true for every item, so no selection reaches the superclass handler; only home acts,
   * by behaving like the back button.
   */
  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    if (item.itemId == android.R.id.home) {
      onBackPressed()
    }
    return true
  }

  /**
   * Sets only the starting visibility, icon size and states; the observer set up afterwards in
   * setUpFlow repaints the states.
   */
  private fun applyFlowLayout(sessionStage: SessionStage) {
    when (sessionStage) {
      // DOC hides the middle step and LIVENESS hides the first, so the two-step
      // icon size is used in both.
      SessionStage.DOC -> showFirstAndThirdSteps()
      SessionStage.LIVENESS -> showLastTwoSteps()
      SessionStage.COMPLETE -> showAllSteps()
    }
  }

  /**
   * For each working step, earlier steps show PASS, the current one ENABLE and later ones DISABLE,
   * with the button label naming the current step. For example, LIVENESS_STEP gives PASS, ENABLE,
   * DISABLE. Hidden steps still receive states, which keeps them consistent if shown.
   */
  private fun applyState(step: FlowStep) {
    when (step) {
      FlowStep.DOCUMENT_STEP -> {
        findViewById<FlowStepView>(Ids.firstStep)?.setState(FlowStepView.State.ENABLE)
        findViewById<FlowStepView>(Ids.secondStep)?.setState(FlowStepView.State.DISABLE)
        findViewById<FlowStepView>(Ids.thirdStep)?.setState(FlowStepView.State.DISABLE)
        findViewById<Button>(Ids.actionButton)?.text = getString(Strings.firstStepAction)
      }
      FlowStep.LIVENESS_STEP -> {
        findViewById<FlowStepView>(Ids.firstStep)?.setState(FlowStepView.State.PASS)
        findViewById<FlowStepView>(Ids.secondStep)?.setState(FlowStepView.State.ENABLE)
        findViewById<FlowStepView>(Ids.thirdStep)?.setState(FlowStepView.State.DISABLE)
        findViewById<Button>(Ids.actionButton)?.text = getString(Strings.secondStepAction)
      }
      FlowStep.SEND_STEP -> {
        findViewById<FlowStepView>(Ids.firstStep)?.setState(FlowStepView.State.PASS)
        findViewById<FlowStepView>(Ids.secondStep)?.setState(FlowStepView.State.PASS)
        findViewById<FlowStepView>(Ids.thirdStep)?.setState(FlowStepView.State.ENABLE)
        findViewById<Button>(Ids.actionButton)?.text = getString(Strings.thirdStepAction)
      }
      FlowStep.COMPLETE -> {
        // Any result set earlier, such as the data from request 120, is delivered to the caller
        // when this finishes.
        finish()
      }
    }
  }

  /**
   * The listener is attached before setUpFlow runs, which works because it reads the view model
   * and router only when tapped.
   */
  private fun setUpActionButton() {
    findViewById<Button>(Ids.actionButton)?.setOnClickListener {

      // A null view model or a COMPLETE state makes the tap do nothing.
      when (viewModel?.state?.value) {
        FlowStep.DOCUMENT_STEP -> router.routeDocumentType(viewModel?.documentStep)
        // This step asks for camera permission instead of opening a screen directly.
        FlowStep.LIVENESS_STEP -> router.requestCameraPermission()
        FlowStep.SEND_STEP -> router.openSendData(flow, viewModel?.documentStep)
        else -> {}
      }
    }
  }

  private fun setUpToolbar() {
    setSupportActionBar(findViewById<Toolbar>(Ids.toolbar))
    supportActionBar?.run {
      setDisplayHomeAsUpEnabled(true)
      setDisplayShowTitleEnabled(false)
    }
  }


  private fun setUpFlow() {
    // Without a flow_type extra, the default of COMPLETE shows all three steps.
    flow = SessionStage.COMPLETE
    if (intent?.extras?.containsKey("flow_type") == true) {
      flow = intent.getSerializableExtra("flow_type") as SessionStage
    }
    router = DocumentNavigator(this)
    applyFlowLayout(flow)

    // A missing doc_type extra gives null, which is passed on to the factory.
    val documentType = intent.getSerializableExtra("doc_type") as DocumentKind?
    val factory = StepViewModel.Factory(flow, documentType, this)
    // ViewModelProvider keeps one StepViewModel per activity across configuration changes, so the
    // factory's arguments apply only when it is first created.
    viewModel = ViewModelProvider(this, factory).get(StepViewModel::class.java)
    // Every state change repaints the step views and button label, and COMPLETE closes the activity,
    // so the layout chosen above is only the starting picture.
    viewModel?.state?.observe(this, Observer { step -> applyState(step) })
  }

  /**
   * The starting states and label match DOCUMENT_STEP, the first of the three steps.
   */
  private fun showAllSteps() {
    findViewById<FlowStepView>(Ids.firstStep)?.visibility = View.VISIBLE
    findViewById<FlowStepView>(Ids.secondStep)?.visibility = View.VISIBLE
    findViewById<FlowStepView>(Ids.thirdStep)?.visibility = View.VISIBLE

    findViewById<FlowStepView>(Ids.firstStep)?.setIconSizeInSdp(
      resources.getDimension(Dimens.threeStepsIconSize)
    )
    findViewById<FlowStepView>(Ids.secondStep)?.setIconSizeInSdp(
      resources.getDimension(Dimens.threeStepsIconSize)
    )
    findViewById<FlowStepView>(Ids.thirdStep)?.setIconSizeInSdp(
      resources.getDimension(Dimens.threeStepsIconSize)
    )

    findViewById<FlowStepView>(Ids.firstStep)?.setState(FlowStepView.State.ENABLE)
    findViewById<FlowStepView>(Ids.secondStep)?.setState(FlowStepView.State.DISABLE)
    findViewById<FlowStepView>(Ids.thirdStep)?.setState(FlowStepView.State.DISABLE)
    findViewById<Button>(Ids.actionButton)?.setText(Strings.firstStepAction)
  }

  private fun showFirstAndThirdSteps() {
    findViewById<FlowStepView>(Ids.firstStep)?.visibility = View.VISIBLE
    findViewById<FlowStepView>(Ids.secondStep)?.visibility = View.GONE
    findViewById<FlowStepView>(Ids.thirdStep)?.visibility = View.VISIBLE

    findViewById<FlowStepView>(Ids.firstStep)?.setIconSizeInSdp(
      resources.getDimension(Dimens.twoStepsIconSize)
    )
    findViewById<FlowStepView>(Ids.thirdStep)?.setIconSizeInSdp(
      resources.getDimension(Dimens.twoStepsIconSize)
    )

    findViewById<FlowStepView>(Ids.firstStep)?.setState(FlowStepView.State.ENABLE)
    findViewById<FlowStepView>(Ids.thirdStep)?.setState(FlowStepView.State.DISABLE)
    findViewById<Button>(Ids.actionButton)?.setText(Strings.firstStepAction)
  }

  /**
   * The first step is GONE, so toolbar focus moving right or down is pointed at the second step,
   * now the first visible one.
   */
  private fun showLastTwoSteps() {
    findViewById<FlowStepView>(Ids.firstStep)?.visibility = View.GONE
    findViewById<Toolbar>(Ids.toolbar)?.nextFocusRightId = Ids.secondStep
    findViewById<Toolbar>(Ids.toolbar)?.nextFocusDownId = Ids.secondStep

    findViewById<FlowStepView>(Ids.secondStep)?.visibility = View.VISIBLE
    findViewById<FlowStepView>(Ids.thirdStep)?.visibility = View.VISIBLE

    findViewById<FlowStepView>(Ids.secondStep)?.setIconSizeInSdp(
      resources.getDimension(Dimens.twoStepsIconSize)
    )
    findViewById<FlowStepView>(Ids.thirdStep)?.setIconSizeInSdp(
      resources.getDimension(Dimens.twoStepsIconSize)
    )

    findViewById<FlowStepView>(Ids.secondStep)?.setState(FlowStepView.State.ENABLE)
    findViewById<FlowStepView>(Ids.thirdStep)?.setState(FlowStepView.State.DISABLE)
    findViewById<Button>(Ids.actionButton)?.setText(Strings.secondStepAction)
  }

  companion object {

    /**
     * The extra keys must match those read in setUpFlow; both enums are written as Serializable
     * extras.
     */
    fun createIntent(
      context: Context,
      flow: SessionStage,
      documentStep: DocumentKind
    ): Intent {
      val intent = Intent(context, FlowManagerActivity::class.java)
      intent.putExtra("flow_type", flow)
      intent.putExtra("doc_type", documentStep)
      return intent
    }
  }
}
