// Stand-in (not the real TownsAndNations API, not ObnoLix): only what ObnoLix calls.
package org.tan.api.interfaces;

import java.util.UUID;

public interface TanPlayer {
    UUID getUUID();
}
