/*
 * Records in a private SharedPreferences file whether each of three alerts has been shown.
 * savePreferencesData writes "yes" under the key for a type, and isPreferencesDataUnset reports
 * true until such a value exists. Type 0 maps to the general key, 1 to the excursions key and any
 * other number to the gas key.
 */
package com.drabevel.sibillini.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class MyShared {

	private static final String MY_PREFERENCES="MySibilliniPref";
	private static final String FIRST_ALERT="general";
	private static final String ESCURSIONI_ALERT="escursioni";
	private static final String GAS_ALERT="gas";
	
	public static void savePreferencesData(Context c, int type) {
		   SharedPreferences sharedPreferences = c.getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);
		   //Creating an Editor object to edit(write to the file)
		   SharedPreferences.Editor myEditor = sharedPreferences.edit();
		   //Mark the alert of the given type as already shown
		   if(type==0)
		   myEditor.putString(FIRST_ALERT, "yes");
		   else if(type==1)
		   myEditor.putString(ESCURSIONI_ALERT, "yes");
		   else
		   myEditor.putString(GAS_ALERT, "yes");
		   
		   //Commit the changes
		   myEditor.commit();
	}
	
	public static boolean isPreferencesDataUnset(Context c, int type) {
		
		 boolean prefTmp=false;
		 String n="";
		 SharedPreferences sh = c.getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);
		 
		 if(type==0)
		 n = sh.getString(FIRST_ALERT, "No Preferences!");
		 else if(type==1)
         n = sh.getString(ESCURSIONI_ALERT, "No Preferences!");
		 else
		 n = sh.getString(GAS_ALERT, "No Preferences!");

         // Any stored value other than an empty string or the default text, such as "yes", counts
         // as set and yields false.
         if(n.equalsIgnoreCase("") || n.equalsIgnoreCase("No Preferences!"))
         {
        	 Log.i("SHARED", "no pref");
        	 prefTmp=true;
         }
         return prefTmp;
	}
	
	
}
