// Stand-in (not the real TownsAndNations API, not ObnoLix): only what ObnoLix calls.
package org.tan.api.interfaces;

import java.util.Collection;

public interface TanTerritory {
    Collection<TanPlayer> getMembers();
}
