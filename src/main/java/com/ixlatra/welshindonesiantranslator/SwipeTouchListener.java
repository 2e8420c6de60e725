/*
 * Turns touch events on a view into swipe callbacks. onTouch passes each event to a
 * GestureDetector, and its GestureCallbacks classify a fling by its dominant axis and call one of
 * four direction methods. Only onRightToLeft and onLeftToRight are public and overridable; they do
 * nothing here. Taps, double taps and long presses are forwarded to private empty methods.
 */
package com.ixlatra.welshindonesiantranslator;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class SwipeTouchListener implements View.OnTouchListener {

	private GestureDetector gestureDetector;

	public SwipeTouchListener(Context ctx) {
		gestureDetector = new GestureDetector(ctx, new GestureCallbacks());
	}

	// Gesture callbacks, empty by default
	public void onRightToLeft() {
	}

	public void onLeftToRight() {
	}

	private void onBottomToTop() {
	}

	private void onTopToBottom() {
	}
	private void onSingleTap(){

    }
	private void onDoubleTap2(){

    }
	private void onLongPress2(){

    }

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	private final class GestureCallbacks extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,float velocityX, float velocityY) {
			try {
				// The axis with the larger movement decides the direction, and both the distance
				// and the velocity on that axis must exceed 100. For example, deltaX -150, deltaY
				// 40 and velocityX -400 call onRightToLeft, while deltaX 80 calls nothing.
				float deltaY = e2.getY() - e1.getY();
				float deltaX = e2.getX() - e1.getX();

				// If horizontal swipe is greater than vertical swipe
				if (Math.abs(deltaX) > Math.abs(deltaY)) {
					// If horizontal swipe distance and velocity exceed the threshold
					if (Math.abs(deltaX) > 100 && Math.abs(velocityX) > 100) {
						if (deltaX > 0) {
							onLeftToRight();
						} else {
							onRightToLeft();
						}
					}
				} else {
					if (Math.abs(deltaY) > 100 && Math.abs(velocityY) > 100) {
						if (deltaY > 0) {
							onTopToBottom();
						} else {
							onBottomToTop();
						}
					}
				}
			} catch (Exception e) {
				// Any exception during classification is printed, and the fling is still reported
				// as not consumed.
				e.printStackTrace();
			}
			return false;
		}
		
		@Override
		public boolean onDoubleTap(MotionEvent event){
			onDoubleTap2();
			return super.onDoubleTap(event);
		}
		
		@Override
		public void onLongPress(MotionEvent event) {
			onLongPress2();
			super.onLongPress(event);
		}



		@Override
		public boolean onSingleTapUp(MotionEvent event){
			onSingleTap();
			return super.onSingleTapUp(event);
		}
	}
}
