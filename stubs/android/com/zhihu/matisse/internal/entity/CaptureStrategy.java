// Stand-in for the Matisse library (not served by any registry): where a camera capture would be stored; the system picker has no camera, so neither value is kept.
package com.zhihu.matisse.internal.entity;

public class CaptureStrategy {

    public CaptureStrategy(boolean isPublic, String authority) {
    }
}
