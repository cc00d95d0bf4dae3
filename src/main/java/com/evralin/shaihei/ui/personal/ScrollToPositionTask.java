/*
 * Runnable that selects row position + 1 in the fragment's role list, so position 0 selects row 1.
 */
package com.evralin.shaihei.ui.personal;

class ScrollToPositionTask implements Runnable {
	
	final int position;
	final PersonalFragment fragment;
	
	ScrollToPositionTask(PersonalFragment fragment, int position) {
		this.fragment = fragment;
		this.position = position;
		
	}
	
	@Override
	public void run() {
		((PersonalFragment)fragment).roleListView.setSelection(position+1);
	}
}
