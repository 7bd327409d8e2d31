/*
 * Dialog that shows an in-app message, either as HTML text with up to three action buttons or as a
 * WebView whose link taps are matched to actions. newInstance puts the message and an order id
 * into the arguments, and onCreate reads them back. onCreateView picks a multi-action layout or a
 * one-action layout with a close button. onViewCreated then runs bindViews, setupInAppManager and
 * renderMessage in that order. Each chosen action goes to the listener given by setActionListener,
 * together with the id, and the handlers call it without a null check. The listener must therefore
 * be set before the user can tap an action.
 */
package com.evroren.celcoin.Fragments;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.core.widget.NestedScrollView;

import com.evroren.celcoin.R;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import app.model2.Action;
import app.model2.DialogButtonType;
import app.model2.DisplayMode;
import app.model2.InAppMessage;

public class InAppMessageDialogFragment extends AppCompatDialogFragment {

    private InAppMessage inAppMessage;
    private InAppActionListener actionListener;

    /**
     * Id read from the arguments and sent back with every selected action so the caller knows
     * which order it belongs to.
     */
    private int pedidoId;
    private View rootView;

    //I N A P P A C T I O N C O N T A I N E R
    private NestedScrollView webviewContainer;
    private NestedScrollView dialogContainer;

    /**
     * ImageLoader singleton, initialised in setupInAppManager with MD5-based disk cache file
     * names.
     */
    private ImageLoader inAppManager;

    private TextView titleView;
    private TextView mensagemDialogText;
    private WebView mensagemWebView;

    private ImageButton closeButton;
    private Button confirmarButton;
    private Button cancelarButton;
    private Button neutroButton;
    /**
     * Set by onCreateView for the one-action layout; bindViews only looks up the close button when
     * it is true, so onCreateView must run first.
     */
    private boolean hasCloseButton = false;

