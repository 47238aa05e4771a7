/*
 * Subclasses decide what a message does through processMessage, and whether a message that arrives
 * while paused is kept through storeMessage. Kept messages are copied into a list and re-sent in
 * arrival order by resume.
 */
package app.handler;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * A handler that keeps the messages it gets while it is paused (paused set) and processes them
 * once resume() clears the flag, so no dialog is shown over a paused screen.
 */
public abstract class PauseHandler extends Handler {
    private final List<Message> stored = new ArrayList<>();
    public boolean paused;

    public abstract void processMessage(Message message);

    // Whether a message that arrives while paused is kept for later.
    public abstract boolean storeMessage(Message message);

    public final void resume() {
        paused = false;
        while (!stored.isEmpty()) {
            // A re-sent message passes through handleMessage again, so if paused is set before it
            // arrives, storeMessage decides once more whether to keep it.
            sendMessage(stored.remove(0));
        }
    }

    @Override
    public final void handleMessage(Message message) {
        if (!paused) {
            processMessage(message);
        } else if (storeMessage(message)) {
            // A copy is kept because the Looper recycles the original Message once handleMessage
            // returns.
            Message copy = new Message();
            copy.copyFrom(message);
            stored.add(copy);
        }
    }
}
