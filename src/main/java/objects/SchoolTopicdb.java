package objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stored form of a school topic (a school_topics row). Title holds JSON keyed by language; active
 * and deleted are kept as text, and pages is the topic's page list as one string.
 */
public class SchoolTopicdb {

    private int id;
    private String title;
    private String subtitle;
    private String active;
    private int order;
    private String deleted;
    private String created;
    private String updated;
    private String pages;
    private int seen;

    public SchoolTopicdb() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Parses on every call. For title {"en":"Basics"}, getTitle("en") gives "Basics" and a missing
     * language gives "". Text that is not valid JSON prints a stack trace and gives "".
     */
    public String getTitle(String language) {
        try {
            JSONObject titleObject = new JSONObject(title);
            return titleObject.optString(language);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Expects the whole per-language JSON text, not a single translation.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public void setOrder(int order) {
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

    public void setPages(String pages) {
        this.pages = pages;
    }

    /**
     * 1 once the topic has been read, else 0.
     */
    public int getSeen() {
        return seen;
    }

    public void setSeen(int seen) {
        this.seen = seen;
    }
}
