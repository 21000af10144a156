/*
 * Builds title and action bar packets through reflection on server-internal classes and sends them
 * to players. A static block looks up two enum constants, a component factory method and three
 * packet constructors once, and every send method reuses them. Each send wraps the text in a
 * one-field JSON object and turns it into a component with the factory. It then builds the packets
 * and hands them to ReflectionHelper.sendPacket. Overloads taking two strings send a title and
 * then a subtitle, and the broadcast methods repeat a send for a given collection or for every
 * online player.
 */
package ua.zennedor.api.utils;

import com.google.common.base.Preconditions;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Collection;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class TitleAPI
{
    private static Object          titleActionEnum;
    private static Object          subtitleActionEnum;
    private static Method          baseComponentMethod;
    private static Constructor<?>  actionbarConstructor;
    private static Constructor<?>  titleConstructor;
    private static Constructor<?>  titleTimesConstructor;

    /**
     * Runs once when the class loads. If a lookup throws, the trace is printed and the fields not
     * yet assigned stay null. A later send then fails inside its own try block, and that exception
     * is printed rather than thrown.
     */
    static
    {
        try
        {
            final Class<?> baseComponentClass = ReflectionHelper.getNMSClass("IChatBaseComponent");
            // Takes the first nested class of the title packet as the action type, so it relies on
            // the order that getDeclaredClasses returns.
            final Class<?> titleActionClass = ReflectionHelper.getNMSClass("PacketPlayOutTitle").getDeclaredClasses()[0];
            titleActionEnum = titleActionClass.getField("TITLE").get(null);
            subtitleActionEnum = titleActionClass.getField("SUBTITLE").get(null);
            // The factory is the static method named a taking a String, found on the first nested
            // class of the component type; it is invoked below with a null receiver.
            baseComponentMethod = baseComponentClass.getDeclaredClasses()[0].getMethod("a", String.class);
            actionbarConstructor = ReflectionHelper.getNMSConstructor("PacketPlayOutChat", baseComponentClass, byte.class);
            titleConstructor = ReflectionHelper.getNMSConstructor("PacketPlayOutTitle", titleActionClass, baseComponentClass);
            titleTimesConstructor = ReflectionHelper.getNMSClass("PacketPlayOutTitle").getConstructor(int.class, int.class, int.class);
        }
        catch (final Exception ex)
        {
            ex.printStackTrace();
        }
    }

    // Escapes backslashes and quotes so the text stays inside the JSON string value
    private static String escapeJson(final String text)
    {
        // Backslashes are doubled before quotes are escaped; in the other order, the backslash
        // added before each quote would itself be doubled. For example, say "hi" becomes say
        // \"hi\".
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    public static void sendActionbar(final Player player, final String text)
    {
        // These checks sit outside the try, so a null player or text throws a NullPointerException
        // to the caller instead of being printed.
        Preconditions.checkNotNull(player, "Player cannot be null.");
        Preconditions.checkNotNull(text, "Text cannot be null.");
        try
        {
            // The component is built and passed with the byte 2 to the chat packet constructor;
            // any reflection failure is printed and nothing is sent.
            final Object packetActionbar = actionbarConstructor.newInstance(baseComponentMethod.invoke(null, "{\"text\": \"" + escapeJson(text) + "\"}"), (byte) 2);
            ReflectionHelper.sendPacket(player, packetActionbar);
        }
        catch (final Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public static void sendTitle(final Player player, final String text, final int fadeInTime, final int showTime, final int fadeOutTime)
    {
        Preconditions.checkNotNull(player, "Player cannot be null.");
        Preconditions.checkNotNull(text, "Text cannot be null.");
        try
        {
            final Object chatTitle = baseComponentMethod.invoke(null, "{\"text\": \"" + escapeJson(text) + "\"}");
            final Object packetTitle = titleConstructor.newInstance(titleActionEnum, chatTitle);
            // The times packet goes out in the same sendPacket call as the text packet, so every
            // title send also resets fade-in, show and fade-out.
            final Object packetLenght = titleTimesConstructor.newInstance(fadeInTime, showTime, fadeOutTime);
            ReflectionHelper.sendPacket(player, packetTitle, packetLenght);
        }
        catch (final Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public static void sendSubtitle(final Player player, final String text, final int fadeInTime, final int showTime, final int fadeOutTime)
    {
        Preconditions.checkNotNull(player, "Player cannot be null.");
        Preconditions.checkNotNull(text, "Text cannot be null.");
        try
        {
            final Object chatTitle = baseComponentMethod.invoke(null, "{\"text\": \"" + escapeJson(text) + "\"}");
            final Object packetTitle = titleConstructor.newInstance(subtitleActionEnum, chatTitle);
            final Object packetLenght = titleTimesConstructor.newInstance(fadeInTime, showTime, fadeOutTime);
            ReflectionHelper.sendPacket(player, packetTitle, packetLenght);
        }
        catch (final Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public static void sendTitle(final Player player, final String title, final String subtitle, final int fadeInTime, final int showTime, final int fadeOutTime)
    {
        // The title is sent before the subtitle is checked, so a null subtitle throws only after
        // the title has reached the player.
        sendTitle(player, title, fadeInTime, showTime, fadeOutTime);
        sendSubtitle(player, subtitle, fadeInTime, showTime, fadeOutTime);
    }

    public static void sendTitle(final Player player, final String title, final String subtitle)
    {
        // Passes 20, 50 and 20 as the fade-in, show and fade-out values.
        sendTitle(player, title, subtitle, 20, 50, 20);
    }

    public static void broadcastTitle(final Collection<Player> players, final String title, final String subtitle, final int fadeInTime, final int showTime, final int fadeOutTime)
    {
        // An exception from sendTitle is not caught here, so a null title or subtitle stops the
        // loop at the first player.
        for (final Player player : players)
        {
            sendTitle(player, title, subtitle, fadeInTime, showTime, fadeOutTime);
        }
    }

    public static void broadcastTitle(final String title, final String subtitle, final int fadeInTime, final int showTime, final int fadeOutTime)
    {
        // Reads the online players when called; with nobody online, nothing is sent.
        for (final Player player : Bukkit.getOnlinePlayers())
        {
            sendTitle(player, title, subtitle, fadeInTime, showTime, fadeOutTime);
        }
    }

    public static void broadcastTitle(final Collection<Player> players, final String title, final String subtitle)
    {
        for (final Player player : players)
        {
            sendTitle(player, title, subtitle);
        }
    }

    public static void broadcastTitle(final String title, final String subtitle)
    {
        for (final Player player : Bukkit.getOnlinePlayers())
        {
            sendTitle(player, title, subtitle);
        }
    }

    public static void broadcastActionbar(final Collection<Player> players, final String text)
    {
        // A null text throws at the first player, and players after it receive nothing.
        for (final Player player : players)
        {
            sendActionbar(player, text);
        }
    }

    public static void broadcastActionbar(final String text)
    {
        for (final Player player : Bukkit.getOnlinePlayers())
        {
            sendActionbar(player, text);
        }
    }
}
