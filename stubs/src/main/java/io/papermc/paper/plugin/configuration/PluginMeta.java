// Stand-in for the Paper API: only what LukyCrates calls.
package io.papermc.paper.plugin.configuration;

/** What plugin.yml says about a plug-in. */
public interface PluginMeta {
    String getName();

    String getVersion();
}
