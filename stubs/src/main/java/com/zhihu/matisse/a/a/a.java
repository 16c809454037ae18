// Stand-in for Matisse (not served by any registry here): the image engine, kept but not needed,
// since Android's own picker draws the thumbnails.
package com.zhihu.matisse.a.a;

public class a {
}
