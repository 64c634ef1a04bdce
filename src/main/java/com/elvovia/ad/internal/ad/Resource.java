/*
 * Immutable value describing a fetched resource by its URL, an optional local cache path and its
 * width and height. Whether it counts as permanent is not passed in but derived from the cache
 * path, so the two can never disagree. Equality and hashing cover the same five fields, so equal
 * instances hash alike and can serve as map keys or set members.
 */
package com.elvovia.ad.internal.ad;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;

public final class Resource {
    @NonNull
    public final String url;
    @Nullable
    public final String cachePath;
    /**
     * True exactly when cachePath is non-null; set only by the constructor.
     */
    public final boolean isPermanent;
    public final int width;
    public final int height;

    public Resource(
            @NonNull String url, @Nullable String cachePath, int width, int height) {
        this.url = url;
        this.cachePath = cachePath;
        this.isPermanent = cachePath != null;
        this.width = width;
        this.height = height;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (!(o instanceof Resource)) {
            return false;
        }
        Resource other = (Resource) o;
        return url.equals(other.url)
                && Objects.equals(cachePath, other.cachePath)
                && isPermanent == other.isPermanent
                && width == other.width
                && height == other.height;
    }

    @Override
    public final int hashCode() {
        int ret = 1;
        // Folds each field in with multiplier 31, starting from 1. A null cachePath contributes 0
        // and isPermanent contributes 1 or 0.
        ret = ret * 31 + this.url.hashCode();
        ret = ret * 31 + (this.cachePath == null ? 0 : this.cachePath.hashCode());
        ret = ret * 31 + (this.isPermanent ? 1 : 0);
        ret = ret * 31 + this.width;
        ret = ret * 31 + this.height;
        return ret;
    }

    @Override
    @NonNull
    public final String toString() {
        // cachePath is not included in the text, though it takes part in equals and hashCode.
        return "Resource{"
                + ", url='"
                + this.url
                + "', isPermanent="
                + this.isPermanent
                + ", width="
                + this.width
                + ", height="
                + this.height
                + "}";
    }
}
