/*
 * Formats and sends player messages. color turns '&' followed by a known code character into '§'
 * plus the lowercased code. send puts the configured messages.prefix in front, or nothing before
 * init is called. transform applies placeholder-value pairs in order.
 */
package com.obnolix.util;

import com.obnolix.ObnoLix;

import org.bukkit.command.CommandSender;

/**
 * Player messages: '&' colour codes become '§' codes, and messages.prefix goes in front of each
 * message sent.
 */
public final class Msg {
    private static final String CODES = "0123456789abcdefklmnor";
    private static ObnoLix plugin;

    private Msg() {
    }

    public static void init(ObnoLix instance) {
        plugin = instance;
    }

    public static void send(CommandSender sender, String text) {
        String prefix = plugin != null ? plugin.getConfig().getString("messages.prefix", "") : "";
        sender.sendMessage(color(prefix + text));
    }

    public static String color(String text) {
        char[] chars = text.toCharArray();
        // The loop stops one short of the end because a trailing '&' has no code after it; "&Ahi"
        // becomes "§ahi", while "&zhi" stays as it is.
        for (int i = 0; i < chars.length - 1; i++) {
            if (chars[i] == '&' && CODES.indexOf(Character.toLowerCase(chars[i + 1])) >= 0) {
                chars[i] = '§';
                chars[i + 1] = Character.toLowerCase(chars[i + 1]);
            }
        }
        return new String(chars);
    }

    /**
     * pairs are placeholder, value, placeholder, value, ...
     */
    public static String transform(String text, String... pairs) {
        // A last placeholder without a value is ignored.
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            text = text.replace(pairs[i], pairs[i + 1]);
        }
        return text;
    }
}
