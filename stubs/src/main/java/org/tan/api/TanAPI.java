// Stand-in (not the real TownsAndNations API, not ObnoLix): only what ObnoLix calls.
package org.tan.api;

import org.tan.api.getters.TanClaimManager;

public abstract class TanAPI {
    private static TanAPI instance;

    protected TanAPI() { instance = this; }
    public static TanAPI getInstance() { return instance; }

    public abstract TanClaimManager getClaimManager();
}
