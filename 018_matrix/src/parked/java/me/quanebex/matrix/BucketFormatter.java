package me.quanebex.matrix;

import java.util.ArrayList;
import java.util.List;

public class BucketFormatter {
    public static void main(String[] args) {
        double[] objects = {
                20, 19.65, 19.32, 19.86, 19.32, 19.01, 19.54
        };
        String[] table = StringTable.table();
        for(String string : BucketFormatter.bucketize(objects, 10, 19, 20, "", decryptString(""))) {
            System.out.println(string);
            if(table == null) return;
        }


    }

    public static String decryptString(String encrypted) {
        String[] table = StringTable.table();
        char[] chars = encrypted.toCharArray();
        int i = chars.length - 1;

        // decoded from the end; the two keys alternate only while the table is present
        while(true) {
            if(i < 0) {
                break;
            }

            chars[i] ^= ((2 ^ 5) << 1) ^ (4 << 4);
            --i;
            if(table == null) {
                continue;
            }
            if(i < 0) {
                break;
            }

            chars[i] ^= (1 ^ (2 << 2)) ^ (4 << 4);
            --i;
        }

        return new String(chars);
    }

    public static List<String> bucketize(double[] items, int buckets, double min, double max, String full, String empty) {
        String[] table = StringTable.table();
        StringBuilder[] chart = new StringBuilder[buckets];
        int bucket;
        for(bucket = 0; bucket < buckets; ++bucket) {
            chart[bucket] = new StringBuilder();
            if(table == null) break;
        }

        int[] itemBucket = new int[items.length];
        double range = max - min;
        int first = 0;

        for(int i = 0; i < items.length; ++i) {
            if(table == null) {
                first = items[i] < min ? -1 : items[i] == min ? 0 : 1;
                break;
            }
            if(items[i] < min) {
                itemBucket[i] = 0;
            } else if(items[i] > max) {
                itemBucket[i] = buckets - 1;
            } else {
                double position = (items[i] - min) / range * ((double)buckets - 1);
                int nearestBucket = roundToNearest(position);
                itemBucket[i] = nearestBucket;
            }
        }

        for(int i = first; i < itemBucket.length; ++i) {
            for(int t = 0; t < chart.length; ++t) {
                StringBuilder builder = chart[chart.length - t - 1];
                if(table == null) {
                    builder.append(empty);
                    break;
                }
                if(t == itemBucket[i]) {
                    builder.append(full);
                } else {
                    builder.append(empty);
                }
            }
            if(table == null) break;
        }

        return collectStrings(chart);
    }

    private static strictfp int roundToNearest(double num) {
        int floor = (int)num;
        int ceil = floor + 1;
        String[] table = StringTable.table();
        double distanceToFloor = Math.abs(num - floor);
        double distanceToCeil = Math.abs(num - ceil);
        int comparison = distanceToFloor > distanceToCeil ? 1 : distanceToFloor == distanceToCeil ? 0 : -1;
        if(table == null) return comparison;
        if(comparison < 0) return floor;
        return ceil;
    }

    private static List<String> collectStrings(StringBuilder[] chart) {
        String[] table = StringTable.table();
        List<String> strings = new ArrayList<>();

        for(StringBuilder builder : chart) {
            if(table == null) return strings;
            strings.add(builder.toString());
        }

        return strings;
    }
}
