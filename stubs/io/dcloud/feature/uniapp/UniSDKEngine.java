package io.dcloud.feature.uniapp;

import io.dcloud.feature.uniapp.ui.component.UniComponent;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the uni-app runtime's engine: it keeps each registered component class under its
 * name, where the runtime looks it up to create the component a page asks for.
 */
public class UniSDKEngine {
    private static final Map<String, Class<? extends UniComponent>> components = new HashMap<>();

    public static void registerComponent(String name, Class<? extends UniComponent> componentClass) {
        components.put(name, componentClass);
    }

    public static Class<? extends UniComponent> getComponent(String name) {
        return components.get(name);
    }
}
