/*
 * Opens a cancelable dialog when a settings preference is clicked. Its body is the copy-message
 * string with its web addresses turned into tappable links, and an OK button closes it.
 */
package com.ralbevo.bus3012;

import android.app.AlertDialog;
import android.preference.Preference;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;

class CopyPreferenceClickListener implements Preference.OnPreferenceClickListener {
    final SettingsActivity activity;

    CopyPreferenceClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        final TextView message = new TextView(activity);
        final SpannableString s = new SpannableString(activity.getString(R.string.pref_copy_message));
        // Linkify marks the web addresses as link spans, but taps on them only open links once
        // LinkMovementMethod is set on the TextView.
        Linkify.addLinks(s, Linkify.WEB_URLS);
        message.setText(s);
        message.setMovementMethod(LinkMovementMethod.getInstance());

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.pref_copy);
        builder.setCancelable(true);
        builder.setPositiveButton(android.R.string.ok, new DialogCancelListener(this));
        builder.setView(message);
        AlertDialog dialog = builder.create();
        dialog.show();
        // Returning true marks the click as handled.
        return true;
    }
}
