package welsara;

import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

/**
 * A check sum over the names of a command, compared with the running code.
 */
final class Checksum {
    private final ConfigService config;
    private final String[] names;

    Checksum(ConfigService config, String[] names) {
        this.config = config;
        this.names = names;
    }

    public int compute() {
        CRC32 crc = new CRC32();
        for (String name : this.names) {
            crc.update(name.getBytes(StandardCharsets.UTF_8));
        }
        return (int) crc.getValue();
    }
}
