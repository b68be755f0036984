package io.dcloud.feature.uniapp.ui.component;

import android.content.Context;
import android.view.View;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;

/**
 * Stand-in for the uni-app runtime's native component base: the runtime makes the component, then
 * calls createViewImpl, which makes its host view on the page's context.
 */
public abstract class UniComponent<T extends View> {
    private final UniSDKInstance mInstance;
    private T mHost;

    /**
     * The parent and component data are ignored in this stub, while the uni-app runtime's
     * component keeps its parent.
     */
    public UniComponent(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        mInstance = instance;
    }

    protected abstract T initComponentHostView(Context context);

    public void createViewImpl() {
        mHost = initComponentHostView(getContext());
    }

    public T getHostView() {
        return mHost;
    }

    public Context getContext() {
        return mInstance.getContext();
    }

    /**
     * This stub only records the event type, while the runtime's component dispatches the event to
     * the page's script.
     */
    public void fireEvent(String type) {
        mInstance.firedEvents.add(type);
    }
}
