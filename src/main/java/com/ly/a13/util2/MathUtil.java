/*
 * Keeps a shared Random and a constant 91-entry table rising from 0 to 10000, and picks random
 * integers within inclusive bounds given in either order.
 */
package com.ly.a13.util2;

import java.util.Random;

public final class MathUtil {
  private static Random random = new Random();
  public static final int[] sineTable;

  static {
    sineTable = new int[]{0, 175, 349, 523, 698, 872, 1045, 1219, 1392, 1564, 1736, 1908, 2079, 2250, 2419, 2588, 2756, 2924, 3090, 3256, 3420, 3584, 3746, 3907, 4067, 4226, 4384, 4540, 4695, 4848, 5000, 5150, 5299, 5446, 5592, 5736, 5878, 6018, 6157, 6293, 6428, 6561, 6691, 6820, 6947, 7071, 7193, 7314, 7431, 7547, 7660, 7771, 7880, 7986, 8090, 8192, 8290, 8387, 8480, 8572, 8660, 8746, 8829, 8910, 8988, 9063, 9135, 9205, 9272, 9336, 9397, 9455, 9511, 9563, 9613, 9659, 9703, 9744, 9781, 9816, 9848, 9877, 9903, 9925, 9945, 9962, 9976, 9986, 9994, 9998, 10000};
  }

  // Return a random integer [min, max]
  public static final int randomInRange(int startVal, int endVal) {
    if (endVal == startVal) {
      return startVal;
    } else {
      // Ensure startVal holds the larger bound and endVal the smaller
      if (endVal >= startVal) {
        int temp = endVal;
        endVal = startVal;
        startVal = temp;
      }

      int range = startVal - endVal + 1;
      int randomVal = -1;

      try {
        // Because nextInt() >>> 1 clears the sign bit, the remainder is 0..range-1;
        // randomInRange(3, 7) swaps the bounds to 7 and 3, range 5, and yields 3 to 7. If the
        // bounds span the whole int range, range overflows to 0, the remainder throws
        // ArithmeticException, and -1 is returned.
        randomVal = (random.nextInt() >>> 1) % range + endVal;
      } catch (Exception e) {
        e.printStackTrace();
      }

      return randomVal;
    }
  }
}
