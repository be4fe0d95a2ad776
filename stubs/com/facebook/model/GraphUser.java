// Stand-in for the Facebook SDK's GraphUser, written from this app's callers.
package com.facebook.model;

/**
 * A user of the social graph; the values are the JSON fields "id", "name" and "first_name".
 */
public interface GraphUser extends GraphObject
{
	String getId();

	String getName();

	String getFirstName();
}
