/*
 * Holds one trend-prediction item as plain values and does no parsing of any kind. Every text
 * field is returned exactly as stored. The chart points are an array of strings whose count and
 * order are whatever the caller supplied. The no-argument constructor is private, so outside code
 * must build an instance through the full constructor and can then change fields through the
 * setters.
 */
package objects;

public class TrendPredictorObject {

    private int id;
    private String title;
    private String situation;
    private String extraTip;
    private String question;
    private String explanation;
    private String leftFooterText;
    private String rightFooterText;
    private String chartTitle;
    /**
     * Kept by reference: the constructor, getter and setter all pass the same array object, so
     * changing an element through one holder shows up in every other holder.
     */
    private String[] chartPoints;
    /**
     * An index into chartPoints that this class stores separately from the array.
     */
    private int chartBreakPointIndex;
    private String chartTooltipImage;
    /**
     * An int rather than a boolean, holding whatever value the constructor or setter received.
     */
    private int answerChartLineWillGoUp;
    /**
     * The three price fields are strings, so no numeric format or currency is enforced here.
     */
    private String price_1;
    private String price_50;
    private String price_200;
    /**
     * Independent of extraTip: setting one does not update the other.
     */
    private int hasExtraTip;
    private int difficulty;
    private int active;
    private int deleted;
    private String created;
    private String updated;

    private TrendPredictorObject() {
    }

    /**
     * The arguments follow the field order exactly, 22 in all. Several neighbours share a type,
     * such as the String run from title to chartTitle, the three prices and the four ints from
     * hasExtraTip to deleted. Because of this, swapped arguments still compile.
     */
    public TrendPredictorObject(int id, String title, String situation, String extraTip, String question, String explanation, String leftFooterText, String rightFooterText, String chartTitle, String[] chartPoints, int chartBreakPointIndex, String chartTooltipImage, int answerChartLineWillGoUp, String price_1, String price_50, String price_200, int hasExtraTip, int difficulty, int active, int deleted, String created, String updated) {
        this.id = id;
        this.title = title;
        this.situation = situation;
        this.extraTip = extraTip;
        this.question = question;
        this.explanation = explanation;
        this.leftFooterText = leftFooterText;
        this.rightFooterText = rightFooterText;
        this.chartTitle = chartTitle;
        this.chartPoints = chartPoints;
        this.chartBreakPointIndex = chartBreakPointIndex;
        this.chartTooltipImage = chartTooltipImage;
        this.answerChartLineWillGoUp = answerChartLineWillGoUp;
        this.price_1 = price_1;
        this.price_50 = price_50;
        this.price_200 = price_200;
        this.hasExtraTip = hasExtraTip;
        this.difficulty = difficulty;
        this.active = active;
        this.deleted = deleted;
        this.created = created;
        this.updated = updated;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSituation() {
        return situation;
    }

    public void setSituation(String situation) {
        this.situation = situation;
    }

    public String getExtraTip() {
        return extraTip;
    }

    public void setExtraTip(String extraTip) {
        this.extraTip = extraTip;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getExplanation() {
        return explanation;
    }

    public void setExplanation(String explanation) {
        this.explanation = explanation;
    }

    public String getLeftFooterText() {
        return leftFooterText;
    }

    public void setLeftFooterText(String leftFooterText) {
        this.leftFooterText = leftFooterText;
    }

    public String getRightFooterText() {
        return rightFooterText;
    }

    public void setRightFooterText(String rightFooterText) {
        this.rightFooterText = rightFooterText;
    }

    public String getChartTitle() {
        return chartTitle;
    }

    public void setChartTitle(String chartTitle) {
        this.chartTitle = chartTitle;
    }

    public String[] getChartPoints() {
        return chartPoints;
    }

    /**
     * Replaces only the array reference; chartBreakPointIndex keeps its old value even if the new
     * array is shorter.
     */
    public void setChartPoints(String[] chartPoints) {
        this.chartPoints = chartPoints;
    }

    public int getChartBreakPointIndex() {
        return chartBreakPointIndex;
    }

    public void setChartBreakPointIndex(int chartBreakPointIndex) {
        this.chartBreakPointIndex = chartBreakPointIndex;
    }

    public String getChartTooltipImage() {
        return chartTooltipImage;
    }

    public void setChartTooltipImage(String chartTooltipImage) {
        this.chartTooltipImage = chartTooltipImage;
    }

    public int getAnswerChartLineWillGoUp() {
        return answerChartLineWillGoUp;
    }

    public void setAnswerChartLineWillGoUp(int answerChartLineWillGoUp) {
        this.answerChartLineWillGoUp = answerChartLineWillGoUp;
    }

    /**
     * Each price getter returns its stored string unchanged; the setters for all three follow
     * below.
     */
    public String getPrice_1() {
        return price_1;
    }

    public String getPrice_50() {
        return price_50;
    }

    public String getPrice_200() {
        return price_200;
    }

    public void setPrice_1(String price_1) {
        this.price_1 = price_1;
    }

    public void setPrice_50(String price_50) {
        this.price_50 = price_50;
    }

    public void setPrice_200(String price_200) {
        this.price_200 = price_200;
    }

    public int getHasExtraTip() {
        return hasExtraTip;
    }

    public void setHasExtraTip(int hasExtraTip) {
        this.hasExtraTip = hasExtraTip;
    }

    public int getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(int difficulty) {
        this.difficulty = difficulty;
    }

    /**
     * A plain int copied from the constructor or setter; this class gives no meaning to particular
     * values.
     */
    public int getActive() {
        return active;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public int getDeleted() {
        return deleted;
    }

    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }

    /**
     * The created and updated values are kept as strings, so no date parsing or ordering happens
     * here.
     */
    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getUpdated() {
        return updated;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }
}
