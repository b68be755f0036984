/*
 * Wraps a handler and a packet so that running it on any thread passes both to
 * PushTaskHandler.handlePacket.
 */
package com.xiaomi.push.task;

import com.xiaomi.push.data.Packet;

final class PacketRunnable implements Runnable {
	final PushTaskHandler handler;
	final Packet packet;

	PacketRunnable(PushTaskHandler owner, Packet packet) {
		this.handler = owner;
		this.packet = packet;
	}

	@Override
	public final void run() {
		PushTaskHandler.handlePacket(handler, packet);
	}
}
