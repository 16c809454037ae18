// Stand-in for Matisse (not served by any registry here): the MIME types, c.b() being the images'.
package com.zhihu.matisse;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public final class c {
    public static Set<String> b() {
        return new LinkedHashSet<>(Arrays.asList("image/jpeg", "image/png", "image/gif", "image/bmp", "image/webp"));
    }
}
