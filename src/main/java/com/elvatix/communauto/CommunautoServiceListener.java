/*
 * Callback interface that receives a list of parsed Communauto stations.
 */
package com.elvatix.communauto;

import java.util.List;

public interface CommunautoServiceListener {
	public void onCommunautoListReady(List<Communauto> sites);
}
