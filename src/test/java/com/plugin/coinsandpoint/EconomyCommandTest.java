/*
 * Checks the coin and point commands by running console lines as alice (an op), bob and carol and
 * comparing every printed line exactly, so wording, line order and who receives each line are all
 * under test.
 */
package com.plugin.coinsandpoint;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.plugin.coinsandpoint.economy.EcoManager;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;

class EconomyCommandTest extends ConsoleTest {

    @Test
    void balancesShowTheOwnAccount() throws Exception {
        give("bob", "coins", 500);
        give("bob", "point", 7);
        assertEquals("[bob] 金币: 500 点券: 7\n[bob] 你的金币: 500\n[bob] 你的点券: 7\n",
                run("bob /money", "bob /coins", "bob /point"));
    }

    @Test
    void adminAddAndTakeApplyOnTheRepeatedCommand() throws Exception {
        // The first add only asks for confirmation; bob still has 0.
        assertEquals("[alice] 将为 bob 增加 500，请在 30 秒内再次输入相同命令确认\n[bob] 你的金币: 0\n",
                run("alice /coins add bob 500", "bob /coins"));
        // Repeating the add applies 500, then the take needs its own repeat, leaving bob 300.
        assertEquals("[alice] 操作成功\n[alice] 将扣除 bob 的 200，请在 30 秒内再次输入相同命令确认\n[alice] 操作成功\n",
                run("alice /coins add bob 500", "alice /coins take bob 200", "alice /coins take bob 200"));
        // The short name b still reaches bob, as his 9 points below show; bob has no op, so his
        // own add is refused.
        give("b", "point", 9);
        assertEquals("[bob] 金币: 300 点券: 9\n[bob] 你没有权限执行此操作\n",
                run("bob /money", "bob /point add bob 5"));
    }

    @Test
    void aConfirmationTakesOnlyTheSameCommand() throws Exception {
        // Differing in operation or currency, all four commands ask anew, and only the point add,
        // repeated next, applies; bob's coins stay 0.
        assertEquals(4, run("alice /coins add bob 5", "alice /coins take bob 5", "alice /point take bob 5",
                "alice /point add bob 5").lines().filter(line -> line.endsWith("请在 30 秒内再次输入相同命令确认")).count());
        assertEquals("[alice] 操作成功\n[bob] 金币: 0 点券: 5\n", run("alice /point add bob 5", "bob /money"));
    }

    @Test
    void payGivesTheAmountLessTheTax() throws Exception {
        // Of 25 points sent, 2 go to tax and alice gets 23; bob ends at 0, so the tax comes out of
        // the amount, not on top.
        give("bob", "point", 25);
        assertEquals("[bob] 你向 alice 转账 25 点券，税 2，对方到账 23，余额 0\n"
                + "[alice] bob 向你转账 25 点券，税 2，你到账 23，余额 23\n", run("bob /pay point alice 25"));
    }

    @Test
    void badAmountsAndTargetsChangeNothing() throws Exception {
        // Eight commands give seven lines: x and 2147483648 (one past the int maximum) are
        // invalid, dave is offline, 101 exceeds 100, and paying himself prints nothing.
        give("bob", "coins", 100);
        assertEquals("[alice] 数量无效\n[alice] 数量无效\n[alice] 目标玩家不在线\n[bob] 数量无效\n"
                        + "[bob] 目标玩家不在线\n[bob] 余额不足\n[bob] 你的金币: 100\n",
                run("alice /coins add bob x", "alice /point add bob 2147483648", "alice /coins add dave 5",
                        "bob /pay coins alice 0", "bob /pay coins dave 5", "bob /pay coins alice 101",
                        "bob /pay coins bob 5", "bob /coins"));
    }

    @Test
    void balancesStayWithinTheirLimits() throws Exception {
        // bob sits at the int maximum, so one more point fails after confirmation and carol's
        // 1-point payment is refused; taking 5 coins from carol's 0 fails too.
        give("bob", "point", Integer.MAX_VALUE);
        give("carol", "point", 1);
        assertEquals("[alice] 将为 bob 增加 1，请在 30 秒内再次输入相同命令确认\n[alice] 操作失败：余额不足或超出上限\n"
                        + "[carol] 数量无效\n[alice] 将扣除 carol 的 5，请在 30 秒内再次输入相同命令确认\n"
                        + "[alice] 操作失败：余额不足或超出上限\n[carol] 金币: 0 点券: 1\n",
                run("alice /point add bob 1", "alice /point add bob 1", "carol /pay point bob 1",
                        "alice /coins take carol 5", "alice /coins take carol 5", "carol /money"));
    }

    @Test
    void tabCompletesOperationsCurrenciesAndPlayers() throws Exception {
        // bob, without op, gets no operations offered, and pay offers the other players but not
        // himself.
        assertEquals("[alice] tab: add, take\n[alice] tab: bob\n[bob] tab: \n[bob] tab: alice, carol\n"
                        + "[bob] tab: point\n[alice] tab: carol\n",
                run("alice tab /coins ", "alice tab /point take B", "bob tab /coins ", "bob tab /pay coins ",
                        "bob tab /pay P", "alice tab /redenvelope 10 1 C"));
    }

    @Test
    void placeholdersShowTheBalances() throws Exception {
        give("bob", "coins", 3);
        give("bob", "point", 4);
        assertEquals("3/4", EcoManager.getInstance()
                .replacePlaceholder(Bukkit.getPlayerExact("bob"), "%PlayerCoins%/%PlayerPoint%"));
    }
}
