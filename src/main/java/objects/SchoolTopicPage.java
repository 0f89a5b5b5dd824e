package objects;

/**
 * Stored form of a school topic page (a pages_table row). The page's HTML is read from
 * school_html/page_<id>_<language>.html, so only the id is read back.
 */
public class SchoolTopicPage {

    private int id;
    private int schoolTopicId;
    private String filename;
    private String image;
    private String device;
    private String order;
    private String deleted;
    private String created;
    private String updated;

    public SchoolTopicPage() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSchoolTopicId(int schoolTopicId) {
        this.schoolTopicId = schoolTopicId;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    /**
     * Kept as text, as the order column is.
     */
    public void setOrder(String order) {
        this.order = order;
    }

    public void setDeleted(String deleted) {
        this.deleted = deleted;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }
}
