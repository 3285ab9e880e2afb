/*
 * Read-only access to a built set of shift workers, overtime workers and worker counts per
 * pathway.
 */
package com.daltafen.library.timeattendance;

import java.util.HashMap;
import java.util.Vector;

public interface WorkerObserv {
	public int getPathWayCount(String pathWay);
	
	public Vector getWorkers();
	
	public Vector getOTWorkers();
	
	public int getWorkerCount();
	
	public int getOTWorkerCount();
	
	public HashMap getPathWays();
}
