/*
 * Collects startup messages in arrival order and hands them out one at a time. addMessage appends
 * to a FIFO queue, and startup removes and returns the head. A caller keeps calling startup until
 * it returns null.
 */
package events;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * The server messages to show at startup. Each call to {@link #startup()} takes the next message;
 * null means all have been shown.
 */
public class StartupEvent {
    /**
     * ArrayDeque keeps the arrival order. The Startup objects added here are never null, so a null
     * from poll can only mean the queue is empty.
     */
    private final Queue<Startup> messages = new ArrayDeque<>();

    public void addMessage(String title, String message, String url, String positiveButton, String negativeButton) {
        messages.add(new Startup(title, message, url, positiveButton, negativeButton));
    }

    public Startup startup() {
        // poll removes the message, so each one is returned only once. An empty queue gives null,
        // both before any message is added and after the last one.
        return messages.poll();
    }

    /** One startup message: its text, the link its positive button opens, and the button labels. */
    public static class Startup {
        private final String title;
        private final String message;
        private final String url;
        private final String positiveButton;
        private final String negativeButton;

        /**
         * Package-private, so code outside the events package gets messages only from startup().
         */
        Startup(String title, String message, String url, String positiveButton, String negativeButton) {
            this.title = title;
            this.message = message;
            this.url = url;
            this.positiveButton = positiveButton;
            this.negativeButton = negativeButton;
        }

        public String title() {
            return title;
        }

        public String message() {
            return message;
        }

        public String url() {
            return url;
        }

        public String positiveButton() {
            return positiveButton;
        }

        public String negativeButton() {
            return negativeButton;
        }
    }
}
