/*
 * Posts a Message and a Packet to a PushTaskHandler, then polls in 10 ms sleeps for up to about
 * five seconds until both are handled. It checks they were handled in the order posted, on a
 * thread other than the test's.
 */
package com.xiaomi.push.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import com.xiaomi.push.data.Message;
import com.xiaomi.push.data.Packet;

import org.junit.Test;

import java.util.Arrays;

public class PushTaskTest {

    @Test
    public void messageAndPacketReachTheHandlerOnItsWorkerThread() throws Exception {
        PushTaskHandler handler = new PushTaskHandler();
        Message message = new Message();
        Packet packet = new Packet();
        handler.post(message);
        handler.post(packet);
        for (int waited = 0; handler.handled.size() < 2 && waited < 5000; waited += 10) {
            Thread.sleep(10);
        }
        assertEquals(Arrays.asList(message, packet), handler.handled);
        assertNotSame(Thread.currentThread(), handler.handledOn.get(0));
    }
}
