/*
 * Runs off the UI thread and moves the mask's laser down 2 pixels about every 20 ms until running
 * is false or laserBitmap is null. It requests a redraw each step through postInvalidate.
 */
package com.evralin.shaihei.view;

class MaskScrollRunnable implements Runnable {
	final MaskView maskView;

	MaskScrollRunnable(MaskView maskView) {
		this.maskView = maskView;
	}

	@Override
	public void run() {
		while (maskView.running && maskView.laserBitmap != null) {
			long start = System.currentTimeMillis();
			maskView.laserOffset += 2;// 每次移动2像素
			int max = maskView.frameSize;
			if (maskView.frameRect != null) {
				// With frameSize 300 and a bitmap 10 pixels high, the offset returns to 0 once it
				// passes 288.
				if (maskView.laserOffset > max - 2 - maskView.laserBitmap.getHeight()) {
					maskView.laserOffset = 0;
				}
			}
			long end = System.currentTimeMillis();
			// Sleeps only for whatever is left of the 20 ms frame.
			if ((end - start) < 20) {
				try {
					Thread.sleep(20 - (end - start));
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			maskView.postInvalidate();
		}
	}
}
