/*
 * Builds a bottom sheet dialog around a given content view, sizes it and shows it. Both create
 * methods pass -1 as the state, so the sheet opens expanded. buildBottomSheet sets the window
 * animation, stretches the view's root CoordinatorLayout to the screen height, picks the behavior
 * state, wires the close button and then shows the dialog. Any exception is logged. The method
 * then returns the dialog as built so far, possibly unshown, or null if constructing the dialog
 * itself failed.
 */
package com.evroren.celcoin.ClassesAuxiliares;

import android.content.Context;
import android.util.Log;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.evroren.celcoin.R;
import com.utils.AppUtils;

public class BottomSheetUtil {

    public static BottomSheetDialog createBottomSheet(Context context, View sheetView) {
        // Uses the shared close button id, so the sheet layout must contain a view with that id.
        // Otherwise the lookup returns null, the exception is logged and the dialog comes back
        // unshown.
        return buildBottomSheet(context, sheetView, R.id.btn_close_dialog, -1);
    }

    public static BottomSheetDialog createBottomSheetWithCloseId(Context context, View sheetView, int closeButtonId) {
        return buildBottomSheet(context, sheetView, closeButtonId, -1);
    }

    public static BottomSheetDialog buildBottomSheet(Context context,
                                                       View sheetView,
                                                       int closeButtonId,
                                                       int initialState) {
        BottomSheetDialog dialog = null;
        try {
            dialog = new BottomSheetDialog(context);

            // Animação
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

            // Ajusta altura do root para a tela
            CoordinatorLayout root = sheetView.findViewById(R.id.root);
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams)root.getLayoutParams();
            params.height = AppUtils.getScreenHeight();
            root.setLayoutParams(params);

            dialog.setContentView(sheetView);

            // The behavior is taken from the sheet view's parent, which exists only after
            // setContentView, so this step must follow that call.
            BottomSheetBehavior behavior = BottomSheetBehavior.from((View)sheetView.getParent());
            // Only positive values are used as states; -1 or 0 fall back to expanded.
            if (initialState > 0) {
                behavior.setState(initialState);
            } else {
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }

            // Listener para fechar se houver botão
            if (closeButtonId > 0) {
                final BottomSheetDialog dialogRef = dialog;
                sheetView.findViewById(closeButtonId).setOnClickListener((View v) -> dialogRef.dismiss());
            }

            if (context != null) {
                dialog.show();
            }

        } catch (Exception e) {
           Log.e("BottomSheetUtil", "ShowBottomSheetDialog: ", e);
        }
        return dialog;
    }
}
