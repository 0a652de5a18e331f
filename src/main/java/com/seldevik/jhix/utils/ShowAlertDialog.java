/*
 * Shows simple feedback to the user: a single-button alert whose icon marks success or failure,
 * and long or short toasts. Each call creates and shows its own dialog or toast from the given
 * Context.
 */
package com.seldevik.jhix.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.seldevik.jhix.R;

public class ShowAlertDialog {
    /**
     * status picks the success or fail icon; a null Boolean throws when unboxed.
     */
    public static void showAlertDialog(Context context, String title, String msg, Boolean status) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();

        // Setting Dialog Title
        alertDialog.setTitle(title);
        // Setting Dialog Message
        alertDialog.setMessage(msg);
        // Setting alert dialog icon
        alertDialog.setIcon((status) ? R.drawable.success: R.drawable.fail);

        // Setting OK Button
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            // The empty handler is enough because the dialog closes itself when the button is
            // tapped.
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        // show must run before the buttons are recoloured, because getButton returns them only
        // after the dialog has been created.
        alertDialog.show();
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(R.color.colorRiscoRed));
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.colorRiscoGreen));
    }

    public static void messageLong(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }
    public static void messageShort(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
