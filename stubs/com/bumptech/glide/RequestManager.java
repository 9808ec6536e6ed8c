// Stand-in for Glide's RequestManager (see Glide): starts a load.
package com.bumptech.glide;

public final class RequestManager {

    public RequestBuilder load(String url) {
        return new RequestBuilder(url);
    }
}
