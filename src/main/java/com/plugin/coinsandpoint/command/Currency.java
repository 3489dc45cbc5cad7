/*
 * Describes the two currencies, coins held as a long and points held as an int, behind one
 * interface used by the admin, pay and envelope commands. Each constant binds the EcoData getter,
 * adder and taker for its currency. It also supplies its command word, display name, message key,
 * placeholder and upper limit. Amount parsing, tax and overflow-safe credit checks live here, so
 * callers validate amounts the same way for both currencies.
 */
package com.plugin.coinsandpoint.command;

import com.plugin.coinsandpoint.config.ConfigManager;
import com.plugin.coinsandpoint.economy.EcoData;

import java.math.BigDecimal;
import java.math.RoundingMode;

public enum Currency {
    COINS("coins", "金币", "coins-self", "%coins%", Long.MAX_VALUE) {
        @Override
        long balance(EcoData data) {
            return data.getCoins();
        }

        @Override
        void addUnchecked(EcoData data, long amount) {
            data.addCoins(amount);
        }

        @Override
        boolean take(EcoData data, long amount) {
            return data.takeCoins(amount);
        }
    },
    /**
     * POINT is capped at Integer.MAX_VALUE, so every amount that passes parseAmount fits the int
     * casts below.
     */
    POINT("point", "点券", "point-self", "%point%", Integer.MAX_VALUE) {
        @Override
        long balance(EcoData data) {
            return data.getPoint();
        }

        @Override
        void addUnchecked(EcoData data, long amount) {
            data.addPoint((int) amount);
        }

        @Override
        boolean take(EcoData data, long amount) {
            return data.takePoint((int) amount);
        }
    };

    private final String argument;
    private final String displayName;
    private final String selfMessage;
    private final String placeholder;
    private final long maxAmount;

    Currency(final String argument, final String displayName,
             final String selfMessage, final String placeholder,
             final long maxAmount) {
        this.argument = argument;
        this.displayName = displayName;
        this.selfMessage = selfMessage;
        this.placeholder = placeholder;
        this.maxAmount = maxAmount;
    }

    String argument() {
        return argument;
    }

    String displayName() {
        return displayName;
    }

    String selfMessage() {
        return selfMessage;
    }

    String placeholder() {
        return placeholder;
    }

    /**
     * Non-numeric text, zero, negatives and values above the cap all raise NumberFormatException,
     * so callers catch a single exception type. For POINT, "2147483648" is rejected.
     */
    long parseAmount(final String input) {
        final long amount = Long.parseLong(input);
        if (amount <= 0 || amount > maxAmount) {
            throw new NumberFormatException("Amount is outside the supported range");
        }
        return amount;
    }

    // The configured tax rate is a percentage; the result is rounded down.
    long calculateTax(final long amount) {
        // Example at a rate of 5: 150 × 5 = 750, moved two places gives 7.50, rounded down gives a
        // tax of 7. longValueExact throws ArithmeticException if the result does not fit a long.
        return BigDecimal.valueOf(amount)
                .multiply(ConfigManager.getTransferTaxRate(argument))
                .movePointLeft(2)
                .setScale(0, RoundingMode.DOWN)
                .longValueExact();
    }

    /**
     * Written as balance <= max - amount instead of balance + amount <= max, so the check itself
     * cannot overflow. Example for POINT: balance 2147483600 and amount 100 gives 2147483547 <
     * balance, so the credit is refused.
     */
    boolean canAdd(final EcoData data, final long amount) {
        return amount > 0 && balance(data) <= maxAmount - amount;
    }

    /**
     * Returns false and leaves the data unchanged when the credit would exceed the cap or the
     * amount is not positive.
     */
    boolean add(final EcoData data, final long amount) {
        if (!canAdd(data, amount)) {
            return false;
        }
        addUnchecked(data, amount);
        return true;
    }

    abstract long balance(EcoData data);

    abstract void addUnchecked(EcoData data, long amount);

    abstract boolean take(EcoData data, long amount);

    /**
     * Matches the command word case-insensitively and returns null for unknown input, including
     * null.
     */
    static Currency fromArgument(final String input) {
        for (final Currency currency : values()) {
            if (currency.argument.equalsIgnoreCase(input)) {
                return currency;
            }
        }
        return null;
    }
}
