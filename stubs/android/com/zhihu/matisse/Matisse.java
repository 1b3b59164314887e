// Stand-in for the Matisse library (not served by any registry): picks images through the system's picker and reads its result.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class Matisse {

    private final Activity activity;

    private Matisse(Activity activity) {
        this.activity = activity;
    }

    public static Matisse from(Activity activity) {
        return new Matisse(activity);
    }

    public SelectionCreator choose(Set<MimeType> mimeTypes, boolean mediaTypeExclusive) {
        return new SelectionCreator(activity, mimeTypes);
    }

    /**
     * The Uris the picker returned, at most maxSelectable of the last forResult, leaving out those
     * its filters refuse.
     */
    public static List<Uri> obtainResult(Intent data) {
        List<Uri> picked = new ArrayList<>();
        if (data == null) {
            return picked;
        }
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                picked.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            picked.add(data.getData());
        }
        SelectionCreator last = SelectionCreator.last;
        if (last == null) {
            return picked;
        }
        List<Uri> kept = new ArrayList<>();
        for (Uri uri : picked) {
            if (kept.size() < last.maxSelectable && uri != null && last.accepts(uri)) {
                kept.add(uri);
            }
        }
        return kept;
    }
}
