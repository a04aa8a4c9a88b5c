/*
 * Plain record of a name with its description and a type code, MALE or FEMALE; toString shows only
 * the name.
 */
package ru.prirevex.android.bean;

public class Name {	
	
	public static final int MALE = 0;
	public static final int FEMALE = 1;
	
	public String name;
	public String description;
	public int type;
	
	@Override
	public String toString() {
		return name;
	}

}
