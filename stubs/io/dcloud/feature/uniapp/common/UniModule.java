// Stand-in for the uni-app runtime (the host that loads this plugin): the base of a native module.
package io.dcloud.feature.uniapp.common;

import android.content.Intent;

public class UniModule {

    /**
     * Set by the runtime to the instance whose page created this module.
     */
    public UniSDKInstance mUniSDKInstance;

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
