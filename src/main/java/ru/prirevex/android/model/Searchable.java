/*
 * Declares an empty class with no fields or methods.
 */
package ru.prirevex.android.model;

public class Searchable
{
}
