// Stand-in for the com.yzh image picker's com.yzh.library.config.SelectOptions: what
// SelectImageActivity should offer (camera entry, how many images, crop size, an optional folder
// to pick from instead of the media store) and the Callback that gets the chosen paths.
package com.yzh.library.config;

public final class SelectOptions {

    /**
     * Gets the chosen image paths. The picker calls doSelected; an implementer overrides either
     * doSelected or onImagesSelected (the app uses both names).
     */
    public interface Callback {
        default void doSelected(String[] images) {
            onImagesSelected(images);
        }

        default void onImagesSelected(String[] images) {
        }
    }

    private final Callback callback;
    private final boolean hasCam;
    private final int selectCount;
    private final int cropWidth;
    private final int cropHeight;
    private final String folder;

    private SelectOptions(Builder b) {
        callback = b.callback;
        hasCam = b.hasCam;
        selectCount = Math.max(1, b.selectCount);
        cropWidth = b.cropWidth;
        cropHeight = b.cropHeight;
        folder = b.folder;
    }

    public Callback getCallback() {
        return callback;
    }

    public boolean isHasCam() {
        return hasCam;
    }

    public int getSelectCount() {
        return selectCount;
    }

    public int getCropWidth() {
        return cropWidth;
    }

    public int getCropHeight() {
        return cropHeight;
    }

    /** True when chosen images are cropped to getCropWidth() x getCropHeight(). */
    public boolean isCrop() {
        return cropWidth > 0 && cropHeight > 0;
    }

    /** Folder whose images are offered instead of the media store's, or null. */
    public String getFolder() {
        return folder;
    }

    public static class Builder {
        private Callback callback;
        private boolean hasCam;
        private int selectCount = 1;
        private int cropWidth;
        private int cropHeight;
        private String folder;

        public Builder setCallback(Callback callback) {
            this.callback = callback;
            return this;
        }

        /** Offer a "take a photo" entry. */
        public Builder setHasCam(boolean hasCam) {
            this.hasCam = hasCam;
            return this;
        }

        /** Same as setHasCam. */
        public Builder setHasCamera(boolean hasCamera) {
            return setHasCam(hasCamera);
        }

        public Builder setSelectCount(int count) {
            this.selectCount = count;
            return this;
        }

        /** Crop each chosen image (centred) to width x height pixels. */
        public Builder setCrop(int width, int height) {
            this.cropWidth = width;
            this.cropHeight = height;
            return this;
        }

        /** Offer the images of this folder instead of the media store's. */
        public Builder setFolder(String folder) {
            this.folder = folder;
            return this;
        }

        public SelectOptions build() {
            return new SelectOptions(this);
        }
    }
}
