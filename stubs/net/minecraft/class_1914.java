/** Stand-in for Minecraft's TradeOffer (intermediary class_1914): what is paid and what is given. */
package net.minecraft;

public record class_1914(class_1799 buy, class_1799 sell) {
}
