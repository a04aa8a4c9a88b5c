/*
 * Describes a place with contact details, a distance and a location. Places sort by distance and
 * stay serialisable even though Location is not Serializable.
 */
package ru.prirevex.android.bean;

import android.location.Location;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class Place implements Serializable, Comparable<Place>  {

	private static final long serialVersionUID = 4568726022729696986L;
	
	public static final String PLACE_EXTRAS_ID = "place";
	
	public int id = 0;
	public int sortOrder = 0;
	public String region = "";
	public String city = "";
	public String address = "";
	public String phone = "";
	public String contactPerson = "";
	public String title = "";	
	
	public int distance = 0;
	public transient Location location = new Location("");
	public Category category;
	
	/**
	 * Below 1000 metres the value is shown in metres, otherwise in whole kilometres by integer
	 * division, e.g. 1500 gives "1\n км"; the text has a line break before the unit.
	 */
	public String getDistance(){
		if(distance < 1000)
			return String.format("%d\n м", distance);
		return String.format("%d\n км", distance/1000);
	}
	
	@Override
	public int compareTo(Place another) {
		return Integer.valueOf(distance).compareTo(Integer.valueOf(another.distance));
	}

	/**
	 * Location is not Serializable, so its coordinates are written in its place.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		out.writeDouble(location.getLatitude());
		out.writeDouble(location.getLongitude());
	}

	/**
	 * Must read the two doubles in the order writeObject wrote them; the field initializer does
	 * not run on deserialization, so location is rebuilt here.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		location = new Location("");
		location.setLatitude(in.readDouble());
		location.setLongitude(in.readDouble());
	}
}
