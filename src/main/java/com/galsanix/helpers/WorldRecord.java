/*
 * Holds one puzzle's world record: the record time, the holder's user id, name and location. An
 * instance is built either from four explicit values or by copying the matching getters of a
 * RemotePuzzle, and toString joins all four into one '/'-separated line.
 */
package com.galsanix.helpers;

public class WorldRecord {
	/**
	 * Starts at zero until a constructor or setWorldRecordTime assigns it.
	 */
	private long worldRecordTime = 0l;
	private String worldRecordUserId;
	private String worldRecordName;
	private String worldRecordLocation;
	
	public WorldRecord(long worldRecordTime, String worldRecordUserId,
			String worldRecordName, String worldRecordLocation) {
		this.worldRecordTime = worldRecordTime;
		this.worldRecordUserId = worldRecordUserId;
		this.worldRecordName = worldRecordName;
		this.worldRecordLocation = worldRecordLocation;
	}
	
	/**
	 * Copies the four record values from the remote puzzle once; later changes to that puzzle are
	 * not reflected here.
	 */
	public WorldRecord(RemotePuzzle remotePuzzle) {
		this.worldRecordTime = remotePuzzle.getWorldRecord();
		this.worldRecordUserId = remotePuzzle.getWorldRecordUserId();
		this.worldRecordName = remotePuzzle.getWorldRecordName();
		this.worldRecordLocation = remotePuzzle.getWorldRecordLocation();
	}


	@Override
	public String toString() {
		// Labels the location field as "Country", so that label must change along with the meaning
		// of worldRecordLocation.
		return "Time: " + worldRecordTime + " / Name: " + worldRecordName 
				+ " / UserId: "+ worldRecordUserId + " / Country: " + worldRecordLocation;
	}

	public long getWorldRecordTime() {
		return worldRecordTime;
	}

	public void setWorldRecordTime(long worldRecord) {
		this.worldRecordTime = worldRecord;
	}

	public String getWorldRecordUserId() {
		return worldRecordUserId;
	}

	public void setWorldRecordUserId(String worldRecordId) {
		this.worldRecordUserId = worldRecordId;
	}

	/**
	 * Accessors for the location drop the "world" prefix the other accessors use but read and
	 * write worldRecordLocation.
	 */
	public String getRecordLocation() {
		return worldRecordLocation;
	}

	public void setRecordLocation(String recordLocation) {
		this.worldRecordLocation = recordLocation;
	}

	public void setWorldRecordName(String worldRecordName) {
		this.worldRecordName = worldRecordName;
	}

	public String getWorldRecordName() {
		return worldRecordName;
	}
	
	
}
