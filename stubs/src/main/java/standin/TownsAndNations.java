// Stand-in server for ObnoLix (not the product, not Bukkit): a stand-in TownsAndNations plug-in.
package standin;

import java.util.*;
import org.bukkit.Chunk;
import org.bukkit.plugin.java.JavaPlugin;
import org.tan.api.TanAPI;
import org.tan.api.getters.TanClaimManager;
import org.tan.api.interfaces.*;

/** Towns with members and claimed chunks, behind the TanAPI stand-in. */
public class TownsAndNations extends JavaPlugin {
    private final Map<String, Set<UUID>> towns = new LinkedHashMap<>();
    private final Map<Chunk, String> claims = new HashMap<>();

    public void onEnable() {
        new TanAPI() {
            public TanClaimManager getClaimManager() {
                return block -> Optional.ofNullable(claims.get(block.getChunk())).map(t -> (TanTerritory) () ->
                        towns.get(t).stream().map(id -> (TanPlayer) () -> id).toList());
            }
        };
    }

    public void claim(String town, Chunk chunk) {
        towns.computeIfAbsent(town, k -> new LinkedHashSet<>());
        claims.put(chunk, town);
    }

    public void member(String town, UUID player) {
        towns.computeIfAbsent(town, k -> new LinkedHashSet<>()).add(player);
    }
}
