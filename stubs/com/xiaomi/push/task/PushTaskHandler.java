package com.xiaomi.push.task;

import com.xiaomi.push.data.Message;
import com.xiaomi.push.data.Packet;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the push SDK's task handler: what it is handed is wrapped in a MessageRunnable or a
 * PacketRunnable and run later on its own worker thread, where the runnable gives it back to the
 * handler, which keeps it.
 */
public class PushTaskHandler {
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    public final List<Object> handled = new CopyOnWriteArrayList<>();
    public final List<Thread> handledOn = new CopyOnWriteArrayList<>();

    public void post(Message message) {
        worker.execute(new MessageRunnable(this, message));
    }

    public void post(Packet packet) {
        worker.execute(new PacketRunnable(this, packet));
    }

    static void handleMessage(PushTaskHandler handler, Message message) {
        handler.keep(message);
    }

    static void handlePacket(PushTaskHandler handler, Packet packet) {
        handler.keep(packet);
    }

    private void keep(Object given) {
        handled.add(given);
        handledOn.add(Thread.currentThread());
    }
}
