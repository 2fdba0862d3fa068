package android.support.v4.d;

import java.util.Map;

/**
 * Map storing hashes in f and interleaved key/value pairs in g_2 (key at 2i, value at 2i+1); h
 * counts live entries. Slots from 2*h onward are kept null.
 */
public class m {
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
   int[] f;
   int h;
   Object[] g_2;

   // slot of the null key, or the complement of its insertion point
   private int a() {
      int size = this.h;
      if(size == 0) {
         return -1;
      } else {
         int index = c.a(this.f, size, 0);
         if(index < 0) {
            return index;
         } else if(this.g_2[index << 1] == null) {
            return index;
         } else {
            int end;
            // Scans forward through neighbours with the same hash; on a miss, end stops just past
            // that run.
            for(end = index + 1; end < size && this.f[end] == 0; ++end) {
               if(this.g_2[end << 1] == null) {
                  return end;
               }
            }

            int i = index - 1;
            while(i >= 0 && this.f[i] == 0) {
               if(this.g_2[i << 1] == null) {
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
   private int a(Object key, int hash) {
      int size = this.h;
      if(size == 0) {
         return -1;
      } else {
         int index = c.a(this.f, size, hash);
         if(index < 0) {
            return index;
         } else if(key.equals(this.g_2[index << 1])) {
            return index;
         } else {
            int end;
            for(end = index + 1; end < size && this.f[end] == hash; ++end) {
               if(key.equals(this.g_2[end << 1])) {
                  return end;
               }
            }

            int i = index - 1;
            while(i >= 0 && this.f[i] == hash) {
               if(key.equals(this.g_2[i << 1])) {
                  return i;
               }

               --i;
            }

            return end ^ -1;
         }
      }
   }

   /**
    * Keeps arrays of capacity 4 or 8 for reuse, at most 10 each; other sizes are dropped. Slot 0
    * links to the previous head and slot 1 holds the hash array. Only slots 2 to 2*size-1 are
    * cleared, so later slots must already be null.
    */
   private static void a(int[] hashes, Object[] array, int size) {
      int i;
      if(hashes.length == 8) {
         synchronized(m.class) {
            if(e < 10) {
               array[0] = d;
               array[1] = hashes;

               for(i = (size << 1) - 1; i >= 2; --i) {
                  array[i] = null;
               }

               d = array;
               ++e;
            }
         }
      } else if(hashes.length == 4) {
         synchronized(m.class) {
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

   public m() {
      this.f = c.a;
      this.g_2 = c.c;
      this.h = 0;
   }

   /**
    * Reuses a pooled array when capacity is 4 or 8 and one is available, clearing its two link
    * slots; otherwise it allocates new arrays.
    */
   private void e(int capacity) {
      if(capacity == 8) {
         synchronized(m.class) {
            if(d != null) {
               Object[] cached = d;
               this.g_2 = cached;
               d = (Object[])this.g_2[0];
               this.f = (int[])this.g_2[1];
               this.g_2[1] = null;
               this.g_2[0] = null;
               --e;
               return;
            }
         }
      } else if(capacity == 4) {
         synchronized(m.class) {
            if(b != null) {
               Object[] cached = b;
               this.g_2 = cached;
               b = (Object[])this.g_2[0];
               this.f = (int[])this.g_2[1];
               this.g_2[1] = null;
               this.g_2[0] = null;
               --c_2;
               return;
            }
         }
      }

      this.f = new int[capacity];
      this.g_2 = new Object[capacity << 1];
   }

   public final int a(Object key) {
      int index;
      if(key == null) {
         index = this.a();
      } else {
         index = this.a(key, key.hashCode());
      }

      return index;
   }

   public boolean containsKey(Object key) {
      return this.a(key) >= 0;
   }

   /**
    * Returns the previous value, or null when the key is new.
    */
   public Object put(Object key, Object value) {
      int capacity = 8;
      Object old;
      int index;
      int hash;
      if(key == null) {
         index = this.a();
         hash = 0;
      } else {
         hash = key.hashCode();
         index = this.a(key, hash);
      }

      if(index >= 0) {
         index = (index << 1) + 1;
         old = this.g_2[index];
         this.g_2[index] = value;
      } else {
         index ^= -1;
         if(this.h >= this.f.length) {
            // Growth: below 4 goes to 4, 4 to 7 goes to 8, and 8 or more grows by half, e.g. 8 to
            // 12 and 12 to 18.
            if(this.h >= 8) {
               capacity = this.h + (this.h >> 1);
            } else if(this.h < 4) {
               capacity = 4;
            }

            int[] oldHashes = this.f;
            Object[] oldArray = this.g_2;
            this.e(capacity);
            if(this.f.length > 0) {
               System.arraycopy(oldHashes, 0, this.f, 0, oldHashes.length);
               System.arraycopy(oldArray, 0, this.g_2, 0, oldArray.length);
            }

            // The old arrays go back to the pool only after their contents are copied, because
            // pooling clears them.
            a(oldHashes, oldArray, this.h);
         }

         // Shifts the tail right by one entry to open the insertion slot.
         if(index < this.h) {
            System.arraycopy(this.f, index, this.f, index + 1, this.h - index);
            System.arraycopy(this.g_2, index << 1, this.g_2, index + 1 << 1, this.h - index << 1);
         }

         this.f[index] = hash;
         this.g_2[index << 1] = key;
         this.g_2[(index << 1) + 1] = value;
         ++this.h;
         old = null;
      }

      return old;
   }

   public final Object b(int index) {
      return this.g_2[index << 1];
   }

   /**
    * Replaces the value at entry index and returns the old one; index must be below h.
    */
   public final Object a(int index, Object value) {
      index = (index << 1) + 1;
      Object old = this.g_2[index];
      this.g_2[index] = value;
      return old;
   }

   public void clear() {
      if(this.h != 0) {
         a(this.f, this.g_2, this.h);
         this.f = c.a;
         this.g_2 = c.c;
         this.h = 0;
      }

   }

   /**
    * Grows storage to at least minimumCapacity and copies the h live entries before recycling the
    * old arrays.
    */
   public final void a(int minimumCapacity) {
      if(this.f.length < minimumCapacity) {
         int[] oldHashes = this.f;
         Object[] oldArray = this.g_2;
         this.e(minimumCapacity);
         if(this.h > 0) {
            System.arraycopy(oldHashes, 0, this.f, 0, this.h);
            System.arraycopy(oldArray, 0, this.g_2, 0, this.h << 1);
         }

         a(oldHashes, oldArray, this.h);
      }

   }

   public boolean containsValue(Object value) {
      return this.b(value) >= 0;
   }

   /**
    * Linear scan of the value slots that returns an entry index, not an array slot; a null value
    * matches a null slot.
    */
   final int b(Object value) {
      int end = this.h * 2;
      int i;
      Object[] array;
      if(value == null) {
         array = this.g_2;

         for(i = 1; i < end; i += 2) {
            if(array[i] == null) {
               return i >> 1;
            }
         }
      } else {
         array = this.g_2;

         for(i = 1; i < end; i += 2) {
            if(value.equals(array[i])) {
               return i >> 1;
            }
         }
      }

      return -1;
   }

   public Object get(Object key) {
      int index = this.a(key);
      Object value;
      if(index >= 0) {
         value = this.g_2[(index << 1) + 1];
      } else {
         value = null;
      }

      return value;
   }

   public boolean isEmpty() {
      return this.h <= 0;
   }

   public Object remove(Object key) {
      int index = this.a(key);
      Object old;
      if(index >= 0) {
         old = this.d(index);
      } else {
         old = null;
      }

      return old;
   }

   public int size() {
      return this.h;
   }

   public final Object c(int index) {
      return this.g_2[(index << 1) + 1];
   }

   /**
    * Removes entry index, which must be in [0, h), and returns its value.
    */
   public final Object d(int index) {
      Object old = this.g_2[(index << 1) + 1];
      // Removing the last entry releases the storage entirely.
      if(this.h <= 1) {
         a(this.f, this.g_2, this.h);
         this.f = c.a;
         this.g_2 = c.c;
         this.h = 0;
      } else if(this.f.length > 8 && this.h < this.f.length / 3) {
         // shrink the storage when it is mostly empty
         int capacity = 8;
         // Shrinks to 8, or to 1.5 times the count when above 8; e.g. capacity 24 holding 7
         // entries drops to 8.
         if(this.h > 8) {
            capacity = this.h + (this.h >> 1);
         }

         int[] oldHashes = this.f;
         Object[] oldArray = this.g_2;
         this.e(capacity);
         // h is decremented before the copies, so the entries before and after index are copied
         // around the removed one.
         --this.h;
         if(index > 0) {
            System.arraycopy(oldHashes, 0, this.f, 0, index);
            System.arraycopy(oldArray, 0, this.g_2, 0, index << 1);
         }

         if(index < this.h) {
            System.arraycopy(oldHashes, index + 1, this.f, index, this.h - index);
            System.arraycopy(oldArray, index + 1 << 1, this.g_2, index << 1, this.h - index << 1);
         }
      } else {
         --this.h;
         if(index < this.h) {
            System.arraycopy(this.f, index + 1, this.f, index, this.h - index);
            System.arraycopy(this.g_2, index + 1 << 1, this.g_2, index << 1, this.h - index << 1);
         }

         // Nulls the vacated last pair to keep slots past 2*h null.
         int last = this.h << 1;
         this.g_2[last] = null;
         this.g_2[last + 1] = null;
      }

      return old;
   }

   @Override
   public int hashCode() {
      int[] hashes = this.f;
      Object[] array = this.g_2;
      int size = this.h;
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
         if(other instanceof Map) {
            Map map = (Map)other;
            if(this.size() != map.size()) {
               result = false;
            } else {
               int i = 0;

               while(true) {
                  try {
                     if(i >= this.h) {
                        break;
                     }

                     Object key = this.b(i);
                     Object value = this.c(i);
                     Object otherValue = map.get(key);
                     if(value != null) {
                        if(!value.equals(otherValue)) {
                           result = false;
                           break;
                        }
                     } else {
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
         StringBuilder builder = new StringBuilder(this.h * 28);
         builder.append('{');

         for(int i = 0; i < this.h; ++i) {
            if(i > 0) {
               builder.append(", ");
            }

            Object item = this.b(i);
            // A map containing itself prints "(this Map)" to avoid endless recursion.
            if(item != this) {
               builder.append(item);
            } else {
               builder.append("(this Map)");
            }

            builder.append('=');
            item = this.c(i);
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
