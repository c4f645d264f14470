package cz.valvoto.lukycrates;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/**
 * Base of the tests: the built plug-in (target/classes with its plugin.yml) loaded by the stand-in
 * server as a server loads it, driven by console lines as in a piped script.
 */
public abstract class StandInServerTest {

    @TempDir
    protected Path runDir;
    protected StandInServer server;

    @BeforeEach
    void startServer() {
        server = start(true, true);
    }

    @AfterEach
    void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    protected StandInServer start(boolean placeholderApi, boolean vault) {
        return StandInServer.start(new File("target/classes"), runDir.toFile(), placeholderApi, vault);
    }

    /** Stops the server and starts it again on the same folder, as a server restart does. */
    protected void restart() {
        server.stop();
        server = start(true, true);
    }

    /** Runs the console lines in order and returns everything printed, one line each. */
    protected String run(String... lines) {
        List<String> out = new ArrayList<>();
        for (String line : lines) {
            out.addAll(server.console(line));
        }
        return String.join("\n", out);
    }

    protected File dataFile(String path) {
        return new File(runDir.toFile(), "plugins/LukyCrates/" + path);
    }
}
