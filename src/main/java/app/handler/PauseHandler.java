package app.handler;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * A handler that keeps the messages it gets while its screen is paused (handled set) and processes
 * them once handle() resumes it, so no dialog is shown over a paused screen.
 */
public abstract class PauseHandler extends Handler {
    private final List<Message> stored = new ArrayList<>();
    public boolean handled;

    public abstract void processMessage(Message message);

    // Whether a message that arrives while paused is kept for later.
    public abstract boolean storeMessage(Message message);

    public final void handle() {
        handled = false;
        while (!stored.isEmpty()) {
            sendMessage(stored.remove(0));
        }
    }

    @Override
    public final void handleMessage(Message message) {
        if (!handled) {
            processMessage(message);
        } else if (storeMessage(message)) {
            Message copy = new Message();
            copy.copyFrom(message);
            stored.add(copy);
        }
    }
}
