/*
 * Holds one selectable contact row: a tick flag and either an internal buddy record or an external
 * contact. The adapter reads the buddy record first and uses the external one only when the buddy
 * is null.
 */
package com.oblalor.speedgcn.view.chat.boardcast;

import com.oblalor.speedgcn.model.db.BuddySQL;
import com.oblalor.speedgcn.model.db.ExternalBuddiesSQL;

public class SelectBroadcastUserListChild {
	/**
	 * Defaults to false, so new rows start unticked.
	 */
	private boolean isTick;
	private BuddySQL buddySQL;
	private ExternalBuddiesSQL externalBuddySQL;

	public boolean isTick() {
		return isTick;
	}

	public void setTick(boolean isTick) {
		this.isTick = isTick;
	}

	public ExternalBuddiesSQL getExternalBuddySQL() {
		return externalBuddySQL;
	}

	public void setExternalBuddySQL(ExternalBuddiesSQL externalBuddySQL) {
		this.externalBuddySQL = externalBuddySQL;
	}

	public BuddySQL getBuddySQL() {
		return buddySQL;
	}

	public void setBuddySQL(BuddySQL buddySQL) {
		this.buddySQL = buddySQL;
	}
}
