// Stand-in for the Paper server: the console start.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

/**
 * java -jar standin-server.jar [--no-placeholderapi] [--no-vault] [--dir run] PLUGIN.jar
 * Reads console lines from standard input until "stop" or the end; each line is echoed as "> line".
 */
public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws IOException {
        boolean placeholderApi = true;
        boolean vault = true;
        File dir = new File("run");
        File jar = null;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--no-placeholderapi" -> placeholderApi = false;
                case "--no-vault" -> vault = false;
                case "--dir" -> dir = new File(args[++i]);
                default -> jar = new File(args[i]);
            }
        }
        if (jar == null || !jar.exists()) {
            System.err.println("usage: java -jar standin-server.jar [--no-placeholderapi] [--no-vault] [--dir run] <plugin jar>");
            System.exit(2);
        }
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        System.setOut(out);
        StandInServer server = StandInServer.start(jar, dir, placeholderApi, vault);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            out.println("> " + line);
            // stop is handled here and never reaches server.console, so it is not dispatched as a
            // command the way a Paper console dispatches it.
            if (line.equals("stop")) {
                break;
            }
            server.console(line);
        }
        server.stop();
    }
}
