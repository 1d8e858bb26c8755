// Stand-in (not the real Bukkit API, not ObnoLix): only what ObnoLix calls.
package org.bukkit.block.data.type;

import org.bukkit.block.data.*;

public interface Door extends Bisected, Directional, Openable {
}
