/*
 * Holds one disease entry with an id, name, description and url; the constants give ten disease
 * ids, numbered 1 to 10.
 */
package ru.prirevex.android.bean;

import java.io.Serializable;

public class Desease implements Serializable {

	private static final long serialVersionUID = -3045736781207231950L;
	
	public static final int HEPATITE = 1;
	public static final int TUBERCULOSIS = 2;
	public static final int DIPHTERIA = 3;
	public static final int PERTUSSIS = 4;
	public static final int TETANUS = 5;
	public static final int POLIO = 6;
	public static final int HAEMOPHILUS = 7;
	public static final int KOR = 8;
	public static final int RUBELLA = 9;
	public static final int PAROTITIS = 10;
	
	public int id = 0;
	public String name = "";
	public String description = "";
	public String url = "";
	
	
}
