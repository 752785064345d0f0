/*
 * doInBackground gets the parsed "response" object from jsonParse, then rebuilds the static pack
 * arrays in Utility and calls packThumbnailDownload once per entry, so every thumbnail is fetched
 * on the worker thread before the task returns. Download failures are only printed and do not
 * change the result. onPostExecute then runs on the UI thread and, only for a true result, decodes
 * each saved file into Utility.packBitmapSDcard. Until then the freshly allocated bitmap slots
 * stay null.
 */
package com.telvaren.smileycentral;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the featured pack list off the UI thread, fills the parallel pack arrays in Utility and
 * saves each thumbnail as <id>.png under SmileyCentral on external storage. Returns false when
 * the response is missing, its status is not 200 or an entry can't be read.
 */
public class AsyncPackBillboardLoading extends AsyncTask<Void, String, Boolean>{

		@Override
		protected void onPreExecute()
	    {
		}
		
	    @Override
	    protected void onProgressUpdate(String... str)
	    {
	    }
	    
		@Override
		protected void onPostExecute(Boolean result) {
	        synchronized (result) {
	            if (result) { 	
		            String baseDir = android.os.Environment.getExternalStorageDirectory().getAbsolutePath();
		            for(int i=0;i<Utility.totalPackResult;i++)
		            {
		            	// A slot that already holds a bitmap is recycled so its pixel memory is
		            	// released before the slot is overwritten.
		            	if(Utility.packBitmapSDcard[i]!=null)
		            	{
		            		Utility.packBitmapSDcard[i].recycle();
		            	}
		            	// The path matches the one packThumbnailDownload writes.
		            	// BitmapFactory.decodeFile returns null when the file is missing or
		            	// unreadable, so a failed download leaves that slot null.
		            	Utility.packBitmapSDcard[i] =BitmapFactory.decodeFile(baseDir +"/SmileyCentral/"+Utility.packId[i]+".png");
		            }
	            }
	        }
		}

		@Override
		public Boolean doInBackground(Void... params) 
		{
			try 
			{
				JSONObject responseObj = jsonParse(Utility.featuredpackApiUrl);// calling jsonParse asynchronous w.r.t GUI (user interface thread)
				// jsonParse returns null on any network or parse failure, which takes the else
				// branch. A missing "status" makes getInt throw JSONException, which is caught
				// below.
				if (responseObj!=null&&responseObj.getInt("status") == 200) 
				{
					JSONArray packCategoryArray = responseObj.getJSONArray("entry");
					// totalResults sizes every array below, and the loop reads that many items
					// from "entry". If "entry" is shorter, getJSONObject throws a JSONException,
					// which is caught below and fails the load.
					Utility.totalPackResult = responseObj.getInt("totalResults");
					// Every array is replaced with a new one of the reported length. packDrawable,
					// packCategoryIcon and pack_owned are only allocated here, so they keep the
					// defaults 0, null and false.
					Utility.packId = new int[Utility.totalPackResult];
		    		Utility.packDrawable = new int[Utility.totalPackResult];
		    		Utility.packName = new String[Utility.totalPackResult];
		    		Utility.packThumbnail = new String[Utility.totalPackResult];
		            Utility.packCategoryIcon = new String[Utility.totalPackResult];
		            Utility.pack_owned = new boolean[Utility.totalPackResult];
		            Utility.packBitmapSDcard = new Bitmap[Utility.totalPackResult];
		        	for (int i = 0; i < Utility.totalPackResult; i++) 
					{
						// Each entry must wrap its fields in a "category" object. A missing id,
						// name or categoryThumbnail throws and fails the whole load.
						JSONObject category = packCategoryArray.getJSONObject(i).getJSONObject("category");							
						Utility.packId[i]=category.getInt("id");
		    			Utility.packName[i] = category.getString("name");
		    			Utility.packThumbnail[i] = category.getString("categoryThumbnail");
		    			//Downloading packThumbnail.png in SDcard
			    		packThumbnailDownload(Utility.packId[i],Utility.packThumbnail[i]);			    			
					}					
				}
				else
				{
					Utility.totalPackResult=0;
					return false;
				}							
			} catch (JSONException e) {
				e.printStackTrace();
				// The arrays keep the length set above, but resetting the count to 0 makes loops
				// bounded by totalPackResult, such as the one in onPostExecute, do nothing.
				Utility.totalPackResult=0;
				return false;
			}
			
			return true;
		}
		
	   //Downloading packThumbnail.png in SDcard, unless it is already there
	   private void packThumbnailDownload(int imageId,String packThumbnailUrl)
       {
		   File sdcard = android.os.Environment.getExternalStorageDirectory();
		   // The file name depends only on the pack id, so a new thumbnail URL for an id that is
		   // already saved is not fetched.
		   File file = new File(sdcard.getAbsolutePath() +"/SmileyCentral/"+imageId+".png");
		   if(!file.exists())
		   {		
			   InputStream in = null;
			   FileOutputStream out = null;
			   try 
	             {
				   
	            	  URL url = new URL(packThumbnailUrl);
	            	  url.openConnection();
	            	  in = url.openStream();
	            	  // The SmileyCentral directory is not created here. If it is absent, this
	            	  // throws FileNotFoundException and nothing is saved.
	            	  out = new FileOutputStream(file);
	                  byte[] buffer = new byte[150 * 1024];
	                  int length = 0;
	                  // read returns -1 at end of stream, which ends the copy. Each pass writes
	                  // only the bytes actually read, up to 150 KB.
	                  while ((length = in.read(buffer)) > 0) {
	                      out.write(buffer, 0, length);
	                      buffer = new byte[150 * 1024];
	                  }
	                  
	                  out.close();
	                  in.close();
	              } catch (MalformedURLException e) {
	                  e.printStackTrace();
	              } catch (FileNotFoundException e) {
	                  e.printStackTrace();
	              } catch (IOException e) {
	                  e.printStackTrace();
	                  // A partial file would never be downloaded again.
	                  file.delete();
	              } finally {
	                  try {
	                      // The finally block closes both streams even when the copy throws
	                      // partway.
	                      if (out != null) out.close();
	                      if (in != null) in.close();
	                  } catch (IOException e) {
	                      e.printStackTrace();
	                  }
	              }
		       }
      }
		   
	 // function to parse the api_url and return its "response" JSONObject 
     public static JSONObject jsonParse(String api_url) {

			// The method returns null on a malformed URL, an I/O error, invalid JSON or a missing
			// "response" object.
			JSONObject jobj= null;
			InputStreamReader istream = null;
			try {
				URL url = new URL(api_url);
				URLConnection conn  = url.openConnection();
				conn.setRequestProperty( "Accept", "application/json" );
				InputStream is= conn.getInputStream();
				istream = new InputStreamReader(is);
				BufferedReader reader = new BufferedReader(istream);
				String line = "";
				StringBuilder sb = new StringBuilder();
				// readLine drops line breaks, so the lines are joined directly. For JSON this is
				// fine, since newlines there are only whitespace between tokens.
				while((line=reader.readLine())!=null){
					sb.append(line);
				}
				istream.close();
				JSONObject json = new JSONObject(sb.toString());						
				jobj = json.getJSONObject("response");
			} 
			catch (MalformedURLException e) {
				e.printStackTrace();
			} 
			catch (IOException e) {
				e.printStackTrace();
			} 
			catch (JSONException e) {
				e.printStackTrace();
			}
			catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}
			finally {
				try {
					// Closing the reader here also covers the paths where reading or parsing
					// throws after the stream was opened.
					if (istream != null) istream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return jobj;
		}
		   
}
