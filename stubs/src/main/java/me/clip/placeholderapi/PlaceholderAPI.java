// Stand-in for the PlaceholderAPI API: only what LukyCrates calls.
package me.clip.placeholderapi;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;

import standin.StandInServer;

/** Replaces %identifier_params% by asking the expansion registered under that identifier. */
public final class PlaceholderAPI {
    private static final Pattern PLACEHOLDER = Pattern.compile("%([^%]+)%");

    private PlaceholderAPI() {
    }

    public static String setPlaceholders(OfflinePlayer player, String text) {
        if (text == null) {
            return null;
        }
        Matcher matcher = PLACEHOLDER.matcher(text);
        StringBuilder out = new StringBuilder();
        while (matcher.find()) {
            String inner = matcher.group(1);
            int underscore = inner.indexOf('_');
            String identifier = (underscore < 0 ? inner : inner.substring(0, underscore)).toLowerCase(Locale.ROOT);
            String params = underscore < 0 ? "" : inner.substring(underscore + 1);
            // Expansions are looked up in the running test server's map here. With no such server,
            // every placeholder stays as written.
            StandInServer server = StandInServer.current();
            PlaceholderExpansion expansion = server == null ? null : server.placeholderExpansions().get(identifier);
            String value = expansion == null ? null : expansion.onRequest(player, params);
            matcher.appendReplacement(out, Matcher.quoteReplacement(value == null ? matcher.group() : value));
        }
        matcher.appendTail(out);
        return out.toString();
    }
}
