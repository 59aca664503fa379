package com.oblalor.speedgcn.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.view.ProgressHUD;

/**
 * The app's shared dialogs: one loading HUD at a time, message dialogs whose buttons report back
 * through a MyAction (positive button: onSuccess, negative button: onFail), the no-internet prompt,
 * and the package-limit dialogs shown when the server answers that a package limit is reached.
 */
public class DialogValidation {

    private static ProgressHUD loading;

    /**
     * Shows the loading HUD; the back key may cancel it. While a HUD started from the same screen is
     * still showing, nothing new is opened, so one loadingDismiss always closes it.
     */
    public static void loadingShow(Context context) {
        showLoading(context, null, true);
    }

    /**
     * Shows the loading HUD that neither the back key nor a touch can close; only loadingDismiss
     * does.
     */
    public static void loadingShowWithoutTouch(Context context) {
        showLoading(context, null, false);
    }

    public static void loadingShowWithoutTouch(Context context, String message) {
        showLoading(context, message, false);
    }

    private static void showLoading(Context context, String message, boolean cancelable) {
        if (context == null) return;
        if (context instanceof Activity && ((Activity) context).isFinishing()) return;
        if (loading != null && loading.isShowing()) {
            if (loading.getContext() == context || loading.getOwnerActivity() == context) return;
            loadingDismiss();
        }
        loading = ProgressHUD.show(context, message, cancelable);
        if (context instanceof Activity) loading.setOwnerActivity((Activity) context);
    }

    /**
     * Closes the loading HUD if one is showing. Safe to call when none is, and from any thread.
     */
    public static void loadingDismiss() {
        ProgressHUD hud = loading;
        loading = null;
        try {
            if (hud != null && hud.isShowing()) {
                hud.dismiss();
            }
        } catch (Exception e) {

        }
    }

    public static void showOneButtonDialog(Context context, int message) {
        if (context == null) return;
        showOneButtonDialog(context, context.getString(message), null);
    }

    public static void showOneButtonDialog(Context context, String message) {
        showOneButtonDialog(context, message, null);
    }

    public static void showOneButtonDialog(Context context, int message, MyAction action) {
        if (context == null) return;
        showOneButtonDialog(context, context.getString(message), action);
    }

    /**
     * A message with a single OK button. With an action, the dialog can only be closed with OK,
     * which then calls action.onSuccess().
     */
    public static void showOneButtonDialog(Context context, String message, final MyAction action) {
        if (!canShow(context)) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message)
                .setCancelable(action == null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (action != null) action.onSuccess();
                    }
                });
        builder.create().show();
    }

    /**
     * A question with OK and Cancel: OK calls action.onSuccess(), Cancel calls action.onFail().
     */
    public static void showDialog(Context context, int message, MyAction action) {
        if (context == null) return;
        showDialog(context, null, context.getString(message), null, null, action);
    }

    /**
     * A dialog with an optional title and two buttons. A null title shows none; a null button
     * text falls back to OK / Cancel. The positive button calls action.onSuccess(), the negative
     * one action.onFail().
     */
    public static void showDialog(Context context, String title, String message, String positiveText,
                                  String negativeText, final MyAction action) {
        if (!canShow(context)) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null) builder.setTitle(title);
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positiveText != null ? positiveText : context.getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if (action != null) action.onSuccess();
                            }
                        })
                .setNegativeButton(negativeText != null ? negativeText : context.getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if (action != null) action.onFail();
                            }
                        });
        builder.create().show();
    }

    /**
     * Tells the user there is no connection. The settings button calls action.onSuccess(), where
     * the callers open the system settings; Cancel calls action.onFail().
     */
    public static void noInternetDialog(Context context, MyAction action) {
        if (context == null) return;
        showDialog(context, null, context.getString(R.string.no_internet_access),
                context.getString(R.string.internet_setting), context.getString(R.string.cancel), action);
    }

    private static boolean canShow(Context context) {
        if (context == null) return false;
        return !(context instanceof Activity) || !((Activity) context).isFinishing();
    }

    /**
     * Base of the package-limit dialogs: a message and an OK button that only closes it. Buying or
     * topping up a package is not offered in the app.
     */
    public abstract static class PackageMessageDialogFragment extends DialogFragment {
        protected int message;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getActivity())
                    .setMessage(message)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create();
        }
    }

    /** The feature needs a paid package the user does not have. */
    public static class BuyPackageDialogFragment extends PackageMessageDialogFragment {
        public BuyPackageDialogFragment() {
            message = R.string.dialog_buy_package;
        }
    }

    /** Server code 1001 on creating a member level: the package's level count is used up. */
    public static class MaxCreateDialogFragment extends PackageMessageDialogFragment {
        public MaxCreateDialogFragment() {
            message = R.string.dialog_max_create_level;
        }
    }

    /** Server code 1001 on creating a page: the package's page count is used up. */
    public static class MaxCreatePageDialogFragment extends PackageMessageDialogFragment {
        public MaxCreatePageDialogFragment() {
            message = R.string.dialog_max_create_page;
        }
    }

    /** Server code 1001 on sending a broadcast: the package's broadcast count is used up. */
    public static class MaxBroadcastDialogFragment extends PackageMessageDialogFragment {
        public MaxBroadcastDialogFragment() {
            message = R.string.dialog_max_broadcast;
        }
    }

    /** Server code 1007 on creating a member level: the package needs topping up. */
    public static class TopupPackageDialogFragment extends PackageMessageDialogFragment {
        public TopupPackageDialogFragment() {
            message = R.string.dialog_topup_package;
        }
    }

    /** Server code 1007 on creating a page: the package needs topping up. */
    public static class TopupPackageCreatePageDialogFragment extends PackageMessageDialogFragment {
        public TopupPackageCreatePageDialogFragment() {
            message = R.string.dialog_topup_package;
        }
    }

    /** Server code 1007 on sending a broadcast: the package needs topping up. */
    public static class TopupPackageBroadcastDialogFragment extends PackageMessageDialogFragment {
        public TopupPackageBroadcastDialogFragment() {
            message = R.string.dialog_topup_package;
        }
    }
}
