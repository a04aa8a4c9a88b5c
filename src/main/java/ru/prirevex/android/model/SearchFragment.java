/*
 * Contract for screens that run a search from a query string.
 */
package ru.prirevex.android.model;

public interface SearchFragment
{	
	void performSearch(String query);
}
