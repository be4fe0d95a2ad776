// Part of the Facebook SDK stand-in (com.facebook.model), written from this app's callers.
package com.facebook.model;

import org.json.JSONObject;

/**
 * A GraphUser read from its JSON; a missing field reads as null.
 */
class JsonGraphUser implements GraphUser
{
	private final JSONObject json;

	JsonGraphUser(JSONObject json)
	{
		this.json = json;
	}

	public JSONObject getInnerJSONObject()
	{
		return json;
	}

	public String getId()
	{
		return json.optString("id", null);
	}

	public String getName()
	{
		return json.optString("name", null);
	}

	public String getFirstName()
	{
		return json.optString("first_name", null);
	}
}
