// Stand-in for the ad network's "more apps" dialog. Ads are not rebuilt: this dialog only says
// that it has no apps to show.
package com.aes.aesadsnetwork;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

public class CrossAppsDialog extends DialogFragment {
  @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
    return new AlertDialog.Builder(getActivity()).setTitle("More apps")
        .setMessage("No apps to show.").setPositiveButton(android.R.string.ok, null).create();
  }
}
