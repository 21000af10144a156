package welsara;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * A YAML file of settings or messages, read into memory and written back on save.
 * Nested sections are reached with dotted keys.
 */
final class ConfigFile {
    private final File file;
    private final Map values = new LinkedHashMap();
    private String header;
    private Throwable error;

    ConfigFile(File file) {
        this.file = file;
    }

    public static String createHeader(String text) {
        StringBuilder builder = new StringBuilder();
        for (String line : text.split("\n", -1)) {
            builder.append("# ").append(line).append('\n');
        }
        return builder.toString();
    }

    public ConfigFile load() {
        this.values.clear();
        this.error = null;
        if (this.file.exists()) {
            try (Reader reader = new InputStreamReader(new FileInputStream(this.file), StandardCharsets.UTF_8)) {
                Object loaded = new Yaml().load(reader);
                if (loaded instanceof Map) {
                    flatten("", (Map) loaded);
                }
            } catch (Exception e) {
                this.error = e;
            }
        }
        return this;
    }

    private void flatten(String prefix, Map map) {
        for (Object entry : map.entrySet()) {
            Map.Entry e = (Map.Entry) entry;
            String key = prefix + e.getKey();
            if (e.getValue() instanceof Map) {
                flatten(key + '.', (Map) e.getValue());
            } else {
                this.values.put(key, e.getValue());
            }
        }
    }

    public void save() throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        File parent = this.file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (Writer writer = Files.newBufferedWriter(this.file.toPath(), StandardCharsets.UTF_8)) {
            if (this.header != null) {
                writer.write(this.header);
            }
            new Yaml(options).dump(this.values, writer);
        }
    }

    public Object get(String key, Object fallback) {
        Object value = this.values.get(key);
        return value == null ? fallback : value;
    }

    public String getString(String key, String fallback) {
        Object value = this.values.get(key);
        return value == null ? fallback : String.valueOf(value);
    }

    public void set(String key, Object value) {
        this.values.put(key, value);
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public File getFile() {
        return this.file;
    }

    public Throwable getError() {
        return this.error;
    }

    public Throwable getLoadError() {
        return this.error;
    }

    // What staff are told about this file when they join: why it could not be read
    public String getOverride() {
        return this.error == null ? null : this.file.getName() + ": " + this.error;
    }
}
