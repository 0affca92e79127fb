/** Stand-in for Brigadier's Suggestion: a completion text replacing the input from {@code start}. */
package com.mojang.brigadier.suggestion;

public record Suggestion(int start, String text) {
}
