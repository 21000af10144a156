// Stand-in for Minecraft's chat component (net.minecraft.server.v1_12_R1.IChatBaseComponent): text sent to a client.
// Callers find ChatSerializer as the first class declared here: keep it the only one.
package net.minecraft.server.v1_12_R1;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

public interface IChatBaseComponent {
    String toPlainText();

    /** Turns the JSON form of chat text into a component. */
    class ChatSerializer {
        private ChatSerializer() {
        }

        public static IChatBaseComponent a(String json) {
            return new ChatComponentText(plainText(JsonParser.parseString(json)));
        }

        /** A string, or an object's "text" followed by its "extra" parts. */
        private static String plainText(JsonElement element) {
            if (element.isJsonPrimitive()) {
                return element.getAsString();
            }
            StringBuilder text = new StringBuilder();
            if (element.isJsonArray()) {
                element.getAsJsonArray().forEach(part -> text.append(plainText(part)));
                return text.toString();
            }
            if (element.getAsJsonObject().has("text")) {
                text.append(element.getAsJsonObject().get("text").getAsString());
            }
            if (element.getAsJsonObject().has("extra")) {
                text.append(plainText(element.getAsJsonObject().get("extra")));
            }
            return text.toString();
        }
    }
}
