// Stand-in (not the real TownsAndNations API, not ObnoLix): only what ObnoLix calls.
package org.tan.api.getters;

import java.util.Optional;
import org.bukkit.block.Block;
import org.tan.api.interfaces.TanTerritory;

public interface TanClaimManager {
    Optional<TanTerritory> getTerritoryOfBlock(Block block);
}
