/*
 * Restarts the plugin on the same data folder to check that balances, envelopes and config edits
 * survive.
 */
package com.plugin.coinsandpoint;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class PersistenceTest extends ConsoleTest {

    @Test
    void balancesAndEnvelopesOutliveARestartAndTheAutoSave() throws Exception {
        assertTrue(file("config.yml").contains("auto-save-tick: 30000"));
        give("bob", "coins", 500);
        String id = envelope(run("bob /redenvelope 100 2"));
        // The data file appears only on the 600th tick, not after 599.
        run("tick 599");
        assertFalse(new File(folder, "economy-data.yml").exists());
        run("tick 1");
        // 400 is bob's 500 less the 100 put in the envelope.
        assertTrue(file("economy-data.yml").contains("coins: 400"));
        stop();
        start();
        assertEquals("[bob] 你的金币: 400\n[alice] opens inventory \"bob\": 13=领取红包\n",
                run("bob /coins", "alice /redenvelope open " + id));
    }

    @Test
    void anOldConfigGetsTheNewKeysAndKeepsItsOwn() throws Exception {
        stop();
        Files.writeString(new File(folder, "config.yml").toPath(),
                "transfer-tax:\n  point: 150\nmsg:\n  pay-not-enough: '&cpoor'\n");
        start();
        give("bob", "point", 10);
        // With the written tax all 10 points go to tax; the kept message prints without its &c,
        // and the default no-permission text still appears.
        assertEquals("[bob] 你向 alice 转账 10 点券，税 10，对方到账 0，余额 0\n"
                        + "[alice] bob 向你转账 10 点券，税 10，你到账 0，余额 0\n[bob] poor\n[bob] 你没有权限执行此操作\n",
                run("bob /pay point alice 10", "bob /pay point alice 10", "bob /coins add bob 1"));
        String config = file("config.yml");
        // Missing defaults are added beside the file's own values, yet the no-perm message is not
        // written.
        assertTrue(config.contains("point: 150") && config.contains("coins: 0") && config.contains("max-count: 100"));
        assertFalse(config.contains("no-perm"));
    }
}
