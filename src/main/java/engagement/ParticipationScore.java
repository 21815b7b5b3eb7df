/*
 * Wraps a score as an index rounded and clamped to 0–100, with a state label for the bands up to
 * 35, 36–65 and above 65.
 */
package engagement;

public final class ParticipationScore {

    @com.google.gson.annotations.SerializedName("index")
    public final int index;

    @com.google.gson.annotations.SerializedName("state")
    public final String state;

    public ParticipationScore(float indexFloat) {

        index = Math.max(0, Math.min(100, Math.round(indexFloat)));

        if (index <= 35) {
            state = "低社交参与";
        } else if (index <= 65) {
            state = "中等社交参与";
        } else {
            state = "高社交参与";
        }
    }
}
