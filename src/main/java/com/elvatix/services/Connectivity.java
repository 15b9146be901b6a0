package com.elvatix.services;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class Connectivity {	

	// Online when the host resolves and the reachability check does not throw
	public static boolean isOnline() {
		boolean reachable = false;
		
		try {
			InetAddress ip = InetAddress.getByName("google.ca");
			// Only an exception means offline; the returned boolean is discarded. The timeout is 3
			// ms.
			ip.isReachable(3);
			reachable = true;
			
		} catch (UnknownHostException e) {
			
		} catch (IOException e) {
			
		}
		
		return reachable;
	}

}
