// Stand-in for the plug-in kit handed to PluginHost: it holds nothing.
package com.plugins.kit;

public class PluginKit {
}
