package welsara;

final class ArgumentParser {

    private ArgumentParser() {
    }

    // The number at the index, or the default when there is none
    public static int parseLimit(String[] args, int index, int fallback) {
        if (args.length <= index) {
            return fallback;
        }
        try {
            return Math.max(1, Integer.parseInt(args[index]));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
