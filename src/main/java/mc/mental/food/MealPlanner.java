package mc.mental.food;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Which items a settlement consumes to meet a day's need — pure, so the selection policy is
 * testable without a running server.
 */
public final class MealPlanner {

    private MealPlanner() {
    }

    /** Available items of one kind: {@code count} items worth {@code nutrition} each. */
    public record Available(Object key, int nutrition, int count) {
    }

    /** Items to remove: {@code count} of {@code key}, worth {@code nutrition} points in total. */
    public record Take(Object key, int count, int nutrition) {
    }

    /** Daily requirement for the given adults and children; negative inputs count as zero. */
    public static int need(int adults, int children, int perAdult, int perChild) {
        // 2 adults at 3 and 1 child at 2 need 2*3 + 1*2 = 8.
        return Math.max(0, adults) * Math.max(0, perAdult) + Math.max(0, children) * Math.max(0, perChild);
    }

    /**
     * The plan meeting {@code need} — or as much of it as the stock holds, most nutritious
     * first. An empty plan when there is no need or no food.
     */
    public static List<Take> plan(int need, List<Available> stock) {
        List<Take> takes = new ArrayList<>();
        int remaining = need;
        // Entries with no nutrition or no count are dropped. The sort is stable, so equal values
        // keep stock order.
        List<Available> sorted = stock.stream()
                .filter(a -> a.nutrition() > 0 && a.count() > 0)
                .sorted(Comparator.comparingInt(Available::nutrition).reversed())
                .toList();
        for (Available food : sorted) {
            if (remaining <= 0) {
                break;
            }
            // Only as many items as it takes to cover what is left.
            int items = Math.min(food.count(), (remaining + food.nutrition() - 1) / food.nutrition());
            takes.add(new Take(food.key(), items, items * food.nutrition()));
            // Remaining can go negative, which ends the loop on the next item.
            remaining -= items * food.nutrition();
        }
        return takes;
    }

    public static int nutrition(List<Take> takes) {
        return takes.stream().mapToInt(Take::nutrition).sum();
    }
}
