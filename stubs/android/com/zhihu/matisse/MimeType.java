// Stand-in for the Matisse library (not served by any registry): the image types a selection may hold.
package com.zhihu.matisse;

import java.util.EnumSet;
import java.util.Set;

public enum MimeType {
    JPEG("image/jpeg"), PNG("image/png"), GIF("image/gif"), BMP("image/bmp"), WEBP("image/webp");

    final String key;

    MimeType(String key) {
        this.key = key;
    }

    public static Set<MimeType> ofImage() {
        return EnumSet.of(JPEG, PNG, GIF, BMP, WEBP);
    }

    /** True when the given MIME type string is this type. */
    public boolean is(String mimeType) {
        return key.equalsIgnoreCase(mimeType);
    }
}
