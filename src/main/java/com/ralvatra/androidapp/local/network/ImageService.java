/*
 * Loads a server-stored image into an ImageView with Picasso, building the file address from the
 * AppCache core server, the tenant and the image id.
 */
package com.ralvatra.androidapp.local.network;

import android.widget.ImageView;

import com.ralvatra.androidapp.modules.main.AppCache;
import com.squareup.picasso.Picasso;

public class ImageService {
    public static ImageService shared = new ImageService();

    /**
     * Sends no Authorization header, unlike GlideUtils.createGlideUrl.
     */
    public void load(String tenantId, String imageId, ImageView imageView) {
        String serverCore = AppCache.getInstance().getServerCore();
        String url = serverCore + "/api/v1/file/" + tenantId + "/" + imageId;
        Picasso.get().load(url).into(imageView);
    }

}
