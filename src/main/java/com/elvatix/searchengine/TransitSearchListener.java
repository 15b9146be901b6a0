/*
 * Gets search results as section titles and their object lists, or a no-result signal.
 */
package com.elvatix.searchengine;

import com.elvatix.transitobj.SearchedObject;

import java.util.HashMap;
import java.util.List;

public interface TransitSearchListener {
	void onSearchFinished(Object menuContent[], HashMap<String, List<SearchedObject>> listElements);

	void onSearchFinishedWithNoResult();
}
