/*
 * Callbacks through which the share dialogs report posting or closing.
 */
package com.telsarex.dw.dialogs;

public interface OnShareClick {
    public void onShareClick(String msg);

    public void closeShareDialog();

    public void onTwitterPost();
}
