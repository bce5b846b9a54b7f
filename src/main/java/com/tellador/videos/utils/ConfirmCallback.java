package com.tellador.videos.utils;

/**
 * Button callback of DialogHelper.showConfirmDialog. The dialog is already dismissed when either
 * method runs. Callers that only act on the positive button override onConfirm alone.
 */
public abstract class ConfirmCallback {

    public abstract void onConfirm();

    /**
     * Nothing happens on the negative button unless a caller overrides this.
     */
    public void onCancel() {
    }
}
