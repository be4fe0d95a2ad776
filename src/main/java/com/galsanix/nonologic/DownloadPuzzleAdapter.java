/*
 * Feeds a list view with puzzles fetched page by page from a remote source, narrowed by a
 * PuzzleFilter. The constructor starts the first request. Each response replaces or extends
 * remotePuzzles, then applyFilter rebuilds filteredRemotePuzzles from it, and getCount, getItem
 * and getView read only the filtered list. After a reload, a filter change or an appended page,
 * the adapter calls notifyDataSetChanged and then reports through the OnDownloadAdapterRequest
 * listener. currentPage ties the paging calls together: each request asks for ROW_COUNT rows
 * starting at currentPage*ROW_COUNT.
 */
package com.galsanix.nonologic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.facebook.widget.ProfilePictureView;
import com.galsanix.helpers.OnRemotePuzzlesRequest;
import com.galsanix.helpers.PuzzleFilter;
import com.galsanix.helpers.RemotePuzzle;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

public class DownloadPuzzleAdapter extends BaseAdapter{
	
	private Context context;
	/**
	 * Every row loaded so far, unfiltered. It stays null until the first successful response, and
	 * getPuzzleNames and getPuzzleAuthors read it directly.
	 */
	private ArrayList<RemotePuzzle> remotePuzzles;
	/**
	 * The part of remotePuzzles that passes the current filter. It is null until data arrives,
	 * which getCount reports as 0.
	 */
	private ArrayList<RemotePuzzle> filteredRemotePuzzles;
	private PuzzleFilter filter;
	private static final int ROW_COUNT = 40;
	private int currentPage = 0;
	private OnDownloadAdapterRequest onDownloadAdapterRequest;
	/**
	 * Upload date the server sends when there is no real date; getDateStr shows the null_time text
	 * instead of parsing it.
	 */
	private static final String ZERO_DATE = "0000-00-00 00:00:00";
	
	public DownloadPuzzleAdapter(Context context){
		this.context = context;
		// A null name and author with zero rating and size match every puzzle, so the first load
		// shows everything.
		this.filter = new PuzzleFilter(null, null, 0, 0);
		// The response callbacks call the listener directly, so setOnDownloadAdapterRequest has to
		// run before the first response arrives.
		requestData();
	}
	
	public interface OnDownloadAdapterRequest{
		public void onDownloadDataReady();
		public void onDownloadMoreDataReady(boolean noMoreData);
		public void onDownloadDataError();
	}
	
	public void setOnDownloadAdapterRequest(OnDownloadAdapterRequest listener){
		this.onDownloadAdapterRequest = listener;
	}
	
	/**
	 * Built from the whole loaded list, not the filtered one, so the names offered stay the same
	 * whatever filter is applied.
	 */
	public ArrayList<String> getPuzzleNames(){
		ArrayList<String> puzzleNames = new ArrayList<String>();
		Iterator<RemotePuzzle> iterator = remotePuzzles.iterator();
		while(iterator.hasNext()){
			RemotePuzzle puzzle = iterator.next();
			puzzleNames.add(puzzle.getName());
		}
		return puzzleNames;
	}
	
	public ArrayList<String> getPuzzleAuthors(){
		ArrayList<String> puzzleAuthors = new ArrayList<String>();
		Iterator<RemotePuzzle> iterator = remotePuzzles.iterator();
		while(iterator.hasNext()){
			RemotePuzzle puzzle = iterator.next();
			String author = puzzle.getAuthor();
			// Keeps the first occurrence of each author in load order, so the list holds no
			// duplicates.
			if (!puzzleAuthors.contains(author))
				puzzleAuthors.add(author);
		}
		return puzzleAuthors;
	}

	/**
	 * Turns a "yyyy-MM-dd HH:mm:ss" server timestamp into the device's local date text. Both the
	 * zero sentinel and an unparsable string yield the null_time text instead of throwing.
	 */
	public String getDateStr(String dateStr){
		String str = "";
		
		if (ZERO_DATE.equals(dateStr)){
			str = context.getString(R.string.null_time);
		}else{
			DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			Date date;
			
			try {
				date = sdf.parse(dateStr);
			} catch (ParseException e) {
				e.printStackTrace();
				return context.getString(R.string.null_time);
			}
			
			str = date.toLocaleString();
		}
		
		return str;
	}
	
	public void requestData(){
		// Replaces the loaded list with one page: with currentPage 2 it asks for 40 rows at offset
		// 80. On error, the current list and the filtered result stay as they were.
		RemotePuzzle.requestRemotePuzzles(context, ROW_COUNT, currentPage*ROW_COUNT, new OnRemotePuzzlesRequest() {
			
			@Override
			public void onRemotePuzzlesInfoReady(ArrayList<RemotePuzzle> puzzles) {
				remotePuzzles = puzzles;
				applyFilter();
				notifyDataSetChanged();
				onDownloadAdapterRequest.onDownloadDataReady();
			}

			@Override
			public void onRemotePuzzlesInfoError(String errorMsg) {
				onDownloadAdapterRequest.onDownloadDataError();
			}
		});
	}
	
	/**
	 * Caches a row's child views; getView stores it as the row's tag.
	 */
	private static class ViewHolder{
		TextView name;
		TextView author;
		TextView size;
		TextView date;
		RatingBar rating;
		ImageView isDownloaded;
		ProfilePictureView profilePicture;
	}
	
