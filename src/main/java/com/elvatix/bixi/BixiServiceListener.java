/*
 * Callback interface that receives a list of parsed Bixi stations.
 */
package com.elvatix.bixi;

import java.util.List;

public interface BixiServiceListener {
	public void onBixiListReady(List<Bixi> sites);
	
}
