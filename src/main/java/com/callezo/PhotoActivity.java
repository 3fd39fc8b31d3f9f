/*
 * Shows an image file named by the "path" extra and lets the user enlarge or shrink it by 10
 * pixels per side per tap. height and width track the current size of bmp. Each zoom replaces bmp
 * with a rescaled copy of the previous one, so repeated taps build on earlier results. The cancel
 * button finishes the screen.
 */
package com.callezo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ZoomControls;

import com.callezo.exam.R;
import com.callezo.exam.activity.base.BCActivity;
import com.umeng.analytics.MobclickAgent;

public class PhotoActivity extends BCActivity implements View.OnClickListener {
	private Bitmap bmp;
	private ZoomControls zoomController;
	private int height, width;
	private String path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dialog);
		final ImageView iv = (ImageView) findViewById(R.id.imageView);

		path = getIntent().getStringExtra("path");
		if (path != null) {
			bmp = BitmapFactory.decodeFile(path.replace("file://", ""));
			if (bmp != null) {
				height = bmp.getHeight();
				width = bmp.getWidth();
				iv.setImageBitmap(bmp);
			}
		}
		findViewById(R.id.btnCancel).setOnClickListener(this);

		zoomController = (ZoomControls) findViewById(R.id.zoomControls);
		zoomController.setIsZoomInEnabled(true);
		zoomController.setIsZoomOutEnabled(true);
		zoomController.setOnZoomInClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					if (bmp != null) {
						// For example, 200×100 becomes 210×110. The sizes are raised before
						// scaling, so a failed scale leaves them out of step with bmp.
						height = height + 10;
						width = width + 10;
						bmp = Bitmap.createScaledBitmap(bmp, width, height,
								false);
						iv.setImageBitmap(bmp);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		zoomController.setOnZoomOutClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					if (bmp != null) {
						// If a side reaches zero or less, createScaledBitmap throws. The catch
						// below keeps the old bitmap and its sizes.
						bmp = Bitmap.createScaledBitmap(bmp, width - 10, height - 10,
								false);
						height = height - 10;
						width = width - 10;
						iv.setImageBitmap(bmp);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Only the cancel button is registered with this listener.
		if (v.getId() == R.id.btnCancel) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// The bitmap is recycled when the screen is destroyed, so it is not kept after the
		// activity is gone.
		if (bmp != null && !bmp.isRecycled()) {
			bmp.recycle();
		}

		super.onDestroy();
	}

	/* 友盟统计 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
