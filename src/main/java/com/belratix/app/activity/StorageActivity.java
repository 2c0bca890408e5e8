/*
 * Storage screen that adds nothing to AnimalStorageActivity.
 */
package com.belratix.app.activity;

import com.belratix.animal.activity.AnimalStorageActivity;

public class StorageActivity extends AnimalStorageActivity {

	
	
	
}
