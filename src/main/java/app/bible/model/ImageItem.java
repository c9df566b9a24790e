package app.bible.model;

public class ImageItem {

    public int imageId;
    public String txt;
    public boolean transId;
    public String url;

    /**
     * transId is taken as a Boolean and unboxed into a boolean field, so passing null throws
     * NullPointerException.
     */
    public ImageItem(int imageId, String txt, Boolean transId, String url) {
        super();
        this.imageId = imageId;
        this.txt = txt;
        this.transId = transId;
        this.url = url;
    }
}
