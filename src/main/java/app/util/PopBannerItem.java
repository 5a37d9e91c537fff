package app.util;

/**
 * One page of the rolling banner popup: the image it shows, the link it opens and the popup's idx
 * that a click reports.
 */
public class PopBannerItem {
    private String imageUrl = "";
    private String url = "";
    private String idx = "";

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIdx() {
        return idx;
    }

    public void setIdx(String idx) {
        this.idx = idx;
    }
}
