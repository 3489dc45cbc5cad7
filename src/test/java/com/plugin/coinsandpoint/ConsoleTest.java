package com.plugin.coinsandpoint;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.ConsoleServer;

/** Starts the plugin on the console stand-in server with a fresh data folder, with alice (an op), bob and carol online. */
abstract class ConsoleTest {
    @TempDir
    File folder;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private ConsoleServer server;

    @BeforeEach
    void start() throws Exception {
        // Autoflush is on, so every printed line is in the buffer by the time run reads it.
        server = new ConsoleServer(folder, new PrintStream(output, true, StandardCharsets.UTF_8));
        server.enable();
        // alice is made op so admin commands pass; Player.hasPermission is true only for
        // operators.
        run("join alice", "join bob", "join carol", "op alice");
    }

    @AfterEach
    void stop() {
        if (server != null) {
            server.disable();
            server = null;
        }
    }

    /** Runs the lines and returns what they printed. */
    String run(String... lines) throws InterruptedException {
        // The buffer is cleared first, so the result holds only what these lines printed.
        output.reset();
        for (String line : lines) {
            server.run(line);
        }
        return output.toString(StandardCharsets.UTF_8);
    }

    /** alice adds the amount to the player, confirmed. */
    void give(String player, String currency, long amount) throws InterruptedException {
        // The first admin add only asks for confirmation; the identical second command applies it.
        String command = "alice /" + currency + " add " + player + " " + amount;
        run(command, command);
    }

    long coins(String player) throws InterruptedException {
        return Long.parseLong(find("你的金币: (\\d+)", run(player + " /coins")));
    }

    String file(String name) throws IOException {
        return Files.readString(new File(folder, name).toPath());
    }

    static String find(String regex, String text) {
        Matcher matcher = Pattern.compile(regex).matcher(text);
        if (!matcher.find()) {
            throw new AssertionError(regex + " not in: " + text);
        }
        return matcher.group(1);
    }

    /** The envelope id from a broadcast. */
    static String envelope(String text) {
        return find("<click: /redenvelope open ([0-9a-f-]+)>", text);
    }
}
