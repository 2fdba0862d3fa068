/*
 * Keeps entries ordered by key hash, so a lookup binary-searches mHashes and then scans the run of
 * equal hashes, comparing keys with equals, or by null for the null key stored under hash 0.
 * indexOf and indexOfNull return an entry index or the complement of an insertion point, and put
 * turns that complement into the slot it shifts open. put, removeAt, ensureCapacity and clear swap
 * storage through allocArrays and freeArrays. Their static pools of capacity-4 and capacity-8
 * arrays are shared by every instance under the class lock.
 */
package android.support.v4.d;

import java.util.Map;

/**
 * Map storing hashes in mHashes and interleaved key/value pairs in mArray (key at 2i, value at
 * 2i+1); mSize counts live entries. Slots from 2*mSize onward are kept null.
 */
public class SimpleArrayMap {
   // recycled arrays of capacity 4, chained through slot 0
   static Object[] b;
   /**
    * Number of arrays chained from b, capped at 10.
    */
   static int c_2;
   // recycled arrays of capacity 8, chained through slot 0
   static Object[] d;
   /**
    * Number of arrays chained from d, capped at 10.
    */
   static int e;
   /**
    * Key hashes in ascending order; the length is the capacity and only the first mSize are live.
    */
   int[] mHashes;
   int mSize;
   /**
    * Always twice the length of mHashes, so entry i keeps its key at 2i and its value at 2i+1.
    */
   Object[] mArray;

   // slot of the null key, or the complement of its insertion point
   private int indexOfNull() {
      int size = this.mSize;
      if(size == 0) {
         return -1;
      } else {
         // Hash 0 belongs to the null key and to any key whose hashCode is 0, and a hit may land
         // anywhere inside that run, so both neighbours are scanned below.
         int index = ContainerHelpers.binarySearch(this.mHashes, size, 0);
         if(index < 0) {
            return index;
         } else if(this.mArray[index << 1] == null) {
            return index;
         } else {
            int end;
            // Scans forward through neighbours with the same hash; on a miss, end stops just past
            // that run.
            for(end = index + 1; end < size && this.mHashes[end] == 0; ++end) {
               if(this.mArray[end << 1] == null) {
                  return end;
               }
            }

            // The backward scan leaves end untouched, so a miss still reports the slot just after
            // the run.
            int i = index - 1;
            while(i >= 0 && this.mHashes[i] == 0) {
               if(this.mArray[i << 1] == null) {
                  return i;
               }

               --i;
            }

            // Returns the complement of the slot after the run, e.g. a run at 2..4 with no match
            // gives end 5 and returns -6; callers recover 5 with ^ -1.
            return end ^ -1;
         }
      }
   }

   // slot of the key, or the complement of its insertion point
   private int indexOf(Object key, int hash) {
      int size = this.mSize;
      if(size == 0) {
         return -1;
      } else {
         // Same run search as indexOfNull, with a match decided by key.equals against the stored
         // key.
         int index = ContainerHelpers.binarySearch(this.mHashes, size, hash);
         if(index < 0) {
            return index;
         } else if(key.equals(this.mArray[index << 1])) {
            return index;
         } else {
            int end;
            for(end = index + 1; end < size && this.mHashes[end] == hash; ++end) {
               if(key.equals(this.mArray[end << 1])) {
                  return end;
               }
            }

            int i = index - 1;
            while(i >= 0 && this.mHashes[i] == hash) {
               if(key.equals(this.mArray[i << 1])) {
                  return i;
               }

               --i;
            }

            // Inserting after the run keeps equal hashes contiguous, which the two-way scan
            // depends on.
            return end ^ -1;
         }
      }
   }

   /**
    * Keeps arrays of capacity 4 or 8 for reuse, at most 10 each; other sizes are dropped. Slot 0
    * links to the previous head and slot 1 holds the hash array. Only slots 2 to 2*size-1 are
    * cleared, so later slots must already be null.
    */
   private static void freeArrays(int[] hashes, Object[] array, int size) {
      int i;
      if(hashes.length == 8) {
         // The pools are static and shared by every map, so this class lock guards both the chain
         // and its count.
         synchronized(SimpleArrayMap.class) {
            if(e < 10) {
               array[0] = d;
               array[1] = hashes;

               // Counts down from the last live slot and stops at 2, because slots 0 and 1 now
               // hold the link and the hashes.
               for(i = (size << 1) - 1; i >= 2; --i) {
                  array[i] = null;
               }

               d = array;
               ++e;
            }
         }
      } else if(hashes.length == 4) {
         synchronized(SimpleArrayMap.class) {
            if(c_2 < 10) {
               array[0] = b;
               array[1] = hashes;

               for(i = (size << 1) - 1; i >= 2; --i) {
                  array[i] = null;
               }

               b = array;
               ++c_2;
            }
         }
      }

   }

