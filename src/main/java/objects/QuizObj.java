/*
 * Holds one quiz question. The question, the three answer texts and the explanation are kept as
 * raw JSON strings that hold one text per language. Each language getter parses its string again
 * on every call and returns the text under the requested key. The image, answers, timing, flags
 * and timestamps are stored and returned as given. Setters store values without checking them, so
 * malformed JSON only shows up when its getter runs.
 */
package objects;

import org.json.JSONException;
import org.json.JSONObject;

public class QuizObj {

    private int id;
    private String question;
    private String image;
    private String firstAnswer;
    private String secondAnswer;
    private String thirdAnswer;
    private String explanation;
    /**
     * A plain int taken from the constructor or setter; this class does not tie it to the three
     * answer fields.
     */
    private int correctAnserIndex;
    private int answerTime;
    private int active;
    private int deleted;
    private String created;
    private String updated;
    /**
     * Returned raw by getAnswers; unlike the per-language fields, it is never parsed here.
     */
    private String answers;


    /**
     * Leaves strings null and ints 0 until the setters fill them.
     */
    public QuizObj() {
    }

    public QuizObj(int id, String question, String image, String firstAnswer, String secondAnswer, String thirdAnswer, String explanation, int correctAnserIndex, int answerTime, int active, int deleted, String created, String updated, String answers) {
        this.id = id;
        this.question = question;
        this.image = image;
        this.firstAnswer = firstAnswer;
        this.secondAnswer = secondAnswer;
        this.thirdAnswer = thirdAnswer;
        this.explanation = explanation;
        this.correctAnserIndex = correctAnserIndex;
        this.answerTime = answerTime;
        this.active = active;
        this.deleted = deleted;
        this.created = created;
        this.updated = updated;
        this.answers = answers;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Example: with question set to {"en":"Hello","de":"Hallo"}, getQuestion("de") returns Hallo
     * and getQuestion("fr") returns an empty string, because optString yields "" for a missing
     * key. Text that is not a JSON object is caught and printed, and it also gives an empty
     * string.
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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * Uses the same lookup as getQuestion on the first answer's JSON. A missing language and
     * unparsable data both give an empty string, so a caller cannot tell them apart.
     */
    public String getFirstAnswer(String language) {
        try {
            JSONObject firstAnswerObject = new JSONObject(firstAnswer);
            return firstAnswerObject.optString(language);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    public void setFirstAnswer(String firstAnswer) {
        this.firstAnswer = firstAnswer;
    }

    /**
     * Same per-language lookup, over the second answer's JSON.
     */
    public String getSecondAnwswer(String language) {
        try {
            JSONObject secondAnswerObject = new JSONObject(secondAnswer);
            return secondAnswerObject.optString(language);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    public void setSecondAnwser(String secondAnswer) {
        this.secondAnswer = secondAnswer;
    }

    /**
     * Same per-language lookup, over the third answer's JSON.
     */
    public String getThirdAnswer(String language) {
        try {
            JSONObject thirdAnswerObject = new JSONObject(thirdAnswer);
            return thirdAnswerObject.optString(language);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    public void setThirdAnswer(String thirdAnswer) {
        this.thirdAnswer = thirdAnswer;
    }

    /**
     * Same per-language lookup, over the explanation JSON; it is parsed again on each call.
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

    public int getCorrectAnserIndex() {
        return correctAnserIndex;
    }

    public void setCorrectAnserIndex(int correctAnserIndex) {
        this.correctAnserIndex = correctAnserIndex;
    }

    public int getAnswerTime() {
        return answerTime;
    }

    public void setAnswerTime(int answerTime) {
        this.answerTime = answerTime;
    }

    /**
     * Kept as an int flag exactly as supplied; this class attaches no meaning to particular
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
     * The created and updated values are plain strings, so no date parsing or ordering happens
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

    public String getAnswers() {
        return answers;
    }

    public void setAnswers(String answers) {
        this.answers = answers;
    }
}
