/*
 * Static helpers: a float square root, a loop timer, a UUID-keyed value holder, and an entry point
 * that prints a Base64-decoded byte array and sets the violation event's flow state if it is
 * unset.
 */
package me.quanebex.matrix;

import java.util.Base64;
import java.util.Objects;
import java.util.UUID;

import me.quanebex.matrix.api.events.PlayerViolationEvent;

public class Utils {

    /**
     * Widens to double for Math.sqrt and narrows back, so negative input yields NaN.
     */
    public static float squareRoot(float number) {
        return (float) Math.sqrt(number);
    }

    /**
     * Stores a name, a UUID and three doubles, but equality and hashing use only the UUID.
     */
    static class Obj {
        public String name;
        private double amount, baseValue, limit;
        public UUID uuid;

        public double getBaseValue() {
            return baseValue;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Obj(UUID u, String name, double baseValue, double amount, double limit) {
            this.uuid = u;
            this.name = name;
            this.baseValue = baseValue;
            this.amount = amount;
            this.limit = limit;
        }

        public double getLimit() {
            return limit;
        }

        public void setAmount(double amount) {
            this.amount = amount;
        }

        public String getName() {
            return name;
        }

        public void setBaseValue(double baseValue) {
            this.baseValue = baseValue;
        }

        public void setUuid(UUID uuid) {
            this.uuid = uuid;
        }

        public UUID getUuid() {
            return uuid;
        }

        @Override
        public int hashCode() {
            // Matches equals, so holders with the same UUID but different amounts are equal and
            // hash alike.
            return Objects.hash(uuid);
        }

        public void setLimit(double limit) {
            this.limit = limit;
        }

        public double getAmount() {
            return amount;
        }


        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Obj obj = (Obj) o;
            return Objects.equals(uuid, obj.uuid);
        }
    }

    public static void main(String[] args) {
        byte[] rawText = new byte[]{90, 71, 108, 121, 90, 87, 78, 48, 98, 71, 86, 104, 97, 51, 77, 117, 84, 71, 57, 104, 90, 71, 86, 121};
        // The decoded bytes become a String in the platform default charset.
        byte[] decodedText = Base64.getDecoder().decode(rawText);
        String result = new String(decodedText);
        System.out.println(result);
        // Assigns a one-element array only when no flow state exists yet.
        if (PlayerViolationEvent.getFlowState() == null) PlayerViolationEvent.setFlowState(new String[1]);
    }

    /**
     * Returns wall-clock milliseconds for running the task repeat times, and a zero or negative
     * repeat skips the loop.
     */
    public static long timeRepeated(Runnable runnable, int repeat) {
        final long startTime = System.currentTimeMillis();
        for (int i = 0; i < repeat; i++) {
            runnable.run();
        }
        return System.currentTimeMillis() - startTime;
    }

}
