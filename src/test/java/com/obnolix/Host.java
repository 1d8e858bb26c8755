package com.obnolix;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Path;

import org.bukkit.Bukkit;

import standin.Console;

/**
 * The stand-in server with ObnoLix loaded from the test class path, driven by console lines.
 */
final class Host implements AutoCloseable {
    /**
     * Exposed so tests can read the full transcript, including warnings.
     */
    final Console console;

    Host(Path dir) {
        this(dir, false);
    }

    /**
     * towns switches on the territory hook that townsAndNationsHook uses.
     */
    Host(Path dir, boolean towns) {
        console = new Console(dir, towns, Host.class.getClassLoader());
    }

    /** Runs each line (one tick and the async tasks after each); returns what they printed. */
    String run(String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) out.append(console.exec(line));
        return out.toString();
    }

    ObnoLix plugin() {
        // Looked up on every call, so callers get whatever instance is loaded after a restart.
        return (ObnoLix) Bukkit.getPluginManager().getPlugin("ObnoLix");
    }

    /** Stops the server; no handler or task may have thrown meanwhile. */
    @Override
    public void close() {
        // Checked after closing, so errors raised during shutdown also fail the test.
        console.close();
        assertFalse(console.transcript().contains("SEVERE"), console.transcript());
    }
}
