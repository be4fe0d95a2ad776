package com.galsanix.helpers;

/**
 * The download list's filter: puzzle name, author, heart rating category and size category. The
 * list applies it locally. An empty name or author is kept as null, which means no constraint, and
 * a rating or size of 0 (the spinners' "All" position) means no constraint either.
 */
public class PuzzleFilter {

	private String name;
	private String author;
	private int rating;
	private int size;

	public PuzzleFilter(String name, String author, int rating, int size) {
		this.name = "".equals(name) ? null : name;
		this.author = "".equals(author) ? null : author;
		this.rating = rating;
		this.size = size;
	}

	public String getName() {
		return name;
	}

	public String getAuthor() {
		return author;
	}

	public int getRating() {
		return rating;
	}

	public int getSize() {
		return size;
	}
}
