/*
 * Empty maps point at the two zero-length arrays, so they allocate nothing. binarySearch looks
 * only at the first size entries of a sorted int array and is what SimpleArrayMap's lookups build
 * on.
 */
package android.support.v4.d;

/**
 * Shared empty arrays and the hash search that SimpleArrayMap uses.
 */
class ContainerHelpers {
   static final int[] EMPTY_INTS = new int[0];
   static final Object[] EMPTY_OBJECTS = new Object[0];

   // index of hash in the first size sorted hashes, or the complement of its insertion point
   static int binarySearch(int[] hashes, int size, int hash) {
      int low = 0;
      int high = size - 1;
      while(low <= high) {
         int mid = (low + high) >>> 1;
         int value = hashes[mid];
         if(value < hash) {
            low = mid + 1;
         } else if(value > hash) {
            high = mid - 1;
         } else {
            return mid;
         }
      }
      // Returns the complement of the insertion point. Searching 5 in [1,3,7] ends with low 2 and
      // returns -3, and size 0 returns -1 at once.
      return low ^ -1;
   }
}
