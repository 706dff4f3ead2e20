/*
 * Holds a startup error's code, title and message, and builds an alert dialog from them.
 */
package events;

import android.app.AlertDialog;
import android.content.Context;

/** An error met during startup: its code, title and message. */
public class ErrorEvent {
    private final int code;
    private final String title;
    private final String message;

    public ErrorEvent(int code, String title, String message) {
        this.code = code;
        this.title = title;
        this.message = message;
    }

    public int code() {
        return code;
    }

    public String title() {
        return title;
    }

    public String message() {
        return message;
    }

    /** A dialog builder showing the error's title and message; the caller adds the buttons. */
    public static AlertDialog.Builder createDialog(Context context, ErrorEvent event) {
        // The code is not shown in the dialog. The builder is returned unshown, so the caller adds
        // the buttons and shows the dialog.
        return new AlertDialog.Builder(context)
                .setTitle(event.title())
                .setMessage(event.message());
    }
}
