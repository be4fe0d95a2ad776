// Stand-in for the Facebook SDK's GraphObject, written from this app's callers.
package com.facebook.model;

import org.json.JSONObject;

/**
 * An object of the social graph held as JSON.
 */
public interface GraphObject
{
	JSONObject getInnerJSONObject();

	/**
	 * Wraps JSON as a graph object; the stand-in knows GraphUser, the one type the app asks for.
	 */
	final class Factory
	{
		private Factory()
		{
		}

		public static <T extends GraphObject> T create(JSONObject json, Class<T> graphObjectClass)
		{
			return graphObjectClass.cast(new JsonGraphUser(json));
		}
	}
}
