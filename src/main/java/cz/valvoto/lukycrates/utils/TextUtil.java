package cz.valvoto.lukycrates.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

/**
 * Turns config texts into components. One string may mix {@code &} colour codes (also
 * {@code &#RRGGBB}) and MiniMessage tags: the codes are rewritten as MiniMessage tags first, then
 * MiniMessage parses the whole string. Italic is left alone; item callers switch it off themselves.
 */
public final class TextUtil {

    private static final MiniMessage MINI = MiniMessage.miniMessage();
    private static final LegacyComponentSerializer AMPERSAND = LegacyComponentSerializer.builder()
            .character('&').hexColors().build();
    private static final Pattern LEGACY = Pattern.compile("[&§](#[0-9a-fA-F]{6}|[0-9a-fk-orA-FK-OR])");
    private static final Pattern TAG = Pattern.compile("</?[a-zA-Z#!][^<>]*>");
    private static final String COLOURS = "0123456789abcdef";
    private static final String[] COLOUR_TAGS = {"black", "dark_blue", "dark_green", "dark_aqua", "dark_red",
            "dark_purple", "gold", "gray", "dark_gray", "blue", "green", "aqua", "red", "light_purple", "yellow", "white"};

    private TextUtil() {
    }

    public static Component parse(String text) {
        if (text == null || text.isEmpty()) {
            return Component.empty();
        }
        return MINI.deserialize(legacyToMini(text));
    }

    /** Placeholders are filled in before parsing, so their values may carry colours too. */
    public static Component parse(String text, Map<String, String> placeholders) {
        return parse(applyPlaceholders(text, placeholders));
    }

    public static Component parseText(String text) {
        return parse(text);
    }

    /** Null lines become empty components; a null list gives an empty list. */
    public static List<Component> parseLines(List<String> lines) {
        return parseLines(lines, null);
    }

    public static List<Component> parseLines(List<String> lines, Map<String, String> placeholders) {
        List<Component> out = new ArrayList<>();
        if (lines != null) {
            for (String line : lines) {
                out.add(parse(line, placeholders));
            }
        }
        return out;
    }

    /** Replaces each {@code <key>} with its value, e.g. {@code &6&l<crate>} with the crate name. */
    public static String applyPlaceholders(String text, Map<String, String> placeholders) {
        if (text == null || placeholders == null) {
            return text;
        }
        String result = text;
        for (Map.Entry<String, String> entry : placeholders.entrySet()) {
            result = result.replace("<" + entry.getKey() + ">", entry.getValue() == null ? "" : entry.getValue());
        }
        return result;
    }

    public static String plain(Component component) {
        return component == null ? "" : PlainTextComponentSerializer.plainText().serialize(component);
    }

    /** A component back to {@code &} codes ({@code &#RRGGBB} for hex), as parse reads them. Null gives "". */
    public static String toAmpersand(Component component) {
        return component == null ? "" : AMPERSAND.serialize(component);
    }

    /** Which syntax a text uses, for debug lines: "legacy", "minimessage", "mixed" or "plain". */
    public static String parserType(String text) {
        if (text == null) {
            return "plain";
        }
        boolean legacy = LEGACY.matcher(text).find();
        boolean mini = TAG.matcher(text).find();
        if (legacy && mini) {
            return "mixed";
        }
        return legacy ? "legacy" : mini ? "minimessage" : "plain";
    }

    /**
     * Rewrites {@code &} codes as MiniMessage tags. A colour code also resets earlier formatting,
     * as it does in legacy text, so {@code &e&lVote &7Key} keeps "Key" out of bold.
     */
    private static String legacyToMini(String text) {
        Matcher matcher = LEGACY.matcher(text);
        StringBuilder out = new StringBuilder();
        boolean styled = false;
        while (matcher.find()) {
            String code = matcher.group(1).toLowerCase(Locale.ROOT);
            int colour = COLOURS.indexOf(code.charAt(0));
            String tag;
            if (code.startsWith("#") || colour >= 0) {
                tag = (styled ? "<reset>" : "") + "<" + (colour >= 0 ? COLOUR_TAGS[colour] : code) + ">";
                styled = true;
            } else {
                switch (code.charAt(0)) {
                    case 'k' -> tag = "<obfuscated>";
                    case 'l' -> tag = "<bold>";
                    case 'm' -> tag = "<strikethrough>";
                    case 'n' -> tag = "<underlined>";
                    case 'o' -> tag = "<italic>";
                    default -> tag = "<reset>";
                }
                styled = code.charAt(0) != 'r';
            }
            matcher.appendReplacement(out, Matcher.quoteReplacement(tag));
        }
        matcher.appendTail(out);
        return out.toString();
    }
}
