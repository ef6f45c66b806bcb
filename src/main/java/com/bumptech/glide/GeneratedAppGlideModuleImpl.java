/*
 * Glide's configuration hooks all go to one ImageLoaderModule, created with this object, so
 * applyOptions, registerComponents and the manifest-parsing flag read the same module instance.
 * Alongside those hooks, it supplies a request-manager factory. Glide asks that factory for each
 * RequestManager it needs, and the factory builds an ImageRequestManager every time.
 */
package com.bumptech.glide;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;

import java.util.Collections;
import java.util.Set;

import unnamed.ImageLoaderModule;
import unnamed.ImageRequestManager;

/**
 * The app's Glide glue that Glide's annotation processor would generate: Glide finds this class by
 * name, applies the app's module (ImageLoaderModule) and makes every RequestManager an
 * ImageRequestManager, so Glide.with(...) can be cast to it.
 */
@SuppressWarnings("unused")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {

    private final ImageLoaderModule appGlideModule = new ImageLoaderModule();

    GeneratedAppGlideModuleImpl() {
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @NonNull
    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        // An empty set means none of the manifest-declared modules is skipped when manifest
        // parsing is enabled.
        return Collections.emptySet();
    }

    @NonNull
    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        // A new factory object is returned on each call; each build call creates a fresh
        // ImageRequestManager for the given lifecycle and tree node.
        return new RequestManagerRetriever.RequestManagerFactory() {
            @NonNull
            @Override
            public RequestManager build(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
                                        @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
                return new ImageRequestManager(glide, lifecycle, treeNode, context);
            }
        };
    }
}