   public SimpleArrayMap() {
      this.mHashes = ContainerHelpers.EMPTY_INTS;
      this.mArray = ContainerHelpers.EMPTY_OBJECTS;
      this.mSize = 0;
   }

   /**
    * Reuses a pooled array when capacity is 4 or 8 and one is available, clearing its two link
    * slots; otherwise it allocates new arrays.
    */
   private void allocArrays(int capacity) {
      // Only capacities 4 and 8 can come from the pools; any other size, such as 12 or 13, is
      // always allocated fresh.
      if(capacity == 8) {
         synchronized(SimpleArrayMap.class) {
            if(d != null) {
               Object[] cached = d;
               this.mArray = cached;
               d = (Object[])this.mArray[0];
               this.mHashes = (int[])this.mArray[1];
               // Clearing the two link slots leaves an all-null array, since freeArrays cleared
               // the live slots and later ones were already null.
               this.mArray[1] = null;
               this.mArray[0] = null;
               --e;
               return;
            }
         }
      } else if(capacity == 4) {
         synchronized(SimpleArrayMap.class) {
            if(b != null) {
               Object[] cached = b;
               this.mArray = cached;
               b = (Object[])this.mArray[0];
               this.mHashes = (int[])this.mArray[1];
               this.mArray[1] = null;
               this.mArray[0] = null;
               --c_2;
               return;
            }
         }
      }

      this.mHashes = new int[capacity];
      this.mArray = new Object[capacity << 1];
   }

   public final int indexOfKey(Object key) {
      int index;
      if(key == null) {
         index = this.indexOfNull();
      } else {
         // The null key takes its own path because it has no hashCode to call.
         index = this.indexOf(key, key.hashCode());
      }

      return index;
   }

   public boolean containsKey(Object key) {
      return this.indexOfKey(key) >= 0;
   }

   /**
    * Returns the previous value, or null when the key is new.
    */
   public Object put(Object key, Object value) {
      // Default for a full map holding 4 to 7 entries; the branches below override it for other
      // sizes.
      int capacity = 8;
      Object old;
      int index;
      int hash;
      if(key == null) {
         index = this.indexOfNull();
         hash = 0;
      } else {
         hash = key.hashCode();
         index = this.indexOf(key, hash);
      }

      if(index >= 0) {
         // A hit replaces the value in place at slot 2i+1, e.g. entry 3 at slot 7, and mSize does
         // not change.
         index = (index << 1) + 1;
         old = this.mArray[index];
         this.mArray[index] = value;
      } else {
         // Recovers the insertion point from the complement, e.g. -1 becomes 0 and -6 becomes 5.
         index ^= -1;
         // Full when every slot is used; a new map has capacity 0, so its first put always grows.
         if(this.mSize >= this.mHashes.length) {
            // Growth: below 4 goes to 4, 4 to 7 goes to 8, and 8 or more grows by half, e.g. 8 to
            // 12 and 12 to 18.
            if(this.mSize >= 8) {
               capacity = this.mSize + (this.mSize >> 1);
            } else if(this.mSize < 4) {
               capacity = 4;
            }

            int[] oldHashes = this.mHashes;
            Object[] oldArray = this.mArray;
            this.allocArrays(capacity);
            if(this.mHashes.length > 0) {
               // The whole old arrays are copied; their slots past 2*mSize are null and the new
               // arrays are larger, so the copy fits.
               System.arraycopy(oldHashes, 0, this.mHashes, 0, oldHashes.length);
               System.arraycopy(oldArray, 0, this.mArray, 0, oldArray.length);
            }

            // The old arrays go back to the pool only after their contents are copied, because
            // pooling clears them.
            freeArrays(oldHashes, oldArray, this.mSize);
         }

         // Shifts the tail right by one entry to open the insertion slot.
         if(index < this.mSize) {
            // Moves mSize - index hashes up by one; the copy below moves twice as many array slots
            // up by two.
            System.arraycopy(this.mHashes, index, this.mHashes, index + 1, this.mSize - index);
            // Here + binds tighter than <<, so index + 1 << 1 is (index + 1) * 2 and this.mSize -
            // index << 1 is (mSize - index) * 2.
            System.arraycopy(this.mArray, index << 1, this.mArray, index + 1 << 1, this.mSize - index << 1);
         }

         this.mHashes[index] = hash;
         this.mArray[index << 1] = key;
         this.mArray[(index << 1) + 1] = value;
         ++this.mSize;
         old = null;
      }

      return old;
   }

