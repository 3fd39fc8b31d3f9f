/*
 * Stand-in for PhotoView's PhotoViewAttacher (the app calls a one-argument zoomTo): scales the
 * ImageView's picture about the view's centre with an image matrix.
 */
package uk.co.senab.photoview;

import android.graphics.Matrix;
import android.widget.ImageView;

public class PhotoViewAttacher {
	private ImageView imageView;
	private float scale = 1.0f;

	/**
	 * Unlike PhotoView's attacher, this one sets no touch listener, so gestures never zoom.
	 */
	public PhotoViewAttacher(ImageView imageView) {
		this.imageView = imageView;
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
	}

	public float getScale() {
		return scale;
	}

	public void zoomTo(float scale) {
		this.scale = scale;
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale, imageView.getWidth() / 2f, imageView.getHeight() / 2f);
		imageView.setImageMatrix(matrix);
	}

	public void cleanup() {
		imageView = null;
	}
}
