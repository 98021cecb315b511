package share.applicazione;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * Gestures on the rows of the callback's ListView: a horizontal fling gives onSwipeItem (isRight
 * true for a fling to the right), a long press onItemClickListener and a tap onItemClickListener2,
 * the last two with isRight false. The touches are only watched, so the ListView and the buttons
 * inside the rows still get them. exec() may be called again after a reload or a rotation.
 */
public class SwipeListView {

	/** Minimum horizontal travel (dp) and speed (dp/s) of a swipe. */
	private static final int SWIPE_MIN_DISTANCE = 60;
	private static final int SWIPE_MIN_VELOCITY = 100;

	private final Context context;
	private final SwipeListViewCallback callback;

	public interface SwipeListViewCallback {
		ListView getListView();

		void onSwipeItem(boolean isRight, int position);

		void onItemClickListener(boolean isRight, int position);

		void onItemClickListener2(boolean isRight, int position);
	}

	public SwipeListView(Context context, SwipeListViewCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	public void exec() {
		final ListView listView = callback.getListView();
		if (listView == null)
			return;
		final float densita = context.getResources().getDisplayMetrics().density;
		final GestureDetector detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				int position = listView.pointToPosition((int) e.getX(), (int) e.getY());
				if (position != ListView.INVALID_POSITION)
					callback.onItemClickListener2(false, position);
				return false;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				int position = listView.pointToPosition((int) e.getX(), (int) e.getY());
				if (position != ListView.INVALID_POSITION)
					callback.onItemClickListener(false, position);
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (e1 == null)
					return false;
				float dx = e2.getX() - e1.getX();
				float dy = e2.getY() - e1.getY();
				if (Math.abs(dx) > Math.abs(dy) && Math.abs(dx) > SWIPE_MIN_DISTANCE * densita
						&& Math.abs(velocityX) > SWIPE_MIN_VELOCITY * densita) {
					int position = listView.pointToPosition((int) e1.getX(), (int) e1.getY());
					if (position != ListView.INVALID_POSITION)
						callback.onSwipeItem(dx > 0, position);
				}
				return false;
			}
		});
		// One listener per ListView: a later exec() replaces it.
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				detector.onTouchEvent(event);
				return false;
			}
		});
	}
}
