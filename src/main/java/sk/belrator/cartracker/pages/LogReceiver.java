/*
 * Prepends each broadcast "message" extra, rendered as HTML, to the top of LogPage's log view. It
 * does nothing while the view is gone or its text isn't editable, which holds until LogLoader
 * finishes, so earlier messages are dropped.
 */
package sk.belrator.cartracker.pages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;

final class LogReceiver extends BroadcastReceiver {

    final LogPage page;

    LogReceiver(LogPage page) {
        super();
        this.page = page;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        final Bundle extras = intent.getExtras();
        final String message = extras.getString("message");
        // Same lock as LogLoader's read loop.
        synchronized (this.page) {
            if (this.page.logView == null) return;
            final Editable editable = this.page.logView.getEditableText();
            if (editable == null) return;
            editable.insert(0, Html.fromHtml(message));
        }
    }
}
