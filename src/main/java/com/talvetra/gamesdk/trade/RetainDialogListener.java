/*
 * Callbacks for BindRetainDialog's two buttons, each called after the dialog is dismissed.
 */
package com.talvetra.gamesdk.trade;

interface  RetainDialogListener {
    void onAnotherPay();
    void onConfirm(String... params);
}
