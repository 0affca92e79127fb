/** Stand-in for Minecraft's TradeOfferList (intermediary class_1916). */
package net.minecraft;

import java.util.ArrayList;

public class class_1916 extends ArrayList<class_1914> {
}
