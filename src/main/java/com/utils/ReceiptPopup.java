/*
 * Shows and hides a small two-button menu as a PopupWindow beside a statement entry. The popup and
 * its buttons live in static fields, so a show call creates them and a later hide call dismisses
 * that same popup. Click listeners are attached after either branch to whichever buttons were
 * stored last. showReceiptMenu chooses above or below the anchor, and positionPopup turns that
 * choice into screen coordinates.
 */
package com.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import app.network.ToastHelper;

import com.evroren.celcoin.R;

public class ReceiptPopup {

    private static PopupWindow popupWindow;
    private static RelativeLayout receiptButton;
    private static RelativeLayout detailButton;

    @SuppressLint({"InlinedApi", "InflateParams"})
    public static void showReceiptMenu(Context context, boolean show, View anchor, int transactionId, int[] locXY) {
        // Any exception in either branch, such as hiding when no popup was ever created, is caught
        // and dropped without a trace.
        try {
            if(show) {
                // The context is cast to Activity to reach its WindowManager, so callers must pass
                // an Activity.
                WindowManager windowManager = ((Activity) context).getWindowManager();
                LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = layoutInflater.inflate(R.layout.extrato_menu, null);
                popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                receiptButton = (RelativeLayout) view.findViewById(R.id.extrato_menu_rl_comprovante);
                detailButton = (RelativeLayout) view.findViewById(R.id.extrato_menu_rl_detalhe);
                popupWindow.setOutsideTouchable(false);
                popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                popupWindow.setTouchable(true);
                popupWindow.setFocusable(true);

                int height = windowManager.getDefaultDisplay().getHeight();

                final int padding = 10;

                view.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Adds the 10-unit padding on both top and bottom to the measured height before
                // deciding where the menu fits.
                int menuHeight = view.getMeasuredHeight() + (padding*2);

                // Place 0 puts the menu below the anchor when there is room, otherwise place 1
                // puts it above; screen height 1920 and menu 300 give a limit of 1600, so locXY[1]
                // of 1500 opens below and 1700 opens above.
                if(locXY[1] <  height - menuHeight) {
                    positionPopup(popupWindow, view, anchor, windowManager, 0, 0, 0);
                } else {
                    positionPopup(popupWindow, view, anchor, windowManager, 0, 0, 1);
                }
            }
            else{
                popupWindow.dismiss();
            }
            receiptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the receipt screen through an intent action string, passing the
                    // transaction id, then closes the menu.
                    context.startActivity(new Intent("CELCOIN_COMPROVANTE").putExtra("TransacaoId", transactionId));
                    popupWindow.dismiss();
                }
            });

            detailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ToastHelper.show(context, "Detalhes indispon\u00edveis");
                    popupWindow.dismiss();
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Right-aligns the menu against the screen edge and places it just under or just over the
     * anchor; screen width 1080 and menu width 400 give x 680, an anchor top of 500 with height
     * 120 gives y 620 for place 0, and a 300-high menu gives y 200 for place 1.
     */
    public static void positionPopup(PopupWindow popupWindow, View view, View anchor, WindowManager windowManager, int viewWidth, int viewHeight, int place) {
        int olderViewLocation[] = new int[2];
        anchor.getLocationOnScreen(olderViewLocation);

        Rect olderViewRect = new Rect(olderViewLocation[0], olderViewLocation[1], olderViewLocation[0] + anchor.getWidth(), olderViewLocation[1] + anchor.getHeight());

        view.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int measuredWidth = view.getMeasuredWidth();
        int menuHeight = view.getMeasuredHeight();

        int width = windowManager.getDefaultDisplay().getWidth();
        int x = width - measuredWidth;

        int middleOfXHeight = x/2;

        int y = 0;

        y = olderViewRect.top;

        if (place == 0){
            y = y + anchor.getMeasuredHeight();
        }else{
            y = y - menuHeight;
        }

        // With NO_GRAVITY, x and y are absolute window coordinates; the anchor only supplies the
        // window to attach to.
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
    }
}
