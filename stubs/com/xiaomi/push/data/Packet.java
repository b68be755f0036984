package com.xiaomi.push.data;

/**
 * Stand-in for the push SDK's packet, which the push task handler is given.
 */
public class Packet {
}
