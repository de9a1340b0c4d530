/*
 * A List wrapper that forwards each call to a backing list, first padding that list with null
 * entries when get, set, or an indexed add or addAll names a position past its end. All other
 * methods, including the iterators and subList, pass straight through with no growth.
 */
package com.briberia.common.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * This is a list which automatically expands its size if referenced by an index larger than its current size.
 *
 */
public class ResizeableList implements List, Serializable {

    /** Generated UID */
    private static final long serialVersionUID = 635192048131399528L;
    
    // Backing list that all calls delegate to
    private List internal;
    
    /**
     *    Creates an empty ResizeableList with an ArrayList as the backing list.
     */
    public ResizeableList() {
        this(new ArrayList());
    }
    
    /**
     * The size is only the initial capacity given to the backing ArrayList, so the list still
     * starts empty.
     */
    public ResizeableList(int size) {
        this(new ArrayList(size));
    }
    
    /**
     *    Creates a ResizeableList using another list as the backing.
     */
    public ResizeableList(List backingList) {
        // The reference is stored, not copied, so changes made through either the wrapper or the
        // given list are seen by both.
        internal = backingList;
    }
    
    /**
     * Appends nulls until size() is index + 1, which makes index a valid position. For example,
     * size 3 and index 5 gives 3 additions and a size of 6. Does nothing when index is already in
     * range or is negative.
     */
    private void resize(int index) {
        if (index >= size()) {
            final int ADDS = index - size() + 1;
            for(int i = 0; i != ADDS; i++) 
                internal.add(null);
        }
    }
    
    public void add(int index, Object element) {
        if (index < 0)
            throw new IndexOutOfBoundsException("index = " + index);
        // Pads only up to index - 1, which leaves size equal to index, so the insert at index
        // appends. For example, size 3 and add(5, x) pads to size 5, and x lands at position 5 for
        // a size of 6.
        resize(index - 1);
        internal.add(index, element);
    }
    
    public boolean add(Object element) {
        return internal.add(element);
    }
    
    
    public boolean addAll(Collection c) {
        return internal.addAll(c);
    }
    
    public boolean addAll(int index, Collection c) {
        if (index < 0)
            throw new IndexOutOfBoundsException("index = " + index);
        // Uses the same padding as add(int, Object), so the collection is appended directly after
        // the padded nulls.
        resize(index - 1);
        return internal.addAll(index, c);
    }
    
    public void clear() {
        internal.clear();
    }
    
    public boolean contains(Object object) {
        return internal.contains(object);
    }
    
    public boolean containsAll(Collection c) {
        return internal.containsAll(c);
    }
    
    public Object get(int index) {
        // Reading grows the list too: get(10) on an empty list leaves size 11 and returns null.
        // Negative indexes are not checked here and are passed to the backing list.
        resize(index);
        return internal.get(index);
    }
    
    public int indexOf(Object object) {
        return internal.indexOf(object);
    }
    
    public boolean isEmpty() {
        return internal.isEmpty();
    }
    
    
    public Iterator iterator() {
        return internal.iterator();
    }
    
    public int lastIndexOf(Object object) {
        return internal.lastIndexOf(object);
    }
    
    public ListIterator listIterator() {
        return internal.listIterator();
    }
    
    public ListIterator listIterator(int index) {
        return internal.listIterator(index);
    }
    
    public Object remove(int index) {
        return internal.remove(index);
    }
    
    public boolean remove(Object object) {
        return internal.remove(object);
    }
    
    public boolean removeAll(Collection c) {
        return internal.removeAll(c);
    }
    
    public boolean retainAll(Collection c) {
        return internal.retainAll(c);
    }
    
    public Object set(int index, Object object) {
        if (index < 0)
            throw new IndexOutOfBoundsException("index = " + index);
        // Padding makes index valid, so for any index at or past the old size this replaces a null
        // and returns null.
        resize(index);
        return internal.set(index, object);
    }
    
    public int size() {
        return internal.size();            
    }
    
    public List subList(int fromIndex, int toIndex) {
        return internal.subList(fromIndex, toIndex);
    }
    
    public Object[] toArray() {
        return internal.toArray();
    }
    
    public Object[] toArray(Object[] array) {
        return internal.toArray(array);
    }
    
    @Override
    public String toString() {
        StringBuffer toString = new StringBuffer();
        toString.append("OptionList: ");
        Iterator iter = iterator();
        while (iter.hasNext()) {
            final Object element = iter.next();
            if (element != null)
                toString.append("\n  " + element.getClass().getName() + ": " + element);
            else
                toString.append("\nnull");
        }
        return toString.toString();
    }

}
