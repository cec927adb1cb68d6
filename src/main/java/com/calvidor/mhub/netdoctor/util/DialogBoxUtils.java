/*
 * Builds and shows a dialog from a ButtonTwoDialog's title, message and the labels of its positive
 * and negative buttons, and hands clicks on them to the caller's listener.
 */
package com.calvidor.mhub.netdoctor.util;

import android.content.Context;
import android.view.View;

import com.calvidor.mhub.netdoctor.lib.bean.ButtonTwoDialog;
import com.calvidor.mhub.netdoctor.lib.ui.DialogBox;

public class DialogBoxUtils {

    public static void simpleTwoButtonDialogBox(Context context,ButtonTwoDialog buttonTwoDialog, DialogBox.OnStateListener onStateListener) {
    	DialogBox mDialogBox = new DialogBox(context,  0);
    	mDialogBox.setTitle(buttonTwoDialog.getTitle());
    	mDialogBox.setMessage(buttonTwoDialog.getMessage());
    	
		mDialogBox.getBtnPos().setText(buttonTwoDialog.getPos_string());
    	mDialogBox.getBtnNeg().setText(buttonTwoDialog.getNeg_string());
        mDialogBox.setBtnVisible(2, View.GONE);
        mDialogBox.getClickedState(onStateListener);
        // Because the dialog can't be cancelled, the listener given by the caller is the expected
        // way out of it.
        mDialogBox.setCancelable(false);
    	mDialogBox.show();
    }

}
