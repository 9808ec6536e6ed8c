// Stand-in for Glide's RequestBuilder (see Glide): reads and decodes the picture off the main thread.
package com.bumptech.glide;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public final class RequestBuilder {

    private final String url;

    RequestBuilder(String url) {
        this.url = url;
    }

    /**
     * Shows the picture at the URL (http, https, file, or a plain path) in the view. With no URL,
     * or one that can't be read or decoded, the view is left empty.
     */
    public void into(final ImageView view) {
        if (TextUtils.isEmpty(url)) {
            view.setImageDrawable(null);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try (InputStream in = open(url)) {
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (IOException ignored) {
                }
                final Bitmap loaded = bitmap;
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        if (loaded == null) {
                            view.setImageDrawable(null);
                        } else {
                            view.setImageBitmap(loaded);
                        }
                    }
                });
            }
        }).start();
    }

    private static InputStream open(String url) throws IOException {
        try {
            return new URL(url).openStream();
        } catch (MalformedURLException e) {
            return new FileInputStream(url);
        }
    }
}
