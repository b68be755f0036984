package com.xiaomi.push.data;

/**
 * Stand-in for the push SDK's message, which the push task handler is given.
 */
public class Message {
}
