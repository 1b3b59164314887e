// Stand-in for the Matisse library (not served by any registry): a check each picked item of the constrained types goes through.
package com.zhihu.matisse.filter;

import android.content.Context;

import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.IncapableCause;
import com.zhihu.matisse.internal.entity.Item;

import java.util.Set;

public abstract class Filter {

    /** The types this filter looks at; items of other types pass it unchecked. */
    protected abstract Set<MimeType> constraintTypes();

    /** Null accepts the item; a cause refuses it. */
    public abstract IncapableCause filter(Context context, Item item);

    public final boolean concerns(Item item) {
        for (MimeType type : constraintTypes()) {
            if (type.is(item.mimeType)) {
                return true;
            }
        }
        return false;
    }
}
