/*
 * Maps int keys to objects with separate chaining. get and put choose a bucket from the key with
 * its sign bit cleared, modulo the table length, then walk that bucket's linked Entry list. put
 * inserts new entries at the head of the chain, first calling rehash once size has reached
 * threshold; rehash doubles the table and relinks every entry. There is no removal, so size only
 * grows.
 */
package cn.garmevio.photo.util;

public class IntHashMap {

    /**
     * 默认初始容量--必须是2的倍数
     */
    private static final int DEFAULT_CAPACITY = 16;
    /**
     * 最大容量(必须是2的幂且 <= 1<<30)
     */
    private static final int MAXIMUM_CAPACITY = 1 << 30;
    /**
     * 装载因子，用来衡量HashMap满的程度，loadFactor的值越大->冲突的机会越大->横向扩展(查询元素的时候就需要遍历链表->查询效率降低)
     * loadFactor太小->导致数据稀疏->纵向扩展->浪费资源
     */
    private final float loadFactor;
    /**
     * 存放元素的数组
     */
    private Entry[] table;
    /**
     * 存放元素的个数
     */
    private int size;
    /**
     * 临界值(当实际大小（容量*填充因子）超过临界值时，会进行扩容)
     */
    private int threshold;

    public IntHashMap() {
        this(DEFAULT_CAPACITY, 0.75f);
    }

    public IntHashMap(int initialCapacity, float loadFactor) {
        if (initialCapacity < 0)
            throw new IllegalArgumentException("Illegal Capacity: " + initialCapacity);
        if (initialCapacity > MAXIMUM_CAPACITY)
            initialCapacity = MAXIMUM_CAPACITY;
        if (loadFactor <= 0)
            throw new IllegalArgumentException("Illegal Load: " + loadFactor);
        int capacity;
        // Capacity is rounded up to a power of two; for example 10 becomes 16 and 0 becomes 1.
        for (capacity = 1; capacity < initialCapacity; capacity <<= 1);
        this.loadFactor = loadFactor;
        this.table = new Entry[capacity];
        // With the defaults 16 and 0.75 the threshold is 12.
        this.threshold = (int) (capacity * loadFactor);
    }

    public Object get(int key) {
        Entry[] tab = table;
        // Masking with 0x7FFFFFFF keeps the index non-negative for negative keys; for example -1
        // maps to 2147483647 % 16 = 15.
        int index = (0x7FFFFFFF & key) % tab.length;
        Entry e = tab[index];
        for (; e != null; e = e.next) {
            // Entries store the key as their hash, so this compares keys directly; null is
            // returned both for a missing key and for a key mapped to null.
            if (e.hash == key)
                return e.value;
        }
        return null;
    }

    public Object put(int key, Object value) {
        Entry[] tab = table;
        int index = (0x7FFFFFFF & key) % tab.length;
        Entry e = tab[index];
        for (; ; e = e.next) {
            if (e == null) {
                break;
            }
            if (e.hash == key) {
                Object oldValue = e.value;
                e.value = value;
                return oldValue;
            }
        }

        // The check runs before adding, so with threshold 12 the thirteenth distinct key finds
        // size 12 and doubles the table to 32. The index must then be recomputed for the new
        // length.
        if (this.size >= this.threshold) {
            rehash();
            tab = this.table;
            index = (0x7FFFFFFF & key) % tab.length;
        }
        tab[index] = new Entry(key, key, value, tab[index]);
        this.size++;
        return null;
    }

    public int[] keys() {
        int[] keys;
        if (this.size == 0)
            keys = new int[0];
        else {
            keys = new int[this.size];
            int j = 0;
            // Keys come out in bucket order and, within a bucket, newest first, so the order
            // changes after a rehash.
            for (int i = 0; i < this.table.length; i++) {
                Entry e = this.table[i];
                while (e != null) {
                    keys[j++] = e.key;
                    e = e.next;
                }
            }
        }
        return keys;
    }

    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append('{');
        int[] keys = keys();
        for (int i = 0; i < keys.length; i++) {
            int key = keys[i];
            Object value = get(key);
            if (i > 0) {
                buf.append(", ");
            }
            // A value that is this map prints as a marker, avoiding endless recursion through
            // toString.
            buf.append(key).append('=').append(value == this ? "(this Map)" : value);
        }
        buf.append('}');
        return buf.toString();
    }

    /**
     * 如果容量不够，就会进行扩容（原来的容量*2）
     */
    protected void rehash() {
        int oldCapacity = this.table.length;
        Entry[] oldTable = this.table;
        int newCapacity = oldCapacity * 2;
        Entry[] newTable = new Entry[newCapacity];
        this.threshold = (int) (newCapacity * this.loadFactor);
        this.table = newTable;
        // Each entry moves to the head of its new bucket, which reverses the relative order of
        // entries landing in the same bucket.
        while (oldCapacity-- > 0) {
            Entry e = oldTable[oldCapacity];
            while (e != null) {
                Entry next = e.next;
                int index = (e.hash & 0x7FFFFFFF) % newCapacity;
                e.next = newTable[index];
                newTable[index] = e;
                e = next;
            }
        }
    }

    protected static class Entry {
        protected int hash;
        protected int key;
        protected Object value;
        protected Entry next;

        protected Entry(int hash, int key, Object value, Entry next) {
            this.hash = hash;
            this.key = key;
            this.value = value;
            this.next = next;
        }
    }
}
