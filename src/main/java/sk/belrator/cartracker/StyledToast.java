/*
 * Builds a long-duration toast whose view is inflated from the toast layout, with the message
 * shown in its txtMessage text view at a size the user can set.
 */
package sk.belrator.cartracker;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public final class StyledToast extends Toast {

    protected StyledToast() {
        super(null);
    }

    public static Toast create(Context context, int textRes) {
        // Resolves the string resource with getText, which keeps any styling, then hands off to
        // the CharSequence overload.
        return create(context, context.getText(textRes));
    }

    public static Toast create(Context context, CharSequence text) {
        Toast toast = new Toast(context);

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.toast, null);

        TextView textView = ((TextView)layout.findViewById(R.id.txtMessage));

        // The size comes from the "ui.fonts.dialog_text" preference, which is stored as a string
        // and read in sp, 25 by default; a non-numeric value makes parseInt throw
        // NumberFormatException.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, Integer.parseInt(MyApp.getPreferences().getString("ui.fonts.dialog_text", "25")));
        textView.setText(text);

        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_LONG);

        return toast;
    }
}
