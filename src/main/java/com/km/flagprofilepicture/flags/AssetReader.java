/*
 * Reads a text file from the app's countries asset folder into one string, joining its lines with
 * nothing between them. It returns null if the asset cannot be opened or read.
 */
package com.km.flagprofilepicture.flags;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AssetReader {
	
	public static String readAsset(Context context,String file) {
		String ret = null;
		try {
		      InputStream inputStream = context.getAssets().open("countries/"+file);

		      BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
		      StringBuilder builder = new StringBuilder();
		      String text;
		      while (null != (text = reader.readLine())) {
		    	  builder.append(text);
		      }
		      Log.d("acmesoft", builder.toString());
		      reader.close();
		      ret = builder.toString();
		    } catch (IOException e) {
		      e.printStackTrace();
		    }
		
		return ret;
	}

}
