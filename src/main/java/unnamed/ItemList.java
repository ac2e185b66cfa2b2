package unnamed;

/** An untyped growable list. */
public final class ItemList {
    public int size;

    /**
     * Starts with room for 8 and doubles when full: 8, 16, 32.
     */
    private Object[] elements = new Object[8];

    public final void add(Object o) {
        if (size == elements.length) {
            Object[] grown = new Object[size * 2];
            System.arraycopy(elements, 0, grown, 0, size);
            elements = grown;
        }
        elements[size++] = o;
    }

    public final Object get(int i) {
        // Checked against size, not capacity, so slots past size are unreachable.
        if (i < 0 || i >= size) {
            throw new ArrayIndexOutOfBoundsException(i);
        }
        return elements[i];
    }

    public final void remove(int i) {
        get(i);
        System.arraycopy(elements, i + 1, elements, i, size - i - 1);
        elements[--size] = null;
    }

    public final void clear() {
        elements = new Object[8];
        size = 0;
    }

    public final Object[] toArray(Object[] array) {
        // array must hold at least size entries; it is filled in place and returned.
        System.arraycopy(elements, 0, array, 0, size);
        return array;
    }
}
