package solvitix.editor.compare;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shortest edit script of two sequences (Myers' O(ND) difference algorithm, linear space:
 * each step splits the problem at the middle snake of an optimal path).
 */
public class ComparingEngine {

    /** One hunk: deleted elements of the left from line0, inserted elements of the right from line1. */
    public static class change {
        public final int line0, line1, deleted, inserted;
        public change link;

        change(int line0, int line1, int deleted, int inserted) {
            this.line0 = line0;
            this.line1 = line1;
            this.deleted = deleted;
            this.inserted = inserted;
        }
    }

    /**
     * Equal elements share one number, so the search compares ints with == instead of calling
     * equals.
     */
    private final int[] left, right;   // elements as numbers of equal classes
    private final boolean[] leftChanged, rightChanged;
    private int[] forward, backward;    // furthest x on each diagonal x - y, indexed from -right.length - 1

    public ComparingEngine(Object[] left, Object[] right) {
        Map<Object, Integer> classes = new HashMap<Object, Integer>();
        this.left = classify(left, classes);
        this.right = classify(right, classes);
        leftChanged = new boolean[left.length];
        rightChanged = new boolean[right.length];
    }

    private static int[] classify(Object[] elements, Map<Object, Integer> classes) {
        int[] result = new int[elements.length];
        for (int i = 0; i < elements.length; i++) {
            Integer number = classes.get(elements[i]);
            if (number == null)
                classes.put(elements[i], number = classes.size());
            result[i] = number;
        }
        return result;
    }

    /** @return the script in order (reversed when asked), or null when the sequences are equal */
    public change executeComparing(boolean reverse) {
        // Diagonals run from -right.length to left.length, plus one sentinel on each side:
        // left.length + right.length + 3 slots.
        forward = new int[left.length + right.length + 3];
        backward = new int[forward.length];
        compare(0, left.length, 0, right.length);
        forward = backward = null;

        List<change> hunks = new ArrayList<change>();
        // Unchanged pairs advance together; a hunk gathers the run of changed elements on each
        // side. Left "a b c" against right "a x c" gives change(1, 1, 1, 1).
        for (int i0 = 0, i1 = 0; i0 < left.length || i1 < right.length; ) {
            if (i0 < left.length && i1 < right.length && !leftChanged[i0] && !rightChanged[i1]) {
                i0++;
                i1++;
                continue;
            }
            int start0 = i0, start1 = i1;
            while (i0 < left.length && leftChanged[i0])
                i0++;
            while (i1 < right.length && rightChanged[i1])
                i1++;
            hunks.add(new change(start0, start1, i0 - start0, i1 - start1));
        }
        change script = null;
        for (int i = 0; i < hunks.size(); i++) {
            // The list is built by prepending, so taking hunks from the back leaves the first hunk
            // at the head; with reverse the last hunk heads it.
            change hunk = hunks.get(reverse ? i : hunks.size() - 1 - i);
            hunk.link = script;
            script = hunk;
        }
        return script;
    }

    /** Marks the changed elements of left[xoff, xlim) against right[yoff, ylim). */
    private void compare(int xoff, int xlim, int yoff, int ylim) {
        // Trimming the common head and tail first makes the split search work only on the
        // differing middle.
        while (xoff < xlim && yoff < ylim && left[xoff] == right[yoff]) {
            xoff++;
            yoff++;
        }
        while (xlim > xoff && ylim > yoff && left[xlim - 1] == right[ylim - 1]) {
            xlim--;
            ylim--;
        }
        // One side empty after trimming: every remaining element of the other side is changed.
        if (xoff == xlim) {
            while (yoff < ylim)
                rightChanged[yoff++] = true;
        } else if (yoff == ylim) {
            while (xoff < xlim)
                leftChanged[xoff++] = true;
        } else {
            int x = split(xoff, xlim, yoff, ylim);
            // A point's diagonal is x - y, so y = x - d.
            int y = x - splitDiagonal;
            compare(xoff, x, yoff, y);
            compare(x, xlim, y, ylim);
        }
    }

    private int splitDiagonal;

    /**
     * Searches forward from the start and backward from the end until the two paths meet.
     * @return x of a point on a shortest path (its diagonal in splitDiagonal)
     */
    private int split(int xoff, int xlim, int yoff, int ylim) {
        // Adding shift maps diagonal -right.length - 1 to index 0.
        int shift = right.length + 1;
        int dmin = xoff - ylim, dmax = xlim - yoff;
        int fmid = xoff - yoff, bmid = xlim - ylim;
        int fmin = fmid, fmax = fmid, bmin = bmid, bmax = bmid;
        // When the start and end diagonals differ by an odd count, the paths can first meet during
        // a forward step, otherwise during a backward step; only that direction checks for
        // overlap.
        boolean odd = ((fmid - bmid) & 1) != 0;
        forward[fmid + shift] = xoff;
        backward[bmid + shift] = xlim;
        while (true) {
            // one more edit forward; diagonals beyond the range get sentinels
            if (fmin > dmin)
                forward[--fmin - 1 + shift] = -1;
            else
                fmin++;
            // A sentinel of -1 loses every comparison, so no path comes from outside the range; at
            // the range's edge the outermost diagonal moves inward instead.
            if (fmax < dmax)
                forward[++fmax + 1 + shift] = -1;
            else
                fmax--;
            for (int d = fmax; d >= fmin; d -= 2) {
                int low = forward[d - 1 + shift], high = forward[d + 1 + shift];
                // Coming from d + 1 keeps x (an insertion); coming from d - 1 adds one to x (a
                // deletion). On a tie the deletion wins.
                int x = low >= high ? low + 1 : high;
                int y = x - d;
                while (x < xlim && y < ylim && left[x] == right[y]) {
                    x++;
                    y++;
                }
                forward[d + shift] = x;
                // The paths meet once the forward x on a diagonal reaches the backward x on it.
                if (odd && bmin <= d && d <= bmax && backward[d + shift] <= x) {
                    splitDiagonal = d;
                    return x;
                }
            }
            // one more edit backward
            if (bmin > dmin)
                backward[--bmin - 1 + shift] = Integer.MAX_VALUE;
            else
                bmin++;
            // Integer.MAX_VALUE loses every minimum, as -1 does in the forward step.
            if (bmax < dmax)
                backward[++bmax + 1 + shift] = Integer.MAX_VALUE;
            else
                bmax--;
            for (int d = bmax; d >= bmin; d -= 2) {
                int low = backward[d - 1 + shift], high = backward[d + 1 + shift];
                // Backward the smaller x is further along; coming from d + 1 takes one from x.
                int x = low < high ? low : high - 1;
                int y = x - d;
                while (x > xoff && y > yoff && left[x - 1] == right[y - 1]) {
                    x--;
                    y--;
                }
                backward[d + shift] = x;
                if (!odd && fmin <= d && d <= fmax && x <= forward[d + shift]) {
                    splitDiagonal = d;
                    return x;
                }
            }
        }
    }
}
