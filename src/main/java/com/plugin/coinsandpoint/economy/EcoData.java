/*
 * Holds one player's coin and point balances, keeps them non-negative, and runs a callback after
 * every real change so its owner can mark data for saving. Every accessor synchronizes on the
 * instance, so a check and the change that follows it happen as one step.
 */
package com.plugin.coinsandpoint.economy;

import java.util.UUID;

/**
 * 单个玩家的硬币和积分数据。
 * 余额变更会直接通知所属 EcoManager 标记脏数据，
 * 保证自动保存能够覆盖所有调用来源。
 */
public class EcoData {

    private final UUID uuid;
    /**
     * Runs while the object's lock is held, after each modification.
     */
    private final Runnable onChange;
    private long coins;
    private int point;

    public EcoData(UUID uuid) {
        // Gets a no-op callback, so changes to such an instance are never reported.
        this(uuid, 0L, 0, () -> {
        });
    }

    EcoData(UUID uuid, long coins, int point, Runnable onChange) {
        this.uuid = uuid;
        // 运行时余额不能为负,加载时将存档中的负数夹紧为零。
        this.coins  = Math.max(0L, coins);
        this.point  = Math.max(0, point);
        this.onChange = onChange;
    }

    public UUID getUuid() {
        return uuid;
    }

    /*
     * 所有读写均同步此对象。
     * 余额检查和后续变更必须构成不可互相插入的整体，
     * 以避免同一对象上的并发交易互相覆盖。
     */
    public synchronized long getCoins() {
        return coins;
    }

    public synchronized int getPoint() {
        return point;
    }

    public synchronized void addCoins(long amount) {
        // Non-positive amounts are ignored without running the callback.
        if (amount <= 0) return;
        // On overflow, addExact throws ArithmeticException before the assignment, leaving the
        // balance unchanged and skipping the callback.
        coins = Math.addExact(coins, amount);
        onChange.run();
    }

    public synchronized boolean takeCoins(long amount) {
        // Fails without change for non-positive amounts or too small a balance, so taking 6 from 5
        // returns false.
        if (amount <= 0 || coins < amount) return false;
        coins -= amount;
        onChange.run();
        return true;
    }

    public synchronized void addPoint(int amount) {
        if (amount <= 0) return;
        point = Math.addExact(point, amount);
        onChange.run();
    }

    public synchronized boolean takePoint(int amount) {
        if (amount <= 0 || point < amount) return false;
        point -= amount;
        onChange.run();
        return true;
    }

    public synchronized void setCoins(long value) {
        long normalized = Math.max(0L, value);
        // Negative input is clamped to 0, and setting the current value runs no callback.
        if (coins == normalized) return;
        coins = normalized;
        onChange.run();
    }

    public synchronized void setPoint(int value) {
        int normalized = Math.max(0, value);
        if (point == normalized) return;
        point = normalized;
        onChange.run();
    }
}
