/*
 * Static helpers that show alert dialogs and route server error codes to special screens. The
 * overload chains funnel into buildDialog, for generic dialogs, or routeError, which sends codes
 * 43, 5, 199, 45 and 3 to dedicated dialogs or screens and everything else to buildDialog. Each
 * dialog method casts the context to Activity, shows nothing while that activity is finishing, and
 * catches exceptions by printing the stack trace. isBlockingCode reports the same code set that
 * routeError handles specially.
 */
package app.session;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.evroren.celcoin.Activity.ConfiguracaoPinSegurancaActivity;
import com.evroren.celcoin.Activity.ContaBloqueadaActivity;
import com.evroren.celcoin.ClassesAuxiliares.ActivityHelper;
import com.evroren.celcoin.R;
import com.evroren.celcoin.modules.onboarding.activity.OnboardingCpfActivity;
import com.evroren.celcoin.modules.onboarding.activity.OnboardingLoginMenuActivity;
import com.utils.AppUtils;
import com.utils.ImageLoader;

import java.util.concurrent.Callable;

public class DialogHelper {

    /**
     * Shows a dismissible dialog with no title and no icon.
     */
    public static void showSimpleDialog(Context context, String message) {
        showTitledDialog(context, message, null);
    }
    public static void showTitledDialog(Context context, String message, String title) {
        // Icon 0 means no icon, because buildDialog sets the icon only when it is positive.
        showIconDialog(context, message, title, 0);
    }
    public static void showIconDialog(Context context, String message, String title, int icon) {
        showCancelableDialog(context, message, title, icon, false);
    }
    /**
     * The callable runs when the button is pressed. Its return value is ignored and any exception
     * it throws is only printed.
     */
    public static void showCallbackDialog(Context context, String message, String title, int icon, Callable<Integer> callable) {
        DialogHelper.buildDialog(context, message, title, icon, false, callable);
    }
    public static void showCancelableDialog(Context context, String message, String title, int icon, boolean blocking) {
        DialogHelper.buildDialog(context, message, title, icon, blocking, null);
    }
    /**
     * A null or empty title leaves the dialog untitled, and an icon of 0 or -1 shows none. When
     * blocking is set, the dialog cannot be cancelled by back or outside taps. Without a callable,
     * its button then starts an intent by action string and finishes the current activity. Without
     * blocking, the button just cancels the dialog when no callable is given.
     */
    public static void buildDialog(final Context context, String message, String title, int icon, boolean blocking, final Callable<Integer> callable) {
        try {
            // A non-Activity or null context throws here, the catch below absorbs it, and no
            // dialog appears.
            if (!((Activity)context).isFinishing()) {
                AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                if (!TextUtils.isEmpty(title)) {
                    alertDialog.setTitle(title);
                }
                alertDialog.setMessage(message);
                if (icon > 0) {
                    alertDialog.setIcon(icon);
                }
                if (blocking) {
                    alertDialog.setCancelable(false);
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.setButton(context.getString(R.string.erro_confirmation_button), new DialogInterface.OnClickListener(){

                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            if (callable != null) {
                                try {
                                    callable.call();
                                }
                                catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Activity activity = (Activity)context;
                                Intent intent = new Intent("CELCOIN_PRINCIPAL");
                                context.startActivity(intent);
                                activity.finish();
                            }
                        }
                    });
                } else {
                    alertDialog.setButton(context.getString(R.string.erro_confirmation_button), new DialogInterface.OnClickListener(){

                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            if (callable != null) {
                                try {
                                    callable.call();
                                }
                                catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                alertDialog.cancel();
                            }
                        }
                    });
                }
                alertDialog.show();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void showPendencyDialog(Context context) {
        DialogHelper.showPendencyMessage(context, null, null);
    }
    /**
     * A null or empty message falls back to the pending-issue string resource. The dialog can only
     * be closed with its button.
     */
    public static void showPendencyMessage(Context context, String title, String message) {
        try {
            if (!((Activity)context).isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.GenericDialogStyle);
                if (!TextUtils.isEmpty(message)) {
                    builder.setMessage(message);
                } else {
                    builder.setMessage(context.getResources().getString(R.string.msg_erro_pendencia));
                }
                builder.setPositiveButton("Entendi", (dialogInterface, which) -> dialogInterface.dismiss());
                Dialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                // Feature id 1 is Window.FEATURE_NO_TITLE, and it must be requested before show()
                // builds the window.
                dialog.requestWindowFeature(1);
                dialog.show();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    @SuppressLint(value={"InlinedApi", "NewApi"})
    public static void showPinBlockedDialog(Context context, String message) {
        try {
            if (!((Activity)context).isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.GenericDialogStyle);
                builder.setTitle(context.getString(R.string.tittle_pin_bloqueado));
                builder.setMessage(context.getString(R.string.tittle_pin_bloqueado_message));
                builder.setPositiveButton(context.getString(R.string.default_positive_button_dialog), new DialogInterface.OnClickListener(){

                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        Intent intent = new Intent(context, ConfiguracaoPinSegurancaActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("showDialog", true);
                        context.startActivity(intent);
                    }
                });
                builder.setNegativeButton(context.getString(R.string.default_negative_button_dialog), new DialogInterface.OnClickListener(){

                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                    }
                });
                Dialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.requestWindowFeature(1);
                dialog.show();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * With a view mode, the screen gets it as an extra and no flags. Without one, CLEAR_TOP is
     * added and no mode is passed. The transition is applied after startActivity, so a failing
     * cast there does not stop the screen from opening.
     */
    public static void openBlockedAccountScreen(Context context, String message, AppUtils.ViewMode viewMode) {
        try {
            if (viewMode != null) {
                Intent intent = new Intent(context, ContaBloqueadaActivity.class).putExtra("MsgContaBloqueada", message).putExtra("ContaBloqueadaViewMode", viewMode);
                context.startActivity(intent);
            } else {
                Intent intent = new Intent(context, ContaBloqueadaActivity.class).putExtra("MsgContaBloqueada", message).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            }
            ActivityHelper.applyTransition((Activity) context);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    @SuppressLint(value={"InlinedApi", "NewApi"})
    public static void showAccountClosedDialog(final Context context, final String message) {
        try {
            if (!((Activity)context).isFinishing()) {
                AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.setCancelable(false);
                alertDialog.setMessage(message);
                alertDialog.setButton("Entendi", new DialogInterface.OnClickListener(){

                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        ImageLoader imageLoader = new ImageLoader(context);
                        imageLoader.clearMemoryCache();
                        imageLoader.clearDiskCache();
                        if (message.equals("Sua conta esta encerrada. Cadastre-se novamente para reativá-la.")) {
                            new SessionManager(context).marcarDeslogado();
                            context.startActivity(new Intent(context, OnboardingCpfActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        } else {
                            context.startActivity(new Intent(context, OnboardingLoginMenuActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        }
                    }
                });
                alertDialog.show();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes a null title, which leads to icon -1 and no icon.
     */
    public static void showError(Context context, int nCode, String sError) {
        routeErrorTitled(context, nCode, sError, null);
    }
    public static void showErrorWithIcon(Context context, int nCode, String sError, int nIcon) {
        showErrorTitledIcon(context, nCode, sError, null, nIcon);
    }
    public static void showErrorCancelable(Context context, int nCode, String sError, int nIcon, boolean cancelable) {
        showErrorWithFlag(context, nCode, sError, null, 0, nIcon, cancelable);
    }
    public static void routeErrorTitled(Context context, int nCode, String sError, String sTitle) {
        showErrorTitledIcon(context, nCode, sError, sTitle, -1);
    }
    public static void showErrorTitledIcon(Context context, int nCode, String sError, String sTitle, int nIcon) {
        showErrorWithCodes(context, nCode, sError, sTitle, 0, nIcon);
    }
    public static void showErrorWithCodes(Context context, int nCode, String sError, String sTitle, int nExtraCode, int nIcon) {
        showErrorWithFlag(context, nCode, sError, sTitle, nExtraCode, nIcon, false);
    }
    public static void showErrorWithFlag(Context context, int nCode, String sError, String sTitle, int nExtraCode, int nIcon, boolean cancelable) {
        routeError(context, nCode, sError, sTitle, nExtraCode, nIcon, cancelable, null);
    }
    /**
     * Codes 43, 5, 199 and 45 each map to one fixed screen. Code 3 uses nSubCode: 199 opens the
     * blocked-account screen and anything else shows the closed-account dialog. For example, code
     * 3 with sub-code 199 opens the blocked screen. All other codes reach buildDialog, with
     * cancelable used as its blocking flag.
     */
    public static void routeError(Context context, int nCode, String sError, String sTitle, int nIcon, int nSubCode, boolean cancelable, Callable<Integer> callable) {
        if(nCode == 43) {
            showPinBlockedDialog(context, sError);
        } else if(nCode == 5) {
            showAccountClosedDialog(context, sError);
        } else if(nCode == 199) {
            openBlockedAccountScreen(context, sError, AppUtils.ViewMode.ACCOUNT_BLOCKED);
        } else if(nCode == 45) {
            showAccountClosedDialog(context, sError);
        } else if(nCode == 3){
            if(nSubCode == 199) {
                openBlockedAccountScreen(context, sError, AppUtils.ViewMode.ACCOUNT_BLOCKED);
            } else if(nSubCode == 45) {
                showAccountClosedDialog(context, sError);
            } else {
                showAccountClosedDialog(context, sError);
            }
        } else {
            buildDialog(context, sError, sTitle, nIcon, cancelable, callable);
        }
    }
    /**
     * Uses sub-code -1, so code 3 always ends at the closed-account dialog on this path.
     */
    public static void routeErrorFlag(Context context, int nCode, String sError, String sTitle, int nIcon, boolean cancelable) {
        routeError(context, nCode, sError, sTitle, nIcon, -1, cancelable, null);
    }
    public static void routeErrorNoIcon(Context context, int nCode, String sError, String sTitle, boolean cancelable) {
        routeErrorFlag(context, nCode, sError, sTitle, 0, cancelable);
    }
    public static void routeErrorSimple(Context context, int nCode, String sError, boolean cancelable) {
        routeErrorNoIcon(context, nCode, sError, null, cancelable);
    }

    /**
     * True for 43, 5, 199, 45 and 3, exactly the codes routeError sends to dedicated dialogs or
     * screens instead of the generic dialog.
     */
    public static boolean isBlockingCode(int nCode) {
        if (nCode == 43) {
            return true;
        }

        if (nCode == 5) {
            return true;
        }

        if (nCode == 199) {
            return true;
        }

        if (nCode == 45) {
            return true;
        }

        return nCode == 3;
    }

    public static boolean isKnownErrorStatus(int nCode) {
        return isBlockingCode(nCode);
    }

    public static boolean hasStatusDialog(int nCode) {
        return isBlockingCode(nCode);
    }

    /**
     * Uses no title, no icon, no callable and a non-blocking dialog, so only nSubCode changes how
     * code 3 is routed.
     */
    public static void handleErrorStatus(Context context, int nCode, String sError, int nSubCode) {
        routeError(context, nCode, sError, null, 0, nSubCode, false, null);
    }

    public static void showStatusDialog(Context context, int nCode, String sError, int nSubCode) {
        handleErrorStatus(context, nCode, sError, nSubCode);
    }

    public static void showMessage(Context context, String message) {
        showSimpleDialog(context, message);
    }

    public static void showMessageDialog(Context context, String message, String title) {
        showTitledDialog(context, message, title);
    }
}
