/*
 * Glide module that, only when the system property itembank.server is set as Glide starts,
 * replaces Glide's GlideUrl-to-stream loader with one that passes each picture url through
 * ItemBank.rewriteUrl before fetching it over HTTP.
 */
package com.dorrevio.itembank;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.data.HttpUrlFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.module.GlideModule;

import java.io.InputStream;

/**
 * Declared in the manifest, so Glide reads it when it starts: with the system property
 * itembank.server set, pictures are fetched from the url ItemBank.rewriteUrl gives, as Volley's
 * requests are.
 */
public class ServerGlideModule implements GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
        // The property is checked only here, so setting it after Glide has started does not
        // redirect pictures.
        if (System.getProperty("itembank.server") == null) {
            return;
        }
        glide.register(GlideUrl.class, InputStream.class, new ModelLoaderFactory<GlideUrl, InputStream>() {
            @Override
            public ModelLoader<GlideUrl, InputStream> build(Context context, GenericLoaderFactory factories) {
                return new ModelLoader<GlideUrl, InputStream>() {
                    @Override
                    public DataFetcher<InputStream> getResourceFetcher(GlideUrl model, int width, int height) {
                        // Width and height are ignored; each request gets a fresh fetcher for the
                        // rewritten url.
                        return new HttpUrlFetcher(new GlideUrl(ItemBank.rewriteUrl(model.toStringUrl())));
                    }
                };
            }

            // The factory keeps no state, so there is nothing to release.
            @Override
            public void teardown() {
            }
        });
    }
}
