/*
 * A plain holder for one news item's fields; toString renders every field in declaration order as
 * name='value'.
 */
package com.bridetra.dev.view.c_info;

public class NewsDetail {
    public String code;
    public String title;
    public String image_url;
    public String summary;
    public String start;
    public String end;
    public String text;
    public boolean unread;

    @Override
    public String toString() {
        return "NewsDetail {" +
                "code='" + code + '\'' +
                "title='" + title + '\'' +
                "image_url='" + image_url + '\'' +
                "summary='" + summary + '\'' +
                "start='" + start + '\'' +
                "end='" + end + '\'' +
                "text='" + text + '\'' +
                "unread='" + unread + '\'';
    }
}
