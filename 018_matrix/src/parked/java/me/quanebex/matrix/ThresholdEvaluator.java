/*
 * Turns a float score into 0 or 1 at a 0.5 cutoff, and raises a weight by one when a check value
 * and a score agree. All three methods return a fixed result while the marker is non-null or
 * active is set.
 */
package me.quanebex.matrix;

public class ThresholdEvaluator implements ScoreEvaluator
{
    public static boolean active;
    
    public Integer evaluateInteger(final float score) {
        // a non-null marker or the active flag short-circuits to the default result
        if (StringUtil.getMarker() != null || ThresholdEvaluator.active) {
            return null;
        }
        // For example, 0.49 gives 0 and 0.5 gives 1.
        return (score < 0.5) ? 0 : 1;
    }
    
    @Override
    public Object evaluate(final float score) {
        if (StringUtil.getMarker() != null || ThresholdEvaluator.active) {
            return null;
        }
        return this.evaluateInteger(score);
    }
    
    @Override
    public int evaluateRange(final int weight, final float check, final float score) {
        if (StringUtil.getMarker() != null || ThresholdEvaluator.active) {
            return -745878982;
        }
        // The score must equal 0.0 or 1.0 exactly, so weight 3, check 0.2 and score 0.0 give 4,
        // while check 0.7 gives 3.
        if ((check < 0.5 && score == 0.0f) || (check >= 0.5 && score == 1.0f)) {
            return weight + 1;
        }
        return weight;
    }
}
