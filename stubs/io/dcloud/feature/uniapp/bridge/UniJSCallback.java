package io.dcloud.feature.uniapp.bridge;

/**
 * Stand-in for the uni-app runtime's JS callback, which the runtime hands to the plug-in: invoke
 * answers once, invokeAndKeepAlive answers and keeps the callback for more answers.
 */
public interface UniJSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
