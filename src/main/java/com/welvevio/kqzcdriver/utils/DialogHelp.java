/*
 * Builds Android dialogs: each AlertDialog factory starts from createBuilder, adds a message,
 * title, buttons or an item list, and returns the builder without showing it, so callers can
 * adjust it before calling create() or show(). Messages go through Html.fromHtml, so callers can
 * pass simple HTML markup. The shorter variants pass an empty title to fuller ones, and the
 * TextUtils.isEmpty checks then leave out the title.
 */
package com.welvevio.kqzcdriver.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;

public class DialogHelp {

    /**
     * Every builder here is made through this one method, so a change to builder setup reaches all
     * dialog kinds.
     */
    public static AlertDialog.Builder createBuilder(Context context) {
        return new AlertDialog.Builder(context);
    }

    /**
     * Returns the dialog without showing it; a null or empty msg sets no message at all rather
     * than an empty one.
     */
    public static ProgressDialog createProgressDialog(Context context, String msg) {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        if (!TextUtils.isEmpty(msg)) {
            progressDialog.setMessage(msg);
        }
        return progressDialog;
    }

    /* Message Dialog */
    public static AlertDialog.Builder createMessageDialog(Context context, String msg, DialogInterface.OnClickListener onPositiveButtonListener){
        // msg is read as HTML, so "a<br>b" shows on two lines and a literal < has to be written as
        // &lt;. A null listener still leaves a working button, because Android dismisses the
        // dialog on any button click.
        final AlertDialog.Builder dialogBuilder = createBuilder(context);
        dialogBuilder.setMessage(Html.fromHtml(msg));
        dialogBuilder.setPositiveButton("确定", onPositiveButtonListener);
        return dialogBuilder;
    }

    public static AlertDialog.Builder createConfirmDialog(Context context, String msg) {
        // Passes a null listener, so the only button just dismisses the dialog.
        return createMessageDialog(context, msg, null);
    }


    /**
     * Only a click on the positive button reaches confirmListener; the fixed negative button has
     * no listener and only dismisses.
     */
    public static AlertDialog.Builder createConfirmCancelDialog(Context context, String msg, DialogInterface.OnClickListener confirmListener) {
        final AlertDialog.Builder dialogBuilder = createBuilder(context);
        dialogBuilder.setMessage(Html.fromHtml(msg));
        dialogBuilder.setPositiveButton("确定", confirmListener);
        dialogBuilder.setNegativeButton("取消", null);
        return dialogBuilder;
    }

    /**
     * Both buttons keep fixed labels; either listener may be null, and that button then only
     * dismisses.
     */
    public static AlertDialog.Builder createTwoButtonDialog(Context context, String msg, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        final AlertDialog.Builder dialogBuilder = createBuilder(context);
        dialogBuilder.setMessage(Html.fromHtml(msg));
        dialogBuilder.setPositiveButton("确定", positiveListener);
        dialogBuilder.setNegativeButton("取消", negativeListener);
        return dialogBuilder;
    }

    /**
     * Passes an empty title, which createTitledCustomDialog skips, so this dialog has no title.
     */
    public static AlertDialog.Builder createCustomDialog(Context context, String msg, String positiveString, String negativeString,
                                                         DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        return createTitledCustomDialog(context, "", msg,positiveString, negativeString, positiveListener, negativeListener);
    }
    /**
     * The title is set only when it is non-empty; button labels and listeners all come from the
     * caller.
     */
    public static AlertDialog.Builder createTitledCustomDialog(Context context, String title, String message, String positiveString, String negativeString,
                                                               DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        final AlertDialog.Builder dialogBuilder = createBuilder(context);
        if(!TextUtils.isEmpty(title)) {
            dialogBuilder.setTitle(title);
        }
        dialogBuilder.setMessage(Html.fromHtml(message));
        dialogBuilder.setPositiveButton(positiveString, positiveListener);
        dialogBuilder.setNegativeButton(negativeString, negativeListener);
        return dialogBuilder;

    }

    /**
     * A tap on item i calls onItemClickListener with which = i and closes the dialog. The extra
     * button has a fixed label and no listener, so it only dismisses.
     */
    public static AlertDialog.Builder createListDialog(Context context, String title, String[] items, DialogInterface.OnClickListener onItemClickListener) {
        final AlertDialog.Builder dialogBuilder = createBuilder(context);
        dialogBuilder.setItems(items, onItemClickListener);
        if(!TextUtils.isEmpty(title)) {
            dialogBuilder.setTitle(title);
        }
        dialogBuilder.setPositiveButton("取消", null);
        return dialogBuilder;
    }
    /**
     * Delegates with an empty title, so no title is shown.
     */
    public static AlertDialog.Builder createUntitledListDialog(Context context, String[] items, DialogInterface.OnClickListener onItemClickListener) {
        return createListDialog(context, "", items, onItemClickListener);
    }

    /**
     * selectedIndex pre-checks one entry: 2 checks the third, and -1 checks none. Tapping an item
     * does not close the dialog, so the listener has to dismiss it when a choice should end the
     * dialog.
     */
    public static AlertDialog.Builder createSingleChoiceDialog(Context context, String title, String[] items, int selectedIndex, DialogInterface.OnClickListener onItemClickListener) {
        final AlertDialog.Builder dialogBuilder = createBuilder(context);
        dialogBuilder.setSingleChoiceItems(items, selectedIndex, onItemClickListener);
        if(!TextUtils.isEmpty(title)) {
            dialogBuilder.setTitle(title);
        }
        dialogBuilder.setNegativeButton("取消", null);
        return dialogBuilder;
    }

    /**
     * With needCancel false the dialog has no buttons, so it closes only through the listener, the
     * back key or a tap outside.
     */
    public static AlertDialog.Builder createOptionalCancelSingleChoiceDialog(Context context, String title, String[] items, int selectedIndex, boolean needCancel, DialogInterface.OnClickListener onItemClickListener) {
        final AlertDialog.Builder dialogBuilder = createBuilder(context);
        dialogBuilder.setSingleChoiceItems(items, selectedIndex, onItemClickListener);
        if(!TextUtils.isEmpty(title)) {
            dialogBuilder.setTitle(title);
        }
        if (needCancel)
            dialogBuilder.setNegativeButton("取消", null);
        return dialogBuilder;
    }

    /**
     * Delegates with an empty title, so no title is shown.
     */
    public static AlertDialog.Builder createUntitledSingleChoiceDialog(Context context, String[] items, int selectedIndex, DialogInterface.OnClickListener onItemClickListener) {
        return createSingleChoiceDialog(context, "", items, selectedIndex, onItemClickListener);
    }
}
