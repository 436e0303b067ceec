package com.eltanix.nlu.fuse;

import android.os.Bundle;

/**
 * A filter's call back after a wait; msgid 0 asks for the fusion to run again.
 */
public interface FilterListener {
	void onStatus(int msgid, Bundle bundle, int sessionid);
}