    /**
     * Image loader setup is skipped when there is no context; the close button, if present,
     * dismisses the dialog; rendering always runs last.
     */
    private void setupInAppManager() {

        if (this.getContext() != null) {
            ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(this.getContext());
            config.diskCacheFileNameGenerator(new Md5FileNameGenerator());

            ImageLoaderConfiguration imageConfig = config.build();

            inAppManager = ImageLoader.getInstance();
            inAppManager.init(imageConfig);
        }

        if (closeButton != null)
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getDialog().dismiss();
                }
            });
        
        renderMessage();
    }

    private void bindViews(View view) {
        rootView = view;
        titleView = view.findViewById(R.id.title_view);
        webviewContainer = view.findViewById(R.id.in_app_type_webview);
        dialogContainer = view.findViewById(R.id.in_app_type_dialog);
        mensagemDialogText = view.findViewById(R.id.mensagem_dialog);
        mensagemWebView = view.findViewById(R.id.mensagem_webview);
        neutroButton = view.findViewById(R.id.botao_neutro);
        confirmarButton = view.findViewById(R.id.botao_confirmar);
        cancelarButton = view.findViewById(R.id.botao_cancelar);

        if (hasCloseButton)
            closeButton = view.findViewById(R.id.btn_close_dialog);

        setupInAppManager();
    }

    /**
     * The two argument keys must match the ones read in onCreate, or the message and id come back
     * null and 0.
     */
    public static InAppMessageDialogFragment newInstance(int pedidoId, InAppMessage message) {

        InAppMessageDialogFragment fragment = new InAppMessageDialogFragment();

        Bundle extras = new Bundle();
        extras.putParcelable("com.evroren.celcoin.InAppMessageDialogFragment.InAppMessageDTO", message);
        extras.putInt("com.evroren.celcoin.InAppMessageDialogFragment.PedidoInAppMessageID", pedidoId);
        fragment.setArguments(extras);

        return fragment;
    }

    /**
     * Both containers are hidden first, so that only the one for the message type is shown; a type
     * other than dialog or web_view leaves both hidden. A null or empty title hides the title
     * view.
     */
    private void renderMessage() {

        dialogContainer.setVisibility(View.GONE);
        webviewContainer.setVisibility(View.GONE);

        if (inAppMessage.getTitle() != null && !TextUtils.isEmpty(inAppMessage.getTitle())) {
            titleView.setText(inAppMessage.getTitle());
        } else {
            titleView.setVisibility(View.GONE);
        }

        if (inAppMessage.getMessageType() == DisplayMode.dialog) {
            renderDialog();
        } else if (inAppMessage.getMessageType() == DisplayMode.web_view) {
            renderWebView();
        }
    }

    /**
     * All buttons start hidden, and each action reveals the button for its type. If two actions
     * share a type, the later one overwrites that button's text and click handler. With actions
     * the dialog cannot be cancelled; without an action group, setCancelable(true) lets the back
     * key close it.
     */
    private void renderDialog() {

        confirmarButton.setVisibility(View.GONE);
        cancelarButton.setVisibility(View.GONE);
        neutroButton.setVisibility(View.GONE);

        // The body is parsed as HTML, so tags in it are rendered as styled text rather than shown
        // literally.
        Spanned body = Html.fromHtml(inAppMessage.getBody());

        mensagemDialogText.setText(body);

        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);

        if (inAppMessage.getActionGroup() != null) {
            // Actions whose type is not positive, negative or neutral are ignored.
            for (final Action action : inAppMessage.getActionGroup().getActions()) {
                    if (action.getType() == DialogButtonType.positive_button) {
                        confirmarButton.setVisibility(View.VISIBLE);
                        confirmarButton.setText(action.getText());
                        confirmarButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The listener is called before dismiss, with the id captured from
                                // the arguments and the action bound in this loop iteration.
                                actionListener.onActionSelected(pedidoId, action);
                                getDialog().dismiss();
                            }
                        });
                    } else if (action.getType() == DialogButtonType.negative_button) {
                        cancelarButton.setVisibility(View.VISIBLE);
                        cancelarButton.setText(action.getText());
                        cancelarButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                actionListener.onActionSelected(pedidoId, action);
                                getDialog().dismiss();
                            }
                        });
                    } else if (action.getType() == DialogButtonType.neutral_button) {
                        neutroButton.setVisibility(View.VISIBLE);
                        neutroButton.setText(action.getText());
                        neutroButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                actionListener.onActionSelected(pedidoId, action);
                                getDialog().dismiss();
                            }
                        });
                    }
                }
        } else {
            getDialog().setCancelable(true);
        }

        dialogContainer.setVisibility(View.VISIBLE);
    }

    /**
     * The body is loaded as HTML with an empty base URL, and scroll bars are turned off. Link taps
     * are intercepted only when the message has an action group.
     */
    private void renderWebView() {

        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);

        mensagemWebView.loadDataWithBaseURL("", inAppMessage.getBody(), "text/html", "UTF-8", "");
        mensagemWebView.setVerticalScrollBarEnabled(false);
        mensagemWebView.setHorizontalScrollBarEnabled(false);
        if (inAppMessage.getActionGroup() != null) {
            mensagemWebView.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    // The tapped URL is still loaded into the WebView before it is matched against
                    // the actions.
                    view.loadUrl(url);

                    // Every action whose deep link equals the URL, ignoring case, is reported.
                    // dismiss runs on each pass, so any tap closes the dialog when there is at
                    // least one action. With an empty action list, nothing is reported and the
                    // dialog stays open.
                    for (final Action action : inAppMessage.getActionGroup().getActions()) {

                        if (url.equalsIgnoreCase(action.getDeepLink())) {
                            actionListener.onActionSelected(pedidoId, action);
                        }

                        getDialog().dismiss();
                    }
                    // Returning true stops the WebView from handling the navigation itself; the
                    // loadUrl call above has already done it.
                    return true;
                }
            });
        }

        webviewContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, inAppMessage stays null and onCreateView dereferences it, so the
        // fragment has to be built with newInstance.
        if (getArguments() != null) {
            inAppMessage = getArguments().getParcelable("com.evroren.celcoin.InAppMessageDialogFragment.InAppMessageDTO");
            pedidoId = getArguments().getInt("com.evroren.celcoin.InAppMessageDialogFragment.PedidoInAppMessageID");
        }

        setStyle(AppCompatDialogFragment.STYLE_NO_TITLE, R.style.YourAlertDialogTheme);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Two or more actions select the multi-action layout. For example, two actions give the
        // multi layout, while one action, none or a missing group give the one-action layout with
        // a close button.
        if (inAppMessage.getActionGroup() != null && inAppMessage.getActionGroup().getActions().size() > 1) {
            return inflater.inflate(R.layout.fragment_in_app_message_dialog_multi_action, container, false);
        } else {
            hasCloseButton = true;
            if(null != getDialog().getWindow()) {
                // Makes the dialog window background fully transparent (alpha 0), so only the
                // inflated layout is drawn.
                getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
            }
            return inflater.inflate(R.layout.fragment_in_app_message_dialog_one_action, container, false);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        actionListener = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        bindViews(view);
    }

    public void setActionListener(InAppActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public interface InAppActionListener {
        void onActionSelected(int id, Action action);
    }

}
