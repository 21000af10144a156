package me.quanebex.matrix;

import java.util.ArrayList;
import java.util.List;

public class BucketText {
    /**
     Decodes a string by XOR-ing its characters, starting from the last one,
     alternately with magicnumber and shift2.
     */
    public static String unscramble(String input) {
        int magicnumber = 2<<3^4;
        int shift2 = 3;
        char[] chars = new char[input.length()];
        boolean useMagic = true;
        for (int i = chars.length - 1; i >= 0; i--) {
            chars[i] = (char) (input.charAt(i) ^ (useMagic ? magicnumber : shift2));
            useMagic = !useMagic;
        }

        return new String(chars);
    }

    /**
     * Splits given input data into multiple buckets, and returns a list the represents
     * the original input.
     * <p>
     * The buckets distributed from the minimum to maximum, equally.
     *
     * @param input which distributes into buckets
     * @param bucketNum number of buckets
     * @param min minimum value of buckets
     * @param max maximum value of buckets
     * @param valueMarker a string that represents a value (e.g |)
     * @param bucketMarker a string that represents a empty space (e.g .)
     * @return a list that represents the distributed buckets
     */
    public static List<String> distributeIntoBuckets(double[] input, int bucketNum, double min, double max, String valueMarker, String bucketMarker) {
        // Create resource for buckets
        StringBuilder[] buckets = new StringBuilder[bucketNum];
        for (int i = 0; i < bucketNum; i++) {
            buckets[i] = new StringBuilder();
        }

        // Preprocess data to find the buckets each data value fits to.
        int[] bucketIndexValues = new int[input.length];
        double span = max - min;

        for (int i = 0; i < input.length; i++) {
            /*
              Preprocess outliers which maps them to the
              existing bucket maximums:
              <min to 0
              >max to bucketNum - 1
             */
            if (input[i] < min) {
                bucketIndexValues[i] = 0;
            } else if (input[i] > max) {
                bucketIndexValues[i] = bucketNum - 1;
            } else {
                // Linear scaling
                double multiplier = (input[i] - min) / span;
                bucketIndexValues[i] = nearestIndex(multiplier * (bucketNum - 1));
            }
        }

        // Distribute values into buckets..
        for (int rowIndex = 0; rowIndex < bucketIndexValues.length; rowIndex++) {
            // Iterating each bucket [Higher index to lower index}
            for (int col = 0; col < buckets.length; col++) {
                if (col == bucketIndexValues[rowIndex]) {
                    // Put a valueMarker into the bucket
                    buckets[buckets.length - col - 1].append(valueMarker);
                } else {
                    buckets[buckets.length - col - 1].append(bucketMarker);
                }
            }
        }

        // Create result and return
        return toStringList(buckets);
    }

    public static void main(String[] args) {
        List<String> lines = distributeIntoBuckets(new double[]{}, 10, 19, 20, "", unscramble(""));
        for (String s : lines) {
            System.out.println(s);
        }
    }

    private static List<String> toStringList(StringBuilder[] buckets) {
        List<String> result = new ArrayList<>();
        for (StringBuilder b : buckets) {
            result.add(b.toString());
        }
        return result;
    }

    private static strictfp int nearestIndex(double val) {
        int floored = (int) val;
        int ceiled = floored + 1;
        double diffFloor = Math.abs(val - floored);
        double diffCeil = Math.abs(val - ceiled);
        if (diffFloor >= diffCeil) {
            return ceiled;
        } else {
            return floored;
        }
    }
}
