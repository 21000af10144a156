package welsara;

/**
 * Decoder of the hidden string tables. The encoded payloads are not part of these files,
 * so every entry reads as its placeholder: "$" followed by the id it was asked for.
 */
final class StringDecoder {

    private StringDecoder() {
    }

    public static String decode(String payload, int id) {
        return "$" + id;
    }
}
