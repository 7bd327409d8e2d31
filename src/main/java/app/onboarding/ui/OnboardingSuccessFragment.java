/*
 * Shows a success screen and forwards a button click to the host activity, which must implement
 * OnboardingListener. onAttach casts the activity and onCreateView inflates the layout.
 * onActivityCreated then reads the showStartButton flag from the arguments before binding the
 * button, so the flag is set before setupButton chooses the label. A click on that button calls
 * proceed, which calls onConfirmed on the host.
 */
package app.onboarding.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.evroren.celcoin.R;
import com.utils.CrashlyticsLogger;

public class OnboardingSuccessFragment extends Fragment implements View.OnClickListener {
    OnboardingListener listener;
    protected Button confirmButton = null;
    private View rootView;
    private boolean showStartButton = false;

    public OnboardingSuccessFragment() {
        super();
    }

    /**
     * The flag is kept in the arguments, so it survives when the system recreates the fragment.
     */
    public OnboardingSuccessFragment(boolean showButton) {
        super();
        Bundle args = new Bundle();
        args.putBoolean("showStartButton", showButton);
        setArguments(args);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without arguments, as after the no-argument constructor, the flag is false and the
        // default label stays.
        showStartButton = getArguments() != null && getArguments().getBoolean("showStartButton");
        bindViews();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (OnboardingListener) activity;
        } catch (ClassCastException e) {
            CrashlyticsLogger.logException(e);
            // The exception is rethrown after logging, so a host that does not implement the
            // listener fails at attach time.
            throw new ClassCastException(
                    activity.toString()
                            + " must implement OnOnboardingTipoDocumentoPessoalInteractionListener");
        }
    }

    @Override
    public void onClick(View v) {
        // Only clicks on the bound button proceed; other views sharing this listener are ignored.
        if (v == confirmButton) proceed();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.onboarding_verificacao_conta_sucesso, container, false);
        return rootView;
    }

    /**
     * Returns true only when a listener exists and onConfirmed did not throw; exceptions are
     * logged, not rethrown.
     */
    public boolean proceed() {
        boolean proceeded = false;
        try {
            if (listener != null) {
                listener.onConfirmed();
                proceeded = true;
            }
        } catch (Exception e) {
            CrashlyticsLogger.logException(e);
            Log.e("OnBoardingTutorialDoc", e.getMessage());
        }
        return proceeded;
    }

    public void setupButton() {
        confirmButton.setOnClickListener(this);
        // The label changes only when the flag is set; otherwise the layout's own text is kept.
        if (showStartButton)
            confirmButton.setText(getActivity().getString(R.string.onboarding_iniciar_credenciamento));
    }

    public void bindViews() {
        // The button lives in the host activity's layout
        confirmButton = (Button) getActivity().findViewById(R.id.onboarding_tutorial_documento_btn_entendi);
        setupButton();
    }

    public interface OnboardingListener {
        void onConfirmed();
    }
}
