package com.renlara.base.app;

import android.app.Application;

import com.renlara.base.MyApplication;

/**
 * Static holder for the Application instance.
 */
public final class AppHolder {
	
	/**
	 * Returns MyApplication.getInstance() as is; this class keeps no reference of its own.
	 */
	public static Application getApplication(){
		return MyApplication.getInstance();
	}

}
