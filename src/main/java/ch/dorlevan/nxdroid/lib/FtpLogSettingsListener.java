/*
 * Dialog button handler that resets the four FTP log settings fields and persists them. It
 * overwrites the hostname, path, user and password fields with fixed defaults or with blanks,
 * depending on the debug level, then writes the fields' resulting text to the FtpLogPrefs shared
 * preferences.
 */
package ch.dorlevan.nxdroid.lib;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;

import ch.dorlevan.nxdroid.core.NxConfig;

final class FtpLogSettingsListener implements DialogInterface.OnClickListener {
    final EditText hostname;
    final EditText path;
    final EditText user;
    final EditText password;
    final Context context;

    FtpLogSettingsListener(EditText host, EditText dir, EditText usr, EditText pwd, Context ctx){
        hostname = host;
        path = dir;
        user = usr;
        password = pwd;
        context = ctx;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        // Debug level 0 selects the built-in defaults; any other level clears all four fields, so
        // blanks are what get saved.
        if (NxConfig.DebugLevel == 0) {
            hostname.setText("ftp.example");
            path.setText("nxdroid");
            user.setText("ftplog");
            password.setText("PASSWORD_PLACEHOLDER");
        }
        else {
            hostname.setText("");
            path.setText("");
            user.setText("");
            password.setText("");
        }
        // Values are read back from the fields after they were just set, so earlier typed text is
        // not saved; mode 0 is Context.MODE_PRIVATE and commit() writes synchronously.
        SharedPreferences.Editor editor = context.getSharedPreferences("FtpLogPrefs", 0).edit();
        editor.putString("hostname", hostname.getText().toString());
        editor.putString("path", path.getText().toString());
        editor.putString("user", user.getText().toString());
        editor.putString("password", password.getText().toString());
        editor.commit();
    }
}
