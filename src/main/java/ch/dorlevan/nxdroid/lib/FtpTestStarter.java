/*
 * Dialog button handler that passes the current text of the hostname, path, user and password
 * fields to FtpLogUploader.saveSettings and then dismisses the dialog.
 */
package ch.dorlevan.nxdroid.lib;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import ch.dorlevan.nxdroid.core.FtpLogUploader;

final class FtpTestStarter implements DialogInterface.OnClickListener {
    final Context context;
    final EditText hostname;
    final EditText path;
    final EditText user;
    final EditText password;

    FtpTestStarter(Context ctx, EditText host, EditText dir, EditText usr, EditText pwd){
        context = ctx;
        hostname = host;
        path = dir;
        user = usr;
        password = pwd;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        FtpLogUploader.saveSettings(context, hostname.getText().toString(), path.getText().toString()
                        , user.getText().toString(), password.getText().toString());
        // dismiss(), unlike cancel(), does not fire the dialog's cancel listener.
        dialog.dismiss();
    }
}
