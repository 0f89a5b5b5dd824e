/*
 * Holds one trend-prediction item plus two extra ints, seen and anserResult. Compared with
 * TrendPredictorObject, the chart points here are one string instead of an array. Title,
 * situation, extra tip, question and explanation are raw JSON strings holding one text per
 * language. Their getters parse the JSON on every call and return the text for the requested
 * language key. The other fields are stored and returned as given, and a public no-argument
 * constructor lets every field be filled through the setters.
 */
package objects;

import org.json.JSONException;
import org.json.JSONObject;

public class TrendPredictordb {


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
     * Returned by getChartPoints exactly as stored; this class never splits it into separate
     * points.
     */
    private String chartPoints;
    private int chartBreakPointIndex;
    private String chartTooltipImage;
    private int answerChartLineWillGoUp;
    private String price_1;
    private String price_50;
    private String price_200;
    private int hasExtraTip;
    private int difficulty;
    private int active;
    private int deleted;
    private String created;
    private String updated;
    /**
     * seen and anserResult are the only fields TrendPredictorObject lacks, and they come last in
     * the constructor, after updated.
     */
    private int seen;
    private int anserResult;

    /**
     * Leaves strings null and ints 0 until the setters run.
     */
    public TrendPredictordb() {
    }

    /**
     * Takes 24 arguments in field order. Compared with TrendPredictorObject's constructor,
     * chartPoints here is a String, and seen and anserResult are appended at the end.
     */
    public TrendPredictordb(int id, String title, String situation, String extraTip, String question, String explanation, String leftFooterText, String rightFooterText, String chartTitle, String chartPoints, int chartBreakPointIndex, String chartTooltipImage, int answerChartLineWillGoUp, String price_1, String price_50, String price_200, int hasExtraTip, int difficulty, int active, int deleted, String created, String updated, int seen, int anserResult) {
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
        this.seen = seen;
        this.anserResult = anserResult;
    }

    public int getSeen() {
        return seen;
    }

    public void setSeen(int seen) {
        this.seen = seen;
    }

    public int getAnserResult() {
        return anserResult;
    }

    public void setAnserResult(int anserResult) {
        this.anserResult = anserResult;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Parses title as a JSON object keyed by language. Example: a title of
     * {"en":"Gold","es":"Oro"} gives Oro for "es" and an empty string for "it". A value that is
     * not valid JSON prints its stack trace and also gives an empty string, so callers see both
     * cases the same way.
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

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Same parse-and-lookup as getTitle. The JSON is parsed again on every call, so reading
     * several languages costs one parse per call.
     */
    public String getSituation(String language) {
        try {
            JSONObject situationObject = new JSONObject(situation);
            return situationObject.optString(language);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    public void setSituation(String situation) {
        this.situation = situation;
    }

    /**
     * Returns the tip text for a language whether or not hasExtraTip is set; the two fields are
     * not linked here.
     */
    public String getExtraTip(String language) {
        try {
            JSONObject extraTipObject = new JSONObject(extraTip);
            return extraTipObject.optString(language);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    public void setExtraTip(String extraTip) {
        this.extraTip = extraTip;
    }

    /**
     * Same per-language lookup, over the question JSON.
     */
    public String getQuestion(String language) {
        try {
            JSONObject questionObject = new JSONObject(question);
            return questionObject.optString(language);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    /**
     * Same per-language lookup, over the explanation JSON.
     */
    public String getExplanation(String language) {
        try {
            JSONObject explanationObject = new JSONObject(explanation);
            return explanationObject.optString(language);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    public void setExplanation(String explanation) {
        this.explanation = explanation;
    }

    /**
     * Unlike the five localized fields, the footer texts and chart title are returned as raw
     * strings with no language lookup.
     */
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

    public String getChartPoints() {
        return chartPoints;
    }

    public void setChartPoints(String chartPoints) {
        this.chartPoints = chartPoints;
    }

    /**
     * Stays as set even if setChartPoints later replaces the points string.
     */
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
     * The prices are strings returned unchanged; no number format is checked.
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
     * A plain int flag; this class gives no meaning to particular values.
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
     * The created and updated values are plain strings; no date parsing happens here.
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
