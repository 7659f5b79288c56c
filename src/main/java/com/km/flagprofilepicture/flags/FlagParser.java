/*
 * Turns the JSON of a countries asset into a list of Flag objects, one per element of the root
 * "flags" array, copying each of the four string keys that is present. A root without "flags"
 * gives an empty list. Any exception while parsing stops the loop, and the flags read so far are
 * returned.
 */
package com.km.flagprofilepicture.flags;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FlagParser {
	
	public static ArrayList<Flag> loadFlags(Context context,String file){
		String data = AssetReader.readAsset(context, file);
		return parseFlags(data);
	}
	
	public static ArrayList<Flag> parseFlags(String source){
		ArrayList<Flag> result = new ArrayList<Flag>();
		try{
		JSONObject root = new JSONObject(source);
		if(root.has("flags")){
			JSONArray flags = root.getJSONArray("flags");
			for(int i=0;i<flags.length();i++){
				JSONObject obj = flags.getJSONObject(i);
				Flag item = new Flag();
				if(obj.has("country")){
					item.country = obj.getString("country");
				}
				
				if(obj.has("code")){
					item.code = obj.getString("code");
				}
				
				if(obj.has("suffix")){
					item.suffix = obj.getString("suffix");
				}
				
				if(obj.has("format")){
					item.format = obj.getString("format");
				}
				
				result.add(item);
			}
		}
		}catch(Exception e){
			// missing or malformed data yields the flags parsed so far
		}
		return result;
	}

}
