/*
 * Serializable value of an int id and a title. Ordering, equality and the hash code use only the
 * id, so two entries with the same id and different titles are equal.
 */
package ru.prirevex.android.bean;

import java.io.Serializable;

/**
 * Product or place category. Ordered, equal and hashed by id; id 0 is the "all" entry.
 */
public class Category implements Serializable, Comparable<Category> {

	private static final long serialVersionUID = 1L;

	public int id;
	public String title;

	public Category(int id, String title) {
		this.id = id;
		this.title = title;
	}

	@Override
	public int compareTo(Category another) {
		// Explicit comparison instead of id - another.id, which overflows for far-apart ids such
		// as Integer.MIN_VALUE and 1.
		return id < another.id ? -1 : (id == another.id ? 0 : 1);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Category && ((Category) o).id == id;
	}

	@Override
	public int hashCode() {
		return id;
	}
}
