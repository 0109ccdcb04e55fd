/*
 * Draws ints in [0, bound): powers of two scale 31 random bits, and other bounds reject values
 * from the final partial block.
 */
package unnamed;

import java.util.Random;

public final class BoundedRandom extends Random { 
  public final int nextBounded(int bound)
  {
    if ((bound & -bound) == bound) {
      return (int)((long) bound * next(31) >> 31);
    }
    for (;;)
    {
      int i = next(31);
      int j = i % bound;
      if (i - j + (bound - 1) >= 0) {
        return j;
      }
    }

  }
}
