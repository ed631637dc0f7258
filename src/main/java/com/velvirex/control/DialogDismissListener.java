/*
 * Reports to CustomAlertDialog callers whether affirm (onDismiss) or cancel (onCancel) closed the
 * dialog.
 */
package com.velvirex.control;

public interface DialogDismissListener {

    void onCancel();

    void onDismiss();
}
