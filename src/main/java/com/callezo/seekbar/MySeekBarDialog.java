/*
 * An AlertDialog holding a SeekBar and a text label. Each progress change is passed unchanged to
 * the caller's IChange, and the label shows that progress plus 50 as a percentage.
 */
package com.callezo.seekbar;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.callezo.exam.R;

public class MySeekBarDialog extends AlertDialog {
	private SeekBar seekBar;
	private TextView tView;

	public MySeekBarDialog(Context context, final IChange change) {
		super(context);
		// 拿到布局文件，加载seekbar滑块
		View view = getLayoutInflater()
				.inflate(R.layout.layout_seekbar, null);
		seekBar = (SeekBar) view.findViewById(R.id.SeekBar01);
		tView = (TextView) view.findViewById(R.id.textview);
		setView(view);

		// Shows 100%, the label for progress 50 under the offset used below.
		tView.setText("字体大小" + 100+"%");
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar arg0) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// 接口回调
				change.change(progress);
				// Progress is shown offset by 50: progress 0 reads "字体大小50%" and progress 50 reads
				// "字体大小100%". The callback still receives the raw progress.
				tView.setText("字体大小" + (progress + 50)+"%");
			}
		});
	}

	

}
