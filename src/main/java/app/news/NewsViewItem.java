/*
 * Plain holder for one news row: NewsListCallback fills it from a NewsDetail, and NewsListAdapter
 * and the sort key functions read it.
 */
package app.news;

public class NewsViewItem {
    public String code;
    public String title;
    public String imageUrl;
    public String summary;
    public String start;
    public String end;
    public boolean unread;

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("NewsViewItem {code='");
        builder.append(code).append('\'');
        builder.append("title='").append(title).append('\'');
        builder.append("image='").append((String) null).append('\'');
        builder.append("imageUrl='").append(imageUrl).append('\'');
        builder.append("summary='").append(summary).append('\'');
        builder.append("start='").append(start).append('\'');
        builder.append("end='").append(end).append('\'');
        // unread is a boolean, so it prints as true or false inside the quotes.
        builder.append("unread='").append(unread).append('\'');
        return builder.toString();
    }
}
