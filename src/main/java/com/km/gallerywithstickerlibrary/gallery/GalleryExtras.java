/*
 * Intent extra keys for GalleryTabActivity; of these, its onCreate reads only EXTRA_TITLE, for the
 * window title.
 */
package com.km.gallerywithstickerlibrary.gallery;

/** Intent extras of GalleryTabActivity. */
public final class GalleryExtras {
    public static final String EXTRA_TITLE = "gallery_title";
    public static final String EXTRA_SHOW_STICKERS = "gallery_show_stickers";
    public static final String EXTRA_ENABLE_OPTION = "gallery_enable_option";
    public static final String EXTRA_MULTI_SELECT = "gallery_multi_select";
}
