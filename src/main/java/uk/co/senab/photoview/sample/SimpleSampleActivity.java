/*
 * Shows the image file named by the "imgFilePath" intent extra full-screen, with zooming handled
 * by a PhotoViewAttacher shared by the zoom buttons, the Back key handler and onDestroy.
 */
package uk.co.senab.photoview.sample;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ZoomControls;

import com.callezo.exam.R;

import uk.co.senab.photoview.PhotoViewAttacher;

public class SimpleSampleActivity extends Activity {
	
    static final String PHOTO_TAP_TOAST_STRING = "Photo Tap! X: %.2f %% Y:%.2f %%";
	
    private ImageView mImageView;
    private PhotoViewAttacher mAttacher;
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this. requestWindowFeature(Window.FEATURE_NO_TITLE); 
                
        setContentView(R.layout.activity_imgzoom);
                        
        mImageView = (ImageView) findViewById(R.id.iv_photo);
                
		String pathName ="";
		Bundle bundle = this.getIntent().getExtras();
		if(null != bundle ) {
		String extraPath = bundle.getString("imgFilePath");
		if(null != extraPath) {
		pathName = extraPath;
		}
		}
		Drawable bitmap = Drawable.createFromPath(pathName.replace("file://", ""));
		mImageView.setImageDrawable(bitmap);
                
        // The MAGIC happens here!
        mAttacher = new PhotoViewAttacher(mImageView);
        
        ZoomControls zoomCtrl = (ZoomControls) findViewById(R.id.zoomControls1);
        zoomCtrl.setOnZoomInClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {				
				float newVal = mAttacher.getScale() + 0.25f;
				mAttacher.zoomTo(newVal);
			}
		});
        zoomCtrl.setOnZoomOutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The guard reads the current scale rather than newVal, so from 0.5 one click
				// reaches 0.25 and later clicks do nothing.
				float newVal = mAttacher.getScale() - 0.25f;
				if(mAttacher.getScale() <= 0.25) {
					return;
				}
				mAttacher.zoomTo(newVal);
			}
		});
        
    }
            

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean result = true;
    	// While zoomed, Back resets the scale to 1.0 and returns true, so the activity stays open;
    	// a second Back at 1.0 goes to the default handling.
    	if(KeyEvent.KEYCODE_BACK == keyCode && mAttacher.getScale() != 1.0){
    		//到最适合 的比例
    		mAttacher.zoomTo(1.0f);
    	}else{
    		result = super.onKeyDown(keyCode, event);
    	}
    	return result;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the attacher once the activity is being destroyed.
        mAttacher.cleanup();
    }
    
}
