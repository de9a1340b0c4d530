/*
 * Wraps a backing List and forwards every call to it, but positional writes (set, add at an index,
 * addAll at an index) first pad the list with nulls when the index lies past the end, so writing
 * beyond the end grows the list instead of failing. Reads and removals (get, remove, subList,
 * listIterator) are not padded and keep the backing list's bounds checks. A negative index passed
 * to any padding method throws IndexOutOfBoundsException.
 */
package com.briberia.common.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/** A List which, if accessed outside of it's normal bounds, resize it self.
*/
public class ResizeableList implements List, Serializable {
	private static final long serialVersionUID = 635192048131399528L;
	private List internal;

	public ResizeableList() {
		this(new ArrayList());
	}

	public ResizeableList(int size) {
		this(new ArrayList(size));
	}

	/**
	 * Stores the given list itself, so changes made through this wrapper show up in the caller's
	 * list.
	 */
	public ResizeableList(List backingList) {
		internal = backingList;
	}

	/**
	 * Appends index - size + 1 nulls when index is at or past the end, leaving size at index + 1;
	 * for example size 2 and index 4 appends 3 nulls, giving size 5. An index already inside the
	 * list changes nothing.
	 */
	private void resize(int index) {
		if (index >= size()) {
			index = index - size() + 1;
			for (int i = 0; i != index; i++) internal.add(null);
		}
	}

	public void add(int index, Object element) {
		if (index < 0) {
			throw new IndexOutOfBoundsException("index = " + index);
		}
		// pad up to index so that the insert position is valid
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
		if (index < 0) {
			throw new IndexOutOfBoundsException("index = " + index);
		}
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
		if (index < 0) {
			throw new IndexOutOfBoundsException("index = " + index);
		}
		// Padding to index itself makes the slot exist, so set replaces a null and returns null
		// for a slot that was just created.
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

	public String toString() {
		StringBuffer toString = new StringBuffer();
		// Each element goes on its own line as class name and value; a null element is written as
		// a bare "null".
		toString.append("OptionList: ");
		Iterator iter = this.iterator();
		while (iter.hasNext()) {
			Object element = iter.next();
			if(element != null) {
				toString.append("\n  " + element.getClass().getName() + ": " + element);
			} else {
				toString.append("\nnull");
			}
		}

		return toString.toString();
	}
}