   public final Object keyAt(int index) {
      return this.mArray[index << 1];
   }

   /**
    * Replaces the value at entry index and returns the old one; index must be below mSize.
    */
   public final Object setValueAt(int index, Object value) {
      // Turns the entry index into its value slot, e.g. entry 2 into slot 5.
      index = (index << 1) + 1;
      Object old = this.mArray[index];
      this.mArray[index] = value;
      return old;
   }

   public void clear() {
      // An empty map already holds the shared empty arrays, so there is nothing to pool or reset.
      if(this.mSize != 0) {
         freeArrays(this.mHashes, this.mArray, this.mSize);
         this.mHashes = ContainerHelpers.EMPTY_INTS;
         this.mArray = ContainerHelpers.EMPTY_OBJECTS;
         this.mSize = 0;
      }

   }

   /**
    * Grows storage to at least minimumCapacity and copies the mSize live entries before recycling the
    * old arrays.
    */
   public final void ensureCapacity(int minimumCapacity) {
      // Never shrinks: a request at or below the current capacity does nothing.
      if(this.mHashes.length < minimumCapacity) {
         int[] oldHashes = this.mHashes;
         Object[] oldArray = this.mArray;
         this.allocArrays(minimumCapacity);
         if(this.mSize > 0) {
            // Only the live entries are copied, so the rest of the new arrays stays null, as
            // freeArrays expects later.
            System.arraycopy(oldHashes, 0, this.mHashes, 0, this.mSize);
            System.arraycopy(oldArray, 0, this.mArray, 0, this.mSize << 1);
         }

         // Pooling happens after the copy because freeArrays clears the old slots.
         freeArrays(oldHashes, oldArray, this.mSize);
      }

   }

   public boolean containsValue(Object value) {
      return this.indexOfValue(value) >= 0;
   }

   /**
    * Linear scan of the value slots that returns an entry index, not an array slot; a null value
    * matches a null slot.
    */
   final int indexOfValue(Object value) {
      // Value slots are the odd ones below 2*mSize, and i >> 1 turns slot 5 back into entry 2.
      int end = this.mSize * 2;
      int i;
      Object[] array;
      if(value == null) {
         array = this.mArray;

         for(i = 1; i < end; i += 2) {
            if(array[i] == null) {
               return i >> 1;
            }
         }
      } else {
         array = this.mArray;

         for(i = 1; i < end; i += 2) {
            if(value.equals(array[i])) {
               return i >> 1;
            }
         }
      }

      return -1;
   }

   public Object get(Object key) {
      // A missing key and a key mapped to null both give null; containsKey tells them apart.
      int index = this.indexOfKey(key);
      Object value;
      if(index >= 0) {
         value = this.mArray[(index << 1) + 1];
      } else {
         value = null;
      }

      return value;
   }

   public boolean isEmpty() {
      return this.mSize <= 0;
   }

   public Object remove(Object key) {
      int index = this.indexOfKey(key);
      Object old;
      if(index >= 0) {
         old = this.removeAt(index);
      } else {
         old = null;
      }

      return old;
   }

   public int size() {
      return this.mSize;
   }

   public final Object valueAt(int index) {
      return this.mArray[(index << 1) + 1];
   }