	/**
	 * Rebuilds from the full list every time, so a looser filter can bring back rows that a
	 * stricter one hid. A null name or author, or a zero rating or size, turns that criterion off;
	 * every criterion that is on must hold. With name null, author "bob", rating 0 and size 3,
	 * only bob's puzzles in size category 3 stay.
	 */
	private void applyFilter(){
		
		// Before the first response there is nothing to filter, and filteredRemotePuzzles keeps
		// its previous value.
		if (remotePuzzles != null){
			filteredRemotePuzzles = new ArrayList<RemotePuzzle>();
			String filterName = filter.getName();
			String filterAuthor = filter.getAuthor();
			int filterRating = filter.getRating();
			int filterSize = filter.getSize();
			boolean filterShowdownload = true;
			
			Iterator<RemotePuzzle> iterator = remotePuzzles.iterator();
			while(iterator.hasNext()){
				RemotePuzzle puzzle = iterator.next();
				
				boolean passNameFilter = puzzle.getName().equals(filterName) || filterName == null; 
				boolean passAuthorFilter = puzzle.getAuthor().equals(filterAuthor) || filterAuthor == null; 
				boolean passRatingFilter = puzzle.getRatingCategory() == filterRating || filterRating == 0; 
				boolean passSizeFilter = puzzle.getSizeCategory() == filterSize || filterSize == 0; 
				boolean passDownloadFilter = (isDownloaded(puzzle.getIdPuzzle()) && !filterShowdownload) ? false : true; 
				
				if (passNameFilter && passAuthorFilter && passRatingFilter && passSizeFilter && passDownloadFilter){
					filteredRemotePuzzles.add(puzzle);
				}
			}
		}
	}

	private boolean isDownloaded(long idPuzzle) {
		// A downloaded puzzle is a file named after its id in the app's private files directory;
		// for example, id 17 maps to "17.pzd".
		File puzzleFile = new File(context.getFilesDir().getPath() + "/" + idPuzzle + "." + "pzd");
		return puzzleFile.exists();
	}
	
	
	public void setFilter(PuzzleFilter filter){
		this.filter = filter;
		applyFilter();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (filteredRemotePuzzles != null ? filteredRemotePuzzles.size() : 0);
	}

	@Override
	public Object getItem(int position) {
		return filteredRemotePuzzles.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns the puzzle's own id rather than its position, so the id stays tied to the puzzle
		// when filtering moves rows.
		return filteredRemotePuzzles.get(position).getIdPuzzle();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row already carries its ViewHolder as a tag, so the findViewById lookups run
		// only once per inflated row.
		ViewHolder holder;
		View v = convertView;
		
		// Row initialization
		if (convertView == null) { 							

			LayoutInflater inflater = LayoutInflater.from(context);
			v = inflater.inflate(R.layout.download_row, parent, false);

			holder = new ViewHolder();
			holder.name = (TextView) v.findViewById(R.id.name);
			holder.author = (TextView) v.findViewById(R.id.author);
			holder.size = (TextView) v.findViewById(R.id.size);
			holder.date = (TextView) v.findViewById(R.id.date);
			holder.rating = (RatingBar) v.findViewById(R.id.ratingHeart);
			holder.isDownloaded = (ImageView)v.findViewById(R.id.downloadedImage);
			holder.profilePicture=(ProfilePictureView)v.findViewById(R.id.userImage);
			v.setTag(holder);

		} else {
			holder = (ViewHolder) v.getTag();
		}
		
		RemotePuzzle puzzle = (RemotePuzzle)getItem(position);
		
		// Fill data
		holder.name.setText(puzzle.getName());
		holder.author.setText(puzzle.getAuthor());
		holder.size.setText(puzzle.getSizeString());
		holder.date.setText(getDateStr(puzzle.getUploadDate()));
		holder.rating.setRating(puzzle.getHeartNumber());
		
		// Both branches set visibility, because a recycled row may still show the icon from a
		// previous puzzle.
		if (isDownloaded(puzzle.getIdPuzzle())){
			holder.isDownloaded.setVisibility(View.VISIBLE);
			holder.isDownloaded.setImageResource(R.drawable.sd_card);
		}else{
			holder.isDownloaded.setVisibility(View.GONE);
		}
		
		String userId=puzzle.getAuthorId();
		// An empty or null author id hides the profile picture and puts the small author icon
		// beside the name. Otherwise the icon is cleared and the picture loads for that id.
		if("".equals(userId)||userId==null){
			holder.profilePicture.setVisibility(View.GONE);
			holder.author.setCompoundDrawablesWithIntrinsicBounds(R.drawable.author_small, 0, 0, 0);
		}else{
			holder.author.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			holder.profilePicture.setVisibility(View.VISIBLE);
			holder.profilePicture.setProfileId(userId);
		}
		
		return v;
	}
	
	public void loadMorePuzzles(){
		// The page advances before the request, so page 1 asks for 40 rows at offset 40. The error
		// branch steps it back, so a retry asks for the same offset.
		currentPage++;
		RemotePuzzle.requestRemotePuzzles(context, ROW_COUNT, currentPage*ROW_COUNT, new OnRemotePuzzlesRequest() {
			
			@Override
			public void onRemotePuzzlesInfoReady(ArrayList<RemotePuzzle> puzzles) {
				remotePuzzles.addAll(puzzles);
				applyFilter();
				notifyDataSetChanged();
				// A short page means the server has run out: 25 rows returned gives true, while
				// exactly 40 gives false and another load may follow.
				boolean noMoreData = puzzles.size() < ROW_COUNT;
				onDownloadAdapterRequest.onDownloadMoreDataReady(noMoreData);
			}

			@Override
			public void onRemotePuzzlesInfoError(String errorMsg) {
				currentPage--;
				onDownloadAdapterRequest.onDownloadDataError();
			}
		});
	}
}
