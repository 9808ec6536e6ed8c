// Stand-in for the uni-app runtime (the host that loads this plugin): a page script's callback.
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {

    void invoke(Object data);
}