   /**
    * Removes entry index, which must be in [0, mSize), and returns its value.
    */
   public final Object removeAt(int index) {
      // The value is read first because both pooling and shifting overwrite its slot.
      Object old = this.mArray[(index << 1) + 1];
      // Removing the last entry releases the storage entirely.
      if(this.mSize <= 1) {
         freeArrays(this.mHashes, this.mArray, this.mSize);
         this.mHashes = ContainerHelpers.EMPTY_INTS;
         this.mArray = ContainerHelpers.EMPTY_OBJECTS;
         this.mSize = 0;
      } else if(this.mHashes.length > 8 && this.mSize < this.mHashes.length / 3) {
         // shrink the storage when it is mostly empty
         int capacity = 8;
         // Shrinks to 8, or to 1.5 times the count when above 8; e.g. capacity 24 holding 7
         // entries drops to 8.
         if(this.mSize > 8) {
            capacity = this.mSize + (this.mSize >> 1);
         }

         // The old arrays are longer than 8, which the pool never keeps, so they are not handed to
         // freeArrays. This path runs e.g. at capacity 30 with 9 entries, since 9 is below 30/3.
         int[] oldHashes = this.mHashes;
         Object[] oldArray = this.mArray;
         this.allocArrays(capacity);
         // mSize is decremented before the copies, so the entries before and after index are copied
         // around the removed one.
         --this.mSize;
         if(index > 0) {
            // Copies the index entries that come before the removed one, which take twice as many
            // array slots.
            System.arraycopy(oldHashes, 0, this.mHashes, 0, index);
            System.arraycopy(oldArray, 0, this.mArray, 0, index << 1);
         }

         if(index < this.mSize) {
            // Moves the tail after the removed entry down by one; mSize already holds the new
            // count, so mSize - index entries move.
            System.arraycopy(oldHashes, index + 1, this.mHashes, index, this.mSize - index);
            System.arraycopy(oldArray, index + 1 << 1, this.mArray, index << 1, this.mSize - index << 1);
         }
      } else {
         // No resize is needed, so the tail shifts in place, e.g. removing entry 1 of 4 moves
         // entries 2 and 3 down.
         --this.mSize;
         if(index < this.mSize) {
            System.arraycopy(this.mHashes, index + 1, this.mHashes, index, this.mSize - index);
            System.arraycopy(this.mArray, index + 1 << 1, this.mArray, index << 1, this.mSize - index << 1);
         }

         // Nulls the vacated last pair to keep slots past 2*mSize null.
         int last = this.mSize << 1;
         this.mArray[last] = null;
         this.mArray[last + 1] = null;
      }

      return old;
   }

   @Override
   public int hashCode() {
      // Adds key hash XOR value hash for each entry, the java.util.Map formula, so order does not
      // matter. The stored hash stands in for the key's, and it is 0 for the null key.
      int[] hashes = this.mHashes;
      Object[] array = this.mArray;
      int size = this.mSize;
      int valueSlot = 1;
      int result = 0;

      for(int i = 0; i < size; ++i) {
         Object value = array[valueSlot];
         result += (value == null ? 0 : value.hashCode()) ^ hashes[i];
         valueSlot += 2;
      }

      return result;
   }

   @Override
   public boolean equals(Object other) {
      boolean result = true;
      if(this != other) {
         // Any java.util.Map with the same size is compared entry by entry, using this map's keys.
         if(other instanceof Map) {
            Map map = (Map)other;
            if(this.size() != map.size()) {
               result = false;
            } else {
               int i = 0;

               while(true) {
                  try {
                     if(i >= this.mSize) {
                        break;
                     }

                     Object key = this.keyAt(i);
                     Object value = this.valueAt(i);
                     // A map that rejects this key's type or a null key may throw here; the
                     // catches below count that as unequal.
                     Object otherValue = map.get(key);
                     if(value != null) {
                        if(!value.equals(otherValue)) {
                           result = false;
                           break;
                        }
                     } else {
                        // A null value matches only a key the other map holds with null, which get
                        // alone cannot tell apart from a missing key.
                        if(otherValue != null || !map.containsKey(key)) {
                           return false;
                        }

                        result = true;
                     }
                  } catch (ClassCastException ex) {
                     result = false;
                     break;
                  } catch (NullPointerException ex) {
                     result = false;
                     break;
                  }

                  ++i;
               }
            }
         } else {
            result = false;
         }
      }

      return result;
   }

   @Override
   public String toString() {
      String text;
      if(this.isEmpty()) {
         text = "{}";
      } else {
         // Initial capacity assumes about 28 characters per entry.
         StringBuilder builder = new StringBuilder(this.mSize * 28);
         builder.append('{');

         for(int i = 0; i < this.mSize; ++i) {
            if(i > 0) {
               builder.append(", ");
            }

            Object item = this.keyAt(i);
            // A map containing itself prints "(this Map)" to avoid endless recursion.
            if(item != this) {
               builder.append(item);
            } else {
               builder.append("(this Map)");
            }

            builder.append('=');
            item = this.valueAt(i);
            if(item != this) {
               builder.append(item);
            } else {
               builder.append("(this Map)");
            }
         }

         builder.append('}');
         text = builder.toString();
      }

      return text;
   }
}
