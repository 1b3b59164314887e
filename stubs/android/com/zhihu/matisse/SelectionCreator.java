// Stand-in for the Matisse library (not served by any registry): the picker's settings, opening the system's image picker.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.zhihu.matisse.engine.ImageEngine;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zhihu.matisse.internal.entity.Item;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Matisse's own gallery enforces maxSelectable and the filters while the user picks, showing a
 * refused item's cause; this stub opens the system picker and applies both only afterwards, in
 * obtainResult, dropping the rest.
 */
public final class SelectionCreator {

    /** The selection last opened: obtainResult applies its cap and filters. */
    static SelectionCreator last;

    private final Activity activity;
    private final Context context;
    private final Set<MimeType> mimeTypes;
    private final List<Filter> filters = new ArrayList<>();
    int maxSelectable = 1;

    SelectionCreator(Activity activity, Set<MimeType> mimeTypes) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.mimeTypes = mimeTypes;
    }

    /**
     * Matisse rejects a value under 1 with IllegalArgumentException; here it is kept, and
     * obtainResult then returns no Uri.
     */
    public SelectionCreator maxSelectable(int maxSelectable) {
        this.maxSelectable = maxSelectable;
        return this;
    }

    public SelectionCreator addFilter(Filter filter) {
        filters.add(filter);
        return this;
    }

    // The system picker draws its own screen and has no camera tile: these are accepted and unused.
    public SelectionCreator capture(boolean enable) {
        return this;
    }

    public SelectionCreator captureStrategy(CaptureStrategy captureStrategy) {
        return this;
    }

    public SelectionCreator theme(int themeId) {
        return this;
    }

    public SelectionCreator countable(boolean countable) {
        return this;
    }

    public SelectionCreator restrictOrientation(int orientation) {
        return this;
    }

    public SelectionCreator thumbnailScale(float scale) {
        return this;
    }

    public SelectionCreator imageEngine(ImageEngine imageEngine) {
        return this;
    }

    public void forResult(int requestCode) {
        last = this;
        String[] types = new String[mimeTypes.size()];
        int i = 0;
        for (MimeType type : mimeTypes) {
            types[i++] = type.key;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, types);
        if (maxSelectable > 1) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /** False when a filter that concerns the item's type refuses it. */
    boolean accepts(Uri uri) {
        String type = context.getContentResolver().getType(uri);
        if (type == null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    MimeTypeMap.getFileExtensionFromUrl(uri.toString()).toLowerCase());
        }
        Item item = new Item(uri, type);
        for (Filter filter : filters) {
            if (filter.concerns(item) && filter.filter(context, item) != null) {
                return false;
            }
        }
        return true;
    }
}
