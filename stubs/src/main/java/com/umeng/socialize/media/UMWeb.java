// Stand-in for the Umeng share SDK (not served by any registry here): a web page to share, under the
// names its caller uses (b: title, a: description).
package com.umeng.socialize.media;

public class UMWeb {
    public final String link;
    public String title, description;
    public UMImage thumb;

    public UMWeb(String link) {
        this.link = link;
    }

    public void b(String title) {
        this.title = title;
    }

    public void a(String description) {
        this.description = description;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }
}
