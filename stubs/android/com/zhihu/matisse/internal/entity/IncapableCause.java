// Stand-in for the Matisse library (not served by any registry): why a filter refuses an item; only whether a filter returns one counts.
package com.zhihu.matisse.internal.entity;

public class IncapableCause {

    public IncapableCause(String message) {
    }
}
