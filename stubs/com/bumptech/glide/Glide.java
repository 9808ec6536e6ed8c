// Stand-in for Glide, served only as an AAR whose AndroidX parts are not: a small working image loader.
package com.bumptech.glide;

import android.view.View;

public final class Glide {

    private Glide() {
    }

    public static RequestManager with(View view) {
        return new RequestManager();
    }
}
