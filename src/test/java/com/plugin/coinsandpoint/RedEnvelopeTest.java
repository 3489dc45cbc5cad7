/*
 * Exercises red envelopes through console commands and clicks on slot 13 of the opened view,
 * reading each envelope id from the click link in its broadcast.
 */
package com.plugin.coinsandpoint;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class RedEnvelopeTest extends ConsoleTest {

    @Test
    void creatingTakesTheCoinsBroadcastsAndStartsTheCooldown() throws Exception {
        give("bob", "coins", 300);
        String created = run("bob /redenvelope 100 3");
        // Every online player, the sender included, receives the broadcast, in join order.
        String broadcast = "bob 发了 100 金币的红包，共 3 份，点击领取！ <click: /redenvelope open " + envelope(created) + ">\n";
        assertEquals("[bob] 你发出了 100 金币的红包，共 3 份\n[alice] " + broadcast + "[bob] " + broadcast
                + "[carol] " + broadcast, created);
        // The second send hits the five-minute cooldown, so only the first 100 left bob's 300.
        assertEquals("[bob] 发红包冷却中，请 5 分钟后再试\n[bob] 你的金币: 200\n",
                run("bob /redenvelope 100 3", "bob /coins"));
    }

    @Test
    void claimsShareOutTheWholeAmount() throws Exception {
        give("bob", "coins", 100);
        String id = envelope(run("bob /redenvelope 100 2"));
        assertEquals("[alice] opens inventory \"bob\": 13=领取红包\n", run("alice /redenvelope open " + id));
        // A successful click prints the amount and then closes the view.
        long first = Long.parseLong(find("你领取了 (\\d+) 金币\n\\[alice] closes inventory", run("alice click 13")));
        run("carol /redenvelope open " + id, "carol click 13");
        // The two shares add up to the full 100, however it is split.
        assertEquals(100, first + coins("carol"));
        assertEquals(first, coins("alice"));
    }

    @Test
    void claimsAreRefusedToAllButTheOwners() throws Exception {
        give("bob", "coins", 10);
        String id = envelope(run("bob /redenvelope 5 1 alice"));
        String open = "/redenvelope open " + id;
        String view = " opens inventory \"bob\": 13=领取红包\n";
        // Targeted at alice: carol and the sender are refused, alice takes the single share of 5,
        // a second open still shows the view but refuses her, and 101 shares are refused as
        // invalid.
        assertEquals("[carol]" + view + "[carol] 这个红包不是发给你的\n[carol] closes inventory\n"
                        + "[bob]" + view + "[bob] 不能领取自己发的红包\n[bob] closes inventory\n"
                        + "[alice]" + view + "[alice] 你领取了 5 金币\n[alice] closes inventory\n"
                        + "[alice]" + view + "[alice] 你已经领取过这个红包\n[bob] 红包参数无效\n",
                run("carol " + open, "carol click 13", "bob " + open, "bob click 13", "alice " + open,
                        "alice click 13", "alice " + open, "alice click 13", "bob /redenvelope 200 101"));
    }

    @Test
    void anEnvelopeThatExpiredWhileDownIsRefunded() throws Exception {
        give("bob", "coins", 100);
        String id = envelope(run("bob /redenvelope 100 2"));
        run("alice /redenvelope open " + id, "alice click 13");
        long claimed = coins("alice");
        stop();
        Path data = folder.toPath().resolve("red-envelopes.yml");
        // Setting every expiry to 1 makes the envelope expired when the plugin starts again.
        Files.writeString(data, Files.readString(data).replaceAll("expires-at: \\d+", "expires-at: 1"));
        start();
        // Loading refunds bob the unclaimed 100 - claimed and drops the envelope.
        assertEquals(100 - claimed, coins("bob"));
        assertEquals("[alice] 红包不存在或已过期\n", run("alice /redenvelope open " + id));
    }
}
