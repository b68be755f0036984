/*
 * Wraps a handler and a message so that running it on any thread passes both to
 * PushTaskHandler.handleMessage.
 */
package com.xiaomi.push.task;

import com.xiaomi.push.data.Message;

final class MessageRunnable implements Runnable {
	final PushTaskHandler handler;
	final Message message;

	MessageRunnable(PushTaskHandler owner, Message message) {
		this.handler = owner;
		this.message = message;
	}

	@Override
	public final void run() {
		PushTaskHandler.handleMessage(handler, message);
	}
}
