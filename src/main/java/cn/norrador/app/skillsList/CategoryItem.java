package cn.norrador.app.skillsList;

/**
 * One category of the publish grid, as the category list returns it.
 */
public class CategoryItem {

    private String id;
    private String title;
    private String picture;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPicture() {
        return picture;
    }

    @Override
    public String toString() {
        return "CategoryItem{id=" + id + ", title=" + title + ", picture=" + picture + "}";
    }
}
